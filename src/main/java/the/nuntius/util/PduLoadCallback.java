package the.nuntius.util;

/**
 * Receives the result of a load started with UriProcessor.load, on the main thread. Exactly one
 * of result and t is non-null.
 */
public interface PduLoadCallback
{
    /**
     * For PduLoader, a successful result is a PduResult.
     */
    void onLoaded(Object result, Throwable t);
}
