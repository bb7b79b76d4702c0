/*
 * Shows the usage screen from its layout and adds no behaviour of its own.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.os.Bundle;

public class Scr_TwifizoneUsage extends Activity {
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_twifizone_usage);
	}
}
