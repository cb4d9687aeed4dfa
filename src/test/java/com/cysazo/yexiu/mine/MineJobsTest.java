/*
 * Covers the screens under the mine tab under Robolectric: personal pages with likes, gifts and
 * labels, settings, account safety with login and pay passwords and phone change, buying and
 * spending xiudou, activity and collection lists, VIP tickets checked by a manager,
 * recommendations, and the client-manager application. Where a test needs a user, it logs in with
 * a fixture phone, then opens its screen directly or through the screen before it. It drives the
 * views and checks AppPrefrence values and rows in the AppServer rule's server tables. The helpers
 * at the end find users by id, open the first group of a month list, fetch a fresh verification
 * code, send a bare touch-up to slide switches, and click list rows by their text.
 */
package com.cysazo.yexiu.mine;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.found.SelectGoods;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.search.SellerDtail;
import com.cysazo.yexiu.server.YexiuServer;
import com.cysazo.yexiu.service.DownLoadService;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The jobs of the mine tab, each started on its screen as a logged-in user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	@Rule
	public AppServer app = new AppServer();

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void likeAndGiftFromAPersonalPage() {
		login("13800000001", "123456");
		PersonalPage page = open(PersonalPage.class, new Intent().putExtra("user_id", "1003"));
		// The page must show the name before iv_edit is clicked, so the click acts on a loaded
		// user.
		until(() -> shows(page, "Amy"));
		page.findViewById(R.id.iv_edit).performClick();
		// The like is stored when a likes row names 1003 as like_id.
		until(() -> app.server.table("likes").stream().anyMatch(l -> l.get("like_id").getAsInt() == 1003));
		PersonalPage again = open(PersonalPage.class, new Intent().putExtra("user_id", "1003"));
		// A second page opened for 1003 after the like must end up with no click listener on
		// iv_edit.
		until(() -> !again.findViewById(R.id.iv_edit).hasOnClickListeners());
		page.findViewById(R.id.tv_send_gift).performClick();
		SelectGoods goods = next(page, SelectGoods.class);
		row(goods, "啤酒").performClick();
		popup().findViewById(R.id.btn_pop_askfor).performClick();
		returnTo(page, goods);
		toast("赠送成功");
		// Reads the last row of the gifts table, so rows that were there before the test do not
		// matter.
		JsonObject gift = app.server.table("gifts").get(app.server.table("gifts").size() - 1);
		assertEquals(1003, gift.get("user_id").getAsInt());
		// Product 3 is the item picked in SelectGoods.
		assertEquals(3, gift.get("product_id").getAsInt());
	}

	@Test
	public void avatarOnAnotherPageShowsBigOnEachTap() {
		// Runs without login, as a visitor to user 1003's page.
		PersonalPage page = open(PersonalPage.class, new Intent().putExtra("user_id", "1003"));
		until(() -> shows(page, "Amy"));
		// The big avatar is dismissed after each tap, so the second pass shows that another tap
		// opens it again.
		for (int i = 0; i < 2; i++) {
			page.findViewById(R.id.image_photo).performClick();
			PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(big.isShowing());
			big.dismiss();
		}
	}

	@Test
	public void labelsChosenOnTheOwnPageAreSaved() {
		login("13800000001", "123456");
		PersonalPage page = open(PersonalPage.class, new Intent().putExtra("user_id", "1001"));
		// Waits until the own-page layout with iv_add_label is in place before the counts are
		// read.
		until(() -> page.findViewById(R.id.iv_add_label) != null);
		// three follow her (FocusMe), she follows one (MyFocus)
		assertEquals(3, AppPrefrence.getFocusMe(ctx));
		assertEquals(1, AppPrefrence.getMyFocus(ctx));
		page.findViewById(R.id.iv_add_label).performClick();
		ChooseLabelNew labels = next(page, ChooseLabelNew.class);
		row(labels, "音乐").performClick();
		labels.findViewById(R.id.tv_save).performClick();
		until(labels::isFinishing);
		// Labels are stored as one comma-joined string; the picked label is appended after the two
		// the user already had.
		assertEquals("爱旅行,电影控,音乐", user("1001").get("lable").getAsString());
		returnTo(page, labels);
		// Back on the page, the new label must appear inside ll_add_label.
		assertTrue(find(page.findViewById(R.id.ll_add_label), "音乐") != null);
	}

	@Test
	public void settingsSwitchPushCheckTheVersionAndLogOut() {
		login("13800000001", "123456");
		Setting setting = open(Setting.class);
		// The slide switches are driven with tap's raw touch event rather than performClick.
		tap(setting.findViewById(R.id.slip_btn1));
		until(() -> !AppPrefrence.isPushMsg(ctx));
		tap(setting.findViewById(R.id.slip_btn2));
		until(() -> !AppPrefrence.isPushNearPerson(ctx));
		// The two switches must leave both isMessagePush and isOrderPush false on the server.
		assertFalse(user("1001").get("isMessagePush").getAsBoolean() || user("1001").get("isOrderPush").getAsBoolean());
		setting.findViewById(R.id.ll_update).performClick();
		toast("当前已经是最新版本");
		setting.findViewById(R.id.btn_logout).performClick();
		until(setting::isFinishing);
		assertFalse(AppPrefrence.getIsLogin(ctx));
		// Logging out empties the stored token and clears the login flag.
		assertEquals("", AppPrefrence.getToken(ctx));
	}

	@Test
	public void aNewVersionIsDownloaded() {
		// The server reports version 1.1, and storage is marked mounted, so the update check
		// offers a download.
		app.server.version("1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting setting = open(Setting.class);
		setting.findViewById(R.id.ll_update).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services without running them, so the download intent is
		// taken here and given to DownLoadService by hand, with flags 0 and startId 1.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		toast("下载完成");
		// The file name carries the version the server reported.
		assertTrue(new File(ctx.getFilesDir(), "yexiu_1.1.apk").length() > 0);
	}

	@Test
	public void changedPasswordLogsIn() {
		login("13800000002", "abc123");
		Setting setting = open(Setting.class);
		setting.findViewById(R.id.ll_account_safe).performClick();
		AccountSafe safe = next(setting, AccountSafe.class);
		safe.findViewById(R.id.tv_update_password).performClick();
		UpdatePassword update = next(safe, UpdatePassword.class);
		// On this screen the et_new_phone field takes the current password, abc123.
		type(update, R.id.et_new_phone, "abc123");
		type(update, R.id.et_new_password, "newer77");
		type(update, R.id.et_new_password2, "newer77");
		update.findViewById(R.id.btn_confirm).performClick();
		until(update::isFinishing);
		// Changing the password starts Login and clears the session, so the next login must use
		// newer77.
		next(update, Login.class);
		assertFalse(AppPrefrence.getIsLogin(ctx));
		login("13800000002", "newer77");
	}

	@Test
	public void payPasswordIsSetChangedThenAskedBeforeBuyingVip() {
		login("13800000002", "abc123");
		AccountSafe safe = open(AccountSafe.class);
		// The change-pay row stays hidden until a pay password exists.
		assertFalse(safe.findViewById(R.id.tv_update_pay).isShown());
		// Turning on slip_btn2 opens UpdatePassword to set a pay password with only the new value,
		// twice.
		tap(safe.findViewById(R.id.slip_btn2));
		UpdatePassword set = next(safe, UpdatePassword.class);
		type(set, R.id.et_new_password, "135790");
		type(set, R.id.et_new_password2, "135790");
		set.findViewById(R.id.btn_confirm).performClick();
		until(set::isFinishing);
		assertTrue(user("1002").get("is_pay").getAsBoolean());
		returnTo(safe, set); // the switch shows on, with its rows
		assertTrue(safe.findViewById(R.id.tv_update_pay).isShown());
		safe.findViewById(R.id.tv_update_pay).performClick();
		UpdatePassword update = next(safe, UpdatePassword.class);
		// Here et_new_phone again takes the current pay password, 135790, before the new one
		// 246802.
		type(update, R.id.et_new_phone, "135790");
		type(update, R.id.et_new_password, "246802");
		type(update, R.id.et_new_password2, "246802");
		update.findViewById(R.id.btn_confirm).performClick();
		until(update::isFinishing);

		OpenMember open = open(OpenMember.class);
		// Found by the label with a colon before the purchase; after it, the test looks for the
		// label without one.
		row(open, "季卡会员:").findViewById(R.id.tv_open_vip).performClick();
		((EditText) popup().findViewById(R.id.edt_password)).setText("246802");
		until(() -> AppPrefrence.getXiuDou(ctx) == 220);
		row(open, "季卡会员");
		assertEquals(220, user("1002").get("amount").getAsInt());
		tap(open.findViewById(R.id.slip_btn2));
		// slip_btn2 on OpenMember turns on is_auto on the server.
		until(() -> user("1002").get("is_auto").getAsBoolean());
	}

	@Test
	public void vipIsNotBoughtWithTooFewXiudou() {
		login("13800000003", "yexiu888");
		OpenMember open = open(OpenMember.class);
		row(open, "年卡会员:").findViewById(R.id.tv_open_vip).performClick();
		until(() -> find(popup(), "余额不足") != null);
		// With too little balance, user 1003 keeps 120 xiudou and is not made a VIP.
		assertEquals(120, AppPrefrence.getXiuDou(ctx));
		assertFalse(user("1003").get("is_vip").getAsBoolean());
	}

	@Test
	public void phoneIsChangedAfterTheOldOneIsVerified() {
		login("13800000002", "abc123");
		AccountSafe safe = open(AccountSafe.class);
		safe.findViewById(R.id.tv_update_phone).performClick();
		VerifyOldPhone verify = next(safe, VerifyOldPhone.class);
		// The old phone's code is fetched through code, which waits for a code newer than any one
		// already sent.
		type(verify, R.id.et_code, code(verify, "13800000002"));
		verify.findViewById(R.id.btn_confirm).performClick();
		until(verify::isFinishing);
		UpdatePhone update = next(verify, UpdatePhone.class);
		type(update, R.id.et_new_phone, "13900000022");
		type(update, R.id.et_code, code(update, "13900000022"));
		update.findViewById(R.id.btn_confirm).performClick();
		until(update::isFinishing);
		// The phone is changed but the password stays abc123, so the new number logs in with it.
		login("13900000022", "abc123");
	}

	@Test
	public void boughtXiudouStaysUnpaid() {
		login("13800000001", "123456");
		MyXiuDou mine = open(MyXiuDou.class);
		row(mine, "300嗅豆").findViewById(R.id.fl_xiudou).performClick();
		BuyXiuDou buy = next(mine, BuyXiuDou.class);
		// One press of the add button makes two of the 300-xiudou pack, so the price shows 60.00
		// and the order quantity is 600.
		buy.findViewById(R.id.iv_number_add).performClick();
		assertTrue(shows(buy, "60.00元"));
		buy.findViewById(R.id.ll_zhifbPay).performClick();
		buy.findViewById(R.id.btn_pay).performClick();
		// The payment is cancelled: the order stays unpaid, and both the server and local balances
		// stay at 800.
		toast("支付已取消");
		JsonObject order = app.server.table("orders").get(0);
		assertEquals(600, order.get("quantity").getAsInt());
		assertEquals("unpaid", order.get("status").getAsString());
		assertEquals(800, user("1001").get("amount").getAsInt());
		assertEquals(800, AppPrefrence.getXiuDou(ctx));
	}

	@Test
	public void consumptionListsSpendingByMonth() {
		login("13800000001", "123456");
		MyXiuDou mine = open(MyXiuDou.class);
		mine.findViewById(R.id.iv_consume).performClick();
		ExpandableListView months = (ExpandableListView) next(mine, MyConsumption.class).findViewById(R.id.exListView);
		expandFirst(months, "-50豆");
		// The first month holds the -50 line and the party signup, but no -36 line.
		assertTrue(find(months, "报名「夏夜电音趴」") != null && find(months, "-36豆") == null);
	}

	@Test
	public void feedbackReachesTheServer() {
		login("13800000003", "yexiu888");
		Setting setting = open(Setting.class);
		setting.findViewById(R.id.ll_tucao).performClick();
		TuCao tucao = next(setting, TuCao.class);
		type(tucao, R.id.et_tucao, "地图加载慢");
		tucao.findViewById(R.id.btn_commit).performClick();
		until(tucao::isFinishing);
		assertEquals("地图加载慢", app.server.table("feedback").get(0).get("content").getAsString());
	}

	@Test
	public void myActivitiesCollectionAndShopsAreListed() {
		login("13800000001", "123456");
		MyActivity act = open(MyActivity.class);
		// tv_state on each row must show the sign-up state of that activity.
		assertEquals("报名中", text(row(act, "湖边吉他弹唱会.同城聚"), R.id.tv_state));
		assertEquals("报名截止", text(row(act, "KTV麦霸挑战.同城聚"), R.id.tv_state));
		assertTrue(shows(act, "夏夜电音趴.主题趴"));
		// ll_launch switches to the activities the user launched, so the barbecue one shows and
		// the party does not.
		act.findViewById(R.id.ll_launch).performClick();
		row(act, "深夜烧烤局.同城聚");
		assertFalse(shows(act, "夏夜电音趴.主题趴"));
		MyCollection collection = open(MyCollection.class);
		assertEquals("报名中", text(row(collection, "万圣节变装夜.主题趴"), R.id.tv_state));
		pick(collection, R.id.lv_collection, "万圣节变装夜.主题趴");
		// A collected party opens ThemePartyDetial with its id as a string extra, and a followed
		// shop opens SellerDtail with an int shopid.
		assertEquals("2", started(collection, ThemePartyDetial.class).getStringExtra("id"));
		FocusBussiness shops = open(FocusBussiness.class);
		pick(shops, R.id.lv_care_business, "星河酒吧");
		assertEquals(1, started(shops, SellerDtail.class).getIntExtra("shopid", 0));
	}

	@Test
	public void ticketIsShownThenCheckedByTheManager() {
		login("13800000001", "123456");
		VipRight right = open(VipRight.class);
		pick(right, R.id.lv_join, "上城区湖滨路12号星河酒吧");
		TicketDetail entry = next(right, TicketDetail.class);
		// An entry ticket shows its number and links back to its party through ll_right_detail.
		assertTrue(shows(entry, "入场券：80010001"));
		entry.findViewById(R.id.ll_right_detail).performClick();
		assertEquals("1", started(entry, ThemePartyDetial.class).getStringExtra("id"));
		right.findViewById(R.id.ll_vip).performClick();
		pick(right, R.id.lv_join, "星河酒吧");
		assertTrue(shows(next(right, TicketDetail.class), "特权券：1000000001"));

		// The same test then logs in as the manager account to check the tickets.
		login("13800000004", "pass2024");
		ManagerQuery query = open(ManagerQuery.class);
		type(query, R.id.et_right_number, "1000000001");
		query.findViewById(R.id.btn_query).performClick();
		TicketDetail check = next(query, TicketDetail.class);
		until(() -> shows(check, "特权券：1000000001"));
		check.findViewById(R.id.btn_use_ticket).performClick();
		toast("兑换成功");
		assertTrue(shows(check, "已兑换"));
		// A used privilege ticket has status 2 in usercoupons, and a used entry ticket has status
		// 2 in joins.
		assertEquals(2, app.server.table("usercoupons").get(0).get("status").getAsInt());
		type(query, R.id.et_right_number, "80010001");
		query.findViewById(R.id.btn_query).performClick();
		TicketDetail entrance = next(query, TicketDetail.class);
		until(() -> shows(entrance, "入场券：80010001"));
		entrance.findViewById(R.id.btn_use_ticket).performClick();
		until(() -> shows(entrance, "已兑换"));
		assertEquals(2, app.server.table("joins").get(0).get("status").getAsInt());
		// btn_confirm on ManagerQuery opens MyBill, whose first month must hold the redeemed
		// privilege.
		query.findViewById(R.id.btn_confirm).performClick();
		ExpandableListView months = (ExpandableListView) next(query, MyBill.class).findViewById(R.id.bill_exlistview);
		expandFirst(months, "特权内容:凭券免入场费一次");
		assertTrue(find(months, "1人") != null);
	}

	@Test
	public void vipRightsAreShownAgainWhenTheScreenIsRecreated() {
		login("13800000001", "123456");
		ActivityController<VipRight> right = Robolectric.buildActivity(VipRight.class).setup();
		right.get().findViewById(R.id.ll_vip).performClick();
		row(right.get(), "星河酒吧");
		// After recreate, get() returns the new activity, which must still list the shop shown
		// before.
		right.recreate();
		row(right.get(), "星河酒吧");
	}

	@Test
	public void recommendationsShowInvitedPersonsAndProfit() {
		login("13800000001", "123456");
		MyRecommend rec = open(MyRecommend.class);
		// The summary must show both the count of invited people and the profit.
		until(() -> shows(rec, "2人") && shows(rec, "￥8.0"));
		rec.findViewById(R.id.total_recommend).performClick();
		expandFirst((ExpandableListView) next(rec, TotalInvitePerson.class).findViewById(R.id.ex_listView), "Amy");
		rec.findViewById(R.id.total_profit).performClick();
		ExpandableListView months = (ExpandableListView) next(rec, TotalProfit.class).findViewById(R.id.ex_listView);
		expandFirst(months, "+8.0");
		assertTrue(find(months, "周野") != null);
	}

	@Test
	public void clientManagerApplicationIsUnderReview() throws Exception {
		ClientManagerApply apply = applyWithNameAndShop();
		apply.findViewById(R.id.iv_take_photo).performClick();
		// List.of gives an immutable list, so it is copied into an ArrayList, as
		// putStringArrayListExtra requires.
		Intent picked = new Intent().putStringArrayListExtra("imgs", new ArrayList<>(List.of(png("card.png"))));
		// The started activity is the picker that iv_take_photo opened; the photo goes back to it
		// as its result.
		shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, picked);
		apply.findViewById(R.id.btn_commit).performClick();
		until(apply::isFinishing);
		// Submitting stores the manager-checked flag locally.
		assertTrue(AppPrefrence.getManagerChecked(ctx));

		ClientManagerInfo info = open(ClientManagerInfo.class);
		// ClientManagerInfo shows the application as under review on btn_commit and lists the
		// chosen shop.
		until(() -> "审核中".equals(((TextView) info.findViewById(R.id.btn_commit)).getText().toString()));
		assertTrue(shows(info, "星河酒吧"));
	}

	@Test
	public void clientManagerApplicationWithoutAPhotoAsksForOne() {
		ClientManagerApply apply = applyWithNameAndShop();
		// With no photo, submitting shows a toast and leaves the screen open.
		apply.findViewById(R.id.btn_commit).performClick();
		toast("请上传照片");
		assertFalse(apply.isFinishing());
	}

	/** Logs in as 13800000002 and fills in the manager application with the name 周野 and the shop 星河酒吧. */
	private static ClientManagerApply applyWithNameAndShop() {
		login("13800000002", "abc123");
		ClientManagerApply apply = open(ClientManagerApply.class);
		type(apply, R.id.et_true_name, "周野");
		apply.findViewById(R.id.ll_company).performClick();
		HotShop shops = next(apply, HotShop.class);
		pick(shops, R.id.lv_hotShop, "星河酒吧");
		// Returning from HotShop is what hands the picked shop back to the application form.
		returnTo(apply, shops);
		return apply;
	}

	private JsonObject user(String id) {
		// Ids are compared as strings, so a number stored as 1001 matches "1001" through
		// getAsString; findFirst().get() throws when no user matches.
		return app.server.table("users").stream().filter(u -> id.equals(u.get("id").getAsString())).findFirst().get();
	}

	/** Opens the first month of the list and waits for the text in it. */
	private static void expandFirst(ExpandableListView months, String text) {
		// At least one group view must exist before child 0 can be clicked.
		until(() -> months.getChildCount() > 0);
		// performItemClick at flat position 0 on an ExpandableListView acts on the first group,
		// which opens its rows.
		months.performItemClick(months.getChildAt(0), 0, 0);
		until(() -> find(months, text) != null);
	}

	/** Taps the screen's get-code button and waits for the new code sent to the phone. */
	private static String code(Activity screen, String phone) {
		// The previous code is taken first, so the wait ends only on a code sent after this click;
		// when there was none, old is null, equals returns false, and any code ends the wait.
		String old = YexiuServer.lastCode(phone);
		screen.findViewById(R.id.ll_get_code).performClick();
		until(() -> YexiuServer.lastCode(phone) != null && !YexiuServer.lastCode(phone).equals(old));
		return YexiuServer.lastCode(phone);
	}

	private static void tap(View v) {
		// Sends a lone ACTION_UP at (5, 5), at time 0 with no meta state and no ACTION_DOWN before
		// it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Clicks the row of the ListView that shows the text. */
	private static void pick(Activity screen, int list, String text) {
		View r = row(screen, text);
		ListView l = (ListView) screen.findViewById(list);
		// indexOfChild gives the row's index among the ListView's child views; passing it as the
		// position matches the adapter position while item 0 is the first visible row.
		l.performItemClick(r, l.indexOfChild(r), 0);
	}
}
