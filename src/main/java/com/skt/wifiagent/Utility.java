package com.skt.wifiagent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Helpers shared by the agent's services, receivers and messages.
 */
public class Utility {
	private static final String PREF_NAME = "MyPref_001";

	/**
	 * Writes to the android log at level "v", "d", "i", "w" or "e" when logFlag is set, and
	 * appends the line to the agent's log file when saveFlag is set too.
	 */
	public static void logout(String tag, String level, String str, boolean logFlag, boolean saveFlag) {
		if (!logFlag)
			return;
		if ("e".equals(level))
			Log.e(tag, str);
		else if ("w".equals(level))
			Log.w(tag, str);
		else if ("i".equals(level))
			Log.i(tag, str);
		else if ("v".equals(level))
			Log.v(tag, str);
		else
			Log.d(tag, str);
		if (saveFlag)
			new AgentLogger().saveLog(tag + ": " + str);
	}

	/**
	 * logout, plus the AGENT_STATUS broadcast when both logFlag and bcastFlag are set.
	 */
	public static void printLog(Context context, String tag, String level, String str,
			boolean logFlag, boolean saveFlag, boolean bcastFlag) {
		logout(tag, level, str, logFlag, saveFlag);
		if (logFlag && bcastFlag) {
			Intent intent = new Intent(AgentParam.ACTION_AGENT_STATUS);
			intent.putExtra("strStatus", str);
			context.sendBroadcast(intent);
		}
	}

	/** True for a GSM phone. */
	public static boolean checkPhoneType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
	}

	/** True when the device has Wi-Fi and telephony, which the agent uses. */
	public static boolean checkSupportDevice(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_WIFI)
				&& pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean getCellFlagInfo(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("cellFlag", false);
	}

	public static boolean getLogFlag(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("logFlag", false);
	}

	/**
	 * A one-way MD5 digest of the number: 16 bytes, within the message's 18-byte field.
	 */
	public static byte[] getEncryptMSID(byte[] msisdn) {
		try {
			return MessageDigest.getInstance("MD5").digest(msisdn);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** The bytes as upper-case hex, two digits each. */
	public static String getHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	/** The mobile country code of the network operator, 0 when unknown. */
	public static short getMCC(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getNetworkOperator();
		try {
			return Short.parseShort(op.substring(0, 3));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Six bytes from "xx:xx:xx:xx:xx:xx". */
	public static byte[] getMacByteArray(String mac) {
		byte[] result = new byte[6];
		String[] parts = mac.split(":");
		for (int i = 0; i < 6 && i < parts.length; i++)
			result[i] = (byte) Integer.parseInt(parts[i], 16);
		return result;
	}

	/** The line number's bytes, "0" when the phone has none. */
	public static byte[] getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = null;
		try {
			number = tm.getLine1Number();
		} catch (SecurityException e) {
		}
		if (number == null || number.length() == 0)
			number = "0";
		return number.getBytes();
	}
}
