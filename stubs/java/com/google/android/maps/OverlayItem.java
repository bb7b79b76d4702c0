/*
 * Stand-in for the old Google Maps add-on (com.google.android.maps), which cannot be had here.
 * Only the members the app calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** A titled point with an optional marker of its own. */
public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * Ignores stateBitset. The add-on applies it as the marker's drawable state.
	 */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
