package com.cysazo.yexiu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysazo.yexiu.dialog.ShareSelectPage;
import com.cysazo.yexiu.untils.PostTools;

/**
 * 网页: opens the "url" it is handed under the title "title". With "isShare" the right-hand
 * text shares "shareUrl" (or the page itself) with "content" and "img".
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private String title, url;
	private boolean isShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		isShare = getIntent().getBooleanExtra("isShare", false);
		initTitle(title, isShare ? "分享" : "", -1);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(PostTools.serverUrl(url));
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		if (v.getId() == R.id.txt_right && isShare) {
			String shareUrl = getIntent().getStringExtra("shareUrl");
			new ShareSelectPage(this, title, shareUrl == null ? url : shareUrl,
					getIntent().getStringExtra("content"), getIntent().getStringExtra("img")).showPop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
