/*
 * Exercises the auto-search alerts under Robolectric. Broadcasts stand in for system events, and a
 * shadowed Wi-Fi manager supplies scan results. The two AutoSearchHistory files, the default one
 * and received_poi.dat, are read back to see what the receiver recorded. Each test starts from
 * AppTestSupport.reset() with a fresh HotspotServer, and the service's static running flag is set
 * true first. Alerts are read from the notification manager under id 1, where null means none is
 * showing.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class AutoSearchTest {
	HotspotServer server;
	Application app;

	@Before
	public void start() throws Exception {
		AppTestSupport.reset();
		// Set before every test, because most tests never broadcast ACTION_INIT yet still expect
		// scans to be recorded and alerted.
		WifiZoneAutoSearchService.running = true;
		server = HotspotServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Queues the intent to registered receivers, then drains the main looper, so receiver work
	 * posted to the main thread has run before the caller asserts.
	 */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's Wi-Fi sees one access point, and says so. */
	private void scan(String bssid) {
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		r.SSID = "T wifi zone";
		// Replaces the shadow's scan list with this one result, then broadcasts
		// SCAN_RESULTS_AVAILABLE_ACTION the way the platform does after a scan.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(r));
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	}

	/**
	 * Returns h after loading it from the app's storage, so a new history can be built and read in
	 * one expression.
	 */
	private AutoSearchHistory load(AutoSearchHistory h) {
		h.load(app);
		return h;
	}

	/**
	 * Null means no alert was raised or it has already been cleared.
	 */
	private Notification alert() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void alertFromInitToTheSavedPlacesScreen() throws Exception {
		AppConf.setLocationInfoAgreement(true);
		// The interval is in seconds: 600 becomes an alarm interval of 600000 ms once ACTION_INIT
		// is handled.
		AppConf.setWifiZoneAutoSearchInterval(600);
		AppConf.save(app);
		broadcast(WifiZoneAutoSearchService.ACTION_INIT);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(600000, shadowOf(am).peekNextScheduledAlarm().interval);

		AppTestSupport.setPlace(AppTestSupport.LAT, AppTestSupport.LON);
		// After the fix, the receiver fills received_poi.dat with nearby hotspots; waiting for it
		// to be non-empty keeps the scan below from running before there is anything to match.
		AppTestSupport.waitFor(() -> load(new AutoSearchHistory("received_poi.dat")).size() > 0);

		// Same first 10 hex digits as Z0001's 00:1a:2b:00:00:00.
		scan("00:1A:2B:00:00:7F");
		// The matched hotspot is appended to the history, and the alert's content intent carries
		// ENTERING_WITH_NOTIFICATION for the intro screen to act on.
		assertEquals("Z0001", load(new AutoSearchHistory()).getData().get(0).getId());
		Intent open = shadowOf(alert().contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("ENTERING_WITH_NOTIFICATION", false));

		// Starting the intro from the alert's intent clears the notification and moves on to
		// Scr_FavoriteList, whose listview2 holds the one history entry.
		Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class, open).setup().get();
		assertNull(alert());
		Scr_FavoriteList saved = AppTestSupport.next(intro, Scr_FavoriteList.class);
		assertEquals(1, ((android.widget.ListView) saved.findViewById(R.id.listview2)).getAdapter().getCount());

		assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
		// ACTION_FIN must both cancel every scheduled alarm and empty received_poi.dat.
		broadcast(WifiZoneAutoSearchService.ACTION_FIN);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertEquals(0, load(new AutoSearchHistory("received_poi.dat")).size());
	}

	@Test
	public void onlyTheFirstTenHexDigitsMatchAndAHotspotAlertsOnce() throws Exception {
		AutoSearchHistory received = new AutoSearchHistory("received_poi.dat");
		received.add(AppTestSupport.hotspot("Z0002"));
		received.add(AppTestSupport.hotspot("Z0003"));
		received.save(app);
		// 00:1a:2b:01:26:5b differs from Z0002's 00:1a:2b:01:25:xx in the tenth hex digit (6
		// against 5), so nothing matches and no alert shows; 00:1a:2b:01:25:00 then matches on all
		// ten.
		scan("00:1a:2b:01:26:5b");
		assertEquals(0, load(new AutoSearchHistory()).size());
		assertNull(alert());
		scan("00:1a:2b:01:25:00");
		assertEquals(1, load(new AutoSearchHistory()).size());
		assertNotNull(alert());

		// Seen again after another one: no new alert, and it moves to the end of the history.
		scan("00:1a:2b:02:4a:b6");
		// Clearing the alert first lets the null check below prove that the repeat sighting of
		// Z0002 posted nothing new, instead of still seeing the earlier alert.
		WifiZoneAutoSearchService.instance().cancelNotification(app);
		scan("00:1a:2b:01:25:00");
		assertNull(alert());
		List<POIData> history = load(new AutoSearchHistory()).getData();
		assertEquals(2, history.size());
		// Order is oldest first: Z0002 was re-added after Z0003, so the list reads Z0003, Z0002,
		// with no duplicate.
		assertEquals("Z0003", history.get(0).getId());
		assertEquals("Z0002", history.get(1).getId());
	}

	@Test
	public void historyKeepsTheLatestHundred() throws Exception {
		AutoSearchHistory history = new AutoSearchHistory();
		// Fills the history to 100 entries, old0 to old99, each with its own MAC from
		// aa:bb:cc:dd:00:00 to aa:bb:cc:dd:63:00, so every one stays a separate entry.
		for (int i = 0; i < 100; i++) {
			POIData p = AppTestSupport.hotspot("Z0001");
			p.setId("old" + i);
			p.setMacAddress(String.format("aa:bb:cc:dd:%02x:00", i));
			history.add(p);
		}
		history.save(app);
		AutoSearchHistory received = new AutoSearchHistory("received_poi.dat");
		received.add(AppTestSupport.hotspot("Z0003"));
		received.save(app);

		scan("00:1a:2b:02:4a:b6");
		history = load(new AutoSearchHistory());
		// Adding Z0003 as the 101st entry drops old0, the oldest, so the size stays 100 with old1
		// at index 0 and Z0003 at index 99.
		assertEquals(100, history.size());
		assertEquals("old1", history.getData().get(0).getId());
		assertEquals("Z0003", history.getData().get(99).getId());
	}

	@Test
	public void bootStartsOnlyWithAnInterval() {
		// With no interval saved, boot schedules nothing; after 300 seconds is saved, the same
		// broadcast schedules an alarm with a 300000 ms interval.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(am).getNextScheduledAlarm());

		AppConf.setWifiZoneAutoSearchInterval(300);
		AppConf.save(app);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(300000, shadowOf(am).getNextScheduledAlarm().interval);
	}

	@Test
	public void savedHotspotOpensItsDetailAfterLoading() throws Exception {
		AutoSearchHistory history = new AutoSearchHistory();
		history.add(AppTestSupport.hotspot("Z0006"));
		history.save(app);
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		map.findViewById(R.id.menu_button_3).performClick();
		Scr_FavoriteList saved = AppTestSupport.next(map, Scr_FavoriteList.class);
		// The body2 tab shows listview2, the alert history; tapping its first row starts
		// Scr_ZoneDetail_iPass, whose fields are filled from Z0006.
		saved.findViewById(R.id.body2).performClick();
		((android.widget.ListView) saved.findViewById(R.id.listview2)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(saved).getNextStartedActivity();
		assertEquals(Scr_ZoneDetail_iPass.class.getName(), intent.getComponent().getClassName());
		Scr_ZoneDetail_iPass detail = Robolectric.buildActivity(Scr_ZoneDetail_iPass.class, intent).setup().get();
		assertEquals("iPass", ((TextView) detail.findViewById(R.id.provider_text)).getText().toString());
		assertEquals("iPass Hotspot 6", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		assertEquals("서울특별시 중구 세종대로 105", ((TextView) detail.findViewById(R.id.address_text)).getText().toString());
	}
}
