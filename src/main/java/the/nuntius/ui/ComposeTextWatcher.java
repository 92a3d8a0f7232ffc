/*
 * Keeps the compose activity in step with the message editor: on each text change it records user
 * interaction, copies the text into the working message, and refreshes the send button, the
 * character counter and the editor size.
 */
package the.nuntius.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    ComposeTextWatcher(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    /**
     * Only onTextChanged does work; the before and after callbacks are empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.onUserInteraction();
        this.activity.workingMessage.setText(s);
        this.activity.updateSendButtonState();
        // Per TextWatcher, before is the number of characters replaced and count the number added.
        this.activity.updateCounter(s, before, count);
        this.activity.fitTextEditor();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
