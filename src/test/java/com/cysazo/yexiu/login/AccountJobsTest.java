/*
 * Runs the account flows end to end under Robolectric: two-step registration, password login,
 * sign-in through another app with phone binding, and password recovery, each against the
 * AppServer rule's server. After each send-code click, the test reads verification codes back from
 * YexiuServer.lastCode, so it types the code the server issued. Results are checked in three
 * places: the AppPrefrence session values, EMClient's current user, and the server's users and
 * oauth tables. The private login helper only fills in the form and clicks, so each caller chooses
 * whether to wait for Login to finish or to check an error toast.
 */
package com.cysazo.yexiu.login;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.server.YexiuServer;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

/**
 * Most tests open their first screen directly; only the registration test reaches Login from
 * Home's mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public AppServer app = new AppServer();

	/**
	 * AppPrefrence is read through the application context, so values the screens stored are
	 * visible here.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void registerFillProfileThenLogIn() throws Exception {
		// Home is kept as a controller so it can be paused and resumed after registration,
		// bringing the mine tab back up.
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		home.get().findViewById(R.id.rel_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While logged out, ll_click on the mine tab leads to Login.
		home.get().findViewById(R.id.ll_click).performClick();
		Login login = next(home.get(), Login.class);
		login.findViewById(R.id.tv_regist).performClick();
		RegistFirst first = next(login, RegistFirst.class);
		type(first, R.id.et_input_telnumber, "13900000009");
		first.findViewById(R.id.tv_send_code).performClick();
		// The code is typed only after the server has recorded one for this phone; typing earlier
		// would read null.
		until(() -> YexiuServer.lastCode("13900000009") != null);
		type(first, R.id.et_input_code, YexiuServer.lastCode("13900000009"));
		type(first, R.id.et_input_password, "night99");
		type(first, R.id.et_confirm_password, "night99");
		// rb_agree is checked before confirm, as the form requires the agreement.
		first.findViewById(R.id.rb_agree).performClick();
		first.findViewById(R.id.btn_confirm).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line can still take it.
		until(() -> shadowOf(first).peekNextStartedActivity() != null);

		RegistSec sec = open(RegistSec.class, shadowOf(first).getNextStartedActivity());
		type(sec, R.id.et_input_nick, "Moon");
		sec.findViewById(R.id.rb_woman).performClick();
		sec.findViewById(R.id.tv_choose_birthday).performClick();
		// The date dialog is submitted unchanged, so it keeps its starting date; the birthday
		// check below expects that date to be today, formatted by RegistSec.getTime.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
		sec.findViewById(R.id.iv_photo).performClick();
		Intent pick = started(sec, SelectPhoto.class);
		ArrayList<String> imgs = new ArrayList<>();
		imgs.add(png("head.png"));
		// The picker's result is delivered by hand as an imgs list holding one file made by png,
		// so no picker screen ever runs.
		shadowOf(sec).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
		// A non-empty stored photo marks the upload as done, and that value is what headUrl is
		// compared with below.
		until(() -> !AppPrefrence.getPhoto(ctx).isEmpty());
		sec.findViewById(R.id.btn_confirm).performClick();
		until(sec::isFinishing);
		home.pause().resume(); // back on the mine tab
		assertEquals("Moon", text(home.get(), R.id.tv_personal_nick));

		JsonObject user = user("13900000009");
		assertEquals("Moon", user.get("nick_name").getAsString());
		assertEquals("女", user.get("sex").getAsString());
		assertEquals(RegistSec.getTime(new Date()), user.get("birthday").getAsString());
		assertEquals(AppPrefrence.getPhoto(ctx), user.get("headUrl").getAsString());
		assertEquals(user.get("user_name").getAsString(), AppPrefrence.getUserName(ctx));
		// The chat login uses the new user's server id as the EMClient user name.
		assertEquals(user.get("id").getAsString(), EMClient.getInstance().getCurrentUser());
		// Clearing only the login flag and then logging in with night99 checks that the created
		// account accepts its password.
		AppPrefrence.setIsLogin(ctx, false);
		// The method reference evaluates login(...) once, when until is called, so a single Login
		// screen is opened and only its isFinishing is checked.
		until(login("13900000009", "night99")::isFinishing);
		assertTrue(AppPrefrence.getIsLogin(ctx));
	}

	@Test
	public void aWrongCodeIsToldAndTheFormIsFreed() {
		RegistFirst first = open(RegistFirst.class);
		type(first, R.id.et_input_telnumber, "13900000009");
		type(first, R.id.et_input_code, "123456");
		type(first, R.id.et_input_password, "night99");
		type(first, R.id.et_confirm_password, "night99");
		first.findViewById(R.id.rb_agree).performClick();
		first.findViewById(R.id.btn_confirm).performClick();
		toast("验证码错误");
		// After the wrong-code error, the latest popup window must no longer be showing, so the
		// form can be used again.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void loginStoresTheSessionAndSignsIntoChat() {
		Login login = login("13800000002", "abc123");
		until(login::isFinishing);
		assertEquals("1002", AppPrefrence.getUserId(ctx));
		assertEquals("周野", AppPrefrence.getNick(ctx));
		assertTrue(AppPrefrence.getIsLogin(ctx));
		// A token was stored; it is checked only as non-empty.
		assertFalse(AppPrefrence.getToken(ctx).isEmpty());
		assertEquals("1002", EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void loginErrorsAreShownAndNothingIsStored() {
		// Empty fields are rejected before any request, so the toast is read at once instead of
		// through toast.
		login("", "abc123");
		assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());
		login("13800000002", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong password must show its toast, leave Login open and keep the login flag false.
		Login wrong = login("13800000002", "abc124");
		toast("密码错误");
		assertFalse(wrong.isFinishing());
		assertFalse(AppPrefrence.getIsLogin(ctx));
	}

	@Test
	public void qqSignInBindsAKnownPhoneThenLogsInAtOnce() {
		ThirdLogin third = thirdLogin(R.id.iv_qq);
		type(third, R.id.et_input_telnumber, "13800000003");
		third.findViewById(R.id.tv_send_code).performClick();
		until(() -> YexiuServer.lastCode("13800000003") != null);
		type(third, R.id.et_input_code, YexiuServer.lastCode("13800000003"));
		third.findViewById(R.id.btn_login).performClick();
		until(third::isFinishing);
		// ThirdLogin reports the bind through a SUCCESS extra in its result intent.
		assertTrue(shadowOf(third).getResultIntent().getBooleanExtra("SUCCESS", false));
		assertEquals("1003", AppPrefrence.getUserId(ctx));
		assertEquals("1003", EMClient.getInstance().getCurrentUser());

		// Bound now: the same QQ account logs in without ThirdLogin.
		AppPrefrence.setIsLogin(ctx, false);
		Login again = open(Login.class);
		again.findViewById(R.id.iv_qq).performClick();
		until(again::isFinishing);
		// No ThirdLogin is started the second time, because the bound account logs in directly
		// from Login.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(AppPrefrence.getIsLogin(ctx));
		assertEquals("1003", EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void otherAppSignInStillBindsAfterTheScreenIsRecreated() {
		Login login = open(Login.class);
		login.findViewById(R.id.iv_qq).performClick();
		until(login::isFinishing);
		// ThirdLogin is built from the intent Login started; recreate destroys and rebuilds it,
		// and get() then returns the new instance, which must still complete the binding.
		ActivityController<ThirdLogin> third = Robolectric.buildActivity(ThirdLogin.class, started(login, ThirdLogin.class)).setup();
		third.recreate();
		type(third.get(), R.id.et_input_telnumber, "13800000003");
		third.get().findViewById(R.id.tv_send_code).performClick();
		until(() -> YexiuServer.lastCode("13800000003") != null);
		type(third.get(), R.id.et_input_code, YexiuServer.lastCode("13800000003"));
		third.get().findViewById(R.id.btn_login).performClick();
		until(third.get()::isFinishing);
		assertEquals("1003", AppPrefrence.getUserId(ctx));
	}

	@Test
	public void weiboSignInRegistersANewPhone() {
		ThirdLogin third = thirdLogin(R.id.iv_sina);
		// ll_noNumber switches the screen to registering a new phone; idling brings up the
		// password fields typed below.
		third.findViewById(R.id.ll_noNumber).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(third, R.id.et_input_telnumber, "13900000010");
		third.findViewById(R.id.tv_send_code).performClick();
		until(() -> YexiuServer.lastCode("13900000010") != null);
		type(third, R.id.et_input_code, YexiuServer.lastCode("13900000010"));
		type(third, R.id.et_input_password, "star77");
		type(third, R.id.et_input_password_sec, "star77");
		third.findViewById(R.id.rb_agree).performClick();
		third.findViewById(R.id.btn_login).performClick();
		until(third::isFinishing);
		// A newly registered phone goes on to RegistSec to fill in the profile.
		assertEquals(RegistSec.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
		String id = user("13900000010").get("id").getAsString();
		assertEquals(id, AppPrefrence.getUserId(ctx));
		// The SINA oauth row must point at the new user's id.
		assertTrue(app.server.table("oauth").stream().anyMatch(o -> "SINA".equals(o.get("type").getAsString())
				&& id.equals(o.get("user_id").getAsString())));
	}

	@Test
	public void findPasswordSetsANewOne() {
		FindPwd find = open(FindPwd.class);
		type(find, R.id.et_new_phone, "13800000004");
		find.findViewById(R.id.ll_get_code).performClick();
		until(() -> YexiuServer.lastCode("13800000004") != null);
		// A wrong code must be refused first; the real code typed afterwards must pass.
		type(find, R.id.et_code, "1");
		find.findViewById(R.id.btn_confirm).performClick();
		toast("验证码错误");
		type(find, R.id.et_code, YexiuServer.lastCode("13800000004"));
		find.findViewById(R.id.btn_confirm).performClick();
		until(find::isFinishing);

		// FindPwd2 is opened with the intent FindPwd started.
		FindPwd2 find2 = open(FindPwd2.class, shadowOf(find).getNextStartedActivity());
		type(find2, R.id.et_new_password, "fresh2025");
		type(find2, R.id.et_new_password2, "fresh2025");
		find2.findViewById(R.id.btn_confirm).performClick();
		until(find2::isFinishing);

		// After the reset, the old password pass2024 is refused and the new one logs in.
		Login old = login("13800000004", "pass2024");
		toast("密码错误");
		assertFalse(old.isFinishing());
		until(login("13800000004", "fresh2025")::isFinishing);
	}

	/** Login's button for another app, then ThirdLogin as Login starts it. */
	private ThirdLogin thirdLogin(int button) {
		// Login is expected to finish after starting the other-app flow, so the helper waits for
		// that before taking the ThirdLogin intent.
		Login login = open(Login.class);
		login.findViewById(button).performClick();
		until(login::isFinishing);
		return next(login, ThirdLogin.class);
	}

	/** Unlike AppServer.login, does not wait: the error cases stay on Login. */
	private Login login(String phone, String password) {
		// Member methods shadow the on-demand static import, so every login call in this class,
		// including those in the registration and recovery tests, comes here rather than to
		// AppServer's.
		Login login = open(Login.class);
		type(login, R.id.et_input_username, phone);
		type(login, R.id.et_input_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	private JsonObject user(String phone) {
		// findFirst().get() throws NoSuchElementException when no user has that mobile, failing
		// the test at this point.
		return app.server.table("users").stream().filter(u -> phone.equals(u.get("mobile").getAsString())).findFirst().get();
	}
}
