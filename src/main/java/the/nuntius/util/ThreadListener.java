package the.nuntius.util;

/**
 * Told when a thread's draft state changes.
 */
public interface ThreadListener
{
    /**
     * hasDraft is the thread's draft state after the change.
     */
    void onThreadChanged(long threadId, boolean hasDraft);
}
