package com.evnevo.TWifiZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weldano.acpp.AcppClient;
import com.weldano.acpp.ResourceException;

/**
 * Launcher screen: reads the network state, asks for consent on first run, warns about data
 * charges, offers to turn Wi-Fi on, initialises the app and goes on to the home map, or to the
 * saved places when opened from the auto-search notification.
 */
public class Scr_Intro extends Activity {
	static final int REQ_AGREEMENT = 1;

	// The app's own entry in the recommendation library.
	static final String ACPP_PID = "TWifiZone";
	static final String ACPP_KEY = "twifizone";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_intro);

		AppConf.load(this);
		readNetworkState();

		if (AppConf.getLocationInfoAgreement() == false) {
			startActivityForResult(new Intent(this, Scr_Agreement.class), REQ_AGREEMENT);
		} else {
			checkConnection();
		}
	}

	private void readNetworkState() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getNetworkOperator();
		// The operator string is MCC (3 digits) then MNC, e.g. "45005".
		if (op != null && op.length() > 3) {
			try {
				AppConf.setMcc(Integer.parseInt(op.substring(0, 3)));
				AppConf.setMnc(Integer.parseInt(op.substring(3)));
			} catch (NumberFormatException e) {
				Log.d(AppConf.TAG, "Scr_Intro network operator " + op);
			}
		}
		AppConf.setNetworkOperator(AppConf.getMcc() * 100 + AppConf.getMnc());
		AppConf.setNetworkCountryIso(tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso());

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean connected = ni != null && ni.isConnected();
		AppConf.setUseWifiConnection(connected && ni.getType() == ConnectivityManager.TYPE_WIFI);
		AppConf.setUse3GDataConnection(connected && ni.getType() == ConnectivityManager.TYPE_MOBILE);
		AppConf.setNoDataConnection(!connected);

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		AppConf.setWifiEnabled(wm.isWifiEnabled());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_AGREEMENT)
			return;
		// A cancelled consent screen means no consent: the app ends.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		AppConf.setLocationInfoAgreement(data.getBooleanExtra("location_info_agreement", false));
		AppConf.setAd_agreement(data.getBooleanExtra("ad_receive_agreement", false));
		AppConf.save(this);
		checkConnection();
	}

	/**
	 * Warns about charges on mobile data or roaming, then offers to turn Wi-Fi on when it is off.
	 */
	private void checkConnection() {
		if (AppConf.isUseWifiConnection() == false) {
			if (AppConf.isRoaming())
				Toast.makeText(this, R.string.roaming_data_warning, Toast.LENGTH_LONG).show();
			else if (AppConf.isUse3GDataConnection())
				Toast.makeText(this, R.string.data3g_warning, Toast.LENGTH_LONG).show();
		}

		if (AppConf.isWifiEnabled()) {
			start();
			return;
		}
		new AlertDialog.Builder(this)
			.setTitle("T wifi zone")
			.setMessage(R.string.wifi_question)
			.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wm.setWifiEnabled(true)) {
						// Remembered so that the exit dialog turns Wi-Fi off again.
						AppConf.setWifiTurnOn(true);
						AppConf.setWifiEnabled(true);
					} else {
						Toast.makeText(Scr_Intro.this, R.string.wifi_enabling_error, Toast.LENGTH_LONG).show();
					}
					start();
				}
			})
			.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					start();
				}
			})
			.setCancelable(false)
			.show();
	}

	private void start() {
		new InitTask(getApplicationContext()).run();
		LocationHelper.instance().init(getApplicationContext());
		// BrandManager appends its items on every init, so it runs once a process.
		if (BrandManager.instance().brand_list.isEmpty())
			BrandManager.instance().init(this);
		IconManager.init(this);
		try {
			AcppClient.instance().init(getApplicationContext(), ACPP_PID, ACPP_KEY);
		} catch (ResourceException e) {
			Log.d(AppConf.TAG, "Scr_Intro AcppClient.init failed");
		}

		if (getIntent().getBooleanExtra("ENTERING_WITH_NOTIFICATION", false)) {
			WifiZoneAutoSearchService.instance().cancelNotification(this);
			startActivity(new Intent(this, Scr_FavoriteList.class));
		} else {
			startActivity(new Intent(this, Scr_MainMap.class));
		}
		finish();
	}
}
