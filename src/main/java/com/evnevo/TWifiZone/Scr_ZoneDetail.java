/*
 * Shows one POIData record, read from the "POIData" intent extra, and offers actions on it.
 * onCreate binds the views and gives each of the three image buttons a press/release image swap
 * and a click action. It then fills the text fields through fillData. The same extra is passed on
 * unchanged to the map and problem-report screens and is saved by the favorite button; its URL
 * picks a brand icon from the app's assets. A tap on the phone number places a call.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class Scr_ZoneDetail extends Activity{
	ImageView btnViewMap;
    ImageView btnAddFavorite;
    ImageView btnReportProblem;
    ImageView ivIcon;
    LinearLayout llDiscountInfoGroup;
    TextView txTitle;
    TextView txDescription;
    TextView txProvider;
    TextView txAddress;
    TextView txKind;
    TextView txPhoneNumber;
    TextView txDiscountInfo;
	
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.scr_zone_detail);	    
	       
	       btnViewMap = (ImageView)findViewById(R.id.view_map_btn);
	       btnAddFavorite = (ImageView)findViewById(R.id.add_favorite_btn);
	       btnReportProblem = (ImageView)findViewById(R.id.report_problem_btn);
	       ivIcon = (ImageView)findViewById(R.id.icon);
	       txTitle = (TextView)findViewById(R.id.title_text);
	       txDescription = (TextView)findViewById(R.id.description_text);
	       txProvider = (TextView)findViewById(R.id.provider_text);
	       txAddress = (TextView)findViewById(R.id.address_text);
	       txKind = (TextView)findViewById(R.id.category_text);
	       txPhoneNumber = (TextView)findViewById(R.id.phonenumber_text);
	       txDiscountInfo = (TextView)findViewById(R.id.discount_text);
	       llDiscountInfoGroup = (LinearLayout)findViewById(R.id.discount_info_group);
	       
	       // The three touch listeners only swap the pressed and normal images and return false,
	       // so the click listeners set below still receive the tap.
	       btnViewMap.setOnTouchListener(new View.OnTouchListener() {                              
	               public boolean onTouch(View v, MotionEvent event) { 
	                   if(event.getAction() == MotionEvent.ACTION_DOWN) {
	                          btnViewMap.setImageResource(R.drawable.hotspot_btn_01_press); 
	                     }                                                            
	                     if(event.getAction() == MotionEvent.ACTION_UP) { 
	                          btnViewMap.setImageResource(R.drawable.hotspot_btn_01_nor); 
	                     }                   
	                 return false;
	               }   
	       });
	       btnAddFavorite.setOnTouchListener(new View.OnTouchListener() {                              
               public boolean onTouch(View v, MotionEvent event) { 
                   if(event.getAction() == MotionEvent.ACTION_DOWN) {
                          btnAddFavorite.setImageResource(R.drawable.hotspot_btn_02_press); 
                     }                                                            
                     if(event.getAction() == MotionEvent.ACTION_UP) { 
                          btnAddFavorite.setImageResource(R.drawable.hotspot_btn_02_nor); 
                     }                   
                 return false;
               }   
	       });
	       btnAddFavorite.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v){
					// A return value of -1 from insertData is treated as an entry that is already
					// saved; any other value is treated as a new favorite.
					if(FavoriteDatabase.instance().insertData((POIData)getIntent().getSerializableExtra("POIData")) != -1)
						Toast.makeText(Scr_ZoneDetail.this, "즐겨찾기에 추가되었습니다.", Toast.LENGTH_SHORT).show();
					else {
						Toast.makeText(Scr_ZoneDetail.this, "이미 저장된 즐겨찾기입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});
	       btnReportProblem.setOnTouchListener(new View.OnTouchListener() {                              
               public boolean onTouch(View v, MotionEvent event) { 
                   if(event.getAction() == MotionEvent.ACTION_DOWN) {
                          btnReportProblem.setImageResource(R.drawable.hotspot_btn_03_press); 
                     }                                                            
                     if(event.getAction() == MotionEvent.ACTION_UP) { 
                          btnReportProblem.setImageResource(R.drawable.hotspot_btn_03_nor); 
                     }                    
                 return false;
               }   
	       });
	       btnViewMap.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                     Intent intent = new Intent(Scr_ZoneDetail.this, Scr_ZoneMap.class);
                    intent.putExtra("POIData", 
                              			getIntent().getSerializableExtra("POIData"));
                     startActivity(intent);
                   }
			});
	       btnReportProblem.setOnClickListener( new View.OnClickListener(){
	    	   public void onClick(View v){
  	       		// Calendar.MONTH counts from zero, hence the +1, so the value matches the
  	       		// one-based months in the tables below.
  	       		Calendar now = Calendar.getInstance();
				int y = now.get(now.YEAR);
				int m = now.get(now.MONTH) + 1;
				int d = now.get(now.DATE);

				// maintenance days on which problem reporting is unavailable
				int[]	alert_y = {2011, 2011, 2011, 2011, 2011};
				int[]	alert_m = {9, 10, 10, 10, 10};
				int[]	alert_d = {30, 1, 2, 3, 4};
				// The three arrays are read in parallel, each index being one day. A match with
				// today shows a closable notice, and alert_found then keeps the report screen from
				// opening.
				boolean alert_found = false;
				for(int i=0;i<alert_y.length;i++){
					if(	y==alert_y[i] &&
						m==alert_m[i] &&
						d==alert_d[i]	){
						AlertDialog.Builder ab = new AlertDialog.Builder(Scr_ZoneDetail.this);
						ab.setMessage("고객센터 시스템 업그레이드중입니다. 10월5일부터 재개될 예정이오니 양해 부탁드립니다.");
						ab.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
					   	    	public void onClick(DialogInterface dialog, int which) {
					   	    		dialog.dismiss();	   	    		
					   	    	}
						});
						ab.show();
						alert_found = true;
					}
				}
				if(alert_found == false){
					Intent intent = new Intent(Scr_ZoneDetail.this, Scr_ReportProblemList.class);      
				    intent.putExtra("POIData", 
		          			getIntent().getSerializableExtra("POIData"));
				    startActivity(intent);
				}
			}
		});	
		
		txPhoneNumber.setOnClickListener( new View.OnClickListener(){
	    	   public void onClick(View v){
	 	       	// Builds a tel: URI from the shown text; ACTION_CALL dials it directly instead of
	 	       	// opening the dialer first, which requires the CALL_PHONE permission.
	 	       	String url = String.format("tel:%s", txPhoneNumber.getText());
	 	       	startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));			
			}
		});			
		
	    // Runs after all listeners are set; fillData reads the extra itself through getIntent().
	    fillData(getIntent());
	}

	    /**
	     * Values equal to the text "null" are treated like missing ones, so those fields show
	     * empty or stay hidden. The description line shows the record's URL.
	     */
	    private void fillData(Intent intent){
	        POIData d = (POIData)getIntent().getSerializableExtra("POIData");
	        
	        setBrandIcon(d.getUrl());
	        txTitle.setText(d.getName());
	        if(d.getUrl() != null && !d.getUrl().equals("null"))
	        	txDescription.setText(d.getUrl());
	        else 
	        	txDescription.setText("");
	       
	        txProvider.setText(d.getProvider());
	        txAddress.setText(d.getLong_address());
	        txKind.setText(d.getKind());
	       
	        if(d.getPhone() != null && !d.getPhone().equals("") && !d.getPhone().equals("null")){
	            txPhoneNumber.setText(d.getPhone());
	            txPhoneNumber.setVisibility(View.VISIBLE);
	        }
	        else {
	            // INVISIBLE hides the number but keeps its space in the layout.
	            txPhoneNumber.setVisibility(View.INVISIBLE);
	        }
	       
	        // Joins the two discount texts with a line break only when both exist: "A" and "B"
	        // give "A\nB", and B alone gives "B". An empty result hides the whole discount group.
	        StringBuffer sb = new StringBuffer();
	        
	        //T멤버십 할인 및 제휴사
	        if(d.getTMembershipSale() != null && !d.getTMembershipSale().equals("") && !d.getTMembershipSale().equals("null")){
	                sb.append(d.getTMembershipSale());
	        }
	        
	        //T멤버십 캐시백 이벤트
	        if(d.getTMembershipCashbackSale()!= null && !d.getTMembershipCashbackSale().equals("") && !d.getTMembershipCashbackSale().equals("null")){
	        	if( sb.length() > 0 )
	        		sb.append("\n");
	                sb.append(d.getTMembershipCashbackSale());
	        }
	        txDiscountInfo.setText(sb.toString());
	        if( sb.length() > 0 )
	                llDiscountInfoGroup.setVisibility(View.VISIBLE);
	        else
	                llDiscountInfoGroup.setVisibility(View.INVISIBLE);
	    }
	    
	    /**
	     * Maps the URL to an icon file name and loads brand/<name> from the assets as a drawable.
	     * With no match, or when the file cannot be opened, the icon keeps what the layout gave
	     * it.
	     */
	    private void setBrandIcon(String url){
	    	String filename = BrandManager.instance().findIconFilenameByUrl(url);
	    	if(filename != null){
	    		String strPath = String.format("brand/%s", filename);
	    		AssetManager am = getResources().getAssets();
	    		try {
					InputStream in = am.open(strPath);
					Drawable d = Drawable.createFromStream(in, null);
					in.close();
					ivIcon.setImageDrawable(d);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
}
