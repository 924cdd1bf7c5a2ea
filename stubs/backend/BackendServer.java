/*
 * Answers the app's HTTP and TLS requests from a JSON state held in memory, one request per
 * connection, each connection on a thread of its own. handle() picks by the Host header: picture
 * hosts return stored upload bytes, the contract host builds an HTML page only over TLS, and any
 * other host is routed by path through ROUTES, again only over TLS. Calls outside PUBLIC need the
 * session cookie login() records, else status 3. Handlers limit rows to the session's landlord
 * through boss(), mine() and own(). start() reloads data.json and clears sessions, codes and
 * uploads.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A replacement for the app's backend server, for running and testing the app here (the real server can't be had).
 * It listens on 127.0.0.1, ports 80 (http) and 443 (https), for the four host names stubs/hosts sends there:
 * www.api-host.example (the JSON API), www.image-host.example (house and room pictures), www.rentapp.example (head pictures,
 * the WeChat guide page) and www.rentboss.example (the contract page). start() loads the state fresh from data.json; the
 * app's calls change it in memory.
 * Rows of the state are JSON objects holding strings; each landlord's rows carry landlordID, and staff see their landlord's.
 * It speaks HTTP/1.1 over a socket, plain or TLS with the certificate in backend.p12, one request per connection.
 */
public class BackendServer {

	/** One API call: its parameters, uploaded files (part name -> bytes), the session's account (null without one), headers to answer. */
	private record Req(Map<String, String> params, Map<String, byte[]> files, JSONObject user, StringBuilder head) {
		String p(String name) {
			return params.getOrDefault(name, "");
		}
	}

	private record Code(String code, long until) {
	}

	private static final Pattern SID = Pattern.compile("PHPSESSID=([^;,\\s]+)");
	private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
	private static final String[] MEMBER = {"id", "memID", "memName", "memMobile", "addtime", "districtName", "blockName", "houseNum",
			"starttime", "endtime", "orderID", "signStatus"};
	private static final String[] HOUSE = {"cityID", "districtID", "areaID", "blockName", "houseNum", "floorNum", "floorTotalNum", "area",
			"sharePrice", "decorate", "orientation", "renttype", "sex", "room"};
	private static final String[] ROOM = {"price", "area", "personNum", "choice", "isrent", "airCondition"};
	private static final String HTML = "text/html;charset=utf-8";
	private static final String GUIDE = "<h3>关注微信公众号</h3><p>1. 打开微信，点击右上角“+”，选择“添加朋友”。</p>"
			+ "<p>2. 选择“公众号”，搜索平台的公众号并关注。</p><p>3. 在公众号中用本账号手机号绑定，回到“我的账户”即可提现。</p>";
	/** Calls the app sends without a session cookie. */
	private static final Set<String> PUBLIC = Set.of("/app/user/cityList", "/app/user/login", "/app/user/register", "/app/user/send",
			"/app/user/findPwd", "/app/Device/DeviceInfo", "/app/user/versionList");
	private static final Map<String, Function<Req, JSONObject>> ROUTES = new HashMap<>();
	static {
		ROUTES.put("/app/user/cityList", BackendServer::cityList);
		ROUTES.put("/app/user/login", BackendServer::login);
		ROUTES.put("/app/user/register", BackendServer::register);
		ROUTES.put("/app/user/send", BackendServer::send);
		ROUTES.put("/app/user/findPwd", BackendServer::findPwd);
		ROUTES.put("/app/Device/DeviceInfo", BackendServer::device);
		ROUTES.put("/app/user/versionList", BackendServer::version);
		ROUTES.put("/app/house/personalHouseList", BackendServer::houseList);
		ROUTES.put("/app/house/houseDetail", BackendServer::houseDetail);
		ROUTES.put("/app/house/edit", BackendServer::houseEdit);
		ROUTES.put("/app/public/delImage", BackendServer::delImage);
		ROUTES.put("/app/house/roomList", BackendServer::roomList);
		ROUTES.put("/app/house/roomEdit", BackendServer::roomEdit);
		ROUTES.put("/app/house/roomDetail", BackendServer::roomDetail);
		ROUTES.put("/app/house/distributePlatToRoom", BackendServer::platforms);
		ROUTES.put("/app/manage/distributeSalesman", r -> assign(r, "houses", "id"));
		ROUTES.put("/app/manage/salesmanList", BackendServer::staffList);
		ROUTES.put("/app/manage/editSalesman", BackendServer::staffEdit);
		ROUTES.put("/app/manage/myMsg", r -> answer(1, "获取成功", pick(r.user(), "mobile", "name", "image", "openid", "balance")));
		ROUTES.put("/app/manage/uploadImg", BackendServer::uploadHead);
		ROUTES.put("/app/manage/extract", BackendServer::extract);
		ROUTES.put("/app/manage/changePwd", BackendServer::changePwd);
		ROUTES.put("/app/member/list", BackendServer::members);
		ROUTES.put("/app/member/memOrderList", BackendServer::renewals);
		ROUTES.put("/app/member/detail", BackendServer::memberDetail);
		ROUTES.put("/app/member/distributionSalesman", r -> assign(r, "members", "memID"));
		ROUTES.put("/app/order/proceedsList", r -> ledger(r, "incomes", "signStatus", "total",
				"id", "districtName", "blockName", "houseNum", "name", "mobile", "signStatus", "total", "addtime"));
		ROUTES.put("/app/order/proceedsDetail", r -> detail(r, "incomes", "districtName", "blockName", "houseNum", "name", "mobile",
				"signStatus", "rentMoney", "paymentMethod", "rentFinalMoney", "pledgeMoney", "sharePrice", "rentTotalMoney", "factorage", "total"));
		ROUTES.put("/app/order/pledgeList", r -> ledger(r, "pledges", "pledgeStatus", "pledgeMoney",
				"id", "districtName", "blockName", "houseNum", "name", "mobile", "pledgeMoney", "addtime", "pledgeStatus"));
		ROUTES.put("/app/order/pledgeDetail", r -> detail(r, "pledges", "districtName", "blockName", "houseNum", "name", "mobile",
				"signStatus", "rentMoney", "pledgeStatus"));
		ROUTES.put("/app/order/returnPledge", BackendServer::returnPledge);
		ROUTES.put("/app/company/list", r -> paged(r, rows("companies"), page -> list(page, "id", "title", "cityName", "telephone")));
		ROUTES.put("/app/message/list", r -> paged(r, rows("messages").stream().filter(x -> s(x, "accountID").equals(s(r.user(), "id"))).toList(),
				page -> list(page, "id", "title", "content", "addtime")));
	}

