/*
 * Builds the conversation list through a chain of asynchronous queries whose completions all
 * arrive in onQueryComplete, keyed by token. A mark lookup (2001) or an important lookup (2103,
 * then the locked SMS and locked MMS queries) turns its result into a thread id selection and
 * hands it to fragment.queryConversations. The thread list result then goes to onListLoaded, which
 * fills the adapter and the empty panel, restores the scroll position and runs any secret, block
 * or wipe action the fragment still holds. Insert and delete completions start the whole chain
 * again, and every step first checks that the fragment is still attached.
 */
package the.nuntius.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import the.nuntius.R;
import the.nuntius.ui2.Conversation;
import the.nuntius.ui2.ConversationStore;

/**
 * Query results of the conversation list. Token 2001 gives the thread ids of the secret box and
 * blocked marks, 2103 starts the important (locked) lookup; both end in the thread list query.
 */
final class ConversationQueryHandler extends ConversationStore {

    /**
     * Private tokens for the two steps that follow 2103. Each passes the ids gathered so far to
     * the next step as its cookie.
     */
    private static final int LOCKED_SMS_TOKEN = 2104;
    private static final int LOCKED_MMS_TOKEN = 2105;

    /**
     * Every step reads from and writes back to this fragment: its type, views and adapter.
     */
    final ConversationFragment fragment;

