/*
 * Exercises the search tab's screens end to end under Robolectric against the AppServer rule. Each
 * test signs in as a seeded user, reaches Home's search tab, opens shops, footprints or category
 * lists by clicking views, and then checks both the views and the server's tables. The helpers
 * home, seller and searchMain build that navigation. Screens fill asynchronously, so each check
 * polls with until. Users 1002 and 1004 and store 1 come from seeded data that the counts below
 * rely on.
 */
package com.cysazo.yexiu.search;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SearchHsitory;
import com.cysazo.yexiu.untils.AppPrefrence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Each test gets a new rule instance, and the footprint and follower counts below assume the
	 * seeded starting rows.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void searchShowsShopsAndKeepsHistoryOnTheServer() {
		login("13800000002", "abc123");
		SearchMain main = searchMain();
		AdapterView<?> hot = main.findViewById(R.id.grid_hot);
		until(() -> hot.getCount() > 0);
		// The hot-search grid fills from the server, and its first entry is expected to be 酒吧.
		assertEquals("酒吧", ((Bean_SearchHsitory.History) hot.getAdapter().getItem(0)).code);
		type(main, R.id.edt_search, "星");
		main.findViewById(R.id.btn_search).performClick();
		// Advances the main looper 200 ms after the search click, so delayed work posted by the
		// search runs before the results are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RecyclerView results = main.findViewById(R.id.recy_load_more);
		rows(results, 2);
		row(results, 0).performClick();
		SellerDtail seller = next(main, SellerDtail.class);
		until(() -> "星河酒吧【酒吧】".equals(text(seller, R.id.tv_seller_name)));

		// Opened again, the history comes from the server; clearing it clears it there.
		SearchMain again = searchMain();
		AdapterView<?> history = again.findViewById(R.id.list_history);
		until(() -> history.getCount() == 1);
		assertEquals("星", ((Bean_SearchHsitory.History) history.getAdapter().getItem(0)).code);
		again.findViewById(R.id.txt_clear_history).performClick();
		// Clearing must reach the server: the test waits until the searches table is empty.
		until(() -> app.server.table("searches").isEmpty());
	}

	@Test
	public void sellerDetailPicksTheVipCouponAndFollowsTheShop() {
		login("13800000004", "pass2024");
		SellerDtail seller = seller();
		// Tapping ll_right raises a dialog whose pickup button opens PickupRight.
		seller.findViewById(R.id.ll_right).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pickup).performClick();
		until(() -> shadowOf(seller).peekNextStartedActivity() != null);
		// The ticket code handed to PickupRight must match a usercoupons row for user 1004 and
		// coupon 1, which ties the screen to the stored coupon.
		assertTrue(has(app, "usercoupons", "user_id", 1004, "coupon_id", 1, "code", next(seller, PickupRight.class).getIntent().getStringExtra("ticketCode")));
		seller.findViewById(R.id.iv_store).performClick();
		// Tapping iv_store must store a collect row for store 1, with typeclass 1 and kvalue 1.
		until(() -> has(app, "collects", "user_id", 1004, "typeclass", 1, "kvalue", 1));
		seller.findViewById(R.id.ll_come).performClick();
		RecyclerView people = next(seller, ComePerson.class).findViewById(R.id.recy_join_person);
		// 1002 and 1003 came before; opening the detail counts 1004 too.
		rows(people, 3);
	}

	@Test
	public void leaveAFootprintThenItIsCounted() {
		login("13800000002", "abc123");
		SellerDtail seller = seller();
		// Store 1 starts with 2 footprints in the seeded data.
		assertEquals("2", text(seller, R.id.tv_footprint_number));
		seller.findViewById(R.id.ll_leave_footprint).performClick();
		LeaveFootPrint page = next(seller, LeaveFootPrint.class);
		page.findViewById(R.id.btn_commit).performClick();
		// Committing an empty footprint is refused with a toast, and the page stays open.
		assertEquals("脚印内容不能为空哦", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edt_comment, "今晚的乐队很棒");
		page.findViewById(R.id.btn_commit).performClick();
		until(page::isFinishing);
		// Hands the finished page's result back to the seller, whose count must then move from 2
		// to 3.
		shadowOf(seller).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals("3", text(seller, R.id.tv_footprint_number));
		assertTrue(has(app, "storecomments", "user_id", 1002, "store_id", 1, "content", "今晚的乐队很棒"));
		AdapterView<?> prints = seller().findViewById(R.id.lv_footprint); // opened again: the newest on top
		until(() -> prints.getCount() == 3);
		// Row 0 holds the newest footprint, so it must show the text just typed.
		assertEquals("今晚的乐队很棒", text(prints.getAdapter().getView(0, null, prints), R.id.tv_content));
	}

	@Test
	public void footprintDetailTakesALikeAndAReplyFromTheViewer() {
		login("13800000004", "pass2024");
		SellerDtail seller = seller();
		seller.findViewById(R.id.ll_foot_print).performClick();
		FootPrintList list = next(seller, FootPrintList.class);
		AdapterView<?> rows = list.findViewById(R.id.lv_care_business);
		until(() -> rows.getAdapter().getCount() > 3);
		// Row 1, under the list's header: the newest footprint, by 1002.
		click(rows, 1);
		FootPrintDetail detail = next(list, FootPrintDetail.class);
		until(() -> "精酿不错，就是人有点多".equals(text(detail, R.id.tv_content)));
		detail.findViewById(R.id.iv_click_like).performClick();
		// The like count moves from 0 to 1 once the server accepts the like, and a commentzans row
		// for user 1004 on comment 2 must exist.
		until(() -> "1".equals(text(detail, R.id.tv_like_number)));
		assertTrue(has(app, "commentzans", "user_id", 1004, "comment_id", 2));
		detail.findViewById(R.id.iv_leave_message).performClick();
		((EditText) popup().findViewById(R.id.et_comment_content)).setText("同意");
		popup().findViewById(R.id.tv_send).performClick();
		until(() -> "1".equals(text(detail, R.id.tv_message_number)));
		assertTrue(has(app, "commentreplies", "user_id", 1004, "comment_id", 2, "content", "同意"));
	}

	@Test
	public void aFootprintLikedInTheListIsNotLikedAgain() {
		login("13800000004", "pass2024");
		SellerDtail seller = seller();
		seller.findViewById(R.id.ll_foot_print).performClick();
		AdapterView<?> rows = next(seller, FootPrintList.class).findViewById(R.id.lv_care_business);
		until(() -> rows.getAdapter().getCount() > 3);
		// Each check calls getView afresh, so the like count is read from the adapter's current
		// data rather than from a view built earlier.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_click_like).performClick();
		until(() -> "1".equals(text(rows.getAdapter().getView(1, null, rows), R.id.tv_like_number)));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_click_like).performClick();
		// A second tap on the same row is expected to give only the already-liked toast.
		toast("您已点赞");
	}

	@Test
	public void searchTabCategoryThenDistrict() {
		// The city the user chose, kept as SelectCity keeps it.
		AppPrefrence.setCityId(RuntimeEnvironment.getApplication(), "1");
		// The city id and code are written straight into preferences before Home opens.
		AppPrefrence.setCId(RuntimeEnvironment.getApplication(), "330100");
		Home home = home();
		ViewGroup classes = home.findViewById(R.id.ll_content);
		// The search tab's category row must hold 5 children; child 1 opens the bar list.
		until(() -> classes.getChildCount() == 5);
		classes.getChildAt(1).performClick();
		SearchTypeList bars = next(home, SearchTypeList.class);
		AdapterView<?> shops = bars.findViewById(R.id.lv_selected_shop);
		// In the chosen city, category 1 lists exactly one shop.
		until(() -> names(shops).equals(List.of("蓝调清吧")));
		bars.findViewById(R.id.tv_range).performClick();
		AdapterView<?> areas = popup().findViewById(R.id.lv_first), districts = popup().findViewById(R.id.lv_second);
		// The first level has 4 areas; the area at index 2 has 2 districts, and index 1 of those
		// is 文三路.
		until(() -> areas.getCount() == 4);
		click(areas, 2);
		until(() -> districts.getCount() == 2);
		click(districts, 1);
		assertEquals("文三路", text(bars, R.id.tv_range));
		// 文三路 has a KTV but no 清吧: the list stays empty once the loading popup goes.
		until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(List.of(), names(shops));
	}

	/** The shop names an XListView shows (between its header and footer). */
	private static List<String> names(AdapterView<?> shops) {
		List<String> names = new ArrayList<>();
		// Skips index 0 and the last index as the header and footer; for example, a count of 3
		// yields only position 1.
		for (int i = 1; i < shops.getAdapter().getCount() - 1; i++) {
			names.add(text(shops.getAdapter().getView(i, null, shops), R.id.tv_bar_name));
		}
		return names;
	}

	private static Home home() {
		Home home = open(Home.class);
		home.findViewById(R.id.rel_search).performClick();
		// Idling the main looper lets the tab switch and its first load start.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The search tab's row of 星河酒吧 (store 1), opened. */
	private static SellerDtail seller() {
		Home home = home();
		AdapterView<?> shops = home.findViewById(R.id.flush_lv);
		until(() -> names(shops).contains("星河酒吧"));
		// names leaves out the header, so the adapter position is the name's index plus 1.
		click(shops, names(shops).indexOf("星河酒吧") + 1);
		SellerDtail seller = next(home, SellerDtail.class);
		until(() -> "星河酒吧【酒吧】".equals(text(seller, R.id.tv_seller_name)));
		return seller;
	}

	/** The search tab of Home, then its search button. */
	private static SearchMain searchMain() {
		Home home = home();
		home.findViewById(R.id.iv_search).performClick();
		return next(home, SearchMain.class);
	}
}
