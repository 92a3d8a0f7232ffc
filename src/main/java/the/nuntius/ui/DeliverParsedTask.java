package the.nuntius.ui;

import the.nuntius.ui2.RecipientList;

final class DeliverParsedTask implements Runnable {
    final RecipientList recipients;
    final ParseAttachmentsTask parseTask;

    DeliverParsedTask(ParseAttachmentsTask parseAttachmentsTask, RecipientList recipientList) {
        this.parseTask = parseAttachmentsTask;
        this.recipients = recipientList;
    }

    @Override
    public final void run() {
        // The editor is filled before access$7000 receives the same list.
        this.parseTask.activity.recipientsEditor.setRecipients(this.recipients);
        ComposeMessageActivity.access$7000(this.parseTask.activity, this.recipients);
    }
}
