/*
 * Marks one conversation thread as read through MessageNotifier when run, passing the activity and
 * the thread id captured at construction.
 */
package the.nuntius.ui;

import the.nuntius.transaction.MessageNotifier;

final class MarkThreadReadTask implements Runnable {
    final ComposeMessageActivity activity;
    final long threadId;

    MarkThreadReadTask(ComposeMessageActivity composeMessageActivity, long threadId) {
        this.activity = composeMessageActivity;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        MessageNotifier.markAsRead(this.activity, this.threadId);
    }
}
