/*
 * Process-wide registry, created eagerly, that maps pid to AppInfo and holds one separate record
 * returned by getMyInfo. Hashtable rejects null keys, so put needs a non-null pid.
 */
package com.weldano.acpp;

import java.util.Hashtable;

class AppInfoManager {
	
	private static AppInfoManager singleton = new AppInfoManager();
	public static AppInfoManager instance() { return singleton; }
	
	Hashtable<String, AppInfo> htAppInfo = new Hashtable<String, AppInfo>();
	public AppInfo get(String pid) {
		return htAppInfo.get(pid);
	}
	public void put(AppInfo appinfo) {
		htAppInfo.put(appinfo.pid, appinfo);
	}
	
	AppInfo myInfo;
	public AppInfo getMyInfo() {
		return this.myInfo;
	}
	public void putMyInfo(AppInfo appinfo){
		this.myInfo = appinfo;
	}
}
