/*
 * Appends tab-separated event rows to one log file chosen by init, through a single shared
 * instance. Until init runs, logFile is null and every row is dropped silently. Each row holds a
 * timestamp, the pid and mdn given to init, a destination pid, the integer event type and a string
 * or numeric parameter. The file is opened in append mode and closed again for each row, so no
 * stream stays open between writes.
 */
package com.weldano.acpp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

//
//  ^^ LOG ^^
//  ACPP_<yyyyMMdd>_<pid>_<random>.log
//
//  * EVERY ROW IN LOG FILE IS SEPARATED BY TAB:
//    timestamp_with_miliseconds, pid, destination_pid, mdn, log_type_in_integer, param
//

class LogWriter {
	
	// TYPE APP
	public final static int TYPE_APP_START = 1;
	public final static int TYPE_APP_END = 2;
	
	// TYPE GENERAL
	public final static int TYPE_PLATFORM_LANDING_SHOW = 3;
	public final static int TYPE_PLATFORM_LANDING_HIDE = 4;
	public final static int TYPE_MENU_SHOW = 15;
	
	// TYPE BAR & CIRCLE & CHEST & INVISIBLE
	public final static int TYPE_BAR_SHOW = 11;
	public final static int TYPE_CIRCLE_SHOW = 12;
	public final static int TYPE_CHEST_SHOW = 13;
	public final static int TYPE_INVISIBLE_SHOW = 14;
	
	/**
	 * Hide types are the matching show types plus 10; for example, chest show is 13 and chest hide
	 * is 23, and menu show 15 pairs with menu hide 25.
	 */
	public final static int TYPE_MENU_HIDE = 25;
	public final static int TYPE_BAR_HIDE = 21;
	public final static int TYPE_CIRCLE_HIDE = 22;
	public final static int TYPE_CHEST_HIDE = 23;
	public final static int TYPE_INVISIBLE_HIDE = 24;

	// APP_SHOW_IN_BAR & CIRCLE
	public final static int TYPE_APP_SHOW_IN_BAR = 31;
	public final static int TYPE_APP_SHOW_IN_CIRCLE = 32;

	public static final int TYPE_TSTORE_SHOW = 41;
	
	// singleton
	private static LogWriter singleton = new LogWriter();
	/**
	 * The instance is created when the class loads, so this never returns null and every caller
	 * shares its pid, mdn and file.
	 */
	public static LogWriter instance() {
		return singleton;
	}
	
	private LogWriter() {
	}
	
	private String filename = "";
	private File logFile = null;
	private String pid;
	private String mdn;
	
	public void init(File dir, String pid, String mdn) {
		
		this.pid = pid;
		this.mdn = mdn;
		
		// create log file
		filename = String.format("ACPP_%s_%s_%d.log", getTodayFilename(), pid, new Random(System.currentTimeMillis()).nextInt() % 10000);
		// init only sets the name, from today's date, the pid and a random number taken modulo
		// 10000; the file itself is created by the first write. Calling init again switches later
		// rows to a new file.
		logFile = new File(dir, filename); 
	}
	
	public void write(int type, String dst_pid, String param) {
		// String.format writes a null dst_pid or param as the text null.
		String buf = String.format("%s\t%s\t%s\t%s\t%d\t%s\n", now(), pid, dst_pid, mdn, type, param);
		write(buf);
	}
	
	public void write(int type, String dst_pid, long param) {
		String buf = String.format("%s\t%s\t%s\t%s\t%d\t%d\n", now(), pid, dst_pid, mdn, type, param);
		write(buf);
	}
	
	/**
	 * Write failures are printed and swallowed, so logging never throws to its callers.
	 */
	private void write(String text) {
		if (logFile != null) {
			try {
				FileOutputStream fos = new FileOutputStream(logFile, true);
				try {
					fos.write(text.getBytes());
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get the current time.
	 * @return timestamp string
	 */
	private String now() {
		Calendar rightNow = Calendar.getInstance();
		// Builds a local date and time with milliseconds in a year-month-day T hour:minute:second
		// form; Calendar counts months from 0, so 1 is added.
		String date = String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d", 
			    rightNow.get(Calendar.YEAR),         // 4digits
			    rightNow.get(Calendar.MONTH) + 1,    // 0 origin
			    rightNow.get(Calendar.DAY_OF_MONTH), // 2digits
			    rightNow.get(Calendar.HOUR_OF_DAY),  // 2digits
			    rightNow.get(Calendar.MINUTE),       // 2digits
			    rightNow.get(Calendar.SECOND),       // 2digits
			    rightNow.get(Calendar.MILLISECOND)); // 3digits
		return date;
	}
	
	private String getTodayFilename() {
		Calendar rightNow = Calendar.getInstance();
		String date = String.format("%04d%02d%02d", 
				rightNow.get(Calendar.YEAR),
				rightNow.get(Calendar.MONTH) + 1,
				rightNow.get(Calendar.DAY_OF_MONTH));
		return date;
	}
	
	public String getFilename() {
		// Throws NullPointerException if init was never called.
		return logFile.toString();
	}
	
	public File getFile() {
		return logFile;
	}
}
