/*
 * Holds app-wide settings and network and WiFi state in static fields, so every caller in the
 * process shares one copy. save writes only the search range, the two agreement flags and the
 * auto-search interval to app.conf as an XML properties file in the app's private files directory,
 * and load reads them back. Every other field lasts only until the process ends. recoverWifiState
 * reads the wifiTurnOn flag, which setWifiTurnOn sets, to switch WiFi off again.
 */
package com.evnevo.TWifiZone;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AppConf {
	public static String TAG = "TWifiZone";
	
	/**
	 * This is the default until load runs, and load falls back to the same 1000 when the key is
	 * absent.
	 */
	private static double search_range = 1000; // default search range
	private static boolean location_info_agreement = false;
	private static boolean ad_agreement = false;
	private static int zoom_level = 16;
	private static int mcc = 0;
	private static int mnc = 0;
	private static String networkCountryIso = "";
	private static int networkOperator = 0; // SKT = 45005
	private static boolean use3GDataConnection = false; 
	private static boolean useWifiConnection = false; 
	private static boolean noDataConnection = false;
	private static boolean wifiTurnOn = false;
	/**
	 * Unlike wifiTurnOn, which recoverWifiState checks, this value is not read by any code here.
	 */
	private static boolean wifiEnabled = false;
	private static int wifiZoneAutoSearchInterval = 0;
	
	public static boolean supportKT = false;
	
	public AppConf() {
	}
	
	public static int getMcc() {
		return mcc;
	}
	
	public static void setMcc(int mcc) {
		AppConf.mcc = mcc;
	}
	
	public static int getMnc() {
		return mnc;
	}	
	
	public static void setMnc(int mnc) {
		AppConf.mnc = mnc;
	}	
	
	public static String getNetworkCountryIso() {
		return networkCountryIso;
	}
	
	public static void setNetworkCountryIso(String networkCountryIso) {
		AppConf.networkCountryIso = networkCountryIso;
	}
	
	/**
	 * Compares with "kr" ignoring case. Any other value counts as roaming, including the initial
	 * empty string before setNetworkCountryIso is called.
	 */
	public static boolean isRoaming() {
		return networkCountryIso.equalsIgnoreCase("kr") ? false : true;
	}
	
	public static double getSearchRange() {
		return search_range;
	}

	public static void setSearchRange(double radius) {
		search_range = radius;
	}
	
	public static boolean getLocationInfoAgreement() {
		return location_info_agreement;
	}	
	
	public static void setLocationInfoAgreement(boolean agreement) {
		location_info_agreement = agreement;
	}	

	public static boolean isAd_agreement() {
		return ad_agreement;
	}

	public static void setAd_agreement(boolean ad_agreement) {
		AppConf.ad_agreement = ad_agreement;
	}

	public static int getZoomLevel() {
		return zoom_level;
	}
	
	public static void setZoomLevel(int level) {
		AppConf.zoom_level = level;
	}

	public static boolean isUse3GDataConnection() {
		return use3GDataConnection;
	}

	public static void setUse3GDataConnection(boolean use3gDataConnection) {
		use3GDataConnection = use3gDataConnection;
	}

	public static boolean isUseWifiConnection() {
		return useWifiConnection;
	}

	public static void setUseWifiConnection(boolean useWifiConnection) {
		AppConf.useWifiConnection = useWifiConnection;
	}

	public static boolean isNoDataConnection() {
		return noDataConnection;
	}

	public static void setNoDataConnection(boolean noDataConnection) {
		AppConf.noDataConnection = noDataConnection;
	}

	/**
	 * Overwrites app.conf with the four persisted keys, each stored as its String.valueOf text so
	 * load can parse it back. Errors are printed and swallowed, so the caller cannot tell whether
	 * the write happened.
	 */
	public static void save(Context context) {
		String local_path = context.getFileStreamPath("app.conf").getAbsolutePath();
		
		Properties props = new Properties();
		
		props.setProperty("search_range", String.valueOf(search_range));
		props.setProperty("location_info_agreement", String.valueOf(location_info_agreement));
		props.setProperty("ad_agreement", String.valueOf(ad_agreement));
		props.setProperty("wifiZoneAutoSearchInterval", String.valueOf(wifiZoneAutoSearchInterval));
		
		try {
			// The output stream is closed whether or not the write succeeds.
			FileOutputStream out = new FileOutputStream(local_path);
			try {
				props.storeToXML(out, "T Wifi Zone Config");
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the file does not exist yet, as on first run, FileNotFoundException is caught and all
	 * fields keep their in-memory values. Each absent key falls back to a default; for example, a
	 * file without wifiZoneAutoSearchInterval sets the interval to 0, meaning off.
	 */
	public static void load(Context context) {
		
		String local_path = context.getFileStreamPath("app.conf").getAbsolutePath();
		
		Properties props = new Properties();
		
		try {
			props.loadFromXML(new FileInputStream(local_path));
			
			String search_range_str = props.getProperty("search_range", "1000"); 
			AppConf.search_range = Double.parseDouble(search_range_str);
			
			AppConf.location_info_agreement = Boolean.valueOf(props.getProperty("location_info_agreement", "false"));
			AppConf.ad_agreement = Boolean.valueOf(props.getProperty("ad_agreement", "false"));
			AppConf.wifiZoneAutoSearchInterval = Integer.valueOf(props.getProperty("wifiZoneAutoSearchInterval", "0"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getWifiZoneAutoSearchInterval() {
		return wifiZoneAutoSearchInterval;
	}
	
	/**
	 * The interval is in seconds. 0 gives "Off", 1 to 59 prints seconds, values below 3600 print
	 * minutes and larger ones print hours, each with a Korean unit suffix. %.0f rounds half up, so
	 * 90 is 1.5 minutes and prints as 2, and 5400 prints as 2 hours.
	 */
	public static String getWifiZoneAutoSearchIntervalString() {
		if(wifiZoneAutoSearchInterval == 0)
			return "Off";
		
		if(wifiZoneAutoSearchInterval < 60) {
			return String.format("%d 초", wifiZoneAutoSearchInterval);
		} else if(wifiZoneAutoSearchInterval < 60*60) {
			return String.format("%.0f 분", ((float)wifiZoneAutoSearchInterval)/60.0);
		}
			
		return String.format("%.0f 시간", ((float)wifiZoneAutoSearchInterval)/60.0/60.0);
	}
	
	public static void setWifiZoneAutoSearchInterval(int wifiZoneAutoSearchInterval) {
		AppConf.wifiZoneAutoSearchInterval = wifiZoneAutoSearchInterval;
	}

	public static void setNetworkOperator(int op) {
		networkOperator = op;
	}
	
	/**
	 * True only when the code last passed to setNetworkOperator equals 45005; the default 0 gives
	 * false.
	 */
	public static boolean isWeldaNo() {
		return (networkOperator == 45005) ? true : false;
	}

	/**
	 * Logs the old and new value so changes to the flag can be traced.
	 */
	public static void setWifiTurnOn(boolean turn_on) {
		Log.d(TAG, String.format("setWifiTurnOn %s -> %s", wifiTurnOn, turn_on));
		wifiTurnOn = turn_on;
	}
	
	public static boolean isWifiTurnOn() {
		return wifiTurnOn;
	}

	public static void setWifiEnabled(boolean wifiEnabled) {
		AppConf.wifiEnabled = wifiEnabled;
	}

	public static boolean isWifiEnabled() {
		return wifiEnabled;
	}

	/**
	 * Acts only when wifiTurnOn is set. It does not reset the flag, so a second call tries to
	 * disable WiFi again.
	 */
	public static void recoverWifiState(Context context) {
		// WiFi가 켜진 것으로 표시된 경우 WiFi를 다시 끈다.
		
		if(AppConf.isWifiTurnOn()) {
			
			Log.d(TAG, String.format("Because of wifi turned on, now trying turning off wifi"));
			
			WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			mWifiManager.setWifiEnabled(false);                				
		}
	}
}
