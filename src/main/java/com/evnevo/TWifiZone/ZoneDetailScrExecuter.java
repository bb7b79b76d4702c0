/*
 * Opens the iPass detail screen when the point's provider is exactly "iPass", and the general
 * detail screen otherwise, including for a null point or provider.
 */
package com.evnevo.TWifiZone;

import android.content.Context;
import android.content.Intent;

public class ZoneDetailScrExecuter {
	public static void start(Context context, POIData data) {
		if (data != null && data.getProvider() != null && data.getProvider().equals("iPass")) {
			Intent intent_ipass = new Intent(context, Scr_ZoneDetail_iPass.class);
			intent_ipass.putExtra("POIData", data);
			context.startActivity(intent_ipass);
		} else {
			Intent intent_t_wifi = new Intent(context, Scr_ZoneDetail.class);
			intent_t_wifi.putExtra("POIData", data);
			context.startActivity(intent_t_wifi);
		}
	}
}
