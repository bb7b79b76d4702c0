/*
 * Keeps one client for the whole process that, once init has run, logs app start, uploads finished
 * log files, and fetches a short app list and the app's own info from a remote API, caching the
 * list as a JSON file in the app's private files directory. Requests go through HttpCommunicator
 * with a string tag, and onHttpResponseReceived routes each 200 reply by that tag to a handler
 * that parses JSON into AppInfo objects and queues icon downloads for files not yet on disk. In
 * init, uploads and list fetches run only when more than 24 hours have passed since the last one,
 * using timestamps in AppConf. A handler-driven poll meanwhile retries every five seconds until
 * the app info and a fresh list of at least five items exist.
 */
package com.weldano.acpp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request passes this object as the listener, so all HTTP replies come back through the two
 * callbacks below.
 */
public class AcppClient implements HttpResponseListener {
	/**
	 * Cached list reply under tempBaseDir, written by process_getAppList and read back by
	 * checkPvlistFile.
	 */
	private final String pvlist_filename = "applist.json";
	private final String myappinfo_filename = "myappinfo.json";
	
	public static final String ACTION_ICONVIEW_CLICK = "com.weldano.acpp.action.IconViewClick";
	public static final String ACTION_CIRCLEVIEW_CLICK = "com.weldano.acpp.action.CircleViewClick";
	public static final String ACTION_BARVIEW_CLICK = "com.weldano.acpp.action.BarViewClick";
	public static final String ACTION_ACPPMAIN_OPEN	= "com.weldano.acpp.action.AcppMainOpen";
	public static final String ACTION_INVISIBLEVIEW_CLICK = "com.weldano.acpp.action.InvisibleViewClick";
	public static final String ACTION_TSTORE_CLICK = "com.weldano.acpp.action.TStoreClick";

	/**
	 * Created at class load; instance() always returns this object, so its fields are shared by
	 * every caller in the process.
	 */
	private static AcppClient singleton = new AcppClient();

	private Context context = null;

	private File tempBaseDir;
	/**
	 * key is sent with every API request; mdn is built by generateMdn and is empty when no line
	 * number is available.
	 */
	private String mdn, pid, key;
	private int myPid = 0; // 초기화 되지 않았을 경우엔 0
	/**
	 * Kept only in memory; 0 means no run recorded yet, which isLastExecTimeExpired treats as
	 * expired.
	 */
	private long lastExecTime = 0;
	private Handler handler = new Handler();

	/**
	 * Refilled by analyseAppListResponse from the latest OK reply or the cached file.
	 */
	private Vector<AppInfo> appList = new Vector<AppInfo>();

	private HttpCommunicator httpClient = new HttpCommunicator();
	private boolean circleViewVisible = true;
	
	public static AcppClient instance() {
		return singleton;
	}

	private AcppClient() {

	}
	
	private Handler appInfoCheckerHandler = new Handler();
	/**
	 * Poll period in milliseconds for appInfoChecker.
	 */
	long appInfoCheckerDelay = 5000;
	/**
	 * Each pass re-requests whatever is still missing and reschedules itself, stopping only once
	 * neither item is missing. Requests are sent, not awaited, so a slow reply can be requested
	 * again on the next pass five seconds later.
	 */
	private Runnable appInfoChecker = new Runnable()
	{
		@Override
		public void run() {
			boolean retryMyAppInfo = true;
			boolean retryPvList = true;
			
			// myappinfo
			if(AppInfoManager.instance().getMyInfo() == null)
				initMyAppInfo();
			else
				retryMyAppInfo = false;
			
			// applist
			if(!checkPvlistFile() || getReceivedAppListSize() < 5)
				getLastAppList();
			else
				retryPvList = false;

			// loop while something still has to be fetched
			if(retryMyAppInfo || retryPvList)
				appInfoCheckerHandler.postDelayed(appInfoChecker, appInfoCheckerDelay);
		}
	};

