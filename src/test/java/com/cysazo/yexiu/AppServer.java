package com.cysazo.yexiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.server.YexiuServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Runs the server stand-in on loopback for one test and points PostTools at it; waitFor lets the
 * main looper run until the app has handled the answers. The static helpers below are the steps
 * the job tests share: log in, open screens, type, wait, read what the screens show.
 */
public class AppServer extends ExternalResource {

	public YexiuServer server;

	@Override
	protected void before() throws Throwable {
		server = YexiuServer.start(0);
		System.setProperty("yexiu.server", server.baseUrl());
	}

	@Override
	protected void after() {
		System.clearProperty("yexiu.server");
		server.stop();
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	public static void until(BooleanSupplier condition) {
		assertTrue(waitFor(condition));
	}

	public static void login(String phone, String password) {
		Login login = open(Login.class);
		type(login, R.id.et_input_username, phone);
		type(login, R.id.et_input_password, password);
		login.findViewById(R.id.btn_login).performClick();
		until(login::isFinishing);
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the activity started last, which must be of the class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(screen, started(from, screen));
	}

	/** The intent the activity started last, which must be for the class. */
	public static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands the finished screen's result to the one that started it. */
	public static void returnTo(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether a row of the server's table has those fields (compared as text). */
	public static boolean has(AppServer app, String table, Object... kv) {
		return app.server.table(table).stream().anyMatch(r -> {
			for (int i = 0; i < kv.length; i += 2) {
				if (!r.has((String) kv[i]) || !String.valueOf(kv[i + 1]).equals(r.get((String) kv[i]).getAsString())) {
					return false;
				}
			}
			return true;
		});
	}

	/** A 30x30 PNG written at the path (under the cache folder when relative); gives its path. */
	public static String png(String path) throws Exception {
		File file = path.startsWith("/") ? new File(path) : new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits until the list holds n rows. */
	public static void rows(RecyclerView list, int n) {
		until(() -> list.getAdapter().getItemCount() == n);
	}

	/** A recycler's row, laid out. */
	public static View row(RecyclerView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 1080, 3000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Waits for the screen to show the text and gives the list row (RecyclerView's or ListView's child) holding it. */
	public static View row(Activity screen, String text) {
		until(() -> shows(screen, text));
		View v = find(screen.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	public static boolean shows(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), text) != null;
	}

	/** The shown TextView (not a field) under the view with the text, or null. */
	public static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
