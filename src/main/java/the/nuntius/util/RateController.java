package the.nuntius.util;

import android.content.Context;

/**
 * Process-wide holder created at start.
 */
public final class RateController
{
    /**
     * Not assigned in this class; it stays null until something sets it.
     */
    public static RateController instance;

    public RateController(Context context)
    {
    }
}
