/*
 * Keeps the search screen's clear button enabled only while the search text is not empty, checking
 * again after every edit.
 */
package the.nuntius.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final MessageSearchActivity activity;

    SearchTextWatcher(MessageSearchActivity messageSearchActivity) {
        this.activity = messageSearchActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // This runs after every change, so clearing the text, including with the clear button,
        // disables the button again.
        this.activity.clearButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    /**
     * Only the after-change hook is needed, so this hook and the next are empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
