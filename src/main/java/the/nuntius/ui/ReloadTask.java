package the.nuntius.ui;

final class ReloadTask implements Runnable {
    final ComposeMessageActivity activity;

    ReloadTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        ComposeMessageActivity.access$7200(this.activity, true, 0);
        ComposeMessageActivity.access$4300(this.activity);
    }
}
