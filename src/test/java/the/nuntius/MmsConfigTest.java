package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40: the carrier MMS settings that the app reads at start come from res/xml/mms_config.xml. */
@RunWith(RobolectricTestRunner.class)
public class MmsConfigTest {

	/**
	 * Needs no Host.setUp, since only the application start is involved.
	 */
	@Test
	public void startReadsTheCarrierSettingsFromMmsConfig() {
		// MmsApp.onCreate has run: uaProfUrl has no default, so only the file can give it.
		assertEquals("http://www.example.com/uaprof.xml", MmsConfig.getUaProfUrl());
		assertEquals("x-wap-profile", MmsConfig.getUaProfTagName());
		// 307200 = 300 × 1024 bytes.
		assertEquals(307200, MmsConfig.getMaxMessageSize());
		assertEquals(40, MmsConfig.getMaxSubjectLength());
		assertTrue(MmsConfig.isMmsEnabled());
		// Empty elements clear their setting; a negative text size falls back to 2000.
		assertEquals(null, MmsConfig.getHttpParams());
		assertEquals(2000, MmsConfig.getMaxMessageTextSize());
	}
}
