/*
 * Holds static settings and state shared across the process: server address, list type codes,
 * display facts filled in by init, timing timestamps and transition durations. Only the warning
 * flag is persisted, as an XML properties file in the app's private files directory through save
 * and load; every other field starts from its default in each new process.
 */
package com.weldano.acpp;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

class AppConf {
	
	public static final String tag = "ACPP";
	public static final String version = " v1.1";
	
	/**
	 * Base for every API path the client appends, such as /getAppList.jsp.
	 */
	public static final String baseUrl = "http://acpp.nate.com/acpp/api/v1";

	public static final String filename = "acpp.conf";
	public static final String comment = "AcppConfig";
	
	// app status
	public static boolean notShowTStoreWarning = false;  //T스토어 경고 팝업을 사용자가 동의하고 "다시 표시하지 않음" 했는지 여부
	/**
	 * Static, so once set it stays true for the life of the process and later init calls skip
	 * setup.
	 */
	public static boolean isInit = false; // init()이 호출 되었는지 여부
	public static long lastUploadTime = 0; // 마지막으로 로그를 업로드한 시간.
	public static long lastGetAppListTime = 0; // 마지막으로 AppList를 다운로드한 시간.	
	public static long lastPvListFileModified = 0; // 마지막으로 pvlist 파일이 modify된 시간.
	public static boolean lowHeight = false;	// height 480 이하인 단말이면 true
	public static boolean lowWidth = false; // width 480 이하인 단말이면 true
	public static int displayWidth = 480;	// 디스플레이 Width
	public static int displayHeight = 800;
	public static DisplayMetrics displayMetrics = null;
	
	/** 애플리케이션 목록 종류 */
	public static final int APPLIST_TODAY = 1;  // "Today" 
	public static final int APPLIST_FAMILY = 2;
	public static final int APPLIST_POPULAR_DAY = 3;
	public static final int APPLIST_POPULAR_WEEK = 4;
	public static final int APPLIST_POPULAR_MONTH = 5;
	public static final int APPLIST_DEVELOPER = 6;
	
	// display
	public static int barViewTransitionSpeed = 1000;
	public static int barViewTransitionWaitDelay = 2000; // 2 seconds
	public static int circleViewTransitionSpeed = 1000; // msec
	public static int circleViewTransitionWaitDelay = 2000; // 2 seconds
	
	
	// saving
	public static void save(Context context)
	{
		String local_path = context.getFileStreamPath(AppConf.filename).getAbsolutePath();
		
		Properties properties = new Properties();
		properties.setProperty("notShowTStoreWarning", String.valueOf(AppConf.notShowTStoreWarning));
		try {
			FileOutputStream out = new FileOutputStream(local_path);
			try {
				// Only the warning flag is written; the stream is closed even if writing fails.
				properties.storeToXML(out, AppConf.comment);
			} finally {
				out.close();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public static void load(Context context)
	{
		String local_path = context.getFileStreamPath(AppConf.filename).getAbsolutePath();
		
		Properties properties = new Properties();

		try {
			// A missing file raises FileNotFoundException, which is caught, leaving the flag at
			// its current value.
			FileInputStream in = new FileInputStream(local_path);
			try {
				properties.loadFromXML(in);
			} finally {
				in.close();
			}
			String value = properties.getProperty("notShowTStoreWarning", "false");
			// Boolean.valueOf yields true only for true in any letter case; anything else gives
			// false.
			AppConf.notShowTStoreWarning = Boolean.valueOf(value);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}				
	}
	
	
}
