package com.skt.wifiagent;

/**
 * Receives the outcome of WifiAgent.requestLocationResult. Latitude and longitude are degrees
 * times 1e6, accuracy is in metres; reason 1 (AgentParam.LOC_RESP_REASON_SUCCESS) means a
 * position was found.
 */
public interface WifiLocationListener {
	/**
	 * A latitude of 37566100, for example, is 37.5661 degrees.
	 */
	public boolean onLocationUpdate(int reason, int lat, int lon, int accuracy, int fixType,
			int errorCause, int wlsCode, int numAp, int numUsedAp, int cid);
}
