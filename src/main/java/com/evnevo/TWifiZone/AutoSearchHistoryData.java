/*
 * Serializable container for the auto-search list; AutoSearchHistory forwards to it and serializes
 * its public data field directly.
 */
package com.evnevo.TWifiZone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class AutoSearchHistoryData implements Serializable {

	public ArrayList<POIData> data = new ArrayList<POIData>();
	
	public void add(POIData p) {
		data.add(p);		
	}

	public void addFirst(POIData p) {
		data.add(0, p);
	}
	
	/**
	 * Removes every entry with a matching id, not only the first, and uses the iterator so removal
	 * during the loop is allowed.
	 */
	public void remove(String id) {
		Iterator<POIData> it = data.iterator();
		while(it.hasNext()) {
			POIData p = it.next();
			if(p.getId().equals(id)) {
				it.remove();
			}
		}
	}
	
	public void removeByBssid(String bssid) {
		Iterator<POIData> it = data.iterator();
		while(it.hasNext()) {
			POIData p = it.next();
			if(p.getMacAddress().equals(bssid)) {
				it.remove();
			}
		}
	}
	
	public int size() {
		return data.size();
	}

	/**
	 * deleteFirst and deleteLast throw IndexOutOfBoundsException on an empty list.
	 */
	public void deleteFirst() {
		data.remove(0);
	}

	public void deleteLast() {
		data.remove(data.size()-1);
	}

	public void deleteAll() {
		data.clear();		
	}
	
}
