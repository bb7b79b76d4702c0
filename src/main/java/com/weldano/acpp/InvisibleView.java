/*
 * A view that is never drawn. As soon as it is constructed it logs an invisible-show event and
 * posts a timer that logs a landing event, broadcasts the InvisibleViewClick action and opens
 * AcppMainActivity. Its time in the window is logged on detach.
 */
package com.weldano.acpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Date;

//
// !!!CAUTION!!!
//	INVISIBLE VIEW 에서 너무 많은 작업은 자제 
//  
public class InvisibleView extends RelativeLayout  {
	
	Context context;
	Handler handler = new Handler();
	/**
	 * With 0 the timer runs on the next pass of the handler's message loop rather than inside the
	 * constructor.
	 */
	long waitDuration = 0;	// unit: ms
	long attachedTime = 0;
	long detachedTime = 0;
	
	public InvisibleView(Context context) {
		super(context);
		buildView(context);
	}

	public InvisibleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView(context);
	}

	public InvisibleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildView(context);
	}

	private void buildView(Context context) {
		this.context = context;
		// GONE keeps the view from taking space or drawing.
		setVisibility(GONE);
		
		LogWriter.instance().write(LogWriter.TYPE_INVISIBLE_SHOW, null, 0);
		
		startWaitTimer();
	}
	
	private void startWaitTimer() {
		// The timer is posted from the constructor, so the main activity opens even if the view is
		// never attached.
		handler.postDelayed(new Runnable() {
			public void run() {
				startAcppMain();
			}
		}, waitDuration);
	}

	private void startAcppMain() {
		
		// logging
		LogWriter.instance().write(LogWriter.TYPE_PLATFORM_LANDING_SHOW, null, 0);
		
		// announce the view's trigger
		Intent i = new Intent("com.weldano.acpp.action.InvisibleViewClick");
		context.sendBroadcast(i);
		
		// start the main activity
		Intent intent = new Intent(context, AcppMainActivity.class);
		context.startActivity(intent);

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
		
		if (attachedTime != 0 && detachedTime != 0) {
			
			LogWriter.instance().write(LogWriter.TYPE_INVISIBLE_HIDE, null, detachedTime - attachedTime);
		}
		super.onDetachedFromWindow();
	}
}
