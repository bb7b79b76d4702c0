/*
 * Checks that AppConf.save writes the agreements, search range and auto-search interval to the
 * app's storage, and that load puts them back into the static settings. Between the two calls
 * every setting is overwritten, so the asserts can pass only if load read the saved values.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfTest {

	@Test
	public void saveThenLoadGivesBackTheSettings() {
		Context context = RuntimeEnvironment.getApplication();
		AppConf.setLocationInfoAgreement(true);
		AppConf.setAd_agreement(true);
		AppConf.setSearchRange(3000);
		AppConf.setWifiZoneAutoSearchInterval(600);
		AppConf.save(context);

		AppConf.setLocationInfoAgreement(false);
		AppConf.setAd_agreement(false);
		AppConf.setSearchRange(1000);
		AppConf.setWifiZoneAutoSearchInterval(0);
		AppConf.load(context);

		assertTrue(AppConf.getLocationInfoAgreement());
		assertTrue(AppConf.isAd_agreement());
		// The delta of 0 makes this the double overload, so 3000 must come back exactly.
		assertEquals(3000, AppConf.getSearchRange(), 0);
		assertEquals(600, AppConf.getWifiZoneAutoSearchInterval());
	}
}
