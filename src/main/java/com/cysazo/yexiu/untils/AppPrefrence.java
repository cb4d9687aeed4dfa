/*
 * Keeps the user's profile, login state, location, list filters and on/off switches as typed
 * key/value pairs in one app-private SharedPreferences file. Every getter and setter opens that
 * file through sp and uses one fixed key string, so a setter and its getter work together only
 * while they name the same key and the same type. Setters write with apply, so later getters in
 * this process see the new value at once while the disk write happens in the background. A key
 * never written makes its getter return the default given in the call: "" for text, and 0 or false
 * for most numbers and flags, with the exceptions noted below.
 */
package com.cysazo.yexiu.untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored user and app settings, kept in one SharedPreferences file. Each value is read and
 * written under the same key.
 */
public class AppPrefrence {

	/**
	 * Name of the preferences file that holds every key below; changing this string makes all
	 * getters fall back to their defaults, since values stored under the old name are no longer
	 * read.
	 */
	private static final String NAME = "yexiu";

	/**
	 * getSharedPreferences returns the same instance for the same name within a process, so
	 * opening it on every call only costs a disk read the first time; MODE_PRIVATE keeps the file
	 * readable by this app alone.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setSex(Context context, String value) {
		// edit() starts a fresh editor on each call and apply() returns without waiting for the
		// disk, so two setters called in a row are two separate edits rather than one batch.
		sp(context).edit().putString("sex", value).apply();
	}

	public static String getSex(Context context) {
		// A missing key gives "", the same as a stored empty string, so callers cannot tell "never
		// set" from "set to empty". Passing null to putString removes the key, which also reads
		// back as "".
		return sp(context).getString("sex", "");
	}

	public static void setAddress(Context context, String value) {
		sp(context).edit().putString("address", value).apply();
	}

	public static void setBirthday(Context context, String value) {
		sp(context).edit().putString("birthday", value).apply();
	}

	/**
	 * city_id is its own key, separate from loc_city_id and select_city below; writing one leaves
	 * the others as they were.
	 */
	public static void setCityId(Context context, String value) {
		sp(context).edit().putString("city_id", value).apply();
	}

	public static String getCityId(Context context) {
		return sp(context).getString("city_id", "");
	}

	public static void setConstellation(Context context, String value) {
		sp(context).edit().putString("constellation", value).apply();
	}

	public static String getConstellation(Context context) {
		return sp(context).getString("constellation", "");
	}

	public static void setExpirationTime(Context context, String value) {
		sp(context).edit().putString("expiration_time", value).apply();
	}

	public static void setGiftId(Context context, String value) {
		sp(context).edit().putString("gift_id", value).apply();
	}

	public static String getGiftId(Context context) {
		return sp(context).getString("gift_id", "");
	}

	public static void setGroupId(Context context, String value) {
		sp(context).edit().putString("group_id", value).apply();
	}

	/**
	 * Keys are matched as exact strings, so any change to this one would leave values already
	 * saved under it unread.
	 */
	public static void setGuesturePwd(Context context, String value) {
		sp(context).edit().putString("guesture_pwd", value).apply();
	}

	public static void setHobby(Context context, String value) {
		sp(context).edit().putString("hobby", value).apply();
	}

	public static void setJob(Context context, String value) {
		sp(context).edit().putString("job", value).apply();
	}

	public static void setLastCircle(Context context, String value) {
		sp(context).edit().putString("last_circle", value).apply();
	}

	public static String getLastCircle(Context context) {
		// last_circle, public_circle and circle_type are three separate text keys, each read back
		// on its own with "" when unset.
		return sp(context).getString("last_circle", "");
	}

	public static void setNick(Context context, String value) {
		sp(context).edit().putString("nick", value).apply();
	}

	public static String getNick(Context context) {
		return sp(context).getString("nick", "");
	}

	public static void setPartyId(Context context, String value) {
		sp(context).edit().putString("party_id", value).apply();
	}

	public static String getPartyId(Context context) {
		return sp(context).getString("party_id", "");
	}

	public static void setPhoto(Context context, String value) {
		sp(context).edit().putString("photo", value).apply();
	}

	public static String getPhoto(Context context) {
		return sp(context).getString("photo", "");
	}

	public static void setPublicCircle(Context context, String value) {
		sp(context).edit().putString("public_circle", value).apply();
	}

