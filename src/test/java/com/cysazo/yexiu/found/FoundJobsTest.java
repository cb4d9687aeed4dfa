/*
 * Walks the found tab's screens as logged-in users: circles, publishing, the virtual shop and my
 * goods, nearby people and the rank lists. Each screen is reached from a fresh Home through open,
 * and results between screens are handed back by hand with receiveResult. Outcomes are checked in
 * the rule's server tables and in freshly bound list rows. tab and open are package-visible for
 * CircleAndChatJobsTest.
 */
package com.cysazo.yexiu.found;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.mine.ChooseLabelNew;
import com.cysazo.yexiu.mine.PersonalPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FoundJobsTest {
	/**
	 * Its server's tables are read through has and app.server.table.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void circleListTakesAPraiseAndACommentAndMyCirclesDeletes() {
		login("13800000004", "pass2024");
		CircleActivity circles = open(CircleActivity.class, R.id.ll_circle);
		AdapterView<?> list = circles.findViewById(R.id.recy_join_person);
		// circleRow binds a new view for each lookup, so the praise and comment clicks act on
		// separately bound rows of circle 1.
		circleRow(list, "1").findViewById(R.id.ll_circle_praise).performClick();
		until(() -> has(app, "circlepraises", "circle_id", 1, "user_id", 1004));
		circleRow(list, "1").findViewById(R.id.txt_circle_comment).performClick();
		((EditText) popup().findViewById(R.id.edt_replay_content)).setText("风真好");
		popup().findViewById(R.id.btn_send).performClick();
		until(() -> has(app, "circlecomments", "circle_id", 1, "user_id", 1004, "detail", "风真好"));

		// My circles (the toolbar's menu) deletes 1004's own circle 4, and the list drops it.
		((Toolbar) circles.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.my_circle, 0);
		MyCircleActivity mine = next(circles, MyCircleActivity.class);
		circleRow(mine.findViewById(R.id.recy_circle), "4").findViewById(R.id.txt_delete).performClick();
		// The result intent must appear, and the server must no longer have circle 4.
		assertTrue(waitFor(() -> shadowOf(mine).getResultIntent() != null) && !has(app, "circles", "id", 4));
		// The list is checked only after this result reaches it.
		shadowOf(circles).receiveResult(mine.getIntent(), Activity.RESULT_OK, shadowOf(mine).getResultIntent());
		assertEquals(-1, find(list, c -> "4".equals(c.id)));
	}

	@Test
	public void publishACircleWithAPlaceAndAPhoto() throws Exception {
		login("13800000002", "abc123");
		CircleActivity circles = open(CircleActivity.class, R.id.ll_circle);
		circles.findViewById(R.id.img_publish).performClick();
		PublishCircle publish = next(circles, PublishCircle.class);
		type(publish, R.id.edt_publish, "周末的湖边");

		publish.findViewById(R.id.fl_select_point).performClick();
		SelectPoint select = next(publish, SelectPoint.class);
		// Runs queued work so the place screen can start its search before the list count is
		// awaited.
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> places = select.findViewById(R.id.list_point);
		until(() -> places.getCount() > 0);
		// The first place's name is kept, because the stored circle's address must equal it.
		String place = ((com.baidu.mapapi.search.core.PoiInfo) places.getAdapter().getItem(0)).name;
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		assertTrue(select.isFinishing());
		shadowOf(publish).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());

		((ViewGroup) publish.findViewById(R.id.pred_photo)).getChildAt(0).performClick();
		Intent photos = shadowOf(publish).getNextStartedActivity();
		shadowOf(publish).receiveResult(photos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", new ArrayList<>(List.of(png("lake.png")))));

		publish.findViewById(R.id.txt_right).performClick();
		// Each check first advances the main looper by 500 ms, so delayed posts can run. The loop
		// ends once the screen finishes.
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return publish.isFinishing();
		});
		assertTrue(has(app, "circles", "user_id", 1002, "detail", "周末的湖边", "address", place));
		// Exactly one picture is stored for the circle at the chosen place. get throws if no
		// circle has that address.
		assertEquals(1, app.server.table("circles").stream().filter(c -> place.equals(c.get("address").getAsString())).findFirst().get().getAsJsonArray("pics").size());
		shadowOf(circles).receiveResult(publish.getIntent(), Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		AdapterView<?> list = circles.findViewById(R.id.recy_join_person);
		until(() -> find(list, c -> "周末的湖边".equals(c.detail)) >= 0);
	}

	@Test
	public void virtualShopBuysAndGivesThenAClassCollectsAndAsks() {
		login("13800000001", "123456");
		VirtualShop shop = open(VirtualShop.class, R.id.ll_shop);
		// The balance starts at 800. Buying the 468 gift leaves 800 − 468 = 332, and the later
		// purchase at 9 leaves 332 − 9 = 323.
		until(() -> "800嗅豆".equals(text(shop, R.id.txt_account)));
		RecyclerView goods = shop.findViewById(R.id.list_shop);
		until(() -> goods.getAdapter().getItemCount() > 3);
		// The fourth hottest gift: 跑车 at 520 xiudou, 468 at her discount of 90, as listed.
		assertEquals("468嗅豆", text(row(goods, 3), R.id.txt_goods_price));
		row(goods, 3).findViewById(R.id.btn_buy).performClick();
		View pop = popup();
		assertEquals("跑车 468嗅豆", text(pop, R.id.txt_pop_name) + " " + text(pop, R.id.txt_pop_price));
		pop.findViewById(R.id.btn_pop_buy).performClick();
		until(() -> "332嗅豆".equals(text(shop, R.id.txt_account)));
		// The purchase is stored as a goods row of product 5 with count 1, so the fourth listed
		// gift is product 5.
		assertTrue(has(app, "goods", "user_id", 1001, "product_id", 5, "count", 1));

		// The same buy popup also sends the gift, and the friend picked in contacts must be the
		// recipient.
		pop.findViewById(R.id.btn_pop_send).performClick();
		String friend = friend(shop);
		until(() -> has(app, "gifts", "donor_id", 1001, "product_id", 5, "user_id", friend));

		// A class of gifts: collect one, then ask a friend for it.
		RecyclerView classes = shop.findViewById(R.id.recy_shop_class);
		rows(classes, 3);
		row(classes, 0).performClick();
		VirtualShopClassDetial flowers = next(shop, VirtualShopClassDetial.class);
		RecyclerView flower = flowers.findViewById(R.id.list_shop);
		rows(flower, 2);
		row(flower, 0).findViewById(R.id.btn_buy).performClick(); // 玫瑰: 9 at her discount
		popup().findViewById(R.id.btn_pop_buy).performClick();
		until(() -> "323嗅豆".equals(text(flowers, R.id.txt_account)));
		// Collecting stores typeclass 3 with kvalue 1 in collects, and asking for the same row
		// files a demand for product 1.
		row(flower, 0).findViewById(R.id.fl_collect).performClick();
		until(() -> has(app, "collects", "user_id", 1001, "typeclass", 3, "kvalue", 1));
		row(flower, 0).findViewById(R.id.btn_askfor).performClick();
		popup().findViewById(R.id.btn_pop_askfor).performClick();
		String asked = friend(flowers);
		until(() -> has(app, "demands", "user_id", 1001, "product_id", 1, "donor_id", asked));
	}

	/** The contacts screen the shop started: its first friend picked, confirmed and handed back. */
	private static String friend(Activity shop) {
		// The wait for more than one row and the tap on row 1 skip row 0. The confirm must finish
		// the screen before its result is forwarded.
		ContactsNewActivity contacts = next(shop, ContactsNewActivity.class);
		RecyclerView friends = contacts.findViewById(R.id.lv_content);
		until(() -> friends.getAdapter().getItemCount() > 1);
		row(friends, 1).performClick();
		popup().findViewById(R.id.txt_pop_askfor).performClick();
		assertTrue(contacts.isFinishing());
		shadowOf(shop).receiveResult(contacts.getIntent(), Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		// The picked friend's id comes back under the id extra and is compared with the server
		// rows.
		return shadowOf(contacts).getResultIntent().getStringExtra("id");
	}

	@Test
	public void myGoodsShowsGiftsDeletesOneAndGivesWhatAFriendAskedFor() {
		login("13800000001", "123456");
		VirtualShop shop = open(VirtualShop.class, R.id.ll_shop);
		shop.findViewById(R.id.img_my_goods).performClick();
		MyGoods mine = next(shop, MyGoods.class);
		RecyclerView received = tab(mine, 0, ReceiveGoodsFragment.class);
		rows(received, 1);
		row(received, 0).performClick();
		RecyclerView senders = next(mine, MyGoodsDetial.class).findViewById(R.id.recy_load_more);
		rows(senders, 1);
		// The long click goes to the received list again, after the detail screen has loaded its
		// senders.
		row(received, 0).performLongClick();
		popup().findViewById(R.id.txt_delete).performClick();
		// Deleting a received gift keeps gift 5001 on the server, flagged hide_to.
		until(() -> has(app, "gifts", "id", 5001, "hide_to", true));

		RecyclerView goods = tab(mine, 2, MyGoodsFragment.class);
		rows(goods, 2);
		RecyclerView asked = tab(mine, 4, AskForGoodsFragment.class);
		rows(asked, 1);
		// Sending what user 1003 asked for creates the gift and must leave the demands table
		// empty.
		row(asked, 0).findViewById(R.id.txt_send).performClick();
		until(() -> has(app, "gifts", "donor_id", 1001, "user_id", 1003, "product_id", 1));
		assertTrue(app.server.table("demands").isEmpty());
	}

	@Test
	public void aSentGiftIsSentAgainToItsRecipient() {
		login("13800000001", "123456");
		VirtualShop shop = open(VirtualShop.class, R.id.ll_shop);
		shop.findViewById(R.id.img_my_goods).performClick();
		MyGoods mine = next(shop, MyGoods.class);
		RecyclerView sent = tab(mine, 1, SendGoodsFragment.class);
		rows(sent, 1);
		// Sending again from the sent tab must reach the original recipient, user 1004.
		row(sent, 0).findViewById(R.id.txt_send_more).performClick();
		SelectGoods select = next(mine, SelectGoods.class);
		RecyclerView goods = select.findViewById(R.id.recy_load_more);
		rows(goods, 2);
		row(goods, 0).performClick();
		popup().findViewById(R.id.btn_pop_askfor).performClick();
		// The gift check waits only after the selection result reaches MyGoods.
		returnTo(mine, select);
		until(() -> has(app, "gifts", "donor_id", 1001, "user_id", 1004, "product_id", 1));
	}

	@Test
	public void nearbyPeopleFilteredBySexAndLabel() {
		login("13800000002", "abc123");
		NearbyPerson nearby = open(NearbyPerson.class, R.id.ll_nearby);
		RecyclerView people = nearby.findViewById(R.id.list_nearby);
		until(() -> people.getAdapter().getItemCount() >= 2);
		nearby.findViewById(R.id.txt_right).performClick();
		NearbyPersonSelect select = next(nearby, NearbyPersonSelect.class);
		// Men switched off.
		select.findViewById(R.id.switch_man).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		select.findViewById(R.id.fl_sign).performClick();
		ChooseLabelNew labels = next(select, ChooseLabelNew.class);
		RecyclerView all = labels.findViewById(R.id.recy_label);
		until(() -> all.getAdapter().getItemCount() > 0);
		assertEquals("爱旅行", text(row(all, 0), R.id.txt_label));
		row(all, 0).performClick();
		labels.findViewById(R.id.tv_save).performClick();
		assertTrue(labels.isFinishing());
		// The chosen labels go back to the filter screen through the result intent. The filter's
		// own result below carries no data.
		shadowOf(select).receiveResult(labels.getIntent(), Activity.RESULT_OK, shadowOf(labels).getResultIntent());
		select.findViewById(R.id.txt_right).performClick();
		assertTrue(select.isFinishing());
		shadowOf(nearby).receiveResult(select.getIntent(), Activity.RESULT_OK, null);
		rows(people, 1);
		assertEquals("林夏", text(row(people, 0), R.id.txt_user_name));
		// Filtering by a label must not change the user's stored lable value.
		assertTrue(has(app, "users", "id", 1002, "lable", "音乐,运动")); // her own labels stay
	}

	@Test
	public void nearbyPeopleOfEitherChosenSign() {
		login("13800000002", "abc123");
		NearbyPerson nearby = open(NearbyPerson.class, R.id.ll_nearby);
		RecyclerView people = nearby.findViewById(R.id.list_nearby);
		rows(people, 3);
		nearby.findViewById(R.id.txt_right).performClick();
		NearbyPersonSelect select = next(nearby, NearbyPersonSelect.class);
		AdapterView<?> signs = select.findViewById(R.id.grid_star);
		// Grid positions are 0-based, so 2 and 9 are the third and tenth signs. Choosing both
		// narrows three people to two.
		click(signs, 2); // 双子座: 林夏
		click(signs, 9); // 魔蝎座: 陈默
		select.findViewById(R.id.txt_right).performClick();
		shadowOf(nearby).receiveResult(select.getIntent(), Activity.RESULT_OK, null);
		rows(people, 2);
	}

	@Test
	public void rankListsShowThisMonthsCharmAndWorthyTops() {
		// Each rank list's first month row must show the expected name and open the page of that
		// user id.
		assertEquals("Amy", monthTop(open(CharmRankList.class, R.id.ll_charm), "1003"));
		assertEquals("陈默", monthTop(open(WorthyRankList.class, R.id.ll_worthy), "1004"));
	}

	@Test
	public void rankMonthTabsStayMonthsWhenTheScreenIsRecreated() {
		for (Class<? extends FragmentActivity> ranks : Arrays.asList(CharmRankList.class, WorthyRankList.class)) {
			ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(ranks).setup();
			// Recreated right after setup. The first group must still show the month label once
			// the restored fragment's list fills.
			screen.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			ExpandableListView list = screen.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.expandlist);
			until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
			assertEquals("月", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.txt_date_type));
		}
	}

	/** The name atop the newest month's list, opened group of the month tab; its row opens the user's page. */
	private static String monthTop(FragmentActivity ranks, String user) {
		// Idles so the first fragment has its view. The wait then needs a group with at least one
		// child.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = ranks.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.expandlist);
		until(() -> list.getExpandableListAdapter().getGroupCount() > 0 && list.getExpandableListAdapter().getChildrenCount(0) > 0);
		View top = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// Flat position 1 is the first child when group 0 is expanded, since group 0's header
		// takes position 0.
		list.performItemClick(top, 1, 0);
		assertEquals(user, next(ranks, PersonalPage.class).getIntent().getStringExtra("user_id"));
		return text(top, R.id.txt_user_name);
	}

	/** MyGoods' tab at that index, selected, and the list of its page. */
	static RecyclerView tab(MyGoods mine, int index, Class<? extends Fragment> page) {
		((TabLayout) mine.findViewById(R.id.tablayout)).getTabAt(index).select();
		// Idling lets the selected page's fragment attach before the fragment list is searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f.getView().findViewById(R.id.recy_load_more);
			}
		}
		// No fragment of that class means the tab did not show the page.
		throw new AssertionError("no page " + page);
	}

	/** The row of the circle with that id, bound afresh. */
	private static View circleRow(AdapterView<?> list, String id) {
		// Waits for the circle, then binds a new view at its position with no recycled view.
		until(() -> find(list, c -> id.equals(c.id)) >= 0);
		return list.getAdapter().getView(find(list, c -> id.equals(c.id)), null, list);
	}

	/** The position of the first circle that matches (rows sit under the list's headers), or -1. */
	private static int find(AdapterView<?> list, Predicate<Bean_CircleList.CircleList> match) {
		// Counts come from the adapter, so header items are included and the returned index suits
		// getView and performItemClick on the same list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Bean_CircleList.CircleList && match.test((Bean_CircleList.CircleList) item)) {
				return i;
			}
		}
		return -1;
	}

	/** Home's found tab, then the entry that opens the screen. */
	static <T extends Activity> T open(Class<T> screen, int entry) {
		// A new Home on every call. entry is the view id on the found tab that starts the wanted
		// screen.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.rel_found).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(entry).performClick();
		return next(home, screen);
	}
}
