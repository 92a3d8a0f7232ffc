/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package the.nuntius.util;

import android.content.Context;

public final class DisplayUtils
{
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
