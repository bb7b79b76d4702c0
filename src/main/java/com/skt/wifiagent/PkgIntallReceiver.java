/*
 * Responds to package install and removal broadcasts by recording, in the shared preference
 * "stopSvc", whether one particular package is present, and then ends its own process. The logFlag
 * setting is read first, so the receiver's logging follows the same preference that
 * LocRequestThread reads. When that package is added, true is stored; when it is removed, false is
 * stored. Other packages change nothing.
 */
package com.skt.wifiagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PkgIntallReceiver extends BroadcastReceiver {
	static final String TAG= "PkgIntallReceiver";
	
	private boolean mLogFlag = false;
	private SharedPreferences sharedPrefs = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is the same preference file that LocRequestThread.getLogFlagInfo reads for logFlag.
		sharedPrefs = context.getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sharedPrefs.edit();
		
		if(sharedPrefs != null && sharedPrefs.contains("logFlag")) {
            mLogFlag = sharedPrefs.getBoolean("logFlag", false);
            Utility.logout(TAG, "i", "logFlag=" + mLogFlag, mLogFlag, true);
		}		
		
		Utility.logout(TAG, "i","pkg : " + intent.getAction() + ", " + intent.getDataString(), mLogFlag,true);
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			if("LIB_TYPE".equals("LIB_TYPE")) {
				if(intent.getDataString().equals("package:com.skt.wilasclientsa")) {
					Utility.logout(TAG, "i","stop libsvc", mLogFlag,true);
					spEditor.putBoolean("stopSvc", true);
					// commit writes synchronously, so the value is stored before killProcess below
					// ends the process.
					spEditor.commit();
					Utility.logout(TAG, "i","set stopSvc=true, LIB_TYPE", mLogFlag, true);
				}
			} else {
				if(intent.getDataString().equals("package:com.kiwiple.ovjet")) {
					Utility.logout(TAG, "i","req stop libsvc", mLogFlag, true);
					Intent stopLibSvc = new Intent("STOP_LIB_SVC");
					context.sendBroadcast(stopLibSvc);
				}
				else if(intent.getDataString().equals("package:com.skt.launcher")) {
					Utility.logout(TAG, "i","req stop libsvc", mLogFlag, true);
	                Intent stopLibSvc = new Intent("STOP_LIB_SVC");
					context.sendBroadcast(stopLibSvc);
				}
			}
		}
		else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			if("LIB_TYPE".equals("LIB_TYPE")) {
				if(intent.getDataString().equals("package:com.skt.wilasclientsa")) {
					Utility.logout(TAG, "i","stop libsvc", mLogFlag,true);
					spEditor.putBoolean("stopSvc", false);
					spEditor.commit();
					Utility.logout(TAG, "i","set stopSvc=false, LIB_TYPE", mLogFlag, true);
				}
			}
		}

		// The process is killed after every broadcast this receiver gets, including ones that
		// changed no preference.
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
}
