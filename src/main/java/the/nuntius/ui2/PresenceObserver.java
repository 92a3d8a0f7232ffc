/*
 * On any change to the content it watches, logs at verbose level and calls
 * ContactCache.invalidateCache, whichever row changed.
 */
package the.nuntius.ui2;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

final class PresenceObserver extends ContentObserver {
    PresenceObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfUpdate) {
        if (Log.isLoggable("Mms:app", Log.VERBOSE)) {
            ContactCache.log("presence changed, invalidate cache");
        }
        ContactCache.invalidateCache();
    }
}
