/*
 * Receives the result of the PDU load that ConversationBindThread starts when a thread's newest
 * message is an MMS. On success it maps the PDU to a type with MessageUtils.getPduType and caches
 * it in the bind thread's threadTypes under the conversation's thread id. If the icon view still
 * shows this conversation, it then posts a PduThumbnailUpdateRunnable to the UI thread. A load
 * error is only logged and nothing is cached, so a later bind of the same thread tries the load
 * again.
 */
package the.nuntius.ui;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.mms.pdu.MultimediaMessagePdu;

import the.nuntius.ui2.Conversation;
import the.nuntius.util.PduLoadCallback;
import the.nuntius.util.PduResult;

final class ConversationPduCallback implements PduLoadCallback {

    final ConversationBindThread thread;
    final Conversation conversation;
    final ImageView iconView;
    final TextView labelView;

    ConversationPduCallback(ConversationBindThread thread, Conversation conversation, ImageView iconView, TextView labelView) {
        super();

        this.thread = thread;
        this.conversation = conversation;
        this.iconView = iconView;
        this.labelView = labelView;
    }

    @Override
    public final void onLoaded(Object result, Throwable t) {
        if (t != null) {
            Log.e("ConversationFragment", "PDU couldn't be loaded: ", t);
        } else {
            PduResult mediaLoadResult = (PduResult) result;
            MultimediaMessagePdu pdu = (MultimediaMessagePdu) mediaLoadResult.pdu;
            int type = 0;
            // Type 0 returns without caching or updating the row; 1, 2 and 3 are kept as they are,
            // and any other value is cached as 0.
            switch (MessageUtils.getPduType(mediaLoadResult.content, pdu)) {
                case 0:
                    return;
                case 2:
                    type = 2;
                    break;
                case 1:
                    type = 1;
                    break;
                case 3:
                    type = 3;
                    break;
            }

            thread.threadTypes.put(conversation.getThreadId(), type);

            final boolean isUnread = conversation.isUnread();
            final boolean hasDraft = conversation.hasDraft();

            // Right after the put the key is present, so stateValue is the type just cached.
            final boolean hasState = thread.threadTypes.containsKey(conversation.getThreadId());
            final int stateValue = hasState ? thread.threadTypes.get(conversation.getThreadId()) : -1;
            if (iconView.getTag() == conversation) {
                thread.fragment.runOnUi(new PduThumbnailUpdateRunnable(this, hasState, stateValue, isUnread, hasDraft));
            }
        }
    }
}
