/*
 * Robolectric tests of the app's C2DM push handling and of the PushDetails screen. setUp saves a
 * token, city and state in the info preferences so that screens start signed in. openPush
 * broadcasts a RECEIVE intent and takes the first posted notification. It then renders the
 * notification's view to check the body, fires its content intent, starts the resulting Main and
 * switches to Tab 1, where the message shows in a dialog. Tests check the registration request and
 * its storage, the dialog's buttons, and the business PushDetails loads for a client id.
 */
package com.telrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrolin.android.activities.FeaturedDeals;
import com.telrolin.android.activities.Main;
import com.telrolin.android.activities.PushDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push and PushDetails: the push service's broadcasts are sent as it would send them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.backend.reset();
		// The same three keys that the sign-in path of the other tests writes to the info
		// preferences.
		app.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("Token", "tok-ann")
				.putString("city", "Champaign").putString("state", "IL").commit();
	}

	/** Sends a push message, taps its notification, and returns Featured's dialog in Main. */
	private AlertDialog openPush(String clientid) throws Exception {
		// Carries the extras a push message holds: the client id the dialog leads to, the title
		// and the message body.
		AppHost.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("clientid", clientid)
				.putExtra("title", "Hot deal").putExtra("message", "2 for 1 today"));
		// get(0) assumes this is the only notification posted in the test.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// contentView is a RemoteViews. apply() inflates it under a throwaway FrameLayout so that
		// the body text can be read.
		View body = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("2 for 1 today", ((TextView) body.findViewById(R.id.notification_body)).getText().toString());
		// Sending the PendingIntent queues the activity it wraps, which the next line starts as
		// Main.
		n.contentIntent.send();
		Main main = AppHost.start(shadowOf(app).getNextStartedActivity());
		AppHost.tab(main, "Tab 1");
		AlertDialog d = AppHost.awaitAlert();
		assertEquals("2 for 1 today", shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void registrationIsRequestedAtStartStoredAndSentByFeatured() {
		Login login = AppHost.start(Login.class, new Intent());
		// Starting Login queues a REGISTER service intent for the gsf package, carrying a
		// PendingIntent under app and the sender id.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		assertEquals("PUSH_SENDER_ID", register.getStringExtra("sender"));

		// Hands the app a registration id as the push service would. Opening Tab 1 of Main then
		// sends it, and the wait ends once the backend lists it.
		AppHost.broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		Main main = AppHost.start(shadowOf(login).getNextStartedActivity());
		AppHost.tab(main, "Tab 1");
		AppHost.idleUntil(() -> AppHost.backend.pushRegistrations().contains("reg-42"));

		// A second Login start, after the id is stored, must not queue another registration
		// request.
		AppHost.start(Login.class, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messageOpensFeaturedDialogAndGoesToThatClientsDeals() throws Exception {
		AlertDialog d = openPush("il101");
		assertEquals("Hot deal", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work after the click, before the featured details are
		// looked up in the group.
		shadowOf(Looper.getMainLooper()).idle();
		Activity details = FeaturedDeals.group.getLocalActivityManager().getActivity("featureddetails");
		AppHost.idleUntil(() -> "Pizza Palace".equals(((TextView) details.findViewById(R.id.rest_name)).getText().toString()));
	}

	@Test
	public void corpMessageOffersOnlyClose() throws Exception {
		// For the CORP client id the dialog hides the positive button and leaves only a negative
		// button labelled Close.
		AlertDialog d = openPush("CORP");
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals("Close", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void pushDetailsShowsTheBusinessOnItsOwnScreen() {
		PushDetails p = AppHost.start(PushDetails.class, new Intent(app, PushDetails.class).putExtra("clientid", "il102"));
		AppHost.idleUntil(() -> "Bean There".equals(((TextView) p.findViewById(R.id.rest_name)).getText().toString()));
	}

	@Test
	public void pushDetailsOfAnUnknownClientSaysSo() {
		PushDetails p = AppHost.start(PushDetails.class, new Intent(app, PushDetails.class).putExtra("clientid", "xx999"));
		assertEquals("Bad Data or Data does not exist", shadowOf(AppHost.awaitAlert()).getMessage().toString());
		AppHost.alert().dismiss();
		p.findViewById(R.id.vidbutton).performClick();
		assertEquals("No videos are available for this business", shadowOf(AppHost.awaitAlert()).getMessage().toString());
	}
}
