/*
 * Broadcast receiver that runs a periodic background search for nearby wifi zones and posts a
 * notification when it finds a new one. ACTION_INIT sets a repeating wakeup alarm and starts
 * location updates. Each alarm starts a wifi scan and asks for a location, and each location sends
 * a range search whose results are saved as "received_poi.dat". Scan results are matched against
 * those saved points by BSSID prefix, and new matches trigger a notification. ACTION_FIN cancels
 * the alarm and clears the saved points, and a completed boot restarts the cycle when the interval
 * is positive.
 */
package com.evnevo.TWifiZone;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiZoneAutoSearchService
 extends BroadcastReceiver 
 implements LocationHelperListener, HttpResponseListener  {
	
	public final static String ACTION_INIT = "com.evnevo.TWifiZone.SEARCH_SERVICE_INIT";
	public final static String ACTION_FIN = "com.evnevo.TWifiZone.SEARCH_SERVICE_FIN";
	public final static String ACTION_ALARM = "com.evnevo.TWifiZone.SEARCH_SERVICE_ALARM";
	
	/**
	 * instance() always returns this one object, which callers start and stop through. running is
	 * static, so every instance of this class shares it.
	 */
	private static WifiZoneAutoSearchService singleton = new WifiZoneAutoSearchService();
	
	/**
	 * Starts true, so alarms, scans and locations are handled even before ACTION_INIT in this
	 * process. Only ACTION_FIN sets it to false.
	 */
	static boolean running = true;
	
	Context context;
	WifiManager wifiMgr;
	NotificationManager notiMgr;
	ActivityManager activityMgr;
	Handler handler;
	HttpCommunicator httpClient;
	
	public static WifiZoneAutoSearchService instance() {
		return singleton;
	}
	
	public WifiZoneAutoSearchService() {
		wifiMgr = null;
		notiMgr = null;
		activityMgr = null;
		
		handler = new Handler();
		// One client and the handler above are reused for every server search this object sends.
		httpClient = new HttpCommunicator();
	}
	
	public void startService(Context ctx) {
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService initService"));
		context = ctx.getApplicationContext();
        // The actual setup runs in onReceiveActionInit, so starting the search goes through the
        // same broadcast path as alarm and boot events.
        Intent i = new Intent(ACTION_INIT);
        context.sendBroadcast(i);
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService initService DONE"));
	}

	public void stopService(Context ctx) {
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService stopService"));
		context = ctx.getApplicationContext();
		Intent i = new Intent(ACTION_FIN);
		context.sendBroadcast(i);
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService stopService DONE"));
	}
	
	private void initLocationHelper(Context ctx) {
		context = ctx.getApplicationContext();
        LocationHelper.instance().init(context);
        LocationHelper.instance().setLocationListener(this, new Handler());
		LocationHelper.instance().updateCurrentLocation(null);
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceive %s", intent.toString()));
		// Each branch checks the action for null first, so a broadcast with no action, or with an
		// action not listed here, does nothing.
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			onReceiveBootCompleted(ctx, intent);
        } else if (intent.getAction() != null && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        	onReceiveScanResult(ctx, intent);
        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_INIT)) {
        	onReceiveActionInit(ctx, intent);
        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_FIN)) {
        	onReceiveActionFin(ctx, intent);
        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_ALARM)) {
            onReceiveAlarm(ctx, intent);
        }
	}
    
	private void onReceiveActionInit(Context ctx, Intent received_intent) {
		context = ctx.getApplicationContext();
		AppConf.load(ctx);
        
        Intent intent = new Intent(ctx, WifiZoneAutoSearchService.class);
        intent.setAction(ACTION_ALARM);
        // The same class, the same action and request code 0 make this PendingIntent match the one
        // built in onReceiveActionFin, and that match is what lets cancel stop the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        // The interval is taken as seconds. For example, 300 gives a first alarm 300000 ms from
        // now and a repeat every 300000 ms.
        firstTime += (AppConf.getWifiZoneAutoSearchInterval() * 1000);
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, (AppConf.getWifiZoneAutoSearchInterval() * 1000), sender);
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveActionInit repeat_time=%d", (AppConf.getWifiZoneAutoSearchInterval() * 1000)));
		// Set before the location helper starts, so the first location callback passes the running
		// check.
		running = true;
        initLocationHelper(ctx);
	}
	
	private void onReceiveActionFin(Context ctx, Intent received_intent) {
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveActionFin"));
		context = ctx.getApplicationContext();
		Intent intent = new Intent(context, WifiZoneAutoSearchService.class);
        intent.setAction(WifiZoneAutoSearchService.ACTION_ALARM);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);        
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        LocationHelper.instance().removeLocationListener(this);
		// Clearing the saved server results keeps a later scan from matching points fetched before
		// the stop.
		AutoSearchHistory received_poi = new AutoSearchHistory("received_poi.dat");
		received_poi.load(context);
		received_poi.deleteAll();
		received_poi.save(context);
		running = false;
	}
	
	private void onReceiveAlarm(Context context, Intent intent) {
		if (running) {
			Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveAlarm running == true"));
			if (wifiMgr == null) {
				wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			}
			// The scan finishes later, and its SCAN_RESULTS_AVAILABLE_ACTION broadcast is handled
			// by onReceiveScanResult.
			wifiMgr.startScan();
			// Sets up the location helper here when an alarm arrives before any ACTION_INIT has
			// done so.
			if (!LocationHelper.instance().isInit()) {
				initLocationHelper(context);
			}
			LocationHelper.instance().updateCurrentLocation(null);
			checkTWifiZoneAppRunning(context);
		} else {
			Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveAlarm running == false"));
		}
	}
	
	private void onReceiveScanResult(Context context, Intent intent) {
		if (running) {
			Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveScanResult running == true"));
			if (wifiMgr == null) {
				wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				if (wifiMgr == null) {
					Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveScanResult wifiMgr == null"));
					return;
				}
			}
			// history, from the default store, keeps points that were already matched, while
			// received_poi holds the latest server results.
			AutoSearchHistory history = new AutoSearchHistory();
			history.load(context);
			
			AutoSearchHistory received_poi = new AutoSearchHistory("received_poi.dat");
			received_poi.load(context);
			
			boolean notification_flag = false;
			
			List<ScanResult> scanResults = wifiMgr.getScanResults();
			if (scanResults != null) {
				for (ScanResult scanResult : scanResults) {
					// For example, BSSID "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" with the
					// pattern "AABBCCDDEE". Only the first ten hex digits are compared, so access
					// points that differ only in the last byte match.
					String srcMac = (scanResult.BSSID).toUpperCase().replace(":", "");
					String srcPattern = srcMac.substring(0, 10);
					
					for (POIData p : received_poi.getData()) {
						// A point whose MAC is null or too short throws inside this block and is
						// skipped by the catch without ending the loop.
						try {

							String dstMac = (p.getMacAddress()).toUpperCase().replace(":", "");
							String dstPattern = dstMac.substring(0, 10);
							
							if (srcPattern.equals(dstPattern)) {
								Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService compare %s == %s", srcMac, dstMac));
								// A match already in history is deleted and then added again. Only
								// a match not yet in history sets the flag, so repeat sightings
								// never notify.
								POIData found = history.findByBSSID(p.getMacAddress());
								if (found != null) {
									history.deleteByBssid(p.getMacAddress());
								} else {
									notification_flag = true;
								}
								history.add(p);
								// Once history holds more than 100 entries, deleteFirst drops one
								// to bring it back to the cap.
								if (history.size() > 100) {
									history.deleteFirst();
								}
								history.save(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// At most one notification is posted per scan broadcast, however many new matches
				// it had.
				if (notification_flag) {
					setNotification(context);
				}
			}
		} else {
			Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveScanResult running == false"));
		}
	}
	
	private void onReceiveBootCompleted(Context context, Intent intent) {
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onReceiveBootCompleted %s", intent.getAction()));
        AppConf.load(context);
        if (AppConf.getWifiZoneAutoSearchInterval() > 0) {
            instance().startService(context);
        }
	}
	
	private void sendHttpRequest(Location location) {
		Double lat   = location.getLatitude();
        Double lng   = location.getLongitude();
        // The configured range is cast to int, so any fraction is dropped.
        int range    = (int)AppConf.getSearchRange();
        // For example, latitude 37.5, longitude 127.0 and range 500 give
        // "…/AllAroundSearch?latitude=37.500000&longitude=127.000000&range=500", because %f prints
        // six decimals.
        String url = String.format("%s/AllAroundSearch?latitude=%f&longitude=%f&range=%d", context.getString(R.string.base_url), lat, lng, range);
        httpClient.sendRequest(url, handler, this, null);
	}

    private void setNotification(Context context) {
    	if (notiMgr == null) {
    		notiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	// The fixed notification id 1 is shared with cancelNotification, so each new notification
    	// replaces the one before it.
    	Notification noti = new Notification(android.R.drawable.stat_notify_error, "T wifi zone이 발견되었습니다.", System.currentTimeMillis());
    	Intent intent = new Intent();
    	intent.setClassName("com.evnevo.TWifiZone", "com.evnevo.TWifiZone.Scr_Intro");
    	// This extra tells the intro screen that it was opened from this notification.
    	intent.putExtra("ENTERING_WITH_NOTIFICATION", true);
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
    	noti.icon = R.drawable.icon;
    	noti.defaults |= Notification.DEFAULT_ALL;
    	noti.setLatestEventInfo(context, "T wifi zone", "감지된 T wifi zone을 보려면 선택합니다.", contentIntent);
    	notiMgr.notify(1, noti);
    }
    
    public void cancelNotification(Context context) {
    	if (notiMgr == null) {
    		notiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	}    	
    	notiMgr.cancel(1);
    }
    
	public void onLocationChanged(Location location) {
		Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onLocationChanged %s", (location == null)?"null":location.toString()));
		if (running) {
			Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onLocationChanged running == true"));
		    sendHttpRequest(location);
		} else {
			Log.d(AppConf.TAG, String.format("WifiZoneAutoSearchService onLocationChanged running == false"));
		}
	}

	public void onHttpResponseReceived(HC_HttpRequest req, HC_HttpResponse res) {
		
		// Non-200 responses are only logged, and the previously saved points stay as they were.
		if (res.code != 200) {
			Log.d(AppConf.TAG, "WifiZoneAutoSearchService onHttpResponseReceived" + " responseCode=" + res.code + " responseContents=" + res.contents);
			return;
		}
		
		try {
			// The store is not loaded first, so when it is saved it holds only the points from
			// this response.
			AutoSearchHistory received_poi = new AutoSearchHistory("received_poi.dat");
			
			JSONObject obj = new JSONObject(res.contents);
			// A missing "result" or "data" key throws JSONException, which is caught below, and
			// then nothing is saved.
			boolean res_result = obj.getBoolean("result");
			if (res_result) {
				JSONArray res_data = obj.getJSONArray("data");
				for (int i = 0; i < res_data.length(); i++) {
					POIData poi = new POIData();
					poi.fromJSON(res_data.getJSONObject(i));
					received_poi.add(poi);
				}
				received_poi.save(context);
			} else {
			    Log.d(AppConf.TAG, "WifiZoneAutoSearchService onHttpResponseReceived" + " responseCode=" + res.code + " responseContents=" + res.contents);
			    return;	
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	public void onHttpException(HC_HttpRequest req, HC_HttpResponse res) { }
	public void onLocationHelperException(LocationHelperException e) { }
	public void onProviderDisabled(String provider) { }
	public void onProviderEnabled(String provider) { }
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	
	private boolean checkTWifiZoneAppRunning(Context context) {
		if (activityMgr == null) {
			activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		// Checks up to seven running tasks and returns true if any top activity's class name
		// starts with this app's package.
		List<ActivityManager.RunningTaskInfo> task_list = activityMgr.getRunningTasks(7);
		Iterator<ActivityManager.RunningTaskInfo> it = task_list.iterator();
		while (it.hasNext()) {
			ActivityManager.RunningTaskInfo i = it.next();
			Log.d(AppConf.TAG, String.format("checkTWifiZoneAppRunning %s", i.topActivity.getClassName()));
			if (i.topActivity.getClassName().startsWith("com.evnevo.TWifiZone")) {
				return true;
			}
		}
		return false;
	}
	
}
