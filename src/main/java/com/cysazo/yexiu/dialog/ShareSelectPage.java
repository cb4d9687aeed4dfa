/*
 * Shows a full-screen share sheet that sends one title, text, target URL and image through the
 * Umeng share library to a chosen platform, or copies the URL. The constructor builds the image
 * from a fixed host plus imgUrl and inflates the layout. Each platform row's click builds a
 * ShareAction for its SHARE_MEDIA constant and attaches the shared listener, and every row then
 * closes the popup. showPop anchors the sheet to the activity's decor view, so no parent view is
 * needed.
 */
package com.cysazo.yexiu.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享弹出页面
 */
public class ShareSelectPage extends PopupWindow {

	private TextView tv_share_wechat, tv_share_moment, tv_share_qq, tv_share_qqzone, tv_share_sina,
			tv_share_link;
	private Activity act;
	private String mTitle;
	private String mTargetUrl;
	private String mContent;
	private ImageView iv_close;
	private View view;
	private UMImage image;

	public ShareSelectPage(Activity act, String mTitle, String mTargetUrl, String mContent, String imgUrl) {
		super();
		this.act = act;
		this.mTitle = mTitle;
		this.mTargetUrl = mTargetUrl;
		this.mContent = mContent;
		// imgUrl is appended to the fixed host with nothing between them, so a value such as
		// /a.png gives the host followed by /a.png.
		this.image = new UMImage(act, "http://img.shop.example" + imgUrl);
		initView();
	}

	private void initView() {
		this.view = View.inflate(act, R.layout.share_select_page, null);

		this.tv_share_wechat = (TextView) view.findViewById(R.id.tv_share_wechat);
		this.tv_share_moment = (TextView) view.findViewById(R.id.tv_share_moment);
		this.tv_share_qq = (TextView) view.findViewById(R.id.tv_share_qq);
		this.tv_share_qqzone = (TextView) view.findViewById(R.id.tv_share_qqzone);
		this.tv_share_sina = (TextView) view.findViewById(R.id.tv_share_sina);
		this.tv_share_link = (TextView) view.findViewById(R.id.tv_share_link);
		this.iv_close = (ImageView) view.findViewById(R.id.iv_close);

		// A null or empty content becomes two spaces, so every share below that passes mContent
		// passes non-empty text.
		if (mContent == null || "".equals(mContent)) {
			mContent = "  ";
		}

		tv_share_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(mTitle)
						.withText(mContent).withTargetUrl(mTargetUrl).withMedia(image).share();
				dismiss();
			}
		});
		tv_share_moment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The moment share uses the title as its text too, not mContent.
				new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withText(mTitle).withFollow("follow").withTitle(mTitle).withTargetUrl(mTargetUrl)
						.withMedia(image).share();
				dismiss();
			}
		});
		tv_share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(act).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText(mContent)
						.withTitle(mTitle).withTargetUrl(mTargetUrl).withMedia(image).withTitle(mTitle).share();
				dismiss();
			}
		});
		tv_share_qqzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(act).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText(mContent)
						.withTitle(mTitle).withTargetUrl(mTargetUrl).withMedia(image).share();
				dismiss();

			}
		});
		tv_share_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(act).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withTitle(mTitle)
						.withText(mContent).withTargetUrl(mTargetUrl).withMedia(image).share();
				dismiss();
			}
		});
		tv_share_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies only the target URL, through the clipboard service, and then confirms
				// with a toast.
				ClipboardManager cbm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(mTargetUrl);
				Tools.toastMsg(act, "复制链接成功");
				dismiss();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Assigned by a field initializer, which runs before the constructor body, so it is already
	 * set when initView wires the rows.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Tools.debug("platform" + platform);
			// Success and error each show a short toast, while a cancelled share is only logged.
			Toast.makeText(act, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Tools.debug("e---------" + t);
			Toast.makeText(act, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Tools.debug("platform" + platform);
			
		}
	};

	public void showPop() {
		setContentView(view);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.inputPopStyle);
		// The activity's decor view serves as the anchor, so the sheet can be shown from any
		// screen of that activity.
		showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}
}
