/*
 * Replacement for the app's backend (WebServices.csurl), which can't be had here: a small HTTP
 * server on the loopback address that answers the app's requests from its own data
 * (backend-data.json) and from what earlier requests stored. Written from the app's callers.
 */
package com.telrolin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies are {"status":{type, code, message}, "data": ...} with HTTP 200. An error reply has no
 * data, since the app reads any data array as a good reply. Sign-ins answer a Token header.
 */
public class Backend {

	private static final double RADIUS_KM = 50;
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

	private record Reply(String type, String code, String message, Object data, String token) {}
	private record Redemption(String email, String client, String order, String deal, long time) {}

	private final HttpServer server;
	private final Random random = new Random();
	private JSONObject data;
	private String minVersion;
	private final Map<String, JSONObject> tokens = new HashMap<>();
	/** Facebook ids of unknown sign-ins by their e-mail, linked when that e-mail registers. */
	private final Map<String, String> facebookIds = new HashMap<>();
	private final List<Redemption> redemptions = new ArrayList<>();
	private final List<String> messages = new ArrayList<>();
	private final List<String> pushRegistrations = new ArrayList<>();

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		reset();
	}

	/** Starts a server on a free loopback port with fresh data. */
	public static Backend start() throws IOException {
		Backend b = new Backend();
		b.server.start();
		return b;
	}

	/** The base URL the app appends method names to, ending with a slash. */
	public String url() {
		String host = server.getAddress().getAddress().getHostAddress();
		return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops everything stored since the start and loads the data file again. */
	public synchronized void reset() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		minVersion = data.optString("min_version");
		tokens.clear();
		facebookIds.clear();
		redemptions.clear();
		messages.clear();
		pushRegistrations.clear();
		for (JSONObject u : list("users"))
			if (!u.optString("token").isEmpty())
				tokens.put(u.optString("token"), u);
	}

	/** Lowest app version served the featured lists; lower Version headers get Error 917. */
	public synchronized void minVersion(String version) {
		minVersion = version;
	}

	/** The confirmation code last sent to this phone, or null. */
	public synchronized String code(String phone) {
		JSONObject u = userBy("phone", digits(phone));
		return u == null ? null : u.optString("code");
	}

	/** Bodies of the messages received, oldest first. */
	public synchronized List<String> messages() {
		return new ArrayList<>(messages);
	}

	/** Push registration ids received, oldest first. */
	public synchronized List<String> pushRegistrations() {
		return new ArrayList<>(pushRegistrations);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String[] path = ex.getRequestURI().getRawPath().replaceFirst("^/", "").split("/");
			for (int i = 0; i < path.length; i++)
				path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
			String[] args = Arrays.copyOfRange(path, 1, path.length);
			if (path[0].equals("img") && args.length == 1 && args[0].endsWith(".png")) {
				send(ex, "image/png", image(args[0].substring(0, args[0].length() - 4)), null);
				return;
			}
			if (path[0].equals("order") && args.length == 1 && find("businesses", args[0]) != null) {
				JSONObject u = tokens.get(ex.getRequestHeaders().getFirst("Token"));
				String html = "<html><body><h1>Order from " + find("businesses", args[0]).optString("business_name") + "</h1>"
						+ (u == null ? "" : "<p>For " + u.optString("firstname") + "</p>") + "</body></html>";
				send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			Map<String, String> params = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			JSONObject user = tokens.get(ex.getRequestHeaders().getFirst("Token"));
			Reply r;
			try {
				r = reply(path[0], args, params, user, ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Version"));
			} catch (RuntimeException | JSONException e) {
				r = error("400", "Bad request");
			}
			JSONObject body = new JSONObject().put("status",
					new JSONObject().put("type", r.type).put("code", r.code).put("message", r.message));
			if (r.data != null)
				body.put("data", r.data);
			send(ex, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), r.token);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private Reply reply(String method, String[] args, Map<String, String> params, JSONObject user, String httpMethod, String version)
			throws JSONException {
		switch (method) {
		case "login": {
			JSONObject u = userBy("email", params.get("email"));
			if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(params.get("pwd")))
				return error("401", "Wrong e-mail or password.");
			return signedIn(u);
		}
		case "fb_login": {
			String id = params.getOrDefault("facebookuid", "");
			JSONObject u = id.isEmpty() ? null : userBy("facebookuid", id);
			if (u == null) {
				facebookIds.put(params.getOrDefault("fb_email", "").toLowerCase(), id);
				return error("404", "No account uses this Facebook login.");
			}
			return signedIn(u);
		}
		case "register":
			if (params.getOrDefault("pwd", "").isEmpty())
				return error("400", "Please choose a password.");
			return register(params, params.get("pwd"), "");
		case "fb_register":
			return register(params, "", facebookIds.getOrDefault(params.getOrDefault("email", "").toLowerCase(), ""));
		case "confirmation":
			return httpMethod.equals("GET") ? resend(args[0]) : confirm(params, user);
		case "pass_reset": {
			JSONObject u = userBy("email", params.get("email"));
			if (u == null)
				return error("404", "No account uses that e-mail address.");
			return ok("Instructions to reset your password were sent to " + u.optString("email") + ".", new JSONArray());
		}
		case "terms":
			if (user == null)
				return unknownUser();
			if (user.optBoolean("terms_accepted"))
				return error("404", "There are no new terms to accept.");
			return ok("Terms", data.optString("terms"));
		case "accept_terms":
			if (user == null)
				return unknownUser();
			user.put("terms_accepted", true);
			return ok("Terms accepted", new JSONArray());
		case "cities": {
			JSONArray rows = new JSONArray();
			for (JSONObject c : list("cities"))
				rows.put(new JSONObject().put("city", c.optString("city")).put("state", c.optString("state")));
			return ok("Cities", rows);
		}
		case "featured_deals":
		case "latlongfeatured_deals": {
			if (old(version))
				return error("917", "This version of the app is out of date.");
			if (user == null)
				return unknownUser();
			JSONArray rows = new JSONArray();
			for (JSONObject b : in("businesses", place(method, args)))
				for (JSONObject d : each(b.optJSONArray("deals")))
					if (d.optString("deal_type").equals("featured"))
						rows.put(new JSONObject().put("client_id", b.optString("id")).put("order_id", b.optString("orderid"))
								.put("featured_text", d.optString("name")).put("featured_terms", d.optString("details"))
								.put("featured_frequency", d.optString("frequency")).put("business_name", b.optString("business_name"))
								.put("city", b.optString("city")).put("state", b.optString("state"))
								.put("dealid", d.optString("dealid")).put("loyalty", String.valueOf(b.has("loyalty"))));
			return ok("Featured deals", rows);
		}
		case "categories":
		case "latlongcategories":
			return categories(in("businesses", place(method, args)), in("apartments", place(method, args)),
					Arrays.copyOfRange(args, 2, args.length));
		case "categorydeals":
		case "latlongdeals": {
			// {cat}/{depth}/{place}[/{parent}]; depth 1 names a top category, deeper a
			// sub-category, or "all" of the parent.
			String cat = args[0], parent = args.length > 4 ? args[4] : null;
			int depth = Integer.parseInt(args[1]);
			JSONArray rows = new JSONArray();
			for (JSONObject b : byName(in("businesses", place(method, Arrays.copyOfRange(args, 2, args.length))))) {
				String top = b.optString("category"), sub = b.optString("subcategory");
				if (depth <= 1 ? top.equalsIgnoreCase(cat)
						: cat.equalsIgnoreCase("all") ? top.equalsIgnoreCase(parent)
						: sub.equalsIgnoreCase(cat) && (parent == null || top.equalsIgnoreCase(parent)))
					rows.put(row(b, user));
			}
			return ok("Deals", rows);
		}
		case "history": {
			if (user == null)
				return unknownUser();
			JSONArray rows = new JSONArray();
			for (JSONObject b : list("businesses"))
				if (punches(user, b) > 0)
					rows.put(row(b, user));
			return ok("History", rows);
		}
		case "favorites": {
			JSONArray rows = new JSONArray();
			for (String id : params.getOrDefault("clientids", "").split(","))
				if (find("businesses", id.trim()) != null)
					rows.put(row(find("businesses", id.trim()), user));
			return ok("Favorites", rows);
		}
		case "business_listing":
		case "apartments": {
			boolean apt = method.equals("apartments");
			JSONObject b = find(apt ? "apartments" : "businesses", params.getOrDefault("clientid", ""));
			if (b == null)
				return error("404", "This listing does not exist.");
			return ok("Listing", apt ? listing(b, user).put("aptinfo", aptinfo(b)) : listing(b, user).put("loyalty", loyalty(b, user)));
		}
		case "apartment_list":
		case "latlongapartment_list": {
			JSONArray rows = new JSONArray();
			for (JSONObject b : byName(in("apartments", place(method, args)))) {
				JSONObject info = b.optJSONObject("aptinfo");
				rows.put(new JSONObject().put("id", b.optString("id")).put("account", b.optString("business_name"))
						.put("lat", b.optString("lat")).put("long", b.optString("long"))
						.put("aptinfo", new JSONObject().put("min_rent", info.optString("min_rent")).put("max_rent", info.optString("max_rent"))
								.put("min_sqft", info.optString("min_sqft")).put("max_sqft", info.optString("max_sqft")))
						.put("cat_featured", String.valueOf(b.optBoolean("cat_featured")))
						.put("numoffers", String.valueOf(b.optJSONArray("deals").length()))
						.put("city", b.optString("city")).put("state", b.optString("state"))
						.put("address1", b.optString("address1")).put("address2", b.optString("address2")).put("thumburl", thumb(b)));
			}
			return ok("Apartments", rows);
		}
		case "redeem":
		case "redeem_loyalty":
			return redeem(method.equals("redeem_loyalty"), params, user);
		case "messaging": {
			JSONObject b = client(params.getOrDefault("clientid", ""));
			if (b == null)
				return error("404", "This listing does not exist.");
			messages.add(params.getOrDefault("message_body", ""));
			return ok("Your message was sent to " + b.optString("business_name") + ".", new JSONArray());
		}
		case "register_push":
			if (user == null)
				return unknownUser();
			pushRegistrations.add(params.getOrDefault("reg_id", ""));
			return ok("Registered for " + params.getOrDefault("device", ""), new JSONArray());
		default:
			return error("404", "Unknown request.");
		}
	}

	private Reply signedIn(JSONObject u) {
		String token = newToken(u);
		if (!u.optBoolean("confirmed"))
			return new Reply("Error", "908", "Please confirm your phone number.", null, token);
		return new Reply("Success", "200", "Welcome, " + u.optString("firstname") + ".", new JSONArray(), token);
	}

	private Reply register(Map<String, String> params, String pwd, String facebookId) throws JSONException {
		String email = params.getOrDefault("email", "").trim(), phone = digits(params.get("phone"));
		if (!email.contains("@"))
			return error("400", "Please enter a valid e-mail address.");
		if (userBy("email", email) != null)
			return error("409", "This e-mail address is already in use.");
		if (!phone.isEmpty() && userBy("phone", phone) != null)
			return error("409", "This phone number is already in use.");
		JSONObject u = new JSONObject().put("email", email).put("password", pwd)
				.put("firstname", params.getOrDefault("firstname", "")).put("lastname", params.getOrDefault("lastname", ""))
				.put("phone", phone).put("facebookuid", facebookId).put("confirmed", phone.isEmpty()).put("code", phone.isEmpty() ? "" : newCode())
				.put("terms_accepted", false).put("punches", new JSONObject());
		data.getJSONArray("users").put(u);
		// Without a phone there is nothing to confirm: the account is signed in at once.
		if (phone.isEmpty())
			return signedIn(u);
		return new Reply("Error", "908", "A confirmation code was sent to " + phone + ".", null, newToken(u));
	}

	private Reply resend(String phone) throws JSONException {
		JSONObject u = userBy("phone", digits(phone));
		if (u == null)
			return error("404", "No account uses this phone number.");
		if (u.optBoolean("confirmed"))
			return error("409", "This phone number is already confirmed.");
		u.put("code", newCode());
		return new Reply("Success", "200", "A new code was sent to " + u.optString("phone") + ".", new JSONArray(), newToken(u));
	}

	private Reply confirm(Map<String, String> params, JSONObject user) throws JSONException {
		JSONObject u = user != null ? user : userBy("phone", digits(params.get("phone")));
		if (u == null)
			return error("404", "No account uses this phone number.");
		if (u.optBoolean("confirmed"))
			return error("409", "This account is already confirmed.");
		if (!u.optString("code").equals(params.getOrDefault("verify_code", "").trim()))
			return error("400", "The confirmation code is wrong.");
		u.put("confirmed", true).put("code", "");
		return ok("Account confirmed", new JSONArray());
	}

	/** A level of categories: the top level when path is empty, else the last one's sub-categories. */
	private Reply categories(List<JSONObject> bs, List<JSONObject> apts, String[] path) throws JSONException {
		JSONArray rows = new JSONArray();
		if (path.length == 0) {
			for (JSONObject c : list("categories")) {
				String name = c.optString("name");
				if (bs.stream().anyMatch(b -> b.optString("category").equalsIgnoreCase(name)))
					rows.put(new JSONArray().put(name).put(bs.stream().anyMatch(b ->
							b.optString("category").equalsIgnoreCase(name) && !b.optString("subcategory").isEmpty())));
			}
			if (!apts.isEmpty())
				rows.put(new JSONArray().put("Apartments").put(false));
			return ok("Categories", rows);
		}
		String parent = path[path.length - 1];
		JSONObject c = list("categories").stream().filter(x -> x.optString("name").equalsIgnoreCase(parent)).findFirst().orElse(null);
		if (c == null)
			return error("404", "There is no category " + parent + ".");
		rows.put(new JSONArray().put("All").put(false));
		for (int i = 0; i < c.optJSONArray("subs").length(); i++) {
			String sub = c.optJSONArray("subs").optString(i);
			if (bs.stream().anyMatch(b -> b.optString("category").equalsIgnoreCase(parent) && b.optString("subcategory").equalsIgnoreCase(sub)))
				rows.put(new JSONArray().put(sub).put(false));
		}
		return ok("Categories", rows);
	}

	private Reply redeem(boolean loyalty, Map<String, String> params, JSONObject user) throws JSONException {
		if (user == null)
			return unknownUser();
		String id = params.getOrDefault("clientid", "");
		JSONObject b = client(id);
		if (b == null)
			return error("404", "This listing does not exist.");
		if (locked(user, id))
			return error("409", "You already redeemed at " + b.optString("business_name") + " in the past 24 hours.");
		String deal = params.getOrDefault("dealid", "");
		String message;
		if (loyalty) {
			int visits = b.has("loyalty") ? b.getJSONObject("loyalty").getJSONArray("visits").length() : 0;
			if (visits == 0)
				return error("404", b.optString("business_name") + " has no loyalty programme.");
			int punches = punches(user, b);
			if (punches >= visits)
				return error("409", "You already claimed every visit at " + b.optString("business_name") + ".");
			user.getJSONObject("punches").put(id, punches + 1);
			message = "Visit " + (punches + 1) + " of " + visits + " claimed at " + b.optString("business_name") + ".";
		} else {
			JSONObject d = each(b.optJSONArray("deals")).stream().filter(x -> x.optString("dealid").equals(deal)).findFirst().orElse(null);
			if (d == null)
				return error("404", "This deal does not exist.");
			message = d.optString("name") + " redeemed at " + b.optString("business_name") + ".";
		}
		redemptions.add(new Redemption(user.optString("email"), id, params.getOrDefault("orderid", ""), deal, System.currentTimeMillis()));
		return ok("Redeemed", message);
	}

	/** The details reply shared by businesses and apartments; each adds loyalty or aptinfo. */
	private JSONObject listing(JSONObject b, JSONObject user) throws JSONException {
		JSONObject c = new JSONObject();
		for (String k : new String[] {"business_name", "description", "address1", "address2", "city", "state", "zipcode",
				"storephone", "lat", "long", "orderid", "website", "facebook"})
			c.put(k, b.optString(k));
		c.put("foodcourt", String.valueOf(b.optBoolean("foodcourt"))).put("thumburl", thumb(b))
				.put("orderurl", b.optBoolean("foodcourt") ? url() + "order/" + b.optString("id") : "");
		if (b.has("email"))
			c.put("email", b.optString("email"));
		for (String day : DAYS) {
			String[] h = b.getJSONObject("hours").optString(day).split("-", 2);
			c.put(day + "_open", h[0]).put(day + "_close", h.length > 1 ? h[1] : h[0]);
		}
		JSONArray deals = new JSONArray(), images = new JSONArray(), videos = new JSONArray();
		for (JSONObject d : each(b.optJSONArray("deals")))
			deals.put(new JSONObject().put("name", d.optString("name")).put("details", d.optString("details"))
					.put("frequency", d.optString("frequency")).put("dealid", d.optString("dealid")).put("deal_type", d.optString("deal_type")));
		JSONArray names = b.optJSONArray("images");
		for (int i = 0; i < names.length(); i++)
			images.put(new JSONObject().put("thumb", url() + "img/" + names.optString(i) + "-thumb.png")
					.put("large", url() + "img/" + names.optString(i) + ".png"));
		names = b.optJSONArray("videos");
		for (int i = 0; i < names.length(); i++)
			videos.put(new JSONObject().put("video", url() + "video/" + names.optString(i) + ".mp4"));
		return new JSONObject().put("client", c).put("deals", deals)
				.put("assets", new JSONObject().put("images", images).put("videos", videos))
				.put("24hrlock", user != null && locked(user, b.optString("id")) ? "1" : "0");
	}

	/** loyalty_details always has its three keys; a programme of N visits adds visit1 … visitN. */
	private JSONObject loyalty(JSONObject b, JSONObject user) throws JSONException {
		JSONArray visits = b.has("loyalty") ? b.getJSONObject("loyalty").getJSONArray("visits") : new JSONArray();
		JSONObject l = new JSONObject().put("loyalty_details", new JSONObject().put("actions", visits.length())
				.put("usage", b.has("loyalty") ? b.getJSONObject("loyalty").optString("usage") : "")
				.put("punches", user == null ? 0 : punches(user, b)));
		for (int i = 0; i < visits.length(); i++)
			l.put("visit" + (i + 1), new JSONObject().put("title", visits.getJSONObject(i).optString("title"))
					.put("details", visits.getJSONObject(i).optString("details")));
		return l;
	}

	private JSONObject aptinfo(JSONObject b) throws JSONException {
		JSONObject info = b.getJSONObject("aptinfo");
		return new JSONObject().put("id", b.optString("aptid")).put("client_id", b.optString("id"))
				.put("account", b.optString("business_name")).put("apartment_bio", info.optString("apartment_bio"))
				.put("apart_amenities", info.optString("apart_amenities")).put("min_rent", info.optString("min_rent"))
				.put("max_rent", info.optString("max_rent")).put("min_beds", info.optString("min_beds"))
				.put("max_beds", info.optString("max_beds")).put("min_sqft", info.optString("min_sqft"))
				.put("max_sqft", info.optString("max_sqft")).put("date_added", info.optString("date_added"));
	}

	/** A business as the deal, favourite and history lists show it. */
	private JSONObject row(JSONObject b, JSONObject user) throws JSONException {
		return new JSONObject().put("numoffers", String.valueOf(b.optJSONArray("deals").length()))
				.put("foodcourt", String.valueOf(b.optBoolean("foodcourt"))).put("account", b.optString("business_name"))
				.put("cat_featured", String.valueOf(b.optBoolean("cat_featured"))).put("id", b.optString("id"))
				.put("lat", b.optString("lat")).put("loyalty", String.valueOf(b.has("loyalty"))).put("long", b.optString("long"))
				.put("city", b.optString("city")).put("state", b.optString("state"))
				.put("punches", String.valueOf(user == null ? 0 : punches(user, b)))
				.put("actions", String.valueOf(b.has("loyalty") ? b.getJSONObject("loyalty").getJSONArray("visits").length() : 0));
	}

	/** Where a list is asked for: {state}/{city}, or {lat}/{lon} and a radius for latlong… methods. */
	private static Predicate<JSONObject> place(String method, String[] args) {
		if (method.startsWith("latlong")) {
			double lat = Double.parseDouble(args[0]), lon = Double.parseDouble(args[1]);
			return b -> km(lat, lon, b.optDouble("lat"), b.optDouble("long")) <= RADIUS_KM;
		}
		return b -> b.optString("state").equalsIgnoreCase(args[0]) && b.optString("city").equalsIgnoreCase(args[1]);
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private boolean locked(JSONObject user, String client) {
		long now = System.currentTimeMillis();
		return redemptions.stream().anyMatch(r -> r.email.equals(user.optString("email")) && r.client.equals(client) && now - r.time < DAY_MS);
	}

	private static int punches(JSONObject user, JSONObject b) {
		return user.optJSONObject("punches").optInt(b.optString("id"));
	}

	/** A Version header lower than minVersion; missing or non-numeric versions count as current. */
	private boolean old(String version) {
		if (version == null || version.isEmpty() || minVersion.isEmpty())
			return false;
		try {
			String[] v = version.split("\\."), m = minVersion.split("\\.");
			for (int i = 0; i < Math.max(v.length, m.length); i++) {
				int x = i < v.length ? Integer.parseInt(v[i]) : 0, y = i < m.length ? Integer.parseInt(m[i]) : 0;
				if (x != y)
					return x < y;
			}
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private String thumb(JSONObject b) {
		return url() + "img/" + b.optString("id") + "-logo.png";
	}

	private String newToken(JSONObject u) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		return token;
	}

	private String newCode() {
		return String.format("%04d", random.nextInt(10000));
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private JSONObject userBy(String key, String value) {
		return value == null ? null
				: list("users").stream().filter(u -> u.optString(key).equalsIgnoreCase(value.trim())).findFirst().orElse(null);
	}

	private JSONObject find(String kind, String id) {
		return list(kind).stream().filter(b -> b.optString("id").equals(id)).findFirst().orElse(null);
	}

	private JSONObject client(String id) {
		JSONObject b = find("businesses", id);
		return b != null ? b : find("apartments", id);
	}

	private List<JSONObject> in(String kind, Predicate<JSONObject> where) {
		return list(kind).stream().filter(where).toList();
	}

	/** The deal and apartment lists go out in A–Z order of the name, ignoring case. */
	private static List<JSONObject> byName(List<JSONObject> l) {
		return l.stream().sorted(Comparator.comparing(b -> b.optString("business_name"), String.CASE_INSENSITIVE_ORDER)).toList();
	}

	private List<JSONObject> list(String kind) {
		return each(data.optJSONArray(kind));
	}

	private static List<JSONObject> each(JSONArray array) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
			l.add(array.optJSONObject(i));
		return l;
	}

	private static Reply ok(String message, Object data) {
		return new Reply("Success", "200", message, data, null);
	}

	private static Reply error(String code, String message) {
		return new Reply("Error", code, message, null, null);
	}

	private static Reply unknownUser() {
		return error("306", "Your session is not known.");
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** A solid picture whose colour follows the name; thumbnails and logos are small. */
	private static byte[] image(String name) throws IOException {
		boolean small = name.endsWith("-thumb") || name.endsWith("-logo");
		BufferedImage img = new BufferedImage(small ? 64 : 320, small ? 64 : 240, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.replaceFirst("-thumb$", "").hashCode() & 0xff) / 256f, 0.6f, 0.85f);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body, String token) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (token != null)
			ex.getResponseHeaders().set("Token", token);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}
}
