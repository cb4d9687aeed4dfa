// Stand-in for the app's server: its in-memory state (tables of JSON records seeded from seed.json)
// and the small JSON helpers the route classes share.
package com.cysazo.yexiu.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Db {
	static final Gson GSON = new Gson();
	private static final Pattern REL = Pattern.compile("([+-]\\d+)([dh])(?: (\\d\\d:\\d\\d(?::\\d\\d)?))?");
	final Map<String, List<JsonObject>> tables = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Random random = new Random();
	String version = "1.0";
	private int picCount;

	/** Reads seed.json from the class path; times written "+3d 20:00", "-2d" or "-20h" are taken from now. */
	static Db load() {
		Db db = new Db();
		try (Reader in = new InputStreamReader(Db.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
				if (!e.getValue().isJsonArray()) {
					db.version = "version".equals(e.getKey()) ? e.getValue().getAsString() : db.version;
					continue;
				}
				List<JsonObject> rows = db.rows(e.getKey());
				for (JsonElement row : e.getValue().getAsJsonArray()) {
					JsonObject o = row.getAsJsonObject();
					for (Map.Entry<String, JsonElement> f : o.entrySet()) {
						if (f.getValue().isJsonPrimitive() && f.getValue().getAsJsonPrimitive().isString()) {
							Matcher m = REL.matcher(f.getValue().getAsString());
							if (m.matches()) {
								f.setValue(new JsonPrimitive(relative(m)));
							}
						}
					}
					rows.add(o);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.json must be on the class path beside YexiuServer", e);
		}
		return db;
	}

	private static String relative(Matcher m) {
		Calendar c = Calendar.getInstance();
		c.add("d".equals(m.group(2)) ? Calendar.DATE : Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
		if (m.group(3) != null) {
			return fmt("yyyy-MM-dd", c.getTime()) + " " + m.group(3);
		}
		return fmt("d".equals(m.group(2)) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss", c.getTime());
	}

	// ---- tables ----

	List<JsonObject> rows(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	JsonObject get(String table, Object id) {
		return first(table, "id", id);
	}

	JsonObject first(String table, Object... kv) {
		List<JsonObject> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Rows whose fields equal the given values (compared as text). */
	List<JsonObject> where(String table, Object... kv) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : rows(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length && ok; i += 2) {
				ok = str(o, (String) kv[i]).equals(String.valueOf(kv[i + 1]));
			}
			if (ok) {
				out.add(o);
			}
		}
		return out;
	}

	int newId(String table) {
		int max = 0;
		for (JsonObject o : rows(table)) {
			max = Math.max(max, num(o, "id"));
		}
		return max + 1;
	}

	/** Adds the record with the next id (and add_time when it has none). */
	JsonObject add(String table, JsonObject o) {
		if (!o.has("id")) {
			o.addProperty("id", newId(table));
		}
		if (!o.has("add_time")) {
			o.addProperty("add_time", now());
		}
		rows(table).add(o);
		return o;
	}

	boolean remove(String table, Object... kv) {
		return rows(table).removeAll(where(table, kv));
	}

	// ---- users, sessions, uploads ----

	JsonObject user(Object id) {
		return id == null || String.valueOf(id).isEmpty() ? null : get("users", id);
	}

	JsonObject session(String token) {
		return user(sessions.get(token));
	}

	String login(JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, str(u, "id"));
		return token;
	}

	/** Keeps no picture bytes (image hosts can't be reached): gives each sent picture its own path. */
	String pic(String kind, String data) {
		List<String> paths = new ArrayList<>();
		for (String part : data.split(",")) {
			if (!part.trim().isEmpty()) {
				paths.add(part.startsWith("http") || part.startsWith("/upload/") ? part
						: "/upload/" + kind + "/" + fmt("yyyyMM", new Date()) + "/" + (++picCount) + ".jpg");
			}
		}
		return String.join(",", paths);
	}

	String code(int digits) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		while (sb.length() < digits) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	// ---- time ----

	static String now() {
		return fmt("yyyy-MM-dd HH:mm:ss", new Date());
	}

	static String fmt(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	/** "2024-05-06 20:00" or "2024/05/06" as a date, or null. */
	static Date date(String s) {
		String t = s == null ? "" : s.replace('/', '-').trim();
		for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p);
				f.setLenient(false);
				if (t.length() >= p.length() - 2) {
					return f.parse(t.length() > p.length() ? t.substring(0, p.length()) : t);
				}
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	/** Whether the time lies in the given year and month (either may be empty; "2024-05" in month works too). */
	static boolean inMonth(String time, String year, String month) {
		String t = time == null ? "" : time.replace('/', '-');
		if (month.contains("-")) {
			year = month.substring(0, month.indexOf('-'));
			month = month.substring(month.indexOf('-') + 1);
		}
		if (t.length() < 7) {
			return false;
		}
		return (year.isEmpty() || t.startsWith(year)) && (month.isEmpty() || toInt(t.substring(5, 7)) == toInt(month));
	}

	static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- JSON ----

	static String str(JsonObject o, String k) {
		if (o == null) {
			return "";
		}
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String k) {
		return (int) dbl(o, k);
	}

	static double dbl(JsonObject o, String k) {
		String s = str(o, k);
		try {
			return s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean bool(JsonObject o, String k) {
		String s = str(o, k);
		return "true".equals(s) || "1".equals(s);
	}

	static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) {
				a.add(json(x));
			}
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	/** An object from key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	/** Copies the named fields of a record (all when none are named). */
	static JsonObject pick(JsonObject src, String... keys) {
		if (keys.length == 0) {
			return src.deepCopy();
		}
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, src.has(k) ? src.get(k).deepCopy() : new JsonPrimitive(""));
		}
		return o;
	}

	static JsonObject ok(String msg, Object data) {
		return obj("status", true, "msg", msg, "data", data);
	}

	static JsonObject fail(String msg) {
		return obj("status", false, "msg", msg, "data", null);
	}

	/** Thrown by a route to answer {status:false, msg}. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static void check(boolean condition, String msg) {
		if (!condition) {
			throw new Fail(msg);
		}
	}

	static List<String> pics(JsonObject o, String k) {
		List<String> out = new ArrayList<>();
		if (o.has(k) && o.get(k).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(k)) {
				out.add(e.getAsString());
			}
		}
		return out;
	}
}
