package the.nuntius.ui2;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

final class PresenceObserver extends ContentObserver {
    PresenceObserver(Handler handler) {
        super(handler);
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfUpdate) {
        // Level 2 is Log.VERBOSE.
        if (Log.isLoggable("Mms:app", 2)) {
            ContactCache.log("presence changed, invalidate cache");
        }
        ContactCache.invalidateCache();
    }
}
