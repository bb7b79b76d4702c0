/*
 * Appends timestamped text lines to a log file under /sdcard. The file name is fixed when the
 * logger is built, either the given full path or a prefix plus the current date, so one instance
 * keeps writing to the same file after the date changes. Each save opens the file in append mode,
 * writes, and closes it, so no stream stays open between calls.
 */
package com.skt.wifiagent;

import android.os.Build;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class AgentLogger {
    private static final String TAG = "AgentLogger";
	private static final String LOG_PREFIX = "agent_log";
    private String mFileName;
    
    public AgentLogger(String fullFileName)
    {
    	mFileName = fullFileName;
    	if(mFileName == null)
        	mFileName = "/sdcard/templog.log";
    }
    
    /**
     * The file name gets the current date appended, so logging rolls over to a new file each day.
     * callFlag is not used.
     */
    public AgentLogger(String filePrefix, boolean callFlag)
    {
    	mFileName = buildFileName(filePrefix);
    	if(mFileName == null)
        	mFileName = "/sdcard/templog.log";
    }
    
    public AgentLogger()
    {
    	// Builds /sdcard/agent_log_ followed by the getTimeString date and .log.
    	mFileName = buildFileName();
    	if(mFileName == null)
        	mFileName = "/sdcard/templog.log";
    }

    public boolean saveLog(String strLog)
    {
    	boolean result = false;
    	File myFile = new File(mFileName);
    	boolean fileExistFlag = false;
    	FileOutputStream fout = null;

    	try {
    		// Existence is checked before opening because opening in append mode creates a missing
    		// file. Only a file that did not exist before gets the device header.
    		if(myFile.exists())
    			fileExistFlag = true;
    		
    		// Passing true appends, so earlier lines are kept. A missing directory or no write
    		// access ends in FileNotFoundException and a false result.
    		fout = new FileOutputStream(myFile, true);
    		if(fout != null) {
    				
    			// 파일이 처음 생성되면 디바이스 정보를 씀.
    			if(!fileExistFlag) {
        			String strModelInfo = "MODEL=" + android.os.Build.MODEL + "\r\n";
        			String strProductInfo = "PRODUCT=" + android.os.Build.PRODUCT + "\r\n";
        			String strBrandInfo = "BRAND=" + android.os.Build.BRAND + "\r\n";
        			String strDeviceInfo = "DEVICE=" + android.os.Build.DEVICE + "\r\n";
        			String strVersionInfo = "CODENAME is :" + android.os.Build.VERSION.CODENAME + "\r\n";
        			String strSdkInfo = "SDK_INT is :" + android.os.Build.VERSION.SDK_INT + "\r\n";
        			String strLibInfo = "lib ver= :" + AgentParam.VERSION + "\r\n";
        			
    				// model 정보 씀
        			String strAppVersionInfo = strModelInfo + strProductInfo + strBrandInfo + strDeviceInfo + 
        					strVersionInfo + strSdkInfo + strLibInfo;
        			// The header lists build fields and AgentParam.VERSION, one per CRLF-ended
        			// line.
        			fout.write(strAppVersionInfo.getBytes());
    			}
    				
        		// 로깅 스트링 write
        		String formLog = String.format("%s: %s\r\n", getTimeStringLog(), strLog);
    			// getBytes uses the platform default charset.
    			fout.write(formLog.getBytes());
    			
    			// This is set only after every write has succeeded, so any exception thrown
    			// earlier leaves the result false.
    			result = true;
    			fout.close();
    		}
    	} catch (FileNotFoundException e) {
    		result = false;
    	} catch (IOException e) {
    		result = false;
    	} catch (Throwable e) {
    	} finally {
    		// A failed write still closes the file; closing twice does nothing.
    		if(fout != null)
    			try { fout.close(); } catch (IOException e) {}
    	}
    	
    	return result;
    }
    
    public boolean saveResult(int wlsCode, int latitude, int longitude, int accMeters, int numAp)
    {
    	boolean result = false;
    	File myFile = new File(mFileName);
    	FileOutputStream fout = null;

    	try {
    		if(myFile.exists()) {
    		}
    		fout = new FileOutputStream(myFile, true);
    		// Coordinates arrive as integers scaled by one million and print with six decimals, so
    		// latitude 37566535 prints as 37.566535.
    		String formLog = String.format("%s: wlsCode(%d), %.6f, %.6f, acc(%d), numUsedAp(%d)\r\n",
    				getTimeStringLog(), wlsCode, (double)latitude / 1000000, (double)longitude / 1000000, accMeters, numAp);		
    		fout.write(formLog.getBytes());
    		
    		result = true;
    		fout.close();
    	} catch (FileNotFoundException e) {
    		result = false;
    	} catch (IOException e) {
    		result = false;
    	} catch (Throwable e) {
    	} finally {
    		// A failed write still closes the file; closing twice does nothing.
    		if(fout != null)
    			try { fout.close(); } catch (IOException e) {}
    	}
    	
    	return result;
    }

    private String getTimeString()
    {
		// The date part of file names is the year, an underscore, then month and day with no
		// separator, so the names sort by date.
		String strTimeStamp = DateFormat.format("yyyy_MMdd", new Date()).toString();
		if (strTimeStamp == null) {
			strTimeStamp = "0000";
	    }
		
		return strTimeStamp;
    }
    
    private String getTimeStringLog()
    {
		// The timestamp has second precision, so lines written within the same second share it.
		String strTimeStamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();//kk : 24시간
		if (strTimeStamp == null) {
			strTimeStamp = "0000";
	    }
		
		return strTimeStamp;
    }
    
    private String buildFileName()
    {
    	String result = null;
    	String strTime = getTimeString();
    	result = "/sdcard/" + LOG_PREFIX + "_" + strTime + ".log";
    	return result;
    }
    
    private String buildFileName(String filePrefix)
    {
    	String result = null;
    	String strTime = getTimeString();
    	result = "/sdcard/" + filePrefix + "_" + strTime + ".log";
    	return result;
    }
}
