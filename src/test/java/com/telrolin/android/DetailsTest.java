/*
 * Robolectric tests that drive the business details screens (Details, FeaturedDetails and
 * PushDetails) and the Photos, PhotoGallery, Videos, DetailsPopup and Map screens reached from
 * them, against the backend that AppHost resets before each test. Each test first reaches a screen
 * through one of the private starters. food() walks the Deals tab through the category list.
 * details() and featuredDetails() start a screen straight in its tab's activity group, and
 * loaded() waits until the business name or an alert appears. Assertions then read views, the
 * alert the app shows, the next started intent and the faves preferences. strip() and locks() rely
 * on the layout placing a title TextView just before its tap area, and on lock icons being
 * ImageViews without ids.
 */
package com.telrolin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.telrolin.android.activities.*;
import com.telrolin.android.helpers.PageScroller;
import com.telrolin.android.helpers.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Business details, photos, gallery, videos and the food map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceLocation.class)
public class DetailsTest {

	/**
	 * Runs before each test so that backend and location state do not carry over. The device is
	 * placed at the Champaign point that most tests use; the punch and featured tests call locate
	 * again before opening their screen.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.backend.reset();
		AppHost.locate(40.1164, -88.2434);
	}

	/** Deals tab → FOOD → ALL → the Food screen in the Deals group. */
	private Food food() {
		// Signs in as tok-ann in Champaign, IL and switches to the Deals tab; the category screen
		// sits in the group's LocalActivityManager under the id category.
		Deals deals = AppHost.tab(AppHost.signedIn("tok-ann", "Champaign", "IL"), "Tab 2");
		ListView cats = deals.getLocalActivityManager().getActivity("category").findViewById(R.id.categorylist);
		// The list's adapter is set after loading, so a click before it exists would have no row
		// to hit.
		AppHost.idleUntil(() -> cats.getAdapter() != null);
		shadowOf(cats).performItemClick(0);
		// The first click picks the top category and the list then reloads with sub-categories;
		// waiting until row 0 reads ALL makes the second click land on ALL rather than on the
		// stale top-level row.
		AppHost.idleUntil(() -> "ALL".equals(cats.getAdapter().getItem(0)));
		shadowOf(cats).performItemClick(0);
		// Choosing ALL starts the food screen inside the same group under the id food.
		AppHost.idleUntil(() -> deals.getLocalActivityManager().getActivity("food") != null);
		return (Food) deals.getLocalActivityManager().getActivity("food");
	}

	/** Details of a business started in the Deals group as Foodlist starts it. */
	private Details details(String token, String clientid) {
		AppHost.tab(AppHost.signedIn(token, "Champaign", "IL"), "Tab 2");
		// Starts Details through the group's newActivity with only a clientid extra, skipping the
		// list, so a test can open any id, including unknown ones such as il999.
		Deals.group.newActivity("details", new Intent(Deals.group, Details.class).putExtra("clientid", clientid));
		return loaded((Details) Deals.group.getLocalActivityManager().getActivity("details"));
	}

	/** Featured details of a business started in the FeaturedDeals group as Featured starts it. */
	private FeaturedDetails featuredDetails(String token, String clientid) {
		AppHost.tab(AppHost.signedIn(token, "Champaign", "IL"), "Tab 1");
		// Returns without waiting for the listing. Callers wrap it in loaded() when they need the
		// data; the featured test taps Photos before the listing on purpose.
		FeaturedDeals.group.newActivity("featureddetails",
				new Intent(FeaturedDeals.group, FeaturedDetails.class).putExtra("clientid", clientid));
		return (FeaturedDetails) FeaturedDeals.group.getLocalActivityManager().getActivity("featureddetails");
	}

	/**
	 * Waits until rest_name has text or an alert is up. The alert condition ends the wait for
	 * businesses whose load ends in an error alert, which the bad-data and no-deals tests rely on.
	 */
	private static <T extends Activity> T loaded(T d) {
		TextView name = d.findViewById(R.id.rest_name);
		AppHost.idleUntil(() -> name.getText().length() > 0 || AppHost.alert() != null);
		return d;
	}

