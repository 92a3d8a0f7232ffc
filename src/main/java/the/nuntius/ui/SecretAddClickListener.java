package the.nuntius.ui;

import android.content.DialogInterface;

/**
 * Rows of the secret box's "add" list: 0 picks conversations, 1 asks for a number.
 */
final class SecretAddClickListener implements DialogInterface.OnClickListener {

    final ConversationFragment fragment;

    SecretAddClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Rows other than 0 and 1 do nothing, but the dialog is dismissed in every case.
        if (which == 0) {
            fragment.startConversationSelection();
        } else if (which == 1) {
            fragment.showBlockInput();
        }
        dialog.dismiss();
    }
}
