/*
 * Binds the type icon and snippet of conversation list rows off the UI thread. bindConversation
 * tags the icon view with its conversation and posts a request message to a lowest-priority looper
 * thread. For each thread id with no cached type, handleMessage checks whether the thread's latest
 * MMS is newer than its latest SMS; if so, it hands the PDU to the app's PDU loader, whose
 * ConversationPduCallback records the type in threadTypes. Otherwise it reads any cached type and
 * posts a ThumbnailUpdateRunnable to the UI thread. The tag check drops results for rows since
 * rebound to another conversation.
 */
package the.nuntius.ui;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.Telephony;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import the.nuntius.MmsApp;
import the.nuntius.ui2.Conversation;

public class ConversationBindThread extends HandlerThread implements Handler.Callback {

    /**
     * Created in onLooperPrepared, so it is null until the thread has started and its looper is
     * ready; bind requests made before that are silently dropped.
     */
    private Handler handler;
    final ConversationFragment fragment;
    /**
     * Maps thread id to PDU type. ConversationPduCallback fills it from the PDU loader's side and
     * this thread reads it; a present key skips the database queries for that thread on later
     * binds.
     */
    HashMap<Long, Integer> threadTypes = new HashMap<Long, Integer>();

    public ConversationBindThread(ConversationFragment fragment, String name) {
        // The lowest thread priority, so this work yields to the UI.
        super(name, Process.THREAD_PRIORITY_LOWEST);

        this.fragment = fragment;
    }

    public final void bindConversation(Conversation conversation, ImageView iconView, TextView labelView) {
        if (handler != null && handler.getLooper() != null) {
            // The tag records which conversation the row shows now; every later step updates the
            // views only while the tag is still this same object.
            iconView.setTag(conversation);
            handler.sendMessage(Message.obtain(handler, 100, new ConversationBindingRequest(fragment, conversation, iconView, labelView)));
        }
    }

    @TargetApi(19)
    @Override
    public boolean handleMessage(Message msg) {
        ConversationBindingRequest request = (ConversationBindingRequest) msg.obj;
        Conversation conv = request.conversation;
        ImageView iconView = request.iconView;
        TextView labelView = request.labelView;

        if (conv == null || iconView == null)
            return true;

        switch (msg.what) {
            case 100: {
                // Only threads with no cached type are looked up in the database: first the date
                // of their latest SMS, then their latest MMS row.
                if (!threadTypes.containsKey(conv.getThreadId())) {
                    Cursor cursor = fragment.getResolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.DATE},
                            Telephony.Sms.THREAD_ID + "=?", new String[]{String.valueOf(conv.getThreadId())}, Telephony.Sms.DATE + " DESC LIMIT 1");
                    // Stays 0 when the thread has no SMS, so any MMS with a positive date counts
                    // as newer.
                    long lastSmsDate = 0;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            lastSmsDate = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                    cursor = fragment.getResolver()
                            .query(
                                    Telephony.Mms.CONTENT_URI,
                                    new String[]{Telephony.Mms._ID, Telephony.Mms.MESSAGE_TYPE,
                                            Telephony.Mms.DATE},
                                    "(thread_id=?) AND ((m_type=128 OR m_type=132 OR m_type=130))",
                                    new String[]{String.valueOf(conv.getThreadId())}, Telephony.Mms.DATE + " DESC LIMIT 1");
                    // An MMS row with message type 130 is selected by the query but never triggers
                    // a PDU load.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // MMS dates are in seconds; a newer MMS decides the icon once its PDU is loaded
                            if (cursor.getLong(2) * 1000 > lastSmsDate && cursor.getInt(1) != 130) {
                                // The method returns right after this, so for this case the UI
                                // update comes from the callback rather than from the code below.
                                MmsApp.getInstance().getPduLoader().load(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, cursor.getLong(0)), true, new ConversationPduCallback(this, conv, iconView, labelView));
                                cursor.close();
                                return true;
                            }
                        }
                        cursor.close();
                    }
                }

                // Reached for a cached type or when no newer MMS was found; -1 stands for no entry
                // in threadTypes.
                final boolean isUnread = conv.isUnread();
                final boolean hasDraft = conv.hasDraft();
                final boolean hasState = threadTypes.containsKey(conv.getThreadId());
                final int stateValue = hasState ? threadTypes.get(conv.getThreadId()) : -1;
                if (iconView.getTag() == conv) {
                    fragment.runOnUi(new ThumbnailUpdateRunnable(this, iconView, conv, hasState, stateValue, isUnread, hasDraft, labelView));
                }
                break;
            }
        }
        return true;
    }

    @Override
    protected void onLooperPrepared() {
        // Building the handler on this thread's own looper makes handleMessage run on this
        // background thread, not on the UI thread.
        this.handler = new Handler(this.getLooper(), this);
    }
}
