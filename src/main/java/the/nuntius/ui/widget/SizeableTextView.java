/*
 * Shifts text size by the app-wide "font_size" preference, read through MmsApp's default
 * SharedPreferences. SMALL subtracts 2sp, MEDIUM leaves the size as is, and LARGE adds 4sp. Each
 * constructor applies the shift once to the size from style or attributes, and every later
 * setTextSize call applies it again to the value passed in.
 */
package the.nuntius.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import the.nuntius.MmsApp;

public class SizeableTextView extends TextView {

    public SizeableTextView(Context context) {
        super(context);
        // Layout previews skip the preference lookup entirely.
        if (isInEditMode()) {
            return;
        }

        // getTextSize returns pixels; dividing by scaledDensity gives sp, for example 42px at 3.0
        // gives 14sp, which LARGE turns into 18sp.
        float sp = pxToSp(context, getTextSize());
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance());
        // The stored value is compared to FontSize ordinals. An int matching none of them leaves
        // the size unchanged.
        int fontSize = prefs.getInt("font_size", FontSize.MEDIUM.ordinal());
        if (fontSize == FontSize.SMALL.ordinal()) {
            // Calls super directly so the override below does not add a second shift.
            super.setTextSize(sp - 2);
        } else if (fontSize == FontSize.MEDIUM.ordinal()) {
            super.setTextSize(sp);
        } else if (fontSize == FontSize.LARGE.ordinal()) {
            super.setTextSize(sp + 4);
        }
    }

    public SizeableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }

        float sp = pxToSp(context, getTextSize());
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance());
        int fontSize = prefs.getInt("font_size", FontSize.MEDIUM.ordinal());
        if (fontSize == FontSize.SMALL.ordinal()) {
            super.setTextSize(sp - 2);
        } else if (fontSize == FontSize.MEDIUM.ordinal()) {
            super.setTextSize(sp);
        } else if (fontSize == FontSize.LARGE.ordinal()) {
            super.setTextSize(sp + 4);
        }
    }

    public SizeableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }

        float sp = pxToSp(context, getTextSize());
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance());
        int fontSize = prefs.getInt("font_size", FontSize.MEDIUM.ordinal());
        if (fontSize == FontSize.SMALL.ordinal()) {
            super.setTextSize(sp - 2);
        } else if (fontSize == FontSize.MEDIUM.ordinal()) {
            super.setTextSize(sp);
        } else if (fontSize == FontSize.LARGE.ordinal()) {
            super.setTextSize(sp + 4);
        }
    }

    /**
     * The boxed Float parameter is unboxed here, so a null value would throw.
     */
    private static float pxToSp(Context context, Float pxValue) {
        final float scaleDpToPixel = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / scaleDpToPixel;
    }

    @Override
    public void setTextSize(float size) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance());
        // Only 0, 1 and 2 lead to a setTextSize call. Any other stored value makes this method
        // ignore the requested size.
        int fontSize = prefs.getInt("font_size", FontSize.MEDIUM.ordinal());
        if (fontSize == FontSize.SMALL.ordinal()) {
            super.setTextSize(size - 2);
        } else if (fontSize == FontSize.MEDIUM.ordinal()) {
            super.setTextSize(size);
        } else if (fontSize == FontSize.LARGE.ordinal()) {
            super.setTextSize(size + 4);
        }
    }
}
