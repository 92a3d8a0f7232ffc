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
        // The editor is filled before updateTitle receives the same list.
        this.parseTask.activity.recipientsEditor.setRecipients(this.recipients);
        this.parseTask.activity.updateTitle(this.recipients);
    }
}
