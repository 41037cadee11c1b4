/*
 * Pins what WebServices.parseJSONResponse returns for each request mode, and what
 * JSONResponseToDetails builds from a listing reply. Replies are built from the fixed Success
 * prefix OK plus a data part. Most data objects come from echo, so every parsed cell should hold
 * its own key name, and each assert checks values and column order together. listing() builds a
 * listing payload that the details tests extend or strip before parsing. errorOf reads the error
 * table of a bad item.
 */
package com.telrolin.android;

import static com.telrolin.android.helpers.WebServices.JSONResponseToDetails;
import static com.telrolin.android.helpers.WebServices.parseJSONResponse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrolin.android.helpers.DetailsItem;
import com.telrolin.android.helpers.WebServices;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The reply rules every screen rests on: WebServices' tables and details items per mode. */
public class WebServicesTest {

	/**
	 * Opening of a Success reply up to the data value; callers append the data and the closing
	 * brace.
	 */
	private static final String OK = "{\"status\":{\"type\":\"Success\",\"code\":\"200\",\"message\":\"Done\"},\"data\":";

	/**
	 * Checks isBad first, then reads the private field named error through Robolectric's
	 * ReflectionHelpers.
	 */
	private static String[][] errorOf(DetailsItem item) {
		assertTrue(item.isBad());
		return ReflectionHelpers.getField(item, "error");
	}

	@Test
	public void connectionErrorIsOneByOne() {
		String[][] conn = {{"Connection error"}};
		// A bare connection-failure text is expected back as a one-by-one table, both from the
		// table parser and as the details item's error.
		assertArrayEquals(conn, parseJSONResponse(WebServices.DEALS, "Connection error"));
		assertArrayEquals(conn, errorOf(JSONResponseToDetails("Connection error", WebServices.DETAILS)));
	}

	@Test
	public void statusBlockGivesTypeCodeMessage() {
		// An Error reply has no data; a mode with no data parser (login) reads its status too.
		assertArrayEquals(new String[][] {{"Error", "401", "Wrong password"}}, parseJSONResponse(WebServices.CITIES,
				"{\"status\":{\"type\":\"Error\",\"code\":\"401\",\"message\":\"Wrong password\"}}"));
		// The data here is an empty array, yet login mode is expected to return the status triple
		// rather than rows.
		assertArrayEquals(new String[][] {{"Success", "200", "Done"}}, parseJSONResponse(WebServices.LOGIN, OK + "[]}"));
	}

	@Test
	public void unreadableReplyKeepsLoginTextOnly() {
		assertArrayEquals(new String[][] {{"<html>down</html>"}}, parseJSONResponse(WebServices.LOGIN, "<html>down</html>"));
		// An object without a status block counts as unreadable too: login mode hands back the raw
		// text, while other modes give null.
		assertArrayEquals(new String[][] {{"{\"data\":[]}"}}, parseJSONResponse(WebServices.LOGIN, "{\"data\":[]}"));
		assertNull(parseJSONResponse(WebServices.DEALS, "<html>down</html>"));
	}

	@Test
	public void citiesAreTransposed() {
		// Each row object becomes a column, so row 0 holds every city in reply order and row 1 the
		// matching states.
		assertArrayEquals(new String[][] {{"Champaign", "Austin"}, {"IL", "TX"}}, parseJSONResponse(WebServices.CITIES,
				OK + "[{\"city\":\"Champaign\",\"state\":\"IL\"},{\"city\":\"Austin\",\"state\":\"TX\"}]}"));
	}

	@Test
	public void categoriesUpperCasedWithFlags() {
		assertArrayEquals(new String[][] {{"FOOD", "SERVICES"}, {"true", "false"}},
				parseJSONResponse(WebServices.CATEGORIES, OK + "[[\"Food\",true],[\"Services\",false]]}"));
	}

	@Test
	public void rowTablesKeepColumnOrder() throws Exception {
		String[] featured = {"client_id", "order_id", "featured_text", "featured_terms", "featured_frequency",
				"business_name", "city", "state", "dealid", "loyalty"};
		// With echoed values the expected row is the key list itself; two echoed deals give two
		// identical rows.
		assertArrayEquals(new String[][] {featured}, parseJSONResponse(WebServices.FEATURED, OK + "[" + echo(featured) + "]}"));
		String[] deal = {"numoffers", "foodcourt", "account", "cat_featured", "id", "lat", "loyalty", "long",
				"city", "state", "punches", "actions"};
		assertArrayEquals(new String[][] {deal, deal}, parseJSONResponse(WebServices.DEALS, OK + "[" + echo(deal) + "," + echo(deal) + "]}"));
	}

