/*
 * Holds one access point seen in a scan: a BSSID byte array, six zero bytes until set, and an
 * integer signal strength.
 */
package com.skt.wifiagent.locdb;

public class ApScanRecord
{
    private byte[]  mBssid = new byte[6];       // bssid
    private int     mRssi = 0;                  // rssi

    public byte[] getBssid() { return mBssid; }
    public int getRssi() { return mRssi; }

    public void setBssid(byte[] bssid) { mBssid = bssid; }
    public void setRssi(int rssi) { mRssi = rssi; }
}
