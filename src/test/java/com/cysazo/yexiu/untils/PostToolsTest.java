/*
 * Tests PostTools.postData against a local JDK HttpServer. The "yexiu.server" system property
 * points requests there whatever host the given URL names. Callbacks are logged into events, and
 * the main looper is pumped until onAfter, so the order of the calls can be asserted.
 */
package com.cysazo.yexiu.untils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysazo.yexiu.interfacer.PostCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class PostToolsTest {

	/**
	 * This is the log of callbacks in the order they ran, one string per call.
	 */
	private final List<String> events = new ArrayList<>();
	private HttpServer server;

	@After
	public void tearDown() {
		// Clearing the property keeps later tests from being sent to a stopped server.
		System.clearProperty("yexiu.server");
		if (server != null) server.stop(0);
	}

	/**
	 * Idles the main looper repeatedly so that callbacks queued there run, until "after" is logged
	 * or 10 seconds pass.
	 */
	private void post(String url) {
		PostTools.postData(url, Collections.singletonMap("phone", "13800000000"), new PostCallBack() {
			public void onBefore(Request request) { events.add("before " + request.url().encodedPath()); }
			public void onResponse(String response) { events.add("response " + response); }
			public void onError(Call call, Exception e) { events.add("error"); }
			public void onAfter() { events.add("after"); }
		});
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains("after") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postsFormToTheConfiguredServerAndCallsBackInOrder() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The reply echoes the query, then "&", then the form body, so the response proves
			// which parts reached the server.
			byte[] answer = (exchange.getRequestURI().getQuery() + "&" + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("yexiu.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// The host in the URL differs, yet the request lands on the local server. The query
		// action=getcode and the body phone=13800000000 come back joined.
		post("https://api.service.example/api/account/?action=getcode");
		assertEquals(List.of("before /api/account/", "response action=getcode&phone=13800000000", "after"), events);
	}

	@Test
	public void aFailedRequestCallsOnErrorThenOnAfter() {
		// Nothing listens on port 1, so the connection fails and onError runs between onBefore and
		// onAfter.
		System.setProperty("yexiu.server", "http://127.0.0.1:1");
		post("https://api.service.example/api/account/?action=login");
		assertEquals(List.of("before /api/account/", "error", "after"), events);
	}
}
