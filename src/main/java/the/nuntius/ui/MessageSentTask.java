/*
 * After a send, scrolls the message list to its end with true and 0, then notifies the activity.
 */
package the.nuntius.ui;

final class MessageSentTask implements Runnable {
    final ComposeMessageActivity activity;

    MessageSentTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.smoothScrollToEnd(true, 0);
        this.activity.onMessageSent();
    }
}
