package the.nuntius.ui2;

/**
 * Told when a ContactCache entry has been (re)loaded.
 */
public interface ContactListener {
    /**
     * Called on the thread that ran the lookup, which may be the background loader.
     */
    void onContactChanged(ContactCache contact);
}
