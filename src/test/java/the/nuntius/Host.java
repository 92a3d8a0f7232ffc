package the.nuntius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberia.whoscallsdk.WCApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import the.nuntius.stub.CallerIdServer;
import the.nuntius.stub.MessageStoreProvider;

/** Plays the device in tests: the message store, the default SMS role, launches and received messages. */
public final class Host {

	/** Registers the message-store stand-in and makes the app the default SMS app, as a user would. */
	public static void setUp() {
		Robolectric.setupContentProvider(MessageStoreProvider.class, "sms;mms;mms-sms");
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * Starts the caller-ID server stand-in and points the SDK's setting (manifest meta-data) at it, gives the package
	 * the app id and signing certificate that the token exchange signs, then lets the SDK read them as MmsApp does.
	 */
	public static CallerIdServer startCallerIdServer() throws IOException {
		CallerIdServer server = new CallerIdServer();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		info.applicationInfo.metaData.putString("com.evberia.whoscall.baseUrl", server.url());
		info.applicationInfo.metaData.putString("com.evberia.whoscall.appId", "nuntius-test");
		info.signatures = new Signature[] {new Signature("308201a53082010ea003020102")};
		WCApiManager.init(app, true, false);
		return server;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		settle();
		return activity;
	}

	/** Lets the app's background queries finish and their results reach the main thread. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void receive(String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put(Telephony.Sms.ADDRESS, address);
		values.put(Telephony.Sms.BODY, body);
		values.put(Telephony.Sms.DATE, date);
		values.put(Telephony.Sms.READ, 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the nearest clickable view around the shown text. */
	public static void tap(View root, String text) {
		for (View v : find(root, TextView.class)) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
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
