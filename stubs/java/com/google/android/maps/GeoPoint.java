/*
 * Stand-in for the old Google Maps add-on (com.google.android.maps), which cannot be had here.
 * Only the members the app calls; no tiles are drawn.
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
