package com.cysazo.yexiu.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.cysazo.yexiu.YexiuApplicaion;
import com.cysazo.yexiu.chat.db.UserDao;
import com.cysazo.yexiu.chat.ui.SettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's link to the chat SDK: sign-out, the chat contacts (kept by UserDao), the signed-in
 * user's chat profile, and the notifier of new messages.
 */
public class DemoHelper {

	private static DemoHelper instance;
	private List<Activity> activityList = new ArrayList<Activity>();
	private UserProfileManager userProfileManager = new UserProfileManager();
	private Notifier notifier = new Notifier();

	public static synchronized DemoHelper getInstance() {
		if (instance == null)
			instance = new DemoHelper();
		return instance;
	}

	private Context getContext() {
		return YexiuApplicaion.getInstance();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Saves the contacts and tells Home ("action_contact_changed"). */
	public void updateContactList(List<EaseUser> contactList) {
		new UserDao(getContext()).saveContactList(contactList);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_contact_changed"));
	}

	public void deleteUser(String username) {
		new UserDao(getContext()).deleteContact(username);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_contact_changed"));
	}

	/** An activity in front; the notifier posts only while none is. */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	/** The signed-in user's nick and avatar, kept among the contacts under the user's own name. */
	public class UserProfileManager {

		public void setCurrentUserNick(String nick) {
			EaseUser user = getCurrentUser();
			user.setNick(nick);
			new UserDao(getContext()).saveContact(user);
		}

		public void setCurrentUserAvatar(String avatar) {
			EaseUser user = getCurrentUser();
			user.setAvatar(avatar);
			new UserDao(getContext()).saveContact(user);
		}

		/** With no chat server, the picture is kept as a file of the app and becomes the avatar. */
		public void uploadUserAvatar(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			File file = new File(getContext().getFilesDir(), "avatar_" + EMClient.getInstance().getCurrentUser() + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				setCurrentUserAvatar(file.toURI().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private EaseUser getCurrentUser() {
			String username = EMClient.getInstance().getCurrentUser();
			EaseUser user = new UserDao(getContext()).getContactList().get(username);
			return user != null ? user : new EaseUser(username);
		}
	}

	/** Posts a notification of a new message while no screen of the app is in front, as the chat settings allow. */
	public class Notifier {

		public void onNewMsg(EMMessage message) {
			SharedPreferences settings = getContext().getSharedPreferences(SettingsFragment.PREFS, Context.MODE_PRIVATE);
			if (!activityList.isEmpty() || !settings.getBoolean(SettingsFragment.KEY_NOTIFY, true)) {
				return;
			}
			NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "chat")
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(message.getFrom())
					.setContentText(message.getBody() instanceof EMTextMessageBody
							? ((EMTextMessageBody) message.getBody()).getMessage() : "")
					.setAutoCancel(true);
			if (settings.getBoolean(SettingsFragment.KEY_SOUND, true)) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			manager.notify(message.getFrom().hashCode(), builder.build());
		}
	}
}
