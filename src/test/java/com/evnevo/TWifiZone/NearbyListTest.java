/*
 * Tests the nearby-hotspot list opened by the home map's second menu button, with HotspotServer
 * answering searches. Setup waits until the list has rows, so every test starts with results for
 * the first place. Distances are read back from each row's description text. Later tests ask for a
 * new fix with update_current_location_btn and then AppTestSupport.setPlace. They check that the
 * list changes, that it stays as it was, or that a network toast appears.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {
	HotspotServer server;
	Scr_SurroundingList list;
	ListView lv;

	@Before
	public void openFromHomeMap() throws Exception {
		AppTestSupport.reset();
		server = HotspotServer.start();
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		map.findViewById(R.id.menu_button_2).performClick();
		list = AppTestSupport.next(map, Scr_SurroundingList.class);
		lv = (ListView) list.findViewById(R.id.listview);
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
	}

	@After
	public void stopServer() {
		// networkFailureSaysSo stops the server itself and sets the field to null, so there is
		// nothing to stop here.
		if (server != null)
			server.stop();
	}

	private static double metres(ListAdapter a, int i) {
		TextView tv = (TextView) a.getView(i, null, null).findViewById(R.id.description_text);
		// Strips the unit so "123.4 meter" parses as 123.4; any other text throws
		// NumberFormatException and fails the test.
		return Double.parseDouble(tv.getText().toString().replace(" meter", ""));
	}

	@Test
	public void hotspotsWithinRangeNearestFirst() {
		ListAdapter a = lv.getAdapter();
		// Each distance must be below the configured search range and no smaller than the one
		// before, so the list runs nearest first.
		for (int i = 0; i < a.getCount(); i++) {
			assertTrue(metres(a, i) < AppConf.getSearchRange());
			if (i > 0)
				assertTrue(metres(a, i - 1) <= metres(a, i));
		}
	}

	@Test
	public void tapOpensDetail() {
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		TextView name = (TextView) lv.getAdapter().getView(0, null, null).findViewById(R.id.name_text);
		// The opened detail must get the first row's POIData, matched by the name shown in that
		// row.
		assertEquals(name.getText().toString(), ((POIData) detail.getSerializableExtra("POIData")).getName());
	}

	@Test
	public void refreshSearchesAroundTheNewFix() {
		int before = lv.getAdapter().getCount();
		list.findViewById(R.id.update_current_location_btn).performClick();
		// About 3.9 km north-east of the first place: other hotspots are near.
		AppTestSupport.setPlace(AppTestSupport.LAT + 0.03, AppTestSupport.LON + 0.025);
		// Only a changed count ends the wait, so two places with the same number of hotspots would
		// keep it waiting.
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() != before);
	}

	@Test
	public void refusedSearchKeepsTheList() {
		int before = lv.getAdapter().getCount();
		list.findViewById(R.id.update_current_location_btn).performClick();
		// Latitude 95 lies outside -90 to 90, so the search is refused; waiting for the progress
		// dialog to close ensures the list is checked after the attempt has ended.
		AppTestSupport.setPlace(95, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		AppTestSupport.waitFor(() -> !progress.isShowing());
		assertEquals(before, lv.getAdapter().getCount());
	}

	@Test
	public void networkFailureSaysSo() {
		// With the server stopped, the next search cannot connect, and network_error_warning must
		// appear as a toast.
		server.stop();
		server = null;
		list.findViewById(R.id.update_current_location_btn).performClick();
		AppTestSupport.setPlace(AppTestSupport.LAT, AppTestSupport.LON);
		String warning = list.getString(R.string.network_error_warning);
		AppTestSupport.waitFor(() -> warning.equals(ShadowToast.getTextOfLatestToast()));
	}
}
