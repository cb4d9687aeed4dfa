package com.cysazo.yexiu.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享回调页，直接继承WBShareCallBackActivity即可。
 */
public class ShareEntryActivity extends WBShareCallBackActivity {
}
