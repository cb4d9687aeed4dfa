// Stand-in for the app's server: people (follows, person search, nearby people), circles, messages,
// rank lists and recommendations.
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cysazo.yexiu.server.Db.*;

final class Social {
	private Social() {
	}

	static void routes(YexiuServer s) {
		// ---- follows and people ----
		s.on("Member", "addattention", q -> {
			JsonObject me = q.me(), u = q.db.user(q.param("friend_id"));
			String err = me == null ? "请先登录" : u == null ? "用户不存在" : str(u, "id").equals(str(me, "id")) ? "不能关注自己"
					: q.follows(str(me, "id"), str(u, "id")) ? "已经关注过了" : null;
			if (err != null) {
				return obj("status", false, "msg", err, "data", obj("status", false, "msg", err));
			}
			q.db.add("follows", obj("user_id", num(me, "id"), "friend_id", num(u, "id")));
			boolean friends = q.follows(str(u, "id"), str(me, "id"));
			q.db.add("messages", obj("cat", 1, "type", 1, "user_id", num(u, "id"), "post_user_id", num(me, "id"), "post_user_name", str(me, "nick_name"),
					"content", str(me, "nick_name") + (friends ? " 也关注了你，你们已成为好友" : " 关注了你"), "post_time", now(), "status", 0));
			String msg = friends ? "你们已成为好友" : "关注成功";
			return obj("status", true, "msg", msg, "data", obj("status", true, "msg", msg));
		});
		s.on("Member", "unattention", q -> {
			JsonObject me = q.me();
			boolean done = me != null && q.db.remove("follows", "user_id", str(me, "id"), "friend_id", q.param("friend_id"));
			String msg = me == null ? "请先登录" : done ? "取消关注成功" : "还没有关注";
			return obj("status", done, "msg", msg, "data", obj("status", done, "msg", msg));
		});
		s.on("Member", "attentionbylist", q -> {
			String me = str(q.need(), "id"), type = q.param("type");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : Req.newest(q.db.where("follows", "2".equals(type) || "3".equals(type) ? "user_id" : "friend_id", me), "add_time")) {
				String other = str(f, "2".equals(type) || "3".equals(type) ? "friend_id" : "user_id");
				JsonObject u = q.db.user(other);
				if (u != null && (!"3".equals(type) || q.follows(other, me))) {
					JsonObject info = q.full(u, me);
					info.addProperty("site_id", str(u, "site_id"));
					l.add(obj("id", str(f, "id"), "nick_name", str(u, "nick_name"), "user_id", me, "friend_id", other, "distance", q.dist(u),
							"score", num(u, "point"), "is_pass", true, "status", "1", "user_info", info,
							"initial", str(u, "initial").isEmpty() ? "#" : str(u, "initial"), "group_id", ""));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "search", q -> {
			String me = str(q.need(), "id"), key = q.param("keywords"), age = q.param("age");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : q.db.rows("users")) {
				int a = Req.age(u);
				if (!str(u, "id").equals(me) && (key.isEmpty() || str(u, "nick_name").contains(key) || str(u, "id").equals(key) || str(u, "mobile").equals(key))
						&& any(q.param("sex"), str(u, "sex")) && any(q.param("constellation"), Req.sign(u)) && any(q.param("cityid"), str(u, "site_id"))
						&& (!age.matches("\\d+.*") || a >= toInt(age.replaceAll("\\D.*", "")) && (!age.matches("\\d+-\\d+") || a <= toInt(age.replaceAll(".*-", ""))))) {
					l.add(person(q, u));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "nearbyuser", q -> {
			String me = str(q.need(), "id");
			int min = q.intParam("minage", 0), max = q.intParam("maxage", 0), km = q.intParam("juli", 0);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : q.site(q.db.rows("users"), "site_id", "siteid")) {
				int a = Req.age(u);
				if (!str(u, "id").equals(me) && any(q.param("sex"), str(u, "sex")) && (q.param("cltion").isEmpty() || shares(q.param("cltion"), Req.sign(u)))
						&& (min <= 0 || a >= min) && (max <= 0 || a <= max) && (km <= 0 || q.km(u) >= 0 && q.km(u) <= km)
						&& (q.param("lable").isEmpty() || shares(q.param("lable"), str(u, "lable")))) {
					l.add(person(q, u));
				}
			}
			q.byDistance(l);
			return ok("获取成功", q.page(l));
		});

		// ---- circle ----
		s.on("circle", "createcircle", q -> {
			JsonObject u = q.need();
			check(!q.param("detail").isEmpty() || !q.param("picture").isEmpty(), "请输入内容");
			String pics = q.db.pic("circle", q.param("picture"));
			q.db.add("circles", obj("user_id", num(u, "id"), "detail", q.param("detail"), "address", q.param("address"), "latitude", q.param("latitude"),
					"longitude", q.param("longitude"), "city_id", toInt(q.param("site_id")), "status", "1",
					"pics", pics.isEmpty() ? new ArrayList<>() : List.of(pics.split(","))));
			return ok("发布成功", null);
		});
		s.on("circle", "circlelist", q -> {
			String me = q.param("user_id"), type = q.param("type");
			JsonObject meUser = q.db.user(me);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : Req.newest(q.db.rows("circles"), "add_time")) {
				String owner = str(c, "user_id");
				boolean in;
				switch (type) {
					case "1": in = owner.equals(me) || q.follows(me, owner) && q.follows(owner, me); break;
					case "2": in = q.follows(me, owner); break;
					case "3": in = q.follows(owner, me); break;
					case "4": in = meUser == null || str(c, "city_id").equals(str(meUser, "site_id")); break;
					case "5": in = owner.equals(me); break;
					default: in = true;
				}
				if (in) {
					l.add(c);
				}
			}
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : q.page(l)) {
				out.add(circle(q, c, "userdetail"));
			}
			return ok("获取成功", out);
		});
		s.on("circle", "circledetail", q -> {
			JsonObject c = q.db.get("circles", q.param("cid"));
			check(c != null, "该圈子已删除");
			return ok("获取成功", circle(q, c, "user"));
		});
		s.on("circle", "createcomment", q -> {
			JsonObject u = q.need(), c = q.db.get("circles", q.param("cid"));
			check(c != null, "该圈子已删除");
			check(!q.param("detail").isEmpty(), "请输入评论内容");
			JsonObject reply = "2".equals(q.param("type")) ? q.db.get("circlecomments", q.param("reply_id")) : null;
			q.db.add("circlecomments", obj("circle_id", num(c, "id"), "user_id", num(u, "id"), "detail", q.param("detail"),
					"reply_id", reply == null ? 0 : num(reply, "id"), "replyuserid", reply == null ? "" : str(reply, "user_id"),
					"read", str(c, "user_id").equals(str(u, "id"))));
			return ok("评论成功", null);
		});
		s.on("circle", "praise", q -> {
			JsonObject u = q.need(), c = q.db.get("circles", q.param("cid"));
			check(c != null, "该圈子已删除");
			q.db.remove("circlepraises", "circle_id", str(c, "id"), "user_id", str(u, "id"));
			// type 1 praises, 2 takes the praise back (CircleActivity and CircleDetial send 1 when adding one).
			if ("1".equals(q.param("type"))) {
				q.db.add("circlepraises", obj("circle_id", num(c, "id"), "user_id", num(u, "id"), "read", str(c, "user_id").equals(str(u, "id"))));
				return ok("点赞成功", null);
			}
			return ok("取消点赞成功", null);
		});
		s.on("circle", "delcircle", q -> {
			check(q.db.remove("circles", "id", q.param("cid")), "该圈子已删除");
			q.db.remove("circlecomments", "circle_id", q.param("cid"));
			q.db.remove("circlepraises", "circle_id", q.param("cid"));
			return ok("删除成功", null);
		});
		s.on("circle", "reportlist", q -> ok("获取成功", q.db.rows("reportreasons")));
		s.on("circle", "messagelist", q -> {
			// type 1: the unread news on my circles (now read); type 2: the older ones, paged.
			boolean fresh = "1".equals(q.param("type"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : news(q, str(q.need(), "id"))) {
				if (bool(m, "read") != fresh) {
					JsonObject c = q.db.get("circles", str(m, "circle_id"));
					List<JsonObject> path = new ArrayList<>();
					for (String pic : pics(c, "pics")) {
						path.add(obj("id", path.size() + 1, "original_path", pic));
					}
					l.add(obj("id", str(m, "id"), "circle_id", str(m, "circle_id"), "user", Req.brief(q.db.user(str(m, "user_id"))),
							"time", str(m, "add_time"), "content", m.has("detail") ? str(m, "detail") : "赞了你", "path", path,
							"type", m.has("detail") ? "1" : "2"));
					m.addProperty("read", true);
				}
			}
			return ok("获取成功", fresh ? l : q.page(l));
		});

		// ---- message ----
		s.on("message", "msglist", q -> {
			String me = str(q.need(), "id");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : q.page(Req.newest(q.db.where("messages", "user_id", me, "cat", q.param("type")), "post_time"))) {
				JsonObject v = m.deepCopy();
				JsonObject from = q.db.user(str(m, "post_user_id"));
				Shows.put(v, "avatar", str(from, "headUrl"), "nick_name", str(from, "nick_name"), "accept_user_name", str(q.db.user(me), "nick_name"),
						"info", info(q, m));
				m.addProperty("status", 1);
				l.add(v);
			}
			return ok("获取成功", l);
		});
		s.on("message", "msgcount", q -> {
			String me = str(q.need(), "id");
			int count = 0;
			String avatar = "";
			for (JsonObject m : news(q, me)) {
				if (!bool(m, "read")) {
					count++;
					avatar = avatar.isEmpty() ? str(q.db.user(str(m, "user_id")), "headUrl") : avatar;
				}
			}
			return ok("获取成功", obj("msgCount", count, "userAvatar", avatar));
		});
		s.on("message", "delmsg", q -> {
			check(q.db.remove("messages", "id", q.param("msgid"), "user_id", str(q.need(), "id")), "消息不存在");
			return ok("删除成功", null);
		});

		// ---- rank: charm (gifts' charm received) and worthy (xiudou given in gifts) ----
		s.on("rank", "ymlist", q -> {
			boolean month = !"2".equals(q.param("type"));
			List<JsonObject> l = new ArrayList<>();
			Map<String, Integer> seen = new HashMap<>();
			for (JsonObject g : Req.newest(q.db.rows("gifts"), "add_time")) {
				String key = str(g, "add_time").substring(0, month ? 7 : 4);
				if (!seen.containsKey(key)) {
					seen.put(key, l.size());
					l.add(obj("month", month ? key.substring(5) : key, "monthdetail", key, "count", "0"));
				}
			}
			for (JsonObject group : l) {
				String key = str(group, "monthdetail");
				group.addProperty("count", String.valueOf(rank(q, true, key.substring(0, 4), month ? key.substring(5) : "").size()));
			}
			return ok("获取成功", month ? q.page(l) : l);
		});
		s.on("rank", "bdback", q -> {
			boolean total = "3".equals(q.param("rkclass"));
			List<JsonObject> l = rank(q, "2".equals(q.param("type")), total ? "" : q.param("year"), "1".equals(q.param("rkclass")) ? q.param("month") : "");
			return ok("获取成功", l);
		});

		// ---- referrer ----
		s.on("referrer", "myreferrer", q -> {
			JsonObject u = q.need();
			int invited = q.db.where("users", "referrer", str(u, "id")).size();
			float sum = 0;
			for (JsonObject p : q.db.where("profits", "user_id", str(u, "id"))) {
				sum += (float) dbl(p, "amount");
			}
			return ok("获取成功", obj("id", str(u, "id"), "nick_name", str(u, "nick_name"), "headUrl", str(u, "headUrl"), "total", invited,
					"group", invited < 5 ? 1 : invited < 20 ? 2 : invited < 50 ? 3 : 4, "code", num(u, "referrercode"), "sum", sum));
		});
		s.on("referrer", "referrerdatelist", q -> {
			JsonObject u = q.need();
			boolean profit = "2".equals(q.param("type"));
			List<JsonObject> rows = Req.newest(profit ? q.db.where("profits", "user_id", str(u, "id")) : q.db.where("users", "referrer", str(u, "id")), "add_time");
			double total = 0;
			int vips = 0;
			for (JsonObject r : rows) {
				total += profit ? dbl(r, "amount") : 1;
				vips += !profit && Req.vip(r) ? 1 : 0;
			}
			List<JsonObject> entity = Accounts.months(rows, "add_time", false);
			for (JsonObject e : entity) {
				float amount = 0;
				for (JsonObject r : rows) {
					amount += inMonth(str(r, "add_time"), "", str(e, "monthdetail")) ? (float) (profit ? dbl(r, "amount") : 1) : 0;
				}
				e.addProperty("amount", amount);
			}
			return ok("获取成功", obj("total", total, "viptotal", vips, "entity", entity));
		});
		s.on("referrer", "referrerlist", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject r : Req.newest(q.db.where("users", "referrer", str(q.need(), "id")), "add_time")) {
				if (inMonth(str(r, "add_time"), q.param("year"), q.param("month"))) {
					l.add(obj("userdetail", Req.brief(r), "type", "邀请注册", "add_time", str(r, "add_time"), "amount", 0));
				}
			}
			return ok("获取成功", l);
		});
		s.on("referrer", "profitlist", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : Req.newest(q.db.where("profits", "user_id", str(q.need(), "id")), "add_time")) {
				if (inMonth(str(p, "add_time"), q.param("year"), q.param("month"))) {
					l.add(obj("userdetail", Req.brief(q.db.user(str(p, "from_id"))), "type", str(p, "type"), "add_time", str(p, "add_time"),
							"amount", dbl(p, "amount")));
				}
			}
			return ok("获取成功", l);
		});
	}

	private static boolean any(String wanted, String value) {
		return wanted.isEmpty() || "不限".equals(wanted) || "0".equals(wanted) || wanted.equals(value);
	}

	private static boolean shares(String wanted, String labels) {
		for (String w : wanted.split(",")) {
			if (!w.isEmpty() && ("," + labels + ",").contains("," + w + ",")) {
				return true;
			}
		}
		return false;
	}

	/** Bean_Nearby / Bean_SearchPerson row. */
	private static JsonObject person(Req q, JsonObject u) {
		JsonObject v = Req.brief(u);
		Shows.put(v, "popcount", String.valueOf(q.db.where("likes", "like_id", str(u, "id")).size()), "signature", str(u, "signature"),
				"distance", q.dist(u), "latitude", str(u, "latitude"), "longitude", str(u, "longitude"));
		return v;
	}

	/** Bean_CircleList.CircleList / Bean_CircleDetial.CircleInfo as the sender (user_id) sees it. */
	private static JsonObject circle(Req q, JsonObject c, String userKey) {
		String me = q.param("user_id"), id = str(c, "id");
		JsonObject v = pick(c, "id", "user_id", "detail", "address", "add_time", "status", "longitude", "latitude", "city_id");
		List<JsonObject> albums = new ArrayList<>(), comments = new ArrayList<>(), praises = new ArrayList<>();
		for (String path : pics(c, "pics")) {
			albums.add(obj("id", albums.size() + 1, "original_path", path, "thumb_path", path, "img_type", "1", "add_time", str(c, "add_time"),
					"circle_id", id, "remark", "", "url", path));
		}
		for (JsonObject m : q.db.where("circlecomments", "circle_id", id)) {
			JsonObject author = q.db.user(str(m, "user_id"));
			comments.add(obj("id", str(m, "id"), "user_id", str(m, "user_id"), "circle_id", id, "detail", str(m, "detail"),
					"replyuserid", str(m, "replyuserid"), "replyusername", str(q.db.user(str(m, "replyuserid")), "nick_name"),
					"add_time", str(m, "add_time"), "name", str(author, "nick_name")));
		}
		boolean praised = false;
		for (JsonObject m : q.db.where("circlepraises", "circle_id", id)) {
			praised |= str(m, "user_id").equals(me);
			praises.add(obj("user", Req.brief(q.db.user(str(m, "user_id"))), "is_friend", q.follows(me, str(m, "user_id")), "add_time", str(m, "add_time")));
		}
		Shows.put(v, "praise_count", praises.size(), "comment_count", comments.size(), "ispraise", praised,
				"popularity", praises.size() + comments.size(), "distance", q.dist(c), userKey, Req.brief(q.db.user(str(c, "user_id"))),
				"albumslist", albums, "commentlist", comments, "praiselist", praises, "isPublish", "0");
		return v;
	}

	/** Comments and praises by others on the user's circles (and replies to the user), newest first. */
	private static List<JsonObject> news(Req q, String me) {
		List<JsonObject> l = new ArrayList<>();
		for (String table : new String[] {"circlecomments", "circlepraises"}) {
			for (JsonObject m : q.db.rows(table)) {
				JsonObject c = q.db.get("circles", str(m, "circle_id"));
				if (c != null && !str(m, "user_id").equals(me) && (str(c, "user_id").equals(me) || str(m, "replyuserid").equals(me))) {
					l.add(m);
				}
			}
		}
		return Req.newest(l, "add_time");
	}

	/** The info object of a party or goods message (Bean_GoodsMessage.MessageInfo). */
	private static JsonObject info(Req q, JsonObject m) {
		JsonObject p = q.db.get("parties", str(m, "party_id")), pr = q.db.get("products", str(m, "product_id"));
		JsonObject from = q.db.user(str(m, "post_user_id"));
		return obj("id", str(p != null ? p : pr, "id"), "title", str(p != null ? p : pr, p != null ? "title" : "name"), "address", str(p, "address"),
				"latitude", dbl(p, "latitude"), "longitude", dbl(p, "longitude"), "price", num(p != null ? p : pr, p != null ? "price" : "sell_price"),
				"img_url", str(p != null ? p : pr, "img_url"), "user_count", num(p, "user_count"),
				"count", p == null ? num(m, "quantity") : q.db.where("joins", "party_id", str(p, "id")).size(), "detial_img", str(p, "detail_img"),
				"quantity", num(m, "quantity"), "avatar", str(from, "headUrl"), "product_id", str(pr, "id"), "user_id", str(from, "id"));
	}

	/** Users ranked by the charm of gifts received (charm) or the xiudou of gifts given, in a year/month (empty = all). */
	private static List<JsonObject> rank(Req q, boolean charm, String year, String month) {
		Map<String, Integer> score = new HashMap<>();
		for (JsonObject g : q.db.rows("gifts")) {
			if (inMonth(str(g, "add_time"), year, month) || year.isEmpty() && month.isEmpty()) {
				JsonObject pr = q.db.get("products", str(g, "product_id"));
				score.merge(str(g, charm ? "user_id" : "donor_id"), num(g, "quantity") * num(pr, charm ? "charm" : "sell_price"), Integer::sum);
			}
		}
		List<Map.Entry<String, Integer>> order = new ArrayList<>(score.entrySet());
		order.sort((a, b) -> b.getValue() - a.getValue());
		List<JsonObject> l = new ArrayList<>();
		for (Map.Entry<String, Integer> e : order) {
			JsonObject u = q.db.user(e.getKey());
			if (u != null) {
				JsonObject v = person(q, u);
				Shows.put(v, "user_id", str(u, "id"), "ranknum", String.valueOf(l.size() + 1), "totalcounts", String.valueOf(e.getValue()));
				l.add(v);
			}
		}
		return l;
	}
}
