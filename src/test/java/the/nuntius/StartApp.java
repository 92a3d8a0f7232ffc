package the.nuntius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


/**
 * Starts the app as the device would: the message store is there, the app is the default SMS app, received SMS from
 * -Dsms=FILE (lines: address TAB body) are stored, the caller-ID server stand-in answers the SDK's lookups, the MMSC stand-in takes and serves MMS, then the launcher activity is launched with its launch intent and
 * every activity it starts is launched in turn. Prints each view tree and writes target/screenshots/start.png (the
 * launcher activity) and one picture for each activity started after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Host.startCallerIdServer();
		Host.startMmsc();
		storeReceivedSms(System.getProperty("sms"));

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = "start";
		// The chain is followed for at most five activities, so activities that keep starting one
		// another cannot loop forever. It stops early when an activity starts nothing.
		for (int i = 1; intent != null && i <= 5; i++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
			// Runs the main-looper work posted during setup, so the printed tree and the picture
			// show the activity as it settled.
			ShadowLooper.idleMainLooper();
			System.out.println("== " + cls.getName());
			print(activity.getWindow().getDecorView(), "");
			screenshot(activity, name);
			intent = shadowOf(activity).getNextStartedActivity();
			// Names the next picture by step and short class name with dots dropped. For example,
			// step 1 starting ".ui.ComposeMessageActivity" gives "1-uiComposeMessageActivity".
			name = i + "-" + (intent == null ? "" : intent.getComponent().getShortClassName().replace(".", ""));
		}
	}

	private static void storeReceivedSms(String file) throws Exception {
		// Without -Dsms no message is stored and the app starts on an empty store.
		if (file == null) {
			return;
		}
		BufferedReader in = new BufferedReader(new FileReader(file));
		// Dates start a minute back and each stored line is one second later, so file order is
		// date order. The third line gets now minus 57000 ms.
		long date = System.currentTimeMillis() - 60000L;
		for (String line; (line = in.readLine()) != null; ) {
			String[] parts = line.split("\t", 2);
			// A line without a tab is skipped. The limit of 2 lets a body keep further tabs.
			if (parts.length == 2) {
				Host.receive(parts[0], parts[1], date += 1000L);
			}
		}
		in.close();
	}

	/**
	 * Only visible views are printed. The children of an invisible or gone group are left out as
	 * well.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, which a decor view that was never
		// laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
