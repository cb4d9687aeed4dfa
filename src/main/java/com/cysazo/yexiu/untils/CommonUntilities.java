/*
 * Holds app-wide constants and a few mutable static values. Most endpoints are built by appending
 * a path to MAIN_URL, so changing MAIN_URL moves them all. PHOTO_URL, VOICEUPLOAD_URL and LOGO_URL
 * do not derive from it. Addresses ending in "action=" expect an action name to be appended. For
 * example, STAR_URL + "startlist" gives MAIN_URL + "/api/crowdfunding?action=startlist", which the
 * star list screen posts to. The non-final statics act as shared state between screens.
 */
package com.cysazo.yexiu.untils;

import com.cysazo.yexiu.R;

public class CommonUntilities {
    public final static String MAIN_URL = "https://api.appservice.example";

    public final static String STORE_URL = MAIN_URL + "/api/Store?action=";

    public final static String INTRO_URL = MAIN_URL + "/content/articles/";

    /**
     * Built on INTRO_URL, so it changes along with both INTRO_URL and MAIN_URL.
     */
    public final static String ABOUTUS_URL = INTRO_URL + "about";

    public final static String PROTOCOL_URL = INTRO_URL + "vipagreement";

    public final static String PARTY_URL = MAIN_URL + "/api/Party/?action=";

    public final static String MD5KEY = "YOUR_MD5_KEY";

    public static final String HTTP_DATA = "";// 测试地址

    /**
     * There is no trailing slash, so callers append paths exactly as given. The star grid joins a
     * picture path directly onto this address.
     */
    public static final String PHOTO_URL = "http://img.appservice.example"; // 图片地址

    public static final String STAMP_URL = MAIN_URL + "/api/Stamp"; // 印章地址

    /**
     * Content addresses ending in "/" expect an identifier or name to be appended.
     */
    public static final String INFO_URL = MAIN_URL + "/content/articledetail/"; // 名人逸事

    public static final String INFO_SHARE_URL = MAIN_URL + "/content/articleshare/"; // 名人逸事分享

    public static final String STORE_DETIAL_URL = MAIN_URL + "/content/storedetail/"; // B端店铺详情

    public static final String STORE_SHARE_URL = MAIN_URL + "/content/store/"; // B端店铺详情分享

    public static final String PARTY_DETIAL_URL = MAIN_URL + "/content/partydetail/"; // 活动详情

    public static final String PARTY_SHARE_URL = MAIN_URL + "/content/party/"; // 活动详情分享

    public static final String RECOMMEND_URL = MAIN_URL + "/content/usercards/"; // 推荐名片

    public static final String STAR_DETIAL_URL = MAIN_URL + "/content/CrowdFundingDetail/"; // 明星详情

    public static final String STAR_SHARE_URL = MAIN_URL + "/content/CrowdFunding/"; // 明星详情分享

    public static final String STAR_URL = MAIN_URL + "/api/crowdfunding?action="; // 明星信息

    public static final String CIRCLE_URL = MAIN_URL + "/api/circle?action="; // 圈子信息

    public static final String SITE_URL = MAIN_URL + "/api/site/?action="; // 站点信息

    public static final String RANK_URL = MAIN_URL + "/api/rank?action="; // 排行信息

    public static final String PRODUCT_URL = MAIN_URL + "/api/product?action="; // 商品信息

    public static final String INDEX_URL = MAIN_URL + "/api/Index/?action="; // 主页信息

    public static final String EDIT_URL = MAIN_URL + "/api/Member/?action="; // 会员信息

    public static final String COUPON_URL = MAIN_URL + "/api/coupon?action="; // 优惠券信息

    public static final String CARD_URL = MAIN_URL + "/api/cardwall?action="; // 名片列表信息

    public static final String REFERRER_URL = MAIN_URL + "/api/referrer?action="; // 推荐人信息

    public static final String VOICEUPLOAD_URL = "http://upload.appservice.example/tools/upload_ajax.ashx?action="; // 上传语音文件

    public static final String MESSAGE_URL = MAIN_URL + "/api/message?action="; // 系统消息

    public static final String REGION_URL = MAIN_URL + "/api/Region?action="; // 地区信息

    public static final String SEARCH_URL = MAIN_URL + "/api/search?action="; // 搜索信息

    public static final String REGIST_URL = MAIN_URL + "/api/account/?action="; // 用户注册

    /**
     * This is a relative path; nothing in this class joins it to a host.
     */
    public final static String LOGO_URL = "/upload/201606/01/logo.png";// 登陆图片

    /**
     * These start empty, and nothing in this class assigns them.
     */
    public static String MAC ="";

    public static String DEVICE_ID ="";

    public static String UID ="";

    //微信支付结果回调信息
    public static boolean WXPayResult = false;

    public static final String PUBLICKEY = "AQAB";

    public static final String MODULUS = "9J5YyUie0O8QntPd1VykCwtBUzat9+Plalbl3gUZckDLiOyq4y/aazp/Wt3dMzlASJJM5mg3G0S9n9zgp0AGApFo1WQwa76SKafIePFA0xr0o3dj/pgL2jzBRJaM7Da/l2e4PWamCPQ95rVRy7KRHwSha3ZQ4z2wazM2YMZdUxE=";

    /**
     * These are mutable selection indices that start at 0. Any screen can read or overwrite them,
     * and they keep their value until the next assignment.
     */
    public static int TYPE_SELECT_POS=0;

    public static int JOB_SELECT_POS=0;

    public static int XINGZUO_SELECT_POS=0;

    public static int SMART_SELECT_POS=0;

    public final static int PAGESIZE = 16;

    /**
     * These are color resource ids, not color values.
     */
    public final static int REFRESH_COLORS[] = new int[]{R.color.red, R.color.black, R.color.blue};
}
