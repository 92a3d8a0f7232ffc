/*
 * Opens the link the user picks from a dialog list and then closes the dialog.
 */
package the.nuntius.ui;

import android.content.DialogInterface;

final class LinkChoiceListener implements DialogInterface.OnClickListener {
    final MessageListItem item;

    LinkChoiceListener(MessageListItem messageListItem) {
        this.item = messageListItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog item index is used directly as the index into the message's link choices, so
        // both lists must be in the same order.
        this.item.openLink(this.item.messageItem.getLinkChoices().get(i));
        dialogInterface.dismiss();
    }
}
