/*
 * Runnable that finishes the compose activity, so the close can be posted and run later.
 */
package the.nuntius.ui;

final class CloseActivityTask implements Runnable {
    final ComposeMessageActivity activity;

    CloseActivityTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
