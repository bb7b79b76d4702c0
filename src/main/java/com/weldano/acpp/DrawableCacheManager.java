package com.weldano.acpp;

import android.graphics.drawable.Drawable;

import java.util.Hashtable;

/**
 * 화면에 사용되는 drawable 을 cache 한다.
 */
class DrawableCacheManager {
	/**
	 * Entries are never evicted until release(), so every cached drawable stays in memory until
	 * then.
	 */
	private final Hashtable<String, Drawable> cache = new Hashtable<String, Drawable>();

	private static DrawableCacheManager singleton = new DrawableCacheManager();

	public static DrawableCacheManager instance() {
		return singleton;
	}

	// 현재 pathname 으로 정보를 얻는것은 아니고, ResourceManager 를 통해 packg 에 담겨진 resource 이름으로 얻음.
	public synchronized Drawable getFromResource(String pathname) {
		Drawable drawable = cache.get(pathname);
		if (drawable == null) {
			drawable = ResourceManager.instance().getDrawable(pathname);
			if (drawable == null) {
				// Failed lookups are not cached, so they are retried on the next call.
				return null;
			}
			cache.put(pathname, drawable);
		}
		return drawable;
	}
	
	// file 로 부터 직접 읽음.
	public synchronized Drawable getFromFile(String pathname) {
		Drawable drawable = cache.get(pathname);
		if (drawable == null) {
			
			try{
				drawable = Drawable.createFromPath(pathname);
				if (drawable == null) 
					return null;
				cache.put(pathname, drawable);
			}catch(java.lang.OutOfMemoryError e){
				e.printStackTrace();
				return null;				
			}
		}
		
		return drawable;
	}

	public void release() {
		cache.clear();
	}

}
