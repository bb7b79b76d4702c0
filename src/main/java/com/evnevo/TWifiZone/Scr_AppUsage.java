/*
 * Shows a web view filled from an HTML page bundled in the app's assets.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Scr_AppUsage extends Activity {
	WebView web_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Display 'scr_app_usage.xml'
		 */
		setContentView(R.layout.scr_app_usage);

		web_view = (WebView) findViewById(R.id.content);
		web_view.loadUrl("file:///android_asset/html/info.html");
	}
}
