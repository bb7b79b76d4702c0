/*
 * Builds the widget trees for the recommendation screens in code, with no XML inflation, and
 * returns them by layout id. build() is the entry point: it checks AppConf.isInit, then hands the
 * id to one private builder. Each builder creates views, gives them ids, pixel-exact layout
 * params, images and text, and returns the root. Images come from DrawableCacheManager by file
 * name, and multi-state images come from ResourceManager.getStateListDrawable. All builders write
 * into the same static scratch fields, and AppConf.lowWidth and lowHeight choose smaller sizes,
 * shorter labels and hidden views for small screens.
 */
package com.weldano.acpp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.TWifiZone.R;

/**
 * Has no instance state; every method is static. The only shared state is the set of scratch
 * fields below.
 */
class ViewBuilder {
	/**
	 * These fields hold whichever view or params object is being set up at the moment, not lasting
	 * state. Each block overwrites them, and so do the page builders that build_layout_acpp_main
	 * calls, so a field can be relied on only for the view the current method last assigned to it.
	 * Code that must step back up the tree keeps its own local, such as prevParent or root.
	 */
	private static LinearLayout linearLayout;
	private static RelativeLayout relativeLayout;
	private static FrameLayout frameLayout;
	private static ImageView imageView;
	private static TextView textView;
	private static Button button;
	/**
	 * Each block creates a fresh params object before it sets margins and rules. The field is only
	 * a handle, so no two views share a params instance.
	 */
	private static LinearLayout.LayoutParams linearLayoutParams;
	private static RelativeLayout.LayoutParams relativeLayoutParams;
	private static FrameLayout.LayoutParams frameLayoutParams;

	/**
	 * Returns the root view for a layout id, or null in two cases: AppConf.isInit is false (this
	 * is logged under the ACPP tag), or the id matches none of the eight layouts. Callers must
	 * handle null. The returned root already carries the params type its intended parent expects;
	 * for example, the list rows get AbsListView params and the cover flow item gets Gallery
	 * params.
	 */
	public static View build(Context context, int view_layout_id) {
		View v = null;
		if (AppConf.isInit == false) {
			Log.d("ACPP", String.format("[ViewBuilder build] ACPP is not initialized"));				
		} else {
			// The ids are compared in this order and the first match wins. If two
			// AppResources.layout constants ever held the same value, only the earlier builder
			// could be reached.
			if (view_layout_id == AppResources.layout.bar_view)
				v = build_layout_bar_view(context);
			else if (view_layout_id == AppResources.layout.circle_view)
				v = build_layout_circle_view(context);
			else if (view_layout_id == AppResources.layout.icon_view)
				v = build_layout_icon_view(context);
			else if (view_layout_id == AppResources.layout.cover_flow_item)
				v = build_layout_cover_flow_item(context);
			else if (view_layout_id == AppResources.layout.list_bottom_ctl)
				v = build_layout_list_bottom_ctl(context);
			else if (view_layout_id == AppResources.layout.list_item)
				v = build_layout_list_item(context);
			else if (view_layout_id == AppResources.layout.tstore_warning)
				v = build_layout_tstore_warning(context);
			else if (view_layout_id == AppResources.layout.main)
				v = build_layout_acpp_main(context);
		}

		return v;
	}

	/**
	 * Builds the main panel. A transparent full-screen root holds a fixed-height panel at its
	 * bottom. The panel holds a 51-pixel title bar and, below it, a white content area. The
	 * content area holds an 84-pixel bottom menu of four tabs, a frame holding five pages, and the
	 * information page laid over both. Every page starts INVISIBLE, and the ids set here are how a
	 * page can be found and shown.
	 */
	private static View build_layout_acpp_main(Context context) {
		Drawable dd;
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// Alpha 0 keeps the root see-through. Only the panel pinned to the bottom is drawn over
		// whatever lies behind it.
		root.setBackgroundColor(Color.argb(0, 0, 0, 0));
		ViewGroup parent = root;

		{
			relativeLayout = new RelativeLayout(context);

			// The panel is 442 pixels tall when AppConf.lowHeight is set and 440 otherwise. In
			// both cases ALIGN_PARENT_BOTTOM pins it to the bottom of the root.
			if (AppConf.lowHeight)
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 442);
			else
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 440);

			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			relativeLayout.setLayoutParams(relativeLayoutParams);
			parent.addView(relativeLayout);
			// From here parent tracks the panel. The title block saves it in prevParent, so the
			// content area can later be added to the panel and not to the title bar.
			parent = relativeLayout;
			{
				relativeLayout = new RelativeLayout(context);
				// The RIGHT_OF rule on the title and the BELOW rule on the content area use this
				// view's id, so all three must change together.
				relativeLayout.setId(AppResources.id.frTitle);
				// The bar is 51 pixels tall. Its 39-pixel buttons sit 4 pixels from the top, which
				// leaves 8 pixels below them.
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 51);
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				relativeLayout.setLayoutParams(relativeLayoutParams);
				// Images are fetched by file name from the drawable cache. The same name fetched
				// in several places, such as main_bg.png, goes through the same cache.
				Drawable d = DrawableCacheManager.instance().getFromResource(
						"title_bg.png");
				relativeLayout.setBackgroundDrawable(d);

				parent.addView(relativeLayout);
				ViewGroup prevParent = parent;
				parent = relativeLayout;

				{
					// The home button is 39x39 at the left edge, 5 pixels in and 4 down. The title
					// text is placed RIGHT_OF this id, so with its own 15-pixel margin it starts 5
					// + 39 + 15 = 59 pixels from the left.
					imageView = new ImageView(context);
					imageView.setId(AppResources.id.btHome);
					relativeLayoutParams = new RelativeLayout.LayoutParams(39,
							39);
					relativeLayoutParams.leftMargin = 5;
					relativeLayoutParams.topMargin = 4;
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					imageView.setLayoutParams(relativeLayoutParams);
					dd = ResourceManager.instance().getStateListDrawable(
							"title_btn_home_n.png", "title_btn_home_p.png",
							null);
					imageView.setImageDrawable(dd);
					// setClickable makes the ImageView accept touches and enter the pressed state,
					// so its state-list image can switch to the _p file while it is held.
					imageView.setClickable(true);
					parent.addView(imageView);
				}

				{
					imageView = new ImageView(context);
					imageView.setId(AppResources.id.btInfo);
					relativeLayoutParams = new RelativeLayout.LayoutParams(39,
							39);
					relativeLayoutParams.leftMargin = 5;
					relativeLayoutParams.topMargin = 4;
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					imageView.setLayoutParams(relativeLayoutParams);
					dd = ResourceManager.instance().getStateListDrawable(
							"title_btn_info_n.png", "title_btn_info_p.png",
							null);
					imageView.setImageDrawable(dd);
					imageView.setClickable(true);
					parent.addView(imageView);
				}

				{
					// The close button is the mirror of the home button: 39x39, 5 pixels in from
					// the right edge. Its id bounds the title text on the right through the
					// LEFT_OF rule below.
					imageView = new ImageView(context);
					imageView.setId(AppResources.id.btClose);
					relativeLayoutParams = new RelativeLayout.LayoutParams(39,
							39);
					relativeLayoutParams.rightMargin = 5;
					relativeLayoutParams.topMargin = 4;
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					imageView.setLayoutParams(relativeLayoutParams);
					dd = ResourceManager.instance().getStateListDrawable(
							"title_btn_close_n.png", "title_btn_close_p.png",
							null);
					imageView.setImageDrawable(dd);
					imageView.setClickable(true);
					parent.addView(imageView);
				}

