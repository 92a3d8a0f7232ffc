/*
 * Tests WCApiManager caller-ID lookups against a local CallerIdServer from Host, which knows one
 * number and counts token exchanges and searches. setUp clears any saved token, so each test
 * starts with an exchange, and tearDown stops the server. lookUp appends each callback's answer to
 * a shared list and waits with until. until settles the main looper up to 100 times, each settle
 * idling and sleeping about 400 ms in all, so background work and callbacks can complete.
 */
package com.evberia.whoscallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.whoscallsdk.net.WCSearchCallback;
import com.evberia.whoscallsdk.object.WCSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.stub.CallerIdServer;
import the.nuntius.ui.ConversationItem;
import the.nuntius.util.AppPreferences;

/** J13: caller-ID names through the SDK and the server stand-in; token, error and cache rules. */
@RunWith(RobolectricTestRunner.class)
public class WCApiManagerTest {

	CallerIdServer server;
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * One entry per callback, in arrival order: a WCSearchResult or an Integer error code.
	 */
	List<Object> answers = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		server = Host.startCallerIdServer();
		server.put("+15551230001", "Bob Lee");
		SdkUtils.saveAccessToken(context, null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void until(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Host.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Looks the number up and waits for the answer: a WCSearchResult or the error code. */
	Object lookUp(String number) {
		int before = answers.size();
		WCApiManager.getInstance(context).whoscallSearch(number, "us", "en_US", new WCSearchCallback() {
			@Override
			public void onSuccess(WCSearchResult result) {
				answers.add(result);
			}

			@Override
			public void onError(int code) {
				answers.add(code);
			}
		});
		until(() -> answers.size() > before);
		// Reads the entry at the size taken before the call, so answers from earlier lookups are
		// skipped.
		return answers.get(before);
	}

	@Test
	public void listRowOfAnUnknownNumberShowsTheServersName() {
		Host.receive("+15551230001", "Hi, it's Bob", 1700000000000L);
		Host.receive("+15551230002", "Who am I?", 1700000100000L);
		MainActivity main = Host.launch(MainActivity.class);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Both rows trigger a search; the extra settle lets the results reach the rows.
		until(() -> server.searches >= 2);
		Host.settle();

		List<String> names = new ArrayList<String>();
		for (View row : Host.find(list, ConversationItem.class)) {
			names.add(Host.text(row, R.id.from));
			if (Host.text(row, R.id.from).equals("Bob Lee")) {
				// Bob's row must also show a visible initial, "B".
				TextView initial = (TextView) Host.find(row, TextView.class).stream()
						.filter(v -> v.getVisibility() == View.VISIBLE && "B".equals(((TextView) v).getText().toString()))
						.findFirst().orElse(null);
				assertTrue(initial != null);
			}
		}
		assertTrue(names.toString(), names.contains("Bob Lee"));
		assertTrue(names.toString(), names.contains("+15551230002"));
		// Both searches share a single token exchange.
		assertEquals(1, server.exchanges);
	}

	@Test
	public void answersAreCachedButErrorsAreNot() {
		server.failStatus = 500;
		// The 500 becomes the code from ApiResponse.toErrorCode; the next lookup of the same
		// number still reaches the server, so errors are not cached.
		assertEquals(ApiResponse.toErrorCode(500), lookUp("+15551230001"));
		server.failStatus = 0;
		WCSearchResult result = (WCSearchResult) lookUp("+15551230001");
		assertEquals(WCSearchResult.SOURCE_SERVER, result.getSource());
		assertEquals("Bob Lee", result.getName());
		// Recorded to prove that the repeat lookup is answered from the cache without a search.
		int searches = server.searches;

		result = (WCSearchResult) lookUp("+15551230001");
		assertEquals(WCSearchResult.SOURCE_CACHE, result.getSource());
		assertEquals("Bob Lee", result.getName());
		assertEquals(searches, server.searches);
		// An unknown number succeeds with an empty name rather than an error.
		assertEquals("", ((WCSearchResult) lookUp("+15551239999")).getName());
	}

	@Test
	public void tokenIsExchangedAgainWhenItExpiresOrTheServerRefusesIt() throws Exception {
		server.tokenSeconds = 2;
		lookUp("+15551230001");
		assertEquals(1, server.exchanges);
		// 2100 ms passes the 2-second token life, so the next lookup must exchange again.
		Thread.sleep(2100);
		lookUp("+15551230002");
		assertEquals(2, server.exchanges);

		// a token the server does not know: 401, one new exchange, the lookup repeated
		SdkUtils.saveAccessToken(context, "stale", String.valueOf(System.currentTimeMillis() / 1000L + 3600));
		int searches = server.searches;
		server.put("+15551230003", "Carol Diaz");
		assertEquals("Carol Diaz", ((WCSearchResult) lookUp("+15551230003")).getName());
		assertEquals(3, server.exchanges);
		// Two searches: the refused one and the repeat after the new token.
		assertEquals(searches + 2, server.searches);
	}

	@Test
	public void sdkPreferencesAreStoredEncrypted() {
		SdkUtils.saveAccessToken(context, "token-123", "4102444800");
		String stored = context.getSharedPreferences("whoscallSDK", Context.MODE_PRIVATE).getString("whoscallSDK_accessToken", null);
		// The plain token must not appear in the stored preference.
		assertFalse(stored.contains("token-123"));
		assertEquals("token-123", ApiResponse.decrypt(SdkUtils.cipherKey, stored));
		assertFalse("token-123".equals(ApiResponse.decrypt("another key", stored)));
		// Input that was never encrypted decrypts to null.
		assertNull(ApiResponse.decrypt(SdkUtils.cipherKey, "not a stored value"));
		assertEquals("token-123", SdkUtils.getAccessToken(context));
	}
}
