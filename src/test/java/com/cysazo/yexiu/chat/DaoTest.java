/*
 * Stores a contact and an invitation through the two database helpers and reads them back. It also
 * checks deletion of the contact and the invitation's unread count before and after marking all
 * read.
 */
package com.cysazo.yexiu.chat;

import com.cysazo.yexiu.chat.db.InviteMessgeDao;
import com.cysazo.yexiu.chat.db.UserDao;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Test
	public void userDaoKeepsContacts() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		EaseUser user = new EaseUser("7");
		user.setNick("Ann");
		user.setAvatar("http://img/a.png");
		dao.saveContactList(Collections.singletonList(user));
		// A second helper instance reads the row back, so the values come from storage and not
		// from the first object. The map is keyed by the user name.
		EaseUser kept = new UserDao(RuntimeEnvironment.getApplication()).getContactList().get("7");
		assertEquals("Ann", kept.getNick());
		assertEquals("http://img/a.png", kept.getAvatar());
		dao.deleteContact("7");
		assertEquals(0, dao.getContactList().size());
	}

	@Test
	public void inviteDaoKeepsInvitations() {
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		InviteMessgeDao.InviteMessage message = new InviteMessgeDao.InviteMessage();
		message.from = "8";
		message.reason = "hi";
		message.time = 1000L;
		dao.saveMessage(message);
		// A freshly saved invitation counts as unread.
		assertEquals(1, dao.getUnreadMessagesCount());
		assertEquals("hi", dao.getMessagesList().get(0).reason);
		dao.markAllRead();
		assertEquals(0, dao.getUnreadMessagesCount());
		assertEquals("8", dao.getMessagesList().get(0).from);
	}
}
