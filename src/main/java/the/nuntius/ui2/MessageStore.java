/*
 * Holds the compose screen's message in memory and mirrors it into the SMS/MMS provider. setText,
 * setSubject and setAttachment change the state and tell the StatusListener when the SMS-or-MMS
 * kind flips or the attachment changes. saveDraft and loadDraft move the message to and from a
 * thread's draft, and send either queues one SMS per recipient or moves the MMS draft to the
 * outbox. saveMmsDraft creates the MMS draft on first use and, on every call, rewrites its text
 * part and deletes media parts with ids above keptPartId. After a successful send all fields are
 * reset for the next message.
 */
package the.nuntius.ui2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import the.nuntius.MmsConfig;
import the.nuntius.transaction.MmsSystemEventReceiver;
import the.nuntius.transaction.SmsReceiver;
import the.nuntius.ui.settings.SettingsFragment;
import the.nuntius.util.DataManager;
import the.nuntius.util.MessageLimiter;

/**
 * The message being written on the compose screen: text, subject and attachments. It is sent
 * as an SMS while it has only text, otherwise as an MMS, and kept as a draft of its thread.
 */
public class MessageStore {
    private static final String TAG = "Mms/compose";

    /**
     * Told about changes that the screen shows.
     */
    public interface StatusListener {
        /** The attachment or the SMS/MMS kind changed; may be called off the UI thread. */
        void onAttachmentChanged();

        /** Too many MMS wait in the outbox; this one was not sent. */
        void onMaxPendingMessagesReached();
    }

    /**
     * Attachment kinds; setAttachment expects the MIME prefix image/ or video/ for the first two
     * and audio/ for any other value.
     */
    public static final int ATTACHMENT_NONE = 0;
    public static final int ATTACHMENT_IMAGE = 1;
    public static final int ATTACHMENT_VIDEO = 2;
    public static final int ATTACHMENT_AUDIO = 3;

    /** setAttachment results. */
    public static final int OK = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int MESSAGE_SIZE_EXCEEDED = -2;
    public static final int UNSUPPORTED_TYPE = -3;
    public static final int IMAGE_TOO_LARGE = -4;

    final Context context;
    final ContentResolver contentResolver;
    private final StatusListener listener;
    /**
     * Never null: setText and loadDraft turn a missing text into an empty string.
     */
    private CharSequence text = "";
    private CharSequence subject;
    private int attachmentType = ATTACHMENT_NONE;
    /**
     * Starts as the picked content uri; once saveMmsDraft copies it into the draft, it becomes the
     * uri of that draft part.
     */
    private Uri attachmentUri;
    /** Earlier attachments, kept with append, are the draft's parts up to this id. */
    private long keptPartId;
    /** The MMS draft that holds this message, once it was saved as one. */
    private Uri messageUri;

