package the.nuntius.ui;

/**
 * The panels are refreshed before access$8400 receives the current composing state.
 */
final class RefreshAfterLoadTask implements Runnable {
    final ComposeMessageActivity activity;

    RefreshAfterLoadTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.updateTopPanel();
        this.activity.updateSendButtonState();
        ComposeMessageActivity.access$8400(this.activity, this.activity.isComposing());
    }
}
