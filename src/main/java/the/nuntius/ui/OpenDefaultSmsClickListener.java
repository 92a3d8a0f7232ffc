/*
 * Handles a tap by asking CompatUtils to prompt the user, through the fragment's activity, to make
 * this app the default SMS app.
 */
package the.nuntius.ui;

import android.view.View;

import the.nuntius.util.CompatUtils;

final class OpenDefaultSmsClickListener implements View.OnClickListener {

    final ConversationFragment fragment;

    OpenDefaultSmsClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        CompatUtils.promptDefaultSmsApp(fragment.activity);
    }
}
