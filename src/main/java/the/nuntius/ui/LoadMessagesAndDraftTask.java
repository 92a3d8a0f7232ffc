/*
 * Runnable that calls loadMessagesAndDraft with code 2; SizeChangeHandler calls the same method
 * directly with 3.
 */
package the.nuntius.ui;

final class LoadMessagesAndDraftTask implements Runnable {
    final ComposeMessageActivity activity;

    LoadMessagesAndDraftTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.loadMessagesAndDraft(2);
    }
}
