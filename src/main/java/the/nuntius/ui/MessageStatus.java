package the.nuntius.ui;

/**
 * Delivery state of a message as shown by the row's indicators.
 */
public enum MessageStatus {
    /**
     * Reordering the constants changes their ordinal() and compareTo results.
     */
    NONE,
    INFO,
    PENDING,
    FAILED,
    RECEIVED
}
