/*
 * Shows zone items as map markers and draws a popup bubble for the one selected. Items live in
 * mOverlays, and after each change populate() makes the base ItemizedOverlay read them again
 * through size() and createItem(). A tap (onTap) or selectItem marks one item pressed and copies
 * its point, title, id and icon index into the description fields. draw() lays out the bubble from
 * those fields and stores its screen rectangle in frame_b, and onTouchEvent tests taps against
 * frame_b to report a popup click through the listener or to close the popup. onTouchEvent also
 * reports drags as map moves.
 */
package com.evnevo.TWifiZone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Collection;

public class ZoneItemizedOverlay extends ItemizedOverlay<ZoneOverlayItem>   {

	/**
	 * These marker images are static, so every instance shares them and each constructor call
	 * replaces them for all overlays.
	 */
	static Drawable default_marker = null;
	static Drawable pressed_marker = null;
	static Drawable ipass_marker = null;
	static Drawable ipass_pressed_marker = null;
	static Drawable description_frame;

	private LayoutInflater mInflater;

	private Context mContext;
	
	private ArrayList<ZoneOverlayItem> mOverlays = new ArrayList<ZoneOverlayItem>();
	MapView mapView;
	MapController mapController;
	Projection mapProjection;
	private ZoneOverlayItemClickListener click_listener = null;
	/**
	 * Reused as the output of toPixels, and draw recomputes it on every frame.
	 */
	Point pressed_point = new Point();
	/**
	 * The description fields hold the popup state, and a null description_location means no popup
	 * is shown.
	 */
	GeoPoint description_location;
	String description_text;
	int description_icon_index;
	String description_item_id;

	boolean visibility = true;

	/**
	 * Computed in draw and tested in onTouchEvent, so a tap is checked against where the bubble
	 * was last drawn.
	 */
	Rect frame_b = new Rect();
	Rect icon_b = new Rect(0, 0, 42, 42);
	Rect text_b = new Rect();

	float down_x;
	float down_y;
	float up_x;
	float up_y;


   
	public ZoneItemizedOverlay(Context context, Drawable DefaultMarker, Drawable PressedMarker, Drawable iPassMarker, Drawable iPassPressedMarker, MapView mv, View description_view, ZoneOverlayItemClickListener click_l) {
		// boundCenterBottom sets the image bounds so that its bottom centre sits on the item's
		// point.
		super(boundCenterBottom(DefaultMarker));

		default_marker = boundCenterBottom(DefaultMarker);
		pressed_marker = boundCenterBottom(PressedMarker);
		ipass_marker = boundCenterBottom(iPassMarker);
		ipass_pressed_marker = boundCenterBottom(iPassPressedMarker);
		
		mContext = context;

		mapView = mv;
		mapController = mapView.getController();
		mapProjection = mapView.getProjection();

		click_listener = click_l;
		
		// The frame is loaded once for the whole class, and draw replaces these bounds before use.
		if (description_frame == null) {
			description_frame = mContext.getResources().getDrawable(R.drawable.map_pop_bg);
			description_frame.setBounds(100, 100, 300, 300);
		}
	}

	@Override
	protected synchronized ZoneOverlayItem createItem(int i) {
		ZoneOverlayItem item = null;
		try {
			item = mOverlays.get(i);
		} catch (ArrayIndexOutOfBoundsException e) {
			// にゃんもしない
		}
		return item;
	}

	public synchronized int size() {
		return mOverlays.size();
	}

	public synchronized int addOverlay(ZoneOverlayItem overlay) {
		mOverlays.add(overlay);		
		setDefaultMarker();
	    // populate() must follow every list change so the base class picks up the new size and
	    // items.
	    populate();
	    // Returns the index of the last item: adding one item to three gives 3, and adding an
	    // empty collection to an empty list gives -1.
	    return mOverlays.size() - 1;
	}
	
	public synchronized int addOverlay(Collection<ZoneOverlayItem> overlays) {
		mOverlays.addAll(overlays);		
		setDefaultMarker();
	    populate();
	    return mOverlays.size() - 1;
	}
	
	public synchronized void clear() {
		mOverlays.clear();
		populate();
	}
	
	public synchronized void setCurrentLocation(GeoPoint location) {
	}
	
	public void setDefaultMarker() {
		for(int i = 0; i < mOverlays.size(); i++) {
			ZoneOverlayItem item = mOverlays.get(i);
			// Items with no provider, or with exactly the "T wifi zone" string, get
			// default_marker; any other provider gets ipass_marker.
			if (item.provider != null && !item.provider.equals("T wifi zone")) {
				item.setMarker(ipass_marker);
			} else {
				item.setMarker(default_marker);
			}
		}
	}

