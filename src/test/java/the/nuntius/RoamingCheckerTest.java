package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40: the carrier MMS settings that the app reads at start come from res/xml/mms_config.xml. */
@RunWith(RobolectricTestRunner.class)
public class RoamingCheckerTest {

	@Test
	public void startReadsTheCarrierSettingsFromMmsConfig() {
		// MmsApp.onCreate has run: uaProfUrl has no default, so only the file can give it.
		assertEquals("http://www.example.com/uaprof.xml", RoamingChecker.getUaProfUrl());
		assertEquals("x-wap-profile", RoamingChecker.getUaProfTagName());
		assertEquals(307200, RoamingChecker.getMaxMessageSize());
		assertEquals(40, RoamingChecker.getMaxSubjectLength());
		assertTrue(RoamingChecker.isMmsEnabled());
		// Empty elements clear their setting; a negative text size falls back to 2000.
		assertEquals(null, RoamingChecker.getHttpParams());
		assertEquals(2000, RoamingChecker.getMaxMessageTextSize());
	}
}
