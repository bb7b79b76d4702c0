/*
 * Loads a comma-separated text file into an in-memory list of LocDbRecord objects, where each
 * location line is followed by the access point lines it declares. buildLocDbInfo reads the file
 * named through a constructor or setLocDataFile. buildLocDbInfoTest fills the same list with fixed
 * sample data instead. Both methods append and nothing here clears the list, so repeated builds
 * accumulate records. sendLocDbInfo logs what was loaded, and getLocDbInfoSize turns the list into
 * a byte count.
 */
package com.skt.wifiagent.locdb;

import android.util.Log;

import com.skt.wifiagent.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocDbManager
{
    private static final String TAG = "LocDbManager";

    /**
     * Shared by every build call and handed out live by getLocDbInfo; records are only ever
     * appended.
     */
    private ArrayList<LocDbRecord>  mLocDbInfo = new ArrayList<LocDbRecord>();  // loc db info(array of locrecord)
    /**
     * Stays null after the no-argument constructor until setLocDataFile is called. FileReader then
     * throws NullPointerException, which the RuntimeException handler turns into false.
     */
    private String          mLocDataFileName;
    private ObjectOutputStream  mOutstream;
    
    public  LocDbManager() { }
    
    public  LocDbManager(String locDataFileName)
    {
        mLocDataFileName = locDataFileName; 
    }
    
    public LocDbManager(String fileName, ObjectOutputStream outstream)
    {
        mLocDataFileName = fileName;
        mOutstream = outstream;
    }
    
    public void setLocDataFile(String fileName)
    {
        mLocDataFileName = fileName;
    }
    
    public void setOutStream(ObjectOutputStream stream)
    {
        mOutstream = stream;
    }
    
// file read
    public boolean buildLocDbInfo()
    {
        //    loc record : 1,latitude,longitude,cid,numAp
        //    ap record  : 2,xx:xx:xx:xx:xx:xx,rssi   (numAp lines follow each loc record)
        boolean ret = true;
        // Starts as null so the finally block can tell whether a reader was opened. A second close
        // after the one in the try has no effect on a BufferedReader.
        BufferedReader br = null;
        
        try
        {
            // File read
            FileReader fr = new FileReader(mLocDataFileName);
            br = new BufferedReader(fr);
            String  strLine;
            
            //Read File Line By Line
            while ((strLine = br.readLine()) != null)   
            {
                // Print the content on the console
                Log.e(TAG, strLine);
                // Each line must hold at least as many comma-separated fields as its record type
                // reads. A shorter line or a non-numeric field ends the load with false.
                String[] tokens = strLine.split(",");
                
                // locRecord  valid 체크
                if (tokens[0].equals("1"))  // 1(locRecord)                
                {
                    // Fields past index 4 are ignored. For example,
                    // "1,37000777,127000777,12550000,3" stores lat 37000777, lon 127000777 and cid
                    // 12550000, and makes the next three lines AP lines.
                    int lat = Integer.parseInt(tokens[1]);
                    int lon = Integer.parseInt(tokens[2]);
                    int cid = Integer.parseInt(tokens[3]);
                    int numAp = Integer.parseInt(tokens[4]);
                   
                    LocDbRecord locRecord = new LocDbRecord();
                    
                    locRecord.setLatitude(lat);
                    locRecord.setLongitude(lon);
                    locRecord.setCid(cid);
                    // This declared count only lasts until setApScanInfo below, which replaces it
                    // with the number of AP lines actually accepted.
                    locRecord.setNumAp(numAp);
                    
                    ArrayList<ApScanRecord> apScanInfo = new ArrayList<ApScanRecord>();
                    
                    // set ApScanRecord info
                    for (int apIdx = 0; apIdx < numAp; apIdx++)
                    {
                        // AP lines are taken here and not by the outer loop, so exactly numAp
                        // lines follow a location line even when some are bad. A zero or negative
                        // numAp takes none.
                        strLine = br.readLine();
                        
                        if (strLine != null)
                        {
                            Log.e(TAG, strLine);
                            
                            tokens = strLine.split(",");
                            
                            // An AP line with another head is consumed and dropped. The location
                            // is still stored with the APs that did parse, and the overall result
                            // becomes false.
                            if (tokens[0].equals("2"))  // 2(apRecord)       
                            {
                                byte[]  macArray = Utility.getMacByteArray(tokens[1]);
                                int rssi = Integer.parseInt(tokens[2]);
                            
                                ApScanRecord apRecord = new ApScanRecord();
                                    
                                apRecord.setBssid(macArray);
                                apRecord.setRssi(rssi);
                                
                                apScanInfo.add(apRecord);
                            }
                            else
                            {
                                Log.e(TAG, "apRecord, Invalid Head Token : " + tokens[0]);
                                ret = false;
                            }
                        }
                        else
                        {
                            // Once the file ends, readLine keeps returning null, so every
                            // remaining iteration lands here and the record keeps only the APs
                            // read so far.
                            Log.e(TAG, "apRecord, apLine is null.");
                            ret = false;
                        }
                    }
                    
                    locRecord.setApScanInfo(apScanInfo);
                    mLocDbInfo.add(locRecord);
                }
                else
                {
                    // Covers a blank line too, since splitting it yields one empty token. The line
                    // is skipped and reading continues, so one bad line does not stop the load.
                    Log.e(TAG, "locRecord, Invalid Head Token : " + tokens[0]);
                    ret = false;
                }                
            }

            //Close the reader
            br.close();
        
            Log.e(TAG, "build done");
        }
        // Catch Exception
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage().toString());
            ret = false;
        }
        catch (RuntimeException e)
        {
            // A missing field or a non-numeric one throws here and ends the whole load. Records
            // appended before that line stay in mLocDbInfo.
            Log.e(TAG, "invalid line : " + e);
            ret = false;
        }
        finally
        {
            if (br != null)
                try { br.close(); } catch (IOException e) {}
        }
        
        // Returns true only if every line was accepted; false can still leave partial data in the
        // list.
        return ret;
    }

    /**
     * Appends two identical locations, each holding three APs with the same BSSID and rssi -70,
     * and always returns 1.
     */
    public int buildLocDbInfoTest()
    {
        int ret = 1;
        
        int numRec = 2;
        
        for (int reci = 0; reci < numRec; reci++)
        {
            LocDbRecord locRecord = new LocDbRecord();
            
            locRecord.setLatitude(37000777);
            locRecord.setLongitude(127000777);
            locRecord.setCid(12550000);
            
            int numAp = 3;
            
            locRecord.setNumAp(numAp);
            
            ArrayList<ApScanRecord> apScanInfo = new ArrayList<ApScanRecord>();
            
            for (int i = 0; i < numAp; i++)
            {
                ApScanRecord apRecord = new ApScanRecord();
                
                // A fresh array is made for each AP, so no two records share one BSSID buffer.
                byte[] bssidBytes = { 0x10, 0x20, 0x30, 0x40, 0x50, 0x60 };
                
                apRecord.setBssid(bssidBytes);
                apRecord.setRssi(-70);
            
                apScanInfo.add(apRecord);
            }
            
            locRecord.setApScanInfo(apScanInfo);
            
            mLocDbInfo.add(locRecord);
        }
        
        return ret;
    }
    
    