    public MessageStore(Context context, StatusListener listener) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        // The kind is taken before the change so notifyIfKindChanged can compare; e.g. text
        // growing past the SMS-to-MMS threshold flips the kind and notifies once.
        boolean wasMms = requiresMms();
        this.text = text == null ? "" : text;
        notifyIfKindChanged(wasMms);
    }

    public CharSequence getText() {
        return text;
    }

    public boolean hasText() {
        return TextUtils.getTrimmedLength(text) > 0;
    }

    public void setSubject(CharSequence subject, boolean notify) {
        boolean wasMms = requiresMms();
        this.subject = subject;
        // With notify false the subject changes silently, even when it flips the message to MMS.
        if (notify) {
            notifyIfKindChanged(wasMms);
        }
    }

    public CharSequence getSubject() {
        return subject;
    }

    public boolean hasSubject() {
        // A subject of only whitespace does not count, so it neither forces MMS nor goes into the
        // request.
        return !TextUtils.isEmpty(subject) && TextUtils.getTrimmedLength(subject) > 0;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public Uri getAttachmentUri() {
        return attachmentUri;
    }

    public boolean hasAttachment() {
        return attachmentType != ATTACHMENT_NONE;
    }

    /**
     * An MMS is needed for a subject, an attachment, or text over the SMS-to-MMS threshold.
     */
    public boolean requiresMms() {
        if (hasAttachment() || hasSubject()) {
            return true;
        }
        int threshold = MmsConfig.getSmsToMmsTextThreshold();
        // The first element of calculateLength's result is the number of SMS parts the text needs.
        int parts = android.telephony.SmsMessage.calculateLength(text, false)[0];
        // E.g. with a threshold of 4, a text needing 5 parts needs MMS; a threshold of 0 or less
        // turns that rule off, but any text over one part still needs MMS when multipart SMS is
        // disabled.
        return (threshold > 0 && parts > threshold) || (parts > 1 && !MmsConfig.isMultipartSmsEnabled());
    }

    public boolean isWorthSaving() {
        return hasText() || hasSubject() || hasAttachment();
    }

    private void notifyIfKindChanged(boolean wasMms) {
        // Only a change of kind notifies, and only when a listener was given.
        if (wasMms != requiresMms() && listener != null) {
            listener.onAttachmentChanged();
        }
    }

    /**
     * Sets the attachment: it replaces the earlier ones, or with append keeps them as parts of the
     * draft. Returns OK or UNKNOWN_ERROR, MESSAGE_SIZE_EXCEEDED, UNSUPPORTED_TYPE, IMAGE_TOO_LARGE.
     */
    public int setAttachment(int type, Uri uri, boolean append) {
        if (uri == null) {
            return UNKNOWN_ERROR;
        }
        // A uri whose type the provider does not know passes this check; a known type must start
        // with the prefix for the kind.
        String mime = contentResolver.getType(uri);
        if (mime != null && !mime.startsWith(type == ATTACHMENT_IMAGE ? "image/"
                : type == ATTACHMENT_VIDEO ? "video/" : "audio/")) {
            return UNSUPPORTED_TYPE;
        }
        // The size is measured by reading the whole stream before the image checks run.
        long size = getSize(uri);
        if (size < 0) {
            return UNKNOWN_ERROR;
        }
        if (type == ATTACHMENT_IMAGE) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixels are loaded; a stream that is no image
            // leaves outWidth not positive and gives UNSUPPORTED_TYPE.
            bounds.inJustDecodeBounds = true;
            try {
                InputStream input = contentResolver.openInputStream(uri);
                try {
                    BitmapFactory.decodeStream(input, null, bounds);
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                return UNKNOWN_ERROR;
            }
            if (bounds.outWidth <= 0) {
                return UNSUPPORTED_TYPE;
            }
            int maxWidth = MmsConfig.getMaxImageWidth();
            int maxHeight = MmsConfig.getMaxImageHeight();
            // The limits hold in either orientation.
            if ((bounds.outWidth > maxWidth || bounds.outHeight > maxHeight)
                    && (bounds.outWidth > maxHeight || bounds.outHeight > maxWidth)) {
                return IMAGE_TOO_LARGE;
            }
        }
        // 5000 bytes are held back from the carrier's limit; e.g. a limit of 300000 accepts
        // attachments of up to 295000 bytes.
        if (size > MmsConfig.getMaxMessageSize() - 5000) {
            return MESSAGE_SIZE_EXCEEDED;
        }
        // Without append no earlier part is kept: the next saveMmsDraft deletes every media part,
        // as all ids are above 0.
        if (!append) {
            keptPartId = 0;
        } else if (attachmentUri != null) {
            // A resized picture is already a part; another attachment is copied into the draft.
            if (!attachmentUri.toString().startsWith("content://mms/part/") && getMessageUri(false) == null) {
                return UNKNOWN_ERROR;
            }
            // The current part's id becomes the bound; e.g. part 57 gives keptPartId 57, so parts
            // with ids up to 57 survive later saves.
            keptPartId = ContentUris.parseId(attachmentUri);
        }
        attachmentType = type;
        attachmentUri = uri;
        if (listener != null) {
            // Notified even when the kind stays MMS, since the attachment itself changed.
            listener.onAttachmentChanged();
        }
        return OK;
    }

    private long getSize(Uri uri) {
        try {
            InputStream input = contentResolver.openInputStream(uri);
            if (input == null) {
                return -1;
            }
            long size = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The size is the number of bytes read in 8 KB chunks; a stream that cannot be
                // opened or read gives -1, which setAttachment treats as an error and
                // getMessageSize skips.
                while ((n = input.read(buffer)) > 0) {
                    size += n;
                }
            } finally {
                input.close();
            }
            return size;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return -1;
        }
    }

    /**
     * With removeAttachment set, drops the attachment (the remove button of the attachment editor).
     */
    public void updateState(boolean removeAttachment) {
        // Does nothing without removeAttachment or with no attachment; otherwise the next
        // saveMmsDraft, with keptPartId 0 and no attachment, deletes every media part of the
        // draft.
        if (removeAttachment && hasAttachment()) {
            attachmentType = ATTACHMENT_NONE;
            attachmentUri = null;
            keptPartId = 0;
            if (listener != null) {
                listener.onAttachmentChanged();
            }
        }
    }

    /**
     * Saves the message as an MMS draft (created on first call) and returns its uri, or null when
     * it could not be stored. notify also marks the draft in the conversation list.
     */
    public Uri getMessageUri(boolean notify) {
        try {
            // Null recipients and threadId 0 keep a new draft out of any thread; an existing draft
            // only gets its headers and parts rewritten.
            saveMmsDraft(null, 0);
        } catch (MmsException e) {
            Log.e(TAG, "getMessageUri: cannot save draft", e);
            return null;
        }
        if (notify) {
            DataManager.getInstance().invalidate();
        }
        return messageUri;
    }

    private SendReq makeSendReq(String[] recipients) {
        SendReq req = new SendReq();
        // Without recipients the request carries no To header.
        if (recipients != null && recipients.length > 0) {
            EncodedStringValue[] to = EncodedStringValue.encodeStrings(recipients);
            if (to != null) {
                req.setTo(to);
            }
        }
        if (hasSubject()) {
            req.setSubject(new EncodedStringValue(subject.toString()));
        }
        // MMS dates are stored in seconds.
        req.setDate(System.currentTimeMillis() / 1000L);
        req.setBody(new PduBody());
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        req.setMessageClass(PduHeaders.MESSAGE_CLASS_PERSONAL_STR.getBytes());
        // The expiry is seven days in seconds: 7*24*60*60 = 604800.
        req.setExpiry(7 * 24 * 60 * 60);
        try {
            req.setPriority(PduHeaders.PRIORITY_NORMAL);
            // Both report settings default to off when the preferences were never set.
            req.setDeliveryReport(prefs.getBoolean("pref_key_mms_delivery_reports", false)
                    ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
            req.setReadReport(prefs.getBoolean("pref_key_mms_read_reports", false)
                    ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
        } catch (com.google.android.mms.InvalidHeaderValueException e) {
            Log.e(TAG, "makeSendReq", e);
        }
        return req;
    }

    /**
     * Writes the subject, recipients, text and attachment into the MMS draft. A new draft goes to
     * the thread of the recipients (or of threadId when they are not known).
     */
    private void saveMmsDraft(String[] recipients, long threadId) throws MmsException {
        PduPersister persister = PduPersister.getPduPersister(context);
        SendReq req = makeSendReq(recipients);
        // The draft is created once; later calls keep its uri and only rewrite its headers.
        if (messageUri == null) {
            // Non-null recipients let the persister create or find the thread from them; without
            // recipients a positive threadId is written into the new draft directly.
            messageUri = persister.persist(req, Mms.Draft.CONTENT_URI, recipients != null, false, null);
            if (threadId > 0 && recipients == null) {
                ContentValues values = new ContentValues(1);
                values.put(Mms.THREAD_ID, threadId);
                SqliteWrapper.update(context, contentResolver, messageUri, values, null, null);
            }
        } else {
            persister.updateHeaders(messageUri, req);
        }
        long msgId = ContentUris.parseId(messageUri);
        Uri partsUri = Uri.parse("content://mms/" + msgId + "/part");
        // The text part is written anew each time.
        SqliteWrapper.delete(context, contentResolver, partsUri, "ct=?", new String[] {ContentType.TEXT_PLAIN});
        // The old text part has just been deleted, so with no text now the draft has no text part.
        if (hasText()) {
            PduPart textPart = new PduPart();
            textPart.setCharset(106);
            textPart.setContentType(ContentType.TEXT_PLAIN.getBytes());
            textPart.setContentLocation("text_0.txt".getBytes());
            textPart.setContentId("<text_0>".getBytes());
            textPart.setData(text.toString().getBytes());
            persister.persistPart(textPart, msgId, null);
        }
        // isPartOf reads the part's message id; true means the attachment already belongs to this
        // draft, e.g. after an earlier save copied it.
        if (attachmentUri != null && isPartOf(attachmentUri, msgId)) {
            // The attachment is already a part of the draft (a resized picture); earlier ones not
            // kept go.
            SqliteWrapper.delete(context, contentResolver, partsUri, "ct!=? AND _id!=? AND _id>?", new String[] {
                    ContentType.TEXT_PLAIN, attachmentUri.getLastPathSegment(), Long.toString(keptPartId)});
        } else {
            // Media parts of an earlier attachment go; a new attachment is copied into the draft.
            SqliteWrapper.delete(context, contentResolver, partsUri, "ct!=? AND _id>?",
                    new String[] {ContentType.TEXT_PLAIN, Long.toString(keptPartId)});
            // The copied part's uri replaces attachmentUri, so the next save finds it in the draft
            // and does not copy it again.
            if (attachmentUri != null) {
                PduPart part = new PduPart();
                String type = contentResolver.getType(attachmentUri);
                // The type falls back from the provider, to the file extension, to a default by
                // kind; e.g. an image with neither becomes image/jpeg.
                if (type == null) {
                    type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            android.webkit.MimeTypeMap.getFileExtensionFromUrl(attachmentUri.toString()));
                }
                if (type == null) {
                    type = attachmentType == ATTACHMENT_IMAGE ? ContentType.IMAGE_JPEG
                            : attachmentType == ATTACHMENT_VIDEO ? ContentType.VIDEO_MP4 : ContentType.AUDIO_MP3;
                }
                // One time-based name serves as content location, content id and part name.
                String name = "attachment_" + System.currentTimeMillis();
                part.setContentType(type.getBytes());
                part.setContentLocation(name.getBytes());
                part.setContentId(("<" + name + ">").getBytes());
                part.setName(name.getBytes());
                part.setDataUri(attachmentUri);
                attachmentUri = persister.persistPart(part, msgId, null);
            }
        }
    }

    private boolean isPartOf(Uri partUri, long msgId) {
        if (!partUri.toString().startsWith("content://mms/part/")) {
            return false;
        }
        Cursor cursor = SqliteWrapper.query(context, contentResolver, partUri,
                new String[] {"mid"}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getLong(0) == msgId;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the message as the draft of threadId (or of the thread of recipients when threadId is
     * 0): an SMS draft for text only, else an MMS draft. An empty message removes the drafts.
     * Returns the thread id the draft belongs to.
     */
    public long saveDraft(long threadId, String[] recipients) {
        // With nothing worth keeping, the thread's drafts are removed, or for a message with no
        // thread just its MMS draft.
        if (!isWorthSaving()) {
            if (threadId > 0) {
                deleteDrafts(threadId);
            } else {
                discardDraft();
            }
            DataManager.getInstance().invalidate();
            return threadId;
        }
        // A thread is found or created from the recipients when none was given; duplicate
        // addresses collapse in the set.
        if (threadId <= 0 && recipients != null && recipients.length > 0) {
            threadId = Threads.getOrCreateThreadId(context, new HashSet<String>(Arrays.asList(recipients)));
        }
        // With neither a thread nor recipients there is nowhere to keep the draft, and nothing is
        // stored.
        if (threadId <= 0) {
            return threadId;
        }
        if (requiresMms()) {
            // A thread keeps one draft kind: the SMS draft goes before the MMS draft is written.
            deleteSmsDraft(threadId);
            try {
                saveMmsDraft(recipients, threadId);
            } catch (MmsException e) {
                Log.e(TAG, "saveDraft: cannot save MMS draft", e);
            }
        } else {
            // deleteDrafts also removes messageUri and every MMS draft of the thread, so a message
            // that no longer needs MMS leaves no MMS draft behind.
            deleteDrafts(threadId);
            ContentValues values = new ContentValues(3);
            values.put(Sms.THREAD_ID, threadId);
            values.put(Sms.BODY, text.toString());
            values.put(Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT);
            SqliteWrapper.insert(context, contentResolver, Sms.Draft.CONTENT_URI, values);
        }
        DataManager.getInstance().invalidate();
        return threadId;
    }

    private void deleteSmsDraft(long threadId) {
        // Not deferred: a new SMS draft of the thread may be written right after.
        SqliteWrapper.delete(context, contentResolver, Sms.CONTENT_URI,
                Sms.THREAD_ID + "=? AND " + Sms.TYPE + "=?",
                new String[] {Long.toString(threadId), Integer.toString(Sms.MESSAGE_TYPE_DRAFT)});
    }

    private void deleteDrafts(long threadId) {
        deleteSmsDraft(threadId);
        if (messageUri != null) {
            // The known draft is deleted on another thread and forgotten; the delete below removes
            // the thread's other MMS drafts right away.
            asyncDelete(messageUri, null);
            messageUri = null;
        }
        SqliteWrapper.delete(context, contentResolver, Mms.Draft.CONTENT_URI, Mms.THREAD_ID + "=?",
                new String[] {Long.toString(threadId)});
    }

    /**
     * Loads the draft of threadId, if there is one, into this message. Returns true if found.
     */
    public boolean loadDraft(long threadId) {
        if (threadId <= 0) {
            return false;
        }
        // An SMS draft takes precedence: when one exists only its text is loaded and the MMS
        // drafts are not read.
        Cursor cursor = SqliteWrapper.query(context, contentResolver, Sms.CONTENT_URI,
                new String[] {Sms.BODY}, Sms.THREAD_ID + "=? AND " + Sms.TYPE + "=?",
                new String[] {Long.toString(threadId), Integer.toString(Sms.MESSAGE_TYPE_DRAFT)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    text = cursor.getString(0) == null ? "" : cursor.getString(0);
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        cursor = SqliteWrapper.query(context, contentResolver, Mms.Draft.CONTENT_URI,
                new String[] {Mms._ID}, Mms.THREAD_ID + "=?", new String[] {Long.toString(threadId)}, null);
        long msgId = -1;
        if (cursor != null) {
            try {
                // Only the first MMS draft row of the thread is loaded.
                if (cursor.moveToFirst()) {
                    msgId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (msgId < 0) {
            return false;
        }
        Uri uri = ContentUris.withAppendedId(Mms.CONTENT_URI, msgId);
        try {
            GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
            // A draft that loads as another kind of PDU counts as no draft.
            if (!(pdu instanceof MultimediaMessagePdu)) {
                return false;
            }
            MultimediaMessagePdu mms = (MultimediaMessagePdu) pdu;
            // Keeping the uri makes later saves update this draft instead of creating another.
            messageUri = uri;
            subject = mms.getSubject() == null ? null : mms.getSubject().getString();
            PduBody body = mms.getBody();
            StringBuilder bodyText = new StringBuilder();
            // Text parts are joined in order; each media part overwrites the one before, so the
            // last media part becomes the attachment.
            for (int i = 0; body != null && i < body.getPartsNum(); i++) {
                PduPart part = body.getPart(i);
                String type = part.getContentType() == null ? "" : new String(part.getContentType());
                if (ContentType.TEXT_PLAIN.equals(type)) {
                    if (part.getData() != null) {
                        bodyText.append(new String(part.getData()));
                    }
                } else if (ContentType.isImageType(type)) {
                    attachmentType = ATTACHMENT_IMAGE;
                    attachmentUri = part.getDataUri();
                } else if (ContentType.isVideoType(type)) {
                    attachmentType = ATTACHMENT_VIDEO;
                    attachmentUri = part.getDataUri();
                } else if (ContentType.isAudioType(type)) {
                    attachmentType = ATTACHMENT_AUDIO;
                    attachmentUri = part.getDataUri();
                }
            }
            text = bodyText.toString();
            // Media parts before the last one stay, as appended attachments do.
            keptPartId = attachmentUri == null ? 0 : ContentUris.parseId(attachmentUri);
            return true;
        } catch (MmsException e) {
            Log.e(TAG, "loadDraft: " + uri, e);
            return false;
        }
    }

    /**
     * Sends the message to the recipients: text only as SMS, queued for SmsReceiverService; else
     * as MMS through the outbox and TransactionService. Returns the thread id, or 0 when nothing
     * was sent.
     */
    public long send(String[] recipients) {
        // Nothing is sent without recipients or content; 0 tells the caller no thread was used.
        if (recipients == null || recipients.length == 0 || !isWorthSaving()) {
            return 0;
        }
        long threadId = Threads.getOrCreateThreadId(context, new HashSet<String>(Arrays.asList(recipients)));
        // With group MMS on, a message to several recipients goes to all of them as one MMS.
        if (requiresMms() || (recipients.length > 1 && SettingsFragment.isGroupMmsEnabled(context))) {
            // The outbox check comes before saving, so a refused message stays unchanged in memory
            // and in its draft.
            if (isPendingMmsFull()) {
                if (listener != null) {
                    listener.onMaxPendingMessagesReached();
                }
                return 0;
            }
            try {
                // The draft is saved with the recipients first, so the outbox copy carries the To
                // header and belongs to the thread.
                saveMmsDraft(recipients, threadId);
                PduPersister persister = PduPersister.getPduPersister(context);
                // move gives the message's new outbox uri; its date is then reset to the send time
                // in seconds and its size summed from its parts.
                Uri sent = persister.move(messageUri, Mms.Outbox.CONTENT_URI);
                ContentValues values = new ContentValues(2);
                values.put(Mms.DATE, System.currentTimeMillis() / 1000L);
                values.put(Mms.MESSAGE_SIZE, getMessageSize(sent));
                SqliteWrapper.update(context, contentResolver, sent, values, null, null);
                deleteSmsDraft(threadId);
                // The draft has become the outbox message, so it is forgotten and the next message
                // starts a new draft.
                messageUri = null;
                MessageLimiter.getMmsLimiter().trimThread(context, threadId);
                MmsSystemEventReceiver.wakeUpService(context);
            } catch (MmsException e) {
                Log.e(TAG, "send: cannot store MMS", e);
                return 0;
            }
        } else {
            String body = text.toString();
            long now = System.currentTimeMillis();
            boolean deliveryReport = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("pref_key_sms_delivery_reports", false);
            // One queued SMS per recipient, all with the same timestamp, body and thread.
            for (String address : recipients) {
                Sms.addMessageToUri(contentResolver, Uri.parse("content://sms/queued"), address, body,
                        null, now, true, deliveryReport, threadId);
            }
            // Both draft kinds of the thread go, since the text now lives in the queue.
            deleteDrafts(threadId);
            MessageLimiter.getSmsLimiter().trimThread(context, threadId);
            context.sendBroadcast(new Intent("the.nuntius.transaction.SEND_INACTIVE_MESSAGE", null,
                    context, SmsReceiver.class));
        }
        // Reset after either path so the screen starts empty; the failure paths return before this
        // and keep the message.
        text = "";
        subject = null;
        attachmentType = ATTACHMENT_NONE;
        attachmentUri = null;
        keptPartId = 0;
        DataManager.getInstance().invalidate();
        return threadId;
    }

    private long getMessageSize(Uri mmsUri) {
        long size = 0;
        // Sums the sizes of all parts by reading each one; parts that cannot be read add nothing.
        Cursor cursor = SqliteWrapper.query(context, contentResolver,
                Uri.parse("content://mms/" + ContentUris.parseId(mmsUri) + "/part"),
                new String[] {"_id"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long partSize = getSize(Uri.parse("content://mms/part/" + cursor.getLong(0)));
                    if (partSize > 0) {
                        size += partSize;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * The outbox is full when its MMS together exceed the carrier's scale of the size limit.
     */
    private boolean isPendingMmsFull() {
        Cursor cursor = SqliteWrapper.query(context, contentResolver, Mms.Outbox.CONTENT_URI,
                new String[] {Mms.MESSAGE_SIZE}, null, null, null);
        if (cursor == null) {
            return false;
        }
        long total = 0;
        try {
            while (cursor.moveToNext()) {
                total += cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        // The cast to long keeps the product from overflowing int; e.g. a limit of 300000 and a
        // scale of 4 refuse new MMS once the outbox holds 1200000 bytes or more.
        return total >= (long) MmsConfig.getMaxMessageSize() * MmsConfig.getMaxSizeScaleForPendingMms();
    }

    /**
     * Deletes the MMS draft that belongs to no thread yet (a new message left without recipients).
     */
    public void discardDraft() {
        if (messageUri != null) {
            asyncDelete(messageUri, null);
            messageUri = null;
        }
    }

    public void asyncDelete(Uri uri, String where) {
        // Each delete runs on a new thread so the caller does not wait; DeleteRunnable gets this
        // store, the uri and the where clause.
        new Thread(new DeleteRunnable(this, uri, where), "MessageStore.asyncDelete").start();
    }
}
