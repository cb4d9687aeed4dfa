/*
 * Drives the message tab and the follow-list screens under Robolectric against the AppServer rule,
 * checking both what the screens show and what the server stored. Most tests log in as
 * 13800000001, the account the follows checks treat as user 1001. Each test opens a screen, clicks
 * through rows and popups, and checks every result that comes from a request through until rather
 * than at once. The follows helper reads the server's follows table directly, so a check can prove
 * the relation was stored and not only that a list changed.
 */
package com.cysazo.yexiu.fragment;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.fragment.message.AddFollow;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.fragment.message.FollowMe;
import com.cysazo.yexiu.fragment.message.GoodsMessage;
import com.cysazo.yexiu.fragment.message.MyFollow;
import com.cysazo.yexiu.fragment.message.PartyNotify;
import com.cysazo.yexiu.fragment.message.SystemNotify;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.show.ThemePartyDetial;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The jobs of the message tab and the follow lists, each started where a logged-in user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * JUnit builds a new instance of the test class for each test method, so each test gets its
	 * own AppServer; the table checks read its server field.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void systemMessageIsListedAndDeleted() {
		Home home = messageTab();
		// The system-notify flag has to be set before the message row is clicked, because the test
		// then asserts that the click clears it.
		until(() -> AppPrefrence.getSystemNotify(home));
		((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
		// Idling the main looper runs the work posted by the tab change, so the next findViewById
		// can reach ll_system_msg.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.ll_system_msg).performClick();
		// The click clears the flag right away, so this is asserted without waiting.
		assertFalse(AppPrefrence.getSystemNotify(home));
		SystemNotify notify = next(home, SystemNotify.class);
		String welcome = "欢迎来到夜秀，完善资料让更多人认识你。";
		// A long click on the row's fl_system_msg opens the popup that holds txt_delete.
		row(notify, welcome).findViewById(R.id.fl_system_msg).performLongClick();
		popup().findViewById(R.id.txt_delete).performClick();
		// The server row with id 1 must leave the messages table first; only then is the welcome
		// text checked as gone from the list.
		until(() -> app.server.table("messages").stream().noneMatch(m -> m.get("id").getAsInt() == 1));
		until(() -> !shows(notify, welcome));
	}

	@Test
	public void searchedPersonIsFollowed() {
		Home home = messageTab();
		home.findViewById(R.id.img_add_friend).performClick();
		((ListView) popup().findViewById(R.id.list_class)).performItemClick(null, 0, 0);
		AddFollow add = next(home, AddFollow.class);
		type(add, R.id.edt_search_person, "Amy");
		add.findViewById(R.id.btn_search).performClick();
		// Moves the main looper's clock 100 ms ahead, which runs anything the search posted with a
		// delay up to that point before the result row is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		row(add, "Amy").findViewById(R.id.ll_follow).performClick();
		// Once the click reaches the server, 1001 follows 1003; the person then drops out of the
		// search results and appears in MyFollow.
		until(() -> follows(app, 1001, 1003));
		until(() -> !shows(add, "Amy"));
		// The row is looked up and not used; the lookup is the check that MyFollow now lists the
		// person just followed.
		row(open(MyFollow.class), "Amy");
	}

	@Test
	public void contactOpensThenIsUnfollowed() {
		Home home = messageTab();
		home.findViewById(R.id.img_contact).performClick();
		ContactsNewActivity contacts = next(home, ContactsNewActivity.class);
		row(contacts, "周野").performClick();
		// A plain click on a contact starts PersonalPage with that contact's id as the user_id
		// extra, here 1002.
		assertEquals("1002", started(contacts, PersonalPage.class).getStringExtra("user_id"));
		row(contacts, "周野").performLongClick();
		popup().findViewById(R.id.txt_delete).performClick();
		until(() -> !shows(contacts, "周野"));
		// Asserted without waiting: the test expects the follow pair to be gone from the server by
		// the time the list stops showing the contact.
		assertFalse(follows(app, 1001, 1002));
	}

	@Test
	public void contactsAreFreeAgainAfterAProfile() {
		Home home = messageTab();
		home.findViewById(R.id.img_contact).performClick();
		// The contacts screen is built from the intent Home started, through a controller, so the
		// test can drive its lifecycle below.
		ActivityController<ContactsNewActivity> contacts = Robolectric.buildActivity(ContactsNewActivity.class, started(home, ContactsNewActivity.class)).setup();
		row(contacts.get(), "周野").performClick();
		started(contacts.get(), PersonalPage.class);
		// Pausing and resuming, with window focus lost and then regained, is the path back from
		// PersonalPage; after it, no popup window may still be showing over the list.
		contacts.pause().windowFocusChanged(false).resume().windowFocusChanged(true);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void followerIsFollowedBack() {
		// This test goes straight to FollowMe without Home; as user 1001 it follows back user
		// 1003.
		login("13800000001", "123456");
		FollowMe followers = open(FollowMe.class);
		row(followers, "Amy").findViewById(R.id.ll_follow).performClick();
		until(() -> follows(app, 1001, 1003));
		until(() -> find(popup(), "你们已成为好友!") != null);
	}

	@Test
	public void twoFollowsAreCancelledOneAfterTheOther() {
		login("13800000002", "abc123");
		MyFollow mine = open(MyFollow.class);
		// The second row is looked up first, so both rows are known to be listed before the first
		// unfollow changes the list.
		row(mine, "林夏");
		row(mine, "Amy").findViewById(R.id.ll_follow).performClick();
		until(() -> !shows(mine, "Amy"));
		// The second unfollow is clicked only after the first row is gone, which is the case of
		// two cancels in a row on the same list.
		row(mine, "林夏").findViewById(R.id.ll_follow).performClick();
		until(() -> !follows(app, 1002, 1001) && !follows(app, 1002, 1003));
		until(() -> !shows(mine, "林夏"));
	}

	@Test
	public void unfollowedOnTheirPageLeavesMyFollowThenFollowedAgain() {
		login("13800000001", "123456");
		MyFollow mine = open(MyFollow.class);
		row(mine, "周野").performClick();
		PersonalPage page = next(mine, PersonalPage.class);
		TextView follow = (TextView) page.findViewById(R.id.tv_pay_attention);
		// Waiting for this text proves the page has loaded the follow state before the click; the
		// other text at the next wait shows the unfollow took effect.
		until(() -> "取消关注".equals(follow.getText().toString()));
		follow.performClick();
		until(() -> "加关注".equals(follow.getText().toString()));
		assertFalse(follows(app, 1001, 1002));
		// Back on MyFollow, the unfollowed person must leave the list.
		returnTo(mine, page);
		until(() -> !shows(mine, "周野"));
		// The page left behind still has a working button: clicking it follows again on the server
		// and restores the text.
		follow.performClick();
		until(() -> follows(app, 1001, 1002) && "取消关注".equals(follow.getText().toString()));
	}

	@Test
	public void partyMessageOpensItsParty() {
		login("13800000001", "123456");
		PartyNotify party = open(PartyNotify.class);
		// The popup's txt_send on a party message must start ThemePartyDetial with the party's id,
		// here "1".
		row(party, "您已成功报名「夏夜电音趴」，入场码 80010001").findViewById(R.id.fl_system_msg).performClick();
		popup().findViewById(R.id.txt_send).performClick();
		assertEquals("1", started(party, ThemePartyDetial.class).getStringExtra("id"));
	}

	@Test
	public void giftMessageAsksTheGiverAgain() {
		login("13800000001", "123456");
		GoodsMessage goods = open(GoodsMessage.class);
		row(goods, "周野送给你 2 个玫瑰").findViewById(R.id.fl_system_msg).performClick();
		popup().findViewById(R.id.txt_send).performClick();
		// The table held one demand before the click, so the new request is the second row, at
		// index 1.
		until(() -> app.server.table("demands").size() == 2);
		JsonObject ask = app.server.table("demands").get(1);
		// The donor and the quantity are taken from the gift message: 1002 gave 2 of the item.
		assertEquals(1002, ask.get("donor_id").getAsInt());
		assertEquals(2, ask.get("quantity").getAsInt());
		until(() -> find(popup(), "已告知对方") != null);
	}

	/** Home's message tab, as a logged-in user opens it. */
	private static Home messageTab() {
		login("13800000001", "123456");
		Home home = open(Home.class);
		// rel_msg switches Home to the message tab; idling lets the tab's views come up before
		// callers search them.
		home.findViewById(R.id.rel_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Scans the whole follows table on each call and compares user_id and friend_id as ints;
	 * duplicate rows for the same pair still count as a single true.
	 */
	private static boolean follows(AppServer app, int user, int friend) {
		return app.server.table("follows").stream().anyMatch(f -> f.get("user_id").getAsInt() == user && f.get("friend_id").getAsInt() == friend);
	}
}
