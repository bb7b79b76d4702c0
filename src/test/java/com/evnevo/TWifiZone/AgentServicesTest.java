/*
 * Robolectric tests drive the agent's services through broadcasts and startService commands, each
 * against a LocationServer that setup starts and teardown stops. A test sends a request, then
 * runUntil starts each queued service, destroys the ones that stopped themselves, and idles the
 * main looper until the expected answer appears. Answers are then found among the broadcasts sent
 * or among the CMD_ID commands the services passed back to each other. Each test begins from the
 * phone() state: Wi-Fi and telephony present, a connected Wi-Fi network and one scanned access
 * point.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.skt.wifiagent.locdb.LocDbManager;

import standin.LocationServer;

/** The agent's service mode, from each broadcast or command to its answer. */
@RunWith(RobolectricTestRunner.class)
public class AgentServicesTest {
	/**
	 * Each test gets a fresh server, and a test that stops it early sets this to null so stop()
	 * skips it.
	 */
	LocationServer server;
	Application app;
	/**
	 * Keyed by service class name, this allows one instance per class. It empties as services stop
	 * themselves, so an empty map means the agent is idle.
	 */
	final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	/** The CMD_IDs the services were started with, in order. */
	final List<Intent> commands = new ArrayList<Intent>();

	/**
	 * The scanned AP set here is one the server places, as the first test's position shows. Tests
	 * that need an unknown AP replace the scan results.
	 */
	@Before
	public void phone() throws Exception {
		server = LocationServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("450051234567890");
		shadowOf(tm).setCellLocation(new GsmCellLocation());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ScanResult r = new ScanResult();
		r.BSSID = "00:25:a6:10:00:02";
		r.SSID = "ap";
		r.level = -60;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>(Arrays.asList(r)));
	}

	@After
	public void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	/**
	 * Plays the system's part: runs each started service, one instance a class, destroying it
	 * once it stops itself, and delivers broadcasts, until the condition holds.
	 */
	@SuppressWarnings("unchecked")
	private void runUntil(java.util.function.BooleanSupplier done) {
		// waitFor repeats this pass, idling the main looper between passes, for up to 15 seconds.
		AppTestSupport.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				// Explicit intents name their class; action-only intents such as
				// MAIN_SERVICE_START are resolved through the package manager, as the manifest
				// declares them.
				String name = i.getComponent() != null ? i.getComponent().getClassName()
						: app.getPackageManager().resolveService(i, 0).serviceInfo.name;
				commands.add(i);
				ServiceController<? extends Service> c = running.get(name);
				try {
					if (c == null) {
						// The instance is built once, with the first intent, and later intents
						// reach that same instance through withIntent.
						c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
						running.put(name, c);
					}
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				// The start id is the running count of commands, so the first start gets 1 and
				// each later one a higher id.
				c.withIntent(i).startCommand(0, commands.size());
			}
			// A service that called stopSelf is destroyed and dropped, so the next command for
			// that class builds a new instance.
			running.values().removeIf(c -> {
				if (shadowOf(c.get()).isStoppedBySelf())
					c.destroy();
				return shadowOf(c.get()).isStoppedBySelf();
			});
			return done.getAsBoolean();
		});
	}

	/**
	 * Returns the first broadcast with that action sent during the test, so a later one with the
	 * same action is not found; null if there is none.
	 */
	private Intent broadcastSeen(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction()))
				return i;
		}
		return null;
	}

	/**
	 * Returns the first match, which is why tests clear commands before they look for a second
	 * answer with the same CMD_ID.
	 */
	private Intent command(String cmdId) {
		for (Intent i : commands) {
			if (cmdId.equals(i.getStringExtra("CMD_ID")))
				return i;
		}
		return null;
	}

	private void send(Intent broadcast) {
		app.sendBroadcast(broadcast);
		// Runs the registered receivers before returning; any services they start wait in the
		// queue until runUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a receiver for the agent's answers in the given app, as that app would. */
	private List<Intent> answersHeardBy(Context appContext) {
		List<Intent> heard = new ArrayList<Intent>();
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter("com.skt.intent.action.WIFI_LOC_RESP"));
		return heard;
	}

	@Test
	public void locationRequestBroadcastIsAnswered() throws Exception {
		// Only apps that hold the agent's permission, as this one does, hear the position.
		PackageInfo other = new PackageInfo();
		other.packageName = "other.app";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = "other.app";
		shadowOf(app.getPackageManager()).installPackage(other);
		// This receiver is registered through the other app's context, and that app has no
		// permission set in its PackageInfo.
		List<Intent> otherHeard = answersHeardBy(app.createPackageContext("other.app", 0));
		List<Intent> heard = answersHeardBy(app);

		// The request names the other app, yet the answer must reach only this app's receiver.
		send(new Intent("com.skt.intent.action.WIFI_LOC_REQ").putExtra("appId", "other.app"));
		runUntil(() -> !heard.isEmpty());
		Intent resp = heard.get(0);
		assertEquals(1, resp.getIntExtra("reason", 0));
		// Degrees times 1e6: 37566100 is 37.5661 degrees.
		assertEquals(37566100, resp.getIntExtra("latitude", 0));
		assertEquals(126978600, resp.getIntExtra("longitude", 0));
		assertTrue(otherHeard.isEmpty());
	}

	@Test
	public void unknownAccessPointsAreRefused() {
		// This BSSID is not the one from setup, and the request is answered with reason 5 rather
		// than a position.
		ScanResult r = new ScanResult();
		r.BSSID = "00:11:22:33:44:55";
		r.SSID = "ap";
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>(Arrays.asList(r)));
		send(new Intent("com.skt.intent.action.WIFI_LOC_REQ"));
		runUntil(() -> broadcastSeen("com.skt.intent.action.WIFI_LOC_RESP") != null);
		assertEquals(5, broadcastSeen("com.skt.intent.action.WIFI_LOC_RESP").getIntExtra("reason", 0));
	}

	@Test
	public void noServerIsAConnectFailure() throws Exception {
		// With no server listening, the install report is still acknowledged, with errorCause 20.
		server.stop();
		server = null;
		send(new Intent("com.skt.intent.action.INSTALL_RPT"));
		runUntil(() -> broadcastSeen("com.skt.intent.action.INSTALL_RPT_ACK") != null);
		assertEquals(20, broadcastSeen("com.skt.intent.action.INSTALL_RPT_ACK").getIntExtra("errorCause", -1));
	}

	@Test
	public void installReportArmsTheKeepAliveAlarm() throws Exception {
		send(new Intent("com.skt.intent.action.INSTALL_RPT"));
		runUntil(() -> broadcastSeen("com.skt.intent.action.INSTALL_RPT_ACK") != null);
		assertEquals(0, broadcastSeen("com.skt.intent.action.INSTALL_RPT_ACK").getIntExtra("errorCause", -1));
		// received holds the message codes the server got; the install report brings 0x2F20 and
		// the keep-alive below brings 0x2F22.
		assertTrue(server.received.contains(0x2F20));

		// The alarm the ack armed repeats daily; when it fires, the keep-alive reaches the server.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// 24 * 60 * 60 * 1000 = 86,400,000 ms.
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent fires it without moving the clock, and idling delivers
		// it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		runUntil(() -> command("RSP_KEEP_ALIVE") != null);
		assertEquals(0, command("RSP_KEEP_ALIVE").getIntExtra("errorCause", -1));
		assertTrue(server.received.contains(0x2F22));

		// The cancel command must leave no alarm scheduled.
		app.startService(new Intent("com.skt.wifiagent.MAIN_SERVICE_START").putExtra("CMD_ID", "KEEPALIVE_CANCEL"));
		runUntil(() -> command("KEEPALIVE_CANCEL") != null);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void serverCommandIsAcked() {
		// lastCmdAck holds the session id then the opcode, so session 77 with opcode 3 gives {77,
		// 3}.
		app.startService(new Intent("com.skt.wifiagent.MAIN_SERVICE_START").putExtra("CMD_ID", "WAPPUSH_CMD")
				.putExtra("opcode", 3).putExtra("sessionId", 77).putExtra("slpIp", "locserver.example")
				.putExtra("slpPort", LocationServer.PORT_LOC));
		runUntil(() -> command("RSP_CMD_ACK") != null);
		assertEquals(0, command("RSP_CMD_ACK").getIntExtra("errorCause", -1));
		assertArrayEquals(new int[] {77, 3}, server.lastCmdAck);
		// The agent is free again.
		assertTrue(running.isEmpty());

		// A host that does not resolve ends its lookup once: the lookup timer does not start the
		// command again.
		commands.clear();
		app.startService(new Intent("com.skt.wifiagent.MAIN_SERVICE_START").putExtra("CMD_ID", "WAPPUSH_CMD")
				.putExtra("opcode", 4).putExtra("sessionId", 78).putExtra("slpIp", "unknown.invalid")
				.putExtra("slpPort", LocationServer.PORT_LOC));
		runUntil(() -> command("RSP_CMD_ACK") != null && running.isEmpty());
		// Nine seconds of main-looper time lets any delayed start post, and none may be queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void busyAndUnknownCommands() {
		// InstallRptService is sent a CMD_ID it does not answer as a keep-alive, and it replies
		// RSP_INSTALL_REPORT with errorCause 23.
		app.startService(new Intent(app, com.skt.wifiagent.InstallRptService.class).putExtra("CMD_ID", "KEEP_ALIVE"));
		runUntil(() -> command("RSP_INSTALL_REPORT") != null);
		assertEquals(23, command("RSP_INSTALL_REPORT").getIntExtra("errorCause", -1));

		commands.clear();
		send(new Intent("com.skt.intent.action.WIFI_LOC_REQ"));
		// Both requests are queued before any service runs, so the second reaches the service
		// while the first is still waiting for the server.
		send(new Intent("com.skt.intent.action.WIFI_LOC_REQ"));
		runUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.skt.intent.action.WIFI_LOC_RESP".equals(i.getAction())).count() == 2);
		// The second request found the agent busy; the first got its position.
		List<Integer> reasons = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.skt.intent.action.WIFI_LOC_RESP".equals(i.getAction()))
				reasons.add(i.getIntExtra("reason", 0));
		// The busy answer, reason 3, is broadcast before the first request's position, reason 1.
		assertEquals(Arrays.asList(3, 1), reasons);
	}

	/** Only the system sends package events: it hands them to the receivers the manifest declares. */
	private void packageEvent(String action) {
		// The package URI names the package the receivers react to; the test calls the manifest's
		// receivers directly.
		Intent event = new Intent(action, Uri.parse("package:com.skt.wilasclientsa"));
		for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(event))
			r.onReceive(app, event);
	}

	@Test
	public void stopAndPackageEventsSwitchTheServiceMode() {
		// STOP_LIB_SVC sets stopSvc in MyPref_001, after which a location request starts no
		// service at all.
		send(new Intent("STOP_LIB_SVC"));
		assertTrue(app.getSharedPreferences("MyPref_001", 0).getBoolean("stopSvc", false));
		send(new Intent("com.skt.intent.action.WIFI_LOC_REQ"));
		assertNull(shadowOf(app).getNextStartedService());

		// Removing the package clears stopSvc, so requests are served again, and adding it sets
		// the flag again.
		packageEvent(Intent.ACTION_PACKAGE_REMOVED);
		assertFalse(app.getSharedPreferences("MyPref_001", 0).getBoolean("stopSvc", true));
		send(new Intent("com.skt.intent.action.WIFI_LOC_REQ"));
		runUntil(() -> broadcastSeen("com.skt.intent.action.WIFI_LOC_RESP") != null);

		packageEvent(Intent.ACTION_PACKAGE_ADDED);
		assertTrue(app.getSharedPreferences("MyPref_001", 0).getBoolean("stopSvc", false));
	}

	@Test
	public void configIsReadAndChanged() {
		// The change ack echoes logFlag, and GET_CONFIG returns that flag with the other settings,
		// such as slpPort.
		app.startService(new Intent("com.skt.wifiagent.MAIN_SERVICE_START").putExtra("CMD_ID", "CHG_CONFIG")
				.putExtra("configField", 2).putExtra("logFlag", true));
		runUntil(() -> broadcastSeen("com.skt.intent.action.CHG_CONFIG_ACK") != null);
		assertTrue(broadcastSeen("com.skt.intent.action.CHG_CONFIG_ACK").getBooleanExtra("logFlag", false));
		app.startService(new Intent("com.skt.wifiagent.MAIN_SERVICE_START").putExtra("CMD_ID", "GET_CONFIG"));
		runUntil(() -> broadcastSeen("com.skt.intent.action.GET_CONFIG_ACK") != null);
		Intent config = broadcastSeen("com.skt.intent.action.GET_CONFIG_ACK");
		assertTrue(config.getBooleanExtra("logFlag", false));
		assertEquals(7277, config.getIntExtra("slpPort", 0));
	}

	@Test
	public void storedLocationRecordsWithABadLineAreRefused() throws Exception {
		File records = new File(app.getFilesDir(), "locdb.txt");
		// One input is a line with only three fields; the other has a non-numeric field followed
		// by a second line. buildLocDbInfo must return false for each.
		for (String bad : new String[] {"1,37566100,126978600\n", "1,37566100,x,4660,1\n2,00:25:a6:10:00:01,-60\n"}) {
			Files.write(records.toPath(), bad.getBytes());
			assertFalse(new LocDbManager(records.getPath()).buildLocDbInfo());
		}
	}
}
