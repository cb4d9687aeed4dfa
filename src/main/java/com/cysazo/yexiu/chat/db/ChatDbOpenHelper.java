package com.cysazo.yexiu.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens yexiu_chat.db, which keeps the chat contacts (UserDao) and the contact invitations
 * (InviteMessgeDao). One static instance is shared through getInstance.
 */
public class ChatDbOpenHelper extends SQLiteOpenHelper {

	static final String USER_TABLE = "users";
	static final String INVITE_TABLE = "new_friends_msgs";

	private static ChatDbOpenHelper instance;
	private final Context context;

	/** Built from the application context; a new application (as in each test) gets a new helper. */
	public static synchronized ChatDbOpenHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new ChatDbOpenHelper(context.getApplicationContext());
		return instance;
	}

	private ChatDbOpenHelper(Context context) {
		super(context, "yexiu_chat.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + USER_TABLE + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);");
		db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, "
				+ "reason TEXT, time INTEGER, unread INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
