// Stand-in for the Umeng share SDK: sign-in through another app. There is no other app, so every
// platform counts as installed and a sign-in completes (later, on the main looper) as this device's
// own account on that platform: an id made from the platform and the app's package, a name and an
// empty icon URL, under the keys each platform's answer uses.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GETINFO = 2;

	private static UMShareAPI instance;

	private final String packageName;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		packageName = context.getApplicationContext().getPackageName();
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI(context);
		}
		return instance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return true;
	}

	/** Authorizes: answers uid and openid. */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", accountId(platform));
		data.put("openid", accountId(platform));
		complete(platform, ACTION_AUTHORIZE, data, listener);
	}

	/** The account's profile: QQ and WeChat as flat keys, Sina as one JSON text under "result". */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		String id = accountId(platform);
		String name = platform.name().toLowerCase() + "_" + id.substring(0, 6);
		Map<String, String> data = new HashMap<String, String>();
		if (platform == SHARE_MEDIA.SINA) {
			try {
				JSONObject user = new JSONObject();
				user.put("idstr", id);
				user.put("screen_name", name);
				user.put("avatar_hd", "");
				data.put("result", user.toString());
			} catch (JSONException e) {
				listener.onError(platform, ACTION_GETINFO, e);
				return;
			}
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("openid", id);
			data.put("nickname", name);
			data.put("headimgurl", "");
		} else {
			data.put("openid", id);
			data.put("screen_name", name);
			data.put("profile_image_url", "");
		}
		complete(platform, ACTION_GETINFO, data, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		complete(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
	}

	/** No other app is opened, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private String accountId(SHARE_MEDIA platform) {
		return UUID.nameUUIDFromBytes((platform.name() + ":" + packageName)
				.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, action, data);
			}
		});
	}
}
