/*
 * Checks the app's crash path end to end. An exception escapes a worker thread and must bring up
 * an AlertDialog in an application-overlay window whose message offers "Report". Pressing its
 * positive button must start a send intent carrying the exception and its trace, and the process
 * must be killed. The dialog and the kill happen off the test thread, so each wait polls up to
 * 1500 times at 20 ms, about 30 seconds.
 */
package com.evberia.developmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** J43: an uncaught exception shows the crash dialog; "Report" mails the trace, then the process ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionShowsTheDialogWhoseReportMailsTheTrace() throws Exception {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("worker failed");
			}
		});
		worker.start();
		// join only waits for the worker to die; the dialog is shown later, hence the poll below.
		worker.join();
		// the dialog thread shows it
		for (int i = 0; i < 1500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(20);
		}
		// If the poll timed out, this cast or the next assertion fails.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Report"));
		// the only window type apps may show outside an activity on current platforms
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 1500 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
			Thread.sleep(20);
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The intent is read from the application's shadow, since this test launched no activity.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("java.lang.IllegalStateException: worker failed"));
		// The frame comes from the anonymous Runnable, CrashReportTest$1, whose name starts with
		// this class name, so "at com.evberia.developmode.CrashReportTest" matches.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("at " + getClass().getName()));
	}
}
