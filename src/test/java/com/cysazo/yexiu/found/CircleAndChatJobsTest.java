/*
 * Logs users in through the rule's static helpers and drives circle, chat, group, setting and gift
 * screens by clicks, following each started activity with next. Each result is checked twice: on
 * screen and in the tables of the server the rule holds. Conditions handed to until cover work
 * that finishes after a click. Home's message tab and the contacts screen come from small helpers
 * at the end, and circle and shop screens come from FoundJobsTest.open.
 */
package com.cysazo.yexiu.found;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.chat.ui.ChatActivity;
import com.cysazo.yexiu.chat.ui.GroupsActivity;
import com.cysazo.yexiu.chat.ui.NewGroupActivity;
import com.cysazo.yexiu.chat.ui.PublicGroupsActivity;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.fragment.message.MyFollow;
import com.cysazo.yexiu.mine.MessageSetting;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.mine.Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Circle detail and messages, chat with a person, groups, message setting, demands and a returned gift. */
@RunWith(RobolectricTestRunner.class)
public class CircleAndChatJobsTest {
	/**
	 * The instance reaches has and app.server directly, so table checks read the same server the
	 * screens talked to.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void circleDetailPraisesOnAndOffCommentsAndReports() {
		login("13800000003", "yexiu888");
		CircleActivity circles = FoundJobsTest.open(CircleActivity.class, R.id.ll_circle);
		ListView list = circles.findViewById(R.id.recy_join_person);
		until(() -> circle(list) > 0);
		// Clicks by position with no view. The until above keeps circle from returning -1 here.
		list.performItemClick(null, circle(list), 0);
		CircleDetial detail = next(circles, CircleDetial.class);
		assertEquals("1", detail.getIntent().getStringExtra("id"));
		until(() -> shows(detail, "周野"));
		detail.findViewById(R.id.ll_circle_praise).performClick();
		// The first praise adds user 1003's row and the count goes from 1 to 2. The second click
		// removes the row and the count falls back to 1.
		until(() -> has(app, "circlepraises", "circle_id", 1, "user_id", 1003));
		assertEquals("2", text(detail, R.id.txt_circle_praise));
		detail.findViewById(R.id.ll_circle_praise).performClick();
		until(() -> !has(app, "circlepraises", "circle_id", 1, "user_id", 1003));
		assertEquals("1", text(detail, R.id.txt_circle_praise));

		detail.findViewById(R.id.txt_circle_comment).performClick();
		comment("真美");
		until(() -> has(app, "circlecomments", "circle_id", 1, "user_id", 1003, "detail", "真美"));
		assertEquals("2", text(detail, R.id.txt_circle_comment));

		detail.findViewById(R.id.img_report).performClick();
		((ListView) popup().findViewById(R.id.list_class)).performItemClick(null, 1, 1);
		until(() -> has(app, "reports", "user_id", 1003, "kvalue", 1, "detail", "色情低俗"));
		until(() -> find(popup(), "举报成功") != null);
		// The list takes the new comment.
		returnTo(circles, detail);
		// After returning from the detail, the list's own row object carries the new comment count
		// and, last in its list, the new comment.
		Bean_CircleList.CircleList one = (Bean_CircleList.CircleList) list.getItemAtPosition(circle(list));
		assertEquals(2, one.comment_count);
		assertEquals("真美", one.commentlist.get(one.commentlist.size() - 1).detail);
	}

	@Test
	public void foundBadgeOpensCircleMessagesAndTheirCircle() {
		login("13800000001", "123456");
		Home home = open(Home.class);
		home.findViewById(R.id.rel_found).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// User 1001 starts with two unread circle items, shown as 2 on both found badges.
		until(() -> "2".equals(text(home, R.id.txt_red_point)) && "2".equals(text(home, R.id.txt_found_red)));
		home.findViewById(R.id.ll_circle).performClick();
		CircleActivity circles = next(home, CircleActivity.class);
		until(() -> shows(circles, "2条新消息"));
		circles.findViewById(R.id.ll_top_nofity).performClick();
		CircleMsgList messages = next(circles, CircleMsgList.class);
		row(messages, "Amy");
		// Tapping the message opens the detail of circle 2 and marks comment 1 and praise 1 read
		// on the server.
		row(messages, "拍得真好").performClick();
		assertEquals("2", started(messages, CircleDetial.class).getStringExtra("id"));
		assertTrue(has(app, "circlecomments", "id", 1, "read", true) && has(app, "circlepraises", "id", 1, "read", true));
		// Read: Home's found counts go.
		returnTo(home, circles);
		// Both badges must be GONE after returning, not merely show zero.
		assertEquals(View.GONE, home.findViewById(R.id.txt_found_red).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.txt_red_point).getVisibility());
	}

	@Test
	public void chatFromAContactsPageShowsInTheConversationList() {
		// The controller is kept so the tab can later be cycled through pause and resume.
		ActivityController<Home> tab = messageTab("13800000001", "123456");
		ContactsNewActivity contacts = contacts(tab.get());
		row(contacts, "周野").performClick();
		PersonalPage page = next(contacts, PersonalPage.class);
		page.findViewById(R.id.tv_send_message).performClick();
		ChatActivity chat = next(page, ChatActivity.class);
		// The chat targets the contact's user id, 1002, which the conversation row later passes
		// back as userId.
		assertEquals("1002", chat.getToChatUsername());
		type(chat, R.id.et_chat_input, "今晚湖边见");
		chat.findViewById(R.id.btn_chat_send).performClick();
		row(chat, "今晚湖边见");
		// Cycles the kept Home through pause and resume before its list is searched for the sent
		// text.
		tab.pause().resume();
		pick(tab.get(), "今晚湖边见");
		assertEquals("1002", started(tab.get(), ChatActivity.class).getStringExtra("userId"));
		assertTrue(shows(tab.get(), "周野"));
	}

	@Test
	public void messagesReachTheAccountTheyAreSentTo() {
		ActivityController<Home> tab = messageTab("13800000002", "abc123");
		MyFollow mine = open(MyFollow.class);
		row(mine, "Amy").performClick();
		PersonalPage page = next(mine, PersonalPage.class);
		page.findViewById(R.id.tv_send_message).performClick();
		ChatActivity chat = next(page, ChatActivity.class);
		for (String text : new String[]{"在吗", "周六一起去看展"}) {
			type(chat, R.id.et_chat_input, text);
			chat.findViewById(R.id.btn_chat_send).performClick();
		}
		Setting setting = open(Setting.class);
		// User 1002 logs out while the first Home stays open. The next login switches this device
		// to user 1003.
		setting.findViewById(R.id.btn_logout).performClick();
		until(setting::isFinishing);
		// Amy signs in on this device while Home is open: its message listener takes the two.
		login("13800000003", "yexiu888");
		// Both messages count as unread but form one conversation, whose row shows the sender's
		// name with the count in brackets.
		assertEquals("2", text(tab.get(), R.id.txt_msg_red));
		ListView list = tab.get().findViewById(R.id.list_chat);
		assertEquals(1, list.getCount());
		pick(tab.get(), "周野 (2)");
		chat = next(tab.get(), ChatActivity.class);
		for (String text : new String[]{"在吗", "周六一起去看展"}) {
			// Masking with the horizontal mask drops the vertical bits, so only the left alignment
			// of received messages is compared.
			assertEquals(Gravity.LEFT, find(chat.getWindow().getDecorView(), text).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		}
	}

	@Test
	public void groupMadeFromContactsIsListedAndAnotherJoinsIt() {
		ContactsNewActivity contacts = contacts(messageTab("13800000001", "123456").get());
		RecyclerView list = contacts.findViewById(R.id.lv_content);
		until(() -> list.getAdapter().getItemCount() > 1);
		// The wait above asks for more than one row before row 0's my-group entry is clicked.
		row(list, 0).findViewById(R.id.fl_my_group).performClick();
		// Started from the recorded intent and kept as a controller, so pause and resume below can
		// relist the groups after creation.
		ActivityController<GroupsActivity> groups = Robolectric.buildActivity(GroupsActivity.class, started(contacts, GroupsActivity.class)).setup();
		groups.get().findViewById(R.id.txt_right).performClick();
		NewGroupActivity create = next(groups.get(), NewGroupActivity.class);
		type(create, R.id.et_group_name, "周末徒步");
		create.findViewById(R.id.txt_right).performClick();
		// Saving the name finishes the create screen at once, before any wait.
		assertTrue(create.isFinishing());
		groups.pause().resume();
		row(groups.get(), "周末徒步");

		Home other = messageTab("13800000002", "abc123").get();
		other.findViewById(R.id.img_add_friend).performClick();
		((ListView) popup().findViewById(R.id.list_class)).performItemClick(null, 1, 1);
		PublicGroupsActivity pub = next(other, PublicGroupsActivity.class);
		pick(pub, "周末徒步");
		toast("已加入周末徒步");
		// A fresh GroupsActivity for the joining account must list the group too.
		row(open(GroupsActivity.class), "周末徒步");
	}

	@Test
	public void messageSettingKeepsItsSwitches() {
		login("13800000001", "123456");
		Setting setting = open(Setting.class);
		setting.findViewById(R.id.ll_msg_notify).performClick();
		SwitchCompat sound = next(setting, MessageSetting.class).findViewById(R.id.switch_sound);
		assertTrue(sound.isChecked());
		// One click turns sound off. The reopened screen shows it off while notify stays on, so
		// the choice outlives the screen.
		sound.performClick();
		setting.findViewById(R.id.ll_msg_notify).performClick();
		MessageSetting again = next(setting, MessageSetting.class);
		assertFalse(((SwitchCompat) again.findViewById(R.id.switch_sound)).isChecked());
		assertTrue(((SwitchCompat) again.findViewById(R.id.switch_notify)).isChecked());
	}

	@Test
	public void askedGiftIsRejectedAndAReceivedGiftReturned() {
		login("13800000001", "123456");
		VirtualShop shop = FoundJobsTest.open(VirtualShop.class, R.id.ll_shop);
		shop.findViewById(R.id.img_my_goods).performClick();
		MyGoods mine = next(shop, MyGoods.class);
		// Tab 4 holds what friends asked of user 1001. Rejecting the single demand empties the
		// demands table without creating a gift to user 1003.
		RecyclerView asked = FoundJobsTest.tab(mine, 4, AskForGoodsFragment.class);
		rows(asked, 1);
		row(asked, 0).performLongClick();
		popup().findViewById(R.id.txt_delete).performClick();
		until(() -> app.server.table("demands").isEmpty());
		assertFalse(has(app, "gifts", "donor_id", 1001, "user_id", 1003));

		RecyclerView received = FoundJobsTest.tab(mine, 0, ReceiveGoodsFragment.class);
		rows(received, 1);
		row(received, 0).performClick();
		MyGoodsDetial gift = next(mine, MyGoodsDetial.class);
		RecyclerView senders = gift.findViewById(R.id.recy_load_more);
		rows(senders, 1);
		row(senders, 0).findViewById(R.id.txt_send_more).performClick();
		SelectGoods select = next(gift, SelectGoods.class);
		RecyclerView goods = select.findViewById(R.id.recy_load_more);
		rows(goods, 2);
		// Row 1 of the goods list must arrive at user 1002 as product 3, quantity 1.
		row(goods, 1).performClick();
		popup().findViewById(R.id.btn_pop_askfor).performClick();
		assertTrue(select.isFinishing());
		// The gift check waits only after the selection screen's result is handed back to the
		// detail screen.
		returnTo(gift, select);
		until(() -> has(app, "gifts", "donor_id", 1001, "user_id", 1002, "product_id", 3, "quantity", 1));
	}

	/** Home's message tab of the user, kept with its controller. */
	private static ActivityController<Home> messageTab(String phone, String password) {
		// Logs in first so Home is built for that user. The idle runs the tab switch before the
		// controller is returned.
		login(phone, password);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		home.get().findViewById(R.id.rel_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static ContactsNewActivity contacts(Home home) {
		// The contacts icon sits on the message tab, so callers pass a Home from messageTab.
		home.findViewById(R.id.img_contact).performClick();
		return next(home, ContactsNewActivity.class);
	}

	/** The list position of circle 1, or -1. */
	private static int circle(ListView list) {
		// Scans every position, headers included, so the index is the one performItemClick and
		// getItemAtPosition expect.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Bean_CircleList.CircleList && "1".equals(((Bean_CircleList.CircleList) list.getItemAtPosition(i)).id)) {
				return i;
			}
		}
		return -1;
	}

	/** Types into the comment popup and sends. */
	private static void comment(String text) {
		((EditText) popup().findViewById(R.id.edt_replay_content)).setText(text);
		popup().findViewById(R.id.btn_send).performClick();
	}

	/** Taps the ListView row that shows the text. */
	private static void pick(Activity screen, String text) {
		// The matched row must be a direct child of a ListView for these casts. Its position comes
		// from the list itself.
		View v = row(screen, text);
		((ListView) v.getParent()).performItemClick(v, ((ListView) v.getParent()).getPositionForView(v), 0);
	}
}
