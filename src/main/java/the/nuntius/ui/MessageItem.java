/*
 * Holds one SMS or MMS row as shown in the message list. The constructor reads the shared columns,
 * then the SMS or MMS columns, and looks up the contact name and the formatted time and day. For
 * an MMS that is more than a notification, it also starts an asynchronous PDU load. onLoaded then
 * fills in the body, subject, slideshow and attachment type on the main thread, clears the cached
 * formatted text and tells the registered MessageCallback, so the list can redraw the row.
 */
package the.nuntius.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;

import java.util.ArrayList;
import java.util.regex.Pattern;

import the.nuntius.MmsApp;
import the.nuntius.ui2.ContactCache;
import the.nuntius.util.PduLoadCallback;
import the.nuntius.util.PduResult;

/**
 * One SMS or MMS of the message list, read from a row of MultiSelectAdapter.PROJECTION. An MMS
 * loads its PDU in the background and then fills in its text, slideshow and attachment type.
 */
public class MessageItem implements PduLoadCallback {
    private static final String TAG = "MessageItem";
    /**
     * Used to move a PDU result that arrives on a worker thread onto the main thread before any
     * field changes.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    final String type;
    final long msgId;
    /** The PDU message type of an MMS (PduHeaders.MESSAGE_TYPE_*), 0 for an SMS. */
    final int messageType;
    /** Telephony.Sms.MESSAGE_TYPE_*; MMS boxes use the same numbers. */
    final int boxId;
    final Uri messageUri;
    final boolean locked;
    final long dateMillis;
    int messageSize;
    String address;
    String contact;
    String body;
    String subject;
    String textContentType;
    String timestamp;
    String date;
    String previousDate;
    Pattern highlight;
    /**
     * Stays NONE unless an SMS status or an MMS delivery report sets it.
     */
    MessageStatus deliveryStatus = MessageStatus.NONE;
    boolean readReport;
    /** 0 none, 1 picture, 2 video, 3 sound, 4 slideshow. */
    int attachmentType;
    SlideshowModel slideshow;

    /**
     * 0 for every SMS, and the provider's status column for an MMS.
     */
    private final int downloadStatus;
    private boolean checked;
    /**
     * Cleared whenever the PDU body arrives, so text formatted from the cursor is rebuilt from the
     * loaded body.
     */
    private CharSequence cachedFormattedMessage;
    private ArrayList<Pair<Pattern, String>> links = new ArrayList<Pair<Pattern, String>>();
    private boolean urlWarning;
    private MessageCallback pduLoadedCallback;

