/*
 * Stores and reads contact invitations in the invitation table of the chat database that
 * ChatDbOpenHelper opens. saveMessage keeps one row per sender by first deleting any earlier row
 * for that sender. getMessagesList reads the rows sorted by time, newest first.
 * getUnreadMessagesCount and markAllRead track the unread flag, which is 1 on insert and 0 once
 * marked.
 */
package com.cysazo.yexiu.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact invitations kept in yexiu_chat.db: who asked, the reason given, when, and whether
 * the invitation was seen.
 */
public class InviteMessgeDao {

	/**
	 * Carries only sender, reason and time; the unread flag and the row id stay in the table.
	 */
	public static class InviteMessage {
		public String from;
		public String reason;
		public long time;
	}

	private ChatDbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = ChatDbOpenHelper.getInstance(context);
	}

	/** Saves an invitation as unseen; a newer one from the same user replaces the older. */
	public void saveMessage(InviteMessage message) {
		// Deleting first makes a repeated invitation replace the old row instead of adding a
		// second one.
		deleteMessage(message.from);
		ContentValues values = new ContentValues();
		values.put("username", message.from);
		values.put("reason", message.reason);
		values.put("time", message.time);
		values.put("unread", 1);
		dbHelper.getWritableDatabase().insert(ChatDbOpenHelper.INVITE_TABLE, null, values);
	}

	/** The invitations, newest first. */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query(ChatDbOpenHelper.INVITE_TABLE,
				new String[]{"username", "reason", "time"}, null, null, null, null, "time DESC");
		// Columns are read by index, in the projection's order: username, reason, time.
		while (cursor.moveToNext()) {
			InviteMessage message = new InviteMessage();
			message.from = cursor.getString(0);
			message.reason = cursor.getString(1);
			message.time = cursor.getLong(2);
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	public int getUnreadMessagesCount() {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM "
				+ ChatDbOpenHelper.INVITE_TABLE + " WHERE unread = ?", new String[]{"1"});
		// COUNT(*) yields one row; if no row comes back, the count falls back to 0.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	public void markAllRead() {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		// A null where clause clears the unread flag on every row.
		dbHelper.getWritableDatabase().update(ChatDbOpenHelper.INVITE_TABLE, values, null, null);
	}

	public void deleteMessage(String from) {
		dbHelper.getWritableDatabase().delete(ChatDbOpenHelper.INVITE_TABLE, "username = ?",
				new String[]{from});
	}
}
