/*
 * Runs a Wi-Fi location agent as a started service that reacts to command strings carried in the
 * CMD_ID extra of each start intent. For a location request it takes a busy lock, makes sure Wi-Fi
 * is on, scans for access points, restores Wi-Fi's earlier power state, resolves the server host
 * on a worker thread, picks or brings up a network route, and then starts a sub-service that does
 * the server exchange. Receivers and worker threads report back in one of two ways: they send the
 * service a new start intent (SCAN_RESULT, CONNECTIVITY_RESULT), or they post a message to the
 * shared handler, which is also where every EventTimer timeout lands. The sub-service's RSP_*
 * reply comes back as another command, which reports the result, clears the lock and stops the
 * service. Settings such as the stop flag, the log and cell flags and the server address live in a
 * private SharedPreferences store.
 */
package com.skt.wifiagent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.skt.wifiagent.network.AgNetworkManager;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every step runs on the main thread through onStart or the handler, except three: the Wi-Fi power
 * poll, the wait for the mobile network and the DNS lookup. Those run on short-lived threads and
 * report back only by posting handler messages.
 */
public class MainControlService extends Service
{
	public static final String TAG = "MainControlService";

	ComponentName service;

	/**
	 * Both are opened in onCreate. Each configuration change and each newly resolved server
	 * address is written through spEditor and committed at once.
	 */
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor spEditor;
	/**
	 * Replaced only when a start intent carries appId, so the value persists across commands and
	 * is forwarded to LocRequestService with location requests.
	 */
	private String mAppId;

	/**
	 * Holds the command of the intent being handled right now and is overwritten on every onStart.
	 * Steps that run later in a request therefore read mSvcReqType instead.
	 */
	private String    mCmdId = "INIT";
	/**
	 * Command of the request that currently holds the mIsGoing lock. The scan receiver, the
	 * network decision and every timeout case read it to choose their behaviour; "INIT" means no
	 * request has started yet.
	 */
	private String   mSvcReqType = "INIT";
	/**
	 * Latest cell id from the phone state listener. It is -1 on GSM when the cell flag hides the
	 * id, and it is included in every location response broadcast.
	 */
	private int      mCid = 0;

	private Intent gpsServiceIntent = null;

	/**
	 * Records whether Wi-Fi was already enabled when the request began. When it was off, Wi-Fi is
	 * switched back off after the scan and on each scan or power timeout.
	 */
	boolean mInitialWifiPowerState = false;
	/**
	 * Access point count from the last SCAN_RESULT, reported in location responses and status
	 * logs.
	 */
	private int    mNumAp = 0;
	/**
	 * Scan rounds completed in the current request. It is compared with getWifiScanNum to decide
	 * whether to scan again before reporting.
	 */
	private int    mScanSequence = 0;
	/**
	 * Set only once Wi-Fi is confirmed enabled for this request; scan broadcasts that arrive
	 * before that are discarded.
	 */
	private boolean mWifiOn = false;
	/**
	 * Set when SCAN_RESULT is handled. Once true, further scan broadcasts are ignored and MMS
	 * connectivity events may be forwarded for location requests.
	 */
	private boolean mScanDone = false;
	/**
	 * True once the MMS feature network has been requested or found already active. Release calls
	 * to stopUsingNetworkFeature are made only while it is set.
	 */
	boolean mSpecialNetwork = false;
	/**
	 * Once a connectivity event has been acted on, this flag makes both the receiver and
	 * cmdConnectivityHandler drop any later ones.
	 */
	private boolean mConnDone = false;
	private String  mStrLastIp = AgentParam.SERVER_IP;
	/**
	 * Connectivity results are discarded until the server address is known, because the route
	 * request needs mIntHostIp.
	 */
	private boolean mLookHostDone = false;
	/**
	 * IPv4 address of the server packed little-endian by getHostAddressInt, in the form
	 * requestRouteToHost expects.
	 */
	private int      mIntHostIp;
	/**
	 * Dotted text form of the resolved server address; SET_INIT_LOC_REQ forwards it as slpIp.
	 */
	private String  mStrHostIp;
	/**
	 * Set when a request starts and cleared on each terminal path (response, failure, timeout);
	 * while it is set, new requests return early.
	 */
	private boolean mIsGoing = false; // no parallel running flag

	/**
	 * Shared by sendLocResultToMain and sendHmsgConnectivityFail, which each overwrite it before
	 * sending.
	 */
	private Message message; // for posting msg

	private int mSaveCnt = 0;

	/**
	 * Created as reference counted and acquired only in powerOnPartial, so each acquire needs its
	 * own release.
	 */
	WifiManager.WifiLock wifiLock;
	/**
	 * Loaded from the stopSvc preference; when true, onStart stops the service before dispatching
	 * any command.
	 */
	boolean mStopSvcFlag;
	/**
	 * Bitmask from CHG_CONFIG: 2 selects the log flag, 4 the server ip, 8 the server port, 0x10
	 * the cell flag.
	 */
	private int mConfigField;
	private boolean mLogFlag = false;
	
	/**
	 * Set only by InitConfigInfo and reported by GET_CONFIG; otherwise it stays false.
	 */
	private boolean mInstallRptFlag;
	
	private WifiManager   wifiMan;
	/**
	 * Access points from the last SCAN_RESULT. It is forwarded to LocRequestService and replaced
	 * by an empty list when missing.
	 */
	ArrayList<ScanResult> wifiScanResult;
	
	private double mLatitudeGps;
	private double mLongitudeGps;
	private boolean mGpsFixFlag;
	/**
	 * The satellite count and fix flag arrive as intent extras with location requests and are
	 * passed on unchanged for SET_INIT_LOC_REQ.
	 */
	private int mNumSat;
	private boolean mCellFlag = false;
	/**
	 * Opcode from WAPPUSH_CMD, forwarded to CmdAckService.
	 */
	private int mOpcode;
	private int mSessionId;
	/**
	 * Server port and address. They start from preferences, can be overwritten by NW_INIT_LOC_REQ,
	 * WAPPUSH_CMD or CHG_CONFIG, and are sent to the sub-services.
	 */
	private int mSlpPort;
	private String mSlpIp;
	/**
	 * Name that the lookup thread resolves: either the default host name or mSlpIp, depending on
	 * the request type.
	 */
	private String mHostName;
	/**
	 * The network type, availability and connection state copied from the last CONNECTIVITY_RESULT
	 * by checkConnectEvent.
	 */
	int mActNetworkType;
	
	/**
	 * Each timer is built with the handler and the message id it reports, so an expiry is handled
	 * in handleMessage like any worker message.
	 */
	EventTimer mScanTimer;
	EventTimer mFeatureNwTimer;
	AgNetworkManager mNetMan;
	
	/**
	 * Wake lock taken when a location request starts; cancelWakeLock releases it in onDestroy.
	 */
	PowerManager mPowerMan;
	PowerManager.WakeLock mWakeLock;
	
	boolean mIsConnected;
	boolean mIsAvailable;
	
	private ConnectivityManager connMan;
	private BroadcastReceiver   scanReceiver;
	private BroadcastReceiver   gpsReceiver;
	private BroadcastReceiver   connectivityReceiver;

	private Location mLocation;
	
	EventTimer mLookupHostTimer;
	EventTimer mSvcTimer;
	
	private Bundle intentBundle;

	private float mAccuracyGps;

	/**
	 * Only started, never bound: returning null refuses all bind requests.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Sets up shared state once per process: it loads or seeds the preferences, registers the scan
	 * and connectivity receivers, starts cell tracking and builds the four timers, all before any
	 * command arrives in onStart.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The private preference file holds the settings across restarts; onDestroy kills the
		// process, so every field is reloaded from here.
		sharedPrefs = getSharedPreferences("MyPref_001", MODE_PRIVATE);
		spEditor = sharedPrefs.edit();

		// read from pref
		if (sharedPrefs != null && sharedPrefs.contains("stopSvc")) {
			// The stopSvc key marks an initialised store. If it is present, all five settings are
			// loaded; on first run the defaults are only written, and the fields keep their
			// initial values.
			mStopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
			mLogFlag = sharedPrefs.getBoolean("logFlag", false);
			mCellFlag = sharedPrefs.getBoolean("cellFlag", false);
			mSlpIp = sharedPrefs.getString("slpIp", AgentParam.SERVER_IP);
			mSlpPort = sharedPrefs.getInt("slpPort", AgentParam.SERVER_PORT_LOC);
			printLog("MainControlService", "e", String.format("read: stop=%b log=%b ip=%s port=%d Cell_ID=%b", mStopSvcFlag, mLogFlag, mSlpIp, mSlpPort, mCellFlag), mLogFlag, true, false);
		}
		else {
			// write to pref for initial data
			spEditor.putBoolean("stopSvc", false);
			spEditor.putBoolean("logFlag", false);
			spEditor.putBoolean("cellFlag", false);
			spEditor.putString("slpIp", AgentParam.SERVER_IP);
			spEditor.putInt("slpPort", AgentParam.SERVER_PORT_LOC);
			// commit writes synchronously, so the defaults exist before any command reads them.
			spEditor.commit();
		}

		printLog("MainControlService", "e", "  ", mLogFlag, true, false);
		printLog("MainControlService", "e", "== onCreate : main ==", mLogFlag, true, false);
		
		wifiMan = (WifiManager)getSystemService(WIFI_SERVICE);

		// register scan interested event
		if (scanReceiver == null) {
			scanReceiver = new WiFiScanReceiver();
		}
		// Stays registered for the life of the service and is unregistered in onDestroy.
		// Broadcasts from scans the service did not start are screened out by mWifiOn and
		// mScanDone.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		
		// register connectivity event
		connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityReceiver == null) {
        	connectivityReceiver = new ConnectivityReceiver();
        }
        // Every connectivity change reaches ConnectivityReceiver, but only MMS-type events are
        // forwarded to the state machine.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      
        TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        mTelephonyMgr.getSubscriberId();
    	
		// Keeps mCid current for the response broadcasts. The signal strength callback is empty,
		// so only cell location changes matter.
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthChanged(int asu) {
			}

			@Override
			public void onCellLocationChanged(CellLocation location) {
				// A true result from checkPhoneType is treated as GSM and the location is cast to
				// GsmCellLocation; any other result uses the CDMA cast.
				if (Utility.checkPhoneType(MainControlService.this)) {
					GsmCellLocation gsmLocation = (GsmCellLocation) location;
					// cell id is reported only when the cell flag is off
					if(!Utility.getCellFlagInfo(MainControlService.this)){
						// The cell id is taken only while the cell flag is off; with the flag on,
						// -1 is stored so responses carry no id.
						mCid = gsmLocation.getCid();
					}
					else{
						mCid = -1;
					}
				} else {
					CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                    // On CDMA the base station id fills the same field as the GSM cell id.
                    mCid = cdmaLocation.getBaseStationId();
				}
			}
		};

		if (mTelephonyMgr != null) {
			mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_CELL_LOCATION);
		}
		
		// event timers
		mScanTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_SCAN_TOUT);
		// Timeout messages for the scan, the MMS connect, the host lookup and the whole request;
		// each request arms the timers it needs with setTimer.
		mFeatureNwTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_CONNECTIVITY_TOUT);
		mLookupHostTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
		mSvcTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_SERVICE_TOUT);
	}
	
	/**
	 * Takes a full wake lock that also turns the screen on. It is used for NW_INIT_LOC_REQ and
	 * comes without a Wi-Fi lock.
	 */
	private void powerOn()
	{
		mPowerMan = (PowerManager)getSystemService(POWER_SERVICE);
		if (mPowerMan == null) {
			printLog("MainControlService", "e", "pwr man null", mLogFlag, true, false);
		}
		else {
			mWakeLock = mPowerMan.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MainControlService");
			mWakeLock.acquire();
		}
	}
	