	public static String getPublicCircle(Context context) {
		return sp(context).getString("public_circle", "");
	}

	public static void setRealName(Context context, String value) {
		sp(context).edit().putString("real_name", value).apply();
	}

	public static String getRealName(Context context) {
		return sp(context).getString("real_name", "");
	}

	/**
	 * Each select_* key (city, dis, lab, con, sex) is a separate text entry, read back by its own
	 * getter with "" when unset.
	 */
	public static void setSelectCity(Context context, String value) {
		sp(context).edit().putString("select_city", value).apply();
	}

	public static String getSelectCity(Context context) {
		return sp(context).getString("select_city", "");
	}

	public static void setSelectDis(Context context, String value) {
		sp(context).edit().putString("select_dis", value).apply();
	}

	public static String getSelectDis(Context context) {
		return sp(context).getString("select_dis", "");
	}

	public static void setSelectLab(Context context, String value) {
		sp(context).edit().putString("select_lab", value).apply();
	}

	public static String getSelectLab(Context context) {
		return sp(context).getString("select_lab", "");
	}

	public static void setSelectCon(Context context, String value) {
		sp(context).edit().putString("select_con", value).apply();
	}

	public static String getSelectCon(Context context) {
		return sp(context).getString("select_con", "");
	}

	public static void setSelectSex(Context context, String value) {
		sp(context).edit().putString("select_sex", value).apply();
	}

	public static String getSelectSex(Context context) {
		return sp(context).getString("select_sex", "");
	}

	public static void setStoreId(Context context, String value) {
		sp(context).edit().putString("store_id", value).apply();
	}

	public static String getStoreId(Context context) {
		return sp(context).getString("store_id", "");
	}

	public static void setStoreName(Context context, String value) {
		sp(context).edit().putString("store_name", value).apply();
	}

	public static String getStoreName(Context context) {
		return sp(context).getString("store_name", "");
	}

	public static void setSystemId(Context context, String value) {
		sp(context).edit().putString("system_id", value).apply();
	}

	public static String getSystemId(Context context) {
		return sp(context).getString("system_id", "");
	}

	public static void setToken(Context context, String value) {
		sp(context).edit().putString("token", value).apply();
	}

	/**
	 * Returns "" until a token has been stored, so an empty result is how a caller sees that none
	 * is saved.
	 */
	public static String getToken(Context context) {
		return sp(context).getString("token", "");
	}

	public static void setUserId(Context context, String value) {
		sp(context).edit().putString("user_id", value).apply();
	}

	public static String getUserId(Context context) {
		return sp(context).getString("user_id", "");
	}

	public static void setUserName(Context context, String value) {
		sp(context).edit().putString("user_name", value).apply();
	}

	public static String getUserName(Context context) {
		return sp(context).getString("user_name", "");
	}

	public static void setUserPhone(Context context, String value) {
		sp(context).edit().putString("user_phone", value).apply();
	}

	public static String getUserPhone(Context context) {
		return sp(context).getString("user_phone", "");
	}

	public static void setUserPwd(Context context, String value) {
		sp(context).edit().putString("user_pwd", value).apply();
	}

	public static String getUserPwd(Context context) {
		return sp(context).getString("user_pwd", "");
	}

	public static void setYeXiuNumber(Context context, String value) {
		sp(context).edit().putString("ye_xiu_number", value).apply();
	}

	public static String getYeXiuNumber(Context context) {
		return sp(context).getString("ye_xiu_number", "");
	}

	public static void setLocCity(Context context, String value) {
		sp(context).edit().putString("loc_city", value).apply();
	}

	public static String getLocCity(Context context) {
		return sp(context).getString("loc_city", "");
	}

	/**
	 * loc_city_id, loc_cid and c_id are three distinct keys; setting one does not fill in the
	 * others.
	 */
	public static void setLocCityId(Context context, String value) {
		sp(context).edit().putString("loc_city_id", value).apply();
	}

	public static String getLocCityId(Context context) {
		return sp(context).getString("loc_city_id", "");
	}

	public static void setLocCId(Context context, String value) {
		sp(context).edit().putString("loc_cid", value).apply();
	}

	public static String getLocCId(Context context) {
		return sp(context).getString("loc_cid", "");
	}

	/**
	 * Latitude and longitude are kept as text, not numbers; a caller that needs a double must
	 * parse the string and handle "" when no position has been stored.
	 */
	public static void setLat(Context context, String value) {
		sp(context).edit().putString("lat", value).apply();
	}

