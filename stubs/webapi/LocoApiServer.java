/*
 * Stand-in for the app's own web API server, which can't be had here. It serves every endpoint
 * the app calls (the api_endpoint_* strings) in the envelope AsyncTaskExecutor parses
 * ({"meta", "notification", "data"}), keeps what it is sent (users and their tokens,
 * interactions, crash reports) in memory, and answers from that and from data.json beside it:
 * places, events and photos near "where", matching "what", cut at "limit". It also serves the
 * images its data names (images/ beside it) at its own address, and on the same port the
 * stand-ins of Facebook's Graph (FacebookGraph) and of Google's reverse geocoder (GoogleGeocoder).
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=webapi.LocoApiServer [-Dexec.args=PORT]
 */
package webapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocoApiServer {
	public static final int DEFAULT_PORT = 8787;
	static final long RADIUS_METERS = 10000;
	static final String TOKEN_HEADER = "x-loco-token";

	private static LocoApiServer shared;

	private final HttpServer server;
	private final List<JsonObject> metas = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> userIdByToken = new HashMap<String, String>();
	private final List<JsonObject> interactions = new ArrayList<JsonObject>();
	public final List<JsonObject> crashReports = new ArrayList<JsonObject>();
	private int nextId = 1;

	/** Thrown to answer with an error meta. */
	static class ApiError extends Exception {
		final int code;
		final String type;

		ApiError(int code, String type, String detail) {
			super(detail);
			this.code = code;
			this.type = type;
		}
	}

	public LocoApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		JsonObject data = JsonParser.parseReader(new InputStreamReader(
				LocoApiServer.class.getResourceAsStream("data.json"), "UTF-8")).getAsJsonObject();
		for (JsonElement meta : data.getAsJsonArray("metas")) {
			JsonObject m = meta.getAsJsonObject();
			setLocation(m, m.get("lat").getAsDouble(), m.get("lng").getAsDouble());
			if (m.has("createdAt")) m.addProperty("createdAtStr", format(m.get("createdAt").getAsLong()));
			for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("sn_meta").entrySet()) {
				if (e.getValue().getAsString().startsWith("/images/")) e.setValue(new JsonPrimitive(baseUrl + e.getValue().getAsString()));
			}
			metas.add(m);
		}
		for (JsonElement user : data.getAsJsonArray("users")) {
			users.put(user.getAsJsonObject().get("userid").getAsString(), user.getAsJsonObject());
		}
		for (JsonElement seed : data.getAsJsonArray("interactions")) {
			JsonObject i = seed.getAsJsonObject();
			JsonObject meta = findMeta(i.get("poi_meta_id").getAsString());
			completeInteraction(i, meta, i.get("createdAt").getAsLong(), "loco");
			interactions.add(i);
		}
		server.createContext("/", this::handle);
		server.createContext("/images/", this::image);
		FacebookGraph graph = new FacebookGraph(this, users);
		server.createContext("/graph/", graph);
		server.createContext("/restserver.php", graph);
		server.createContext("/maps/api/geocode/json", new GoogleGeocoder(data.getAsJsonArray("addresses")));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** One server per process on the default port, for the tests and the start. */
	public static synchronized LocoApiServer ensureStarted() throws IOException {
		if (shared == null) {
			shared = new LocoApiServer(DEFAULT_PORT);
			shared.start();
		}
		return shared;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new LocoApiServer(port).start();
		System.out.println("web API stand-in listening on http://127.0.0.1:" + port);
	}

	/*
	 * ---------------------------------------------------------------- dispatch
	 */
	private static final Pattern PER_META = Pattern.compile("/v1/interactions/([^/]+)/(loco|history)");

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		JsonObject envelope;
		try {
			JsonElement data;
			synchronized (this) {
				data = route(method, path, query, exchange);
			}
			boolean empty = data.isJsonArray() && data.getAsJsonArray().size() == 0;
			envelope = envelope(empty ? 204 : "POST".equals(method) ? 201 : 200, null, null, data);
		} catch (ApiError error) {
			status = error.code;
			envelope = envelope(error.code, error.type, error.getMessage(), null);
		} catch (RuntimeException ex) {
			status = 400;
			envelope = envelope(400, "bad_request", ex.toString(), null);
		}
		send(exchange, status, "application/json; charset=UTF-8", envelope.toString().getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// an image of images/ beside this file, by its name
	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		InputStream in = name.contains("/") ? null : LocoApiServer.class.getResourceAsStream("images/" + name);
		if (in == null) {
			send(exchange, 404, "text/plain", ("no image " + name).getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, "image/png", readAll(in));
	}

	private JsonElement route(String method, String path, Map<String, String> query, HttpExchange exchange)
			throws ApiError, IOException {
		String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
		if ("POST".equals(method)) {
			JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
			if (path.equals("/v1/apptoken")) return createToken(body);
			if (path.equals("/v1/apptoken/deauthorize")) return deauthorizeToken(body);
			if (path.equals("/v1/acra/report")) return storeCrashReport(body);
			Matcher m = PER_META.matcher(path);
			if (m.matches() && m.group(2).equals("loco")) return createInteraction(user(token, true), m.group(1), body);
		} else if ("GET".equals(method)) {
			if (path.equals("/v1/appuser")) return appUser(user(token, true), query);
			if (path.equals("/v1/discovery/social")) return discover("SN_POIMETA", token, query);
			if (path.equals("/v1/discovery/events")) return discover("SN_EVENTMETA", token, query);
			if (path.equals("/v1/discovery/photos")) return discover("SN_PHOTOMETA", token, query);
			if (path.equals("/v1/explore/friends")) return explore(user(token, true), true, query);
			if (path.equals("/v1/explore/interactions")) return explore(user(token, true), false, query);
			if (path.equals("/v1/interactions/history")) return history(user(token, true), null, query);
			Matcher m = PER_META.matcher(path);
			if (m.matches() && m.group(2).equals("history")) return history(user(token, true), m.group(1), query);
		}
		throw new ApiError(404, "not_found", "no endpoint " + method + " " + path);
	}

	/**
	 * The user a token stands for. No token (or the app's "empty_apptoken") is allowed only where
	 * required is false; an unknown token is always refused.
	 */
	private JsonObject user(String token, boolean required) throws ApiError {
		if (token == null || token.isEmpty() || token.equals("empty_apptoken")) {
			if (required) throw new ApiError(401, "missing_token", "this endpoint needs a user's token");
			return null;
		}
		String userid = userIdByToken.get(token);
		if (userid == null) throw new ApiError(401, "invalid_token", "the token is not valid");
		return users.get(userid);
	}

	/*
	 * ---------------------------------------------------------------- users and tokens
	 */
	private JsonElement createToken(JsonObject body) throws ApiError {
		String userid = text(body, "userid");
		String accessToken = text(body, "access_token");
		if (userid.isEmpty() || accessToken.isEmpty()) {
			throw new ApiError(400, "missing_param", "userid and access_token are required");
		}
		long now = System.currentTimeMillis();
		JsonObject user = users.get(userid);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("userid", userid);
			user.addProperty("_created", now);
			users.put(userid, user);
		}
		if (!text(body, "username").isEmpty()) user.addProperty("username", text(body, "username"));
		if (!user.has("username")) user.addProperty("username", "user" + userid);
		if (user.has("token")) userIdByToken.remove(user.get("token").getAsString());
		String token = UUID.randomUUID().toString();
		user.addProperty("token", token);
		user.addProperty("facebook_token", accessToken);
		user.addProperty("privacy", body.has("privacy") ? body.get("privacy").getAsString() : "green");
		user.addProperty("_modified", now);
		if (!text(body, "where").isEmpty()) user.addProperty("where", text(body, "where"));
		userIdByToken.put(token, userid);
		return appToken(user);
	}

	private JsonElement deauthorizeToken(JsonObject body) throws ApiError {
		JsonObject user = user(text(body, "token"), true);
		if (!user.get("userid").getAsString().equals(text(body, "userid"))) {
			throw new ApiError(401, "invalid_token", "the token belongs to another user");
		}
		userIdByToken.remove(user.remove("token").getAsString());
		return appToken(user);
	}

	private JsonObject appToken(JsonObject user) {
		JsonObject token = new JsonObject();
		token.addProperty("userid", user.get("userid").getAsString());
		token.addProperty("username", user.get("username").getAsString());
		if (user.has("token")) token.addProperty("token", user.get("token").getAsString());
		token.addProperty("privacy", user.has("privacy") ? user.get("privacy").getAsString() : "green");
		token.addProperty("gender", "none");
		JsonObject snToken = new JsonObject();
		if (user.has("facebook_token")) snToken.addProperty("facebook_token", user.get("facebook_token").getAsString());
		token.add("sn_token", snToken);
		JsonObject snUser = new JsonObject();
		snUser.addProperty("facebook_id", user.get("userid").getAsString());
		token.add("sn_user", snUser);
		if (user.has("_created")) token.add("_created", user.get("_created"));
		if (user.has("_modified")) token.add("_modified", user.get("_modified"));
		if (user.has("where")) {
			double[] where = latLng(user.get("where").getAsString());
			setLocation(token, where[0], where[1]);
		}
		return token;
	}

	// the user, stats per network and type, and the latest interactions
	private JsonElement appUser(JsonObject user, Map<String, String> query) {
		JsonObject appUser = new JsonObject();
		appUser.addProperty("userid", user.get("userid").getAsString());
		appUser.addProperty("username", user.get("username").getAsString());
		appUser.add("appToken", appToken(user));
		List<JsonObject> own = ownInteractions(user, null);
		JsonObject stats = new JsonObject();
		for (JsonObject i : own) {
			for (JsonElement sn : i.getAsJsonArray("sn_share")) {
				String key = sn.getAsString() + "_" + i.get("type").getAsString();
				stats.addProperty(key, (stats.has(key) ? stats.get(key).getAsInt() : 0) + 1);
			}
		}
		JsonObject interactionStats = new JsonObject();
		interactionStats.addProperty("userid", user.get("userid").getAsString());
		interactionStats.add("sn_stats", stats);
		appUser.add("interactionStats", interactionStats);
		if ("interactions".equals(query.get("what"))) appUser.add("interactions", limit(own, query));
		return appUser;
	}

	private JsonElement storeCrashReport(JsonObject body) {
		body.addProperty("id", "r" + (nextId++));
		crashReports.add(body);
		JsonObject stored = new JsonObject();
		stored.add("id", body.get("id"));
		return stored;
	}

	/*
	 * ---------------------------------------------------------------- places and interactions
	 */
	// open to visitors, but a token given must be valid
	private JsonElement discover(String locType, String token, Map<String, String> query) throws ApiError {
		user(token, false);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject meta : metas) {
			if (meta.get("loc_type").getAsString().equals(locType) && matches(meta.getAsJsonObject("sn_meta"), query.get("what"))) {
				found.add(meta.deepCopy());
			}
		}
		return limit(near(found, query.get("where")), query);
	}

	// friends: others' check-ins; interactions: anyone's, of the type asked for as "what"
	private JsonElement explore(JsonObject user, boolean friends, Map<String, String> query) {
		String what = query.get("what");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject i : interactions) {
			String type = i.get("type").getAsString();
			if (friends ? (type.equals("checkin") && !i.get("userid").equals(user.get("userid")))
					: (isAll(what) || type.equalsIgnoreCase(what))) {
				found.add(i.deepCopy());
			}
		}
		return limit(near(found, query.get("where")), query);
	}

	private JsonElement history(JsonObject user, String metaid, Map<String, String> query) {
		if (metaid != null) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject i : interactions) {
				if (metaid.equals(text(i, "poi_meta_id"))) found.add(i);
			}
			Collections.reverse(found);
			return limit(found, query);
		}
		return limit(ownInteractions(user, query.get("what")), query);
	}

	private List<JsonObject> ownInteractions(JsonObject user, String what) {
		List<JsonObject> own = new ArrayList<JsonObject>();
		for (JsonObject i : interactions) {
			if (i.get("userid").equals(user.get("userid")) && (isAll(what) || what.equals(text(i, "type")))) own.add(i);
		}
		Collections.reverse(own);
		return own;
	}

	/**
	 * A tagle of the place metaid (one of data.json, or a user-made one named by "what"), rated
	 * "how" from 1 to 5, shared to the networks of "share".
	 */
	private JsonElement createInteraction(JsonObject user, String metaid, JsonObject body) throws ApiError {
		double how = body.has("how") ? Double.parseDouble(body.get("how").getAsString()) : 0;
		if (how < 1 || how > 5) throw new ApiError(400, "invalid_param", "how must be a rating from 1 to 5");
		JsonObject meta = findMeta(metaid);
		if (meta == null) {
			if (text(body, "where").isEmpty()) throw new ApiError(400, "missing_param", "a new place needs where");
			double[] where = latLng(text(body, "where"));
			meta = new JsonObject();
			meta.addProperty("id", metaid);
			meta.addProperty("loc_type", "SN_LOCOPOIMETA");
			JsonObject snMeta = new JsonObject();
			snMeta.addProperty("loco_name", text(body, "what").isEmpty() ? "Current Location" : text(body, "what"));
			snMeta.addProperty("loco_userid", user.get("userid").getAsString());
			meta.add("sn_meta", snMeta);
			setLocation(meta, where[0], where[1]);
			metas.add(meta);
		}
		JsonObject interaction = new JsonObject();
		interaction.addProperty("id", "i" + System.currentTimeMillis() + "-" + (nextId++));
		interaction.addProperty("userid", user.get("userid").getAsString());
		interaction.addProperty("username", user.get("username").getAsString());
		interaction.addProperty("type", "tagle");
		interaction.addProperty("why", text(body, "why"));
		interaction.addProperty("how", (int) Math.round(how));
		interaction.addProperty("poi_meta_id", metaid);
		completeInteraction(interaction, meta, System.currentTimeMillis(), text(body, "share").isEmpty() ? "loco" : text(body, "share"));
		interactions.add(interaction);

		int count = 0;
		for (JsonObject i : interactions) {
			if (metaid.equals(text(i, "poi_meta_id"))) count++;
		}
		JsonObject result = new JsonObject();
		result.addProperty("id", "r" + (nextId++));
		result.add("userid", interaction.get("userid"));
		result.add("username", interaction.get("username"));
		JsonObject playerMeta = new JsonObject();
		playerMeta.addProperty("loco_response_message", "Thanks, " + user.get("username").getAsString() + "!");
		playerMeta.addProperty("loco_tagle_message", name(meta) + " is tagged " + count + (count == 1 ? " time" : " times"));
		result.add("player_meta", playerMeta);
		result.add("createdAt", interaction.get("createdAt"));
		result.add("createdAtStr", interaction.get("createdAtStr"));
		result.add("interaction_id", interaction.get("id"));
		result.addProperty("interaction_type", "tagle");
		result.add("interaction", interaction);
		JsonArray data = new JsonArray();
		data.add(result);
		return data;
	}

	private void completeInteraction(JsonObject i, JsonObject meta, long createdAt, String share) {
		i.addProperty("createdAt", createdAt);
		i.addProperty("createdAtStr", format(createdAt));
		i.addProperty("_created", createdAt);
		i.addProperty("_modified", createdAt);
		i.addProperty("sn_source", "loco");
		JsonArray snShare = new JsonArray();
		for (String sn : share.split(",")) snShare.add(sn.trim());
		i.add("sn_share", snShare);
		JsonObject snInteractionMeta = new JsonObject();
		snInteractionMeta.addProperty("loco_userid", i.get("userid").getAsString());
		i.add("sn_interaction_meta", snInteractionMeta);
		i.add("poi_meta_type", meta.get("loc_type"));
		i.add("poi_meta", meta);
		setLocation(i, meta.get("lat").getAsDouble(), meta.get("lng").getAsDouble());
	}

	/*
	 * ---------------------------------------------------------------- helpers
	 */
	private JsonObject findMeta(String id) {
		for (JsonObject meta : metas) {
			if (meta.get("id").getAsString().equals(id)) return meta;
		}
		return null;
	}

	private static String name(JsonObject meta) {
		for (Map.Entry<String, JsonElement> e : meta.getAsJsonObject("sn_meta").entrySet()) {
			if (e.getKey().endsWith("_name")) return e.getValue().getAsString();
		}
		return meta.get("id").getAsString();
	}

	private static boolean isAll(String what) {
		return what == null || what.isEmpty() || what.equalsIgnoreCase("all");
	}

	// "what" found in any of the place's texts, ignoring case
	private static boolean matches(JsonObject snMeta, String what) {
		if (isAll(what)) return true;
		for (Map.Entry<String, JsonElement> e : snMeta.entrySet()) {
			if (e.getValue().getAsString().toLowerCase(Locale.US).contains(what.toLowerCase(Locale.US))) return true;
		}
		return false;
	}

	// within RADIUS_METERS of where, nearest first, each with its distance; all when no where
	private static List<JsonObject> near(List<JsonObject> items, String where) {
		if (where == null || where.isEmpty()) return items;
		final double[] center = latLng(where);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			long distance = distanceMeters(center[0], center[1], item.get("lat").getAsDouble(), item.get("lng").getAsDouble());
			if (distance <= RADIUS_METERS) {
				item.addProperty("distance", distance);
				found.add(item);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong());
			}
		});
		return found;
	}

	private static JsonArray limit(List<JsonObject> items, Map<String, String> query) {
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 24;
		JsonArray result = new JsonArray();
		for (int i = 0; i < items.size() && i < limit; i++) result.add(items.get(i));
		return result;
	}

	static long distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	static double[] latLng(String where) {
		String[] parts = where.split(",");
		return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
	}

	private static void setLocation(JsonObject item, double lat, double lng) {
		item.addProperty("lat", lat);
		item.addProperty("lng", lng);
		JsonArray latlng = new JsonArray();
		latlng.add(lat);
		latlng.add(lng);
		item.add("latlng", latlng);
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static JsonObject envelope(int code, String errorType, String errorDetail, JsonElement data) {
		JsonObject meta = new JsonObject();
		meta.addProperty("code", code);
		meta.addProperty("errorType", errorType);
		meta.addProperty("errorDetail", errorDetail);
		JsonObject envelope = new JsonObject();
		envelope.add("meta", meta);
		envelope.add("notification", null);
		envelope.add("data", data);
		return envelope;
	}

	static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		return new String(readAll(exchange.getRequestBody()), "UTF-8");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
