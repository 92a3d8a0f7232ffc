/*
 * Applies the cached type icon and snippet to a conversation row on the UI thread for
 * ConversationBindThread when no PDU load was needed. Every value is captured when the runnable is
 * posted. run re-checks that the icon view's tag is still this conversation, since the row may
 * have been recycled for another one in between, and skips the update if it is not.
 */
package the.nuntius.ui;

import android.widget.ImageView;
import android.widget.TextView;

import the.nuntius.ui2.Conversation;
import the.nuntius.ui2.MmsIcons;

final class ThumbnailUpdateRunnable implements Runnable {

    /**
     * Used only to reach the fragment's activity for bindSnippet.
     */
    final ConversationBindThread thread;
    final ImageView iconView;
    final Conversation conversation;
    final boolean hasState;
    final int stateValue;
    final boolean isUnread;
    final boolean hasDraft;
    final TextView labelView;

    ThumbnailUpdateRunnable(ConversationBindThread thread, ImageView iconView, Conversation conversation, boolean hasState, int stateValue, boolean isUnread, boolean hasDraft, TextView labelView) {
        super();

        this.thread = thread;
        this.iconView = iconView;
        this.conversation = conversation;
        this.hasState = hasState;
        this.stateValue = stateValue;
        this.isUnread = isUnread;
        this.hasDraft = hasDraft;
        this.labelView = labelView;
    }

    @Override
    public final void run() {
        if (iconView.getTag() == conversation) {
            // A value of -1 means no cached type, so the snippet is bound without the type icon.
            if (hasState && stateValue >= 0) {
                // The icon resource depends on the type together with the unread and draft flags;
                // bindSnippet receives true in this branch and false in the other.
                iconView.setImageResource(MmsIcons.getIconResource(stateValue, isUnread, hasDraft));
                ConversationItem.bindSnippet(conversation.getSnippet(), iconView, labelView, true, thread.fragment.activity);
            } else {
                ConversationItem.bindSnippet(conversation.getSnippet(), iconView, labelView, false, thread.fragment.activity);
            }
        }
    }
}
