package com.cysazo.yexiu.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile editor reached from the own personal page: the job and area pickers it starts. */
@RunWith(RobolectricTestRunner.class)
public class PasonalEditTest {

	@Rule
	public AppServer app = new AppServer();

	@Test
	public void jobPickedInJobChoiceIsSaved() {
		PasonalEdit edit = signedInEdit();
		edit.findViewById(R.id.tv_job).performClick();
		Intent toJobs = shadowOf(edit).getNextStartedActivity();
		JobChoice jobs = Robolectric.buildActivity(JobChoice.class, toJobs).setup().get();
		pick(jobs, R.id.lv_job, 3);
		returnTo(edit, toJobs, jobs);
		assertEquals("金融", ((TextView) edit.findViewById(R.id.tv_job)).getText().toString());

		save(edit);
		assertEquals("金融", user().get("job").getAsString());
		assertEquals("金融", edit.getSharedPreferences("yexiu", 0).getString("job", ""));
	}

	@Test
	public void areaPickedInProvinceAndCityIsSaved() {
		PasonalEdit edit = signedInEdit();
		edit.findViewById(R.id.tv_area).performClick();
		Intent toProvince = shadowOf(edit).getNextStartedActivity();
		Province province = Robolectric.buildActivity(Province.class, toProvince).setup().get();
		pick(province, R.id.lv_province, 0);
		Intent toCity = shadowOf(province).getNextStartedActivity();
		City city = Robolectric.buildActivity(City.class, toCity).setup().get();
		pick(city, R.id.lv_province, 1);
		returnTo(province, toCity, city);
		assertTrue(province.isFinishing());
		returnTo(edit, toProvince, province);
		assertEquals("浙江省宁波市", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());

		save(edit);
		assertEquals("浙江省", user().get("provice").getAsString());
		assertEquals("宁波市", user().get("city").getAsString());
	}

	private PasonalEdit signedInEdit() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_input_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_input_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppServer.waitFor(() -> AppPrefrence.getIsLogin(login)));
		return Robolectric.buildActivity(PasonalEdit.class, new Intent().putExtra("introduction", "")).setup().get();
	}

	private static void pick(Activity screen, int list, int position) {
		ListView lv = (ListView) screen.findViewById(list);
		assertTrue(AppServer.waitFor(() -> lv.getAdapter().getCount() > position));
		lv.performItemClick(null, position, position);
	}

	private static void returnTo(Activity caller, Intent started, Activity picker) {
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void save(PasonalEdit edit) {
		edit.findViewById(R.id.txt_right).performClick();
		assertTrue(AppServer.waitFor(edit::isFinishing));
	}

	private JsonObject user() {
		for (JsonObject u : app.server.table("users")) {
			if ("13800000001".equals(u.get("mobile").getAsString())) {
				return u;
			}
		}
		return null;
	}
}
