package the.nuntius.util;

import android.content.Context;

/**
 * Process-wide holder created at start; nothing in the app limits its sending rate yet.
 */
public final class RateController
{
    public static RateController instance;

    private final Context context;

    public RateController(Context context)
    {
        this.context = context;
    }
}
