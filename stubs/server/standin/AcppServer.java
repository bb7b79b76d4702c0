/*
 * Stand-in for the app-recommendation service (an ad service), which cannot be had here. Serves
 * the library's calls under /acpp/api/v1 from stubs/acpp_apps.json: getAppList.jsp paged by
 * type, page_num and page_size, getAppInfo.jsp, getMyAppInfo.jsp for the key's own entry, the
 * icon files that the data names under /acpp/api/icon/ (from stubs/acpp_icons), and keeps the
 * logs uploaded to uploadLog.jsp.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcppServer {
	public static final int PORT = 80;

	private final HttpServer server;
	private final JSONObject data;
	/** The icon files, by the names that the data's icon URLs give. */
	private final Map<String, Path> icons = new HashMap<String, Path>();
	/** Where the uploaded logs are kept, under the names they were sent with. */
	public final Path uploads;

	public AcppServer(String dataFile, Path iconDir, Path uploads) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (int i = 0; i < data.getJSONArray("apps").length(); i++)
			entries.add(data.getJSONArray("apps").getJSONObject(i));
		for (Iterator<?> k = data.getJSONObject("mine").keys(); k.hasNext();)
			entries.add(data.getJSONObject("mine").getJSONObject((String) k.next()));
		for (JSONObject e : entries) {
			for (String url : new String[] {e.getString("icon_url"), e.getString("large_icon_url")}) {
				String name = url.substring(url.lastIndexOf('/') + 1);
				icons.put(name, iconDir.resolve(name));
			}
		}
		this.uploads = Files.createDirectories(uploads);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/acpp/api/v1/getAppList.jsp", ex -> reply(ex, appList(HotspotServer.query(ex))));
		server.createContext("/acpp/api/v1/getAppInfo.jsp", ex -> reply(ex, appInfo(HotspotServer.query(ex))));
		server.createContext("/acpp/api/v1/getMyAppInfo.jsp", ex -> reply(ex, myAppInfo(HotspotServer.query(ex))));
		server.createContext("/acpp/api/v1/uploadLog.jsp", this::upload);
		server.createContext("/acpp/api/icon/", ex -> {
			Path icon = icons.get(ex.getRequestURI().getPath().substring("/acpp/api/icon/".length()));
			if (icon == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] png = Files.readAllBytes(icon);
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
	}

	public static AcppServer start() throws IOException, JSONException {
		return new AcppServer("stubs/acpp_apps.json", Paths.get("stubs/acpp_icons"), Paths.get("target/acpp_uploads"));
	}

	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		HotspotServer.reply(ex, body);
	}

	private String appList(Map<String, String> q) {
		try {
			int type = Integer.parseInt(q.get("type"));
			int pageNum = Integer.parseInt(q.get("page_num"));
			int pageSize = Integer.parseInt(q.get("page_size"));
			if (q.get("key") == null || pageNum < 1 || pageSize < 1)
				return "{\"status\":\"ERROR\"}";
			JSONArray all = data.getJSONArray("apps");
			JSONArray ofType = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONArray types = all.getJSONObject(i).getJSONArray("types");
				for (int t = 0; t < types.length(); t++) {
					if (types.getInt(t) == type)
						ofType.put(all.getJSONObject(i));
				}
			}
			JSONArray items = new JSONArray();
			for (int i = (pageNum - 1) * pageSize; i < Math.min(ofType.length(), pageNum * pageSize); i++)
				items.put(ofType.get(i));
			return new JSONObject().put("status", "OK").put("page_num", pageNum).put("page_size", pageSize)
					.put("total_page", (ofType.length() + pageSize - 1) / pageSize).put("items", items).toString();
		} catch (NumberFormatException | NullPointerException | JSONException e) {
			return "{\"status\":\"ERROR\"}";
		}
	}

	private String appInfo(Map<String, String> q) {
		try {
			JSONArray all = data.getJSONArray("apps");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("PID").equals(q.get("app_pid")))
					return new JSONObject().put("status", "OK").put("item", all.getJSONObject(i)).toString();
			}
		} catch (JSONException e) {
		}
		return "{\"status\":\"ERROR\"}";
	}

	private String myAppInfo(Map<String, String> q) {
		try {
			JSONObject mine = data.getJSONObject("mine");
			if (q.get("key") != null && mine.has(q.get("key")))
				return new JSONObject().put("status", "OK").put("item", mine.getJSONObject(q.get("key"))).toString();
		} catch (JSONException e) {
		}
		return "{\"status\":\"ERROR\"}";
	}

	/** Keeps the file part of a multipart/form-data post. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=(.+)").matcher(type == null ? "" : type);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		String text = body.toString(StandardCharsets.ISO_8859_1.name());
		Matcher file = Pattern.compile("filename=\"([^\"/\\\\]+)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n").matcher(text);
		if (!b.find() || !file.find()) {
			reply(ex, "{\"status\":\"ERROR\"}");
			return;
		}
		int end = text.indexOf("\r\n--" + b.group(1), file.end());
		Files.write(uploads.resolve(file.group(1)), text.substring(file.end(), end).getBytes(StandardCharsets.ISO_8859_1));
		reply(ex, "{\"status\":\"OK\"}");
	}
}
