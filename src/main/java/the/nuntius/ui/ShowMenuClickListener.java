/*
 * Shows the message list item's resend menu when the attached view is clicked.
 */
package the.nuntius.ui;

import android.view.View;

final class ShowMenuClickListener implements View.OnClickListener {
    final MessageListItem item;

    ShowMenuClickListener(MessageListItem messageListItem) {
        this.item = messageListItem;
    }

    @Override
    public final void onClick(View view) {
        this.item.showResendMenu();
    }
}
