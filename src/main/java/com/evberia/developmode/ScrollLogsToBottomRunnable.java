/*
 * Runnable that scrolls the given ScrollView to the bottom of its content when run; it belongs to
 * the log view of DevShowLogsDialog.
 */
package com.evberia.developmode;

import android.widget.ScrollView;

final class ScrollLogsToBottomRunnable implements Runnable {
    final DevShowLogsDialog dialog;
    private final ScrollView scrollView;

    ScrollLogsToBottomRunnable(DevShowLogsDialog dialog, ScrollView scrollView) {
        this.dialog = dialog;
        this.scrollView = scrollView;
    }

    /**
     * It touches a view, so it must run on the UI thread; the scroll size is taken from the
     * content as laid out at run time.
     */
    @Override
    public final void run() {
        // FOCUS_DOWN jumps to the end of the content.
        this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
