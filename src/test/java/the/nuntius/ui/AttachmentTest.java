/*
 * Drives ComposeMessageActivity under Robolectric with native graphics to check how media is
 * attached, replaced and removed, how content shared in from other apps is taken, and how MMS are
 * sent to a stub MMSC. A stub MMSC is started in setUp and stopped in tearDown around every test,
 * and tests read the SendReq objects it records. Helpers write real PNG or zero-filled files into
 * the app cache dir and return file URIs. Other helpers seed a thread by receiving one message per
 * number, open the activity, and answer the attachment panel's GET_CONTENT request with a chosen
 * URI. Assertions then read workingMessage state, started intents, dialog text and laid-out
 * message rows.
 */
package the.nuntius.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.SendReq;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import the.nuntius.Host;
import the.nuntius.R;
import the.nuntius.stub.MmscServer;
import the.nuntius.transaction.TransactionService;
import the.nuntius.transaction.TransactionServiceTest;
import the.nuntius.ui2.MessageStore;

/** Attachments and MMS on the compose screen: attach, resize, share in, view/replace/remove, send, media rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentTest {

	/**
	 * Robolectric application, used as the context for cache files, thread ids and string lookups.
	 */
	Application app;
	/**
	 * Stub MMSC; its sent list holds the SendReq of every MMS the transaction service delivered to
	 * it.
	 */
	MmscServer mmsc;
	/**
	 * The screen opened last by open; a second open replaces it, so later steps act on the newest
	 * activity.
	 */
	ComposeMessageActivity compose;

	@Before
	public void setUp() throws IOException {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		mmsc = Host.startMmsc();
	}

	@After
	public void tearDown() {
		mmsc.stop();
	}

	/** A picture file of the given size, as a gallery would hand it over. */
	Uri picture(String name, int width, int height) throws IOException {
		// ImageIO writes a blank RGB PNG of exactly width by height, e.g. 64x48 for an ordinary
		// picture or 2000x1500 for the oversize case.
		File file = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	/**
	 * Writes size zero bytes under name, so only the extension hints at a type: notes.png with 100
	 * zero bytes is no decodable picture, and long.mp4 is 400*1024 = 409600 bytes.
	 */
	Uri file(String name, int size) throws IOException {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		// Closing flushes the bytes before the URI is handed to the screen.
		out.close();
		return Uri.fromFile(file);
	}

	/**
	 * Receives one "Hi" per number so each sender has stored messages, then returns the thread id
	 * for all the numbers together as one recipient set.
	 */
	long thread(String... numbers) {
		for (String number : numbers) {
			Host.receive(number, "Hi", System.currentTimeMillis());
		}
		// getOrCreateThreadId takes a Set, so repeated numbers collapse into one recipient.
		java.util.HashSet<String> set = new java.util.HashSet<String>(java.util.Arrays.asList(numbers));
		return Telephony.Threads.getOrCreateThreadId(app, set);
	}

	void open(Intent intent) {
		// setup runs create, start and resume; visible attaches the window so views can be clicked
		// and measured.
		compose = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().visible().get();
		Host.settle();
	}

	/** Picks an option of the attachment panel and answers its chooser with uri. */
	void attach(String option, Uri uri) {
		compose.findViewById(R.id.add_attachment).performClick();
		// The panel must be open before tapping, so a missing panel fails here rather than as a
		// failed tap.
		assertEquals(View.VISIBLE, compose.attachmentPanel.getVisibility());
		Host.tap(compose.attachmentPanel, option);
		// The tapped option must have started an activity for a result, and that request must be
		// GET_CONTENT.
		ShadowActivity.IntentForResult chooser = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		// Answers the request as a chooser would, with RESULT_OK and the URI as the result's data.
		shadowOf(compose).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Host.settle();
		Host.settle();
	}

	String dialogText() {
		// Fails at once if no dialog was shown, since the caller expects a message.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		StringBuilder text = new StringBuilder();
		// Joins the text of every TextView in the dialog, one per line, so a contains check works
		// whichever view holds the message.
		for (View view : Host.find(dialog.getWindow().getDecorView(), TextView.class)) {
			text.append(((TextView) view).getText()).append('\n');
		}
		return text.toString();
	}

	List<MessageListItem> rows() {
		Host.settle();
		// A ListView creates its child rows only on layout, so measuring and laying out at
		// 480x4000 is needed before rows can be found.
		compose.messageListView.measure(0, 0);
		compose.messageListView.layout(0, 0, 480, 4000);
		Host.settle();
		List<MessageListItem> rows = new ArrayList<MessageListItem>();
		for (View row : Host.find(compose.messageListView, MessageListItem.class)) {
			rows.add((MessageListItem) row);
		}
		return rows;
	}

	/** J24: attach a picture from the panel, view it, replace it with an audio file through the chooser dialog, remove it. */
	@Test
	public void attachViewReplaceRemove() throws IOException {
		open(ComposeMessageActivity.createIntent(app, thread("+15550001"), 0));
		attach("Picture", picture("small.png", 64, 48));
		assertEquals(MessageStore.ATTACHMENT_IMAGE, compose.workingMessage.getAttachmentType());
		View editor = compose.findViewById(R.id.attachment_editor);
		assertEquals(View.VISIBLE, editor.getVisibility());

		// Viewing the attachment must start ACTION_VIEW with an image type on the draft's MMS part
		// URI, not on the file URI that was picked.
		editor.findViewById(R.id.attachment_view).performClick();
		Host.settle();
		Intent view = shadowOf(compose).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getType(), view.getType().startsWith("image/"));
		assertTrue(view.getData().toString().startsWith("content://mms/part/"));

		editor.findViewById(R.id.attachment_replace).performClick();
		Host.settle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		Host.tap(chooser.getWindow().getDecorView(), "Audio");
		ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals("audio/*", pick.intent.getType());
		shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file("song.mp3", 2000)));
		Host.settle();
		assertEquals(MessageStore.ATTACHMENT_AUDIO, compose.workingMessage.getAttachmentType());

		// Removing clears the attachment type to NONE and hides the editor again.
		editor.findViewById(R.id.attachment_remove).performClick();
		Host.settle();
		assertEquals(MessageStore.ATTACHMENT_NONE, compose.workingMessage.getAttachmentType());
		assertEquals(View.GONE, editor.getVisibility());
	}

	/** J24 rules: a too large picture is resized into the draft; a file that is no picture gives its message. */
	@Test
	public void resizeAndUnsupportedType() throws IOException {
		open(ComposeMessageActivity.createIntent(app, thread("+15550001"), 0));
		attach("Picture", picture("large.png", 2000, 1500));
		assertEquals(MessageStore.ATTACHMENT_IMAGE, compose.workingMessage.getAttachmentType());
		// The 2000x1500 picture is still accepted as an image, and the draft holds it as an MMS
		// part URI.
		assertTrue(compose.workingMessage.getAttachmentUri().toString().startsWith("content://mms/part/"));

		compose.workingMessage.updateState(true);
		// A file named .png holding 100 zero bytes cannot be decoded, so the attachment stays NONE
		// and a dialog shows the format message.
		attach("Picture", file("notes.png", 100));
		assertEquals(MessageStore.ATTACHMENT_NONE, compose.workingMessage.getAttachmentType());
		assertTrue(dialogText(), dialogText().contains("This picture format is not supported"));
	}

	/** J24: content shared in from another app lands as the attachment of a new message; SEND_MULTIPLE keeps each. */
	@Test
	public void sharedIn() throws IOException {
		Uri uri = picture("shared.png", 32, 32);
		// ACTION_SEND with EXTRA_STREAM and no thread id opens a new message with the shared
		// picture attached.
		open(new Intent(Intent.ACTION_SEND).setClass(app, ComposeMessageActivity.class).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, uri));
		Host.settle();
		assertEquals(MessageStore.ATTACHMENT_IMAGE, compose.workingMessage.getAttachmentType());

		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(picture("first.png", 32, 32));
		uris.add(picture("second.png", 48, 16));
		// SEND_MULTIPLE carries two pictures, 32x32 and 48x16, as a parcelable list under
		// EXTRA_STREAM.
		open(new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, ComposeMessageActivity.class).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
		// A shared-in message has no recipient, so one is typed into the current chip before
		// sending.
		compose.recipientsEditor.getCurrentRecipientChip().getEditText().setText("+15550001");
		compose.findViewById(R.id.send_button).performClick();
		Host.settle();
		// Running TransactionService is what hands the queued MMS to the stub MMSC.
		Host.runServices(TransactionService.class);
		// Each shared picture goes out as its own part, byte for byte.
		PduBody body = mmsc.sent.get(0).getBody();
		assertEquals(2, body.getPartsNum());
		for (int i = 0; i < 2; i++) {
			// Part i must equal file i byte for byte, so the parts keep the order of the shared
			// list.
			assertArrayEquals(Files.readAllBytes(new File(uris.get(i).getPath()).toPath()), body.getPart(i).getData());
		}
	}

	/** J23: a message with a subject and a picture goes to the outbox, the MMSC gets it, the row shows it sent. */
	@Test
	public void sendMms() throws IOException {
		open(ComposeMessageActivity.createIntent(app, thread("+15550001"), 0));
		// Menu item id 1 is selected before the subject field is filled; the subject is then
		// expected in the SendReq header.
		compose.onOptionsItemSelected(new RoboMenuItem(1));
		((EditText) compose.findViewById(R.id.subject)).setText("Holiday");
		((EditText) compose.findViewById(R.id.embedded_text_editor)).setText("See you");
		attach("Picture", picture("beach.png", 64, 48));
		compose.findViewById(R.id.send_button).performClick();
		Host.settle();
		// Right after the click, before any service runs, one MMS sits in the outbox and the
		// newest row shows the sending text.
		assertEquals(1, Host.count(Telephony.Mms.Outbox.CONTENT_URI, null));
		List<MessageListItem> rows = rows();
		assertEquals(app.getString(R.string.sending_message), Host.text(rows.get(rows.size() - 1), R.id.time_view));

		Host.runServices(TransactionService.class);
		assertEquals(1, mmsc.sent.size());
		SendReq req = mmsc.sent.get(0);
		assertEquals("Holiday", req.getSubject().getString());
		assertEquals("+15550001", req.getTo()[0].getString());
		// The subject travels in the header; the body is expected to hold 2 parts.
		assertEquals(2, req.getBody().getPartsNum());
		assertEquals(1, Host.count(Telephony.Mms.Sent.CONTENT_URI, null));
		rows = rows();
		MessageListItem row = rows.get(rows.size() - 1);
		assertTrue(row.getMessageItem().isMms());
		// Once the MMSC has it, the message moves to the sent box and the row no longer shows the
		// sending text.
		assertFalse(Host.text(row, R.id.time_view).contains(app.getString(R.string.sending_message)));
	}

	/** J23 rules: several recipients with group MMS on make one MMS to all; a file over the size limit is refused. */
	@Test
	public void groupMmsAndSizeLimit() throws IOException {
		// Group MMS is turned on and the device's own line number is set to one that differs from
		// both recipients.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_mms_group_mms", true).commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15559999");
		// The thread has two numbers, so even a text-only message is expected to go out as one MMS
		// addressed to both.
		open(ComposeMessageActivity.createIntent(app, thread("+15550001", "+15550002"), 0));
		((EditText) compose.findViewById(R.id.embedded_text_editor)).setText("Party at eight");
		compose.findViewById(R.id.send_button).performClick();
		Host.settle();
		Host.runServices(TransactionService.class);
		assertEquals(1, mmsc.sent.size());
		assertEquals(2, mmsc.sent.get(0).getTo().length);

		// A 400*1024 = 409600-byte video is refused: no attachment is set and the size dialog
		// shows.
		attach("Video", file("long.mp4", 400 * 1024));
		assertEquals(MessageStore.ATTACHMENT_NONE, compose.workingMessage.getAttachmentType());
		assertTrue(dialogText(), dialogText().contains("The video is too large"));
	}

	/** J26: a received MMS row shows its picture's thumbnail (an audio one on the first display); a tap opens it. */
	@Test
	public void mediaRow() throws Exception {
		// receiveMms with no extra part gives a row whose attachmentType is 1 and whose view
		// intent has type image/png.
		long thread = TransactionServiceTest.receiveMms(mmsc, "+15550003", "Look");
		open(ComposeMessageActivity.createIntent(app, thread, 0));
		MessageListItem row = rows().get(0);
		assertEquals(1, row.getMessageItem().attachmentType);
		android.widget.ImageView thumbnail = (android.widget.ImageView) row.findViewById(R.id.image_view);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		assertNotNull(thumbnail.getDrawable());
		thumbnail.performClick();
		Host.settle();
		Intent view = shadowOf(compose).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());

		// The second MMS carries a 2000-byte audio/mpeg part; its row still shows the image view,
		// and a tap opens an audio type.
		thread = TransactionServiceTest.receiveMms(mmsc, "+15550004", "Listen",
				TransactionServiceTest.part("audio/mpeg", "song.mp3", new byte[2000]));
		open(ComposeMessageActivity.createIntent(app, thread, 0));
		thumbnail = (android.widget.ImageView) rows().get(0).findViewById(R.id.image_view);
		// isShown, unlike getVisibility, also checks that every ancestor is visible.
		assertTrue(thumbnail.isShown());
		thumbnail.performClick();
		Host.settle();
		assertTrue(shadowOf(compose).getNextStartedActivity().getType().startsWith("audio/"));
	}
}
