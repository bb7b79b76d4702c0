package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.android.maps.MapView;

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
		AppTestSupport.reset();
	}

	@Test
	public void firstRunWithConsentShowsHotspotsNearThePlace() {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		assertTrue(AppConf.getLocationInfoAgreement());
		for (int i = 0; i < map.zoneOverlay.size(); i++) {
			POIData d = map.zones.get(map.zoneOverlay.getItem(i).id);
			assertTrue(d.getDistanceAsMeter(AppTestSupport.LAT, AppTestSupport.LON) < 1500);
		}
		assertEquals((int) (AppTestSupport.LAT * 1E6), map.myLocationOverlay.getLocation().getLatitudeE6());
	}

	@Test
	public void cancelledConsentEndsTheApp() {
		Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class).setup().get();
		Intent consent = shadowOf(intro).getNextStartedActivityForResult().intent;
		shadowOf(intro).receiveResult(consent, Activity.RESULT_CANCELED, consent);
		assertTrue(intro.isFinishing());
		// Only the consent screen was ever opened.
		assertEquals(Scr_Agreement.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	private static void tap(MapView v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void markerPopupOpensThatHotspot() {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		ZoneOverlayItem item = map.zoneOverlay.getItem(0);
		Point p = map.mapView.getProjection().toPixels(item.getPoint(), null);
		tap(map.mapView, p.x, p.y - 5);
		Point bubble = new Point(map.zoneOverlay.frame_b.centerX(), map.zoneOverlay.frame_b.centerY());
		tap(map.mapView, bubble.x, bubble.y);

		Intent detail = shadowOf(map).getNextStartedActivity();
		POIData d = (POIData) detail.getSerializableExtra("POIData");
		assertEquals(item.id, d.getId());
		assertEquals("iPass".equals(d.getProvider()) ? Scr_ZoneDetail_iPass.class.getName() : Scr_ZoneDetail.class.getName(),
				detail.getComponent().getClassName());
	}

	@Test
	public void movedMapSearchesItsCentreAndMarkersHide() {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		String before = map.zones.keySet().toString();
		long t = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 200, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 200, 0));
		assertEquals(View.VISIBLE, map.btnSearchPlace.getVisibility());
		assertTrue(map.mapView.getMapCenter().getLongitudeE6() > (int) (AppTestSupport.LON * 1E6));

		map.btnSearchPlace.performClick();
		AppTestSupport.waitFor(() -> !map.zones.keySet().toString().equals(before));

		map.btnHidePlace.performClick();
		assertFalse(map.zoneOverlay.getVisibility());
		assertEquals(View.VISIBLE, map.btnShowPlace.getVisibility());
		map.btnShowPlace.performClick();
		assertTrue(map.zoneOverlay.getVisibility());
	}

	@Test
	public void wifiOffIsOfferedAndRemembered() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		shadowOf(wm).setWifiModifiable(true);
		AppConf.setLocationInfoAgreement(true);
		AppConf.save(RuntimeEnvironment.getApplication());
		Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class).setup().get();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(wm.isWifiEnabled());
		assertTrue(AppConf.isWifiTurnOn());
		assertEquals(Scr_MainMap.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
