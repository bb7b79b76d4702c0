/*
 * Shows a static screen whose content comes entirely from the scr_about layout, with no behavior
 * added.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.os.Bundle;

public class Scr_About extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Display 'scr_about.xml'
		 */
		setContentView(R.layout.scr_about);
	}
}
