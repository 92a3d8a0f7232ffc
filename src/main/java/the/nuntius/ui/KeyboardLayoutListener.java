package the.nuntius.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import the.nuntius.R;
import the.nuntius.util.DeviceUtils;

/**
 * Keeps the attachment panel sized to the soft keyboard by watching the root view's height across
 * global layouts.
 */
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View rootView;
    final ComposeMessageActivity activity;

    KeyboardLayoutListener(ComposeMessageActivity composeMessageActivity, View view) {
        this.activity = composeMessageActivity;
        this.rootView = view;
    }

    @Override
    public final void onGlobalLayout() {
        // The panel is never left shorter than this minimum, even before any keyboard change is
        // seen. Its set height is compared: a hidden panel measures 0, and setting the same
        // height again on every layout would lay the window out without end.
        int minHeight = DeviceUtils.getCallerIdWidth(this.activity);
        if (this.activity.attachmentPanel.getLayoutParams().height < minHeight) {
            ViewGroup.LayoutParams layoutParams = this.activity.attachmentPanel.getLayoutParams();
            layoutParams.height = DeviceUtils.getCallerIdWidth(this.activity);
            this.activity.attachmentPanel.setLayoutParams(layoutParams);
        }
        // Zero means no height has been recorded yet, so the first layout only records a baseline
        // and reports no change.
        if (this.activity.lastRootHeight == 0) {
            this.activity.lastRootHeight = this.rootView.getHeight();
        }
        if (this.activity.lastRootHeight != this.rootView.getHeight()) {
            // A shrinking root view means the soft keyboard was opened
            if (this.activity.lastRootHeight > this.rootView.getHeight()) {
                this.activity.keyboardVisible = true;
                // The panel is hidden only if it is currently VISIBLE.
                if (this.activity.attachmentPanel.getVisibility() == View.VISIBLE) {
                    this.activity.attachmentPanel.setVisibility(View.GONE);
                    this.activity.attachmentButton.setImageResource(R.drawable.ic_add_attachment_on);
                }
            } else {
                this.activity.keyboardVisible = false;
                // When the keyboard closes, the panel comes back only if it was asked for.
                if (this.activity.showAttachmentPanel) {
                    this.activity.attachmentButton.setImageResource(R.drawable.ic_add_attachment_off);
                    this.activity.attachmentPanel.setVisibility(View.VISIBLE);
                    this.activity.keepListAtEnd();
                }
            }
            // Match the attachment panel to the keyboard height
            int abs = Math.abs(this.activity.lastRootHeight - this.rootView.getHeight());
            // The panel only grows here. For example, root 1800 to 1100 gives 700, so a 500 panel
            // becomes 700, while a 300 change leaves it at 500.
            if (this.activity.attachmentPanel != null && abs >= this.activity.attachmentPanel.getHeight()) {
                ViewGroup.LayoutParams layoutParams2 = this.activity.attachmentPanel.getLayoutParams();
                layoutParams2.height = abs;
                this.activity.attachmentPanel.setLayoutParams(layoutParams2);
            }
            // Updated last, so the next layout compares against this height.
            this.activity.lastRootHeight = this.rootView.getHeight();
        }
    }
}
