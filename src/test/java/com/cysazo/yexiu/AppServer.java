package com.cysazo.yexiu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysazo.yexiu.server.YexiuServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Runs the server stand-in on loopback for one test and points PostTools at it; waitFor lets the
 * main looper run until the app has handled the answers.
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
}
