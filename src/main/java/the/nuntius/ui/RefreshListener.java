/*
 * RefreshCallback that calls the activity's loadMessages on each refresh, without rebuilding the
 * menu.
 */
package the.nuntius.ui;

final class RefreshListener implements RefreshCallback {
    final ComposeMessageActivity activity;

    RefreshListener(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadMessages();
    }
}
