/*
 * A serializable record of one place that moves between server JSON, database rows, Intent extras
 * and map overlay items. fromJSON fills it from the server, fillContentValues and
 * restoreFromCursor write and read a database row, and fillIntentExtra with restoreFromIntentExtra
 * carry it between screens. These paths do not carry the same fields: nation_abbr, state_abbr and
 * mac_address come only from JSON or the setter and are not written to Intents or content values.
 * Distances are computed directly on degrees.
 */
package com.evnevo.TWifiZone;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class POIData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String long_address;
	private String address;
	private String name;
	private String sale_info;
	private double longitude;
	private double latitude;
	
  	private String kind;
  	
  	private String phone;
  	private String tmembership_cashback_sale;
  	private String tmembership_sale;
  	private String url;
 	private String image;
 	
 	private String provider;
 	
 	/**
 	 * Set only by fromJSON; these two have no getter and are never written out.
 	 */
 	private String nation_abbr;
 	private String state_abbr;
 	/**
 	 * Filled from the JSON key "mac" or setMacAddress, and not copied into Intents or content
 	 * values.
 	 */
 	private String mac_address;
	
	
	public POIData()
	{
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLong_address() {
		return long_address;
	}
	public void setLong_address(String longAddress) {
		long_address = longAddress;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSale_info() {
		return sale_info;
	}
	public void setSale_info(String saleInfo) {
		sale_info = saleInfo;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public void setMacAddress(String mac) {
		mac_address = mac;
	}
	public String getPhone() {
		return phone;
	}
	public String getTMembershipCashbackSale() {
		return tmembership_cashback_sale;
	}
	public String getTMembershipSale() {
		return tmembership_sale;
	}
	public String getUrl() {
		return url;
	}
	public String getImage() {
		return image;
	}
	public String getProvider() {
		return provider;
	}
	public String getMacAddress() {
		return mac_address;
	}
	
	public GeoPoint getGeoPoint()
	{
		// Degrees times one million, truncated to int as GeoPoint expects; for example 37.5 and
		// 127.25 become 37500000 and 127250000.
		return new GeoPoint((int)(getLatitude() * 1000000), (int)(getLongitude() * 1000000));
	}
	
	public ZoneOverlayItem getZoneOverlayItem()
	{
		// kind is URL-decoded here only; elsewhere it is stored and passed on as received. A missing
		// kind stays null and one that is not a valid escape is used as received.
		String decodedKind = kind;
		if (kind != null)
			try { decodedKind = URLDecoder.decode(kind); } catch (IllegalArgumentException e) {}
		return new ZoneOverlayItem(getGeoPoint(), getName(), getLong_address(), getId(), decodedKind, getProvider());
	}
	
	/**
	 * Keys match the field names, and restoreFromIntentExtra reads the same keys back.
	 */
	public void fillIntentExtra(Intent intent)
	{
		intent.putExtra("id", getId());
		intent.putExtra("long_address", getLong_address());
		intent.putExtra("address", getAddress());
		intent.putExtra("name", getName());
		intent.putExtra("sale_info", getSale_info());
		intent.putExtra("longitude", getLongitude());
		intent.putExtra("latitude", getLatitude());
		intent.putExtra("kind", getKind());

		intent.putExtra("phone", phone);
		intent.putExtra("tmembership_cashback_sale", tmembership_cashback_sale);
		intent.putExtra("tmembership_sale", tmembership_sale);
		intent.putExtra("url", url);
		intent.putExtra("image", image);
		intent.putExtra("provider", provider);
	}
	
	public void restoreFromIntentExtra(Intent intent)
	{
		id = intent.getStringExtra("id");
		long_address = intent.getStringExtra("long_address");
		address = intent.getStringExtra("address");
		name = intent.getStringExtra("name");
		sale_info = intent.getStringExtra("sale_info");
		// A missing coordinate extra comes back as 0.
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		kind = intent.getStringExtra("kind");

		phone = intent.getStringExtra("phone");
		tmembership_cashback_sale = intent.getStringExtra("tmembership_cashback_sale");
		tmembership_sale = intent.getStringExtra("tmembership_sale");
		url = intent.getStringExtra("url");
		image = intent.getStringExtra("image");
		provider = intent.getStringExtra("provider");
	}
	
	public double getDistance(double lat, double lon)
	{
		// Plain Euclidean distance in degrees, with no latitude scaling; differences of 0.003 and
		// 0.004 give 0.005.
		double d = Math.sqrt((lat - latitude) * (lat - latitude) + (lon - longitude) * (lon - longitude));
		return d;
	}
	
	public double getDistanceAsMeter(double lat, double lon)
	{
		// Counts one degree as 100000 m, so 0.005 degrees gives 500.
		double d = getDistance(lat, lon) * 100000;
		return d;
	}
	
	/**
	 * Keyed by column name, so the order of puts does not matter; restoreFromCursor reads by
	 * position instead.
	 */
	public void fillContentValues(ContentValues initialValues)
	{
		initialValues.put("id", id);
		initialValues.put("long_address", long_address);
		initialValues.put("address", address);
		initialValues.put("name", name);
		initialValues.put("sale_info", sale_info);
		initialValues.put("longitude", longitude);
		initialValues.put("latitude", latitude);
		initialValues.put("kind", kind);
		
		initialValues.put("phone", phone);
		initialValues.put("tmembership_cashback_sale", tmembership_cashback_sale);
		initialValues.put("tmembership_sale", tmembership_sale);
		initialValues.put("url", url);
		initialValues.put("image", image);
		initialValues.put("provider", provider);
	}
	
	/**
	 * Reads by column index, so the query must project id, name, long_address, address, sale_info,
	 * longitude, latitude, kind, phone, tmembership_cashback_sale, tmembership_sale, url, image,
	 * provider in that order.
	 */
	public void restoreFromCursor(Cursor c)
	{
		id = c.getString(0);
		name = c.getString(1);
		long_address = c.getString(2);
		address = c.getString(3);
		
		sale_info = c.getString(4);
		// A stored null or the literal text "null" becomes an empty string, as in fromJSON.
		if (sale_info == null || sale_info.equals("null"))
			sale_info = "";
		
        longitude = c.getDouble(5);
        latitude = c.getDouble(6);
        kind = c.getString(7);
        
        phone = c.getString(8);
        tmembership_cashback_sale = c.getString(9);
        tmembership_sale = c.getString(10);
        url = c.getString(11);
        image = c.getString(12);
        provider = c.getString(13);
	}
	
	/**
	 * Each key is read on its own; a missing or mistyped key leaves the field's current value, so
	 * a reused object keeps old values.
	 */
	public void fromJSON(JSONObject obj)
	{
		try {
			id = obj.getString("id");
		} catch (JSONException e1) {
		}
		try {
			long_address = obj.getString("long_address");
		} catch (JSONException e1) {
		}	
		try {
			address = obj.getString("address");
		} catch (JSONException e1) {
		}	
		try {
			name = obj.getString("name");
		} catch (JSONException e1) {
		}	
		try {
			sale_info = obj.getString("sale_info");
		} catch (JSONException e1) {
		}	
		// A JSON null read with getString comes back as the text "null", so it is normalized to an
		// empty string here.
		if (sale_info == null || sale_info.equals("null"))
			sale_info = "";
		
		try {
			latitude = obj.getDouble("latitude");
		} catch (JSONException e1) {
		}
		try {
			longitude = obj.getDouble("longitude");
		} catch (JSONException e1) {
		}
		try {
			kind = obj.getString("kind");
		} catch (JSONException e1) {
		}

		try {
			phone = obj.getString("phone");
		} catch (JSONException e1) {
		}
		try {
			tmembership_cashback_sale = obj.getString("tmembership_cashback_sale");
		} catch (JSONException e1) {
		}	
		try {
			tmembership_sale = obj.getString("tmembership_sale");
		} catch (JSONException e1) {
		}	
		try {
			url = obj.getString("url");
		} catch (JSONException e1) {
		}	
		try {
			image = obj.getString("image");
		} catch (JSONException e1) {
		}	

		try {
			provider = obj.getString("provider");
		} catch (JSONException e1) {
		}	
		
		try {
			nation_abbr = obj.getString("nation_abbr");
		} catch (JSONException e1) {
		}	
		try {
			state_abbr = obj.getString("state_abbr");
		} catch (JSONException e1) {
		}
		try {
			// The server key is "mac", not the field name.
			mac_address = obj.getString("mac");
		} catch (JSONException e1) {
		}
		
	}
}