	public static String getLat(Context context) {
		return sp(context).getString("lat", "");
	}

	public static void setLng(Context context, String value) {
		sp(context).edit().putString("lng", value).apply();
	}

	public static String getLng(Context context) {
		return sp(context).getString("lng", "");
	}

	public static void setCId(Context context, String value) {
		sp(context).edit().putString("c_id", value).apply();
	}

	public static String getCId(Context context) {
		return sp(context).getString("c_id", "");
	}

	/**
	 * Reads phone_type as text; whatever writes that key must store a String under it, because
	 * getString on a key that holds another type throws ClassCastException.
	 */
	public static String getPhoneType(Context context) {
		return sp(context).getString("phone_type", "");
	}

	public static void setCircleType(Context context, String value) {
		sp(context).edit().putString("circle_type", value).apply();
	}

	public static String getCircleType(Context context) {
		return sp(context).getString("circle_type", "");
	}

	/**
	 * max_age and min_age are stored as text while age below is an int; nothing here compares the
	 * two bounds or checks them against each other.
	 */
	public static void setMaxAge(Context context, String value) {
		sp(context).edit().putString("max_age", value).apply();
	}

	public static String getMaxAge(Context context) {
		return sp(context).getString("max_age", "");
	}

	public static void setMinAge(Context context, String value) {
		sp(context).edit().putString("min_age", value).apply();
	}

	public static String getMinAge(Context context) {
		return sp(context).getString("min_age", "");
	}

	/**
	 * Each key keeps the type of its put call: age must be written with putInt and read with
	 * getInt, since reading an int key with getString, or the reverse, throws ClassCastException.
	 */
	public static void setAge(Context context, int value) {
		sp(context).edit().putInt("age", value).apply();
	}

	public static int getAge(Context context) {
		return sp(context).getInt("age", 0);
	}

	/**
	 * focus_me and my_focus are separate int counters that read 0 until set; the value is stored
	 * exactly as given.
	 */
	public static void setFocusMe(Context context, int value) {
		sp(context).edit().putInt("focus_me", value).apply();
	}

	public static int getFocusMe(Context context) {
		return sp(context).getInt("focus_me", 0);
	}

	public static void setMyFocus(Context context, int value) {
		sp(context).edit().putInt("my_focus", value).apply();
	}

	public static int getMyFocus(Context context) {
		return sp(context).getInt("my_focus", 0);
	}

	public static void setGrade(Context context, int value) {
		sp(context).edit().putInt("grade", value).apply();
	}

	/**
	 * Grade defaults to 1, not 0, so a user with no stored grade reads as grade 1.
	 */
	public static int getGrade(Context context) {
		return sp(context).getInt("grade", 1);
	}

	public static void setUserDiscount(Context context, int value) {
		sp(context).edit().putInt("user_discount", value).apply();
	}

	public static int getUserDiscount(Context context) {
		// user_discount defaults to 100 when never set, unlike the other int getters; the stored
		// int is returned unchanged, with no range check.
		return sp(context).getInt("user_discount", 100);
	}

	public static void setXiuDou(Context context, int value) {
		sp(context).edit().putInt("xiu_dou", value).apply();
	}

	public static int getXiuDou(Context context) {
		return sp(context).getInt("xiu_dou", 0);
	}

	public static void setAutoPay(Context context, boolean value) {
		sp(context).edit().putBoolean("auto_pay", value).apply();
	}

	public static void setGiftNotify(Context context, boolean value) {
		sp(context).edit().putBoolean("gift_notify", value).apply();
	}

	public static boolean getGiftNotify(Context context) {
		return sp(context).getBoolean("gift_notify", false);
	}

	public static void setGuestPwd(Context context, boolean value) {
		sp(context).edit().putBoolean("guest_pwd", value).apply();
	}

	public static boolean getGuestPwd(Context context) {
		return sp(context).getBoolean("guest_pwd", false);
	}

	/**
	 * The slide state has its own key, apart from guest_pwd, so setting one leaves the other's
	 * stored value untouched.
	 */
	public static void setGuestPwdSlideState(Context context, boolean value) {
		sp(context).edit().putBoolean("guest_pwd_slide_state", value).apply();
	}

