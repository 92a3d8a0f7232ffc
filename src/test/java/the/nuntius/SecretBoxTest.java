/*
 * Drives the secret box through MainActivity with real touch events on its pattern pad and PIN
 * keypad, covering first set-up, unlocking, moving conversations in and out, recovering a
 * forgotten pattern, wiping the box, and changing the pattern or PIN from settings. Tests seed
 * state with Host.receive and the AppPreferences keys secret_box_path and secret_box_pin, then act
 * through draw, typePin and longPress. They check the pad's hint text, the stored preference
 * values and the ConversationItem rows that are shown. later() advances the main looper past the
 * pad's timed reset, so a refused pattern is cleared before the next draw begins.
 */
package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import the.nuntius.ui.ConversationFragment;
import the.nuntius.ui.ConversationItem;
import the.nuntius.ui.dialog.PatternLockView;
import the.nuntius.ui.dialog.PinKeypadView;
import the.nuntius.util.AppPreferences;
import the.nuntius.util.DisplayUtils;

@RunWith(RobolectricTestRunner.class)
public class SecretBoxTest {

	@Before
	public void setUp() {
		// Host.setUp runs first, and both flags are then written before any test launches
		// MainActivity, so every launch reads them.
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		AppPreferences.putBoolean("HasShownTutorial", true);
	}

	/** J14: pattern drawn twice (three dots refused), then the PIN twice; the empty box opens. */
	@Test
	public void firstOpenSetsPatternAndPinThenShowsTheEmptyBox() {
		MainActivity main = Host.launch(MainActivity.class);
		main.navigation.secretBoxItem.performClick();
		Host.settle();
		// Three dots is one short of what the pad accepts, so nothing is stored and the pad shows
		// the "least" error.
		draw(main, 0, 1, 2);
		assertEquals(main.getString(R.string.__set_pattern_error_least), hint(main));
		// Without this wait, the refused path would still be on the pad when the next draw starts.
		later();
		draw(main, 0, 1, 2, 5);
		assertEquals(main.getString(R.string.__set_pattern_confirm_draw), hint(main));
		// The second, identical draw confirms the pattern, which is stored as the dot indexes
		// joined by commas in the order they were drawn.
		draw(main, 0, 1, 2, 5);
		assertEquals("0,1,2,5", AppPreferences.getString("secret_box_path"));
		// The PIN step follows the pattern: the first entry sets the PIN and the second confirms
		// it.
		typePin(main, "1234");
		typePin(main, "1234");
		assertEquals("1234", AppPreferences.getString("secret_box_pin"));
		assertBoxShown(main);
		assertTrue(rows(main).isEmpty());
		assertTrue(main.findViewById(R.id.empty_panel).isShown());
	}

	/** J15: a later open asks for the pattern; a wrong one is refused, the right one opens the box. */
	@Test
	public void laterOpenAsksForThePatternAndRefusesAWrongOne() {
		// Because a pattern is already stored, the pad asks for that pattern rather than offering
		// set-up.
		MainActivity main = openBox("0,4,8,7");
		assertEquals(main.getString(R.string.__set_pattern_draw), hint(main));
		// This path differs from the stored one only in its last dot (5 instead of 7), and that is
		// enough for it to be refused.
		draw(main, 0, 4, 8, 5);
		assertEquals(main.getString(R.string.__set_pattern_confirm_again), hint(main));
		assertTrue(main.popup.overlayView.isShown());
		assertFalse(main.currentFragment instanceof ConversationFragment);
		later();
		draw(main, 0, 4, 8, 7);
		assertBoxShown(main);
		// Unlocking with the right pattern goes straight to the box and never opens the PIN
		// dialog.
		assertNull(main.setPinDialog);
	}

