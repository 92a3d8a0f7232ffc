package the.nuntius;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.evberia.whoscallsdk.WCApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import the.nuntius.provider.ThreadAttributeColumns;
import the.nuntius.stub.CallerIdServer;
import the.nuntius.stub.MessageStoreProvider;
import the.nuntius.stub.MmscServer;
import the.nuntius.transaction.SmsReceiverService;
import the.nuntius.ui.drawer.DrawerMenu;

/** Plays the device in tests: the message store, the default SMS role, launches and received messages. */
public final class Host {

	/** Registers the message-store stand-in and makes the app the default SMS app, as a user would. */
	public static void setUp() {
		// One provider answers all three authorities, as the platform's single message store does;
		// store() and threadOf() go through the sms one.
		Robolectric.setupContentProvider(MessageStoreProvider.class, "sms;mms;mms-sms");
		// Tests that need the role held elsewhere set another package after this.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The device's SMS service, whose preferred subscription is the default SMS subscription.
		ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
		// Both shadows get the same id because SmsService answers the preferred subscription from
		// SubscriptionManager's default.
		ShadowSmsManager.setDefaultSmsSubscriptionId(1);
		// SmsManager looks up the "isms" binder. The proxy forwards calls to the SmsService
		// methods with matching signatures.
		ShadowServiceManager.addBinderService("isms", ISms.class,
				ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
		// The app's own database (provider/MsgDbHelper) is a static singleton kept from test to test.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ThreadAttributeColumns.CONTENT_URI, null, null);
	}

	/** The part of the platform's SMS service that SmsManager asks; the radio is ShadowSmsManager. */
	public static final class SmsService {
		/**
		 * This is 1, as set in setUp.
		 */
		public int getPreferredSmsSubscription() {
			return SubscriptionManager.getDefaultSmsSubscriptionId();
		}

		public IBinder asBinder() {
			return new Binder();
		}
	}


	/**
	 * Starts the caller-ID server stand-in and points the SDK's setting (manifest meta-data) at it, gives the package
	 * the app id and signing certificate that the token exchange signs, then lets the SDK read them as MmsApp does.
	 */
	public static CallerIdServer startCallerIdServer() throws IOException {
		CallerIdServer server = new CallerIdServer();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The meta-data bundle is null when the manifest declares none, and putString on it would
		// then throw.
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		info.applicationInfo.metaData.putString("com.evberia.whoscall.baseUrl", server.url());
		info.applicationInfo.metaData.putString("com.evberia.whoscall.appId", "nuntius-test");
		// The SDK reads the signing certificate from PackageInfo.signatures, so it has to be in
		// place before init.
		info.signatures = new Signature[] {new Signature("308201a53082010ea003020102")};
		// This must come after the meta-data and signature are set, because the SDK reads them
		// here.
		WCApiManager.init(app, true, false);
		return server;
	}

	/** Starts the MMSC stand-in and points the app's mmsc_url setting at it. */
	public static MmscServer startMmsc() throws IOException {
		MmscServer server = new MmscServer(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the URL is stored before any app code reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mmsc_url", server.url()).commit();
		return server;
	}

	/**
	 * Runs the services of cls that the app started, in order, as the platform would, and waits for the work that
	 * they hand to their thread named as the class. Other started services are dropped.
	 */
	public static void runServices(Class<? extends Service> cls) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedService pops the queue, so intents for other classes are consumed and are
		// not run later.
		for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				// Each intent gets a freshly created service instance, started with flags 0 and
				// startId 1.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
				for (Looper looper : ShadowLooper.getAllLoopers()) {
					// A worker looper is found by its thread name containing the class's simple
					// name. Only threads that are still alive are idled.
					if (looper.getThread().getName().contains(cls.getSimpleName()) && looper.getThread().isAlive()) {
						shadowOf(looper).idle();
					}
				}
			}
		}
		// Results that the workers posted back to the main thread run here.
		settle();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		// The package's launch intent, so the activity starts as it would from the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start, postCreate and resume. visible attaches the window so views
		// get measured and isShown works.
		T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		settle();
		return activity;
	}

	/** Opens the drawer from the action bar's home and takes its menu. */
	public static DrawerMenu openDrawer(MainActivity main) {
		// The drawer opens as a Dialog, which is taken as the latest one shown.
		main.getActionBarView().homeContainer.performClick();
		Dialog drawer = ShadowDialog.getLatestDialog();
		assertTrue(drawer.isShowing());
		// This throws if the dialog holds no DrawerMenu.
		return (DrawerMenu) find(drawer.getWindow().getDecorView(), DrawerMenu.class).get(0);
	}

	/** Lets the app's background queries finish and their results reach the main thread. */
	public static void settle() {
		// 20 rounds of 20 ms give background threads about 400 ms of real time. Each round runs
		// what they posted to the main thread.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// On interrupt this returns early and skips the final idle. The catch clears the
				// interrupted flag.
				return;
			}
		}
		// Runs work posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void receive(String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put(Telephony.Sms.ADDRESS, address);
		values.put(Telephony.Sms.BODY, body);
		values.put(Telephony.Sms.DATE, date);
		// READ 0 makes the message count as unread. The store assigns the thread from the address.
		values.put(Telephony.Sms.READ, 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
	}

	/** Stores an SMS in a box of the message store: sent, failed, draft, queued, outbox. */
	public static Uri store(String box, String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), values);
	}

	/** The thread that the stored SMS of the address are in. */
	public static long threadOf(String address) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[] {"thread_id"}, "address=?", new String[] {address}, null);
		// The address must have at least one stored SMS. With several rows, the first one's thread
		// is taken.
		c.moveToFirst();
		long threadId = c.getLong(0);
		c.close();
		return threadId;
	}

	public static int count(Uri uri, String selection) {
		// A null selection counts every row.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** The radio answers the parts of the last message handed to SmsManager with these results in turn. */
	public static ShadowSmsManager.TextMultipartParams radio(int... results) throws PendingIntent.CanceledException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams params = sms.getLastSentMultipartTextMessageParams();
		// Cleared so that a later call sees only the next message handed over.
		sms.clearLastSentMultipartTextMessageParams();
		// results needs at least one entry per part; results[i] becomes the result code of part
		// i's sent intent.
		for (int i = 0; i < params.getSentIntents().size(); i++) {
			params.getSentIntents().get(i).send(RuntimeEnvironment.getApplication(), results[i], null);
		}
		// First the sent results are delivered, then SmsReceiverService handles what they started.
		settle();
		runServices(SmsReceiverService.class);
		return params;
	}

	public static String text(View row, int id) {
		// The view with id must be a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the nearest clickable view around the shown text. */
	public static void tap(View root, String text) {
		// The first shown match in depth-first order wins.
		for (View v : find(root, TextView.class)) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
				// The text must have a clickable ancestor below the view root.
				while (!v.isClickable()) {
					v = (View) v.getParent();
				}
				v.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no shown text " + text);
	}

	/**
	 * Depth-first, each parent before its children; root itself is included when it matches.
	 */
	public static List<View> find(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
