/*
 * Drives the profile editor through Robolectric against the AppServer rule's in-process server. A
 * helper signs in and opens the editor. Each test then clicks a field, opens the picker activity
 * that the click started, taps a list row, hands the picker's result back, saves, and reads the
 * server's users table. Each picker screen is opened from the intent the previous screen started,
 * so the order of open, pick and returnTo follows the app's own navigation.
 */
package com.cysazo.yexiu.mine;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.cysazo.yexiu.AppServer;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile editor reached from the own personal page: the job and area pickers it starts. */
@RunWith(RobolectricTestRunner.class)
public class PasonalEditTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own AppServer
	 * rule, whose server the assertions read after saving.
	 */
	@Rule
	public AppServer app = new AppServer();

	@Test
	public void jobPickedInJobChoiceIsSaved() {
		PasonalEdit edit = signedInEdit();
		edit.findViewById(R.id.tv_job).performClick();
		JobChoice jobs = open(JobChoice.class, shadowOf(edit).getNextStartedActivity());
		// Row 3 of the job list is the row the assertions expect to read 金融.
		pick(jobs, R.id.lv_job, 3);
		returnTo(edit, jobs);
		assertEquals("金融", ((TextView) edit.findViewById(R.id.tv_job)).getText().toString());

		// Saving waits for the editor to finish, so the server write has happened before the users
		// table is read.
		save(edit);
		assertEquals("金融", user().get("job").getAsString());
		// The job is also expected in the "yexiu" shared preferences, opened with mode 0
		// (private).
		assertEquals("金融", edit.getSharedPreferences("yexiu", 0).getString("job", ""));
	}

	@Test
	public void areaPickedInProvinceAndCityIsSaved() {
		PasonalEdit edit = signedInEdit();
		edit.findViewById(R.id.tv_area).performClick();
		Province province = open(Province.class, shadowOf(edit).getNextStartedActivity());
		pick(province, R.id.lv_province, 0);
		City city = open(City.class, shadowOf(province).getNextStartedActivity());
		// City reuses the lv_province id for its list; row 1 under the first province gives the
		// province and city pair asserted below.
		pick(city, R.id.lv_province, 1);
		returnTo(province, city);
		// City's result goes back to Province, which must then be finishing and pass the combined
		// area on to the editor.
		assertTrue(province.isFinishing());
		returnTo(edit, province);
		assertEquals("浙江省宁波市", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());

		save(edit);
		// The server column is spelled "provice", and the assertion reads it that way.
		assertEquals("浙江省", user().get("provice").getAsString());
		assertEquals("宁波市", user().get("city").getAsString());
	}

	/** Waits for the stored login only, not for Login to close after the chat sign-in as AppServer.login does. */
	private PasonalEdit signedInEdit() {
		// Signs in through the Login screen and waits only until AppPrefrence reports the user as
		// logged in.
		Login login = open(Login.class);
		type(login, R.id.et_input_username, "13800000001");
		type(login, R.id.et_input_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		until(() -> AppPrefrence.getIsLogin(login));
		// The editor is given an empty "introduction" extra.
		return open(PasonalEdit.class, new Intent().putExtra("introduction", ""));
	}

	private static void pick(Activity screen, int list, int position) {
		ListView lv = (ListView) screen.findViewById(list);
		// Lists fill asynchronously, so this waits until the adapter holds more than position
		// rows, then clicks with no view and with the id equal to the position.
		until(() -> lv.getAdapter().getCount() > position);
		lv.performItemClick(null, position, position);
	}

	private void save(PasonalEdit edit) {
		edit.findViewById(R.id.txt_right).performClick();
		until(edit::isFinishing);
	}

	/**
	 * Finds the signed-in user's row by mobile number; it returns null if there is none, and the
	 * caller's get then throws.
	 */
	private JsonObject user() {
		for (JsonObject u : app.server.table("users")) {
			if ("13800000001".equals(u.get("mobile").getAsString())) {
				return u;
			}
		}
		return null;
	}
}
