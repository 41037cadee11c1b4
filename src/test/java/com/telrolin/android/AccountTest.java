/*
 * Drives sign-in, registration, phone confirmation, terms, city choice and settings end to end
 * under Robolectric. Each test checks the intents a screen starts, the alerts it shows and what
 * lands in the "info" preferences. Each test launches Login through AppHost and moves from screen
 * to screen by taking the next started intent and starting it with AppHost.start. Server replies
 * arrive asynchronously, so every check on a later screen or alert first waits through await.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolin.android.activities.*;
import com.telrolin.android.helpers.PageScroller;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The account screens from Login to Settings, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private SharedPreferences info;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.backend.reset();
		// This is the preferences file Login opens as "info" in private mode, so the asserts read
		// exactly what the screens stored.
		info = RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// The Facebook tests set this property to pick the account that sign-in returns; clearing
		// it keeps one test's account out of the next.
		System.clearProperty("telrolin.facebook");
	}

	// ---- helpers -------------------------------------------------------------------------------

	private static Login launch() {
		return AppHost.launch();
	}

	/**
	 * Turns idleUntil's timeout into a failure that names the alert on screen, so a stalled flow
	 * reports the dialog, such as a connection error, that halted it.
	 */
	private static void await(BooleanSupplier condition) {
		try {
			AppHost.idleUntil(condition);
		} catch (AssertionError e) {
			AlertDialog a = AppHost.alert();
			fail("timed out; alert showing: " + (a == null ? "none" : shadowOf(a).getMessage()));
		}
	}

	/** The next activity the screen starts, once the app has started it. */
	private static Intent started(Activity a) {
		// peek leaves the intent queued, so the get below returns that same one; each call
		// consumes one started activity.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for a showing alert whose message holds text. */
	private static AlertDialog alert(String text) {
		// Matching on text matters because a ProgressDialog is also an AlertDialog, so "Logging
		// in..." could otherwise satisfy the wait; String.valueOf keeps a null message from
		// throwing.
		await(() -> AppHost.alert() != null && String.valueOf(shadowOf(AppHost.alert()).getMessage()).contains(text));
		return AppHost.alert();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick runs the listener set in onCreate at once; only the server reply it
		// triggers needs waiting for.
		a.findViewById(id).performClick();
	}

	/** Login launched, the e-mail and password typed and sent. */
	private static Login logIn(String email, String pwd) {
		Login login = launch();
		type(login, R.id.email, email);
		type(login, R.id.password, pwd);
		click(login, R.id.loginbutton);
		return login;
	}

	private static Intent signIn(String email, String pwd) {
		return started(logIn(email, pwd));
	}

	private static void pick(ListView list, int pos) {
		// The adapter builds the row view and pos serves as both position and id, which fires the
		// list's item listener as a tap would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Ann signed in with Champaign chosen: Main as the app opens it. */
	private Main mainAsAnn() {
		// Ann has no pending terms, so her sign-in goes straight from Login to the city list; row
		// 0 is Champaign.
		Cities cities = AppHost.start(signIn("ann@example.com", "ann123"));
		pick((ListView) cities.findViewById(R.id.citylist), 0);
		click(cities, R.id.goButton);
		return AppHost.start(started(cities));
	}

	private static Settings settingsFromMenu(Main main) {
		// The menu callbacks are called directly with Robolectric's fake menu and item, reaching
		// Settings without any visible menu.
		main.onCreateOptionsMenu(new RoboMenu(main));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		return AppHost.start(started(main));
	}

	/** Login's Register form filled in and sent. */
	private static NewUser newUser(String email, String pwd, String confirm, String phone) {
		Login login = launch();
		click(login, R.id.newuser);
		NewUser form = AppHost.start(started(login));
		type(form, R.id.firstname, "Dee");
		type(form, R.id.lastname, "Moss");
		type(form, R.id.email, email);
		type(form, R.id.password, pwd);
		type(form, R.id.confirm, confirm);
		type(form, R.id.phone, phone);
		click(form, R.id.register);
		return form;
	}

	// ---- sign in --------------------------------------------------------------------------------

	@Test
	public void signInSavesTokenAndListsCities() {
		// signedIn stores Login 0 for an e-mail account; with no terms and no city saved, Login
		// asks for cities, and cityValidate passes row 0 as cities and row 1 as states.
		Intent cities = signIn("ann@example.com", "ann123");
		assertNotEquals("none", info.getString("Token", "none"));
		assertEquals(0, info.getInt("Login", -1));
		assertEquals(Cities.class.getName(), cities.getComponent().getClassName());
		assertArrayEquals(new String[] {"Champaign", "Ann Arbor", "Austin"}, cities.getStringArrayExtra("cities"));
		assertArrayEquals(new String[] {"IL", "MI", "TX"}, cities.getStringArrayExtra("states"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		// An Error reply other than 908 reaches signinValidate's last branch, which shows
		// result[0][2] and stores no Token, so nothing starts.
		Login login = logIn("ann@example.com", "nope");
		alert("Wrong e-mail or password.");
		assertFalse(info.contains("Token"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signedInUserWithCityOpensMain() {
		// With a Token and a city saved, onCreate starts Main without any request, so the intent
		// is already queued and needs no waiting.
		info.edit().putString("Token", "tok-ann").putString("city", "Champaign").putString("state", "IL").commit();
		assertEquals(Main.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- password reset -------------------------------------------------------------------------

	private static void sendReset(String email) {
		// forgotPassword's dialog uses a bare EditText as its view; Send issues the reset request,
		// and resetValidate shows the reply under the title "Password Reset".
		AlertDialog ask = alert("Enter your e-mail address:");
		((EditText) shadowOf(ask).getView()).setText(email);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void forgotPasswordSendsReset() {
		Login login = launch();
		click(login, R.id.forgotpass);
		sendReset("ann@example.com");
		assertEquals("Password Reset", shadowOf(alert("Instructions to reset your password were sent to ann@example.com.")).getTitle());
	}

	@Test
	public void changePasswordFromSettingsReachesResetAndShowsUnknownEmail() {
		// Settings sends "changepass" to Login, whose onCreate opens the reset dialog at once; an
		// unknown address still gets the server's message.
		Settings settings = settingsFromMenu(mainAsAnn());
		click(settings, R.id.changepass);
		AppHost.start(started(settings));
		sendReset("who@example.com");
		alert("No account uses that e-mail address.");
	}

	// ---- register, why phone --------------------------------------------------------------------

	@Test
	public void registerOpensConfirmationWithPhone() {
		// The phone reaches Confirmation as digits only, and the backend holds a code under those
		// digits; logintype 0 marks an e-mail account.
		Intent next = started(newUser("dee@example.com", "pw1", "pw1", "(217) 555-0199"));
		assertEquals(Confirmation.class.getName(), next.getComponent().getClassName());
		assertEquals("2175550199", next.getStringExtra("phone"));
		assertEquals(0, next.getIntExtra("logintype", -1));
		assertNotEquals("none", info.getString("Token", "none"));
		assertNotNull(AppHost.backend.code("2175550199"));
	}

	@Test
	public void mismatchedPasswordsAreNotSent() {
		// A mismatch is caught before any request is sent, so no code exists for the number.
		NewUser form = newUser("dee@example.com", "pw1", "pw2", "2175550199");
		alert("Passwords do not match");
		assertNull(shadowOf(form).getNextStartedActivity());
		assertNull(AppHost.backend.code("2175550199"));
	}

	@Test
	public void takenEmailShowsServerMessage() {
		newUser("ann@example.com", "pw1", "pw1", "2175550199");
		alert("This e-mail address is already in use.");
	}

	@Test
	public void whyPhoneButtonOpensWhyPhone() {
		Login login = launch();
		click(login, R.id.newuser);
		NewUser form = AppHost.start(started(login));
		click(form, R.id.whyphone);
		Activity why = AppHost.start(started(form));
		ArrayList<View> found = new ArrayList<>();
		// Exactly one view with the heading text proves WhyPhone laid out its page.
		why.getWindow().getDecorView().findViewsWithText(found, "Why your phone number?", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(why instanceof WhyPhone && found.size() == 1);
	}

	// ---- confirm the phone ----------------------------------------------------------------------

	@Test
	public void confirmingThePhoneSignsIn() {
		Intent opened = started(newUser("dee@example.com", "pw1", "pw1", "2175550199"));
		String registeredToken = info.getString("Token", null);
		Confirmation conf = AppHost.start(opened);
		// Confirmation sends a code as it opens and stores the fresh Token from the reply; the
		// first wait is for that Token, and "send again" must yield both a new Token and a new
		// code.
		await(() -> !registeredToken.equals(info.getString("Token", null)));
		String firstCode = AppHost.backend.code("2175550199"), tokenBeforeResend = info.getString("Token", null);
		click(conf, R.id.sendagain);
		await(() -> !tokenBeforeResend.equals(info.getString("Token", null)));
		assertNotEquals(firstCode, AppHost.backend.code("2175550199"));
		type(conf, R.id.codetext, AppHost.backend.code("2175550199"));
		click(conf, R.id.activatebutton);
		// Activating returns to Login with activate "true", which runs signedIn; Dee's terms
		// dialog shows that the sign-in went through, and the used code then reads as empty.
		Intent back = started(conf);
		assertEquals("true", back.getStringExtra("activate"));
		AppHost.start(back);
		alert("One redemption per business every 24 hours.");
		assertEquals("", AppHost.backend.code("2175550199"));
	}

	@Test
	public void wrongCodeShowsServerMessage() {
		Confirmation conf = AppHost.start(started(newUser("dee@example.com", "pw1", "pw1", "2175550199")));
		type(conf, R.id.codetext, "000000x");
		click(conf, R.id.activatebutton);
		alert("The confirmation code is wrong.");
		// On a wrong code, Confirmation stays put and only the server's message appears.
		assertNull(shadowOf(conf).getNextStartedActivity());
	}

	// ---- Facebook -------------------------------------------------------------------------------

	@Test
	public void facebookKnownAccountSignsIn() {
		// The property gives id, e-mail, first and last name; the server knows this id, so
		// signinValidate succeeds with mode 1 and stores Login 1.
		System.setProperty("telrolin.facebook", "100001,cara@example.com,Cara,Diaz");
		Login login = launch();
		click(login, R.id.fbButton);
		assertEquals(Cities.class.getName(), started(login).getComponent().getClassName());
		assertEquals(1, info.getInt("Login", -1));
		assertNotEquals("none", info.getString("Token", "none"));
	}

	@Test
	public void facebookUnknownAccountRegistersByPhone() {
		// The server does not know this id and answers 404, so Login opens NewUser with the fb
		// extras.
		System.setProperty("telrolin.facebook", "200002,eve@example.com,Eve,Park");
		Login login = launch();
		click(login, R.id.fbButton);
		Intent reg = started(login);
		assertEquals("true", reg.getStringExtra("fb"));
		assertEquals("Eve", reg.getStringExtra("fname"));
		assertEquals("Park", reg.getStringExtra("lname"));
		assertEquals("eve@example.com", reg.getStringExtra("email"));
		NewUser form = AppHost.start(reg);
		// NewUser hides the e-mail field because Facebook supplied the address; only the phone is
		// typed, and Confirmation gets logintype 1.
		assertEquals(View.INVISIBLE, form.findViewById(R.id.email).getVisibility());
		type(form, R.id.phone, "217-555-0177");
		click(form, R.id.register);
		Intent conf = started(form);
		assertEquals(Confirmation.class.getName(), conf.getComponent().getClassName());
		assertEquals(1, conf.getIntExtra("logintype", -1));
		assertNotNull(AppHost.backend.code("2175550177"));
	}

	// ---- terms ----------------------------------------------------------------------------------

	@Test
	public void termsShownAndAcceptedOnce() {
		// Bob has terms pending, so showTerms shows a dialog that cannot be cancelled, and nothing
		// starts until Accept.
		Login login = logIn("bob@example.com", "bob123");
		AlertDialog terms = alert("One redemption per business every 24 hours.");
		assertEquals("Terms", shadowOf(terms).getTitle());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Accept sends accept_terms and calls afterTerms without waiting for any reply, so Cities
		// follows at once.
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Cities.class.getName(), started(login).getComponent().getClassName());
		// Accepted once: the next sign-in goes straight on.
		assertEquals(Cities.class.getName(), signIn("bob@example.com", "bob123").getComponent().getClassName());
		// On the second sign-in the Token is saved but no city is, so launch also asks for cities;
		// no alert is showing, which means no second terms dialog appeared.
		assertNull(AppHost.alert());
	}

	// ---- city choice ----------------------------------------------------------------------------

	@Test
	public void chosenCityIsSavedAndOpensMain() {
		Cities cities = AppHost.start(signIn("ann@example.com", "ann123"));
		// Row 1 is Ann Arbor; its state comes from the same index, and the city is stored
		// form-encoded with the space as '+'.
		pick((ListView) cities.findViewById(R.id.citylist), 1);
		click(cities, R.id.goButton);
		assertEquals(Main.class.getName(), started(cities).getComponent().getClassName());
		assertEquals("Ann+Arbor", info.getString("city", null));
		assertEquals("MI", info.getString("state", null));
	}

	@Test
	public void goWithoutChoiceAsksForCity() {
		Cities cities = AppHost.start(signIn("ann@example.com", "ann123"));
		// Go without a picked row shows a prompt and stores nothing.
		click(cities, R.id.goButton);
		alert("Please choose a city");
		assertNull(shadowOf(cities).getNextStartedActivity());
		assertFalse(info.contains("city"));
	}

	// ---- help tour ------------------------------------------------------------------------------

	@Test
	public void registeringWithoutPhoneTakesTheTourThenTermsAndCities() {
		// An empty phone sends registration to Help instead of Confirmation; the scroller's first
		// child holds the four tour pages.
		Help help = AppHost.start(started(newUser("dee@example.com", "pw1", "pw1", "")));
		alert("Here's a quick tour of the app.");
		assertNotEquals("none", info.getString("Token", "none"));
		PageScroller pages = (PageScroller) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, ((ViewGroup) pages.getChildAt(0)).getChildCount());
		// Back finishes Help and returns to Login with activate "true", which runs signedIn, so
		// the terms come before the cities just as after confirming a phone.
		help.onBackPressed();
		Intent back = started(help);
		assertEquals(Login.class.getName(), back.getComponent().getClassName());
		assertEquals("true", back.getStringExtra("activate"));
		assertTrue(help.isFinishing());
		Login login = AppHost.start(back);
		alert("One redemption per business every 24 hours.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Cities.class.getName(), started(login).getComponent().getClassName());
	}

	// ---- settings -------------------------------------------------------------------------------

	@Test
	public void settingsChangeCityKeepsUserSignedIn() {
		Main main = mainAsAnn();
		String token = info.getString("Token", null);
		Settings settings = settingsFromMenu(main);
		click(settings, R.id.changecity);
		// The Login intent comes from main's queue rather than settings', because Main performs
		// the change; the city is dropped but the Token stays, so Login goes straight to cities.
		Intent login = started(main);
		assertFalse(info.contains("city"));
		assertEquals(token, info.getString("Token", null));
		assertEquals(Cities.class.getName(), started(AppHost.start(login)).getComponent().getClassName());
	}

	@Test
	public void settingsButtonOnATabLogsOut() {
		Main main = mainAsAnn();
		// The settings button on a tab reaches the same Settings screen through Main.
		Loyalty loyalty = AppHost.tab(main, "Tab 3");
		click(loyalty, R.id.settingsbtn);
		Settings settings = AppHost.start(started(main));
		click(settings, R.id.logout);
		// After logout neither Token nor city is stored, so Login's onCreate takes no branch: the
		// form stays visible and nothing starts.
		Login login = AppHost.start(started(main));
		assertFalse(info.contains("Token"));
		assertFalse(info.contains("city"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginbutton).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void settingsAboutContactAndClose() {
		Settings settings = settingsFromMenu(mainAsAnn());
		click(settings, R.id.about);
		assertEquals("About Us", shadowOf(alert("college students")).getTitle());
		click(settings, R.id.contact);
		// Contact opens a chooser wrapping an ACTION_SEND intent with a single recipient.
		Intent chooser = started(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		// Close finishes Settings rather than starting another screen.
		click(settings, R.id.closebutton);
		assertTrue(settings.isFinishing());
	}
}
