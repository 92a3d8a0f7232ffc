/*
 * Applies a PDU-derived type to a conversation row on the UI thread, using the values captured by
 * ConversationPduCallback. It first re-checks the icon view's tag, since the row may have been
 * rebound to another conversation between posting and running. With a non-negative cached type it
 * sets the matching MmsIcons resource and binds the snippet with the flag true; otherwise it binds
 * the snippet with the flag false.
 */
package the.nuntius.ui;

import the.nuntius.ui2.MmsIcons;

final class PduThumbnailUpdateRunnable implements Runnable {

    final ConversationPduCallback outer;
    final boolean hasState;
    final int stateValue;
    final boolean isUnread;
    final boolean hasDraft;

    PduThumbnailUpdateRunnable(ConversationPduCallback outer, boolean hasState, int stateValue, boolean isUnread, boolean hasDraft) {
        super();

        this.outer = outer;
        this.hasState = hasState;
        this.stateValue = stateValue;
        this.isUnread = isUnread;
        this.hasDraft = hasDraft;
    }

    @Override
    public final void run() {
        if (outer.iconView.getTag() == outer.conversation) {
            if (hasState && stateValue >= 0) {
                outer.iconView.setImageResource(MmsIcons.getIconResource(stateValue, isUnread, hasDraft));
                ConversationItem.bindSnippet(outer.conversation.getSnippet(), outer.iconView, outer.labelView, true, outer.thread.fragment.activity);
            } else {
                ConversationItem.bindSnippet(outer.conversation.getSnippet(), outer.iconView, outer.labelView, false, outer.thread.fragment.activity);
            }
        }
    }
}