	/**
	 * Records display size on every call, but full setup runs only on the first call in the
	 * process, as gated by AppConf.isInit; later calls only repeat the daily upload and list
	 * checks and return false. The logger is started and the start record written before older
	 * logs are uploaded, so the current log file exists and is excluded from the upload.
	 */
	public boolean init(Context context, String pid, String key)
			throws ResourceException {

		boolean res = false;

		Log.d("ACPP", String.format("ACPP init %d %d %s %d",
				android.os.Process.myPid(), myPid, pid, appList.size()));
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		AppConf.displayWidth = wm.getDefaultDisplay().getWidth();
		AppConf.displayHeight = wm.getDefaultDisplay().getHeight();
		// A side of 480 or less counts as low: a width of 480 gives lowWidth true, 481 gives
		// false; setMenuTrigger reads both flags.
		if(wm.getDefaultDisplay().getWidth() > 480)
			AppConf.lowWidth = false;
		else
			AppConf.lowWidth = true;
		if(wm.getDefaultDisplay().getHeight() > 480)
			AppConf.lowHeight = false;
		else
			AppConf.lowHeight = true;
		AppConf.displayMetrics = context.getResources().getDisplayMetrics();
		Log.d("ACPP", "lowWidth="+AppConf.lowWidth);
		Log.d("ACPP", "lowHeight="+AppConf.lowHeight);
		Log.d("ACPP", "displayMetrics="+context.getResources().getDisplayMetrics());
		
		if (AppConf.isInit == false) {

			// resource manager init
			ResourceManager.instance().init(context);
			// init flags
			circleViewVisible = true;
			// init pid
			myPid = android.os.Process.myPid();
			this.context = context;
			this.pid = pid;
			this.setKey(key);
			// Base for the cached list, the log files scanned by sendLastLogFiles and the icon
			// paths.
			this.tempBaseDir = context.getFilesDir(); // -> /data/data/{package}/files
			this.generateMdn(context);

			// 로거를 초기화하고
			LogWriter.instance().init(tempBaseDir, this.pid, mdn);

			// 첫번째 로그를 남기고
			LogWriter.instance().write(LogWriter.TYPE_APP_START, null, 0);

			// uploadLog()
			if (checkUploadTiming()) {
				Log.d("ACPP",String.format("init uploadLog"));
				sendLastLogFiles(tempBaseDir);
			}

			// getLastAppList
			if(checkGetAppListTiming()) {
				Log.d("ACPP",String.format("init getLastAppList"));
				getLastAppList();
			}
			// Started only on the first init, so repeated init calls do not stack extra poll
			// loops.
			appInfoCheckerHandler.postDelayed(appInfoChecker, appInfoCheckerDelay);

			AppConf.isInit = true;
			
			res = true;

		} else {
			// Relies on tempBaseDir kept by the singleton from the first call.
			if(checkUploadTiming() ) {
				Log.d("ACPP",String.format("already init uploadLog"));				
				sendLastLogFiles(tempBaseDir);
			}
			if(checkGetAppListTiming()) {
				Log.d("ACPP",String.format("already init getLastAppList"));
				getLastAppList();
			}
		}

		return res;
	}

	/**
	 * True when no upload is recorded (time 0) or the last one was more than 24 hours ago:
	 * 24*60*60*1000 = 86,400,000 ms are added to the stored time and compared with now.
	 */
	private boolean checkUploadTiming() {
		boolean res = true;
		if( AppConf.lastUploadTime != 0) {
			Date today = new Date();
			Date expDate = new Date(AppConf.lastUploadTime + 60 * 60 * 24 * 1000);
			if (today.after(expDate)) {
				res = true;
			}
			else {
				res = false;
			}
		}
		return res;
	}

	/**
	 * Same 24-hour rule as checkUploadTiming, applied to the last list fetch.
	 */
	private boolean checkGetAppListTiming() {
		boolean res = true;
		if( AppConf.lastGetAppListTime != 0) {
			Date today = new Date();
			Date expDate = new Date(AppConf.lastGetAppListTime + 60 * 60 * 24 * 1000);
			if(today.after(expDate)) {
				res = true;
			} else {
				res = false;
			}
		}
		return res;
	}

	/**
	 * True when pid or key differs from the stored one; with matching values, an expired run time
	 * is refreshed and still counts as first, and the result is false only when the cached list is
	 * fresh and usable.
	 */
	private boolean checkFirstExecution(Context context, String pid, String key) {
		boolean res = true;

		if (pid == null || pid.equals(this.pid) == false)
			return res;
		if (key == null || key.equals(this.key) == false)
			return res;

		if (isLastExecTimeExpired() == true) {
			setLastExecTime();

		} else if (checkPvlistFile() == true)
			res = false;

		return res;
	}

