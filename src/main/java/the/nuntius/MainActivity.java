/*
 * Hosts the app's main screen: a slide-out drawer of page items, with the chosen page's fragment
 * placed in conversation_main_layout and currentPage tracking it (0 messages, 1 secret box, 2
 * important, 3 blocked, 4 settings). The static intent builders put extras that onCreate and
 * onNewIntent read to open a given page or thread. Every page change goes through selectMenuItem,
 * which restyles the drawer and the action bar. PIN and pattern dialogs live in public fields;
 * dismissDialogs closes whichever is shown, and finish uses it so back closes a dialog first, then
 * returns to messages, then leaves.
 */
package the.nuntius;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import the.nuntius.actionbar.ActionBarView;
import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.ui.ConversationFragment;
import the.nuntius.ui.dialog.DialogHolder;
import the.nuntius.ui.dialog.PatternOverlay;
import the.nuntius.ui.dialog.SetPinDialog;
import the.nuntius.ui.dialog.VerifyPinDialog;
import the.nuntius.ui.drawer.DrawerMenu;
import the.nuntius.ui.drawer.MenuItemView;
import the.nuntius.ui.drawer.SlideDrawerDialog;
import the.nuntius.ui.menu.ComposeMenuDialog;
import the.nuntius.ui.settings.EmptyFragment;
import the.nuntius.ui.settings.SettingsFragment;
import the.nuntius.ui2.Conversation;
import the.nuntius.util.AppPreferences;
import the.nuntius.util.DeviceUtils;

