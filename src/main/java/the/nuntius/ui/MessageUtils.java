package the.nuntius.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import the.nuntius.MmsApp;
import the.nuntius.MmsConfig;
import the.nuntius.ui.dialog.MessageDialog;

/**
 * Static helpers shared by the compose screen and the conversation list.
 */
public final class MessageUtils {
    private static final String TAG = "Mms/compose";
    /**
     * Null until a read succeeds. A null number is never cached as an answer, so later calls read
     * it again.
     */
    private static String myPhoneNumber;

    private MessageUtils() {
    }

    public static void init(MmsApp app) {
        try {
            // Reading the line number needs phone permission. Without it, the SecurityException
            // leaves the cached value unchanged.
            myPhoneNumber = app.getTelephonyManager().getLine1Number();
        } catch (SecurityException e) {
            Log.w(TAG, "line 1 number not readable", e);
        }
    }

    /**
     * The line-1 number of this device, or null when the SIM does not tell it.
     */
    public static String getMyPhoneNumber() {
        // While the number is unknown and the app instance exists, every call tries the read
        // again.
        if (myPhoneNumber == null && MmsApp.getInstance() != null) {
            init(MmsApp.getInstance());
        }
        return myPhoneNumber;
    }

    /**
     * Runs the deletion of the threads. No read reports are sent for their unread MMS.
     */
    public static void runDeletion(Context context, Collection<Long> threadIds, Runnable deletion) {
        // The deletion runs at once on the caller's thread.
        deletion.run();
    }

