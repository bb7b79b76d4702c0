/*
 * Runs one network location request at a time. onStart reads the command, GPS values, Wi-Fi scan
 * results, session id and server address from the intent, then a SetupNetwork thread opens the
 * socket. Worker threads report back only through handler messages. On a successful setup, the
 * handler starts ReceivedDataReader and sends the request. Each outcome (setup failure, a position
 * result or a receive failure) is passed to MainControlService, after which the service stops
 * itself. mIsGoing turns away a second request while one is running, and the phone state listener
 * keeps mCid current for the request and the reply.
 */
package com.skt.wifiagent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.skt.wifiagent.network.AgNetworkManager;
import com.skt.wifiagent.network.LocationResult;
import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class LocRequestService extends Service {
	public static final String TAG = "LocRequestService";

	/**
	 * Replaced by SetupNetwork on each request and shared with the handler and the reader thread.
	 */
	AgNetworkManager mNetMan;
	Thread setupNwThread;
	Thread receiverThread;
	Thread logFileThread;
	private String mSvcReqType;
	private Message message;
	private String mCmdId = "SET_INIT_LOC_REQ";
	private String mAppId;
	private int mNumSat;
	private boolean mGpsFixFlag;
	private double mLatitudeGps;
	private double mLongitudeGps;
	private float mAccuracyGps;
	/**
	 * Kept current by the cell location listener; -1 on GSM when the cell flag is set.
	 */
	private int mCid = 0;
	/**
	 * True from the start of network setup until the handler gets an outcome; requests in between
	 * get a busy reply.
	 */
	private boolean mIsGoing = false;
	ArrayList<ScanResult> wifiScanResult;
	private int mSessionId;
	private String mStrMsIsdn;
	/**
	 * Byte form of the phone number sent in the request; the string form is used for logs.
	 */
	private byte[] mByteMsIsdn;
	private String mSlpIp;
	private int mSlpPort;

	private boolean mLogFlag = false;
	private boolean mCellFlag = false;
	private TelephonyManager mTelephonyMgr;
	private PhoneStateListener phoneStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads logFlag from the same preferences the receiver uses; a missing key gives false.
	 */
	public boolean getLogFlagInfo() {
		SharedPreferences sharedPrefs = getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
		boolean logFlagPref = false;
		if (sharedPrefs != null && sharedPrefs.contains("logFlag")) {
			logFlagPref = sharedPrefs.getBoolean("logFlag", false);
		}
		return logFlagPref;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLogFlag = getLogFlagInfo();
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyMgr == null) {
			mStrMsIsdn = "0";
		} else {
			// The phone number is read once per service instance; null becomes "0".
			mStrMsIsdn = mTelephonyMgr.getLine1Number();

			if (mStrMsIsdn == null)
				mStrMsIsdn = "0";
			mByteMsIsdn = mStrMsIsdn.getBytes();
		}
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCellLocationChanged(CellLocation location) {
				// The phone type decides which cell class the location is cast to; on GSM, a set
				// cell flag replaces the cell id with -1, and on CDMA the base station id is used.
				boolean gsmFlag = Utility.checkPhoneType(LocRequestService.this);
				if (gsmFlag == true) {
					GsmCellLocation gsmCell = (GsmCellLocation) location;
					if (Utility.getCellFlagInfo(LocRequestService.this) == false) {
						mCid = gsmCell.getCid();
					} else {
						mCid = -1;
					}
				} else {
					CdmaCellLocation cdmaCell = (CdmaCellLocation) location;
					mCid = cdmaCell.getBaseStationId();
				}
			}

			@Override
			public void onSignalStrengthChanged(int asu) {
			}
		};

		// Registered only when the telephony service exists; onDestroy unregisters it with
		// LISTEN_NONE.
		if (mTelephonyMgr != null)
			mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
					| PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mCmdId = intent.getStringExtra("CMD_ID");
		// A missing command becomes "nothing", which falls into the unknown-command reply below.
		if (mCmdId == null)
			mCmdId = "nothing";
		Location mLocation = (Location) intent.getExtras().get("gpsLocation");
		mAppId = intent.getExtras().getString("appId");
		mNumSat = intent.getExtras().getInt("numSat");
		mGpsFixFlag = intent.getExtras().getBoolean("gpsFixFlag");
		mLatitudeGps = mLocation.getLatitude();
		mLongitudeGps = mLocation.getLongitude();
		mAccuracyGps = mLocation.getAccuracy();

		// Missing scan results become an empty list, so the request then reports 0 APs.
		wifiScanResult = intent.getParcelableArrayListExtra("scanResults");
		if (wifiScanResult == null) {
			wifiScanResult = new ArrayList<ScanResult>();
		}
		mSessionId = intent.getIntExtra("sessionId", 0);

		printLog(TAG, "i", "cmdId:" + mCmdId, mLogFlag, true, false);

		mSlpIp = intent.getStringExtra("slpIp");
		if (mSlpIp == null)
			mSlpIp = "0.0.0.0";
		mSlpPort = intent.getIntExtra("slpPort", 0);

		if (mCmdId.equals("SET_INIT_LOC_REQ") || mCmdId.equals("NW_INIT_LOC_REQ")) {
			mSvcReqType = mCmdId;
			if (mIsGoing == false) {
				mIsGoing = true;
				setupNwThread = new Thread(new SetupNetwork());
				setupNwThread.start();
			} else {
				sendIntentLocResult(mSvcReqType, AgentParam.ERROR_CAUSE_SUB_SVC_BUSY, 0, 0, 0, 0, 0, 0);
			}
		} else {
			// An unknown command always answers with the set-initiated reply type.
			sendIntentLocResult("SET_INIT_LOC_REQ", AgentParam.ERROR_CAUSE_UNKNOWN_CMD, 0, 0, 0, 0, 0, 0);
			mIsGoing = false;
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTelephonyMgr != null)
			mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		printLog(TAG, "i", "onDestroy", mLogFlag, true, false);
	}

	private void sendIntentLocResult(String svcReqType, int errorCause,
			int wlsCode, int lat, int lon, int accuracy, int numUsedAp,
			int fixType) {
		Intent intent = new Intent(getApplicationContext(),
				MainControlService.class);

		// Only SET_INIT_LOC_REQ maps to RSP_SET_INIT_LOC_REQ; any other type gets the
		// network-initiated reply.
		if (svcReqType.equals("SET_INIT_LOC_REQ")) {
			intent.putExtra("CMD_ID", "RSP_SET_INIT_LOC_REQ");
		} else {
			intent.putExtra("CMD_ID", "RSP_NW_INIT_LOC_REQ");
		}
		intent.putExtra("errorCause", errorCause);
		intent.putExtra("wlsCode", wlsCode);
		intent.putExtra("latitude", lat);
		intent.putExtra("longitude", lon);
		intent.putExtra("accuracy", accuracy);
		intent.putExtra("numUsedAp", numUsedAp);
		// The cell id comes from the listener field at send time, not from a parameter.
		intent.putExtra("cid", mCid);
		intent.putExtra("fixType", fixType);
		startService(intent);
	}

	/**
	 * A result of 0 means the socket is ready; any other value is a setup failure.
	 */
	private void sendHmsgSetupDone(int result) {
		if (result == 0)
			message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE);
		else
			message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL);
		handler.sendMessage(message);
	}

	/**
	 * Returns false and sends nothing when the network manager has no output stream.
	 */
	private boolean sendSlpMessage() {

		SlpMsgManager slpMsg = new SlpMsgManager();
		DataOutputStream outstream = mNetMan.getOutStream();
		if (outstream != null) {
			if (mStrMsIsdn == null)
				mStrMsIsdn = "0";
			if (wifiScanResult == null) {
				wifiScanResult = new ArrayList<ScanResult>();
				printLog(TAG, "e", "wiscan res null", mLogFlag, true, false);
			}

			// The cell id is logged in hex, so a cid of 4660 appears as 0x1234.
			printLog(TAG, "i",
					String.format("sess(%d) msisdn(%s) cid(0x%x) numap(%d)",
							mSessionId, mStrMsIsdn, mCid, wifiScanResult.size()),
					mLogFlag, true, false);

			StringBuffer apInfo = new StringBuffer();
			int idx = 0;
			apInfo.append("apinfo : \r\n");
			// Each AP adds a line with its index, BSSID and signal level, such as "0 <bssid> :
			// -60".
			for (ScanResult wsr : wifiScanResult) {
				apInfo.append("\t\t" + idx + " " + wsr.BSSID + " : ");
				apInfo.append(wsr.level + "\r\n");
				idx++;
			}
			printLog(TAG, "i", apInfo.toString(), mLogFlag, true, false);

			// Session id, phone number bytes, cell id, all scan results and the GPS values go out
			// in one message.
			slpMsg.transmitApDataAndGPS(outstream, mSessionId, mByteMsIsdn, mCid, wifiScanResult,
					mLatitudeGps, mLongitudeGps, mNumSat, mAccuracyGps, mGpsFixFlag);
			return true;
		} else
			return false;
	}

	/**
	 * The bundle keys match those read back in the HMSG_MAIN_RX_POS_RESULT case.
	 */
	private void sendHmsgLocResult(int errorCause, int wlsCode, int lat, int lon, int accuracy,
			int numUsedAp, int fixType) {
		Bundle bundle = new Bundle();
		bundle.putInt("errorCause", errorCause);
		bundle.putInt("wlsCode", wlsCode);
		bundle.putInt("latitude", lat);
		bundle.putInt("longitude", lon);
		bundle.putInt("accuracy", accuracy);
		bundle.putInt("numUsedAp", numUsedAp);
		bundle.putInt("fixType", fixType);
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_POS_RESULT);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private void sendHmsgReceiverFail() {
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL);
		handler.sendMessage(message);
	}

	private void printLog(String tag, String level, String str, boolean logFlag,
			boolean saveFlag, boolean bcastFlag) {
		Utility.logout(tag, level, str, logFlag, saveFlag);
	}

	// Handler Rx from Network THREAD
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle replyBundle;
			int errorCause, wlsCode, lat, lon, accuracy, numAp, fixType;

			// Every outcome case sends a reply, clears mIsGoing and stops the service; unknown
			// messages only clear mIsGoing.
			switch (msg.what) {
				case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE: {
					// 1. Start Receiver Thread
					receiverThread = new Thread(new ReceivedDataReader());
					receiverThread.start();

					// 2. Send Message
					boolean ret = sendSlpMessage();
					if (ret == true)
						printLog(TAG, "i", "tx locreq", mLogFlag, true, false);
				}
				break;

				case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL: {
					printLog(TAG, "e", "Sock Setup Tout", mLogFlag, true, false);
					replyBundle = msg.getData();
					replyBundle.getInt("reason");

					sendIntentLocResult(mSvcReqType, AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT, 0, 0, 0, 0, 0, 0);
					mIsGoing = false;
					stopSelf();
				}
				break;

				case AgentParam.HMSG_MAIN_RX_POS_RESULT: {

					replyBundle = msg.getData();
					errorCause = replyBundle.getInt("errorCause");
					wlsCode = replyBundle.getInt("wlsCode");
					lat = replyBundle.getInt("latitude");
					lon = replyBundle.getInt("longitude");
					accuracy = replyBundle.getInt("accuracy");
					numAp = replyBundle.getInt("numUsedAp");
					fixType = replyBundle.getInt("fixType");

					printLog(TAG, "i", "Rx WiFiPosResultSig", mLogFlag, true, false);
					// Latitude and longitude arrive as integers in millionths of a degree, so
					// 37566500 logs as 37.566500.
					String formLog = String
							.format("errorCause(%d) wlsCode(%d), %.6f, %.6f, acc(%d), numUsedAp(%d)\r\n",
									errorCause, wlsCode, (lat / 1000000.0), (lon / 1000000.0),
									accuracy, numAp);
					printLog(TAG, "i", formLog, mLogFlag, true, false);

					// Results are saved to the wls_result log only when logging is on.
					AgentLogger locLog = new AgentLogger("wls_result", true);
					if (mLogFlag == true) {
						locLog.saveResult(errorCause, lat, lon, accuracy, numAp);
					}
					sendIntentLocResult(mSvcReqType, errorCause, wlsCode, lat, lon, accuracy,
							numAp, fixType);
					mIsGoing = false;
					stopSelf();
				}
				break;

				case AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL: {
					printLog(TAG, "e", "Network rx Tout", mLogFlag, true, false);
					replyBundle = msg.getData();
					replyBundle.getInt("reason");

					sendIntentLocResult(mSvcReqType, AgentParam.ERROR_CAUSE_RX_MSG_TOUT, 0, 0, 0, 0, 0, 0);
					mIsGoing = false;
					stopSelf();
				}
				break;

				default:
					mIsGoing = false;
					break;
			}
		}
	};

	// Socket Create Thread
	private class SetupNetwork implements Runnable {
		public static final String TAG = "SetupNetwork";

		/**
		 * Runs off the main thread because opening the socket blocks; the result returns through
		 * the handler.
		 */
		public void run() {
			printLog(TAG, "i", "svrIp=" + mSlpIp + ", port=" + mSlpPort,
					mLogFlag, true, false);
			mNetMan = new AgNetworkManager(mSlpIp, mSlpPort);
			int ret = mNetMan.setupSocket();
			sendHmsgSetupDone(ret);
		}
	}

	private class ReceivedDataReader implements Runnable {
		public static final String TAG = "ReceivedDataReader";

		public void run() {
			printLog(TAG, "d", "** ReceivedDataReader run **", mLogFlag, false, false);
			DataInputStream instream = mNetMan.getInStream();
			if (instream == null) {
				// A missing input stream is reported as a setup failure by passing 1.
				sendHmsgSetupDone(1);
			} else {
				try {
					// The timeout is set before the first read, so a silent server raises
					// SocketTimeoutException and does not block the thread.
					mNetMan.setSoTimeout(AgentParam.TO_SOCKET_RECV);

					SlpMsgManager slpMsg = new SlpMsgManager();

					// Both header fields are read as big-endian shorts; the length is only logged.
					short msgLen = instream.readShort();
					printLog(TAG, "d", "msgLen : " + msgLen, mLogFlag, false, false);

					short msgId = instream.readShort();

					LocationResult locResult = null;
					if (msgId == (short) 0xBB13) {
						locResult = slpMsg.parseMsgPosResult(instream);
					}
					// Another reply, or one that cannot be read, ends the request as a receive
					// failure.
					if (locResult == null) {
						sendHmsgReceiverFail();
					}
					else {
						int lat = locResult.getLatitude();
						int lon = locResult.getLongitude();
						int wlsCode = locResult.getReason();
						int fixType = locResult.getFixType();
						int accuracy = locResult.getAccuracy();
						int numUsedAp = locResult.getNumUsedAp();
						// A nonzero server reason becomes error cause 40, and the raw value still
						// goes out in wlsCode.
						int errorCause = wlsCode == 0 ? 0 : 40;

						sendHmsgLocResult(errorCause, wlsCode, lat, lon, accuracy, numUsedAp,
								fixType);
					}
				} catch (SocketTimeoutException soex) {
					printLog(TAG, "e", "SocketTimeoutException  **" + soex.getMessage(), mLogFlag,
							true, false);
					sendHmsgReceiverFail();
				} catch (IOException ex) {
					printLog(TAG, "e", "IOException @@" + ex.getMessage(), mLogFlag, true, false);
					sendHmsgReceiverFail();
				} finally {
					// The connection is dropped after every outcome, whether a result, a timeout
					// or an I/O error.
					mNetMan.NetworkDrop();
				}
				printLog(TAG, "d", "Run End", mLogFlag, false, false);
			}
		}
	}
}
