/*
 * Robolectric tests of the hotspot detail screens, run against a local HotspotServer that each
 * test starts and stops. Before each test the app state is reset and the app is started up to its
 * home map, which then launches every detail screen. The open helper hands a hotspot from
 * AppTestSupport to ZoneDetailScrExecuter and returns the next activity the map started, as the
 * screen class the test names. The tests check the shown texts and brand icon, the toasts from
 * saving a favourite, the map, call and report buttons, and the iPass variant of the screen.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class ZoneDetailTest {
	/**
	 * Built fresh in start and stopped in stopServer, so each test gets its own server.
	 */
	HotspotServer server;
	Scr_MainMap map;

	@Before
	public void start() throws Exception {
		AppTestSupport.reset();
		server = HotspotServer.start();
		// This map is the context that ZoneDetailScrExecuter launches from, and open reads the
		// started detail screen back from it.
		map = AppTestSupport.startToHomeMap();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The screen class depends on the hotspot: the tests ask for Scr_ZoneDetail_iPass for Z0006
	 * and Scr_ZoneDetail for Z0001 to Z0003.
	 */
	private <T extends Activity> T open(String id, Class<T> screen) throws Exception {
		ZoneDetailScrExecuter.start(map, AppTestSupport.hotspot(id));
		return AppTestSupport.next(map, screen);
	}

	@Test
	public void detailShowsHotspotWithBrandIcon() throws Exception {
		Scr_ZoneDetail detail = open("Z0001", Scr_ZoneDetail.class);
		assertEquals("스타벅스 시청점 1", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		assertEquals("T wifi zone", ((TextView) detail.findViewById(R.id.provider_text)).getText().toString());
		// Its url is Starbucks': that brand's file.
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.icon)).getDrawable();
		// Bitmap.sameAs compares size, config and pixels, so the shown icon must match the
		// packaged brand image exactly, not just exist.
		assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeStream(detail.getAssets().open("brand/brand_26.png"))));
	}

	@Test
	public void savingTwiceSaysItIsAlreadySaved() throws Exception {
		Scr_ZoneDetail detail = open("Z0002", Scr_ZoneDetail.class);
		detail.findViewById(R.id.add_favorite_btn).performClick();
		// getTextOfLatestToast reads only the newest toast, so each check must follow its own
		// click.
		assertEquals("즐겨찾기에 추가되었습니다.", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.add_favorite_btn).performClick();
		// The same button on the same hotspot must give a different toast the second time.
		assertEquals("이미 저장된 즐겨찾기입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsOpenMapCallAndReport() throws Exception {
		Scr_ZoneDetail detail = open("Z0003", Scr_ZoneDetail.class);
		detail.findViewById(R.id.view_map_btn).performClick();
		// The map screen is read from detail, not from map, because the detail screen is the one
		// that launched it.
		Scr_ZoneMap zoneMap = AppTestSupport.next(detail, Scr_ZoneMap.class);
		assertEquals("Z0003", zoneMap.itemized_overlay.description_item_id);
		assertEquals("GS25 시청점 3", zoneMap.txTitle.getText().toString());

		detail.findViewById(R.id.phonenumber_text).performClick();
		// Robolectric records started activities rather than running them, and
		// getNextStartedActivity takes the oldest still queued, here the call intent.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-702-1014", call.getDataString());

		detail.findViewById(R.id.report_problem_btn).performClick();
		Scr_ReportProblemList report = AppTestSupport.next(detail, Scr_ReportProblemList.class);
		// The report list must get the same hotspot, matched by id.
		assertEquals("Z0003", report.poi.getId());
	}

	@Test
	public void iPassDetailSavesAndShowsMap() throws Exception {
		Scr_ZoneDetail_iPass detail = open("Z0006", Scr_ZoneDetail_iPass.class);
		assertEquals("iPass", ((TextView) detail.findViewById(R.id.provider_text)).getText().toString());
		detail.findViewById(R.id.add_favorite_btn).performClick();
		assertEquals("즐겨찾기에 추가되었습니다.", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.view_map_btn).performClick();
		Scr_ZoneMap zoneMap = AppTestSupport.next(detail, Scr_ZoneMap.class);
		// The overlay's getVisibility is its own method returning a boolean, not View's int
		// constant.
		assertTrue(zoneMap.itemized_overlay.getVisibility());
		assertEquals("Z0006", zoneMap.itemized_overlay.description_item_id);
	}
}
