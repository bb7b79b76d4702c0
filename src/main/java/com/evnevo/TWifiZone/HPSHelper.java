/*
 * Holds a WifiAgent obtained by init, which turns off the agent's automatic Wi-Fi control, or
 * shows a long toast and returns false when no agent comes back. It also keeps the last location,
 * converted from microdegrees to degrees, for getLat and getLon, and counts which listed packages
 * are installed. All state is static and shared, and getAgent returns null until an init has
 * succeeded.
 */
package com.evnevo.TWifiZone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.skt.wifiagent.WifiAgent;

import java.util.Iterator;
import java.util.List;


public class HPSHelper {
	
	/**
	 * Package names matched exactly and case-sensitively against the installed packages.
	 */
	private static String[] black_list_apps = {"com.iPass.ConnectClient",
												"com.iPass.OpenMobile"};
												
	private static WifiAgent wifiAgent;

	public static ProgressDialog progress_dialog;

	private static double wifiCurrentLocationLat;
	private static double wifiCurrentLocationLon;
	
	public static boolean init(Context mContext){
		boolean ret = true;
		Log.d(AppConf.TAG, "HPSHelper.init START");
		wifiAgent = WifiAgent.getInstance(mContext);
		if (wifiAgent != null) {
			wifiAgent.enableAutoWifiControl(false);
			Log.d(AppConf.TAG, "HPSHelper.init enableAutoWifiControl=false");
		} else {
			Toast.makeText(mContext, "위치정보 서비스가 동작하지 않습니다.", Toast.LENGTH_LONG).show();
			ret = false;
			Log.d(AppConf.TAG, "HPSHelper.init END2");
		}
		
		return ret;
	}
	
	public static WifiAgent getAgent(){
		return wifiAgent;
	}
	
	// Coordinates arrive in microdegrees
	public static void setLocation(int latA, int lonA){
		wifiCurrentLocationLat	= latA;
		// Dividing by a million gives degrees: latA 37566500 becomes 37.5665.
		wifiCurrentLocationLat = wifiCurrentLocationLat / 1000000.0f;
		wifiCurrentLocationLon	= lonA;
		wifiCurrentLocationLon = wifiCurrentLocationLon / 1000000.0f;
	}
	
	public static double getLat(){
		return wifiCurrentLocationLat;
	}
	
	public static double getLon(){
		return wifiCurrentLocationLon;
	}
	
	/**
	 * Returns how many listed packages are installed, from 0 up to the list length, or -1 when no
	 * package manager is available.
	 */
	private static int checkBlackListApp(Context mContext){
		int num = 0;
		PackageManager pManager = mContext.getPackageManager();
		if (pManager == null)
			return -1;
		
		for(int i=0;i<black_list_apps.length;i++){
			if(isAppExist(pManager, black_list_apps[i])){
				Log.d(AppConf.TAG, "HPSHelper.checkBlackListApp INSTALLED:" + black_list_apps[i]);
				num++;
			}
		}
		
		return num;
	}

	private static boolean isAppExist(PackageManager pManager, String app_name) {

		boolean ret = false;
		
		// The installed list is fetched anew on each call, so checkBlackListApp queries it once
		// per listed name; the scan stops at the first match.
		List<ApplicationInfo> appList = pManager.getInstalledApplications(0);
		for (Iterator<ApplicationInfo> iter = appList.iterator(); iter.hasNext();) {
            ApplicationInfo aInfo = iter.next();            
            if(aInfo.packageName.equals(app_name)){
            	ret = true;
            	break;
            }
		}
				
		return ret;
	}
	
	
}
