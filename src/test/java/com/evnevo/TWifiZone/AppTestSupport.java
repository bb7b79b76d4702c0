package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app from its launcher as a user would, for the tests. */
public class AppTestSupport {
	/**
	 * The place the home map is given its fix at, in degrees.
	 */
	public static final double LAT = 37.5665, LON = 126.9780;

	/** Puts back what a test run left in the app's process-wide state. */
	public static void reset() {
		// These are the settings the tests count on, e.g. the 1000 m range
		// firstRunWithConsentShowsHotspotsNearThePlace checks against.
		AppConf.setLocationInfoAgreement(false);
		AppConf.setAd_agreement(false);
		AppConf.setSearchRange(1000);
		AppConf.setWifiZoneAutoSearchInterval(0);
		LocationHelper h = LocationHelper.instance();
		h.context = null;
		h.useHPS = false;
		// Otherwise listeners of screens from earlier tests would still receive the next fix.
		h.locationListener.clear();
		h.lastWellKnownLocation = null;
	}

	/** Runs the main looper until the condition holds, for work that other threads post. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds by failing the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs what other threads posted to the main looper; the short sleep gives
			// those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when another screen was started, then builds the expected one from that
		// intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static Location place(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Stamped with the current time, as a fresh fix from the device would be.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** A hotspot of the stand-in's data file, as the app reads it from the server. */
	public static POIData hotspot(String id) throws Exception {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/hotspots.json")), "UTF-8"));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				POIData d = new POIData();
				d.fromJSON(all.getJSONObject(i));
				return d;
			}
		}
		throw new IllegalArgumentException(id);
	}

	/** Gives the location helper's provider a fix, as the device would. */
	public static void setPlace(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Uses the helper's own provider, so the fix reaches the listener it registered.
		shadowOf(lm).simulateLocation(place(LocationHelper.instance().locationProvider, lat, lon));
	}

	/** Launcher, first-run consent with both items, on to the home map with a fix at LAT, LON. */
	public static Scr_MainMap startToHomeMap() {
		return startToHomeMap(true);
	}

	/** As above; without a place given, the home map waits for the fix the app finds itself. */
	public static Scr_MainMap startToHomeMap(boolean givePlace) {
		Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class).setup().get();
		Intent consent = shadowOf(intro).getNextStartedActivityForResult().intent;
		Scr_Agreement agreement = Robolectric.buildActivity(Scr_Agreement.class, consent).setup().get();
		agreement.tvOk.performClick();
		// The agreement's result goes back to the intro as the system would deliver it.
		shadowOf(intro).receiveResult(consent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
		Scr_MainMap map = next(intro, Scr_MainMap.class);
		if (givePlace)
			setPlace(LAT, LON);
		// The map counts as ready once it shows at least one hotspot; without a given place this
		// waits for the app's own fix.
		waitFor(() -> map.zoneOverlay.size() > 0);
		return map;
	}
}
