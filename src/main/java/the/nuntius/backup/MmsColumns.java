package the.nuntius.backup;

import android.provider.Telephony;

/**
 * Columns read from the MMS table while backing up.
 */
final class MmsColumns {
    /**
     * Only the message id is projected; any other column must be added here before it can be read.
     */
    static final String[] projection = {Telephony.Mms._ID};
}
