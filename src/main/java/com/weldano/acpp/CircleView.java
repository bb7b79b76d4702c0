/*
 * Shows one app icon at a time from AcppClient's received app list and cycles through that list on
 * a timer, animating the current icon out and the next one in. A Handler posts this view as a
 * Runnable after a configured wait. run draws the icons and starts a transition, and
 * onAnimationEnd moves the pair forward and queues the next post, so the loop keeps going while
 * the view is shown. Window visibility and detach events create or clear the handler, which starts
 * and stops the loop. Tapping the icon broadcasts the click and opens the main activity, and the
 * close button hides the view and records that in AcppClient.
 */
package com.weldano.acpp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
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

public class CircleView extends RelativeLayout implements Runnable, Animation.AnimationListener {
	Context context;
	TextView title;
	TextView description;
	ImageView icon;
	RelativeLayout baseView;
	/**
	 * The icon on show, the outgoing image during a transition, and the click target that opens
	 * the main activity.
	 */
	ImageView src;
	/**
	 * Holds the next app's icon and stays hidden until the first transition makes it visible and
	 * animates it in over src.
	 */
	ImageView dst;
	ImageView ivClose;
	AppInfo currentAppInfo = null;
	AppInfo nextAppInfo = null;
	/**
	 * Position in AcppClient's received list that updateAppInfo loads from next.
	 */
	int currentAppInfoIndex = 0;

	Random rand = new Random(System.currentTimeMillis());

	/**
	 * Null while the loop is stopped; nextTransitionAnimation posts nothing then, so clearing this
	 * field is what halts the cycle.
	 */
	Handler handler;
	int aniType = -1;
	/**
	 * Wall-clock milliseconds from Date.getTime(); onDetachedFromWindow logs the difference
	 * between the two as the time the view was attached.
	 */
	long attachedTime = 0;
	long detachedTime = 0;

	/**
	 * Each constructor delegates to buildView, so the layout and listeners are set up however the
	 * view is created.
	 */
	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildView(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView(context);
	}

	public CircleView(Context context) {
		super(context);
		buildView(context);
	}