	@Override
	protected boolean onTap(int i) {

		// A hidden overlay still consumes the tap, so nothing beneath it reacts.
		if (visibility == false) {
			return(true);
		}

		int selected_item_count = 0;
		// One pass sets the tapped item pressed and resets all the others, so at most one marker
		// shows as pressed.
		for(int j = 0; j < mOverlays.size(); j++) {
			ZoneOverlayItem t_item = mOverlays.get(j);
			if (j == i) {
				if (t_item.provider != null && !t_item.provider.equalsIgnoreCase("T wifi zone")) {
					t_item.setMarker(ipass_pressed_marker);
				} else {
					t_item.setMarker(pressed_marker);
				}
				
				mapProjection.toPixels(t_item.getPoint(), pressed_point);
				
				description_location = t_item.getPoint();
				description_text = t_item.getTitle();
				description_item_id = t_item.id;
				description_icon_index = IconManager.getIconIndex(t_item.kind);
				selected_item_count++;
			} else {
				if (t_item.provider == null || t_item.provider.equals("T wifi zone")) {
					t_item.setMarker(default_marker);
				} else {
					t_item.setMarker(ipass_marker);
				}
			}
		}

		// An index that matches no item clears the popup.
		if (selected_item_count == 0) {
			description_location = null;
			description_item_id = null;
		}

		return(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		boolean result;
		

		if ((description_location != null) && (description_frame != null)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// A lift inside the bubble reports the item id and returns at once, so the map
				// never sees it and the zoom level is not saved.
				if (frame_b.contains((int)event.getX(), (int)event.getY())) {
					if (click_listener != null) {
						click_listener.onZoneOverlayItemClick(description_item_id);
					}
					return(true);
				}
				// A lift anywhere else closes the popup and restores the markers, then the event
				// goes on to the map.
				description_location = null;
				description_item_id = null;
				setDefaultMarker();
			}
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			down_x = event.getX();
			down_y = event.getY();
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			AppConf.setZoomLevel(mapView.getZoomLevel());
			
			up_x = event.getX();
			up_y = event.getY();
			
			float diff_x = up_x - down_x;
			float diff_y = up_y - down_y;
			// Compares the squared distance with 25: a drag of 3 and 4 px gives 25 and does not
			// count as a move, while 4 and 4 px gives 32 and does.
			float len = diff_x*diff_x + diff_y*diff_y;
			if(len > 5*5 && click_listener != null) {//down-up間の距離が5以上の場合だけmap moveとして扱う
				click_listener.onZoneOverlayMapMove();
			}
		}
		
		result = super.onTouchEvent(event, mapView);
		
		return (result);
	}

	public void setVisibility(boolean v) {
		visibility = v;
	}

	public boolean getVisibility() {
		return(visibility);
	}

	public void selectItem(int i)
	{
		// The index must be valid. Unlike onTap, this ignores visibility and does not reset the
		// other markers.
		ZoneOverlayItem t_item = mOverlays.get(i);
		if (t_item.provider != null && !t_item.provider.equalsIgnoreCase("T wifi zone")) {
			t_item.setMarker(ipass_pressed_marker);
		} else {
			t_item.setMarker(pressed_marker);
		}
		
		description_location = t_item.getPoint();
		description_text = t_item.getTitle();
		description_item_id = t_item.id;
		description_icon_index = IconManager.getIconIndex(t_item.kind);
		
		return;
	}

	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, so markers get no shadow.
		if (shadow == false) {
			if (visibility == true) {
				super.draw(canvas, mapView, shadow);
			}

			// The bubble is drawn after the markers so that it covers them.
			if (visibility == true && (description_location != null) && (description_frame != null)) {
				mapProjection.toPixels(description_location, pressed_point);

				int center_x = pressed_point.x;
				// The bubble's bottom edge goes 50 px above the item's point.
				int center_y = pressed_point.y - 50;


				frame_b.set(0, 0, 0, 0);
				icon_b.set(0, 0, 42, 42);
				text_b.set(0, 0, 0, 0);

				icon_b.offset(15, 10);

				Paint p = new Paint();
				p.setTextAlign(Paint.Align.LEFT);
				p.setAntiAlias(true);
				p.setTextSize(18);
				p.setColor(Color.WHITE);
				p.setStyle(Paint.Style.FILL);
				p.getTextBounds(description_text, 0, description_text.length(), text_b);


				frame_b.left = 0;
				// Width is 15 + 42 + 20 + text width + 20. With text 100 px wide the bubble is 197
				// px wide and 42 + 20 + 25 = 87 px tall.
				frame_b.right = icon_b.left + icon_b.width() + 20 /*icon-text distance*/ + text_b.width() + 20;
				frame_b.top = 0;
				frame_b.bottom = icon_b.height() + 20 + 25; // 25 => we need some space for tip under bubble


				frame_b.offsetTo(center_x, center_y);
				// This centres the bubble on the point horizontally and puts its bottom edge at
				// center_y. A 197-px bubble at x 300 gets left 300 - 98 = 202.
				frame_b.offset(-frame_b.width()/2, -frame_b.height());
				icon_b.offset(frame_b.left, frame_b.top);
				// The icon sits 15, 10 inside the bubble. text_b keeps the offsets from
				// getTextBounds, which are measured from the baseline, and moves to the icon
				// corner plus 50, 40.
				text_b.offset(icon_b.left, icon_b.top);
				text_b.offset(50, 40);

				description_frame.setBounds(frame_b);

				description_frame.draw(canvas);

				Drawable m;

				m = IconManager.getMapIconDrawable(description_icon_index);

				// With no icon for this index, only the bubble and the text are drawn.
				if (m != null) {
					m.setBounds(icon_b);
					m.draw(canvas);
				}


				// drawText takes text_b's left and top as the start x and the baseline y.
				canvas.drawText(description_text, text_b.left, text_b.top, p);

			}
		}
	}	


}
