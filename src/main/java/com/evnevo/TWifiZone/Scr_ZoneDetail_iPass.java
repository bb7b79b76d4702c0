/*
 * Shows the detail screen for one point of interest that arrives in the launching intent as the
 * "POIData" extra, filling the title, provider, address and kind fields from it. Two image buttons
 * show a pressed image on touch-down and the normal image on touch-up, and still let the click go
 * through. One click stores the point as a favorite; the other opens the map screen with the same
 * point.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Scr_ZoneDetail_iPass extends Activity {
	
	ImageView btnViewMap;
	ImageView btnAddFavorite;
	
	ImageView ivIcon;
	TextView txTitle;
	TextView txProvider;
	TextView txAddress;
	TextView txKind;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.scr_zone_detail_ipass);
		
		btnViewMap = (ImageView) findViewById(R.id.view_map_btn);
		btnAddFavorite = (ImageView) findViewById(R.id.add_favorite_btn);

		ivIcon = (ImageView) findViewById(R.id.icon);
		txTitle = (TextView) findViewById(R.id.title_text);
		txProvider = (TextView) findViewById(R.id.provider_text);
		txAddress = (TextView) findViewById(R.id.address_text);
		txKind = (TextView) findViewById(R.id.category_text);
	    
	    // Returning false leaves the touch event unconsumed, so the click listener set below still
	    // fires after the image swap.
	    btnViewMap.setOnTouchListener(new View.OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    			btnViewMap.setImageResource(R.drawable.hotspot_btn_01_press);
	    		}
	    		if (event.getAction() == MotionEvent.ACTION_UP) {
	    			btnViewMap.setImageResource(R.drawable.hotspot_btn_01_nor);
	    		}
	    		return false;
	    	}
	    });
	    
	    btnAddFavorite.setOnTouchListener(new View.OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    			btnAddFavorite.setImageResource(R.drawable.hotspot_btn_02_press);
	    		}
	    		if (event.getAction() == MotionEvent.ACTION_UP) {
	    			btnAddFavorite.setImageResource(R.drawable.hotspot_btn_02_nor);
	    		}
	    		return false;
	    	}
	    });
	    
	    btnAddFavorite.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// insertData returning -1 means no row was added, and the else branch reports that
	    		// as a favorite that is already saved.
	    		long res = FavoriteDatabase.instance().insertData((POIData)getIntent().getSerializableExtra("POIData"));
	    		if (res != -1) {
	    			Toast.makeText(Scr_ZoneDetail_iPass.this, "즐겨찾기에 추가되었습니다.", Toast.LENGTH_SHORT).show();
	    		} else {
	    			Toast.makeText(Scr_ZoneDetail_iPass.this, "이미 저장된 즐겨찾기입니다.", Toast.LENGTH_SHORT).show();
	    		}
        	}
        });
	    
	    btnViewMap.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
        		Intent intent = new Intent(Scr_ZoneDetail_iPass.this, Scr_ZoneMap.class);
        		// Forwards the same serialized point so the map screen can center on it.
        		intent.putExtra("POIData", getIntent().getSerializableExtra("POIData"));
        		startActivity(intent);
        	}
        });
	    
	    fillData(getIntent());
	}
	
	/**
	 * Reads the extra from getIntent() rather than the intent parameter, and needs the "POIData"
	 * extra to be present.
	 */
	private void fillData(Intent intent) {
		POIData poi = (POIData)getIntent().getSerializableExtra("POIData");
		txTitle.setText(poi.getName());
		txProvider.setText(poi.getProvider());
		txAddress.setText(poi.getLong_address());
		txKind.setText(poi.getKind());
	}
}
