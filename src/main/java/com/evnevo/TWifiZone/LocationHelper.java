/*
 * Finds the device location and hands each result to registered listeners through their own
 * Handlers. init runs once and chooses, from AppConf, either a platform provider picked by
 * criteria or GPS together with the HPS agent through HPSHelper. updateCurrentLocation must follow
 * init; it queues an optional progress dialog and starts platform updates, plus an agent request
 * on the HPS path. Results come back through onLocationChanged (platform) and onLocationUpdate
 * (agent); both dismiss all queued dialogs and post the outcome to every listener. Satellite
 * status from GPS callbacks is cached so its satellite count can go with each agent request.
 */
package com.evnevo.TWifiZone;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.skt.wifiagent.AgentParam;
import com.skt.wifiagent.WifiLocationListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocationHelper implements LocationListener
	, GpsStatus.Listener
	, WifiLocationListener
{
	/**
	 * Application id sent with every agent location request.
	 */
	final String HPSAppId = "com.evnevo.TWifiZone";
	/**
	 * Non-null means init has run; init sets it once and isInit tests it.
	 */
	Context context = null;
	
	/**
	 * Provider passed to requestLocationUpdates: GPS on the HPS path, otherwise the chosen
	 * provider, or null when none is enabled.
	 */
	String locationProvider;
	LocationManager locationManager;
	/**
	 * Last platform fix; passed to the agent with each request and cleared when a provider is
	 * disabled.
	 */
	Location currentLocation;
	/**
	 * Last location posted to listeners, from either source.
	 */
	Location lastWellKnownLocation;
	Location currentHpsLocation;
	Criteria locationCriteria;
	/**
	 * Refreshed on satellite status events and read only to count satellites.
	 */
	GpsStatus currentGpsStatus;
	/**
	 * Set only by initHPS; makes updateCurrentLocation also issue an agent request.
	 */
	boolean useHPS = false;
	
	/**
	 * Listener and Handler pairs; duplicates are kept and each entry gets its own post.
	 */
	LinkedList<LocationListenerItem> locationListener;
	/**
	 * Dialogs waiting for the next result of either kind.
	 */
	LinkedList<ProgressDialog> progressDialogs;
	
	private static LocationHelper singleton = new LocationHelper();
	public static LocationHelper instance()
	{
		return singleton;
	}
	
	public LocationHelper()
	{
		locationListener = new LinkedList<LocationListenerItem>();
		progressDialogs = new LinkedList<ProgressDialog>();
	}
	
	/**
	 * @param c
	 * @return false only when falling back to the best provider for a non-SK Telecom subscriber
	 */
	public boolean init(Context c)
	{
		boolean ret = true;
		

		// A later call returns true without rereading AppConf, even when given a different
		// Context.
		if (context != null)
		{
			Log.d( AppConf.TAG, "LocationHelper.init already inited");
			return ret;
		}
		
		context = c;

		Log.d( AppConf.TAG, "LocationHelper.init AppConfig.isUseWifiConnection()=" + AppConf.isUseWifiConnection());
		Log.d( AppConf.TAG, "LocationHelper.init AppConfig.isRoaming()=" + AppConf.isRoaming());
		Log.d( AppConf.TAG, "LocationHelper.init AppConfig.isUse3GDataConnection()=" + AppConf.isUse3GDataConnection());
		
		// Branches are tested in order, so supportKT wins over roaming; for example supportKT true
		// takes the best-provider path and returns true.
		if (AppConf.supportKT){
			initBestProvider();
		}
		else if (AppConf.isRoaming())
		{	
			initBestProvider();
		}
		else if (AppConf.isWeldaNo() == false || AppConf.isRoaming())
		{
			initBestProvider();
			Log.d( AppConf.TAG, "LocationHelper.init initBestProvider");
			
			ret = false;
		}
		else
		{
			// SK Telecom subscriber at home: GPS plus HPS
			initGps();
			initHPS();
			
			ret = true;
		}
		
	
		return ret;
	}
	
	public boolean isInit()
	{
		return context != null;
	}
	
	/**
	 * Registers only for satellite status; location updates start later, in updateLSLocation.
	 */
	private void initGps()
	{
		Log.d( AppConf.TAG, "LocationHelper.initGps");
		
 		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationProvider = LocationManager.GPS_PROVIDER;
		locationManager.addGpsStatusListener(this);
		
	}
	
	private void initBestProvider()
	{
		Log.d( AppConf.TAG, "LocationHelper.initBestProvider");
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// Logs through the shared instance, using that instance's own manager.
		LocationHelper.instance().dumpProviders();

		locationCriteria = new Criteria();
		// An empty Criteria with enabledOnly true accepts any enabled provider.
		locationProvider = locationManager.getBestProvider(locationCriteria, true);
		Log.d(AppConf.TAG, "LocationHelper.initBestProvider " + locationProvider);
		
		if (locationProvider == null)
		{
			List<String> lv_list = locationManager.getProviders(locationCriteria, true);
			
			// Each pass overwrites the choice, so the last listed provider wins; for example
			// [network, passive] leaves passive.
			for(int i = 0 ; i < lv_list.size();i++)
			{
				Log.d(AppConf.TAG, "getProviders=" + lv_list.get(i));
				locationProvider = lv_list.get(i);
			}
			
			if (locationProvider == null)
			{
				lv_list = locationManager.getProviders(true);
				
				for(int i = 0 ; i < lv_list.size();i++)
				{
					locationProvider = lv_list.get(i);
					Log.d(AppConf.TAG, "available providers=" + lv_list.get(i));
				}
			}
			
			if (locationProvider == null)
				Toast.makeText(context, "GPS기능이 꺼져있습니다.", Toast.LENGTH_LONG).show();
		}
		
		// Registered on every path, so satellite counts are tracked even when GPS is not the
		// chosen provider.
		locationManager.addGpsStatusListener(this);
	}
	
	private void initHPS()
	{
		Log.d( AppConf.TAG, "LocationHelper.initHPS");
		HPSHelper.init(context);
		useHPS = true;
	}
	
    public void dumpProviders()
    {
        List<String> lv_list;

        if (locationManager == null)
        	Log.d(AppConf.TAG, "locationManager is not initialized");
        else
    		try {
		    	lv_list = locationManager.getAllProviders();
		    	for(int i = 0 ; i < lv_list.size();i++)
		    		Log.d(AppConf.TAG, "all providers=" + lv_list.get(i));
		    	
	    		lv_list = locationManager.getProviders(true);
		    	for(int i = 0 ; i < lv_list.size();i++)
		    		Log.d(AppConf.TAG, "available providers=" + lv_list.get(i));
    		} catch (Throwable e) {
    		}
    }  
    
    private Location getCurrentLocation()
    {
    	return currentLocation;
    }
    
    
	/**
	 * On the HPS path the agent request decides the result, and platform updates are started as
	 * well; false means no request could start.
	 */
	public boolean updateCurrentLocation(ProgressDialog dlg)
	{
		if (dlg != null)
			progressDialogs.add(dlg);
		
		if (useHPS)
		{
			updateLSLocation();
			return updateHPSLocation();
		}
		else
			return updateLSLocation();
	}
	
	private boolean updateLSLocation()
	{
		boolean ret = false;
		// locationManager is still null before init, so this path returns false.
		if (locationManager == null)
			Log.d( AppConf.TAG, "LocationHelper.updateLSLocation locationManager == null");
		else if (locationProvider == null)
		{
			Log.d( AppConf.TAG, "LocationHelper.updateLSLocation locationProvider == null");
			// No provider is enabled, so there is no location to report.
			currentLocation = null;
		}
		else
		{
			// Asks for fixes at most every 5000 ms and after at least 10 m of movement, delivered
			// to onLocationChanged.
			locationManager.requestLocationUpdates(locationProvider, 5000, 10, LocationHelper.this);
			ret = true;
		}
		
		return ret;
	}
	
	private boolean updateHPSLocation()
	{
		// Logged only; the request still goes out, with a satellite count of zero.
		if (currentGpsStatus == null)
			Log.d( AppConf.TAG, "LocationHelper.updateHPSLocation currentGpsStatus == null");
		
		boolean ret = true;
		if (HPSHelper.getAgent() == null)
		{
			Log.d( AppConf.TAG, "LocationHelper.updateHPSLocation wifiAgent == null");
			ret = false;
		}
		else
		{
			try
			{
				// currentLocation may be null when no platform fix has arrived yet; a false result
				// shows a notice and becomes this method's result.
				ret = HPSHelper.getAgent().requestLocationResult(HPSAppId, currentLocation, getNumOfGpsSatellite(), this);
				if (ret == false)
				{
					Toast.makeText(context, "현재 위치 조회중입니다.", Toast.LENGTH_LONG).show();;
				}
			}
			catch (IllegalArgumentException e)
			{
				Toast.makeText(context, "위치찾기 오류입니다.", Toast.LENGTH_LONG).show();
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts every satellite entry in the cached status, not only those used in a fix; 0 until the
	 * first status event.
	 */
	private int getNumOfGpsSatellite()
	{
		if(currentGpsStatus != null) 
		{
			Iterable<GpsSatellite> ii = currentGpsStatus.getSatellites();
			Iterator<GpsSatellite> i = ii.iterator();
			int count = 0;
            while (i.hasNext()) 
            {
            	GpsSatellite s = i.next();
            	count++;
            }

			Log.d( AppConf.TAG,  String.format("LocationHelper.getNumOfGpsSatellite count=%d", count));
			return count;
		}
		else
		{
			Log.d( AppConf.TAG,  String.format("LocationHelper.getNumOfGpsSatellite null"));
			return 0;
		}
	}
	
	/**
	 * Appends without a duplicate check; h is the Handler that runs this listener's callbacks.
	 */
	public void setLocationListener(LocationHelperListener l, Handler h)
	{
		locationListener.add(new LocationListenerItem(l, h));
	}
	
	public void removeLocationListener(LocationHelperListener l)
	{
		Iterator<LocationListenerItem> it = locationListener.iterator();
		while (it.hasNext())
		{
			// Matches by reference, so every entry holding this listener is removed.
			if (it.next().listener == l)
				it.remove();
		}
		// With no one left listening, the provider is released; the next request registers again.
		if (locationListener.isEmpty() && locationManager != null)
			locationManager.removeUpdates(this);
	}
	
	private void fireLocationChangedEvent(final Location location)
	{
		// Stored before posting, so getLastWellKnownLocation already returns it when the listeners
		// run.
		lastWellKnownLocation = location;
		for (final LocationListenerItem i : locationListener)
		{
			// Callbacks run later on each listener's Handler thread, not inside this call.
			i.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					i.listener.onLocationChanged(location);
				}
			});
		}
	}
	
	private void fireLocationHelperExceptionEvent(final LocationHelperException e)
	{
		for (final LocationListenerItem i : locationListener)
		{
			i.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					i.listener.onLocationHelperException(e);
				}
			});
		}
	}
	
	public Location getLastWellKnownLocation()
	{
		return lastWellKnownLocation;
	}

	@Override
	public boolean onLocationUpdate(int reason, int lat, int lon, int accuracy,
			int fixType, int errorCause, int wlsCode, int numAp, int numUsedAp, int cid) 
	{
		Log.d( AppConf.TAG,  String.format("[LocationHelper onLocationUpdate] HPS response %d %d %d %d %d"
				, reason, lat, lon, accuracy, fixType));
		
		// Dialogs close whatever the outcome, so a failed lookup also ends the wait.
		closeAllProgressDialog();
		
		// Any other reason than success shows a message and reports a LocationHelperException to
		// the listeners.
		if (reason != AgentParam.LOC_RESP_REASON_SUCCESS)
		{
			String msg;
			switch (reason)
			{
			case AgentParam.LOC_RESP_REASON_NW_FAIL: msg = "위치정보 서버가 응답하지않습니다."; break;
			case AgentParam.LOC_RESP_REASON_DENIAL: msg = "위치정보 서버에서 거부되었습니다."; break;
			case AgentParam.LOC_RESP_REASON_TIMEOUT: msg = "위치찾기 내부오류입니다."; break;
			case AgentParam.LOC_RESP_REASON_WLS_FAIL: msg = "위치정보 서버에서 위치측정을 실패하였습니다."; break;
			default: msg = "위치찾기 알수없는 오류입니다."; break;
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			fireLocationHelperExceptionEvent(new LocationHelperException());
		}
		else if (fixType != 24 && fixType != 26 && fixType != 8)
		{
			Toast.makeText(context, "위치정보 서버에서 위치측정방법을 찾을수없습니다.", Toast.LENGTH_SHORT).show();
			fireLocationHelperExceptionEvent(new LocationHelperException());
		}
		else
		{
			// Coordinates are stored through HPSHelper and read back from it, and the result
			// carries an empty provider name.
			HPSHelper.setLocation(lat, lon);
			currentHpsLocation = new Location("");
			currentHpsLocation.setLatitude(HPSHelper.getLat());
			currentHpsLocation.setLongitude(HPSHelper.getLon());

			fireLocationChangedEvent(currentHpsLocation);
		}
		
		// Returns false on every path.
		return false;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d( AppConf.TAG,  String.format("[LocationHelper onLocationChanged] %s", location.toString()));
		
		closeAllProgressDialog();
		
		// Kept so the next agent request can include this fix.
		currentLocation = location;
		fireLocationChangedEvent(currentLocation);
	}
	
	/**
	 * Only dialogs still showing are dismissed; the list is cleared anyway, so each dialog waits
	 * for one result only.
	 */
	private void closeAllProgressDialog()
	{
		for (ProgressDialog dlg : progressDialogs)
		{
			if (dlg.isShowing())
				dlg.dismiss();
		}
		
		progressDialogs.clear();
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		// lastWellKnownLocation is kept; only the input for agent requests is dropped.
		currentLocation = null;
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onGpsStatusChanged(int event) {
		
		
		if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
		{
			// Passing the previous status lets getGpsStatus refill the same object instead of
			// allocating a new one.
			currentGpsStatus = locationManager.getGpsStatus(currentGpsStatus);
		}

	}


}
