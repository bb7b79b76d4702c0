/*
 * Supplies drawables and fixed strings to the library's views through one shared instance. init
 * lists the acpp_resources asset folder and keeps the context's Resources; getDrawable, and
 * getStateListDrawable through it, read images from that folder. The jar lookups read entries from
 * a copy of acpp_resources.jar in the app's files directory, and that location, dir, is set only
 * by checkResourceFile or dumpResourcesJar. getString maps string ids to built-in texts.
 */
package com.weldano.acpp;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class ResourceManager {
	
	// singleton
	private static ResourceManager singleton = new ResourceManager();
	/**
	 * The instance is created when the class loads, so all callers share dir, res and the entry
	 * set.
	 */
	public static ResourceManager instance() {
		return singleton;
	}
	
	private String filename = "acpp_resources.jar";
	/**
	 * Until checkResourceFile or dumpResourcesJar sets it, the jar lookups resolve the jar name
	 * against a null parent.
	 */
	private File dir;
	private Resources res;
	
	//
	// names of the entries in the resource jar
	//
	private final HashSet<String> entry = new HashSet<String>();
	
	public void init(Context context) throws ResourceException {
		listupAsset(context);
		// getDrawable reads through res, so a call made before init fails with a
		// NullPointerException, which it does not catch.
		res = context.getResources();
	}
	
	private boolean checkResourceFile(Context context) throws ResourceException {
		
		dir = context.getFilesDir();
		File res_file = new File(dir, filename);
		
		//
		// copy resource jar file to fileDir
		//
		if (!res_file.exists()) {
			// Runs only when no copy exists yet, so an existing file is reused without checking
			// its contents.
			try {
				AssetManager.AssetInputStream is = (AssetManager.AssetInputStream) context.getAssets().open(filename);
				FileOutputStream os = new FileOutputStream(res_file);
				byte[] buf = new byte[1024];
				int readBytes;
				// A read of 0 or -1 ends the copy.
				while ((readBytes = is.read(buf)) > 0) {
					os.write(buf, 0, readBytes);
				}
				is.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new ResourceException();
			}
			// A copy that raised no error but left no file is still reported as a
			// ResourceException.
			if (!res_file.exists()) {
				throw new ResourceException();
			}
		}
		
		return true;
	}
	
	@SuppressWarnings("rawtypes")
	private void dumpResourcesJar(Context context) {
		
		dir = context.getFilesDir();
		File res_file = new File(dir, filename);
		
		if (res_file.exists()) {
			try {
				// Adds every entry name in the jar to entry; a read error is printed and can leave
				// the set partly filled.
				JarFile jar = new JarFile(res_file);
				
				// dump resource list
				Enumeration e = jar.entries();
				while(e.hasMoreElements()) {
					JarEntry je = (JarEntry) e.nextElement();
					entry.add(je.getName());
				}
				jar.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	private void listupAsset(Context context) {
		
		AssetManager assets = context.getAssets(); 
		String[] array;
		try {
			// An I/O error while listing the acpp_resources folder is printed and ignored.
			array = assets.list("acpp_resources");
			
			for(String a : array) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Drawable getDrawable(String name) {
		
		Drawable drawable = null;
		
		try {
			// Opens the asset acpp_resources/<name>; a missing asset or read error is printed and
			// gives null.
			AssetManager am = res.getAssets();
			String filename = "acpp_resources/" + name;
			InputStream is = am.open(filename);
			// createFromStream returns null when the bytes don't decode as an image.
			drawable = Drawable.createFromStream(is, name);
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return drawable;
	}

	public Drawable getDrawableFromJar(String name) {
		boolean isPng = name.contains(".9.");
		
		File res_file = new File(dir, filename);
		Drawable drawable;
		// With no jar copy at dir, no drawable is returned.
		if (!res_file.exists()) {
			drawable = null;
		} else {
			try {
				// A name that is not in the jar gives no drawable.
				JarFile jar = new JarFile(res_file);
				JarEntry e = jar.getJarEntry(name);
				if (e == null) {
					jar.close();
					return null;
				}
				InputStream is = jar.getInputStream(e);
				drawable = Drawable.createFromStream(is, name);
				is.close();
				jar.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				drawable = null;
			}
		}
		return drawable;
	}

	
	public NinePatchDrawable getNinePatchDrawable(Resources resources, String name) {
		
		Bitmap b;
		NinePatchDrawable d = null;
		File res_file = new File(dir, filename);
		if (res_file.exists()) {
			
			try {
				JarFile jar = new JarFile(res_file);
				JarEntry e = jar.getJarEntry(name);
				if (e == null) {
					jar.close();
					return d;
				}
				InputStream is = jar.getInputStream(e);
				// The decoded bitmap keeps any nine-patch chunk stored in the image, which is
				// checked below.
				b = BitmapFactory.decodeStream(is);
				is.close();
				jar.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				return d;
			}
			// Needs a bitmap that holds a nine-patch chunk; a plain image or a failed decode gives
			// no drawable.
			if (b == null || b.getNinePatchChunk() == null)
				return d;
			// The chunk supplies the stretch areas; the Rect is the padding, here left 0, top 0,
			// right 10 and bottom 10 pixels.
			d = new NinePatchDrawable(resources, b, b.getNinePatchChunk(), new Rect(0, 0, 10, 10), null);
		} 
		return d;
	}
	
	public StateListDrawable getStateListDrawable(String normal, String pressed, String selected)	{
		// States are added as selected, pressed, then normal, and a StateListDrawable uses the
		// first entry that matches, so a selected view shows the selected image even while
		// pressed. A disabled view matches none of the three. Null, empty or unloadable names are
		// skipped.
		StateListDrawable d = new StateListDrawable();

		if (selected != null && !selected.equals("")) {
			Drawable dd = getDrawable(selected);
			if (dd != null) {
				int[] states = { android.R.attr.state_selected };	// 0
				d.addState(states, dd);
			}
		}
		
		if (pressed != null && !pressed.equals("")) {
			Drawable dd = getDrawable(pressed);
			if (dd != null) {
				int[] states = { android.R.attr.state_pressed};	// 1
				d.addState(states, dd);
			}			
		}
		
		if (normal != null && !normal.equals("")) {
			Drawable dd = getDrawable(normal);
			if (dd != null) {
				int[] states = { android.R.attr.state_enabled };	// 2
				d.addState(states, dd);
			}			
		}
		
		return d;
	}
	
	/**
	 * The string ids are used only as keys; no string resource is read. An unknown id gives an
	 * empty string.
	 */
	public String getString(int id) {
		
		// Each id is compared in turn. Some texts use HTML line-break tags and others newline
		// characters, and the last two contain a %s placeholder.
		if (id == AppResources.string.homepage_link)
			return "http://devcenter.example";
		
		else if (id == AppResources.string.admin_email_link)
			return "Email : contact@devcenter.example";
		
		else if (id == AppResources.string.info_bottom)
			return "Family Treasure 개발자 센터 v1.1";
		
		else if (id == AppResources.string.info_top1)
			return "Family Treasure는 member application들이 서로 서로 추천하는 플랫폼으로 다음 기능을 제공합니다.";
		
		else if (id == AppResources.string.info_top2)
			return "1. Application 추천 노출 통계 제공<BR>2. Application 실행 통계 제공";
		
		else if (id == AppResources.string.info_top3)
			return "(Family Treasure가 발생시키는 데이터는 비과금 처리됨)<BR><BR>Family Treasure member로 참여하면 개발자 센터에서 SDK와 개발 가이드를 제공받을 수 있습니다.<BR>";
		
		else if (id == AppResources.string.tstore_msg1)
			return "%s의 사용후기 페이지로\n이동합니다.";
		
		else if (id == AppResources.string.tstore_msg2)
			return "%s의 다운로드 페이지로\n이동합니다.";
		
		return "";
	}

}