	/** J16: "to secret box" takes a row out of the messages list into the box; "to inbox" puts it back. */
	@Test
	public void longPressMovesAConversationIntoTheBoxAndBack() {
		MainActivity main = twoConversationsBesideASetUpBox();
		assertEquals(2, rows(main).size());
		// The moved row leaves the messages list at once, so only +15551230001 remains there.
		longPress(main, "+15551230002", R.string.__main_list_item_secret);
		assertEquals(1, rows(main).size());
		assertEquals("+15551230001", Host.text(rows(main).get(0), R.id.from));

		main.navigation.secretBoxItem.performClick();
		Host.settle();
		draw(main, 0, 4, 8, 7);
		assertEquals(1, rows(main).size());
		assertEquals("+15551230002", Host.text(rows(main).get(0), R.id.from));
		// "To inbox" removes the row from the box, which leaves the box empty.
		longPress(main, "+15551230002", R.string.__main_list_item_inbox);
		assertTrue(rows(main).isEmpty());

		main.navigation.messagesItem.performClick();
		// The wait lets the messages page settle before its rows are counted, and by then it shows
		// both conversations again.
		later();
		assertEquals(2, rows(main).size());
	}

	/** J16: the box's add buttons: pick rows in the picker activity, or type a number. */
	@Test
	public void pickerAndTypedNumberMoveConversationsIn() {
		Host.receive("+15551230001", "Hello", 1700000000000L);
		Host.receive("+16502530000", "Hidden one", 1700000600000L);
		MainActivity main = openBox("0,4,8,7");
		draw(main, 0, 4, 8, 7);
		// The empty panel's "add from log" text starts the picker for a result, and the same
		// intent is then used to build the picker below.
		Host.tap(main.getWindow().getDecorView(), main.getString(R.string.__secret_empty_add_log));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(ConversationSelectionActivity.class, pick).setup().visible().get();
		Host.settle();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The second row is picked, and the box afterwards holds +15551230001, so that is the
		// conversation this row shows.
		View row = rows(picker).get(1);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The picker's delete button confirms the choice and finishes the picker with its result.
		picker.findViewById(R.id.overflow_delete).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result is handed back to main as its activity result; only after this does
		// the box gain the row.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.settle();
		assertEquals(1, rows(main).size());
		assertEquals("+15551230001", Host.text(rows(main).get(0), R.id.from));

		// The action_add menu item opens a dialog whose entries include typing a number.
		main.currentFragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		Host.settle();
		Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.__secret_empty_add_input));
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) Host.find(input.getWindow().getDecorView(), EditText.class).get(0)).setText("650-253-0000");
		Host.tap(input.getWindow().getDecorView(), main.getString(R.string._yes));
		Intent typed = shadowOf(main).getNextStartedActivityForResult().intent;
		// The number reaches the picker exactly as typed, with its dashes kept.
		assertEquals("650-253-0000", typed.getStringExtra("key_number_input"));
		picker = Robolectric.buildActivity(ConversationSelectionActivity.class, typed).setup().visible().get();
		Host.settle();
		// Given a typed number, the picker finishes by itself, with no row picked.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(typed, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.settle();
		assertEquals(2, rows(main).size());
	}

	/** J17: after three wrong patterns, "forgot" asks for the PIN; a wrong one is refused, the right one sets a new pattern. */
	@Test
	public void forgottenPatternIsReplacedAfterTheRightPin() {
		MainActivity main = openBox("0,4,8,7");
		// Before each of the first three wrong draws the "forgot" layout is still hidden; the
		// forgot button is tapped only after the third.
		for (int i = 0; i < 3; i++) {
			assertFalse(main.popup.overlayView.forgotLayout.isShown());
			draw(main, 0, 1, 2, 5);
			later();
		}
		Host.tap(main.popup.overlayView, main.getString(R.string.__forgot_pattern_button));
		assertTrue(main.confirmDialog.isShown());
		// A wrong PIN keeps the confirm dialog open, and the right PIN on the next line closes it.
		typePin(main, "9999");
		assertTrue(main.confirmDialog.isShown());
		typePin(main, "1234");
		assertFalse(main.confirmDialog.isShown());
		// Once the PIN is accepted, the full set-up runs again: a new pattern drawn twice, then a
		// new PIN entered twice.
		draw(main, 2, 4, 6, 7);
		draw(main, 2, 4, 6, 7);
		assertEquals("2,4,6,7", AppPreferences.getString("secret_box_path"));
		typePin(main, "5678");
		typePin(main, "5678");
		assertEquals("5678", AppPreferences.getString("secret_box_pin"));
		assertBoxShown(main);
	}

	/** J17: "initialize" after three wrong PINs clears pattern and PIN and deletes the box's conversations only. */
	@Test
	public void initializeWipesTheBoxAndItsConversations() {
		MainActivity main = twoConversationsBesideASetUpBox();
		// Only +15551230002 is moved into the box, so the wipe below has exactly one conversation
		// to delete.
		longPress(main, "+15551230002", R.string.__main_list_item_secret);
		main.navigation.secretBoxItem.performClick();
		Host.settle();
		for (int i = 0; i < 3; i++) {
			draw(main, 0, 1, 2, 5);
			later();
		}
		Host.tap(main.popup.overlayView, main.getString(R.string.__forgot_pattern_button));
		// Three wrong PINs bring up the "initialize" choice, which asks for its own confirmation.
		for (int i = 0; i < 3; i++) {
			typePin(main, "9999");
		}
		Host.tap(main.getWindow().getDecorView(), main.getString(R.string.__forgot_subpin_error_initialize));
		Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.__forgot_Initialize_yes));
		assertFalse(main.confirmDialog.isShown());
		// After the wipe the page's conv_type is 4, not the 3 that assertBoxShown expects for the
		// box.
		assertEquals(4, main.currentFragment.getArguments().getInt("conv_type"));
		assertNull(AppPreferences.getString("secret_box_path"));
		assertNull(AppPreferences.getString("secret_box_pin"));
		// Only the conversation that stayed in the messages list is still in the SMS store.
		Cursor sms = main.getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[] {"address"}, null, null, null);
		assertEquals(1, sms.getCount());
		sms.moveToFirst();
		assertEquals("+15551230001", sms.getString(0));
		sms.close();
	}

	/** J18: settings rows change the pattern and the PIN, each after the current one. */
	@Test
	public void settingsChangePatternAndPinAfterTheCurrentOne() {
		AppPreferences.putString("secret_box_path", "0,4,8,7");
		AppPreferences.putString("secret_box_pin", "1234");
		MainActivity main = Host.launch(MainActivity.class);
		main.navigation.settingItem.performClick();
		later();
		// The modify-pattern row first asks for the current pattern, which its hint states.
		Host.tap(main.getWindow().getDecorView(), main.getString(R.string.__setting_secret_modify_pattern));
		assertEquals(main.getString(R.string.__setting_secret_modify_pattern_current), hint(main));
		// A wrong current pattern gets the "confirm again" hint and has to be cleared with later()
		// before the next draw.
		draw(main, 0, 1, 2, 5);
		assertEquals(main.getString(R.string.__set_pattern_confirm_again), hint(main));
		later();
		// The first draw is the current pattern, and the two that follow set and confirm the new
		// one.
		draw(main, 0, 4, 8, 7);
		draw(main, 6, 7, 8, 5);
		draw(main, 6, 7, 8, 5);
		assertEquals("6,7,8,5", AppPreferences.getString("secret_box_path"));
		assertFalse(main.popup.overlayView.isShown());
		// Changing the pattern leaves the PIN alone and never opens the PIN dialog.
		assertNull(main.setPinDialog);

		Host.tap(main.getWindow().getDecorView(), main.getString(R.string.__setting_secret_modify_subpin));
		// The modify-PIN row opens the confirm dialog for the current PIN, and 0000 is refused
		// there.
		assertTrue(main.confirmDialog.isShown());
		typePin(main, "0000");
		assertTrue(main.confirmDialog.isShown());
		typePin(main, "1234");
		// Once the current PIN 1234 is accepted, 4321 typed twice sets and confirms the new PIN.
		typePin(main, "4321");
		typePin(main, "4321");
		assertEquals("4321", AppPreferences.getString("secret_box_pin"));
		assertFalse(main.setPinDialog.isShown());
	}

	/** A new PIN needs four digits (back removes one) and a matching second entry. */
	@Test
	public void pinNeedsFourDigitsAndAMatchingConfirmation() {
		MainActivity main = Host.launch(MainActivity.class);
		main.showSetPinDefault();
		Host.settle();
		// "129<" types 1, 2 and 9, and then back removes the 9, which leaves "12".
		typePin(main, "129<");
		typePin(main, "3");
		// "123" is one digit short, so the keypad still asks for input.
		assertEquals(main.getString(R.string.__set_subpin_input), message(main));
		typePin(main, "4");
		// The fourth digit completes 1234, and the keypad moves on to ask for confirmation.
		assertEquals(main.getString(R.string.__set_subpin_confirm), message(main));
		// A mismatched confirmation shows the unmatch message and stores nothing; entry then
		// starts over, so the first 1111 below is a new first entry.
		typePin(main, "1235");
		assertEquals(main.getString(R.string.__set_subpin_unmatch), message(main));
		assertNull(AppPreferences.getString("secret_box_pin"));
		typePin(main, "1111");
		typePin(main, "1111");
		assertEquals("1111", AppPreferences.getString("secret_box_pin"));
	}

	/** A second draw that differs is refused; a jump over a dot takes it in; leaving the PIN step drops the pattern. */
	@Test
	public void patternConfirmationAndLeavingThePinStep() {
		MainActivity main = Host.launch(MainActivity.class);
		main.navigation.secretBoxItem.performClick();
		Host.settle();
		// The pad fills in any dot it passes over: 0→2 passes 1, 2→8 passes 5 and 8→6 passes 7,
		// which gives 0,1,2,5,8,7,6.
		draw(main, 0, 2, 8, 6);
		// A second draw that differs is refused with "confirm again" and stores nothing.
		draw(main, 0, 1, 2, 5);
		assertEquals(main.getString(R.string.__set_pattern_confirm_again), hint(main));
		assertNull(AppPreferences.getString("secret_box_path"));
		// The first draw is still the pending one, so repeating it is taken as the confirmation,
		// with the jumped dots included.
		draw(main, 0, 2, 8, 6);
		assertEquals("0,1,2,5,8,7,6", AppPreferences.getString("secret_box_path"));
		assertTrue(main.setPinDialog.isShown());
		// Finishing the activity during the PIN step dismisses the dialog and removes the pattern
		// that was just stored.
		main.finish();
		assertFalse(main.setPinDialog.isShown());
		assertNull(AppPreferences.getString("secret_box_path"));
	}

	/** Moving a conversation in before any pattern exists sets the box up first, then moves it. */
	@Test
	public void movingInBeforeSetupSetsTheBoxUpThenMovesTheConversation() {
		Host.receive("+15551230001", "Hello", 1700000000000L);
		MainActivity main = Host.launch(MainActivity.class);
		longPress(main, "+15551230001", R.string.__main_list_item_secret);
		// Before any set-up, "to secret box" opens the pattern overlay first, and the move is
		// completed once the PIN is set.
		assertTrue(main.popup.overlayView.isShown());
		draw(main, 0, 4, 8, 7);
		draw(main, 0, 4, 8, 7);
		typePin(main, "1234");
		typePin(main, "1234");
		assertBoxShown(main);
		assertEquals(1, rows(main).size());
	}

	/** Without the default SMS role the drawer item and "to secret box" ask to change the default app. */
	@Test
	public void withoutTheDefaultSmsRoleTheBoxAsksForIt() {
		Host.receive("+15551230001", "Hello", 1700000000000L);
		// Making another package the default SMS app takes the role away from this app.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
		MainActivity main = Host.launch(MainActivity.class);
		main.navigation.secretBoxItem.performClick();
		// The drawer item only asks to change the default app and never opens the pattern popup.
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(main.popup);
		longPress(main, "+15551230001", R.string.__main_list_item_secret);
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(main.popup);
		// The long-press move is refused in the same way, so the row stays in the messages list.
		assertEquals(1, rows(main).size());
	}

	/**
	 * Writes the pattern and the fixed PIN 1234 before launch, then opens the box from the drawer,
	 * which leaves the pattern pad showing and locked.
	 */
	private static MainActivity openBox(String pattern) {
		AppPreferences.putString("secret_box_path", pattern);
		AppPreferences.putString("secret_box_pin", "1234");
		MainActivity main = Host.launch(MainActivity.class);
		main.navigation.secretBoxItem.performClick();
		Host.settle();
		return main;
	}

	/** Two received conversations in the messages list, back from a box with pattern 0,4,8,7 and PIN 1234. */
	private static MainActivity twoConversationsBesideASetUpBox() {
		Host.receive("+15551230001", "Hello", 1700000000000L);
		Host.receive("+15551230002", "Hidden one", 1700000600000L);
		MainActivity main = openBox("0,4,8,7");
		main.finish();
		later();
		return main;
	}

	/**
	 * Returns the message of the first shown PIN keypad, or null when no keypad is shown.
	 */
	private static String message(MainActivity main) {
		for (View v : Host.find(main.getWindow().getDecorView(), PinKeypadView.class)) {
			if (v.isShown()) {
				return ((PinKeypadView) v).messageView.getText().toString();
			}
		}
		return null;
	}

	/** Long-presses the row of an address and picks a menu entry. */
	private static void longPress(MainActivity main, String address, int entry) {
		// Calls the list's long-click listener directly for every row whose "from" text matches,
		// then taps the entry in the latest dialog.
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (View row : rows(main)) {
			if (address.equals(Host.text(row, R.id.from))) {
				int position = list.getPositionForView(row);
				list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
			}
		}
		Host.settle();
		Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(entry));
		Host.settle();
	}


	/**
	 * Hints and errors for the pad are read from forgotText.
	 */
	private static String hint(MainActivity main) {
		return main.popup.overlayView.forgotText.getText().toString();
	}

	/**
	 * The box counts as shown when the current page has conv_type 3, is added, and the pattern
	 * overlay is hidden.
	 */
	private static void assertBoxShown(MainActivity main) {
		Fragment page = main.currentFragment;
		assertEquals(3, page.getArguments().getInt("conv_type"));
		assertTrue(page.isAdded());
		assertFalse(main.popup.overlayView.isShown());
	}

	/** Draws through the pad's own touch handling: down on the first dot, a move over each dot, up. */
	static void draw(MainActivity main, int... dots) {
		PatternLockView pad = main.popup.overlayView.patternView;
		// Each cell is a third of the pad's width, taken as 550/640 of the screen; for a 320-pixel
		// screen that is 275 / 3 ≈ 91.67. Dot 5 then sits at column 2, row 1, at x ≈ 229.2 and y ≈
		// 137.5. Dots are numbered 0–8 row by row.
		float cell = DisplayUtils.getScreenWidth(main) * 550 / 640 / 3f;
		long t = SystemClock.uptimeMillis();
		// Here i = -1 sends the down event on the first dot, 0 to length-1 send a move over each
		// dot, and length sends the up event on the last dot. The clamp keeps the index in range,
		// so at least one dot must be given.
		for (int i = -1; i <= dots.length; i++) {
			int dot = dots[Math.max(0, Math.min(i, dots.length - 1))];
			int action = i < 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell * (dot % 3 + 0.5f), cell * (dot / 3 + 0.5f), 0));
		}
		Host.settle();
	}

	/** Types on the shown keypad ("<" is its back key): a touch down and up in each key's cell of the 3x4 grid. */
	static void typePin(Activity activity, String pin) {
		View pad = null;
		// The loop keeps the last shown keypad, and a keypad must be showing, otherwise pad stays
		// null.
		for (View v : Host.find(activity.getWindow().getDecorView(), PinKeypadView.class)) {
			if (v.isShown()) {
				pad = ((PinKeypadView) v).keypadPanel;
			}
		}
		for (char c : pin.toCharArray()) {
			int key = c == '<' ? -1 : c - '0';
			// Keys 1–9 fill rows 0–2 from left to right, while 0 sits in row 3, column 1 and "<"
			// in row 3, column 2. For "8", key 8 gives column 1 and row 2.
			int col = key == 0 ? 1 : key < 0 ? 2 : (key - 1) % 3;
			int row = key <= 0 ? 3 : (key - 1) / 3;
			// These are cell centres in a 3×4 grid: for "8", x is width × 3/6 and y is height ×
			// 5/8.
			float x = pad.getWidth() * (2 * col + 1) / 6f;
			float y = pad.getHeight() * (2 * row + 1) / 8f;
			long t = SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, y, 0));
		}
		Host.settle();
	}

	/** Lets timed view work run, e.g. the 500 ms that a refused pattern stays on the pad. */
	static void later() {
		// 600 ms is more than the 500 ms a refused pattern stays on the pad.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Host.settle();
	}

	/**
	 * Collects the conversation rows under the activity's android.R.id.list.
	 */
	static List<View> rows(Activity activity) {
		return Host.find(activity.findViewById(android.R.id.list), ConversationItem.class);
	}
}
