/*
 * Empties the search activity's text field on click and does nothing if the field is not set yet.
 */
package the.nuntius.ui;

import android.view.View;

final class ClearTextListener implements View.OnClickListener {
    final MessageSearchActivity activity;

    ClearTextListener(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.searchEdit != null) {
            // Passing null leaves the field with empty text.
            this.activity.searchEdit.setText(null);
        }
    }
}
