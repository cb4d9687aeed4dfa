/*
 * These tests drive the app's screens under Robolectric against the server run by the AppServer
 * rule. The statically imported AppServer helpers open activities, follow launched intents, poll
 * with until and read views. Each test either seeds server tables through the private post helper
 * or reads them through app.server.table, then walks the UI and checks that rows changed. The
 * tests lean on records the server starts with, such as users 1001 to 1003 and show and party 1.
 */
package com.cysazo.yexiu.show;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.mine.TicketDetail;
import com.cysazo.yexiu.qr.CaptureActivity;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Ticket check at a party by its organiser, the chance-to-meet card, a star show's joiners and a party's comments. */
@RunWith(RobolectricTestRunner.class)
public class TicketAndCardJobsTest {
	/**
	 * JUnit builds a new test instance for each test, so every test gets its own AppServer, and
	 * its server holds the tables the assertions read.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera frame is a real QR picture
	public void organiserScansAnEntranceCodeAtHisPartyThenSeesItChecked() throws Exception {
		// A party of Amy's (no manager) going on now, with 1001 signed up
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// h is one hour in milliseconds. Sign-up opened a day ago and closes in an hour, and the
		// party started an hour ago and ends in three, so it is under way when it is scanned.
		long now = System.currentTimeMillis(), h = 3600000;
		post("Party/?action=createparty", "user_id", "1003", "title", "天台露营夜", "address", "滨江区天台", "site_id", "1", "latitude", "30.2",
				"longitude", "120.2",
				"enrollstart", f.format(now - 24 * h), "enrollend", f.format(now + h), "partystart", f.format(now - h), "partyend", f.format(now + 3 * h));
		// The new party is taken as the last row of the table, which assumes createparty appends.
		List<JsonObject> parties = app.server.table("parties");
		String pid = parties.get(parties.size() - 1).get("id").getAsString();
		// The sign-up answer's data.code is the entrance code that is later drawn as the QR frame
		// and matched on the joins row.
		String code = post("Party/?action=signup", "user_id", "1001", "pid", pid).getAsJsonObject("data").get("code").getAsString();

		// This phone and password belong to user 1003, the party's creator, as the checked_by
		// assertion below confirms.
		login("13800000003", "yexiu888");
		ThemePartyDetial detail = open(ThemePartyDetial.class, new Intent().putExtra("id", pid));
		TextView bottom = detail.findViewById(R.id.btn_bottom);
		// The button's text is read by polling, so the click waits until it carries this label.
		until(() -> "入场券".equals(bottom.getText().toString()));
		bottom.performClick();
		ThemePartyQuery query = next(detail, ThemePartyQuery.class);
		assertEquals("天台露营夜", text(query, R.id.tv_storeName));
		query.findViewById(R.id.iv_scan).performClick();
		Intent scan = started(query, CaptureActivity.class);
		// The QR picture is written under the files directory with CaptureActivity.FRAME_FILE
		// before the scanner is opened, so the frame is in place when it starts. The picture is
		// 300 px and holds the sign-up code.
		try (FileOutputStream out = new FileOutputStream(new File(query.getFilesDir(), CaptureActivity.FRAME_FILE))) {
			Tools.genQrCode(code, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CaptureActivity capture = open(CaptureActivity.class, scan);
		// The scanner finishes after it reads the frame, and the ticket screen is the next
		// activity it started.
		until(capture::isFinishing);
		TicketDetail ticket = next(capture, TicketDetail.class);
		until(() -> shows(ticket, "入场券：" + code));
		ticket.findViewById(R.id.btn_use_ticket).performClick();
		toast("兑换成功");
		// A checked ticket is one whose status is 2 and whose checked_by is the organiser's id.
		assertTrue(has(app, "joins", "code", code, "status", 2, "checked_by", 1003));

		// Confirm opens the list of checked tickets, and expanding its first group must show the
		// party's address.
		query.findViewById(R.id.btn_confirm).performClick();
		ExpandableListView months = next(query, MyQueryTickets.class).findViewById(R.id.bill_exlistview);
		until(() -> months.getChildCount() > 0);
		months.performItemClick(months.getChildAt(0), 0, 0);
		until(() -> find(months, "滨江区天台") != null);
	}

	@Test
	public void chanceToMeetCardUploadedThenChanged() throws Exception {
		login("13800000001", "123456");
		ChanceToMeet meet = open(ChanceToMeet.class);
		View right = meet.findViewById(R.id.img_right);
		until(right::isClickable); // once the own card was asked for: 1001 has none
		right.performClick();
		ChanceMeetUploadPic upload = next(meet, ChanceMeetUploadPic.class);
		type(upload, R.id.edt_user_sign, "周末一起徒步");
		upload.findViewById(R.id.img_take_photo).performClick();
		// This hands back a picker result as if card.png had been chosen.
		shadowOf(upload).receiveResult(started(upload, SelectPhoto.class), Activity.RESULT_OK, photo("card.png"));
		upload.findViewById(R.id.btn_commit).performClick();
		until(() -> has(app, "cards", "user_id", 1001, "say", "周末一起徒步", "is_display", 1));
		// The first picture's path is kept so the later change can be detected by comparing
		// against it.
		String first = card().get("img_url").getAsString();
		assertTrue(first.startsWith("/upload/card/"));

		ChanceToMeet again = open(ChanceToMeet.class); // the wall again: now the card can be changed
		View change = again.findViewById(R.id.img_right);
		// Waiting also for no pending started activity means the intent that next() picks up is
		// the one this click launches.
		until(() -> change.isClickable() && shadowOf(again).peekNextStartedActivity() == null);
		change.performClick();
		ChanceMeetChangePic edit = next(again, ChanceMeetChangePic.class);
		assertEquals("周末一起徒步", text(edit, R.id.edt_user_sign));
		type(edit, R.id.edt_user_sign, "换个地方看海");
		edit.findViewById(R.id.txt_right).performClick(); // the words alone: the card stays shown
		until(() -> has(app, "cards", "user_id", 1001, "say", "换个地方看海", "is_display", 1));
		// On the change screen, btn_commit opens the picker and txt_right sends the new picture.
		edit.findViewById(R.id.btn_commit).performClick();
		shadowOf(edit).receiveResult(started(edit, SelectPhoto.class), Activity.RESULT_OK, photo("card2.png"));
		edit.findViewById(R.id.txt_right).performClick();
		// The poll ends once the stored img_url differs from the first upload.
		until(() -> !first.equals(card().get("img_url").getAsString()));
		assertTrue(card().get("img_url").getAsString().startsWith("/upload/card/"));
	}

	@Test
	public void cardPictureStaysWhenThePickerReturnsNone() {
		// The screen is opened with no login and no extras, and an empty imgs list must leave the
		// picture's visibility as it was.
		ChanceMeetChangePic edit = open(ChanceMeetChangePic.class);
		View picture = edit.findViewById(R.id.img_user_big_photo);
		int shown = picture.getVisibility();
		edit.findViewById(R.id.btn_commit).performClick();
		shadowOf(edit).receiveResult(started(edit, SelectPhoto.class), Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", new ArrayList<>()));
		assertEquals(shown, picture.getVisibility());
	}

	@Test
	public void starShowJoinerFollowedThenPartyCommentsListed() throws Exception {
		login("13800000003", "yexiu888");
		StarShowDetial show = open(StarShowDetial.class, new Intent().putExtra("id", "1"));
		show.findViewById(R.id.ll_join_person).performClick();
		RecyclerView joiners = next(show, JoinPersonal.class).findViewById(R.id.recy_join_person);
		until(() -> joiners.getAdapter().getItemCount() > 0);
		View row = row(joiners, 0);
		// The first joiner is user 1002, as the follows row checked below shows.
		assertEquals("周野 加关注", text(row, R.id.txt_user_name) + " " + text(row, R.id.txt_follow));
		row.findViewById(R.id.ll_follow).performClick();
		until(() -> has(app, "follows", "user_id", 1003, "friend_id", 1002));

		ThemePartyDetial party = open(ThemePartyDetial.class, new Intent().putExtra("id", "1"));
		View comments = party.findViewById(R.id.ll_comment);
		until(comments::isShown);
		comments.performClick();
		// This looks for a comment row with this text in the list opened from the party.
		row(next(party, AllCommentList.class), "已报名，期待～");
	}


	/**
	 * Builds the picker result: one path from png(name) under the "imgs" extra, the same key
	 * SelectPhoto returns.
	 */
	private static Intent photo(String name) throws Exception {
		return new Intent().putStringArrayListExtra("imgs", new ArrayList<>(List.of(png(name))));
	}

	/**
	 * Returns the first cards row of user 1001; get() throws NoSuchElementException if there is
	 * none yet.
	 */
	private JsonObject card() {
		return app.server.table("cards").stream().filter(c -> c.get("user_id").getAsInt() == 1001).findFirst().get();
	}

	/** Sets up server state as another client would: posts the action, gives the answer. */
	private JsonObject post(String path, String... kv) throws Exception {
		// kv alternates names and values. An odd count throws ArrayIndexOutOfBoundsException at
		// kv[i + 1].
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i < kv.length; i += 2) {
			body.add(kv[i], kv[i + 1]);
		}
		// For example, "Party/?action=signup" posts to baseUrl + "/api/Party/?action=signup".
		Request request = new Request.Builder().url(app.server.baseUrl() + "/api/" + path).post(body.build()).build();
		try (Response r = new OkHttpClient().newCall(request).execute()) {
			JsonObject answer = JsonParser.parseString(r.body().string()).getAsJsonObject();
			// Fails with the whole answer as the message unless its status is true, so setup
			// errors surface here.
			assertTrue(answer.toString(), answer.get("status").getAsBoolean());
			return answer;
		}
	}
}
