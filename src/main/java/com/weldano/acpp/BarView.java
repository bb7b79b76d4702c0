/*
 * Rotating banner that shows one app at a time from AcppClient's received list and opens
 * AcppMainActivity when tapped. Two copies of the bar layout are stacked: src holds the current
 * app and dst the next, and each transition animates src out and dst in. A Handler posts run()
 * after a wait. run fills both copies and starts an animation, and the end of dst's animation
 * advances the index and posts again, so the cycle is a chain of single posts. Window visibility
 * starts and stops the chain, and the time spent attached is logged.
 */
package com.weldano.acpp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.TWifiZone.R;

import java.util.Date;
import java.util.Random;

/**
 * Implements Runnable so the view itself is the posted task, and AnimationListener so it hears
 * when dst's animation ends.
 */
public class BarView extends RelativeLayout implements Runnable, Animation.AnimationListener {

	Context context;
	RelativeLayout src, dst;
	AppInfo currentAppInfo = null;
	AppInfo nextAppInfo = null;
	/**
	 * After each updateAppInfo this holds the index of nextAppInfo, which is the one read as
	 * current the next time.
	 */
	int currentAppInfoIndex = 0;
	Handler handler;
	Random rand = new Random(System.currentTimeMillis());
	
	ImageView icon;
	TextView title;
	TextView description;
	public BarView(Context context) {
		super(context);
		buildView(context);
	}
	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView(context);
	}
	public BarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildView(context);
	}

	/**
	 * If the layout cannot be built, src stays null and the bar is only a solid-colour rectangle;
	 * the visibility handler checks src and never starts the cycle. Otherwise both copies are
	 * added, with dst added last so it draws above src, and dst starts hidden.
	 */
	private void buildView(Context context) {
		this.context = context;
		src = (RelativeLayout) ViewBuilder.build(context, AppResources.layout.bar_view);
		if (src == null) {
			RectShape rect = new RectShape();
			ShapeDrawable drawable = new ShapeDrawable(rect);
			drawable.getPaint().setColor(Color.rgb(0xff, 0x7f, 0x27));
			setBackgroundDrawable(drawable);
		} else {
			addView(src);
			dst = (RelativeLayout) ViewBuilder.build(context, AppResources.layout.bar_view);
			addView(dst);
			dst.setVisibility(View.INVISIBLE);

			// Both copies come from the same layout, but only the first frm_trigger found gets
			// this listener.
			RelativeLayout clickArea = (RelativeLayout)findViewById(R.id.frm_trigger);
			clickArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startAcppMain();					
				}
			});

			updateAppInfo();

			setAppInfo();
			LogWriter.instance().write(LogWriter.TYPE_BAR_SHOW, null, 0);
		}
	}
	
	/**
	 * Reads the app at currentAppInfoIndex as current and the one after it, wrapping, as next,
	 * then moves the index to next. With 3 apps and index 2: current is app 2, next is app 0, and
	 * the index becomes 0. If the list is too short for an index, that field keeps its old value
	 * rather than becoming null. The logged duration is one transition plus one wait.
	 */
	private void updateAppInfo() {
		if (AcppClient.instance().getReceivedAppListSize() > currentAppInfoIndex) {
			currentAppInfo = AcppClient.instance().getReceivedAppInfo(currentAppInfoIndex);
		}
		int ni = getNextAppInfoIndex();
		if (AcppClient.instance().getReceivedAppListSize() > ni) {
			nextAppInfo = AcppClient.instance().getReceivedAppInfo(ni);
		}
		if (currentAppInfo != null) {
			LogWriter.instance().write(LogWriter.TYPE_APP_SHOW_IN_BAR, currentAppInfo.pid, 
					(AppConf.barViewTransitionSpeed+AppConf.barViewTransitionWaitDelay));
		}
		this.currentAppInfoIndex = ni;
	}

	/**
	 * Wraps to 0 after the last app; an empty list also gives 0, which avoids a modulo by zero.
	 */
	private int getNextAppInfoIndex() {
		int ni;
		int size = AcppClient.instance().getReceivedAppListSize();
		if (size == 0) {
			ni = 0;
		} else {
			ni = (currentAppInfoIndex+1) % size;
		}
		return ni;
	}
	
	/**
	 * With no current app the whole bar is hidden. dst is refilled only when a next app exists,
	 * otherwise it keeps its earlier content.
	 */
	private void setAppInfo() {
		if (currentAppInfo != null) {
			this.setVisibility(View.VISIBLE);
			setAppView(src, currentAppInfo);
			src.invalidate();
			if (nextAppInfo != null) {
				setAppView(dst, nextAppInfo);
				dst.invalidate();
			}
		} else {
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setAppView(View v, AppInfo ai) {
		ImageView icon = (ImageView)v.findViewById(R.id.iconImage);
		// An app without a loadable icon shows none, not the previous app's.
		icon.setImageDrawable(null);
		if (ai.iconFilename != null) {
			Drawable d = DrawableCacheManager.instance().getFromFile(
					ai.iconFilename);
			if (d != null) {
				icon.setImageDrawable(d);
			}
		}
		TextView t0 = (TextView)v.findViewById(R.id.itemName);
		t0.setText(ai.name);
		TextView t1 = (TextView)v.findViewById(R.id.itemCategory);
		t1.setText(ai.category);
		TextView t2 = (TextView)v.findViewById(R.id.itemDescription);
		t2.setText(ai.description);
	}
	
	/**
	 * Nothing happens until an app is loaded. The broadcast carries the shown app's pid, package
	 * name and name before the main activity is started with the index.
	 */
	private void startAcppMain() {
		if (currentAppInfo != null) {
			LogWriter.instance().write(LogWriter.TYPE_PLATFORM_LANDING_SHOW, currentAppInfo.pid, 0);
			
			Intent intentSend = new Intent("com.weldano.acpp.action.BarViewClick");
			intentSend.putExtra("pid", currentAppInfo.pid);
			intentSend.putExtra("packageName", currentAppInfo.package_name);
			intentSend.putExtra("productName",currentAppInfo.name);
			context.sendBroadcast(intentSend);
			
			Intent intent = new Intent(context, AcppMainActivity.class);
			intent.putExtra("start_app_index", currentAppInfoIndex);
			context.startActivity(intent);
		}
	}

	/**
	 * Starts at -1 so the first transition takes case 0.
	 */
	int aniType = -1;
	/**
	 * The order is up, down, left, right, zoom in, zoom out, then repeat. Case 4 sets aniType to
	 * 8, so the next increment gives 9, and the one after that wraps 10 to 0.
	 */
	private void transitBanner() {
		aniType++;
		aniType = aniType % 10;
		switch (aniType) {
		case 0:
			ani_UpSliding();
			break;
		case 1:
			ani_DownSliding();
			break;
		case 2:
			ani_LeftSliding();
			break;
		case 3:
			ani_RightSliding();
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			aniType = 8;
			ani_ZoomIn();
			break;
		case 9:
			ani_ZoomOut();
			break;
		default:
			break;
		}
	}
	/**
	 * Each slide moves src out by its own height or width while dst enters from the opposite side
	 * over the same duration. Only dst's animation has the listener, so a transition ends in one
	 * onAnimationEnd. Sizes are read at call time, so a bar that has not been laid out yet moves
	 * by 0.
	 */
	private void ani_UpSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, 0, 0, -src.getHeight());
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(0, 0, src.getHeight(), 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_DownSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, 0, 0, src.getHeight());
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(0, 0, -src.getHeight(), 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_LeftSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, -src.getWidth(), 0, 0);
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(src.getWidth(), 0, 0, 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_RightSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, src.getWidth(), 0, 0);
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(-src.getWidth(), 0, 0, 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_UpLeftSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, -src.getWidth(), 0, -src.getHeight());
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(src.getWidth(), 0, src.getHeight(), 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_UpRightSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, src.getWidth(), 0, -src.getHeight());
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(-src.getWidth(), 0, src.getHeight(), 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_DownLeftSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, -src.getWidth(), 0, src.getHeight());
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(src.getWidth(), 0, -src.getHeight(), 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}
	private void ani_DownRightSliding() {
		TranslateAnimation ta0 = new TranslateAnimation(0, src.getWidth(), 0, src.getHeight());
		ta0.setDuration(AppConf.barViewTransitionSpeed);
		
		TranslateAnimation ta1 = new TranslateAnimation(-src.getWidth(), 0, -src.getHeight(), 0);
		ta1.setDuration(AppConf.barViewTransitionSpeed);
		ta1.setAnimationListener(this);
		
		src.startAnimation(ta0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(ta1);
	}

	/**
	 * src doubles in size about its centre while fading out, and dst grows from nothing to full
	 * size while fading in. AnimationSet(true) makes the scale and the fade share one
	 * interpolator.
	 */
	private void ani_ZoomIn() {
		AnimationSet as0 = new AnimationSet(true);

		ScaleAnimation sa00 = new ScaleAnimation(1, 2, 1, 2, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa00.setDuration(AppConf.barViewTransitionSpeed);
		as0.addAnimation(sa00);
		
		AlphaAnimation aa00 = new AlphaAnimation(1, 0);
		aa00.setDuration(AppConf.barViewTransitionSpeed);
		as0.addAnimation(aa00);

		AnimationSet as1 = new AnimationSet(true);
		
		ScaleAnimation sa10 = new ScaleAnimation(0, 1, 0, 1, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa10.setDuration(AppConf.barViewTransitionSpeed);
		as1.addAnimation(sa10);
		
		AlphaAnimation aa10 = new AlphaAnimation(0, 1);
		aa10.setDuration(AppConf.barViewTransitionSpeed);
		as1.addAnimation(aa10);
		as1.setAnimationListener(this);
		
		src.startAnimation(as0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(as1);
	}
	
	/**
	 * The reverse of zoom-in: src shrinks to nothing while fading, and dst shrinks from double
	 * size to full size while fading in.
	 */
	private void ani_ZoomOut() {
		AnimationSet as0 = new AnimationSet(true);

		ScaleAnimation sa00 = new ScaleAnimation(1, 0, 1, 0, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa00.setDuration(AppConf.barViewTransitionSpeed);
		as0.addAnimation(sa00);
		
		AlphaAnimation aa00 = new AlphaAnimation(1, 0);
		aa00.setDuration(AppConf.barViewTransitionSpeed);
		as0.addAnimation(aa00);

		AnimationSet as1 = new AnimationSet(true);
		
		ScaleAnimation sa10 = new ScaleAnimation(2, 1, 2, 1, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa10.setDuration(AppConf.barViewTransitionSpeed);
		as1.addAnimation(sa10);
		
		AlphaAnimation aa10 = new AlphaAnimation(0, 1);
		aa10.setDuration(AppConf.barViewTransitionSpeed);
		as1.addAnimation(aa10);
		as1.setAnimationListener(this);
		
		src.startAnimation(as0);
		dst.setVisibility(View.VISIBLE);
		dst.startAnimation(as1);
	}
	
	/**
	 * Runs on the thread that made the handler, which is the UI thread in
	 * onWindowVisibilityChanged. Each branch either posts the next run here or leaves that to
	 * onAnimationEnd.
	 */
	public void run() {
		// while AcppMainActivity is running, only reschedule
		if (AcppMainActivity.running) {
			nextTransitionAnimation();
		} else {
			if (nextAppInfo == null) {
				// no next AppInfo yet: reload and reschedule
				updateAppInfo();
				setAppInfo();
				nextTransitionAnimation();
			} else {
				// nextAppInfo is already filled
				setAppInfo();
				// The end of the animation, not this method, schedules the next run.
				transitBanner();
			}
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Without its layout the banner is a plain rectangle with nothing to cycle.
		if (src != null && visibility == View.VISIBLE) {
			// A new Handler is made on each show, and what the old one still had pending is
			// removed, so one chain of posts runs.
			stopTransitionAnimation();
			handler = new Handler();
			nextTransitionAnimation();
		}
		if (src != null && visibility == View.GONE) {
			stopTransitionAnimation();
		}
		// Hidden but still attached: if nothing has loaded yet, it tries again.
		// nextTransitionAnimation only posts while a handler is left over from an earlier show.
		if (src != null && visibility == View.INVISIBLE) {
			if (this.currentAppInfo == null) {
				updateAppInfo();
				setAppInfo();
				nextTransitionAnimation();
			} else {
				stopTransitionAnimation();
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	/**
	 * dst has just finished arriving. updateAppInfo shifts current to the app dst shows, and the
	 * next run() copies that app into src before animating again.
	 */
	public void onAnimationEnd(Animation animation) {
		updateAppInfo();
		nextTransitionAnimation();
	}
	public void onAnimationRepeat(Animation animation) {
	}
	public void onAnimationStart(Animation animation) {
	}

	private void nextTransitionAnimation() {
		// A null handler stops the cycle: the next run() does not post again. A post still
		// pending is replaced, so only one is ever queued.
		if (handler != null) {
			handler.removeCallbacks(this);
			// While nothing is loaded, the post happens even when the bar is hidden, because
			// setAppInfo hides the bar in that case and isShown would end the polling. Once an app
			// is loaded, a hidden bar lets the chain lapse until the window is shown again.
			if (currentAppInfo == null) {
				handler.postDelayed(this, AppConf.barViewTransitionWaitDelay);
			} else {
				if (this.isShown()) {
					handler.postDelayed(this, AppConf.barViewTransitionWaitDelay);
				}
			}
		}
	}

	/**
	 * Clearing the handler makes later nextTransitionAnimation calls do nothing until
	 * onWindowVisibilityChanged creates a new one.
	 */
	private void stopTransitionAnimation() {
		if (handler != null)
			handler.removeCallbacks(this);
		handler = null;
	}

	long attachedTime = 0;
	long detachedTime = 0;
	@Override
	protected void onAttachedToWindow() {
		Date d = new Date();
		attachedTime = d.getTime();
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		Date d = new Date();
		detachedTime = d.getTime();
		
		// attachedTime is 0 if the view was never attached, and then no hide duration is logged;
		// diff is in milliseconds.
		if (attachedTime != 0 && detachedTime != 0) {
			long diff = detachedTime - attachedTime;
			LogWriter.instance().write(LogWriter.TYPE_BAR_HIDE, null, diff);
		}
		stopTransitionAnimation();
		
		super.onDetachedFromWindow();
	}
	
}
