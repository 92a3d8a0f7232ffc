package the.nuntius.ui;

/**
 * Redraws the list after a thread's draft state has changed.
 */
final class ThreadChangedRunnable implements Runnable {

    final ConversationFragment fragment;

    /**
     * threadId and hasDraft are not kept; every change redraws the whole list.
     */
    ThreadChangedRunnable(ConversationFragment fragment, long threadId, boolean hasDraft) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The adapter can still be null before the list has been built.
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
