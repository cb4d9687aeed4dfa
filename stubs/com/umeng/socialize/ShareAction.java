// Stand-in for the Umeng share SDK: there is no other app to share to, so a share completes at once
// (onResult, later on the main looper) for the chosen platform, or fails when none was chosen.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withFollow(String follow) {
		return this;
	}

	public void share() {
		final SHARE_MEDIA media = platform;
		final UMShareListener listener = callback;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (media == null) {
					listener.onError(null, new IllegalStateException("no platform chosen"));
				} else {
					listener.onResult(media);
				}
			}
		});
	}
}
