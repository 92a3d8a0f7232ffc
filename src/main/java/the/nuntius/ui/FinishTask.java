/*
 * Runnable that finishes the compose activity when run; its body matches CloseActivityTask.
 */
package the.nuntius.ui;

final class FinishTask implements Runnable {
    final ComposeMessageActivity activity;

    FinishTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
