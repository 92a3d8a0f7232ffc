/*
 * Runs a restore off the main thread. It reads backed-up SMS rows, then MMS rows with their
 * address and part records, from the service's three backup stores, and inserts each into the
 * Telephony providers unless a matching message already exists. Each message gets a thread id
 * looked up or created from its address instead of the backed-up one. Progress runs from 0 to 50
 * over SMS and from 50 to 100 over MMS; both loops stop early once RestoreService.isRunning()
 * turns false. onPostExecute reports 100, or -1 for a stopped run, closes the stores and stops the
 * service.
 */
package the.nuntius.backup;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class RestoreTask extends AsyncTask<Void, Integer, Void> {
    final RestoreService service;

    RestoreTask(RestoreService restoreService) {
        this.service = restoreService;
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override // android.os.AsyncTask
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected final Void doInBackground(Void... params) {
        // SMS rows fill the first half of the progress range
        Cursor smsCursor = this.service.smsBackup.getAll();
        if (smsCursor != null && smsCursor.moveToFirst()) {
            int count = smsCursor.getCount();
            // count is at least 1 because moveToFirst succeeded, so this reports 0 with no
            // division by zero.
            publishProgress(0 / count);
            int index = 0;
            do {
                // The "pdu" column of an SMS backup row holds the whole message row as JSON.
                ContentValues values = JsonConverter.fromJson(smsCursor.getString(smsCursor.getColumnIndex("pdu")));
                // The backed-up thread id is not reused. If the lookup throws, the row is inserted
                // with no thread_id at all.
                values.remove("thread_id");
                try {
                    values.put("thread_id",
                            Long.valueOf(Telephony.Threads.getOrCreateThreadId(this.service, values.getAsString("address"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Duplicates are judged by date and address only, so restoring the same backup
                // twice inserts nothing new. A draft has no address of its own and is not put back.
                if (values.getAsString("address") != null && !this.service.smsExists(String.valueOf(values.getAsLong("date")), values.getAsString("address"))) {
                    this.service.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
                }
                index++;
                // Integer arithmetic. With 4 rows this reports 12, 25, 37 and 50. The loop
                // condition checks isRunning after each row, so a stop takes effect between rows.
                publishProgress(index * 50 / count);
            } while (RestoreService.isRunning() && smsCursor.moveToNext());
        }
        if (smsCursor != null) {
            smsCursor.close();
        }
        // MMS rows fill the second half
        Cursor mmsCursor = this.service.mmsBackup.getAll();
        if (mmsCursor != null && mmsCursor.moveToFirst()) {
            int count = mmsCursor.getCount();
            // Always reports 50, the start of the MMS half.
            publishProgress(0 / count + 50);
            int index = 0;
            do {
                try {
                    ContentValues values = JsonConverter.fromJson(mmsCursor.getString(mmsCursor.getColumnIndex("pdu")));
                    values.remove("_id");
                    values.remove("thread_id");
                    // The "addr" column holds one JSON object. If it does not parse, the outer
                    // catch skips the whole message. A missing "address" key only lands in the
                    // inner catch, so the message is still inserted, without thread_id.
                    JSONObject addr = new JSONObject(mmsCursor.getString(mmsCursor.getColumnIndex("addr")));
                    try {
                        values.put("thread_id",
                                Long.valueOf(Telephony.Threads.getOrCreateThreadId(this.service, addr.getString("address"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // MMS duplicates are matched on date and tr_id.
                    if (!this.service.mmsExists(String.valueOf(values.getAsLong("date")), values.getAsString("tr_id"))) {
                        Uri mmsUri = this.service.getContentResolver().insert(Telephony.Mms.CONTENT_URI, values);
                        // A row the provider refuses (insert returns null) is skipped with its
                        // addresses and parts.
                        if (mmsUri != null) {
                            // The last path segment of the returned URI is the new message's id,
                            // used for its address and part rows.
                            long mmsId = Long.parseLong(mmsUri.getLastPathSegment().trim());
                            Log.v(RestoreService.TAG, "mmsId: " + mmsId);
                            Uri addrUri = "addr".equalsIgnoreCase("pdu")
                                    ? ContentUris.withAppendedId(Uri.parse("content://mms"), mmsId)
                                    : Uri.parse(String.format(Locale.US, "content://mms/%d/" + "addr", Long.valueOf(mmsId)));
                            ContentValues addrValues = JsonConverter.fromJson(mmsCursor.getString(mmsCursor.getColumnIndex("addr")));
                            addrValues.remove("_id");
                            if (!"addr".equalsIgnoreCase("pdu")) {
                                // msg_id ties the restored address to the new message rather than
                                // the backed-up one.
                                addrValues.put("msg_id", Long.valueOf(mmsId));
                            }
                            this.service.getContentResolver().insert(addrUri, addrValues);
                            // Parts are found by the backed-up message's own _id, because the part
                            // store records that id in pdu_id.
                            restoreParts(mmsUri, mmsCursor.getLong(mmsCursor.getColumnIndex("_id")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                index++;
                publishProgress(index * 50 / count + 50);
                // Checked after each message, so a stop leaves already inserted messages and their
                // parts in place.
                if (!RestoreService.isRunning()) {
                    break;
                }
            } while (mmsCursor.moveToNext());
            mmsCursor.close();
        }
        return null;
    }

    // Inserts the backed-up parts of one message and copies their data files into the new parts.
    private void restoreParts(Uri mmsUri, long pduId) {
        long mmsId = Long.parseLong(mmsUri.getLastPathSegment().trim());
        // Every part record is scanned once per message, so the work grows with messages times
        // parts.
        Cursor cursor = this.service.partBackup.getAll();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getLong(cursor.getColumnIndex("pdu_id")) == pduId) {
                    ContentValues values = JsonConverter.fromJson(cursor.getString(cursor.getColumnIndex("part")));
                    // Checked before "_data" is removed. The stored path is not inserted; the
                    // file's bytes are copied through the new part's output stream, using the path
                    // from the part store's own "_data" column.
                    boolean hasData = values.containsKey("_data");
                    values.remove("_id");
                    values.remove("_data");
                    // "mid" attaches the part to the newly inserted message.
                    values.put("mid", Long.valueOf(mmsId));
                    Uri partUri = this.service.getContentResolver()
                            .insert(Uri.parse(String.format(Locale.US, "content://mms/%d/part", Long.valueOf(mmsId))), values);
                    // The copy is attempted only when the part had a data path and the provider
                    // accepted the part.
                    if (hasData && partUri != null) {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        if (!TextUtils.isEmpty(path) && partUri != null) {
                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                out = this.service.getContentResolver().openOutputStream(partUri);
                                in = new FileInputStream(new File(path));
                                // Copies 256 bytes at a time until read returns -1 at end of file.
                                byte[] buffer = new byte[256];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    out.write(buffer, 0, read);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Each stream is closed in its own try, so a failure closing one
                                // still closes the other.
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override // android.os.AsyncTask
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Updates are dropped once the restore is stopped.
        if (RestoreService.isRunning()) {
            Intent intent = new Intent("com.evberia.mms.update_setting_progress");
            intent.putExtra("MAX_VALUE", 100);
            intent.putExtra("VALUE", values[0]);
            this.service.sendBroadcast(intent);
            // The service is shown at most 99, so 100 appears there only from onPostExecute. The
            // broadcast still carries the raw value, for example 100 after the last MMS.
            this.service.updateProgress(Math.min(values[0].intValue(), 99));
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Still running means both loops ended normally, so 100 is reported; otherwise -1 marks a
        // stopped restore.
        if (RestoreService.isRunning()) {
            Intent intent = new Intent("com.evberia.mms.update_setting_progress");
            intent.putExtra("MAX_VALUE", 100);
            intent.putExtra("VALUE", 100);
            this.service.sendBroadcast(intent);
            this.service.updateProgress(100);
        } else {
            Intent intent = new Intent("com.evberia.mms.update_setting_progress");
            intent.putExtra("MAX_VALUE", 100);
            intent.putExtra("VALUE", -1);
            this.service.sendBroadcast(intent);
            this.service.updateProgress(-1);
        }
        // The stores are closed only here, after both loops and every part copy have finished with
        // them.
        if (this.service.smsBackup != null) {
            this.service.smsBackup.close();
        }
        if (this.service.mmsBackup != null) {
            this.service.mmsBackup.close();
        }
        if (this.service.partBackup != null) {
            this.service.partBackup.close();
        }
        // The finished mark is set before stopSelf.
        RestoreService.markFinished();
        this.service.stopSelf();
    }
}
