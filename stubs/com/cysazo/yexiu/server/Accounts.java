// Stand-in for the app's server: the account actions (codes, register, login, sign-in through other
// apps, password) and the Member actions about one's own profile, settings, money and VIP.
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.cysazo.yexiu.server.Db.*;

final class Accounts {
	private Accounts() {
	}

	static void routes(YexiuServer s) {
		s.on("account", "getcode", Accounts::getCode);
		s.on("Member", "getcode", Accounts::getCode);
		s.on("account", "verifycode", q -> {
			check(YexiuServer.codeOk(q.param("phone"), q.param("code")), "验证码错误");
			return ok("验证成功", null);
		});
		s.on("Member", "verifycode", q -> {
			check(YexiuServer.codeOk(q.param("phone"), q.param("code")), "验证码错误");
			if ("change_phone".equals(q.param("type"))) {
				JsonObject u = q.need();
				check(q.db.first("users", "mobile", q.param("phone")) == null, "该手机号已被使用");
				u.addProperty("mobile", q.param("phone"));
				YexiuServer.useCode(q.param("phone"));
				return ok("修改手机号码成功", null);
			}
			return ok("验证成功", null);
		});
		s.on("account", "register", q -> {
			JsonObject u = newUser(q);
			return q.session(u, "注册成功");
		});
		s.on("account", "login", q -> {
			JsonObject u = q.db.first("users", "mobile", q.param("phone"));
			u = u != null ? u : q.db.first("users", "user_name", q.param("phone"));
			check(u != null, "该账号不存在");
			check(!q.param("password").isEmpty() && q.param("password").equals(str(u, "password")), "密码错误");
			place(q, u);
			return q.session(u, "登录成功");
		});
		s.on("account", "logout", q -> {
			q.db.sessions.remove(q.param("token"));
			return ok("退出成功", null);
		});
		s.on("account", "userinfo", q -> {
			JsonObject u = q.db.user(q.param("user_id"));
			check(u != null, "用户不存在");
			return ok("获取成功", q.full(u, q.param("duser_id")));
		});
		s.on("account", "oauthlogin", q -> {
			check(!q.param("openid").isEmpty(), "授权信息有误");
			JsonObject bind = q.db.first("oauth", "openid", q.param("openid"), "type", q.param("type"));
			check(bind != null, "该账号未绑定手机号");
			JsonObject u = q.db.user(str(bind, "user_id"));
			check(u != null, "该账号未绑定手机号");
			place(q, u);
			return q.session(u, "登录成功");
		});
		s.on("account", "oauthlock", q -> {
			check(!q.param("openid").isEmpty(), "授权信息有误");
			JsonObject u = q.db.first("users", "mobile", q.param("phone"));
			check(u != null, "该手机号未注册,请先注册");
			q.db.remove("oauth", "openid", q.param("openid"), "type", q.param("type"));
			q.db.add("oauth", obj("openid", q.param("openid"), "type", q.param("type"), "user_id", num(u, "id")));
			return q.session(u, "绑定成功");
		});
		s.on("account", "oauthregister", q -> {
			check(!q.param("openid").isEmpty(), "授权信息有误");
			JsonObject u = newUser(q);
			q.db.add("oauth", obj("openid", q.param("openid"), "type", q.param("type"), "user_id", num(u, "id")));
			return q.session(u, "注册成功");
		});
		s.on("account", "findpwd", q -> {
			JsonObject u = q.db.first("users", "mobile", q.param("phone"));
			check(u != null, "该手机号未注册");
			check(YexiuServer.codeOk(q.param("phone"), q.param("code")), "验证码错误");
			check(!q.param("password").isEmpty(), "请输入新密码");
			u.addProperty("password", q.param("password"));
			YexiuServer.useCode(q.param("phone"));
			q.db.sessions.values().removeIf(id -> id.equals(str(u, "id")));
			return ok("找回密码成功", null);
		});
		s.on("account", "versions", q -> ok(q.db.version, null));

		// ---- Member: profile ----
		s.on("Member", "useredit", q -> {
			JsonObject u = q.need();
			String nick = str(u, "nick_name");
			String[][] fields = {{"nickname", "nick_name"}, {"nick_name", "nick_name"}, {"birthday", "birthday"}, {"avatar", "headUrl"},
					{"signature", "signature"}, {"job", "job"}, {"hobby", "hobby"}, {"provice", "provice"}, {"city", "city"},
					{"realname", "real_name"}, {"real_name", "real_name"}, {"lable", "lable"}, {"telphone", "telphone"}};
			for (String[] f : fields) {
				if (q.p.containsKey(f[0])) {
					u.addProperty(f[1], q.param(f[0]));
				}
			}
			check(!str(u, "nick_name").isEmpty(), "请输入昵称");
			if (!q.param("sex").isEmpty()) {
				check(str(u, "sex").isEmpty() || str(u, "sex").equals(q.param("sex")), "性别选定后将无法更改");
				u.addProperty("sex", q.param("sex"));
			}
			char c = Character.toUpperCase(str(u, "nick_name").charAt(0));
			if (nick.isEmpty() || nick.charAt(0) != str(u, "nick_name").charAt(0)) {
				u.addProperty("initial", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
			}
			JsonObject out = ok("修改成功", q.full(u, str(u, "id")));
			out.addProperty("token", q.param("token"));
			return out;
		});
		s.on("Member", "uploadheadpic,uploadskinpic", q -> {
			JsonObject u = q.need();
			check(!q.param("picture").isEmpty(), "请选择图片");
			boolean head = q.p.get("action").toLowerCase().contains("head");
			String path = q.db.pic(head ? "head" : "skin", q.param("picture"));
			u.addProperty(head ? "headUrl" : "msn", path);
			return ok("上传成功", path);
		});
		s.on("Member", "lablelist", q -> ok("获取成功", q.page(q.db.where("labels", "type", q.param("type").isEmpty() ? "1" : q.param("type")))));
		s.on("Member", "savetable", q -> {
			q.need().addProperty("lable", q.param("name"));
			return ok("保存成功", null);
		});
		s.on("Member", "likeuser", q -> {
			JsonObject me = q.need(), u = q.db.user(q.param("user_id"));
			check(u != null, "用户不存在");
			check(q.db.first("likes", "user_id", str(me, "id"), "like_id", str(u, "id")) == null, "已经喜欢过此用户");
			q.db.add("likes", obj("user_id", num(me, "id"), "like_id", num(u, "id")));
			return ok("喜欢成功", null);
		});
		s.on("Member", "checklike", q -> {
			JsonObject me = q.need();
			boolean liked = q.db.first("likes", "user_id", str(me, "id"), "like_id", q.param("user_id")) != null;
			return obj("status", liked, "msg", liked ? "已喜欢" : "未喜欢", "data", null);
		});

		// ---- Member: passwords and settings ----
		s.on("Member", "changepassword", q -> {
			JsonObject u = q.need();
			check(q.param("password").equals(str(u, "password")), "原密码错误");
			check(!q.param("newpassword1").isEmpty() && q.param("newpassword1").equals(q.param("newpassword2")), "两次输入的密码不一致");
			u.addProperty("password", q.param("newpassword1"));
			q.db.sessions.values().removeIf(id -> id.equals(str(u, "id")));
			return ok("修改成功", null);
		});
		s.on("Member", "setpaypwd", q -> {
			JsonObject u = q.need();
			check(!q.param("newpwd").isEmpty() && q.param("newpwd").equals(q.param("newpwd1")), "两次输入的密码不一致");
			u.addProperty("paypwd", q.param("newpwd"));
			u.addProperty("is_pay", true);
			u.addProperty("is_auto", true);
			return ok("设置成功", null);
		});
		s.on("Member", "updatepaypwd", q -> {
			JsonObject u = q.need();
			check(bool(u, "is_pay") && q.param("oldpwd").equals(str(u, "paypwd")), "原支付密码错误");
			check(!q.param("newpwd").isEmpty() && q.param("newpwd").equals(q.param("newpwd1")), "两次输入的密码不一致");
			u.addProperty("paypwd", q.param("newpwd"));
			return ok("修改成功", null);
		});
		s.on("Member", "checkpaypwd", q -> {
			JsonObject u = q.need();
			check(bool(u, "is_pay") && q.param("paypwd").equals(str(u, "paypwd")), "支付密码错误");
			return ok("验证通过", null);
		});
		s.on("Member", "ispaypassword", q -> flag(q, "is_auto", "ispaypassword"));
		s.on("Member", "setmessagepush", q -> flag(q, "isMessagePush", "ismessagepush"));
		s.on("Member", "setnearbypush", q -> flag(q, "isOrderPush", "isnearbypush"));
		s.on("Member", "tucao", q -> {
			JsonObject u = q.need();
			check(!q.param("str").isEmpty(), "请输入内容");
			q.db.add("feedback", obj("user_id", num(u, "id"), "content", q.param("str")));
			return ok("感谢您的反馈", null);
		});

		// ---- Member: xiudou, spending, VIP ----
		s.on("Member", "blance", q -> ok("获取成功", num(q.need(), "amount")));
		s.on("Member", "xiudou", q -> {
			q.need();
			return ok("获取成功", q.db.rows("xiudou"));
		});
		s.on("Member", "amountlog", q -> {
			JsonObject u = q.need();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : Req.newest(q.db.where("amountlogs", "user_id", str(u, "id")), "add_time")) {
				if (inMonth(str(a, "add_time"), q.param("year"), q.param("month"))) {
					l.add(a);
				}
			}
			return ok("获取成功", q.page(l));
		});
		s.on("Member", "monthlist", q -> ok("获取成功", months(Req.newest(q.db.where("amountlogs", "user_id", str(q.need(), "id")), "add_time"), "add_time", false)));
		s.on("Member", "package", q -> {
			q.need();
			JsonObject cheapest = q.db.rows("packages").isEmpty() ? null : q.db.rows("packages").get(0);
			return obj("status", true, "msg", "自动续费" + (cheapest == null ? "" : num(cheapest, "amount") + "嗅豆/" + str(cheapest, "title")),
					"data", q.db.rows("packages"));
		});
		s.on("Member", "user_package", q -> {
			JsonObject u = q.need();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject up : Req.newest(q.db.where("userpackages", "user_id", str(u, "id")), "add_time")) {
				JsonObject v = up.deepCopy();
				v.addProperty("user_name", str(u, "user_name"));
				v.addProperty("package_title", str(q.db.get("packages", str(up, "package_id")), "title"));
				l.add(v);
			}
			return ok("获取成功", l);
		});
		s.on("Member", "buyvip", q -> {
			JsonObject u = q.need(), pk = q.db.get("packages", q.param("package_id"));
			check(pk != null, "套餐不存在");
			int price = (int) dbl(pk, "amount");
			if (num(u, "amount") < price) {
				return ok("购买失败", obj("status", false, "msg", "余额不足", "payamount", price));
			}
			spend(q, u, price, "购买" + str(pk, "title"), 3, 0);
			Calendar c = Calendar.getInstance();
			Date end = date(str(u, "expiration_time"));
			if (Req.vip(u) && end != null) {
				c.setTime(end);
			}
			String start = now();
			c.add(Calendar.DATE, Math.max(1, num(pk, "days")));
			String endText = fmt("yyyy-MM-dd HH:mm:ss", c.getTime());
			u.addProperty("is_vip", true);
			u.addProperty("expiration_time", endText);
			u.addProperty("grade", Math.max(num(u, "grade"), num(pk, "grade")));
			q.db.add("userpackages", obj("user_id", num(u, "id"), "package_id", num(pk, "id"), "privilege", num(pk, "privilege"),
					"start_time", start, "end_time", endText, "status", 1, "unused", num(pk, "privilege")));
			JsonObject ref = q.db.user(str(u, "referrer"));
			if (ref != null) {
				q.db.add("profits", obj("user_id", num(ref, "id"), "from_id", num(u, "id"), "type", "会员返利", "amount", price / 10.0));
			}
			return ok("购买成功", obj("status", true, "msg", "支付成功", "payamount", price));
		});
		s.on("Member", "closeauto", q -> {
			q.need().addProperty("is_auto", "1".equals(q.param("type")));
			return ok("设置成功", null);
		});
	}

	private static Object getCode(Req q) {
		String phone = q.param("phone"), type = q.param("type");
		check(phone.matches("1\\d{10}"), "请输入正确的手机号码");
		boolean known = q.db.first("users", "mobile", phone) != null;
		check(!known || !("reg".equals(type) || "change_phone".equals(type)), "该手机号已注册");
		check(known || !"findpwd".equals(type), "该手机号未注册");
		String code = q.db.code(6);
		YexiuServer.code(phone, code);
		return ok("验证码已发送", null);
	}

	/** register and oauthregister: a new user from phone, password (as sent), code, siteid and referrer code. */
	private static JsonObject newUser(Req q) {
		String phone = q.param("phone");
		check(phone.matches("1\\d{10}"), "请输入正确的手机号码");
		check(!q.param("password").isEmpty(), "请输入密码");
		check(YexiuServer.codeOk(phone, q.param("code")), "验证码错误");
		check(q.db.first("users", "mobile", phone) == null, "该手机号已注册");
		JsonObject ref = q.param("referrer").isEmpty() ? null : q.db.first("users", "referrercode", q.param("referrer"));
		check(q.param("referrer").isEmpty() || ref != null, "推荐码不存在");
		int id = q.db.newId("users");
		String site = q.param("siteid").isEmpty() ? "1" : q.param("siteid");
		JsonObject u = q.db.add("users", obj("id", id, "user_name", phone, "nick_name", "用户" + phone.substring(7), "initial", "#",
				"real_name", "", "mobile", phone, "password", q.param("password"), "sex", "", "birthday", "", "signature", "", "hobby", "",
				"job", "", "provice", "", "city", "", "lable", "", "headUrl", "", "msn", "", "site_id", toInt(site), "amount", 0,
				"grade", 1, "groupid", 1, "is_vip", false, "expiration_time", "", "is_auto", false, "is_pay", false, "paypwd", "",
				"is_referrer", false, "referrer", ref == null ? 0 : num(ref, "id"), "referrercode", id, "userdiscount", 100,
				"is_manager", false, "managerinfo", false, "manageruse", false, "store_id", "", "store_name", "",
				"isMessagePush", true, "isOrderPush", true, "latitude", 0, "longitude", 0, "point", 0, "total_consume_point", 0));
		place(q, u);
		YexiuServer.useCode(phone);
		q.db.add("messages", obj("cat", 1, "type", 1, "user_id", id, "post_user_id", 0, "post_user_name", "系统消息",
				"content", "欢迎来到夜秀，完善资料让更多人认识你。", "post_time", now(), "status", 0));
		return u;
	}

	private static void place(Req q, JsonObject u) {
		if (toInt(q.param("latitude")) != 0 || toInt(q.param("longitude")) != 0) {
			u.addProperty("latitude", q.param("latitude"));
			u.addProperty("longitude", q.param("longitude"));
		}
	}

	private static Object flag(Req q, String field, String param) {
		q.need().addProperty(field, !"0".equals(q.param(param)));
		return ok("设置成功", null);
	}

	/** Takes xiudou from the user and logs it. */
	static void spend(Req q, JsonObject u, int amount, String name, int classType, int productId) {
		check(num(u, "amount") >= amount, "余额不足");
		u.addProperty("amount", num(u, "amount") - amount);
		u.addProperty("total_consume_point", num(u, "total_consume_point") + amount);
		q.db.add("amountlogs", obj("user_id", num(u, "id"), "name", name, "value", "-" + amount, "class_type", classType, "quanttiy", 1,
				"remark", name, "product_id", productId));
	}

	/** Groups rows by the month of a time field: {month "05", monthdetail "2024-05", count} (or "2024-05" in month when whole). */
	static List<JsonObject> months(List<JsonObject> rows, String field, boolean wholeMonth) {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (JsonObject r : rows) {
			String t = str(r, field).replace('/', '-');
			if (t.length() >= 7) {
				count.merge(t.substring(0, 7), 1, Integer::sum);
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			out.add(obj("month", wholeMonth ? e.getKey() : e.getKey().substring(5), "monthdetail", e.getKey(), "count", e.getValue()));
		}
		return out;
	}
}
