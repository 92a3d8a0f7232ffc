/*
 * Updates the activity title from the current recipients: those in the recipients editor when it
 * is visible, otherwise the conversation's own recipients.
 */
package the.nuntius.ui;

import the.nuntius.ui2.RecipientList;

final class RecipientsTitleTask implements Runnable {
    final ComposeMessageActivity activity;

    RecipientsTitleTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        RecipientList recipients = this.activity.isRecipientsEditorVisible()
                ? this.activity.recipientsEditor.buildRecipientList()
                : this.activity.getConversationRecipients();
        this.activity.updateTitle(recipients);
    }
}
