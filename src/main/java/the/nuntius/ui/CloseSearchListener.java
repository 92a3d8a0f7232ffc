/*
 * Finishes the search activity on click, which closes the screen and removes it from the back
 * stack.
 */
package the.nuntius.ui;

import android.view.View;

final class CloseSearchListener implements View.OnClickListener {
    final MessageSearchActivity activity;

    CloseSearchListener(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
