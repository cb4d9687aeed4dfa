/*
 * Checks that SelectPhoto's result keeps no more paths than the free slots allow. Two images are
 * put in the MediaStore, two are clicked while only one slot is left, and the single returned path
 * must be one of the stored ones.
 */
package com.cysazo.yexiu.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;

import com.cysazo.yexiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoTest {

	@Test
	public void handsBackTheChosenPathsUpToWhatIsLeft() {
		// The two rows go into the application's MediaStore, which the grid reads from.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : new String[]{"a.jpg", "b.jpg"}) {
			ContentValues image = new ContentValues();
			image.put(Media.DISPLAY_NAME, name);
			image.put(Media.RELATIVE_PATH, "DCIM/");
			image.put(Media.MIME_TYPE, "image/jpeg");
			resolver.insert(Media.EXTERNAL_CONTENT_URI, image);
		}
		List<String> paths = new ArrayList<>();
		// The DATA paths the provider gave the rows are read back, because the result carries
		// those paths.
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA}, null, null, null);
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		// Four of five photos are taken already, so one more can be chosen.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectPhoto.class).putExtra("max", 5).putExtra("count", 4);
		SelectPhoto activity = Robolectric.buildActivity(SelectPhoto.class, start).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid_select_photo);
		// Both images at adapter positions 1 and 2 are clicked. With max 5 and count 4 only one
		// can be kept.
		for (int pos = 1; pos <= 2; pos++) {
			grid.getAdapter().getView(pos, null, grid).findViewById(R.id.id_item_image).performClick();
		}
		activity.findViewById(R.id.txt_select_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<String> imgs = shadowOf(activity).getResultIntent().getStringArrayListExtra("imgs");
		assertEquals(1, imgs.size());
		// The kept path must be one the provider really holds.
		assertTrue(paths.contains(imgs.get(0)));
	}
}
