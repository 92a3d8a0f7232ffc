/*
 * Runs a message search when the keyboard's search action fires. It takes focus away from the
 * search field and hides the soft keyboard. For a query that is not blank, it then starts an
 * asynchronous query on the SMS/MMS search URI through the activity's query handler, with the
 * query text as the cookie.
 */
package the.nuntius.ui;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MessageSearchActivity activity;

    SearchEditorActionListener(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Focus comes back through the touch listener, which makes the field focusable again
            // when it is touched.
            this.activity.searchEdit.setFocusable(false);
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchEdit.getWindowToken(), 0);
            // An empty or blank query searches nothing.
            if (this.activity.queryHandler != null && TextUtils.getTrimmedLength(this.activity.searchEdit.getText()) > 0) {
                String query = this.activity.searchEdit.getText().toString();
                // The text goes in the pattern parameter, so typing hi gives the search URI with
                // pattern=hi.
                Uri uri = Telephony.MmsSms.SEARCH_URI.buildUpon().appendQueryParameter("pattern", query).build();
                // Token 100 is not read back on completion, and the query string travels as the
                // cookie for labelling results.
                this.activity.queryHandler.startQuery(100, query, uri, null, null, null, null);
            }
            // Returning true consumes the search action even when no query ran, while other
            // actions return false and get default handling.
            return true;
        }
        return false;
    }
}
