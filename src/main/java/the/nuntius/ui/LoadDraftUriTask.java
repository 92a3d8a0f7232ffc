package the.nuntius.ui;

final class LoadDraftUriTask implements Runnable {
    final ComposeMessageActivity activity;

    LoadDraftUriTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        // Passes false here. ViewAttachmentTask does nothing while this field is null.
        this.activity.messageUri = this.activity.workingMessage.getMessageUri(false);
    }
}
