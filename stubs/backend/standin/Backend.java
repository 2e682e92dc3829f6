// Stand-in for the app's backend server (see the class comment): test code, started by the tests and the start command.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend server (the one its string appurl names), on loopback.
 * Every request is a POST of a JSON object to /api whose "method" names the call; the answer is
 * JSON built from the state below, which starts from stubs/backend/seed.json (relative to the
 * working directory) and changes with the calls. Pictures, pages and the update file it names
 * are served by it too: /img/<name>.png and /avatar/<name>.png (drawn, one colour each),
 * /upload/<name> (pictures of new posts), /page/<kind>/<id> (goods, articles, events, points
 * goods, posts) and /download/app.apk. Tests call start(port), reset(), setVersion(...) and
 * setActive(...).
 */
public class Backend {

	static final String SEED = "stubs/backend/seed.json";
	static final String APP_VERSION = "1.0";

	private static HttpServer server;
	private static int port;
	private static JSONObject db;
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private static String version, force, description;

	/** Starts the server on 127.0.0.1:port with the seed state; a second call does nothing. */
	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		try {
			load();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", Backend::serve);
			server.start();
			Backend.port = server.getAddress().getPort();
		} catch (IOException e) {
			server = null;
			throw new UncheckedIOException(e);
		}
	}

	/** Puts the state (and the version settings) back to the seed. */
	public static synchronized void reset() {
		load();
	}

	/** The version app_version answers; the update description follows it. */
	public static synchronized void setVersion(String version) {
		setVersion(version, "0", "V" + version + " 新版本：修复问题，体验更流畅。");
	}

	/** The version, force flag ("0" may be put off) and description app_version answers. */
	public static synchronized void setVersion(String version, String force, String description) {
		Backend.version = version;
		Backend.force = force;
		Backend.description = description;
	}

	/** Lets the member sign in (state "1") or refuses their sign-in (state "0"). */
	public static synchronized void setActive(String memberId, boolean active) {
		JSONObject m = find("members", "member_id", memberId);
		try {
			m.put("state", active ? "1" : "0");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Backend stand-in at http://localhost:" + port + "/api");
	}

	private static synchronized void load() {
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + SEED + ": " + e.getMessage(), e);
		}
		uploads.clear();
		setVersion(APP_VERSION);
	}

	// ---------------------------------------------------------------- HTTP

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		int code = 200;
		synchronized (Backend.class) {
			if (path.equals("/api")) {
				body = api(ex).toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (path.matches("/(img|avatar)/[^/]+\\.png")) {
				body = picture(path.substring(1, path.length() - 4));
				type = "image/png";
			} else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
				body = uploads.get(path.substring(8));
				type = body.length > 1 && (body[0] & 0xff) == 0xff && (body[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
			} else if (path.equals("/download/app.apk")) {
				body = ("app " + version + "\n").getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if ((body = page(path)) != null) {
				type = "text/html; charset=utf-8";
			} else {
				code = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject api(HttpExchange ex) {
		JSONObject req;
		try (InputStream in = ex.getRequestBody()) {
			req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			req.put("_ip", ex.getRemoteAddress().getAddress().getHostAddress());
		} catch (Exception e) {
			return error("1001", "请求格式错误");
		}
		try {
			return call(req.optString("method"), req);
		} catch (Exception e) {
			e.printStackTrace();
			return error("1500", "服务器错误: " + e);
		}
	}

	/** A picture of one colour (from its name), drawn once and kept. */
	private static byte[] picture(String name) throws IOException {
		byte[] png = pictures.get(name);
		if (png == null) {
			BufferedImage im = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
			g.fillRect(0, 0, 160, 160);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			png = out.toByteArray();
			pictures.put(name, png);
		}
		return png;
	}

	/** The web page of a goods, article, event, points goods or post: its title and text. */
	private static byte[] page(String path) {
		String[] p = path.split("/");
		if (p.length != 4 || !p[1].equals("page")) {
			return null;
		}
		String[][] kinds = { { "goods", "goods", "goods_id", "goods_title", "goods_desc" },
				{ "article", "articles", "article_id", "article_title", "desc" },
				{ "event", "events", "id", "title", "desc" },
				{ "pgoods", "points_goods", "pgoods_id", "pgoods_name", "pgoods_description" },
				{ "post", "posts", "id", "desc", "to_content" } };
		for (String[] k : kinds) {
			JSONObject o = k[0].equals(p[2]) ? find(k[1], k[2], p[3]) : null;
			if (o != null) {
				String title = html(o.optString(k[3])), text = html(o.optString(k[4]));
				return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
						+ title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- methods

	private static JSONObject call(String method, JSONObject req) throws Exception {
		JSONObject m = member(req);
		switch (method) {
		case "user_login":
			return userLogin(req);
		case "user_info":
			return m == null ? status("0", "会员不存在") : memberInfo(m);
		case "app_banner": {
			JSONArray a = new JSONArray();
			for (JSONObject b : list("banners")) {
				if (b.optString("position").equals(req.optString("position"))) {
					a.put(new JSONObject().put("id", b.optString("id")).put("title", b.optString("title"))
							.put("image", img(b.optString("image"))).put("url", link(b.optString("link")))
							.put("share_url", link(b.optString("link"))));
				}
			}
			return ok().put("banners", a);
		}
		case "hot_goods":
			return ok().put("goods", new JSONArray(goods(m, "hot", null)));
		case "more_hot_goods":
			return paged(req, goods(m, "hot", null), "goods");
		case "panic_goods":
			return paged(req, goods(m, "panic", null), "goods");
		case "search":
			return paged(req, goods(m, null, req.optString("keywords").trim()), "goods");
		case "hot_keywords": {
			JSONArray a = new JSONArray();
			JSONArray k = db.getJSONObject("hot_keywords").optJSONArray(req.optString("type"));
			for (int i = 0; k != null && i < k.length(); i++) {
				a.put(new JSONObject().put("keywords", k.getString(i)));
			}
			return ok().put("keywords", a);
		}
		case "hot_star":
		case "all_star":
		case "custom_star": {
			JSONArray a = new JSONArray();
			for (JSONObject s : list("stars")) {
				JSONObject item = starItem(s, m);
				if (method.equals("all_star") || method.equals("hot_star") && s.optString("hot").equals("1")
						|| method.equals("custom_star") && item.getString("is_favorite").equals("1")) {
					a.put(item);
				}
			}
			return ok().put(method.equals("custom_star") ? "goods" : "star", a);
		}
		case "add_custom_star":
		case "del_custom_star": {
			if (m == null) {
				return status("0", "请先登录");
			}
			String id = req.optString("star_id");
			if (find("stars", "star_id", id) == null) {
				return status("0", "明星不存在");
			}
			boolean add = method.startsWith("add");
			if (toggle(m.getJSONArray("follows"), id, add)) {
				return status("1", add ? "关注成功" : "取消关注成功");
			}
			return status("2", add ? "您已关注过该明星" : "您没有关注该明星");
		}
		case "star_info": {
			JSONObject s = find("stars", "star_id", req.optString("star_id"));
			if (s == null) {
				return error("1002", "明星不存在");
			}
			JSONObject star = starItem(s, m);
			return paged(req, posts(m, "star_id", s.optString("star_id"), null), "fanspost")
					.put("star_id", star.get("star_id")).put("star_name", star.get("star_name"))
					.put("star_image", star.get("star_image")).put("fans_num", star.get("fans_num"))
					.put("is_favorite_star", star.get("is_favorite"));
		}
		case "fans_post_list":
			return paged(req, posts(m, null, null, null), "fanspost");
		case "search_fans":
			return paged(req, posts(m, null, null, req.optString("keywords").trim()), "fanspost");
		case "member_post_list": {
			String to = req.optString("to_member_id", req.optString("member_id"));
			JSONObject owner = find("members", "member_id", to);
			if (owner == null) {
				return error("1002", "会员不存在");
			}
			return paged(req, posts(m, "member_id", to, null), "fanspost").put("member_id", to)
					.put("member_name", owner.optString("nickname"));
		}
		case "fans_post_info": {
			JSONObject p = find("posts", "id", req.optString("id"));
			if (p == null) {
				return error("1002", "帖子不存在");
			}
			JSONObject j = copy(postItem(p, m), ok());
			JSONArray who = new JSONArray();
			JSONArray praisers = p.getJSONArray("praisers");
			for (int i = praisers.length() - 1; i >= 0; i--) {
				JSONObject pm = find("members", "member_id", praisers.getString(i));
				if (pm != null) {
					who.put(new JSONObject().put("member_id", pm.optString("member_id"))
							.put("member_name", pm.optString("nickname")).put("avatar", img(pm.optString("avatar"))));
				}
			}
			return j.put("praise_list", who);
		}
		case "fans_evaluate_list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : list("comments")) {
				if (c.optString("fans_id").equals(req.optString("fans_id"))) {
					JSONObject cm = find("members", "member_id", c.optString("member_id"));
					items.add(new JSONObject().put("id", c.optString("id")).put("fans_id", c.optString("fans_id"))
							.put("member_id", c.optString("member_id"))
							.put("member_name", cm == null ? "" : cm.optString("nickname"))
							.put("avatar", cm == null ? "" : img(cm.optString("avatar")))
							.put("fans_content", c.optString("content")).put("created", c.optString("created")));
				}
			}
			return paged(req, items, "evaluate");
		}
		case "add_fans_evaluate": {
			if (m == null) {
				return status("0", "请先登录");
			}
			if (find("posts", "id", req.optString("fans_id")) == null) {
				return status("0", "帖子不存在");
			}
			if (req.optString("content").trim().isEmpty()) {
				return status("0", "请输入评价内容");
			}
			db.getJSONArray("comments").put(new JSONObject().put("id", nextId("comments", "id"))
					.put("fans_id", req.optString("fans_id")).put("member_id", m.optString("member_id"))
					.put("content", req.optString("content").trim()).put("created", now()));
			return status("1", "评论成功");
		}
		case "add_fans_post":
			return addPost(req, m);
		case "add_praise":
		case "add_article_praise": {
			JSONObject o = method.equals("add_praise") ? find("posts", "id", req.optString("id"))
					: find("articles", "article_id", req.optString("id"));
			if (m == null) {
				return status("0", "请先登录");
			}
			if (o == null) {
				return status("0", "内容不存在");
			}
			if (!o.has("praisers")) {
				o.put("praisers", new JSONArray());
			}
			if (toggle(o.getJSONArray("praisers"), m.optString("member_id"), true)) {
				return status("1", "点赞成功");
			}
			return status("2", "您已经点过赞");
		}
		case "add_favorite":
		case "del_favorite":
			return favorite(req, m, method.equals("add_favorite"));
		case "favorite_list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			boolean goods = req.optString("type").equals("0");
			JSONArray favs = m == null || !req.optString("type").matches("[01]") ? new JSONArray()
					: m.getJSONArray(goods ? "fav_goods" : "fav_posts");
			for (int i = 0; i < favs.length(); i++) {
				String id = favs.getJSONObject(i).optString("id");
				JSONObject o = goods ? find("goods", "goods_id", id) : find("posts", "id", id);
				if (o == null) {
					continue;
				}
				JSONObject item = goods ? goodsItem(o, m) : postItem(o, m);
				if (goods) {
					item.put("title", o.optString("goods_title")).put("image", item.get("goods_image"))
							.put("goods_price", o.optString("goods_discount_price"))
							.put("goods_marketprice", o.optString("goods_ori_price")).put("details_url", item.get("click_url"));
				} else {
					item.put("goods_id", id).put("title", o.optString("desc")).put("image", item.get("pic"))
							.put("fans_member_name", item.get("member_name"));
				}
				items.add(item.put("created", favs.getJSONObject(i).optString("created")));
			}
			return paged(req, items, "favorites");
		}
		case "article_list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject a : list("articles")) {
				String id = a.optString("article_id");
				items.add(new JSONObject().put("article_id", id).put("article_title", a.optString("article_title"))
						.put("article_image", img(a.optString("article_image"))).put("details_url", link("article/" + id))
						.put("praise_num", count(a, "praise_num", "praisers"))
						.put("share_title", a.optString("article_title")).put("share_desc", a.optString("desc"))
						.put("share_image", img(a.optString("article_image"))).put("share_url", link("article/" + id))
						.put("created", a.optString("created")));
			}
			return paged(req, items, "article");
		}
		case "event_list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject e : list("events")) {
				items.add(eventItem(e));
			}
			return paged(req, items, "events");
		}
		case "event_detail": {
			JSONObject e = find("events", "id", req.optString("eventid"));
			if (e == null) {
				return error("1002", "活动不存在");
			}
			JSONObject item = eventItem(e);
			return copy(item, ok()).put("share_title", e.optString("title")).put("share_desc", e.optString("desc"))
					.put("share_image", item.get("image")).put("share_url", item.get("url"));
		}
		case "event_share": {
			JSONObject e = find("events", "id", req.optString("eventid"));
			if (m == null) {
				return status("0", "请先登录").put("credit", "0");
			}
			if (e == null) {
				return status("0", "活动不存在").put("credit", "0");
			}
			e.put("share_num", String.valueOf(num(e.opt("share_num")) + 1));
			if (!toggle(m.getJSONArray("shared_events"), e.optString("id"), true)) {
				return status("2", "您已分享过该活动").put("credit", "0");
			}
			int credit = Math.min(num(e.opt("share_credit")), num(e.opt("left_credit")));
			e.put("left_credit", String.valueOf(num(e.opt("left_credit")) - credit));
			m.put("credit", String.valueOf(num(m.opt("credit")) + credit));
			return status("1", "分享成功").put("credit", String.valueOf(credit));
		}
		case "user_share": {
			JSONObject o = req.optString("source").equals("fans") ? find("posts", "id", req.optString("source_id"))
					: req.optString("source").equals("event") ? find("events", "id", req.optString("source_id")) : null;
			if (o != null) {
				o.put("share_num", String.valueOf(num(o.opt("share_num")) + 1));
			}
			return status("1", "分享成功");
		}
		case "points_goods_list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject g : list("points_goods")) {
				items.add(pgoodsItem(g));
			}
			return paged(req, items, "pgoods");
		}
		case "points_order_list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject o : list("orders")) {
				JSONObject pg = find("points_goods", "pgoods_id", o.optString("point_goodsid"));
				if (m != null && pg != null && o.optString("member_id").equals(m.optString("member_id"))) {
					JSONObject g = pgoodsItem(pg);
					JSONObject item = new JSONObject(o.toString()).put("point_goodsname", g.get("pgoods_name"))
							.put("point_goodspoints", g.get("pgoods_points")).put("point_goodsimage", g.get("pgoods_image"))
							.put("pgoods_description", g.get("pgoods_description"))
							.put("pgoods_storage", g.get("pgoods_storage")).put("url", g.get("url"));
					item.remove("address_id");
					items.add(item);
				}
			}
			return paged(req, items, "order");
		}
		case "points_payment_order":
			return order(req, m);
		case "address_list": {
			JSONArray a = new JSONArray();
			JSONArray all = m == null ? new JSONArray() : m.getJSONArray("addresses");
			for (int i = 0; i < all.length(); i++) {
				a.put(all.getJSONObject(i));
			}
			return ok().put("address", a);
		}
		case "address_info": {
			if (m == null) {
				return status("0", "请先登录");
			}
			String id = req.optString("address_id");
			JSONObject a = address(m, id.isEmpty() ? m.optString("default_address") : id);
			if (a == null) {
				return status("0", "没有收货地址");
			}
			return copy(a, status("1", ""));
		}
		case "add_address": {
			if (m == null) {
				return status("0", "请先登录");
			}
			String[][] fields = { { "true_name", "收货人" }, { "mobile", "手机号码" }, { "area_info", "所在地区" },
					{ "address", "详细地址" } };
			JSONObject a = new JSONObject();
			for (String[] f : fields) {
				if (req.optString(f[0]).trim().isEmpty()) {
					return status("0", "请填写" + f[1]);
				}
				a.put(f[0], req.optString(f[0]).trim());
			}
			int max = 0;
			for (JSONObject o : list("members")) {
				for (int i = 0; i < o.getJSONArray("addresses").length(); i++) {
					max = Math.max(max, num(o.getJSONArray("addresses").getJSONObject(i).opt("address_id")));
				}
			}
			String id = String.valueOf(max + 1);
			m.getJSONArray("addresses").put(copy(a, new JSONObject().put("address_id", id)));
			if (address(m, m.optString("default_address")) == null) {
				m.put("default_address", id);
			}
			return status("1", "添加成功").put("address_id", id);
		}
		case "app_version":
			return ok().put("version", version).put("url", "http://localhost:" + port + "/download/app.apk")
					.put("force", force).put("description", description);
		default:
			return error("1001", "未知的接口: " + method);
		}
	}

	private static JSONObject userLogin(JSONObject req) throws JSONException {
		String usertype = req.optString("usertype"), openid = req.optString("openid");
		if (usertype.isEmpty() || openid.isEmpty()) {
			return status("0", "登录信息不完整");
		}
		JSONObject m = null;
		for (JSONObject o : list("members")) {
			if (o.optString("usertype").equals(usertype) && o.optString("openid").equals(openid)) {
				m = o;
			}
		}
		if (m == null) {
			m = new JSONObject().put("member_id", nextId("members", "member_id"))
					.put("sn", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
					.put("usertype", usertype).put("openid", openid).put("nickname", req.optString("nickname"))
					.put("avatar", req.optString("avatar")).put("credit", "100").put("mobile", "")
					.put("created", now()).put("ip", req.optString("_ip")).put("state", "1")
					.put("follows", new JSONArray()).put("fav_goods", new JSONArray()).put("fav_posts", new JSONArray())
					.put("addresses", new JSONArray()).put("default_address", "").put("shared_events", new JSONArray());
			db.getJSONArray("members").put(m);
		}
		if (!m.optString("state").equals("1")) {
			return status("0", "该账号已被停用");
		}
		return memberInfo(m).put("msg", "登录成功");
	}

	private static JSONObject addPost(JSONObject req, JSONObject m) throws JSONException {
		if (m == null) {
			return status("0", "请先登录");
		}
		if (find("stars", "star_id", req.optString("star_id")) == null) {
			return status("0", "明星不存在");
		}
		if (req.optString("desc").trim().isEmpty()) {
			return status("0", "购买心得不能为空");
		}
		String id = nextId("posts", "id");
		String[] keys = { "pic", "pic2", "pic3", "pic4" };
		Map<String, byte[]> pics = new HashMap<String, byte[]>();
		for (String k : keys) {
			try {
				byte[] b = Base64.getMimeDecoder().decode(req.optString(k));
				if (b.length > 0) {
					pics.put(k, b);
				}
			} catch (IllegalArgumentException e) {
				return status("0", "图片格式错误");
			}
		}
		if (!pics.containsKey("pic")) {
			return status("0", "主图片不能为空");
		}
		JSONObject p = new JSONObject().put("id", id).put("member_id", m.optString("member_id"))
				.put("star_id", req.optString("star_id")).put("desc", req.optString("desc").trim())
				.put("brand", req.optString("fans_brand").trim()).put("to_content", req.optString("to_content").trim())
				.put("url", "").put("praise_num", "0").put("fav_num", "0").put("share_num", "0")
				.put("created", now()).put("praisers", new JSONArray());
		for (String k : keys) {
			byte[] b = pics.get(k);
			String name = "";
			if (b != null) {
				name = "post" + id + "_" + k + ((b[0] & 0xff) == 0xff ? ".jpg" : ".png");
				uploads.put(name, b);
				name = "/upload/" + name;
			}
			p.put(k, name);
		}
		db.getJSONArray("posts").put(p);
		return status("1", "发送成功").put("id", id);
	}

	private static JSONObject favorite(JSONObject req, JSONObject m, boolean add) throws JSONException {
		String type = req.optString("type");
		if (m == null) {
			return status("0", "请先登录");
		}
		if (!type.matches("[01]")) {
			return status("0", "收藏类型错误");
		}
		JSONArray favs = m.getJSONArray(type.equals("0") ? "fav_goods" : "fav_posts");
		int changed = 0;
		for (String id : req.optString("goods_ids").split(",")) {
			id = id.trim();
			if ((type.equals("0") ? find("goods", "goods_id", id) : find("posts", "id", id)) == null) {
				return status("0", type.equals("0") ? "商品不存在" : "帖子不存在");
			}
			int at = -1;
			for (int i = 0; i < favs.length(); i++) {
				if (favs.getJSONObject(i).optString("id").equals(id)) {
					at = i;
				}
			}
			if (add && at < 0) {
				favs.put(new JSONObject().put("id", id).put("created", now()));
				changed++;
			} else if (!add && at >= 0) {
				favs.remove(at);
				changed++;
			}
		}
		if (changed > 0) {
			return status("1", add ? "收藏成功" : "取消收藏成功");
		}
		return status("2", add ? "已收藏过" : "没有收藏");
	}

	private static JSONObject order(JSONObject req, JSONObject m) throws JSONException {
		if (m == null) {
			return status("0", "请先登录");
		}
		JSONObject g = find("points_goods", "pgoods_id", req.optString("pgoods_id"));
		if (g == null) {
			return status("0", "商品不存在");
		}
		int n = num(req.opt("num"));
		if (n <= 0) {
			return status("0", "兑换数量错误");
		}
		if (address(m, req.optString("address_id")) == null) {
			return status("0", "请选择收货地址");
		}
		int cost = req.optString("pgoods_allpoints").matches("\\d+") ? num(req.opt("pgoods_allpoints"))
				: num(g.opt("pgoods_points")) * n;
		if (num(g.opt("pgoods_storage")) < n) {
			return status("0", "库存不足!");
		}
		if (num(m.opt("credit")) < cost) {
			return status("0", "您的积分余额不够!");
		}
		g.put("pgoods_storage", String.valueOf(num(g.opt("pgoods_storage")) - n));
		m.put("credit", String.valueOf(num(m.opt("credit")) - cost));
		String id = String.valueOf(Math.max(100000, num(nextId("orders", "point_orderid"))));
		db.getJSONArray("orders").put(new JSONObject().put("point_orderid", id).put("member_id", m.optString("member_id"))
				.put("point_allpoint", String.valueOf(cost)).put("point_orderstate", "20").put("order_state_text", "待发货")
				.put("shipping_express", "").put("shipping_code", "").put("shipping_time", "").put("point_finnshedtime", "")
				.put("point_ordermessage", req.optString("order_message")).put("point_goodsid", g.optString("pgoods_id"))
				.put("point_goodsnum", String.valueOf(n)).put("address_id", req.optString("address_id"))
				.put("created", now()));
		return status("1", "兑换成功").put("point_orderid", id).put("credit", m.optString("credit"));
	}

	// ---------------------------------------------------------------- items

	private static List<JSONObject> goods(JSONObject m, String flag, String keywords) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject g : list("goods")) {
			String text = (g.optString("goods_title") + " " + g.optString("goods_desc") + " " + g.optString("keyword"))
					.toLowerCase();
			if (flag != null ? g.optString(flag).equals("1")
					: !keywords.isEmpty() && text.contains(keywords.toLowerCase())) {
				items.add(goodsItem(g, m));
			}
		}
		return items;
	}

	private static JSONObject goodsItem(JSONObject g, JSONObject m) throws JSONException {
		String id = g.optString("goods_id");
		return new JSONObject().put("goods_id", id).put("goods_title", g.optString("goods_title"))
				.put("goods_desc", g.optString("goods_desc")).put("keyword", g.optString("keyword"))
				.put("goods_image", img(g.optString("goods_image"))).put("goods_ori_price", g.optString("goods_ori_price"))
				.put("goods_discount_price", g.optString("goods_discount_price"))
				.put("sold_quantity", g.optString("sold_quantity")).put("click_url", link("goods/" + id))
				.put("is_favorite", faved(m, "fav_goods", id)).put("share_title", g.optString("goods_title"))
				.put("share_desc", g.optString("goods_desc")).put("share_image", img(g.optString("goods_image")))
				.put("share_url", link("goods/" + id)).put("created", g.optString("created"));
	}

	/** Posts, all or those whose key equals value, or those matching the keywords. */
	private static List<JSONObject> posts(JSONObject m, String key, String value, String keywords) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : list("posts")) {
			JSONObject item = postItem(p, m);
			String text = (item.optString("desc") + " " + item.optString("brand") + " " + item.optString("to_content")
					+ " " + item.optString("star_name")).toLowerCase();
			if ((key == null || p.optString(key).equals(value))
					&& (keywords == null || !keywords.isEmpty() && text.contains(keywords.toLowerCase()))) {
				items.add(item);
			}
		}
		return items;
	}

	private static JSONObject postItem(JSONObject p, JSONObject m) throws JSONException {
		String id = p.optString("id");
		JSONObject owner = find("members", "member_id", p.optString("member_id"));
		JSONObject star = find("stars", "star_id", p.optString("star_id"));
		int favs = 0;
		for (JSONObject o : list("members")) {
			favs += faved(o, "fav_posts", id).equals("1") ? 1 : 0;
		}
		String starName = star == null ? "" : star.optString("star_name");
		return new JSONObject().put("id", id).put("member_id", p.optString("member_id"))
				.put("member_name", owner == null ? "" : owner.optString("nickname"))
				.put("avatar", owner == null ? "" : img(owner.optString("avatar"))).put("star_id", p.optString("star_id"))
				.put("star_name", starName).put("desc", p.optString("desc")).put("brand", p.optString("brand"))
				.put("to_content", p.optString("to_content")).put("pic", img(p.optString("pic")))
				.put("pic2", img(p.optString("pic2"))).put("pic3", img(p.optString("pic3")))
				.put("pic4", img(p.optString("pic4"))).put("url", link(p.optString("url")))
				.put("is_favorite", faved(m, "fav_posts", id)).put("praise_num", count(p, "praise_num", "praisers"))
				.put("fav_num", String.valueOf(num(p.opt("fav_num")) + favs)).put("share_num", p.optString("share_num"))
				.put("share_title", starName + "粉丝晒单").put("share_desc", p.optString("desc"))
				.put("share_image", img(p.optString("pic"))).put("share_url", link("post/" + id))
				.put("created", p.optString("created"));
	}

	private static JSONObject starItem(JSONObject s, JSONObject m) throws JSONException {
		String id = s.optString("star_id");
		int fans = num(s.opt("fans_num"));
		for (JSONObject o : list("members")) {
			fans += has(o.getJSONArray("follows"), id) ? 1 : 0;
		}
		return new JSONObject().put("star_id", id).put("star_name", s.optString("star_name"))
				.put("star_image", img(s.optString("star_image"))).put("star_image_small", img(s.optString("star_image_small")))
				.put("fans_num", String.valueOf(fans)).put("created", s.optString("created"))
				.put("is_favorite", m != null && has(m.getJSONArray("follows"), id) ? "1" : "0");
	}

	private static JSONObject eventItem(JSONObject e) throws JSONException {
		return new JSONObject().put("id", e.optString("id")).put("title", e.optString("title"))
				.put("desc", e.optString("desc")).put("image", img(e.optString("image")))
				.put("url", link("event/" + e.optString("id"))).put("click_credit", e.optString("click_credit"))
				.put("share_credit", e.optString("share_credit")).put("total_credit", e.optString("total_credit"))
				.put("left_credit", e.optString("left_credit")).put("share_num", e.optString("share_num"))
				.put("created", e.optString("created"));
	}

	private static JSONObject pgoodsItem(JSONObject g) throws JSONException {
		return new JSONObject().put("pgoods_id", g.optString("pgoods_id")).put("pgoods_name", g.optString("pgoods_name"))
				.put("pgoods_description", g.optString("pgoods_description"))
				.put("pgoods_image", img(g.optString("pgoods_image"))).put("pgoods_points", g.optString("pgoods_points"))
				.put("pgoods_storage", g.optString("pgoods_storage")).put("created", g.optString("created"))
				.put("url", link("pgoods/" + g.optString("pgoods_id")))
				.put("if_exchange", num(g.opt("pgoods_storage")) > 0 ? "1" : "0");
	}

	private static JSONObject memberInfo(JSONObject m) throws JSONException {
		JSONObject j = status("1", "");
		for (String k : new String[] { "member_id", "sn", "usertype", "openid", "nickname", "credit", "mobile", "created",
				"ip" }) {
			j.put(k, m.optString(k));
		}
		return j.put("avatar", img(m.optString("avatar")));
	}

	/**
	 * One page of items, newest first: page (string or int, from 1) of page_size (10 when absent),
	 * only items not newer than timestamp when one is given, with page_total and max_time.
	 */
	private static JSONObject paged(JSONObject req, List<JSONObject> items, String key) throws JSONException {
		String ts = req.optString("timestamp");
		List<JSONObject> shown = new ArrayList<JSONObject>();
		long max = 0;
		for (JSONObject o : items) {
			if (!ts.matches("\\d+") || Long.parseLong(o.optString("created", "0")) <= Long.parseLong(ts)) {
				shown.add(o);
				max = Math.max(max, Long.parseLong(o.optString("created", "0")));
			}
		}
		// the later added first among items of the same second
		Collections.reverse(shown);
		Collections.sort(shown, (a, b) -> Long.compare(Long.parseLong(b.optString("created", "0")),
				Long.parseLong(a.optString("created", "0"))));
		int page = Math.max(1, num(req.opt("page"))), size = num(req.opt("page_size"));
		size = size > 0 ? size : 10;
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(shown.size(), page * size); i++) {
			a.put(shown.get(i));
		}
		return ok().put("page_total", String.valueOf((shown.size() + size - 1) / size))
				.put("max_time", String.valueOf(shown.isEmpty() ? (ts.matches("\\d+") ? Long.parseLong(ts) : Long.parseLong(now())) : max))
				.put(key, a);
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error_code", "0000").put("error_msg", "");
	}

	private static JSONObject status(String status, String msg) throws JSONException {
		return ok().put("status", status).put("msg", msg);
	}

	private static JSONObject error(String code, String msg) {
		try {
			return new JSONObject().put("error_code", code).put("error_msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts every key of from into to; gives to. */
	private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
		for (String k : from.keySet()) {
			to.put(k, from.get(k));
		}
		return to;
	}

	private static List<JSONObject> list(String name) throws JSONException {
		JSONArray a = db.getJSONArray(name);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static JSONObject find(String name, String key, String id) {
		try {
			for (JSONObject o : list(name)) {
				if (o.optString(key).equals(id)) {
					return o;
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** The asking member (request key member_id), or null when signed out or unknown. */
	private static JSONObject member(JSONObject req) {
		String id = req.optString("member_id");
		return id.isEmpty() ? null : find("members", "member_id", id);
	}

	private static JSONObject address(JSONObject m, String id) throws JSONException {
		JSONArray all = m.getJSONArray("addresses");
		for (int i = 0; i < all.length(); i++) {
			if (!id.isEmpty() && all.getJSONObject(i).optString("address_id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static String nextId(String name, String key) throws JSONException {
		int max = 0;
		for (JSONObject o : list(name)) {
			max = Math.max(max, num(o.opt(key)));
		}
		return String.valueOf(max + 1);
	}

	private static boolean has(JSONArray a, String id) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Adds id to (or removes it from) a; false when it was already so. */
	private static boolean toggle(JSONArray a, String id, boolean add) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(id)) {
				if (!add) {
					a.remove(i);
				}
				return !add;
			}
		}
		if (add) {
			a.put(id);
		}
		return add;
	}

	private static String faved(JSONObject m, String list, String id) throws JSONException {
		JSONArray favs = m == null ? new JSONArray() : m.getJSONArray(list);
		for (int i = 0; i < favs.length(); i++) {
			if (favs.getJSONObject(i).optString("id").equals(id)) {
				return "1";
			}
		}
		return "0";
	}

	/** A seed count plus the members listed. */
	private static String count(JSONObject o, String base, String members) {
		JSONArray a = o.optJSONArray(members);
		return String.valueOf(num(o.opt(base)) + (a == null ? 0 : a.length()));
	}

	private static int num(Object v) {
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** A picture name as its URL: "x" is drawn at /img/x.png, "/upload/..." is served as kept. */
	private static String img(String ref) {
		if (ref.isEmpty() || ref.startsWith("http")) {
			return ref;
		}
		return "http://localhost:" + port + (ref.startsWith("/") ? ref : "/img/" + ref + ".png");
	}

	/** A link such as "goods/3" as the URL of its page. */
	private static String link(String ref) {
		return ref.isEmpty() ? "" : "http://localhost:" + port + "/page/" + ref;
	}
}
