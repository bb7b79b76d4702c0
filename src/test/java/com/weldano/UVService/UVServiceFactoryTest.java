package com.weldano.UVService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PageViewServer;

/** A host activity's page views reach the logging service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UVServiceFactoryTest {

	@Test
	public void pageViewsArePosted() throws Exception {
		PageViewServer server = new PageViewServer();
		try {
			Activity host = Robolectric.setupActivity(Activity.class);
			UVServiceFactory.serviceForApp(host, "com.evnevo.TWifiZone", "450051234567890", "");
			UVServiceFactory.serviceForPage("com.evnevo.TWifiZone", "450051234567890", "", "MAP");
			assertEquals(2, server.posted.size());
			assertTrue(server.posted.get(0).contains("PAGECODE=" + Activity.class.getName() + "&"));
			assertTrue(server.posted.get(1).contains("PAGECODE=MAP&"));
			assertTrue(server.posted.get(1).startsWith("APATH=com.evnevo.TWifiZone&IMSI=450051234567890&"));
		} finally {
			server.stop();
		}
	}
}
