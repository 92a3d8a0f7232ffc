/*
 * Caches contact details per address in a static map and loads them from the contacts provider,
 * either on the calling thread or on one daemon background thread. get and getMe create entries
 * and start a load when an entry is stale and not already loading; invalidateCache marks entries
 * stale so the next get reloads them. init is meant to run first: load skips the query while no
 * context is set. A load updates fields under the sCache lock and then calls the registered
 * ContactListeners outside it, only when something changed.
 */
package the.nuntius.ui2;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One entry per address: the contact's name, id and photo, looked up in the contacts provider. An
 * entry is never null; an address with no contact keeps only its number.
 */
public class ContactCache {

    /**
     * load reads columns by index: 0 is the id, 1 the display name, 2 the photo id, so all three
     * projections must keep that order.
     */
    private static final String[] PHONE_PROJECTION = {
        ContactsContract.PhoneLookup._ID,
        ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.PHOTO_ID
    };

    private static final String[] EMAIL_PROJECTION = {
        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.PHOTO_ID
    };

    private static final String[] PROFILE_PROJECTION = {
        ContactsContract.Profile._ID,
        ContactsContract.Profile.DISPLAY_NAME,
        ContactsContract.Profile.PHOTO_ID
    };

    private static Context sContext;
    private static final HashMap<String, ContactCache> sCache = new HashMap<String, ContactCache>();
    private static final HashSet<ContactListener> sListeners = new HashSet<ContactListener>();
    /**
     * One worker runs background loads one after another; as a daemon thread it does not keep the
     * process alive.
     */
    private static final ExecutorService sLoader = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ContactCache");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    /**
     * Entry for the device owner's profile, kept outside sCache so no address, not even the empty
     * one, maps to it.
     */
    private static ContactCache sMe;

    private String number;
    private String name;
    private long contactId;
    private long photoId;
    private boolean isMe;
    /**
     * New entries start stale, so the first get schedules their load.
     */
    private boolean stale = true;
    /**
     * Set under the sCache lock when a load is scheduled, so a second get during that load does
     * not start another.
     */
    private boolean loading;
    private Drawable avatar;

    private ContactCache(String number) {
        this.number = number;
    }

    public static void init(Context context) {
        // The application context is preferred so the static field does not hold a shorter-lived
        // context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Dropping all entries and the profile entry means entries handed out before init are no
        // longer shared with later get calls.
        synchronized (sCache) {
            sCache.clear();
            sMe = null;
        }
        synchronized (sListeners) {
            sListeners.clear();
        }
        // new Handler() binds to the calling thread's Looper, so init has to be called on a thread
        // that has one, such as the main thread.
        context.getContentResolver().registerContentObserver(ContactsContract.Presence.CONTENT_URI,
                true, new PresenceObserver(new Handler()));
    }

    static Context getContext() {
        return sContext;
    }

    /**
     * With canBlock the lookup runs now on this thread; otherwise a missing or stale entry is looked
     * up in the background and the listeners are told when it is done.
     */
    public static ContactCache get(String address, boolean canBlock) {
        // A null address shares the entry of the empty address, for which load runs no query.
        if (address == null) {
            address = "";
        }
        ContactCache contact;
        boolean load;
        synchronized (sCache) {
            contact = sCache.get(address);
            if (contact == null) {
                contact = new ContactCache(address);
                sCache.put(address, contact);
            }
            // Decided under the lock: of two threads asking for the same stale entry, only the
            // first sets loading and schedules the load.
            load = contact.stale && !contact.loading;
            if (load) {
                contact.loading = true;
            }
        }
        if (load) {
            // Started outside the lock, so a blocking provider query does not hold up other
            // callers of get.
            contact.scheduleLoad(canBlock);
        }
        return contact;
    }

    public static ContactCache getMe() {
        boolean load;
        synchronized (sCache) {
            if (sMe == null) {
                sMe = new ContactCache("");
                sMe.isMe = true;
            }
            load = sMe.stale && !sMe.loading;
            if (load) {
                sMe.loading = true;
            }
        }
        if (load) {
            // The profile entry is always loaded on the calling thread, even when get would have
            // used the background loader.
            sMe.scheduleLoad(true);
        }
        return sMe;
    }

