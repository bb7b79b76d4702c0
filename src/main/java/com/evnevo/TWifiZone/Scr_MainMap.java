package com.evnevo.TWifiZone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.weldano.acpp.AcppClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the hotspots around the current place as markers on the map, the user's place as
 * its own marker, and the menu bar to the other screens.
 */
public class Scr_MainMap extends MapActivity implements HttpResponseListener, LocationHelperListener,
	ZoneOverlayItemClickListener {
	MapView mapView;
	ZoneItemizedOverlay zoneOverlay;
	TWZMyLocationOverlay myLocationOverlay;
	ImageView btnCurrentLocation, btnSearchPlace, btnShowPlace, btnHidePlace;
	ImageView[] btnMenubarBtn = new ImageView[4];
	Handler handler = new Handler();
	HttpCommunicator httpClient = new HttpCommunicator();
	// The hotspots on the map by id, for the popup's tap.
	HashMap<String, POIData> zones = new HashMap<String, POIData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_main_map);

		LocationHelper.instance().setLocationListener(this, new Handler());
		initMenubar();

		mapView = (MapView) findViewById(R.id.map);
		mapView.setClickable(true);
		mapView.getController().setZoom(AppConf.getZoomLevel());

		myLocationOverlay = new TWZMyLocationOverlay(getResources().getDrawable(R.drawable.map_pin_my));
		zoneOverlay = new ZoneItemizedOverlay(this,
				getResources().getDrawable(R.drawable.map_pin),
				getResources().getDrawable(R.drawable.map_pin_press),
				getResources().getDrawable(R.drawable.map_pin_blue),
				getResources().getDrawable(R.drawable.map_pin_orange),
				mapView, null, this);
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(zoneOverlay);

		btnCurrentLocation = (ImageView) findViewById(R.id.current_location_btn);
		btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateCurrentLocation();
			}
		});
		// The search button shows once the map has been moved away from the last search.
		btnSearchPlace = (ImageView) findViewById(R.id.search_place_btn);
		btnSearchPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnSearchPlace.setVisibility(View.GONE);
				sendHttpRequest(mapView.getMapCenter());
			}
		});
		btnShowPlace = (ImageView) findViewById(R.id.show_place_btn);
		btnHidePlace = (ImageView) findViewById(R.id.hide_place_btn);
		btnShowPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setZonesVisible(true);
			}
		});
		btnHidePlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setZonesVisible(false);
			}
		});

		Location l = LocationHelper.instance().getLastWellKnownLocation();
		if (l != null)
			onLocationChanged(l);
		else
			updateCurrentLocation();
	}

	private void initMenubar() {
		btnMenubarBtn[1] = (ImageView) findViewById(R.id.menu_button_2);
		btnMenubarBtn[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_MainMap.this, Scr_SurroundingList.class));
				finish();
			}
		});
		btnMenubarBtn[2] = (ImageView) findViewById(R.id.menu_button_3);
		btnMenubarBtn[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_MainMap.this, Scr_FavoriteList.class));
				finish();
			}
		});
		btnMenubarBtn[3] = (ImageView) findViewById(R.id.menu_button_4);
		btnMenubarBtn[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_MainMap.this, Scr_Setting.class));
				finish();
			}
		});
	}

	private void setZonesVisible(boolean visible) {
		zoneOverlay.setVisibility(visible);
		btnShowPlace.setVisibility(visible ? View.GONE : View.VISIBLE);
		btnHidePlace.setVisibility(visible ? View.VISIBLE : View.GONE);
		mapView.invalidate();
	}

	private void updateCurrentLocation() {
		LocationHelper.instance().updateCurrentLocation(ProgressDialog.show(this, null, "현재 위치 조회중...", true, true));
	}

	private void sendHttpRequest(GeoPoint p) {
		if (isFinishing() == false) {
			String url = String.format("%s/AllAroundSearch?latitude=%f&longitude=%f&range=%d",
					getString(R.string.base_url),
					p.getLatitudeE6() / 1E6,
					p.getLongitudeE6() / 1E6,
					(int) AppConf.getSearchRange());
			httpClient.sendRequest(url, handler, this,
					ProgressDialog.show(this, null, "주변정보 조회중...", true, true));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		GeoPoint p = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		myLocationOverlay.setLocation(p);
		mapView.getController().setCenter(p);
		sendHttpRequest(p);
	}

	@Override
	public void onHttpResponseReceived(HC_HttpRequest req, HC_HttpResponse res) {
		req.closeProgressDialog();
		if (res.code != 200) {
			Log.d(AppConf.TAG, "Scr_MainMap.onHttpResponseReceived responseCode=" + res.code);
			return;
		}
		try {
			JSONObject obj = new JSONObject(res.contents);
			// A failed result keeps the markers that are on the map.
			if (obj.getBoolean("result")) {
				zoneOverlay.clear();
				zones.clear();
				JSONArray data = obj.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					POIData d = new POIData();
					d.fromJSON(data.getJSONObject(i));
					zones.put(d.getId(), d);
					zoneOverlay.addOverlay(d.getZoneOverlayItem());
				}
				mapView.invalidate();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	public void onHttpException(HC_HttpRequest req, HC_HttpResponse res) {
		req.closeProgressDialog();
		Toast.makeText(this, R.string.network_error_warning, Toast.LENGTH_LONG).show();
	}

	public void onZoneOverlayItemClick(String uid) {
		POIData d = zones.get(uid);
		if (d != null)
			ZoneDetailScrExecuter.start(this, d);
	}

	public void onZoneOverlayMapMove() {
		btnSearchPlace.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		AppConf.setZoomLevel(mapView.getZoomLevel());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocationHelper.instance().removeLocationListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DlgUtil.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		AcppClient.instance().setMenuTrigger(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_exit:
			finish();
			return true;
		case R.id.item_about:
			startActivity(new Intent(this, Scr_About.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onLocationHelperException(LocationHelperException e) {}

	@Override
	protected boolean isRouteDisplayed() { return false; }
}
