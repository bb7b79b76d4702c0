/*
 * Collects a required consent and an optional consent, each toggled by touching its checkbox image
 * or its text image. The flags item1_check and item2_check are shared by the touch listeners and
 * read when OK is pressed. OK closes only once item 1 is checked and returns both flags to the
 * caller, while Cancel closes with a canceled result.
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

public class Scr_Agreement extends Activity {
	TextView tvOk, tvCancel;
	ImageView ivItem1CB, ivItem1Text, ivItem2CB, ivItem2Text;
	boolean item1_check = false;
	boolean item2_check = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_agreement);

		tvOk = (TextView) findViewById(R.id.menu_button_1);
		tvCancel = (TextView) findViewById(R.id.menu_button_2);

		ivItem1CB = (ImageView) findViewById(R.id.item1_checkbox);
		ivItem1Text = (ImageView) findViewById(R.id.item1_text);
		ivItem2CB = (ImageView) findViewById(R.id.item2_checkbox);
		ivItem2Text = (ImageView) findViewById(R.id.item2_text);

		// item 1은 기본으로 check되도록 한다.
		item1_check = true;
		// Keeps the shown image in step with the flag set just above, since the listeners decide
		// which way to toggle from the flag, not from the image.
		ivItem1CB.setImageResource(R.drawable.hotspot_btn_check_sel);
		
		ivItem1CB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event delivered here flips the flag and swaps the image to match, so
				// the flag and the picture stay paired.
				if (item1_check) {
					item1_check = false;
					ivItem1CB.setImageResource(R.drawable.hotspot_btn_check_nor);
				} else {
					item1_check = true;
					ivItem1CB.setImageResource(R.drawable.hotspot_btn_check_sel);
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		});
		
		// Touching the text image toggles item 1 exactly as its checkbox does, and updates
		// ivItem1CB rather than the text view.
		ivItem1Text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (item1_check) {
					item1_check = false;
					ivItem1CB.setImageResource(R.drawable.hotspot_btn_check_nor);
				} else {
					item1_check = true;
					ivItem1CB.setImageResource(R.drawable.hotspot_btn_check_sel);
				}
				return false;
			}
		});
		
		ivItem2CB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (item2_check) {
					item2_check = false;
					ivItem2CB.setImageResource(R.drawable.hotspot_btn_check_nor);
				} else {
					item2_check = true;
					ivItem2CB.setImageResource(R.drawable.hotspot_btn_check_sel);
				}
				return false;
			}
		});
		
		ivItem2Text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (item2_check) {
					item2_check = false;
					ivItem2CB.setImageResource(R.drawable.hotspot_btn_check_nor);
				} else {
					item2_check = true;
					ivItem2CB.setImageResource(R.drawable.hotspot_btn_check_sel);
				}
				return false;
			}
		});
		
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item 1 is mandatory, so without it a long toast says location consent is
				// required and the screen stays open.
				if (item1_check == false) {
					Toast.makeText(Scr_Agreement.this, "위치정보동의는 필수입니다.", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = getIntent();
					// The caller reads these two boolean extras from the returned intent, and item
					// 1 is always true at this point.
					intent.putExtra("location_info_agreement", item1_check);
					intent.putExtra("ad_receive_agreement", item2_check);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns the launching intent without adding any agreement extras.
				Intent intent = getIntent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
}
