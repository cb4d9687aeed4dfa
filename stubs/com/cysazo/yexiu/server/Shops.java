// Stand-in for the app's server: stores and their footprints, coupons, the virtual gift shop,
// one's goods, gifts and collections, and the search tab.
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.cysazo.yexiu.server.Db.*;

final class Shops {
	private static final int ENTRANCE = 100000;
	private static final String[] COLLECT_TYPES = {"", "店铺", "", "礼物", "", "星约"};

	private Shops() {
	}

	static void routes(YexiuServer s) {
		// ---- Store ----
		s.on("Store", "index", q -> {
			List<JsonObject> stores = Req.newest(q.site(q.db.rows("stores"), "site_id", "siteid"), "popularity");
			return ok("获取成功", obj("categorylist", q.db.rows("storecates"), "storelist", shops(q, q.page(stores))));
		});
		s.on("Store", "storecatelist", q -> ok("获取成功", q.db.rows("storecates")));
		s.on("Store", "districtlist", q -> ok("获取成功", q.db.where("districts", "area_id", q.param("areaid"))));
		s.on("Store", "storesearch", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject st : q.site(q.db.rows("stores"), "site_id", "siteid")) {
				if ((q.param("cateid").isEmpty() || str(st, "cate_id").equals(q.param("cateid")))
						&& (q.param("districtid").isEmpty() || str(st, "district_id").equals(q.param("districtid")) || str(st, "area_id").equals(q.param("districtid")))) {
					l.add(st);
				}
			}
			Req.newest(l, "popularity");
			if (!"pop".equals(q.param("orderby"))) {
				q.byDistance(l);
			}
			return ok("获取成功", shops(q, q.page(l)));
		});
		s.on("Store", "newhome", q -> {
			JsonObject st = q.db.get("stores", q.param("storeid"));
			check(st != null, "店铺不存在");
			String me = q.param("user_id"), id = str(st, "id");
			if (q.db.user(me) != null) {
				q.db.remove("visits", "store_id", id, "user_id", me);
				q.db.add("visits", obj("store_id", num(st, "id"), "user_id", toInt(me)));
			}
			List<JsonObject> came = people(q, q.db.where("visits", "store_id", id), "user_id"),
					follow = people(q, q.db.where("collects", "typeclass", 1, "kvalue", id), "user_id"), albums = new ArrayList<>();
			for (String path : pics(st, "subalbums")) {
				albums.add(obj("original_path", path));
			}
			JsonObject v = pick(st, "id", "store_name", "address", "hours", "houre", "store_detail", "store_lable", "storetel_no", "latitude", "longitude");
			JsonObject cate = q.db.get("storecates", str(st, "cate_id"));
			JsonObject district = q.db.get("districts", str(st, "district_id"));
			Shows.put(v, "categoryname", str(cate, "store_cate_name"), "categorys", str(cate, "store_cate_name"), "privilegename", str(st, "privilege_name"),
					"district", str(district, "district_name"), "comment", footprints(q, Req.newest(Req.newest(q.db.where("storecomments", "store_id", id), "id"), "add_time")),
					"commentcount", q.db.where("storecomments", "store_id", id).size(), "came", came, "comecount", came.size(),
					"follow", follow, "followcount", follow.size(), "subalbums", albums, "status", Shows.collected(q, me, 1, id) ? 1 : 0);
			return ok("获取成功", v);
		});
		s.on("Store", "storeuser", q -> {
			List<JsonObject> rows = "1".equals(q.param("type")) ? q.db.where("visits", "store_id", q.param("storeid"))
					: q.db.where("collects", "typeclass", 1, "kvalue", q.param("storeid"));
			return ok("获取成功", people(q, q.page(Req.newest(rows, "add_time")), "user_id"));
		});
		s.on("Store", "coupondetail", q -> {
			JsonObject c = q.db.first("coupons", "store_id", q.param("storeid"));
			check(c != null, "该店铺暂无特权");
			return obj("status", true, "msg", "获取成功",
					"data", obj("id", num(c, "id"), "state", 1, "privilege_name", str(c, "privilege_name"), "pdetail", str(c, "pdetail")));
		});
		s.on("Store", "commentlist", q -> ok("获取成功", footprints(q, q.page(Req.newest(q.db.where("storecomments", "store_id", q.param("storeid")), "add_time")))));
		s.on("Store", "commentdetail", q -> {
			JsonObject c = q.db.get("storecomments", q.param("commentid"));
			check(c != null, "足迹不存在");
			JsonObject f = footprints(q, List.of(c)).get(0), u = q.db.user(str(c, "user_id"));
			List<JsonObject> replies = new ArrayList<>();
			for (JsonObject r : Req.newest(q.db.where("commentreplies", "comment_id", str(c, "id")), "add_time")) {
				JsonObject ru = q.db.user(str(r, "user_id"));
				JsonObject v = Req.brief(ru);
				Shows.put(v, "id", num(r, "id"), "comments_id", str(c, "id"), "comment_detail", str(r, "content"), "time", str(r, "add_time"));
				replies.add(v);
			}
			return ok("获取成功", obj("PraiseCount", f.get("PraiseCount"), "replycount", replies.size(), "id", num(c, "id"), "addtime", str(c, "add_time"),
					"time", str(c, "add_time"), "commentdetial", str(c, "content"), "userid", num(u, "id"), "username", str(u, "nick_name"),
					"sex", str(u, "sex"), "age", Req.age(u), "avatar", str(u, "headUrl"), "constellation", Req.sign(u), "is_vip", Req.vip(u),
					"is_like", f.get("is_like"), "pic", f.get("pic"), "replylist", replies));
		});
		s.on("Store", "addstorecomment", q -> {
			JsonObject u = q.need();
			check(q.db.get("stores", q.param("storeid")) != null, "店铺不存在");
			check(!q.param("content").isEmpty(), "请输入内容");
			String pics = q.db.pic("foot", q.param("picture"));
			JsonObject c = q.db.add("storecomments", obj("store_id", toInt(q.param("storeid")), "user_id", num(u, "id"), "content", q.param("content"),
					"pics", pics.isEmpty() ? new ArrayList<>() : List.of(pics.split(","))));
			return ok("留下脚印成功", num(c, "id"));
		});
		s.on("Store", "addzan", q -> {
			JsonObject u = q.need();
			check(q.db.get("storecomments", q.param("commentid")) != null, "足迹不存在");
			check(q.db.first("commentzans", "comment_id", q.param("commentid"), "user_id", str(u, "id")) == null, "已经赞过了");
			q.db.add("commentzans", obj("comment_id", toInt(q.param("commentid")), "user_id", num(u, "id")));
			return ok("点赞成功", null);
		});
		s.on("Store", "addcommentreply", q -> {
			JsonObject u = q.need();
			check(q.db.get("storecomments", q.param("commentid")) != null, "足迹不存在");
			check(!q.param("content").isEmpty(), "请输入回复内容");
			q.db.add("commentreplies", obj("comment_id", toInt(q.param("commentid")), "user_id", num(u, "id"), "content", q.param("content")));
			return ok("回复成功", null);
		});

		// ---- coupon ----
		s.on("coupon", "pickcoupon", q -> {
			JsonObject u = q.need(), c = q.db.get("coupons", q.param("couponid"));
			check(c != null, "特权不存在");
			check(q.db.first("usercoupons", "coupon_id", str(c, "id"), "user_id", str(u, "id"), "status", 1) == null, "您已领取过该特权");
			String code = q.db.code(10);
			q.db.add("usercoupons", obj("coupon_id", num(c, "id"), "user_id", num(u, "id"), "store_id", num(c, "store_id"), "code", code,
					"status", 1, "use_time", "", "checked_by", 0));
			return ok("领取成功", obj("code", code, "name", str(c, "privilege_name")));
		});
		s.on("coupon", "mycouponlist", q -> {
			JsonObject u = q.need();
			List<JsonObject> l = new ArrayList<>();
			if ("1".equals(q.param("type"))) {
				// 入场券 (RuchangFragment): the entrance codes of joined parties and star shows, which it
				// opens by order_id: coupon_type 1 as a star show, 2 and 3 as a party.
				for (String t : new String[] {"joins", "starjoins"}) {
					for (JsonObject j : Req.newest(q.db.where(t, "user_id", str(u, "id")), "add_time")) {
						JsonObject e = entrance(q, j, t.equals("joins"));
						if (e != null) {
							l.add(e);
						}
					}
				}
				return ok("获取成功", l);
			}
			// 会员特权 (VipRightFragment, type 2): the store coupons picked (coupon_type 4, as TicketDetail reads it).
			for (JsonObject uc : Req.newest(q.db.where("usercoupons", "user_id", str(u, "id")), "add_time")) {
				JsonObject t = ticket(q, uc);
				if (q.param("shopid").isEmpty() || str(t, "store_id").equals(q.param("shopid"))) {
					l.add(t);
				}
			}
			return ok("获取成功", l);
		});
		s.on("coupon", "searchcoupon", q -> {
			q.need();
			JsonObject uc = q.db.first("usercoupons", "code", q.param("couponcode"));
			JsonObject party = q.db.first("joins", "code", q.param("couponcode")), star = q.db.first("starjoins", "code", q.param("couponcode"));
			JsonObject t = uc != null ? ticket(q, uc) : party != null ? entrance(q, party, true) : star != null ? entrance(q, star, false) : null;
			check(t != null, "未找到该券");
			return ok("获取成功", t);
		});
		s.on("coupon", "checkcoupon", q -> {
			// Entrance tickets carry ENTRANCE + the join's id (see entrance); a party's organiser may check its own.
			JsonObject u = q.need();
			int id = q.intParam("couponid", 0);
			boolean gate = id > ENTRANCE;
			JsonObject uc = !gate ? q.db.get("usercoupons", q.param("couponid")) : q.db.get(id > 2 * ENTRANCE ? "starjoins" : "joins", String.valueOf(id % ENTRANCE));
			JsonObject t = !gate ? null : entrance(q, uc, id < 2 * ENTRANCE);
			check(uc != null && (!gate || t != null), "未找到该券");
			check(bool(u, "is_manager") || gate && id < 2 * ENTRANCE && str(q.db.get("parties", str(uc, "party_id")), "user_id").equals(str(u, "id")), "您还不是客户经理");
			int status = gate ? num(t, "status") : num(uc, "status");
			check(status == 1, status == 2 ? "该券已使用" : "该券已过期");
			uc.addProperty("status", 2);
			uc.addProperty("use_time", now());
			uc.addProperty("checked_by", num(u, "id"));
			return ok("兑换成功", null);
		});
		s.on("coupon", "checkedcouponlist", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : Req.newest(checked(q), "use_time")) {
				if (inMonth(str(t, "use_time"), "", q.param("month"))) {
					l.add(t);
				}
			}
			return ok("获取成功", l);
		});
		s.on("coupon", "getmonthlist", q -> ok("获取成功", Accounts.months(Req.newest(checked(q), "use_time"), "use_time", true)));
		s.on("coupon", "managerapply", q -> {
			JsonObject u = q.need();
			check(!q.param("realname").isEmpty(), "请输入真实姓名");
			check(q.db.get("stores", q.param("storeid")) != null, "请选择店铺");
			q.db.rows("managerapplies").removeIf(a -> str(a, "use_id").equals(str(u, "id")));
			int id = 1;
			for (JsonObject a : q.db.rows("managerapplies")) {
				id = Math.max(id, num(a, "ID") + 1);
			}
			// status 1 = under review, as ClientManagerInfo reads it (3 = refused, 2 = approved).
			q.db.rows("managerapplies").add(obj("ID", id, "use_id", num(u, "id"), "store_id", toInt(q.param("storeid")), "front_img", q.db.pic("apply", q.param("frontimg")),
					"true_name", q.param("realname"), "status", 1, "is_use", false, "add_time", now(), "store_name", q.param("storename")));
			u.addProperty("managerinfo", true);
			u.addProperty("real_name", q.param("realname"));
			return ok("申请已提交", null);
		});
		s.on("coupon", "ManagerApplyInfo", q -> {
			JsonObject u = q.need();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : q.db.where("managerapplies", "use_id", str(u, "id"))) {
				JsonObject v = a.deepCopy();
				Shows.put(v, "nick_name", str(u, "nick_name"), "sex", str(u, "sex"), "mobile", str(u, "mobile"));
				l.add(v);
			}
			return ok("获取成功", l);
		});

		// ---- product (the gift shop) ----
		s.on("product", "categorylist", q -> ok("获取成功", q.db.rows("productcates")));
		s.on("product", "hot", q -> ok("获取成功", goods(q, q.page(Req.newest(q.db.where("products", "hot", true), "sales")))));
		s.on("product", "find", q -> ok("获取成功", goods(q, q.page(q.db.where("products", "category", q.param("category"))))));
		s.on("product", "goodsbuy", q -> {
			JsonObject u = q.need(), pr = q.db.get("products", q.param("product_id"));
			check(pr != null, "礼物不存在");
			int count = Math.max(1, q.intParam("quantity", 1)), price = price(u, pr, count);
			Accounts.spend(q, u, price, "购买 " + str(pr, "name"), 1, num(pr, "id"));
			addGoods(q, str(u, "id"), str(pr, "id"), count);
			pr.addProperty("sales", num(pr, "sales") + count);
			return ok("购买成功", null);
		});
		s.on("product", "cancelatt", q -> {
			JsonObject u = q.need();
			check(q.db.remove("collects", "user_id", str(u, "id"), "typeclass", 3, "kvalue", q.param("product_id")), "未收藏");
			return ok("取消收藏成功", null);
		});
		s.on("product", "recharge", q -> {
			// The order stays unpaid: the payment stand-ins answer unpaid, so no xiudou is added.
			JsonObject u = q.need();
			check(q.intParam("quantity", 0) > 0, "请选择数量");
			JsonObject order = q.db.add("orders", obj("user_id", num(u, "id"), "quantity", q.intParam("quantity", 0), "price", q.param("price"),
					"payment", q.param("payment"), "status", "unpaid", "no", "YX" + System.currentTimeMillis()));
			if ("1".equals(q.param("payment"))) {
				return ok("下单成功", "out_trade_no=" + str(order, "no") + "&subject=嗅豆&total_fee=" + q.param("price"));
			}
			return ok("下单成功", obj("appid", "yexiu-app", "partnerid", "yexiu", "prepayid", str(order, "no"), "package", "Sign=WXPay",
					"packageValue", "Sign=WXPay", "noncestr", q.db.code(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", ""));
		});

		// ---- Member: goods, gifts, demands, collections, activities, followed stores ----
		s.on("Member", "collectionproduct", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : Req.newest(q.db.where("collects", "user_id", str(q.need(), "id"), "typeclass", 3), "add_time")) {
				JsonObject pr = q.db.get("products", str(c, "kvalue"));
				if (pr != null) {
					l.add(pr);
				}
			}
			return ok("获取成功", goods(q, q.page(l)));
		});
		s.on("Member", "mygoods", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : q.db.where("goods", "user_id", str(q.need(), "id"))) {
				JsonObject pr = q.db.get("products", str(g, "product_id"));
				if (num(g, "count") > 0 && pr != null) {
					l.add(obj("id", str(g, "id"), "product_id", str(pr, "id"), "user_id", str(g, "user_id"), "name", str(pr, "name"),
							"sell_price", num(pr, "sell_price"), "count", num(g, "count"), "img_url", str(pr, "img_url"), "charm", num(pr, "charm"),
							"blessing", str(pr, "blessing")));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "givegift", q -> {
			JsonObject me = q.need(), to = q.db.user(q.param("user_id")), pr = q.db.get("products", q.param("productid"));
			check(to != null, "用户不存在");
			check(!str(to, "id").equals(str(me, "id")), "不能送给自己");
			check(pr != null, "礼物不存在");
			int count = Math.max(1, q.intParam("quantity", 1));
			JsonObject g = q.db.first("goods", "user_id", str(me, "id"), "product_id", str(pr, "id"));
			check(g != null && num(g, "count") >= count, "礼物数量不足,请先购买");
			g.addProperty("count", num(g, "count") - count);
			String blessing = q.param("remark").isEmpty() ? str(pr, "blessing") : q.param("remark");
			int id = 5000;
			for (JsonObject x : q.db.rows("gifts")) {
				id = Math.max(id, num(x, "id"));
			}
			q.db.add("gifts", obj("id", id + 1, "donor_id", num(me, "id"), "user_id", num(to, "id"), "product_id", num(pr, "id"), "quantity", count,
					"blessing", blessing));
			q.db.remove("demands", "user_id", str(to, "id"), "donor_id", str(me, "id"), "product_id", str(pr, "id"));
			q.db.add("messages", obj("cat", 3, "type", 7, "user_id", num(to, "id"), "post_user_id", num(me, "id"), "post_user_name", str(me, "nick_name"),
					"content", str(me, "nick_name") + "送给你 " + count + " 个" + str(pr, "name"), "post_time", now(), "status", 0,
					"product_id", num(pr, "id"), "quantity", count));
			return ok("赠送成功", null);
		});
		s.on("Member", "adddemand", q -> {
			JsonObject me = q.need(), donor = q.db.user(q.param("donorid")), pr = q.db.get("products", q.param("productid"));
			check(donor != null, "用户不存在");
			check(!str(donor, "id").equals(str(me, "id")), "不能向自己索要");
			check(pr != null, "礼物不存在");
			int count = Math.max(1, q.intParam("quantity", 1));
			q.db.add("demands", obj("user_id", num(me, "id"), "donor_id", num(donor, "id"), "product_id", num(pr, "id"), "quantity", count, "remark", ""));
			q.db.add("messages", obj("cat", 3, "type", 6, "user_id", num(donor, "id"), "post_user_id", num(me, "id"), "post_user_name", str(me, "nick_name"),
					"content", str(me, "nick_name") + "向你索要 " + count + " 个" + str(pr, "name"), "post_time", now(), "status", 0,
					"product_id", num(pr, "id"), "quantity", count));
			return ok("索要请求已发送", null);
		});
		s.on("Member", "demandlist", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : q.page(Req.newest(q.db.where("demands", "donor_id", str(q.need(), "id")), "add_time"))) {
				JsonObject u = q.db.user(str(d, "user_id")), pr = q.db.get("products", str(d, "product_id"));
				l.add(obj("id", str(d, "id"), "donor_id", str(d, "donor_id"), "product_id", str(d, "product_id"), "user_id", str(d, "user_id"),
						"user_name", str(u, "user_name"), "avatar", str(u, "headUrl"), "nick_name", str(u, "nick_name"), "quantity", str(d, "quantity"),
						"type", "1", "add_time", str(d, "add_time"), "name", str(pr, "name"), "img_url", str(pr, "img_url"), "charm", str(pr, "charm"),
						"uname", str(u, "nick_name"), "uimg", str(u, "headUrl"), "status", "0", "remark", str(d, "remark")));
			}
			return ok("获取成功", l);
		});
		s.on("Member", "deldemandgift", q -> {
			check(q.db.remove("demands", "id", q.param("demandid"), "donor_id", str(q.need(), "id")), "请求不存在");
			return ok("删除成功", null);
		});
		s.on("Member", "mygift", q -> {
			String me = str(q.need(), "id");
			Map<String, JsonObject> byProduct = new LinkedHashMap<>();
			for (JsonObject g : Req.newest(q.db.where("gifts", "user_id", me), "add_time")) {
				if (!bool(g, "hide_to")) {
					JsonObject pr = q.db.get("products", str(g, "product_id"));
					JsonObject row = byProduct.computeIfAbsent(str(pr, "id"),
							k -> obj("id", str(pr, "id"), "name", str(pr, "name"), "img_url", str(pr, "img_url"), "counts", "0", "uid", me));
					row.addProperty("counts", String.valueOf(toInt(str(row, "counts")) + num(g, "quantity")));
				}
			}
			return ok("获取成功", q.page(new ArrayList<>(byProduct.values())));
		});
		s.on("Member", "giftdetail", q -> {
			String me = str(q.need(), "id");
			boolean sent = "2".equals(q.param("type"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : Req.newest(q.db.where("gifts", sent ? "donor_id" : "user_id", me), "add_time")) {
				if (!bool(g, sent ? "hide_from" : "hide_to") && (sent || q.param("productid").isEmpty() || str(g, "product_id").equals(q.param("productid")))) {
					JsonObject other = q.db.user(str(g, sent ? "user_id" : "donor_id")), pr = q.db.get("products", str(g, "product_id"));
					l.add(obj("quantity", str(g, "quantity"), "name", str(pr, "name"), "id", str(g, "id"), "img_url", str(pr, "img_url"),
							"remark", str(g, "blessing"), "donor_id", str(g, "donor_id"), "product_id", str(g, "product_id"), "user_id", str(g, "user_id"),
							"user_name", str(other, "user_name"), "avatar", str(other, "headUrl"), "charm", num(g, "quantity") * num(pr, "charm"),
							"nick_name", str(other, "nick_name"), "add_time", str(g, "add_time"), "blessing", str(g, "blessing")));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "delgift", q -> {
			// A gift record id (from 5001) hides that record for the sender; a product id hides all such gifts received.
			String me = str(q.need(), "id"), id = q.param("giftid");
			boolean done = false;
			for (JsonObject g : q.db.rows("gifts")) {
				boolean record = str(g, "id").equals(id), product = num(g, "id") != toInt(id) && str(g, "product_id").equals(id) && toInt(id) < 5000;
				if ((record || product) && str(g, "user_id").equals(me)) {
					g.addProperty("hide_to", true);
					done = true;
				}
				if (record && str(g, "donor_id").equals(me)) {
					g.addProperty("hide_from", true);
					done = true;
				}
			}
			check(done, "礼物记录不存在");
			return ok("删除成功", null);
		});
		s.on("Member", "myactivity", q -> {
			String me = str(q.need(), "id");
			List<JsonObject> l = new ArrayList<>();
			List<JsonObject> rows = "1".equals(q.param("type")) ? q.db.where("joins", "user_id", me) : q.db.where("parties", "user_id", me);
			for (JsonObject r : Req.newest(rows, "add_time")) {
				JsonObject p = "1".equals(q.param("type")) ? q.db.get("parties", str(r, "party_id")) : r;
				if (p != null) {
					l.add(obj("id", num(p, "id"), "title", str(p, "title"), "add_time", str(r, "add_time"), "status", enroll(p),
							"type", num(p, "party_type") == 1 ? "主题趴" : "同城聚"));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "mycollect", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : Req.newest(q.db.where("collects", "user_id", str(q.need(), "id")), "add_time")) {
				int tc = num(c, "typeclass");
				JsonObject x = q.db.get(tc == 1 ? "stores" : tc == 3 ? "products" : tc == 5 ? "starshows" : "parties", str(c, "kvalue"));
				String title = str(x, tc == 1 ? "store_name" : tc == 3 ? "name" : "title");
				if (x != null && title.contains(q.param("keywords"))) {
					l.add(obj("id", num(x, "id"), "title", title, "add_time", str(c, "add_time"), "status", tc == 4 ? enroll(x) : "",
							"type", tc == 4 ? (num(x, "party_type") == 1 ? "主题趴" : "同城聚") : COLLECT_TYPES[Math.min(tc, 5)]));
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "storeattention", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : Req.newest(q.db.where("collects", "user_id", str(q.need(), "id"), "typeclass", 1), "add_time")) {
				JsonObject st = q.db.get("stores", str(c, "kvalue"));
				if (st != null) {
					l.add(st);
				}
			}
			return ok("获取成功", shops(q, q.page(l)));
		});

		// ---- search ----
		s.on("search", "search", q -> {
			String key = q.param("code"), type = q.param("type");
			JsonObject me = q.me();
			if (me != null && !key.isEmpty()) {
				q.db.remove("searches", "user_id", str(me, "id"), "type", type, "code", key);
				q.db.add("searches", obj("user_id", num(me, "id"), "type", toInt(type), "code", key));
			}
			switch (type) {
				case "1":
				case "2": {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject p : Req.newest(q.site(q.db.where("parties", "party_type", type), "site_id", "siteid"), "add_time")) {
						if (str(p, "title").contains(key) || str(p, "address").contains(key)) {
							l.add(p);
						}
					}
					return ok("获取成功", Shows.partyRows(q, q.page(l)));
				}
				case "6": {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject st : Req.newest(q.site(q.db.rows("stores"), "site_id", "siteid"), "popularity")) {
						if (str(st, "store_name").contains(key) || str(st, "store_lable").contains(key) || str(st, "address").contains(key)) {
							JsonObject v = shops(q, List.of(st)).get(0);
							Shows.put(v, "categoryname", v.get("store_cate_name"), "district", v.get("district_name"), "store_detail", str(st, "store_detail"));
							l.add(v);
						}
					}
					return ok("获取成功", q.page(l));
				}
				case "7": {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject pr : q.db.rows("products")) {
						if (str(pr, "name").contains(key)) {
							l.add(pr);
						}
					}
					return ok("获取成功", goods(q, q.page(l)));
				}
				case "8": {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject c : Req.newest(q.site(q.db.rows("starshows"), "site_id", "siteid"), "add_time")) {
						if (str(c, "title").contains(key) || str(c, "subTitle").contains(key)) {
							l.add(c);
						}
					}
					return ok("获取成功", q.page(l));
				}
				default: {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject a : Req.newest(q.db.where("articles", "category_id", type), "date")) {
						if (str(a, "title").contains(key) || str(a, "sub_title").contains(key)) {
							l.add(pick(a, "id", "title", "img_url", "date"));
						}
					}
					return ok("获取成功", q.page(l));
				}
			}
		});
		s.on("search", "searchlist", q -> {
			Map<String, Integer> count = new LinkedHashMap<>();
			for (JsonObject x : q.db.where("hotwords", "type", q.param("type"))) {
				count.merge(str(x, "code"), 1, Integer::sum);
			}
			for (JsonObject x : q.db.where("searches", "type", q.param("type"))) {
				count.merge(str(x, "code"), 1, Integer::sum);
			}
			List<Map.Entry<String, Integer>> order = new ArrayList<>(count.entrySet());
			order.sort((a, b) -> b.getValue() - a.getValue());
			List<JsonObject> l = new ArrayList<>();
			for (Map.Entry<String, Integer> e : order.subList(0, Math.min(10, order.size()))) {
				l.add(obj("id", String.valueOf(l.size() + 1), "code", e.getKey(), "add_time", ""));
			}
			return ok("获取成功", l);
		});
		s.on("search", "usersearch", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : Req.newest(q.db.where("searches", "user_id", str(q.need(), "id"), "type", q.param("type")), "add_time")) {
				l.add(pick(x, "id", "code", "add_time"));
			}
			return ok("获取成功", l);
		});
		s.on("search", "delusersearch", q -> {
			q.db.remove("searches", "user_id", str(q.need(), "id"), "type", q.param("type"));
			return ok("清除成功", null);
		});
	}

	/** A party's sign-up state in the words MyActivity and MyCollection compare. */
	private static String enroll(JsonObject p) {
		Date end = date(str(p, "enrollend"));
		return end != null && !new Date().before(end) ? "报名截止" : "报名中";
	}

	/** Bean_FocusShop rows. */
	private static List<JsonObject> shops(Req q, List<JsonObject> stores) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject st : stores) {
			JsonObject v = pick(st, "id", "store_name", "privilege_detail", "img_url", "privilege_name", "popularity", "latitude", "longitude");
			Shows.put(v, "storeid", num(st, "id"), "distance", q.dist(st), "store_cate_name", str(q.db.get("storecates", str(st, "cate_id")), "store_cate_name"),
					"district_name", str(q.db.get("districts", str(st, "district_id")), "district_name"));
			l.add(v);
		}
		return l;
	}

	/** Bean_SellerDetail.Came / Bean_ComePerson rows for the users of the rows. */
	private static List<JsonObject> people(Req q, List<JsonObject> rows, String userField) {
		String me = q.param("user_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : Req.newest(rows, "add_time")) {
			JsonObject u = q.db.user(str(r, userField));
			if (u != null) {
				JsonObject v = Req.brief(u);
				Shows.put(v, "id", num(u, "id"), "user_id", num(u, "id"), "adtime", str(r, "add_time"), "add_time", str(r, "add_time"),
						"datestr", str(r, "add_time").length() >= 10 ? str(r, "add_time").substring(5, 10) : "", "is_friend", q.follows(me, str(u, "id")));
				l.add(v);
			}
		}
		return l;
	}

	/** Bean_FootPrint rows. */
	private static List<JsonObject> footprints(Req q, List<JsonObject> comments) {
		String me = q.param("user_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : comments) {
			JsonObject u = q.db.user(str(c, "user_id"));
			List<JsonObject> pic = new ArrayList<>();
			for (String path : pics(c, "pics")) {
				pic.add(obj("original_path", path));
			}
			l.add(obj("is_like", q.db.first("commentzans", "comment_id", str(c, "id"), "user_id", me) != null, "time", str(c, "add_time"),
					"avatar", str(u, "headUrl"), "CommentsDetail", str(c, "content"), "is_vip", Req.vip(u), "sex", str(u, "sex"),
					"user_name", str(u, "user_name"), "PraiseCount", q.db.where("commentzans", "comment_id", str(c, "id")).size(), "pic", pic,
					"replycount", q.db.where("commentreplies", "comment_id", str(c, "id")).size(), "nick_name", str(u, "nick_name"),
					"age", Req.age(u), "CommentsID", num(c, "id")));
		}
		return l;
	}

	/** What count of a gift costs the user: the sell price at the user's discount (full price for nobody), as the app totals it. */
	private static int price(JsonObject u, JsonObject pr, int count) {
		return (int) (num(pr, "sell_price") * ((u == null ? 100 : num(u, "userdiscount")) / 100f) * count);
	}

	/** Bean_ShopGoods rows; aid is 1 when the sender collected the gift, discount_price is what goodsbuy charges the sender. */
	private static List<JsonObject> goods(Req q, List<JsonObject> products) {
		JsonObject u = q.me();
		String me = str(u, "id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject pr : products) {
			JsonObject v = pick(pr, "id", "sell_price", "charm", "img_url", "name", "blessing");
			Shows.put(v, "pid", str(pr, "id"), "aid", Shows.collected(q, me, 3, str(pr, "id")) ? 1 : 0, "sales", str(pr, "sales"),
					"discount_price", price(u, pr, 1));
			l.add(v);
		}
		return l;
	}

	private static void addGoods(Req q, String user, String product, int count) {
		JsonObject g = q.db.first("goods", "user_id", user, "product_id", product);
		if (g == null) {
			q.db.add("goods", obj("user_id", toInt(user), "product_id", toInt(product), "count", count));
		} else {
			g.addProperty("count", num(g, "count") + count);
		}
	}

	/**
	 * Bean_Ticket / Bean_QueryTicket fields of an entrance code: a party join (coupon_type 2 or 3 by
	 * party type) or a star show join (1); ids are ENTRANCE or 2 * ENTRANCE plus the join's id.
	 */
	private static JsonObject entrance(Req q, JsonObject j, boolean party) {
		JsonObject e = j == null ? null : q.db.get(party ? "parties" : "starshows", str(j, party ? "party_id" : "cid")), u = q.db.user(str(j, "user_id"));
		if (e == null) {
			return null;
		}
		java.util.Date from = date(str(e, party ? "partystart" : "begin_time")), to = date(str(e, party ? "partyend" : "end_time"));
		int status = num(j, "status") == 2 ? 2 : to != null && to.before(new java.util.Date()) ? 3 : 1;
		return obj("id", (party ? 1 : 2) * ENTRANCE + num(j, "id"), "status", status, "statusText", status == 1 ? "未使用" : status == 2 ? "已使用" : "已过期",
				"coupon_type", party ? num(e, "party_type") + 1 : 1, "order_id", num(e, "id"), "coupon_code", str(j, "code"),
				"store_name", str(e, party ? "address" : "title"), "sex", str(u, "sex"), "amount", party ? 1 : num(j, "count"), "detail", str(e, "title"),
				"start_time", from == null ? 0 : from.getTime() / 1000, "end_time", to == null ? 0 : to.getTime() / 1000,
				"startTime", from == null ? "" : fmt("yyyy.MM.dd", from), "endTime", to == null ? "" : fmt("yyyy.MM.dd", to),
				"add_time", str(j, "add_time"), "use_time", str(j, "use_time"), "user_id", num(u, "id"), "user_name", str(u, "nick_name"));
	}

	/** Bean_Ticket / Bean_QueryTicket / Bean_Bill fields of a picked coupon. */
	private static JsonObject ticket(Req q, JsonObject uc) {
		JsonObject c = q.db.get("coupons", str(uc, "coupon_id")), st = q.db.get("stores", str(uc, "store_id")), u = q.db.user(str(uc, "user_id"));
		Calendar start = Calendar.getInstance();
		start.setTime(date(str(uc, "add_time")) == null ? new java.util.Date() : date(str(uc, "add_time")));
		long from = start.getTimeInMillis() / 1000;
		start.add(Calendar.DATE, Math.max(1, num(c, "days")));
		boolean expired = num(uc, "status") == 1 && start.getTimeInMillis() < System.currentTimeMillis();
		int status = expired ? 3 : num(uc, "status");
		return obj("id", num(uc, "id"), "status", status, "statusText", status == 1 ? "未使用" : status == 2 ? "已使用" : "已过期",
				"coupon_id", num(uc, "coupon_id"), "customer_id", num(uc, "user_id"), "store_id", num(uc, "store_id"), "amount", num(c, "amount"),
				"limit_amount", num(c, "limit_amount"), "start_time", from, "end_time", start.getTimeInMillis() / 1000, "coupon_code", str(uc, "code"),
				"coupon_type", num(c, "coupon_type"), "detail", str(c, "pdetail"), "add_time", str(uc, "add_time"), "order_id", 0,
				"user_id", num(uc, "user_id"), "user_name", str(u, "nick_name"), "sex", str(u, "sex"), "store_name", str(st, "store_name"),
				"startTime", fmt("yyyy.MM.dd", new java.util.Date(from * 1000)), "endTime", fmt("yyyy.MM.dd", start.getTime()),
				"use_time", str(uc, "use_time"));
	}

	/** Ticket rows checked at the store (storeid / stroeid: its coupons) or by the user_id (coupons and entrance codes). */
	private static List<JsonObject> checked(Req q) {
		String store = q.param("storeid").isEmpty() ? q.param("stroeid") : q.param("storeid");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject uc : q.db.where("usercoupons", "status", 2)) {
			if (store.isEmpty() ? str(uc, "checked_by").equals(q.param("user_id")) : str(uc, "store_id").equals(store)) {
				l.add(ticket(q, uc));
			}
		}
		for (String t : new String[] {"joins", "starjoins"}) {
			for (JsonObject j : q.db.where(t, "status", 2)) {
				JsonObject e = entrance(q, j, t.equals("joins"));
				if (store.isEmpty() && e != null && str(j, "checked_by").equals(q.param("user_id"))) {
					l.add(e);
				}
			}
		}
		return l;
	}
}
