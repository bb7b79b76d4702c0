/*
 * Lists points of interest around the device's location, nearest first, and opens a detail screen
 * for a tapped entry. On create it registers itself with LocationHelper and either uses the last
 * known location at once or asks LocationHelper for a fresh fix, which comes back through
 * onLocationChanged. Either path ends in sendHttpRequest, whose reply arrives in
 * onHttpResponseReceived. There the JSON items become POIData, are filtered by the configured
 * search range, stored in the shared ListAdapter, sorted by distance and redrawn. The location
 * listener is removed again in onDestroy.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.weldano.acpp.AcppClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scr_SurroundingList extends Activity implements HttpResponseListener, AdapterView.OnItemClickListener,
	LocationHelperListener{
	ImageView btnUpdateCurrentLocation;
	private ListView mMainList;
	/**
	 * Held in a static field and replaced by each onCreate, so the response handler and
	 * onItemClick both work on whichever adapter was set last.
	 */
	private static ListAdapter mMainListAdapter;	
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper;
	 * it is handed to HttpCommunicator with every request.
	 */
	Handler handler = new Handler();
	HttpCommunicator httpClient = new HttpCommunicator();
	/**
	 * Four slots for the menu bar buttons; initMenubar fills slots 0, 2 and 3.
	 */
	ImageView[] btnMenubarBtn	= new ImageView[4];
    /**
     * Sorts by ascending distance. For 120 m and 450 m, object2 is larger, so it returns -1 and
     * the 120 m item sorts first. Equal distances return 0, and Collections.sort is stable, so
     * such items keep their arrival order.
     */
    private static final Comparator<ListItemData> mcomparatorItem = new Comparator<ListItemData>() {
            public int compare(ListItemData object1, ListItemData object2) {
                    // nearest first
                    return (object2.getDistance() > object1.getDistance()) ? -1 : (object2.getDistance() < object1
                                    .getDistance()) ? 1 : 0;
            }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_surrounding_list);
		
		// Registered before any location request below, so that a fix obtained by
		// updateCurrentLocation reaches onLocationChanged.
		LocationHelper.instance().setLocationListener(this, new Handler());
		initMenubar();
		
		// A new adapter replaces the static one; clear then runs on its fresh, empty item vector.
		mMainListAdapter	= new ListAdapter(this);
		mMainListAdapter.clear();

		mMainList = (ListView)findViewById(R.id.listview);
		mMainList.setAdapter(mMainListAdapter);
		mMainList.setOnItemClickListener(this);
		
		btnUpdateCurrentLocation = (ImageView)findViewById(R.id.update_current_location_btn);
		btnUpdateCurrentLocation.setOnTouchListener(new View.OnTouchListener() {                              
            public boolean onTouch(View v, MotionEvent event) { 
                // The pressed image shows while the finger is down. Returning false lets the click
                // listener still fire.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                	btnUpdateCurrentLocation.setImageResource(R.drawable.title_btn_refresh_press); 
                }                                                            
                if(event.getAction() == MotionEvent.ACTION_UP) { 
                	btnUpdateCurrentLocation.setImageResource(R.drawable.title_btn_refresh_nor); 
                }                    
                return false;
            }   
		});
		btnUpdateCurrentLocation.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				updateCurrentLocation();
			}
		});
		
		// A known location lets the search start at once. Its degrees become micro-degrees for
		// GeoPoint, e.g. 37.5665 becomes 37566500, truncated toward zero by the int cast.
		if(LocationHelper.instance().getLastWellKnownLocation() != null) {
			int lat = (int)(LocationHelper.instance().getLastWellKnownLocation().getLatitude()*1E6);
			int lon = (int)(LocationHelper.instance().getLastWellKnownLocation().getLongitude()*1E6);
			GeoPoint dest = new GeoPoint(lat, lon);
			sendHttpRequest(dest);
		}
		else {
			// Without a known location, the search waits until LocationHelper reports a fix
			// through onLocationChanged.
			updateCurrentLocation();
		}
	}
	/**
	 * Shows an indeterminate, cancelable progress dialog and passes it to LocationHelper together
	 * with the location request.
	 */
	private void updateCurrentLocation() {
		Log.d(AppConf.TAG, "Scr_SurroundingList updateCurrentLocation ProgressDialog");			
		LocationHelper.instance().updateCurrentLocation(ProgressDialog.show(this, null, "현재 위치 조회중...", true, true));	
	}
	/**
	 * Unregisters first so that LocationHelper stops calling back into this activity once it is
	 * being destroyed.
	 */
	protected void onDestroy() {
		LocationHelper.instance().removeLocationListener(this);
		super.onDestroy();
	}	
	/**
	 * Each wired button opens another top-level screen and finishes this one, so switching screens
	 * does not pile activities on the back stack.
	 */
	private void initMenubar(){
		btnMenubarBtn[0] = (ImageView)findViewById(R.id.menu_button_1);
		btnMenubarBtn[0].setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Scr_SurroundingList.this, Scr_MainMap.class);
	     	   	startActivity(intent);	     
	     	   	finish();
			}
		});
		
		btnMenubarBtn[2] = (ImageView)findViewById(R.id.menu_button_3);
		btnMenubarBtn[2].setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Scr_SurroundingList.this, Scr_FavoriteList.class);
	     	   	startActivity(intent);
	     	   	finish();
			}
		});		
		
		btnMenubarBtn[3] = (ImageView)findViewById(R.id.menu_button_4);
		btnMenubarBtn[3].setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Scr_SurroundingList.this, Scr_Setting.class);
	     	   	startActivity(intent);
	     	   	finish();
			}
		});		
	}
     
    /**
     * One row of the list. Tag is the key used by isExistTag and findByTag, distance is in meters
     * and drives the sort order, and poidata is the record opened on tap; it stays null when the
     * three-argument constructor is used.
     */
    private class ListItemData {
		private String tag;
		private String name;	
		private double distance;
		POIData poidata;
		public ListItemData(String tag, String name, double distance){
			this.tag		= tag;
			this.name		= name;
			this.distance	= distance;
		}
		public ListItemData(String tag, String name, double distance, POIData d){
			this.tag		= tag;
			this.name		= name;
			this.distance	= distance;
			poidata			= d;
		}		
		public String getTag(){
			return tag;
		}
		public String getName(){
			return name;
		}
		public double getDistance(){
			return distance;
		}
		public POIData getPOIData(){
			return poidata;
		}
    }
    /**
     * Adapts the item vector to rows. Position, item id and index in mItems are the same number,
     * so the order after sort is the order shown.
     */
    private class ListAdapter extends BaseAdapter {
		private Vector<ListItemData> mItems = new Vector<ListItemData>();
		private LayoutInflater mInflater;
		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return getItems().size();
		}
		public Object getItem(int nPosition) {
			return getItems().get(nPosition);
		}
		public long getItemId(int nPosition) {
			return nPosition;
		}
		/**
		 * Reuses the recycled row when one is given and rebinds every field, because a recycled
		 * view still shows the previous item's data.
		 */
		public View getView(int nPosition, View view, ViewGroup parent) {
			if ( view == null ) {
				view = mInflater.inflate(R.layout.surrounding_list_item, null);
			}

			ListItemData item = getItems().get(nPosition);
			String strTag = item.getTag();
			view.setTag(strTag);
			
			TextView tv = (TextView)view.findViewById(R.id.name_text);
			tv.setText(item.getName());
			tv.invalidate();
			
			TextView tv1 = (TextView)view.findViewById(R.id.description_text);
			// Rounds the distance to whole meters, e.g. 149.6 shows as "150 meter".
			tv1.setText(String.format("%.0f meter", item.getDistance()));

			ImageView iv = (ImageView)view.findViewById(R.id.icon);
			// With no POIData or no icon for its kind, the row shows no icon rather than that of an
			// earlier item on a recycled row.
			iv.setImageDrawable(null);
			if(item!=null && item.getPOIData() != null){
				Drawable d = IconManager.getListIconDrawable(item.getPOIData().getKind());
				if(d != null)
					iv.setImageDrawable(d);
			}			
			return view;
		}
		/**
		 * Every other member reaches the single item vector through this accessor.
		 */
		public synchronized Vector<ListItemData> getItems() {
			return mItems;
		}
		public void clear(){
			getItems().clear();
		}
		public void add(String tag, String name, double distance) {
			getItems().add(new ListItemData(tag, name, distance));

		}			
		public void add(String tag, String name, double distance, POIData d) {
			getItems().add(new ListItemData(tag, name, distance, d));
			
		}

		/**
		 * Scans linearly, comparing tags with equals; returns true at the first match and false on
		 * an empty list.
		 */
		public boolean isExistTag(String strTag){
			for(ListItemData i : getItems()){
				if(i.getTag().equals(strTag))
					return true;
			}
			return false;
		}
		/**
		 * Same scan as isExistTag, returning the first item with the tag, or null when none
		 * matches.
		 */
		public ListItemData findByTag(String strTag){
			for(ListItemData i : getItems()){
				if(i.getTag().equals(strTag))
					return i;
			}
			return null;
		}		
        /**
         * Sorts in place with mcomparatorItem; callers must call notifyDataSetChanged afterwards
         * for the list to redraw.
         */
        public void sort() {
            Collections.sort(getItems(), mcomparatorItem);
        }
    };
	/**
	 * Skipped once the activity is finishing, so a late location fix opens no dialog on a closing
	 * screen. The GeoPoint is turned back into degrees (37566500 becomes 37.5665), and the range
	 * is sent as a whole number (500.7 becomes 500). The progress dialog travels with the request
	 * and is closed in the response or exception callback.
	 */
	private void sendHttpRequest(GeoPoint p){
		if(isFinishing() == false){
			double lat = p.getLatitudeE6()/1E6;
			double lon = p.getLongitudeE6()/1E6;
			double range = AppConf.getSearchRange();
			String url = String.format("%s/AllAroundSearch?latitude=%f&longitude=%f&range=%d",
					getString(R.string.base_url), 
					lat, 
					lon,
					(int)AppConf.getSearchRange());
			httpClient.sendRequest(url, handler, this,
					ProgressDialog.show(this, null, "주변정보 조회중...", true, true));
		}
	}

	/**
	 * Looks up the tapped row's POIData and opens the detail screen; rows built without POIData do
	 * nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position >= 0 || mMainListAdapter.getCount() > position){
			POIData d = ((ListItemData)mMainListAdapter.getItem(position)).getPOIData();
			if(d != null){
				ZoneDetailScrExecuter.start(this, d);
			}
		}
	}
	
	@Override
	public void onHttpResponseReceived(HC_HttpRequest req, HC_HttpResponse res) {
		req.closeProgressDialog();
		
		if(res.code != 200) {
			Log.d(AppConf.TAG,
					"Scr_SurroundingList.onHttpResponseReceived responseCode="
							+ res.code + " responseContents=" + res.contents);
		}
		else {
			try {
				JSONObject obj = new JSONObject(res.contents);
				boolean res_result = obj.getBoolean("result");
				if(res_result) {
					// Each item's distance is measured from the last known location, and only
					// items strictly inside the search range are kept: with a range of 1000, an
					// item at 1200 m is dropped. The tag is the item's array index, so kept tags
					// can skip numbers, e.g. 0 and 2.
					mMainListAdapter.clear();
					POIData d;
					Location l = LocationHelper.instance().getLastWellKnownLocation();		
					JSONArray res_data = obj.getJSONArray("data"); 
					for(int i=0;i< res_data.length(); i++){
						d = new POIData();
						d.fromJSON(res_data.getJSONObject(i));
						double distance = d.getDistanceAsMeter(l.getLatitude(), l.getLongitude());
						if(distance < AppConf.getSearchRange())
							mMainListAdapter.add(String.valueOf(i),
												d.getName(),
												distance,
												d);
					}
                    // Sorting before notifyDataSetChanged makes the redraw show the nearest item
                    // first.
                    mMainListAdapter.sort();					
					mMainListAdapter.notifyDataSetChanged();					
				}
				else {
					Log.d(AppConf.TAG,
							"Scr_SurroundingList.onHttpResponseReceived responseCode="
									+ res.code + " responseContents=" + res.contents);
				}
			} catch(JSONException je) {
				je.printStackTrace();
			}
		}
	}

	/**
	 * A network failure also closes the request's dialog, then shows a long toast; the list keeps
	 * its rows.
	 */
	public void onHttpException(HC_HttpRequest req, HC_HttpResponse res) {
		req.closeProgressDialog();
		Toast.makeText(this, R.string.network_error_warning, Toast.LENGTH_LONG).show();
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bRet = false;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			DlgUtil.showExitDialog(this);
			bRet = true;
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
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
           boolean bRet = true;
           switch (item.getItemId()) {
           case R.id.item_exit:
                   finish();
                   break;
           case R.id.item_about:
                   Intent intent = new Intent(this, Scr_About.class);
                   startActivity(intent);
                   break;
           default:
                   bRet = super.onOptionsItemSelected(item);
                   break;
           }
           return bRet;
   }
	@Override
	public void onLocationChanged(Location location) {
		int lat = (int)(location.getLatitude()*1E6);
		int lon = (int)(location.getLongitude()*1E6);
		GeoPoint dest = new GeoPoint(lat, lon);
		sendHttpRequest(dest);
	}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onLocationHelperException(LocationHelperException e) {}	
}
