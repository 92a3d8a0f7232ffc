package the.nuntius.ui;

/**
 * Told when the message list's content changed, so the list can be queried again.
 */
public interface RefreshCallback {
    /**
     * Carries no details; the receiver queries the list again on its own.
     */
    void onRefresh();
}
