/*
 * Makes the search field focusable again when it is touched, undoing the focus drop that happens
 * when a search runs.
 */
package the.nuntius.ui;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {
    final MessageSearchActivity activity;

    SearchTouchListener(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.searchEdit.setFocusable(true);
        this.activity.searchEdit.setFocusableInTouchMode(true);
        // Returning false lets the field handle the touch itself, so it can take focus as usual.
        return false;
    }
}
