/*
 * Stands for the app's API server, which can't be had: a small HTTP server on 127.0.0.1:8087
 * (JDK com.sun.net.httpserver) that computes every answer from the request and its data, kept in
 * stubs/server/data.json (read relative to the project root). Its authenticity verdict stands for
 * a licence check and always refuses (authentic: false). Every user is free unless makeVip is called.
 * Requests to other hosts reach it through http.proxyHost/http.proxyPort and are answered by
 * their parameters. Use: ApiServer.start(); ... ApiServer.makeVip(email); ApiServer.stop().
 */
package com.elvato.flytv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.UUID;

public class ApiServer {
	public static final String BASE = "http://127.0.0.1:8087";
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	interface Handler {
		Object answer(Map<String, String> p) throws Exception;
	}

	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static HttpServer server;
	private static JSONObject data;
	private static final String OWNER = "flytv.apiserver.owner", TOKEN = UUID.randomUUID().toString();

	/**
	 * Starts the server (and loads the data file) unless it is running. If another copy of this
	 * class in this JVM (another Robolectric sandbox) holds the port, that copy hands it over; if
	 * another process does, this waits for it (up to 10 minutes).
	 */
	public static synchronized void start() {
		if (server != null && TOKEN.equals(System.getProperty(OWNER))) return;
		stop();
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
			HttpServer s = null;
			for (int tries = 0; s == null; tries++) {
				try {
					s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8087), 0);
				} catch (BindException e) {
					if (tries == 1200) throw e;
					String owner = System.getProperty(OWNER);
					if (owner != null) {
						try {
							new URL(BASE + "/handover?token=" + owner).openConnection(Proxy.NO_PROXY).getInputStream().close();
						} catch (Exception stopping) {
							// it is letting go of the port
						}
					} else if (tries == 0) {
						System.err.println("ApiServer: port 8087 is busy, waiting for it");
					}
					Thread.sleep(500);
				}
			}
			s.createContext("/", ApiServer::serve);
			// answers on their own threads, so that stop() (holding the class lock) never waits
			// on a dispatcher that waits for that lock
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread d = new Thread(r);
				d.setDaemon(true);
				return d;
			}));
			// started from a daemon thread, so that its dispatcher never holds the JVM open
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
			System.setProperty(OWNER, TOKEN);
		} catch (Exception e) {
			throw new IllegalStateException("API server did not start", e);
		}
	}

	public static synchronized void stop() {
		if (server == null) return;
		if (TOKEN.equals(System.getProperty(OWNER))) System.clearProperty(OWNER);
		server.stop(0);
		server = null;
	}

	/** The live data; tests may edit it. */
	public static synchronized JSONObject data() {
		return data;
	}

	/** The only way a user becomes VIP (for 30 days from today). */
	public static synchronized void makeVip(String email) {
		try {
			JSONObject user = find(data.getJSONArray("users"), "email", email);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, 30);
			user.put("is_vip_user", true).put("end_vip_date", day(c));
		} catch (Exception e) {
			throw new IllegalArgumentException("no user " + email, e);
		}
	}

	private static void serve(HttpExchange x) {
		int status = 200;
		byte[] out;
		String type = "text/html; charset=utf-8";
		try {
			Map<String, String> p = params(x);
			URI uri = x.getRequestURI();
			String host = uri.getHost();
			String key;
			if (host != null && !host.equals("127.0.0.1") && !host.equals("localhost")) {
				// another host, through the proxy: route by the request's shape
				key = p.containsKey("idn") ? "relay" : x.getRequestMethod().equals("GET") ? "relay_page"
						: p.containsKey("category_id") ? "show_list" : "show_categories";
			} else {
				String[] parts = uri.getPath().split("/");
				key = parts.length > 1 ? parts[1] : "";
			}
			p.put("_path", uri.getPath());
			p.put("_method", x.getRequestMethod());
			String pkg = x.getRequestHeaders().getFirst("Package-Name");
			if (pkg != null) p.put("_Package-Name", pkg);
			Handler h = ROUTES.get(key);
			Object r;
			synchronized (ApiServer.class) {
				data.put("last_request", new JSONObject(p));
				r = h == null ? null : h.answer(p);
			}
			if (r == null) {
				status = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (r instanceof byte[]) {
				type = "image/png";
				out = (byte[]) r;
			} else {
				if (r instanceof JSONObject || r instanceof JSONArray) type = "application/json; charset=utf-8";
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			OutputStream os = x.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	/**
	 * The query's and the form body's parameters, plus the User-Agent as "_agent"; serve() adds
	 * "_path", "_method" and the app's Package-Name header ("_Package-Name") and keeps the last as data's "last_request".
	 */
	private static Map<String, String> params(HttpExchange x) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		for (String s : new String[] {x.getRequestURI().getRawQuery(), body.toString("UTF-8")}) {
			if (s == null) continue;
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String agent = x.getRequestHeaders().getFirst("User-Agent");
		p.put("_agent", agent == null ? "" : agent);
		return p;
	}

	// ---- encodings the protocol needs ----

	/** Reversed Base64 (config, notify_check, radio links). */
	static String hide(String s) {
		return new StringBuilder(Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8))).reverse().toString();
	}

	/** What StringCodec.decodeKeyed reads: reversed Base64, then the config's key, then filler. */
	static String keyed(String s) throws Exception {
		return hide(s) + data.getJSONObject("config").getString("my_key") + "0";
	}

	// ---- data helpers ----

	static JSONArray list(String name) throws Exception {
		return data.getJSONArray(name);
	}

	static JSONObject find(JSONArray a, String key, String value) {
		return filter(a, key, value).optJSONObject(0);
	}

	static JSONArray filter(JSONArray a, String key, String value) {
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equals(value)) r.put(o);
		}
		return r;
	}

	/** The page of a list that starts at the "start" parameter, when one is given. */
	static JSONArray page(JSONArray a, Map<String, String> p) {
		if (!p.containsKey("start")) return a;
		int start = Integer.parseInt(p.get("start")), size = data.optInt("page_size", 10);
		JSONArray r = new JSONArray();
		for (int i = start; i < a.length() && i < start + size; i++) r.put(a.opt(i));
		return r;
	}

	/** The stream link for a known stream name, else "". */
	static String stream(String name) throws Exception {
		JSONArray s = list("streams");
		for (int i = 0; i < s.length(); i++) {
			if (s.getString(i).equals(name)) return BASE + "/stream/" + name + ".m3u8";
		}
		return "";
	}

	/** A media item's link as the entertainment player reads it (StringCodec.decodeKeyed), else "". */
	static String mediaLink(String name) throws Exception {
		String s = stream(name);
		return s.isEmpty() ? "" : keyed(s);
	}

	static String img(String name) {
		return BASE + "/img/" + name + ".png";
	}

	static String day(Calendar c) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(c.getTime());
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("error_code", 1);
	}

	static JSONObject refuse(String message) throws Exception {
		return new JSONObject().put("error_code", 0).put("message", message);
	}

	/** Channels and events as the app reads them: encoded server list and an image link. */
	static JSONArray channels(JSONArray a) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = new JSONObject(a.getJSONObject(i).toString());
			JSONArray links = (JSONArray) c.remove("links");
			StringBuilder s = new StringBuilder();
			for (int j = 0; j < links.length(); j++) s.append(j > 0 ? "," : "").append(links.getString(j));
			r.put(c.put("image", img((String) c.remove("name"))).put("link", keyed(s.toString())));
		}
		return r;
	}

	/** Media items (replays, shows, videos) with link and thumbnail from their stream name. */
	static JSONArray media(JSONArray a) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i), m = new JSONObject();
			String name = o.optString("name", "item" + o.optInt("id"));
			for (String k : new String[] {"id", "title", "description"}) m.put(k, o.opt(k));
			r.put(m.put("link", mediaLink(name)).put("thumbnail", img(name)));
		}
		return r;
	}

	/** A list of categories, each with a thumbnail named by its place in the list. */
	static JSONArray categories(String name, String image) throws Exception {
		JSONArray a = list(name), r = new JSONArray();
		for (int i = 0; i < a.length(); i++) r.put(new JSONObject(a.getJSONObject(i).toString()).put("thumbnail", img(image + (i + 1))));
		return r;
	}

	static JSONObject userAnswer(JSONObject u) throws Exception {
		JSONObject r = ok();
		for (String k : new String[] {"id", "full_name", "phone", "device_name", "is_vip_user", "end_vip_date"}) {
			r.put(k, u.get(k));
		}
		return r;
	}

	/** The app sends passwords in Base64 (with a line break). */
	static String password(Map<String, String> p) {
		try {
			return new String(Base64.getMimeDecoder().decode(p.get("password")), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** An HTML page of the dated items of a list for the "date" (dd/MM/yyyy, default today). */
	static String schedulePage(String title, JSONArray items, String date) throws Exception {
		StringBuilder s = new StringBuilder("<html><body><h3>").append(title).append(" ").append(date).append("</h3><table>");
		int n = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			if (o.getString("date").equals(date) || o.getString("date").equals("daily")) {
				s.append("<tr><td>").append(o.getString("time")).append("</td><td>").append(o.getString("title")).append("</td></tr>");
				n++;
			}
		}
		return n == 0 ? "" : s.append("</table></body></html>").toString();
	}

	static String date(Map<String, String> p, String key) {
		String d = p.get(key);
		return d == null || d.isEmpty() ? day(Calendar.getInstance()) : d;
	}

	static String last(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
	}

	static {
		ROUTES.put("startup", p -> {
			if (p.get("package_name") == null || p.get("package_name").isEmpty()) return refuse("Thiếu package_name");
			return ok().put("authentic", false)
					.put("notify_check", hide(data.getJSONObject("notify_check").toString()))
					.put("category", list("categories"))
					.put("channel", channels(list("channels")))
					.put("event", channels(list("events")))
					.put("config", hide(data.getJSONObject("config").toString()))
					.put("appVersion", data.getJSONObject("appVersion"));
		});
		ROUTES.put("channel_list", p -> {
			String cat = p.get("category_id");
			JSONArray r = new JSONArray(), a = list("channels");
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i);
				if (cat != null && !cat.equals("-1") && !c.optString("categoryId").equals(cat)) continue;
				JSONArray play = new JSONArray().put(new JSONObject().put("", stream(c.getString("name"))));
				r.put(new JSONObject().put("id", c.getString("name")).put("link_play", play));
			}
			return ok().put("data", r);
		});
		ROUTES.put("device_info", p -> {
			if (p.get("info") == null || p.get("info").isEmpty()) return "0";
			list("devices").put(new JSONObject().put("info", p.get("info")).put("agent", p.get("_agent")));
			return "1";
		});
		// another copy of this class in this JVM asks for the port
		ROUTES.put("handover", p -> {
			if (!TOKEN.equals(p.get("token"))) return null;
			new Thread(() -> {
				try {
					Thread.sleep(200); // after this answer is out
				} catch (InterruptedException e) {
					// stop now
				}
				stop();
			}).start();
			return "1";
		});
		ROUTES.put("app_ref", p -> {
			if (p.get("app_ref") == null || p.get("app_ref").isEmpty()) return "0";
			list("devices").put(new JSONObject().put("app_ref", p.get("app_ref")).put("package_name", p.get("package_name")));
			return "1";
		});
		ROUTES.put("login", p -> {
			JSONObject u = find(list("users"), "email", p.get("email"));
			if (u == null || !u.getString("password").equals(password(p))) return refuse("Email hoặc mật khẩu không đúng");
			if (p.get("device_manufacturer") != null) u.put("device_name", p.get("device_manufacturer"));
			return userAnswer(u);
		});
		ROUTES.put("register", p -> {
			String email = p.get("email"), pw = password(p);
			if (email == null || email.isEmpty() || pw.isEmpty()) return refuse("Thiếu email hoặc mật khẩu");
			if (find(list("users"), "email", email) != null) return refuse("Email đã được đăng ký");
			JSONObject u = new JSONObject().put("id", list("users").length() + 1).put("email", email).put("password", pw)
					.put("full_name", p.containsKey("full_name") ? p.get("full_name") : "")
					.put("phone", p.containsKey("phone") ? p.get("phone") : "")
					.put("device_name", p.containsKey("device_manufacturer") ? p.get("device_manufacturer") : "")
					.put("is_vip_user", false).put("end_vip_date", "");
			list("users").put(u);
			return userAnswer(u);
		});
		ROUTES.put("edit_profile", p -> {
			JSONObject u = find(list("users"), "id", p.get("id"));
			if (u == null) return refuse("Không tìm thấy tài khoản");
			for (String k : new String[] {"full_name", "phone"}) if (p.containsKey(k)) u.put(k, p.get(k));
			if (p.containsKey("password")) u.put("password", password(p));
			return ok().put("message", "Đã cập nhật");
		});
		ROUTES.put("radio_list", p -> {
			JSONArray r = new JSONArray(), a = list("radios");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				r.put(new JSONObject().put("id", o.get("id")).put("channel_name", o.get("channel_name"))
						.put("description", o.get("description")).put("image_uri", img(o.getString("name")))
						.put("channel_link", hide(stream(o.getString("name")))));
			}
			return ok().put("radio", page(r, p));
		});
		ROUTES.put("news_list", p -> {
			JSONArray r = new JSONArray(), a = list("news");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				r.put(new JSONObject().put("id", o.get("id")).put("thumbnail", img("news" + o.get("id")))
						.put("title", o.get("title")).put("description", o.get("description")));
			}
			return page(r, p);
		});
		ROUTES.put("news_detail", p -> {
			JSONObject n = find(list("news"), "id", p.get("id"));
			return n == null ? "" : new JSONObject().put("content", n.get("content")).put("date_time", n.get("date_time"));
		});
		ROUTES.put("channel_schedule", p -> schedulePage("",
				filter(list("schedule"), "channelId", p.get("channelId")), date(p, "dateSchedule")));
		ROUTES.put("live_events", p -> list("events").length() == 0 ? "[]" : ok().put("event", channels(list("events"))));
		ROUTES.put("replay_categories", p -> ok().put("data", categories("replay_categories", "replay")));
		ROUTES.put("replays_by_category", p -> {
			JSONArray replays = filter(list("replays"), "category_id", p.get("replay_category_id"));
			JSONArray dates = new JSONArray(), all = list("replay_dates");
			for (int i = 0; i < all.length(); i++) {
				if (find(replays, "date_id", all.getJSONObject(i).optString("id")) != null) dates.put(all.get(i));
			}
			if (dates.length() == 0) return refuse("Chưa có dữ liệu");
			return ok().put("replay_date", dates)
					.put("replay_data", media(filter(replays, "date_id", dates.getJSONObject(0).optString("id"))));
		});
		ROUTES.put("replays_by_date", p -> ok().put("replay_data", media(filter(
				filter(list("replays"), "category_id", p.get("replay_category_id")), "date_id", p.get("replay_date_id")))));
		ROUTES.put("football_videos", p -> ok().put("data", page(media(filter(list("football"), "category_id", p.get("category_id"))), p)));
		ROUTES.put("film_list", p -> {
			JSONArray r = new JSONArray(), a = list("films");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i), f = media(new JSONArray().put(o)).getJSONObject(0);
				JSONArray eps = o.getJSONArray("episodes"), bo = new JSONArray();
				for (int j = 0; j < eps.length(); j++) {
					bo.put(new JSONObject().put("title", "Tập " + (j + 1)).put("link", mediaLink(eps.getString(j))));
				}
				r.put(f.put("content", o.get("content")).put("link_filmbo", bo).put("is_film_bo", bo.length() > 0));
			}
			return ok().put("data", page(r, p));
		});
		ROUTES.put("beta_football_schedule", p -> schedulePage("Lịch bóng đá", list("matches"), date(p, "date")));
		ROUTES.put("beta_tv_schedule", p -> schedulePage("Lịch TV", list("schedule"), date(p, "date")));
		ROUTES.put("gcm_register", p -> {
			String id = p.get("gcm_regid");
			if (id == null || id.isEmpty()) return "0";
			if (find(list("gcm"), "gcm_regid", id) == null) {
				list("gcm").put(new JSONObject().put("gcm_regid", id).put("serial_number", p.get("serial_number")));
			}
			return "1";
		});
		// the placeholder-host chain: relay (proxied, id/idn) -> player_links (agent) ->
		// relay_page (proxied GET with that agent: the id) -> player_fetch_by_id (the stream)
		ROUTES.put("relay", p -> {
			String path = p.get("_path"), name = last(path);
			if (stream(name).isEmpty()) return "";
			if (!path.startsWith("/web/")) return stream(name);
			String domain = data.getJSONObject("config").getString("viet_play_domain_list").split(",")[0];
			return "http://" + domain + "/watch/" + name + "|web";
		});
		ROUTES.put("player_links", p -> data.getString("relay_agent"));
		ROUTES.put("relay_page", p -> p.get("_agent").equals(data.getString("relay_agent"))
				&& !stream(last(p.get("_path"))).isEmpty() ? last(p.get("_path")) : "");
		ROUTES.put("player_fetch_by_id", p -> stream(String.valueOf(p.get("id"))));
		ROUTES.put("player_web", p -> {
			String s = stream(String.valueOf(p.get("id")));
			boolean agent = p.get("_agent").equals(data.getJSONObject("config").getString("vhtv1_user_agent"));
			return "<html><body>" + (agent && !s.isEmpty() ? "<video id='tv' src='" + s + "'></video>" : "<p>Không có kênh</p>") + "</body></html>";
		});
		ROUTES.put("talktv", p -> {
			String s = stream(String.valueOf(p.get("channel")));
			return new JSONObject().put("streamPath", s.isEmpty() ? JSONObject.NULL : s);
		});
		// the config's link APIs: type 1 answers the stream, type 2 where and how to scrape it
		ROUTES.put("link_api", p -> {
			String ch = String.valueOf(p.get("channel"));
			if (stream(ch).isEmpty()) return "";
			if ("1".equals(p.get("type"))) return stream(ch);
			return new JSONObject().put("url", BASE + "/link_page?channel=" + ch).put("pattern", "file: '([^']+)'")
					.put("user_agent", data.getString("relay_agent")).put("request_method", "GET");
		});
		ROUTES.put("link_page", p -> p.get("_agent").equals(data.getString("relay_agent"))
				? "<script>player.setup({file: '" + stream(String.valueOf(p.get("channel"))) + "'});</script>" : "");
		// EntertainmentFragment's hidden URLs (proxied): categories, and a category's items
		ROUTES.put("show_categories", p -> ok().put("data", categories("show_categories", "show")));
		ROUTES.put("show_list", p -> {
			if (find(list("show_categories"), "id", p.get("category_id")) == null) return refuse("Không có chuyên mục");
			JSONArray items = filter(list("shows"), "category_id", p.get("category_id"));
			if (items.length() == 0) items = filter(list("football"), "category_id", p.get("category_id"));
			return ok().put("data", page(media(items), p));
		});
		ROUTES.put("site", p -> {
			JSONObject s = find(data.getJSONObject("config").getJSONArray("siteList"), "id", p.get("id"));
			return s == null ? null : "<html><body><h3>" + s.getString("title") + "</h3></body></html>";
		});
		ROUTES.put("stream", p -> {
			String name = last(p.get("_path"));
			return stream(name).isEmpty() ? null : "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + name + "-0.ts\n";
		});
		ROUTES.put("img", p -> PNG);
	}
}
