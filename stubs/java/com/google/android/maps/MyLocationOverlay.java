/*
 * Stand-in for the old Google Maps add-on (com.google.android.maps), which cannot be had here.
 * Only the members the app calls; no tiles are drawn.
 */
package com.google.android.maps;

/** The add-on's own location overlay; the app only declares a field of this type. */
public class MyLocationOverlay extends Overlay {
}
