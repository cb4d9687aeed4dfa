package com.cysazo.yexiu.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 继承自WBShareCallBackActivity，仅作为微博分享的回调页。
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
