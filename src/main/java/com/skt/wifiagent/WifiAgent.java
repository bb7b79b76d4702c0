/*
 * Runs one WiFi-assisted location request at a time and hands the result to a caller-supplied
 * listener. A public requestLocationResult call checks the GPS input, takes power locks and starts
 * a chain of steps: optionally turning WiFi on, scanning access points, resolving the server host,
 * securing a mobile or MMS route, and finally giving everything to a LocRequestThread. After the
 * first step, each step reports back by posting a message to LocationMsgHandler, which runs on the
 * agent's own looper thread and decides what comes next. The broadcast receivers, worker threads
 * and EventTimers all feed that handler. They coordinate through shared flags such as mIsGoing,
 * mScanDone, mLookHostDone, mConnDone and mReportDone, which are reset when a request starts.
 */
package com.skt.wifiagent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.skt.wifiagent.network.AgNetworkManager;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class WifiAgent implements Runnable {

	/**
	 * The looper thread is started before initWifiAgent(), which goes on once its handler exists,
	 * so initTimer() hands that handler to each EventTimer.
	 */
	private WifiAgent(Context context) {
		// The context is kept for the agent's lifetime and is used for system services,
		// preferences and receiver registration.
		mContext = context;
		
		// Message queue 생성 및 Listen 시작
		Thread thread = new Thread(this);
		thread.start();
		// run() creates the handler on the new thread. This thread blocks on the agent's monitor
		// until run() publishes it and calls notifyAll, so initTimer() and every later post see a
		// non-null handler.
		synchronized (this) {
			while (handler == null) {
				try {
					// An interrupt is swallowed and the while condition is checked again, so the
					// constructor goes on only once the handler exists.
					wait();
				} catch (InterruptedException e) {
				}
			}
		}

		// Runs on the caller's thread after the handler exists. It loads preferences, registers
		// both receivers and builds the timers bound to that handler.
		initWifiAgent();
	}
	
	public static WifiAgent getInstance(Context context) {
		// Builds one shared agent on first use. The context from the first call is the one kept,
		// and later calls return the same agent whatever context they pass. After closeWifiAgent()
		// clears the instance, the next call builds a new agent with a new looper thread.
		if (mWaInstance == null) {
			mWaInstance = new WifiAgent(context);
		}
		return mWaInstance;
	}
	
	@Override
	public void run() {
		Looper.prepare(); // WifiAgent class 내에서 message받아 처리하기 위함
		synchronized (this) {
			// Looper.prepare() must run first: a Handler built with no looper argument binds to
			// the current thread's looper, so this handler's messages run on the new thread.
			// notifyAll then wakes the waiting constructor.
			handler = new LocationMsgHandler();
			notifyAll();
		}
		Log.d(TAG, "== before loop()");
		// Blocks here dispatching messages until closeWifiAgent() quits this looper.
		Looper.loop();
		Log.d(TAG, "== after loop()");
	}
		
	public boolean requestLocationResult(String appId, Location gpsLocation, int numSat, WifiLocationListener locListener) {
		// A false return means no request was started: the agent was busy, no listener was given,
		// or the subscriber prefix check failed.
		boolean res = false;
		// A request that is still running keeps its flags, parameters and listener. Otherwise the
		// per-request completion flags are cleared before any scan or lookup event can arrive.
		if (mIsGoing) { // 이전 요청 진행 중인 경우
			printLog(TAG, "e", "WifiAgent is busy", mLogFlag, true, true);
			return res;
		}
		mReportDone = false;
		mLookHostDone = false;

		// parameter 검사
		if (appId != null) {
			// A null appId is replaced by "unknown", so LocRequestThread always gets a non-null
			// id.
			mAppId = appId;
		}
		else {
			mAppId = "unknown";
		}
		printLog(TAG, "i", "input: appId=" + appId + ", mAppId=" + mAppId, mLogFlag, true, false);

		// GPS 상태 검사
		if (checkGpsValidation(gpsLocation, numSat)) {
			// GPS 유효 설정
			mGpsFixFlag = true;
			// The caller's Location reference is stored as given and is passed to LocRequestThread
			// when the request reaches the server step.
			recvedLocation = gpsLocation;
			mNumSat = numSat;
		}
		else {
			// GPS 무효 설정: Dummy Location 사용
			mGpsFixFlag = false;
			mNumSat = 0;
			// A new Location with provider "dummy" and no coordinates is used when the GPS input
			// fails the freshness check, so later code never receives a null location.
			recvedLocation = new Location("dummy");
		}
		printLog(TAG, "i", "input: mGpsFixFlag=" + mGpsFixFlag, mLogFlag, true, false);

		// Location 결과를 받을 Listener 설정
		if (locListener != null) {
			// The listener replaces any earlier one and receives this request's result. Without a
			// listener the command handler is never called and false is returned.
			mLocListener = locListener;
			// The device-initiated path uses the default server, session 0 and a partial wake
			// lock.
			res = cmdSetInitLocReqHandler();
		}
		return res;
	}
		
	public boolean requestLocationResult(String appId, Location gpsLocation, int numSat, int sessionId, String slpIp, int slpPort, WifiLocationListener locListener) {
		// Same busy check, flag reset and GPS handling as the other overload. Here the session id
		// and the server address and port come from the caller and go to cmdNetInitLocReqHandler.
		boolean res = false;
		if (mIsGoing) { // 이전 요청 진행 중인 경우
			printLog(TAG, "e", "WifiAgent is busy", mLogFlag, true, true);
			return res;
		}
		mReportDone = false;
		mLookHostDone = false;

		// parameter 검사
		if (appId != null) {
			mAppId = appId;
		}
		else {
			mAppId = "unknown";
		}
		printLog(TAG, "i", "input: appId=" + appId + ", mAppId=" + mAppId, mLogFlag, true, false);

		// GPS 상태 검사
		if (checkGpsValidation(gpsLocation, numSat)) {
			// GPS 유효 설정
			mGpsFixFlag = true;
			recvedLocation = gpsLocation;
			mNumSat = numSat;
		}
		else {
			// GPS 무효 설정: Dummy Location 사용
			mGpsFixFlag = false;
			mNumSat = 0;
			recvedLocation = new Location("dummy");
		}
		printLog(TAG, "i", "input: mGpsFixFlag=" + mGpsFixFlag, mLogFlag, true, false);

		// Location 결과를 받을 Listener 설정
		if (locListener != null) {
			mLocListener = locListener;
			// slpIp becomes the host name to resolve, so a literal address is parsed without a DNS
			// query, while a name is looked up.
			res = cmdNetInitLocReqHandler(sessionId, slpIp, slpPort);
		}
		return res;
	}
	
	public boolean closeWifiAgent() {
		if(mWaInstance != null)
		{
			// Quitting the looper drops the messages still queued, so posts from timers or worker
			// threads after this point are never handled.
			Looper myLooper = handler.getLooper();
			myLooper.quit();
			
			if (scanReceiver != null) {
				mContext.unregisterReceiver(scanReceiver);
			}
			printLog(TAG, "e", "== onDestroy : main ==", mLogFlag, true, false);
			if (connectivityReceiver != null) {
				mContext.unregisterReceiver(connectivityReceiver);
			}
			// Releases the MMS feature network only if this agent requested it or found it active
			// during a request.
			stopFeatureNetwork();
			// Clearing the singleton lets getInstance() build a fresh agent, thread and receivers
			// next time. This object is not used again after its looper has quit.
			mWaInstance = null;
			cancelWakeLock();
		}
		return true;
	}
	
	public boolean enableAutoWifiControl(boolean ctrlFlag) {
		// WiFi 상태 자동 제어 여부 설정
		mAutoWifiControl = ctrlFlag;
		return true;
	}
	
	public boolean isEnableAutoWifiControl() {
		return mAutoWifiControl;
	}
	
	public String getVersion() {
		return "1.0.8.5 lib";
	}
		
	public boolean enableLogFlag(boolean logFlag) {
		mLogFlag = logFlag;
		
		// Persists the flag under "logFlag", so initSharedPref() restores it when a new agent is
		// created.
		spEditor.putBoolean("logFlag", logFlag);
		spEditor.commit();

		return true;
	}

	public boolean getLogFlag() {
		boolean logFlag = false;

		// "stopSvc" is the marker that initSharedPref() writes on first use, so after construction
		// these getters read stored values. Without the marker they return false, a single space
		// or 0.
		if ((sharedPrefs != null) && (sharedPrefs.contains("stopSvc") == true)) {
			logFlag = sharedPrefs.getBoolean("logFlag", false);
		}
		return logFlag;
	}

	public String getSlpIp() {
		String slpIp = " ";

		if ((sharedPrefs != null) && (sharedPrefs.contains("stopSvc") == true)) {
			// saveLastIp() overwrites the stored "slpIp" after every successful lookup, so this
			// returns the last resolved server address, not only the configured one.
			slpIp = sharedPrefs.getString("slpIp", AgentParam.SERVER_IP);
		}
		return slpIp;
	}

	public int getSlpPort() {
		int slpPort = 0;

		if ((sharedPrefs != null) && (sharedPrefs.contains("stopSvc") == true)) {
			slpPort = sharedPrefs.getInt("slpPort", AgentParam.SERVER_PORT_LOC);
		}
		return slpPort;		
	}
	
	private boolean checkGpsValidation(Location gpsLocation, int numSat) {
		boolean valid = false;
		long timegap;
		
		// The platform's last known GPS fix must also be fresh. If the provider has never produced
		// one, any caller-supplied location is rejected.
		LocationManager locMan = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if (lastLocation == null) {
			printLog(TAG, "i", "input: lastLocation is null", mLogFlag, true, false);
		}
		else if (gpsLocation == null) {
			printLog(TAG, "i", "input: gps is null", mLogFlag, true, false);
		}
		else {
			// Last GPS 상태 검사
			timegap = System.currentTimeMillis() - lastLocation.getTime();
			
			// Both ages are wall-clock differences in milliseconds. For example, a fix taken
			// 12,000 ms ago gives timegap 12000, which exceeds 10000 and rejects the input, while
			// one 9,000 ms old passes on to the next check.
			if (timegap > 10000) {
				printLog(TAG, "i", "input: gps old data, timegap=" + timegap, mLogFlag, true, false);
			}
			else {
				// Location 상태 검사
				timegap = System.currentTimeMillis() - gpsLocation.getTime();
				// The caller's own fix gets the same 10 s limit. numSat is only logged and does
				// not affect validity.
				if (timegap > 10000) {
					printLog(TAG, "i", "input: gps old data, timegap=" + timegap, mLogFlag, true, false);
				}
				else {
					// Location이 유효한 경우
					printLog(TAG, "i", "input: gps timegap=" + timegap + ", numSat=" + numSat, mLogFlag, true, false);
					valid = true;
				}
			}
		}
		return valid;
	}
	
	/**
	 * State machine for one request; the messages are AgentParam's HMSG_MAIN codes.
	 */
	private class LocationMsgHandler extends Handler {	// Message Receive Handler
		@Override
		public void handleMessage(Message msg) {

			AgentLogger locLog = null;

			// A logger is created for every message, but it writes only in the cases that save a
			// result line, and only when mLogFlag is set.
			locLog = new AgentLogger("cause_result", true);

			switch (msg.what) {
			case AgentParam.HMSG_MAIN_SCAN_RESULT:
				printLog(TAG, "e", "rx scan result", mLogFlag, true, true);
				Bundle msgBundle;
				msgBundle = msg.getData();
				// The list comes from WiFiScanReceiver under the same "scanResults" key. A missing
				// list becomes empty, so mNumAp is 0 and the location request still runs.
				wifiScanResult = msgBundle.getParcelableArrayList("scanResults");

				if (wifiScanResult == null) {
					wifiScanResult = new ArrayList<ScanResult>();
				}
				mNumAp = wifiScanResult.size();
				// Setting mScanDone also makes WiFiScanReceiver ignore any further scan broadcasts
				// for this request.
				mScanDone = true;

				// If WiFi was switched on for this request, it is switched off first, and the
				// request continues once mobile data is active (HMSG_MAIN_GET_ACT_MOBILE or
				// HMSG_MAIN_GET_ACT_MOBILE_TOUT).
				if (mInitialWifiPowerState == false) {	// WiFi를 켰던 경우
					stateWifiTurnoffHandler();
					break;
				}

				// The scan and the host lookup run in parallel. Whichever of HMSG_MAIN_SCAN_RESULT
				// or HMSG_MAIN_RX_LOOKUPHOST arrives second calls stateCheckNetHandler.
				if (mLookHostDone == true) {
					printLog(TAG, "d", "scan, mLookHostDone done", mLogFlag, true, false);
					stateCheckNetHandler(mIntHostIp);
				}
				else {
					printLog(TAG, "d", "just wait until Lookup host done", mLogFlag, true, false);
				}
				break;

			case AgentParam.HMSG_MAIN_CONNECTIVITY_RESULT:
				printLog(TAG, "e", "rx connectivity result", mLogFlag, true, true);

				if (mConnDone) {
					printLog(TAG, "d", "mConnDone true -> discard", mLogFlag, true, false);
					break;
				}

				// A route needs the resolved address in mIntHostIp, so an event that arrives
				// before the lookup finishes is dropped, not queued.
				if (mLookHostDone == false) {
					printLog(TAG, "d", "mLookHostDone not true -> discard", mLogFlag, true, false);
					break;
				}

				// Marking done here also makes ConnectivityReceiver drop later broadcasts.
				// Cancelling the feature timer keeps HMSG_MAIN_RX_CONNECTIVITY_TOUT from ending
				// the request after this result.
				mConnDone = true;
				if (mFeatureNwTimer != null) {
					mFeatureNwTimer.cancelTimer();
				}
				Bundle conBundle = msg.getData();
				// The keys match those written by ConnectivityReceiver.sendConnectivityResultMsg.
				int networkType = conBundle.getInt("actNetworkType");
				boolean avail = conBundle.getBoolean("isAvailable");
				boolean conn = conBundle.getBoolean("isConnected");
				stateConnectEventHandler(networkType, avail, conn, mIntHostIp);
				break;

			case AgentParam.HMSG_MAIN_SCAN_TOUT:
				printLog(TAG, "e", "scan_tout", mLogFlag, true, true);
				// Each timeout re-arms the scan timer and scans again until MAX_SCAN_RETRY_COUNT
				// retries are used. mScanRetryCnt is also zeroed by the scan receiver on each
				// broadcast it processes. mScanRetryLogCnt is not reset here, so it counts retries
				// across the whole request for the result log.
				if (mScanRetryCnt < AgentParam.MAX_SCAN_RETRY_COUNT) {
					mScanTimer.setTimer(getScanToutVal(Build.MODEL));
					boolean scanRes = wifiMan.startScan();
					printLog(TAG, "e", "Searching . . .: scanRes=" + scanRes, mLogFlag, true, true);
					mScanRetryCnt++;			// Retry Count
					mScanRetryLogCnt++;		// Retry Log Count
					break;
				}

				// Retries are exhausted: the request goes on with no access points and records the
				// scan timeout in mToutCause for the result log.
				wifiScanResult = new ArrayList<ScanResult>(); 
				mNumAp = wifiScanResult.size();
				mScanDone = true;
				mToutCause = AgentParam.TOUT_CAUSE_SCAN_TOUT;

				if (mInitialWifiPowerState == false) {	// WiFi를 켰던 경우
					stateWifiTurnoffHandler();
				}
				else if (mLookHostDone == true) {
					// The lookup already finished: go on with its address.
					stateCheckNetHandler(mIntHostIp);
				}
				else {
					// No lookup has finished, so a second lookup is started and its timer
					// restarts. If the first lookup answers later, the mLookHostDone check drops
					// whichever answer comes second.
					if (mHostName == null) {
						mHostName = AgentParam.SERVER_URL;
					}
					stateLookupHostHandler(mHostName);
				}
				mScanRetryCnt = 0;
				break;

			case AgentParam.HMSG_MAIN_LOC_RESULT:
				printLog(TAG, "e", "rx loc result", mLogFlag, true, true);
				Bundle locBundle = msg.getData();
				// The fields come from LocRequestThread's result bundle. A key that is absent
				// reads as 0.
				int errorCause = locBundle.getInt("errorCause");
				int wlsCode = locBundle.getInt("wlsCode");
				int lat = locBundle.getInt("latitude");
				int lon = locBundle.getInt("longitude");
				int accuracy = locBundle.getInt("accuracy");
				int numUsedAp = locBundle.getInt("numUsedAp");
				int fixType = locBundle.getInt("fixType");
				int cid = locBundle.getInt("cid");
				// cid is printed in hexadecimal. The re(...) triple holds mToutCause,
				// mScanRetryLogCnt and mZeroRetryCnt.
				String strStatus = String.format("loc result %s : cause(%d) ,wlsCode(%d), ap(%d:%d), cid(0x%x) fType(%d) re(%d:%d:%d)", "LOC_RESULT", errorCause, wlsCode, mNumAp, 
						numUsedAp, cid, fixType, mToutCause, mScanRetryLogCnt, mZeroRetryCnt);
				printLog(TAG, "e", strStatus, mLogFlag, true, true);

				// The finished worker is closed and dropped, so the next request creates a new
				// one.
				if (locReqThread != null) {
					locReqThread.closeLocRequest();
					locReqThread = null;
				}
				if (mLogFlag == true) {
					locLog.saveLog(String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x) fType(%d) re(%d:%d:%d)", "LOC_RESULT", errorCause, wlsCode, mNumAp, 
							numUsedAp, cid, fixType, mToutCause, mScanRetryLogCnt, mZeroRetryCnt));
				}  
				// mNumAp is this agent's count of scanned access points. numUsedAp is the count
				// reported back in the result.
				sendBroadcastLocResp(getLocRespReason(errorCause), errorCause, wlsCode, mNumAp, lat, lon, accuracy, numUsedAp, cid, fixType);
				// mIsGoing is cleared only after the listener returns, so a new request made from
				// inside the callback is refused as busy.
				mIsGoing = false;
				break;

			case AgentParam.HMSG_MAIN_RX_CONNECTIVITY_TOUT:
				// Clearing mIsGoing makes late lookup messages for this request be ignored. The
				// MMS feature is released only if it was started or found active.
				mIsGoing = false;
				if (mSpecialNetwork == true) {
					connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
				}
				printLog(TAG, "e", "connectivity tout", mLogFlag, true, true);
				if (mLogFlag == true) {
					if (mSvcReqType != null) {
						locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT));
					}
					else {
						locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT));
					}
				}
				// If the request type is SET_INIT_LOC_REQ or null, the listener hears the timeout.
				// Any other type ends without a listener call.
				if (mSvcReqType != null) {
					if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
						sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT), AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
				}
				else {
					sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT), AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
				}
				break;

			case AgentParam.HMSG_MAIN_RX_CONNECTIVITY_FAIL:
				// Posted by sendHmsgConnectivityFail() when a route cannot be set up or the
				// location worker cannot start. The reporting follows the connectivity timeout
				// case.
				mIsGoing = false;
				if (mSpecialNetwork == true) {
					connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
				}
				printLog(TAG, "e", "connectivity fail", mLogFlag, true, true);
				if (mLogFlag == true) {
					if (mSvcReqType != null) {
						locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL));
					}
					else {
						locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL));
					}
				}
				if (mSvcReqType != null) {
					if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
						sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL), AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
				}
				else {
					sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL), AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
				}
				break;

			case AgentParam.HMSG_MAIN_WIFI_ON_TOUT:
				printLog(TAG, "e", "wifi_on_tout", mLogFlag, true, true);
				// WiFi never reported on within the polling limit, so the request goes on without
				// access points. WiFi is switched off and the mobile-network wait starts, as after
				// a normal scan.
				wifiScanResult = new ArrayList<ScanResult>(); 
				mNumAp = wifiScanResult.size();
				mScanDone = true;
				mToutCause = AgentParam.TOUT_CAUSE_WIFI_ON_TOUT;

				stateWifiTurnoffHandler();
				break;

			case AgentParam.HMSG_MAIN_WIFI_ON:
				printLog(TAG, "e", "wifi become on", mLogFlag, true, true);
				Log.e(TAG, "@@ disableConfiguredNetworks");
				// Saved networks are disabled before scanning so that the newly enabled WiFi does
				// not join one, and stateWifiTurnoffHandler() enables them again. The boolean
				// result is not checked.
				disableConfiguredNetworks();
				// From now on WiFiScanReceiver accepts broadcasts for this request.
				mWifiOn = true;

				// The timer is armed before the scan starts, so a scan that never reports still
				// ends in HMSG_MAIN_SCAN_TOUT.
				mScanTimer.setTimer(getScanToutVal(Build.MODEL));
				boolean scanRes = wifiMan.startScan();
				printLog(TAG, "e", "Searching . . .: scanRes=" + scanRes, mLogFlag, true, true);
				break;

			case AgentParam.HMSG_MAIN_GET_ACT_MOBILE:
				printLog(TAG, "e", "get act mobile", mLogFlag, true, true);
				// This lookup runs only after WiFi was switched off and mobile data became active,
				// so the address resolves over the mobile network.
				if (mHostName == null) {
					mHostName = AgentParam.SERVER_URL;
				}
				stateLookupHostHandler(mHostName);
				break;
				
			case AgentParam.HMSG_MAIN_GET_ACT_MOBILE_TOUT:
				// WiFi is switched off again if the agent turned it on. stateWifiTurnoffHandler()
				// has already done this, so this call repeats the request.
				if (mInitialWifiPowerState == false) {
					wifiSetEnableState(false);  // WiFi Off
				}
				printLog(TAG, "e", "get act mobile tout", mLogFlag, true, true);
				
				if (mLogFlag == true) {
					if (mSvcReqType != null) {
						locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT));
					}
					else {
						locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT));
					}
				}  
				if (mSvcReqType != null) {
					if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
						sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT), AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
				} 
				mIsGoing = false;
				break;

			case AgentParam.HMSG_MAIN_RX_LOOKUPHOST:
				printLog(TAG, "e", "get lookuphost", mLogFlag, true, true);
				// Lookup answers for a request that has already ended are ignored.
				if (mIsGoing == false) {
					break;
				}

				// Only the first address per request is used. When two lookups are running after a
				// scan timeout, the later answer ends here.
				if (mLookHostDone == true) {
					printLog(TAG, "d", "mLookHostDone already true -> discard", mLogFlag, true, false);
					break;
				}
				// 정상적으로 IP address를 얻은 경우에는 Timer를 cancel함
				if (mLookupHostTimer != null) {
					mLookupHostTimer.cancelTimer();
				}

				// Handler를 통해 IP Address를 Set하는 경우
				Bundle bundle = msg.getData();
				mIntHostIp = bundle.getInt("intHostIp");
				mStrHostIp = bundle.getString("strHostIp");

				if (mStrHostIp == null) { // protection code
					mStrHostIp = AgentParam.SERVER_IP;
				}
				else {
					// The address string is stored under "slpIp", so HMSG_MAIN_RX_LOOKUPHOST_TOUT
					// can fall back on it when a later lookup fails.
					saveLastIp(mStrHostIp);	// 마지막 유효 IP Address 저장
				}
				
				// This must be set before the scan-done check, so the scan handler
				// (HMSG_MAIN_SCAN_RESULT) knows the address exists.
				mLookHostDone = true; // Thread와 Message간의 Race 상황 대처 위함
				// With WiFi initially off there is no scan to wait for: either it finished before
				// WiFi was switched off and the lookup began, or, without automatic control, no
				// scan was made.
				if (mInitialWifiPowerState == false) {
					stateCheckNetHandler(mIntHostIp);
				} 
				else {
					if (mScanDone == true) {
						printLog(TAG, "d", "mLookHostDone, scan done", mLogFlag, true, false);
						stateCheckNetHandler(mIntHostIp);
					}
					else {
						printLog(TAG, "d", "just wait until scan done", mLogFlag, true, false);
					}
				}
				break;

			case AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT:
				printLog(TAG, "e", "get lookuphost tout", mLogFlag, true, true);

				if (mIsGoing == false) {
					break;
				}
				// Falls back to the last stored address, or to AgentParam.SERVER_IP when none is
				// stored. An address literal is parsed without a network query.
				String strLastIp = getLastIp();
				InetAddress inetAddress = getInetAddress(strLastIp);
				if (inetAddress != null) {	// Last IP를 사용하는 경우
					// Both the timer and a failed worker can post this message, and a successful
					// lookup may already have arrived. Only the first result counts.
					if (mLookHostDone == true) {
						printLog(TAG, "d", "mLookHostDone already true -> discard", mLogFlag, true, false);
						break;
					}
					mLookHostDone = true;
					mIntHostIp = getHostAddressInt(inetAddress);
					mStrHostIp = strLastIp;
					if (mInitialWifiPowerState == false) {
						stateCheckNetHandler(mIntHostIp);
					}
					else {
						// Like HMSG_MAIN_RX_LOOKUPHOST, this branch waits for the scan: its result
						// (HMSG_MAIN_SCAN_RESULT) or its last timeout (HMSG_MAIN_SCAN_TOUT) goes on
						// with this address.
						if (mScanDone == true) {
							printLog(TAG, "d", "mLookHostDone, scan done", mLogFlag, true, false);
							stateCheckNetHandler(mIntHostIp);
						}
						else {
							printLog(TAG, "d", "mLookHostDone, scan not exist", mLogFlag, true, false);
							if (wifiScanResult == null) {
								wifiScanResult = new ArrayList<ScanResult>(); 
							}
							// mNumAp is refreshed from whatever list exists. The later scan result
							// or the final scan timeout replaces it and goes on with this address.
							mNumAp = wifiScanResult.size();
						}
					}
				}
				else {
					// Not even the stored address parses, so the request ends with a lookup
					// timeout reported to the listener.
					printLog(TAG, "e", "inetAddress null", mLogFlag, true, false);
					if (mLogFlag == true) {
						if (mSvcReqType != null) {
							locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT));
						}
						else {
							locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT));
						}
					}  
					if (mSvcReqType != null) {
						if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
							sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT), AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					mIsGoing = false;
				}
				break;

			default:
				break;
			}
		}
	}	

	/**
	 * Starts a device-initiated request against the default server; the caller has made sure none
	 * is running. It takes a partial wake lock plus a WiFi lock. It returns false if the
	 * subscriber ID lacks the expected prefix.
	 */
	private boolean cmdSetInitLocReqHandler() {
		boolean result = true;
		
		// Takes a partial wake lock and a WiFi lock before any step starts. cancelWakeLock()
		// releases both when the result is reported or the prefix check fails.
		powerOnPartial();
		// mCmdId is assigned only at its declaration, so mSvcReqType is always SET_INIT_LOC_REQ
		// here. controlNetworkState() and both receivers branch on this value.
		mSvcReqType = mCmdId;
		mIsGoing = true;
		// All per-request state is reset here, before a receiver or timer can see the new request.
		// mWifiOn false keeps scan broadcasts out until this agent starts a scan.
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		mConnDone = false;
		mScanRetryCnt = 0;
		mZeroRetryCnt = 0;
		mTestCnt = 0;
		mScanRetryLogCnt = 0;
		mToutCause = 0;
		ArrayList<String> RxCmds;
		RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);
		// 기본 서버 정보 설정
		mSessionId = 0;
		mSlpIp = AgentParam.SERVER_IP;
		mSlpPort = AgentParam.SERVER_PORT_LOC;
		mHostName = AgentParam.SERVER_URL;
		// Checked after the lock is acquired and server defaults are set. On failure mIsGoing is
		// cleared and the locks are released.
		if (checkSktImsi() == false) {
			printLog(TAG, "e", "not skt imsi", mLogFlag, true, true);
			cancelWakeLock();
			mIsGoing = false;
			result = false;
			return result;
		} 
		printLog(TAG, "e", "Rx SI loc req", mLogFlag, true, true);

		// The WiFi state at the start decides the flow. If WiFi is on, the scan and the lookup run
		// in parallel. If it is off, WiFi is turned on for one scan and off again before the
		// lookup, or, without automatic control, no scan is made at all.
		if (wifiMan.isWifiEnabled()) {
			mInitialWifiPowerState = true;
		}
		else {
			mInitialWifiPowerState = false;
		}

		if (mAutoWifiControl) {
			if (mInitialWifiPowerState == true) {	// WiFi가 켜져 있을 경우
				if (mHostName == null) {
					mHostName = AgentParam.SERVER_URL;
				}
				stateLookupHostHandler(mHostName);

			}
			// wifiEnableDevice() reads the WiFi state again. It either scans at once or turns WiFi
			// on through the polling thread.
			wifiEnableDevice();
		}
		else {
			if (mInitialWifiPowerState == true) {	// WiFi가 켜져 있을 경우
				if (mHostName == null) {
					mHostName = AgentParam.SERVER_URL;
				}
				stateLookupHostHandler(mHostName);
			}
			// wifiCheckDevice() never turns WiFi on. With WiFi off it starts the lookup itself
			// with an empty scan list.
			wifiCheckDevice();
		}
		return result;
	}

	private boolean cmdNetInitLocReqHandler(int sessionId, String slpIp, int slpPort) {
		boolean result = true;
		
		// Takes a full wake lock that also wakes the screen, and no WiFi lock, unlike the
		// device-initiated path. The rest of the setup matches that path.
		powerOn();
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		mConnDone = false;
		mScanRetryCnt = 0;
		mZeroRetryCnt = 0;
		mTestCnt = 0;
		mScanRetryLogCnt = 0;
		mToutCause = 0;
		ArrayList<String> RxCmds;
		RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);
		// The caller's session id, server address and port are used, and the address string is
		// also the host name to resolve.
		mSessionId = sessionId;
		mSlpIp = slpIp;
		mSlpPort = slpPort;
		mHostName = slpIp;
		if (checkSktImsi() == false) {
			printLog(TAG, "e", "not skt imsi", mLogFlag, true, true);
			cancelWakeLock();
			mIsGoing = false;
			result = false;
			return result;
		} 
		printLog(TAG, "e", "Rx SI loc req", mLogFlag, true, true);

		if (wifiMan.isWifiEnabled()) {
			mInitialWifiPowerState = true;
		}
		else {
			mInitialWifiPowerState = false;
		}

		if (mAutoWifiControl) {
			if (mInitialWifiPowerState == true) {	// WiFi가 켜져 있을 경우
				if (mHostName == null) {
					mHostName = AgentParam.SERVER_URL;
				}
				stateLookupHostHandler(mHostName);

			}
			wifiEnableDevice();
		}
		else {
			if (mInitialWifiPowerState == true) {	// WiFi가 켜져 있을 경우
				if (mHostName == null) {
					mHostName = AgentParam.SERVER_URL;
				}
				stateLookupHostHandler(mHostName);
			}
			wifiCheckDevice();
		}
		return result;
	}

	/**
	 * Forwards an MMS-type connectivity event to the handler (HMSG_MAIN_CONNECTIVITY_RESULT), and
	 * only once it is both available and connected. Location requests also require the scan to be
	 * finished.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver {
		private static final String TAG = "ConnectivityReceiver";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the application's main thread, not on the agent's looper, so it only reads
			// flags and posts a message.
			String intentAction = intent.getAction();
			if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// EXTRA_NETWORK_INFO describes the network the event is about, which can differ
				// from the active network.
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (networkInfo == null) {
					printLog(TAG, "e", "networkInfo null", mLogFlag, true, false);
					return;
				}
				String typeName = networkInfo.getTypeName();
				int evtNetworkType = networkInfo.getType();
				boolean isAvailable = networkInfo.isAvailable();
				boolean isConnected = networkInfo.isConnected();

				printLog(TAG, "d", "## NetworkType=" + evtNetworkType + "(" + typeName + "), avail=" + isAvailable + ", connect=" + isConnected, mLogFlag, true, false);

				// After HMSG_MAIN_CONNECTIVITY_RESULT has been handled once, further broadcasts are
				// ignored here too.
				if (mConnDone) { // Connectivity Broadcast를 받은 경우
					printLog(TAG, "e", "mConnDone true - discard", mLogFlag, true, false);
					return;
				}
				
				// Only a connected MMS-type network is of interest, since that is the feature
				// network ConnectFeatureNetwork() requests.
				if (evtNetworkType == ConnectivityManager.TYPE_MOBILE_MMS && isAvailable == true && 
												isConnected == true && mSvcReqType != null) {
					if (mSvcReqType.equals("INSTALL_REPORT")) {
						sendConnectivityResultMsg(evtNetworkType, isAvailable, isConnected);
					}
					else if (mSvcReqType.equals("KEEP_ALIVE")) {
						sendConnectivityResultMsg(evtNetworkType, isAvailable, isConnected);
					}
					else if (mScanDone == true) {
						sendConnectivityResultMsg(evtNetworkType, isAvailable, isConnected);
					}
					else {
						printLog(TAG, "e", "mScanDone is false", mLogFlag, true, false);
					}
				} 
			}
		}

		private void sendConnectivityResultMsg(int evtNetworkType, boolean isAvailable, boolean isConnected) {
			Bundle bundle = new Bundle();
			// The keys must match those read in the HMSG_MAIN_CONNECTIVITY_RESULT case.
			bundle.putInt("actNetworkType", evtNetworkType);
			bundle.putBoolean("isAvailable", isAvailable);
			bundle.putBoolean("isConnected", isConnected);
			
			Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_CONNECTIVITY_RESULT);	// 쓰레드간 메시지 전달하기 위한 핸들러 사용
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Collects scan broadcasts for the current request and posts the accepted list as
	 * HMSG_MAIN_SCAN_RESULT. It can throw away the first results for some models and retries on an
	 * empty result. It runs on the main thread, while the request state it reads is written on the
	 * agent's looper thread.
	 */
	public class WiFiScanReceiver extends BroadcastReceiver {
		private static final String TAG = "WiFiScanReceiver";
		
		@Override
		public void onReceive(Context c, Intent intent) {
			// The results are fetched before the checks, even for broadcasts that are then
			// discarded.
			List<ScanResult> results = wifiMan.getScanResults();
			
			if (mWifiOn == false) { // WiFi가 On되지 않은 경우
				printLog(TAG, "e", "Rx ScanResult : before wifi on -> discard", mLogFlag, true, false);
				return;
			}
			
			if (mScanDone == true) { // Scan Result를 받은 경우
				printLog(TAG, "e", "Rx ScanResult : scan done -> discard", mLogFlag, true, false);
				return;
			}
			else { // Scanning 상태가 아닌 경우
				// Requests of these types do not use scan results, so their broadcasts are
				// dropped.
				if (mSvcReqType.equals("INSTALL_REPORT") || mSvcReqType.equals("KEEP_ALIVE") || mSvcReqType.equals("WAPPUSH_CMD")) {
					printLog(TAG, "e", "Rx ScanResult : not scan state -> discard", mLogFlag, true, false);
					return;
				}
			}
			
			// Once the listener has been answered, late scan broadcasts are ignored until the next
			// request resets mReportDone.
			if (mReportDone == true) {
				printLog(TAG, "e", "Rx ScanResult : already report", mLogFlag, true, false);
				return;
			}

			if (results == null) {
				printLog(TAG, "e", "Rx ScanResult : results is null", mLogFlag, true, false);
				results = new ArrayList<ScanResult>();
			}
			// A processed broadcast restarts the timeout retry count and cancels the pending scan
			// timeout. The timer is armed again below whenever another scan is started.
			mScanRetryCnt = 0;

			if (mScanTimer != null) {
				mScanTimer.cancelTimer();
			}
			
			printLog(TAG, "e", "Rx ScanResult : seq(" + mScanSequence + ") num : " + results.size(), mLogFlag, true, false);
			displayApInfo(results);

			// getWifiScanNum() gives how many leading scans are thrown away for this model. With
			// 2, sequences 0 and 1 each start a new scan and only the third result is used. With 0
			// the first result is used.
			int scanNum = getWifiScanNum(Build.MODEL);
			if (mScanSequence < scanNum) {
				mScanSequence++;
				// The latest discarded list is kept in case the accepted scan turns out empty.
				discardScanInfo = (ArrayList<ScanResult>)results;
				try {
					// Blocks the broadcast thread for 300 ms before the next scan. An interrupt
					// only shortens the wait.
					Thread.sleep(300);
				}
				catch (Exception e) {
				}
				
				if (mScanTimer != null) {
					mScanTimer.setTimer(getScanToutVal(Build.MODEL));
				}
				boolean scanRes = wifiMan.startScan();
				printLog(TAG, "e", "Searching . . .: scanRes=" + scanRes, mLogFlag, true, true);
				return;
			}
			
			if (results.size() > 0) {
				mScanSequence++;
				if (mScanDone == false) {
					sendScanResultMsg(results);
					printLog(TAG, "i", "send scan result cnt=" + results.size(), mLogFlag, true, true);
				}
			}
			else {
				// 결과가 0개인 경우 한 번 다시 Scan
				if (mZeroRetryCnt < AgentParam.MAX_APZERO_RETRY_COUNT) {
					// An empty result triggers up to MAX_APZERO_RETRY_COUNT fresh scans before an
					// empty answer is accepted.
					mZeroRetryCnt++;
					if (mScanTimer != null) {
						mScanTimer.setTimer(getScanToutVal(Build.MODEL));
					}
					boolean scanRes = wifiMan.startScan();
					printLog(TAG, "e", "Zero, ReScan . . .: scanRes=" + scanRes, mLogFlag, true, true);
					return;
				}
				
				if (mScanDone == false) {
					// After the retries, a non-empty list from a discarded earlier scan is sent
					// instead of the empty one. Otherwise the empty list is sent, and the location
					// request runs without access points.
					if (discardScanInfo == null) {
						discardScanInfo = new ArrayList<ScanResult>();
					}
					if (discardScanInfo.size() > 0) {
						results = discardScanInfo;
						printLog(TAG, "i", "reuse discard info cnt=" + results.size(), mLogFlag, true, true);
					}
					sendScanResultMsg(results);
					printLog(TAG, "i", "send scan zero result cnt=" + results.size(), mLogFlag, true, true);
				}
			}
		}

		private void displayApInfo(List<ScanResult> results) {
			// Builds one log entry with a line per access point: its index, BSSID and signal
			// level.
			StringBuffer apInfo = new StringBuffer();
			int idx = 0;
			
			if (results != null) {
				apInfo.append("apinfo : \r\n");
				for (ScanResult result : results) {
					apInfo.append("\t" + idx + " " + result.BSSID + " : ");
					apInfo.append(result.level + "\r\n");
					idx++;
				}
				printLog(TAG, "e", apInfo.toString(), mLogFlag, true, false);
			}
			else {
				printLog(TAG, "e", "disp results null", mLogFlag, true, false);
			}
		}

		private void sendScanResultMsg(List<ScanResult> results) {
			Bundle bundle = new Bundle();
			// The key must match the one read in the HMSG_MAIN_SCAN_RESULT case.
			bundle.putParcelableArrayList("scanResults", (ArrayList<ScanResult>)results);
			
			Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_SCAN_RESULT);	// 쓰레드간 메시지 전달하기 위한 핸들러 사용
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	private void initWifiAgent() {
		// Preferences come first, so mLogFlag is loaded before later steps log. initWifiReceiver()
		// fetches wifiMan and connMan, which every request uses.
		initSharedPref();
		initWifiReceiver();
		initTimer();
	}
		
	private void initSharedPref() {
		sharedPrefs = mContext.getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
		// The editor is kept for later writes by enableLogFlag() and saveLastIp().
		spEditor = sharedPrefs.edit();

		// If the "stopSvc" marker is absent, this is first use: all five defaults are written and
		// committed, and the fields keep their initial values.
		if ((sharedPrefs != null) && (sharedPrefs.contains("stopSvc") == true)) {
			mStopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
			mLogFlag = sharedPrefs.getBoolean("logFlag", false);
			mCellFlag = sharedPrefs.getBoolean("cellFlag", false);

			mSlpIp = sharedPrefs.getString("slpIp", AgentParam.SERVER_IP);
			mSlpPort = sharedPrefs.getInt("slpPort", AgentParam.SERVER_PORT_LOC);
			printLog(TAG, "e", String.format("read: stop=%b log=%b ip=%s port=%d Cell_ID=%b", mStopSvcFlag, mLogFlag, mSlpIp, mSlpPort, mCellFlag), mLogFlag, true, false);
		}
		else {
			spEditor.putBoolean("stopSvc", false);
			spEditor.putBoolean("logFlag", false);
			spEditor.putBoolean("cellFlag", false);
			
			spEditor.putString("slpIp", AgentParam.SERVER_IP);
			spEditor.putInt("slpPort", AgentParam.SERVER_PORT_LOC);
			spEditor.commit();
		}
		printLog(TAG, "e", "  ", mLogFlag, true, false);
		printLog(TAG, "e", "== initSharedPref ==", mLogFlag, true, false);
	}

	private void initWifiReceiver() {
		wifiMan = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		// Each receiver object is created once per agent and registered with the context.
		// closeWifiAgent() unregisters both.
		if (scanReceiver == null) {
			scanReceiver = new WiFiScanReceiver();
		}
		mContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		connMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
		}		
		mContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Each timer posts its code to handler when it expires. Codes 14, 15 and 17 are handled above;
	 * no case handles HMSG_MAIN_SERVICE_TOUT.
	 */
	private void initTimer() {
		mScanTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_SCAN_TOUT);
		mFeatureNwTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_CONNECTIVITY_TOUT);
		mLookupHostTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
		mSvcTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_SERVICE_TOUT);
	}
	private void powerOn() { 
		mPowerMan = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		if (mPowerMan == null) {
			printLog(TAG, "e", "pwr man null", mLogFlag, true, false);
		}
		else {
			// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken.
			// The lock is held until cancelWakeLock().
			mWakeLock = mPowerMan.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			mWakeLock.acquire();
		}
	}

	private void powerOnPartial() {
		mPowerMan = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		if (mPowerMan == null) {
			printLog(TAG, "e", "pwr man null", mLogFlag, true, false);
		}
		else {
			// The partial lock keeps the CPU running without the screen, and the WiFi lock keeps
			// the WiFi radio awake while the request runs.
			mWakeLock = mPowerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.acquire();
			getWifiLock();
		}
	}
	
	private void getWifiLock() {
		// A new WiFi lock is created for each request. With reference counting, each acquire needs
		// its own release, which relWifiLock() does once before dropping the reference.
		wifiLock = wifiMan.createWifiLock(TAG);
		wifiLock.setReferenceCounted(true);
		wifiLock.acquire();
	}
	
	private void relWifiLock() {
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	}
	
	private void cancelWakeLock() {
		// Both locks are set to null after release, so a second call from the report path, a
		// failed start or closeWifiAgent() does nothing.
		if(mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		relWifiLock();
	}	
	
	private void stateWifiTurnoffHandler() {
		// Saved networks disabled when WiFi came on are enabled again before WiFi goes off, so
		// they can be used the next time WiFi is on. A failure is only logged.
		Log.e(TAG, "## enableConfiguredNetworks");
		if (!enableConfiguredNetworks()) {
			Log.e(TAG, "enableConfiguredNetworks false");
		}
		
		wifiSetEnableState(false); // OFF
		
		try {
			// Sleeps 500 ms on the agent's looper thread, so no other message is handled during
			// the wait.
			Thread.sleep(500);
		} catch (Exception e1) {	}
		
		// WiFi Off 후 Mobile 네트워크가 활성화될 때까지 대기
		Thread thWaitActMobile = new Thread(new RunnableWaitActMobile());
		thWaitActMobile.start();
		printLog(TAG, "e", "turn off wifi", mLogFlag, true, false);
	}
		
	/**
	 * The lookup has 8 s. HMSG_MAIN_RX_LOOKUPHOST or HMSG_MAIN_RX_LOOKUPHOST_TOUT from the worker
	 * thread, or from the timer, ends that step.
	 */
	private void stateLookupHostHandler(String strHostName) {
		// The timer is armed before the worker starts, so a lookup that hangs still ends in
		// HMSG_MAIN_RX_LOOKUPHOST_TOUT.
		if (mLookupHostTimer == null) {
			mLookupHostTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
		}
		mLookupHostTimer.setTimer(AgentParam.TOUT_LOOKUP_HOST);
		Thread threadLookupHost = new Thread(new RunnableLookupHost(strHostName));
		threadLookupHost.start();
	}
	
	private void stateCheckNetHandler(int intHostIp) {
		// controlNetworkState() either confirms a route to the host, asks for the MMS feature
		// network, or fails. On success a LocRequestThread is started. CON_RESULT_REQ leaves the
		// decision to a later connectivity event or to the feature timer.
		int conResult = controlNetworkState(intHostIp);
		if (conResult == AgentParam.CON_RESULT_SUCCESS){
			boolean bRes = startLocRequestThread();
			if (bRes == false) {
				// A start failure is reported through the same message as a connectivity failure.
				sendHmsgConnectivityFail();
				mIsGoing = false;
			}
		}
		else if (conResult == AgentParam.CON_RESULT_REQ){
			ConnectFeatureNetwork();
		}
		else if (conResult == AgentParam.CON_RESULT_FAIL){
			sendHmsgConnectivityFail();
			mIsGoing = false;
		}
	}
	
	/**
	 * Same outcome as stateCheckNetHandler(), except that CON_RESULT_REQ is not possible here.
	 */
	private void stateConnectEventHandler(int networkType, boolean avail, boolean conn, int intHostIp) {
		int conResult = checkConnectEvent(networkType, avail, conn, intHostIp);
		if (conResult == AgentParam.CON_RESULT_SUCCESS){
			boolean bRes = startLocRequestThread();
			if (bRes == false) {
				sendHmsgConnectivityFail();
				mIsGoing = false;
			}
		}
		else if (conResult == AgentParam.CON_RESULT_FAIL){
			sendHmsgConnectivityFail();
			mIsGoing = false;
		}
	}
	
	private void printLog(String logTag, String logLevel, String strStatus, boolean logFlag, boolean saveFlag, boolean bcastFlag) {
		Utility.logout(logTag, logLevel, strStatus, logFlag, saveFlag);
	}
	
	/**
	 * Turning WiFi on polls every 500 ms on a separate thread. It posts HMSG_MAIN_WIFI_ON once WiFi
	 * is on, or HMSG_MAIN_WIFI_ON_TOUT after 20 polls. Turning WiFi off is immediate, with no
	 * confirmation.
	 */
	private void wifiSetEnableState(boolean flag) {
		if (flag == true) {
			Thread wifiOnThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int loopCnt = 0;
			
					// setWifiEnabled is called only if WiFi is off. The loop below then polls
					// until WiFi reports enabled.
					if (wifiMan.isWifiEnabled() == false) {
						wifiMan.setWifiEnabled(true);
					}
					while (wifiMan.isWifiEnabled() == false) {
						try {
							Thread.sleep(500);
						} catch (Exception e1) {		}
						loopCnt++;
						if (loopCnt >= AgentParam.WIFI_ON_LOOPCNT) {
							Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_WIFI_ON_TOUT);
							handler.sendMessage(msg);
							break;
						}
					}
					// After a timeout only HMSG_MAIN_WIFI_ON_TOUT is posted, even if WiFi comes on
					// at the last moment.
					if (loopCnt < AgentParam.WIFI_ON_LOOPCNT && wifiMan.isWifiEnabled()) {
						Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_WIFI_ON);
						handler.sendMessage(msg);
					}
				}
			});
			wifiOnThread.start();
		}
		else {
			wifiMan.setWifiEnabled(false);
		}
	}

	private void wifiEnableDevice() {
		if (wifiMan.isWifiEnabled()) {
			mInitialWifiPowerState = true;
		}
		else {
			mInitialWifiPowerState = false;
		}
		printLog(TAG, "e", "wifi pwr_state : " + mInitialWifiPowerState, mLogFlag, true, false);

		// With WiFi off, mWifiOn stays false, so scan broadcasts are ignored until
		// HMSG_MAIN_WIFI_ON arrives. With WiFi on, the scan starts at once.
		if (mInitialWifiPowerState == false) {	// Wifi Off 상태인 경우 On 시킴
			mWifiOn = false;			

			wifiSetEnableState(true);	// ON
		}
		else {
			mWifiOn = true;
			boolean scanRes = wifiMan.startScan();
			printLog(TAG, "e", "Searching . . .: scanRes=" + scanRes, mLogFlag, true, true);
			
			if (mScanTimer != null) {
				mScanTimer.setTimer(getScanToutVal(Build.MODEL));
			}
		}
	}

	private void wifiCheckDevice() {
		if (wifiMan.isWifiEnabled()) {
			mInitialWifiPowerState = true;
		}
		else {
			mInitialWifiPowerState = false;
		}
		printLog(TAG, "e", "wifi pwr_state : " + mInitialWifiPowerState, mLogFlag, true, false);

		if (mInitialWifiPowerState == true) {	// Wifi On 상태
			mWifiOn = true;
		
			boolean scanRes = wifiMan.startScan();
			printLog(TAG, "e", "Searching . . .: scanRes=" + scanRes, mLogFlag, true, true);
			
			if (mScanTimer != null) {
				mScanTimer.setTimer(getScanToutVal(Build.MODEL));
			}
		}
		else { // Wifi Off 상태
			// No scan is made with WiFi off. An empty list is prepared and only the host lookup
			// runs, and its result goes straight to stateCheckNetHandler because the initial WiFi
			// state is off.
			wifiScanResult = new ArrayList<ScanResult>();
			stateLookupHostHandler(mHostName);
		}
	}
	
	private boolean checkSktImsi() {
		TelephonyManager mTelephonyMgr=null;
		String imsi;
		
		mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service or a subscriber ID, the expected prefix itself is used, so
		// the check passes. Only an ID that starts with other digits fails.
		if (mTelephonyMgr == null) {
			imsi = "45005";
		}
		else {
			imsi = mTelephonyMgr.getSubscriberId();
			if (imsi == null) {
				imsi = "45005";
			}
		}
		String SKT_IMSI = "45005";
		boolean isSktImsi = imsi.startsWith(SKT_IMSI);
		return isSktImsi;
	}

	private int getLocRespReason(int errorCause) {
		// Causes not listed, including an unrecognised value, leave the reason at 0. For example,
		// ERROR_CAUSE_SCAN_TOUT and ERROR_CAUSE_UNKNOWN_CMD both map to LOC_RESP_REASON_TIMEOUT.
		int retReason = 0;

		switch(errorCause) {
			case AgentParam.ERROR_CAUSE_SUCCESS:
				retReason = AgentParam.LOC_RESP_REASON_SUCCESS;
				break;
			case AgentParam.ERROR_CAUSE_SVC_BUSY:
			case AgentParam.ERROR_CAUSE_NOT_SKT_IMSI:
			case AgentParam.ERROR_CAUSE_SUB_SVC_BUSY:
				retReason = AgentParam.LOC_RESP_REASON_DENIAL;
				break;
			case AgentParam.ERROR_CAUSE_WIFI_ON_TOUT:
			case AgentParam.ERROR_CAUSE_SCAN_TOUT:
			case AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT:
			case AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT:
			case AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT:
			case AgentParam.ERROR_CAUSE_RX_MSG_TOUT:
			case AgentParam.ERROR_CAUSE_UNKNOWN_CMD:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_ACT_MOBILE_FAIL:
			case AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL:
				retReason = AgentParam.LOC_RESP_REASON_NW_FAIL;
				break;
			case AgentParam.ERROR_CAUSE_WLS_FAIL:
				retReason = AgentParam.LOC_RESP_REASON_WLS_FAIL;
				break;
			default:
				break;
		}
		return retReason;
	}

	/**
	 * Hands the scan, GPS data and server address to a new LocRequestThread. Its result comes back
	 * as HMSG_MAIN_LOC_RESULT. A false return means the request could not be started.
	 */
	private boolean startLocRequestThread() {
		String strHostAddress;

		printLog(TAG, "e", "Connecting . . .", mLogFlag, true, true);
		  
		// A missing scan list becomes empty, so the worker always receives a list.
		if (wifiScanResult == null) {
			wifiScanResult = new ArrayList<ScanResult>(); 
		}  
		// Without a resolved address string, the server host name is passed instead.
		if (mStrHostIp == null) {
			strHostAddress = AgentParam.SERVER_URL;
		}
		else {
			strHostAddress = mStrHostIp;
		}
		printLog(TAG, "d", "strHostAddress=" + strHostAddress, mLogFlag, true, false);
		// The worker gets the agent's handler, so its result arrives as HMSG_MAIN_LOC_RESULT on
		// the looper thread. locReqThread keeps it so that case can close it.
		locReqThread = new LocRequestThread(mContext, handler);
		boolean res = locReqThread.requestLocationResult(mAppId, recvedLocation, 
				mNumSat, mGpsFixFlag, wifiScanResult, strHostAddress, mSlpPort, mSessionId);
		return res;
	}

	private int checkConnectEvent(int networkType, boolean avail, boolean conn, int intHostIp) {
		int result;
		
		// The event values are recorded in fields before the route is requested.
		mActNetworkType = networkType;
		mIsAvailable = avail;
		mIsConnected = conn;
		
		if (mIsAvailable && mIsConnected) {
			// A route is requested on the event's network, which for events from
			// ConnectivityReceiver is the MMS type. A refused route fails the request.
			boolean res = connMan.requestRouteToHost(mActNetworkType, intHostIp);
			if (res) {
				result = AgentParam.CON_RESULT_SUCCESS;
			}
			else {
				result = AgentParam.CON_RESULT_FAIL;
			}
			printLog(TAG, "e", "reqroute_host, actnw=" + mActNetworkType + "," + res, mLogFlag, true, true);
		}
		else {
			result = AgentParam.CON_RESULT_FAIL;
		}
		
		return result;
	}
	
	private int getActiveNetwork() {
		int result;
		
		NetworkInfo activeNwInfo = connMan.getActiveNetworkInfo();
		// -1 marks no active network. Otherwise the active type is returned whether or not it is
		// connected, and only the log shows its state.
		if (activeNwInfo == null) {
			result = -1;
		}
		else {
			int actNetworkType = activeNwInfo.getType();
			boolean isAvailable = activeNwInfo.isAvailable();
			boolean isConnected = activeNwInfo.isConnected();

			printLog(TAG, "d", "Act Nw(" + actNetworkType + ") avail(" + isAvailable + ") conn(" + isConnected + ")"
					, mLogFlag, true, false);

			if (actNetworkType == ConnectivityManager.TYPE_MOBILE && isAvailable == true && isConnected == true) {
				result = actNetworkType;
			}
			else if (actNetworkType == ConnectivityManager.TYPE_WIFI && isAvailable == true && isConnected == true) {
				result = actNetworkType;
			}
			else {
				result = actNetworkType;
			}
		}
		
		return result;
	}
		
	private boolean getNetworkState(int networkType) {
		boolean isAvail = false;
		
		// True only when the platform has info for the type and that network is both available and
		// connected.
		NetworkInfo networkInfo = connMan.getNetworkInfo(networkType);
		if (networkInfo == null) {
			isAvail = false;
		}
		else {
			if (networkInfo.isAvailable() && networkInfo.isConnected()) {
				isAvail = true;
			}
		}
		return isAvail;
	}

	/**
	 * The 10 s timer posts HMSG_MAIN_RX_CONNECTIVITY_TOUT if no matching connectivity event
	 * cancels it first.
	 */
	private void ConnectFeatureNetwork() {
		// The timer is armed before the feature request. mSpecialNetwork is set so that
		// stopFeatureNetwork() and the failure cases release the feature later. The return code of
		// startUsingNetworkFeature is only logged.
		mFeatureNwTimer.setTimer(AgentParam.TOUT_FEATURE_NW);
		int enableMMS = connMan.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		printLog(TAG, "d", "== startUsingNetworkFeature() : " + enableMMS, mLogFlag, true, false);
		mSpecialNetwork = true;			
	}
	
	private void stopFeatureNetwork() {
		if (mSpecialNetwork) {
			int stopRes = connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
			printLog(TAG, "d", "stopRes : " + stopRes, mLogFlag, true, false);
		}
	}

	private int controlNetworkState(int intHostIp) {
		int result = AgentParam.CON_RESULT_FAIL;
		
		// Decides how the location request reaches the server. Example: with WiFi active and
		// request type SET_INIT_LOC_REQ, the result is CON_RESULT_SUCCESS at once, with no route
		// request.
		int actNetwork = getActiveNetwork();
		if (actNetwork == -1) { // protection code
			result = AgentParam.CON_RESULT_FAIL;
			return result;
		}

		printLog(TAG, "d", "getActiveNetwork() : actNw=" + actNetwork, mLogFlag, true, false);

		if (actNetwork == ConnectivityManager.TYPE_MOBILE) {
			// When mobile is active while WiFi is also connected, traffic goes over the MMS
			// feature network, so the MMS state decides between routing through it and requesting
			// it.
			boolean wifiState = getNetworkState(ConnectivityManager.TYPE_WIFI);
			if (wifiState == true) {
				printLog(TAG, "d", "wifi connected", mLogFlag, true, false);
				boolean netAvail = getNetworkState(ConnectivityManager.TYPE_MOBILE_MMS);
				if (netAvail == false) {
					printLog(TAG, "d", "mms is Not active", mLogFlag, true, false);
					result = AgentParam.CON_RESULT_REQ;
				}
				else {
					printLog(TAG, "d", "mms is already active", mLogFlag, true, false);
					mSpecialNetwork = true;
					boolean res = connMan.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, intHostIp);
					printLog(TAG, "e", "reqroute_host, actnw=2," + res, mLogFlag, true, true);
					if (res) {
						result = AgentParam.CON_RESULT_SUCCESS;
					}
					else {
						// A refused route over an already active MMS network still leads to a
						// feature request, not a failure.
						result = AgentParam.CON_RESULT_REQ;
					}
				}
			}
			else {
				// When mobile is active without WiFi, a route on the mobile network is requested
				// directly, and a refusal fails the request.
				boolean res = connMan.requestRouteToHost(actNetwork, intHostIp);
				if (res) {
					result = AgentParam.CON_RESULT_SUCCESS;
				}
				else {
					result = AgentParam.CON_RESULT_FAIL;
				}
				printLog(TAG, "e", "reqroute_host, actnw=" + actNetwork + "," + res, mLogFlag, true, true);
			}
		}
		else if (actNetwork == ConnectivityManager.TYPE_WIFI) {
			// These types use the WiFi connection as it is. NW_INIT_LOC_REQ takes the MMS path,
			// and any other type keeps the initial CON_RESULT_FAIL.
			if (this.mSvcReqType.equals("SET_INIT_LOC_REQ") || this.mSvcReqType.equals("KEEP_ALIVE") ||this.mSvcReqType.equals("INSTALL_REPORT")) {
				return AgentParam.CON_RESULT_SUCCESS;
			}
			else if (this.mSvcReqType.equals("NW_INIT_LOC_REQ")) {
				boolean netAvail = getNetworkState(ConnectivityManager.TYPE_MOBILE_MMS);
				if (netAvail == false) {
					printLog(TAG, "d", "mms is Not active", mLogFlag, true, false);
					result = AgentParam.CON_RESULT_REQ;
				}
				else {
					printLog(TAG, "d", "mms is already active", mLogFlag, true, false);
					mSpecialNetwork = true;
					boolean res = connMan.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, intHostIp);
					printLog(TAG, "e", "reqroute_host, actnw=2," + res, mLogFlag, true, true);
					if (res) {
						result = AgentParam.CON_RESULT_SUCCESS;
					}
					else {
						result = AgentParam.CON_RESULT_REQ;
					}
				}
			}
		}
		else {
			// Any other active network type fails.
			result = AgentParam.CON_RESULT_FAIL;
		}
		return result;
	}

	private void sendHmsgConnectivityFail() {
		// Posting, rather than handling directly, means the failure is dealt with by the handler
		// after the current step returns.
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_CONNECTIVITY_FAIL);
		handler.sendMessage(message);
	}
	
	private boolean enableConfiguredNetworks() {
		boolean result = true;
		
		// Only the enable result is reported. A failed enable sets result false but the loop goes
		// on to the remaining networks.
		// With WiFi off the platform may have no list; there is then nothing to enable.
		List<WifiConfiguration> listwifiConfig = wifiMan.getConfiguredNetworks();
		if (listwifiConfig == null) {
			return result;
		}
		for (WifiConfiguration config : listwifiConfig) {
			Log.i(TAG, "networkId=" + config.networkId);
			Log.i(TAG, "bssid=" + config.BSSID);
			Log.i(TAG, "ssid=" + config.SSID);
			Log.i(TAG, "status=" + config.status);

			if(!wifiMan.enableNetwork(config.networkId, false)) {
				Log.e(TAG, "enableNetwork false, networkId=" + config.networkId + ", ssid=" + config.SSID);
				result = false;
			}
		}
		return result;
	}
	
	private boolean disableConfiguredNetworks() {
		boolean result = true;		
		List<WifiConfiguration> listwifiConfig = wifiMan.getConfiguredNetworks();
		// Every saved network is disabled and each failure is logged. The list is walked to the
		// end even after a failure.
		for (WifiConfiguration config : listwifiConfig) {
			Log.i(TAG, "networkId=" + config.networkId);
			Log.i(TAG, "bssid=" + config.BSSID);
			Log.i(TAG, "ssid=" + config.SSID);
			Log.i(TAG, "status=" + config.status);

			if(!wifiMan.disableNetwork(config.networkId)) {
				Log.e(TAG, "disableNetwork false, networkId=" + config.networkId + ", ssid=" + config.SSID);
				result = false;
			}
		}
		return result;
	}
	
	private boolean isSkyModel(String strModel) {	
		final String SKY_IM = "SKY IM-";
		final String IM = "IM-";
		// Either of the two model-name prefixes selects the longer scan timeout.
		if (strModel.startsWith(SKY_IM) || strModel.startsWith(IM)) {
			return true;
		}
		return false;
	}
	
	private int getWifiScanType(String strModel) {
		// Returns 1 for a null model and for one listed model, and 2 for all others.
		if (strModel == null) {
			return 1;
		}
		if (strModel.equals("SHW-M100S")) {
			return 2;
		}
		else if (strModel.equals("SHW-M110S")) {
			return 1;
		}
		return 2;
	}
	
	private int getWifiScanNum(String strModel) {
		// Counts the leading scans to discard. Only two model names give a non-zero count, 2 and
		// 1, and a null model gives 0.
		if (strModel == null) {
			return 0;
		}
		if (strModel.equals("SHW-M100S")) {
			return 2;
		}
		else if (strModel.equals("SHW-M110S")) {
			return 0;
		}
		else if (strModel.equals("XT720")) {
			return 1;
		}
		else if (strModel.equals("SKY IM-A600S")) {
			return 0;
		}
		return 0;
	}
	
	private int getScanToutVal(String strModel) {
		// Timeouts are in milliseconds: 6000 for matching models and 5000 otherwise. Every scan in
		// a request uses this value for mScanTimer.
		final int SKY_SCAN_TOUT_VAL = 6000;
		final int DEF_SCAN_TOUT_VAL = 5000;
		
		if (isSkyModel(strModel)) {
			printLog(TAG, "d", "SKY MODEL=" + strModel, mLogFlag, true, true);
			return SKY_SCAN_TOUT_VAL;
		}
		else {
			return DEF_SCAN_TOUT_VAL;
		}
	}

	private void InitConfigInfo() {
		String strConfig;

		// The file name is relative, so File resolves it against the process's working directory,
		// and the manager is given the same name. Either branch loads the install-report flag, the
		// log flag and the server address and port from the manager.
		ConfigInfoManager configInfoMan = new ConfigInfoManager("config_info.dat");
		File myFile = new File("config_info.dat");
		if (myFile.exists()) {
			// 파일이 있는 경우, 파일의 Config Info를 읽어서 갱신함.
			configInfoMan.readConfigInfo();
			mInstallRptFlag = configInfoMan.getInstallRptFlag();
			mLogFlag = configInfoMan.getLogFlag();
			mSlpIp = configInfoMan.getSlpIp();
			mSlpPort = configInfoMan.getSlpPort();
			strConfig = String.format("installRpt(%b) logFlag(%b) addr(%s) port(%d)", mInstallRptFlag, mLogFlag, mSlpIp, mSlpPort);
			printLog(TAG, "d", "exist : " + strConfig, mLogFlag, true, false);
		}
		else {
			// 파일이 없는 경우 파일을 생성하고, 새로 설정된 Config Info를 가져옴.
			configInfoMan.createConfigInfo();
			mInstallRptFlag = configInfoMan.getInstallRptFlag();
			mLogFlag = configInfoMan.getLogFlag();
			mSlpIp = configInfoMan.getSlpIp();
			mSlpPort = configInfoMan.getSlpPort();
			strConfig = String.format("installRpt(%b) logFlag(%b) addr(%s) port(%d)", mInstallRptFlag, mLogFlag, mSlpIp, mSlpPort);
			printLog(TAG, "d", "not exist : " + strConfig, mLogFlag, true, false);
		}
	}

	private int getlookupHost(String hostname) {
		// -1 is returned when the name cannot be resolved.
		int hostIp = -1;		
		InetAddress inetAddress;

		try {
			inetAddress = InetAddress.getByName(hostname);
		} 
		catch (UnknownHostException unknownHostEx) {
			printLog("getlookupHost", "e", "unknownHostEx=" + unknownHostEx.getMessage(), mLogFlag, true, false);
			return hostIp;
		} 
		catch (Exception ex) {
			printLog("getlookupHost", "e", "ex=" + ex.getMessage(), mLogFlag, true, false);
			return hostIp;
		}
		byte[] addrBytes = inetAddress.getAddress();
		hostIp = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);

		return hostIp;
	}
	
	private InetAddress getInetAddress(String hostname) {
		InetAddress address = null;		

		try {
			// Returns null on any failure. For an address literal the string is parsed without a
			// network query.
			address = InetAddress.getByName(hostname);
		} 
		catch (UnknownHostException unknownHostEx) {
			printLog("getInetAddress", "e", "unknownHostEx=" + unknownHostEx.getMessage(), mLogFlag, true, false);
		} 
		catch (Exception ex) {
			printLog("getInetAddress", "e", "ex=" + ex.getMessage(), mLogFlag, true, false);
		}
		return address;
	}

	private int getHostAddressInt(InetAddress inetAddress) {
		int hostIp = -1;		

		// A null address gives -1, the same value as a failed lookup.
		if (inetAddress == null) {
			return hostIp;
		}
		byte[] addrBytes = inetAddress.getAddress();
		hostIp = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);

		return hostIp;
	}
		
	/**
	 * Resolves on a worker thread, because the lookup blocks. It posts HMSG_MAIN_RX_LOOKUPHOST with
	 * both address forms, or HMSG_MAIN_RX_LOOKUPHOST_TOUT on failure.
	 */
	private class RunnableLookupHost implements Runnable {
		private static final String TAG = "RunnableLookupHost";
		private String mStrHost;
		
		public RunnableLookupHost(String strHostName) {  
			// The host name is captured when the lookup starts, so later changes to mHostName do
			// not affect this thread.
			this.mStrHost = strHostName;
		}
		
		@Override
		public void run() {
			int intHostIp;
			String strHostIp;			

			printLog(TAG, "e", "getInetAddress(" + mStrHost + ")", mLogFlag, true, true);
			InetAddress inetAddress = getInetAddress(mStrHost);
			if (inetAddress == null) {
				Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
				handler.sendMessage(msg);
			}
			else {
				intHostIp = getHostAddressInt(inetAddress);
				// Both forms are sent: the int for requestRouteToHost, and the dotted string for
				// the location worker and the last-address store.
				strHostIp = inetAddress.getHostAddress();
	
				printLog(TAG, "e", "intHostIp=" + intHostIp + ", strHostIp=" + strHostIp , mLogFlag, true, false);
				if (intHostIp == -1) {
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
					handler.sendMessage(msg);
				}
				else {
					// Handler를 통해 IP Address를 설정하는 경우
					Bundle bundle = new Bundle();
					bundle.putInt("intHostIp", intHostIp);
					bundle.putString("strHostIp", strHostIp);
					
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}	
		}
	}
		
	/**
	 * Polls every 500 ms, up to 20 times (about 10 s). It posts HMSG_MAIN_GET_ACT_MOBILE once
	 * mobile is the active network and WiFi is off, or HMSG_MAIN_GET_ACT_MOBILE_TOUT otherwise.
	 */
	private class RunnableWaitActMobile implements Runnable {
		private static final String TAG = "WaitActMobile";
		
		public void run() {
			boolean found = false;
			int loopCnt = 0;
			
			// Success leaves through the return below, so otherwise the loop ends only when the
			// poll limit is reached.
			while (loopCnt < AgentParam.ACT_MOBILE_LOOPCNT && found == false) {
				NetworkInfo actNetwork = connMan.getActiveNetworkInfo();
				
				// A missing active network counts as one poll.
				if (actNetwork == null) {
					printLog(TAG, "e", "actnw null", mLogFlag, true, false);
					// Sleep로 기다리기
					try {
						Thread.sleep(500);
					} catch (Exception e1) {	}
					loopCnt++;
					continue;
				}
				// Both conditions are needed: the active network must be mobile, and WiFi must
				// report disabled.
				if (actNetwork.getType() == ConnectivityManager.TYPE_MOBILE && !wifiMan.isWifiEnabled()) {
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_GET_ACT_MOBILE);
					handler.sendMessage(msg);
					return;
				}
				
				// Sleep로 기다리기
				try {
					Thread.sleep(500);
				} catch (Exception e1) {	}
				loopCnt++;
			}
			if (loopCnt >= AgentParam.ACT_MOBILE_LOOPCNT) {
				Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_GET_ACT_MOBILE_TOUT);
				handler.sendMessage(msg);
			}
		}
	}
	
	private void sendBroadcastLocResp(int reason, int errorCause, int wlsCode, int numAp, 
						int lat, int lon, int accuracy, int numUsedAp, int cid, int fixType) {

		// The locks are released before the listener runs. The listener is called synchronously on
		// the agent's looper thread, so a slow callback delays all later messages.
		cancelWakeLock();
		
		if (mLocListener != null) {
			mLocListener.onLocationUpdate(reason, lat, lon, accuracy, fixType, errorCause, wlsCode, numAp, numUsedAp, cid);
		}
		else {
			Log.e(TAG, "mLocListener is null");
		}
		// mReportDone makes WiFiScanReceiver ignore later scan broadcasts until the next request.
		mReportDone = true;
	}
	
	private void saveLastIp(String strIp) {
		// Writes under "slpIp", the same key that initSharedPref() seeds and getSlpIp() reads.
		spEditor.putString("slpIp", strIp);
		spEditor.commit();
	}  
	
	private String getLastIp() {   
		String strLastIp = AgentParam.SERVER_IP;		
			
		// With no stored value, the default server address is returned.
		if ((sharedPrefs != null) && (sharedPrefs.contains("slpIp") == true)) {
			strLastIp = sharedPrefs.getString("slpIp", AgentParam.SERVER_IP);			
		}	
		return strLastIp;
	}

	public static final String TAG = "MainControlService";

	private ConnectivityManager connMan;
	private Message message;

	/**
	 * Built in initTimer(). stateLookupHostHandler() rebuilds mLookupHostTimer if it is null.
	 */
	EventTimer mScanTimer, mFeatureNwTimer, mLookupHostTimer, mSvcTimer;

	/**
	 * Never reassigned, so every request records this type in mSvcReqType.
	 */
	private String mCmdId = "SET_INIT_LOC_REQ";

	private boolean mAutoWifiControl = true;
	/**
	 * The type of the running request. Both receivers and controlNetworkState() branch on it.
	 */
	private String mSvcReqType = "SET_INIT_LOC_REQ"; 
	private int mConfigField;
	private int mCid = 0;

	private int mSessionId;
	private String mSlpIp;
	private int mSlpPort;
	private String mHostName;
	
	private Intent gpsServiceIntent = null;
	private Context mContext;
	PowerManager mPowerMan;
	PowerManager.WakeLock mWakeLock;
	private WifiManager wifiMan;
	WifiManager.WifiLock wifiLock;
	private BroadcastReceiver scanReceiver;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver gpsReceiver;
	private Bundle intentBundle;
	private Location mLocation;
	ComponentName service;

	private String mAppId;
	private LocRequestThread locReqThread;

	private boolean mGpsFixFlag;
	private int mNumSat;
	private float mAccuracyGps;
	private double mLatitudeGps;
	private double mLongitudeGps;

	/**
	 * WiFi state when the request started. True means the scan and the lookup run in parallel.
	 * False means the agent turned WiFi on, or skipped the scan, and the lookup follows
	 * afterwards.
	 */
	boolean mInitialWifiPowerState = false;
	private  int mToutCause = 0;
	private  int mNumAp = 0;
	/**
	 * Counts the scan broadcasts taken in this request, starting at 0. While it is below
	 * getWifiScanNum(), each one is discarded.
	 */
	private int mScanSequence = 0;
	private boolean mWifiOn = false;
	/**
	 * Set once a scan list, possibly empty, has been handed over for this request. It guards the
	 * scan receiver and the join of scan and lookup.
	 */
	private boolean mScanDone = false;
	private boolean mReportDone = false;
	/**
	 * True once the MMS feature network has been requested or found active. It is checked before
	 * stopUsingNetworkFeature is called.
	 */
	boolean mSpecialNetwork = false;
	int mActNetworkType;
	boolean mIsAvailable;
	boolean mIsConnected;
	/**
	 * Set when the first connectivity result is handled, so later ones are dropped.
	 */
	private boolean mConnDone = false;
	private String mStrLastIp = AgentParam.SERVER_IP;
	boolean mStopSvcFlag;
	private boolean mInstallRptFlag;	
	private String mStrHostIp;
	/**
	 * The resolved server address in the packed int form used for route requests.
	 */
	private int mIntHostIp;
	/**
	 * Set by the first lookup answer or fallback. The scan and lookup paths read it to decide
	 * which of them continues the request.
	 */
	private boolean mLookHostDone = false;
	/**
	 * True from request start until a result or failure is reported. New requests are refused
	 * while it is set.
	 */
	private boolean mIsGoing = false;
	private int mSaveCnt = 0;
	private int mScanRetryCnt = 0;
	private int mZeroRetryCnt = 0;
	private int mTestCnt = 0;
	private int mScanRetryLogCnt = 0;
	
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor spEditor;
	
	private boolean mLogFlag = false;					// 로그 사용 플래그
	private boolean mCellFlag = false;					// Cell ID 플래그
	/**
	 * The single agent returned by getInstance(), cleared by closeWifiAgent().
	 */
	private static WifiAgent mWaInstance = null;

	private Location recvedLocation = null;		// Location Update Request.

	/**
	 * Bound to the looper thread created in the constructor. Every timer, worker and receiver
	 * posts its messages here.
	 */
	Handler handler;
	WifiLocationListener mLocListener;
	
	/**
	 * The latest scan list thrown away under the per-model discard count. It is reused if the
	 * accepted scan is empty.
	 */
	ArrayList<ScanResult> discardScanInfo;
	/**
	 * The scan list handed to LocRequestThread. Each scan result replaces it, as does an empty
	 * list after a timeout or when WiFi stays off.
	 */
	ArrayList<ScanResult> wifiScanResult;
	AgNetworkManager mNetMan;
}
