package the.nuntius.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * Click handler that passes a fixed list of items to blockThreads.
 */
final class BlockClickListener implements View.OnClickListener {

    final ConversationFragment fragment;
    final ArrayList<Long> threadIds;

    BlockClickListener(ConversationFragment fragment, ArrayList<Long> threadIds) {
        super();

        this.fragment = fragment;
        this.threadIds = threadIds;
    }

    @Override
    public final void onClick(View v) {
        // Every click passes the same list object that was given to the constructor.
        fragment.blockThreads(threadIds);
    }
}
