package the.nuntius.ui;

/**
 * Told when an MMS item has finished loading its PDU.
 */
public interface MessageCallback {
    /**
     * Called on the main thread once the item's body, slideshow and attachment type are filled in.
     */
    void onMessageLoaded(MessageItem messageItem);
}
