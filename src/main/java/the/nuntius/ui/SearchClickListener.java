/*
 * Opens MessageSearchActivity with an explicit intent, started through the fragment, when the view
 * is tapped.
 */
package the.nuntius.ui;

import android.content.Intent;
import android.view.View;

final class SearchClickListener implements View.OnClickListener {

    final ConversationFragment fragment;

    SearchClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View arg0) {
        Intent i = new Intent();
        i.setClass(fragment.activity, MessageSearchActivity.class);
        fragment.startActivity(i);
    }
}
