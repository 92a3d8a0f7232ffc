package the.nuntius.ui2;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import the.nuntius.util.DataManager;

/**
 * One thread of the message store. There is a single cached instance per thread id, so state kept
 * in it (the checked flag) is shared by every row that shows the thread.
 */
public class Conversation {

    public static final Uri THREADS_URI = Telephony.Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();

    /**
     * from and fill read these columns by position, so the order must stay as it is: the id first,
     * then the columns at 1 to 8.
     */
    public static final String[] THREAD_PROJECTION = {
        Telephony.Threads._ID, Telephony.Threads.DATE, Telephony.Threads.MESSAGE_COUNT,
        Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.SNIPPET, Telephony.Threads.SNIPPET_CHARSET,
        Telephony.Threads.READ, Telephony.Threads.ERROR, Telephony.Threads.HAS_ATTACHMENT
    };

    /** Token of queryAll. */
    public static final int THREAD_LIST_QUERY_TOKEN = 1701;
    /** Token of queryThreads, the locked-message check before a delete. */
    public static final int HAVE_LOCKED_MESSAGES_TOKEN = 1702;
    /** Token of delete and deleteAll. */
    public static final int DELETE_CONVERSATION_TOKEN = 1801;

    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    private static final Uri LOCKED_URI = Uri.parse("content://mms-sms/locked");

    /**
     * Holds one instance per thread id and is guarded by itself. Only init clears it; entries are
     * never removed one by one.
     */
    private static final HashMap<Long, Conversation> sCache = new HashMap<Long, Conversation>();
    private static Context sContext;
    /**
     * This is volatile because the worker thread clears it while other threads read it.
     */
    private static volatile boolean sLoading;
    /** Runs the cache load and the read-state updates, one at a time, off the UI thread. */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Conversation");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final long threadId;
    private long date;
    private int messageCount;
    private String recipientIds = "";
    private String snippet = "";
    private boolean unread;
    private boolean error;
    private boolean attachment;
    private boolean exists;
    private boolean checked;
    private RecipientList recipients;

    private Conversation(long threadId) {
        this.threadId = threadId;
    }

