package com.cysazo.yexiu;

import static com.cysazo.yexiu.AppServer.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cysazo.yexiu.fragment.FoundFragment;
import com.cysazo.yexiu.fragment.HomeFragment;
import com.cysazo.yexiu.fragment.MessageFragment;
import com.cysazo.yexiu.fragment.MineFragment;
import com.cysazo.yexiu.fragment.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		login("13800000001", "123456");
		Home home = open(Home.class);
		// her unread messages (msglist) and the unread comments on her circle (msgcount)
		until(() -> home.findViewById(R.id.img_msg_red).isShown()
				&& home.findViewById(R.id.txt_found_red).isShown());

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