	public static boolean getGuestPwdSlideState(Context context) {
		return sp(context).getBoolean("guest_pwd_slide_state", false);
	}

	public static void setIsChanceFirst(Context context, boolean value) {
		sp(context).edit().putBoolean("is_chance_first", value).apply();
	}

	public static boolean getIsChanceFirst(Context context) {
		// Defaults to true, so the flag reads true on a fresh install and stays that way until a
		// caller stores false.
		return sp(context).getBoolean("is_chance_first", true);
	}

	public static void setIsLogin(Context context, boolean value) {
		sp(context).edit().putBoolean("is_login", value).apply();
	}

	public static boolean getIsLogin(Context context) {
		// Login state defaults to false and changes only through setIsLogin; writing or clearing
		// the token does not touch it.
		return sp(context).getBoolean("is_login", false);
	}

	public static void setIsReferrer(Context context, boolean value) {
		sp(context).edit().putBoolean("is_referrer", value).apply();
	}

	public static boolean getIsReferrer(Context context) {
		return sp(context).getBoolean("is_referrer", false);
	}

	public static void setIsVip(Context context, boolean value) {
		sp(context).edit().putBoolean("is_vip", value).apply();
	}

	public static boolean getIsVip(Context context) {
		return sp(context).getBoolean("is_vip", false);
	}

	public static void setManager(Context context, boolean value) {
		sp(context).edit().putBoolean("manager", value).apply();
	}

	public static boolean getManager(Context context) {
		return sp(context).getBoolean("manager", false);
	}

	public static void setManagerChecked(Context context, boolean value) {
		sp(context).edit().putBoolean("manager_checked", value).apply();
	}

	public static boolean getManagerChecked(Context context) {
		return sp(context).getBoolean("manager_checked", false);
	}

	public static void setManagerUse(Context context, boolean value) {
		sp(context).edit().putBoolean("manager_use", value).apply();
	}

	public static boolean getManagerUse(Context context) {
		return sp(context).getBoolean("manager_use", false);
	}

	public static void setPartyNotify(Context context, boolean value) {
		sp(context).edit().putBoolean("party_notify", value).apply();
	}

	public static boolean getPartyNotify(Context context) {
		return sp(context).getBoolean("party_notify", false);
	}

	public static void setPayPwd(Context context, boolean value) {
		sp(context).edit().putBoolean("pay_pwd", value).apply();
	}

	public static boolean getPayPwd(Context context) {
		return sp(context).getBoolean("pay_pwd", false);
	}

	public static void setPayPwdSlideState(Context context, boolean value) {
		sp(context).edit().putBoolean("pay_pwd_slide_state", value).apply();
	}

	public static boolean getPayPwdSlideState(Context context) {
		return sp(context).getBoolean("pay_pwd_slide_state", false);
	}

	public static void setPushMsg(Context context, boolean value) {
		sp(context).edit().putBoolean("push_msg", value).apply();
	}

	public static boolean isPushMsg(Context context) {
		// Defaults to true, unlike most flags here: push_msg and push_near_person both read as on
		// until false is stored.
		return sp(context).getBoolean("push_msg", true);
	}

	public static void setPushNearPerson(Context context, boolean value) {
		sp(context).edit().putBoolean("push_near_person", value).apply();
	}

	public static boolean isPushNearPerson(Context context) {
		return sp(context).getBoolean("push_near_person", true);
	}

	public static void setSystemNotify(Context context, boolean value) {
		sp(context).edit().putBoolean("system_notify", value).apply();
	}

	public static boolean getSystemNotify(Context context) {
		return sp(context).getBoolean("system_notify", false);
	}

	public static void setSelectSexMan(Context context, boolean value) {
		sp(context).edit().putBoolean("select_sex_man", value).apply();
	}

	public static boolean getSelectSexMan(Context context) {
		// Both sex filter flags default to true, so with neither stored, getSelectSexMan and
		// getSelectSexWoman both return true; this differs from the select_sex text key, which
		// defaults to "".
		return sp(context).getBoolean("select_sex_man", true);
	}

	public static void setSelectSexWoman(Context context, boolean value) {
		sp(context).edit().putBoolean("select_sex_woman", value).apply();
	}

	public static boolean getSelectSexWoman(Context context) {
		// Each sex flag is stored on its own; setting one to false does not change the other.
		return sp(context).getBoolean("select_sex_woman", true);
	}

}
