/*
 * Robolectric tests that walk the full signed-in path from Login through Main, the Deals tab and
 * the food list into a business's details. From there they redeem deals, claim loyalty visits,
 * message businesses and share on Facebook. details() seeds the info preferences and the device
 * location, walks the screens and stores the Deals activity in the deals field. resume() pauses
 * and resumes that field, so details() must run first. Facebook sign-in and sharing are set up
 * through the telrolin.facebook system property, which tearDown clears, and checked through
 * Request.posts().
 */
package com.telrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Request;
import com.telrolin.android.activities.Deals;
import com.telrolin.android.activities.Main;
import com.telrolin.android.activities.Redemption;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Redeem a deal, claim a loyalty visit, message a business, share on Facebook. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceLocation.class)
public class RedemptionTest {

	/**
	 * Account value placed in the telrolin.facebook property whenever a test signs in or shares
	 * through Facebook.
	 */
	private static final String FACEBOOK_CARA = "100001,cara@example.com,Cara,Diaz";

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.backend.reset();
	}

	@After
	public void tearDown() {
		// System properties are process-wide, so the value is cleared after each test to keep a
		// Facebook account from reaching the next one.
		System.clearProperty("telrolin.facebook");
	}

	@Test
	public void redeemingADealCountsDownThenLocksTheBusiness() {
		// Coordinates close to Pizza Palace, so that claims from them are accepted.
		Activity details = details("tok-ann", 40.1103, -88.2301, "PIZZA", "Pizza Palace");
		strip(details, "2 for 1 slices").performClick();
		Redemption r = AppHost.start(next());
		assertEquals("Confirm Deal at", text(r, R.id.preredemptiontitle));
		confirm(r);
		assertEquals("Deal Confirmed!", text(r, R.id.visitconfirmed));
		// Advances the main looper's clock 150 seconds into the countdown. The timer then reads
		// 2:29 or 2:30 and the bar is at 50 ± 1, half of a 300-second span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
		assertTrue(text(r, R.id.timecountdown), text(r, R.id.timecountdown).matches("2:(29|30):\\d+"));
		assertEquals(50, ((ProgressBar) r.findViewById(R.id.timebar)).getProgress(), 1);
		// A further 151 seconds passes 300 in total, after which the confirmation panel shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
		assertEquals(View.VISIBLE, r.findViewById(R.id.confirmation).getVisibility());
		r.findViewById(R.id.sharebutton).performClick();
		// This user signed in with a token, not Facebook, so sharing gives an alert instead of
		// opening the share screen.
		says("You must be logged in through facebook to share.");
		r.findViewById(R.id.closebutton).performClick();
		assertTrue(r.isFinishing());
		// The reload on resume sees the new redemption, so the 24-hour lock alert appears, and a
		// visit claim is then refused too.
		resume();
		says("You may not use another deal or claim a visit at this business within 24 hrs from last use.");
		details.findViewById(R.id.claimbutton).performClick();
		says("You have already claimed a visit at this business within the past 24 hours.");
	}

	@Test
	public void aRedemptionTheServerRefusesShowsItsMessage() {
		Activity details = details("tok-ann", 40.1103, -88.2301, "PIZZA", "Pizza Palace");
		strip(details, "2 for 1 slices").performClick();
		confirm(AppHost.start(next()));
		strip(details, "10% off").performClick(); // these details were read before the lock
		Redemption r = AppHost.start(next());
		// The server refuses this second redeem. Its message is shown, and the pre-redemption
		// panel stays visible instead of switching to the confirmed panel.
		r.findViewById(R.id.redeembutton).performClick();
		AppHost.awaitAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		says("You already redeemed at Pizza Palace in the past 24 hours.");
		assertEquals(View.VISIBLE, r.findViewById(R.id.preredemption).getVisibility());
	}

	@Test
	public void claimingAVisitNearTheBusinessAddsAPunchAndCanMessageIt() {
		Activity details = details("tok-ann", 40.1103, -88.2301, "PIZZA", "Pizza Palace");
		assertEquals("1 / 3", text(details, R.id.loyaltycounter));
		details.findViewById(R.id.claimbutton).performClick();
		Redemption r = AppHost.start(next());
		assertEquals("Confirm Visit at", text(r, R.id.preredemptiontitle));
		confirm(r);
		assertEquals("Visit Confirmed!", text(r, R.id.visitconfirmed));
		// Closing the confirmed panel leaves the message field on the same Redemption screen.
		// Sending finishes the activity, and the backend records exactly that one text.
		r.findViewById(R.id.closeredemption).performClick();
		((EditText) r.findViewById(R.id.message)).setText("Thanks for the soda");
		r.findViewById(R.id.sendbutton).performClick();
		AppHost.idleUntil(r::isFinishing);
		assertEquals(List.of("Thanks for the soda"), AppHost.backend.messages());
		resume();
		// After the reload the counter moves from 1 / 3 to 2 / 3, the punch just claimed.
		AppHost.idleUntil(() -> "2 / 3".equals(text(details, R.id.loyaltycounter)));
	}

	@Test
	public void thePunchPopupClaimsAVisitTheSameWay() {
		Activity details = details("tok-ann", 40.1103, -88.2301, "PIZZA", "Pizza Palace");
		((ViewGroup) details.findViewById(R.id.punchlayout)).getChildAt(1).performClick();
		Activity popup = AppHost.start(next());
		find(popup.getWindow().getDecorView(), v -> v instanceof Button && "Claim a Visit & Redeem".equals(((Button) v).getText().toString())).performClick();
		assertTrue(popup.isFinishing());
		Redemption r = AppHost.start(next());
		confirm(r);
		assertEquals("Visit Confirmed!", text(r, R.id.visitconfirmed));
	}

	@Test
	public void aClaimFartherThanAKilometreIsRefused() {
		// From the setUp point used in DetailsTest, the claim raises the location alert and starts
		// no Redemption.
		Activity details = details("tok-ann", 40.1164, -88.2434, "PIZZA", "Pizza Palace");
		details.findViewById(R.id.claimbutton).performClick();
		says("Please ensure your Location Services are enabled, and that you are close enough to this business. Then please try again.");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFullLoyaltyCardSaysSo() {
		// Cara's card for Arbor Slice is already full, so a claim is refused at once.
		Activity details = details("tok-cara", 42.2790, -83.7410, "PIZZA", "Arbor Slice");
		details.findViewById(R.id.claimbutton).performClick();
		says("You have already claimed all the loyalty deals for this business.");
	}

	@Test
	public void messagingABusinessReachesTheBackend() {
		Activity details = details("tok-ann", 40.1103, -88.2301, "PIZZA", "Pizza Palace");
		details.findViewById(R.id.msgbutton).performClick();
		Activity m = AppHost.start(next());
		((EditText) m.findViewById(R.id.message)).setText("Open on Sunday?");
		m.findViewById(R.id.sendbutton).performClick();
		AppHost.idleUntil(m::isFinishing);
		assertEquals(List.of("Open on Sunday?"), AppHost.backend.messages());
	}

	@Test
	public void aClaimIsSharedOnFacebookAfterAFacebookSignIn() {
		// A null token leads through the Facebook button on Login.
		Activity details = details(null, 40.1170, -88.2410, "COFFEE", "Bean There");
		strip(details, "Half-price latte").performClick();
		Redemption r = AppHost.start(next());
		confirm(r);
		r.findViewById(R.id.closeredemption).performClick();
		r.findViewById(R.id.sharebutton).performClick();
		// The share button on the confirmed panel starts the share screen; the post's description
		// names the deal and the business.
		Bundle post = share(AppHost.start(next()), "Cheap lattes!");
		assertTrue(post.getString("description"), post.getString("description").startsWith("I just claimed Half-price latte"));
		assertTrue(post.getString("description").contains(" at Bean There on "));
	}

	@Test
	public void messagingSharesTheBusinessOnFacebook() {
		System.setProperty("telrolin.facebook", FACEBOOK_CARA); // the device's Facebook account
		Activity details = details("tok-ann", 40.1103, -88.2301, "PIZZA", "Pizza Palace");
		details.findViewById(R.id.msgbutton).performClick();
		AppHost.start(next()).findViewById(R.id.sharebutton).performClick();
		Bundle post = share(AppHost.start(next()), "Best slices in town");
		assertEquals("Check out the great deals at Pizza Palace", post.getString("description"));
	}

	/**
	 * A signed-in start (token and city saved; a null token signs in with Facebook instead) → Main →
	 * Deals tab → FOOD → the sub-category → the business's details.
	 */
	private Activity details(String token, double lat, double lon, String sub, String name) {
		// City and state are always written. With a null token no Token key is written, and Login
		// is driven through the Facebook button instead.
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putString("city", "Champaign").putString("state", "IL");
		if (token != null)
			editor.putString("Token", token);
		editor.commit();
		// The location is set before Login, so every later screen starts with it.
		AppHost.locate(lat, lon);
		Login login = AppHost.start(Login.class, new Intent());
		if (token == null) {
			System.setProperty("telrolin.facebook", FACEBOOK_CARA);
			login.findViewById(R.id.fbButton).performClick();
		}
		Main main = AppHost.start(next());
		// Kept in the field because resume() pauses and resumes this same activity.
		deals = AppHost.tab(main, "Tab 2");
		Activity cats = deals.getLocalActivityManager().getActivity("category");
		// Both picks happen on the category screen: FOOD first, then the sub-category row from the
		// reloaded list.
		pick(cats, "FOOD");
		pick(cats, sub);
		AppHost.idleUntil(() -> deals.getLocalActivityManager().getActivity("food") != null);
		// Tab 1 of the food screen is the list, where the business is picked by name.
		pick(AppHost.tab(deals.getLocalActivityManager().getActivity("food"), "Tab 1"), name);
		Activity details = deals.getLocalActivityManager().getActivity("details");
		// Loading is done only when the name shows, no alert is up and no dialog is still showing;
		// until then, taps could land on stale views.
		AppHost.idleUntil(() -> name.equals(text(details, R.id.rest_name)) && AppHost.alert() == null
				&& !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		return details;
	}

	private Deals deals;

	/** Redemption closes: the tab's group, and Details in it, resume. */
	private void resume() {
		// The activity thread's Instrumentation pauses and resumes the Deals activity itself, the
		// lifecycle a closing Redemption gives it.
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(deals);
		host.callActivityOnResume(deals);
	}

	/** Redeem, then Yes in the confirm dialog, until the "Confirmed!" panel shows. */
	private static void confirm(Redemption r) {
		r.findViewById(R.id.redeembutton).performClick();
		AppHost.awaitAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> r.findViewById(R.id.redemption).getVisibility() == View.VISIBLE);
	}

	/** Types the message on the Share screen and posts it; returns what reached Facebook with it. */
	private static Bundle share(Activity share, String message) {
		// Posts made before this share are counted so that only newer ones are searched.
		int before = Request.posts().size();
		((EditText) share.findViewById(R.id.sharetext)).setText(message);
		share.findViewById(R.id.sharebutton).performClick();
		// The wait needs both the share screen to finish and a new post carrying the typed
		// message. The first such post is returned, and its description must equal the fbmsg text
		// the share screen showed.
		AppHost.idleUntil(() -> share.isFinishing() && Request.posts().stream().skip(before)
				.anyMatch(p -> message.equals(p.getString("message"))));
		Bundle post = Request.posts().stream().skip(before).filter(p -> message.equals(p.getString("message"))).findFirst().get();
		assertEquals(text(share, R.id.fbmsg), post.getString("description"));
		return post;
	}

	/** Waits for an alert with this message and closes it. */
	private static void says(String message) {
		AlertDialog alert = AppHost.awaitAlert();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.dismiss();
	}

	/** The transparent button over the deal strip with this title. */
	private static View strip(Activity details, String title) {
		// Takes the first TextView in the window with this title, then scans its siblings from its
		// own index onward for the first Button. The title must come before its button in the same
		// parent.
		View t = find(details.getWindow().getDecorView(), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
		ViewGroup strip = (ViewGroup) t.getParent();
		for (int i = strip.indexOfChild(t); i < strip.getChildCount(); i++)
			if (strip.getChildAt(i) instanceof Button)
				return strip.getChildAt(i);
		throw new AssertionError("no strip " + title);
	}

	/** Taps the row showing this text in the screen's list, once it shows. */
	private static void pick(Activity screen, String row) {
		// Waits until the row appears, then clicks the first ListView found in the window, with a
		// null view and p passed as both position and id.
		AppHost.idleUntil(() -> position(screen, row) >= 0);
		int p = position(screen, row);
		((ListView) find(screen.getWindow().getDecorView(), v -> v instanceof ListView)).performItemClick(null, p, p);
	}

	private static int position(Activity screen, String row) {
		// Searches the first ListView found depth first. It returns -1 while there is no list, no
		// adapter or no matching row, which keeps pick waiting.
		ListView list = (ListView) find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(row))
				return i;
		return -1;
	}

	/**
	 * Pre-order depth-first search that returns the first view matching the predicate, starting
	 * with v itself, or null when none matches.
	 */
	private static View find(View v, Predicate<View> match) {
		if (match.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), match);
			if (f != null)
				return f;
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen the app started, once it has. */
	private static Intent next() {
		// Waits until an activity intent is queued, then consumes it; each call takes exactly one
		// intent, in start order.
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
