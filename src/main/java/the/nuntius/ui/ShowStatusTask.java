package the.nuntius.ui;

final class ShowStatusTask implements Runnable {
    final int status;
    final ComposeMessageActivity activity;

    ShowStatusTask(ComposeMessageActivity composeMessageActivity, int i) {
        this.activity = composeMessageActivity;
        this.status = i;
    }

    @Override
    public final void run() {
        if (this.activity.messageUri != null) {
            MessageUtils.viewMessage(this.activity, this.activity.messageUri, this.status);
        }
    }
}
