package the.nuntius.ui;

/**
 * Redraws the list after a thread's draft state has changed.
 */
final class ThreadChangedRunnable implements Runnable {

    final ConversationFragment fragment;
    final long threadId;
    final boolean hasDraft;

    ThreadChangedRunnable(ConversationFragment fragment, long threadId, boolean hasDraft) {
        super();

        this.fragment = fragment;
        this.threadId = threadId;
        this.hasDraft = hasDraft;
    }

    @Override
    public final void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
