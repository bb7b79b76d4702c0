/*
 * Shows a chest icon inflated from the icon_view layout, or a view filled with a plain background
 * color when that layout can't be built. Tapping the icon plays its frame animation once, then
 * after 400 ms logs a landing event, broadcasts the IconViewClick action and opens
 * AcppMainActivity. One second later the animation is rewound to its first frame. Attach and
 * detach times are kept so that the time the view spent in the window is logged when it leaves.
 */
package com.weldano.acpp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnevo.TWifiZone.R;

import java.util.Date;

public class IconView extends RelativeLayout {

	Context context;
	RelativeLayout baseView;
	ImageView	   ivChest;
	/**
	 * Wall-clock ms set by onAttachedToWindow; 0 means the view was never attached, which
	 * suppresses the hide log.
	 */
	long attachedTime = 0;
	long detachedTime = 0;

	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildView(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView(context);
	}

	public IconView(Context context) {
		super(context);
		buildView(context);
	}

	private void buildView(Context context) {

		this.context = context;

		baseView = (RelativeLayout) ViewBuilder.build(context, AppResources.layout.icon_view);

		// Without the layout only a background color is shown: no click handler is set and no
		// chest-show event is logged.
		if (baseView == null) {
			setBackgroundColor(Color.rgb(0xff,0x7f,0x27));
		} else {
			
			addView(baseView);
			
			//
			// set click handler
			//
			ivChest = (ImageView) findViewById(R.id.bottomIcon_icon);
			// The icon's background must be an AnimationDrawable, because both onClick and the
			// later reset cast it to one.
			ivChest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					AnimationDrawable animation = (AnimationDrawable)v.getBackground();
					animation.setOneShot(true);
					animation.start();						

					// The 400 ms delay gives the one-shot animation time to play before the main
					// activity is started.
					Handler mHandler = new Handler();
					mHandler.postDelayed( new Runnable() {
						public void run() {
							startAcppMain();
						}
					}, 400);
				}
			});	
			
			//
			// Logging
			//
			LogWriter.instance().write(LogWriter.TYPE_CHEST_SHOW, null, 0L);
		}

	}
	
	private void startAcppMain() {

		// logging
		LogWriter.instance().write(LogWriter.TYPE_PLATFORM_LANDING_SHOW, null, 0);
		
		// announce the click
		Intent i = new Intent("com.weldano.acpp.action.IconViewClick");
		context.sendBroadcast(i);
		
		// start the main activity
		Intent intent = new Intent(context, AcppMainActivity.class);
		context.startActivity(intent);

		// reset the chest animation after a second
		Handler mHandler = new Handler();
		// Running stop, start and stop puts the one-shot animation back on its first frame, so the
		// next tap plays it from the start.
		mHandler.postDelayed( new Runnable() {
			public void run() {
				AnimationDrawable d = (AnimationDrawable)ivChest.getBackground();
				d.stop();
				d.start();
				d.stop(); 
			}
		}, 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		Date now = new Date();
		attachedTime = now.getTime();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		Date now = new Date();
		detachedTime = now.getTime();

		// The logged value is the time spent in the window in ms; for example, attached at 1000
		// and detached at 6500 logs 5500.
		if (attachedTime != 0 && detachedTime != 0) {

			LogWriter.instance().write(LogWriter.TYPE_CHEST_HIDE, null, detachedTime - attachedTime);
		}
		super.onDetachedFromWindow();
	}
}
