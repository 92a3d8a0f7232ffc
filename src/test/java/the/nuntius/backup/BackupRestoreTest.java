/*
 * Backs messages up into SQLite files under external storage's Messages_Backup folder, one table
 * per store for sms, mms and part, and restores them through RestoreService. setUp opens the
 * settings page, and backUp and restore tap its rows, run the service, then settle up to 50 times
 * while the service reports running. The tests read the results straight from the backup tables
 * and from the message content provider. They cover a backup by hand and from the daily alarm, a
 * restore with progress, one that skips existing messages, one that passes a refused MMS, and a
 * cancel that stops after the current message.
 */
package the.nuntius.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.ui.dialog.ProgressDialog;
import the.nuntius.util.AppPreferences;

/** J38 back up to Messages_Backup by hand and on the daily alarm; J39 restore with progress and cancel. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * These are arbitrary bytes, written as an image part and compared byte for byte after both
	 * backup and restore.
	 */
	static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

	MainActivity main;
	View page;
	ContentResolver resolver;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		main = Host.launch(MainActivity.class);
		main.showSettings();
		// Idling 500 ms lets the settings fragment attach before its view is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Host.tap looks up the settings rows by their text inside this view.
		page = main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout).getView();
	}

	/** Two SMS and an MMS with a text part and a picture. */
	void storeMessages() throws Exception {
		Host.receive("+15551234567", "See you at 8", 1700000000000L);
		Host.receive("+15557654321", "Running late", 1700000100000L);
		ContentValues mms = new ContentValues();
		mms.put("thread_id", Telephony.Threads.getOrCreateThreadId(main, "+15550001111"));
		mms.put("date", 1700000200L);
		mms.put("m_type", 132);
		mms.put("tr_id", "T1");
		mms.put("sub", "Photo");
		Uri uri = resolver.insert(Telephony.Mms.CONTENT_URI, mms);
		ContentValues addr = new ContentValues();
		addr.put("address", "+15550001111");
		addr.put("type", 137);
		// The sender address is stored under the message's own addr path.
		resolver.insert(Uri.withAppendedPath(uri, "addr"), addr);
		ContentValues text = new ContentValues();
		text.put("ct", "text/plain");
		text.put("text", "Look");
		resolver.insert(Uri.withAppendedPath(uri, "part"), text);
		ContentValues image = new ContentValues();
		image.put("ct", "image/png");
		// The picture's bytes go in through openOutputStream on the new part, while the text part
		// keeps its content in the text column.
		OutputStream out = resolver.openOutputStream(resolver.insert(Uri.withAppendedPath(uri, "part"), image));
		out.write(PICTURE);
		out.close();
	}

	void backUp() {
		Host.tap(page, "Back up now");
		Host.runServices(BackupService.class);
		// The limit of 50 settles keeps the loop from running forever if the service never stops.
		for (int i = 0; i < 50 && BackupService.isRunning(); i++) Host.settle();
	}

	void restore() {
		Host.tap(page, "Restore");
		Host.runServices(RestoreService.class);
		for (int i = 0; i < 50 && RestoreService.isRunning(); i++) Host.settle();
	}

	/** A column of a backup store: sms, mms or part. */
	List<String> column(String store, String column) {
		// The store name picks both the file and the table, so "mms" reads mms_backup.db and
		// BACKUP_MMS_TABLE.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				new File(Environment.getExternalStorageDirectory(), "Messages_Backup/" + store + "_backup.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> values = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM BACKUP_" + store.toUpperCase() + "_TABLE", null);
		while (cursor.moveToNext()) values.add(cursor.getString(0));
		cursor.close();
		db.close();
		return values;
	}

	List<String> stored(Uri uri, String column) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = resolver.query(uri, new String[] {column}, null, null, null);
		while (cursor.moveToNext()) values.add(cursor.getString(0));
		cursor.close();
		return values;
	}

	byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) bytes.write(b);
		in.close();
		return bytes.toByteArray();
	}

	boolean shows(View root, String text) {
		for (View v : Host.find(root, TextView.class)) {
			// Only a shown TextView whose text matches exactly counts.
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		}
		return false;
	}

	@Test
	public void backUpNowWritesMessagesPartsAndTheTime() throws Exception {
		storeMessages();
		backUp();

		List<String> sms = column("sms", "pdu");
		assertEquals(2, sms.size());
		// The sms pdu column holds text that contains each body.
		assertTrue(sms.toString().contains("See you at 8") && sms.toString().contains("Running late"));
		// The mms pdu column holds the message's columns as JSON, with tr_id among them.
		assertTrue(column("mms", "pdu").get(0).contains("\"tr_id\":\"T1\""));
		assertTrue(column("mms", "addr").get(0).contains("+15550001111"));
		List<String> files = column("part", "_data");
		assertEquals(2, files.size());
		// Parts are stored in insertion order: the text part has no file, while the picture's
		// _data names a copied file that holds its bytes.
		assertEquals(null, files.get(0));
		assertArrayEquals(PICTURE, read(new FileInputStream(files.get(1))));

		long last = PreferenceManager.getDefaultSharedPreferences(main).getLong("last_back_up", -1);
		// The backup time must be recent and shown on the page in yyyy/MM/dd HH:mm:ss.
		assertTrue(System.currentTimeMillis() - last < 60000);
		assertTrue(shows(page, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(last))));
	}

	@Test
	public void dailyAlarmBacksUpEvenNothingUntilTheScheduleIsNever() throws Exception {
		ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
		// At launch exactly one alarm is scheduled, and it repeats daily.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

		// An empty message store still makes a (empty) backup and records its time.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Host.settle();
		Host.runServices(BackupService.class);
		for (int i = 0; i < 50 && BackupService.isRunning(); i++) Host.settle();
		assertEquals(0, column("sms", "pdu").size());
		assertNotEquals(-1, PreferenceManager.getDefaultSharedPreferences(main).getLong("last_back_up", -1));

		Host.tap(page, "Automatic backup");
		((ListView) Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0))
				.performItemClick(null, 1, 1);
		assertEquals("Never", PreferenceManager.getDefaultSharedPreferences(main).getString("backup_schedule", null));
		assertEquals(0, alarms.getScheduledAlarms().size());

		Host.tap(page, "Automatic backup");
		((ListView) Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0))
				.performItemClick(null, 0, 0);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	@Config(qualifiers = "ar-rEG")
	public void restorePutsBackTheMessagesWithTheirPartsAndProgress() throws Exception {
		storeMessages();
		// a draft is kept with its thread and no address; it cannot be put back
		ContentValues draft = new ContentValues();
		draft.put("thread_id", Telephony.Threads.getOrCreateThreadId(main, "+15551234567"));
		draft.put("body", "Not sent yet");
		resolver.insert(Telephony.Sms.Draft.CONTENT_URI, draft);
		backUp();
		// Both stores are emptied so that the restore has everything to put back.
		resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
		resolver.delete(Telephony.Mms.CONTENT_URI, null, null);

		restore();

		// Only the two received bodies come back, so the draft is not restored.
		assertEquals("[Running late, See you at 8]", stored(Telephony.Sms.CONTENT_URI, "body").toString());
		assertEquals("[T1]", stored(Telephony.Mms.CONTENT_URI, "tr_id").toString());
		Uri mms = Uri.parse("content://mms/" + stored(Telephony.Mms.CONTENT_URI, "_id").get(0));
		assertEquals("[+15550001111]", stored(Uri.withAppendedPath(mms, "addr"), "address").toString());
		// The text part comes back with "Look", and the picture part comes back with no text.
		assertEquals("[Look, null]", stored(Uri.withAppendedPath(mms, "part"), "text").toString());
		String picture = stored(Uri.withAppendedPath(mms, "part"), "_id").get(1);
		// The picture's bytes are read back through its new part URI.
		assertArrayEquals(PICTURE, read(resolver.openInputStream(Uri.parse("content://mms/part/" + picture))));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog was shown during the restore and is closed once it ends.
		assertFalse(progress.isShowing());
	}

	@Test
	public void restoreSkipsMessagesThatExist() throws Exception {
		storeMessages();
		backUp();
		restore();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Nothing was deleted, so each backed-up message already exists and the counts stay at two
		// SMS and one MMS.
		assertEquals(2, stored(Telephony.Sms.CONTENT_URI, "_id").size());
		assertEquals(1, stored(Telephony.Mms.CONTENT_URI, "_id").size());
	}

	@Test
	public void restoreGoesOnPastAnMmsTheStoreRefuses() throws Exception {
		storeMessages();
		backUp();
		resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
		resolver.delete(Telephony.Mms.CONTENT_URI, null, null);
		// a backup made where the message store has a column that this one lacks
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				new File(Environment.getExternalStorageDirectory(), "Messages_Backup/mms_backup.db").getPath(), null, 0);
		// Every '{' in each mms pdu gains "newer_column":1. The provider refuses such a row, and
		// the restore still ends with both SMS back and no MMS.
		db.execSQL("UPDATE BACKUP_MMS_TABLE SET pdu = replace(pdu, '{', '{\"newer_column\":1,')");
		db.close();

		restore();

		assertFalse(RestoreService.isRunning());
		assertEquals(2, stored(Telephony.Sms.CONTENT_URI, "_id").size());
		assertEquals(0, stored(Telephony.Mms.CONTENT_URI, "_id").size());
	}

	@Test
	public void cancelStopsTheRestoreAfterTheCurrentMessage() throws Exception {
		// The five addresses run from +15550000000 to +15550000004.
		for (int i = 0; i < 5; i++) Host.receive("+1555000000" + i, "Message " + i, 1700000000000L + i);
		backUp();
		resolver.delete(Telephony.Sms.CONTENT_URI, null, null);

		// Holding the message store keeps the restore at its first message while the user cancels.
		Object store = resolver.acquireContentProviderClient("sms").getLocalContentProvider();
		Dialog progress;
		synchronized (store) {
			Host.tap(page, "Restore");
			Host.runServices(RestoreService.class);
			// The progress dialog can appear only after the service has started, hence this wait.
			for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) Host.settle();
			progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			assertTrue(progress.isShowing());
			// No message has finished yet, so the progress shows 0 out of 100.
			assertTrue(shows(progress.getWindow().getDecorView(), "Progress..(0/100)"));
			Host.tap(progress.getWindow().getDecorView(), "Cancel");
			// Running the service again lets it act on the cancel while the store is still held.
			Host.runServices(RestoreService.class);
			assertFalse(RestoreService.isRunning());
		}
		// The lock is released at the end of the block, and only the insert that was already under
		// way can then finish.
		assertFalse(progress.isShowing());
		for (int i = 0; i < 50 && stored(Telephony.Sms.CONTENT_URI, "_id").isEmpty(); i++) Host.settle();
		Host.settle();
		// Exactly one SMS is back: the message that was in progress when Cancel was tapped.
		assertEquals(1, stored(Telephony.Sms.CONTENT_URI, "_id").size());
		// After a second no notification remains under RestoreService.NOTIFICATION_ID.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, shadowOf(main.getSystemService(NotificationManager.class)).getNotification(RestoreService.NOTIFICATION_ID));
	}
}
