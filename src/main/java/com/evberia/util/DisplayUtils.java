package com.evberia.util;

import android.content.Context;

/**
 * Density conversions for views built in code.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Converts dp to pixels, rounded to nearest: 7 dp at density 1.5 is 11 px.
     */
    public static int dpToPx(Context context, float dp) {
        // The cast truncates, so adding 0.5 first rounds non-negative values to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
