/*
 * Map overlay that draws a single marker drawable at a GeoPoint that can be set, and draws nothing
 * while that point is null. The marker is anchored at its bottom center. The constructor works out
 * offsets of minus half the width and minus the full height. Each draw projects the point to
 * screen pixels and shifts the bounds by those offsets.
 */
package com.evnevo.TWifiZone;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class TWZMyLocationOverlay extends Overlay {

	GeoPoint location;
	Drawable marker;
	Rect marker_bounds;
	int marker_offset_x;
	int marker_offset_y;
	
	public TWZMyLocationOverlay(Drawable marker) {
		this.marker = marker;
		marker_bounds = new Rect(0, 0, marker.getMinimumWidth(), marker.getMinimumHeight());
        // For a 20×30 marker the offsets are -10 and -30. A point projected to pixel (100, 200)
        // then gives bounds (90, 170)–(110, 200), so the marker's bottom center sits on the point.
        marker_offset_x = (-marker.getMinimumWidth()/2);
        marker_offset_y = -marker.getMinimumHeight();
        this.marker.setBounds(marker_bounds);
	}
	
	@Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        if (location != null)
        {
            Projection mapProjection = mapView.getProjection();
            Point p = new Point();
            mapProjection.toPixels(location, p);
            // offsetTo resets the rectangle's origin on every draw, so the fixed offsets never
            // build up across frames.
            marker_bounds.offsetTo(p.x, p.y);
            marker_bounds.offset(marker_offset_x, marker_offset_y);
            marker.setBounds(marker_bounds);
            
            marker.draw(canvas);
        }
    }

	public GeoPoint getLocation() {
		return location;
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
	}
}
