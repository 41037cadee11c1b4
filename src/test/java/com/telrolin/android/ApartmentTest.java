/*
 * Exercises the Apartments tab under Robolectric against the single backend AppHost starts for the
 * JVM. Each test writes a sign-in to the "info" prefs and lets Login start Main. It then builds
 * Main's "Tab 5" and waits until the Apartments group has history before using the static
 * ApartmentSearch.group. ApartmentSearch's list, nearby and map tabs are built by hand with
 * AppHost.tab, and detail screens are read from the Apartments local activity manager. Backend
 * replies come from other threads, so every check on them goes through AppHost.idleUntil, and
 * started intents are taken from the application's shadow one at a time.
 */
package com.telrolin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.telrolin.android.activities.ApartmentDetails;
import com.telrolin.android.activities.ApartmentSearch;
import com.telrolin.android.activities.Apartmentlist;
import com.telrolin.android.activities.Apartments;
import com.telrolin.android.activities.Details;
import com.telrolin.android.activities.Main;
import com.telrolin.android.activities.PhotoGallery;
import com.telrolin.android.activities.Redemption;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Apartments tab, ApartmentSearch's three tabs, ApartmentDetails and its deal claim. */
@RunWith(RobolectricTestRunner.class)
public class ApartmentTest {

	/**
	 * prepare() must run before any activity is built, because Main and Apartments use
	 * LocalActivityManager; the backend is one static instance for every test, so it is reset each
	 * time.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.backend.reset();
	}

	/** Signed in as Ann with a saved city; Login opens Main, whose Tab 5 loads the apartments. */
	private Apartments apartments(String city, String state) {
		// commit() writes synchronously, so Login already sees the token when it starts; city and
		// state are what the screens fall back to when no fix has been set with AppHost.locate.
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("Token", "tok-ann")
				.putString("city", city).putString("state", state).putString("Version", "2.0.5")
				.putString("Device", "android").commit();
		Login login = AppHost.start(Login.class, new Intent());
		// Login does not show its own screen here; it starts Main, and that intent is taken from
		// Login's shadow and started.
		Main main = AppHost.start(shadowOf(login).getNextStartedActivity());
		// The shadowed TabHost only records tab specs, so the Apartments tab activity is built
		// here with Main as its parent.
		Apartments a = AppHost.tab(main, "Tab 5");
		// Waiting for a history entry means the group has pushed its first screen, which is what
		// sets ApartmentSearch.group that callers use next.
		AppHost.idleUntil(() -> a.getHistorySize() > 0);
		return a;
	}

	private static ListView list(Activity tab) {
		// The adapter is only set once the backend reply has been handled, so this waits for it
		// before touching rows.
		ListView lv = (ListView) tab.findViewById(R.id.apartmentlist);
		AppHost.idleUntil(() -> lv.getAdapter() != null);
		// populateItems lays out the row views; without it getChildAt returns null and the text
		// checks cannot run.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ApartmentDetails details(Apartments a, String id) {
		// The details screen is added to the manager before its reply fills it, so this waits
		// until the name field has text as well.
		AppHost.idleUntil(() -> a.getLocalActivityManager().getActivity(id) != null
				&& text(a.getLocalActivityManager().getActivity(id).getWindow().getDecorView(), R.id.apart_name).length() > 0);
		return (ApartmentDetails) a.getLocalActivityManager().getActivity(id);
	}

	private static Intent started() {
		// Reads from the application's shadow, so it picks up a start from any screen; each call
		// consumes one intent, and null means nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static ApartmentDetails openFromList(Apartments a) {
		// Builds Tab 1 afresh on each call and taps the first row, which pushes the screen under
		// the id "apartmentdetails".
		shadowOf(list(AppHost.tab(ApartmentSearch.group, "Tab 1"))).performItemClick(0);
		return details(a, "apartmentdetails");
	}

