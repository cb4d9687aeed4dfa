// Stand-in for the app's server: the web pages the app opens (GET /content/<kind>/<id>) as plain HTML
// made from the stored article, party, star show, shop or short text (table "pages"), and the new
// version's package (update.txt beside this class) at the update download link (GET /).
package com.cysazo.yexiu.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.cysazo.yexiu.server.Db.str;

final class Pages {
	/** A page kind's table, title field and content field. */
	private static final Map<String, String[]> KINDS = Map.of(
			"articledetail", new String[] {"articles", "title", "content"},
			"articleshare", new String[] {"articles", "title", "content"},
			"partydetail", new String[] {"parties", "title", "content"},
			"crowdfundingdetail", new String[] {"starshows", "title", "detail"},
			"storedetail", new String[] {"stores", "store_name", "store_detail"},
			"articles", new String[] {"pages", "title", "content"});

	private Pages() {
	}

	/** Answers the path (lower case, without trailing slash): "" the package, else the page or 404. */
	static void answer(HttpExchange ex, Db db, String path) throws IOException {
		byte[] body;
		String type = "text/html; charset=utf-8";
		int status = 200;
		if (path.isEmpty()) {
			try (InputStream in = Pages.class.getResourceAsStream("update.txt")) {
				body = in.readAllBytes();
			}
			type = "application/vnd.android.package-archive";
		} else {
			String[] part = path.split("/");
			String[] kind = part.length == 4 ? KINDS.get(part[2]) : null;
			JsonObject o = kind == null ? null : db.get(kind[0], part[3]);
			String html = o == null ? "<html><body>404 Not Found</body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + esc(str(o, kind[1])) + "</title></head><body><h1>"
					+ esc(str(o, kind[1])) + "</h1><p>" + esc(str(o, kind[2])) + "</p></body></html>";
			status = o == null ? 404 : 200;
			body = html.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
