package com.cysazo.yexiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.cysazo.yexiu.fragment.FoundFragment;
import com.cysazo.yexiu.fragment.HomeFragment;
import com.cysazo.yexiu.fragment.MessageFragment;
import com.cysazo.yexiu.fragment.MineFragment;
import com.cysazo.yexiu.fragment.SearchFragment;
import com.cysazo.yexiu.login.Login;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Home's tab bar: each tab view shows its fragment; the red dots follow the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public AppServer app = new AppServer();

	@Test
	public void tabsShowTheirFragmentsAndRedDotsShowUnread() {
		// a user who logged in before starts the app again
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_input_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_input_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppServer.waitFor(login::isFinishing));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// her unread messages (msglist) and the unread comments on her circle (msgcount)
		assertTrue(AppServer.waitFor(() -> home.findViewById(R.id.img_msg_red).isShown()
				&& home.findViewById(R.id.txt_found_red).isShown()));

		int[] tabs = {R.id.rel_search, R.id.rel_found, R.id.rel_msg, R.id.rel_mine, R.id.rel_show};
		Class<?>[] shown = {SearchFragment.class, FoundFragment.class, MessageFragment.class, MineFragment.class,
				HomeFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			List<Class<?>> visible = new ArrayList<>();
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) visible.add(f.getClass());
			}
			assertEquals(List.of(shown[i]), visible);
		}
	}
}
