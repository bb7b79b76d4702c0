/*
 * Tests sending a problem report to HotspotServer, which is started once and shared by both tests.
 * report builds a POIData from JSON holding only an id and a name, then opens
 * Scr_ReportProblemList with it. It picks the second problem, types the description, sends with
 * menu_button_1 and waits for the expected toast. A report that went through is confirmed in the
 * server's file target/problem_reports.txt.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class ScrReportProblemListTest {
	static HotspotServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HotspotServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void report(String id, String words, String expectedToast) throws Exception {
		POIData poi = new POIData();
		poi.fromJSON(new JSONObject().put("id", id).put("name", "Test"));
		Intent intent = new Intent().putExtra("POIData", poi);
		Scr_ReportProblemList screen = Robolectric.buildActivity(Scr_ReportProblemList.class, intent).setup().get();
		// Position 1 selects PROBLEMS[1], the text the server is expected to record.
		screen.lvProblems.performItemClick(null, 1, 1);
		screen.edDescription.setText(words);
		screen.findViewById(R.id.menu_button_1).performClick();
		AppTestSupport.waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reportReachesTheServer() throws Exception {
		report("Z0003", "signal drops", "신고가 접수되었습니다.");
		// Each record is a tab-separated line of hotspot id, problem text and description;
		// contains is used because the file may hold other lines.
		String reports = new String(Files.readAllBytes(Paths.get("target/problem_reports.txt")), "UTF-8");
		assertTrue(reports.contains("Z0003\t" + Scr_ReportProblemList.PROBLEMS[1] + "\tsignal drops"));
	}

	@Test
	public void refusedReportSaysSo() throws Exception {
		// An id the server does not know, with an empty description, gives the failure toast
		// instead of the receipt one.
		report("no-such-hotspot", "", "신고를 보내지 못했습니다.");
	}
}
