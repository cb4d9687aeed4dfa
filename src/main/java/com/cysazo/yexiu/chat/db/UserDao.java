/*
 * Reads and writes chat contacts in the users table of the chat database, with username as the
 * primary key. Writes use replace, so saving a username that already exists overwrites its nick
 * and avatar. getContactList returns every row as a map from username to user, which callers use
 * to look up nicks.
 */
package com.cysazo.yexiu.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat contacts kept in yexiu_chat.db: user name (the app's user id), nick and avatar URL.
 */
public class UserDao {

	private ChatDbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = ChatDbOpenHelper.getInstance(context);
	}

	/** Saves the users, replacing the rows of the same user names. */
	public void saveContactList(List<EaseUser> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// saveContact gets the same database object from the helper, so its writes run inside this
		// transaction and an exception rolls back the whole list.
		db.beginTransaction();
		try {
			for (EaseUser user : contactList) {
				saveContact(user);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveContact(EaseUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		// replace removes any row with the same username and inserts this one, so a null nick or
		// avatar overwrites the stored value.
		dbHelper.getWritableDatabase().replace(ChatDbOpenHelper.USER_TABLE, null, values);
	}

	public Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> users = new HashMap<String, EaseUser>();
		Cursor cursor = dbHelper.getReadableDatabase().query(ChatDbOpenHelper.USER_TABLE,
				new String[]{"username", "nick", "avatar"}, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			EaseUser user = new EaseUser(cursor.getString(0));
			user.setNick(cursor.getString(1));
			user.setAvatar(cursor.getString(2));
			// Usernames are unique in the table, so no map entry is overwritten while reading.
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	public void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(ChatDbOpenHelper.USER_TABLE, "username = ?",
				new String[]{username});
	}
}