	/** The group paused and resumed, as on a return from another screen, and its screen reloaded. */
	private static void resume(ActivityGroup group) {
		// dispatchPause(false) followed by dispatchResume is the lifecycle a return to the group
		// causes. The screen reloads on resume, and the wait ends once the latest dialog is no
		// longer showing.
		group.getLocalActivityManager().dispatchPause(false);
		group.getLocalActivityManager().dispatchResume();
		AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Waits for an alert, reads its message and dismisses it, so the alert does not stay open over
	 * the next steps of the test.
	 */
	private static String alertText() {
		AppHost.idleUntil(() -> AppHost.alert() != null);
		String text = shadowOf(AppHost.alert()).getMessage().toString();
		AppHost.alert().dismiss();
		return text;
	}

	/** Answers the newest dialog with its positive button. */
	private static void yes() {
		AppHost.awaitAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> true);
	}

	/**
	 * Takes the next activity intent the app started from Robolectric's queue, or null when there
	 * is none; the null case is how tests show that a locked deal or a missing link started
	 * nothing. Each call consumes one intent, so calls must follow their clicks in order.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The tap area of the deal strip with this title in the layout. */
	private static View strip(Activity a, int layout, String title) {
		ViewGroup g = a.findViewById(layout);
		for (int i = 0; i < g.getChildCount() - 1; i++)
			if (g.getChildAt(i) instanceof TextView && title.equals(((TextView) g.getChildAt(i)).getText().toString()))
				return g.getChildAt(i + 1);
		throw new AssertionError("no strip " + title);
	}

