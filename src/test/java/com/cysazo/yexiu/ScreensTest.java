/*
 * Reads the manifest as text and starts each declared activity with one shared intent, then runs
 * its queued main-thread work. Every failure is gathered before one final assertion, so a single
 * run reports all broken screens.
 */
package com.cysazo.yexiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Opens every activity of the manifest, so a screen that lacks a view or resource fails. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityInTheManifestOpens() throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// Captures the name only when it sits inside the opening activity tag. A tag with no name
		// attribute is skipped.
		Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
		List<String> failed = new ArrayList<>();
		// the extras without which their starters never open three of the screens
		Intent intent = new Intent().putExtra("ticketCode", "T1")
				.putStringArrayListExtra("userlabel", new ArrayList<String>())
				.putStringArrayListExtra("dateList", new ArrayList<>(List.of("2026/12/17")));
		while (m.find()) {
			// A name such as ".Home" is relative and gets the package prepended. Full names pass
			// unchanged.
			String name = m.group(1).startsWith(".") ? "com.cysazo.yexiu" + m.group(1) : m.group(1);
			try {
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
				// Idling inside the try makes exceptions from posted work count against this
				// screen.
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				Throwable c = t;
				while (c.getCause() != null) c = c.getCause();
				// The first frame in the app's own package. It stays null, printed as "at null",
				// when the root cause never passes through app code.
				StackTraceElement at = null;
				for (StackTraceElement e : c.getStackTrace()) {
					if (e.getClassName().startsWith("com.cysazo")) { at = e; break; }
				}
				failed.add(name + ": " + c + " at " + at);
			}
		}
		assertEquals(String.join("\n", failed), 0, failed.size());
	}
}
