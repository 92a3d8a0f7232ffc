/*
 * Restarts the fragment's conversation query whenever onRefresh is called, by delegating to
 * startConversationQuery.
 */
package the.nuntius.ui;

final class ConversationRefreshCallback implements ConversationCallback {

    final ConversationFragment fragment;

    ConversationRefreshCallback(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.startConversationQuery();
    }
}
