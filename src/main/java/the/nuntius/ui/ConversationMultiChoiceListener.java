/*
 * Drives the list's multi-select action mode for ConversationFragment. onCreateActionMode stores
 * the mode on the fragment, starts an empty selectedConvIds set, installs the custom bar, styles
 * the overflow button for the current purpose, and puts the list and adapter into multi-select
 * mode with every row unchecked. onItemCheckedStateChanged keeps the shown count and the id set in
 * step with the list; row taps and SelectAllCheckListener also call it. onDestroyActionMode undoes
 * all of this, and with finishWithResult set it returns the selected ids to the calling activity
 * and finishes it.
 */
package the.nuntius.ui;

import android.content.Intent;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.HashSet;

import the.nuntius.R;
import the.nuntius.ui2.Conversation;

final class ConversationMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    final ConversationFragment fragment;

    /**
     * Created with actionBarView in onCreateActionMode, or in onPrepareActionMode if that runs
     * first; its listener is attached in onPrepareActionMode and removed in onDestroyActionMode.
     */
    private CheckBox selectAllBox;
    /**
     * Inflated once and reused for every later action mode.
     */
    private View actionBarView;

    ConversationMultiChoiceListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Reports every item as handled without acting on it; the overflow button's listener does
        // the work.
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        fragment.selectActionMode = mode;

        fragment.setHasOptionsMenu(false);
        // A fresh set per action mode. It is null outside one, so code that adds to it must only
        // run while the mode is active.
        fragment.selectedConvIds = new HashSet<Long>();

        if (actionBarView == null) {
            actionBarView = LayoutInflater.from(fragment.activity).inflate(R.layout.conversation_multi_select_actionbar, null);
            selectAllBox = (CheckBox) actionBarView.findViewById(R.id.cb_select_all);
        }
        mode.setCustomView(actionBarView);
        if (fragment.overflowDelete != null) {
            fragment.overflowDelete.setVisibility(View.VISIBLE);
            // A new listener for each mode, since it must finish this particular mode.
            fragment.overflowDelete.setOnClickListener(new ActionModeMenuClickListener(this, mode));
            // The title and background follow the mode's purpose: choosing conversations for a
            // result, moving them to the inbox, or, by default, deleting.
            if (fragment.finishWithResult) {
                fragment.selectTitle.setText(R.string.__md_title_menuaction_secret);
                fragment.overflowDelete.setBackgroundResource(R.drawable.bg_overflow_gray);
            } else if (fragment.moveToInboxPending) {
                fragment.overflowDelete.setBackgroundResource(R.drawable.bg_overflow_gray);
                fragment.selectTitle.setText(R.string.__secret_menuaction_inbox);
                fragment.selectTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                fragment.selectTitle.setText(R.string.delete);
                fragment.selectTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_btn_delete_ico, 0, 0, 0);
                fragment.overflowDelete.setBackgroundResource(R.drawable.bg_overflow_red);
            }

            fragment.selectCount.setText("0");
        }

        fragment.multiSelectMode = true;
        ListView listView = fragment.getListView();
        if (listView != null) {
            listView.setLongClickable(false);
            // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
            // ConversationAdapter; the cast fails for any other adapter.
            ConversationAdapter cursorAdapter = (ConversationAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            cursorAdapter.setMultiSelectMode(fragment.multiSelectMode);

            // Unchecks every position, headers included, so no check from an earlier mode carries
            // over and the count starts at zero.
            int countAll = listView.getCount();
            for (int i = 0; i < countAll; i++)
                listView.setItemChecked(i, false);

            listView.invalidateViews();
        }
        fragment.updateBanners();
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        fragment.hideSoftInput();
        if (fragment.overflowDelete != null)
            fragment.overflowDelete.setVisibility(View.GONE);
        if (selectAllBox != null) {
            // The listener is removed first so that setChecked(false) does not run the select-all
            // handler, which would uncheck every row and edit the selection again.
            selectAllBox.setOnCheckedChangeListener(null);
            selectAllBox.setChecked(false);
        }

        fragment.multiSelectMode = false;
        ListView listView = fragment.getListView();
        if (listView != null) {
            listView.setLongClickable(true);
            ConversationAdapter cursorAdapter = (ConversationAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            cursorAdapter.clearChecked();
            cursorAdapter.setMultiSelectMode(fragment.multiSelectMode);
            listView.clearChoices();
            listView.invalidateViews();
        }

        // The ids are read into the result intent before selectedConvIds is set to null below. The
        // extra is left out when nothing was chosen, and the result code is the fragment's
        // pendingAction.
        if (fragment.finishWithResult) {
            fragment.destroyMap();
            Intent data = new Intent();
            if (fragment.selectedConvIds != null && fragment.selectedConvIds.size() > 0) {
                data.putExtra("selected_convs", fragment.selectedConvIds);
            }

            fragment.activity.setResult(fragment.pendingAction, data);
            fragment.activity.finish();
            // Zero for both animations finishes the activity with no transition.
            fragment.activity.overridePendingTransition(0, 0);
        }


        // Null marks that no action mode is running.
        fragment.selectedConvIds = null;
        fragment.setHasOptionsMenu(true);
        fragment.updateBanners();
        fragment.selectActionMode = null;
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        final ListView listView = fragment.getListView();
        // The shown count comes from the ListView's checked rows, not from selectedConvIds.
        int countAll = listView.getCheckedItemCount();
        if (fragment.selectCount != null)
            fragment.selectCount.setText(Integer.toString(countAll));

        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        // Header rows have no cursor.
        if (cursor == null)
            return;
        Conversation conv = Conversation.from(fragment.activity, cursor);
        // The thread id set is what the overflow button and onDestroyActionMode read; adding an id
        // already present or removing an absent one leaves the set unchanged.
        conv.setChecked(checked);
        long threadId = conv.getThreadId();
        if (checked)
            fragment.selectedConvIds.add(threadId);
        else
            fragment.selectedConvIds.remove(threadId);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Covers a call made before onCreateActionMode has inflated the bar.
        if (actionBarView == null) {
            ViewGroup mCustomView = (ViewGroup) LayoutInflater.from(fragment.activity).inflate(R.layout.conversation_multi_select_actionbar, null);
            mode.setCustomView(mCustomView);
            selectAllBox = (CheckBox) mCustomView.findViewById(R.id.cb_select_all);
        }

        // A new SelectAllCheckListener is attached each time the mode is prepared.
        selectAllBox.setOnCheckedChangeListener(new SelectAllCheckListener(this));
        return true;
    }
}
