/*
 * Shows a fixed-size confirmation panel before sending the user to a store page for one product,
 * or skips the panel and goes straight to the store. onCreate reads the product and store details
 * from the launching intent, loads AppConf, and then either jumps through goMarket or wires the
 * close, OK and checkbox controls. goMarket opens a market details URI when the market is
 * "Android"; otherwise it calls showTstore, which logs the event, broadcasts a click and tries the
 * store app before falling back to a web page. The checkbox writes its skip flag back through
 * AppConf.save as soon as it changes.
 */
package com.weldano.acpp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class TStoreWarningActivity extends Activity {
	String pid;
	String package_name;
	String product_name;
	String market;
	String msg;
	
	TextView tvMsg;
	TextView tvCheckboxMsg;
	ImageView ivCheckbox;
	TextView tvClose;
	TextView tvOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		/* no title bar, fixed size panel */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The title feature has to be requested before setContentView, which the Android framework
	    // enforces. The panel is then built from the tstore_warning layout at a fixed 369 by 321
	    // size.
	    setContentView(ViewBuilder.build(this, AppResources.layout.tstore_warning), new ViewGroup.LayoutParams(369,321));


		// An extra missing from the intent stays null. msg and market get defaults further down,
		// while pid and the two names are passed on unchanged.
		pid = getIntent().getStringExtra("pid");
		package_name = getIntent().getStringExtra("package_name");
		product_name = getIntent().getStringExtra("product_name");
		market = getIntent().getStringExtra("market");
		msg = getIntent().getStringExtra("msg");
		
		/* load application configuration */
		AppConf.load(this);
		
		/* check flag */
		if(AppConf.notShowTStoreWarning){
			/* go market */
			goMarket(market, pid, package_name, product_name);
			// The return that follows keeps onCreate from looking up or wiring any views once the
			// panel is skipped.
			finish();
			return;
		}
		
		// When both low flags from AppConf are set, the store is also opened directly, without
		// waiting for the user.
		if(AppConf.lowHeight && AppConf.lowWidth){
			goMarket(market, pid, package_name, product_name);
			finish();
		}
		
		tvMsg = (TextView)findViewById(AppResources.id.tvMsg);
		tvCheckboxMsg = (TextView)findViewById(AppResources.id.tvCheckboxMsg);
		ivCheckbox = (ImageView)findViewById(AppResources.id.ivCheckbox);
		tvClose = (TextView)findViewById(AppResources.id.tvClose);
		tvOk = (TextView)findViewById(AppResources.id.tvOk);
		
		Log.d("ACPP", String.format("[TStoreWarningActivity onCreate] market=%s", market));
		Log.d("ACPP", String.format("[TStoreWarningActivity onCreate] msg=%s", msg));
		
		// msg is a format string, and its %s receives the market name. For example, a message of
		// "Open %s?" with no market extra becomes "Open T Store?".
		if(msg == null){
			msg = ResourceManager.instance().getString(AppResources.string.tstore_msg1);
		} 
		
		if(market == null){
			market = "T Store";
		} 
		
		String formattedMsg = String.format(msg, market);
		tvMsg.setText(formattedMsg);
		
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMarket(market, pid, package_name, product_name);
				finish();
			}
		});
		
		// Reaching this point means the saved flag was false, because a true flag returned
		// earlier, so the box starts unchecked.
		ivCheckbox.setSelected(AppConf.notShowTStoreWarning);
		setImageToCheckbox();
		ivCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckbox();
			}
		});
		
		tvCheckboxMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckbox();
			}
		});
	}
	
	/**
	 * Flips the selection, redraws the image and saves the flag at once. The choice therefore
	 * persists even if the user then taps close instead of OK.
	 */
	private void toggleCheckbox(){
		if(ivCheckbox.isSelected()){
			ivCheckbox.setSelected(false);
		} else {
			ivCheckbox.setSelected(true);
		}
		
		setImageToCheckbox();
		AppConf.notShowTStoreWarning = ivCheckbox.isSelected();
		AppConf.save(this);
	}
	
	/**
	 * Takes the drawable for the current selected state from DrawableCacheManager, so the image
	 * always follows isSelected.
	 */
	private void setImageToCheckbox(){
		if(ivCheckbox.isSelected()){
			ivCheckbox.setImageDrawable(DrawableCacheManager.instance().getFromResource("checkbox_s.png"));
		} else {
			ivCheckbox.setImageDrawable(DrawableCacheManager.instance().getFromResource("checkbox_n.png"));
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Passing true as force makes the panel style override matching attributes already set by
		// the activity theme.
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}

	/**
	 * Only the exact string "Android" takes the market URI path. null or any other name goes to
	 * showTstore. The package name is appended to the URI without any encoding.
	 */
	private void goMarket(String market, String pid, String package_name, String product_name) {
		if(market != null && market.equals("Android")){
	        Uri uri=Uri.parse("market://details?id="+package_name);
	        Log.d("ACPP", String.format("uri %s", uri.toString()));
	        Intent it = new Intent(Intent.ACTION_VIEW,uri);
	        startActivity(it);
		} else {
			showTstore(this, pid, package_name, product_name);
		}		
	}
	
	/**
	 * T store 로 이동시키기 위한 처리
	 */
	private static void showTstore(Activity context, String pid, String package_name, String product_name)
	{
		/* 로그를 남긴다 */
		LogWriter.instance().write(LogWriter.TYPE_TSTORE_SHOW, pid, 0L);
		
		/* 스토어 클릭 이벤트를 브로드캐스트한다 */
        Intent clickIntent = new Intent("com.weldano.acpp.action.TStoreClick");
        // These extra keys differ from the incoming intent's keys, for example packageName instead
        // of package_name, so receivers of the broadcast must use these names.
        clickIntent.putExtra("pid", pid);
        clickIntent.putExtra("packageName", package_name);
        clickIntent.putExtra("productName", product_name);
        context.sendBroadcast(clickIntent);        
        
		// Any result that is not positive falls back to the mobile web page: -1 when there is no
		// package manager, -2 when the store app has no launch intent, and -3 when starting it
		// threw an exception.
		int nResult = showTStoreApp(context, pid);
		if(nResult <= 0)
		{
			String url = String.format("http://m.tstore.co.kr");
			Intent intent  = new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
			context.startActivity(intent);		
		}
	}
	
	/**
	 * Returns 1 when the store app was started, and a negative code otherwise. showTstore only
	 * checks the sign of the result.
	 */
	private static int showTStoreApp(Activity context, String strProductID)
	{
		int nResult = -1;
		PackageManager packageMgr = context.getPackageManager();
		if (packageMgr != null) {
			Intent tStoreLaunchIntent = packageMgr.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
			if (tStoreLaunchIntent != null) {
				Intent requestIntent = tStoreLaunchIntent;
				// Reuses the store's launch intent but points it at an explicit class with a
				// custom action. SINGLE_TOP reuses that activity if it is already on top of the
				// task.
				requestIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				requestIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
				requestIntent.setAction("COLLAB_ACTION");
				
				// For example, pid "P1" gives "PRODUCT_VIEW/P1/0". It is sent as bytes in the
				// platform's default charset.
				String strProductURI = "PRODUCT_VIEW/" + strProductID + "/0";
				requestIntent.putExtra("com.skt.skaf.COL.URI", strProductURI.getBytes());
				requestIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				try {
					context.startActivity(requestIntent);
					nResult = 1;
				} catch (Exception e) {
					// Any exception thrown by startActivity, such as a missing activity, ends here
					// instead of crashing the panel.
					nResult = -3;
				}
					
			} else {
				nResult = -2;
			}
		}

		return nResult;
	}
}
