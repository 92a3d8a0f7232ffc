/*
 * Drives the rage-shake menu of a launched MainActivity with accelerometer events sent through
 * Robolectric. setUp registers the sensor before launch so the activity can find it. move sends
 * two samples, shake asserts that exactly one new dialog opens and returns its view, and the tests
 * tap rows by text and inspect the intents, dialogs and preferences they leave. The shown-dialog
 * list only grows during a test, so each check compares against a count taken just before.
 */
package com.evberia.developmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.developmode.AppDevelopModeManager;
import the.nuntius.util.AppPreferences;

/** J41: the rage-shake menu of a started activity and what its rows do. */
@RunWith(RobolectricTestRunner.class)
public class DevModeControllerTest {

	MainActivity main;
	SensorManager sensors;
	/**
	 * Events must carry this same sensor object to reach the listeners registered for it.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() {
		Host.setUp();
		// Marks the install as not first, so launching skips the first-run intro.
		AppPreferences.putBoolean("first_install_time", false);
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		main = Host.launch(MainActivity.class);
	}

	/** Two accelerometer samples 70 ms apart whose summed axes differ by this much. */
	void move(float change) throws InterruptedException {
		// With change 20 the summed axes go from 9.8 to 29.8, a difference of 20; with 5 they go
		// to 14.8. The 70 ms sleep keeps the second sample past the 60 ms minimum gap.
		for (float x : new float[] {0f, change}) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f}).build());
			Thread.sleep(70);
		}
		Host.settle();
	}

	int shown() {
		return ShadowDialog.getShownDialogs().size();
	}

	/** Shakes and returns the menu's view. */
	View shake() throws InterruptedException {
		int before = shown();
		move(20f);
		// Exactly one new dialog, so a shake never stacks menus.
		assertEquals(before + 1, shown());
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu.getWindow().getDecorView();
	}

	/**
	 * Requires a file URI to a non-empty file and returns it so callers can check its name.
	 */
	static File attachment(Uri uri) {
		assertEquals("file", uri.getScheme());
		File file = new File(uri.getPath());
		assertTrue(file + " exists", file.length() > 0);
		return file;
	}

	@Test
	public void shakeOpensTheMenuOnceAndItsRowsWork() throws Exception {
		View menu = shake();
		int shown = shown();
		// A second shake while the menu is open must not open another.
		move(20f);
		assertEquals(shown, shown());

		Host.tap(menu, "Share Screenshot");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("rage_screenshot_1.jpg", attachment((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Host.tap(shake(), "Report");
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// Report attaches the earlier screenshot, a logcat dump, then a new screenshot numbered 2,
		// in that order.
		List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("rage_screenshot_1.jpg", attachment(files.get(0)).getName());
		assertEquals("rage_logcat.txt", attachment(files.get(1)).getName());
		assertEquals("rage_screenshot_2.jpg", attachment(files.get(2)).getName());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Rage Report]"));

		Host.tap(shake(), "Show Logcat");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DevShowLogsDialog);
		ShadowDialog.getLatestDialog().dismiss();
		Host.tap(shake(), "Show API Logcat");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DevShowLogsDialog);
		ShadowDialog.getLatestDialog().dismiss();

		Host.tap(shake(), "Show Network Monitor");
		assertTrue(AppDevelopModeManager.getInstance().isNetworkUsageShown());
		// The row toggles, so a second tap turns the monitor off again.
		Host.tap(shake(), "Show Network Monitor");
		assertFalse(AppDevelopModeManager.getInstance().isNetworkUsageShown());

		menu = shake();
		Host.find(menu, CheckBox.class).get(0).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To enable"));
		// The default of true makes a missing key fail the check.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("develop_is_rage_shake_enable", true));
		ShadowDialog.getLatestDialog().dismiss();
		shown = shown();
		// With the preference off, a strong shake opens nothing.
		move(20f);
		assertEquals(shown, shown());
	}

	@Test
	public void onlyAQuickStrongMoveCountsAsAShake() throws Exception {
		int before = shown();
		move(5f);
		assertEquals(before, shown());

		// a sample less than 60 ms after the last one is skipped
		for (float x : new float[] {0f, 20f}) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f}).build());
		}
		Host.settle();
		assertEquals(before, shown());

		// After onStop the activity must no longer react, even to a valid shake.
		main.onStop();
		move(20f);
		assertEquals(before, shown());
	}
}
