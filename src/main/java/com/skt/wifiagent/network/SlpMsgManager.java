package com.skt.wifiagent.network;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.skt.wifiagent.AgentParam;
import com.skt.wifiagent.Utility;
import com.skt.wifiagent.locdb.ApScanRecord;
import com.skt.wifiagent.locdb.LocDbManager;
import com.skt.wifiagent.locdb.LocDbRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * Builds the SLP wire messages sent to the location server and reads its replies. Every multi-byte
 * field is big-endian, as DataOutputStream and DataInputStream write and read them.
 */
public class SlpMsgManager {

	// Slp Message ID
	public static final int MSGID_INSTALL_RPT = 0x2F20; // 12064
	public static final int MSGID_INSTALL_RPT_ACK = 0x2F21; // 12065
	public static final int MSGID_KEEPALIVE = 0x2F22; // 12066
	public static final int MSGID_KEEPALIVE_ACK = 0x2F23; // 12067
	public static final int MSGID_CMD_ACK = 0x2F24; // 12068
	public static final int MSGID_APINFO = 0xBB12; // 47890
	public static final int MSGID_POS_RESULT = 0xBB13; // 47891

	private static final String TAG = "SlpMsgManager";
	private static final int MSISDN_LEN = 18;
	private boolean mLogFlag = false;

	// SLP message Format
	public static final int HEADER_LEN = 28;
	public static final int MODEL_LEN = 16;
	public static final int UCID_LEN = 4;

	public static final int APINFO_CNT_LEN = 1;
	/**
	 * 39 = 6-byte MAC + 1 signal byte + 32-byte SSID, matching each AP record written by
	 * transmitLocationRequest.
	 */
	public static final int APINFO_REC_LEN = 39;

	/**
	 * 14 = 1 fix flag + 4 latitude + 4 longitude + 1 satellite count + 4 accuracy.
	 */
	public static final int GPSINFO_LEN = 14;

	public static final int APDB_CNT_LEN = 1;

	public static final int APPID_LEN = 24;

	public static final int OPCODE_LEN = 1;
	public static final int RESULT_LEN = 1;
	public static final int REPORT_TYPE_LEN = 4;

	private int mCid;
	private Context mContext;
	private byte[] mByteMsIsdn;

	public SlpMsgManager() {
		mCid = 0;
	}

	public SlpMsgManager(Context context) {
		mContext = context;
		mCid = 0;
		mLogFlag = Utility.getLogFlag(context);
	}

