/*
 * Handles a tap on the action-mode overflow button that ConversationMultiChoiceListener installs
 * while conversations are being selected. With a non-empty selection and finishWithResult unset,
 * it passes the selected thread ids to ConversationFragment.queryThreads with the fragment's query
 * handler for convTypes 0 to 3, or to removeFromSecretBox in the convType 3 inbox case; any other
 * convType runs nothing. It then clears the selection and asks the hosting ToolbarActivity to
 * finish the action mode, which leads to onDestroyActionMode.
 */
package the.nuntius.ui;

import android.view.ActionMode;
import android.view.View;

import the.nuntius.actionbar.ToolbarActivity;

final class ActionModeMenuClickListener implements View.OnClickListener {

    final ConversationMultiChoiceListener owner;
    final ActionMode mode;

    ActionModeMenuClickListener(ConversationMultiChoiceListener owner, ActionMode mode) {
        super();

        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        if (owner.fragment.selectedConvIds.size() > 0) {
            // When finishWithResult is set, nothing is queried here.
            if (!owner.fragment.finishWithResult) {
                if (owner.fragment.convType == 0) {
                    ConversationFragment.queryThreads(owner.fragment.selectedConvIds, owner.fragment.queryHandler);
                } else if (3 == owner.fragment.convType) {
                    // In convType 3, when moveToInboxPending is set, the selection is handed to
                    // removeFromSecretBox instead of the thread query.
                    if (owner.fragment.moveToInboxPending)
                        owner.fragment.removeFromSecretBox(owner.fragment.selectedConvIds);
                    else {
                        ConversationFragment.queryThreads(owner.fragment.selectedConvIds, owner.fragment.queryHandler);
                    }
                } else if (1 == owner.fragment.convType) {
                    ConversationFragment.queryThreads(owner.fragment.selectedConvIds, owner.fragment.queryHandler);
                } else if (2 == owner.fragment.convType) {
                    ConversationFragment.queryThreads(owner.fragment.selectedConvIds, owner.fragment.queryHandler);
                }
            }
        }
        // This step runs on every tap, even with nothing selected, and the cast below requires the
        // host activity to be a ToolbarActivity.
        owner.fragment.clearSelection();
        ((ToolbarActivity) owner.fragment.getActivity()).finishActionMode(mode);

    }
}
