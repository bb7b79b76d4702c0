package com.evnevo.TWifiZone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.weldano.acpp.AcppMainActivity;
import com.weldano.acpp.AppResources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import standin.AcppServer;
import standin.HotspotServer;

/**
 * Starts the app under Robolectric with the hotspot and recommendation stand-ins running, goes through the
 * first-run consent to the home map at a place in Seoul, opens the recommendations from its menu
 * (today's and the family's apps), and saves each screen as a PNG under
 * target/screens. Not a test: the test command leaves it out; run it with
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static void save(Activity screen, String name) throws IOException {
		View root = screen.getWindow().getDecorView();
		// The decor view must have been laid out; a width or height of zero makes createBitmap
		// throw. PNG is lossless, so the quality value 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new java.io.File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screens/" + name + ".png");
	}

	@Test
	public void start() throws Exception {
		HotspotServer server = HotspotServer.start();
		AcppServer acpp = AcppServer.start();
		try {
			Scr_Intro intro = Robolectric.buildActivity(Scr_Intro.class).setup().get();
			save(intro, "intro");
			// The intro asks for consent for a result; the consent screen is built here from that
			// request.
			Intent consent = shadowOf(intro).getNextStartedActivityForResult().intent;
			Scr_Agreement agreement = Robolectric.buildActivity(Scr_Agreement.class, consent).setup().get();
			save(agreement, "consent");
			agreement.tvOk.performClick();
			// Activities built separately do not pass results to each other, so the consent result
			// is handed back to the intro by hand.
			shadowOf(intro).receiveResult(consent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
			Scr_MainMap map = AppTestSupport.next(intro, Scr_MainMap.class);
			AppTestSupport.setPlace(AppTestSupport.LAT, AppTestSupport.LON);
			// Wait until hotspots around the place are on the map before the screenshot.
			AppTestSupport.waitFor(() -> map.zoneOverlay.size() > 0);
			// The recommendation banner turns to its first app once the window shows.
			map.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
			// This advances the main looper's clock 3 seconds so the banner's delayed change runs
			// before the capture.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			save(map, "home_map");

			// The recommendations from the home map's menu entry: today's apps, then the family's.
			RoboMenu menu = new RoboMenu(map);
			map.onCreateOptionsMenu(menu);
			// The recommendations are the last menu entry, and its intent starts AcppMainActivity.
			Activity recommendations = Robolectric.buildActivity(AcppMainActivity.class, menu.getItem(menu.size() - 1).getIntent()).setup().get();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			save(recommendations, "recommendations_today");
			recommendations.findViewById(AppResources.id.btBottom1).performClick();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			save(recommendations, "recommendations_family");
		} finally {
			acpp.stop();
			server.stop();
		}
	}
}
