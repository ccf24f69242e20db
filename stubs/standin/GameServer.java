/* Stand-in for the studio's game server (resource., api. and www.studio.example): the config XML,
 * online opponents, version check, death wish, country code, sign-up inserts, the Miracast help
 * page and the promo code API, each answered from what it was sent and has stored. The URLs carry
 * no port, so it listens on 80, and on 443 over TLS (the config), with the key that
 * -Djavax.net.ssl.keyStore names. The JVM finds it through -Djdk.net.hosts.file=<file> holding
 * "127.0.0.1 localhost resource.studio.example api.studio.example www.studio.example nist.time.nosc.us". */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {

	public static final String CONFIG_PATH = "/motiontennis/android/v1.0/game_essentials/url-gameinfo.xml";
	/** The promo code type of referral codes, the only type the app knows. */
	public static final int REFERRAL = 12;
	/** Put-user keys, the typed keys get-user answers with, and their types. */
	private static final String[][] PLAYER_KEYS = {{"uuid", "UUID", "S"}, {"sessionid", "SESSIONID", "N"},
			{"difficulty", "DIFFICULTY", "N"}, {"fbid", "FB_ID", "S"}, {"fbname", "FB_NAME", "S"},
			{"googleid", "GOOGLE_ID", "S"}, {"googlename", "GOOGLE_NAME", "S"}, {"country", "COUNTRY", "S"},
			{"email", "EMAILID", "S"}, {"scoreinterval", "SCORE_INTERVAL", "S"}};

	/** Service id to URL, as the config XML hands them out; requests are served by their path. */
	public final Map<String, String> services = new LinkedHashMap<String, String>();
	/** IAP id to price, rewarded-video tickets, and ad network id to priority, for the config XML. */
	public final Map<String, String> prices = new LinkedHashMap<String, String>();
	public volatile int rewardedTickets = 1;
	public final Map<String, Integer> adPriorities = new LinkedHashMap<String, Integer>();
	public final Map<String, Integer> rewardedAdPriorities = new LinkedHashMap<String, Integer>();
	public final Map<String, Integer> houseAdPriorities = new LinkedHashMap<String, Integer>();
	/** The version the version check answers; null answers the app's own versionName. */
	public volatile String version;
	/** The death wish answer: 1 marks this version expired. */
	public volatile int shouldCrash = 0;
	/** What the country lookup answers. */
	public volatile String countryCode = "US";
	/** Put-user sessions, as sent; get-user picks opponents among them. A test may add its own. */
	public final List<JSONObject> sessions = new CopyOnWriteArrayList<JSONObject>();
	/** The forms posted to the inserts. */
	public final List<Map<String, String>> facebookUsers = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> googlePlusUsers = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> emails = new CopyOnWriteArrayList<Map<String, String>>();
	/** The gift table: tickets for who redeems a friend's code and for the friend, per redeem. */
	public volatile int redeemTickets = 20, rewardTickets = 20;
	/** Promo code to its owner, user to the code they redeemed, referrer to unclaimed rewards. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	public final Map<String, String> redeemed = new ConcurrentHashMap<String, String>();
	public final Map<String, Integer> pendingRewards = new ConcurrentHashMap<String, Integer>();

	private final int port;
	private HttpServer server;
	private HttpsServer tlsServer;

	public GameServer(int port) {
		this.port = port;
		services.put("getuser", url("api", "/api/v0.1/game/MOA/get/user"));
		services.put("putuser", url("api", "/api/v0.1/game/MOA/put/user"));
		services.put("versioncheck", url("www", "/versionCheck/versionCheck.php"));
		services.put("getCountryCode", url("api", "/api/v0.1/game/Common/get/countryCode"));
		services.put("insertgoogleplus", url("www", "/moa/InsertGPlusUser.php"));
		services.put("insertfacebook", url("www", "/moa/InsertFbUser.php"));
		services.put("insertemail", url("www", "/moa/InsertEmailAddess.php"));
		services.put("deathwish", url("www", "/versionCheck/deathWish.php"));
		services.put("miracasthelp", url("www", "/miracastHelp/"));
		services.put("promocodebaseurl", url("api", "/api/v0.1/Common/StudioPC"));
		prices.put("onlineTicket1", "0.99");
		prices.put("onlineTicket2", "4.99");
		prices.put("onlineTicket3", "9.99");
		prices.put("onlineTicket4", "19.99");
		adPriorities.put("admob", 1);
		adPriorities.put("chartboost", 2);
		adPriorities.put("inmobi", 3);
		rewardedAdPriorities.put("chartboost", 1);
		rewardedAdPriorities.put("unityads", 2);
		houseAdPriorities.put("chartboost", 1);
	}

	/** Starts a server on the loopback address; the app's URLs need port 80. */
	public static GameServer start(int port) throws IOException {
		GameServer gameServer = new GameServer(port);
		gameServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		gameServer.server.createContext("/", gameServer);
		gameServer.server.start();
		gameServer.tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		try {
			gameServer.tlsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		gameServer.tlsServer.createContext("/", gameServer);
		gameServer.tlsServer.start();
		return gameServer;
	}

	public void stop() {
		server.stop(0);
		tlsServer.stop(0);
	}

	private String url(String host, String path) {
		return "http://" + host + ".studio.example" + (port == 80 ? "" : ":" + port) + path;
	}

	/** The code a user shares, made from their id; the server remembers whose it is. */
	public String promoCode(String userId) {
		String code = String.format("%06X", userId.hashCode() & 0xFFFFFF);
		codes.put(code, userId);
		return code;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String type = "application/json", reply = null;
		int status = 200;
		try {
			if (path.equals(CONFIG_PATH)) {
				type = "text/xml";
				reply = config();
			}
			for (Map.Entry<String, String> service : services.entrySet()) {
				String servicePath = URI.create(service.getValue()).getPath();
				if (path.equals(servicePath)) {
					reply = service(service.getKey(), query, body);
					type = service.getKey().equals("miracasthelp") ? "text/html" : "application/json";
				} else if (service.getKey().equals("promocodebaseurl") && path.startsWith(servicePath)) {
					reply = promo(path.substring(servicePath.length()), exchange.getRequestMethod(), query, form(body));
				}
			}
		} catch (JSONException e) {
			status = 400;
			reply = "error";
		}
		if (reply == null) {
			status = 404;
			reply = "error";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private String config() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gameinfo>\n");
		for (Map.Entry<String, String> service : services.entrySet()) {
			xml.append(element("service", service.getKey(), "url", service.getValue()));
		}
		for (Map.Entry<String, String> price : prices.entrySet()) {
			xml.append(element("iap", price.getKey(), "price", price.getValue()));
		}
		xml.append(element("rewards", "rewardedads", "ticket", rewardedTickets));
		for (Map.Entry<String, Integer> ad : adPriorities.entrySet()) {
			xml.append(element("adNetwork", ad.getKey(), "priority", ad.getValue()));
		}
		for (Map.Entry<String, Integer> ad : rewardedAdPriorities.entrySet()) {
			xml.append(element("rewardedAdNetwork", ad.getKey(), "priority", ad.getValue()));
		}
		for (Map.Entry<String, Integer> ad : houseAdPriorities.entrySet()) {
			xml.append(element("houseAdNetwork", ad.getKey(), "priority", ad.getValue()));
		}
		return xml.append("</gameinfo>\n").toString();
	}

	private static String element(String name, String id, String child, Object value) {
		return "\t<" + name + " id=\"" + id + "\"><" + child + ">" + value + "</" + child + "></" + name + ">\n";
	}

	private String service(String id, Map<String, String> query, String body) throws IOException, JSONException {
		switch (id) {
		case "getuser":
			return opponents(new JSONObject(body));
		case "putuser":
			sessions.add(new JSONObject(body));
			return new JSONObject().put("success", true).toString();
		case "versioncheck":
			String current = version != null ? version : appVersion();
			return new JSONObject().put("current_version", current).put("content", "Version " + current + " is out.").toString();
		case "deathwish":
			return new JSONObject().put("should_crash", shouldCrash).toString();
		case "getCountryCode":
			return countryCode;
		case "insertfacebook":
			facebookUsers.add(form(body));
			return "success";
		case "insertgoogleplus":
			googlePlusUsers.add(form(body));
			return "success";
		case "insertemail":
			emails.add(form(body));
			return "success";
		case "miracasthelp":
			return "<html><head><title>Miracast help</title></head><body><h1>Miracast on your "
					+ query.get("manufacturer") + " " + query.get("model") + "</h1><p>Android API level "
					+ query.get("os_version") + ": open Settings, then Display, then Cast screen, and pick your TV."
					+ " Turn on Screen mirroring on the TV first.</p></body></html>";
		}
		return null;
	}

	/**
	 * Picks up to Number_of_players stored sessions of other players at the same difficulty that
	 * the asker has not played yet (Playedids: user to session ids), one per player, nearest in
	 * score first; "retry" when there is none.
	 */
	private String opponents(JSONObject request) throws JSONException {
		final int score = request.optInt("score");
		JSONObject played = request.optJSONObject("Playedids");
		List<JSONObject> candidates = new ArrayList<JSONObject>();
		for (JSONObject session : sessions) {
			String uuid = session.optString("uuid");
			JSONArray playedSessions = played != null ? played.optJSONArray(uuid) : null;
			boolean isPlayed = false;
			for (int i = 0; playedSessions != null && i < playedSessions.length(); i++) {
				isPlayed |= playedSessions.optInt(i) == session.optInt("sessionid");
			}
			if (!uuid.equals(request.optString("uuid")) && session.optInt("difficulty") == request.optInt("difficulty") && !isPlayed) {
				candidates.add(session);
			}
		}
		candidates.sort(Comparator.comparingInt(session -> Math.abs(session.optInt("score") - score)));
		JSONArray players = new JSONArray();
		List<String> picked = new ArrayList<String>();
		for (JSONObject session : candidates) {
			if (players.length() < request.optInt("Number_of_players", 1) && !picked.contains(session.optString("uuid"))) {
				picked.add(session.optString("uuid"));
				JSONObject player = new JSONObject();
				for (String[] key : PLAYER_KEYS) {
					if (session.has(key[0])) {
						player.put(key[1], new JSONObject().put(key[2], session.get(key[0]).toString()));
					}
				}
				players.put(player);
			}
		}
		return players.length() > 0 ? players.toString() : "retry";
	}

	/** The promo code API, below its base URL. */
	private String promo(String endpoint, String method, Map<String, String> query, Map<String, String> form) throws JSONException {
		String[] parts = endpoint.split("/");
		if (parts.length == 4 && parts[1].equals("user") && parts[3].equals("promocode")) {
			return new JSONObject().put("promocode", promoCode(parts[2])).toString();
		}
		if (parts.length == 5 && parts[1].equals("user") && parts[4].equals("redeem")) {
			String userId = parts[2];
			if (method.equals("GET")) {
				JSONObject status = new JSONObject().put("promocodeType", REFERRAL).put("isRedeemed", redeemed.containsKey(userId));
				return new JSONObject().put("userId", userId).put("redeemStatus", new JSONArray().put(status)).toString();
			}
			String code = form.get("promocode").trim().toUpperCase();
			String referrer = codes.get(code);
			if (referrer == null || referrer.equals(userId) || redeemed.containsKey(userId)) {
				return new JSONObject().put("success", false).toString();
			}
			redeemed.put(userId, code);
			pendingRewards.merge(referrer, 1, Integer::sum);
			return new JSONObject().put("success", true).put("promocodeType", REFERRAL)
					.put("gift", new JSONObject().put("ticket", redeemTickets)).toString();
		}
		if (endpoint.equals("/promocode/reward")) {
			JSONArray rewards = new JSONArray();
			for (String userId : query.get("userId").split(",")) {
				int count = pendingRewards.getOrDefault(userId, 0);
				if (count > 0) {
					JSONObject reward = new JSONObject().put("rewardCount", count).put("gift", new JSONObject().put("ticket", rewardTickets));
					JSONObject entry = new JSONObject().put("promocodeType", REFERRAL).put("reward", reward);
					rewards.put(new JSONObject().put("userId", userId).put("rewards", new JSONArray().put(entry)));
				}
			}
			return rewards.toString();
		}
		if (endpoint.equals("/promocode/reward/claim")) {
			JSONArray claims = new JSONArray(form.get("claimRewards"));
			for (int i = 0; i < claims.length(); i++) {
				JSONObject user = claims.getJSONObject(i);
				JSONArray userClaims = user.optJSONArray("claims");
				for (int j = 0; userClaims != null && j < userClaims.length(); j++) {
					if (userClaims.getJSONObject(j).optInt("promocodeType") == REFERRAL) {
						int left = pendingRewards.getOrDefault(user.optString("userId"), 0) - userClaims.getJSONObject(j).optInt("claimCount");
						pendingRewards.put(user.optString("userId"), Math.max(left, 0));
					}
				}
			}
			return new JSONObject().put("success", true).toString();
		}
		if (endpoint.equals("/promocode/gifts")) {
			JSONObject gift = new JSONObject().put("redeemingUser", new JSONObject().put("ticket", redeemTickets))
					.put("sharingUser", new JSONObject().put("ticket", rewardTickets));
			return new JSONArray().put(new JSONObject().put("promocodeType", REFERRAL).put("gift", gift)).toString();
		}
		return null;
	}

	/** Decodes a query string or a form body. */
	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	/** The versionName of the manifest the app runs with (Robolectric's test_config.properties names it). */
	private static String appVersion() throws IOException {
		Properties config = new Properties();
		try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		String manifest = new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))), StandardCharsets.UTF_8);
		Matcher versionName = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"").matcher(manifest);
		return versionName.find() ? versionName.group(1) : "0";
	}
}