    private void scheduleLoad(boolean canBlock) {
        if (canBlock) {
            load();
        } else {
            sLoader.execute(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    private void load() {
        String newName = null;
        long newContactId = 0;
        long newPhotoId = 0;
        Cursor cursor = null;
        // With no context, or an empty address that is not the profile, no query runs and the
        // entry ends up with no contact.
        if (sContext != null && (isMe || !TextUtils.isEmpty(number))) {
            try {
                if (isMe) {
                    cursor = sContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                            PROFILE_PROJECTION, null, null, null);
                } else if (Telephony.Mms.isEmailAddress(number)) {
                    cursor = sContext.getContentResolver().query(
                            Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                                    Uri.encode(number)), EMAIL_PROJECTION, null, null, null);
                } else {
                    cursor = sContext.getContentResolver().query(
                            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(number)), PHONE_PROJECTION, null, null, null);
                }
                // Only the first matching row is used; with no row, id and photo stay 0 and name
                // stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    newContactId = cursor.getLong(0);
                    newName = cursor.getString(1);
                    newPhotoId = cursor.getLong(2);
                }
            } catch (RuntimeException e) {
                // A failed query is logged and then treated like a lookup with no match.
                log("lookup failed for " + number + ": " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        boolean changed;
        synchronized (sCache) {
            // Compared against the previous values; e.g. a first load of an unknown number gives
            // 0, 0 and null against 0, 0 and null, so no listener is called.
            changed = newContactId != contactId || newPhotoId != photoId || !TextUtils.equals(newName, name);
            contactId = newContactId;
            name = newName;
            photoId = newPhotoId;
            if (changed) {
                // The cached photo is dropped so getAvatar decodes the new one on its next call.
                avatar = null;
            }
            // Both flags are cleared even after a failed query, so the entry is not retried until
            // invalidateCache marks it stale.
            stale = false;
            loading = false;
        }
        if (changed) {
            ArrayList<ContactListener> listeners;
            synchronized (sListeners) {
                // Listeners are copied under the lock and called outside it, so a listener may add
                // or remove listeners while being notified.
                listeners = new ArrayList<ContactListener>(sListeners);
            }
            for (ContactListener listener : listeners) {
                // Runs on whichever thread ran load: the caller's thread for blocking lookups, the
                // ContactCache thread otherwise.
                listener.onContactChanged(this);
            }
        }
    }

    public static void addListener(ContactListener listener) {
        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(ContactListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    /**
     * Marks every entry stale, so the next get looks it up again.
     */
    public static void invalidateCache() {
        synchronized (sCache) {
            for (ContactCache contact : sCache.values()) {
                // Entries stay in the map and only their flag changes, so holders of an entry keep
                // the same object and see new values after the reload.
                contact.stale = true;
            }
            if (sMe != null) {
                sMe.stale = true;
            }
        }
    }

    public static void refresh() {
        invalidateCache();
    }

    public static void log(String message) {
        Log.d("Mms:contact", message);
    }

    public String getName() {
        // Falls back to the address when no contact name was found or the name is empty.
        return TextUtils.isEmpty(name) ? number : name;
    }

    public String getDisplayName() {
        return getName();
    }

    public String getNumber() {
        return number;
    }

    public String getAddress() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Uri getUri() {
        // A contactId of 0 means no contact was found, so there is no uri.
        return contactId > 0 ? ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId) : null;
    }

    public boolean existsInDatabase() {
        return contactId > 0;
    }

    public boolean isKnown() {
        return existsInDatabase();
    }

    /**
     * The contact's photo, or defaultAvatar when it has none.
     */
    public Drawable getAvatar(Context context, Drawable defaultAvatar) {
        // The photo is decoded at most once while cached; a load that changes the entry clears it
        // so it is read again.
        if (avatar == null && contactId > 0 && photoId > 0) {
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), getUri());
            if (in != null) {
                BitmapDrawable photo = new BitmapDrawable(context.getResources(), in);
                // A stream that does not decode gives a drawable without a bitmap; it is not
                // cached, so the next call tries again.
                if (photo.getBitmap() != null) {
                    avatar = photo;
                }
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return avatar != null ? avatar : defaultAvatar;
    }

    @Override
    public String toString() {
        return "{ number=" + number + " name=" + name + " contactId=" + contactId + " }";
    }
}
