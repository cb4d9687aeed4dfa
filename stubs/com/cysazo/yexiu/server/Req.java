// Stand-in for the app's server: one request (its form fields, keys taken case-insensitively), who
// sends it, paging, distances, and the user views that many answers share.
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.cysazo.yexiu.server.Db.*;

final class Req {
	private static final String[] SIGNS = {"魔蝎座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	private static final int[] SIGN_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	final Db db;
	final Map<String, String> p;

	Req(Db db, Map<String, String> p) {
		this.db = db;
		this.p = p;
	}

	String param(String k) {
		String v = p.get(k.toLowerCase());
		return v == null ? "" : v.trim();
	}

	int intParam(String k, int def) {
		String v = param(k);
		return v.isEmpty() ? def : toInt(v);
	}

	/** The sender: the session of a given token, else the user named by user_id. */
	JsonObject me() {
		String token = param("token");
		return token.isEmpty() ? db.user(param("user_id")) : db.session(token);
	}

	JsonObject need() {
		JsonObject u = me();
		check(u != null, "请先登录");
		return u;
	}

	String myId() {
		return str(me(), "id");
	}

	/** The page asked for by pageIndex/pageSize (1-based; 20 rows when no size is sent). */
	<T> List<T> page(List<T> all) {
		int size = Math.max(1, intParam("pagesize", 20)), index = Math.max(1, intParam("pageindex", 1));
		int from = Math.min(all.size(), (index - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static List<JsonObject> newest(List<JsonObject> l, String key) {
		l.sort((a, b) -> str(b, key).matches("-?[\\d.]+") && str(a, key).matches("-?[\\d.]+")
				? Double.compare(dbl(b, key), dbl(a, key)) : str(b, key).compareTo(str(a, key)));
		return l;
	}

	// ---- place ----

	/** Kilometres from the sender's point to the record's, or -1 when either is unknown. */
	double km(JsonObject o) {
		double lat = toDouble(param("latitude")), lng = toDouble(param("longitude"));
		double lat2 = dbl(o, "latitude"), lng2 = dbl(o, "longitude");
		if (lat == 0 || lng == 0 || lat2 == 0 || lng2 == 0) {
			return -1;
		}
		double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	String dist(JsonObject o) {
		double km = km(o);
		return km < 0 ? "" : km < 1 ? (int) (km * 1000) + "m" : String.format("%.1fkm", km);
	}

	void byDistance(List<JsonObject> l) {
		l.sort((a, b) -> Double.compare(far(a), far(b)));
	}

	private double far(JsonObject o) {
		double km = km(o);
		return km < 0 ? Double.MAX_VALUE : km;
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Only rows of the sent site (all when the site is not known yet). */
	List<JsonObject> site(List<JsonObject> l, String field, String... keys) {
		String site = "";
		for (String k : keys) {
			site = site.isEmpty() ? param(k) : site;
		}
		if (site.isEmpty()) {
			return l;
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : l) {
			if (str(o, field).equals(site)) {
				out.add(o);
			}
		}
		return out;
	}

	// ---- user views ----

	static int age(JsonObject u) {
		Date b = date(str(u, "birthday"));
		if (b == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance(), d = Calendar.getInstance();
		d.setTime(b);
		int age = c.get(Calendar.YEAR) - d.get(Calendar.YEAR);
		return c.get(Calendar.DAY_OF_YEAR) < d.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
	}

	static String sign(JsonObject u) {
		Date b = date(str(u, "birthday"));
		if (b == null) {
			return "";
		}
		Calendar d = Calendar.getInstance();
		d.setTime(b);
		int m = d.get(Calendar.MONTH);
		return SIGNS[d.get(Calendar.DAY_OF_MONTH) < SIGN_DAYS[m] ? m : (m + 1) % 12];
	}

	static boolean vip(JsonObject u) {
		Date end = date(str(u, "expiration_time"));
		return bool(u, "is_vip") && (end == null || end.after(new Date()));
	}

	/** id, sex, avatar, is_vip, age, constellation, nick_name, user_name (the nested User of many beans). */
	static JsonObject brief(JsonObject u) {
		return obj("id", str(u, "id"), "sex", str(u, "sex"), "avatar", str(u, "headUrl"), "is_vip", vip(u), "age", age(u),
				"constellation", sign(u), "nick_name", str(u, "nick_name"), "user_name", str(u, "user_name"));
	}

	boolean follows(Object from, Object to) {
		return db.first("follows", "user_id", from, "friend_id", to) != null;
	}

	/** The whole profile (Bean_RegistInfo.DetailData) as the viewer sees it. */
	JsonObject full(JsonObject u, String viewer) {
		JsonObject d = u.deepCopy();
		d.remove("password");
		d.remove("paypwd");
		String id = str(u, "id");
		JsonObject site = db.get("sites", str(u, "site_id"));
		JsonObject f = db.first("follows", "user_id", viewer, "friend_id", id);
		List<JsonObject> followers = db.where("follows", "friend_id", id), following = db.where("follows", "user_id", id);
		List<JsonObject> pics = new ArrayList<>(), gifts = new ArrayList<>(), byMe = new ArrayList<>(), mine = new ArrayList<>();
		for (JsonObject c : newest(db.where("circles", "user_id", id), "add_time")) {
			for (String path : pics(c, "pics")) {
				pics.add(obj("id", pics.size() + 1, "url", path, "original_path", path));
			}
		}
		for (JsonObject g : newest(db.where("gifts", "user_id", id), "add_time")) {
			JsonObject pr = db.get("products", str(g, "product_id"));
			gifts.add(obj("id", num(g, "id"), "name", str(pr, "name"), "img_url", str(pr, "img_url")));
		}
		for (JsonObject x : followers) {
			JsonObject other = db.user(str(x, "user_id"));
			if (other != null) {
				byMe.add(obj("nick_name", str(other, "nick_name"), "user", brief(other)));
			}
		}
		for (JsonObject x : following) {
			JsonObject other = db.user(str(x, "friend_id"));
			if (other != null) {
				mine.add(obj("nick_name", str(other, "nick_name"), "user", brief(other)));
			}
		}
		int unread = 0;
		for (JsonObject m : db.where("messages", "user_id", id)) {
			unread += num(m, "status") == 0 ? 1 : 0;
		}
		JsonObject referrer = db.user(str(u, "referrer"));
		// countMy is the follower count and myCount the following count, as every caller stores them
		// (setFocusMe(countMy), setMyFocus(myCount)), whatever the bean's comments say.
		Object[] computed = {"age", age(u), "constellation", sign(u), "is_vip", vip(u), "aid", f == null ? 0 : num(f, "id"),
				"myCount", following.size(), "countMy", followers.size(), "popcount", db.where("likes", "like_id", id).size(),
				"site_name", str(site, "name"), "telphone", str(u, "mobile"), "piclist", pics, "giftlist", gifts, "attentionbymy", byMe,
				"myattention", mine, "unreadMsgCount", unread, "referrerName", str(referrer, "nick_name"), "status", 1,
				"user_category", 1, "todayIsSign", false, "voice_introduce", "", "voice_lenth", "", "introduce", str(u, "signature")};
		for (int k = 0; k < computed.length; k += 2) {
			d.add((String) computed[k], json(computed[k + 1]));
		}
		return d;
	}

	/** The answer to a login: token and the profile. */
	JsonObject session(JsonObject u, String msg) {
		JsonObject out = ok(msg, full(u, str(u, "id")));
		out.addProperty("token", db.login(u));
		return out;
	}
}
