package the.nuntius.ui;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import the.nuntius.ui.dialog.CheckBoxDialog;

/**
 * Confirm action of the delete dialog with the "delete important" check box: checked deletes the
 * locked messages too (option 0), unchecked keeps them (option 1).
 */
final class DeleteConfirmListener implements CompoundButton.OnCheckedChangeListener {

    final ConversationDeleteDialogListener listener;
    final CheckBoxDialog dialog;

    DeleteConfirmListener(ConversationDeleteDialogListener listener, CheckBoxDialog dialog) {
        super();

        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The option must be set before onClick, which reads it to decide which messages to
        // delete.
        listener.setOption(isChecked ? 0 : 1);
        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
