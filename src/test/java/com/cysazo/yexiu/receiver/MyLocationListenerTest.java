/*
 * Checks that launching the application under Robolectric stores the device location from
 * PlaceData as city, latitude and longitude through AppPrefrence.
 */
package com.cysazo.yexiu.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.mapapi.PlaceData;
import com.cysazo.yexiu.untils.AppPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application asks for the location at launch; MyLocationListener hands it on to be stored. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationListenerTest {

	@Test
	public void locationAtLaunchIsStored() {
		Context app = RuntimeEnvironment.getApplication();
		// Running the main looper's queued tasks lets the launch-time location request deliver its
		// result before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		PlaceData.Place device = PlaceData.device();
		assertEquals(device.city, AppPrefrence.getLocCity(app));
		// The coordinates are stored as strings, so the expected values go through String.valueOf.
		assertEquals(String.valueOf(device.latitude), AppPrefrence.getLat(app));
		assertEquals(String.valueOf(device.longitude), AppPrefrence.getLng(app));
	}
}