	/** Lock icons showing in a strip layout. */
	private static int locks(Activity a, int layout) {
		ViewGroup g = a.findViewById(layout);
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof ImageView && g.getChildAt(i).getId() == View.NO_ID
					&& g.getChildAt(i).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	/**
	 * Concatenates, depth first, the text of every TextView under v, each followed by a newline;
	 * views that are neither TextViews nor groups add nothing. It is used to search a whole dialog
	 * window for a phrase.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder all = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all.append(texts(((ViewGroup) v).getChildAt(i)));
		return all.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void foodlistRowOpensTheBusinessWithItsDealsAndLoyalty() {
		// Tab 1 of the Food screen's own tabs holds the list, and row 1 is Pizza Palace; clicking
		// it opens Details in the Deals group.
		Foodlist list = AppHost.tab(food(), "Tab 1");
		ListView rows = list.findViewById(R.id.abclist);
		assertEquals("Pizza Palace", rows.getAdapter().getItem(1).toString());
		shadowOf(rows).performItemClick(1);
		Details d = loaded((Details) Deals.group.getLocalActivityManager().getActivity("details"));

		assertEquals("Pizza Palace", text(d, R.id.rest_name));
		// The more-info section starts hidden and the info button reveals it.
		assertEquals(View.GONE, d.findViewById(R.id.moreinfo).getVisibility());
		d.findViewById(R.id.infobutton).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.moreinfo).getVisibility());
		assertEquals("601 E Green St \nChampaign, IL, 61820", text(d, R.id.rest_address));
		assertEquals("2175550140", text(d, R.id.rest_phone));
		// Child 0 of hourstext is the label, so child 1 is Monday.
		assertEquals("Mon: 11am - 10pm", ((TextView) ((ViewGroup) d.findViewById(R.id.hourstext)).getChildAt(1)).getText().toString());
		// After a reload the hours hold the label plus seven days. A count of 8 rather than 15
		// shows the rows were rebuilt, not appended again.
		resume(Deals.group);
		assertEquals("the label and seven days", 8, ((ViewGroup) d.findViewById(R.id.hourstext)).getChildCount());
		assertTrue(text(d, R.id.restdesc).contains("Slices, pies and salads by the campus."));
		strip(d, R.id.featureddealslayout, "2 for 1 slices");
		strip(d, R.id.mydealslayout, "Student combo");
		strip(d, R.id.mobiledealslayout, "10% off");
		// Mobile deals are open, while the fave deal stays locked because tok-ann has not faved
		// this business in this test.
		assertEquals(0, locks(d, R.id.mobiledealslayout));
		assertEquals("fave deal locked until faved", 1, locks(d, R.id.favedealslayout));
		// The counter reads claimed visits over the card length, and punchlayout has one child per
		// visit, three here.
		assertEquals("1 / 3", text(d, R.id.loyaltycounter));
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.punchlayout)).getChildCount());
		strip(d, R.id.loyaltydealslayout, "Visit 1 - Free soda");
		strip(d, R.id.loyaltydealslayout, "Visit 3 - Free pizza");
		assertEquals("visits 1 and 3 locked; visit 2, the next, has no strip", 2, locks(d, R.id.loyaltydealslayout));
		assertNull(AppHost.alert());
	}

	@Test
	public void buttonsOpenWebsiteFacebookDialerMessagingOrderAndRedemption() {
		// Each button below starts one intent, and started() is read straight after each click so
		// that every assertion sees the intent of its own button.
		Details d = details("tok-ann", "il101");
		d.findViewById(R.id.webButton).performClick();
		assertEquals("http://www.example.com/pizzapalace", started().getDataString());
		d.findViewById(R.id.fbButton).performClick();
		assertEquals("http://www.example.com/fb/pizzapalace", started().getDataString());
		d.findViewById(R.id.callbutton).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:2175550140", call.getDataString());
		d.findViewById(R.id.msgbutton).performClick();
		Intent msg = started();
		assertEquals(Messaging.class.getName(), msg.getComponent().getClassName());
		assertEquals("il101", msg.getStringExtra("clientid"));
		strip(d, R.id.featureddealslayout, "2 for 1 slices").performClick();
		Intent redeem = started();
		assertEquals(Redemption.class.getName(), redeem.getComponent().getClassName());
		assertEquals("1011", redeem.getStringExtra("dealID"));
		assertEquals("2 for 1 slices", redeem.getStringExtra("dealtitle"));

		// Order food starts no activity. It switches Main's tab host to index 3 and stores the
		// order URL, built from the backend's base URL, "order/" and the client id.
		assertEquals(View.VISIBLE, d.findViewById(R.id.orderfoodButton).getVisibility());
		d.findViewById(R.id.orderfoodButton).performClick();
		assertEquals(3, Main.main.getTabHost().getCurrentTab());
		assertEquals(AppHost.backend.url() + "order/il101", Main.main.orderurl);
	}

	@Test
	public void missingLinksPhotosAndVideosSaySo() {
		// Bean There has neither an order button nor a loyalty section. Each missing link, photo
		// set or video set raises its own alert, and nothing is started by the end.
		Details d = details("tok-ann", "il102");
		assertEquals("Bean There", text(d, R.id.rest_name));
		assertEquals(View.GONE, d.findViewById(R.id.orderfoodButton).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.loyalty).getVisibility());
		d.findViewById(R.id.webButton).performClick();
		assertEquals("Business does not have a website listed", alertText());
		d.findViewById(R.id.fbButton).performClick();
		assertEquals("Business does not have a Facebook page", alertText());
		d.findViewById(R.id.photobutton).performClick();
		assertEquals("No photos are available for this business", alertText());
		d.findViewById(R.id.vidbutton).performClick();
		assertEquals("No videos are available for this business", alertText());
		assertNull(started());
	}

	@Test
	public void favingUnlocksTheFaveDealAndUnfavingLocksIt() {
		// Tapping the locked fave deal asks to fave instead of opening Redemption. After yes(),
		// the client id is a key in the faves preferences, the lock is gone, and the same strip
		// then opens deal 1012.
		Details d = details("tok-ann", "il101");
		strip(d, R.id.favedealslayout, "Free garlic bread").performClick();
		assertNull("a locked fave deal is not claimed", started());
		yes();
		assertEquals("Business fave'd. The business's fave deal has been unlocked!", alertText());
		assertTrue(d.getSharedPreferences("faves", Context.MODE_PRIVATE).contains("il101"));
		assertEquals(0, locks(d, R.id.favedealslayout));
		strip(d, R.id.favedealslayout, "Free garlic bread").performClick();
		assertEquals("1012", started().getStringExtra("dealID"));

		// With the business already faved, the faves button asks to unfave. Yes removes the key
		// and the fave deal's lock returns.
		d.findViewById(R.id.favesbutton).performClick();
		yes();
		assertFalse(d.getSharedPreferences("faves", Context.MODE_PRIVATE).contains("il101"));
		assertEquals(1, locks(d, R.id.favedealslayout));
		strip(d, R.id.favedealslayout, "Free garlic bread").performClick();
		assertEquals("To unlock this deal you must fave this deal. Do you want to do that now?", alertText());
		assertNull(started());
	}

	@Test
	public void aDealUsedWithin24HoursLocksEveryStripAndTheClaim() {
		// Posts a redemption for il101 straight to the backend before the screen loads, so the
		// details see a use within the last 24 hours.
		WebServices.postWebService("redeem", "il101", "501", "1014", "tok-ann", "2.0.5", "android");
		Details d = details("tok-ann", "il101");
		assertEquals("You may not use another deal or claim a visit at this business within 24 hrs from last use.",
				alertText());
		// With the lock, each deal layout shows one lock icon, and tapping a deal starts nothing.
		assertEquals(1, locks(d, R.id.featureddealslayout));
		assertEquals(1, locks(d, R.id.mobiledealslayout));
		strip(d, R.id.featureddealslayout, "2 for 1 slices").performClick();
		assertNull(started());
		d.findViewById(R.id.claimbutton).performClick();
		assertEquals("You have already claimed a visit at this business within the past 24 hours.", alertText());
	}

	@Test
	public void punchOpensItsPopupAndLoyaltyDetailsShowTheirDialog() {
		// Moves the device close to the business, so the popup's claim ends in Redemption.
		// RedemptionTest expects a claim from the setUp point to be refused.
		AppHost.locate(40.1105, -88.2305);
		Details d = details("tok-ann", "il101");
		((ViewGroup) d.findViewById(R.id.punchlayout)).getChildAt(2).performClick();
		Intent popup = started();
		assertEquals(2, popup.getIntExtra("num", -1));
		assertArrayEquals(new int[] {4, 2, 1}, popup.getIntArrayExtra("colors"));
		DetailsPopup p = AppHost.start(popup);
		assertEquals("Pizza Palace", text(p, R.id.popuptitle));
		// visitdetails has one row per visit. Each row holds the title at child 1, the description
		// at child 2 and the claim button at child 3.
		ViewGroup third = (ViewGroup) ((ViewGroup) p.findViewById(R.id.visitdetails)).getChildAt(2);
		assertEquals("Free pizza", ((TextView) third.getChildAt(1)).getText().toString());
		assertEquals("A free medium pizza on your third visit.", ((TextView) third.getChildAt(2)).getText().toString());
		assertEquals(View.VISIBLE, third.getChildAt(2).getVisibility());
		third.getChildAt(3).performClick();
		// The claim reaches Redemption only after pending work runs, so the test waits until an
		// intent is queued before taking it.
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(Redemption.class.getName(), started().getComponent().getClassName());

		d.findViewById(R.id.loyaltybutton).performClick();
		Dialog loyalty = ShadowDialog.getLatestDialog();
		assertTrue(loyalty.isShowing());
		assertTrue(texts(loyalty.getWindow().getDecorView()).contains("add a punch to your loyalty card"));
	}

	@Test
	public void allVisitsClaimedRefusesAnotherVisitButNotADeal() {
		// Cara's card for mi201 is full at 2 / 2, so claiming a visit is refused, while deals are
		// still redeemable from both Details and FeaturedDetails.
		Details d = details("tok-cara", "mi201");
		assertEquals("2 / 2", text(d, R.id.loyaltycounter));
		d.findViewById(R.id.claimbutton).performClick();
		assertEquals("You have already claimed all the loyalty deals for this business.", alertText());
		strip(d, R.id.mobiledealslayout, "$2 off").performClick();
		assertEquals("2012", started().getStringExtra("dealID"));
		FeaturedDetails f = loaded(featuredDetails("tok-cara", "mi201"));
		strip(f, R.id.featureddealslayout, "Free topping").performClick();
		assertEquals("2011", started().getStringExtra("dealID"));
	}

	@Test
	public void answeringNoToTheUnfaveKeepsTheFave() {
		// Seeds il101 as faved so that each of the three details screens opens already faved. The
		// same preferences object is checked after every negative answer.
		SharedPreferences faves = RuntimeEnvironment.getApplication().getSharedPreferences("faves", Context.MODE_PRIVATE);
		faves.edit().putString("il101", "true").commit();
		Activity[] screens = {details("tok-ann", "il101"), loaded(featuredDetails("tok-ann", "il101")),
				loaded(AppHost.start(PushDetails.class, new Intent().putExtra("clientid", "il101")))};
		for (Activity d : screens) {
			d.findViewById(R.id.favesbutton).performClick();
			// Answering no to the unfave prompt leaves the key in place, and the fave deal stays
			// unlocked on every screen.
			AppHost.awaitAlert().getButton(Dialog.BUTTON_NEGATIVE).performClick();
			assertTrue(d.getClass().getSimpleName(), faves.contains("il101"));
			assertEquals(0, locks(d, R.id.favedealslayout));
		}
	}

	@Test
	public void businessWithoutDealsSaysSo() {
		details("tok-ann", "il103");
		assertEquals("There are no deals available for this business at this time. Please hit back for more listings.",
				alertText());
	}

	@Test
	public void unknownBusinessShowsBadData() {
		// Even with no listing for the id, the photo and video buttons give their own alerts after
		// the bad-data alert.
		Details d = details("tok-ann", "il999");
		assertEquals("Bad Data or Data does not exist", alertText());
		d.findViewById(R.id.photobutton).performClick();
		assertEquals("No photos are available for this business", alertText());
		d.findViewById(R.id.vidbutton).performClick();
		assertEquals("No videos are available for this business", alertText());
	}

	@Test
	public void featuredDetailsShowTheListingAndItsPopupClaimsThatBusiness() {
		AppHost.locate(42.2791, -83.7411);
		FeaturedDetails d = featuredDetails("tok-ann", "mi201");
		// Photos are tapped before loaded(), while the listing has not arrived, and the tap still
		// gives the no-photos alert.
		d.findViewById(R.id.photobutton).performClick();
		assertEquals("before the listing arrives", "No photos are available for this business", alertText());
		loaded(d);
		assertEquals("Arbor Slice", text(d, R.id.rest_name));
		assertEquals("0 / 2", text(d, R.id.loyaltycounter));
		resume(FeaturedDeals.group);
		assertEquals(8, ((ViewGroup) d.findViewById(R.id.hourstext)).getChildCount());
		strip(d, R.id.featureddealslayout, "Free topping").performClick();
		assertEquals("2011", started().getStringExtra("dealID"));
		// On this screen the faves button stores the key with no yes() step between the click and
		// the check.
		d.findViewById(R.id.favesbutton).performClick();
		assertTrue(d.getSharedPreferences("faves", Context.MODE_PRIVATE).contains("mi201"));
		((ViewGroup) d.findViewById(R.id.punchlayout)).getChildAt(0).performClick();
		// Punch 0's popup claims through its row 0. The claim intent carries this business's
		// clientid and the title of that visit's deal.
		DetailsPopup p = AppHost.start(started());
		((ViewGroup) ((ViewGroup) p.findViewById(R.id.visitdetails)).getChildAt(0)).getChildAt(3).performClick();
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent claim = started();
		assertEquals("mi201", claim.getStringExtra("clientid"));
		assertEquals("Free drink", claim.getStringExtra("dealtitle"));
		d.findViewById(R.id.photobutton).performClick();
		// Photos opens inside the FeaturedDeals group, not the Deals group.
		assertTrue(FeaturedDeals.group.getLocalActivityManager().getActivity("photos") instanceof Photos);
	}

	@Test
	public void photosGridOpensTheGalleryOfLargeImages() {
		Details d = details("tok-ann", "il101");
		d.findViewById(R.id.photobutton).performClick();
		Photos photos = (Photos) Deals.group.getLocalActivityManager().getActivity("photos");
		ViewGroup grid = photos.findViewById(R.id.photosLayout);
		// Thumbnails are added as they load, so the test waits for four grid children. Child 3
		// then holds a bitmap and opens the gallery at index 1.
		AppHost.idleUntil(() -> grid.getChildCount() == 4);
		ImageView thumb = (ImageView) grid.getChildAt(3);
		assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
		thumb.performClick();
		Intent open = started();
		assertEquals(1, open.getIntExtra("index", -1));
		PhotoGallery gallery = AppHost.start(open);
		// Waits until the content's first child is a PageScroller holding a single row, which
		// contains the pages.
		AppHost.idleUntil(() -> ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0) instanceof PageScroller
				&& ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildCount() == 1);
		LinearLayout pages = (LinearLayout) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, pages.getChildCount());
		// The gallery shows two pages, and the second page's image is 320 pixels wide.
		assertEquals(320, ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap().getWidth());
		// The scroll position means nothing before layout, hence the wait for a non-zero width.
		// The scroller's scrollX must then equal the left edge of page 1, the tapped photo.
		AppHost.idleUntil(() -> pages.getWidth() > 0);
		assertEquals("opens at the tapped photo", pages.getChildAt(1).getLeft(), ((View) pages.getParent()).getScrollX());
	}

	@Test
	public void videosOpenTheirUrl() {
		Details d = details("tok-ann", "il101");
		d.findViewById(R.id.vidbutton).performClick();
		Videos videos = (Videos) Deals.group.getLocalActivityManager().getActivity("videos");
		ViewGroup grid = videos.findViewById(R.id.photosLayout);
		// The last grid child is the video, and tapping it views the backend's video URL for il101
		// with ACTION_VIEW.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(AppHost.backend.url() + "video/il101-tour.mp4", view.getDataString());
	}

	@Test
	public void mapMarkerDialogOpensTheBusiness() {
		// Tab 3 of the Food screen is the map, which carries two overlays.
		Map map = AppHost.tab(food(), "Tab 3");
		MapView view = map.findViewById(R.id.mapview);
		assertEquals(2, view.getOverlays().size());
		// GeoPoint takes microdegrees, so this is 40.117, -88.241. Overlay 1 does not handle a tap
		// there, and overlay 0 does, showing an alert titled Bean There; answering yes opens
		// Details in the Deals group.
		assertFalse(view.getOverlays().get(1).onTap(new GeoPoint(40117000, -88241000), view));
		assertTrue(view.getOverlays().get(0).onTap(new GeoPoint(40117000, -88241000), view));
		assertEquals("Bean There", shadowOf(AppHost.alert()).getTitle().toString());
		yes();
		Details d = loaded((Details) Deals.group.getLocalActivityManager().getActivity("details"));
		assertEquals("Bean There", text(d, R.id.rest_name));
	}
}
