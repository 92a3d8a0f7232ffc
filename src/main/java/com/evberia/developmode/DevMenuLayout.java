/*
 * Builds the developer menu as a vertical LinearLayout inside a dark 3 dp frame. From top to
 * bottom it holds a title bar, a "rage shake" checkbox and five text items, with a 1-pixel gray
 * divider between each pair. The children are public fields, and the title text is never set here,
 * so callers fill in the title and attach listeners themselves. addTextItem appends one more item,
 * preceded by its own divider. The order of the addView calls is the order shown on screen.
 */
package com.evberia.developmode;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberia.util.DisplayUtils;

final class DevMenuLayout extends LinearLayout {
    public TextView apiLogcatView;
    int itemBackgroundColor;
    public TextView logcatView;
    public TextView networkMonitorView;
    public TextView reportView;
    /**
     * This field initializer runs after super(context), as Java requires, so getContext() is
     * already valid here; it gives 3 dp converted to pixels.
     */
    int smallPadding = DisplayUtils.dpToPx(getContext(), 3.0f);
    public CheckBox shakeCheckBox;
    public TextView shareScreenshotView;
    int textColor;
    public TextView titleView;
    /**
     * Top and bottom padding of each item, 7 dp in pixels; the sides use smallPadding.
     */
    int verticalPadding = DisplayUtils.dpToPx(getContext(), 7.0f);

    public DevMenuLayout(Context context) {
        super(context);
        this.itemBackgroundColor = Color.parseColor("#E6F2FF");
        this.textColor = Color.parseColor("#020C17");
        setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
        // The dark text color also fills the layout's background, so the 3 dp padding shows as a
        // dark border and the 1-pixel dividers sit on it.
        setBackgroundColor(this.textColor);
        // Vertical, so the items stack in the order they are added.
        setOrientation(VERTICAL);
        this.titleView = new TextView(context);
        this.titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Black title bar with white text, centered.
        this.titleView.setBackgroundColor(Color.BLACK);
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextSize(15.0f);
        this.titleView.setPadding(this.smallPadding, this.verticalPadding, this.smallPadding, this.verticalPadding);
        addView(this.titleView);
        // Each addDivider call sits between two items, six in all, so no divider appears above the
        // title or below the last item.
        addDivider();
        this.shakeCheckBox = new CheckBox(context);
        this.shakeCheckBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.shakeCheckBox.setTextColor(this.textColor);
        this.shakeCheckBox.setGravity(Gravity.CENTER);
        this.shakeCheckBox.setBackgroundColor(Color.WHITE);
        this.shakeCheckBox.setTextSize(20.0f);
        this.shakeCheckBox.setText("Enable Rage Shake");
        this.shakeCheckBox.setPadding(this.smallPadding, this.verticalPadding, this.smallPadding, this.verticalPadding);
        addView(this.shakeCheckBox);
        addDivider();
        this.reportView = new TextView(context);
        styleAndAddTextView("Report", this.reportView);
        addDivider();
        this.shareScreenshotView = new TextView(context);
        styleAndAddTextView("Share Screenshot", this.shareScreenshotView);
        addDivider();
        this.logcatView = new TextView(context);
        styleAndAddTextView("Show Logcat", this.logcatView);
        addDivider();
        this.apiLogcatView = new TextView(context);
        styleAndAddTextView("Show API Logcat", this.apiLogcatView);
        addDivider();
        this.networkMonitorView = new TextView(context);
        styleAndAddTextView("Show Network Monitor", this.networkMonitorView);
    }

    /**
     * Appends a divider and then one item styled like the built-in items, so repeated calls keep
     * one divider between each pair. Returns the new TextView as a View, which the caller can use
     * to set a click listener.
     */
    public final View addTextItem(String text) {
        View divider = new View(getContext());
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // The same gray as in addDivider.
        divider.setBackgroundColor(Color.GRAY);
        addView(divider);
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setTextColor(this.textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20.0f);
        textView.setText(text);
        textView.setBackgroundColor(this.itemBackgroundColor);
        textView.setPadding(this.smallPadding, this.verticalPadding, this.smallPadding, this.verticalPadding);
        addView(textView);
        return textView;
    }

    private void addDivider() {
        View v = new View(getContext());
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(Color.GRAY);
        addView(v);
    }

    /**
     * Styles and adds the view with no divider; the constructor adds the dividers between these
     * calls itself.
     */
    private void styleAndAddTextView(String text, TextView t) {
        t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        t.setTextColor(this.textColor);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(20.0f);
        t.setText(text);
        t.setBackgroundColor(this.itemBackgroundColor);
        t.setPadding(this.smallPadding, this.verticalPadding, this.smallPadding, this.verticalPadding);
        addView(t);
    }
}
