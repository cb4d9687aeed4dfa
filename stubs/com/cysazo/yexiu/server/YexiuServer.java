// Stand-in for the app's server: a small HTTP server on loopback (the JDK's com.sun.net.httpserver)
// that answers the app's form posts to /api/<Module>/?action=<name> in JSON from in-memory state
// seeded from seed.json (which must be on the class path beside this class). Tests start it
// in-process and point PostTools at it with -Dyexiu.server=<baseUrl>; it also runs alone:
// java -cp <class path> com.cysazo.yexiu.server.YexiuServer 8080
// Its web pages and the update download are answered by Pages.
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YexiuServer {
	interface Api {
		Object run(Req q);
	}

	private static final Map<String, String> CODES = new ConcurrentHashMap<>();
	private final Map<String, Api> routes = new HashMap<>();
	private final Db db = Db.load();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private YexiuServer(int port) throws IOException {
		Accounts.routes(this);
		Shows.routes(this);
		Social.routes(this);
		Shops.routes(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		// One thread: requests change the state one after another.
		http.setExecutor(executor);
		http.start();
	}

	/** Starts on the loopback port (0 = any free port). */
	public static YexiuServer start(int port) throws IOException {
		return new YexiuServer(port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		CODES.clear();
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last SMS code made for the phone (the gateway can't be had), or null. */
	public static String lastCode(String phone) {
		return CODES.get(phone);
	}

	/** A copy of a table of the state (users, parties, circles, follows, messages, ...). */
	public List<JsonObject> table(String name) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : new ArrayList<>(db.rows(name))) {
			out.add(o.deepCopy());
		}
		return out;
	}

	/** Sets the version the server holds (versions answers it), as when a new one is published. */
	public void version(String version) {
		db.version = version;
	}

	public static void main(String[] args) throws IOException {
		YexiuServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Yexiu server stand-in at " + server.baseUrl());
	}

	static void code(String phone, String code) {
		CODES.put(phone, code);
		System.out.println("[yexiu-server] SMS code for " + phone + ": " + code);
	}

	static boolean codeOk(String phone, String code) {
		return !code.isEmpty() && code.equals(CODES.get(phone));
	}

	static void useCode(String phone) {
		CODES.remove(phone);
	}

	/** Routes each of the comma-separated actions of a module (names are matched without case). */
	void on(String module, String actions, Api api) {
		for (String a : actions.split(",")) {
			routes.put(module.toLowerCase(Locale.ROOT) + "/" + a.trim().toLowerCase(Locale.ROOT), api);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		form(ex.getRequestURI().getRawQuery(), p);
		String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "").replaceFirst("^/api/", "");
		if (path.isEmpty() || path.startsWith("/content/")) {
			Pages.answer(ex, db, path);
			return;
		}
		Api api = routes.get(path + "/" + p.getOrDefault("action", "").toLowerCase(Locale.ROOT));
		int status = 200;
		Object out;
		if (api == null) {
			status = 404;
			out = Db.fail("no such action: " + path + " " + p.get("action"));
		} else {
			try {
				out = api.run(new Req(db, p));
			} catch (Db.Fail f) {
				out = Db.fail(f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				out = Db.fail(String.valueOf(e));
			}
		}
		byte[] bytes = Db.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** application/x-www-form-urlencoded fields (and the query); keys are kept lower-case. */
	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts as they are, file parts as Base64 (as the app sends pictures). */
	private static void multipart(byte[] body, String boundary, Map<String, String> p) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6)).toLowerCase(Locale.ROOT);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
			boolean file = part.substring(0, head).contains("filename=");
			p.put(key, file ? Base64.getEncoder().encodeToString(raw) : new String(raw, StandardCharsets.UTF_8));
		}
	}
}
