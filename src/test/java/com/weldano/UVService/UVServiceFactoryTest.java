/*
 * Checks that UVServiceFactory posts page views to a local PageViewServer, in an order the test
 * relies on. A serviceForPage call made before any serviceForApp has given a context sends
 * nothing. After serviceForApp with a host activity, that call posts one view, and each later
 * serviceForPage posts one more with its own page code. Posts arrive asynchronously, so the test
 * polls the server's list, and the server is stopped in finally even when an assertion fails.
 */
package com.weldano.UVService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnevo.TWifiZone.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PageViewServer;

/** A host activity's page views reach the logging service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UVServiceFactoryTest {

	@Test
	public void pageViewsArePosted() throws Exception {
		PageViewServer server = new PageViewServer();
		try {
			// Before any activity has given a context, a page view is not sent, and nothing fails.
			UVServiceFactory.serviceForPage("com.evnevo.TWifiZone", "450051234567890", "", "MAP");

			Activity host = Robolectric.setupActivity(Activity.class);
			UVServiceFactory.serviceForApp(host, "com.evnevo.TWifiZone", "450051234567890", "");
			// Only one post is expected here: the serviceForApp call. The earlier call without a
			// context added nothing.
			AppTestSupport.waitFor(() -> server.posted.size() == 1);
			UVServiceFactory.serviceForPage("com.evnevo.TWifiZone", "450051234567890", "", "MAP");
			AppTestSupport.waitFor(() -> server.posted.size() == 2);
			// The page code of the serviceForApp post is the host's class name, here
			// android.app.Activity; the trailing & pins the whole value.
			assertTrue(server.posted.get(0).contains("PAGECODE=" + Activity.class.getName() + "&"));
			assertTrue(server.posted.get(1).contains("PAGECODE=MAP&"));
			// The body must start with the package as APATH, followed by the IMSI.
			assertTrue(server.posted.get(1).startsWith("APATH=com.evnevo.TWifiZone&IMSI=450051234567890&"));

			// A Wi-Fi-only device has no mobile network info.
			ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mapping TYPE_MOBILE to null leaves no mobile network info, while Wi-Fi is set as
			// connected.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			UVServiceFactory.serviceForPage("com.evnevo.TWifiZone", "450051234567890", "", "LIST");
			AppTestSupport.waitFor(() -> server.posted.size() == 3);
			// With only Wi-Fi present, the next post must report its network as Wi-Fi.
			assertTrue(server.posted.get(2).contains("NETWORK=Wi-Fi&"));
			// Exactly three posts: the call made before any context was not sent later either.
			assertEquals(3, server.posted.size());
		} finally {
			server.stop();
		}
	}
}
