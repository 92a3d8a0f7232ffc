/*
 * Second half of recipient parsing: ParseRecipientsTask posts it back to its handler, and it puts
 * the parsed list into the recipients editor and updates the title with it.
 */
package the.nuntius.ui;

import the.nuntius.ui2.RecipientList;

final class DeliverParsedTask implements Runnable {
    final RecipientList recipients;
    final ParseRecipientsTask parseTask;

    DeliverParsedTask(ParseRecipientsTask parseTask, RecipientList recipients) {
        this.parseTask = parseTask;
        this.recipients = recipients;
    }

    @Override
    public final void run() {
        // The editor is filled before updateTitle receives the same list.
        this.parseTask.activity.recipientsEditor.setRecipients(this.recipients);
        this.parseTask.activity.updateTitle(this.recipients);
    }
}
