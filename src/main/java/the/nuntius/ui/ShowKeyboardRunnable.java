/*
 * Asks the input method to show the soft keyboard for the search field with an implicit request,
 * as a Runnable that can be posted to run later.
 */
package the.nuntius.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
    final MessageSearchActivity activity;

    ShowKeyboardRunnable(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activity.searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
