package com.evnevo.TWifiZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Settings: search range and auto-search alert interval, both saved at once, and the information
 * pages.
 */
public class Scr_Setting extends Activity {
	static final int[] SEARCH_RANGES = {500, 1000, 2000, 3000, 5000};
	static final String[] SEARCH_RANGE_NAMES = {"500 m", "1 km", "2 km", "3 km", "5 km"};
	// Seconds; 0 turns the alerts off.
	static final int[] INTERVALS = {0, 300, 600, 1800, 3600};
	static final String[] INTERVAL_NAMES = {"Off", "5 분", "10 분", "30 분", "1 시간"};

	TextView txSearchRange, txInterval;
	ImageView[] btnMenubarBtn = new ImageView[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_setting);
		initMenubar();

		txSearchRange = (TextView) findViewById(R.id.item_sub_text_1);
		txInterval = (TextView) findViewById(R.id.item_sub_text_3);
		showSettings();

		findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choose("검색 반경", SEARCH_RANGE_NAMES, indexOf(SEARCH_RANGES, (int) AppConf.getSearchRange()),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppConf.setSearchRange(SEARCH_RANGES[which]);
						AppConf.save(Scr_Setting.this);
						showSettings();
						dialog.dismiss();
					}
				});
			}
		});
		findViewById(R.id.item_3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choose("자동 알림 간격", INTERVAL_NAMES, indexOf(INTERVALS, AppConf.getWifiZoneAutoSearchInterval()),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setInterval(INTERVALS[which]);
						dialog.dismiss();
					}
				});
			}
		});
		openOnClick(R.id.item_4, Scr_AppUsage.class);
		openOnClick(R.id.item_5, Scr_TwifizoneUsage.class);
		openOnClick(R.id.info_group, Scr_About.class);
	}

	/**
	 * The service restarts with the new interval, or stops when it is turned off.
	 */
	private void setInterval(int interval) {
		int old = AppConf.getWifiZoneAutoSearchInterval();
		AppConf.setWifiZoneAutoSearchInterval(interval);
		AppConf.save(this);
		showSettings();
		if (old > 0)
			WifiZoneAutoSearchService.instance().stopService(this);
		if (interval > 0)
			WifiZoneAutoSearchService.instance().startService(this);
	}

	private void showSettings() {
		txSearchRange.setText(String.format("%d m", (int) AppConf.getSearchRange()));
		txInterval.setText(AppConf.getWifiZoneAutoSearchIntervalString());
	}

	private void choose(String title, String[] names, int checked, DialogInterface.OnClickListener l) {
		new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(names, checked, l).show();
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return -1;
	}

	private void openOnClick(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_Setting.this, screen));
			}
		});
	}

	private void initMenubar() {
		btnMenubarBtn[0] = (ImageView) findViewById(R.id.menu_button_1);
		btnMenubarBtn[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_Setting.this, Scr_MainMap.class));
				finish();
			}
		});
		btnMenubarBtn[1] = (ImageView) findViewById(R.id.menu_button_2);
		btnMenubarBtn[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_Setting.this, Scr_SurroundingList.class));
				finish();
			}
		});
		btnMenubarBtn[2] = (ImageView) findViewById(R.id.menu_button_3);
		btnMenubarBtn[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Scr_Setting.this, Scr_FavoriteList.class));
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DlgUtil.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
