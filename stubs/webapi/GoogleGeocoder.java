/*
 * Stand-in for Google's reverse geocoding web API (GET /maps/api/geocode/json?latlng=LAT,LNG),
 * which can't be reached here. The web API stand-in serves it on its port (the string resource
 * google_api_base_url points at it). It answers the nearest of the addresses of data.json within
 * MAX_DISTANCE_METERS as {"status":"OK","results":[{"formatted_address":...}]}, else
 * {"status":"ZERO_RESULTS","results":[]}; a latlng it can't read gets INVALID_REQUEST.
 */
package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class GoogleGeocoder implements HttpHandler {
	static final long MAX_DISTANCE_METERS = 300;

	private final JsonArray addresses;

	GoogleGeocoder(JsonArray addresses) {
		this.addresses = addresses;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		JsonArray results = new JsonArray();
		try {
			double[] latLng = LocoApiServer.latLng(LocoApiServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("latlng"));
			JsonObject nearest = null;
			long nearestDistance = MAX_DISTANCE_METERS;
			for (JsonElement element : addresses) {
				JsonObject address = element.getAsJsonObject();
				long distance = LocoApiServer.distanceMeters(latLng[0], latLng[1], address.get("lat").getAsDouble(), address.get("lng").getAsDouble());
				if (distance <= nearestDistance) {
					nearest = address;
					nearestDistance = distance;
				}
			}
			if (nearest != null) {
				JsonObject result = new JsonObject();
				result.add("formatted_address", nearest.get("formatted_address"));
				results.add(result);
			}
			answer.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
		} catch (RuntimeException ex) {
			answer.addProperty("status", "INVALID_REQUEST");
		}
		answer.add("results", results);
		LocoApiServer.send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
	}
}