    /**
     * The kind of the first media part: 0 none, 1 image, 2 video, 3 audio (the rows of MmsIcons).
     */
    public static int getPduType(Object content, MultimediaMessagePdu pdu) {
        PduBody body = pdu != null ? pdu.getBody() : null;
        if (body == null) {
            return 0;
        }
        // The first part with a media type decides, in part order; text, SMIL and untyped parts
        // are passed over.
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            // A missing content type is taken as an empty one, which matches no media kind.
            String type = part.getContentType() == null ? "" : new String(part.getContentType());
            if (ContentType.isImageType(type)) {
                return 1;
            }
            if (ContentType.isVideoType(type)) {
                return 2;
            }
            if (ContentType.isAudioType(type)) {
                return 3;
            }
        }
        return 0;
    }

    public static Uri persistPart(PduPersister persister, PduPart part, long msgId) throws MmsException {
        return persister.persistPart(part, msgId, null);
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        // Nothing is shown for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // The dialog has one text: the title leads the message.
        MessageDialog dialog = new MessageDialog(activity);
        // Title "Error" with message "No space" shows "Error", a blank line, then "No space". An
        // empty message shows the title alone.
        dialog.setMessage(TextUtils.isEmpty(message) ? title : title + "\n\n" + message);
        dialog.show();
    }

    /**
     * Opens the media part of the MMS at uri with the app that views its type. code: 3 slideshow,
     * 7 video, 8 audio, 9 image.
     */
    public static void viewMessage(Context context, Uri uri, int code) {
        // Slideshow (3) and any other code give no prefix, so the first part that is neither SMIL
        // nor plain text opens.
        String prefix = code == 7 ? "video/" : code == 8 ? "audio/" : code == 9 ? "image/" : null;
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://mms/" + ContentUris.parseId(uri) + "/part"),
                new String[] {"_id", "ct"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);
                if (type == null || ContentType.APP_SMIL.equals(type) || ContentType.TEXT_PLAIN.equals(type)
                        || (prefix != null && !type.startsWith(prefix))) {
                    continue;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("content://mms/part/" + cursor.getLong(0)), type);
                // The viewer can read the part only through this grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no viewer for " + type);
                }
                // Only the first matching part is tried; if no viewer exists, the search stops
                // there too.
                return;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Time of day for today, month and day within this year, the full date otherwise.
     */
    public static String formatDate(Context context, long when) {
        long now = System.currentTimeMillis();
        int flags;
        if (DateUtils.isToday(when)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else if (yearOf(when) == yearOf(now)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    private static int yearOf(long when) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(when);
        return calendar.get(java.util.Calendar.YEAR);
    }

    /**
     * An e-mail address, a dialable number or (where aliases are on) an alias.
     */
    public static boolean isValidMmsAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // Checked in order: e-mail, then the number without separators, then an alias.
        if (Mms.isEmailAddress(address)) {
            return true;
        }
        // For example, "+1 (555) 010-9999" is checked as "+15550109999".
        String number = PhoneNumberUtils.stripSeparators(address);
        if (!TextUtils.isEmpty(number) && PhoneNumberUtils.isWellFormedSmsAddress(number)) {
            return true;
        }
        return isAcceptedAddress(address);
    }

    /**
     * An alias: letters, digits and dots starting with a letter, within the configured lengths.
     */
    public static boolean isAcceptedAddress(String address) {
        // With aliases disabled, every address fails here whatever its form.
        if (!MmsConfig.isAliasEnabled() || address == null) {
            return false;
        }
        int len = address.length();
        // Both bounds are inclusive: exactly the minimum or maximum length passes.
        if (len < MmsConfig.getAliasMinChars() || len > MmsConfig.getAliasMaxChars()) {
            return false;
        }
        // For example, "ab.c1" passes, while "2abc" and "ab_c" fail.
        if (!Character.isLetter(address.charAt(0))) {
            return false;
        }
        for (int i = 1; i < len; i++) {
            char c = address.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales the image at uri down to the carrier's limits in the background and hands a JPEG part
     * (or null when it cannot be made small enough) to the listener on the handler's thread.
     */
    public static void resizeImageAsync(final Context context, final Uri uri, final Handler handler,
            final ResizeResultListener listener, final boolean append) {
        // Each call starts a new thread for the decode. The result, null included, is posted
        // through handler, so the listener runs on the handler's thread; append is passed on
        // untouched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PduPart part = resizeImage(context, uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageResized(part, append);
                    }
                });
            }
        }, "MessageUtils.resizeImageAsync").start();
    }

    private static PduPart resizeImage(Context context, Uri uri) {
        int maxWidth = MmsConfig.getMaxImageWidth();
        int maxHeight = MmsConfig.getMaxImageHeight();
        // Room is left for the text and headers of the message.
        int maxSize = MmsConfig.getMaxMessageSize() - 5000;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, so the full image is not decoded just to measure
            // it. The stream is opened again for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream input = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(input, null, bounds);
            } finally {
                input.close();
            }
            // Zero or negative bounds mean the data could not be read as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Picks the largest power-of-two sample that keeps the image at least the maximum
            // size. For 4000 wide with a maximum of 640, 2000 and 1000 pass and 500 fails, so
            // sample 4 decodes about 1000 wide and scale brings it to 640.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    || bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            } finally {
                input.close();
            }
            if (bitmap == null) {
                return null;
            }
            // Capped at 1, so an image is never enlarged. 1000x750 with limits of 640x480 gives
            // min(0.64, 0.64) = 0.64.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
                    (float) maxHeight / bitmap.getHeight()));
            // Up to 8 tries. Quality drops 90, 70, 50; after that each try keeps quality 50 and
            // shrinks the scale by a quarter (1 becomes 0.75). After eight failures the result is
            // null.
            int quality = 90;
            for (int attempt = 0; attempt < 8; attempt++) {
                // Each side stays at least 1 pixel however far the scale shrinks.
                Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true) : bitmap;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxSize) {
                    PduPart part = new PduPart();
                    part.setContentType(ContentType.IMAGE_JPEG.getBytes());
                    // A time-based name is used as location, Content-ID and name; the Content-ID
                    // takes angle brackets as MIME headers do.
                    String name = "image" + System.currentTimeMillis() + ".jpg";
                    part.setContentLocation(name.getBytes());
                    part.setContentId(("<" + name + ">").getBytes());
                    part.setName(name.getBytes());
                    part.setData(out.toByteArray());
                    return part;
                }
                if (quality > 50) {
                    quality -= 20;
                } else {
                    scale *= 0.75f;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "resizeImage: " + uri, e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "resizeImage: out of memory " + uri);
        }
        return null;
    }
}
