/*
 * Robolectric tests of the recommendation library as the TWifiZone app uses it, against local
 * hotspot and recommendation servers. Each test resets the app, clears the library's static
 * AppConf state and starts both servers, and most tests then start the app to its home map and
 * wait until the client holds five apps. The expected app names are read from the same JSON file
 * that AcppServer serves, filtered by type, so the assertions follow the data. The tests cover the
 * first start, the menu entry, the main screen's tabs, the views that open that screen, the store
 * warning panel, the turns that banners queue, cover flow icons and HttpCommunicator after a
 * failed request.
 */
package com.weldano.acpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.TWifiZone.AppTestSupport;
import com.evnevo.TWifiZone.R;
import com.evnevo.TWifiZone.Scr_MainMap;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import standin.AcppServer;
import standin.HotspotServer;

/** The recommendation library as the app joins it, on the recommendation service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AcppTest {
	HotspotServer hotspots;
	AcppServer acpp;
	Application app;

	@Before
	public void start() throws Exception {
		AppTestSupport.reset();
		// A fresh process: the library not yet started.
		AppConf.isInit = false;
		AppConf.lastUploadTime = 0;
		AppConf.lastGetAppListTime = 0;
		hotspots = HotspotServer.start();
		acpp = AcppServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		hotspots.stop();
		acpp.stop();
	}

	/** The stand-in's app names for a list type, first page of five. */
	private static List<String> names(int type) throws Exception {
		// This is the same file that AcppServer.start loads, so these names match what the server
		// pages out.
		JSONArray apps = new JSONObject(new String(Files.readAllBytes(new File("stubs/acpp_apps.json").toPath()), "UTF-8")).getJSONArray("apps");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < apps.length() && names.size() < 5; i++) {
			// The types array as text, for example [1,3], is matched on word boundaries, so type 1
			// matches [1,3] but neither [12] nor [21].
			if (apps.getJSONObject(i).getJSONArray("types").toString().matches(".*\\b" + type + "\\b.*"))
				names.add(apps.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/**
	 * Collects the names of the adapter's AppInfo items in order and skips items of any other
	 * type.
	 */
	private static List<String> names(AppInfoAdapter a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof AppInfo)
				names.add(((AppInfo) o).name);
		}
		return names;
	}

	private Scr_MainMap startApp() {
		Scr_MainMap map = AppTestSupport.startToHomeMap();
		// Waits for the first list fetch; five is the length that names(type) cuts its result to.
		AppTestSupport.waitFor(() -> AcppClient.instance().getReceivedAppListSize() >= 5);
		return map;
	}

	@Test
	public void initFetchesTheListAndUploadsEarlierLogs() throws Exception {
		// A log file left in the app's files directory before the start: the start must upload it
		// and delete it.
		File earlier = new File(app.getFilesDir(), "ACPP_20111001_TWifiZone_42.log");
		Files.write(earlier.toPath(), "earlier log\n".getBytes());
		startApp();
		AppTestSupport.waitFor(() -> !earlier.exists());
		// The server keeps the upload under the name it was sent with, so the bytes must come
		// through unchanged.
		assertEquals("earlier log\n", new String(Files.readAllBytes(acpp.uploads.resolve(earlier.getName()))));
		assertTrue(new File(app.getFilesDir(), "applist.json").exists());
		// The received list must equal type 1's first five names, in the same order.
		assertEquals(names(1), new ArrayList<String>() {{
			for (AppInfo ai : AcppClient.instance().getReceivedAppList()) add(ai.name);
		}});
		// The first entry's icon file appears only once its download ends, so the test polls for
		// it.
		AppTestSupport.waitFor(() -> new File(AcppClient.instance().getReceivedAppInfo(0).iconFilename).exists());

		// The app's own entry is asked for a few seconds after the start.
		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
		AppTestSupport.waitFor(() -> AppInfoManager.instance().getMyInfo() != null);
		// This name comes from the server's entry for the app's own key.
		assertEquals("T wifi zone", AppInfoManager.instance().getMyInfo().name);
	}

	@Test
	public void menuEntryOpensTheRecommendations() {
		Scr_MainMap map = startApp();
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		// The library's entry is expected to be the menu's last item.
		MenuItem entry = menu.getItem(menu.size() - 1);
		assertEquals("Family Treasure", entry.getTitle());
		assertNotNull(entry.getIcon());
		assertEquals(AcppMainActivity.class.getName(), entry.getIntent().getComponent().getClassName());
	}

	@Test
	public void eachTabShowsItsList() throws Exception {
		startApp();
		// setup takes the activity through create, start and resume, so its tab buttons are live.
		AcppMainActivity main = Robolectric.buildActivity(AcppMainActivity.class).setup().get();
		main.btButton2.performClick();
		// Each tab fills its adapter asynchronously, so names are polled: popular tabs show types
		// 3, 4 and 5, the first tab type 2 and the third tab type 6.
		AppTestSupport.waitFor(() -> names(main.adtPopular).equals(safeNames(3)));
		main.btPopularWeekly.performClick();
		AppTestSupport.waitFor(() -> names(main.adtPopular).equals(safeNames(4)));
		main.btPopularMonthly.performClick();
		AppTestSupport.waitFor(() -> names(main.adtPopular).equals(safeNames(5)));
		main.btButton1.performClick();
		AppTestSupport.waitFor(() -> names(main.adtFamily).equals(safeNames(2)));
		main.btButton3.performClick();
		AppTestSupport.waitFor(() -> names(main.adtDeveloper).equals(safeNames(6)));

		main.btButton4.performClick();
		TextView shareName = (TextView) main.findViewById(AppResources.id.tvShareName);
		AppTestSupport.waitFor(() -> "T wifi zone".equals(shareName.getText().toString()));
		main.btShareEpilogue.performClick();
		// Sharing a review goes first to the store warning screen.
		assertEquals(TStoreWarningActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.ivInfo.performClick();
		assertEquals(View.VISIBLE, main.frInformation.getVisibility());
		main.ivClose.performClick();
		// isFinishing shows that the close icon ends the whole activity.
		assertTrue(main.isFinishing());
	}

	/**
	 * Lets the waitFor lambdas call names(type), rethrowing any failure as unchecked.
	 */
	private static List<String> safeNames(int type) {
		try {
			return names(type);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void eachViewOpensTheRecommendations() {
		Scr_MainMap map = startApp();
		// The banner takes up the list at its next turn once the window shows, as the system tells it.
		map.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Idling for the wait delay plus the transition time lets the banner's first turn run.
		ShadowLooper.idleMainLooper(AppConf.barViewTransitionWaitDelay + AppConf.barViewTransitionSpeed, java.util.concurrent.TimeUnit.MILLISECONDS);
		while (shadowOf(map).getNextStartedActivity() != null);
		List<View> views = new ArrayList<View>();
		views.add(map.findViewById(R.id.barview).findViewById(R.id.frm_trigger));
		// The circle and icon views are built with map as their context but never attached; their
		// clicks must still start the screen.
		views.add(new CircleView(map).findViewById(R.id.iconImage));
		views.add(new IconView(map).findViewById(R.id.bottomIcon_icon));
		for (View v : views) {
			assertTrue(v.performClick());
			// The icon plays its animation first.
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			Intent started = shadowOf(map).getNextStartedActivity();
			assertEquals(AcppMainActivity.class.getName(), started.getComponent().getClassName());
		}
		// The invisible view opens it by itself after a while.
		new InvisibleView(map);
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(AcppMainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		List<String> clicks = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction() != null && i.getAction().startsWith("com.weldano.acpp.action."))
				clicks.add(i.getAction().substring(24));
		// One broadcast for each view, in the order of the clicks, with the invisible view last.
		assertEquals(List.of("BarViewClick", "CircleViewClick", "IconViewClick", "InvisibleViewClick"), clicks);
	}

	/** On a screen over 480 pixels each way, where the panel shows. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	public void storePanelCheckSurvivesARestart() {
		Scr_MainMap map = startApp();
		while (shadowOf(map).getNextStartedActivity() != null);
		// With Android as the market, the OK button is expected to open the market details page
		// for package_name.
		Intent open = new Intent(app, TStoreWarningActivity.class).putExtra("market", "Android")
				.putExtra("package_name", "com.example.app1").putExtra("pid", "P00001");
		TStoreWarningActivity panel = Robolectric.buildActivity(TStoreWarningActivity.class, open).setup().get();
		// The panel shows: nothing opens before its OK.
		assertNull(shadowOf(panel).getNextStartedActivity());
		// Ticking the check text is what later keeps the panel from showing again.
		panel.tvCheckboxMsg.performClick();
		panel.tvOk.performClick();
		assertEquals("market://details?id=com.example.app1", shadowOf(panel).getNextStartedActivity().getDataString());

		// Clearing the static flag plays the part of a restarted process, so the panel staying
		// away afterwards shows that the tick was read back from elsewhere.
		AppConf.notShowTStoreWarning = false;
		TStoreWarningActivity again = Robolectric.buildActivity(TStoreWarningActivity.class,
				open.putExtra("market", "T Store")).setup().get();
		// Not shown again: straight to the store, whose app is not installed here.
		assertTrue(again.isFinishing());
		// The started intent carries the store's mobile web address.
		assertEquals("http://m.tstore.co.kr", shadowOf(again).getNextStartedActivity().getDataString());
	}

	/** How many turns of the view wait on the main looper's queue. */
	private static int pending(Runnable view) throws Exception {
		java.lang.reflect.Field head = MessageQueue.class.getDeclaredField("mMessages");
		java.lang.reflect.Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
			if (m.getCallback() == view)
				n++;
		return n;
	}

	@Test
	public void bannersKeepOneTurnWaitingAndNoneOnceTakenAway() throws Exception {
		Scr_MainMap map = startApp();
		CircleView circle = new CircleView(map);
		((ViewGroup) map.findViewById(android.R.id.content)).addView(circle);
		for (View banner : new View[] {map.findViewById(R.id.barview), circle}) {
			// Shown, hidden and shown again before its next turn.
			banner.dispatchWindowVisibilityChanged(View.VISIBLE);
			banner.dispatchWindowVisibilityChanged(View.INVISIBLE);
			banner.dispatchWindowVisibilityChanged(View.VISIBLE);
			// After show, hide and show, exactly one turn is queued, so repeated visibility
			// changes do not pile up turns.
			assertEquals(1, pending((Runnable) banner));
			((ViewGroup) banner.getParent()).removeView(banner);
			// Removing the banner from its parent must also drop its queued turn.
			assertEquals(0, pending((Runnable) banner));
		}
	}

	@Test
	public void coverFlowShowsNoIconForAnAppWithout() {
		startApp();
		AppTestSupport.waitFor(() -> new File(AcppClient.instance().getReceivedAppInfo(0).iconFilename).exists());
		CoverFlowAdapter adapter = new CoverFlowAdapter(app);
		View row = adapter.getView(0, null, null);
		ImageView icon = (ImageView) row.findViewById(R.id.iconImage);
		// Item 0 has a downloaded icon, so its row shows a drawable.
		assertNotNull(icon.getDrawable());
		adapter.add(new AppInfo("P99999", "No icon", "", null));
		// Rebinding the same row to the new last item must clear the drawable left over from item
		// 0.
		adapter.getView(adapter.appList.size() - 1, row, null);
		assertNull(icon.getDrawable());
	}

	@Test
	public void aRequestTheClientCannotMakeFailsAndTheNextIsServed() {
		List<String> heard = new ArrayList<String>();
		HttpResponseListener listener = new HttpResponseListener() {
			public void onHttpResponseReceived(HC_HttpRequest request, HC_HttpResponse response) {
				heard.add(request.tag + " " + response.code);
			}
			public void onHttpException(HC_HttpRequest request, HC_HttpResponse response) {
				heard.add(request.tag + " failed");
			}
		};
		HttpCommunicator client = new HttpCommunicator();
		// The space in the query is what makes this request fail, and the listener must hear it
		// through onHttpException.
		client.sendRequest(AppConf.baseUrl + "/getAppList.jsp?key=a b", new Handler(), listener, "spaced", null);
		AppTestSupport.waitFor(() -> heard.size() == 1);
		// The same client must still serve the next request after the failure.
		client.sendRequest(AppConf.baseUrl + "/getAppList.jsp?key=ab&type=1&page_num=1&page_size=5", new Handler(), listener, "plain", null);
		AppTestSupport.waitFor(() -> heard.size() == 2);
		// Failure first, then success, with the request tags as given.
		assertEquals(List.of("spaced failed", "plain 200"), heard);
	}
}
