/*
 * Handles a tap on a conversation row by building a Conversation from the list cursor at the
 * tapped position. In multi-select mode it forwards the row's current checked state to
 * ConversationMultiChoiceListener.onItemCheckedStateChanged, so the shown count and the selected
 * id set follow the list. Otherwise it opens the thread by its id.
 */
package the.nuntius.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import the.nuntius.ui2.Conversation;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {

    final ConversationFragment fragment;

    ConversationItemClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) fragment.getListView().getItemAtPosition(position);
        Conversation conv = Conversation.from(fragment.activity, cursor);

        long threadId = conv.getThreadId();

        if (fragment.multiSelectMode) {
            ConversationMultiChoiceListener me = fragment.multiChoiceListener;
            // Passing null as the mode is accepted, since onItemCheckedStateChanged does not read
            // it.
            me.onItemCheckedStateChanged(null, position,
                    fragment.getListView().getItemIdAtPosition(position), fragment.getListView().isItemChecked(position));
        } else {
            fragment.openThread(threadId);
        }
    }
}
