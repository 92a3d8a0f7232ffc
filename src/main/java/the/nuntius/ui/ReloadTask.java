package the.nuntius.ui;

final class ReloadTask implements Runnable {
    final ComposeMessageActivity activity;

    ReloadTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.smoothScrollToEnd(true, 0);
        this.activity.onMessageSent();
    }
}
