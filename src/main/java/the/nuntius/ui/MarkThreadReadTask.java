package the.nuntius.ui;

import the.nuntius.transaction.MmsReceiverHelper;

/**
 * The thread id is fixed at construction, so later thread changes do not affect this task.
 */
final class MarkThreadReadTask implements Runnable {
    final ComposeMessageActivity activity;
    final long threadId;

    MarkThreadReadTask(ComposeMessageActivity composeMessageActivity, long threadId) {
        this.activity = composeMessageActivity;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        MmsReceiverHelper.markAsRead(this.activity, this.threadId);
    }
}
