/*
 * Carries one bind request from ConversationBindThread.bindConversation to its handleMessage as
 * the message object: the conversation, the icon and label views to update, and the owning
 * fragment.
 */
package the.nuntius.ui;

import android.widget.ImageView;
import android.widget.TextView;

import the.nuntius.ui2.Conversation;

public final class ConversationBindingRequest {

    Conversation conversation;
    ImageView iconView;
    TextView labelView;
    final ConversationFragment fragment;

    public ConversationBindingRequest(ConversationFragment fragment, Conversation conversation, ImageView imageView, TextView labelView) {
        this.fragment = fragment;
        this.conversation = conversation;
        this.iconView = imageView;
        this.labelView = labelView;
    }
}
