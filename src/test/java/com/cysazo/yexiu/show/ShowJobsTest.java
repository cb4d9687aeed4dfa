/*
 * Walks the show tab's screens under Robolectric: the home lists and city choice, theme parties
 * with sign-up and comments, collecting and following, publishing a party, star shows and payment,
 * the city-party calendar, the chance-to-meet card wall, star wishes, and strategy articles. Where
 * needed, each test signs in as a seeded user. It drives views with clicks and synthetic touch
 * events and polls with until while screens load. It then checks the server tables through the
 * private has, await and first helpers. Results from pickers, photo choosers and crops are handed
 * back with receiveResult, so the test plays those screens' part.
 */
package com.cysazo.yexiu.show;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.bean.Bean_ChanceToMeet.ChanceToMeets;
import com.cysazo.yexiu.bean.Bean_WantToMeet.StarList;
import com.cysazo.yexiu.bean.HomeClass;
import com.cysazo.yexiu.found.SelectPoint;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.YexiuDbManager;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** The show tab's jobs, through their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest {
	/**
	 * JUnit builds a new test instance for each method, so each test gets its own AppServer rule.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void homePageThenAnotherCity() {
		Home home = open(Home.class);
		AdapterView<?> grid = home.findViewById(R.id.gird_class);
		ListView list = home.findViewById(R.id.list_party);
		// The grid's first class comes from the server, and the list must show 4 parties besides
		// its footer.
		until(() -> "主题趴".equals(((HomeClass) grid.getAdapter().getItem(0)).title) && rows(list) == 4);
		// The home classes are also kept in YexiuDbManager's database.
		assertEquals("主题趴", YexiuDbManager.getInstance().getHomeType().get(0).title);
		click(list, 0);
		// Row 0 opens the party whose id is "1".
		assertEquals("1", started(home, ThemePartyDetial.class).getStringExtra("id"));

		home.findViewById(R.id.txt_city).performClick();
		SelectCity select = next(home, SelectCity.class);
		AdapterView<?> cities = select.findViewById(R.id.list_city);
		until(() -> cities.getAdapter().getCount() == 3);
		assertEquals("上海市", text(cities.getAdapter().getView(0, null, cities), R.id.txt_city_name)); // the located city on top
		// Tapping fl_city picks the located city at the top of the list and closes the picker.
		select.findViewById(R.id.fl_city).performClick();
		assertTrue(select.isFinishing());
		returnTo(home, select);
		assertEquals("上海市", text(home.getWindow().getDecorView(), R.id.txt_city));
		until(() -> rows(list) == 2); // the top parties are in 杭州: only the articles stay
		assertEquals(1, list.getFooterViewsCount()); // the end footer once, not once per load
	}

	@Test
	public void homePageEndFooterTapOpensNothing() {
		Home home = open(Home.class);
		ListView list = home.findViewById(R.id.list_party);
		until(() -> rows(list) == 4 && list.getFooterViewsCount() == 1);
		click(list, 4); // the end footer, under the 4 parties
		// Tapping the footer must start no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void theLocatedCityIsStoredWholeAfterAnotherWasPicked() {
		SelectCity select = open(SelectCity.class);
		AdapterView<?> cities = select.findViewById(R.id.list_city);
		View other = row(select, "杭州市");
		// Picking another city first means the later pick of the located city must overwrite all
		// three stored values, not only the name.
		cities.performItemClick(other, cities.getPositionForView(other), 0);
		SelectCity again = open(SelectCity.class);
		AdapterView<?> list = again.findViewById(R.id.list_city);
		until(() -> list.getAdapter().getCount() == 3);
		again.findViewById(R.id.fl_city).performClick();
		Context context = RuntimeEnvironment.getApplication();
		// The values are joined with spaces, so one assertion checks the city name, city id and
		// code together.
		assertEquals("上海市 2 310100", AppPrefrence.getSelectCity(context) + " " + AppPrefrence.getCityId(context) + " " + AppPrefrence.getCId(context));
	}

	@Test
	public void themePartiesAndAClassThenDetailSignUpAndComment() throws Exception {
		login("13800000002", "abc123");
		Home home = open(Home.class);
		click(home.findViewById(R.id.gird_class), 0);
		ThemeParty themes = next(home, ThemeParty.class);
		ViewGroup classes = themes.findViewById(R.id.ll_party_class);
		// The theme screen shows 4 party classes; child 1 lists a single party.
		until(() -> classes.getChildCount() == 4);
		classes.getChildAt(1).performClick();
		RecyclerView ofClass = next(themes, PartyClassList.class).findViewById(R.id.recy_join_person);
		assertEquals("万圣节变装夜", text(item(ofClass, 0), R.id.txt_party_name));
		assertEquals(1, ofClass.getAdapter().getItemCount());
		item(themes.findViewById(R.id.list_party), 0).performClick();
		Intent open = started(themes, ThemePartyDetial.class);
		String pid = open.getStringExtra("id");
		ThemePartyDetial detail = open(ThemePartyDetial.class, open);
		TextView bottom = detail.findViewById(R.id.btn_bottom);
		// The bottom button reads 报名 before the user has joined and switches to 评论 after joining.
		until(() -> "报名".equals(bottom.getText().toString()));
		bottom.performClick();
		until(() -> "评论".equals(bottom.getText().toString()));
		// Joining must start PayResultActivity.
		started(detail, PayResultActivity.class);
		// party_id is compared as a string with the id extra the screen was opened with.
		assertTrue(has("joins", j -> num(j, "user_id") == 1002 && str(j, "party_id").equals(pid)));
		bottom.performClick();
		View bar = popup();
		((EditText) bar.findViewById(R.id.edt_comment)).setText("到时见");
		bar.findViewById(R.id.txt_send).performClick();
		// Waits for the comment row, matched on content, user and party.
		await("partycomments", c -> "到时见".equals(str(c, "content")) && num(c, "user_id") == 1002 && str(c, "party_id").equals(pid));
		ListView comments = detail.findViewById(R.id.list_comment);
		// After sending, both the comment list and the 1人 count must refresh.
		until(() -> comments.getAdapter().getCount() > 0 && "1人".equals(text(detail.getWindow().getDecorView(), R.id.txt_comment_person)));
	}

	@Test
	public void partyDetailCollectThenFollowAJoiner() throws Exception {
		login("13800000003", "yexiu888");
		Home home = open(Home.class);
		ListView list = home.findViewById(R.id.list_party);
		until(() -> rows(list) > 0);
		click(list, 0);
		Intent party = started(home, ThemePartyDetial.class);
		ThemePartyDetial detail = open(ThemePartyDetial.class, party);
		TextView name = detail.findViewById(R.id.txt_party_name);
		until(() -> name.getText().length() > 0);
		((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.star_collect, 0);
		// The collect row for party 1 has typeclass 4, unlike the shop collects, which have
		// typeclass 1.
		await("collects", c -> num(c, "user_id") == 1003 && num(c, "typeclass") == 4 && num(c, "kvalue") == 1);
		// A second detail screen opened from the same intent must read the collect back and check
		// its star item.
		Toolbar again = open(ThemePartyDetial.class, party).findViewById(R.id.toolbar); // shows it collected
		until(() -> again.getMenu().findItem(R.id.star_collect).isChecked());
		detail.findViewById(R.id.ll_join_person).performClick();
		View row = item(next(detail, JoinPersonalWhite.class).findViewById(R.id.recy_join_person), 0);
		assertEquals("加关注", text(row, R.id.txt_follow));
		row.findViewById(R.id.ll_follow).performClick();
		// Finds the joiner's server id by matching the row's nickname to users.nick_name; first
		// throws if no user matches.
		String friend = str(first("users", u -> text(row, R.id.txt_user_name).equals(str(u, "nick_name"))), "id");
		await("follows", f -> num(f, "user_id") == 1003 && str(f, "friend_id").equals(friend));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover is shown through setImageURI (ImageDecoder)
	public void publishAPartyFromCityParty() throws Exception {
		login("13800000001", "123456");
		CityParty city = open(CityParty.class);
		city.findViewById(R.id.btn_publish).performClick();
		PublishParty publish = next(city, PublishParty.class);
		// The two arrays are parallel: fields[i] receives values[i].
		int[] fields = {R.id.edt_party_name, R.id.edt_party_man_price, R.id.edt_party_woman_price, R.id.edt_party_person, R.id.edt_party_intro};
		String[] values = {"周末飞盘局", "20", "10", "16", "新手也欢迎"};
		for (int i = 0; i < fields.length; i++) {
			type(publish, fields[i], values[i]);
		}
		// Each of the four dates is set by accepting the date dialog and then the time dialog as
		// they open.
		for (int field : new int[]{R.id.txt_start_date, R.id.txt_end_date, R.id.txt_party_start_date, R.id.txt_party_end_date}) {
			publish.findViewById(field).performClick();
			dialogButton(publish, "datePicker", R.id.txt_date_ok);
			dialogButton(publish, "timePicker", R.id.txt_time_ok);
		}
		publish.findViewById(R.id.edt_party_point).performClick();
		// SelectPoint's result carries name, lat and lng; the stored party address must later
		// equal this name.
		shadowOf(publish).receiveResult(started(publish, SelectPoint.class), Activity.RESULT_OK,
				new Intent().putExtra("name", "西湖文化广场").putExtra("lat", "30.28").putExtra("lng", "120.16"));
		// The same one-image result is used for both the party photo grid and the cover.
		Intent photo = new Intent().putStringArrayListExtra("imgs", new ArrayList<>(List.of(png("party.png"))));
		((ViewGroup) publish.findViewById(R.id.pred_photo)).getChildAt(0).performClick();
		shadowOf(publish).receiveResult(started(publish, SelectPhoto.class), Activity.RESULT_OK, photo);
		RoboCursor media = new RoboCursor();
		media.setColumnNames(List.of(MediaStore.Images.ImageColumns._ID));
		media.setResults(new Object[][]{{7}});
		// Queries on the external images URI now return a single row whose _ID is 7.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		publish.findViewById(R.id.img_party_page_photo).performClick();
		shadowOf(publish).receiveResult(started(publish, SelectPhoto.class), Activity.RESULT_OK, photo);
		// Choosing a cover starts a crop for a result; png receives the crop's EXTRA_OUTPUT path
		// before the crop result is delivered.
		Intent crop = shadowOf(publish).getNextStartedActivityForResult().intent;
		png(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent());
		publish.findViewById(R.id.btn_preview).performClick();
		// The party row must carry the title, the place, publisher 1001 and the 16 people typed,
		// plus an uploaded image path.
		await("parties", p -> "周末飞盘局 西湖文化广场 1001 16".equals(str(p, "title") + " " + str(p, "address") + " " + str(p, "user_id") + " "
				+ str(p, "user_count")) && str(p, "img_url").startsWith("/upload/"));
		until(() -> { // it closes 2 s after the answer
			// Each pass advances the main looper by 500 ms, so about four passes cover the 2 s
			// delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return publish.isFinishing();
		});
	}

	@Test
	public void publishAPartyStartingWhenTheSignUpEnds() {
		login("13800000001", "123456");
		CityParty city = open(CityParty.class);
		city.findViewById(R.id.btn_publish).performClick();
		PublishParty publish = next(city, PublishParty.class);
		// sign-up from an early day of next month at 18:00 to its last day at 06:00, the party on that day from 06:00
		int[] fields = {R.id.txt_start_date, R.id.txt_end_date, R.id.txt_party_start_date, R.id.txt_party_end_date};
		// i runs through sign-up start, sign-up end, party start and party end, in that order.
		for (int i = 0; i < 4; i++) {
			publish.findViewById(fields[i]).performClick();
			if (i == 0) {
				// Only the first field moves the calendar on by a month.
				dialogButton(publish, "datePicker", R.id.txt_date_next);
			}
			GridView days = dialog(publish, "datePicker").findViewById(R.id.grid_date_days);
			// Taps cell 13 for the first date and the last cell for the others.
			days.getAdapter().getView(i == 0 ? 13 : days.getAdapter().getCount() - 1, null, days).performClick();
			dialogButton(publish, "datePicker", R.id.txt_date_ok);
			View face = dialog(publish, "timePicker").findViewById(R.id.time_picker);
			// The time face has no size until it is laid out; a 200 by 200 box gives the touch
			// somewhere to land.
			face.layout(0, 0, 200, 200);
			// A down touch at mid-height on the left edge (x 0) for the first field, and on the
			// right edge (x 200) for the others, picks the 18:00 and 06:00 hours described above.
			face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, i == 0 ? 0 : 200, 100, 0));
			dialogButton(publish, "timePicker", R.id.txt_time_ok);
		}
		// Minutes are not set, so only the 06 hour is checked.
		assertTrue(text(publish, R.id.txt_party_start_date).matches(".* 06:\\d\\d") && text(publish, R.id.txt_party_end_date).matches(".* 06:\\d\\d"));
	}

	@Test
	public void shopsToHoldAPartyAtAreListedNearestFirst() {
		PublishParty publish = open(PublishParty.class);
		publish.findViewById(R.id.txt_select_shop).performClick();
		RecyclerView shops = next(publish, SelectShop.class).findViewById(R.id.recy_shop);
		// The shop picker must list 5 shops.
		until(() -> shops.getAdapter().getItemCount() == 5);
		// The device stands in 上海: MAO现场 there, then of the 杭州 shops 麦霸KTV, the least popular
		assertEquals("MAO现场 麦霸KTV", text(row(shops, 0), R.id.txt_shop_name) + " " + text(row(shops, 1), R.id.txt_shop_name));
	}

	@Test
	public void starShowDetailThenPayForTwo() {
		login("13800000001", "123456");
		Home home = open(Home.class);
		click(home.findViewById(R.id.gird_class), 2);
		StarShow shows = next(home, StarShow.class);
		item(shows.findViewById(R.id.recy_join_person), 0).performClick();
		StarShowDetial detail = next(shows, StarShowDetial.class);
		TextView got = detail.findViewById(R.id.txt_collect_count), fund = detail.findViewById(R.id.txt_pay_count);
		until(() -> fund.getText().toString().endsWith("嗅豆"));
		// Reads the amount collected so far and the price per ticket, stripping the 嗅豆 suffix from
		// the price.
		int before = Integer.parseInt(got.getText().toString()), price = Integer.parseInt(fund.getText().toString().replace("嗅豆", ""));
		detail.findViewById(R.id.ll_pay).performClick();
		Intent toPay = shadowOf(detail).getNextStartedActivityForResult().intent;
		StarShowPay pay = open(StarShowPay.class, toPay);
		// img_add raises the count from 1 to 2, so the total must read twice the price.
		pay.findViewById(R.id.img_add).performClick();
		assertEquals(price * 2 + "嗅豆", text(pay.getWindow().getDecorView(), R.id.txt_pay));
		pay.findViewById(R.id.btn_confirm).performClick();
		until(pay::isFinishing);
		started(pay, PayResultActivity.class);
		returnTo(detail, pay);
		// The collected amount grows by the amount paid; for example, 100 before with a price of
		// 30 gives 160.
		until(() -> got.getText().toString().equals(before + price * 2 + ""));
		assertTrue(has("starjoins", j -> num(j, "user_id") == 1001 && str(j, "cid").equals(toPay.getStringExtra("id")) && num(j, "count") == 2));
	}

	@Test
	public void cityPartiesOfADayPickedOnTheCalendar() {
		// The current month in yyyy-MM form selects a city party (party_type 2) that starts this
		// month; first throws if there is none.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		JsonObject party = first("parties", p -> num(p, "party_type") == 2 && str(p, "partystart").startsWith(month));
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index of that day on a 7-column calendar that starts on Sunday: the weekday offset
		// of the 1st plus the day minus 1. For example, a month starting on a Wednesday (offset 3)
		// puts day 10 in cell 12.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Integer.parseInt(str(party, "partystart").substring(8, 10)) - 1;
		CityParty city = open(CityParty.class);
		city.findViewById(R.id.img_date).performClick();
		View calendar = popup().findViewById(R.id.calendar);
		// Laid out 700 px wide, each column is 100 px wide, and the tap aims at the cell's centre.
		calendar.layout(0, 0, 700, 700);
		// The y adds one 100 px row above the first week of dates.
		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * 100, (cell / 7 + 1.5f) * 100, 0);
		// the day opens once the month's dates (datelist) have come
		until(() -> calendar.dispatchTouchEvent(tap) && shadowOf(city).peekNextStartedActivity() != null);
		// The date extra holds the day in yyyy/MM/dd form.
		assertEquals(str(party, "partystart").substring(0, 10).replace('-', '/'), shadowOf(city).peekNextStartedActivity().getStringExtra("date"));
		RecyclerView list = next(city, CityPartyByDate.class).findViewById(R.id.list_city_party);
		// the list always holds its footer row: wait for the day's party itself
		until(() -> item(list, 0).findViewById(R.id.txt_party_name) != null);
		assertEquals(str(party, "title"), text(item(list, 0), R.id.txt_party_name));
	}

	@Test
	public void chanceToMeetSwipeLeftFollowsSwipeRightPasses() {
		login("13800000001", "123456");
		Home home = open(Home.class);
		click(home.findViewById(R.id.grid_party), 0);
		ChanceToMeet meet = next(home, ChanceToMeet.class);
		AdapterView<?> wall = meet.findViewById(R.id.flipView);
		until(() -> wall.getAdapter().getCount() == 2);
		// Item 0 is the card to follow and item 1 the card to pass.
		String followed = ((ChanceToMeets) wall.getAdapter().getItem(0)).user_id, passed = ((ChanceToMeets) wall.getAdapter().getItem(1)).user_id;
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = wall.getSelectedView().findViewById(R.id.card_view).findViewById(R.id.txt_user_name); // below the photo, in the card
		assertTrue(name.getHeight() > 0 && name.getText().equals(((ChanceToMeets) wall.getAdapter().getItem(0)).nick_name));
		// A 300 px swipe left, then one to the right; the server must then hold a follow for the
		// first card and a pass for the second.
		swipe(wall, -300);
		swipe(wall, 300);
		await("passes", x -> num(x, "user_id") == 1001 && str(x, "walluser_id").equals(passed));
		assertTrue(has("follows", x -> num(x, "user_id") == 1001 && str(x, "friend_id").equals(followed)));
		// The passed person must appear in the row of passed people.
		assertEquals(1, ((RecyclerView) meet.findViewById(R.id.recy_passed_person)).getAdapter().getItemCount());
	}

	@Test
	public void wantToMeetAStarInviteThenPublishOne() throws Exception {
		login("13800000001", "123456");
		StarShow shows = open(StarShow.class);
		shows.findViewById(R.id.ll_want).performClick();
		WantToMeetStar want = next(shows, WantToMeetStar.class);
		AdapterView<?> grid = want.findViewById(R.id.grid_stars);
		until(() -> grid.getAdapter().getCount() > 0);
		StarList star = (StarList) grid.getAdapter().getItem(0), invited = (StarList) grid.getAdapter().getItem(1);
		assertTrue(star.canclick && !invited.canclick); // 1001 invited DJ Nova already
		int praises = star.startPraise;
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_praise).performClick();
		// The bean is updated in place: its praise count rises by 1 and it stops being clickable.
		until(() -> star.startPraise == praises + 1 && !star.canclick);
		assertTrue(has("starpraises", x -> num(x, "user_id") == 1001 && str(x, "sid").equals(star.id)));

		want.findViewById(R.id.ll_wish).performClick();
		PublishMeetStar publish = next(want, PublishMeetStar.class);
		type(publish, R.id.edt_star_name, "夜行乐队");
		type(publish, R.id.edt_intro, "想在湖边听一场");
		publish.findViewById(R.id.img_photo).performClick();
		shadowOf(publish).receiveResult(started(publish, SelectPhoto.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("imgs", new ArrayList<>(List.of(png("star.png")))));
		publish.findViewById(R.id.btn_commit).performClick();
		// The new star row must carry the typed name, the user and an uploaded picture path.
		await("stars", x -> "夜行乐队".equals(str(x, "name")) && num(x, "user_id") == 1001 && str(x, "picture").startsWith("/upload/"));
	}

	@Test
	public void highStrategyArticlesOfTheHomeEntryOpenInTheWebView() throws Exception {
		Home home = open(Home.class);
		AdapterView<?> entries = home.findViewById(R.id.grid_party);
		// Entry 2 of the grid must be 嗨攻略.
		until(() -> "嗨攻略".equals(((HomeClass) entries.getAdapter().getItem(2)).title));
		click(entries, 2);
		HighStrategy articles = next(home, HighStrategy.class);
		RecyclerView rv = articles.findViewById(R.id.recy_show_list);
		until(() -> rv.getAdapter().getItemCount() == 2);
		item(rv, 0).performClick();
		Intent web = started(articles, WebViewActivity.class);
		String url = web.getStringExtra("url");
		// Finds the article by the id at the end of the URL.
		JsonObject article = first("articles", a -> url.endsWith("/" + str(a, "id")));
		assertEquals(4, num(article, "category_id"));
		assertEquals(str(article, "title"), web.getStringExtra("content"));
		String loaded = shadowOf((WebView) open(WebViewActivity.class, web).findViewById(R.id.web_view)).getLastLoadedUrl();
		// The web view must load a page from the app server's base URL.
		assertTrue(loaded.startsWith(app.server.baseUrl()));
		// Fetching that URL must return a page that contains the article's title.
		assertTrue(new String(new URL(loaded).openStream().readAllBytes(), StandardCharsets.UTF_8).contains(str(article, "title")));
	}


	/** A row of the list once the server's rows have come. */
	private static View item(RecyclerView rv, int position) {
		// Waits until the adapter exists and holds the position before returning the row.
		until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
		return row(rv, position);
	}

	/** The rows of the list without its footer. */
	private static int rows(ListView list) {
		// Only footers are subtracted; any header views are still counted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void swipe(View v, float dx) {
		// Measures and lays out the view at 400 by 600, so x 200 is its centre.
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 400, 600);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// The events fall at x 200, 200+dx/2, 200+dx and 200+dx; for example, dx -300 gives
			// 200, 50, -100 and -100, all at y 300 with times 0 to 3.
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 200 + dx * Math.min(i, 2) / 2, 300, 0));
		}
	}

	private static View dialog(PublishParty activity, String tag) {
		// Runs pending fragment transactions so a dialog that was just shown can be found by its
		// tag.
		activity.getSupportFragmentManager().executePendingTransactions();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	private static void dialogButton(PublishParty activity, String tag, int button) {
		dialog(activity, tag).findViewById(button).performClick();
		// Runs them again so the next dialog shown by the click is registered before it is looked
		// up.
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private void await(String table, Predicate<JsonObject> test) {
		until(() -> has(table, test));
	}

	private boolean has(String table, Predicate<JsonObject> test) {
		return app.server.table(table).stream().anyMatch(test);
	}

	private JsonObject first(String table, Predicate<JsonObject> test) {
		// get throws NoSuchElementException when no row matches.
		return app.server.table(table).stream().filter(test).findFirst().get();
	}

	private static String str(JsonObject o, String key) {
		// Throws if the key is missing, since JsonObject.get then returns null.
		return o.get(key).getAsString();
	}

	private static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}
}
