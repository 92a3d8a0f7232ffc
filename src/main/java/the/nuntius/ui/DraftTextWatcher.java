package the.nuntius.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Despite its name, this watcher stores the subject, passing true, and refreshes the send button
 * afterward.
 */
final class DraftTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    DraftTextWatcher(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.activity.workingMessage.setSubject(charSequence, true);
        this.activity.updateSendButtonState();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