    /**
     * Keeps the context and fills the cache with every thread on a background thread.
     */
    public static void init(Context context) {
        // The application context is kept so the static field does not hold on to an activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sCache) {
            sCache.clear();
        }
        // Set before the task is queued, so isLoading is already true when init returns.
        sLoading = true;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = sContext.getContentResolver().query(THREADS_URI, THREAD_PROJECTION,
                            null, null, null);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                // Each row goes through from, so a conversation that get fetched
                                // in the meantime is refreshed rather than duplicated.
                                from(sContext, cursor);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (RuntimeException e) {
                    ContactCache.log("thread cache load failed: " + e);
                } finally {
                    // Cleared even when the query fails, so isLoading never stays true after a
                    // failed load.
                    sLoading = false;
                }
            }
        });
    }

    /** True while the cache load of init runs. */
    public static boolean isLoading() {
        return sLoading;
    }

    /**
     * The cached conversation of the cursor's row, refreshed from that row.
     */
    public static Conversation from(Context context, Cursor cursor) {
        // Column 0 must be the thread id; fill reads the other columns from 1 on.
        long id = cursor.getLong(0);
        Conversation conv;
        synchronized (sCache) {
            conv = sCache.get(id);
            if (conv == null) {
                conv = new Conversation(id);
                sCache.put(id, conv);
            }
            // Filled under the cache lock, so two loads of the same thread do not interleave.
            conv.fill(cursor);
        }
        return conv;
    }

    public static Conversation fromCursor(Context context, Cursor cursor) {
        return from(context, cursor);
    }

    /**
     * The cached conversation, or one read from the provider; never null. allowQuery lets the
     * recipients' contacts be looked up at once.
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        synchronized (sCache) {
            Conversation conv = sCache.get(threadId);
            // Only an entry filled from a row is returned at once. A placeholder made when the
            // thread was missing is queried again.
            if (conv != null && conv.exists) {
                return conv;
            }
        }
        // The query runs outside the lock so other threads can use the cache meanwhile.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(THREADS_URI, THREAD_PROJECTION,
                    Telephony.Threads._ID + "=?", new String[] {String.valueOf(threadId)}, null);
        } catch (RuntimeException e) {
            ContactCache.log("thread query failed: " + e);
        }
        Conversation conv = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    conv = from(context, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        // When the thread is missing or the query failed, a placeholder with exists false is
        // cached, so the caller never gets null.
        if (conv == null) {
            synchronized (sCache) {
                conv = sCache.get(threadId);
                if (conv == null) {
                    conv = new Conversation(threadId);
                    sCache.put(threadId, conv);
                }
            }
        }
        // ensureLoaded looks up every recipient's contact on this thread and may block.
        if (allowQuery) {
            conv.ensureLoaded();
        }
        return conv;
    }

    private void fill(Cursor cursor) {
        date = cursor.getLong(1);
        messageCount = cursor.getInt(2);
        String ids = cursor.getString(3);
        if (ids == null) {
            ids = "";
        }
        // The recipient list is rebuilt only when the ids change, so repeated refreshes keep the
        // contacts already loaded.
        if (!ids.equals(recipientIds)) {
            recipientIds = ids;
            recipients = null;
        }
        String text = cursor.getString(4);
        int charset = cursor.getInt(5);
        if (text == null) {
            text = "";
        } else if (charset != 0) {
            text = new EncodedStringValue(charset, PduPersister.getBytes(text)).getString();
        }
        snippet = text;
        // A read value of 0 means the thread has unread messages.
        unread = cursor.getInt(6) == 0;
        error = cursor.getInt(7) != 0;
        attachment = cursor.getInt(8) != 0;
        // Marks the entry as backed by a provider row, so get returns it without a query.
        exists = true;
    }

    public static void queryAll(AsyncQueryHandler handler, String selection) {
        // An older query still pending is dropped, so its result cannot arrive after the new one.
        handler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
        handler.startQuery(THREAD_LIST_QUERY_TOKEN, null, THREADS_URI, THREAD_PROJECTION, selection, null,
                "date DESC");
    }

    /**
     * Queries the SMS, then the MMS, whose read column equals query.first, within the thread_id
     * selection query.second (null for all); both share one set of thread ids as their cookie, in
     * which the handler counts their distinct threads.
     */
    public static void startQuery(AsyncQueryHandler handler, int token, Pair<Integer, String> query) {
        handler.cancelOperation(token);
        String selection = Telephony.Sms.READ + "=?";
        // query.second is added as raw SQL inside parentheses so that its ORs stay under the AND.
        // Example: "thread_id=5 OR thread_id=7" gives "read=? AND (thread_id=5 OR thread_id=7)".
        if (!TextUtils.isEmpty(query.second)) {
            selection += " AND (" + query.second + ")";
        }
        // Both queries share one set, so a thread with both SMS and MMS matches is counted once.
        HashSet<Long> threadIds = new HashSet<Long>();
        for (Uri uri : new Uri[] {Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI}) {
            // The SMS column names are used for the MMS table as well; both tables name these
            // columns read and thread_id.
            handler.startQuery(token, threadIds, uri, new String[] {Telephony.Sms.THREAD_ID},
                    selection, new String[] {String.valueOf(query.first)}, null);
        }
    }

    /**
     * Looks for locked messages in the given threads (all threads when null); the cookie is the ids.
     */
    public static void queryThreads(AsyncQueryHandler handler, Collection<Long> threadIds) {
        handler.cancelOperation(HAVE_LOCKED_MESSAGES_TOKEN);
        String selection = null;
        String[] args = null;
        // Example: ids 4 and 9 give "thread_id=? OR thread_id=?" with the arguments "4" and "9".
        if (threadIds != null) {
            StringBuilder where = new StringBuilder();
            args = new String[threadIds.size()];
            int i = 0;
            for (long id : threadIds) {
                if (i > 0) {
                    where.append(" OR ");
                }
                where.append(Telephony.Sms.THREAD_ID).append("=?");
                args[i++] = String.valueOf(id);
            }
            selection = where.toString();
        }
        // A null projection returns every column of the locked uri. The cookie is the given ids,
        // or null for all threads.
        handler.startQuery(HAVE_LOCKED_MESSAGES_TOKEN, threadIds, LOCKED_URI, null, selection, args, null);
    }

    /**
     * option 0 deletes every message, 1 keeps the locked ones, 2 deletes only the locked ones.
     */
    private static String deleteSelection(int option) {
        if (option == 1) {
            return "locked=0";
        } else if (option == 2) {
            return "locked=1";
        }
        // Any other option, 0 included, deletes with no selection, so every message goes.
        return null;
    }

    public static void delete(ConversationStore store, int option, Collection<Long> threadIds) {
        String selection = deleteSelection(option);
        for (long id : threadIds) {
            // Each thread is deleted by its own operation, with the thread id as the cookie.
            store.startDelete(DELETE_CONVERSATION_TOKEN, id,
                    ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, id), selection, null);
        }
    }

    public static void deleteAll(ConversationStore store, int option) {
        // The cookie is -1 rather than a thread id for the delete of all threads.
        store.startDelete(DELETE_CONVERSATION_TOKEN, -1L, Telephony.Threads.CONTENT_URI,
                deleteSelection(option), null);
    }

    public long getThreadId() {
        return threadId;
    }

    /**
     * The recipients from recipient_ids, through the canonical addresses; contacts load in the
     * background and tell the ContactCache listeners.
     */
    public synchronized RecipientList getRecipients() {
        // Synchronized on the conversation, so two threads asking at once build the list only
        // once.
        if (recipients == null) {
            recipients = loadRecipients(false);
        }
        return recipients;
    }

    public RecipientList getContacts() {
        return getRecipients();
    }

    /** Loads the recipients and their contacts now. */
    public synchronized void ensureLoaded() {
        // This always reloads, even when a list exists, and each contact lookup blocks.
        recipients = loadRecipients(true);
    }

    private RecipientList loadRecipients(boolean canBlock) {
        RecipientList list = new RecipientList();
        // recipient_ids holds ids separated by spaces, and a run of spaces counts as one. Example:
        // " 3  12" gives "3" and "12".
        String[] ids = TextUtils.isEmpty(recipientIds) ? new String[0] : recipientIds.trim().split(" +");
        // No ids or no context gives an empty list, never null.
        if (ids.length == 0 || sContext == null) {
            return list;
        }
        // One ? is added per id so the ids are passed as arguments. Example: three ids give "_id
        // IN (?,?,?)".
        StringBuilder where = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(')');
        HashMap<String, String> addresses = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = sContext.getContentResolver().query(CANONICAL_ADDRESSES_URI,
                    new String[] {"_id", "address"}, where.toString(), ids, null);
        } catch (RuntimeException e) {
            ContactCache.log("canonical address query failed: " + e);
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Keys are the id as text so they match the strings split from recipient_ids.
                    addresses.put(String.valueOf(cursor.getLong(0)), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // Recipients keep the order of recipient_ids. Ids with no canonical address are left out,
        // and all of them are left out when the query failed.
        for (String id : ids) {
            String address = addresses.get(id);
            if (address != null) {
                list.add(ContactCache.get(address, canBlock));
            }
        }
        return list;
    }

    public long getDate() {
        return date;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean hasAttachment() {
        return attachment;
    }

    public boolean hasError() {
        return error;
    }

    public boolean hasUnreadMessages() {
        return unread;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean hasDraft() {
        return DataManager.getInstance().hasDraft(threadId);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean exists() {
        return exists;
    }

    /**
     * Clears the unread flag now and marks the thread's messages read and seen in the background.
     */
    public void markRead() {
        // The flag is cleared at once, so the list shows the thread as read before the provider is
        // updated.
        unread = false;
        if (sContext == null) {
            return;
        }
        // This runs on the same worker as the cache load of init, so it waits until that load is
        // done.
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues(2);
                values.put(Telephony.Sms.READ, 1);
                values.put(Telephony.Sms.SEEN, 1);
                try {
                    sContext.getContentResolver().update(
                            ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId), values,
                            "read=0 OR seen=0", null);
                } catch (RuntimeException e) {
                    ContactCache.log("mark read failed: " + e);
                }
            }
        });
    }

    /**
     * Sets the unread flag now and marks the thread's newest received SMS unread in the background.
     */
    public void markUnread() {
        unread = true;
        if (sContext == null) {
            return;
        }
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the newest SMS in the inbox is marked unread; MMS in the thread are not
                    // touched.
                    Cursor cursor = sContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                            new String[] {Telephony.Sms._ID}, Telephony.Sms.THREAD_ID + "=?",
                            new String[] {String.valueOf(threadId)}, "date DESC");
                    if (cursor == null) {
                        return;
                    }
                    try {
                        if (cursor.moveToFirst()) {
                            ContentValues values = new ContentValues(1);
                            values.put(Telephony.Sms.READ, 0);
                            sContext.getContentResolver().update(ContentUris.withAppendedId(
                                    Telephony.Sms.CONTENT_URI, cursor.getLong(0)), values, null, null);
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (RuntimeException e) {
                    ContactCache.log("mark unread failed: " + e);
                }
            }
        });
    }
}
