/*
 * Runs a backup on a background thread: it walks the SMS provider, then the MMS provider, and
 * copies each message, with each MMS's address and parts, into the stores held by BackupService.
 * Messages whose record lacks a thread id, or whose thread has no existing conversation, are
 * deleted from the provider instead of copied. Progress runs 0–50 for SMS and 50–100 for MMS, is
 * capped at 99 while running, and ends at 100, or -1 if the service stopped. Both loops stop early
 * once BackupService.isRunning turns false. Inserts are skipped when a store is null or closed, so
 * the service opens its stores beforehand; onPostExecute closes them, resets the service and stops
 * it.
 */
package the.nuntius.backup;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import the.nuntius.ui2.Conversation;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class BackupTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Supplies the content resolver, the three stores and the progress display.
     */
    final BackupService service;

    BackupTask(BackupService service) {
        this.service = service;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private Boolean runBackup() {
        // SMS is backed up before MMS; an exception in either ends the whole run, resets the
        // service and returns false.
        try {
            backupSms();
            backupMms();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            BackupService.reset();
            return false;
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return runBackup();
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // The cap keeps 100 for onPostExecute, so a rounding to 100 in the last loop step does not
        // signal completion early.
        if (BackupService.isRunning()) service.setProgress(Math.min(values[0], 99));
    }

    @Override
    public final void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // A service that was stopped mid-run gets -1 instead of 100.
        if (BackupService.isRunning()) service.setProgress(100);
        else service.setProgress(-1);

        if (service.smsDatabase != null) service.smsDatabase.close();
        if (service.mmsDatabase != null) service.mmsDatabase.close();
        if (service.attachmentStore != null) service.attachmentStore.close();

        BackupService.reset();
        service.stopSelf();
    }

    private ArrayList<JSONObject> queryMms(long id, String column) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();

        Uri uri;

        // Locale.US keeps the %d digits ASCII whatever the device locale.
        if (column.equalsIgnoreCase("pdu")) {
            uri = ContentUris.withAppendedId(Uri.parse("content://mms"), id);
        } else {
            uri = Uri.parse(String.format(Locale.US, "content://mms/%d/" + column, id));
        }

        Cursor cursor = service.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> rowMap = new HashMap<String, String>();
                    String[] allColumns = cursor.getColumnNames();
                    for (int i = 0; i < allColumns.length; i++) {
                        String val = cursor.getString(i);

                        if (val != null) rowMap.put(allColumns[i], val);
                    }

                    list.add(new JSONObject(rowMap));

                    // Only parts are read row by row; other queries keep the first row
                } while (cursor.moveToNext() && column.equalsIgnoreCase("part"));
            }
            cursor.close();
        }

        return list;

    }

    /**
     * Stores one row per part with a non-empty ct value, linking it through pdu_id. Text and SMIL
     * parts keep their content in the JSON only. Other parts have their provider data copied to a
     * file named by the part id, and that path is stored as _data. When the copy fails, the row is
     * still inserted without _data.
     */
    private void saveParts(long pduId, ArrayList<JSONObject> list) {

        InputStream inputStream;
        OutputStream outputStream;

        for (JSONObject myJsonObject : list) {

            String mimeType = null;

            try {
                mimeType = myJsonObject.getString("ct");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A part without ct, or one whose getString threw, is skipped and gets no row.
            if (TextUtils.isEmpty(mimeType)) {
                continue;
            }

            final ContentValues values = new ContentValues();
            values.put("pdu_id", pduId);
            values.put("part", myJsonObject.toString());

            if ("text/plain".equals(mimeType) || "application/smil".equals(mimeType)) {
                // Text and SMIL parts get no attachment file
            } else {
                File file = null;
                inputStream = null;
                outputStream = null;
                try {
                    long partId = myJsonObject.getLong(Telephony.BaseMmsColumns._ID);

                    file = service.attachmentStore.fileFor(partId);

                    outputStream = service.attachmentStore.openOutput(file);
                    inputStream = service.getContentResolver().openInputStream(ContentUris.withAppendedId(Uri.parse("content://mms/part"), partId));

                    byte[] buffer = new byte[256];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) outputStream.write(buffer, 0, read);

                    // Put only after the whole copy finished, so any exception above leaves _data
                    // out.
                    values.put("_data", file.getAbsolutePath());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (service.attachmentStore != null && service.attachmentStore.isOpen()) service.attachmentStore.insertRow(values);
        }
    }

    /**
     * Each provider SMS is converted to JSON and stored as the pdu column of one row. The same
     * ContentValues is reused, and each put replaces the previous pdu value. Progress is
     * (i*50)/total, e.g. 3 of 10 done gives 15.
     */
    private synchronized void backupSms() {
        Cursor cursor = service.getContentResolver().query(Telephony.Sms.CONTENT_URI, BackupDatabase.smsProjection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // moveToFirst succeeded, so the count is at least 1 and the divisions below cannot
            // divide by zero.
            int totalSMS = cursor.getCount();
            final ContentValues values = new ContentValues();

            int i = 0;
            publishProgress((i * 100) / totalSMS);
            do {
                long messageId = cursor.getLong(cursor.getColumnIndex(Telephony.BaseMmsColumns._ID));
                JSONObject object = JsonConverter.toJson(cursor);

                if(object != null && object.has(Telephony.TextBasedSmsColumns.THREAD_ID)) {
                    try {
                        long threadId = object.getLong(Telephony.TextBasedSmsColumns.THREAD_ID);
                        // A message whose thread has no existing conversation is deleted from the
                        // provider and counted, but not backed up.
                        if(!Conversation.get(service, threadId, false).exists()) {
                            Uri uri = ContentUris.withAppendedId(Uri.parse("content://sms"), messageId);
                            service.getContentResolver().delete(uri, null, null);
                            i++;
                            publishProgress((i * 50) / totalSMS);
                            if (!BackupService.isRunning()) break;
                            continue;
                        }
                    } catch (JSONException e) {
                        // A thread id that cannot be read as a long falls through, and the message
                        // is stored anyway.
                        e.printStackTrace();
                    }

                    values.put("pdu", object.toString());

                    if (service.smsDatabase != null && service.smsDatabase.isOpen()) service.smsDatabase.insertRow(values);

                    i++;
                    publishProgress((i * 50) / totalSMS);
                    if (!BackupService.isRunning()) break;

                } else {
                    // A message that could not be converted, or that has no thread id, is deleted
                    // from the provider.
                    Uri uri = ContentUris.withAppendedId(Uri.parse("content://sms"), messageId);
                    service.getContentResolver().delete(uri, null, null);
                    i++;
                    publishProgress((i * 50) / totalSMS);
                    if (!BackupService.isRunning()) break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }

    /**
     * Each MMS is handled in order: its header, then the conversation check, then its address,
     * then the store row, then its parts. Progress is 50 + (i*50)/total, e.g. 4 of 8 done gives
     * 75.
     */
    private synchronized void backupMms() {
        Cursor cursor = service.getContentResolver().query(Telephony.Mms.CONTENT_URI, MmsColumns.projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int totalMMS = cursor.getCount();
            final ContentValues values = new ContentValues();

            int i = 0;
            publishProgress(50 + ((i * 100) / totalMMS));
            do {
                long messageId = cursor.getLong(cursor.getColumnIndex(Telephony.BaseMmsColumns._ID));

                // Header query
                ArrayList<JSONObject> pduList = queryMms(messageId, "pdu");
                JSONObject mmsObject = (pduList.size() > 0) ? pduList.get(0) : null;

                if (mmsObject != null && mmsObject.has(Telephony.BaseMmsColumns.THREAD_ID)) {
                    // Stays null if the thread id cannot be read, which later skips the address
                    // substitution.
                    Conversation conversation = null;
                    try {
                        long threadId = mmsObject.getLong(Telephony.BaseMmsColumns.THREAD_ID);
                        conversation = Conversation.get(service, threadId, false);
                        if(!conversation.exists()) {
                            Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms"), messageId);
                            service.getContentResolver().delete(uri, null, null);
                            i++;
                            publishProgress(50 + ((i * 50) / totalMMS));
                            if (!BackupService.isRunning()) break;
                            continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    values.put("pdu", (mmsObject == null) ? null : mmsObject.toString());

                    // Address query
                    ArrayList<JSONObject> addrList = queryMms(messageId, "addr");
                    JSONObject addrObject = (addrList.size() > 0) ? addrList.get(0) : null;
                    try {
                        // The provider's placeholder address "insert-address-token" is replaced by
                        // the conversation's first recipient address, so the stored row holds a
                        // real address.
                        if (addrObject != null
                                && addrObject.has("address")
                                && TextUtils.equals(addrObject.getString("address"), "insert-address-token")
                                && conversation != null
                                && conversation.getRecipients() != null
                                && conversation.getRecipients().size() > 0) {
                            addrObject.put("address", conversation.getRecipients().get(0).getAddress());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    values.put("addr", (addrObject == null) ? null : addrObject.toString());

                    if (service.mmsDatabase != null && service.mmsDatabase.isOpen()) {
                        // The new row id, or -1 if the insert failed, becomes the pdu_id that
                        // links the saved parts to this message.
                        long msgRowId = service.mmsDatabase.insertRow(values);

                        // Find and save parts
                        saveParts(msgRowId, queryMms(messageId, "part"));
                    }

                    i++;
                    publishProgress(50 + ((i * 50) / totalMMS));
                    if (!BackupService.isRunning()) break;
                } else {
                    // An MMS with no header row, or a header without a thread id, is deleted from
                    // the provider.
                    Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms"), messageId);
                    service.getContentResolver().delete(uri, null, null);
                    i++;
                    publishProgress(50 + ((i * 50) / totalMMS));
                    if (!BackupService.isRunning()) break;
                }
            } while (cursor.moveToNext());

        }
        if (cursor != null) cursor.close();

    }

}
