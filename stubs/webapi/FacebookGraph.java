/*
 * Stand-in for Facebook's Graph API and its REST log-out call, which can't be reached here. The
 * web API stand-in serves it on its port (the string resources facebook_graph_base_url and
 * facebook_restserver_url point at it): GET /graph/me and /graph/me/friends for a token that the
 * Facebook sign-in stand-in (com.facebook.login.LoginManager) issued in this process, GET
 * /graph/<id>/picture (facebook_picture.png beside it) and GET /restserver.php with
 * method=auth.expireSession, which expires the token. The users are those of the web API
 * stand-in; an unknown or expired token gets Graph's error.
 */
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookGraph implements HttpHandler {
	private static final Map<String, String> userIdByToken = new ConcurrentHashMap<String, String>();

	private final Object lock;
	private final Map<String, JsonObject> users;

	FacebookGraph(Object lock, Map<String, JsonObject> users) {
		this.lock = lock;
		this.users = users;
	}

	/** Called by the sign-in stand-in for each token it gives a user. */
	public static void issue(String token, String userId) {
		userIdByToken.put(token, userId);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = LocoApiServer.parseQuery(exchange.getRequestURI().getRawQuery());
		String token = query.containsKey("access_token") ? query.get("access_token") : "";
		if (path.matches("/graph/[^/]+/picture")) {
			LocoApiServer.send(exchange, 200, "image/png",
					LocoApiServer.readAll(FacebookGraph.class.getResourceAsStream("facebook_picture.png")));
		} else if (path.equals("/restserver.php")) {
			String answer = !"auth.expireSession".equals(query.get("method"))
					? "{\"error_code\":3,\"error_msg\":\"Unknown method\"}"
					: userIdByToken.remove(token) == null
							? "{\"error_code\":190,\"error_msg\":\"Invalid OAuth 2.0 Access Token\"}" : "true";
			LocoApiServer.send(exchange, 200, "application/json", answer.getBytes("UTF-8"));
		} else if (!userIdByToken.containsKey(token)) {
			error(exchange, 400, "Error validating access token: the token is not valid or has expired.", 190);
		} else if (path.equals("/graph/me")) {
			LocoApiServer.send(exchange, 200, "application/json", user(userIdByToken.get(token)).toString().getBytes("UTF-8"));
		} else if (path.equals("/graph/me/friends")) {
			JsonArray friends = new JsonArray();
			synchronized (lock) {
				for (String userid : users.keySet()) {
					if (!userid.equals(userIdByToken.get(token))) friends.add(user(userid));
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("data", friends);
			LocoApiServer.send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
		} else {
			error(exchange, 404, "Unknown path components: " + path, 2500);
		}
	}

	// id, name and username; the name the web API stand-in knows, else its default one
	private JsonObject user(String userid) {
		JsonObject known;
		synchronized (lock) {
			known = users.get(userid);
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", userid);
		user.addProperty("name", known != null ? known.get("username").getAsString() : "user" + userid);
		user.addProperty("username", user.get("name").getAsString());
		return user;
	}

	private static void error(HttpExchange exchange, int status, String message, int code) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", "OAuthException");
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		LocoApiServer.send(exchange, status, "application/json", answer.toString().getBytes("UTF-8"));
	}
}
