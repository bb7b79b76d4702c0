/*
 * Map screen that centers on one point of interest taken from the "POIData" extra and marks it
 * with a selected pin. onCreate first fills the header with a logo and the name and stores the
 * point in poi_data. The map is set up only when that point exists. initMap picks a coarse,
 * low-power location provider, sets up zoom so each zoom-button press is saved through AppConf,
 * centers on the point and adds a pin overlay that holds just that one item.
 */
package com.evnevo.TWifiZone;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.IOException;
import java.io.InputStream;

public class Scr_ZoneMap extends MapActivity implements ZoneOverlayItemClickListener {

    MapView mapView;
    MapController mapController;
    Criteria location_criteria;
    LocationManager locationManager;
    String location_provider;
    ZoneItemizedOverlay itemized_overlay;
    MyLocationOverlay myLocationOverlay;
    Location currentLocation;
    ZoomButtonsController mapZoomButtonsController;
    POIData poi_data;
        
    ImageView ivIcon;
    TextView txTitle;
    TextView txDescription;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.scr_zone_map);
    	
    	ivIcon = (ImageView) findViewById(R.id.icon);
    	txTitle = (TextView) findViewById(R.id.title_text);
    	txDescription = (TextView) findViewById(R.id.description_text);
    	
		fillData(getIntent());
		
		if (poi_data != null) {
			initMap();
		}
    }
    
    private void initMap() {
	    locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    location_criteria = new Criteria();
        location_criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        location_criteria.setPowerRequirement(Criteria.POWER_LOW);
        location_criteria.setAltitudeRequired(false);
        location_criteria.setBearingRequired(false);
        location_criteria.setSpeedRequired(false);
        location_criteria.setCostAllowed(true);
        
        // With enabledOnly true, getBestProvider returns null when no enabled provider fits.
        // getLastKnownLocation then throws IllegalArgumentException, which is caught to show a
        // toast instead.
        location_provider = locationManager.getBestProvider(location_criteria, true);
        try {
        	currentLocation = locationManager.getLastKnownLocation(location_provider);
        }
        catch (IllegalArgumentException e) { 
        	Toast.makeText(this, "GPS 장치가 없거나 기능이 동작하지 않습니다.", Toast.LENGTH_LONG).show();
        }
        
        mapView = (MapView)findViewById(R.id.map);
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        // Opens at the zoom level saved by the last zoom-button press.
        mapController.setZoom(AppConf.getZoomLevel());
        mapZoomButtonsController = mapView.getZoomButtonsController();
        // The handler zooms the controller itself and then stores mapView's resulting level, so
        // the next map opens at the same zoom.
        mapZoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			@Override
			public void onZoom(boolean zoomIn) {
				if (zoomIn == true) {
					mapController.zoomIn();
				} else {
					mapController.zoomOut();
				}
				AppConf.setZoomLevel(mapView.getZoomLevel());
			}
			@Override
			public void onVisibilityChanged(boolean visible) { }
		});
        
        // The map is centered on the point before the overlay is built and its pin is added.
        mapController.setCenter(poi_data.getGeoPoint());

        itemized_overlay = new ZoneItemizedOverlay(
        		this, 
        		getResources().getDrawable(R.drawable.map_pin),
        		getResources().getDrawable(R.drawable.map_pin_press),
        		getResources().getDrawable(R.drawable.map_pin_blue),
        		getResources().getDrawable(R.drawable.map_pin_orange),
        		mapView, null, this);
        // The overlay is attached to the map before its single item is added and selected.
        mapView.getOverlays().add(itemized_overlay);
        
        ZoneOverlayItem oi = poi_data.getZoneOverlayItem();
        // addOverlay returns the new item's index, which selectItem uses to draw this pin as the
        // chosen one.
        int index = itemized_overlay.addOverlay(oi);
        itemized_overlay.selectItem(index);
        itemized_overlay.setVisibility(true);
    }

	private void fillData(Intent intent) {
		POIData poi = (POIData)getIntent().getSerializableExtra("POIData");
		
		// The provider "iPass" gets a bundled logo. Any other provider, including null, has its
		// logo looked up by the point's URL among the asset images under brand/.
		if (poi.getProvider() != null && poi.getProvider().equals("iPass")) {
			ivIcon.setImageResource(R.drawable.hotspot_logo_ipass);
		} else {
			setBrandIcon(poi.getUrl());
		}
		txTitle.setText(poi.getName());
		// poi_data is set last, and onCreate checks it to decide whether to build the map.
		poi_data = poi;
	}
    
    private void setBrandIcon(String url) {
    	String filename = BrandManager.instance().findIconFilenameByUrl(url);
    	// A filename such as "a.png" becomes the asset path "brand/a.png".
    	String strPath = String.format("brand/%s", filename);
    	AssetManager am = getResources().getAssets();
    	Drawable img;
    	try {
			InputStream in = am.open(strPath);
			img = Drawable.createFromStream(in, null);
			in.close();
			ivIcon.setImageDrawable(img);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	public void onZoneOverlayItemClick(String uid) { }
	public void onZoneOverlayMapMove() { }
    
    @Override
    protected boolean isRouteDisplayed() { return false; }
}