	@Test
	public void apartmentsWithAndWithoutAptinfo() throws Exception {
		JSONObject row = new JSONObject(echo("id", "account", "lat", "long", "cat_featured", "numoffers", "city",
				"state", "address1", "address2", "thumburl"));
		String bare = row.toString();
		row.put("aptinfo", new JSONObject(echo("min_rent", "max_rent", "min_sqft", "max_sqft")));
		// The first row carries aptinfo and the second, bare, does not.
		String[][] t = parseJSONResponse(WebServices.APARTMENTS, OK + "[" + row + "," + bare + "]}");
		// The four aptinfo values are expected between long and cat_featured, giving 15 columns.
		assertArrayEquals(new String[] {"id", "account", "lat", "long", "min_rent", "max_rent", "min_sqft", "max_sqft",
				"cat_featured", "numoffers", "city", "state", "address1", "address2", "thumburl"}, t[0]);
		// Without aptinfo, cells 4 to 7 are expected as empty strings and later columns keep their
		// places, with thumburl still at index 14.
		assertArrayEquals(new String[] {"", "", "", ""}, Arrays.copyOfRange(t[1], 4, 8));
		assertEquals("thumburl", t[1][14]);
	}

	@Test
	public void dataStringsAndFixedTexts() {
		for (int mode : new int[] {WebServices.CLAIMLOYALTY, WebServices.CLAIMOTHER, WebServices.TERMS})
			assertArrayEquals(new String[][] {{"Visit 2 of 3 claimed."}}, parseJSONResponse(mode, OK + "\"Visit 2 of 3 claimed.\"}"));
		// Register and confirm are expected to ignore the data: a fixed first cell and a null
		// second cell.
		assertArrayEquals(new String[][] {{"Success", null}}, parseJSONResponse(WebServices.REGISTER, OK + "[]}"));
		assertArrayEquals(new String[][] {{"Account Successfully Activated", null}}, parseJSONResponse(WebServices.CONFIRM, OK + "[]}"));
	}

	@Test
	public void businessWithoutLoyaltyOrAssets() throws Exception {
		DetailsItem d = JSONResponseToDetails(OK + listing() + "}", WebServices.DETAILS);
		assertFalse(d.isBad());
		// The expected description ends with a space that the echoed value does not have.
		assertEquals("business_name|description |address1|address2|city|state|zipcode|storephone|orderid|website|facebook",
				String.join("|", d.getbName(), d.getDesc(), d.getAdd1(), d.getAdd2(), d.getCity(), d.getState(),
						d.getZip(), d.getPhone(), d.getOrderId(), d.getWebsite(), d.getFacebook()));
		assertTrue(d.getFoodcourt());
		assertEquals(-88.2, d.getLon(), 0);
		// Hours are expected flattened day by day as open then close, so cell 2n is a day's
		// opening and 2n+1 its closing: 0 is mon_open, 3 tue_close, 5 wed_close, 13 sun_close.
		assertEquals("mon_open tue_close wed_close sun_close", String.join(" ", d.getBHours()[0], d.getBHours()[3],
				d.getBHours()[5], d.getBHours()[13]));
		assertArrayEquals(new String[][] {{"Free soda", "With a slice", "Once", "1011", "featured"}}, d.getOtherDeals());
		// With zero actions, only the first cell is expected filled, even though usage and punches
		// are present in the reply.
		assertArrayEquals(new String[] {"0", null, null}, d.getLoyaltyDetails());
		assertNull(d.getLoyaltyDeals());
		assertFalse(d.getLoyalty());
		assertNull(d.getImageThumbs());
		assertNull(d.getImageLarge());
		assertNull(d.getVideoURLs());
		// With no 24hrlock key the lock is expected as 0, and with no orderurl the order URL is
		// expected as an empty string.
		assertEquals(0, d.getLock());
		assertEquals("", d.getOrderUrl());
	}

