/*
 * Handles alarm broadcasts. It reads stop and log flags from the MyPref_001 preferences and ends
 * the whole process when a stop is requested or the device is unsupported. Otherwise, when ALM_ID
 * is ID_KEEPALIVE, it starts the main service with a keep-alive command.
 */
package com.skt.wifiagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "AlarmReceiver";
	private boolean mLogFlag = false;

    @Override
    public void onReceive (Context context, Intent intent)
    {
    	// 로그 flag 설정
   		SharedPreferences sp = context.getSharedPreferences("MyPref_001",Context.MODE_PRIVATE);
   		sp.edit();
   		 
   		// 로그 플래그 설정
   		if (sp != null && sp.contains("logFlag")) {
			// Without this key, logging stays off.
			mLogFlag = sp.getBoolean("logFlag", false);
			Utility.logout(TAG, "i", "logFlag="+ mLogFlag, mLogFlag, true);
		}
    	
   		Utility.logout(TAG, "i", "onReceive : " + AgentParam.AGENT_PKG_TYPE, mLogFlag, true);
   		
   		boolean stopSvcFlag = false;
   		// 종료 플래그 설정
   		if (sp != null && sp.contains("stopSvc")) {
   			stopSvcFlag = sp.getBoolean("stopSvc", false);
   			Utility.logout(TAG, "i", "stopSvcFlag="+ stopSvcFlag, mLogFlag, true);
   		}
   		
   		// 종료 플래그 또는 미지원 단말이면 프로세스 종료
   		if(stopSvcFlag) {
   			Utility.logout(TAG, "i", "svc stop", mLogFlag, true);
   			
   			// killProcess ends this app's whole process, including any of its services, so nothing
   			// after it runs.
   			android.os.Process.killProcess(android.os.Process.myPid());
   			
   		}else if(!Utility.checkSupportDevice(context)) {
   			Utility.logout(TAG, "i", "no support dev, svc stop", mLogFlag, true);
   			
   			android.os.Process.killProcess(android.os.Process.myPid());
			
   		} else {
	    
		    String strId = intent.getStringExtra("ALM_ID");
		    	
		    // Any other ALM_ID value does nothing.
		    if(strId.equals("ID_KEEPALIVE")) {

				Intent myintent = new Intent(AgentParam.ACTION_SVC_START);
				myintent.putExtra("CMD_ID",AgentParam.CMDID_KEEP_ALIVE);
				context.startService(myintent);
			} 
   		}
    }

}
