/*
 * Walks the navigation drawer of MainActivity. Each drawer item must replace the fragment in
 * conversation_main_layout and set the action-bar title and icon. One back press returns to the
 * plain messages page, and a second finishes the activity. page clicks an item and waits, and
 * assertBar checks the bar by searching its views. Further tests cover recreation on a page,
 * closing the drawer from home, and the caller-ID item's two targets.
 */
package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import the.nuntius.ui.ConversationFragment;
import the.nuntius.ui.settings.EmptyFragment;
import the.nuntius.ui.settings.SettingsFragment;
import the.nuntius.util.AppPreferences;

/** J3: the drawer opens from home, each item shows its page under its title, back leads home then out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	MainActivity main;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		main = Host.launch(MainActivity.class);
	}

	/**
	 * Clicks a drawer item, advances the main looper 500 ms so the drawer closes and the fragment
	 * transaction runs, then settles and returns the fragment now in the content area.
	 */
	Fragment page(View item) {
		item.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.settle();
		return main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
	}

	/** The title text and the icon drawn in the action bar. */
	void assertBar(int title, int icon) {
		// Passes if any TextView shows the title and any ImageView's drawable was created from the
		// icon resource, so extra views in the bar don't matter.
		boolean titled = false, iconed = false;
		for (View v : Host.find(main.getActionBarView(), TextView.class)) {
			titled |= main.getString(title).equals(((TextView) v).getText().toString());
		}
		for (View v : Host.find(main.getActionBarView(), ImageView.class)) {
			ImageView image = (ImageView) v;
			iconed |= image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon;
		}
		assertTrue("title " + main.getString(title), titled);
		assertTrue("icon", iconed);
	}

	@Test
	public void eachItemShowsItsPageAndBackReturnsToMessagesThenCloses() {
		assertBar(R.string.__drawer_messages, R.drawable.titlebar_logo_basic);

		ConversationFragment important = (ConversationFragment) page(Host.openDrawer(main).importantItem);
		// Choosing an item closes the drawer dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// conv_type 1 is the important page and 2 the blocked page; the plain messages page has no
		// arguments at all.
		assertEquals(1, important.getArguments().getInt("conv_type"));
		assertBar(R.string.__drawer_Important, R.drawable.titlebar_logo_important);

		ConversationFragment blocked = (ConversationFragment) page(Host.openDrawer(main).blockedItem);
		assertEquals(2, blocked.getArguments().getInt("conv_type"));
		assertBar(R.string.__drawer_Blocked, R.drawable.titlebar_logo_block);

		assertTrue(page(Host.openDrawer(main).settingItem) instanceof SettingsFragment);
		assertBar(R.string.__drawer_Setting, R.drawable.titlebar_logo_settings);

		assertTrue(page(Host.openDrawer(main).secretBoxItem) instanceof EmptyFragment);
		// The secret box page also sets main.popup.
		assertNotNull(main.popup);
		assertBar(R.string.__drawer_SecretBox, R.drawable.titlebar_logo_secret);

		// Four pages were visited, yet a single back returns straight to messages rather than to
		// the previous page.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Fragment messages = main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
		assertTrue(messages instanceof ConversationFragment);
		assertEquals(null, messages.getArguments());
		assertBar(R.string.__drawer_messages, R.drawable.titlebar_logo_basic);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// Back on the messages page leaves the activity.
		assertTrue(main.isFinishing());
	}

	/** Recreated (a rotation) on the blocked page, the page keeps its item and title, and back still leads to messages. */
	@Test
	public void aRecreatedPageKeepsItsItemAndBackOrder() {
		// A controller is built here because recreate needs it; it replaces the activity from
		// setUp.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		main = controller.get();
		page(Host.openDrawer(main).blockedItem);
		// recreate destroys the activity and builds a new one, so main must be read again.
		main = controller.recreate().get();
		Host.settle();
		assertBar(R.string.__drawer_Blocked, R.drawable.titlebar_logo_block);

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Fragment messages = main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
		assertEquals(null, messages.getArguments());
		assertBar(R.string.__drawer_messages, R.drawable.titlebar_logo_basic);
		assertFalse(main.isFinishing());
	}

	@Test
	public void homeClosesAnOpenDrawer() {
		Host.openDrawer(main);
		// Home while the drawer is open must close it, not reopen it.
		main.getActionBarView().homeContainer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void callerIdItemOpensTheBlockListWhenInstalledElseTheStorePage() {
		Host.openDrawer(main).callerIdItem.performClick();
		// With the caller-ID package absent, the item opens its store page.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=evberia.callgogolook2", store.getDataString());

		PackageInfo callerId = new PackageInfo();
		callerId.packageName = "evberia.callgogolook2";
		// Once a package of that name is installed, the same item opens its block list activity
		// instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(callerId);
		Host.openDrawer(main).callerIdItem.performClick();
		Intent blockList = shadowOf(main).getNextStartedActivity();
		assertEquals("evberia.callgogolook2.block.BlockListActivity", blockList.getComponent().getClassName());
	}
}
