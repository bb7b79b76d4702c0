/*
 * Keeps a list of POIData entries and saves it as pretty-printed JSON in the app's private files
 * directory, by default in auto_search_history.dat. List operations are forwarded to the wrapped
 * AutoSearchHistoryData. save and load write or replace that object as a whole, and nothing
 * reaches the file until save is called.
 */
package com.evnevo.TWifiZone;

import android.content.Context;
import android.util.Log;

import flexjson.JSONDeserializer;
import flexjson.JSONException;
import flexjson.JSONSerializer;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class AutoSearchHistory {

    String dataFilename = "auto_search_history.dat";

    AutoSearchHistoryData data = new AutoSearchHistoryData();
    
    public AutoSearchHistory() {
    }
    
    public AutoSearchHistory(String dataFilename) {
    	this.dataFilename = dataFilename;
    }
    
    public void save(Context context) {
    	
    	String filename = context.getFileStreamPath(dataFilename).getAbsolutePath();

    	JSONSerializer js = new JSONSerializer();
        // include("*") makes the serializer descend into collections, so the entries inside
        // data.data are written and not left out.
        js.include("*");
        js.prettyPrint(true);
        
        FileWriter f = null;
		try {
			f = new FileWriter(filename);
            js.serialize(data, f);
            f.close();
            
            Log.d(AppConf.TAG, String.format("AutoSearchHistory save (num_of_saved=%d)", data.data.size()));
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing again after a close does nothing.
			if (f != null)
				try { f.close(); } catch (IOException e) {}
		}
    }
    
    /**
     * data is replaced only after deserialize returns. If the file is missing or holds bad JSON,
     * the previous list is kept.
     */
    public void load(Context context) {
    	String filename = context.getFileStreamPath(dataFilename).getAbsolutePath();

    	JSONDeserializer<AutoSearchHistoryData> js = new JSONDeserializer<AutoSearchHistoryData>();
        FileReader f = null;
		try {
			f = new FileReader(filename);
			AutoSearchHistoryData loaded = js.deserialize(f);
	        data = loaded;
	        f.close();

	        Log.d(AppConf.TAG, String.format("AutoSearchHistory load (num_of_loaded=%d)", data.data.size()));
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (f != null)
				try { f.close(); } catch (IOException e) {}
		}
		
		for(POIData p : data.data) {
		}
	}

	/**
	 * Linear scan that skips entries without a MAC address and returns the first match, or null. A
	 * null BSSID therefore never matches.
	 */
	public POIData findByBSSID(String BSSID) {
		
		for(POIData p : data.data) {
			if(p.getMacAddress() == null)
				continue;
			
			if(p.getMacAddress().equals(BSSID)) {
				return p;
			}
		}
		
		return null;		
	}
	
	/**
	 * Duplicates are detected by MAC address only. An entry whose MAC is null finds no match, so
	 * it is always appended.
	 */
	public void add(POIData p) {
		
		POIData p2 = findByBSSID(p.getMacAddress());
		if(p2 == null) {
			data.add(p);
		}
		else {
			Log.d(AppConf.TAG, String.format("AutoSearchHistory add : data is already exist (%s,%s)(%s)", p.getName(), p.getMacAddress(), p2.getMacAddress()));
		}
	}

	/**
	 * Inserts at the front without the duplicate check that add performs.
	 */
	public void addFirst(POIData p) {
		data.addFirst(p);
	}
	
	public void delete(String id) {
		data.remove(id);
	}
	
	public void deleteByBssid(String bssid) {
		data.removeByBssid(bssid);
	}

	/**
	 * Returns the live list, so changes made through it affect what save writes.
	 */
	public ArrayList<POIData> getData() {
		return data.data;
	}

	public int size() {
		return data.size();
	}

	public void deleteFirst() {
		data.deleteFirst();
	}
	
	public void deleteLast() {
		data.deleteLast();
	}

	public void deleteAll() {
		data.deleteAll();
	}
}
