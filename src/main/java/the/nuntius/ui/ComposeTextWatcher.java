package the.nuntius.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    ComposeTextWatcher(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The text is stored before the send button is updated, so the button reflects the new
        // text.
        this.activity.onUserInteraction();
        this.activity.workingMessage.setText(charSequence);
        this.activity.updateSendButtonState();
        // Per TextWatcher, i2 is the number of characters replaced and i3 the number added.
        this.activity.updateCounter(charSequence, i2, i3);
        this.activity.fitTextEditor();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
