package the.nuntius.ui;

import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
    final MessageSearchActivity activity;

    ShowKeyboardRunnable(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.activity.searchEdit, 1);
    }
}
