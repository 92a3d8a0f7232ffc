/*
 * Opens the compose screen for the tapped result's thread. It passes the search text to highlight
 * and the id of the matching message to select.
 */
package the.nuntius.ui;

import android.content.Intent;
import android.view.View;

final class SearchResultClickListener implements View.OnClickListener {
    final SearchResultAdapter adapter;
    final long threadId;
    /**
     * This id is fixed when the row is bound and sent as the message to select.
     */
    final long selectId;

    SearchResultClickListener(SearchResultAdapter searchResultAdapter, long threadId, long selectId) {
        this.adapter = searchResultAdapter;
        this.threadId = threadId;
        this.selectId = selectId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.queryHandler.activity, ComposeMessageActivity.class);
        intent.putExtra("thread_id", this.threadId);
        intent.putExtra("highlight", this.adapter.query);
        intent.putExtra("select_id", this.selectId);
        this.adapter.queryHandler.activity.startActivity(intent);
    }
}
