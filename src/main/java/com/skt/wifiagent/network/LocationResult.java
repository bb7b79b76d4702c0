/*
 * Holds one position result as six ints: latitude, longitude, fix type, reason, accuracy and the
 * number of APs used. The fields are filled through the full constructor or the setters.
 */
package com.skt.wifiagent.network;

public class LocationResult 
{
    private int mLatitude;
    private int mLongitude;
    private int mFixType;
    private int mReason;
    private int mAccuracy;
    private int mNumUsedAp;
    
    /**
     * Sets every field to zero, which is the same as the Java default.
     */
    public LocationResult() 
    {
        mLatitude = 0;
        mLongitude = 0;
        mFixType = 0;
        mReason = 0;
        mAccuracy = 0;
        mNumUsedAp = 0;
    }

    /**
     * All six parameters are ints, so arguments passed in the wrong order still compile. The order
     * is lat, lon, fixType, reason, accuracy, numApUsed.
     */
    public LocationResult(int lat, int lon, int fixType, int reason, int accuracy, int numApUsed)
    {
        mLatitude   = lat;
        mLongitude  = lon;
        mFixType    = fixType;
        mReason     = reason;
        mAccuracy   = accuracy;
        mNumUsedAp  = numApUsed;
    }
    
    public int getLatitude() { return mLatitude; }
    public int getLongitude() { return mLongitude; }
    public int getFixType() { return mFixType; }
    public int getReason() { return mReason; }
    public int getAccuracy() { return mAccuracy; }
    public int getNumUsedAp() { return mNumUsedAp; }
    
    public void setLatitude(int lat) { mLatitude = lat; }
    public void setLongitude(int lon) { mLongitude = lon; }
    public void setFixType(int fixType) { mFixType = fixType; }
    public void setReason(int reason) { mReason = reason; }
    public void setAccuracy(int accuracy) { mAccuracy = accuracy; }
    public void setNumUsedAp(int numUsedAp) { mNumUsedAp = numUsedAp; }
}
