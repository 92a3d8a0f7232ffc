/*
 * Opens message search with the submitted text as the standard search query extra, then collapses
 * the fragment's search item if there is one; typing alone does nothing.
 */
package the.nuntius.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.SearchView;

/**
 * Runs a submitted search in MessageSearchActivity and folds the search item back.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ConversationFragment fragment;

    SearchQueryListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(fragment.activity, MessageSearchActivity.class);
        intent.putExtra(SearchManager.QUERY, query);
        fragment.startActivity(intent);
        if (fragment.searchItem != null) {
            fragment.searchItem.collapseActionView();
        }
        // Returning true marks the submit as handled, so the SearchView does not run its own
        // search.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }
}
