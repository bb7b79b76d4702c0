/*
 * Robolectric tests walk the app from its intro screen, through consent, to the home map, with one
 * HotspotServer shared by the class. Each test first resets the static AppConf and LocationHelper
 * state, since those outlive a single activity. On the map the tests tap markers and the popup,
 * drag the map and press buttons, checking the markers against the same hotspot data file the
 * server reads. Exit paths are checked by turning System.exit into an exception, and by the
 * location listeners left after the map is destroyed.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.google.android.maps.MapView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Started once before all tests and stopped after the last one, so every test reads the same
	 * hotspot data.
	 */
	static HotspotServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HotspotServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void reset() {
		// AppConf and LocationHelper keep their state in statics across tests, so each test resets
		// them first.
		AppTestSupport.reset();
	}

	@Test
	public void firstRunWithConsentShowsHotspotsNearThePlace() throws Exception {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		assertTrue(AppConf.getLocationInfoAgreement());
		// The hotspots of the data file within the search range of the place, and no others.
		Set<String> near = new TreeSet<String>();
		// The expected set comes from the data file the server reads, kept to hotspots within 1000
		// of the place, the search range reset() sets.
		JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/hotspots.json")), "UTF-8"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			if (HotspotServer.distance(AppTestSupport.LAT, AppTestSupport.LON, h.getDouble("latitude"), h.getDouble("longitude")) <= 1000)
				near.add(h.getString("id"));
		}
		Set<String> shown = new TreeSet<String>();
		for (int i = 0; i < map.zoneOverlay.size(); i++)
			shown.add(map.zoneOverlay.getItem(i).id);
		assertEquals(near, shown);
		// (int) (37.5665 * 1E6) gives 37566500, the fix startToHomeMap gives.
		assertEquals((int) (AppTestSupport.LAT * 1E6), map.myLocationOverlay.getLocation().getLatitudeE6());
	}

	@Test
	public void cancelledConsentEndsTheApp() {
		Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class).setup().get();
		Intent consent = shadowOf(intro).getNextStartedActivityForResult().intent;
		// A cancelled consent result makes the intro finish rather than open the map.
		shadowOf(intro).receiveResult(consent, Activity.RESULT_CANCELED, consent);
		assertTrue(intro.isFinishing());
		// Only the consent screen was ever opened.
		assertEquals(Scr_Agreement.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// Each call takes the next started activity off the queue, so the consent screen comes
		// first and then nothing follows.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	private static void tap(MapView v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The down and up 50 ms apart at one point make a tap. Drawing into an offscreen bitmap
		// afterwards runs the map's overlays for what the tap changed.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void markerPopupOpensThatHotspot() {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		ZoneOverlayItem item = map.zoneOverlay.getItem(0);
		Point p = map.mapView.getProjection().toPixels(item.getPoint(), null);
		// The first tap lands 5 pixels above the marker's projected point, and the second hits the
		// centre of the overlay's frame_b.
		tap(map.mapView, p.x, p.y - 5);
		Point bubble = new Point(map.zoneOverlay.frame_b.centerX(), map.zoneOverlay.frame_b.centerY());
		tap(map.mapView, bubble.x, bubble.y);

		Intent detail = shadowOf(map).getNextStartedActivity();
		POIData d = (POIData) detail.getSerializableExtra("POIData");
		assertEquals(item.id, d.getId());
		// A hotspot whose provider is "iPass" opens Scr_ZoneDetail_iPass; any other provider opens
		// Scr_ZoneDetail.
		assertEquals("iPass".equals(d.getProvider()) ? Scr_ZoneDetail_iPass.class.getName() : Scr_ZoneDetail.class.getName(),
				detail.getComponent().getClassName());
	}

	@Test
	public void aMarkerForAnyKindAsReceived() throws Exception {
		POIData d = new POIData();
		// JSON with no kind leaves the marker's kind null.
		d.fromJSON(new JSONObject("{\"id\":\"1\",\"latitude\":37.5,\"longitude\":127.0}"));
		assertNull(d.getZoneOverlayItem().kind);
		// The test expects percent-escaped UTF-8 to be decoded, and "100%", which is not a full
		// escape, to be kept as given.
		d.setKind("%EA%B8%B0%ED%83%80");
		assertEquals("기타", d.getZoneOverlayItem().kind);
		d.setKind("100%");
		assertEquals("100%", d.getZoneOverlayItem().kind);
	}

	@Test
	public void movedMapSearchesItsCentreAndMarkersHide() {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		String before = map.zones.keySet().toString();
		long t = SystemClock.uptimeMillis();
		// Dragging from x 300 to x 20 moves the map 280 pixels left, so its centre moves east and
		// its longitude grows.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 200, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 200, 0));
		assertEquals(View.VISIBLE, map.btnSearchPlace.getVisibility());
		assertTrue(map.mapView.getMapCenter().getLongitudeE6() > (int) (AppTestSupport.LON * 1E6));

		map.btnSearchPlace.performClick();
		// The zone keys change once the search at the new centre returns.
		AppTestSupport.waitFor(() -> !map.zones.keySet().toString().equals(before));

		map.btnHidePlace.performClick();
		assertFalse(map.zoneOverlay.getVisibility());
		assertEquals(View.VISIBLE, map.btnShowPlace.getVisibility());
		map.btnShowPlace.performClick();
		assertTrue(map.zoneOverlay.getVisibility());
	}

	/** The exit dialog's 예 ends the process: a test catches that. */
	private static void exitBy(Runnable yes) {
		SecurityManager before = System.getSecurityManager();
		// checkExit turns System.exit into a SecurityException carrying the status, so exit(0)
		// gives "exit 0". The empty checkPermission lets every other check pass, and the old
		// manager is put back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {}
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			yes.run();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void wifiTurnedOnAtTheStartGoesOffAtTheExit() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		shadowOf(wm).setWifiModifiable(true);
		AppConf.setLocationInfoAgreement(true);
		// Saving the agreement ahead of time makes the intro skip consent and offer to turn Wi-Fi
		// on, since it starts off.
		AppConf.save(RuntimeEnvironment.getApplication());
		Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class).setup().get();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(wm.isWifiEnabled());
		// AppConf records that the app itself turned Wi-Fi on, and the exit turns it off only in
		// that case.
		assertTrue(AppConf.isWifiTurnOn());
		Scr_MainMap map = AppTestSupport.next(intro, Scr_MainMap.class);

		// Back asks first; 아니오 keeps the map, 예 turns the Wi-Fi the start turned on off again.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(map.isFinishing());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exitBy(() -> {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		});
		assertFalse(wm.isWifiEnabled());
		assertTrue(map.isFinishing());

		// The options menu's 종료 ends it too.
		Scr_MainMap again = Robolectric.buildActivity(Scr_MainMap.class).setup().get();
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(again).clickMenuItem(R.id.item_exit));
		assertTrue(again.isFinishing());
	}

	@Test
	public void closingTheMapReleasesTheLocationProvider() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// onDestroy is called directly, and every location listener the map registered must be
		// gone afterwards.
		map.onDestroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