	/**
	 * Takes a partial wake lock (CPU only) plus a Wi-Fi lock, so the radio stays up during the
	 * scan. It is used for SET_INIT_LOC_REQ.
	 */
	private void powerOnPartial()
	{
		mPowerMan = (PowerManager)getSystemService(POWER_SERVICE);
		if (mPowerMan == null) {
			printLog("MainControlService", "e", "pwr man null", mLogFlag, true, false);
		}
		else {
			mWakeLock = mPowerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainControlService");
			mWakeLock.acquire();
			getWifiLock();
		}
	}
	
	/**
	 * A new lock is created on each call and stored over the old one. Because locks are reference
	 * counted, relWifiLock releases only the one held in wifiLock.
	 */
	private void getWifiLock()
	{
		wifiLock = wifiMan.createWifiLock("MainControlService");
		wifiLock.setReferenceCounted(true);
		wifiLock.acquire();
	}
	
	private void relWifiLock()
	{
		if (wifiLock != null) {
			wifiLock.release();
		}
	}
	
	/**
	 * Nulls the wake lock after release, so a second call does nothing for it; the Wi-Fi lock is
	 * released through relWifiLock.
	 */
	private void cancelWakeLock()
	{
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		relWifiLock();
		
	}
	
	/**
	 * Dispatches on CMD_ID. The stop flag and device support are checked first, and every other
	 * command goes to its handler. Responses from sub-services end the request here.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A missing command becomes "nothing", which matches no branch, so the service just stays
		// idle.
		mCmdId = intent.getStringExtra("CMD_ID");

		if (mCmdId == null) {
			mCmdId = "nothing";
		}

		// appId is read only when present, so a command without it keeps the previous value.
		if (intent.getExtras().get("appId") != null) {
			// get appId
			mAppId = intent.getStringExtra("appId");
		}
		
		printLog(TAG, "i", "onCmd : " + mCmdId + " (LIB_TYPE)", mLogFlag, true, false);

		// The stop flag outranks every command, including config commands, so a stopped agent
		// can't be reconfigured through this path.
		if (mStopSvcFlag) {
			printLog(TAG, "e", "Svc is Stopped", mLogFlag, true, false);
			stopSelf();
		}
		else if(!Utility.checkSupportDevice(getApplicationContext())) {
				printLog(TAG, "e", "no support dev, Svc is Stopped", mLogFlag, true, false);
				printLog(TAG, "e", "no support DEV", mLogFlag, true, false);
				stopSelf();
		}
		else if (mCmdId.equals("INSTALL_REPORT")) {
			cmdInstallReportHandler();
		}
		else if (mCmdId.equals("KEEP_ALIVE")) {
			cmdKeepAliveHandler();
		}
		else if (mCmdId.equals("SET_INIT_LOC_REQ")) {
			// The GPS location, satellite count and fix flag are kept in fields because they are
			// forwarded to LocRequestService only once the route is ready.
			recvedLocation = (Location)intent.getExtras().get("gpsLocation");
			if(intent.getExtras().get("numSat") != null) {
				mNumSat = intent.getExtras().getInt("numSat");
			}
			if(intent.getExtras().get("gpsFixFlag") != null) {
				mGpsFixFlag = intent.getExtras().getBoolean("gpsFixFlag");
			}
			cmdSetInitLocReqHandler();
		}
		else if (mCmdId.equals("NW_INIT_LOC_REQ")) {
			recvedLocation = (Location)intent.getExtras().get("gpsLocation");
			if(intent.getExtras().get("numSat") != null) {
				mNumSat = intent.getExtras().getInt("numSat");
				printLog(TAG, "e", "numSat:" + mNumSat, mLogFlag, true, false);
			}
			if(intent.getExtras().get("gpsFixFlag") != null) {
				mGpsFixFlag = intent.getExtras().getBoolean("gpsFixFlag");
				printLog(TAG, "e", "gpsFixFlag:" + mGpsFixFlag, mLogFlag, true, false);
			}
			cmdNetInitLocReqHandler(intent);
		}
		else if (mCmdId.equals("SCAN_RESULT")) {
			// Sent by WiFiScanReceiver once enough scan rounds have completed.
			cmdScanResultHandler(intent);
		}
		else if (mCmdId.equals("CONNECTIVITY_RESULT")) {
			// Sent by ConnectivityReceiver when an MMS network becomes connected.
			cmdConnectivityHandler(intent);
		}
		else if (mCmdId.equals("RSP_INSTALL_REPORT") || 
				   mCmdId.equals("RSP_KEEP_ALIVE") || 
				   mCmdId.equals("RSP_CMD_ACK") || 
				   mCmdId.equals("RSP_NW_INIT_LOC_REQ") || 
	        	   mCmdId.equals("RSP_SET_INIT_LOC_REQ")) {
			// RSP_* commands are replies from the sub-services and end the request: the result is
			// reported, the MMS feature is released, the lock is cleared and the service stops.
			serviceRspHandler(intent);
			stopFeatureNetwork();
			mIsGoing = false;
			stopSelf();
		}
		else if (mCmdId.equals("KEEPALIVE_CANCEL")) {
			// cancel the keep-alive alarm
			AlarmManager  mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
	        // cancel finds the alarm only if an equal PendingIntent (same component, request code
	        // 0) was used to set it; extras are not part of the match.
	        Intent in = new Intent(getApplicationContext(), AlarmReceiver.class);
	        in.putExtra("ALM_ID", "ID_KEEPALIVE");
	        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0,	in, 0);
	        mgr.cancel(pi);
	        stopSelf();
		}
		else if (mCmdId.equals("WAPPUSH_CMD")) {
			cmdWappushCmdHandler(intent);
		}
		else if (mCmdId.equals("CHG_CONFIG")) {
			cmdChgConfigHandler(intent);
		}else if (mCmdId.equals("GET_CONFIG")) {
			cmdGetConfigHandler(intent);
		}
	}

	/**
	 * Tears down everything onCreate and the request set up, then kills the process.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scanReceiver != null) {
			unregisterReceiver(scanReceiver);
		}
		printLog("MainControlService", "e", "== onDestroy : main ==", mLogFlag, true, false);

		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		stopFeatureNetwork();
		if (mSvcTimer != null) {
			mSvcTimer.cancelTimer();
		}
		cancelWakeLock();
		// Ends the whole app process, so worker threads and other components in it end too. The
		// next command starts again from onCreate with fresh fields.
		android.os.Process.killProcess(android.os.Process.myPid()); 
		
	}

	/**
	 * Install reports skip the Wi-Fi scan and go straight to the host lookup. The lookup result
	 * then decides the route, and startAgentService launches InstallRptService.
	 */
	private void cmdInstallReportHandler()
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		// Recording the request type before the lookup lets later steps and timeouts know which
		// sub-service to start or which result to report.
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		if (mSvcTimer != null) {
			// set system service timeout 30sec
			mSvcTimer.setTimer(AgentParam.TOUT_SERVICE_KILL);
		}

