/*
 * Exercises Main and the deal screens under Robolectric against AppHost's shared backend. Tests
 * cover the five-tab layout and settings menu, Featured, the Deals category tree down to Food's
 * tabs, Favourites, Loyalty and the Order web page. The class uses AppHost.DeviceLocation, so
 * screens that activity groups start with their own context still see the fix that AppHost.locate
 * sets. Each test signs in through the "info" prefs, builds the tab it needs with AppHost.tab, and
 * reads the child screen from that group's LocalActivityManager by id. Backend replies arrive on
 * other threads, so lists and dialogs are awaited with AppHost.idleUntil before being read.
 */
package com.telrolin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.telrolin.android.activities.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Main's tabs, Featured, Deals down to Food, Favourites, Loyalty, Order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceLocation.class)
public class DealTest {

	/**
	 * prepare() must come before any LocalActivityManager is used; the backend is one static
	 * instance for the JVM, so it is reset for each test.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.backend.reset();
	}

	/**
	 * The same prefs file the sign-in writes, read back to check what logging out removes.
	 */
	private static SharedPreferences info() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	/** The texts a list shows in the given view of each row, once the list is filled. */
	private static List<String> rows(Activity a, int list, int text) {
		// The read fills as soon as the adapter exists, so an empty result is never awaited;
		// screens with no data give a placeholder row instead.
		ListView l = a.findViewById(list);
		AppHost.idleUntil(() -> l.getAdapter() != null);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(text)).getText().toString());
		return out;
	}

	/** The dots a row shows once its view is bound again, as a scrolled list rebinds it. */
	private static int dots(Activity a, int list, int position) {
		ListView l = a.findViewById(list);
		// The row is bound once fresh and then again into that same view; the count is taken after
		// the second bind.
		View row = l.getAdapter().getView(position, null, l);
		return ((ViewGroup) l.getAdapter().getView(position, row, l).findViewById(R.id.dealdotlayout)).getChildCount();
	}

	private static void tap(Activity a, int list, int position) {
		ListView l = a.findViewById(list);
		AppHost.idleUntil(() -> l.getAdapter() != null);
		shadowOf(l).performItemClick(position);
	}

	private static Featured featured(Main main) {
		FeaturedDeals group = AppHost.tab(main, "Tab 1");
		// The Featured screen lives inside the FeaturedDeals group on Tab 1 under the id
		// "featured".
		return (Featured) group.getLocalActivityManager().getActivity("featured");
	}

	private static Categories categories(Main main) {
		Deals deals = AppHost.tab(main, "Tab 2");
		// The Deals group on Tab 2 holds Categories under the id "category"; open() later finds
		// Food in the same group through Deals.group.
		return (Categories) deals.getLocalActivityManager().getActivity("category");
	}

	/** Taps the named category, waiting for the list after it (or Food). */
	private static void open(Categories cats, String name) {
		// The row texts are captured before the tap, so a change in them shows that the tap has
		// been handled.
		List<String> now = rows(cats, R.id.categorylist, R.id.itemview);
		tap(cats, R.id.categorylist, now.indexOf(name));
		// A leaf category pushes Food into the group, while a parent category only swaps the
		// list's rows; either one ends the wait.
		AppHost.idleUntil(() -> Deals.group.getLocalActivityManager().getActivity("food") != null
				|| !rows(cats, R.id.categorylist, R.id.itemview).equals(now));
	}

	private static int currentTab(Main main) {
		// Tab indices are zero-based, so 1 is the Deals tab built from "Tab 2".
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	private static void press(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button's click handler posts before the test
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainBuildsFiveTabsAndSettingsMenu() {
		Main main = AppHost.signedIn("tok-ann", "Champaign", "IL");
		List<String> screens = new ArrayList<>();
		for (int i = 1; i <= 5; i++)
			screens.add(shadowOf(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("Tab " + i))
					.getContentAsIntent().getComponent().getShortClassName());
		// The five tab specs point, in order, to these screens; later tests rely on Tab 2 being
		// Deals and Tab 4 being Order.
		assertEquals(Arrays.asList(".activities.FeaturedDeals", ".activities.Deals", ".activities.Loyalty",
				".activities.Order", ".activities.Apartments"), screens);
		// The options menu is built and an item is chosen by calling Main's callbacks directly on
		// a RoboMenu.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.settings));
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void featuredNearTheLocationOpenDetails() {
		// The fix is set while the saved city is Austin, which has no featured deals, so these
		// rows come from the location and no toast appears.
		AppHost.locate(40.1164, -88.2434);
		Featured f = featured(AppHost.signedIn("tok-ann", "Austin", "TX"));
		assertEquals(Arrays.asList("Pizza Palace", "Bean There"), rows(f, R.id.featuredlist, R.id.fooditem));
		assertNull(ShadowToast.getLatestToast());
		tap(f, R.id.featuredlist, 1);
		assertTrue(FeaturedDeals.group.getLocalActivityManager().getActivity("featureddetails") instanceof FeaturedDetails);
	}

	@Test
	public void featuredOfSavedCityWithoutFix() {
		// Without a fix, the saved city is used and the GPS toast appears.
		Featured f = featured(AppHost.signedIn("tok-ann", "Ann+Arbor", "MI"));
		assertEquals(Collections.singletonList("Arbor Slice"), rows(f, R.id.featuredlist, R.id.fooditem));
		assertEquals("GPS or location services not activated. Results may not be accurate.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFeaturedDealsRowLeadsToDealsTab() {
		Main main = AppHost.signedIn("tok-ann", "Austin", "TX");
		Featured f = featured(main);
		// For a city with no featured deals, an alert shows and the list holds one placeholder
		// row; tapping it switches to the Deals tab.
		assertEquals("No featured deals found for this city.", shadowOf(AppHost.awaitAlert()).getMessage());
		assertTrue(rows(f, R.id.featuredlist, R.id.emptytext).get(0).startsWith("There are no featured deals"));
		tap(f, R.id.featuredlist, 0);
		assertEquals(1, currentTab(main));
	}

	@Test
	public void featuredOutOfDateOffersStoreListing() {
		// The backend is told to require at least version 9.0, so the featured request returns the
		// out-of-date alert.
		AppHost.backend.minVersion("9.0");
		Main main = AppHost.signedIn("tok-ann", "Champaign", "IL");
		featured(main);
		AlertDialog alert = AppHost.awaitAlert();
		assertEquals("App is out of date. Please update to the latest version", shadowOf(alert).getMessage());
		press(alert);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.telrolin.android", store.getDataString());
	}

	@Test
	public void featuredWithUnknownTokenLogsOut() {
		// The backend does not know this token, so the reply asks the user to log in again.
		Main main = AppHost.signedIn("tok-gone", "Champaign", "IL");
		featured(main);
		AlertDialog alert = AppHost.awaitAlert();
		assertTrue(shadowOf(alert).getMessage().toString().endsWith(" Please Log in again."));
		press(alert);
		// Confirming the alert removes both the token and the saved city before starting Login.
		assertFalse(info().contains("Token") || info().contains("city"));
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoriesNearTheLocationDownToFoodAndBack() {
		// With a fix set, the top-level categories come from the location even though the saved
		// city differs.
		AppHost.locate(40.1164, -88.2434);
		Categories cats = categories(AppHost.signedIn("tok-ann", "Ann+Arbor", "MI"));
		assertEquals(Arrays.asList("FOOD", "SERVICES", "APARTMENTS"), rows(cats, R.id.categorylist, R.id.itemview));
		open(cats, "FOOD");
		assertEquals(Arrays.asList("ALL", "PIZZA", "COFFEE"), rows(cats, R.id.categorylist, R.id.itemview));
		// Going back swaps the list back to the top level asynchronously, so the test waits for
		// "FOOD" to be the first row again.
		cats.onBackPressed();
		AppHost.idleUntil(() -> rows(cats, R.id.categorylist, R.id.itemview).get(0).equals("FOOD"));
		open(cats, "FOOD");
		open(cats, "PIZZA");
		Food food = (Food) Deals.group.getLocalActivityManager().getActivity("food");
		assertEquals("PIZZA", ((TextView) food.findViewById(R.id.foodtitletext)).getText().toString());
		// Food is a tab host of its own; its Tab 1 lists the chosen category's deals, and its Tab
		// 3 maps them with one overlay here.
		assertEquals(Collections.singletonList("PIZZA PALACE"), rows(AppHost.tab(food, "Tab 1"), R.id.abclist, R.id.fooditem));
		Map map = AppHost.tab(food, "Tab 3");
		assertEquals(1, ((MapView) map.findViewById(R.id.mapview)).getOverlays().size());
	}

	@Test
	public void dealsOfSavedCitySearchAsOneTypesAndNearbyNeedsFix() {
		Categories cats = categories(AppHost.signedIn("tok-ann", "Champaign", "IL"));
		open(cats, "FOOD");
		open(cats, "ALL");
		// Without a fix, choosing ALL falls back to the saved city and shows the GPS toast.
		assertEquals("GPS or location services not activated. Results may not be accurate.", ShadowToast.getTextOfLatestToast());
		Food food = (Food) Deals.group.getLocalActivityManager().getActivity("food");
		Foodlist list = AppHost.tab(food, "Tab 1");
		assertEquals(Arrays.asList("BEAN THERE", "PIZZA PALACE"), rows(list, R.id.abclist, R.id.fooditem));
		// Row 1 is PIZZA PALACE after the alphabetical order checked above.
		assertEquals("one dot per loyalty action", 3, dots(list, R.id.abclist, 1));
		((EditText) food.findViewById(R.id.searchbar)).setText("be");
		AppHost.idleUntil(() -> rows(list, R.id.abclist, R.id.fooditem).size() == 1);
		assertEquals("BEAN THERE", rows(list, R.id.abclist, R.id.fooditem).get(0));
		ListView abc = list.findViewById(R.id.abclist);
		// BEAN THERE's cup icon is invisible here, checked on a freshly bound row.
		assertEquals(View.INVISIBLE, abc.getAdapter().getView(0, null, abc).findViewById(R.id.cupicon).getVisibility());
		// Tab 2 is built before switching to it, because the shadowed TabHost does not build tab
		// activities; switching without a fix brings up this alert.
		AppHost.tab(food, "Tab 2");
		((TabHost) food.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals("Please turn on your GPS or Wireless Location to use this feature.",
				shadowOf(AppHost.awaitAlert()).getMessage());
	}

	@Test
	public void nearbySortsByDistanceFromTheLocation() {
		AppHost.locate(40.1171, -88.2411);
		Categories cats = categories(AppHost.signedIn("tok-ann", "Champaign", "IL"));
		open(cats, "FOOD");
		open(cats, "ALL");
		Food food = (Food) Deals.group.getLocalActivityManager().getActivity("food");
		Nearby nearby = AppHost.tab(food, "Tab 2");
		((TabHost) food.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView l = nearby.findViewById(R.id.nearbylist);
		AppHost.idleUntil(() -> l.getAdapter() != null);
		assertEquals(Arrays.asList("BEAN THERE", "PIZZA PALACE"), rows(nearby, R.id.nearbylist, R.id.fooditem));
		List<String> miles = rows(nearby, R.id.nearbylist, R.id.fooddeals);
		// Rows are sorted nearest first, and the distance text uses the same two-decimal format as
		// the apartments list.
		assertEquals("0.01 \n MILES", miles.get(0));
		((EditText) food.findViewById(R.id.searchbar)).setText("pi");
		AppHost.idleUntil(() -> l.getAdapter().getCount() == 1);
		// After filtering to "pi", the remaining row shows the same distance it had as the second
		// row, so the distance stays with its deal rather than its position.
		assertEquals(Collections.singletonList(miles.get(1)), rows(nearby, R.id.nearbylist, R.id.fooddeals));
	}

	@Test
	public void favouritesFromCategories() {
		// Favourites are read from the "faves" prefs, with each key marked "true"; these two keys
		// give the two businesses checked below.
		RuntimeEnvironment.getApplication().getSharedPreferences("faves", Context.MODE_PRIVATE).edit()
				.putString("il102", "true").putString("mi201", "true").commit();
		Categories cats = categories(AppHost.signedIn("tok-ann", "Champaign", "IL"));
		cats.findViewById(R.id.viewfavorites).performClick();
		Activity faves = Deals.group.getLocalActivityManager().getActivity("favorites");
		List<String> names = rows(faves, R.id.favoriteslist, R.id.fooditem);
		// Favourite order is not fixed, so the row is found by name and the names are sorted
		// before they are compared.
		assertEquals("one dot per loyalty action", 2, dots(faves, R.id.favoriteslist, names.indexOf("ARBOR SLICE")));
		Collections.sort(names);
		assertEquals(Arrays.asList("ARBOR SLICE", "BEAN THERE"), names);
	}

	@Test
	public void noFavouritesShowPlaceholderRow() {
		Categories cats = categories(AppHost.signedIn("tok-ann", "Champaign", "IL"));
		cats.findViewById(R.id.viewfavorites).performClick();
		Activity faves = Deals.group.getLocalActivityManager().getActivity("favorites");
		// With no favourites saved, an alert shows and the list holds one placeholder row.
		assertEquals("No Favorites in your favorites list", shadowOf(AppHost.awaitAlert()).getMessage());
		assertTrue(rows(faves, R.id.favoriteslist, R.id.emptytext).get(0).startsWith("You haven't fave'd any businesses"));
	}

	@Test
	public void loyaltyCardOpensDetailsUnderDealsTab() {
		Main main = AppHost.signedIn("tok-ann", "Champaign", "IL");
		// Deals.group must exist before the loyalty tap, because the details screen is pushed into
		// it.
		AppHost.tab(main, "Tab 2"); // the Deals tab, which a real TabHost builds on the switch
		Loyalty loyalty = AppHost.tab(main, "Tab 3");
		assertEquals(Collections.singletonList("PIZZA PALACE"), rows(loyalty, R.id.loyaltylist, R.id.fooditem));
		assertEquals("one dot per loyalty action", 3, dots(loyalty, R.id.loyaltylist, 0));
		// Tapping a card switches Main to the Deals tab and pushes Details into Deals.group; the
		// group's top view is then that screen's decor view.
		tap(loyalty, R.id.loyaltylist, 0);
		assertEquals(1, currentTab(main));
		Activity details = Deals.group.getLocalActivityManager().getActivity("details");
		assertTrue(details instanceof Details);
		assertSame(details.getWindow().getDecorView(), Deals.group.getTopActivity());
	}

	@Test
	public void noLoyaltyCardsRowLeadsToDealsTab() {
		// This user has no loyalty cards, so only the placeholder row shows, and tapping it also
		// leads to the Deals tab.
		Main main = AppHost.signedIn("tok-bob", "Champaign", "IL");
		Loyalty loyalty = AppHost.tab(main, "Tab 3");
		assertTrue(rows(loyalty, R.id.loyaltylist, R.id.emptytext).get(0).startsWith("You haven't started any loyalty programs"));
		tap(loyalty, R.id.loyaltylist, 0);
		assertEquals(1, currentTab(main));
	}

	@Test
	public void orderTabLoadsOrderUrlWithToken() {
		Main main = AppHost.signedIn("tok-ann", "Champaign", "IL");
		Order order = AppHost.tab(main, "Tab 4");
		assertEquals("http://www.deals.example/mobile", shadowOf((WebView) order.findViewById(R.id.webview)).getLastLoadedUrl());
		AppHost.tab(main, "Tab 2");
		// The Deals group is built first so that tapping the loyalty card has a group to push
		// Details into.
		tap(AppHost.tab(main, "Tab 3"), R.id.loyaltylist, 0);
		Activity details = Deals.group.getLocalActivityManager().getActivity("details");
		View button = details.findViewById(R.id.orderfoodButton);
		// The order button becomes visible only once the details reply arrives.
		AppHost.idleUntil(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		// Clicking it switches Main to index 3, the Order tab.
		assertEquals(3, main.getTabHost().getCurrentTab());
		// Order is built again, because a real TabHost would show the tab anew after the switch
		// and the shadow does not.
		order = AppHost.tab(main, "Tab 4");
		WebView web = order.findViewById(R.id.webview);
		// The order page for the deal is loaded from the backend's address, with the signed-in
		// token sent as a "Token" header.
		assertEquals(AppHost.backend.url() + "order/il101", shadowOf(web).getLastLoadedUrl());
		assertEquals("tok-ann", shadowOf(web).getLastAdditionalHttpHeaders().get("Token"));
		// Back on the first page of the order site finishes the activity instead of going back in
		// the web view.
		order.onBackPressed();
		assertTrue("Back on the order page's first page leaves", order.isFinishing());
	}
}
