/*
 * Shows a yes/no exit confirmation whose message depends on the connection state. On yes, it
 * restores WiFi and ends the process.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class DlgUtil {
	
    public static void showExitDialog(final Activity act) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(act);
        final Activity owner = act;
        
        dlg.setTitle("T wifi zone");
        
        // The roaming message is used only when the app is roaming and not using a WiFi
        // connection.
        if(AppConf.isUseWifiConnection() || !AppConf.isRoaming())
        	dlg.setMessage(R.string.exit_question);
        else
        	dlg.setMessage(R.string.exit_question_roaming);
        
        dlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(AppConf.TAG, "exit");
				dialog.dismiss();

				// 앱을 종료할 때 WiFi가 켜진 것으로 표시된 경우 다시 끈다.
				AppConf.recoverWifiState(owner);
				
				// finish runs after recoverWifiState. System.exit(0) then ends the whole process,
				// so no later code or other activity keeps running.
				owner.finish();    
				System.exit(0);
			}
        });
        dlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        
        dlg.show();
    }
}