	private boolean isLastExecTimeExpired() {
		boolean ret = true;

		if (lastExecTime != 0) {
			Date today = new Date();
			Date expDate = new Date(lastExecTime + 60 * 60 * 24 * 1000);
			if (today.after(expDate) == true)
				ret = true;
			else
				ret = false;
		}
		return ret;
	}

	private void setLastExecTime() {
		Date today = new Date();
		lastExecTime = today.getTime();
	}

	/**
	 * True only when applist.json exists, was modified less than 24 hours ago, and parses as an OK
	 * reply with at least five items; parsing also refills appList and queues missing icons. A
	 * stale file is not read, so getLastAppList requests a new list.
	 */
	private boolean checkPvlistFile() {
		boolean ret = false;

		File f = new File(tempBaseDir, pvlist_filename);
		if (f.exists() == true) {
			long lastmodified = f.lastModified();
			AppConf.lastPvListFileModified = lastmodified;
			Date one_day_after = new Date(lastmodified + 60 * 60 * 24 * 1000);
			Date today = new Date();
			// Example: a file modified 23 hours ago gives a cutoff one hour ahead and is used; one
			// modified 25 hours ago is not.
			if (one_day_after.after(today) == true) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(f);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int readbytes = 0;

					while ((readbytes = fis.read(buf)) > 0) {
						baos.write(buf, 0, readbytes);
					}
					fis.close();
					baos.close();

					ret = analyseAppListResponse(baos.toString());

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Skips the file LogWriter is currently writing; each uploaded file is deleted only after a
	 * 200 reply in onHttpResponseReceived. The upload time is stored as soon as requests are
	 * queued, whatever their outcome.
	 */
	private void sendLastLogFiles(File dir) {
		Log.d("ACPP",String.format("sendLastLogFiles"));
		
		final String currentFilename = LogWriter.instance().getFile().getName(); 
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String file) {
				boolean ret = false;
				if(file.equals(currentFilename) == false 
				&& file.startsWith("ACPP_") == true
				&& file.endsWith(".log") == true) {
					Log.d("ACPP", String.format("SELECTED=%s", file));
					ret = true;
				}
				return ret;
			}
		});		
		for (File f : files) {
			uploadLog(f.getAbsolutePath());
		}
		