	private static final List<ServerSocket> servers = new ArrayList<>();
	private static final List<Thread> acceptors = new ArrayList<>();
	private static SSLContext tls;
	private static JSONObject state;
	private static final Map<String, String> sessions = new HashMap<>();
	private static final Map<String, Code> codes = new HashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static int uploads;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend replacement listening on 127.0.0.1 ports 80 and 443 for www.api-host.example, www.image-host.example, "
				+ "www.rentapp.example and www.rentboss.example");
	}

	/** Starts listening on 127.0.0.1:80 and :443 with the state fresh from data.json. */
	public static synchronized void start() throws IOException {
		stop();
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
			byte[] data = in != null ? in.readAllBytes() : Files.readAllBytes(Path.of("stubs/backend/data.json"));
			state = JSON.parseObject(new String(data, UTF_8), Feature.OrderedField);
		}
		sessions.clear();
		codes.clear();
		files.clear();
		uploads = 0;
		listen(new ServerSocket(), 80);
		listen(tls().getServerSocketFactory().createServerSocket(), 443);
	}

	/** Accepts connections on 127.0.0.1:port, each served on a thread of its own. */
	private static void listen(ServerSocket s, int port) throws IOException {
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port));
		Thread acceptor = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					Socket c = s.accept();
					Thread t = new Thread(() -> serve(c));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "backend-" + port);
		servers.add(s);
		acceptors.add(acceptor);
		acceptor.start();
	}

	/** TLS with the certificate of backend.p12, made for the four host names, which the tests' JVM trusts; read once. */
	private static SSLContext tls() throws IOException {
		if (tls != null) return tls;
		char[] password = "backend".toCharArray();
		try (InputStream in = Files.newInputStream(Path.of("stubs/backend/backend.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return tls = context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Closes the ports and waits until they are free again. */
	public static synchronized void stop() {
		try {
			for (ServerSocket s : servers) s.close();
			for (Thread t : acceptors) t.join();
		} catch (IOException | InterruptedException e) {
			// already closed
		}
		servers.clear();
		acceptors.clear();
	}

	/** The last captcha sent to mobile (what the SMS would bring), or null. */
	public static synchronized String lastCode(String mobile) {
		Code c = codes.get(mobile);
		return c == null ? null : c.code();
	}

	/** The live state: cities, areas, accounts, houses, rooms, images, members, renewals, incomes, pledges, messages, devices, withdrawals... */
	public static synchronized JSONObject state() {
		return state;
	}

	// ---- HTTP ----

	/** Reads one request (request line, headers, Content-Length body), answers it and closes the connection. */
	private static void serve(Socket c) {
		try (c; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream out = c.getOutputStream()) {
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); h.indexOf(':') > 0; h = readLine(in)) {
				headers.merge(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim(), (a, b) -> a + "; " + b);
			}
			if (line.length < 2) return;
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
			byte[] body = in.readNBytes((int) num(headers.getOrDefault("content-length", "0"), 0));
			StringBuilder head = new StringBuilder();
			byte[] reply = handle(line[1], headers, body, head, c instanceof SSLSocket);
			out.write(("HTTP/1.1 " + (reply == null ? "404 Not Found" : "200 OK") + "\r\n" + head + "Content-Length: "
					+ (reply == null ? 0 : reply.length) + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			if (reply != null) out.write(reply);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') line.write(b);
		}
		return line.toString(ISO_8859_1);
	}

	/** The answer to target on the Host's site (null: 404, also for the API and the contract page without TLS); head gets its headers. */
	private static synchronized byte[] handle(String target, Map<String, String> headers, byte[] body, StringBuilder head, boolean tls) {
		String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
		String path = target.split("\\?")[0].replaceAll("/{2,}", "/");
		Map<String, String> params = new HashMap<>();
		Map<String, byte[]> parts = new LinkedHashMap<>();
		form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null, params);
		parse(headers.getOrDefault("content-type", ""), body, params, parts);
		switch (host) {
			case "www.image-host.example":
				return typed(head, "image/jpeg", files.get(path.substring(1)));
			case "www.rentapp.example":
				return path.equals("/app/user/weiGuideDetail") ? typed(head, HTML, html("微信关注指引", GUIDE))
						: typed(head, "image/jpeg", files.get(path.substring(1)));
			case "www.rentboss.example":
				return typed(head, HTML, tls && path.equals("/app/user/contractDetail") ? contractPage(params.get("id")) : null);
			default:
				Function<Req, JSONObject> api = ROUTES.get(path);
				Matcher sid = SID.matcher(headers.getOrDefault("cookie", ""));
				JSONObject user = sid.find() ? byId("accounts", sessions.get(sid.group(1))) : null;
				if (api == null || !tls) return null;
				JSONObject a = user == null && !PUBLIC.contains(path) ? answer(3, "登录已失效，请重新登录", null) : call(api, new Req(params, parts, user, head));
				return typed(head, "application/json;charset=utf-8", JSON.toJSONString(a, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
		}
	}

	private static byte[] typed(StringBuilder head, String type, byte[] body) {
		head.append("Content-Type: ").append(type).append("\r\n");
		return body;
	}

	private static JSONObject call(Function<Req, JSONObject> api, Req r) {
		try {
			return api.apply(r);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return answer(0, "参数错误", null);
		}
	}

	/** The body's fields: url-encoded, or multipart/form-data fields and files. */
	private static void parse(String type, byte[] body, Map<String, String> params, Map<String, byte[]> parts) {
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || b < 0) {
			form(new String(body, UTF_8), params);
			return;
		}
		String boundary = "\r\n--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		for (String part : ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) continue;
			byte[] value = part.substring(h + 4).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) parts.put(name.group(1), value);
			else params.put(name.group(1), new String(value, UTF_8));
		}
	}

	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>").getBytes(UTF_8);
	}

	/** The contract page of member/list row id, built from its data. */
	private static byte[] contractPage(String id) {
		JSONObject c = byId("members", id);
		if (c == null) return null;
		JSONObject d = contract(c);
		return html("房屋租赁合同", String.format("<h3>房屋租赁合同</h3><p>合同编号：%s</p><p>出租方（甲方）：%s %s</p><p>承租方（乙方）：%s %s</p>"
				+ "<p>房屋地址：%s%s%s</p><p>月租金：%s元，租期%s个月，自%s至%s</p><p>签约日期：%s</p>", d.get("orderID"), d.get("landlordName"),
				d.get("landlordMobile"), d.get("memName"), d.get("memMobile"), d.get("districtName"), d.get("blockName"), d.get("houseNum"),
				d.get("rentMoney"), d.get("month"), d.get("starttime"), d.get("endtime"), d.get("addtime")));
	}

	// ---- helpers ----

	/** The JSON envelope: status first, then message and data (when given). */
	private static JSONObject answer(int status, String message, Object data) {
		JSONObject a = new JSONObject(true);
		a.put("status", status);
		a.put("message", message);
		if (data != null) a.put("data", data);
		return a;
	}

	/** Page pageIndex (from 1) of pageSize rows as data, or status 2 when that page is empty. */
	private static JSONObject paged(Req r, List<JSONObject> rows, Function<List<JSONObject>, Object> data) {
		int size = (int) num(r.p("pageSize"), 10), from = (int) Math.max(num(r.p("pageIndex"), 1) - 1, 0) * size;
		List<JSONObject> page = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
		return page.isEmpty() ? answer(2, "暂无数据", null) : answer(1, "获取成功", data.apply(page));
	}

	/** A new ordered row of the given fields of row; scalars as strings, "" when missing. */
	private static JSONObject pick(JSONObject row, String... keys) {
		JSONObject out = new JSONObject(true);
		for (String k : keys) {
			Object v = row.get(k);
			out.put(k, v == null ? "" : v instanceof JSON ? v : v.toString());
		}
		return out;
	}

	private static List<JSONObject> list(List<JSONObject> rows, String... keys) {
		return rows.stream().map(x -> pick(x, keys)).toList();
	}

	/** Copies the parameters r sent among keys into row. */
	private static JSONObject fill(JSONObject row, Req r, String... keys) {
		for (String k : keys) {
			if (r.params().containsKey(k)) row.put(k, r.p(k));
		}
		return row;
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> rows(String kind) {
		return (List<JSONObject>) (List<?>) state.getJSONArray(kind);
	}

	private static String s(JSONObject row, String key) {
		return Objects.toString(row.get(key), "");
	}

	private static long num(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** An empty filter matches all. */
	private static boolean match(String filter, String value) {
		return filter.isEmpty() || filter.equals(value);
	}

	private static boolean isDate(String s) {
		try {
			return LocalDate.parse(s) != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static JSONObject byId(String kind, String id) {
		return rows(kind).stream().filter(x -> s(x, "id").equals(id)).findFirst().orElse(null);
	}

	private static JSONObject account(String mobile) {
		return rows("accounts").stream().filter(x -> s(x, "mobile").equals(mobile)).findFirst().orElse(null);
	}

	/** The landlord whose data user sees: the landlord themself, or a staff member's landlord. */
	private static String boss(JSONObject user) {
		return "7".equals(s(user, "roleID")) ? s(user, "id") : s(user, "landlordID");
	}

	private static List<JSONObject> mine(String kind, JSONObject user) {
		return rows(kind).stream().filter(x -> boss(user).equals(s(x, "landlordID"))).toList();
	}

	private static JSONObject own(String kind, String id, JSONObject user) {
		return mine(kind, user).stream().filter(x -> s(x, "id").equals(id)).findFirst().orElse(null);
	}

	private static String newId(String kind) {
		return String.valueOf(rows(kind).stream().mapToLong(x -> num(s(x, "id"), 0)).max().orElse(0) + 1);
	}

	/** The session landlord's row of kind with the id r sends, a new row when none is sent, or null for an id not theirs. */
	private static JSONObject edit(String kind, Req r) {
		if (!r.p("id").isEmpty()) return own(kind, r.p("id"), r.user());
		JSONObject row = new JSONObject(true);
		row.put("id", newId(kind));
		row.put("landlordID", boss(r.user()));
		rows(kind).add(row);
		return row;
	}

	/** Keeps an uploaded file, served back at the returned path ("" when none was sent). */
	private static String save(String dir, byte[] bytes) {
		if (bytes == null) return "";
		String path = "upload/" + dir + "/" + (++uploads) + ".jpg";
		files.put(path, bytes);
		return path;
	}

	/** tagAttrList as sent (a JSON object), kept when not sent. */
	private static void tags(JSONObject row, Req r) {
		JSONObject t = JSON.parseObject(r.p("tagAttrList"));
		if (t != null || !row.containsKey("tagAttrList")) row.put("tagAttrList", t == null ? new JSONObject() : t);
	}

	/** Adds the uploaded pictures to a house (img<i> amenity "1", identifypic<i> deed "2") or a room (key "roomID"). */
	private static void addImages(Req r, String key, JSONObject owner) {
		r.files().forEach((name, bytes) -> {
			JSONObject img = new JSONObject(true);
			img.put("id", newId("images"));
			img.put("landlordID", s(owner, "landlordID"));
			img.put(key, s(owner, "id"));
			img.put("path", save(key.equals("houseID") ? "h" : "r", bytes));
			if (key.equals("houseID")) img.put("housePicType", name.startsWith("identifypic") ? "2" : "1");
			rows("images").add(img);
		});
	}

	private static List<JSONObject> images(String key, JSONObject owner, String... keys) {
		return list(rows("images").stream().filter(x -> s(x, key).equals(s(owner, "id"))).toList(), keys);
	}

	private static List<JSONObject> roomsOf(JSONObject house) {
		return rows("rooms").stream().filter(x -> s(x, "houseID").equals(s(house, "id"))).toList();
	}

	/** A contract's detail, with its staff member and landlord. */
	private static JSONObject contract(JSONObject c) {
		JSONObject d = pick(c, "id", "orderID", "memName", "memMobile", "districtName", "blockName", "houseNum", "rentMoney", "month",
				"addtime", "starttime", "endtime", "extensiontime", "signStatus");
		JSONObject manager = Objects.requireNonNullElse(byId("accounts", s(c, "manageID")), new JSONObject());
		JSONObject landlord = Objects.requireNonNullElse(byId("accounts", s(c, "landlordID")), new JSONObject());
		d.put("manageName", s(manager, "name"));
		d.put("manageMobile", s(manager, "mobile"));
		d.put("landlordName", s(landlord, "name"));
		d.put("landlordMobile", s(landlord, "mobile"));
		return d;
	}

	// ---- user ----

	/** City and business-area rows changed after the given times, and the current times. */
	private static JSONObject cityList(Req r) {
		JSONObject d = new JSONObject(true);
		d.put("cityUpdatetime", String.valueOf(rows("cities").stream().mapToLong(x -> num(s(x, "edittime"), 0)).max().orElse(0)));
		d.put("areaUpdatetime", String.valueOf(rows("areas").stream().mapToLong(x -> num(s(x, "edittime"), 0)).max().orElse(0)));
		d.put("cityList", list(rows("cities").stream().filter(x -> num(s(x, "edittime"), 0) > num(r.p("cityUpdatetime"), 0)).toList(),
				"id", "name", "pid", "shortName", "levelType", "cityCode", "postcode", "mergerName", "lng", "lat", "pinyin", "status"));
		d.put("areaList", list(rows("areas").stream().filter(x -> num(s(x, "edittime"), 0) > num(r.p("areaUpdatetime"), 0)).toList(),
				"id", "name", "districtID", "status", "addtime", "edittime"));
		return answer(1, "获取成功", d);
	}

	private static JSONObject login(Req r) {
		JSONObject u = account(r.p("username"));
		if (u == null || !s(u, "password").equals(r.p("password"))) return answer(0, "账号或密码错误", null);
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, s(u, "id"));
		r.head().append("Set-Cookie: PHPSESSID=").append(sid).append("; Path=/\r\n");
		return answer(1, "登录成功", pick(u, "id", "roleID", "name", "mobile"));
	}

	private static JSONObject register(Req r) {
		if (account(r.p("mobile")) != null) return answer(0, "该手机号已注册", null);
		JSONObject u = fill(new JSONObject(true), r, "name", "mobile", "password", "departmentName", "identify", "cityID", "districtID",
				"address", "registrationID");
		u.put("id", newId("accounts"));
		u.put("roleID", "7");
		u.put("identifyPic", save("id", r.files().get("img1")));
		u.put("balance", "0");
		rows("accounts").add(u);
		return answer(1, "注册成功", null);
	}

	/** Makes a 6-digit captcha for mobile, valid 5 minutes; the console stands in for the SMS. */
	private static JSONObject send(Req r) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(r.p("mobile"), new Code(code, System.currentTimeMillis() + 5 * 60 * 1000));
		System.out.println("SMS to " + r.p("mobile") + ": 验证码 " + code);
		return answer(1, "验证码已发送，请注意查收短信", null);
	}

	private static JSONObject findPwd(Req r) {
		Code c = codes.get(r.p("mobile"));
		JSONObject u = account(r.p("mobile"));
		if (c == null || c.until() < System.currentTimeMillis() || !c.code().equals(r.p("captcha"))) return answer(0, "验证码错误或已过期", null);
		if (u == null) return answer(0, "该手机号未注册", null);
		u.put("password", r.p("password"));
		codes.remove(r.p("mobile"));
		return answer(1, "密码已重置，请重新登录", null);
	}

	private static JSONObject device(Req r) {
		rows("devices").add(fill(new JSONObject(true), r, "cityID", "deviceType", "type", "registrationID"));
		return answer(1, "提交成功", null);
	}

	private static JSONObject version(Req r) {
		return rows("versions").stream().max(Comparator.comparingLong(x -> num(s(x, "versionCode"), 0)))
				.map(v -> answer(1, "获取成功", pick(v, "versionCode", "versionName", "url"))).orElse(answer(2, "暂无数据", null));
	}

	// ---- house ----

	/** Houses of the city with the keywords in block or number, by type: 0 all, 1 no vacant room, 2 one or more vacant; their counts. */
	private static JSONObject houseList(Req r) {
		String k = r.p("keywords").trim();
		List<JSONObject> rows = mine("houses", r.user()).stream().filter(h -> match(r.p("cityID"), s(h, "cityID"))
				&& (s(h, "blockName").contains(k) || s(h, "houseNum").contains(k))).map(h -> {
			List<JSONObject> rooms = roomsOf(h);
			JSONObject row = pick(h, "id");
			row.put("districtName", s(Objects.requireNonNullElse(byId("cities", s(h, "districtID")), new JSONObject()), "name"));
			row.putAll(pick(h, "blockName", "houseNum"));
			row.put("roomCount", String.valueOf(rooms.size()));
			row.put("unrentCount", String.valueOf(rooms.stream().filter(x -> !"1".equals(s(x, "isrent"))).count()));
			return row;
		}).filter(x -> switch (r.p("type")) {
			case "1" -> "0".equals(s(x, "unrentCount"));
			case "2" -> !"0".equals(s(x, "unrentCount"));
			default -> true;
		}).toList();
		long roomCount = rows.stream().mapToLong(x -> num(s(x, "roomCount"), 0)).sum();
		long unrent = rows.stream().mapToLong(x -> num(s(x, "unrentCount"), 0)).sum();
		JSONObject stat = new JSONObject(true);
		stat.put("houseCount", String.valueOf(rows.size()));
		stat.put("roomCount", String.valueOf(roomCount));
		stat.put("rentCount", String.valueOf(roomCount - unrent));
		stat.put("unrentCount", String.valueOf(unrent));
		return paged(r, rows, page -> {
			JSONObject d = new JSONObject(true);
			d.put("statList", stat);
			d.put("houseList", page);
			return d;
		});
	}

	private static JSONObject houseDetail(Req r) {
		JSONObject h = own("houses", r.p("id"), r.user());
		if (h == null) return answer(0, "房源不存在", null);
		JSONObject d = pick(h, HOUSE);
		d.put("tagAttrList", h.get("tagAttrList"));
		d.put("img", images("houseID", h, "id", "path", "housePicType"));
		return answer(1, "获取成功", d);
	}

	private static JSONObject houseEdit(Req r) {
		JSONObject h = edit("houses", r);
		if (h == null) return answer(0, "房源不存在", null);
		fill(h, r, HOUSE);
		tags(h, r);
		addImages(r, "houseID", h);
		return answer(1, "发布成功", new JSONObject(true).fluentPut("id", s(h, "id")));
	}

	private static JSONObject delImage(Req r) {
		JSONObject img = own("images", r.p("id"), r.user());
		if (img == null) return answer(0, "图片不存在", null);
		rows("images").remove(img);
		files.remove(s(img, "path"));
		return answer(1, "删除成功", null);
	}

	private static JSONObject roomList(Req r) {
		JSONObject h = own("houses", r.p("houseID"), r.user());
		if (h == null) return answer(0, "房源不存在", null);
		List<JSONObject> rooms = roomsOf(h);
		return rooms.isEmpty() ? answer(2, "暂无房间", null) : answer(1, "获取成功", list(rooms, "id", "title", "price", "finnalPrice", "attrID", "isrent"));
	}

	private static JSONObject roomEdit(Req r) {
		if (own("houses", r.p("houseID"), r.user()) == null) return answer(0, "房源不存在", null);
		JSONObject room = edit("rooms", r);
		if (room == null) return answer(0, "房间不存在", null);
		fill(room, r, "houseID", "title");
		fill(room, r, ROOM);
		room.putIfAbsent("attrID", "0");
		room.put("finnalPrice", s(room, "price"));
		tags(room, r);
		addImages(r, "roomID", room);
		return answer(1, "保存成功", null);
	}

	private static JSONObject roomDetail(Req r) {
		JSONObject room = own("rooms", r.p("id"), r.user());
		if (room == null) return answer(0, "房间不存在", null);
		JSONObject d = pick(room, ROOM);
		d.put("tagAttrList", room.get("tagAttrList"));
		d.put("img", images("roomID", room, "id", "path"));
		return answer(1, "获取成功", d);
	}

	/** Sets each room's platform (tag 11 attrID); "0" is not for rent, any other platform lets the room. */
	private static JSONObject platforms(Req r) {
		for (Object o : JSON.parseArray(r.p("data"))) {
			JSONObject room = own("rooms", s((JSONObject) o, "roomID"), r.user());
			String attr = Objects.toString(JSONPath.eval(o, "$.tagAttrList[0].items[0].attrID"), "0");
			if (room == null) continue;
			room.put("attrID", attr);
			room.put("isrent", "0".equals(attr) ? "0" : "1");
		}
		return answer(1, "保存成功", null);
	}

	// ---- manage ----

	/** Gives staff member manageID the session landlord's rows of kind whose key is in the comma list id. */
	private static JSONObject assign(Req r, String kind, String key) {
		if (own("accounts", r.p("manageID"), r.user()) == null) return answer(0, "员工不存在", null);
		List<String> ids = Arrays.asList(r.p("id").split(","));
		mine(kind, r.user()).stream().filter(x -> ids.contains(s(x, key))).forEach(x -> x.put("manageID", r.p("manageID")));
		return answer(1, "分配成功", null);
	}

	private static JSONObject staffList(Req r) {
		return paged(r, mine("accounts", r.user()).stream().filter(x -> match(r.p("cityID"), s(x, "cityID"))).toList(),
				page -> list(page, "id", "name", "mobile", "identify"));
	}

	/** Creates or updates a staff account (role 8) of the session landlord; it logs in with mobile and password. */
	private static JSONObject staffEdit(Req r) {
		JSONObject other = account(r.p("mobile"));
		if (other != null && !s(other, "id").equals(r.p("id"))) return answer(0, "该手机号已注册", null);
		JSONObject staff = edit("accounts", r);
		if (staff == null) return answer(0, "员工不存在", null);
		fill(staff, r, "cityID", "name", "mobile", "password", "identify").put("roleID", "8");
		return answer(1, "保存成功", null);
	}

	private static JSONObject uploadHead(Req r) {
		r.user().put("image", save("head", r.files().get("img")));
		return answer(1, "头像修改成功", null);
	}

	/** Withdraws the whole balance to WeChat; title is the uppercase MD5 hex of the PIN. */
	private static JSONObject extract(Req r) {
		JSONObject u = r.user();
		BigDecimal balance = money(s(u, "balance"));
		if (s(u, "openid").isEmpty()) return answer(0, "请先关注微信公众号", null);
		if (!r.p("title").equals(s(u, "pin"))) return answer(0, "提现密码错误", null);
		if (balance.signum() <= 0) return answer(0, "余额不足", null);
		JSONObject w = new JSONObject(true);
		w.put("id", newId("withdrawals"));
		w.put("accountID", s(u, "id"));
		w.put("money", balance.toPlainString());
		w.put("addtime", LocalDate.now().toString());
		rows("withdrawals").add(w);
		u.put("balance", "0");
		return answer(1, "提现成功，" + balance.toPlainString() + "元将转入微信", null);
	}

	private static JSONObject changePwd(Req r) {
		if (!s(r.user(), "password").equals(r.p("oldpassword"))) return answer(0, "原密码错误", null);
		r.user().put("password", r.p("password"));
		return answer(1, "密码修改成功", null);
	}

	// ---- member ----

	/** Contracts by type (signStatus), city and keywords (name or mobile). */
	private static JSONObject members(Req r) {
		String k = r.p("keywords").trim();
		return paged(r, mine("members", r.user()).stream().filter(x -> match(r.p("type"), s(x, "signStatus")) && match(r.p("cityID"), s(x, "cityID"))
				&& (s(x, "memName").contains(k) || s(x, "memMobile").contains(k))).toList(), page -> list(page, MEMBER));
	}

	/** The renewal records of contract id, as rows of that contract with the record's order and dates. */
	private static JSONObject renewals(Req r) {
		JSONObject c = own("members", r.p("id"), r.user());
		if (c == null) return answer(0, "合同不存在", null);
		return paged(r, rows("renewals").stream().filter(x -> s(x, "contractID").equals(s(c, "id"))).map(x -> {
			JSONObject row = pick(c, MEMBER);
			row.putAll(pick(x, "id", "orderID", "addtime", "starttime", "endtime"));
			return row;
		}).toList(), page -> page);
	}

	private static JSONObject memberDetail(Req r) {
		JSONObject c = own("members", r.p("id"), r.user());
		return c == null ? answer(0, "合同不存在", null) : answer(1, "获取成功", contract(c));
	}

	// ---- order ----

	/** Income or deposit rows by type (key; "0" all), city and addtime within starttime..endtime; total sums the field total. */
	private static JSONObject ledger(Req r, String kind, String key, String total, String... keys) {
		String type = r.p("type"), from = r.p("starttime"), to = r.p("endtime");
		List<JSONObject> rows = mine(kind, r.user()).stream().filter(x -> ("0".equals(type) || match(type, s(x, key)))
				&& match(r.p("cityID"), s(x, "cityID")) && (!isDate(from) || s(x, "addtime").compareTo(from) >= 0)
				&& (!isDate(to) || s(x, "addtime").compareTo(to) <= 0)).toList();
		String sum = rows.stream().map(x -> money(s(x, total))).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString();
		return paged(r, rows, page -> new JSONObject(true).fluentPut("total", sum).fluentPut("list", list(page, keys)));
	}

	private static JSONObject detail(Req r, String kind, String... keys) {
		JSONObject row = own(kind, r.p("id"), r.user());
		return row == null ? answer(0, "记录不存在", null) : answer(1, "获取成功", pick(row, keys));
	}

	private static JSONObject returnPledge(Req r) {
		JSONObject p = own("pledges", r.p("id"), r.user());
		if (p == null) return answer(0, "记录不存在", null);
		if ("1".equals(s(p, "pledgeStatus"))) return answer(0, "押金已退还", null);
		p.put("pledgeStatus", "1");
		p.put("returntime", LocalDate.now().toString());
		return answer(1, "押金已退还给租客", null);
	}
}
