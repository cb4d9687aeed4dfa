/*
 * Opens the web page screen with sharing on and taps its right title button to show the share
 * popup. It then picks the tv_share_wechat entry and expects a success toast and a closed popup.
 */
package com.cysazo.yexiu.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing an article as the home list opens it: ShareSelectPage hands it to the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareSelectPageTest {

	@Test
	public void sharingAnArticleShowsItsResult() {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
				.putExtra("url", "https://api.nightshow.example/content/articledetail/1").putExtra("content", "")
				.putExtra("isShare", true).putExtra("shareUrl", "https://api.nightshow.example/content/articleshare/1")
				.putExtra("title", "资讯详情")).setup().get();
		page.findViewById(R.id.txt_right).performClick();
		// Takes whichever popup was shown last, so the instanceof check confirms the button opened
		// the share page and not some other popup.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof ShareSelectPage && share.isShowing());

		share.getContentView().findViewById(R.id.tv_share_wechat).performClick();
		// Runs posted main-thread work so the share result can raise its toast before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());
	}
}
