/*
 * Holds one app's listing record. restore fills the fields from a JSON object,
 * generateIconFilename turns the two icon URLs into absolute file paths under a chosen directory,
 * and getCapacityStr formats the size for display. restore should run before generateIconFilename,
 * which reads the URLs restore sets; the list adapter and the banner read the resulting
 * iconFilename to load icons.
 */
package com.weldano.acpp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class AppInfo {
	public String		pid;
	public String		name;
	public String		description;
	public String		iconUrl;
	public String		largeIconUrl;
	public String		iconFilename;
	public String		largeIconFilename;
	public String		createDate;
	public String		userGrade;
	public long			capacity;
	public String		category;
	public String		market;
	public String		package_name;
	public int			price;
	
	public int			index; 
	
	public AppInfo (String Pid, String Name, String Description, String IconUrl) {
		this.pid = Pid;
		this.name = Name;
		this.description = Description;
		this.iconUrl = IconUrl;
	}

	public AppInfo () {
		
	}
	
	/**
	 * Each key is read in its own try, so a missing or mistyped key prints a stack trace and
	 * leaves only that field as it was, while the later keys are still read. The keys are
	 * snake_case except "PID".
	 */
	public void restore(JSONObject jo) {
		try {
			this.price = jo.getInt("price");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.createDate = jo.getString("create_date");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.pid = jo.getString("PID");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.userGrade = jo.getString("user_grade");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.description = jo.getString("description");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.name = jo.getString("name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.iconUrl = jo.getString("icon_url");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.capacity = jo.getLong("capacity");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.largeIconUrl = jo.getString("large_icon_url");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.category = jo.getString("category");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.market = jo.getString("market");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.package_name = jo.getString("package_name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public void generateIconFilename(File saveDir) {
		// The literal text "null" is treated like an absent URL, and the matching path field is
		// then left unchanged.
		if (iconUrl != null && !iconUrl.equals("null")) {
			try {
				URL url = new URL(iconUrl);
				// The part of url.getFile() from the last index of char 47 onward is placed under
				// saveDir; a malformed URL prints a trace and leaves that path unset.
				String filename = url.getFile();
				File f = new File(saveDir, filename.substring(filename
						.lastIndexOf(47)));
				iconFilename = f.getAbsolutePath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		if (largeIconUrl != null && !largeIconUrl.equals("null")) {
			try {
				URL url = new URL(largeIconUrl);
				String filename = url.getFile();
				File f = new File(saveDir, filename.substring(filename
						.lastIndexOf(47)));
				largeIconFilename = f.getAbsolutePath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sizes use decimal units and are truncated, not rounded, because the integer division runs
	 * before the cast. For 2,345,678: 2,345,678 / 100000 = 23, giving "2.3 MB". For 999,999:
	 * 999,999 / 100 = 9999, giving "999.9 KB".
	 */
	public String getCapacityStr() {
		String str = null;
		if (capacity >= 1000000) {
			double cap;
			cap = (float) (capacity/100000)/10.0;
			str = String.format("%.1f MB", cap);
		} else {
			double cap;
			cap = (float) (capacity/100)/10.0;
			str = String.format("%.1f KB", cap);
		}
		return str;
	}
	
}
