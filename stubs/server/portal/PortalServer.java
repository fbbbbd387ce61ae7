// A small working stand-in for the portal's HTTP server, used by the tests and the start: it listens on
// port 80 of the address stubs/hosts gives api.example (127.0.0.1) and answers each request from PortalData.
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class PortalServer {

	private static PortalData data;
	/** While set, the portal's actions answer 503, as a server that cannot be reached. */
	private static volatile boolean down;
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	/** The parameters of the last request for each action, for tests to check what the app sent. */
	private static final Map<String, Map<String, String>> received = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * Starts the server once per JVM. When port 80 is already taken by a running instance (one loaded by
	 * another class loader, or another process), that one serves and this call just returns.
	 */
	public static synchronized void start() {
		if (data != null) {
			return;
		}
		data = new PortalData();
		final IOException[] failure = new IOException[1];
		// Started from a daemon thread, so the server's threads are daemons too and do not keep the JVM alive.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
					server.createContext("/", PortalServer::handle);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "portal-stand-in");
						t.setDaemon(true);
						return t;
					}));
					server.start();
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null && !(failure[0] instanceof BindException)) {
			throw new UncheckedIOException(failure[0]);
		}
	}

	/**
	 * Only tests call this: puts the running server's content back to the seed. It goes through HTTP
	 * because the running server may belong to another class loader (Robolectric loads test classes in
	 * its own) or another process.
	 */
	public static void reset() {
		control("Stub_Reset");
	}

	/** Only tests call this: makes Ver_Android answer with this version code (reset() restores the seed's). */
	public static void setVerCode(int code) {
		control("Stub_VerCode?code=" + code);
	}

	/** Only tests call this: while down, every action but the stand-in's own fails (reset() brings it up). */
	public static void setDown(boolean on) {
		control("Stub_Down?on=" + on);
	}

	/** Only tests call this: the parameters of the last request for the action, as JSON ("null" when none came). */
	public static String received(String action) {
		return control("Stub_Received?action=" + action);
	}

	private static String control(String action) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/" + action).openConnection();
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IllegalStateException(action + " answered " + status);
			}
			String reply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			conn.disconnect();
			return reply;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The app puts http://api.example/MobiSoft/ before every url, full ones too, so only the path's last
	 * segment names the action; the parameters are the query's and the form body's.
	 */
	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
			String action = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> params = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			if ("POST".equals(ex.getRequestMethod())) {
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
			}
			if (path.contains("/MobiSoftManage/upload")) {
				send(ex, 200, "image/png", image(action));
				return;
			}
			if (path.contains("/MobiSoft/apk/")) {
				File apk = new File(PortalData.DIR, action);
				if (apk.isFile()) {
					send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
				return;
			}
			String reply;
			if (action.equals("Stub_Reset")) {
				data.reset();
				received.clear();
				down = false;
				reply = "1";
			} else if (action.equals("Stub_Down")) {
				down = Boolean.parseBoolean(params.get("on"));
				reply = "1";
			} else if (action.equals("Stub_Received")) {
				reply = new Gson().toJson(received.get(params.get("action")));
			} else if (action.equals("Stub_VerCode")) {
				data.setVerCode(params.get("code"));
				reply = "1";
			} else if (down) {
				send(ex, 503, "text/plain", new byte[0]);
				return;
			} else {
				received.put(action, params);
				reply = data.answer(action, params);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				String type = action.endsWith("_Page") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
				send(ex, 200, type, reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** Adds the pairs of a url-encoded (UTF-8) string. */
	private static void parse(String query, Map<String, String> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** A plain 120x90 PNG whose colour comes from the file name, so different images differ. */
	private static byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			int rgb = name.hashCode() & 0xffffff;
			for (int y = 0; y < 90; y++) {
				for (int x = 0; x < 120; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return png;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