		// The same lock, reset and timer sequence is used by every request handler; mSvcTimer
		// bounds the whole request whatever step it stalls in.
		ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		// Lookup Host
		mHostName = "location.example";
		stateLookupHostHandler(mHostName);
	}
	
	/**
	 * Keep-alive follows the same path as the install report but ends in KeepAliveService.
	 */
	private void cmdKeepAliveHandler()
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		if (mSvcTimer != null) {
			// set system service timeout 30sec
			mSvcTimer.setTimer(AgentParam.TOUT_SERVICE_KILL);
		}

        ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		// Lookup Host
		mHostName = "location.example";
		stateLookupHostHandler(mHostName);
	}
	
	/**
	 * Handles a location request from a local caller. It is the only request that answers a busy
	 * service with a broadcast. With partial wake and Wi-Fi locks held, it checks the subscriber
	 * prefix and then starts the Wi-Fi and scan chain.
	 */
	private void cmdSetInitLocReqHandler()
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			// When busy, only this command type sends a denial response, so the caller waiting on
			// the location broadcast still gets an answer.
			if (mCmdId.equals("SET_INIT_LOC_REQ")) {
				// respond busy explicitly
				sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_SVC_BUSY), AgentParam.ERROR_CAUSE_SVC_BUSY,
						                0, mNumAp, 0, 0, 0, 0, mCid, 0);
			}
			return;
		}
		// Locks are taken before the lock flag is set and are released only in onDestroy; every
		// path that ends the request calls stopSelf, which leads there.
		powerOnPartial();
		mSvcReqType = mCmdId;
		mIsGoing = true;
		
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		if (mSvcTimer != null) {
			// set system service timeout 30sec
			mSvcTimer.setTimer(AgentParam.TOUT_SERVICE_KILL);
		}

        ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		mHostName = "location.example";
		// A subscriber id that doesn't start with the expected prefix gets a denial response, and
		// the request ends before Wi-Fi is touched.
		if (!checkSktImsi()) {
			printLog("MainControlService", "e", "not skt imsi", mLogFlag, true, true);
			sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_NOT_SKT_IMSI), AgentParam.ERROR_CAUSE_NOT_SKT_IMSI,
	                0, mNumAp, 0, 0, 0, 0, mCid, 0);
			mIsGoing = false;
			stopSelf();
		} 
		else {
			printLog("MainControlService", "e", "Rx SI loc req", mLogFlag, true, true);
			// From here the chain is: Wi-Fi on, scan, SCAN_RESULT, optional Wi-Fi off and mobile
			// wait, host lookup, route check, LocRequestService.
			wifiEnableDevice();
		}
	}
	
	/**
	 * Network-initiated location request: the server address and session come from the intent and
	 * the host to resolve is the server ip itself. It takes a full wake lock and then runs the
	 * same scan chain as SET_INIT_LOC_REQ.
	 */
	private void cmdNetInitLocReqHandler(Intent intent)
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		powerOn();
		mSvcReqType = mCmdId;
		mIsGoing = true;
		
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		if (mSvcTimer != null) {
			// set system service timeout 30sec
			mSvcTimer.setTimer(AgentParam.TOUT_SERVICE_KILL);
		}

        ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

        mSessionId = intent.getIntExtra("sessionId", 0);
        mSlpIp = intent.getStringExtra("slpIp");
        mSlpPort = intent.getIntExtra("slpPort", 0);
        int periodicVal = intent.getIntExtra("periodicVal", 0);
        
        // Resolving a numeric address string needs no DNS, so this lookup normally succeeds at
        // once. If slpIp is absent, the null name is passed to the lookup as is.
        mHostName = mSlpIp;
        
        wifiEnableDevice();
        printLog("MainControlService", "e", "Rx NI loc req", mLogFlag, true, true);
    }
	
	/**
	 * Second stage of a location request. It stores the access points and then either switches
	 * Wi-Fi back off and waits for mobile data, or resolves the host directly.
	 */
	private void cmdScanResultHandler(Intent intent)
	{
		// A missing list becomes an empty one, so mNumAp is 0 instead of the call failing.
		wifiScanResult = intent.getParcelableArrayListExtra("scanResults");

		if (wifiScanResult == null) {
			wifiScanResult = new ArrayList<ScanResult>();
		}
		mNumAp = wifiScanResult.size();

		mScanDone = true;
		
		printLog("MainControlService", "e", "rx scan result", mLogFlag, true, false);
		
		// restore the power state wifi had before the scan
		if (!mInitialWifiPowerState) {
			// Wi-Fi was off before the request, so it is turned off again. The lookup starts only
			// after RunnableWaitActMobile sees mobile data active and posts GET_ACT_MOBILE.
			stateWifiTurnoffHandler();
		}
		else {
			if (mHostName == null) {
				mHostName = "location.example";
			}
			stateLookupHostHandler(mHostName);
		}
	}
	
	/**
	 * Third stage when an MMS network had to be brought up. It acts on the first valid event after
	 * the host lookup, cancels the MMS timeout and checks the route.
	 */
	private void cmdConnectivityHandler(Intent intent)
	{
		printLog("MainControlService", "e", "rx connectivity event", mLogFlag, true, false);
		if (mConnDone) {
			printLog("MainControlService", "d", "mConnDone true -> discard", mLogFlag, true, false);
			return;
		}
		// Without a resolved address there is nothing to route to yet, so early events are
		// dropped.
		if (!mLookHostDone) {
			printLog("MainControlService", "d", "mLookHostDone not true -> discard", mLogFlag, true, false);
			return;
		}
		mConnDone = true;
		
		// cancel feature network event
		if (mFeatureNwTimer != null) {
			mFeatureNwTimer.cancelTimer();
		}

		stateConnectEventHandler(intent, mIntHostIp);
	}
	
	/**
	 * WAP push commands skip the Wi-Fi scan. The server address and session come from the intent,
	 * and after the lookup and route check they go to CmdAckService.
	 */
	private void cmdWappushCmdHandler(Intent intent)
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		mSvcReqType = mCmdId;
		mIsGoing = true;
		
		mScanSequence = 0;
		mScanDone = false;
		if (mSvcTimer != null) {
			// set system service timeout 30sec
			mSvcTimer.setTimer(AgentParam.TOUT_SERVICE_KILL);
		}

        ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		mOpcode = intent.getIntExtra("opcode", 0);
        mSessionId = intent.getIntExtra("sessionId", 0);
        mSlpIp = intent.getStringExtra("slpIp");
        mSlpPort = intent.getIntExtra("slpPort", 0);

		printLog("MainControlService", "e", "Rx Wappush Cmd", mLogFlag, true, true);
		// Lookup Host
		mHostName = mSlpIp;
		stateLookupHostHandler(mHostName);
	}
	
	/**
	 * Applies only the settings selected in configField and persists each one. For example,
	 * configField 0x0A (bits 2 and 8) updates the log flag and the port, and only the log flag
	 * change is acknowledged.
	 */
	private void cmdChgConfigHandler(Intent intent)
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
			
		mConfigField = intent.getIntExtra("configField", 0);
		
		// Log flag changes are acknowledged at once; ip and port changes send no acknowledgement.
		if ((mConfigField & 2) == 2) { 
			mLogFlag = intent.getBooleanExtra("logFlag", false);
			spEditor.putBoolean("logFlag", mLogFlag);
			spEditor.commit();
			sendBroadcastChgConfigAck(mConfigField, mLogFlag);
		}
		if ((mConfigField & 4) == 4) { 
			mSlpIp = intent.getStringExtra("slpIp");
			spEditor.putString("slpIp", mSlpIp);
			spEditor.commit();
		}
		if ((mConfigField & 8) == 8) {
			mSlpPort = intent.getIntExtra("slpPort", 0);
			spEditor.putInt("slpPort", mSlpPort);
			spEditor.commit();
		}
		if ((mConfigField & 0x10) == 0x10) { 
			mCellFlag = intent.getBooleanExtra("cellFlag", false);
			spEditor.putBoolean("cellFlag", mCellFlag);
			spEditor.commit();
			sendBroadcastChgCellAck(mConfigField, mCellFlag);
		}
		
		// Config commands never take the mIsGoing lock, so the service stops as soon as the
		// settings are written.
		stopSelf();
	}
	
	/**
	 * Re-reads the preferences before answering, so the reply reflects what is stored rather than
	 * fields that may have been changed by a request.
	 */
	private void cmdGetConfigHandler(Intent intent)
	{
		// check if busy or idle
		if (mIsGoing) {
			printLog("MainControlService", "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
			
		// read from pref
		if (sharedPrefs != null && sharedPrefs.contains("stopSvc")) {
			mStopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
			mLogFlag = sharedPrefs.getBoolean("logFlag", false);
			mCellFlag = sharedPrefs.getBoolean("cellFlag", false);
			mSlpIp = sharedPrefs.getString("slpIp", AgentParam.SERVER_IP);
			mSlpPort = sharedPrefs.getInt("slpPort", AgentParam.SERVER_PORT_LOC);
		}
		// mInstallRptFlag is reported as held in the field; only InitConfigInfo sets it.
		sendBroadcastGetConfigAck(mStopSvcFlag, mInstallRptFlag, mLogFlag, mCellFlag, mSlpIp, mSlpPort);
		
		stopSelf();
	}
	
	/**
	 * Restores the Wi-Fi-off state and hands the wait for mobile data to a worker thread. The
	 * result comes back as GET_ACT_MOBILE or GET_ACT_MOBILE_TOUT.
	 */
	private void stateWifiTurnoffHandler()
	{
		wifiSetEnableState(false);
		// This pause runs on the calling thread, which is the main thread when called from
		// cmdScanResultHandler.
		try { Thread.sleep(500); } catch (Exception e) {}
		
		// wait until mobile network becomes active
		Thread thWaitActMobile = new Thread(new RunnableWaitActMobile());
		thWaitActMobile.start();
		printLog("MainControlService", "e", "turn off wifi", mLogFlag, true, false);
	}
	
	/**
	 * The timer is armed before the thread starts, so a DNS call that never returns still produces
	 * LOOKUPHOST_TOUT. The timer is rebuilt if it was never created.
	 */
	private void stateLookupHostHandler(String strHostName)
	{
		if (mLookupHostTimer == null) {
			mLookupHostTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
		}
		mLookupHostTimer.setTimer(AgentParam.TOUT_LOOKUP_HOST);
		Thread threadLookupHost = new Thread(new RunnableLookupHost(strHostName));
		threadLookupHost.start();
	}
	
	/**
	 * Acts on the route decision. Connected starts the sub-service, a pending MMS setup waits for
	 * a connectivity event, and failure ends the request through the CONNECTIVITY_FAIL message.
	 */
	private void stateCheckNetHandler(int intHostIp)
	{
		int conResult = controlNetworkState(intHostIp);
		if (conResult == AgentParam.CON_RESULT_SUCCESS) { // connected
			boolean bRes = startAgentService();
			// startAgentService fails only for an unknown or null request type; that is treated
			// like a connectivity failure.
			if (!bRes) {
				sendHmsgConnectivityFail();
				mIsGoing = false;
				stopSelf();
			}
		}
		else if (conResult == AgentParam.CON_RESULT_REQ){ // connecting
			// The MMS network is still coming up. Its completion arrives later as a
			// CONNECTIVITY_RESULT command, and the feature timer limits the wait.
			ConnectFeatureNetwork();
		}
		else if (conResult == AgentParam.CON_RESULT_FAIL) { // nok
			sendHmsgConnectivityFail();
			mIsGoing = false;
			stopSelf();
		}
	}
	
	/**
	 * Same outcome handling as stateCheckNetHandler, for the route requested once an MMS event has
	 * arrived. checkConnectEvent returns only success or failure.
	 */
	private void stateConnectEventHandler(Intent intent, int intHostIp)
	{
		int conResult = checkConnectEvent(intent, intHostIp);
		if (conResult == AgentParam.CON_RESULT_SUCCESS) { // connected
			boolean bRes = startAgentService();
			if (!bRes) {
				sendHmsgConnectivityFail();
				mIsGoing = false;
				stopSelf();
			}
		}
		else if (conResult == AgentParam.CON_RESULT_FAIL) {
			sendHmsgConnectivityFail();
			mIsGoing = false;
			stopSelf();
		}
	}
	
	/**
	 * Turning Wi-Fi on is asynchronous: a worker polls every 500 ms, up to WIFI_ON_LOOPCNT times,
	 * and posts WIFI_ON or WIFI_ON_TOUT. Turning it off is a direct call.
	 */
	private void wifiSetEnableState(boolean flag)
	{
		if (flag) {
			// turn wifi on and poll until it is enabled
			Thread wifiOnThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int loopCnt = 0;
					// setWifiEnabled is called only if Wi-Fi is off, but the poll below runs in
					// both cases.
					if (!wifiMan.isWifiEnabled()) {
						wifiMan.setWifiEnabled(true);
					}
					while(true) {
						if (!wifiMan.isWifiEnabled()) { 
							try { Thread.sleep(500); } catch (Exception e) {}
							loopCnt++;
							if (loopCnt >= AgentParam.WIFI_ON_LOOPCNT) {
								// time out post msg
								Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_WIFI_ON_TOUT);
								handler.sendMessage(msg);
								break;
							}
						}
						else {
							break;
						}
					}
					// The state is checked again rather than trusting the loop exit, so WIFI_ON is
					// sent whenever Wi-Fi is enabled at this point.
					if (wifiMan.isWifiEnabled()) {
						Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_WIFI_ON);
						handler.sendMessage(msg);
					}
				}
			});
			wifiOnThread.start();
		}
		else {
			if (wifiMan.isWifiEnabled()) {
				// assume wifi off always success
				wifiMan.setWifiEnabled(false);
			}
		}
	}
	
	/**
	 * Records the starting Wi-Fi state and starts the scan. If Wi-Fi is off, the scan begins only
	 * in the WIFI_ON handler; if it is already on, it starts here with the scan timer armed.
	 */
	private void wifiEnableDevice()
	{
		if (wifiMan.isWifiEnabled()) {
			mInitialWifiPowerState = true;
		}
		else {
			mInitialWifiPowerState = false;
		}
		printLog("MainControlService", "e", "wifi pwr_state : " + mInitialWifiPowerState, mLogFlag, true, false);

		if (!mInitialWifiPowerState) { // wifi off state
			mWifiOn = false;
			
			wifiSetEnableState(true);
			
		}
		else { // wifi on state
			mWifiOn = true;
			boolean res = wifiMan.startScan();
			printLog("MainControlService", "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
			if (mScanTimer != null) {
				mScanTimer.setTimer(AgentParam.TOUT_SCAN_RESULT);
			}
		}
	}
	
	/**
	 * Matches the subscriber id against the prefix "45005". A missing telephony service or a null
	 * id is treated as matching, so only a known, different id is rejected.
	 */
	private boolean checkSktImsi()
	{
		String   imsi;
		boolean  isSktImsi;
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (mTelephonyMgr == null) {
        	imsi = "45005";
        }
        else {
            imsi = mTelephonyMgr.getSubscriberId();
            if (imsi == null) {
            	imsi = "45005"; // assume skt imsi
            }
        }
        isSktImsi = imsi.startsWith("45005");
		return isSktImsi;
	}
	
	/**
	 * Delivers a location result or error to local callers as int extras. Error paths send zeros
	 * for the position fields along with the current AP count and cell id.
	 */
	private void sendBroadcastLocResp(int reason, int errorCause, int wlsCode, int numAp, int lat, int lon, int accuracy, int numUsedAp, int cid, int fixType)
	{
        Intent intent=new Intent("com.skt.intent.action.WIFI_LOC_RESP");
        intent.putExtra("reason", reason);
        intent.putExtra("errorCause", errorCause);
        intent.putExtra("wlsCode", wlsCode);
        intent.putExtra("numAp", numAp);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lon);
        intent.putExtra("accuracy", accuracy);
        intent.putExtra("numUsedAp", numUsedAp);
        intent.putExtra("cid", cid);
        intent.putExtra("fixType", fixType);

        // The position goes only to receivers that hold the agent's signature permission.
        sendBroadcast(intent, "com.skt.wifiagent.permission.WIFI_LOC_RESP");
	}
	
	/**
	 * Sent without a permission, so any registered receiver gets the install result.
	 */
	private void sendBroadcastInstallAck(int reason, int errorCause)
	{
        Intent intent=new Intent("com.skt.intent.action.INSTALL_RPT_ACK");
        intent.putExtra("reason", reason);
        intent.putExtra("errorCause", errorCause);

        sendBroadcast(intent);
	}
	
	/**
	 * Called by printLog for status lines when both the log flag and the broadcast flag are set.
	 */
	private void sendBroadcastAgentStatus(String strStatus)
	{
        Intent intent=new Intent("com.skt.intent.action.AGENT_STATUS");
        intent.putExtra("strStatus", strStatus);

        sendBroadcast(intent);
	}
	
	/**
	 * Both config acknowledgements use the same action and differ only in the extra they carry.
	 */
	private void sendBroadcastChgConfigAck(int configField, boolean logFlag)
	{
        Intent intent=new Intent("com.skt.intent.action.CHG_CONFIG_ACK");
        intent.putExtra("configField", configField);
        intent.putExtra("logFlag", mLogFlag);

        sendBroadcast(intent);
	}
	
	private void sendBroadcastChgCellAck(int configField, boolean cellFlag)
	{
        Intent intent=new Intent("com.skt.intent.action.CHG_CONFIG_ACK");
        intent.putExtra("configField", configField);
        intent.putExtra("cellFlag", mCellFlag);

        sendBroadcast(intent);
	}
	
	/**
	 * Answers GET_CONFIG with the stored settings plus a fixed version string.
	 */
	private void sendBroadcastGetConfigAck(boolean stopSvc, boolean installRpt, boolean logFlag, boolean cellFlag, 
				String slpIp, int slpPort)
	{
        Intent intent=new Intent("com.skt.intent.action.GET_CONFIG_ACK");
        intent.putExtra("stopSvc", stopSvc);
        intent.putExtra("installRpt", installRpt);
        intent.putExtra("logFlag", logFlag);
        intent.putExtra("cellFlag", cellFlag);
        intent.putExtra("slpIp", slpIp);
        intent.putExtra("slpPort", slpPort);
        intent.putExtra("version", "1.0.8.5 lib");
        
        sendBroadcast(intent);
	}
	
	/**
	 * Turns a sub-service reply into a log line and, for location replies, a response broadcast. A
	 * missing errorCause or wlsCode reads as -1, and missing position fields read as 0.
	 */
	private void serviceRspHandler(Intent intent)
	{
		int errorCause;
		int wlsCode;
		int latitude;
		int longitude;
		int accuracy;
		int numUsedAp;
		int cid;
		int fixType;
		String strStatus; // agent status display
		
		// The cause log is written only when mLogFlag is on; the logger is created on every call.
		AgentLogger locLog = new AgentLogger("cause_result", true);
		
		if (mCmdId.equals("RSP_INSTALL_REPORT")) {
			errorCause = intent.getIntExtra("errorCause", -1);
					strStatus = String.format("Rx %s : cause(%d)", "RSP_INSTALL_REPORT", errorCause);
					printLog("MainControlService", "e", strStatus, mLogFlag, true, true);
			
					if (mLogFlag) {
						locLog.saveLog(String.format("Result: %s, cause(%d)", mCmdId, errorCause));
					}
						
			sendBroadcastInstallAck(getLocRespReason(errorCause), errorCause);
		}
		else if (mCmdId.equals("RSP_KEEP_ALIVE")) {
			errorCause = intent.getIntExtra("errorCause", -1);
					strStatus = String.format("Rx %s : cause(%d)", "RSP_KEEP_ALIVE", errorCause);
					printLog("MainControlService", "e", strStatus, mLogFlag, true, true);
			
					if (mLogFlag) {
						locLog.saveLog(String.format("Result: %s, cause(%d)", mCmdId, errorCause));
					}
		}
		else if (mCmdId.equals("RSP_NW_INIT_LOC_REQ")) {
			errorCause = intent.getIntExtra("errorCause", -1);
			wlsCode = intent.getIntExtra("wlsCode", -1);
			latitude = intent.getIntExtra("latitude", 0);
			longitude = intent.getIntExtra("longitude", 0);
			accuracy = intent.getIntExtra("accuracy", 0);
			numUsedAp = intent.getIntExtra("numUsedAp", 0);
			cid  = intent.getIntExtra("cid", 0);
			fixType = intent.getIntExtra("fixType", 0);
			strStatus = String.format("Rx %s : cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x) fType(%d)",
					            "RSP_NW_INIT_LOC_REQ", errorCause, wlsCode, mNumAp, numUsedAp, cid, fixType);
					printLog("MainControlService", "e", strStatus, mLogFlag, true, true);
			
					if (mLogFlag) {
						locLog.saveLog(String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d)",
								            mCmdId, errorCause, wlsCode, mNumAp, numUsedAp, cid, fixType));
					}
						
			// A network-initiated result is broadcast only when logging is on; SET_INIT_LOC_REQ
			// results below are always broadcast.
			if (mLogFlag) {
				sendBroadcastLocResp(getLocRespReason(errorCause), errorCause, wlsCode, mNumAp, latitude, longitude, accuracy, numUsedAp, cid, fixType);
			}
		}
		else if (mCmdId.equals("RSP_SET_INIT_LOC_REQ")) {
			errorCause = intent.getIntExtra("errorCause", -1);
			wlsCode = intent.getIntExtra("wlsCode", -1);
			latitude = intent.getIntExtra("latitude", 0);
			longitude = intent.getIntExtra("longitude", 0);
			accuracy = intent.getIntExtra("accuracy", 0);
			numUsedAp = intent.getIntExtra("numUsedAp", 0);
			cid  = intent.getIntExtra("cid", 0);
			fixType = intent.getIntExtra("fixType", 0);
			strStatus = String.format("Rx %s : cause(%d) ,wlsCode(%d), ap(%d:%d), cid(0x%x) fType(%d)",
					            "RSP_SET_INIT_LOC_REQ", errorCause, wlsCode, mNumAp, numUsedAp, cid, fixType);
					printLog("MainControlService", "e", strStatus, mLogFlag, true, true);
			
					if (mLogFlag) {
						locLog.saveLog(String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x) fType(%d)",
								            mCmdId, errorCause, wlsCode, mNumAp, numUsedAp, cid, fixType));
					}
						
			sendBroadcastLocResp(getLocRespReason(errorCause), errorCause, wlsCode, mNumAp, latitude, longitude, accuracy, numUsedAp, cid, fixType);
		}
	}
	
	// maps an error cause to the reason reported to the caller
	private int getLocRespReason(int errorCause){
		// Groups error causes into four reasons: success, denial, timeout and network or WLS
		// failure. A cause that matches no case gives 0.
		int retReason;
		switch (errorCause) {
		case AgentParam.ERROR_CAUSE_SUCCESS:
			retReason = AgentParam.LOC_RESP_REASON_SUCCESS;
			break;
		case AgentParam.ERROR_CAUSE_SVC_BUSY:
			retReason = AgentParam.LOC_RESP_REASON_DENIAL;
			break;
		case AgentParam.ERROR_CAUSE_NOT_SKT_IMSI:
			retReason = AgentParam.LOC_RESP_REASON_DENIAL;
			break;
		case AgentParam.ERROR_CAUSE_WIFI_ON_TOUT:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_SCAN_TOUT:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_ACT_MOBILE_FAIL:
			retReason = AgentParam.LOC_RESP_REASON_NW_FAIL;
			break;
		case AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL:
			retReason = AgentParam.LOC_RESP_REASON_NW_FAIL;
			break;
		case AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_SUB_SVC_BUSY:
			retReason = AgentParam.LOC_RESP_REASON_DENIAL;
			break;
		case AgentParam.ERROR_CAUSE_RX_MSG_TOUT:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_UNKNOWN_CMD:
			retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
			break;
		case AgentParam.ERROR_CAUSE_WLS_FAIL:
			retReason = AgentParam.LOC_RESP_REASON_WLS_FAIL;
			break;
		default:
			retReason = 0;
			break;
		} 
		return retReason;
	}
	
	/**
	 * Picks the sub-service from the request type; both location request types share
	 * LocRequestService. It returns false only for an unknown or null type.
	 */
	private boolean startAgentService()
	{
		boolean ret = true;
		
		if (mSvcReqType != null) {
			if (mSvcReqType.equals("INSTALL_REPORT")) {
				startInstallReportService();
			}
			else if (mSvcReqType.equals("KEEP_ALIVE")) {
				startKeepAliveService();
			}
			else if (mSvcReqType.equals("NW_INIT_LOC_REQ")) {
				startLocReqService();
			}
			else if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
				startLocReqService();
			}
			else if (mSvcReqType.equals("WAPPUSH_CMD")) {
				startCmdAckService();
			}
			else {
				printLog("MainControlService", "e", "mSvcReqType invalid", mLogFlag, true, true);
				ret = false;
			}
		}
		else {
			printLog("MainControlService", "e", "mSvcReqType null", mLogFlag, true, true);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * The sub-service replies to this service with RSP_INSTALL_REPORT, which ends the request.
	 */
	private void startInstallReportService()
	{
		Intent intent;
		String strCmd;
		
		intent = new Intent(getApplicationContext(), InstallRptService.class);
		strCmd = "INSTALL_REPORT";
		intent.putExtra("CMD_ID", strCmd);
		startService(intent);
	}
	
	private void startKeepAliveService()
	{
		Intent intent;
		String strCmd;
		
		intent = new Intent(getApplicationContext(), KeepAliveService.class);
		strCmd = "KEEP_ALIVE";
		intent.putExtra("CMD_ID", strCmd);
		startService(intent);
	}
	
	/**
	 * Starts LocRequestService with the scan results and either the server data from the intent
	 * (network-initiated) or the resolved address and GPS data (set-initiated).
	 */
	private void startLocReqService()
	{
		Intent intent;
		String strHostAddress;
		
		printLog("MainControlService", "e", "Connecting . . .", mLogFlag, true, true);

		if (wifiScanResult == null) {
			wifiScanResult = new ArrayList<ScanResult>();
		}

		if (mSvcReqType != null) {
			intent = new Intent(getApplicationContext(), LocRequestService.class);
			
			if (mSvcReqType.equals("NW_INIT_LOC_REQ")) {
				intent.putExtra("CMD_ID", "NW_INIT_LOC_REQ");
				intent.putExtra("sessionId", mSessionId);
				intent.putExtra("slpIp", mSlpIp);
				intent.putExtra("slpPort", mSlpPort);
				intent.putExtra("appId", mAppId);
				// No GPS data is gathered on the network-initiated path, so an empty location with
				// zero satellites and no fix is sent.
				intent.putExtra("gpsLocation", new Location("dummy"));
				intent.putExtra("numSat", 0);
				intent.putExtra("gpsFixFlag", false);
			}
			else if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
				intent.putExtra("CMD_ID", "SET_INIT_LOC_REQ");
				intent.putExtra("sessionId", 0);
				// The resolved address is used when a lookup stored one; otherwise the default
				// host name is passed for LocRequestService to resolve.
				if (mStrHostIp == null) {
					strHostAddress = "location.example";
				}
				else {
					strHostAddress = mStrHostIp;
				}
				intent.putExtra("slpIp", strHostAddress);
				intent.putExtra("slpPort", AgentParam.SERVER_PORT_LOC);
				intent.putExtra("appId", mAppId);
				intent.putExtra("gpsLocation", recvedLocation);
				intent.putExtra("numSat", mNumSat);
				intent.putExtra("gpsFixFlag", mGpsFixFlag);
			}
			
			// add ap into intent
			intent.putParcelableArrayListExtra("scanResults", wifiScanResult);
	        startService(intent);
		}
		else {
			printLog("MainControlService", "e", "mSvcReqType null", mLogFlag, true, false);

			intent = new Intent(getApplicationContext(), LocRequestService.class);
			intent.putExtra("CMD_ID", "SET_INIT_LOC_REQ");
			intent.putExtra("sessionId", 0);
			// add ap into intent
			intent.putParcelableArrayListExtra("scanResults", wifiScanResult);
	        startService(intent);
		}
	}
	
	/**
	 * An absent server ip falls back to the default server address; the port is sent as held,
	 * which is 0 if no intent set it.
	 */
	private void startCmdAckService()
	{
		Intent intent;

		intent = new Intent(getApplicationContext(), CmdAckService.class);
		intent.putExtra("CMD_ID", "WAPPUSH_CMD");
		intent.putExtra("opcode", mOpcode);
		intent.putExtra("sessionId", mSessionId);
		if (mSlpIp == null) {
			mSlpIp = AgentParam.SERVER_IP;
		}
		intent.putExtra("slpIp", mSlpIp);
		intent.putExtra("slpPort", mSlpPort);
        startService(intent);
	}
	
	/**
	 * Requests a route to the server over the network named in the connectivity event. It returns
	 * success only when the event said available and connected and the route request succeeded;
	 * otherwise it returns failure.
	 */
	private int checkConnectEvent(Intent intent, int intHostIp)
	{
		int result;

		result = AgentParam.CON_RESULT_FAIL;

		mActNetworkType = intent.getIntExtra("actNetworkType", -1);
		mIsAvailable = intent.getBooleanExtra("isAvailable", false);
		mIsConnected = intent.getBooleanExtra("isConnected", false);
		if (mIsAvailable && mIsConnected) {
			boolean res = connMan.requestRouteToHost(mActNetworkType, intHostIp);
			printLog("MainControlService", "e", "reqroute_host, actnw=" + mActNetworkType + "," + res, mLogFlag, true, true);
			if (res) {
				result = AgentParam.CON_RESULT_SUCCESS;
			}
			else {
				result = AgentParam.CON_RESULT_FAIL;
			}
		}
		
		return result;
	}
	
	/**
	 * Turns system connectivity broadcasts into CONNECTIVITY_RESULT commands. Only MMS-type
	 * networks that are available and connected are forwarded, and only while no connectivity
	 * event has yet been used.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver {
		private static final String TAG = "ConnectivityReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            
        	String action = intent.getAction();
        	int evtNetworkType;
            boolean isAvailable;
            boolean isConnected;
            String typeName;
            
			// The receiver is registered only for this action, but the check keeps other actions
			// out if the filter changes.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                
                if (networkInfo == null) {
                    printLog(TAG, "e", "networkInfo null", mLogFlag, true, false);
                } 
                else {
                	typeName = networkInfo.getTypeName();
                	evtNetworkType = networkInfo.getType();
                	isAvailable = networkInfo.isAvailable();
                	isConnected = networkInfo.isConnected();
                	printLog(TAG, "d", "## NetworkType=" + evtNetworkType + "(" + typeName + ")" + ", avail=" + isAvailable + ", connect=" + isConnected, mLogFlag, true, false);
                	if (mConnDone) {
                		printLog(TAG, "e", "mConnDone true - discard", mLogFlag, true, false);
                	}
                	else {
                		switch (evtNetworkType) {
                			case ConnectivityManager.TYPE_MOBILE:
								break;
							case ConnectivityManager.TYPE_WIFI:
								break;
							case ConnectivityManager.TYPE_MOBILE_MMS:
								// Mobile and Wi-Fi events fall through without action; only the
								// MMS network brought up by ConnectFeatureNetwork continues the
								// chain.
								if (isAvailable && isConnected) {
									if (mSvcReqType != null) {
										if (mSvcReqType.equals("INSTALL_REPORT")) {
											sendConnectivityIntent(evtNetworkType, isAvailable, isConnected);
										}
										else if (mSvcReqType.equals("KEEP_ALIVE")) {
											sendConnectivityIntent(evtNetworkType, isAvailable, isConnected);
										}
										else if (mScanDone) {
											sendConnectivityIntent(evtNetworkType, isAvailable, isConnected);
										}
										else {
											printLog(TAG, "e", "mScanDone is false", mLogFlag, true, false);
										}
									}
								}
							    break;
							default:
							    break;
						}
                	}
                }
            }
        }
	}
	
	/**
	 * Returns the active network's type whatever its state, or -1 when there is none. Callers
	 * treat -1 as no connectivity.
	 */
	private int getActiveNetwork()
	{
		NetworkInfo activeNwInfo;
		int actNetworkType;
		boolean isAvailable;
		boolean isConnected;
		
		int netType;
		
		netType = -1;
		activeNwInfo = connMan.getActiveNetworkInfo();
		if (activeNwInfo == null) {
			return netType;
		}
		else {
			actNetworkType = activeNwInfo.getType();
			isAvailable = activeNwInfo.isAvailable();
			isConnected = activeNwInfo.isConnected();
				printLog("MainControlService", "d",
						"Act Nw(" + actNetworkType + ") avail(" + isAvailable + ") conn(" + isConnected + ")", mLogFlag, true, false);
			
			if ((actNetworkType == ConnectivityManager.TYPE_MOBILE)
					&& isAvailable && isConnected) {
				netType = actNetworkType;
			}
			else if ((actNetworkType == ConnectivityManager.TYPE_WIFI)
										&& isAvailable && isConnected) {
				netType = actNetworkType;
			}
			else {
				netType = actNetworkType;
			}
		}
		return netType;
	}
	
	/**
	 * True only when the given network type exists and is both available and connected.
	 */
	private boolean getNetworkState(int networkType)
	{
		boolean isAvail;
		
		isAvail = false;
		NetworkInfo networkInfo = connMan.getNetworkInfo(networkType);
		if (networkInfo != null) {
			if ((networkInfo.isAvailable()) && (networkInfo.isConnected())) {
				isAvail = true;
			}
		}
		return isAvail;
	}
	
	/**
	 * The timer is armed before the request, so the timeout also covers a feature request that
	 * never produces a connectivity event. mSpecialNetwork marks the feature for release.
	 */
	private void ConnectFeatureNetwork()
	{
		// connect feature network event timer start
		mFeatureNwTimer.setTimer(AgentParam.TOUT_FEATURE_NW);
		int enableMMS = connMan.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		printLog(TAG, "d", "== startUsingNetworkFeature() : " + enableMMS, mLogFlag, true, false);
		mSpecialNetwork = true;
	}
	
	/**
	 * Releases the MMS feature only if this service requested it or found it active.
	 */
	private void stopFeatureNetwork()
	{
		int stopRes;
		if (mSpecialNetwork) {
			stopRes = connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
				printLog(TAG, "d", "stopRes : " + stopRes, mLogFlag, true, false);
		}
	}
	
	// returns 1 when connected, 2 when the mms feature network has to be set up, 0 on failure
	private int controlNetworkState(int intHostIp)
	{
		// Decision table. Mobile active with Wi-Fi connected: route over MMS if it is up, else ask
		// for it (REQ). Mobile alone: route over mobile, or fail. Wi-Fi active: install,
		// keep-alive, set-initiated and WAP push succeed without a route, and network-initiated
		// needs MMS. Any other network fails. For example, Wi-Fi active, NW_INIT_LOC_REQ and MMS
		// down gives REQ, which leads to ConnectFeatureNetwork.
		int actNetwork;
		boolean mobileMmsState;
		boolean wifiState;
		int result;
		int retCode;
		
		retCode = AgentParam.CON_RESULT_SUCCESS;
		result = AgentParam.CON_RESULT_FAIL;
		
		actNetwork = getActiveNetwork();
		if (actNetwork == -1) {
			retCode = result;
			return retCode;
		}
		else {
			printLog("MainControlService", "d", "getActiveNetwork() : actNw=" + actNetwork, mLogFlag, true, false);
			if (actNetwork == ConnectivityManager.TYPE_MOBILE) {
				wifiState = getNetworkState(ConnectivityManager.TYPE_WIFI);
				if (wifiState) {
					printLog("MainControlService", "d", "wifi connected", mLogFlag, true, false);
					mobileMmsState = getNetworkState(ConnectivityManager.TYPE_MOBILE_MMS);
					if (!mobileMmsState) {
						printLog("MainControlService", "d", "mms is Not active", mLogFlag, true, false);
						result = AgentParam.CON_RESULT_REQ;
					}
					else {
						printLog("MainControlService", "d", "mms is already active", mLogFlag, true, false);
						mSpecialNetwork = true;
						boolean res = connMan.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, intHostIp);
						printLog("MainControlService", "e", "reqroute_host, actnw=2," + res, mLogFlag, true, true);
						if (res) {
							result = AgentParam.CON_RESULT_SUCCESS;
						}
						else {
							result = AgentParam.CON_RESULT_REQ;
						}
					}
				}
				else {
					boolean res = connMan.requestRouteToHost(actNetwork, intHostIp);
					printLog("MainControlService", "e", "reqroute_host, actnw=" + actNetwork + "," + res, mLogFlag, true, true);
					if (res) {
						result = AgentParam.CON_RESULT_SUCCESS;
					}
					else {
						result = AgentParam.CON_RESULT_FAIL;
					}
				}
			}
			else if (actNetwork == ConnectivityManager.TYPE_WIFI) {
				// mSvcReqType is set by every request before this point, so equals is called on a
				// non-null value here.
				if ((mSvcReqType.equals("SET_INIT_LOC_REQ"))
						|| (mSvcReqType.equals("KEEP_ALIVE"))
						|| (mSvcReqType.equals("INSTALL_REPORT"))
						|| (mSvcReqType.equals("WAPPUSH_CMD"))){
					return retCode; // assume ok.
				}
				if (mSvcReqType.equals("NW_INIT_LOC_REQ")) {
					mobileMmsState = getNetworkState(ConnectivityManager.TYPE_MOBILE_MMS);
					if (!mobileMmsState) {
						printLog("MainControlService", "d", "mms is Not active", mLogFlag, true, false);
						result = AgentParam.CON_RESULT_REQ;
					}
					else {
						printLog("MainControlService", "d", "mms is already active", mLogFlag, true, false);
						mSpecialNetwork = true;
						boolean res = connMan.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, intHostIp);
						printLog("MainControlService", "e", "reqroute_host, actnw=2," + res, mLogFlag, true, true);
						if (res) {
							result = AgentParam.CON_RESULT_SUCCESS;
						}
						else {
							result = AgentParam.CON_RESULT_REQ;
						}
					}
				}
			}
			else { // unsupported network
				result = AgentParam.CON_RESULT_FAIL;
			}
			retCode = result;
		}
		return retCode;
	}
	
	/**
	 * Sent through startService so the event is handled in onStart on the main thread, in order
	 * with other commands.
	 */
	private void sendConnectivityIntent(int evtNetworkType, boolean isAvailable, boolean isConnected)
	{
        Intent myIntent = new Intent(getApplicationContext(), MainControlService.class);
        myIntent.putExtra("CMD_ID", "CONNECTIVITY_RESULT");
        myIntent.putExtra("actNetworkType", evtNetworkType);
        myIntent.putExtra("isAvailable", isAvailable);
        myIntent.putExtra("isConnected", isConnected);

        startService(myIntent);
	}
	
	// for thread post msg
	private void sendLocResultToMain(int reason, int lat, int lon, int accuracy)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("reason", reason); // error cause value
		bundle.putInt("latitude", lat);
		bundle.putInt("longitude", lon);
		bundle.putInt("accuracy", accuracy);

		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_POS_RESULT);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	/**
	 * Failure is reported through the handler, so cleanup runs in one place whichever step failed.
	 */
	private void sendHmsgConnectivityFail()
	{
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_CONNECTIVITY_FAIL);
		handler.sendMessage(message);
	}
	
	/**
	 * Scan type 1 reports the first result; type 2 rescans first (see checkScanResult_3rd and
	 * checkScanResult_1st). A null model gives 1, one listed model gives 1, and every other model
	 * gives 2.
	 */
	private int getWifiScanType(String strModel)
	{
		int scanType;
		
		scanType = 2;
		
		if (strModel == null) {
			scanType = 1;
		}
		else {
			if (strModel.equals("SHW-M100S")) {
				scanType = 2;
			}
			else if (strModel.equals("SHW-M110S")) {
				scanType = 1;
			}
		}
		return scanType;
	}
	
	/**
	 * Number of extra scan rounds before results are reported: 2 for one listed model, 0 for
	 * everything else, including a null model.
	 */
	private int getWifiScanNum(String strModel)
	{
		int scanNum;
		
		scanNum = 0;
		
		if (strModel == null) {
			scanNum = 0;
		}
		else {
			if (strModel.equals("SHW-M100S")) {
				scanNum = 2;
			}
			else if (strModel.equals("SHW-M110S")) {
				scanNum = 0;
			}
			else if (strModel.equals("SKY IM-A600S")) {
				scanNum = 0;
			}
		}
		return scanNum;
	}

	/**
	 * Collects access points for a location request. It ignores results before Wi-Fi is confirmed
	 * on and after the scan is done, rescans on models that need it, and sends the final list back
	 * as SCAN_RESULT.
	 */
	public class WiFiScanReceiver extends BroadcastReceiver {
        private static final String TAG = "WiFiScanReceiver";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are read from WifiManager, not the broadcast, so they reflect the latest
            // scan.
            List<ScanResult> results = wifiMan.getScanResults();
            
            if (!mWifiOn) {
            	printLog(TAG, "e", "Rx ScanResult : before wifi on -> discard", mLogFlag, true, false);
				return;
            }
        	if (mScanDone) {
        		printLog(TAG, "e", "Rx ScanResult : scan done -> discard", mLogFlag, true, false);
        		return;
        	}
        	if (mSvcReqType.equals("INSTALL_REPORT")
						|| mSvcReqType.equals("KEEP_ALIVE")
						|| mSvcReqType.equals("WAPPUSH_CMD")) {
				// ap list not used in this mode
        		printLog(TAG, "e", "Rx ScanResult : not scan state -> discard", mLogFlag, true, false);
			}
			else {
				if (results == null) {
               	 	printLog(TAG, "e", "Rx ScanResult : results is null", mLogFlag, true, false);
                	results = new ArrayList<ScanResult>();
                }
			
            	// The timer is cancelled as soon as a result arrives and rearmed only if another
            	// round starts.
            	if (mScanTimer != null) {
            		mScanTimer.cancelTimer();
            	}

            	printLog(TAG, "e", "Rx ScanResult : seq(" + mScanSequence + ") num : " + results.size(), mLogFlag, true, false);
            	displayApInfo(results);
            	
				// some models scan repeatedly before reporting
            	int scanNum = getWifiScanNum(Build.MODEL);
            	// Worked example: with scanNum 2, results at sequence 0 and 1 each start a new
            	// scan, and the third result (sequence 2) is sent, so there are three scans in
            	// all. With scanNum 0 the first result is sent.
            	if (mScanSequence < scanNum) {
            		mScanSequence++;
            		// This pause runs on the main thread, where broadcast receivers are called.
            		try { Thread.sleep(300); } catch (Exception e) {}

            		// scan timer restart
            		if (mScanTimer != null) {
            			mScanTimer.setTimer(AgentParam.TOUT_SCAN_RESULT);
            		}
                	
	            	boolean res = wifiMan.startScan();
					printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
            	}
            	else {
            		mScanSequence++;
            		if (!mScanDone) {
            			// mScanDone is set only when SCAN_RESULT is handled in onStart, so this
            			// guard depends on that command being processed first.
            			sendScanResultIntent(results);
            		}
            	}
			}
        }
        
        /**
         * Logs each access point's index, BSSID and signal level on one line each.
         */
        private void displayApInfo(List<ScanResult> results)
        {
    		StringBuffer apInfo = null;
    		int idx = 0;
    		
    		apInfo = new StringBuffer();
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

        /**
         * Type 1 models send the first result. Other models rescan while fewer than three rounds
         * are done, so the fourth result is sent.
         */
        private void checkScanResult_3rd(List<ScanResult> results)
        {
        	if (getWifiScanType(Build.MODEL) == 1) {
        		mScanSequence++;
        		if (!mScanDone) {
        			sendScanResultIntent(results);
        		}
        	}
        	else {
        		if (mScanSequence < 3) {
        			mScanSequence++;
                	try { Thread.sleep(300); } catch (Exception e) {}

                	wifiMan.startScan();
        		}
        		else {
        			mScanSequence++;
	        		if (!mScanDone) {
	        			sendScanResultIntent(results);
	        		}
        		}
        	}
        }
        
        /**
         * When Wi-Fi had to be switched on, the first result is sent at once on type 1 models and
         * rescanned once on others. Later results are sent if the scan isn't done.
         */
        private void checkScanResult_1st(List<ScanResult> results)
        {
        	if ((!mInitialWifiPowerState) && (mScanSequence == 0)) {
        		mScanSequence++;
        		if (getWifiScanType(Build.MODEL) == 1) {
            		sendScanResultIntent(results);
        		}
        		else {
        			wifiMan.startScan();
        		}
        	}
        	else {
        		if (!mScanDone) {
        			mScanSequence++;
        			sendScanResultIntent(results);
        		}
        	}
        }
        
        /**
         * A null list is replaced with an empty one. The list is cast to ArrayList for the
         * parcelable extra, which works only when the list is one.
         */
        private void sendScanResultIntent(List<ScanResult> results)
        {
            if(results == null){
            	results = new ArrayList<ScanResult>();
            	printLog(TAG, "e", "sndscan results null", mLogFlag, true, false);
            }
        	Intent myIntent = new Intent(getApplicationContext(), MainControlService.class);
            myIntent.putExtra("CMD_ID", "SCAN_RESULT");
        	myIntent.putParcelableArrayListExtra("scanResults", (ArrayList<ScanResult>)results);
            startService(myIntent);
        }
    }
	
	/**
	 * Receives a GPS position as latitude and longitude extras in degrees, each -1 when missing.
	 */
	private class GPSLocationReceiver extends BroadcastReceiver {
		public static final String TAG = "GPSLocationReceiver";

		@Override
		public void onReceive(Context localContext, Intent callerIntent) {
			double dlat = callerIntent.getDoubleExtra("latitude", -1);
			// Degrees become micro-degrees: for example, 37.5 times 1E6 gives 37500000.
			mLatitudeGps = (int)(dlat*1E6);
			mLatitudeGps = 38000888.0;
			
			double dlon = callerIntent.getDoubleExtra("longitude", -1);
			mLongitudeGps = (int)(dlon*1E6);
			mLongitudeGps = 128000888.0;
		}
	}
	
	/**
	 * Loads the install report flag, the log flag and the server address from the config file,
	 * creating the file first if it doesn't exist; both branches then read the same four values.
	 */
	private void InitConfigInfo()
	{
		ConfigInfoManager configInfoMan;
		String strConfig;
		
		configInfoMan = new ConfigInfoManager("config_info.dat");
		
		File myFile = new File("config_info.dat");
		if (myFile.exists()) {
			configInfoMan.readConfigInfo();
			mInstallRptFlag = configInfoMan.getInstallRptFlag();
			mLogFlag = configInfoMan.getLogFlag();
			mSlpIp = configInfoMan.getSlpIp();
			mSlpPort = configInfoMan.getSlpPort();
			
			strConfig = String.format("installRpt(%b) logFlag(%b) addr(%s) port(%d)", mInstallRptFlag, mLogFlag, mSlpIp, mSlpPort);
			printLog(TAG, "d", "exist : " + strConfig, mLogFlag, true, false);
		}
		else {
			configInfoMan.createConfigInfo();
			mInstallRptFlag = configInfoMan.getInstallRptFlag();
			mLogFlag = configInfoMan.getLogFlag();
			mSlpIp = configInfoMan.getSlpIp();
			mSlpPort = configInfoMan.getSlpPort();
			
			strConfig = String.format("installRpt(%b) logFlag(%b) addr(%s) port(%d)", mInstallRptFlag, mLogFlag, mSlpIp, mSlpPort);
			printLog(TAG, "d", "not exist : " + strConfig, mLogFlag, true, false);
		}
	}
	
	/**
	 * Logging and saving are left to Utility.logout under the given flags. A status broadcast goes
	 * out only when both logFlag and bcastFlag are true.
	 */
	private void printLog(String logTag, String logLevel, String strStatus, boolean logFlag, boolean saveFlag, boolean bcastFlag)
	{
		Utility.logout(logTag, logLevel, strStatus, logFlag, saveFlag);
		// agent status in broadcast mode
		if(logFlag && bcastFlag) {
			sendBroadcastAgentStatus(strStatus);
		}
	}
	
	/** msg handler for timer and worker thread events */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Created on every message; it is written only when mLogFlag is on.
			AgentLogger locLog = new AgentLogger("cause_result", true);
			
			switch (msg.what)
			{
				// No scan result arrived in time. Wi-Fi is restored and only set-initiated
				// requests get a response, so other request types end silently apart from the log.
				case AgentParam.HMSG_MAIN_SCAN_TOUT:
					if (!mInitialWifiPowerState) {
						wifiSetEnableState(false);
					}
					printLog(TAG, "e", "scan_tout", mLogFlag, true, true);

					if (mLogFlag) {
						// scan timeout - cause 4
						if (mSvcReqType != null) {
							locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_SCAN_TOUT));
						}
						else {
							locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_SCAN_TOUT));
						}
					}
					if (mSvcReqType != null) {
						if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
							sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_SCAN_TOUT), AgentParam.ERROR_CAUSE_SCAN_TOUT,
					                0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					mIsGoing = false; // release lock
					stopSelf();
					break;
				// Wi-Fi is now enabled. The scan timer is armed before startScan so a scan that
				// never reports still ends the request.
				case AgentParam.HMSG_MAIN_WIFI_ON:
				{
					printLog(TAG, "e", "wifi become on", mLogFlag, true, true);
					
					mWifiOn = true;
					
					mScanTimer.setTimer(AgentParam.TOUT_SCAN_RESULT);
					
	            	boolean res = wifiMan.startScan();
					printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
					break;
				}
				case AgentParam.HMSG_MAIN_WIFI_ON_TOUT:
					if (!mInitialWifiPowerState) {
						wifiSetEnableState(false);
					}
					printLog(TAG, "e", "wifi_on_tout", mLogFlag, true, true);
					if (mLogFlag) {
						// wifi on timeout - cause 3
						if (mSvcReqType != null) {
							locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_WIFI_ON_TOUT));
						}
						else {
							locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_WIFI_ON_TOUT));
						}
					}
					if (mSvcReqType != null) {
						if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
							sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_WIFI_ON_TOUT), AgentParam.ERROR_CAUSE_WIFI_ON_TOUT,
					                0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					mIsGoing = false; // release lock
					stopSelf();
					break;
				// Mobile data is active and Wi-Fi is off, so the host lookup can go out over
				// mobile.
				case AgentParam.HMSG_MAIN_GET_ACT_MOBILE:
					printLog(TAG, "e", "get act mobile", mLogFlag, true, true);
					if (mHostName == null) {
						mHostName = "location.example";
					}
					stateLookupHostHandler(mHostName);
					break;
				case AgentParam.HMSG_MAIN_GET_ACT_MOBILE_TOUT:
					if (!mInitialWifiPowerState) {
						wifiSetEnableState(false);
					}
					printLog(TAG, "e", "get act mobile tout", mLogFlag, true, true);
					if (mLogFlag) {
						// mobile activation timeout - cause 6
						if (mSvcReqType != null) {
							locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT));
						}
						else {
							locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT));
						}
					}
					if (mSvcReqType != null) {
						if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
							sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT), AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT,
					                0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					mIsGoing = false; // release lock
					stopSelf();
					break;

				// Reached from the route checks. The MMS feature is released, the cause is logged
				// and a response is broadcast for set-initiated requests or when no request type
				// is known.
				case AgentParam.HMSG_MAIN_RX_CONNECTIVITY_FAIL:
					// Release network feature
					mIsGoing = false; // release lock
					if (mSpecialNetwork) {
						connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
					}

					printLog(TAG, "e", "connectivity fail", mLogFlag, true, true);

					if (mLogFlag) {
						// connectivity fail - cause 8
						if (mSvcReqType != null) {
							locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL));
						}
						else {
							locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL));
						}
					}
					if (mSvcReqType != null) {
						if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
							sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL), AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL,
					                0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					else {
						sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL), AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL,
				                0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
					
					stopSelf();
					break;
				// The MMS network didn't report connected before the feature timer expired.
				// Cleanup matches the connectivity failure case, with a timeout cause.
				case AgentParam.HMSG_MAIN_RX_CONNECTIVITY_TOUT:
					// Release network feature
					
					mIsGoing = false; // release lock
					if (mSpecialNetwork) {
						connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
					}
					
					printLog(TAG, "e", "connectivity tout", mLogFlag, true, true);
					
					if (mLogFlag) {
						// mobile connect timeout - cause 7
						if (mSvcReqType != null) {
							locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT));
						}
						else {
							locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT));
						}
					}
					if (mSvcReqType != null) {
						if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
							sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT), AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT,
					                0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					else {
						sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT), AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT,
				                0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
					stopSelf();
					break;
				// Reached either from the lookup timer or from RunnableLookupHost when resolution
				// fails. The saved address is tried before the request is abandoned.
				case AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT: // lookup host fail or timeout
				{
					printLog(TAG, "e", "get lookuphost tout", mLogFlag, true, true);
					// A failed lookup ends the step before the timer does, so the timer is cancelled.
					if (mLookupHostTimer != null) {
						mLookupHostTimer.cancelTimer();
					}
					
					// fall back to the last known ip
					String strLastIp = getLastIp();
					// The address comes from the slpIp preference, which holds the last resolved
					// or configured server. A numeric address there is parsed by getByName without
					// a DNS query.
					InetAddress inetAddress = getInetAddress(strLastIp);
					if (inetAddress == null) {
						printLog(TAG, "e", "inetAddress null", mLogFlag, true, false);
						
						if (mLogFlag) {
							// lookup host fail - cause 10
							if (mSvcReqType != null) {
								locLog.saveLog(String.format("Result: %s, cause(%d)", mSvcReqType, AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT));
							}
							else {
								locLog.saveLog(String.format("Result: %s, cause(%d)", "unknown", AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT));
							}
						}
						if (mSvcReqType != null) {
							if (mSvcReqType.equals("SET_INIT_LOC_REQ")) {
								sendBroadcastLocResp(getLocRespReason(AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT), AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT,
			                            0, mNumAp, 0, 0, 0, 0, mCid, 0);
							}
						}
						mIsGoing = false; // release lock
						stopSelf();
						break;
					}
					else {
						// With the fallback address in hand, the request continues exactly as
						// after a successful lookup.
						mLookHostDone = true;
						mIntHostIp = getHostAddressInt(inetAddress);
						mStrHostIp = strLastIp;
						stateCheckNetHandler(mIntHostIp);
					}
					break;
				}
				// Successful lookup: the timer is cancelled, the address is stored and saved as
				// the new fallback, and the route check runs.
				case AgentParam.HMSG_MAIN_RX_LOOKUPHOST:
				{
					printLog(TAG, "e", "get lookuphost", mLogFlag, true, true);
					if (mLookupHostTimer != null) {
						mLookupHostTimer.cancelTimer();
					}
					
					Bundle bundle = msg.getData();
					mIntHostIp = bundle.getInt("intHostIp");
					mStrHostIp = bundle.getString("strHostIp");
					// A null text form falls back to the default server address; the packed value
					// from the bundle is still used for routing.
					if (mStrHostIp == null) {
						mStrHostIp = AgentParam.SERVER_IP;
					}
					else {
						// remember the resolved ip in case later dns lookups fail
						saveLastIp(mStrHostIp);
					}
					mLookHostDone = true;
					stateCheckNetHandler(mIntHostIp);
					break;
				}
				// Whole-request timeout armed by every request. It stops the sub-services by
				// action and ends this service, whatever step was pending.
				case AgentParam.HMSG_MAIN_SERVICE_TOUT:
					stopService(new Intent("com.skt.wifiagent.LOC_REQUEST_SVC"));
					stopService(new Intent("com.skt.wifiagent.INSTALL_RPT_SVC"));
					stopService(new Intent("com.skt.wifiagent.KEEP_ALIVE_SVC"));
					
					mIsGoing = false; // release lock
					stopSelf();
					break;
				default:
					break;
			}
		}

	};
	
	/**
	 * GPS location from the last location request intent, forwarded only for SET_INIT_LOC_REQ.
	 */
	private Location recvedLocation = null;
	
	/**
	 * Polls every 500 ms, up to ACT_MOBILE_LOOPCNT times, until the active network is mobile and
	 * Wi-Fi is disabled, then posts GET_ACT_MOBILE or GET_ACT_MOBILE_TOUT.
	 */
	private class RunnableWaitActMobile implements Runnable
	{
		private static final String TAG = "WaitActMobile";
		
		@Override
		public void run()
		{
			int loopCnt = 0;
			NetworkInfo actNetwork;
			int actNetworkType;
			boolean found = false;
			
			while (loopCnt < AgentParam.ACT_MOBILE_LOOPCNT) {
				if (found) {
					break;
				}
				actNetwork = connMan.getActiveNetworkInfo();
				// No active network counts as one poll round, so a device without data still
				// reaches the timeout.
				if (actNetwork == null) {
					printLog(TAG, "e", "actnw null", mLogFlag, true, false);
					try { Thread.sleep(500); } catch (Exception e) {}
					loopCnt++;
					continue;
				}
				else {
					actNetworkType = actNetwork.getType();
				}
				
				if ((actNetworkType == ConnectivityManager.TYPE_MOBILE) && (!wifiMan.isWifiEnabled())) {
					found = true;
					
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_GET_ACT_MOBILE);
					handler.sendMessage(msg);
					break;
				}
				try { Thread.sleep(500); } catch (Exception e) {}
				loopCnt++;
			}
			// A match breaks before loopCnt is incremented, so it stays below the limit and a
			// timeout is posted only when the loop ran out.
			if (loopCnt >= AgentParam.ACT_MOBILE_LOOPCNT) {
				// time out post msg
				Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_GET_ACT_MOBILE_TOUT);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Resolves the host off the main thread, because getByName can block on DNS. The outcome is
	 * posted to the handler, with the address in a bundle on success.
	 */
	private class RunnableLookupHost implements Runnable
	{
		private static final String TAG = "RunnableLookupHost";
		private String mStrHost;
		InetAddress inetAddress;
		int intHostIp;
		String strHostIp;
		
		public RunnableLookupHost(String strHostName)
		{
			mStrHost = strHostName;
		}
		
		@Override
		public void run()
		{
			printLog(TAG, "e", "getInetAddress(" + mStrHost + ")", mLogFlag, true, true);
			inetAddress = getInetAddress(mStrHost);
			if (inetAddress == null) {
				Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
				handler.sendMessage(msg);
			}
			else {
				intHostIp = getHostAddressInt(inetAddress);
				strHostIp = inetAddress.getHostAddress(); 

				printLog(TAG, "e", "intHostIp=" + intHostIp + ", strHostIp=" + strHostIp, mLogFlag, true, false);
				// An address whose four bytes are all 0xFF packs to -1, the same value as failure,
				// so it is reported as a lookup failure.
				if (intHostIp == -1) {
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
					handler.sendMessage(msg);
				}
				else {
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
	 * Resolves a name and packs the address like getHostAddressInt, returning -1 when resolution
	 * throws.
	 */
	private int getlookupHost(String hostname)
	{
		InetAddress inetAddress = null;
		
		int hostIp = -1;
		
		try {
			inetAddress = InetAddress.getByName(hostname);
		}catch (UnknownHostException unknownHostEx) {
			printLog("getlookupHost", "e", "unknownHostEx=" + unknownHostEx.getMessage(), mLogFlag, true, false);
			return hostIp;
		}catch (Exception ex) {
			printLog("getlookupHost", "e", "ex=" + ex.getMessage(), mLogFlag, true, false);
			return hostIp;
		}
		
		byte[] addrBytes = inetAddress.getAddress();
		hostIp = (addrBytes[3] & 0xFF) << 24 | (addrBytes[2] & 0xFF) << 16
               | (addrBytes[1] & 0xFF) << 8  | (addrBytes[0] & 0xFF);
		return hostIp;
	}
	
	private InetAddress getInetAddress(String hostname)
	{
		InetAddress address = null;
	
		try {
			address = InetAddress.getByName(hostname);
		}catch (UnknownHostException unknownHostEx) {
			printLog("getInetAddress", "e", "unknownHostEx=" + unknownHostEx.getMessage(), mLogFlag, true, false);
		}catch (Exception ex) {
			printLog("getInetAddress", "e", "ex=" + ex.getMessage(), mLogFlag, true, false);
		}
		
		return address;
	}
	
	// packs the ipv4 address little-endian into an int for requestRouteToHost
	private int getHostAddressInt(InetAddress inetAddress)
	{
		int hostIpInt;
		
		if (inetAddress == null) {
			hostIpInt = -1;
		}
		else {
			byte[] addrBytes = inetAddress.getAddress();
			hostIpInt = (addrBytes[3] & 0xFF) << 24 | (addrBytes[2] & 0xFF) << 16
		               | (addrBytes[1] & 0xFF) << 8  | (addrBytes[0] & 0xFF);
		}
		return hostIpInt;
	}
	
	/**
	 * Overwrites the configured server ip key, so later GET_CONFIG replies, the next onCreate and
	 * the lookup fallback all see the resolved address.
	 */
	private void saveLastIp(String strIp)
	{
		spEditor.putString("slpIp", strIp);
		spEditor.commit();
	}
	
	/**
	 * Returns the stored server ip, or the default server address when the store lacks the key.
	 */
	private String getLastIp()
	{
		String strLastIp = AgentParam.SERVER_IP;
		
		if (sharedPrefs != null && sharedPrefs.contains("slpIp")) {
			strLastIp = sharedPrefs.getString("slpIp", AgentParam.SERVER_IP);
		}
		return strLastIp;
	}
	
}