		// set last upload time
		Date today = new Date();
		AppConf.lastUploadTime = today.getTime();
	}

	/**
	 * A usable cached file refills appList from disk instead of sending a request.
	 */
	private void getLastAppList() {
		if(checkPvlistFile() == false)
			sendRequest_getAppList();
	}

	/**
	 * Removes every file in tempBaseDir, not only the list cache, and empties appList.
	 */
	private void deleteAppInfo() {
		File[] files = tempBaseDir.listFiles();
		for (File f : files) {
			f.delete();
		}
		appList.clear();
	}

	/**
	 * mdn=Base64(MD5(phone number))
	 * 
	 * @param context
	 * @return true if the hash was generated
	 */
	private boolean generateMdn(Context context) {
		boolean res = false;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getLine1Number may return null; mdn then stays empty and the method returns false.
		String strMDN = tm.getLine1Number();
		if (strMDN == null)
			mdn = "";
		else {
			byte[] di = null;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();

				md.update(strMDN.getBytes());
				di = md.digest();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (di != null) {
				mdn = Base64.encodeBytes(di);
				res = true;
			} else
				mdn = "";
		}
		return res;
	}

	private void uploadLog(String filename) {
		Log.d("ACPP",String.format("uploadLog"));

		String url = AppConf.baseUrl + "/uploadLog.jsp";
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("key", getKey());
		params.put("mdn", mdn);

		// The tag uploadLog is what onHttpResponseReceived matches to delete the file after a 200
		// reply.
		httpClient.sendMultipartRequest(url, handler, params, "user_log",
				filename, this, "uploadLog");
	}

	private void sendRequest_getAppList() {
		Log.d("ACPP",String.format("send getAppList"));

		// Page 1 with page size 5, matching the at-least-five-items rule used by
		// analyseAppListResponse and the poll.
		String url = String.format(AppConf.baseUrl + "/getAppList.jsp?key=%s&type=%d&page_num=%d&page_size=%d", 
				getKey(), AppConf.APPLIST_TODAY,
				1,5);
		httpClient.sendRequest(url, handler, this, "getAppList", null);
	}

	/**
	 * Returns the live vector, so callers see later refills.
	 */
	protected Vector<AppInfo> getReceivedAppList() {
		return appList;
	}

	protected AppInfo getReceivedAppInfo(int index) {
		return appList.elementAt(index);
	}

	protected int getReceivedAppListSize() {
		return appList.size();
	}

	protected File getDownloadDir() {
		return tempBaseDir;
	}

	@Override
	public void onHttpException(HC_HttpRequest req, HC_HttpResponse res) {
		if (res.exception != null)
			res.exception.printStackTrace();
	}

	/**
	 * Non-200 replies are only logged, so a failed upload keeps its log file for the next daily
	 * upload; a 200 reply is routed by tag, and downloadIcon needs no handling.
	 */
	@Override
	public void onHttpResponseReceived(HC_HttpRequest req, HC_HttpResponse res) {
		if (req.progress_dialog != null)
			req.progress_dialog.dismiss();
		if (res.code != 200) {
			Log.d("ACPP", "responseCode=" + res.code + " responseContents="
					+ res.contents);
		} else {
			if (req.tag.equals("uploadLog") == true) {
				File f = new File(req.uploadFile);
				if (f.exists() == true)
					f.delete(); 
			}
			if (req.tag.equals("getAppList") == true) {
				process_getAppList(res.contents);
			}
			if(req.tag.equals("downloadIcon") == true) {
			}
			if (req.tag.equals("getMyAppInfo") == true) {
				process_getMyAppInfo(res.contents);
			}
		}

	}

	/**
	 * The raw body is cached before parsing, so even a non-OK reply is written; checkPvlistFile
	 * then rejects it and a new request follows. The fetch time is stored whatever the parse
	 * result.
	 */
	private void process_getAppList(String responseContents) {
		// write to file
		File f = new File(tempBaseDir, pvlist_filename);
		try {
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(responseContents.getBytes());
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		analyseAppListResponse(responseContents);
		
		// write last receive time;
		Date today = new Date();
		AppConf.lastGetAppListTime = today.getTime();
	}

	/**
	 * True only for status OK with at least five items. appList is cleared only on OK, so a
	 * rejected reply keeps the previous list; a JSONException midway leaves the items added so
	 * far.
	 */
	private boolean analyseAppListResponse(String responseContents) {
		boolean ret = false;
		try {
			JSONObject obj = new JSONObject(responseContents);
			String status = obj.getString("status");
			if(status== null || status.equals("OK") == false) {
				Log.d("ACPP", "response status=" + status);				
			} else {
				appList.clear();
				
				int page_size = obj.getInt("page_size");
				// The value is discarded, but getInt still throws if the field is missing, which
				// ends the parse.
				obj.getInt("total_page");
				int page_num = obj.getInt("page_num");
				
				JSONArray res_items = obj.getJSONArray("items");
				for (int i = 0; i < res_items.length(); ++i) {
					JSONObject res_item = res_items.getJSONObject(i);
					AppInfo ai = new AppInfo();
					ai.restore(res_item);
					// Position across pages: page_num 2, page_size 5 and i 3 give (2-1)*5+3 = 8.
					ai.index = (page_num-1)*page_size + i;
					appList.add(ai);
					ai.generateIconFilename(tempBaseDir);
					checkFileExistAndDownload(ai.iconFilename,	ai.iconUrl);
					checkFileExistAndDownload(ai.largeIconFilename, ai.largeIconUrl);
				}
				if(res_items.length() >= 5)
					ret = true;
				else
					ret = false;			
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return ret;
	}

	/**
	 * On OK, the stored AppInfo is what appInfoChecker looks for to stop re-requesting it; other
	 * statuses change nothing.
	 */
	private void process_getMyAppInfo(String contents) {
		try {
			JSONObject obj = new JSONObject(contents);

			String status = obj.getString("status");
			if(status== null || status.equals("OK") == false) {
				// nothing
			} else {
				JSONObject res_item = obj.getJSONObject("item");
				AppInfo ai = new AppInfo();
				ai.restore(res_item);
				ai.generateIconFilename(instance().getDownloadDir());
				checkFileExistAndDownload(ai.iconFilename, ai.iconUrl);
				checkFileExistAndDownload(ai.largeIconFilename, ai.largeIconUrl);
				
				AppInfoManager.instance().putMyInfo(ai);
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Skips a null filename, any path resolving outside tempBaseDir, and files already on disk.
	 */
	private void checkFileExistAndDownload(String filename, String url) {
		if (filename == null)
			return;
		File f = new File(filename);
		if (isInsideDownloadDir(f) == false) {
			Log.d("ACPP", "download target outside download dir: " + filename);
			return;
		}
		if (f.exists() == false) {
			httpClient.sendDownloadRequest(url, filename, handler, this,
					"downloadIcon");
		}
	}

	/**
	 * Canonical paths resolve .. segments and links first; the trailing separator keeps a sibling
	 * such as files2 from matching files. Without tempBaseDir the current directory is used; an
	 * IOException counts as outside.
	 */
	private boolean isInsideDownloadDir(File f) {
		File base = (tempBaseDir != null) ? tempBaseDir : new File("");
		try {
			String basePath = base.getCanonicalPath();
			if (basePath.endsWith(File.separator) == false)
				basePath = basePath + File.separator;
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// properties -----------------------------------------------------
	protected void setKey(String key) {
		this.key = key;
	}

	protected String getKey() {
		return key;
	}

	protected String getMdn() {
		return this.mdn;
	}

	protected void setMdn(String mdn) {
		this.mdn = mdn;
	}

	protected String getPid() {
		return this.pid;
	}

	protected void setPid(String pid) {
		this.pid = pid;
	}

	protected void deleteLog() {
		File f = LogWriter.instance().getFile();
		f.delete();
	}

	protected void setCircleViewVisible(boolean circleViewVisible) {
		this.circleViewVisible = circleViewVisible;
	}

	protected boolean isCircleViewVisible() {
		return this.circleViewVisible;
	}
	// --------------------------------------------------------------------------------

	public void setMenuTrigger(Menu menu) {
		// The smaller icon is used when both sides are 480 or less, or for an exact 320x533
		// display in either orientation.
		String icon_filename = "ic_family_treasure_240dpi.png";
		if(AppConf.lowWidth == true && AppConf.lowHeight == true) {
			icon_filename = "ic_family_treasure.png";
			Log.d("ACPP", "low resolution device");
		}
		if(AppConf.displayWidth == 320 && AppConf.displayHeight == 533) {
			icon_filename = "ic_family_treasure.png";
		}
		if(AppConf.displayWidth == 533 && AppConf.displayHeight == 320) {
			icon_filename = "ic_family_treasure.png";
		}
		
		MenuItem mi = menu.add("Family Treasure");
		Drawable d = DrawableCacheManager.instance().getFromResource(
				icon_filename);
		mi.setIcon(d);

		// Uses the context stored by init, so init must have run first.
		Intent i = new Intent(context, AcppMainActivity.class);
		i.putExtra("pre_log_type", LogWriter.TYPE_MENU_SHOW);
		mi.setIntent(i);
	}

	/**
	 * The reply returns through onHttpResponseReceived under tag getMyAppInfo and goes to
	 * process_getMyAppInfo.
	 */
	protected void initMyAppInfo() {

		Log.d("ACPP",String.format("getMyAppInfo"));
		
		String url = String.format(AppConf.baseUrl + "/getMyAppInfo.jsp?key=%s", AcppClient.instance().getKey());
		httpClient.sendRequest(url, handler, this, "getMyAppInfo", null);
	}
	
	/**
	 * These values live in AppConf statics, so they apply process-wide.
	 */
	private void setBarViewTransitionSpeed(int msec) {
		AppConf.barViewTransitionSpeed = msec;
	}

	private int getBarViewTransitionSpeed() {
		return AppConf.barViewTransitionSpeed;
	}

	public void setBarViewTransitionWaitDelay(int msec) {
		AppConf.barViewTransitionWaitDelay = msec;
	}

	public int getBarViewTransitionWaitDelay() {
		return AppConf.barViewTransitionWaitDelay;
	}

	private void setCircleViewTransitionSpeed(int msec) {
		AppConf.circleViewTransitionSpeed = msec;
	}

	private int getCircleViewTransitionSpeed() {
		return AppConf.circleViewTransitionSpeed;
	}

	public void setCircleViewTransitionWaitDelay(int msec) {
		AppConf.circleViewTransitionWaitDelay = msec;
	}

	public int getCircleViewTransitionWaitDelay() {
		return AppConf.circleViewTransitionWaitDelay;
	}

}
