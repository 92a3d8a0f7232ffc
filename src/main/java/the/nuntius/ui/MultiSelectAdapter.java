package the.nuntius.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import java.util.HashMap;
import java.util.regex.Pattern;

import the.nuntius.R;
import the.nuntius.ui2.ContactCache;

/**
 * Adapter of the compose screen's message list over content://mms-sms/conversations/<threadId>.
 * Rows are MessageListItems; each (transport type, id) has one MessageItem while the cursor
 * stays, so selections and loaded PDUs are kept across binds.
 */
public class MultiSelectAdapter extends CursorAdapter implements AbsListView.RecyclerListener {

    /** The columns the message list query must ask for, in this order. */
    public static final String[] PROJECTION = {
            Telephony.MmsSms.TYPE_DISCRIMINATOR_COLUMN,
            BaseColumns._ID,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.BODY,
            Telephony.Sms.DATE,
            Telephony.Sms.TYPE,
            Telephony.Sms.STATUS,
            Telephony.Sms.LOCKED,
            Telephony.Mms.SUBJECT,
            Telephony.Mms.SUBJECT_CHARSET,
            Telephony.Mms.MESSAGE_TYPE,
            Telephony.Mms.MESSAGE_BOX,
            Telephony.Mms.DELIVERY_REPORT,
            Telephony.Mms.READ_REPORT,
            Telephony.Mms.STATUS,
            Telephony.Mms.MESSAGE_SIZE,
    };

    /**
     * These are indexes into PROJECTION, so changing its order means changing them too.
     */
    static final int COLUMN_MSG_TYPE = 0;
    static final int COLUMN_ID = 1;
    static final int COLUMN_SMS_ADDRESS = 2;
    static final int COLUMN_SMS_BODY = 3;
    /** Milliseconds for an SMS, seconds for an MMS. */
    static final int COLUMN_DATE = 4;
    static final int COLUMN_SMS_TYPE = 5;
    static final int COLUMN_SMS_STATUS = 6;
    static final int COLUMN_LOCKED = 7;
    static final int COLUMN_MMS_SUBJECT = 8;
    static final int COLUMN_MMS_SUBJECT_CHARSET = 9;
    static final int COLUMN_MMS_MESSAGE_TYPE = 10;
    static final int COLUMN_MMS_MESSAGE_BOX = 11;
    static final int COLUMN_MMS_DELIVERY_REPORT = 12;
    static final int COLUMN_MMS_READ_REPORT = 13;
    static final int COLUMN_MMS_STATUS = 14;
    static final int COLUMN_MMS_MESSAGE_SIZE = 15;

    private final LayoutInflater inflater;
    /**
     * The key is transport type followed by id: "sms12" and "mms12" are separate items, because
     * SMS and MMS ids come from separate tables.
     */
    private final HashMap<String, MessageItem> items = new HashMap<String, MessageItem>();
    /** The items of the previous cursor, whose selection the new items take over. */
    private HashMap<String, MessageItem> previousItems = new HashMap<String, MessageItem>();
    private Pattern highlight;
    private Handler msgListItemHandler;
    private RefreshCallback refreshCallback;
    private boolean selectionMode;
    private boolean showSender;

    public MultiSelectAdapter(Context context, Cursor cursor, Pattern highlight) {
        // With the observer registered, a content change calls onContentChanged below rather than
        // requerying.
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
        this.highlight = highlight;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.message_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageListItem row = (MessageListItem) view;
        int position = cursor.getPosition();
        // The position is kept because the cursor is moved back to read the previous row's date.
        MessageItem item = getMessageItem(cursor.getString(COLUMN_MSG_TYPE), cursor.getLong(COLUMN_ID), cursor);
        item.previousDate = null;
        // The first row has no previous row, so previousDate stays null.
        if (cursor.moveToPrevious()) {
            long previous = cursor.getLong(COLUMN_DATE);
            if ("mms".equals(cursor.getString(COLUMN_MSG_TYPE))) {
                // MMS dates are in seconds, so 1700000000 becomes 1700000000000 ms before
                // formatting.
                previous *= 1000L;
            }
            item.previousDate = MessageItem.formatDay(context, previous);
        }
        // The cursor is put back on this row before anything else reads it.
        cursor.moveToPosition(position);

        row.setIsChoiceMode(selectionMode);
        row.setMsgListItemHandler(msgListItemHandler);
        row.setIsIncoming(item.boxId == Telephony.Sms.MESSAGE_TYPE_INBOX);
        row.setIsInContact(!TextUtils.isEmpty(item.address)
                && ContactCache.get(item.address, false).existsInDatabase());
        row.bind(item, showSender, position);
    }

    /**
     * Returns the item for the row the cursor is on, made from the cursor the first time.
     */
    public MessageItem getMessageItem(String type, long id, Cursor cursor) {
        // Uses the same key as the copy made in swapCursor, so a selection follows its message to
        // the new cursor.
        String key = type + id;
        MessageItem item = items.get(key);
        if (item == null) {
            item = new MessageItem(mContext, type, cursor, highlight);
            // Removed so each old item hands over its selection once.
            MessageItem previous = previousItems.remove(key);
            item.setChecked(previous != null && previous.isChecked());
            items.put(key, item);
        }
        return item;
    }

    /**
     * A new cursor holds new states of the messages, so the items are made again; selected
     * messages stay selected.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The current items become the previous ones. Only items bound since the last swap carry a
        // selection forward.
        previousItems = new HashMap<String, MessageItem>(items);
        items.clear();
        return super.swapCursor(newCursor);
    }

    @Override
    protected void onContentChanged() {
        // Super is not called, so a change never requeries this cursor. Without a callback the
        // change is ignored.
        if (refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Only message rows are recycled; any other view is left alone.
        if (view instanceof MessageListItem) {
            ((MessageListItem) view).recycle();
        }
    }

    /**
     * Takes effect as rows are bound; rows already shown keep their mode until rebound.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setMsgListItemHandler(Handler handler) {
        msgListItemHandler = handler;
    }

    public void setOnContentChangedListener(RefreshCallback callback) {
        refreshCallback = callback;
    }

    /**
     * With several recipients each received message is prefixed with its sender's name.
     */
    public void setShowSender(boolean showSender) {
        this.showSender = showSender;
    }
}
