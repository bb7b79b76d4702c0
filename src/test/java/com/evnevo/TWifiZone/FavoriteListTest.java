/*
 * Tests the saved-places screen reached through the home map's third menu button. Setup saves
 * hotspot Z0002 as a favourite from its detail screen. Each test therefore begins with one row in
 * listview, the saved tab, and one in FavoriteDatabase; listview2 under the body2 tab holds the
 * alert history. deleteFirstRow drives delete mode as a user would and asserts the row's delete
 * button is visible before tapping it.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {
	HotspotServer server;
	Scr_MainMap map;

	@Before
	public void start() throws Exception {
		AppTestSupport.reset();
		server = HotspotServer.start();
		map = AppTestSupport.startToHomeMap();
		ZoneDetailScrExecuter.start(map, AppTestSupport.hotspot("Z0002"));
		// Tapping add_favorite_btn is what stores Z0002 in FavoriteDatabase; the tests rely on
		// this single saved row.
		AppTestSupport.next(map, Scr_ZoneDetail.class).findViewById(R.id.add_favorite_btn).performClick();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Scr_FavoriteList openFavorites() {
		map.findViewById(R.id.menu_button_3).performClick();
		return AppTestSupport.next(map, Scr_FavoriteList.class);
	}

	/** Turns on delete mode and taps the delete button of the list's first row. */
	private static void deleteFirstRow(Scr_FavoriteList screen, ListView list) {
		screen.findViewById(R.id.delete_item_btn).performClick();
		// The row is built straight from the adapter, so the check does not depend on the list
		// having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_btn).getVisibility());
		row.findViewById(R.id.delete_btn).performClick();
	}

	@Test
	public void savedPlaceOpensAndDeletes() {
		Scr_FavoriteList screen = openFavorites();
		ListView saved = (ListView) screen.findViewById(R.id.listview);
		assertEquals(1, saved.getAdapter().getCount());
		saved.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The detail intent carries the hotspot under the extra POIData; its id shows which saved
		// row was opened.
		assertEquals("Z0002", ((POIData) detail.getSerializableExtra("POIData")).getId());

		deleteFirstRow(screen, saved);
		assertEquals(0, saved.getAdapter().getCount());
		// Deleting from the list also removes the row from FavoriteDatabase, not just from the
		// adapter.
		assertEquals(0, FavoriteDatabase.instance().fetchAllData().getCount());
	}

	@Test
	public void historyDeleteLeavesSavedPlaces() throws Exception {
		AutoSearchHistory history = new AutoSearchHistory();
		history.add(AppTestSupport.hotspot("Z0004"));
		history.add(AppTestSupport.hotspot("Z0005"));
		// Saved as Z0004 then Z0005; the screen lists the newest first, so its first row is Z0005.
		history.save(map);

		Scr_FavoriteList screen = openFavorites();
		screen.findViewById(R.id.body2).performClick();
		ListView alerts = (ListView) screen.findViewById(R.id.listview2);
		assertEquals(View.VISIBLE, alerts.getVisibility());
		// The newest entry is on top.
		deleteFirstRow(screen, alerts);

		assertEquals(1, alerts.getAdapter().getCount());
		// The history delete leaves the saved tab's one row, and only Z0005, looked up by its MAC,
		// is gone from the stored history.
		assertEquals(1, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
		history.load(map);
		assertEquals(1, history.size());
		assertNull(history.findByBSSID(AppTestSupport.hotspot("Z0005").getMacAddress()));

		// Changing tab ends delete mode as Done does.
		screen.findViewById(R.id.body1).performClick();
		screen.findViewById(R.id.body2).performClick();
		assertNotEquals(View.VISIBLE, alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.delete_btn).getVisibility());
	}
}
