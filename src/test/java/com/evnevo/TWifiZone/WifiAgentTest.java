/*
 * Tests how the app gets its position from the bundled WifiAgent. Shadowed Wi-Fi scans supply
 * access points, LocationServer answers lookups, and results reach LocationHelper's listener.
 * phone() sets up a subscriber, a GSM cell and an active Wi-Fi network before each test. sees()
 * sets the scan list, and request() asks LocationHelper for a fix and returns the first entry
 * gathered in outcomes, a Location or a LocationHelperException. After each test both servers are
 * stopped and the agent is closed.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.maps.GeoPoint;
import com.skt.wifiagent.WifiAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.HotspotServer;
import standin.LocationServer;

/** The app's position from the bundled Wi-Fi agent and the location server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiAgentTest {
	HotspotServer hotspots;
	LocationServer locations;
	Application app;
	/**
	 * Filled by listener and by the refused caller's callback; tests clear it before a request and
	 * read the first or last entry.
	 */
	final List<Object> outcomes = new ArrayList<Object>();

	@Before
	public void phone() throws Exception {
		AppTestSupport.reset();
		hotspots = HotspotServer.start();
		locations = LocationServer.start();
		app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Operator, country, subscriber id and cell give the agent a phone to describe;
		// outcomesOfRequests later changes the subscriber id and expects refusal.
		shadowOf(tm).setNetworkOperator("45005");
		shadowOf(tm).setNetworkCountryIso("kr");
		shadowOf(tm).setSubscriberId("450051234567890");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1, 0x1234);
		shadowOf(tm).setCellLocation(cell);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is the active network by default; the MMS test replaces it with mobile data.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stop() throws Exception {
		hotspots.stop();
		// outcomesOfRequests may leave locations null after stopping it.
		if (locations != null)
			locations.stop();
		HPSHelper.getAgent().closeWifiAgent();
	}

	private void sees(String... bssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Levels fall by 10 dBm per address in the order given: -50, -60, -70 and so on, so the
		// first address is the strongest.
		int level = -50;
		for (String bssid : bssids) {
			ScanResult r = new ScanResult();
			r.BSSID = bssid;
			r.SSID = "ap";
			r.level = level;
			level -= 10;
			results.add(r);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
	}

	/** Listens to the location helper as the screens do. */
	private final LocationHelperListener listener = new LocationHelperListener() {
		public void onLocationChanged(Location location) { outcomes.add(location); }
		public void onLocationHelperException(LocationHelperException e) { outcomes.add(e); }
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private Object request() {
		outcomes.clear();
		// True means the request was accepted; the outcome comes later through the listener, so
		// the method waits for outcomes to fill and returns the first entry.
		assertTrue(LocationHelper.instance().updateCurrentLocation(null));
		AppTestSupport.waitFor(() -> !outcomes.isEmpty());
		return outcomes.get(0);
	}

	@Test
	public void homeMapCentresOnTheAgentsPosition() {
		sees("00:25:a6:10:00:01", "00:25:a6:10:00:02", "00:25:a6:10:00:03", "00:11:22:33:44:55");
		Scr_MainMap map = AppTestSupport.startToHomeMap(false);
		GeoPoint centre = map.mapView.getMapCenter();
		// The mean of the three known access points weighted by power (-50, -60, -70 dBm).
		assertEquals(37.566832, centre.getLatitudeE6() / 1E6, 0.00003);
		assertEquals(126.977523, centre.getLongitudeE6() / 1E6, 0.00003);
		assertTrue(locations.received.contains(0xBB12));
	}

	@Test
	public void outcomesOfRequests() throws Exception {
		sees("00:25:a6:10:00:01");
		AppTestSupport.startToHomeMap(false);
		// From here on, LocationHelper's results go to listener and are recorded in outcomes.
		LocationHelper.instance().setLocationListener(listener, new Handler());

		sees("00:25:a6:20:00:01", "00:25:a6:20:00:02");
		// Two known access points at -50 and -60 dBm give this fix.
		Location at = (Location) request();
		assertEquals(37.498064, at.getLatitude(), 0.00003);
		assertEquals(127.027664, at.getLongitude(), 0.00003);

		// Unknown access points: the server answers not found, the agent reason 5.
		sees("00:11:22:33:44:55");
		assertTrue(request() instanceof LocationHelperException);
		assertEquals("위치정보 서버에서 위치측정을 실패하였습니다.", ShadowToast.getTextOfLatestToast());

		// A second request while one runs is refused.
		sees("00:25:a6:10:00:04");
		outcomes.clear();
		assertTrue(LocationHelper.instance().updateCurrentLocation(null));
		assertFalse(LocationHelper.instance().updateCurrentLocation(null));
		assertEquals("현재 위치 조회중입니다.", ShadowToast.getTextOfLatestToast());
		// Another caller refused meanwhile hears nothing: the running request keeps its listener.
		assertFalse(HPSHelper.getAgent().requestLocationResult("other", null, 0,
				(reason, lat, lon, accuracy, fixType, errorCause, wlsCode, numAp, numUsedAp, cid) -> outcomes.add("other")));
		// Waits until the running request delivers a Location, then confirms the refused caller's
		// callback never added "other".
		AppTestSupport.waitFor(() -> outcomes.size() > 0 && outcomes.get(outcomes.size() - 1) instanceof Location);
		assertFalse(outcomes.contains("other"));

		// No server: the connection fails and the listener hears of it.
		locations.stop();
		locations = null;
		// With the server gone the request is still accepted, but it ends in a
		// LocationHelperException.
		assertTrue(request() instanceof LocationHelperException);

		locations = LocationServer.start();
		// The restarted server answers for the single access point 00:25:a6:10:00:04 with this
		// fix.
		at = (Location) request();
		assertEquals(37.5652, at.getLatitude(), 0.00003);
		assertEquals(126.9768, at.getLongitude(), 0.00003);

		// Another network's subscriber is refused, and the locks taken for the request are let go.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("450081234567890");
		assertFalse(LocationHelper.instance().updateCurrentLocation(null));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void eachRequestOverTheMmsNetworkWaitsForItsConnection() {
		sees("00:25:a6:10:00:01");
		AppTestSupport.startToHomeMap(false);
		LocationHelper.instance().setLocationListener(listener, new Handler());
		// Mobile data is the active network while the Wi-Fi is also connected: the agent brings
		// up the MMS network and goes on once it is connected.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A CONNECTIVITY_ACTION carrying a connected TYPE_MOBILE_MMS network, which is the event
		// each request waits for.
		Intent mmsUp = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_MMS, 0, true,
						NetworkInfo.State.CONNECTED));
		// Two rounds show that the second request also waits for a connection event of its own and
		// is released by it.
		for (int i = 0; i < 2; i++) {
			outcomes.clear();
			assertTrue(LocationHelper.instance().updateCurrentLocation(null));
			AppTestSupport.waitFor(() -> {
				// The broadcast is re-sent on every poll, since a single send made before the
				// agent starts listening would go unheard.
				app.sendBroadcast(mmsUp);
				return !outcomes.isEmpty();
			});
			assertTrue(outcomes.get(0) instanceof Location);
		}
	}

	@Test
	public void aServerNameThatDoesNotResolveGoesOnWithTheLastAddressAndTheScan() throws Exception {
		sees("00:25:a6:10:00:01");
		AppTestSupport.startToHomeMap(false);
		LocationHelper.instance().setLocationListener(listener, new Handler());
		sees("00:25:a6:20:00:01", "00:25:a6:20:00:02");
		outcomes.clear();
		assertTrue(HPSHelper.getAgent().requestLocationResult("test", null, 0, 1, "unknown.invalid",
				LocationServer.PORT_LOC, LocationHelper.instance()));
		// The lookup fails before the scan's results are delivered.
		Thread.sleep(500);
		AppTestSupport.waitFor(() -> !outcomes.isEmpty());
		Location at = (Location) outcomes.get(0);
		// The fix equals the one from the same two access points in outcomesOfRequests, so the
		// request still reached the server.
		assertEquals(37.498064, at.getLatitude(), 0.00003);
		assertEquals(127.027664, at.getLongitude(), 0.00003);
	}
}
