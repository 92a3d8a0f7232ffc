/*
 * Takes text entered in an input dialog and opens ConversationSelectionActivity with it under the
 * extra key_number_input. The activity is started from the fragment with request code 1001, the
 * code under which the fragment receives its result.
 */
package the.nuntius.ui;

import android.content.Intent;

import the.nuntius.ConversationSelectionActivity;
import the.nuntius.ui.dialog.InputCallback;

final class NumberSelectListener implements InputCallback {

    final ConversationFragment fragment;

    NumberSelectListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onInput(String s) {
        Intent iConversationList = new Intent(fragment.activity, ConversationSelectionActivity.class);
        iConversationList.putExtra("key_number_input", s);
        fragment.startActivityForResult(iConversationList, 1001);
    }
}