	@Test
	public void byLocationListSearchNearbyAndMapLeadToDetails() {
		// The fix is set before sign-in so it already exists when Apartments loads; with it, no
		// GPS toast appears, unlike the no-fix test.
		AppHost.locate(40.1164, -88.2434);
		Apartments a = apartments("Austin", "TX");
		assertNull(ShadowToast.getTextOfLatestToast());
		ListView all = list(AppHost.tab(ApartmentSearch.group, "Tab 1"));
		assertEquals("Green Street Lofts", text(all.getChildAt(0), R.id.apartname));
		assertEquals("420sqft - 1250sqft | $650 - $1400", text(all.getChildAt(0), R.id.apartspecs));
		assertEquals("Prairie Court", text(all.getChildAt(1), R.id.apartname));
		EditText search = (EditText) ApartmentSearch.group.findViewById(R.id.apartmentsearchbar);
		search.setText("huron");
		// Typing filters the list asynchronously, so the check waits for the count to drop to zero
		// instead of reading it at once.
		AppHost.idleUntil(() -> all.getAdapter().getCount() == 0);
		ListView near = list(AppHost.tab(ApartmentSearch.group, "Tab 2"));
		assertEquals("1.32 \n MILES", text(near.getChildAt(0), R.id.distance_text));
		search.setText("prairie");
		// The nearby list filters on the same search bar; the adapter's rows change, so
		// populateItems is run again before reading row 0.
		AppHost.idleUntil(() -> near.getAdapter().getCount() == 1);
		shadowOf(near).populateItems();
		assertEquals("Prairie Court", text(near.getChildAt(0), R.id.apartname));
		assertEquals("2.12 \n MILES", text(near.getChildAt(0), R.id.distance_text));

		MapView map = (MapView) AppHost.tab(ApartmentSearch.group, "Tab 3").findViewById(R.id.mapview);
		assertEquals(2, map.getOverlays().size());
		// GeoPoint takes microdegrees, so these ints are the latitude and longitude times one
		// million; tapping the first overlay opens a marker alert.
		map.getOverlays().get(0).onTap(new GeoPoint(40110000, -88220000), map);
		AlertDialog marker = AppHost.awaitAlert();
		assertEquals("900 W Green St Office 1", shadowOf(marker).getMessage());
		// Confirming the marker pushes the details screen under the id "details", not
		// "apartmentdetails" as the list does.
		marker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View d = details(a, "details").getWindow().getDecorView();
		assertEquals("Green Street Lofts", text(d, R.id.apart_name));
		assertEquals("900 W Green St \nChampaign, IL, 61820", text(d, R.id.apart_address));
		assertEquals("$650 - $1400 | Beds: 0 - 3 \n 420 sqft - 1250 sqft", text(d, R.id.apart_specs));
		assertEquals("2175550160", text(d, R.id.apart_phone));
		assertEquals(" Lofts two blocks from campus. ", text(d, R.id.apart_desc));
	}

	@Test
	public void noFixFallsBackToTheSavedCityAndNearbyAsksForGps() {
		// No locate call is made, so there is no last known fix and the saved city is used, which
		// brings up the toast checked next.
		apartments("Champaign", "IL");
		assertEquals("GPS or location services not activated. Results may not be accurate.", ShadowToast.getTextOfLatestToast());
		ListView near = list(AppHost.tab(ApartmentSearch.group, "Tab 2"));
		// Building the nearby tab without a fix raises this alert, yet its list still fills, with
		// an empty distance field on each row.
		assertEquals("Please turn on your GPS or Wireless Location to use this feature", shadowOf(AppHost.alert()).getMessage());
		assertEquals("Green Street Lofts", text(near.getChildAt(0), R.id.apartname));
		assertEquals("", text(near.getChildAt(0), R.id.distance_text));
	}

