/*
 * Handles taps on message list rows: each row view is a MessageListItem that handles its own
 * click, and while multi-select is active the tap is also passed to the selection callback.
 */
package the.nuntius.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ComposeMessageActivity activity;

    ItemClickListener(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            ((MessageListItem) view).handleItemClick();
            // MultiSelectCallback sets actionMode when its mode is created and clears it on
            // destroy; the checked flag passed on is read from the list view.
            if (this.activity.actionMode != null) {
                this.activity.multiChoiceListener.onItemCheckedStateChanged(this.activity.actionMode, position, this.activity.messageListView.getItemIdAtPosition(position), this.activity.messageListView.isItemChecked(position));
            }
        }
    }
}
