// Stand-in for the app's server: the show tab's actions (home page, sites and regions, parties,
// star crowdfunding, wanted stars, the card wall).
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.cysazo.yexiu.server.Db.*;

/**
 * Registers handlers keyed by a controller and action name for the show tab. Each handler reads
 * request parameters from Req, looks up or adds rows through q.db, guards its preconditions with
 * check and a user-facing message, and wraps its result with ok. Shared helpers shape rows for the
 * client: parties filters, orders and pages party rows, state derives a party's status from its
 * enrollment and event dates, star totals a crowdfunding show's joins and days, and card merges a
 * card with its owner's brief profile and counts.
 */
final class Shows {
	private Shows() {
	}

	static void routes(YexiuServer s) {
		s.on("site", "sitelist", q -> ok("获取成功", q.db.rows("sites")));
		s.on("Region", "getallprovicen", q -> ok("获取成功", regions(q, "0")));
		s.on("Region", "getcitybyprovicen", q -> ok("获取成功", regions(q, q.param("province"))));
		s.on("Region", "getareabycity", q -> ok("获取成功", regions(q, q.param("city"))));

		// ---- Index ----
		s.on("Index", "getsliderimgs", q -> ok("获取成功", q.site(q.db.rows("sliders"), "site_id", "siteid")));
		s.on("Index", "indexpart", q -> ok("获取成功", q.db.rows("indexparts")));
		s.on("Index", "topparty", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject top : q.db.rows("tops")) {
				JsonObject item = q.db.get(num(top, "type") == 1 ? "articles" : "parties", str(top, "id"));
				if (item != null && (num(top, "type") == 1 || q.param("site_id").isEmpty() || str(item, "site_id").equals(q.param("site_id")))) {
					l.add(obj("id", str(item, "id"), "img_url", str(item, "img_url"), "type", num(top, "type")));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Index", "articlelist", q -> {
			Map<String, List<JsonObject>> byDate = new LinkedHashMap<>();
			for (JsonObject a : q.page(Req.newest(q.db.where("articles", "category_id", q.param("category_id")), "date"))) {
				byDate.computeIfAbsent(str(a, "date"), k -> new ArrayList<>()).add(pick(a, "id", "title", "sub_title", "img_url", "date"));
			}
			List<JsonObject> l = new ArrayList<>();
			byDate.forEach((date, list) -> l.add(obj("date", date, "articlelist", list)));
			return ok("获取成功", l);
		});

		// ---- Party ----
		s.on("Party", "partycatelist", q -> ok("获取成功", q.db.rows("partycates")));
		s.on("Party", "partylist", q -> ok("获取成功", partyRows(q, parties(q, null))));
		s.on("Party", "datepartylist", q -> ok("获取成功", partyRows(q, parties(q, q.param("date")))));
		s.on("Party", "datelist", q -> {
			TreeSet<String> dates = new TreeSet<>();
			String month = q.param("month").length() == 1 ? "0" + q.param("month") : q.param("month");
			for (JsonObject p : q.db.where("parties", "party_type", 2)) {
				Date d = date(str(p, "partystart"));
				if (d != null && fmt("yyyy-MM", d).equals(q.param("year") + "-" + month)) {
					dates.add(fmt("yyyy/MM/dd", d));
				}
			}
			List<JsonObject> l = new ArrayList<>();
			dates.forEach(d -> l.add(obj("date", d)));
			return ok("获取成功", l);
		});
		s.on("Party", "partydetail", q -> {
			JsonObject p = q.db.get("parties", q.param("pid"));
			check(p != null, "活动不存在");
			String me = q.myId();
			boolean joined = q.db.first("joins", "party_id", q.param("pid"), "user_id", me) != null;
			JsonObject d = p.deepCopy();
			d.add("user", Req.brief(q.db.user(str(p, "user_id"))));
			d.addProperty("status", state(p));
			put(d, "iscollect", collected(q, me, 4, q.param("pid")) ? 1 : 0, "isjoin", joined, "iscancomment", joined,
					"count", q.db.where("joins", "party_id", q.param("pid")).size(), "commentcount", q.db.where("partycomments", "party_id", q.param("pid")).size(),
					"isdiscount", dbl(p, "girlprice") < dbl(p, "price") ? "1" : "0", "discountstr", "女士" + str(p, "girlprice") + "嗅豆");
			return ok("获取成功", d);
		});
		s.on("Party", "CommentList", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : q.page(Req.newest(q.db.where("partycomments", "party_id", q.param("pid")), "add_time"))) {
				l.add(obj("user", Req.brief(q.db.user(str(c, "user_id"))), "add_time", str(c, "add_time"), "content", str(c, "content"), "party_id", q.param("pid")));
			}
			return ok("获取成功", l);
		});
		s.on("Party", "createcomment", q -> {
			JsonObject u = q.need();
			check(q.db.get("parties", q.param("pid")) != null, "活动不存在");
			check(!q.param("content").isEmpty(), "请输入评论内容");
			check(q.db.first("joins", "party_id", q.param("pid"), "user_id", str(u, "id")) != null, "报名后才能评论");
			q.db.add("partycomments", obj("party_id", toInt(q.param("pid")), "user_id", num(u, "id"), "content", q.param("content")));
			return ok("评论成功", null);
		});
		s.on("Party", "Joinerlist", q -> ok("获取成功", joiners(q, q.db.where("joins", "party_id", q.param("pid")))));
		s.on("Party", "signup", q -> {
			JsonObject u = q.need(), p = q.db.get("parties", q.param("pid"));
			check(p != null, "活动不存在");
			check(q.db.first("joins", "party_id", q.param("pid"), "user_id", str(u, "id")) == null, "您已经报过名了");
			Date end = date(str(p, "enrollend"));
			check(end == null || end.after(new Date()), "报名已结束");
			check(num(p, "user_count") <= 0 || q.db.where("joins", "party_id", q.param("pid")).size() < num(p, "user_count"), "报名人数已满");
			int price = (int) dbl(p, "女".equals(str(u, "sex")) ? "girlprice" : "price");
			if (price > 0) {
				Accounts.spend(q, u, price, "报名「" + str(p, "title") + "」", 2, 0);
			}
			String code = q.db.code(8);
			q.db.add("joins", obj("party_id", num(p, "id"), "user_id", num(u, "id"), "code", code));
			q.db.add("messages", obj("cat", 2, "type", 2, "user_id", num(u, "id"), "post_user_id", 0, "post_user_name", "活动通知",
					"content", "您已成功报名「" + str(p, "title") + "」，入场码 " + code, "post_time", now(), "status", 0, "party_id", num(p, "id")));
			return ok("报名成功", obj("code", code, "title", str(p, "title")));
		});
		s.on("Party", "createparty", q -> {
			JsonObject u = q.need();
			check(!q.param("title").isEmpty(), "请输入活动名称");
			check(!q.param("address").isEmpty(), "请选择活动地点");
			check(date(q.param("partystart")) != null, "请选择活动时间");
			String pics = q.db.pic("party", q.param("picture"));
			q.db.add("parties", obj("title", q.param("title"), "content", q.param("content"), "img_url", q.db.pic("party", q.param("indexpicture")),
					"detail_img", q.db.pic("party", q.param("listpicture")), "pics", pics, "latitude", q.param("latitude"), "longitude", q.param("longitude"),
					"address", q.param("address"), "party_type", 2, "cate_id", 0, "site_id", toInt(q.param("site_id")), "user_id", num(u, "id"),
					"user_count", q.intParam("user_count", 0), "price", q.intParam("price", 0), "girlprice", q.intParam("girlprice", q.intParam("price", 0)),
					"enrollstart", q.param("enrollstart"), "enrollend", q.param("enrollend"), "partystart", q.param("partystart"), "partyend", q.param("partyend"),
					"status", "1", "store_id", q.intParam("store_id", 0)));
			return ok("发布成功", null);
		});
		s.on("Party", "partyoperate", q -> {
			JsonObject u = q.need();
			if ("3".equals(q.param("type"))) {
				q.db.add("reports", obj("user_id", num(u, "id"), "kvalue", q.param("kvalue"), "detail", q.param("detail"), "typeclass", q.param("typeclass")));
				return ok("举报成功", null);
			}
			int typeclass = q.intParam("typeclass", 4);
			String table = typeclass == 1 ? "stores" : typeclass == 3 ? "products" : typeclass == 5 ? "starshows" : "parties";
			check(q.db.get(table, q.param("kvalue")) != null, "内容不存在");
			check(!collected(q, str(u, "id"), typeclass, q.param("kvalue")), typeclass == 1 ? "已经关注过了" : "已经收藏过了");
			q.db.add("collects", obj("user_id", num(u, "id"), "typeclass", typeclass, "kvalue", toInt(q.param("kvalue"))));
			return ok(typeclass == 1 ? "关注成功" : "收藏成功", null);
		});
		s.on("Party", "cancelcollects", q -> {
			JsonObject u = q.need();
			check(q.db.remove("collects", "user_id", str(u, "id"), "typeclass", q.param("typeclass"), "kvalue", q.param("kvalue")), "未收藏");
			return ok("1".equals(q.param("typeclass")) ? "取消关注成功" : "取消收藏成功", null);
		});

		// ---- crowdfunding ----
		s.on("crowdfunding", "crowdfundinglist", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : q.page(Req.newest(q.site(q.db.rows("starshows"), "site_id", "siteid"), "add_time"))) {
				JsonObject v = star(q, c);
				v.addProperty("remainingtim", v.get("remainingtime").getAsFloat());
				v.addProperty("status", v.get("remainingtime").getAsFloat() > 0 ? "1" : "2");
				l.add(v);
			}
			return ok("获取成功", l);
		});
		s.on("crowdfunding", "crowdfundingdetail", q -> {
			JsonObject c = q.db.get("starshows", q.param("cid"));
			check(c != null, "众筹不存在");
			JsonObject v = star(q, c);
			v.addProperty("iscollect", collected(q, q.myId(), 5, q.param("cid")) ? 1 : 0);
			return ok("获取成功", v);
		});
		s.on("crowdfunding", "joinerlist", q -> ok("获取成功", joiners(q, q.db.where("starjoins", "cid", q.param("pid")))));
		s.on("crowdfunding", "injoin", q -> {
			JsonObject u = q.need(), c = q.db.get("starshows", q.param("cid"));
			check(c != null, "众筹不存在");
			check(star(q, c).get("remainingtime").getAsFloat() > 0, "众筹已结束");
			int count = Math.max(1, q.intParam("count", 1)), fund = count * Math.max(1, num(c, "fund"));
			Accounts.spend(q, u, fund, "星约「" + str(c, "title") + "」", 4, 0);
			String code = q.db.code(8);
			q.db.add("starjoins", obj("cid", num(c, "id"), "user_id", num(u, "id"), "count", count, "fund", fund, "code", code));
			return ok("支付成功", obj("title", str(c, "title"), "count", String.valueOf(count), "code", code));
		});
		s.on("crowdfunding", "startlist", q -> {
			String me = q.myId();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject st : Req.newest(q.site(q.db.rows("stars"), "site_id", "site_id"), "add_time")) {
				l.add(obj("id", str(st, "id"), "name", str(st, "name"), "picture", str(st, "picture"),
						"startPraise", q.db.where("starpraises", "sid", str(st, "id")).size(),
						"canclick", q.db.first("starpraises", "sid", str(st, "id"), "user_id", me) == null));
			}
			return ok("获取成功", l);
		});
		s.on("crowdfunding", "updatepraise", q -> {
			JsonObject u = q.need();
			check(q.db.get("stars", q.param("sid")) != null, "明星不存在");
			check(q.db.first("starpraises", "sid", q.param("sid"), "user_id", str(u, "id")) == null, "已经邀约过了");
			q.db.add("starpraises", obj("sid", toInt(q.param("sid")), "user_id", num(u, "id")));
			return ok("邀约成功", null);
		});
		s.on("crowdfunding", "addstart", q -> {
			JsonObject u = q.need();
			check(!q.param("name").isEmpty(), "请输入明星名字");
			q.db.add("stars", obj("name", q.param("name"), "picture", q.db.pic("star", q.param("picture")), "detail", q.param("detail"),
					"site_id", toInt(q.param("site_id")), "user_id", num(u, "id")));
			return ok("提交成功", null);
		});

		// ---- cardwall ----
		s.on("cardwall", "addcard", q -> {
			JsonObject u = q.need();
			check(q.db.first("cards", "user_id", str(u, "id")) == null, "您已经上传过名片了");
			check(!q.param("picture").isEmpty(), "请上传照片");
			q.db.add("cards", obj("user_id", num(u, "id"), "img_url", q.db.pic("card", q.param("picture")), "say", q.param("say"),
					"site_id", toInt(q.param("siteid")), "is_display", 1));
			return ok("上传成功", null);
		});
		s.on("cardwall", "editcard", q -> {
			JsonObject u = q.need(), c = q.db.first("cards", "user_id", str(u, "id"));
			check(c != null, "您还没有名片");
			if ("1".equals(q.param("type")) || "2".equals(q.param("type"))) {
				c.addProperty("is_display", "1".equals(q.param("type")) ? 1 : 0);
			}
			if (!q.param("picture").isEmpty()) {
				c.addProperty("img_url", q.db.pic("card", q.param("picture")));
			}
			c.addProperty("say", q.param("say"));
			return ok("修改成功", null);
		});
		s.on("cardwall", "cardwalldetail", q -> {
			JsonObject u = q.need(), c = q.db.first("cards", "user_id", str(u, "id"));
			check(c != null, "您还没有名片");
			return ok("获取成功", card(q, c));
		});
		s.on("cardwall", "cardlist", q -> {
			String me = q.myId();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : Req.newest(q.site(q.db.rows("cards"), "site_id", "siteid"), "add_time")) {
				String other = str(c, "user_id");
				if (num(c, "is_display") == 1 && !other.equals(me) && q.db.first("passes", "user_id", me, "walluser_id", other) == null
						&& !q.follows(me, other)) {
					l.add(card(q, c));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("cardwall", "noattention", q -> {
			JsonObject u = q.need();
			check(q.db.user(q.param("walluser_id")) != null, "用户不存在");
			q.db.remove("passes", "user_id", str(u, "id"), "walluser_id", q.param("walluser_id"));
			q.db.add("passes", obj("user_id", num(u, "id"), "walluser_id", toInt(q.param("walluser_id"))));
			return ok("操作成功", null);
		});
		s.on("cardwall", "noattentionlist", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : Req.newest(q.db.where("passes", "user_id", str(q.need(), "id")), "add_time")) {
				l.add(obj("id", str(x, "id"), "avatar", str(q.db.user(str(x, "walluser_id")), "headUrl"), "walluser_id", str(x, "walluser_id"),
						"add_time", str(x, "add_time")));
			}
			return ok("获取成功", l);
		});
	}

	private static List<JsonObject> regions(Req q, String parent) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : q.db.where("regions", "parent", parent)) {
			l.add(pick(r, "regionid", "name"));
		}
		return l;
	}

	static void put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
	}

	static boolean collected(Req q, String user, int typeclass, String kvalue) {
		return q.db.first("collects", "user_id", user, "typeclass", typeclass, "kvalue", kvalue) != null;
	}

	/** Parties of the sent kind (ptype), site, category and day, ordered by type: 1 newest, 2 nearest, 3 most joined. */
	private static List<JsonObject> parties(Req q, String day) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : q.site(q.db.rows("parties"), "site_id", "siteid")) {
			Date d = date(str(p, "partystart"));
			if ((q.param("ptype").isEmpty() || str(p, "party_type").equals(q.param("ptype")))
					&& (q.param("cateid").isEmpty() || str(p, "cate_id").equals(q.param("cateid")))
					&& (day == null || d != null && fmt("yyyy/MM/dd", d).equals(fmt("yyyy/MM/dd", date(day) == null ? new Date(0) : date(day))))) {
				l.add(p);
			}
		}
		Req.newest(l, "add_time");
		if ("2".equals(q.param("type"))) {
			q.byDistance(l);
		} else if ("3".equals(q.param("type"))) {
			l.sort((a, b) -> q.db.where("joins", "party_id", str(b, "id")).size() - q.db.where("joins", "party_id", str(a, "id")).size());
		}
		return q.page(l);
	}

	/** The shown status of a party by its dates (the detail screen acts on "报名中" and "活动进行中"). */
	static String state(JsonObject p) {
		Date now = new Date(), enrollStart = date(str(p, "enrollstart")), enrollEnd = date(str(p, "enrollend"));
		Date start = date(str(p, "partystart")), end = date(str(p, "partyend"));
		if (end != null && !now.before(end)) {
			return "活动已结束";
		}
		if (start != null && !now.before(start)) {
			return "活动进行中";
		}
		if (enrollStart != null && now.before(enrollStart)) {
			return "报名未开始";
		}
		return enrollEnd != null && !now.before(enrollEnd) ? "报名已结束" : "报名中";
	}

	/** Bean_PartyList rows. */
	static List<JsonObject> partyRows(Req q, List<JsonObject> parties) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : parties) {
			JsonObject v = pick(p, "id", "title", "content", "img_url", "latitude", "longitude", "address", "party_type", "user_count",
					"price", "add_time", "enrollstart", "enrollend", "status", "user_id", "partystart", "partyend");
			put(v, "count", String.valueOf(q.db.where("joins", "party_id", str(p, "id")).size()), "distancestr", q.dist(p), "status", state(p));
			l.add(v);
		}
		return l;
	}

	/** Bean_JoinPerson rows: the joiners' users, and whether the sender follows each. */
	private static List<JsonObject> joiners(Req q, List<JsonObject> joins) {
		String me = q.myId();
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : q.page(Req.newest(joins, "add_time"))) {
			JsonObject u = q.db.user(str(x, "user_id"));
			if (u != null) {
				l.add(obj("is_friend", q.follows(me, str(u, "id")), "user", Req.brief(u)));
			}
		}
		return l;
	}

	/** A star show with its funds, joiners and days (Bean_StarShowDetial / Bean_StarShowList fields). */
	private static JsonObject star(Req q, JsonObject c) {
		JsonObject v = c.deepCopy();
		float got = 0;
		int people = 0;
		List<JsonObject> joins = q.db.where("starjoins", "cid", str(c, "id"));
		for (JsonObject x : joins) {
			got += (float) dbl(x, "fund");
			people += num(x, "count");
		}
		Date begin = date(str(c, "begin_time")), end = date(str(c, "end_time"));
		long day = 24L * 3600 * 1000, nowMs = System.currentTimeMillis();
		float all = begin == null || end == null ? 0 : Math.max(1, (end.getTime() - begin.getTime()) / day);
		float left = end == null ? 0 : Math.max(0, (float) Math.ceil((end.getTime() - nowMs) / (double) day));
		float total = (float) Math.max(1, dbl(c, "totalFund"));
		put(v, "gotFund", got, "totalFund", total, "percent", Math.min(100, (int) (got * 100 / total)) + "%", "remainingtime", Math.min(left, all),
				"alltime", all, "usercount", (float) people, "joinCount", joins.size(),
				// the people the target needs (StarShowDetial draws joinCount against it): one share each
				"peoplecount", (int) Math.max(1, Math.ceil(total / Math.max(1, dbl(c, "fund")))));
		return v;
	}

	/** Bean_ChanceToMeet / Bean_CardDetial fields of a card and its owner. */
	private static JsonObject card(Req q, JsonObject c) {
		JsonObject u = q.db.user(str(c, "user_id")), v = Req.brief(u);
		put(v, "id", str(c, "id"), "user_id", str(c, "user_id"), "img_url", str(c, "img_url"), "say", str(c, "say"),
				"add_time", str(c, "add_time"), "is_display", num(c, "is_display"), "distance", q.dist(u),
				"attentioncount", String.valueOf(q.db.where("follows", "friend_id", str(u, "id")).size()),
				"popcount", String.valueOf(q.db.where("likes", "like_id", str(u, "id")).size()),
				"pointcount", String.valueOf(num(u, "point")));
		return v;
	}
}