// db 정보 로그 출력

    public int sendLocDbInfo()
    {
        // Output goes only to the debug log, with running indexes for each location and AP. The
        // method always returns 1.
        int ret = 1;
        
        int locRecordIdx = 0;
        
        //log loc record info
        for (LocDbRecord locRecord : mLocDbInfo)
        {
            Log.d(TAG, "LocRecord(" + locRecordIdx + "), " +
                 "lat="   + locRecord.getLatitude() + ", " +
                 "lon="   + locRecord.getLongitude() + ", " +
                 "cid="   + locRecord.getCid() + ", " +
                 "numAP=" + locRecord.getNumAp());
            
            // Every record this class adds has had its AP list set, so the list is non-null for
            // those records.
            ArrayList<ApScanRecord> apScanInfo = locRecord.getApScanInfo();
            
            int apRecordIdx = 0;
            
            //log ap record info
            for (ApScanRecord apRecord : apScanInfo)
            {
                Log.d(TAG, "(" + apRecordIdx + ")" + " " +
                     "bssid=" + Utility.getHex(apRecord.getBssid()) + ", " +
                     "rssi="  + apRecord.getRssi());

                apRecordIdx++;
            }
            locRecordIdx++;
        }

        return ret;
    }
    
    /**
     * Returns the internal list itself, so changes made by a caller are seen by this manager.
     */
    public ArrayList<LocDbRecord> getLocDbInfo() { return mLocDbInfo; }
    
    public int getLocDbInfoSize()
    {
        // Each location counts 13 bytes and each of its APs 7 bytes, using the list size rather
        // than numAp. For example, the test data gives 2 × (13 + 3 × 7) = 68.
        int size = 0;
        
        for (LocDbRecord locRecord : mLocDbInfo)
        {
            size += (4+4+4+1);
            ArrayList<ApScanRecord> apScanInfo = locRecord.getApScanInfo();
            size += apScanInfo.size() * (6 + 1);
        }
        
        return size;
    }
    
}
