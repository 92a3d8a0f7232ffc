/*
 * Drives the message list's multi-select action mode. On creation it records the mode on the
 * activity, hides the header and compose panel, starts an empty selection set, shows a delete
 * action button and switches the adapter into selection mode; on destruction it reverses each
 * step, unchecks every selected item and clears the activity's selection fields. Between the two,
 * each check change looks up the row's MessageItem through the adapter's cursor and adds it to or
 * removes it from selectedMessages, keeping the shown count equal to the set size.
 */
package the.nuntius.ui;

import android.database.Cursor;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.HashSet;

import the.nuntius.R;

final class MultiSelectCallback implements AbsListView.MultiChoiceModeListener {
    /**
     * Inflated on the first onCreateActionMode and reused by later action modes.
     */
    private View customView;
    /**
     * Starts as GONE, so if there was no compose panel at creation, destroy restores GONE.
     */
    private int savedVisibility = View.GONE;
    final ComposeMessageActivity activity;

    MultiSelectCallback(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
        this.activity.actionMode = actionMode;
        if (this.activity.headerView != null) {
            this.activity.headerView.setVisibility(View.GONE);
        }
        if (this.activity.composePanel != null) {
            // The panel's visibility is saved before hiding, so onDestroyActionMode restores it as
            // it was rather than forcing VISIBLE.
            this.savedVisibility = this.activity.composePanel.getVisibility();
            this.activity.composePanel.setVisibility(View.GONE);
        }
        // A new set each time, so selections from an earlier action mode never carry over.
        this.activity.selectedMessages = new HashSet<>();
        if (this.customView == null) {
            this.customView = LayoutInflater.from(this.activity).inflate(R.layout.conversation_multi_select_actionbar, null);
        }
        actionMode.setCustomView(this.customView);
        if (this.activity.actionButton != null) {
            this.activity.actionButton.setVisibility(View.VISIBLE);
            // The delete listener gets this callback and the current action mode.
            this.activity.actionButton.setOnClickListener(new MessageDeleteListener(this, actionMode));
            this.activity.actionButtonLabel.setText(R.string.delete);
            this.activity.actionButtonLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_btn_delete_ico, 0, 0, 0);
            this.activity.actionButton.setBackgroundResource(R.drawable.bg_overflow_red);
            // The shown count starts at 0 to match the empty set.
            this.activity.selectedCountView.setText("0");
        }
        if (this.activity.messageListView != null) {
            // Long clicks stay disabled for the mode's duration and are re-enabled in
            // onDestroyActionMode.
            this.activity.messageListView.setLongClickable(false);
            ((MultiSelectAdapter) this.activity.messageListView.getAdapter()).setSelectionMode(true);
            this.activity.messageListView.invalidateViews();
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        if (this.customView == null) {
            // The view inflated here is not stored in customView, so each prepare inflates a new
            // one until onCreateActionMode has set that field.
            actionMode.setCustomView((ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.conversation_multi_select_actionbar, null));
        }
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Menu items are not handled here; deletion goes through the action button's listener.
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        if (this.activity.headerView != null) {
            this.activity.headerView.setVisibility(View.VISIBLE);
        }
        if (this.activity.composePanel != null) {
            this.activity.composePanel.setVisibility(this.savedVisibility);
        }
        if (this.activity.actionButton != null) {
            this.activity.actionButton.setVisibility(View.GONE);
        }
        if (this.activity.messageListView != null) {
            MultiSelectAdapter adapter = (MultiSelectAdapter) this.activity.messageListView.getAdapter();
            this.activity.messageListView.setLongClickable(true);
            adapter.setSelectionMode(false);
            // Choices are cleared and the choice mode set to none, so the list leaves multi-choice
            // mode entirely.
            this.activity.messageListView.clearChoices();
            this.activity.messageListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            this.activity.messageListView.invalidateViews();
        }
        // Items are unchecked before the set is dropped, so the MessageItem objects do not keep
        // their checked flag.
        for (MessageItem messageItem : this.activity.selectedMessages) {
            messageItem.setChecked(false);
        }
        this.activity.selectedMessages = null;
        this.activity.actionMode = null;
        // Runs last, after actionMode is null, so the menu is rebuilt with the mode cleared.
        this.activity.refreshMenu();
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        Cursor cursor = this.activity.messageListAdapter.getCursor();
        // The cursor is moved to the changed row so that its type and id are read from it.
        cursor.moveToPosition(position);
        String type = cursor.getString(MultiSelectAdapter.COLUMN_MSG_TYPE);
        long msgId = cursor.getLong(MultiSelectAdapter.COLUMN_ID);
        MessageItem messageItem = this.activity.messageListAdapter.getMessageItem(type, msgId, cursor);
        // The item's own isChecked(), not the checked argument, decides membership, and removing first
        // keeps each item in the set at most once.
        this.activity.selectedMessages.remove(messageItem);
        if (messageItem.isChecked()) {
            this.activity.selectedMessages.add(messageItem);
        }
        if (this.activity.selectedCountView != null) {
            // For example, checking two rows and then unchecking one shows 1.
            this.activity.selectedCountView.setText(Integer.toString(this.activity.selectedMessages.size()));
        }
    }
}
