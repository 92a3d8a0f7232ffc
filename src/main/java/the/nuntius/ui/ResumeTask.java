/*
 * Redraws the top panel with false, refreshes it, then updates the send button;
 * RefreshAfterLoadTask does similar steps in another order.
 */
package the.nuntius.ui;

final class ResumeTask implements Runnable {
    final ComposeMessageActivity activity;

    ResumeTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.drawTopPanel(false);
        this.activity.updateTopPanel();
        this.activity.updateSendButtonState();
    }
}