	/**
	 * Builds the circle layout, wires the icon and close clicks, loads the first pair of apps and
	 * logs a show event. If the layout cannot be built, src stays null, and
	 * onWindowVisibilityChanged checks that before starting the loop.
	 */
	private void buildView(Context _context) {
		context = _context;

		baseView = (RelativeLayout) ViewBuilder.build(context, AppResources.layout.circle_view);
		if( baseView == null ){
			// layout file 을 읽지 못한 경우 배경색만 설정.
			setBackgroundColor(Color.rgb(255, 127, 39));
		}else{
			addView(baseView);
			
			// The close flag is kept in the AcppClient instance, not in this view, so a view built
			// after the close button was used starts hidden.
			if( ! AcppClient.instance().isCircleViewVisible() )
				baseView.setVisibility(INVISIBLE);
	
			src = (ImageView) baseView.findViewById(R.id.iconImage);
			dst = (ImageView) baseView.findViewById(R.id.icon_info);
			dst.setVisibility(INVISIBLE);
	
			src.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					startAcppMain();
				}
			});
	
			// Looked up on this view rather than on baseView; this finds the button because
			// baseView was already added as a child above.
			ivClose = (ImageView) findViewById(R.id.close_button);
			ivClose.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// ▣ 닫기 버튼 클릭
					AcppClient.instance().setCircleViewVisible(false);
					// Both the inner layout and this view are hidden; the flag set above keeps
					// baseView hidden when the view is built again.
					baseView.setVisibility(View.INVISIBLE);
					setVisibility(View.INVISIBLE);
				}
			});
	
			// updateAppInfo must run first, because setAppInfo only draws the currentAppInfo and
			// nextAppInfo it loads; with an empty list both stay null and the view hides itself.
			updateAppInfo();
			setAppInfo();
	
			LogWriter.instance().write(LogWriter.TYPE_CIRCLE_SHOW, null, 0);
		}
	}

	/**
	 * Loads the app at currentAppInfoIndex as current and the following one, wrapping, as next,
	 * logs a show for the current one, then advances the index. Example: with three apps and index
	 * 2, current is app 2, the next index is (2+1)%3 = 0, and the index becomes 0. When an index
	 * is out of range, the field keeps its previous value instead of becoming null.
	 */
	private void updateAppInfo() {
		if (AcppClient.instance().getReceivedAppListSize() > currentAppInfoIndex) {
			currentAppInfo = AcppClient.instance().getReceivedAppInfo(currentAppInfoIndex);
		}

		int nextIndex = getNextAppInfoIndex();
		if (AcppClient.instance().getReceivedAppListSize() > nextIndex) {
			nextAppInfo = AcppClient.instance().getReceivedAppInfo(nextIndex);
		}

		if (currentAppInfo != null) {
			// 표시 시간은 전환 시간과 대기 시간의 합.
			LogWriter.instance().write(LogWriter.TYPE_APP_SHOW_IN_CIRCLE, currentAppInfo.pid,
					AppConf.circleViewTransitionSpeed + AppConf.circleViewTransitionWaitDelay);
		}

		// From here on currentAppInfoIndex is the index of nextAppInfo, not of currentAppInfo.
		currentAppInfoIndex = nextIndex;
	}

	private int getNextAppInfoIndex() {
		int size = AcppClient.instance().getReceivedAppListSize();
		// An empty list returns 0 so that the modulo below never divides by zero.
		if (size == 0)
			return 0;

		return (currentAppInfoIndex + 1) % size;
	}

	/**
	 * Shows this view and draws the current icon into src and the next one into dst; with no
	 * current app the whole view is hidden. dst keeps its old image when nextAppInfo is null.
	 */
	private void setAppInfo() {
		if (currentAppInfo != null) {

			setVisibility(View.VISIBLE);

			// TODO: app에 대한 적절한 로컬 사용자 서비스 아이콘 설정.
			setAppView(src, currentAppInfo);
			src.invalidate();
			if (nextAppInfo != null) {
				setAppView(dst, nextAppInfo);
				dst.invalidate();
			}

		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Decodes the icon file, rounds its corners with an 80-pixel radius and sets the result on the
	 * image view. If the file name is null, the file cannot be decoded or memory runs out, nothing
	 * changes and the view keeps its previous image.
	 */
	private void setAppView(View v, AppInfo ai) {
		ImageView iv = (ImageView) v;
		if (ai.iconFilename != null) {
			try {
				Bitmap sb = BitmapFactory.decodeFile(ai.iconFilename);
				if (sb != null) {
					Bitmap cornered = getRoundedCornerBitmap(sb, 80);
					BitmapDrawable bd = new BitmapDrawable(cornered);
					iv.setImageDrawable(bd);
					// The decoded bitmap can be recycled here because its pixels were already
					// drawn into the new rounded bitmap.
					sb.recycle();
				}
			}
			catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paints an opaque rounded rectangle onto a transparent bitmap of the same size, then draws
	 * the source with SRC_IN, so only pixels inside the rectangle keep the image and the corners
	 * stay transparent. pixel is the corner radius on both axes.
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixel) {
		Bitmap output = null;
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff000000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixel;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * currentAppInfo must be non-null when this runs. It logs the landing, broadcasts the tapped
	 * app's pid, package and name, then starts AcppMainActivity.
	 */
	private void startAcppMain() {
		LogWriter.instance().write(LogWriter.TYPE_PLATFORM_LANDING_SHOW, currentAppInfo.pid, 0);

		// notify this click to the appcontainer.
		Intent i = new Intent("com.weldano.acpp.action.CircleViewClick");
		i.putExtra("pid", currentAppInfo.pid);
		i.putExtra("packageName", currentAppInfo.package_name);
		i.putExtra("productName", currentAppInfo.name);
		context.sendBroadcast(i);

		Intent mainIntent = new Intent(context, AcppMainActivity.class);
		// Because updateAppInfo has already advanced it, this is the index of the app after
		// currentAppInfo.
		mainIntent.putExtra("start_app_index", currentAppInfoIndex);
		context.startActivity(mainIntent);
	}

	/**
	 * Picks the transition for the next icon. aniType is set to 8 right after the increment, so
	 * the switch runs ani_ZoomIn every time.
	 */
	private void transitBanner() {
		aniType++;

		aniType = 8;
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
			ani_UpLeftSliding();
			break;
		case 5:
			ani_UpRightSliding();
			break;
		case 6:
			ani_DownLeftSliding();
			break;
		case 7:
			ani_DownRightSliding();
			break;
		case 8:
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
	 * Moves src up by its own height while dst slides in from one height below, both over
	 * circleViewTransitionSpeed milliseconds. Example: with a 100 px icon, src goes from y 0 to
	 * -100 and dst from 100 to 0. Only dst's animation gets the listener, so onAnimationEnd fires
	 * once per transition.
	 */
	private void ani_UpSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, 0.0f, 0.0f, -src.getHeight());
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(0.0f, 0.0f, src.getHeight(), 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		// dst has to be made visible before its animation starts, because it is hidden until the
		// first transition.
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	/**
	 * Mirror of ani_UpSliding: src leaves downward and dst enters from above.
	 */
	private void ani_DownSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, 0.0f, 0.0f, src.getHeight());
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(0.0f, 0.0f, -src.getHeight(), 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	/**
	 * Same pattern on the x axis: src leaves to the left by its width and dst enters from the
	 * right.
	 */
	private void ani_LeftSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, -src.getWidth(), 0.0f, 0.0f);
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(src.getWidth(), 0.0f, 0.0f, 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	/**
	 * Mirror of ani_LeftSliding: src leaves to the right and dst enters from the left.
	 */
	private void ani_RightSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, src.getWidth(), 0.0f, 0.0f);
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(-src.getWidth(), 0.0f, 0.0f, 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	/**
	 * Combines both axes: src leaves toward the upper left and dst enters from the lower right,
	 * each moving by a full width and height.
	 */
	private void ani_UpLeftSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, -src.getWidth(), 0.0f, -src.getHeight());
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(src.getWidth(), 0.0f, src.getHeight(), 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	private void ani_UpRightSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, src.getWidth(), 0.0f, -src.getHeight());
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(-src.getWidth(), 0.0f, src.getHeight(), 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	private void ani_DownLeftSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, -src.getWidth(), 0.0f, src.getHeight());
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(src.getWidth(), 0.0f, -src.getHeight(), 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	private void ani_DownRightSliding() {
		TranslateAnimation srcTna = new TranslateAnimation(0.0f, src.getWidth(), 0.0f, src.getHeight());
		srcTna.setDuration(AppConf.circleViewTransitionSpeed);

		TranslateAnimation dstTna = new TranslateAnimation(-src.getWidth(), 0.0f, -src.getHeight(), 0.0f);
		dstTna.setDuration(AppConf.circleViewTransitionSpeed);
		dstTna.setAnimationListener(this);

		src.startAnimation(srcTna);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(dstTna);
	}

	/**
	 * src grows to twice its size around its centre and fades out over the first fifth of the
	 * transition, while dst grows from nothing to full size and fades in over the whole time.
	 * Example: with a speed of 1000 ms, src is fully transparent after 200 ms.
	 */
	private void ani_ZoomIn() {

		AnimationSet set = new AnimationSet(true);
		ScaleAnimation srcSa = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		srcSa.setDuration(AppConf.circleViewTransitionSpeed);
		set.addAnimation(srcSa);

		AlphaAnimation srcAa = new AlphaAnimation(1.0f, 0.0f);
		srcAa.setDuration(AppConf.circleViewTransitionSpeed / 5);
		set.addAnimation(srcAa);

		AnimationSet set2 = new AnimationSet(true);
		ScaleAnimation dstSa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		dstSa.setDuration(AppConf.circleViewTransitionSpeed);
		set2.addAnimation(dstSa);

		AlphaAnimation dstAa = new AlphaAnimation(0.0f, 1.0f);
		dstAa.setDuration(AppConf.circleViewTransitionSpeed);
		set2.addAnimation(dstAa);
		set2.setAnimationListener(this);

		src.startAnimation(set);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(set2);
	}
	
	/**
	 * Reverse of ani_ZoomIn: src shrinks to nothing while fading out, and dst shrinks from double
	 * size to full while fading in, all over the full transition time.
	 */
	private void ani_ZoomOut() {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation srcSa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		srcSa.setDuration(AppConf.circleViewTransitionSpeed);
		set.addAnimation(srcSa);

		AlphaAnimation srcAa = new AlphaAnimation(1.0f, 0.0f);
		srcAa.setDuration(AppConf.circleViewTransitionSpeed);
		set.addAnimation(srcAa);

		AnimationSet set2 = new AnimationSet(true);
		ScaleAnimation dstSa = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		dstSa.setDuration(AppConf.circleViewTransitionSpeed);
		set2.addAnimation(dstSa);

		AlphaAnimation dstAa = new AlphaAnimation(0.0f, 1.0f);
		dstAa.setDuration(AppConf.circleViewTransitionSpeed);
		set2.addAnimation(dstAa);
		set2.setAnimationListener(this);
	
		src.startAnimation(set);
		dst.setVisibility(VISIBLE);
		dst.startAnimation(set2);
	}

	/**
	 * Called by the handler after each wait delay. The transition branch posts nothing itself; the
	 * next post comes from onAnimationEnd once dst's animation finishes.
	 */
	@Override
	public void run() {
		
		if (AcppMainActivity.running) {
			// 메인 foreground 에서 동작시엔 무조건 애니메이션만 처리.
			nextTransitionAnimation();
		} else {
			
			if (nextAppInfo == null) {
				// 다음 app 이 없는 경우 모두를 update 후 애니메이션 시작.
				updateAppInfo();
				setAppInfo();
				nextTransitionAnimation();
			} else {
				// 이미지 갱신 후 전환 애니메이션 시작.
				setAppInfo();
				transitBanner();
			}
		}
	}

	/**
	 * 배너 보임/안보임에 따른 애니메이션 시작/정지.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// A new Handler is created on each show. This replaces one cleared by
		// stopTransitionAnimation, so the timer loop resumes; what the old one still had pending
		// is removed. Without its layout the view is a plain colour with nothing to cycle.
		if (src != null && visibility == VISIBLE) {
			stopTransitionAnimation();
			handler = new Handler();
			nextTransitionAnimation();
		}

		// GONE stops the loop and drops the handler.
		if (src != null && visibility == GONE) {
			stopTransitionAnimation();
		}

		if (src != null && visibility == INVISIBLE) {
			// With no app loaded yet, it tries the load again and schedules another try, which
			// only happens if a handler is left from an earlier show; once an app is shown, the
			// loop is stopped instead.
			if (currentAppInfo == null) {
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
	 * Fires once per transition because only dst's animation registers this listener;
	 * updateAppInfo then moves current and next forward by one before the next wait is scheduled.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// 배너 애니메이션 종료후 정보갱신 후 재시작
		updateAppInfo();
		nextTransitionAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Schedules run after circleViewTransitionWaitDelay milliseconds when a handler exists. With
	 * no current app it posts whatever the visibility, so loading is tried again until an app
	 * arrives. With an app it posts only while isShown(), which needs this view and all its
	 * ancestors to be visible and attached.
	 */
	private void nextTransitionAnimation() {

		if (handler != null) {
			// A post still pending is replaced, so only one is ever queued.
			handler.removeCallbacks(this);

			if (currentAppInfo == null) {
				handler.postDelayed(this, AppConf.circleViewTransitionWaitDelay);
			} else if (isShown()) {
				handler.postDelayed(this, AppConf.circleViewTransitionWaitDelay);
			}
		}
	}

	/**
	 * Removes any pending post and drops the handler, so later calls to nextTransitionAnimation do
	 * nothing until onWindowVisibilityChanged creates a new one.
	 */
	private void stopTransitionAnimation() {
		if (handler != null)
			handler.removeCallbacks(this);
		handler = null;
	}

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

		// attachedTime is still zero if the attach was never recorded, and then no duration is
		// logged.
		if( attachedTime != 0 && detachedTime != 0 )
			LogWriter.instance().write(LogWriter.TYPE_CIRCLE_HIDE, null, detachedTime - attachedTime);

		// Stopping here keeps queued posts from calling run after the view has left the window.
		stopTransitionAnimation();
		super.onDetachedFromWindow();
	}
}
