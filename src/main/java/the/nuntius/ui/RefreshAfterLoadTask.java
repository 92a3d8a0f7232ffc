package the.nuntius.ui;

/**
 * The panels are refreshed before drawTopPanel receives the current composing state.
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
        this.activity.drawTopPanel(this.activity.isComposing());
    }
}
