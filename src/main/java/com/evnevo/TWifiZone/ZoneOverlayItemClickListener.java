/*
 * Callbacks from the zone overlay: popup clicks with the item id, and map drags.
 */
package com.evnevo.TWifiZone;

public interface ZoneOverlayItemClickListener {
	void onZoneOverlayItemClick(String t);
	void onZoneOverlayMapMove();
}
