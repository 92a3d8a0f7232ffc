package the.nuntius.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the subject as it is typed, passing true, and refreshes the send button
 * afterward.
 */
final class SubjectTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    SubjectTextWatcher(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every change, including text set from code, so those changes are stored
        // too.
        this.activity.workingMessage.setSubject(s, true);
        this.activity.updateSendButtonState();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