	@Test
	public void businessWithVisitsAssetsLockAndOrderUrl() throws Exception {
		JSONObject data = listing();
		data.getJSONObject("client").put("orderurl", "http://h/order/il101");
		// The lock arrives as the string "1" and is expected back as the int 1.
		data.put("24hrlock", "1");
		data.getJSONObject("assets").put("images", new JSONArray("[{\"thumb\":\"t1\",\"large\":\"l1\"},{\"thumb\":\"t2\",\"large\":\"l2\"}]"))
				.put("videos", new JSONArray("[{\"video\":\"v1\"}]"));
		data.put("loyalty", new JSONObject("{\"loyalty_details\":{\"actions\":2,\"usage\":\"2 visits\",\"punches\":1},"
				+ "\"visit1\":{\"title\":\"Free soda\",\"details\":\"a\"},\"visit2\":{\"title\":\"Free pizza\",\"details\":\"b\"}}"));
		DetailsItem d = JSONResponseToDetails(OK + data + "}", WebServices.PUSHDETAILS);
		assertArrayEquals(new String[] {"2", "2 visits", "1"}, d.getLoyaltyDetails());
		// visit1 and visit2 are expected as loyalty deal rows of title and details, in visit
		// order.
		assertArrayEquals(new String[][] {{"Free soda", "a"}, {"Free pizza", "b"}}, d.getLoyaltyDeals());
		assertTrue(d.getLoyalty());
		assertArrayEquals(new String[] {"t1", "t2"}, d.getImageThumbs());
		assertArrayEquals(new String[] {"l1", "l2"}, d.getImageLarge());
		assertArrayEquals(new String[] {"v1"}, d.getVideoURLs());
		assertEquals(1, d.getLock());
		assertEquals("http://h/order/il101", d.getOrderUrl());
	}

	@Test
	public void apartmentDetailsWithAndWithoutAptinfo() throws Exception {
		JSONObject data = listing();
		data.remove("loyalty");
		data.getJSONObject("client").remove("foodcourt");
		String[] apt = {"id", "client_id", "account", "apartment_bio", "apart_amenities", "min_rent", "max_rent",
				"min_beds", "max_beds", "min_sqft", "max_sqft", "date_added"};
		// bare is parsed before aptinfo is added, because data is changed in place on the next
		// line.
		DetailsItem bare = JSONResponseToDetails(OK + data + "}", WebServices.APARTMENTDETAILS);
		data.put("aptinfo", new JSONObject(echo(apt)));
		DetailsItem d = JSONResponseToDetails(OK + data + "}", WebServices.APARTMENTDETAILS);
		assertArrayEquals(apt, d.getAptInfo());
		assertEquals("email", d.getEmail());
		assertEquals("orderid", d.getOrderId());
		assertArrayEquals(new String[][] {{"Free soda", "With a slice", "Once", "1011", "featured"}}, d.getOtherDeals());
		// Without aptinfo, the info is expected as a one-element array holding null, and the item
		// still counts as good.
		assertArrayEquals(new String[1], bare.getAptInfo());
		assertFalse(bare.isBad());
	}

	@Test
	public void detailsErrorReplyOrGarbage() {
		assertArrayEquals(new String[][] {{"Error", "404", "This listing does not exist."}}, errorOf(JSONResponseToDetails(
				"{\"status\":{\"type\":\"Error\",\"code\":\"404\",\"message\":\"This listing does not exist.\"}}", WebServices.DETAILS)));
		// Unparseable text is expected to give no item at all, not an error item.
		assertNull(JSONResponseToDetails("<html>down</html>", WebServices.DETAILS));
	}

	/** An object whose every key maps to its own name. */
	private static String echo(String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, k);
		return o.toString();
	}

	/** business_listing data as the backend sends it: no loyalty programme, no assets. */
	private static JSONObject listing() throws Exception {
		JSONObject client = new JSONObject(echo("business_name", "description", "address1", "address2", "city", "state",
				"zipcode", "storephone", "thumburl", "orderid", "website", "facebook", "email"));
		client.put("foodcourt", "true").put("lat", "40.1").put("long", "-88.2");
		// Each day's open and close keys hold their own names, which the hours assert relies on.
		for (String day : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"})
			client.put(day + "_open", day + "_open").put(day + "_close", day + "_close");
		return new JSONObject().put("client", client)
				.put("deals", new JSONArray("[{\"name\":\"Free soda\",\"details\":\"With a slice\",\"frequency\":\"Once\","
						+ "\"dealid\":\"1011\",\"deal_type\":\"featured\"}]"))
				.put("assets", new JSONObject("{\"images\":[],\"videos\":[]}"))
				.put("loyalty", new JSONObject("{\"loyalty_details\":{\"actions\":0,\"usage\":\"\",\"punches\":0}}"));
	}
}
