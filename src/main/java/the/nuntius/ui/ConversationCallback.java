package the.nuntius.ui;

/**
 * Told when the conversation list's content has changed.
 */
public interface ConversationCallback {
    /**
     * Called each time the adapter's cursor reports changed content.
     */
    void onRefresh();
}