    ConversationQueryHandler(ConversationFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    /** Reads column 0 of every row as a thread id and closes the cursor. */
    private static HashSet<Long> readIds(Cursor cursor, HashSet<Long> ids) {
        // A null cursor returns the given set unchanged. Null column values are skipped, and a
        // thread seen twice is kept once. The same set object comes back, so callers can add more
        // ids to it.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        ids.add(cursor.getLong(0));
                    }
                }
            } finally {
                // The cursor is closed here even if reading throws, so the callers never close it.
                cursor.close();
            }
        }
        return ids;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Once the fragment has been detached, the result is dropped and its cursor closed. Any
        // chain still running stops at this step.
        if (fragment.activity == null || !fragment.isAdded()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        switch (token) {
            case 2001: {
                // Type 0 hides every marked thread; the other types show only their marked threads.
                HashSet<Long> ids = readIds(cursor, new HashSet<Long>());
                String selection;
                // For example, marked ids {3, 4} give "_id NOT IN (3,4)" for type 0. No ids gives
                // a null selection, which means no filter, while other types with no ids get "_id
                // IN (-1)" so the clause stays valid and selects no thread.
                if (fragment.convType == 0) {
                    selection = ids.isEmpty() ? null : "_id NOT IN (" + TextUtils.join(",", ids) + ")";
                } else {
                    selection = "_id IN (" + (ids.isEmpty() ? "-1" : TextUtils.join(",", ids)) + ")";
                }
                fragment.queryConversations(selection);
                break;
            }
            case 2103: {
                // The important list: threads that hold locked SMS or MMS.
                HashSet<Long> threadIds = readIds(cursor, new HashSet<Long>());
                // The cookie carries the candidate thread ids from 2103 into the locked SMS step.
                startQuery(LOCKED_SMS_TOKEN, threadIds, Telephony.Sms.CONTENT_URI,
                        new String[] {Telephony.Sms.THREAD_ID}, "locked=1", null, null);
                break;
            }
            case LOCKED_SMS_TOKEN: {
                HashSet<Long> locked = readIds(cursor, new HashSet<Long>());
                // The state list holds the candidate ids first and the locked SMS thread ids
                // second. The MMS step reads them back by those positions.
                ArrayList<Object> state = new ArrayList<Object>();
                state.add(cookie);
                state.add(locked);
                startQuery(LOCKED_MMS_TOKEN, state, Telephony.Mms.CONTENT_URI,
                        new String[] {Telephony.Mms.THREAD_ID}, "locked=1", null, null);
                break;
            }
            case LOCKED_MMS_TOKEN: {
                ArrayList<?> state = (ArrayList<?>) cookie;
                @SuppressWarnings("unchecked")
                HashSet<Long> threadIds = (HashSet<Long>) state.get(0);
                @SuppressWarnings("unchecked")
                HashSet<Long> locked = readIds(cursor, (HashSet<Long>) state.get(1));
                // Keeps only the threads that were candidates. For example, candidates {5, 7},
                // locked SMS {7, 9} and locked MMS {5} give {5, 7}, and so "_id IN (5,7)" in some
                // order.
                locked.retainAll(threadIds);
                fragment.queryConversations("_id IN (" + (locked.isEmpty() ? "-1" : TextUtils.join(",", locked)) + ")");
                break;
            }
            case Conversation.THREAD_LIST_QUERY_TOKEN:
                onListLoaded(cursor);
                break;
            case 1901: {
                // Unread SMS, then MMS rows, counted by thread in the set the two queries share.
                @SuppressWarnings("unchecked")
                int count = readIds(cursor, (HashSet<Long>) cookie).size();
                // Each of the two completions shows the size of the shared set as it stands, so
                // the second one shows the distinct threads of both kinds.
                if (fragment.unreadCountText != null) {
                    fragment.unreadCountText.setText(String.valueOf(count));
                }
                fragment.invalidateMenu();
                break;
            }
            case Conversation.HAVE_LOCKED_MESSAGES_TOKEN: {
                @SuppressWarnings("unchecked")
                Collection<Long> threadIds = (Collection<Long>) cookie;
                // The dialog only needs to know whether any selected thread holds a locked
                // message, so the count is reduced to a 1 or 0 flag.
                int lockedCount = cursor == null ? 0 : cursor.getCount();
                if (cursor != null) {
                    cursor.close();
                }
                ConversationFragment.showDeleteDialog(
                        new ConversationDeleteDialogListener(threadIds, this, fragment.activity),
                        fragment.convType, threadIds, lockedCount > 0 ? 1 : 0, fragment.activity);
                break;
            }
            default:
                // Any other token is closed and ignored, so an unexpected cursor does not leak.
                if (cursor != null) {
                    cursor.close();
                }
                break;
        }
    }

    private void onListLoaded(Cursor cursor) {
        // The adapter takes the cursor before anything else reads it. The loop further down moves
        // the cursor and then restores its position.
        fragment.adapter.setCursor(cursor);
        fragment.loadingOverlay.hide();
        boolean empty = cursor == null || cursor.getCount() == 0;

        ListView listView = fragment.getListView();
        if (listView != null) {
            View emptyView = listView.getEmptyView();
            if (emptyView != null && emptyView.findViewById(R.id.empty_panel_title) != null) {
                ((TextView) emptyView.findViewById(R.id.empty_panel_title)).setText(R.string.no_conversations);
            }
            // The empty secret box shows its add actions in the empty panel.
            if (emptyView instanceof ViewGroup && fragment.secretEmptyView != null) {
                // The panel is added only while it has no parent, because adding a view that
                // already has one throws.
                if (fragment.secretEmptyView.getParent() == null) {
                    ((ViewGroup) emptyView).addView(fragment.secretEmptyView);
                }
                fragment.secretEmptyView.setVisibility(fragment.convType == 3 && empty ? View.VISIBLE : View.GONE);
            }
            // A saved scroll position is applied once and then reset to -1, so later reloads keep
            // the user's position.
            if (fragment.lastListPos != -1) {
                listView.setSelectionFromTop(fragment.lastListPos, fragment.lastListOffset);
                fragment.lastListPos = -1;
            }
        }
        fragment.invalidateMenu();
        fragment.selectConversationsForNumber();

        // A pending thread id of -1 means there is nothing to act on.
        long secretThreadId = fragment.consumeSecretThreadId();
        if (secretThreadId != -1) {
            fragment.handleSecretAdd(true, secretThreadId);
        }
        boolean isBlockMessage = fragment.consumeIsBlockMessage();
        long blockThreadId = fragment.consumeBlockThreadId();
        // A block is confirmed only when the block flag is set and a thread id is also pending.
        if (isBlockMessage && blockThreadId != -1) {
            ArrayList<Long> threadIds = new ArrayList<Long>();
            threadIds.add(blockThreadId);
            fragment.confirmBlock(threadIds);
        }

        // Type 4 is the secret box being wiped: every thread in it is deleted.
        if (fragment.convType == 4 && !empty) {
            ArrayList<Long> threadIds = new ArrayList<Long>();
            // Column 0 of each row is read as the thread id. The position is saved and restored so
            // the adapter still sees its cursor where it was.
            int position = cursor.getPosition();
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                threadIds.add(cursor.getLong(0));
            }
            cursor.moveToPosition(position);
            // Wiping passes 0 as the locked flag and type 4, so the dialog covers every thread in
            // the box.
            ConversationFragment.showDeleteDialog(
                    new ConversationDeleteDialogListener(threadIds, this, fragment.activity),
                    4, threadIds, 0, fragment.activity);
        }
    }

    @Override
    protected final void onInsertComplete(int token, Object cookie, android.net.Uri uri) {
        if (fragment.activity != null && fragment.isAdded()) {
            // An insert or delete can change which threads are marked, so the whole query chain
            // runs again rather than only the list query.
            fragment.startConversationQuery();
        }
    }

    @Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
        if (fragment.activity != null && fragment.isAdded()) {
            fragment.startConversationQuery();
        }
    }
}