	/**
	 * Writes the 28-byte header using the identifier last stored in mByteMsIsdn, so callers set
	 * that field first. If the encrypted ID is longer than 18 bytes, arraycopy throws and only the
	 * first 8 bytes of the header reach the stream.
	 */
	private void buildHeader(DataOutputStream outstream,

	int msgId, int msglen, int sessionId) {

		try {
			outstream.writeShort(msglen);
			outstream.writeShort(msgId);
			outstream.writeInt(sessionId);

			byte msisdn[] = new byte[MSISDN_LEN];
			byte[] MSID = Utility.getEncryptMSID(mByteMsIsdn);
			// A shorter encrypted ID is zero-padded to the fixed 18-byte field.
			System.arraycopy(MSID, 0, msisdn, 0, MSID.length);

			outstream.write(msisdn);

			outstream.writeShort(AgentParam.SLP_IF_VERSION);
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Same layout as the overload above, but takes the identifier as an argument instead of
	 * reading mByteMsIsdn.
	 */
	private void buildHeader(DataOutputStream outstream,

	int msgId, int msglen, int sessionId, byte[] byteMsIsdn) {

		try {
			outstream.writeShort(msglen);
			outstream.writeShort(msgId);
			outstream.writeInt(sessionId);

			byte msisdn[] = new byte[MSISDN_LEN];
			byte[] MSID = Utility.getEncryptMSID(byteMsIsdn);
			System.arraycopy(MSID, 0, msisdn, 0, MSID.length);

			outstream.write(msisdn);

			outstream.writeShort(AgentParam.SLP_IF_VERSION);
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Transmit AP scan data to Location Server.
	 * @param outstream
	 * @param sessionId
	 *            - session id in socket set union in server
	 * @param byteMsIsdn
	 *            - device identifier
	 * @param cid
	 * 			  - current connected cell id 
	 * @param wifiScanResult
	 *            - AP scan array list
	 */

	public void transmitApData(DataOutputStream outstream, int sessionId,
			byte[] byteMsIsdn, int cid, ArrayList<ScanResult> wifiScanResult) {

		mByteMsIsdn = byteMsIsdn;
		mCid = cid; 

		try {
			// The length uses the scan list size. A null list throws here, before anything is
			// written.
			int apInfoCnt = wifiScanResult.size();
			// Each access point takes 7 bytes here: its mac and rssi.
			int msglen = HEADER_LEN + MODEL_LEN + UCID_LEN + APINFO_CNT_LEN
					+ (7 * apInfoCnt) + GPSINFO_LEN;

			buildHeader(outstream, SlpMsgManager.MSGID_APINFO, msglen,
					sessionId);

			byte model[] = new byte[MODEL_LEN];
			byte byteModel[] = Build.MODEL.getBytes();
			
			int modelLen = 0;
			// The model name is cut to 16 bytes or zero-padded, so the field is always exactly
			// MODEL_LEN bytes.
			if (byteModel.length > MODEL_LEN) {
				modelLen = MODEL_LEN;
			} else {
				modelLen = byteModel.length;
			}
			System.arraycopy(byteModel, 0, model, 0, modelLen);
			outstream.write(model);

			// Send Ucell ID

			int servUcId = mCid;
			outstream.writeInt(servUcId);

			// Send AP information
			// 1. Number of AP
			outstream.writeByte(apInfoCnt);

			for (ScanResult result : wifiScanResult) {
				
				byte macArray[] = Utility.getMacByteArray(result.BSSID);

				// 2. AP Mac Address
				outstream.write(macArray);
				// 3. AP signal
				outstream.writeByte(result.level);
			}

			// This variant always sends the fix flag as 1, with zero latitude, longitude,
			// satellite count and accuracy.
			byte gpsFixFlag = 0x01;
			outstream.writeByte(gpsFixFlag);
			int latitude_int = 0;
			outstream.writeInt(latitude_int);
			int longitude_int = 0;
			outstream.writeInt(longitude_int);
			byte numGps = 0;
			outstream.writeByte(numGps);
			int accuracy = 0;
			outstream.writeInt(accuracy);

			outstream.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Transmit AP scan data and GPS to Location Server.
	 * @param outstream
	 * @param sessionId
	 *            - session id in socket set union in server
	 * @param byteMsIsdn
	 *            - device identifier
	 * @param cid
	 * 		   - current connected cell id
	 * @param wifiScanResult
	 *            - AP scan array list
	 * @param lat
	 *            - gps latitude
	 * @param lng
	 *            - gps longitude
	 * @param numGps
	 *            - number of satellites
	 * @param acc
	 *            - accuracy
	 * @param gpsFixFlag
	 *            - check gps fixed
	 */
	public void transmitApDataAndGPS(DataOutputStream outstream, 
			int sessionId, byte[] byteMsIsdn, int cid, 
			ArrayList<ScanResult> wifiScanResult, double lat, double lng,
			int numGps, float acc, boolean gpsFixFlag) {

		mByteMsIsdn = byteMsIsdn;
		mCid = cid; 

		try {

			int apInfoCnt = wifiScanResult.size();
			// Each access point takes 7 bytes here: its mac and rssi.
			int msglen = HEADER_LEN + MODEL_LEN + UCID_LEN + APINFO_CNT_LEN
					+ (7 * apInfoCnt) + GPSINFO_LEN;
			// When GPS is fixed, ten '*' bytes replace the device identifier in the header, so the
			// real identifier is not sent with a GPS position.
			if (gpsFixFlag) {
				buildHeader(outstream, SlpMsgManager.MSGID_APINFO, msglen,
						sessionId, new byte[]{'*', '*', '*', '*', '*', '*', '*', '*', '*', '*'});
			} else {
				buildHeader(outstream, SlpMsgManager.MSGID_APINFO, msglen,
						sessionId, byteMsIsdn);
			}
			byte model[] = new byte[MODEL_LEN];
			byte byteModel[] = Build.MODEL.getBytes();
			
			int modelLen = 0;
			if (byteModel.length > MODEL_LEN) {
				modelLen = MODEL_LEN;
			} else {
				modelLen = byteModel.length;
			}
			
			System.arraycopy(byteModel, 0, model, 0, modelLen);
			outstream.write(model);

			// Send Ucell ID
		

			int servUcId = mCid;
			outstream.writeInt(servUcId);

			// Send AP information
			// 1. Number of AP
			outstream.writeByte(apInfoCnt);

			for (ScanResult result : wifiScanResult) {

				byte macArray[] = Utility.getMacByteArray(result.BSSID);

				// 2. AP Mac Address
				outstream.write(macArray);
				// 3. AP signal
				outstream.writeByte(result.level);

			}

			if (gpsFixFlag) {
				outstream.writeByte(0x1);
			} else {
				outstream.writeByte(0);
			}

			// Degrees are scaled to millionths and truncated toward zero, e.g. 37.5665 becomes
			// 37566500.
			int latitude_int = (int) (lat * 1000000);
			outstream.writeInt(latitude_int);
			int longitude_int = (int) (lng * 1000000);
			outstream.writeInt(longitude_int);
			outstream.writeByte(numGps);
			// The float accuracy is truncated toward zero, e.g. 12.9 becomes 12.
			int accuracy = (int) acc;
			outstream.writeInt(accuracy);
			outstream.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Transmit AP scan data, GPS and Tuner data Location Server.
	 * @param outstream
	 * @param sessionId
	 *            - session id in socket set union in server
	 * @param byteMsIsdn
	 *            - device identifier
	 * @param cid
	 *            - current connected cell id
	 * @param mcc
	 *            - MCC code of cellular network
	 * @param netType
	 *            - GSM=1 CDMA=2 WCDMA=3 LTE=4
	 * @param appId
	 *            - Application ID
	 * @param posType
	 *            - POS Type [Unknown:0, RfFp:1, GPS:2, ETC:99]
	 * @param algorithm
	 *            - Algorithm type
	 * @param filterAlgo
	 *            - Filter algorithm type
	 * @param wifiScanResult
	 *            - AP scan array list
	 * @param gpsLoc
	 *            - gps location
	 * @param gpsFixFlag
	 *            - is GPS fixed?
	 * @param numGps
	 *            - number of satellites
	 */

	public void transmitLocationRequest(DataOutputStream outstream,
			int sessionId, byte[] byteMsIsdn, int cid, short mcc, byte netType,
			byte[] appId, byte posType, byte algorithm, byte filterAlgo,
			ArrayList<ScanResult> wifiScanResult, Location gpsLoc,
			boolean gpsFixFlag, int numGps) {

		mByteMsIsdn = byteMsIsdn;
		mCid = cid; 

		// gpsLoc must be non-null even when there is no fix, because it is read before the try
		// block.
		double lat =  gpsLoc.getLatitude();
		double lng = gpsLoc.getLongitude();
		float acc = gpsLoc.getAccuracy();

		try {

			int apInfoCnt = 0;
			if (wifiScanResult != null) {
				apInfoCnt = wifiScanResult.size();
			}

			// With n APs the length is 93 + 39n, e.g. 132 for one AP.
			int msglen = HEADER_LEN + MODEL_LEN + UCID_LEN + 2 // mcc
					+ 1// net type
					+ APPID_LEN + 1 // pos type
					+ 1 // algorithm
					+ 1 // filter algorithm type
					+ 1 // AP count
					+ APINFO_REC_LEN * apInfoCnt + 14; // GPS Information

			if (gpsFixFlag) {
				buildHeader(outstream, SlpMsgManager.MSGID_APINFO, msglen,
						sessionId, new byte[]{'*', '*', '*', '*', '*', '*', '*', '*', '*', '*'});
			} else {
				buildHeader(outstream, SlpMsgManager.MSGID_APINFO, msglen,
						sessionId, byteMsIsdn);
			}

			byte model[] = new byte[MODEL_LEN];
			byte byteModel[] = Build.MODEL.getBytes();
			
			int modelLen = 0;
			if (byteModel.length > MODEL_LEN) {
				modelLen = MODEL_LEN;
			} else {
				modelLen = byteModel.length;
			}
			System.arraycopy(byteModel, 0, model, 0, modelLen);
			outstream.write(model);

			// Send Ucell ID
			int servUcId = mCid; 
			outstream.writeInt(servUcId);
			outstream.writeShort(mcc);
			outstream.writeByte(netType);
			byte[] mAppId = new byte[APPID_LEN];
			int appIdLen = 0;
			// The app ID is cut to 24 bytes or zero-padded to 24.
			if (appId.length > APPID_LEN) {
				appIdLen = APPID_LEN;
			} else {
				appIdLen = appId.length;
			}
			System.arraycopy(appId, 0, mAppId, 0, appIdLen);
			outstream.write(mAppId);
			outstream.writeByte(posType);
			outstream.writeByte(algorithm);
			outstream.writeByte(filterAlgo);

			// Send AP information
			// 1. Number of AP
			outstream.writeByte(apInfoCnt);
			
			if (wifiScanResult != null) {
				for (ScanResult result : wifiScanResult) {
					byte macArray[] = Utility.getMacByteArray(result.BSSID);
					// 2. AP Mac Address
					outstream.write(macArray);
					// 3. AP signal
					outstream.writeByte(result.level);
					
					// The SSID field is fixed at 32 bytes and zero-padded. An SSID longer than 32
					// bytes throws in arraycopy, and the rest of the message is not written.
					byte[] apSSID = new byte[32];
					System.arraycopy(result.SSID.getBytes(), 0, apSSID, 0,
							result.SSID.getBytes().length);
					outstream.write(apSSID);
				}
			}
			if (gpsFixFlag) {
				outstream.writeByte(0x1);
			} else {
				outstream.writeByte(0);
			}

			int latitude_int = (int) (lat * 1000000);
			outstream.writeInt(latitude_int);
			int longitude_int = (int) (lng * 1000000);
			outstream.writeInt(longitude_int);
			outstream.writeByte(numGps);
			int accuracy = (int) acc;
			outstream.writeInt(accuracy);
		
			// Logs the values after the same scaling and truncation that was applied to the values
			// sent.
			String strStatus = "fixFlag:" + gpsFixFlag + ", lat="
			+ (int) (lat * 1000000) + ", lon="
			+ (int) (lng * 1000000) + ", numsat=" + (byte) numGps
					+ ", acc=" + (int) acc;
			Utility.printLog(mContext, TAG, "i", strStatus, mLogFlag,
			true, false); 
		
			outstream.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Send first request. 
	 * @param outstream
	 * @param byteMsIsdn
	 *            - device identifier
	 */

	public void transmitInstallNoti(DataOutputStream outstream,
			byte[] byteMsIsdn) {
		mByteMsIsdn = byteMsIsdn;
		try {
			// 28 + 16 + 4 = 48 bytes, with session id 0 and report type 0.
			int msglen = HEADER_LEN + MODEL_LEN + REPORT_TYPE_LEN;
			buildHeader(outstream, SlpMsgManager.MSGID_INSTALL_RPT, msglen,
					0x00);

			byte model[] = new byte[MODEL_LEN];
			byte byteModel[] = Build.MODEL.getBytes();
			int modelLen = 0;
			if (byteModel.length > MODEL_LEN) {
				modelLen = MODEL_LEN;
			} else {
				modelLen = byteModel.length;
			}

			System.arraycopy(byteModel, 0, model, 0, modelLen);
			outstream.write(model);
			int reportType = 0;
			outstream.writeInt(reportType);
			outstream.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Send keepalive request message.
	 * @param outstream
	 * @param byteMsIsdn
	 * @param locDataFile
	 */
	public void transmitKeepAlive(DataOutputStream outstream,
			byte[] byteMsIsdn, String locDataFile) {
		mByteMsIsdn = byteMsIsdn;
		try {
			// 28 + 16 + 1 = 45 bytes. locDataFile is not used by this variant.
			int msglen = HEADER_LEN + MODEL_LEN + 1;
			buildHeader(outstream, SlpMsgManager.MSGID_KEEPALIVE, msglen, 0);

			byte model[] = new byte[MODEL_LEN];
			byte byteModel[] = Build.MODEL.getBytes();
			int modelLen = 0;
			if (byteModel.length > MODEL_LEN) {
				modelLen = MODEL_LEN;
			} else {
				modelLen = byteModel.length;
			}

			System.arraycopy(byteModel, 0, model, 0, modelLen);
			outstream.write(model);

			int rxData = 0;
			outstream.writeByte(rxData);
			outstream.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	// Keepalive variant that also reports the stored location DB records.
	public void transmitKeepAlive_TBD(DataOutputStream outstream,
			byte[] byteMsIsdn, String locDataFile) {
		
		mByteMsIsdn = byteMsIsdn;
		try {
			// If the DB info cannot be built, nothing is written and only a flush happens.
			LocDbManager locDbMan = new LocDbManager(locDataFile);
			if (locDbMan.buildLocDbInfo()) {
				ArrayList<LocDbRecord> locDbInfo = locDbMan.getLocDbInfo();
				int msglen = HEADER_LEN + MODEL_LEN + APDB_CNT_LEN
						+ locDbMan.getLocDbInfoSize();
				
				// This variant writes its own header, with session id fixed at 1 and the
				// encrypted identifier, as buildHeader() does.
				outstream.writeShort(msglen); // msg len
				outstream.writeShort(SlpMsgManager.MSGID_KEEPALIVE); // msg type
				outstream.writeInt(0x01); // session ID

				byte msisdn[] = new byte[MSISDN_LEN];
				byte[] MSID = Utility.getEncryptMSID(mByteMsIsdn);

				int msIsdnLen = 0;
				// The identifier is cut to 18 bytes or zero-padded to 18.
				if (MSID.length > MSISDN_LEN) {
					msIsdnLen = MSISDN_LEN;
				} else {
					msIsdnLen = MSID.length;
				}

				System.arraycopy(MSID, 0, msisdn, 0, msIsdnLen);

				outstream.write(msisdn); // msisdn
				outstream.writeShort(AgentParam.SLP_IF_VERSION);

				byte model[] = new byte[MODEL_LEN];
				byte byteModel[] = Build.MODEL.getBytes();
				int modelLen = 0;
				if (byteModel.length > MODEL_LEN) {
					modelLen = MODEL_LEN;
				} else {
					modelLen = byteModel.length;
				}
				System.arraycopy(byteModel, 0, model, 0, modelLen);
				outstream.write(model); // model
				// The record count and each per-record AP count go out as single bytes, so counts
				// above 255 wrap.
				outstream.writeByte(locDbInfo.size());

				int i = 0;
				for (LocDbRecord locRecord : locDbInfo) {
					outstream.writeInt(locRecord.getLatitude());
					outstream.writeInt(locRecord.getLongitude());
					outstream.writeInt(locRecord.getCid());
					ArrayList<ApScanRecord> apScanInfo = locRecord
							.getApScanInfo();
					outstream.writeByte(apScanInfo.size());
					int j = 0;
					for (ApScanRecord apRecord : apScanInfo) {
						outstream.write(apRecord.getBssid());
						outstream.writeByte(apRecord.getRssi());
						j++;
					}
					i++;
				}
			}
			outstream.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Send command acknowledgement to server.
	 * @param outstream
	 * @param sessionId
	 * @param byteMsIsdn
	 * @param opCode
	 * @param result
	 */

	public void transmitCmdAck(DataOutputStream outstream, int sessionId,
			byte[] byteMsIsdn, int opCode, int result) {
		mByteMsIsdn = byteMsIsdn;
		try {
			int msglen = HEADER_LEN + MODEL_LEN + OPCODE_LEN + RESULT_LEN;
			buildHeader(outstream, SlpMsgManager.MSGID_CMD_ACK, msglen,
					sessionId);

			byte model[] = new byte[MODEL_LEN];
			byte byteModel[] = Build.MODEL.getBytes();

			int modelLen = 0;
			if (byteModel.length > MODEL_LEN) {
				modelLen = MODEL_LEN;
			} else {
				modelLen = byteModel.length;
			}

			System.arraycopy(byteModel, 0, model, 0, modelLen);
			outstream.write(model);
			outstream.writeByte(opCode);
			outstream.writeByte(result);
			outstream.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	

	/**
	 * The array must contain a 0x00 byte. The string is the bytes before the first zero, and with
	 * no zero the scan runs past the end and throws.
	 */
	private String getMinString(byte[] msisdn) {
		int byteIdx = 0;
		while (true) {
			if (msisdn[byteIdx] == 0x00) {
				break;
			}
			byteIdx++;
		}
		String strMsisdn = new String(msisdn, 0, byteIdx);
	
		return strMsisdn;

	}

	/**
	 * Consumes the header of a reply and discards its fields. Exceptions are printed and
	 * swallowed, so parsing continues from wherever the stream stopped.
	 */
	private void parseHeader(DataInputStream instream) {

		try {
			// msg len + msg id
			instream.readInt();
			byte msisdn[] = new byte[18];
			instream.readFully(msisdn);
			// version
			instream.readShort();
	
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Recieve location result from Location server after Transmit AP scan data
	 * to server.
	 * @param instream
	 * 
	 * @return location result, or null if the message could not be read
	 */
	public LocationResult parseMsgPosResult(DataInputStream instream) {
		// Returns null if any read fails, for example on end of stream. The exception is dropped
		// without logging.
		LocationResult locResult = null;
		try {

			parseHeader(instream);
			// The order of the reply fields is fixed: fix type, reason, latitude, longitude,
			// accuracy, used AP count, then ucid.
			byte fixType = instream.readByte();
			
			byte reason = instream.readByte();
			
			// Return Location information
			int latitude_int = instream.readInt();
			int longitude_int = instream.readInt();
			int accuracy = instream.readInt();
			byte usedApNum = instream.readByte();
			// ucid
			instream.readInt();

			locResult = new LocationResult(latitude_int, longitude_int, fixType, reason, accuracy, usedApNum);
		} catch (Exception ex) {
		}
		return locResult;
	}

	/**
	 * Receive Acknowledge from server after sending first installation
	 * notification to server
	 */
	public void parseMsgInstallRptAck(DataInputStream instream) {
		// Only the header is consumed. Nothing from the acknowledgement is returned.
		try {
			parseHeader(instream);
		} catch (Exception ex) {

		}

	}

	/**
	 * Receive Acknowledge from server after sending keepalive message to server
	 */

	public void parseMsgKeepAliveAck(DataInputStream instream) {
		try {
			parseHeader(instream);
		} catch (Exception ex) {

		}

	}

}
