/*
 * Checks that YexiuDbManager stores and returns the home screen's party types, grid types, banners
 * and home party list. Fields set before saving, such as id, content, click and type, must come
 * back unchanged. Saving an empty party list afterwards leaves no party types.
 */
package com.cysazo.yexiu.untils;

import static org.junit.Assert.assertEquals;

import com.cysazo.yexiu.bean.Bean_HomeListClass;
import com.cysazo.yexiu.bean.Bean_SliderPic;
import com.cysazo.yexiu.bean.HomeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YexiuDbManagerTest {

	@Test
	public void keepsWhatTheHomeScreenCaches() {
		// The manager is a shared instance, so the saves and reads below go to the same store.
		YexiuDbManager db = YexiuDbManager.getInstance();
		HomeClass party = new HomeClass("主题party", "");
		party.id = "3";
		db.savePartyList(Arrays.asList(party, new HomeClass("同城聚", "")));
		db.saveGridList(Collections.singletonList(new HomeClass("邂逅廊", "结识大咖")));
		Bean_SliderPic.SliderPic pic = new Bean_SliderPic.SliderPic();
		pic.img_url = "/a.png";
		pic.click = 2;
		db.saveBannerList(Collections.singletonList(pic));
		Bean_HomeListClass.PartyList top = new Bean_HomeListClass.PartyList();
		top.id = "7";
		top.type = 1;
		db.saveHomePartyList(Collections.singletonList(top));

		List<HomeClass> types = db.getHomeType();
		assertEquals(2, types.size());
		assertEquals("3", types.get(0).id);
		assertEquals("结识大咖", db.getHomeGridType().get(0).content);
		assertEquals(2, db.getBannerList().get(0).click);
		assertEquals(1, db.getHomePartyList().get(0).type);

		// Saving an empty list replaces the two stored types rather than adding to them.
		db.savePartyList(Collections.<HomeClass>emptyList());
		assertEquals(0, db.getHomeType().size());
	}
}
