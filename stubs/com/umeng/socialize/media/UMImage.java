// Stand-in for the Umeng share SDK: an image to share, given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
