/*
 * Acts on the choice made in a two-option dialog over the fragment's current selection. Item 0
 * passes selectedConvIds to queryThreads with the query handler, item 1 passes them to
 * unblockThreads, and any other value does nothing; the dialog is dismissed in every case.
 */
package the.nuntius.ui;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final ConversationFragment fragment;

    ConfirmDialogClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ConversationFragment.queryThreads(fragment.selectedConvIds, fragment.queryHandler);
                break;
            case 1:
                fragment.unblockThreads(fragment.selectedConvIds);
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
