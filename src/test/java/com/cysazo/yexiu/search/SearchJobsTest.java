package com.cysazo.yexiu.search;

import static com.cysazo.yexiu.AppServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SearchHsitory;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void searchShowsShopsAndKeepsHistoryOnTheServer() {
		login("13800000002", "abc123");
		SearchMain main = searchMain();
		AdapterView<?> hot = main.findViewById(R.id.grid_hot);
		assertTrue(waitFor(() -> hot.getCount() > 0));
		assertEquals("酒吧", ((Bean_SearchHsitory.History) hot.getAdapter().getItem(0)).code);
		((EditText) main.findViewById(R.id.edt_search)).setText("星");
		main.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RecyclerView results = main.findViewById(R.id.recy_load_more);
		rows(results, 2);
		row(results, 0).performClick();
		SellerDtail seller = next(main, SellerDtail.class);
		assertTrue(waitFor(() -> "星河酒吧【酒吧】".equals(text(seller, R.id.tv_seller_name))));

		// Opened again, the history comes from the server; clearing it clears it there.
		SearchMain again = searchMain();
		AdapterView<?> history = again.findViewById(R.id.list_history);
		assertTrue(waitFor(() -> history.getCount() == 1));
		assertEquals("星", ((Bean_SearchHsitory.History) history.getAdapter().getItem(0)).code);
		again.findViewById(R.id.txt_clear_history).performClick();
		assertTrue(waitFor(() -> app.server.table("searches").isEmpty()));
	}

	@Test
	public void sellerDetailPicksTheVipCouponAndFollowsTheShop() {
		login("13800000004", "pass2024");
		SellerDtail seller = seller();
		seller.findViewById(R.id.ll_right).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pickup).performClick();
		assertTrue(waitFor(() -> shadowOf(seller).peekNextStartedActivity() != null));
		assertTrue(has(app, "usercoupons", "user_id", 1004, "coupon_id", 1, "code", next(seller, PickupRight.class).getIntent().getStringExtra("ticketCode")));
		seller.findViewById(R.id.iv_store).performClick();
		assertTrue(waitFor(() -> has(app, "collects", "user_id", 1004, "typeclass", 1, "kvalue", 1)));
		seller.findViewById(R.id.ll_come).performClick();
		RecyclerView people = next(seller, ComePerson.class).findViewById(R.id.recy_join_person);
		// 1002 and 1003 came before; opening the detail counts 1004 too.
		rows(people, 3);
	}

	@Test
	public void leaveAFootprintThenItIsCounted() {
		login("13800000002", "abc123");
		SellerDtail seller = seller();
		assertEquals("2", text(seller, R.id.tv_footprint_number));
		seller.findViewById(R.id.ll_leave_footprint).performClick();
		LeaveFootPrint page = next(seller, LeaveFootPrint.class);
		page.findViewById(R.id.btn_commit).performClick();
		assertEquals("脚印内容不能为空哦", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.edt_comment)).setText("今晚的乐队很棒");
		page.findViewById(R.id.btn_commit).performClick();
		assertTrue(waitFor(page::isFinishing));
		shadowOf(seller).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals("3", text(seller, R.id.tv_footprint_number));
		assertTrue(has(app, "storecomments", "user_id", 1002, "store_id", 1, "content", "今晚的乐队很棒"));
	}

	@Test
	public void footprintDetailTakesALikeAndAReplyFromTheViewer() {
		login("13800000004", "pass2024");
		SellerDtail seller = seller();
		seller.findViewById(R.id.ll_foot_print).performClick();
		FootPrintList list = next(seller, FootPrintList.class);
		AdapterView<?> rows = list.findViewById(R.id.lv_care_business);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() > 3));
		// Row 1, under the list's header: the newest footprint, by 1002.
		click(rows, 1);
		FootPrintDetail detail = next(list, FootPrintDetail.class);
		assertTrue(waitFor(() -> "精酿不错，就是人有点多".equals(text(detail, R.id.tv_content))));
		detail.findViewById(R.id.iv_click_like).performClick();
		assertTrue(waitFor(() -> "1".equals(text(detail, R.id.tv_like_number))));
		assertTrue(has(app, "commentzans", "user_id", 1004, "comment_id", 2));
		detail.findViewById(R.id.iv_leave_message).performClick();
		((EditText) popup().findViewById(R.id.et_comment_content)).setText("同意");
		popup().findViewById(R.id.tv_send).performClick();
		assertTrue(waitFor(() -> "1".equals(text(detail, R.id.tv_message_number))));
		assertTrue(has(app, "commentreplies", "user_id", 1004, "comment_id", 2, "content", "同意"));
	}

	@Test
	public void searchTabCategoryThenDistrict() {
		// The city the user chose, kept as SelectCity keeps it.
		AppPrefrence.setCityId(RuntimeEnvironment.getApplication(), "1");
		AppPrefrence.setCId(RuntimeEnvironment.getApplication(), "330100");
		Home home = home();
		ViewGroup classes = home.findViewById(R.id.ll_content);
		assertTrue(waitFor(() -> classes.getChildCount() == 5));
		classes.getChildAt(1).performClick();
		SearchTypeList bars = next(home, SearchTypeList.class);
		AdapterView<?> shops = bars.findViewById(R.id.lv_selected_shop);
		assertTrue(waitFor(() -> names(shops).equals(List.of("蓝调清吧"))));
		bars.findViewById(R.id.tv_range).performClick();
		AdapterView<?> areas = popup().findViewById(R.id.lv_first), districts = popup().findViewById(R.id.lv_second);
		assertTrue(waitFor(() -> areas.getCount() == 4));
		click(areas, 2);
		assertTrue(waitFor(() -> districts.getCount() == 2));
		click(districts, 1);
		assertEquals("文三路", text(bars, R.id.tv_range));
		// 文三路 has a KTV but no 清吧: the list stays empty once the loading popup goes.
		assertTrue(waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
		assertEquals(List.of(), names(shops));
	}

	/** The shop names an XListView shows (between its header and footer). */
	private static List<String> names(AdapterView<?> shops) {
		List<String> names = new ArrayList<>();
		for (int i = 1; i < shops.getAdapter().getCount() - 1; i++) {
			names.add(text(shops.getAdapter().getView(i, null, shops), R.id.tv_bar_name));
		}
		return names;
	}

	private static Home home() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.rel_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The search tab's row of 星河酒吧 (store 1), opened. */
	private static SellerDtail seller() {
		Home home = home();
		AdapterView<?> shops = home.findViewById(R.id.flush_lv);
		assertTrue(waitFor(() -> names(shops).contains("星河酒吧")));
		click(shops, names(shops).indexOf("星河酒吧") + 1);
		SellerDtail seller = next(home, SellerDtail.class);
		assertTrue(waitFor(() -> "星河酒吧【酒吧】".equals(text(seller, R.id.tv_seller_name))));
		return seller;
	}

	/** The search tab of Home, then its search button. */
	private static SearchMain searchMain() {
		Home home = home();
		home.findViewById(R.id.iv_search).performClick();
		return next(home, SearchMain.class);
	}

	public static void login(String phone, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_input_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_input_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(waitFor(login::isFinishing));
	}

	/** The screen the activity started last, checked and opened. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Whether a row of the server's table has those fields (compared as text). */
	public static boolean has(AppServer app, String table, Object... kv) {
		return app.server.table(table).stream().anyMatch(r -> {
			for (int i = 0; i < kv.length; i += 2) {
				if (!r.has((String) kv[i]) || !String.valueOf(kv[i + 1]).equals(r.get((String) kv[i]).getAsString())) {
					return false;
				}
			}
			return true;
		});
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Waits until the list holds n rows. */
	public static void rows(RecyclerView list, int n) {
		assertTrue(waitFor(() -> list.getAdapter().getItemCount() == n));
	}

	/** A recycler's row, laid out. */
	public static View row(RecyclerView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 1080, 3000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	public static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