				{
					// The title is 47 pixels tall and fills the space between the home and close
					// buttons, with 15 pixels of margin on each side. Its text is 22-pixel bold
					// white, centred.
					textView = new TextView(context);
					textView.setId(AppResources.id.tvTitle);
					relativeLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 47);
					relativeLayoutParams.leftMargin = 15;
					relativeLayoutParams.rightMargin = 15;
					relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
							AppResources.id.btHome);
					relativeLayoutParams.addRule(RelativeLayout.LEFT_OF,
							AppResources.id.btClose);
					textView.setLayoutParams(relativeLayoutParams);
					textView.setText("오늘의 추천 어플");
					// COMPLEX_UNIT_PX sets raw pixels. Like every text size and dimension in this
					// class, it does not scale with screen density or the user's font-size
					// setting.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
					textView.setTextColor(Color.argb(255, 255, 255, 255));
					textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					textView.setGravity(Gravity.CENTER);
					parent.addView(textView);
				}

				// Steps back out of the title bar, so the content area created next becomes a
				// sibling of the bar inside the panel.
				parent = prevParent;

			}
			// The content area is pinned both BELOW the title bar and to the bottom of the panel,
			// so these two rules fix its height and FILL_PARENT does not. That gives 440 − 51 =
			// 389 pixels, or 442 − 51 = 391 with lowHeight.
			relativeLayout = new RelativeLayout(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayoutParams.addRule(RelativeLayout.BELOW, AppResources.id.frTitle);
			relativeLayout.setLayoutParams(relativeLayoutParams);
			relativeLayout.setBackgroundColor(Color.rgb(255, 255, 255));
			parent.addView(relativeLayout);
			parent = relativeLayout;
			{
				// The bottom menu is 84 pixels tall and pinned to the bottom of the content area.
				// The frame of pages is placed ABOVE it through the frButtons id.
				linearLayout = new LinearLayout(context);
				linearLayout.setId(AppResources.id.frButtons);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 84);
				relativeLayoutParams
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				linearLayout.setLayoutParams(relativeLayoutParams);
				// A top padding of 10 plus 66-pixel tabs uses 76 of the 84 pixels. That leaves 8
				// below the tabs, and the side padding (9 and 8) keeps the tabs off the edges.
				linearLayout.setPadding(9, 10, 8, 0);
				Drawable d = DrawableCacheManager.instance().getFromResource(
						"bottom_menu_bg.png");
				linearLayout.setBackgroundDrawable(d);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				parent.addView(linearLayout);
				parent = linearLayout;
				{
					// This is the first of four menu tabs. All four have FILL_PARENT width and
					// weight 1, so they split the menu width evenly. They share the same
					// background state list and 18-pixel white centred text.
					textView = new TextView(context);
					textView.setId(AppResources.id.btBottom1);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 66);
					linearLayoutParams.weight = 1;
					textView.setLayoutParams(linearLayoutParams);
					dd = ResourceManager
							.instance()
							.getStateListDrawable(
									"bottom_menu_bg_n_center2.png",
									"bottom_menu_bg_p_center2.png", null);
					textView.setBackgroundDrawable(dd);
					// The short label, without the trailing word, is used only when both lowWidth
					// and lowHeight are set. A screen that is low in just one dimension keeps the
					// long label. The next two tabs follow the same rule.
					if (AppConf.lowWidth && AppConf.lowHeight)
						textView.setText("패밀리");
					else
						textView.setText("패밀리 어플");
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					textView.setTextColor(Color.argb(255, 255, 255, 255));
					textView.setGravity(Gravity.CENTER);
					textView.setClickable(true);
					parent.addView(textView);
				}
				{
					textView = new TextView(context);
					textView.setId(AppResources.id.btBottom2);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 66);
					linearLayoutParams.weight = 1;
					textView.setLayoutParams(linearLayoutParams);
					dd = ResourceManager
							.instance()
							.getStateListDrawable(
									"bottom_menu_bg_n_center2.png",
									"bottom_menu_bg_p_center2.png", null);
					textView.setBackgroundDrawable(dd);
					if (AppConf.lowWidth && AppConf.lowHeight)
						textView.setText("인기");
					else
						textView.setText("인기 어플");
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					textView.setTextColor(Color.argb(255, 255, 255, 255));
					textView.setGravity(Gravity.CENTER);
					textView.setClickable(true);
					parent.addView(textView);
				}
				{
					textView = new TextView(context);
					textView.setId(AppResources.id.btBottom3);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 66);
					linearLayoutParams.weight = 1;
					textView.setLayoutParams(linearLayoutParams);
					dd = ResourceManager
							.instance()
							.getStateListDrawable(
									"bottom_menu_bg_n_center2.png",
									"bottom_menu_bg_p_center2.png", null);
					textView.setBackgroundDrawable(dd);
					if (AppConf.lowWidth && AppConf.lowHeight)
						textView.setText("추천");
					else
						textView.setText("추천 어플");
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					textView.setTextColor(Color.argb(255, 255, 255, 255));
					textView.setGravity(Gravity.CENTER);
					textView.setClickable(true);
					parent.addView(textView);
				}
				{
					textView = new TextView(context);
					textView.setId(AppResources.id.btBottom4);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 66);
					linearLayoutParams.weight = 1;
					textView.setLayoutParams(linearLayoutParams);
					dd = ResourceManager
							.instance()
							.getStateListDrawable(
									"bottom_menu_bg_n_center2.png",
									"bottom_menu_bg_p_center2.png", null);
					textView.setBackgroundDrawable(dd);
					// This tab has a single short label, so it has no small-screen branch.
					textView.setText("공유");
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					textView.setTextColor(Color.argb(255, 255, 255, 255));
					textView.setGravity(Gravity.CENTER);
					textView.setClickable(true);
					parent.addView(textView);
				}
				parent = relativeLayout;
			}
			{
				// frMiddle fills the content area from its top down to the top of the bottom menu:
				// 389 − 84 = 305 pixels, or 307 with lowHeight.
				FrameLayout fr = new FrameLayout(context);
				fr.setId(AppResources.id.frMiddle);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// The pages stop at the top of the bottom menu (frButtons). Changing that
				// menu's id without changing this rule breaks the placement.
				relativeLayoutParams.addRule(RelativeLayout.ABOVE,
						AppResources.id.frButtons);
				fr.setLayoutParams(relativeLayoutParams);
				fr.setBackgroundColor(Color.rgb(255, 255, 255));
				parent.addView(fr);
				// The five pages are stacked in one FrameLayout, and each fills it. A FrameLayout
				// draws later children above earlier ones, so when more than one page is visible
				// the share page covers the others. Showing a page means making it VISIBLE and
				// keeping the others INVISIBLE.
				fr.addView(build_layout_acpp_main_TodayRecommanded(context));
				fr.addView(build_layout_acpp_main_FamilyRecommanded(context));
				fr.addView(build_layout_acpp_main_DeveloperRecommanded(context));
				fr.addView(build_layout_acpp_main_PopularRecommanded(context));
				fr.addView(build_layout_acpp_main_Share(context));
				// The information page is added to the content area, not to the frame. When
				// visible it therefore covers the bottom menu as well as the pages, and as the
				// last child added it is drawn above both.
				parent.addView(build_layout_acpp_main_Infomation(context));
			}
		}

		return root;
	}

	/**
	 * Builds the "today" page: a RelativeLayout with main_bg.png, holding only a page indicator
	 * image (ivPageIndicator) centred horizontally, 10 pixels above the bottom edge. It carries
	 * FrameLayout params because frMiddle is its parent.
	 */
	private static View build_layout_acpp_main_TodayRecommanded(Context context) {
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(AppResources.id.frTodayRecommanded);
		frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		relativeLayout.setLayoutParams(frameLayoutParams);
		relativeLayout.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("main_bg.png"));
		// INVISIBLE, unlike GONE, still measures and lays the page out inside the frame. Its
		// children get sizes before it is first shown.
		relativeLayout.setVisibility(View.INVISIBLE);

		ViewGroup parent = relativeLayout;
		{
			imageView = new ImageView(context);
			imageView.setId(AppResources.id.ivPageIndicator);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.bottomMargin = 10;
			relativeLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("coverflow_page_sign01.png"));
			parent.addView(imageView);
		}
		return parent;
	}

	/**
	 * Builds the family page: a white vertical LinearLayout holding one ListView, lvFamily. The
	 * list has 2-pixel list_line.png dividers and list_bg.png behind it. No adapter is set here,
	 * so the list starts empty.
	 */
	private static View build_layout_acpp_main_FamilyRecommanded(Context context) {
		linearLayout = new LinearLayout(context);
		linearLayout.setId(AppResources.id.frFamilyRecommanded);
		frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		linearLayout.setLayoutParams(frameLayoutParams);
		linearLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		linearLayout.setVisibility(View.INVISIBLE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup parent = linearLayout;
		ListView lv = new ListView(context);
		lv.setId(AppResources.id.lvFamily);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lv.setLayoutParams(relativeLayoutParams);
		// With the scrolling cache off, the list draws its rows directly while scrolling rather
		// than from a cached bitmap of them.
		lv.setScrollingCacheEnabled(false);
		lv.setDivider(DrawableCacheManager.instance().getFromResource(
				"list_line.png"));
		lv.setDividerHeight(2);
		lv.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("list_bg.png"));
		parent.addView(lv);

		return parent;
	}

	/**
	 * Builds the developer page with the same structure and styling as the family page; only the
	 * list id, lvDeveloper, differs. A styling change made to one list has to be repeated on the
	 * other.
	 */
	private static View build_layout_acpp_main_DeveloperRecommanded(
			Context context) {
		linearLayout = new LinearLayout(context);
		linearLayout.setId(AppResources.id.frDeveloperRecommanded);
		frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		linearLayout.setLayoutParams(frameLayoutParams);
		linearLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		linearLayout.setVisibility(View.INVISIBLE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup parent = linearLayout;

		ListView lv = new ListView(context);
		lv.setId(AppResources.id.lvDeveloper);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lv.setLayoutParams(relativeLayoutParams);
		lv.setScrollingCacheEnabled(false);
		lv.setDivider(DrawableCacheManager.instance().getFromResource(
				"list_line.png"));
		lv.setDividerHeight(2);
		lv.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("list_bg.png"));
		parent.addView(lv);

		return parent;
	}

	/**
	 * Builds the popular page. From top to bottom it has a 59-pixel tab strip with three period
	 * tabs and two dividers, a 6-pixel strip image, and the ListView lvPopular, which takes the
	 * remaining height.
	 */
	private static View build_layout_acpp_main_PopularRecommanded(
			Context context) {
		Drawable dd;
		linearLayout = new LinearLayout(context);
		linearLayout.setId(AppResources.id.frPopularRecommanded);
		frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		linearLayout.setLayoutParams(frameLayoutParams);
		linearLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		linearLayout.setVisibility(View.INVISIBLE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup parent = linearLayout;
		{
			linearLayout = new LinearLayout(context);
			linearLayout.setId(AppResources.id.frPopularRecommanded);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 59);
			linearLayout.setLayoutParams(linearLayoutParams);
			linearLayout.setBackgroundDrawable(DrawableCacheManager.instance()
					.getFromResource("tab_bg_n.png"));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			parent.addView(linearLayout);

			ViewGroup prevParent = parent;
			parent = linearLayout;
			{
				// Each period tab is FILL_PARENT with weight 1. Its background state list is given
				// three file names (_nn, _p and _s), while the menu buttons elsewhere pass null as
				// the third. Its text is 22-pixel dark grey (69, 69, 69).
				textView = new TextView(context);
				textView.setId(AppResources.id.btToday);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				textView.setLayoutParams(linearLayoutParams);

				dd = ResourceManager.instance().getStateListDrawable(
						"tab_bg_nn.png", "tab_bg_p.png", "tab_bg_s.png");
				textView.setBackgroundDrawable(dd);
				textView.setText("오늘");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
				textView.setTextColor(Color.argb(255, 69, 69, 69));
				textView.setGravity(Gravity.CENTER);
				textView.setClickable(true);
				parent.addView(textView);
			}
			{
				// The divider between tabs is 2x26 pixels, centred vertically in the 59-pixel
				// strip and stretched with FIT_XY. It has no weight, so the three tabs share the
				// width left after the two dividers take 4 pixels.
				imageView = new ImageView(context);
				imageView.setId(AppResources.id.ivTabLine1);
				linearLayoutParams = new LinearLayout.LayoutParams(2, 26);
				linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				imageView.setLayoutParams(linearLayoutParams);
				imageView.setImageDrawable(DrawableCacheManager.instance()
						.getFromResource("tab_bg_line.png"));
				imageView.setScaleType(ScaleType.FIT_XY);
				parent.addView(imageView);
			}
			{
				textView = new TextView(context);
				textView.setId(AppResources.id.btWeekly);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				textView.setLayoutParams(linearLayoutParams);

				dd = ResourceManager.instance().getStateListDrawable(
						"tab_bg_nn.png", "tab_bg_p.png", "tab_bg_s.png");
				textView.setBackgroundDrawable(dd);
				textView.setText("주간");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
				textView.setTextColor(Color.argb(255, 69, 69, 69));
				textView.setGravity(Gravity.CENTER);
				textView.setClickable(true);
				parent.addView(textView);
			}
			{
				imageView = new ImageView(context);
				imageView.setId(AppResources.id.ivTabLine2);
				linearLayoutParams = new LinearLayout.LayoutParams(2, 26);
				linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				imageView.setLayoutParams(linearLayoutParams);
				imageView.setImageDrawable(DrawableCacheManager.instance()
						.getFromResource("tab_bg_line.png"));
				imageView.setScaleType(ScaleType.FIT_XY);
				parent.addView(imageView);
			}
			{
				textView = new TextView(context);
				textView.setId(AppResources.id.btMonthly);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				textView.setLayoutParams(linearLayoutParams);

				dd = ResourceManager.instance().getStateListDrawable(
						"tab_bg_nn.png", "tab_bg_p.png", "tab_bg_s.png");
				textView.setBackgroundDrawable(dd);
				textView.setText("월간");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
				textView.setTextColor(Color.argb(255, 69, 69, 69));
				textView.setGravity(Gravity.CENTER);
				textView.setClickable(true);
				parent.addView(textView);
			}

			parent = prevParent;
		}
		{
			// A 6-pixel full-width image under the tab strip, stretched with FIT_XY. It has no id.
			imageView = new ImageView(context);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 6);
			imageView.setLayoutParams(linearLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("tab_bg_bottom.png"));
			imageView.setScaleType(ScaleType.FIT_XY);
			parent.addView(imageView);
		}
		// As the last child with FILL_PARENT height, the list takes what the vertical layout has
		// left after the 59 + 6 = 65 pixels above it.
		ListView lv = new ListView(context);
		lv.setId(AppResources.id.lvPopular);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lv.setLayoutParams(relativeLayoutParams);
		lv.setScrollingCacheEnabled(false);
		lv.setDivider(DrawableCacheManager.instance().getFromResource(
				"list_line.png"));
		lv.setDividerHeight(2);
		lv.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("list_bg.png"));
		parent.addView(lv);

		return parent;
	}

	/**
	 * Builds the share page on main_bg.png with padding of 19 at the sides and 10 at top and
	 * bottom. A 58-pixel row of two buttons sits at the bottom. Above it, a translucent column
	 * holds an app header (icon, name, category, detail rows) and a description box that fills the
	 * rest. The fields with ids start empty or hold placeholders.
	 */
	private static View build_layout_acpp_main_Share(Context context) {
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(AppResources.id.frShare);

		frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		relativeLayout.setLayoutParams(frameLayoutParams);
		relativeLayout.setVisibility(View.INVISIBLE);
		relativeLayout.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("main_bg.png"));
		relativeLayout.setPadding(19, 10, 19, 10);
		ViewGroup parent = relativeLayout;
		// root keeps the page itself, because parent moves down the tree and ends on the inner
		// column, not the page. The method returns root.
		ViewGroup root = parent;
		{
			// frShare_dn is the fully transparent 58-pixel button row at the bottom. The
			// translucent column is placed ABOVE it through this id.
			linearLayout = new LinearLayout(context);
			linearLayout.setId(AppResources.id.frShare_dn);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 58);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			linearLayout.setLayoutParams(relativeLayoutParams);
			linearLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			parent.addView(linearLayout);

			parent = linearLayout;
			{
				// This is the first of two buttons. Both have weight 1 and the same background
				// state list; they differ only in icon and label.
				button = new Button(context);
				button.setId(AppResources.id.btShareShare);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				button.setLayoutParams(linearLayoutParams);
				// The 60-pixel side padding is skipped only when both lowWidth and lowHeight are
				// set. Small screens then keep the whole half-width for icon and text.
				if (!AppConf.lowWidth || !AppConf.lowHeight)
					button.setPadding(60, 0, 60, 0);
				button.setClickable(true);
				button.setBackgroundDrawable(ResourceManager.instance()
						.getStateListDrawable(
								"btn_share_n.png",
								"btn_share_p.png",
								null));
				button.setCompoundDrawablePadding(0);
				// setCompoundDrawables uses the bounds already on the drawable, unlike the
				// WithIntrinsicBounds variant, so setBounds is what gives the icon its 20x20 size.
				// Without it the icon would have zero size.
				Drawable d1 = ResourceManager.instance().getStateListDrawable(
						"btn_icon_share_n.png", "btn_icon_share_p.png", null);
				d1.setBounds(0, 0, 20, 20);
				button.setCompoundDrawables(d1, null, null, null);
				button.setText("친구공유");
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				button.setTextColor(Color.rgb(78, 78, 78));
				button.setGravity(Gravity.CENTER);
				parent.addView(button);
			}
			{
				button = new Button(context);
				button.setId(AppResources.id.btShareEpilogue);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				button.setLayoutParams(linearLayoutParams);
				if (!AppConf.lowWidth || !AppConf.lowHeight)
					button.setPadding(60, 0, 60, 0);
				button.setClickable(true);
				button.setBackgroundDrawable(ResourceManager.instance()
						.getStateListDrawable(
								"btn_share_n.png",
								"btn_share_p.png",
								null));
				button.setCompoundDrawablePadding(0);
				Drawable d1 = ResourceManager.instance().getStateListDrawable(
						"btn_icon_epilogue_n.png", "btn_icon_epilogue_p.png",
						null);
				d1.setBounds(0, 0, 20, 20);
				button.setCompoundDrawables(d1, null, null, null);
				button.setText("사용후기");
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				button.setTextColor(Color.rgb(78, 78, 78));
				button.setGravity(Gravity.CENTER);
				parent.addView(button);
			}
			parent = relativeLayout;
		}
		{
			// The translucent column is black at alpha 64 and fills the page above frShare_dn,
			// with a 9-pixel gap to that row and 10-pixel padding inside. Its children are stacked
			// vertically.
			linearLayout = new LinearLayout(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.ABOVE,
					AppResources.id.frShare_dn);
			relativeLayoutParams.bottomMargin = 9;
			linearLayout.setLayoutParams(relativeLayoutParams);
			linearLayout.setBackgroundColor(Color.argb(64, 0, 0, 0));
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			linearLayout.setPadding(10, 10, 10, 10);
			parent.addView(linearLayout);
			parent = linearLayout;
			{
				// The header row is 88 pixels tall, matching the icon frame, with a 10-pixel gap
				// below it.
				relativeLayout = new RelativeLayout(context);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 88);
				linearLayoutParams.bottomMargin = 10;
				relativeLayout.setLayoutParams(linearLayoutParams);
				parent.addView(relativeLayout);
				ViewGroup prevParent2 = parent;
				parent = relativeLayout;
				{
					// The app icon slot is a plain View, 76x76 at offset 6,6. The 88x88 frame
					// added next sits at 0,0, so the slot is centred in it: (88 − 76) / 2 = 6.
					// Because the frame is added after the slot, it is drawn over it.
					android.view.View v = new android.view.View(context);
					v.setId(AppResources.id.ivShareIcon);
					relativeLayoutParams = new RelativeLayout.LayoutParams(76,
							76);
					relativeLayoutParams.leftMargin = 6;
					relativeLayoutParams.topMargin = 6;
					v.setLayoutParams(relativeLayoutParams);
					parent.addView(v);
				}
				{
					imageView = new ImageView(context);
					imageView.setId(AppResources.id.ivShareIconFrame);
					relativeLayoutParams = new RelativeLayout.LayoutParams(88,
							88);
					imageView.setLayoutParams(relativeLayoutParams);
					imageView
							.setImageDrawable(DrawableCacheManager.instance()
									.getFromResource("bottom_app_icon_frame.png"));
					parent.addView(imageView);
				}
				{
					// The name starts at left margin 100, which is 12 pixels right of the 88-pixel
					// frame. Its text is 20 pixels on screens low in both dimensions and 26
					// otherwise.
					textView = new TextView(context);
					textView.setId(AppResources.id.tvShareName);
					relativeLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					relativeLayoutParams.leftMargin = 100;
					textView.setLayoutParams(relativeLayoutParams);
					textView.setText("");
					if (AppConf.lowWidth && AppConf.lowHeight)
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
					else
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
					textView.setTextColor(Color.argb(255, 54, 54, 54));
					parent.addView(textView);
				}
				{
					textView = new TextView(context);
					textView.setId(AppResources.id.tvShareCategory);
					relativeLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					relativeLayoutParams.leftMargin = 100;
					// The category sits below the name (tvShareName). The detail row in turn
					// sits below this id, so hiding this view with GONE lets the row move up.
					relativeLayoutParams.addRule(RelativeLayout.BELOW,
							AppResources.id.tvShareName);
					textView.setLayoutParams(relativeLayoutParams);
					textView.setText("");
					textView.setTextColor(Color.argb(255, 0, 142, 195));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
					parent.addView(textView);

					if (AppConf.lowWidth && AppConf.lowHeight) {
						textView.setVisibility(View.GONE);
						Log.d("ACPP", "Share tvShareCategory GONE");
					}
				}

				// The detail row is horizontal, 4 pixels below the category line and 94 pixels
				// from the left. It holds three sub-rows that sit side by side.
				linearLayout = new LinearLayout(context);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.BELOW,
						AppResources.id.tvShareCategory);
				relativeLayoutParams.topMargin = 4;
				relativeLayoutParams.leftMargin = 94;
				linearLayout.setLayoutParams(relativeLayoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				parent.addView(linearLayout);
				parent = linearLayout;
				// prevParent4 is the detail row itself, since parent was set to it on the previous
				// line. Each of the three blocks below resets parent to it after filling its own
				// sub-row.
				ViewGroup prevParent4 = parent;
				{
					// The price sub-row is 20 pixels tall, with weight 1 when lowHeight is set and
					// 1.1 otherwise. It holds a symbol image with 6-pixel margins, the label, the
					// value tvSharePrice (orange, initially "0") and the currency unit.
					linearLayout = new LinearLayout(context);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 20);
					if (AppConf.lowHeight)
						linearLayoutParams.weight = 1;
					else
						linearLayoutParams.weight = 1.1f;
					linearLayout.setLayoutParams(linearLayoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					parent.addView(linearLayout);
					parent = linearLayout;
					{
						imageView = new ImageView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.setMargins(6, 6, 6, 6);
						linearLayoutParams.gravity = Gravity.CENTER;
						imageView.setLayoutParams(linearLayoutParams);
						imageView.setImageDrawable(DrawableCacheManager
								.instance().getFromResource(
										"coverflow_text_symbol.png"));
						parent.addView(imageView);
					}
					{
						textView = new TextView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("가격 : ");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 63, 63, 63));
						parent.addView(textView);
					}
					{
						textView = new TextView(context);
						textView.setId(AppResources.id.tvSharePrice);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						linearLayoutParams.setMargins(6, 0, 6, 0);
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("0");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 245, 58, 0));
						parent.addView(textView);
					}
					{
						textView = new TextView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("원");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 63, 63, 63));
						parent.addView(textView);
					}
					parent = prevParent4;
				}
				{
					// The grade sub-row has weight 1. It shows the label and an empty
					// tvShareUserGrade.
					linearLayout = new LinearLayout(context);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 20);
					linearLayoutParams.weight = 1;
					linearLayout.setLayoutParams(linearLayoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					parent.addView(linearLayout);
					parent = linearLayout;
					{
						imageView = new ImageView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.setMargins(6, 6, 6, 6);
						linearLayoutParams.gravity = Gravity.CENTER;
						imageView.setLayoutParams(linearLayoutParams);
						imageView.setImageDrawable(DrawableCacheManager
								.instance().getFromResource(
										"coverflow_text_symbol.png"));
						parent.addView(imageView);
					}
					{
						textView = new TextView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("등급 : ");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 63, 63, 63));
						parent.addView(textView);
					}
					{
						textView = new TextView(context);
						textView.setId(AppResources.id.tvShareUserGrade);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 63, 63, 63));
						parent.addView(textView);
					}
					parent = prevParent4;
				}
				{
					// The capacity sub-row uses the same weights as the price row and holds
					// tvShareCapacity.
					linearLayout = new LinearLayout(context);
					linearLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 20);
					if (AppConf.lowHeight)
						linearLayoutParams.weight = 1;
					else
						linearLayoutParams.weight = 1.1f;
					linearLayout.setLayoutParams(linearLayoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					parent.addView(linearLayout);
					parent = linearLayout;
					{
						imageView = new ImageView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.setMargins(6, 6, 6, 6);
						linearLayoutParams.gravity = Gravity.CENTER;
						imageView.setLayoutParams(linearLayoutParams);
						imageView.setImageDrawable(DrawableCacheManager
								.instance().getFromResource(
										"coverflow_text_symbol.png"));
						parent.addView(imageView);
					}
					{
						textView = new TextView(context);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("용량 : ");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 63, 63, 63));
						parent.addView(textView);
					}
					{
						textView = new TextView(context);
						textView.setId(AppResources.id.tvShareCapacity);
						linearLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(linearLayoutParams);
						textView.setText("");
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
						textView.setTextColor(Color.argb(255, 63, 63, 63));
						parent.addView(textView);
					}					
					// The whole capacity sub-row is set GONE after it is filled, so it takes no
					// space and the price and grade sub-rows share the detail row's width.
					linearLayout.setVisibility(View.GONE);
					parent = prevParent4;
				}
				// parent here is the detail row. On screens low in both dimensions, the whole
				// block of price, grade and capacity is hidden in one step.
				if (AppConf.lowWidth && AppConf.lowHeight) {
					parent.setVisibility(View.GONE);
					Log.d("ACPP", "Share GONE");
				}
				// Returns to the column, so the description box is stacked under the header row.
				parent = prevParent2;
			}
		}
		{
			// The description box is light grey at alpha 200. Added to the column after the
			// 88-pixel header, it takes the rest of the column's height.
			relativeLayout = new RelativeLayout(context);
			linearLayoutParams = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			relativeLayout.setLayoutParams(linearLayoutParams);
			relativeLayout.setBackgroundColor(Color.argb(200, 220, 220, 220));
			parent.addView(relativeLayout);
			{
				textView = new TextView(context);
				textView.setId(AppResources.id.tvShareDescription);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				// The margins are 18 at the sides and 5 at top and bottom with lowHeight, and 10
				// on every side otherwise. Short screens trade vertical margin for height.
				if (AppConf.lowHeight) {
					relativeLayoutParams.leftMargin = 18;
					relativeLayoutParams.topMargin = 5;
					relativeLayoutParams.rightMargin = 18;
					relativeLayoutParams.bottomMargin = 5;
				} else {
					relativeLayoutParams.leftMargin = 10;
					relativeLayoutParams.topMargin = 10;
					relativeLayoutParams.rightMargin = 10;
					relativeLayoutParams.bottomMargin = 10;
				}
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("Description");
				// The 14-pixel text is used only when both lowWidth and lowHeight are set. Every
				// other screen uses 18.
				if (AppConf.lowWidth && AppConf.lowHeight)
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
				else
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				// The text is added through relativeLayout, not parent, because parent still
				// refers to the column here.
				relativeLayout.addView(textView);
			}
		}

		return root;
	}

	/**
	 * Builds the information page, which fills the content area over main_bg.png and starts
	 * INVISIBLE. It holds a 104-pixel info bar pinned to the bottom, a 120x107 icon at the bottom
	 * right and a block of text above the bar. All its texts come from ResourceManager strings.
	 */
	private static View build_layout_acpp_main_Infomation(Context context) {
		relativeLayout = new RelativeLayout(context);

		relativeLayout.setId(AppResources.id.frInformation);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.setLayoutParams(relativeLayoutParams);
		relativeLayout.setBackgroundDrawable(DrawableCacheManager.instance().getFromResource("main_bg.png"));
		relativeLayout.setVisibility(View.INVISIBLE);
		ViewGroup parent = relativeLayout;
		
		linearLayout = new LinearLayout(context);
		linearLayout.setId(AppResources.id.frInformation_dn);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 104);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearLayout.setLayoutParams(relativeLayoutParams);
		linearLayout.setPadding(26, 16, 26, 16);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// A clickable view consumes the touches it receives, so taps on the bar are not passed on
		// to the parent's touch handling.
		linearLayout.setClickable(true);

		// The background colour uses alpha 54 of 255, about 21 percent opacity, so the page
		// background stays visible through the bar.
		linearLayout.setBackgroundColor(Color.argb(54, 54, 54, 38));		
		parent.addView(linearLayout);
		{
			parent = linearLayout;
			textView = new TextView(context);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(linearLayoutParams);
			// Html.fromHtml turns markup in the info_bottom string into styled text. The two lines
			// after it are plain strings passed through Linkify.
			textView.setText(Html.fromHtml(ResourceManager.instance().getString(AppResources.string.info_bottom)));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
			textView.setTextColor(Color.argb(255, 78, 78, 78));
			parent.addView(textView);
			
			textView = new TextView(context);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(linearLayoutParams);
			textView.setText(ResourceManager.instance().getString(AppResources.string.homepage_link));
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the text into link spans. The homepage line is then set GONE, so it takes no height
			// in the bar; only the email line is shown.
			Linkify.addLinks(textView, Linkify.ALL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
			textView.setTextColor(Color.argb(255, 78, 78, 78));
			textView.setLinksClickable(true);
			textView.setVisibility(View.GONE);
			parent.addView(textView);
			
			textView = new TextView(context);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(linearLayoutParams);
			textView.setText(ResourceManager.instance().getString(AppResources.string.admin_email_link));
			Linkify.addLinks(textView, Linkify.ALL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
			textView.setTextColor(Color.argb(255, 78, 78, 78));
			textView.setLinksClickable(true);
			parent.addView(textView);
			
			// Back on the page, the icon and the text block become siblings of the bar.
			parent = relativeLayout;
		}
		
		// The icon is 120x107, at the bottom right and 10 pixels above the bottom, so it overlaps
		// the 104-pixel bar. Added after the bar, it is drawn on top. It uses the same image and
		// size as the last frame of the animation in build_layout_icon_view.
		imageView = new ImageView(context); 
		relativeLayoutParams = new RelativeLayout.LayoutParams(120, 107);
		relativeLayoutParams.bottomMargin = 10;
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageView.setLayoutParams(relativeLayoutParams);
		imageView.setImageDrawable(DrawableCacheManager.instance().getFromResource("acpp_icon_ani04.png"));
		parent.addView(imageView);
		
		linearLayout = new LinearLayout(context);
		linearLayout.setId(AppResources.id.frInformation_up); 
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The text block fills the space above the bottom info bar (frInformation_dn). That bar must
		// be added first so the rule can resolve.
		relativeLayoutParams.addRule(RelativeLayout.ABOVE, AppResources.id.frInformation_dn);
		linearLayout.setLayoutParams(relativeLayoutParams);		
		// The text block gets top and bottom padding of 20 with lowHeight and 26 otherwise. The
		// side padding is 26 in both cases, matching the info bar.
		if (AppConf.lowHeight)
			linearLayout.setPadding(26, 20, 26, 20); 
		else
			linearLayout.setPadding(26, 26, 26, 26); 
		linearLayout.setOrientation(LinearLayout.VERTICAL);		
		linearLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
		parent.addView(linearLayout);
		{
			parent = linearLayout;
			{
				textView = new TextView(context);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(linearLayoutParams);
				textView.setText(Html.fromHtml(ResourceManager.instance().getString(AppResources.string.info_top1)));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17);
				textView.setTextColor(Color.argb(255, 78, 78, 78));
				// setLineSpacing(3, 1) adds 3 pixels to every line and keeps the normal
				// multiplier.
				textView.setLineSpacing(3, 1); 
				parent.addView(textView);
			}
			{
				textView = new TextView(context);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayoutParams.topMargin = 10;
				textView.setLayoutParams(linearLayoutParams);
				// The middle paragraph stands apart with a 10-pixel top margin, orange text and 10
				// pixels of extra line spacing, against 3 for the other two.
				textView.setText(Html.fromHtml(ResourceManager.instance().getString(AppResources.string.info_top2)));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17);
				textView.setTextColor(Color.argb(255, 205, 81, 0));
				textView.setLineSpacing(10, 1); 
				parent.addView(textView);
			}
			{
				textView = new TextView(context);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(linearLayoutParams);
				textView.setText(Html.fromHtml(ResourceManager.instance().getString(AppResources.string.info_top3)));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17);
				textView.setTextColor(Color.argb(255, 78, 78, 78));
				textView.setLineSpacing(3, 1); 
				parent.addView(textView);
			}
			parent = relativeLayout;
		}
		return parent;
	}

	/**
	 * Builds a 369x321 dialog box on popup_bg.png with 20-pixel padding. It holds a heading, a
	 * message (tvMsg), a checkbox with its label, and a bottom row with tvClose and tvOk. Every
	 * item except the bottom row is placed by a fixed top margin measured inside the padding.
	 */
	private static View build_layout_tstore_warning(Context context) {
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(AppResources.id.dialog);
		relativeLayoutParams = new RelativeLayout.LayoutParams(369, 321);
		relativeLayout.setLayoutParams(relativeLayoutParams);
		relativeLayout.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("popup_bg.png"));
		relativeLayout.setPadding(20, 20, 20, 20);
		ViewGroup parent = relativeLayout;
		{
			textView = new TextView(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.topMargin = 20;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("안내");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24); 
			textView.setTextColor(Color.argb(255, 54, 54, 54));
			textView.setGravity(Gravity.CENTER);
			parent.addView(textView);
		}

		{
			textView = new TextView(context);
			textView.setId(AppResources.id.tvMsg);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The message starts at 105 and wraps its content. The checkbox row starts at 189, so
			// the message has 189 − 105 = 84 pixels before reaching it.
			relativeLayoutParams.topMargin = 105;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText(ResourceManager.instance().getString(AppResources.string.tstore_msg1));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18); 
			textView.setTextColor(Color.argb(255, 83, 83, 83));
			textView.setGravity(Gravity.CENTER);
			parent.addView(textView);
		}

		{
			// The checkbox is 23x23 at left 9, top 189. Its state list is given a normal and an _s
			// image but null for the pressed image. Its label at left 40 leaves an 8-pixel gap (9
			// + 23 = 32).
			imageView = new ImageView(context);
			imageView.setId(AppResources.id.ivCheckbox);
			relativeLayoutParams = new RelativeLayout.LayoutParams(23, 23);
			relativeLayoutParams.leftMargin = 9;
			relativeLayoutParams.topMargin = 189;
			imageView.setLayoutParams(relativeLayoutParams);
			Drawable d = ResourceManager.instance().getStateListDrawable(
					"checkbox_n.png", null, "checkbox_s.png");
			imageView.setImageDrawable(d);
			imageView.setClickable(true);
			parent.addView(imageView);
		}
		{
			textView = new TextView(context);
			textView.setId(AppResources.id.tvCheckboxMsg);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 23);
			relativeLayoutParams.leftMargin = 40;
			relativeLayoutParams.topMargin = 190;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("다음부터 이 화면을 보여주지 않음");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
			textView.setTextColor(Color.argb(255, 83, 83, 83));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			parent.addView(textView);
		}
		{ // Button Container
			// The button row is 56 pixels tall, pinned to the bottom inside the padding. The two
			// text buttons split it by weight 1 each.
			linearLayout = new LinearLayout(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 56);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			linearLayout.setLayoutParams(relativeLayoutParams);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			parent.addView(linearLayout);
			parent = linearLayout;
			{
				textView = new TextView(context);
				textView.setId(AppResources.id.tvClose);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				// Both buttons carry a 4-pixel right margin, so the gap between them and the gap
				// at the right edge are the same width.
				linearLayoutParams.rightMargin = 4;
				textView.setLayoutParams(linearLayoutParams);
				Drawable d = ResourceManager.instance().getStateListDrawable(
						"popup_btn_n.png", "popup_btn_p.png", null);
				textView.setBackgroundDrawable(d);
				textView.setClickable(true);
				textView.setText("닫기");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22); 
				textView.setTextColor(Color.argb(255, 255, 255, 255));
				textView.setGravity(Gravity.CENTER);
				parent.addView(textView);
			}
			{
				textView = new TextView(context);
				textView.setId(AppResources.id.tvOk);
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				linearLayoutParams.weight = 1;
				linearLayoutParams.rightMargin = 4;
				textView.setLayoutParams(linearLayoutParams);
				Drawable d = ResourceManager.instance().getStateListDrawable(
						"popup_btn_n.png", "popup_btn_p.png", null);
				textView.setBackgroundDrawable(d);
				textView.setClickable(true);
				textView.setText("이동");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22); 
				textView.setTextColor(Color.argb(255, 255, 255, 255));
				textView.setGravity(Gravity.CENTER);
				parent.addView(textView);
			}
		}
		parent = relativeLayout;
		return parent;
	}

	/**
	 * Builds one cover flow card of 395x293 with Gallery.LayoutParams on coverflow_bg.png. Its ids
	 * come from R.id, not AppResources.id, and they are the same R ids the list row and bar view
	 * reuse (iconImage, iconFrame, itemName, itemDescription). The same lookup therefore fills all
	 * of these layouts.
	 */
	private static View build_layout_cover_flow_item(Context context) {
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(R.id.frm_trigger);
		android.widget.Gallery.LayoutParams galleryLayoutParam = new android.widget.Gallery.LayoutParams(
				395, 293);
		relativeLayout.setLayoutParams(galleryLayoutParam);
		relativeLayout.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("coverflow_bg.png"));
		ViewGroup parent = relativeLayout;
		{
			// The 78-pixel icon at (53, 19) sits inside the 88-pixel frame at (48, 14). Both
			// offsets are 5, which equals (88 − 78) / 2, so the icon is centred. The frame is
			// added later and is drawn over the icon.
			imageView = new ImageView(context);
			imageView.setId(R.id.iconImage);
			relativeLayoutParams = new RelativeLayout.LayoutParams(78, 78);
			relativeLayoutParams.leftMargin = 53;
			relativeLayoutParams.topMargin = 19;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("icon.png"));
			imageView.setScaleType(ScaleType.FIT_XY);
			parent.addView(imageView);
		}
		{
			imageView = new ImageView(context);
			imageView.setId(R.id.iconFrame);
			relativeLayoutParams = new RelativeLayout.LayoutParams(88, 88);
			relativeLayoutParams.leftMargin = 48;
			relativeLayoutParams.topMargin = 14;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("bottom_app_icon_frame.png"));
			parent.addView(imageView);
		}
		{
			// The name (192x34 at 149, 28) and the blue category (192x20 at 149, 65) share a left
			// edge 13 pixels right of the frame, which ends at 48 + 88 = 136.
			textView = new TextView(context);
			textView.setId(R.id.itemName);
			relativeLayoutParams = new RelativeLayout.LayoutParams(192, 34);
			relativeLayoutParams.topMargin = 28;
			relativeLayoutParams.leftMargin = 149;
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("Name");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28); 
			textView.setTextColor(Color.argb(255, 54, 54, 54));
			parent.addView(textView);
		}
		{
			textView = new TextView(context);
			textView.setId(R.id.itemCategory);
			relativeLayoutParams = new RelativeLayout.LayoutParams(192, 20);
			relativeLayoutParams.topMargin = 65;
			relativeLayoutParams.leftMargin = 149;
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("Category");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
			textView.setTextColor(Color.argb(255, 0, 142, 195));
			parent.addView(textView);
		}
		{
			// row1Top is used only for the two symbol images. The text labels on that row use 109
			// directly, so the symbols sit 5 pixels lower than the text tops, and moving the row
			// means changing both numbers.
			int row1Top = 114;
			{ // Symbol
				imageView = new ImageView(context);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Each symbol sits 19 pixels left of its label: the price symbol at 52 against the
				// label at 71, and the grade symbol at 194 against the label at 213.
				relativeLayoutParams.leftMargin = 52;
				relativeLayoutParams.topMargin = row1Top;
				imageView.setLayoutParams(relativeLayoutParams);
				imageView.setImageDrawable(DrawableCacheManager.instance()
						.getFromResource("coverflow_text_symbol.png"));
				parent.addView(imageView);
			}
			{ // Symbol
				imageView = new ImageView(context);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.leftMargin = 194;
				relativeLayoutParams.topMargin = row1Top;
				imageView.setLayoutParams(relativeLayoutParams);
				imageView.setImageDrawable(DrawableCacheManager.instance()
						.getFromResource("coverflow_text_symbol.png"));
				parent.addView(imageView);
			}

			{
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemLabelPrice);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.topMargin = 109;
				relativeLayoutParams.leftMargin = 71;
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("가격 : ");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				parent.addView(textView);
			}
			{
				// The price value is placed RIGHT_OF the price label, and the unit is placed
				// RIGHT_OF the value, so the unit moves right as the price text grows. The grade
				// label stays at its fixed left of 213.
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemprice);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.topMargin = 109;
				relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.coverflow_itemLabelPrice);
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("0");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 245, 58, 0));
				parent.addView(textView);
			}
			{
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemLabelPrice2);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.topMargin = 109;
				relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.coverflow_itemprice);
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText(" 원");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				parent.addView(textView);
			}
			{
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemLabelGrade);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.leftMargin = 213;
				relativeLayoutParams.topMargin = 109;
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("등급 : ");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				parent.addView(textView);
			}
			{
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemGrade);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.topMargin = 109;
				relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.coverflow_itemLabelGrade);
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("전체이용가");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				parent.addView(textView);
			}
			{
				// The size label and value sit on a second row at top 132, and both start GONE.
				// Showing the size means making both visible, since the value is anchored RIGHT_OF
				// the label.
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemLabelSize);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.leftMargin = 229;
				relativeLayoutParams.topMargin = 132;
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("용량 : ");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				parent.addView(textView);
				textView.setVisibility(View.GONE);
			}
			{
				textView = new TextView(context);
				textView.setId(R.id.coverflow_itemSize);
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 19);
				relativeLayoutParams.topMargin = 132;
				relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.coverflow_itemLabelSize);
				textView.setLayoutParams(relativeLayoutParams);
				textView.setText("0 KB");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
				textView.setTextColor(Color.argb(255, 63, 63, 63));
				parent.addView(textView);
				textView.setVisibility(View.GONE);
			}
		}
		{
			// The description box is 266x56 at (62, 155), with 7 extra pixels per line.
			textView = new TextView(context);
			textView.setId(R.id.itemDescription);
			relativeLayoutParams = new RelativeLayout.LayoutParams(266, 56);
			relativeLayoutParams.leftMargin = 62;
			relativeLayoutParams.topMargin = 155;
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("Description");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18); 
			textView.setTextColor(Color.argb(255, 63, 63, 63));
			textView.setLineSpacing(7, 1); 
			parent.addView(textView);
		}

		return parent;
	}

	/**
	 * Builds a 65-pixel list row with AbsListView params. It holds two buttons with weight 1 each:
	 * moreListItems and listTop. Each has a left and a right background image, a 20x20 icon and
	 * 20-pixel dark text.
	 */
	private static View build_layout_list_bottom_ctl(Context context) {
		Drawable d;
		linearLayout = new LinearLayout(context);

		linearLayout.setId(R.id.frm_trigger);
		AbsListView.LayoutParams absListViewLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 65);
		linearLayout.setLayoutParams(absListViewLayoutParams);
		linearLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup parent = linearLayout;
		{
			button = new Button(context);
			button.setId(R.id.moreListItems);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			linearLayoutParams.weight = 1;
			linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			button.setLayoutParams(linearLayoutParams);
			// The buttons are padded differently: 80 left and 60 right for the first, 80 on both
			// sides for the second.
			button.setPadding(80, 0, 60, 0);
			button.setClickable(true);
			button.setBackgroundDrawable(ResourceManager.instance()
					.getStateListDrawable("list_more_left_n.png",
							"list_more_left_p.png", null));
			// setCompoundDrawablePadding(6) keeps 6 pixels between the 20x20 icon and the label.
			// The icon gets its size from setBounds below.
			button.setCompoundDrawablePadding(6);

			d = ResourceManager.instance().getStateListDrawable(
					"list_more_icon_n.png", "list_more_icon_p.png", null);
			d.setBounds(0, 0, 20, 20);
			button.setCompoundDrawables(d, null, null, null);
			button.setText("더 보기");
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20); 
			button.setTextColor(Color.argb(255, 25, 25, 25));
			button.setGravity(Gravity.CENTER);
			parent.addView(button);
		}
		{
			button = new Button(context);
			button.setId(R.id.listTop);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			linearLayoutParams.weight = 1;
			linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			button.setLayoutParams(linearLayoutParams);
			button.setPadding(80, 0, 80, 0);
			button.setClickable(true);
			button.setBackgroundDrawable(ResourceManager.instance()
					.getStateListDrawable("list_more_right_n.png",
							"list_more_right_p.png", null));
			button.setCompoundDrawablePadding(6);

			d = ResourceManager.instance().getStateListDrawable(
					"list_up_icon_n.png", "list_up_icon_p.png", null);
			d.setBounds(0, 0, 20, 20);
			button.setCompoundDrawables(d, null, null, null);
			button.setText("TOP");
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20); 
			button.setTextColor(Color.argb(255, 25, 25, 25));
			button.setGravity(Gravity.CENTER);
			parent.addView(button);
		}

		return parent;
	}

	/**
	 * Builds a 97-pixel list row with AbsListView params on light grey. It holds a 70-pixel icon
	 * inside an 80-pixel frame, name and description texts, and a download button at the right.
	 * The icon at (11, 13) and the frame at (6, 8) are both offset by 5, which centres the icon:
	 * (80 − 70) / 2 = 5.
	 */
	private static View build_layout_list_item(Context context) {
		relativeLayout = new RelativeLayout(context);

		relativeLayout.setId(R.id.frm_trigger);
		AbsListView.LayoutParams absListViewLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 97);
		relativeLayout.setLayoutParams(absListViewLayoutParams);
		relativeLayout.setBackgroundColor(Color.argb(255, 232, 232, 232));
		ViewGroup parent = relativeLayout;
		{
			imageView = new ImageView(context);
			imageView.setId(R.id.iconImage);
			relativeLayoutParams = new RelativeLayout.LayoutParams(70, 70);
			relativeLayoutParams.leftMargin = 11;
			relativeLayoutParams.topMargin = 13;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("icon.png"));
			imageView.setScaleType(ScaleType.FIT_XY);
			parent.addView(imageView);
		}

		{
			imageView = new ImageView(context);
			imageView.setId(R.id.iconFrame);
			relativeLayoutParams = new RelativeLayout.LayoutParams(80, 80);
			relativeLayoutParams.leftMargin = 6;
			relativeLayoutParams.topMargin = 8;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("list_app_icon_frame.png"));
			parent.addView(imageView);
		}
		{
			textView = new TextView(context);
			textView.setId(R.id.itemName);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The name runs from 104 pixels at the left to 130 from the right. The download button
			// takes 10 + 114 = 124 pixels from the right edge, which leaves a 6-pixel gap before
			// it.
			relativeLayoutParams.leftMargin = 104;
			relativeLayoutParams.topMargin = 13;
			relativeLayoutParams.rightMargin = 130;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("1. T News");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20); 
			textView.setTextColor(Color.argb(255, 55, 56, 55));
			parent.addView(textView);
		}

		{
			textView = new TextView(context);
			textView.setId(R.id.itemDescription);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.leftMargin = 104;
			relativeLayoutParams.topMargin = 44;
			relativeLayoutParams.rightMargin = 130;
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("스마트한 통합 신문, 언론사 통합 뉴스 어플리케이션 T News");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
			textView.setTextColor(Color.argb(255, 78, 78, 78));
			textView.setLineSpacing(4, 1); 
			// The description is limited to two lines with 4 extra pixels each. It is hidden on
			// screens low in both dimensions.
			textView.setMaxLines(2);
			parent.addView(textView);

			if (AppConf.lowWidth && AppConf.lowHeight) {
				textView.setVisibility(View.GONE);
				Log.d("ACPP", "ListItem tvDescription GONE");
			}
		}
		{
			button = new Button(context);
			button.setId(R.id.listItem_download);
			// The download button is 114x47 with a top margin of 25. That centres it vertically,
			// since (97 − 47) / 2 = 25. It has an 8-pixel left padding and a 19x19 icon.
			relativeLayoutParams = new RelativeLayout.LayoutParams(114, 47);
			relativeLayoutParams.topMargin = 25;
			relativeLayoutParams.rightMargin = 10;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			button.setLayoutParams(relativeLayoutParams);
			button.setPadding(8, 0, 0, 0);
			button.setClickable(true);
			button.setBackgroundDrawable(ResourceManager.instance()
					.getStateListDrawable("list_down_btn_n.png",
							"list_down_btn_p.png", null));
			Drawable d = ResourceManager.instance().getStateListDrawable(
					"list_down_icon_n.png", "list_down_icon_p.png", null);
			d.setBounds(0, 0, 19, 19);
			button.setCompoundDrawables(d, null, null, null);
			button.setText("다운로드");
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18); 
			button.setTextColor(Color.rgb(78, 78, 78));
			parent.addView(button);
		}

		return parent;
	}

	/**
	 * Builds a 130x130 transparent view. An inner layer, 130 tall and pinned to the bottom, holds
	 * a 120x107 image at the bottom right whose background is a four-frame animation. root keeps
	 * the outer layout because relativeLayout is reassigned to the inner layer.
	 */
	private static View build_layout_icon_view(Context context) {
		relativeLayout = new RelativeLayout(context);

		relativeLayout.setId(R.id.frm_trigger);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(130, 130));
		relativeLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ViewGroup parent = relativeLayout;
		ViewGroup root = parent;
		{
			relativeLayout = new RelativeLayout(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 130);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayout.setLayoutParams(relativeLayoutParams);
			relativeLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
			parent.addView(relativeLayout);
			parent = relativeLayout;
		}
		{
			imageView = new ImageView(context);
			imageView.setId(R.id.bottomIcon_icon);
			// Four frames at 100 ms each make a 400 ms run.
			AnimationDrawable anim = new AnimationDrawable();
			anim.addFrame(DrawableCacheManager.instance().getFromResource(
					"acpp_icon_ani01.png"), 100);
			anim.addFrame(DrawableCacheManager.instance().getFromResource(
					"acpp_icon_ani02.png"), 100);
			anim.addFrame(DrawableCacheManager.instance().getFromResource(
					"acpp_icon_ani03.png"), 100);
			anim.addFrame(DrawableCacheManager.instance().getFromResource(
					"acpp_icon_ani04.png"), 100);
			// setOneShot(true) makes the animation play once and stay on the fourth frame.
			// setVisible(true, true) resets it to the first frame, and nothing in this method
			// calls start().
			anim.setOneShot(true);
			anim.setVisible(true, true);
			imageView.setBackgroundDrawable(anim);
			relativeLayoutParams = new RelativeLayout.LayoutParams(120, 107);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageView.setLayoutParams(relativeLayoutParams);
			parent.addView(imageView);
		}

		return root;
	}

	/**
	 * Builds a 130x130 transparent view. A full-size inner layer holds, first, a 72x72 box at the
	 * bottom right (right 20, bottom 26) containing two 82x82 images. After the box come an 89x89
	 * frame and a 39x39 close button.
	 */
	private static View build_layout_circle_view(Context context) {
		relativeLayout = new RelativeLayout(context);

		relativeLayout.setId(R.id.frm_trigger);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(130, 130));
		relativeLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ViewGroup parent = relativeLayout;
		ViewGroup root = parent;
		{
			relativeLayout = new RelativeLayout(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			relativeLayout.setLayoutParams(relativeLayoutParams);
			relativeLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
			parent.addView(relativeLayout);
			parent = relativeLayout;
		}
		// innerParent keeps the full-size layer. The frame and close button are added to it after
		// the box, so they are drawn above the box.
		ViewGroup innerParent = parent;
		{
			relativeLayout = new RelativeLayout(context);
			relativeLayoutParams = new RelativeLayout.LayoutParams(72, 72);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayoutParams.rightMargin = 20;
			relativeLayoutParams.bottomMargin = 26;
			relativeLayout.setLayoutParams(relativeLayoutParams);
			relativeLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
			parent.addView(relativeLayout);
			parent = relativeLayout;
		}

		{
			{
				// The 82-pixel images are larger than their 72-pixel box. By default a ViewGroup
				// clips children to its bounds, so only the top-left 72x72 of each stays visible.
				imageView = new ImageView(context);
				imageView.setId(R.id.iconImage);
				relativeLayoutParams = new RelativeLayout.LayoutParams(82, 82);
				imageView.setLayoutParams(relativeLayoutParams);
				imageView.setImageDrawable(DrawableCacheManager.instance()
						.getFromResource("icon.png"));
				imageView.setScaleType(ScaleType.FIT_XY);
				parent.addView(imageView);
			}
			{ // Icon Info
				{
					// icon_info has the same size and initial image as iconImage. Added after it,
					// icon_info is drawn on top.
					imageView = new ImageView(context);
					imageView.setId(R.id.icon_info);
					relativeLayoutParams = new RelativeLayout.LayoutParams(82,
							82);
					imageView.setLayoutParams(relativeLayoutParams);
					imageView.setImageDrawable(DrawableCacheManager.instance()
							.getFromResource("icon.png"));
					imageView.setScaleType(ScaleType.FIT_XY);
					parent.addView(imageView);
				}
			}
		}
		parent = innerParent;

		{
			imageView = new ImageView(context);
			imageView.setId(R.id.iconFrame);
			// The frame spans 30..119 across and 23..112 down (130 − 11 − 89 = 30, 130 − 18 − 89 =
			// 23). The box spans 38..110 and 32..104, so the frame reaches about 8 or 9 pixels
			// past the box on every side.
			relativeLayoutParams = new RelativeLayout.LayoutParams(89, 89);
			relativeLayoutParams.rightMargin = 11;
			relativeLayoutParams.bottomMargin = 18;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("acpp_icon_frame.png"));
			parent.addView(imageView);
		}

		{
			// Close Button
			imageView = new ImageView(context);
			imageView.setId(R.id.close_button);
			// The close button spans 86..125 across and 7..46 down (130 − 84 − 39 = 7). It sits at
			// the top right, overlapping the upper part of the frame, which starts at 23.
			relativeLayoutParams = new RelativeLayout.LayoutParams(39, 39);
			relativeLayoutParams.rightMargin = 5;
			relativeLayoutParams.bottomMargin = 84;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setClickable(true);
			imageView.setImageDrawable(ResourceManager
					.instance()
					.getStateListDrawable(
							"acpp_icon_close_n.png", "acpp_icon_close_p.png", null));
			parent.addView(imageView);
		}
		return root;
	}

	/**
	 * Builds an 86-pixel full-width banner on acpp_banner_bg.png. It holds a 60-pixel icon in a
	 * 68-pixel frame, a text row with name and category, and a one-line description. On screens
	 * low in both dimensions, the name is centred over the whole height and the category and
	 * description are hidden.
	 */
	private static View build_layout_bar_view(Context context) {
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(R.id.frm_trigger);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 86));
		relativeLayout.setBackgroundDrawable(DrawableCacheManager.instance()
				.getFromResource("acpp_banner_bg.png"));
		ViewGroup parent = relativeLayout;

		{
			// The icon at (9, 16) and the frame at (5, 12) are offset by 4, which centres the
			// icon: (68 − 60) / 2 = 4.
			imageView = new ImageView(context);
			imageView.setId(R.id.iconImage);
			relativeLayoutParams = new RelativeLayout.LayoutParams(60, 60);
			relativeLayoutParams.leftMargin = 9;
			relativeLayoutParams.topMargin = 16;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("icon.png"));
			imageView.setScaleType(ScaleType.FIT_XY);
			parent.addView(imageView);
		}

		{
			imageView = new ImageView(context);
			imageView.setId(R.id.iconFrame);
			relativeLayoutParams = new RelativeLayout.LayoutParams(68, 68);
			relativeLayoutParams.leftMargin = 5;
			relativeLayoutParams.topMargin = 12;
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(relativeLayoutParams);
			imageView.setImageDrawable(DrawableCacheManager.instance()
					.getFromResource("acpp_banner_icon_frame.png"));
			parent.addView(imageView);
		}

		{
			// On screens low in both dimensions the text row fills the whole banner. Otherwise it
			// is 46 pixels tall at the top and stretched between the left and right edges.
			linearLayout = new LinearLayout(context);
			if (AppConf.lowWidth && AppConf.lowHeight) {
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
			} else {
				relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 46);
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// The left margin is set after the branch, so it applies to both variants. It places
			// the text 87 pixels from the left, 14 pixels past the frame, which ends at 5 + 68 =
			// 73.
			relativeLayoutParams.leftMargin = 87;
			linearLayout.setLayoutParams(relativeLayoutParams);
			parent.addView(linearLayout);
		}

		// linearLayout still refers to the text row created above, so the name and category are
		// added to it.
		parent = linearLayout;
		{
			textView = new TextView(context);
			textView.setId(R.id.itemName);
			if (AppConf.lowWidth && AppConf.lowHeight) {
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setGravity(Gravity.BOTTOM);
			}
			textView.setLayoutParams(linearLayoutParams);
			textView.setText("Name");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26); 
			textView.setTextColor(Color.argb(255, 255, 255, 255));
			// The white name gets a black shadow with a radius of 1, offset 1 pixel right and
			// down.
			textView.setShadowLayer(1.0f, 1.0f, 1.0f, Color.argb(255, 0, 0, 0));
			parent.addView(textView);
		}

		{
			// The category fills the rest of the row after a 9-pixel gap. Bottom gravity lines its
			// text up with the bottom-aligned name.
			textView = new TextView(context);
			textView.setId(R.id.itemCategory);
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			linearLayoutParams.leftMargin = 9;
			textView.setLayoutParams(linearLayoutParams);
			textView.setText("Category");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16); 
			textView.setTextColor(Color.argb(255, 255, 99, 0));
			textView.setGravity(Gravity.BOTTOM);
			parent.addView(textView);

			if (AppConf.lowWidth && AppConf.lowHeight) {
				textView.setVisibility(View.GONE);
				Log.d("ACPP", "BarView tvCategory GONE");
			}
		}

		parent = relativeLayout;

		{
			// The description is a single line, 30 pixels tall, at top 52. It ends at 82, inside
			// the 86-pixel banner, and is hidden on screens low in both dimensions.
			textView = new TextView(context);
			textView.setId(R.id.itemDescription);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 30);
			relativeLayoutParams.leftMargin = 87;
			relativeLayoutParams.topMargin = 52;
			textView.setLayoutParams(relativeLayoutParams);
			textView.setText("Description");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14); 
			textView.setTextColor(Color.argb(255, 255, 255, 255));
			textView.setLines(1);
			textView.setMarqueeRepeatLimit(1000);
			parent.addView(textView);

			if (AppConf.lowWidth && AppConf.lowHeight) {
				textView.setVisibility(View.GONE);
				Log.d("ACPP", "BarView tvDescription GONE");
			}
		}

		return parent;
	}
}
