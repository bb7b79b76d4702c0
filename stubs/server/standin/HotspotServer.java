/*
 * Stand-in for the app's hotspot server, which cannot be had here. Serves base_url's
 * AllAroundSearch from the hotspot data file stubs/hotspots.json, filtering by distance from the
 * asked point, and keeps the problem reports it receives in a file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotServer {
	public static final int PORT = 8080;
	private static final double EARTH_RADIUS_M = 6371000;

	private final HttpServer server;
	private final JSONArray hotspots;
	private final String reportsFile;

	public HotspotServer(String dataFile, String reportsFile) throws IOException, JSONException {
		this.hotspots = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		this.reportsFile = reportsFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/TWifiZone/AllAroundSearch", this::search);
		server.createContext("/TWifiZone/ReportProblem", this::report);
		server.start();
	}

	/** Starts on this machine with the project's data file; reports go to target/. */
	public static HotspotServer start() throws IOException, JSONException {
		return new HotspotServer("stubs/hotspots.json", "target/problem_reports.txt");
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}

	private void search(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex);
			double lat = Double.parseDouble(q.get("latitude"));
			double lon = Double.parseDouble(q.get("longitude"));
			double range = Double.parseDouble(q.get("range"));
			if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || range < 0)
				throw new NumberFormatException("no such place");
			JSONArray data = new JSONArray();
			for (int i = 0; i < hotspots.length(); i++) {
				JSONObject h = hotspots.getJSONObject(i);
				if (distance(lat, lon, h.getDouble("latitude"), h.getDouble("longitude")) <= range)
					data.put(h);
			}
			reply(ex, new JSONObject().put("result", true).put("data", data).toString());
		} catch (NullPointerException | NumberFormatException | JSONException e) {
			reply(ex, "{\"result\":false}");
		}
	}

	private boolean known(String id) throws JSONException {
		for (int i = 0; i < hotspots.length(); i++) {
			if (hotspots.getJSONObject(i).getString("id").equals(id))
				return true;
		}
		return false;
	}

	private void report(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		boolean ok;
		try {
			ok = q.get("id") != null && q.get("problem") != null && known(q.get("id"));
		} catch (JSONException e) {
			ok = false;
		}
		if (ok) {
			synchronized (this) {
				try (FileWriter w = new FileWriter(reportsFile, StandardCharsets.UTF_8, true)) {
					w.write(q.get("id") + "\t" + q.get("problem") + "\t"
							+ (q.get("description") == null ? "" : q.get("description")) + "\n");
				}
			}
		}
		reply(ex, "{\"result\":" + ok + "}");
	}
}