public class MainActivity extends ToolbarActivity implements
		View.OnClickListener {
	private final static String logTag = MainActivity.class.getSimpleName();
	private DialogHolder animatedDialog;
	private SlideDrawerDialog drawer;
	private MenuItemView messageMenuItem;
	private MenuItemView secretBoxMenuItem;
	private MenuItemView importantMenuItem;
	private MenuItemView blockMenuItem;
	private MenuItemView settingsMenuItem;
	private View callerIdItem;
	/**
	 * Page index: 0 messages, 1 secret box, 2 important, 3 blocked, 4 settings. It is saved in
	 * onSaveInstanceState and used as an array index when onCreate restores, so the order must
	 * match that array.
	 */
	private int currentPage = 0;
	/**
	 * Kept between visits to the settings page so it is built once; onFontSizeChanged sets it to
	 * null to force a new one.
	 */
	SettingsFragment settingsFragment;
	public PatternOverlay popup;
	public SetPinDialog setPinDialog;
	public VerifyPinDialog confirmDialog;
	/**
	 * The fragment last put in conversation_main_layout, or the one the fragment manager restored;
	 * onNewIntent, onSearchRequested and updateConversationItem forward to it only when it is a
	 * ConversationFragment.
	 */
	Fragment currentFragment;
	DrawerMenu navigation;

	/**
	 * The isOnlySetting extra opens settings directly, and both the home button and finish then
	 * close the activity instead of going back to messages.
	 */
	public static Intent settingsIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("isOnlySetting", true);
		return intent;
	}

	public static Intent secretBoxIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("isOnlySecretBox", true);
		return intent;
	}

	/**
	 * Wraps the single id in a list; onNewIntent reads only the first id.
	 */
	public static Intent secretThreadIntent(Context context,
			Long secretThreadId) {
		ArrayList<Long> threadIds = new ArrayList<Long>();
		threadIds.add(secretThreadId);
		return secretThreadsIntent(context, threadIds);
	}

	/**
	 * Extras carry a primitive long[], so the list is copied element by element; a null element
	 * would throw NullPointerException when unboxed.
	 */
	private static Intent secretThreadsIntent(Context context,
			ArrayList<Long> threadIds) {
		long[] longArray = new long[threadIds.size()];
		for (int i = 0; i < threadIds.size(); i++) {
			longArray[i] = threadIds.get(i).longValue();
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("secret_threadIds", longArray);
		return intent;
	}

	/**
	 * isBlockForRequest travels as request_block and reaches the block fragment as
	 * is_block_message.
	 */
	public static Intent blockThreadIntent(Context context,
			boolean isBlockForRequest, Long blockThreadId) {
		ArrayList<Long> threadIds = new ArrayList<Long>();
		threadIds.add(blockThreadId);
		return blockThreadsIntent(context, isBlockForRequest, threadIds);
	}

	private static Intent blockThreadsIntent(Context context,
			boolean isBlockForRequest, ArrayList<Long> threadIds) {
		long[] longArray = new long[threadIds.size()];
		for (int i = 0; i < threadIds.size(); i++) {
			longArray[i] = threadIds.get(i).longValue();
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("request_block", isBlockForRequest);
		intent.putExtra("block_threadIds", longArray);
		return intent;
	}

	public static Intent blockIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("isOnlyBlock", true);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.main_activity);
		drawer = new SlideDrawerDialog(this);
		getActionBarView().setDisplayHomeAsUpEnabled(true);
		getActionBarView().setHomeButtonEnabled(true);
		getActionBarView().setHomeAsUpIndicator(R.drawable.ic_drawer);
		// The flag is written right after the dialog is shown, so the tutorial appears only on the
		// first launch that reads false.
		if (!AppPreferences.getBoolean("HasShownTutorial", false)) {
			ComposeMenuDialog composeMenuDialog = new ComposeMenuDialog(this);
			composeMenuDialog.show();
			AppPreferences.putBoolean("HasShownTutorial", true);
		}

		// The drawer items are copied into fields because selectMenuItem and onClick pick pages by
		// comparing views with equals.
		navigation = new DrawerMenu(this);
		messageMenuItem = navigation.messagesItem;
		secretBoxMenuItem = navigation.secretBoxItem;
		importantMenuItem = navigation.importantItem;
		blockMenuItem = navigation.blockedItem;
		settingsMenuItem = navigation.settingItem;
		callerIdItem = navigation.callerIdItem;
		drawer.addContent(navigation);
		// Messages is the default page; the branches below may pick another.
		selectMenuItem(messageMenuItem);
		currentPage = 0;
		// The preference defaults to true and is not cleared here, so while it stays true every
		// onCreate opens the intro over a new conversation list.
		if (AppPreferences.getBoolean("first_install_time", true)) {
			startActivity(new Intent(this, IntroDynamicActivity.class));
			currentFragment = new ConversationFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, currentFragment).commit();
		} else if (isOnlySettingIntent(getIntent())) {
			getActionBarView().setDisplayHomeAsUpEnabled(true);
			getActionBarView().setHomeButtonEnabled(true);
			showSettings();
		} else if (isOnlyBlockIntent(getIntent())) {
			showBlockPage();
		} else if (isOnlySecretBoxIntent(getIntent())) {
			showSecretBoxDefault();
		} else if (savedInstanceState == null) {
			currentFragment = new ConversationFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, currentFragment).commit();
		} else {
			// Recreated: the fragment manager brings the page back, and onSaveInstanceState kept
			// its number.
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
			currentPage = savedInstanceState.getInt("currentPage", 0);
			// The array follows the page numbers, for example a saved currentPage of 3 selects
			// blockMenuItem.
			selectMenuItem(new MenuItemView[] {messageMenuItem, secretBoxMenuItem, importantMenuItem, blockMenuItem, settingsMenuItem}[currentPage]);
		}
		// Listeners are set after every branch, so each start path gets the same click handling.
		messageMenuItem.setOnClickListener(this);
		secretBoxMenuItem.setOnClickListener(this);
		importantMenuItem.setOnClickListener(this);
		blockMenuItem.setOnClickListener(this);
		settingsMenuItem.setOnClickListener(this);
		callerIdItem.setOnClickListener(this);
		drawer.setListener(new MainActivityPanelListener(this));
		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
			ViewConfiguration viewConfiguration = ViewConfiguration
					.get(this);
			Field declaredField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			// A missing field makes getDeclaredField throw, which the catch below logs, so startup
			// goes on with the device's own menu-key setting.
			if (declaredField != null) {
				declaredField.setAccessible(true);
				declaredField.setBoolean(viewConfiguration, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isOnlySettingIntent(Intent i) {
		// An intent with no extras counts as not settings-only.
		return (i.getExtras() != null) && (i.getExtras().getBoolean("isOnlySetting", false));
	}

	private static boolean isOnlySecretBoxIntent(Intent i) {
		if (i.getExtras() != null && i.getExtras().getBoolean("isOnlySecretBox", false)) {
			return true;
		}
		return false;
	}

	private static boolean isOnlyBlockIntent(Intent i) {
		if (i.getExtras() != null && i.getExtras().getBoolean("isOnlyBlock", false)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", currentPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is reset on every destroy, which includes recreation on a configuration change.
		AppPreferences.putBoolean("obsolete_thread_synced", false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isOnlySettingIntent(intent)) {
			getActionBarView().setDisplayHomeAsUpEnabled(true);
			getActionBarView().setHomeButtonEnabled(true);
			showSettings();
		} else if (isOnlyBlockIntent(intent)) {
			showBlockPage();
		} else if (isOnlySecretBoxIntent(intent)) {
			showSecretBoxDefault();
		} else if (getSecretThreadIds(intent) != null && getSecretThreadIds(intent).size() != 0) {
			// With a secret_box_path preference present, the first id goes to the list fragment's
			// handleSecretAdd, and nothing happens when another fragment is shown; without it the
			// secret box opens aimed at that thread.
			if (AppPreferences.contains("secret_box_path")) {
				if (currentFragment instanceof ConversationFragment) {
					((ConversationFragment) currentFragment).handleSecretAdd(true, getSecretThreadIds(intent).get(0).longValue());
					return;
				}
				return;
			}
			showSecretBox(getSecretThreadIds(intent).get(0).longValue());
		} else if (getBlockThreadIds(intent) != null && getBlockThreadIds(intent).size() != 0) {
			showBlockConversation((intent == null || intent.getExtras() == null) ? false : intent.getExtras().getBoolean("request_block", false), getBlockThreadIds(intent).get(0).longValue());
		} else if (currentFragment != null && (currentFragment instanceof ConversationFragment)) {
			((ConversationFragment) currentFragment).onDataChanged();
		}
	}

	/**
	 * Returns null when the key or the array is missing; an empty array gives an empty list, which
	 * onNewIntent also skips through its size check.
	 */
	private static ArrayList<Long> getSecretThreadIds(Intent intent) {
		if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("secret_threadIds")) {
			return null;
		}
		long[] longArray = intent.getExtras().getLongArray("secret_threadIds");
		if (longArray == null) {
			return null;
		}
		ArrayList<Long> longList = new ArrayList<Long>();
		for (int i = 0; i < longArray.length; i++) {
			longList.add(Long.valueOf(longArray[i]));
		}
		return longList;
	}

	private static ArrayList<Long> getBlockThreadIds(Intent intent) {
		if (intent == null || intent.getExtras() == null
				|| !intent.getExtras().containsKey("block_threadIds")) {
			return null;
		}
		long[] longArray = intent.getExtras().getLongArray("block_threadIds");
		if (longArray == null) {
			return null;
		}
		ArrayList<Long> longList = new ArrayList<Long>();
		for (int i = 0; i < longArray.length; i++) {
			longList.add(Long.valueOf(longArray[i]));
		}
		return longList;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View clickView) {
		dismissDialogs();
		if (drawer.isOpen()) {
			drawer.slideOut();
		}
		if (clickView.equals(messageMenuItem)) {
			showMessages();
			return;
		}

		if (clickView.equals(secretBoxMenuItem)) {
			// When the app is not the default SMS app, the page stays as it is and the system
			// prompt to change the default opens instead.
			if (MmsConfig.isDefaultSmsApp(this)) {
				showSecretBox(-1L);
				return;
			}
			Intent intent = new Intent(
					"android.provider.Telephony.ACTION_CHANGE_DEFAULT");
			intent.setPackage("com.android.settings");
			intent.putExtra("package", getPackageName());
			startActivity(intent);
			return;
		}

		if (clickView.equals(importantMenuItem)) {
			// Unlike showMessages, this builds a new fragment with conv_type 1 even when page 2 is
			// already shown.
			currentPage = 2;
			selectMenuItem(importantMenuItem);
			currentFragment = new ConversationFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("conv_type", 1);
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, currentFragment).commit();
			FlurryAgent.logEvent("PV_ImportantPage");
			return;
		}

		if (clickView.equals(blockMenuItem)) {
			showBlockPage();
			return;
		}

		if (clickView.equals(settingsMenuItem)) {
			showSettings();
			return;
		}

		if (clickView.equals(callerIdItem)) {
			// Opens another installed app's block list in a new task, or that app's store listing
			// when it is not installed.
			if (DeviceUtils.isCallerIdInstalled(this)) {
				Intent i = new Intent();
				i.setClassName("evberia.callgogolook2", "evberia.callgogolook2.block.BlockListActivity");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(i);
			} else {
				this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=evberia.callgogolook2")));
			}
		}
	}

	/**
	 * Resets every item's icon to off and hides the unread count, then sets the title from the
	 * clicked item's text and turns on only that item's icon and title logo. A view that is none
	 * of the five still gets the title and the highlight, but no icon turns on.
	 */
	private void selectMenuItem(MenuItemView clickedItem) {
		getActionBarView().getUnreadConvCountText().setVisibility(View.GONE);
		getActionBarView().getUnreadConvCountText().setText("0");
		messageMenuItem.setImageResource(R.drawable.menu_message_off);
		secretBoxMenuItem.setImageResource(R.drawable.menu_secretbox_off);
		importantMenuItem
				.setImageResource(R.drawable.menu_important_msm_off);
		blockMenuItem.setImageResource(R.drawable.menu_block_off);
		settingsMenuItem.setImageResource(R.drawable.menu_setting_off);
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setTitle(clickedItem.getText().toString());
		if (clickedItem.equals(messageMenuItem)) {
			messageMenuItem.setImageResource(R.drawable.menu_message_on);
			actionBarView.setIcon(R.drawable.titlebar_logo_basic);
		} else if (clickedItem.equals(secretBoxMenuItem)) {
			secretBoxMenuItem.setImageResource(R.drawable.menu_secretbox_on);
			actionBarView.setIcon(R.drawable.titlebar_logo_secret);
		} else if (clickedItem.equals(importantMenuItem)) {
			importantMenuItem
					.setImageResource(R.drawable.menu_important_msm_on);
			actionBarView.setIcon(R.drawable.titlebar_logo_important);
		} else if (clickedItem.equals(blockMenuItem)) {
			blockMenuItem.setImageResource(R.drawable.menu_block_on);
			actionBarView.setIcon(R.drawable.titlebar_logo_block);
		} else if (clickedItem.equals(settingsMenuItem)) {
			settingsMenuItem.setImageResource(R.drawable.menu_setting_on);
			actionBarView.setIcon(R.drawable.titlebar_logo_settings);
		}
		messageMenuItem.setHighlighted(false);
		secretBoxMenuItem.setHighlighted(false);
		importantMenuItem.setHighlighted(false);
		blockMenuItem.setHighlighted(false);
		settingsMenuItem.setHighlighted(false);
		clickedItem.setHighlighted(true);
	}

	/**
	 * Only index 0, the messages item, is handled; other indexes are ignored.
	 */
	public final void setNotificationVisibility(int index, int visibility) {
		if (index == 0) {
			messageMenuItem.setNotificationVisibility(visibility);
		}
	}

	public final void showConversations(int conversationType, boolean isFromRecieverDialog) {
		showPopup(conversationType, isFromRecieverDialog, -1L);
	}

	/**
	 * Hides any earlier overlay before replacing it, so at most one is tracked; the overlay's
	 * result goes to SecretBoxDialogCallback with the thread id and flag given here.
	 */
	private void showPopup(int conversationType, boolean isFromRecieverDialog, long targetThreadId) {
		if (popup != null) {
			popup.hide();
		}
		popup = new PatternOverlay(this, conversationType);
		popup.resultListener = new SecretBoxDialogCallback(this, targetThreadId, isFromRecieverDialog);
	}

	public final void showSecretBoxDefault() {
		showSecretBox(-1L);
	}

	/**
	 * The secret-box page shows an EmptyFragment behind the pattern overlay, which gets type -1
	 * and true as the receiver-dialog flag.
	 */
	public final void showSecretBox(long targetThreadId) {
		currentPage = 1;
		selectMenuItem(secretBoxMenuItem);
		currentFragment = new EmptyFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, currentFragment).commit();
		showPopup(-1, true, targetThreadId);
		FlurryAgent.logEvent("PV_SerectPage");
	}

	public final void showSetPinDefault() {
		showSetPinDialog(false, -1L);
	}

	/**
	 * Any earlier dialog is hidden first, so at most one is tracked in setPinDialog.
	 */
	public final void showSetPinDialog(boolean goToMainOnDismiss, long threadId) {
		if (setPinDialog != null) {
			setPinDialog.hide();
		}
		setPinDialog = new SetPinDialog(this, new SecretBoxCallback(this,
				goToMainOnDismiss, threadId));
		setPinDialog.show();
	}

	public final void updateConversationItem(Conversation conv,
			ImageView avatarView, TextView dividedView) {
		if (currentFragment != null && (currentFragment instanceof ConversationFragment)) {
			((ConversationFragment) currentFragment).bindConversationView(
					conv, avatarView, dividedView);
		}
	}

	public final void showConfirmDefault() {
		showConfirmDialog(false, -1L);
	}

	/**
	 * Like showSetPinDialog, it hides any earlier confirm dialog first; the same goToMainOnDismiss
	 * reaches both the dialog and its forgot-PIN callback.
	 */
	public final void showConfirmDialog(boolean goToMainOnDismiss, long threadId) {
		if (confirmDialog != null) {
			confirmDialog.hide();
		}
		confirmDialog = new VerifyPinDialog(this, goToMainOnDismiss,
				new ForgotSubpinCallback(this, goToMainOnDismiss, threadId));
		confirmDialog.show();
	}

	/**
	 * Returns true when at least one of the four dialogs was showing, and hides all that were.
	 */
	public final boolean dismissDialogs() {
		boolean anyDialogDismissed = false;
		if (popup != null && popup.overlayView.isShown()) {
			popup.hide();
			anyDialogDismissed = true;
		}
		if (setPinDialog != null && setPinDialog.isShown()) {
			setPinDialog.hide();
			anyDialogDismissed = true;
		}
		if (confirmDialog != null && confirmDialog.isShown()) {
			confirmDialog.hide();
			anyDialogDismissed = true;
		}
		// The icon animation is stopped and the content hidden before dismissing; the cast
		// requires the icon drawable to be an AnimationDrawable.
		if (animatedDialog != null && animatedDialog.dialog.isShowing()) {
			DialogHolder dialogHolder = animatedDialog;
			if (dialogHolder.dialog.isShowing()) {
				((AnimationDrawable) dialogHolder.iconView
						.getDrawable()).stop();
				dialogHolder.contentLayout.setVisibility(View.GONE);
				dialogHolder.dialog.dismiss();
			}
			anyDialogDismissed = true;
		}
		return anyDialogDismissed;
	}

	/**
	 * Does nothing while already on page 0. Otherwise the new fragment is stored at once but
	 * committed 200 ms later by ShowCurrentFragmentRunnable, so currentFragment points to it
	 * before it is attached.
	 */
	private void showMessages() {
		if (currentPage != 0) {
			currentPage = 0;
			selectMenuItem(messageMenuItem);
			currentFragment = new ConversationFragment();
			final FragmentManager fragmentManager = getSupportFragmentManager();
			new Handler().postDelayed(new ShowCurrentFragmentRunnable(this, fragmentManager), 200L);
			FlurryAgent.logEvent("PV_Message");
		}
	}

	private void showBlockPage() {
		showBlockConversation(false, -1L);
	}

	/**
	 * Builds the blocked list with conv_type 2 and the request flag and thread id; showBlockPage
	 * passes false and -1.
	 */
	private void showBlockConversation(boolean isForRequest, long blockThreadId) {
		currentPage = 3;
		selectMenuItem(blockMenuItem);
		currentFragment = new ConversationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("conv_type", 2);
		bundle.putBoolean("is_block_message", isForRequest);
		bundle.putLong("block_message_thread_id", blockThreadId);
		currentFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, currentFragment).commit();
		FlurryAgent.logEvent("PV_BlockPage");
	}

	/**
	 * Like showMessages, the commit runs 200 ms later through ShowSettingsFragmentRunnable, while
	 * currentPage and the drawer change at once.
	 */
	public final void showSettings() {
		currentPage = 4;
		selectMenuItem(settingsMenuItem);
		if (settingsFragment == null) {
			settingsFragment = new SettingsFragment();
		}
		final FragmentManager fragmentManager = getSupportFragmentManager();
		new Handler().postDelayed(new ShowSettingsFragmentRunnable(this, fragmentManager), 200L);
		FlurryAgent.logEvent("PV_Setting");
	}

	/**
	 * Text views read the font size when they are built, so settings are built again.
	 */
	public final void onFontSizeChanged() {
		settingsFragment = null;
		showSettings();
	}

	@Override
	public boolean onSearchRequested() {
		// Search expands the list fragment's search box when one is shown; otherwise the
		// platform's default search runs.
		if (currentFragment == null || !(currentFragment instanceof ConversationFragment)) {
			return super.onSearchRequested();
		}
		return ((ConversationFragment) currentFragment).expandSearch();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The home button refreshes the drawer texts, then closes a settings-only launch through
		// super.finish, which skips the back logic in finish; otherwise it toggles the drawer.
		if (menuItem.getItemId() == android.R.id.home) {
			navigation.refreshTexts();
			if (isOnlySettingIntent(getIntent())) {
				super.finish();
			} else if (drawer.isOpen()) {
				drawer.slideOut();
			} else {
				drawer.slideIn();
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		navigation.refreshTexts();
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void finish() {
		if (dismissDialogs()) {
			// On the secret box page, run again so the message list is shown
			if (currentPage == 1) {
				finish();
			}
		} else if (isOnlySettingIntent(getIntent())) {
			super.finish();
		} else if (currentPage != 0) {
			showMessages();
		} else {
			super.finish();
		}
	}
}