	@Test
	public void noApartmentsAlertsAndThePlaceholderLeadsToTheDealsTab() {
		// The backend has no apartments for this city, so an alert shows and the list holds a
		// single placeholder row.
		apartments("Austin", "TX");
		assertEquals("There are no apartment deals at your location", shadowOf(AppHost.alert()).getMessage());
		ListView lv = list(AppHost.tab(ApartmentSearch.group, "Tab 1"));
		assertEquals("There are no apartment deals in your city. Click here to see deals", text(lv.getChildAt(0), R.id.emptytext));
		shadowOf(lv).performItemClick(0);
		// Tapping the placeholder switches Main's TabHost to index 1, which is the Deals tab (Tab
		// 2).
		assertEquals(1, ((TabHost) Main.main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(0, ((MapView) AppHost.tab(ApartmentSearch.group, "Tab 3").findViewById(R.id.mapview)).getOverlays().size());
	}

	@Test
	public void detailsOpenTheGalleryAtTheTappedPhotoMailCallAndSites() {
		ApartmentDetails d = openFromList(apartments("Champaign", "IL"));
		assertEquals("Mon: 9am - 5pm", ((TextView) ((ViewGroup) d.findViewById(R.id.officehoursLayout)).getChildAt(1)).getText().toString());
		ViewGroup pics = (ViewGroup) d.findViewById(R.id.scrollpicslayout);
		// The photo strip pairs each photo's frame with a button, which is why child 3 belongs to
		// the second photo.
		pics.getChildAt(3).performClick(); // the second photo's button, over its frame
		Intent g = started();
		// The index is zero-based, so 1 is the second photo.
		assertEquals(1, g.getIntExtra("index", -1));
		PhotoGallery gallery = AppHost.start(g);
		View strip = ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		AppHost.idleUntil(() -> strip.getScrollX() > 0);
		// The gallery scrolls its strip to index times its width, so with index 1 the scroll
		// equals exactly one width.
		assertEquals(strip.getWidth(), strip.getScrollX());

		d.findViewById(R.id.msgbutton).performClick();
		// The message button starts a chooser, and the send intent it offers is carried in
		// EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("[leasing@example.com]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("What is your expected move in date?"));
		d.findViewById(R.id.callbutton).performClick();
		assertEquals("tel:2175550160", started().getDataString());
		d.findViewById(R.id.webButton).performClick();
		assertEquals("http://www.example.com/greenlofts", started().getDataString());
		d.findViewById(R.id.fbButton).performClick();
		// With no Facebook page, no activity is started and an alert shows instead.
		assertNull(started());
		assertEquals("Business does not have a Facebook page", shadowOf(AppHost.alert()).getMessage());
	}

	@Test
	public void claimingADealRedeemsItAndLocksTheListing() {
		Apartments a = apartments("Champaign", "IL");
		ViewGroup featured = (ViewGroup) openFromList(a).findViewById(R.id.featureddealslayout);
		// The last child of the featured deals layout is the deal's claim control.
		featured.getChildAt(featured.getChildCount() - 1).performClick();
		Intent claim = started();
		assertEquals(Details.OTHER, claim.getIntExtra("redemption", 0));
		assertEquals("1511", claim.getStringExtra("dealID"));
		Redemption r = AppHost.start(claim);
		r.findViewById(R.id.redeembutton).performClick();
		AppHost.awaitAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The redemption view becomes visible only after the redeem reply arrives, so the check
		// waits for it.
		AppHost.idleUntil(() -> r.findViewById(R.id.redemption).getVisibility() == View.VISIBLE);
		assertEquals("No application fee", text(r.getWindow().getDecorView(), R.id.visitdetails));

		// Opening the listing again loads it again, so the lock reflects the redeemed deal.
		featured = (ViewGroup) openFromList(a).findViewById(R.id.featureddealslayout);
		ImageView lock = (ImageView) featured.getChildAt(2);
		assertEquals(R.drawable.lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
		featured.getChildAt(featured.getChildCount() - 1).performClick();
		// Once locked, tapping the claim control starts nothing.
		assertNull(started());
	}
}
