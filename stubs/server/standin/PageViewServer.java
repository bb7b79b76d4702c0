/*
 * Stand-in for the page-view logging service (an analytics service), which cannot be had here:
 * keeps what is posted to /app/log/uvlog. It listens on 127.0.0.2, where stubs/hosts puts the
 * service's host, since the hotspot stand-in has port 8080 on 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageViewServer {
	public static final int PORT = 8080;

	private final HttpServer server;
	/** The bodies posted, in order. */
	public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	public PageViewServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.2", PORT), 0);
		server.createContext("/app/log/uvlog", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			posted.add(body.toString(StandardCharsets.UTF_8.name()));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
