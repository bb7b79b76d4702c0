/*
 * Stand-in for the old Google Maps add-on (com.google.android.maps), which cannot be had here.
 * Only the members the app calls; no tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
