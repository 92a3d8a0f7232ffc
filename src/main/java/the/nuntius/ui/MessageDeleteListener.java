/*
 * Handles the delete button of the message multi-select. The view click builds a check box dialog,
 * the check box choice is stored through setOptionChecked, and the dialog's confirm click filters
 * the selection and deletes it. The action mode always ends after a confirm, whether or not
 * anything was deleted.
 */
package the.nuntius.ui;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.View;

import java.util.ArrayList;

import the.nuntius.R;
import the.nuntius.ui.dialog.CheckBoxDialog;

/**
 * The delete button of the message multi-select: asks for confirmation (with "also delete locked
 * messages" when any selected one is locked), deletes the selected messages, then ends the mode.
 */
final class MessageDeleteListener implements View.OnClickListener, DialogInterface.OnClickListener, DialogOptionListener {
    final MultiSelectCallback callback;
    final ActionMode actionMode;
    private boolean deleteLocked;

    MessageDeleteListener(MultiSelectCallback multiSelectCallback, ActionMode actionMode) {
        this.callback = multiSelectCallback;
        this.actionMode = actionMode;
    }

    @Override
    public final void onClick(View view) {
        ComposeMessageActivity activity = this.callback.activity;
        // With nothing selected, no dialog is shown.
        if (activity.selectedMessages == null || activity.selectedMessages.isEmpty()) {
            return;
        }
        // The check box line only matters if at least one selected message is locked.
        boolean hasLocked = false;
        for (MessageItem item : activity.selectedMessages) {
            hasLocked |= item.locked;
        }
        CheckBoxDialog dialog = new CheckBoxDialog(activity);
        dialog.setTitle(R.string.confirm_delete_message);
        dialog.summary.setText(R.string.delete_locked_messages);
        // Without locked messages the check box line is hidden. The option then keeps its default
        // of false, and no message is locked, so everything selected is deleted.
        if (!hasLocked) {
            dialog.summary.setVisibility(View.GONE);
        }
        dialog.setConfirmAction(activity.getString(R.string.delete), new DialogCheckListener(activity, this, dialog));
        dialog.show();
    }

    @Override
    public final void setOptionChecked(boolean checked) {
        this.deleteLocked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ComposeMessageActivity activity = this.callback.activity;
        if (activity.selectedMessages != null) {
            ArrayList<MessageItem> items = new ArrayList<MessageItem>();
            for (MessageItem item : activity.selectedMessages) {
                // Locked messages are skipped unless the box was checked. For example, three
                // selected messages with one locked delete two when unchecked and three when
                // checked.
                if (this.deleteLocked || !item.locked) {
                    items.add(item);
                }
            }
            activity.deleteMessages(items);
        }
        // The mode ends even when the selection was cleared meanwhile, which leaves the
        // multi-select UI.
        this.actionMode.finish();
    }
}
