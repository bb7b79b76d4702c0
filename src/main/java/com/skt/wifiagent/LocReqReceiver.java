/*
 * Handles three broadcast actions: a Wi-Fi location request, an install report and a stop command.
 * The first two read a stop flag saved in the "MyPref_001" preferences and run a device-support
 * check. Depending on these, they either end the process, sending an error reply broadcast on
 * unsupported devices, or start the main service through a one-shot PendingIntent that carries a
 * command id. The stop action saves that flag, so every later request ends the process at once.
 * The two private senders build their PendingIntents from mContext, so onReceive must set it
 * before calling them.
 */
package com.skt.wifiagent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

public class LocReqReceiver extends BroadcastReceiver {
	private static final String TAG = "LocRequestReceiver";

	/**
	 * Extras for one location request; rebuilt on each request and copied onto the service intent.
	 */
	private Bundle locBundle;
	private Context mContext;
	private Location dummyLocation;
	private boolean mLogFlag = false;

	public void onReceive(Context context, Intent intent) {
		mLogFlag = false;
		// Stored before any branch because both reply senders build their PendingIntents from this
		// context.
		mContext = context;
		String action = intent.getAction();
		Utility.logout(TAG, "i", "onRecv (LIB_TYPE)", mLogFlag, true);
		if (action.equals("com.skt.intent.action.WIFI_LOC_REQ")) {
			locBundle = new Bundle();
			String mAppId = intent.getStringExtra("appId");
			if (mAppId != null) {
				locBundle.putString("appId", intent.getStringExtra("appId"));
			} else {
				locBundle.putString("appId", "unknown");
			}
			if (intent.hasExtra("gpsLocation") == true) {
				dummyLocation = (Location) intent.getExtras().get("gpsLocation");
				locBundle.putBoolean("gpsFixFlag", true);
			} else {
				// Without a GPS fix, a Location at 0,0 with accuracy 0 is still sent, and
				// gpsFixFlag false marks it as not real; the service reads this extra without a
				// null check, so it must always be present.
				dummyLocation = new Location("dummy");
				dummyLocation.setLatitude(0.0);
				dummyLocation.setLongitude(0.0);
				dummyLocation.setAccuracy(0.0f);
				locBundle.putBoolean("gpsFixFlag", false);
			}
			// A missing numSat extra becomes 0.
			int mNumSat = intent.getIntExtra("numSat", 0);
			locBundle.putInt("numSat", mNumSat);

			Utility.logout(TAG, "i", "action is ACTION_WIFI_LOC_REQ, appId=" + mAppId,
					mLogFlag, true);

			SharedPreferences sharedPrefs = context.getSharedPreferences(
					"MyPref_001", Context.MODE_PRIVATE);
			boolean stopSvcFlag = false;
			// The saved flag only counts when the key exists; with no key the request goes ahead.
			if (sharedPrefs != null && sharedPrefs.contains("stopSvc")) {
				stopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
				Utility.logout(TAG, "i", "stopSvcFlag=" + stopSvcFlag,
						mLogFlag, true);
			}
			if (stopSvcFlag == true) {
				Utility.logout(TAG, "i", "svc stop", mLogFlag, true);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				boolean supFlag = Utility.checkSupportDevice(context);
				if (supFlag == false) {
					Utility.logout(TAG, "i", "no support dev, svc stop", mLogFlag, true);
					// Only reason and errorCause carry values here; every location field is 0.
					sendBroadcastLocResp(3, 23, 0, 0, 0, 0, 0, 0, 0);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					// The Location is added on its own because locBundle does not hold it; CMD_ID
					// picks the flow the service runs.
					Intent i = new Intent("com.skt.wifiagent.MAIN_SERVICE_START");
					i.putExtra("CMD_ID", "SET_INIT_LOC_REQ");
					i.putExtras(locBundle);
					i.putExtra("gpsLocation", dummyLocation);
					// A failed send is only printed, so the request is dropped without a reply.
					PendingIntent pending = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
					try {
						pending.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (action.equals("com.skt.intent.action.INSTALL_RPT")) {
			String strAppId = intent.getStringExtra("appId");
			if (strAppId == null)
				strAppId = "unknown";
			Utility.logout(TAG, "i",
					"action is ACTION_INSTALL_RPT, appId=" + strAppId, mLogFlag,
					true);

			SharedPreferences sharedPrefs = context.getSharedPreferences(
					"MyPref_001", Context.MODE_PRIVATE);
			sharedPrefs.edit();
			boolean stopSvcFlag = false;
			if (sharedPrefs != null && sharedPrefs.contains("stopSvc")) {
				stopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
				Utility.logout(TAG, "i", "stopSvcFlag=" + stopSvcFlag,
						mLogFlag, true);
			}
			if (stopSvcFlag == true) {
				Utility.logout(TAG, "i", "svc stop", mLogFlag, true);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				boolean supFlag = Utility.checkSupportDevice(context);
				if (supFlag == false) {
					Utility.logout(TAG, "i", "no support dev, svc stop", mLogFlag, true);
					// Unsupported devices get an install acknowledgement with the same reason and
					// cause values the location branch uses.
					sendBroadcastInstallAck(3, 23);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					Intent i = new Intent("com.skt.wifiagent.MAIN_SERVICE_START");
					// The install report passes no extras beyond the command id.
					i.putExtra("CMD_ID", "INSTALL_REPORT");
					PendingIntent pending = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
					try {
						pending.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (action.equals("STOP_LIB_SVC")) {
			String LIB_TYPE = "LIB_TYPE";

			if ("LIB_TYPE".equals(LIB_TYPE)) {
				Utility.logout(TAG, "i", "action is STOP_LIB_SVC", mLogFlag, true);
				SharedPreferences sharedPrefs = context.getSharedPreferences(
						"MyPref_001", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// clear removes every key in this preferences file, the service's logFlag
				// included, before stopSvc is set; commit writes to disk synchronously, so the
				// flag is saved before the process is killed.
				editor.clear();
				editor.putBoolean("stopSvc", true);
				Utility.logout(TAG, "i", "set stopSvc=true", mLogFlag, true);
				editor.commit();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Sends every value as an int extra in a one-shot broadcast with request code 0; a cancelled
	 * PendingIntent is only printed.
	 */
	private void sendBroadcastLocResp(int reason, int errorCause, int wlsCode,
			int numAp, int lat, int lon, int accuracy, int numUsedAp, int cid) {
		Intent i = new Intent("com.skt.intent.action.WIFI_LOC_RESP");
		i.putExtra("reason", reason);
		i.putExtra("errorCause", errorCause);
		i.putExtra("wlsCode", wlsCode);
		i.putExtra("numAp", numAp);
		i.putExtra("latitude", lat);
		i.putExtra("longitude", lon);
		i.putExtra("accuracy", accuracy);
		i.putExtra("numUsedAp", numUsedAp);
		i.putExtra("cid", cid);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, i,
				PendingIntent.FLAG_ONE_SHOT);
		try {
			pending.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same one-shot broadcast pattern as the location reply, with only a reason and an error
	 * cause.
	 */
	private void sendBroadcastInstallAck(int reason, int errorCause) {
		Intent i = new Intent("com.skt.intent.action.INSTALL_RPT_ACK");
		i.putExtra("reason", reason);
		i.putExtra("errorCause", errorCause);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, i,
				PendingIntent.FLAG_ONE_SHOT);
		try {
			pending.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
