/*
 * One location entry: integer latitude, longitude and cid, plus the list of APs scanned there.
 * Setting the AP list overwrites the AP count with the list size, so a value set through setNumAp
 * only holds until the next setApScanInfo.
 */
package com.skt.wifiagent.locdb;

import java.util.ArrayList;

public class LocDbRecord 
{
    private int     mLatitude = 0;
    private int     mLongitude = 0;
    private int     mCid = 0;        // cid
    private int     mNumAp = 0;      // num scan APs
    
    /**
     * Null until setApScanInfo is called.
     */
    private ArrayList<ApScanRecord> mApScanInfo;
    
    public int getLatitude() { return mLatitude; }
    public int getLongitude() { return mLongitude; }
    public int getCid() { return mCid; }
    public int getNumAp() { return mNumAp; }
    public ArrayList<ApScanRecord> getApScanInfo() { return mApScanInfo; }
    
    public void setLatitude(int latitude) { mLatitude = latitude; }
    public void setLongitude(int longitude) { mLongitude = longitude; }
    public void setCid(int cid) { mCid = cid; }
    public void setNumAp(int numAp) { mNumAp = numAp; }
    public void setApScanInfo(ArrayList<ApScanRecord> apScanInfo)
    {
        mApScanInfo = apScanInfo;
        // Keeps numAp equal to the list size; a null list throws here.
        mNumAp = apScanInfo.size();
    }
}