    MessageItem(Context context, String type, Cursor cursor, Pattern highlight) {
        this.type = type;
        this.highlight = highlight;
        msgId = cursor.getLong(MultiSelectAdapter.COLUMN_ID);
        locked = cursor.getInt(MultiSelectAdapter.COLUMN_LOCKED) != 0;

        // The kind comes from the type string ("sms" or "mms"). Every column read below depends on
        // it.
        if (isSms()) {
            messageType = 0;
            boxId = cursor.getInt(MultiSelectAdapter.COLUMN_SMS_TYPE);
            messageUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgId);
            address = cursor.getString(MultiSelectAdapter.COLUMN_SMS_ADDRESS);
            body = cursor.getString(MultiSelectAdapter.COLUMN_SMS_BODY);
            dateMillis = cursor.getLong(MultiSelectAdapter.COLUMN_DATE);
            downloadStatus = 0;
            // A null status counts as STATUS_NONE (-1), which is below every threshold and leaves
            // NONE. For example, 0 gives RECEIVED, 32 gives PENDING and 64 or above gives FAILED.
            int status = cursor.isNull(MultiSelectAdapter.COLUMN_SMS_STATUS)
                    ? Telephony.Sms.STATUS_NONE : cursor.getInt(MultiSelectAdapter.COLUMN_SMS_STATUS);
            if (status >= Telephony.Sms.STATUS_FAILED) {
                deliveryStatus = MessageStatus.FAILED;
            } else if (status >= Telephony.Sms.STATUS_PENDING) {
                deliveryStatus = MessageStatus.PENDING;
            } else if (status >= Telephony.Sms.STATUS_COMPLETE) {
                deliveryStatus = MessageStatus.RECEIVED;
            }
        } else {
            messageType = cursor.getInt(MultiSelectAdapter.COLUMN_MMS_MESSAGE_TYPE);
            boxId = cursor.getInt(MultiSelectAdapter.COLUMN_MMS_MESSAGE_BOX);
            messageUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);
            // MMS dates are stored in seconds.
            dateMillis = cursor.getLong(MultiSelectAdapter.COLUMN_DATE) * 1000L;
            messageSize = cursor.getInt(MultiSelectAdapter.COLUMN_MMS_MESSAGE_SIZE);
            downloadStatus = cursor.getInt(MultiSelectAdapter.COLUMN_MMS_STATUS);
            String sub = cursor.getString(MultiSelectAdapter.COLUMN_MMS_SUBJECT);
            if (!TextUtils.isEmpty(sub)) {
                int charset = cursor.getInt(MultiSelectAdapter.COLUMN_MMS_SUBJECT_CHARSET);
                // A subject stored with a charset is decoded again through EncodedStringValue.
                // Charset 0 uses the stored text as it is.
                subject = charset == 0 ? sub
                        : new EncodedStringValue(charset, PduPersister.getBytes(sub)).getString();
            }
            // The address is read straight from the provider, on the thread that builds the item.
            address = loadMmsAddress(context);
            // Read-report and delivery-report requests only apply to messages this phone sent.
            if (isOutgoingMessage()) {
                readReport = cursor.getInt(MultiSelectAdapter.COLUMN_MMS_READ_REPORT) == PduHeaders.VALUE_YES;
                if (cursor.getInt(MultiSelectAdapter.COLUMN_MMS_DELIVERY_REPORT) == PduHeaders.VALUE_YES) {
                    deliveryStatus = MessageStatus.INFO;
                }
            }
        }

        if (!TextUtils.isEmpty(address)) {
            // A missing or empty address leaves contact null, so there is no name lookup.
            contact = ContactCache.get(address, false).getName();
        }
        timestamp = DateUtils.formatDateTime(context, dateMillis, DateUtils.FORMAT_SHOW_TIME);
        date = formatDay(context, dateMillis);

        // A notification has no body to load until the message is downloaded.
        if (isMms() && messageType != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
            MmsApp.getInstance().getPduLoader().load(messageUri, true, this);
        }
    }

    /**
     * The day shown above the first message of each day.
     */
    static String formatDay(Context context, long when) {
        return DateUtils.formatDateTime(context, when,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * The sender of a received MMS, or the first recipient of a sent one.
     */
    private String loadMmsAddress(Context context) {
        // An inbox message wants its FROM address. Every other box wants TO, so a sent message
        // with several recipients yields only the first row.
        int addressType = boxId == Telephony.Mms.MESSAGE_BOX_INBOX ? PduHeaders.FROM : PduHeaders.TO;
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(messageUri, "addr"),
                new String[] {Telephony.Mms.Addr.ADDRESS},
                Telephony.Mms.Addr.TYPE + "=?", new String[] {String.valueOf(addressType)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onLoaded(final Object result, final Throwable error) {
        // Calls from a worker thread are re-posted to the main thread. The fields and the callback
        // are therefore only touched there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLoaded(result, error);
                }
            });
            return;
        }
        // On failure, the item keeps the values read from the cursor.
        if (error != null || result == null) {
            Log.e(TAG, "PDU couldn't be loaded: " + messageUri, error);
            return;
        }
        GenericPdu pdu = ((PduResult) result).pdu;
        if (!(pdu instanceof MultimediaMessagePdu)) {
            return;
        }
        MultimediaMessagePdu mms = (MultimediaMessagePdu) pdu;
        SlideshowModel loaded = SlideshowModel.createFromPduBody(mms.getBody());
        // A subject already read from the cursor is kept. The PDU subject only fills it when it
        // was missing.
        if (subject == null && mms.getSubject() != null) {
            subject = mms.getSubject().getString();
        }
        body = loaded.getText();
        textContentType = loaded.getTextContentType();
        attachmentType = loaded.getAttachmentType();
        slideshow = loaded;
        cachedFormattedMessage = null;
        if (pduLoadedCallback != null) {
            pduLoadedCallback.onMessageLoaded(this);
        }
    }

    public long getMessageId() {
        return msgId;
    }

    public boolean isSms() {
        return "sms".equals(type);
    }

    public boolean isMms() {
        return "mms".equals(type);
    }

    public boolean isOutgoingMessage() {
        // Telephony.Sms.isOutgoingFolder is true for the outbox, sent, failed and queued boxes.
        return Telephony.Sms.isOutgoingFolder(boxId);
    }

    /**
     * Messages are from "me" when they were sent from this phone.
     */
    public boolean isMe() {
        return isOutgoingMessage();
    }

    public boolean isSending() {
        // A message counts as sending only while it is in the outbox or the queue and not failed.
        return !isFailedMessage() && (boxId == Telephony.Sms.MESSAGE_TYPE_OUTBOX
                || boxId == Telephony.Sms.MESSAGE_TYPE_QUEUED);
    }

    public boolean isFailedMessage() {
        return boxId == Telephony.Sms.MESSAGE_TYPE_FAILED;
    }

    /**
     * The download state of an MMS notification: 0 or 128 not started, 129 downloading, 130 or
     * 135 failed, 136 about to download.
     */
    public int getMmsDownloadStatus() {
        return downloadStatus;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CharSequence getCachedFormattedMessage() {
        return cachedFormattedMessage;
    }

    public void setCachedFormattedMessage(CharSequence text) {
        cachedFormattedMessage = text;
    }

    public void setCachedText(CharSequence text) {
        cachedFormattedMessage = text;
    }

    public void setLinks(ArrayList<Pair<Pattern, String>> links) {
        this.links = links;
    }

    public ArrayList<Pair<Pattern, String>> getLinks() {
        return links;
    }

    /**
     * The links in the order the link chooser lists them.
     */
    public ArrayList<Pair<Pattern, String>> getLinkChoices() {
        return links;
    }

    public void markUrlWarning() {
        urlWarning = true;
    }

    public boolean hasUrlWarning() {
        return urlWarning;
    }

    public void setPduLoadedCallback(MessageCallback callback) {
        pduLoadedCallback = callback;
    }

    public static boolean shouldShowDate(String date, String previousDate) {
        // A null previous date always shows the header. For example, equal day strings hide it,
        // and any change shows it.
        return previousDate == null || !previousDate.equals(date);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageItem)) {
            return false;
        }
        MessageItem other = (MessageItem) o;
        // SMS and MMS ids come from separate tables and can be equal, so the type is part of the
        // identity.
        return msgId == other.msgId && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int and mixes in the type, matching the two fields equals
        // compares.
        return (int) (msgId ^ (msgId >>> 32)) * 31 + (type == null ? 0 : type.hashCode());
    }
}
