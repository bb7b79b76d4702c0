/*
 * Shows a full-screen landing screen of recommended apps: a cover flow, three list pages (family,
 * popular, developer), an information page and a share page, switched by toggling the visibility
 * of sibling layouts. Category and tab buttons clear an AppInfoAdapter and send a paged request
 * through HttpCommunicator with a string tag. onHttpResponseReceived dispatches on that tag to
 * parsers that fill the adapter, queue downloads for icon files not yet on disk and register each
 * entry with AppInfoManager. The static running flag is set in onCreate and cleared only in
 * finishAcppMain, which both the close button and the back key call.
 */
package com.weldano.acpp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcppMainActivity extends Activity implements AdapterView.OnItemSelectedListener, HttpResponseListener {
    /**
     * Becomes true in onCreate and false only in finishAcppMain, so a finish that does not go
     * through that method leaves it true.
     */
    public static boolean running = false;
	
	View frMain;
	// Information Views
	TextView tvTitle;
	ImageView ivHome;
	ImageView ivInfo;
	ImageView ivClose;	
	
	// 카테고리 버튼
	LinearLayout frButtons;
	TextView btButton1;
	TextView btButton2;
	TextView btButton3;
	TextView btButton4;
	
	// 페이지 레이아웃
	RelativeLayout frTodayRecommanded;
	LinearLayout frFamilyRecommanded;
	LinearLayout frDeveloperRecommanded;
	LinearLayout frPopularRecommanded;
	RelativeLayout frInformation;
	RelativeLayout frShare;
	
	// 오늘의 추천앱
	ImageView ivPageIndicator;	
	CoverFlow coverFlow;
	CoverFlowAdapter coverFlowAdapter;
	
	// 목록
	AppInfoAdapter adtFamily;	
	AppInfoAdapter adtDeveloper;
	AppInfoAdapter adtPopular;
	
	ListView lvFamily;
	ListView lvDeveloper;
	ListView lvPopular;

	// 인기앱 탭
	TextView btPopularToday;
	TextView btPopularWeekly;
	TextView btPopularMonthly;
	ImageView ivTabLine1;
	ImageView ivTabLine2;
	
	// 공유
	Button   btShareShare;
	Button   btShareEpilogue;
	
	/**
	 * Every request and download sent by this activity shares this handler and communicator; each
	 * request carries the handler and this activity as its listener.
	 */
	Handler handler = new Handler();
	HttpCommunicator httpClient = new HttpCommunicator();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager wm = getWindowManager();
		// Display size goes into the AppConf globals, and a side of 480 pixels or less counts as
		// low; a 480x800 display gives lowWidth true and lowHeight false.
		AppConf.displayWidth  = wm.getDefaultDisplay().getWidth();
		AppConf.displayHeight = wm.getDefaultDisplay().getHeight();
		if (wm.getDefaultDisplay().getWidth() > 480)
			AppConf.lowWidth = false;
		else
			AppConf.lowWidth = true;
		
		if (wm.getDefaultDisplay().getHeight() > 480)
			AppConf.lowHeight = false;
		else
			AppConf.lowHeight = true;
		
		Log.d("ACPP", "lowWidth=" + AppConf.lowWidth);
		Log.d("ACPP", "lowHeight=" + AppConf.lowHeight);		
		
	    super.onCreate(savedInstanceState);

	    running = true;
	    
	    this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
	    // Fullscreen설정
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // 배경 흐림 설정
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        // The content view comes from ViewBuilder, and every findViewById below depends on the
        // AppResources ids it assigns, so it must be set before those lookups.
        frMain = ViewBuilder.build(this, AppResources.layout.main);
	    setContentView(frMain);
	    
	    // 로그작성
	    int log_type = getIntent().getIntExtra("pre_log_type", 0);
	    // An absent pre_log_type extra reads as 0, and 0 means no entry is written.
	    if(log_type != 0) {
	    	LogWriter.instance().write(log_type, null, 0L);
	    }
	    
	    tvTitle = (TextView)findViewById(AppResources.id.tvTitle);
	    ivHome  = (ImageView)findViewById(AppResources.id.btHome);
	    ivInfo  = (ImageView)findViewById(AppResources.id.btInfo);
	    ivClose = (ImageView)findViewById(AppResources.id.btClose);

	    frTodayRecommanded = (RelativeLayout)findViewById(AppResources.id.frTodayRecommanded);
	    frFamilyRecommanded = (LinearLayout)findViewById(AppResources.id.frFamilyRecommanded);	    
	    frDeveloperRecommanded = (LinearLayout)findViewById(AppResources.id.frDeveloperRecommanded);
	    frPopularRecommanded = (LinearLayout)findViewById(AppResources.id.frPopularRecommanded);
	    frInformation = (RelativeLayout)findViewById(AppResources.id.frInformation);
	    frShare = (RelativeLayout)findViewById(AppResources.id.frShare);
	    
	    frTodayRecommanded.setVisibility(View.VISIBLE);
	    
	    ivPageIndicator = (ImageView)findViewById(AppResources.id.ivPageIndicator);	    
	    lvFamily = (ListView)findViewById(AppResources.id.lvFamily);	    
	    lvDeveloper = (ListView)findViewById(AppResources.id.lvDeveloper);
	    lvPopular = (ListView)findViewById(AppResources.id.lvPopular);
	    
	    frButtons = (LinearLayout)findViewById(AppResources.id.frButtons);
	    btButton1 = (TextView)findViewById(AppResources.id.btBottom1);
	    btButton2 = (TextView)findViewById(AppResources.id.btBottom2);
	    btButton3 = (TextView)findViewById(AppResources.id.btBottom3);
	    btButton4 = (TextView)findViewById(AppResources.id.btBottom4);
	    
	    btShareShare = (Button)findViewById(AppResources.id.btShareShare);
	    btShareEpilogue = (Button)findViewById(AppResources.id.btShareEpilogue);
	    
        // Each category button shows exactly one of the six page layouts, copies its own label
        // into the title, shows Home, hides Info and reloads that page's data from page 1.
        btButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvTitle.setText(btButton1.getText());
				frTodayRecommanded.setVisibility(View.INVISIBLE);
				frFamilyRecommanded.setVisibility(View.VISIBLE);
				frPopularRecommanded.setVisibility(View.INVISIBLE);
				frDeveloperRecommanded.setVisibility(View.INVISIBLE);
				frInformation.setVisibility(View.INVISIBLE);
				frShare.setVisibility(View.INVISIBLE);										

				ivHome.setVisibility(View.VISIBLE);
				ivInfo.setVisibility(View.INVISIBLE);
				frButtons.setVisibility(View.VISIBLE);
				
				initFamilyAdapter();
			}
        	
        });

        // Button 2 opens the popular page; initPopularAdapter always reloads through the today
        // ranking.
        btButton2.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				tvTitle.setText(btButton2.getText());
				frTodayRecommanded.setVisibility(View.INVISIBLE);
				frFamilyRecommanded.setVisibility(View.INVISIBLE);				
				frPopularRecommanded.setVisibility(View.VISIBLE);
				frDeveloperRecommanded.setVisibility(View.INVISIBLE);
				frInformation.setVisibility(View.INVISIBLE);	
				frShare.setVisibility(View.INVISIBLE);
				
				ivHome.setVisibility(View.VISIBLE);
				ivInfo.setVisibility(View.INVISIBLE);					
				frButtons.setVisibility(View.VISIBLE);
				
				initPopularAdapter();
			}
        });
               
        // Button 3 opens the developer page; initDeveloperAdapter clears the three fixed entries
        // added in initListView before its request.
        btButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvTitle.setText(btButton3.getText());
				frTodayRecommanded.setVisibility(View.INVISIBLE);
				frFamilyRecommanded.setVisibility(View.INVISIBLE);				
				frPopularRecommanded.setVisibility(View.INVISIBLE);
				frDeveloperRecommanded.setVisibility(View.VISIBLE);
				frInformation.setVisibility(View.INVISIBLE);
				frShare.setVisibility(View.INVISIBLE);
				
				ivHome.setVisibility(View.VISIBLE);
				ivInfo.setVisibility(View.INVISIBLE);		
				frButtons.setVisibility(View.VISIBLE);				
				
				initDeveloperAdapter();
			}        	
        });
        
        // Button 4 opens the share page; initShareInfo requests this app's own details, which
        // fillMyAppInfo writes into the page once the response arrives.
        btButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvTitle.setText(btButton4.getText());
				frTodayRecommanded.setVisibility(View.INVISIBLE);
				frFamilyRecommanded.setVisibility(View.INVISIBLE);				
				frPopularRecommanded.setVisibility(View.INVISIBLE);
				frDeveloperRecommanded.setVisibility(View.INVISIBLE);
				frInformation.setVisibility(View.INVISIBLE);
				frShare.setVisibility(View.VISIBLE);
				
				ivHome.setVisibility(View.VISIBLE);
				ivInfo.setVisibility(View.INVISIBLE);		
				frButtons.setVisibility(View.VISIBLE);
				
				initShareInfo();
			}
        });
        
        
        // 오늘의 추천앱 버튼
        ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home returns to the cover flow page without any request, because the cover flow
				// adapter is built once in initCoverFlow.
				tvTitle.setText("오늘의 추천 어플");
				frTodayRecommanded.setVisibility(View.VISIBLE);
				frFamilyRecommanded.setVisibility(View.INVISIBLE);				
				frPopularRecommanded.setVisibility(View.INVISIBLE);
				frDeveloperRecommanded.setVisibility(View.INVISIBLE);
				frInformation.setVisibility(View.INVISIBLE);
				frShare.setVisibility(View.INVISIBLE);				

				ivHome.setVisibility(View.INVISIBLE);
				ivInfo.setVisibility(View.VISIBLE);				
				frButtons.setVisibility(View.VISIBLE);
			}        	
        });
        // 오늘의 추천앱 버튼 - 최초 실행시점에서 Today reconmmanded페이지를 보여주고 있음
        ivHome.setVisibility(View.INVISIBLE);
        
        // 정보버튼
        ivInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The information page hides the category bar with GONE rather than INVISIBLE, so
				// the bar also gives up its space; the other handlers set it back to VISIBLE.
				tvTitle.setText("정보");
				frButtons.setVisibility(View.GONE);
				frTodayRecommanded.setVisibility(View.INVISIBLE);
				frFamilyRecommanded.setVisibility(View.INVISIBLE);				
				frPopularRecommanded.setVisibility(View.INVISIBLE);
				frDeveloperRecommanded.setVisibility(View.INVISIBLE);
				frShare.setVisibility(View.INVISIBLE);
				frInformation.setVisibility(View.VISIBLE);
				frInformation.setBackgroundDrawable(DrawableCacheManager.instance().getFromResource("main_bg.png"));

				ivHome.setVisibility(View.VISIBLE);
				ivInfo.setVisibility(View.INVISIBLE);				
			}        	
        });
        
        // Initial state matches what the Home handler sets: today page shown, Home hidden, Info
        // visible.
        ivInfo.setVisibility(View.VISIBLE);
        
        // 종료버튼
        ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAcppMain();
			}        	
        });
        
        btPopularToday = (TextView)findViewById(AppResources.id.btToday);
        btPopularWeekly = (TextView)findViewById(AppResources.id.btWeekly);
        btPopularMonthly = (TextView)findViewById(AppResources.id.btMonthly);
        
        ivTabLine1 = (ImageView)findViewById(AppResources.id.ivTabLine1);
        ivTabLine2 = (ImageView)findViewById(AppResources.id.ivTabLine2);
        
        // Today starts as the selected tab; colour 0x2b6873 marks the selected tab and 0x454545
        // the others.
        btPopularToday.setSelected(true);
        
        ivTabLine1.setVisibility(View.INVISIBLE);
        ivTabLine2.setVisibility(View.VISIBLE);
        
	    btPopularToday.setTextColor(Color.rgb(0x2b, 0x68, 0x73));
	    
	    btPopularToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    btPopularToday.setSelected(true);
			    btPopularWeekly.setSelected(false);
			    btPopularMonthly.setSelected(false);

			    ivTabLine1.setVisibility(View.INVISIBLE);
		        ivTabLine2.setVisibility(View.VISIBLE);
			    
			    btPopularToday.setTextColor(Color.rgb(0x2b, 0x68, 0x73));
			    btPopularWeekly.setTextColor(Color.rgb(0x45, 0x45, 0x45));
			    btPopularMonthly.setTextColor(Color.rgb(0x45, 0x45, 0x45));
			    
			    initPopularTodayAdapter();
			}        	
        });

	    btPopularWeekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    btPopularToday.setSelected(false);
			    btPopularWeekly.setSelected(true);
			    btPopularMonthly.setSelected(false);
			    
			    ivTabLine1.setVisibility(View.INVISIBLE);
		        ivTabLine2.setVisibility(View.INVISIBLE);
			    
		        btPopularToday.setTextColor(Color.rgb(0x45, 0x45, 0x45));
			    btPopularWeekly.setTextColor(Color.rgb(0x2b, 0x68, 0x73));
			    btPopularMonthly.setTextColor(Color.rgb(0x45, 0x45, 0x45));
			    
			    initPopularWeeklyAdapter();
			}        	
        });

        btPopularMonthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    btPopularToday.setSelected(false);
			    btPopularWeekly.setSelected(false);
			    btPopularMonthly.setSelected(true);
			    
			    ivTabLine1.setVisibility(View.VISIBLE);
		        ivTabLine2.setVisibility(View.INVISIBLE);
			    
		        btPopularToday.setTextColor(Color.rgb(0x45, 0x45, 0x45));
			    btPopularWeekly.setTextColor(Color.rgb(0x45, 0x45, 0x45));
			    btPopularMonthly.setTextColor(Color.rgb(0x2b, 0x68, 0x73));
			    
			    initPopularMonthlyAdapter();
			}        	
        });
        
        btShareShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own app info exists only after a getMyAppInfo response was stored by putMyInfo,
				// so before the share page has loaded a tap does nothing.
				AppInfo ai = AppInfoManager.instance().getMyInfo();
				// 내 앱 정보를 아직 받지 못한 경우
				if (ai == null)
					return;
				// Builds a plain-text ACTION_SEND carrying the app name, description and a store
				// link made from its pid, and lets the user pick the target through a chooser.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
		        shareIntent.setType("text/plain");
		        String subject = String.format("%s 어플을 추천합니다.", ai.name);
		        String tlink = String.format("http://m.tstore.co.kr/userpoc/mp.jsp?pid=%s", ai.pid);
		        String body = String.format("%s 어플을 추천합니다.\n%s\n다운로드하기 %s", ai.name, ai.description, tlink);
		         
		        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
		        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body); 
		        startActivity(Intent.createChooser(shareIntent, "어플 공유"));
			}        	
        });
        
        btShareEpilogue.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				// Opens the warning screen for this client's own pid with empty package and
				// product names and no msg extra, unlike the item launches.
				Intent intent = new Intent(AcppMainActivity.this, TStoreWarningActivity.class);
				intent.putExtra("pid", AcppClient.instance().getPid());
				intent.putExtra("package_name", "");
				intent.putExtra("product_name", "");
				intent.putExtra("market", "T Store");
				startActivity(intent);
			}
        });
        
        // An absent start_app_index reads as 0; the value is passed minus one, so index 1 becomes
        // start selection 0 and a missing extra becomes -1.
        int start = getIntent().getIntExtra("start_app_index", 0);
        initCoverFlow(start - 1);
        initListView();
        
        // The open broadcast is sent only after all views, adapters and listeners are in place.
        Intent i = new Intent("com.weldano.acpp.action.AcppMainOpen");
        sendBroadcast(i);        
	}
	
	

	@Override
	protected void onDestroy() {
		// Releases the drawables cached through DrawableCacheManager by getFromResource and
		// getFromFile.
		DrawableCacheManager.instance().release();
		super.onDestroy();
	}

	/**
	 * Tagged getMyAppInfo so process_getMyAppInfo handles the reply; the cancelable progress
	 * dialog travels with the request and is dismissed in onHttpResponseReceived.
	 */
	protected void initShareInfo() {
		String url = String.format(
				"%s/getMyAppInfo.jsp?key=%s",
				AppConf.baseUrl, AcppClient.instance().getKey());
	    
	    httpClient.sendRequest(url, handler, this, "getMyAppInfo", 
				ProgressDialog.show(this, null, "정보 받아오는 중...", true, true) );
	}
	
	/**
	 * Spacing of -100 makes neighbouring covers overlap, and the animation lasts 2000 ms.
	 */
	private void initCoverFlow(int start) {
		coverFlow = new CoverFlow(this);
	    coverFlowAdapter = new CoverFlowAdapter(this);
	    coverFlow.setAdapter(coverFlowAdapter);
	    coverFlow.setSpacing(-100);
	    coverFlow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);	    
        coverFlow.setStartSelection(start);
        
        // 애니메이션의 시간(duration)을 설정한다.
        coverFlow.setAnimationDuration(2*1000);

        // Fixed height of 293 pixels, full width, anchored to the bottom centre of the page.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 293);
	    if(AppConf.lowHeight == true) {
	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	    } else {
	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	    }
	    // Inserted at child index 0, so the cover flow is drawn beneath the page's other children,
	    // such as the page indicator.
	    frTodayRecommanded.addView(coverFlow, 0, lp);
	    
	    // Selection changes go to onItemSelected, which updates the page indicator.
	    coverFlow.setOnItemSelectedListener(this);
	    
	    coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens the warning screen with the item's pid, package, name and market; a
				// null item is ignored.
				AppInfo ai = coverFlowAdapter.getItem(position);
				if (ai != null) {
					Intent intent = new Intent(AcppMainActivity.this, TStoreWarningActivity.class);
					intent.putExtra("pid", ai.pid);
					intent.putExtra("package_name", ai.package_name);
					intent.putExtra("product_name", ai.name);
					intent.putExtra("market", ai.market);
					intent.putExtra("msg", ResourceManager.instance().getString(AppResources.string.tstore_msg2));
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Family uses listType 2 and developer 6; the popular listType is set later by each tab (3, 4
	 * or 5). Only family and popular get the bottom more and top controls.
	 */
	private void initListView() {
		// 가족 앱 목록
		adtFamily = new AppInfoAdapter(this);
		adtFamily.listType = 2;
	    lvFamily.setAdapter(adtFamily);

	    adtFamily.addBottomCtl();
	    adtFamily.setMoreBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMoreFamilyAdapter();
			}
        	
        });

	    adtFamily.setTopBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvFamily.setSelection(0);
			}
        	
        });
	    
	    adtFamily.setDownloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download button's tag holds the pid; if the adapter has no entry for it,
				// package, product name and market go out as empty strings while the pid is still
				// sent.
				String pid = (String)v.getTag();				
	        	AppInfo ai = adtFamily.getAppInfoByPid(pid);

	        	String pn = "";
	        	if(ai != null)
	        		pn = ai.package_name;
	        	
	        	String s = "";
	        	if(ai != null)
	        		s = ai.market;
	        	
				Intent intent = new Intent(AcppMainActivity.this, TStoreWarningActivity.class);
	            intent.putExtra("pid", pid);
	            intent.putExtra("package_name", pn);
	            intent.putExtra("product_name", ai != null ? ai.name : "");
	            intent.putExtra("market", s);
	            intent.putExtra("msg", ResourceManager.instance().getString(AppResources.string.tstore_msg2));
	            startActivity(intent);
			}
        	
        });	    
		
	    adtFamily.notifyDataSetChanged();

	    // 개발자 추천 앱 목록
	    adtDeveloper = new AppInfoAdapter(this);
	    adtDeveloper.listType = 6;
	    lvDeveloper.setAdapter(adtDeveloper);
	    // Three fixed entries sharing one icon URL, shown until the developer page is loaded.
	    adtDeveloper.add(new AppInfo(
	    		"p1", "D1", 
	    		"Application D1", 
	    		"http://203.0.113.10:9081/acpp/api/icon/92d59138-a2c2-4a3f-bccb-b2b04638d544.png"));
	    adtDeveloper.add(new AppInfo(
	    		"p2", "D2", 
	    		"Application D2", 
	    		"http://203.0.113.10:9081/acpp/api/icon/92d59138-a2c2-4a3f-bccb-b2b04638d544.png"));
	    adtDeveloper.add(new AppInfo(
	    		"p3", "D3", 
	    		"Application D3", 
	    		"http://203.0.113.10:9081/acpp/api/icon/92d59138-a2c2-4a3f-bccb-b2b04638d544.png"));
	    adtDeveloper.setDownloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pid = (String)v.getTag();				
	        	AppInfo ai = adtDeveloper.getAppInfoByPid(pid);

	        	String pn = "";
	        	if(ai != null)
	        		pn = ai.package_name;
	        	
	        	String s = "";
	        	if(ai != null)
	        		s = ai.market;
	        	
				Intent intent = new Intent(AcppMainActivity.this, TStoreWarningActivity.class);
	            intent.putExtra("pid", pid);
	            intent.putExtra("package_name", pn);
	            intent.putExtra("product_name", ai != null ? ai.name : "");
	            intent.putExtra("market", s);
	            intent.putExtra("msg", ResourceManager.instance().getString(AppResources.string.tstore_msg2));
	            startActivity(intent);
			}
        	
        });
	    adtDeveloper.notifyDataSetChanged();
	    
	    // 인기 앱 목록
	    adtPopular = new AppInfoAdapter(this);	    
	    lvPopular.setAdapter(adtPopular);
	    adtPopular.addBottomCtl();
	    adtPopular.setMoreBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMorePopularAdapter();
			}
        	
        });

	    adtPopular.setTopBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvPopular.setSelection(0);
			}
        	
        });
	    
	    adtPopular.setDownloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pid = (String)v.getTag();				
	        	AppInfo ai = adtPopular.getAppInfoByPid(pid);

	        	String pn = "";
	        	if(ai != null)
	        		pn = ai.package_name;
	        	
	        	String s = "";
	        	if(ai != null)
	        		s = ai.market;
	        	
				Intent intent = new Intent(AcppMainActivity.this, TStoreWarningActivity.class);
	            intent.putExtra("pid", pid);
	            intent.putExtra("package_name", pn);
	            intent.putExtra("product_name", ai != null ? ai.name : "");
	            intent.putExtra("market", s);
	            intent.putExtra("msg", ResourceManager.instance().getString(AppResources.string.tstore_msg2));
	            startActivity(intent);
			}
        	
        });	    
	    adtPopular.notifyDataSetChanged();	    
	}
	
	/**
	 * The hide entry is logged before finish, and the running flag is cleared after it.
	 */
	private void finishAcppMain() {
	    // 로그 기록
		LogWriter.instance().write(LogWriter.TYPE_PLATFORM_LANDING_HIDE, null, 0L);
        
        finish();
        running = false;
	}
	
	// ACPP family
	protected void initFamilyAdapter() {
		// The family list always restarts at page 1 with 5 items after clearing.
		adtFamily.clear();
		sendHttpRequest(AppConf.APPLIST_FAMILY, 1, 5, "APPLIST_FAMILY");
	}
	
	protected void getMoreFamilyAdapter() {
		// The next page comes from currentPage, which process_getAppList copies from the server's
		// page_num: after page 2 this asks for page 3, and since nothing is cleared the items are
		// appended.
		int page_num = adtFamily.currentPage + 1;
		sendHttpRequest(AppConf.APPLIST_FAMILY, page_num, 5, "APPLIST_FAMILY");			
	}	

	// ACPP Developer : Recommended by Developer
	protected void initDeveloperAdapter() {
		adtDeveloper.clear();
		sendHttpRequest(AppConf.APPLIST_DEVELOPER, 1, 5, "APPLIST_DEVELOPER");	
	}
	
	// ACPP Popular
	protected void initPopularAdapter() {
		initPopularTodayAdapter();
	}

	protected void getMorePopularAdapter() {
		// The adapter's listType (3, 4 or 5, as the tab initializers set it) is sent as the type
		// parameter with the page size from the last response; the APPLIST_POPULAR tag routes the
		// reply to the same adapter.
		int type = adtPopular.listType;
		int page_num = adtPopular.currentPage + 1;
		int page_size = adtPopular.pageSize;
		
		sendHttpRequest(type, page_num, page_size, "APPLIST_POPULAR");			
	}	

	private void initPopularTodayAdapter() {
		// Scrolls to the top, clears the list and sets listType before the request, so a later
		// more click asks for the same ranking.
		lvPopular.setSelection(0);
		adtPopular.clear();				
		adtPopular.listType = 3;
		sendHttpRequest(AppConf.APPLIST_POPULAR_DAY, 1, 5, "APPLIST_POPULAR_DAY");				
	}
	
	private void initPopularWeeklyAdapter() {
		lvPopular.setSelection(0);
		adtPopular.clear();		
		adtPopular.listType = 4;
		sendHttpRequest(AppConf.APPLIST_POPULAR_WEEK, 1, 5, "APPLIST_POPULAR_WEEK");		
	}
	
	private void initPopularMonthlyAdapter() {
		lvPopular.setSelection(0);
		adtPopular.clear();		
		adtPopular.listType = 5;
		sendHttpRequest(AppConf.APPLIST_POPULAR_MONTH, 1, 5, "APPLIST_POPULAR_MONTH");					
	}	

	// ----------------------------------------------------------------
	//  File Download
	// ----------------------------------------------------------------
	private void checkFileExistAndDownload(String filename, String url) {
	    // A null filename queues nothing, and an existing file is skipped, so each path is
	    // downloaded once; the downloadIcon tag matches no branch in onHttpResponseReceived, so a
	    // finished download changes no view here.
	    if(filename != null) {
		    File f = new File(filename);
		    if(!f.exists()) {
		    	httpClient.sendDownloadRequest(url, filename, handler, this, "downloadIcon");	
		    }
	    }
	}
	
	// ----------------------------------------------------------------
	//  HTTP API 
	// ----------------------------------------------------------------
	protected void sendHttpRequest(int type, int page_num, int page_size, String tag) {
		// For type 3, page 2 and size 5 the query ends with type=3&page_num=2&page_size=5; the key
		// comes from AcppClient.
		String url = String.format(
				"%s/getAppList.jsp?key=%s&type=%d&page_num=%d&page_size=%d",
				AppConf.baseUrl, AcppClient.instance().getKey(), type, page_num, page_size);
	    
	    httpClient.sendRequest(url, handler, this, tag, 
				ProgressDialog.show(this, null, "정보 받아오는 중...", true, true) );
	}

	/**
	 * Asks for one app by pid, adding the client key and mdn; the getAppInfo tag routes the reply
	 * to process_getAppInfo.
	 */
	protected void sendHttpRequest_AppInfo(String pid) {
		String url = String.format(
				"%s/getAppInfo.jsp?key=%s&mdn=%s&app_pid=%s",
				AppConf.baseUrl, AcppClient.instance().getKey(), AcppClient.instance().getMdn(), pid);
	    	    
	    httpClient.sendRequest(url, handler, this, "getAppInfo", 
				ProgressDialog.show(this, null, "정보 받아오는 중...", true, true) );	    
	}

	/**
	 * Copies source into a new ARGB_8888 bitmap of the same size, clipped to a circle centred at
	 * (w/2, h/2) with radius w/2; pixels outside stay transparent. REPLACE makes the circle the
	 * whole clip, dropping the earlier empty-path clip. For 100x60 the radius 50 exceeds the
	 * half-height 30, so only the sides are rounded.
	 */
	public Bitmap roundBitmap(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();
		Bitmap rounder = Bitmap.createBitmap(w, h,  Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounder);
		Path mPath = new Path();
		BitmapDrawable drawable = new BitmapDrawable(source);
		drawable.setBounds(0, 0, w, h);
		canvas.translate(0, 0);
		mPath.reset();
		canvas.clipPath(mPath);
		mPath.addCircle(w/2, h/2, w/2, Path.Direction.CCW);
		canvas.clipPath(mPath, Region.Op.REPLACE);
		drawable.draw(canvas);
		return(rounder);	
	}
	
	// ----------------------------------------------------------------
	//  Coverflow Callback Functions 
	// ----------------------------------------------------------------
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Converts the gallery position with getRealPosition, then p % 5 picks one of five
		// indicator images: 7 gives 2, the third image. A negative p gives a negative remainder,
		// matches no case and leaves the indicator unchanged.
		int p = coverFlowAdapter.getRealPosition(position);
		
		switch(p % 5) {
		case 0:
			ivPageIndicator.setImageDrawable(DrawableCacheManager.instance().getFromResource("coverflow_page_sign01.png"));
			break;
		case 1:
			ivPageIndicator.setImageDrawable(DrawableCacheManager.instance().getFromResource("coverflow_page_sign02.png"));
			break;
		case 2:
			ivPageIndicator.setImageDrawable(DrawableCacheManager.instance().getFromResource("coverflow_page_sign03.png"));
			break;
		case 3:
			ivPageIndicator.setImageDrawable(DrawableCacheManager.instance().getFromResource("coverflow_page_sign04.png"));
			break;
		case 4:
			ivPageIndicator.setImageDrawable(DrawableCacheManager.instance().getFromResource("coverflow_page_sign05.png"));
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// ----------------------------------------------------------------
	//  HttpClient Callback Functions 
	// ----------------------------------------------------------------
	@Override
	public void onHttpException(HC_HttpRequest req, HC_HttpResponse res) {
		// Only prints the stack trace; adapters and views stay as they were.
		if(res.exception != null) {
			res.exception.printStackTrace();
		}
	}

	@Override
	public void onHttpResponseReceived(HC_HttpRequest req, HC_HttpResponse res) {
		// The dialog is dismissed first for every response, whatever its status code.
		if(req.progress_dialog != null)
			req.progress_dialog.dismiss();
		
		// Responses other than 200 are dropped. Each request has one tag, so at most one branch
		// runs.
		if(res.code == 200) {
			if(req.tag.equals("APPLIST_POPULAR"))
				    process_getAppList(res.contents, adtPopular);
			if(req.tag.equals("APPLIST_POPULAR_DAY"))
			    process_getAppList(res.contents, adtPopular);
			if(req.tag.equals("APPLIST_POPULAR_WEEK"))
				process_getAppList(res.contents, adtPopular);
			if(req.tag.equals("APPLIST_POPULAR_MONTH"))
				process_getAppList(res.contents, adtPopular);
			if(req.tag.equals("APPLIST_FAMILY"))
				process_getAppList(res.contents, adtFamily);
			if(req.tag.equals("APPLIST_DEVELOPER"))
					process_getAppList(res.contents, adtDeveloper);
			if(req.tag.equals("getAppInfo"))
				process_getAppInfo(res.contents);
			if(req.tag.equals("getMyAppInfo"))
				process_getMyAppInfo(res.contents);			
		}
	}
	
	/**
	 * A status other than "OK" is ignored, and a missing key raises JSONException, which drops the
	 * whole response. On success the item gets icon file names under the download directory, both
	 * icons are queued, the item is stored, and the developer list is reloaded from page 1.
	 */
	private void process_getAppInfo(String contents) {
	    JSONObject obj;
		try {
			obj = new JSONObject(contents);
			String status = obj.getString("status");
		    if(status != null && status.equals("OK")) {
		    	JSONObject res_item = obj.getJSONObject("item");
		    	
		    	AppInfo ai = new AppInfo();
		    	ai.restore(res_item);
		    	ai.generateIconFilename(AcppClient.instance().getDownloadDir());
		        
		        // 아이콘 다운로드
		        checkFileExistAndDownload(ai.iconFilename, ai.iconUrl);
		    	// 큰아이콘 다운로드		        
		        checkFileExistAndDownload(ai.largeIconFilename, ai.largeIconUrl);
		        AppInfoManager.instance().put(ai);
		    	
			    initDeveloperAdapter();
		    }
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}
	
	private void process_getMyAppInfo(String contents) {
	    JSONObject obj;
		try {
			obj = new JSONObject(contents);
			String status = obj.getString("status");
		    if(status != null && status.equals("OK")) {
		    	JSONObject res_item = obj.getJSONObject("item");
		    	
		    	AppInfo ai = new AppInfo();
		    	ai.restore(res_item);
		    	ai.generateIconFilename(AcppClient.instance().getDownloadDir());
		        
		        // 아이콘 다운로드
		        checkFileExistAndDownload(ai.iconFilename, ai.iconUrl);
		    	// 큰아이콘 다운로드		        
		        checkFileExistAndDownload(ai.largeIconFilename, ai.largeIconUrl);
		        // Stored with putMyInfo so the share button can read it, then shown at once.
		        AppInfoManager.instance().putMyInfo(ai);
		    	
			    fillMyAppInfo();
		    }
		} catch (JSONException je) {
			je.printStackTrace();
		}		
	}	
	
	/**
	 * Does nothing until own info is stored. When getFromFile gives null, for example before the
	 * queued icon download finishes, the old background is kept.
	 */
	private void fillMyAppInfo() {
		AppInfo ai = AppInfoManager.instance().getMyInfo();
		if(ai != null) {
			View v = findViewById(AppResources.id.ivShareIcon);
			if(ai.iconFilename != null) {
				Drawable d = DrawableCacheManager.instance().getFromFile(ai.iconFilename);
				if(d != null) {
	                v.setBackgroundDrawable(d);            
				}
				v.invalidate();
			}
			
			TextView tv = (TextView)findViewById(AppResources.id.tvShareName);
			tv.setText(ai.name);
			TextView tv1 = (TextView)findViewById(AppResources.id.tvShareCategory);
			tv1.setText(ai.category);
			TextView tv2 = (TextView)findViewById(AppResources.id.tvSharePrice);
			tv2.setText(String.valueOf(ai.price));
			TextView tv3 = (TextView)findViewById(AppResources.id.tvShareUserGrade);
			tv3.setText(ai.userGrade);
			TextView tv4 = (TextView)findViewById(AppResources.id.tvShareCapacity);
			tv4.setText(String.valueOf(ai.getCapacityStr()));
			TextView tv5 = (TextView)findViewById(AppResources.id.tvShareDescription);
			tv5.setText(ai.description);
		}
	}
	
	/**
	 * Page fields are copied into the adapter before the loop because each item's index uses them:
	 * index = pageSize * (currentPage - 1) + i, so page_size 5, page_num 3 and i = 2 give 12.
	 * Items are only appended; clearing happens in the init methods.
	 */
	private void process_getAppList(String responseContents, AppInfoAdapter adp) {
	    JSONObject obj;
		try {
			obj = new JSONObject(responseContents);
			String status = obj.getString("status");
		    if(status != null && status.equals("OK")) {
		    	adp.pageSize = obj.getInt("page_size");
		    	adp.totalPage = obj.getInt("total_page");
		    	adp.currentPage = obj.getInt("page_num");
		    	JSONArray res_items = obj.getJSONArray("items");
		    	for(int i=0; i<res_items.length();++i) {
		    		AppInfo ai = new AppInfo();
		    		ai.restore(res_items.getJSONObject(i));
		    		ai.index = adp.pageSize * (adp.currentPage - 1) + i;
		    		adp.add(ai);

		    		// File names are set after adp.add on the same object, which the adapter shows
		    		// only at the notifyDataSetChanged after the loop.
		    		ai.generateIconFilename(AcppClient.instance().getDownloadDir());
			        
			        // 아이콘 다운로드
			        checkFileExistAndDownload(ai.iconFilename, ai.iconUrl);
			    	// 큰아이콘 다운로드		        
			        checkFileExistAndDownload(ai.largeIconFilename, ai.largeIconUrl);
			        AppInfoManager.instance().put(ai);		    		
		    	}
			    // A JSONException partway through the loop leaves the items added so far in the
			    // adapter but skips this refresh.
			    adp.notifyDataSetChanged();
		    }		    
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through finishAcppMain, so the hide entry is logged and the running flag
		// cleared, and the event is consumed; other keys get default handling.
		boolean res = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishAcppMain();
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return(res);
	}

}
