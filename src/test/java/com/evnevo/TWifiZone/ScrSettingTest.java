/*
 * Tests the settings screen: picking values from its list dialogs, keeping them through AppConf,
 * and opening its information rows. choose taps a row, then clicks an item of the latest
 * AlertDialog by index. After AppTestSupport.reset and AppConf.load, a new screen must show the
 * same values, so they come from what was saved.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScrSettingTest {

	private static void choose(Scr_Setting setting, int row, int choice) {
		setting.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Indexes map to values: index 3 of the range dialog gives 3000 m and index 2 of the
		// interval dialog gives 10 minutes.
		shadowOf(dialog).clickOnItem(choice);
	}

	@Test
	public void rangeAndIntervalSurviveARestart() {
		Scr_Setting setting = Robolectric.setupActivity(Scr_Setting.class);
		choose(setting, R.id.item_1, 3);
		choose(setting, R.id.item_3, 2);
		assertEquals("3000 m", setting.txSearchRange.getText().toString());
		assertEquals("10 분", setting.txInterval.getText().toString());

		// The alerts were turned on: the auto-search receiver was asked to start.
		boolean started = false;
		// Scans every broadcast the app has sent; the choices above must have sent ACTION_INIT at
		// least once.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			started |= WifiZoneAutoSearchService.ACTION_INIT.equals(i.getAction());
		assertTrue(started);

		// Reset followed by AppConf.load makes the restarted screen show the stored settings.
		AppTestSupport.reset();
		AppConf.load(RuntimeEnvironment.getApplication());
		Scr_Setting restarted = Robolectric.setupActivity(Scr_Setting.class);
		assertEquals("3000 m", restarted.txSearchRange.getText().toString());
		assertEquals("10 분", restarted.txInterval.getText().toString());
	}

	@Test
	public void informationPagesOpen() throws Exception {
		Scr_Setting setting = Robolectric.setupActivity(Scr_Setting.class);
		setting.findViewById(R.id.item_4).performClick();
		Scr_AppUsage usage = AppTestSupport.next(setting, Scr_AppUsage.class);
		assertEquals("file:///android_asset/html/info.html", shadowOf(usage.web_view).getLastLoadedUrl());
		// Opening the asset proves the page loaded into the web view exists in the package, since
		// open throws when the file is missing.
		usage.getAssets().open("html/info.html").close();
		setting.findViewById(R.id.item_5).performClick();
		AppTestSupport.next(setting, Scr_TwifizoneUsage.class);
		// Each tap is checked through AppTestSupport.next against the screen class it should
		// start.
		setting.findViewById(R.id.info_group).performClick();
		AppTestSupport.next(setting, Scr_About.class);
	}
}
