/*
 * Map item that adds three strings to the base OverlayItem: id goes to the click listener, kind
 * picks the popup icon, and provider picks the marker set.
 */
package com.evnevo.TWifiZone;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class ZoneOverlayItem extends OverlayItem {
    
	public String  id;
	public String  kind;
	public String  provider;
    
    public ZoneOverlayItem(GeoPoint  point, String title, String snippet, String id, String kind, String provider) {
        super(point, title, snippet);
        this.id = id;
        this.kind= kind;
        this.provider = provider;
    }
}
