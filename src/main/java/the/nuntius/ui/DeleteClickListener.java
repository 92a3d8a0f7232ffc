package the.nuntius.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * Click handler that passes a fixed list of items to blockThreads.
 */
final class DeleteClickListener implements View.OnClickListener {

    final ConversationFragment fragment;
    final ArrayList items;

    DeleteClickListener(ConversationFragment fragment, ArrayList items) {
        super();

        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onClick(View v) {
        fragment.blockThreads(items);
    }
}
