/*
 * Runs location requests against a location server, one at a time, through a socket. It uses its
 * own looper thread so that every outcome is handled in order on a single thread.
 * requestLocationResult stores the request fields and starts a setup thread that opens the socket.
 * The setup outcome is posted to the looper handler, which on success starts a reader thread and
 * then writes the request. The reader takes one response and posts either a position result or a
 * receive failure. Each final outcome is forwarded to the owner's handler as one bundle and clears
 * mIsGoing. A phone state listener keeps mCid current until closeLocRequest removes it and quits
 * the looper.
 */
package com.skt.wifiagent;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class LocRequestThread implements Runnable {
	public static final String TAG = "LocRequestService";

	private Context mContext;
	AgNetworkManager mNetMan;
	private String mCmdId = "SET_INIT_LOC_REQ";
	private String mStrMsIsdn;
	/**
	 * Written by the phone state listener and read when a request is built and when a result is
	 * forwarded; it stays 0 until the first cell location callback arrives.
	 */
	private int mCid = 0;
	private int mSessionId;
	private Location mGpsLocation;
	private int mNumSat;	
	private boolean mGpsFixFlag;
	private String mSlpIp;
	private int mSlpPort;
	private String mAppId;
	private String mSvcReqType;
	private byte[] mByteMsIsdn;
	
	/**
	 * Set by requestLocationResult on the caller's thread and cleared only by LocRequestHandler on
	 * the looper thread.
	 */
	private boolean mIsGoing = false;
	private boolean mLogFlag = false;
	private boolean mCellFlag = false;
	
	TelephonyManager mTelephonyMgr;
	ArrayList<ScanResult> wifiScanResult;

	Thread setupNwThread;
	Thread receiverThread;
	Thread logFileThread;

	PhoneStateListener phoneStateListener;
	private Handler mWaHandler;
	Handler handler;
	
	private int mConnRetryCnt = 0;
	
	public LocRequestThread(Context context, Handler hand) {
		mContext = context;
		this.mWaHandler = hand;
		// The looper thread is started first; the constructor goes on once its handler exists.
		Thread thread = new Thread(this);
		thread.start();
		synchronized (this) {
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
		mLogFlag = getLogFlagInfo();
		mConnRetryCnt = 0;
		mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony manager the number falls back to "0" and mByteMsIsdn stays null;
		// with one, a null line number also becomes "0".
		if(mTelephonyMgr == null)
			mStrMsIsdn = "0";
		else {
			mStrMsIsdn = mTelephonyMgr.getLine1Number();
			if(mStrMsIsdn == null)
				mStrMsIsdn = "0";
			mByteMsIsdn = mStrMsIsdn.getBytes();			
		}
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCellLocationChanged(CellLocation location) {
			    // When checkPhoneType reports true the location is cast as GSM. If the cell flag
			    // is set, -1 is stored in place of the real cell id. Otherwise the CDMA base
			    // station id is used.
			    if(Utility.checkPhoneType(mContext)) {
			    	GsmCellLocation gsmLocation = (GsmCellLocation) location;
			    	if(!Utility.getCellFlagInfo(mContext))
			    		mCid = gsmLocation.getCid();
			    	else
			    		mCid = -1;
			    }
			    else {
			    	CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
			    	mCid = cdmaLocation.getBaseStationId();	    	
			    }
			}
			@Override
			public void onSignalStrengthChanged(int asu) {
			}
		};

		if(mTelephonyMgr != null) {
			// The same listener object is passed with LISTEN_NONE in closeLocRequest, which is
			// what unregisters it.
			mTelephonyMgr.listen(phoneStateListener,	PhoneStateListener.LISTEN_CELL_LOCATION
					| PhoneStateListener.LISTEN_SIGNAL_STRENGTH);			
		}

	}
	
	@Override
	public void run() {
		// The handler must be created after prepare so it binds to this thread's looper. notifyAll
		// wakes the constructor, which waits on the same monitor until handler is non-null. loop
		// then blocks until closeLocRequest quits it.
		Looper.prepare();
		synchronized (this) {
			handler = new LocRequestHandler();
			notifyAll();
		}
		Looper.loop();
	}

	public boolean requestLocationResult(String appId, Location gpsLocation, int numSat,
			boolean gpsFixFlag, ArrayList<ScanResult> scanResults, String slpIp, int slpPort, int sessionId) {
		boolean result = true;
		
		// Only one request runs at a time; mIsGoing is cleared by the handler once a result, setup
		// failure or receive failure arrives, and until then further calls return false and leave
		// the running request's fields alone.
		if(mIsGoing)
			return false;

		if(appId == null)
			mAppId = "unknown";
		else
			mAppId = appId;
		// Null arguments are replaced with defaults here, so sendSlpMessage can use mGpsLocation,
		// wifiScanResult and mAppId without checks.
		if(gpsLocation == null)
			mGpsLocation = new Location("dummy");
		else
			mGpsLocation = gpsLocation;
		mNumSat = numSat;
		mGpsFixFlag = gpsFixFlag;
		if(scanResults == null)
			wifiScanResult = new ArrayList<ScanResult>();
		else
			wifiScanResult = scanResults;
		
		if(slpIp == null) 
			mSlpIp = "0.0.0.0";

		else
			mSlpIp = slpIp;

		mSlpPort = slpPort;
		
		mSessionId = sessionId;

		printLog(TAG , "d", "ip=" + mSlpIp, mLogFlag, true, false);
		printLog(TAG , "d", "port=" + mSlpPort, mLogFlag, true, false);
		
		// The busy flag is set before the setup thread starts, so a second call made while the
		// socket is still opening already gets false.
		mIsGoing = true;
		setupNwThread = new Thread(new SetupNetwork());
		setupNwThread.start();
		
		return result;
	}
	
	public boolean closeLocRequest() {
		if(mTelephonyMgr != null)
			mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		// Quitting the looper drops messages still queued, so a request in flight at this point
		// never reaches mWaHandler.
		Looper myLooper = handler.getLooper();
		myLooper.quit();
		return true;
	}

	public boolean getLogFlagInfo() {
		boolean result = false;
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
		if(sharedPrefs != null && sharedPrefs.contains("logFlag")) {
			result = sharedPrefs.getBoolean("logFlag", false);
		}
		return result;
	}	

	/**
	 * Runs on the setup thread but posts to handler, so the outcome is handled on the looper
	 * thread: 0 gives HMSG_MAIN_RX_NETWORK_SETUP_DONE, anything else
	 * HMSG_MAIN_RX_NETWORK_SETUP_FAIL.
	 */
	private void sendHmsgSetupDone(int result) {
		Message message;
		if(result == 0) {
			message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE);
		}
		else {
			message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL);
		}
		handler.sendMessage(message);

	}
	
	private boolean sendSlpMessage() {
		SlpMsgManager slpMsg = new SlpMsgManager(mContext);
		boolean result = true;
		
		DataOutputStream outstream = mNetMan.getOutStream();
		// With no output stream nothing is written and false is returned; the handler then only
		// skips the "tx locreq" log.
		if(outstream == null) {
			result = false;
		}
		else {
			int sessionId = mSessionId;
			if(mStrMsIsdn == null)
				mStrMsIsdn = "0";
			String msIsdn = mStrMsIsdn;
			byte[] appId = mAppId.getBytes();			
			int cellId = mCid;
			
			int numApInfo;
			if(wifiScanResult == null) {
				wifiScanResult = new ArrayList<ScanResult>();
				numApInfo = 0;
				printLog(TAG , "e", "wiscan res null", mLogFlag, true, false);
			}
			else {
				numApInfo = wifiScanResult.size();
			}

			short mccId = Utility.getMCC(mContext);
			byte networkType;
			
			// The network type byte is 1 when checkPhoneType reports true and 0 otherwise,
			// matching the GSM/CDMA split used for mCid.
			if(Utility.checkPhoneType(mContext))
				networkType = 1;
			else
				networkType = 0;
			
			byte posMethod = 0;
			byte algorithm = 0;
			byte cutOffScheme = 0;
			printLog(TAG ,"i",
					String.format("sess(%d) msisdn(%s) cid(0x%x) numap(%d)",
							sessionId, msIsdn, cellId, numApInfo),
							mLogFlag, true, false);		

			printLog(TAG ,"i",
					String.format("appId(%s) mcc(%d) netType(%s) posType(0x%x) algorithm(%d)",
							mAppId, mccId, networkType, posMethod, algorithm), mLogFlag, true, false);

			StringBuffer apInfo = new StringBuffer();
			apInfo.append("apinfo : \r\n");
			int index = 0;
			for (ScanResult result2 : wifiScanResult) {
				apInfo.append("\t\t" + index + " " + result2.BSSID + " : ");
				apInfo.append(result2.level + " : ");
				apInfo.append(result2.SSID + "\r\n");
				index++;
			}		
			printLog(TAG ,"i", apInfo.toString(), mLogFlag, true, false);

			// The phone number sent comes from Utility.getPhoneNumber; msIsdn above is only
			// logged.
			slpMsg.transmitLocationRequest(outstream,
							sessionId, Utility.getPhoneNumber(mContext), cellId, mccId,
							networkType, appId, posMethod, algorithm, cutOffScheme, wifiScanResult,
							mGpsLocation, mGpsFixFlag, mNumSat);
		}
		return result;
	}

	/**
	 * Delivered to the own handler as HMSG_MAIN_RX_POS_RESULT, which logs the result and forwards
	 * it with the current cell id.
	 */
	private void sendHmsgLocResult(int errorCause, int wlsCode, int latitude, int longitude, int accuracy, int numUsedAp, int fixType) {
		Bundle bundle = new Bundle();
		bundle.putInt("errorCause", errorCause);
		bundle.putInt("wlsCode", wlsCode);
		bundle.putInt("latitude", latitude);
		bundle.putInt("longitude", longitude);
		bundle.putInt("accuracy", accuracy);
		bundle.putInt("numUsedAp", numUsedAp);	
		bundle.putInt("fixType", fixType);
		Message message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_POS_RESULT);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private void sendLocResultToWaHandler(int errorCause, int wlsCode, int latitude, int longitude, int accuracy, int numUsedAp, int fixType, int cid) {
		Bundle bundle = new Bundle();
		bundle.putInt("errorCause", errorCause);
		bundle.putInt("wlsCode", wlsCode);
		bundle.putInt("latitude", latitude);
		bundle.putInt("longitude", longitude);
		bundle.putInt("accuracy", accuracy);
		bundle.putInt("numUsedAp", numUsedAp);	
		bundle.putInt("fixType", fixType);		
		bundle.putInt("cid", cid);
		
		// The owner's handler receives every outcome, success or failure, as this one message.
		Message message = mWaHandler.obtainMessage(AgentParam.HMSG_MAIN_LOC_RESULT);
		message.setData(bundle);
		mWaHandler.sendMessage(message);		
	}
	
	private void sendHmsgReceiverFail() {
		Message message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL);
		handler.sendMessage(message);
	}	
	
	private class SetupNetwork implements Runnable {
		public static final String TAG = "SetupNetwork";
		
		public void run() {
			int result;
			
			printLog(TAG, "i","svrIp="+mSlpIp + ", port="+mSlpPort, mLogFlag, true, false);
			
			// A new manager replaces the previous one for each request; the sender and the reader
			// both use whichever manager was stored by the latest setup.
			mNetMan = new AgNetworkManager(mSlpIp, mSlpPort);
			result = mNetMan.setupSocket();			
			// setupSocket's return value decides the message: 0 leads to the reader and the send,
			// any other value to ERROR_CAUSE_SOCK_CONNECT_TOUT.
			sendHmsgSetupDone(result);
		}
	}

	/**
	 * Reads exactly one response: a length and an id, then the body when the id matches the
	 * position result. Any other id, or a body that cannot be read, is reported as a receive
	 * failure, so every request ends with a result.
	 */
	private class ReceivedDataReader implements Runnable {
		public static final String TAG = "ReceivedDataReader";
		
		public void run() {
			short msgLen, msgId;
			printLog(TAG,"d", "** ReceivedDataReader run **", mLogFlag,false, false);
			
			DataInputStream instream = mNetMan.getInStream();
			if(instream == null) {
				// A missing input stream goes through the setup failure path (code 1), so the
				// owner sees ERROR_CAUSE_SOCK_CONNECT_TOUT rather than a receive timeout.
				sendHmsgSetupDone(1);
				return;
			}

			try {
				// Reads block at most 10 seconds; a timeout is reported through
				// HMSG_MAIN_RX_NETWORK_RX_FAIL as ERROR_CAUSE_RX_MSG_TOUT.
				mNetMan.setSoTimeout(AgentParam.TO_SOCKET_RECV);
				SlpMsgManager slpMsg = new SlpMsgManager();
				// Both header fields are two-byte big-endian shorts; the length is only logged and
				// not used to bound the body read.
				msgLen = instream.readShort();
				printLog(TAG,"d", "msgLen : " + msgLen, mLogFlag,false, false);
				msgId = instream.readShort();

				int lat = 0;
				int lon = 0;
				int wlsCode = 0;
				int fixType = 0;
				int accuracy = 0;
				int numUsedAp = 0;
				int errorCause = 0;
				LocationResult locRst = null;
				
				// position result response
				if(msgId == -17645) {
					locRst = slpMsg.parseMsgPosResult(instream);
				}
				if(locRst == null) {
					sendHmsgReceiverFail();
				}
				else {
					lat = locRst.getLatitude();
					lon = locRst.getLongitude();
					wlsCode = locRst.getReason();
					fixType = locRst.getFixType();
					accuracy = locRst.getAccuracy();
					numUsedAp = locRst.getNumUsedAp();
					
					// Any non-zero server code becomes errorCause 40 while the coordinates are
					// still passed on. For example, wlsCode 3 gives errorCause 40 together with
					// whatever latitude and longitude were parsed.
					if(wlsCode == 0)
						errorCause = 0;
					else
						errorCause = 40;
					
					sendHmsgLocResult(errorCause, wlsCode, lat, lon, accuracy, numUsedAp, fixType);
				}
			} catch (SocketTimeoutException soex) {
				printLog(TAG, "e", "SocketTimeoutException  **" + soex.getMessage(), mLogFlag, true, false);
				sendHmsgReceiverFail();				
			} catch (IOException ex) {
				printLog(TAG, "e", "IOException @@"+ ex.getMessage(), mLogFlag,true, false);
				sendHmsgReceiverFail();
			} finally {
				// The connection is dropped in finally, after success as well as failure, so each
				// request opens its own socket.
				mNetMan.NetworkDrop();
			}
			printLog(TAG,"d", "Run End", mLogFlag,false, false);
			
		}
	}

	private class LocRequestHandler extends Handler {
		@Override 
		public void handleMessage(Message msg) {
			boolean result;
			
			switch(msg.what) {
				case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE:
					// The reader starts before the request is written. It blocks on the input
					// stream while this looper thread writes to the output stream of the same
					// mNetMan.
					receiverThread = new Thread(new ReceivedDataReader());
					receiverThread.start();

					result = sendSlpMessage();
					if(result)
						printLog(TAG,"i", "tx locreq", mLogFlag, true, false);
						
					break;
				case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL:
					Bundle bundle = msg.getData();
					int reason = bundle.getInt("reason");
					// Failure outcomes report zeros for every field, including cid, instead of
					// mCid.
					sendLocResultToWaHandler(AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT, 0, 0, 0,0, 0, 0, 0);
					mIsGoing = false;
					break;
				case AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL:
					printLog(TAG,"e", "Network rx Tout", mLogFlag,true, false);
					
					bundle = msg.getData();
					reason = bundle.getInt("reason");
					sendLocResultToWaHandler(AgentParam.ERROR_CAUSE_RX_MSG_TOUT, 0, 0, 0,0, 0, 0, 0);
					mIsGoing = false;
					break;				
				case AgentParam.HMSG_MAIN_RX_POS_RESULT:
					bundle = msg.getData();
					int errorCause = bundle.getInt("errorCause");
					int wlsCode = bundle.getInt("wlsCode");
					int latitude = bundle.getInt("latitude");
					int longitude = bundle.getInt("longitude");
					int accuracy = bundle.getInt("accuracy");
					int numUsedAp = bundle.getInt("numUsedAp");				
					int fixType = bundle.getInt("fixType");
					
					printLog(TAG, "i", "Rx WiFiPosResultSig", mLogFlag, true, false);
					// Coordinates arrive as integers in millionths of a degree. For example,
					// latitude 37500000 is logged as 37.500000.
					String formLog = String.format("errorCause(%d) wlsCode(%d), %.6f, %.6f, acc(%d), numUsedAp(%d)\r\n",
							
							errorCause, wlsCode, (double)latitude/1000000.0, (double)longitude/1000000.0, accuracy, numUsedAp);
					printLog(TAG, "i", formLog, mLogFlag, true, false);
					
					// The logger is created for every result, but the result is saved only when
					// the log flag is on.
					AgentLogger locLog = new AgentLogger("wls_result", true);
					if(mLogFlag)
						locLog.saveResult(errorCause, latitude, longitude, accuracy, numUsedAp);
					sendLocResultToWaHandler(errorCause, wlsCode, latitude, longitude, accuracy, numUsedAp, fixType, mCid);
					mIsGoing = false;
					break;				
				default:
					// Unknown messages also clear the busy flag, so a stray message ends the
					// current request without a result reaching mWaHandler.
					mIsGoing = false;
					break;
					
			}
		}
	}

	private void printLog(String tag, String level, String strStatus, boolean logFlag, boolean saveFlag, boolean broadcast) {
		Utility.logout(tag, level, strStatus, logFlag, saveFlag);
	}
}
