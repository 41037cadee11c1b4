package com.telrolin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.telrolin.android.activities.Main;
import com.telrolin.backend.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android host's part that Robolectric leaves out, for the tests and the start example: the
 * backend replacement the app is pointed at, activity groups and tabs built as the real host does,
 * the device's location, and the main looper run until the app's reply has arrived.
 */
public final class AppHost {

	/** One backend for the JVM: WebServices reads its address once. */
	public static final Backend backend = startBackend();

	private AppHost() {}

	private static Backend startBackend() {
		try {
			Backend b = Backend.start();
			System.setProperty("telrolin.csurl", b.url());
			return b;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Before each run: SDK 35's LocalActivityManager needs the sandbox-context flag off. */
	public static void prepare() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Starts an activity as the launcher or another screen would, resumed and visible. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Launches the app as the device's launcher does. */
	public static <T extends Activity> T launch() {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telrolin.android"));
	}

	/** A signed-in start: the prefs sign-in leaves, then the launcher, which goes on to Main. */
	public static Main signedIn(String token, String city, String state) {
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("Token", token)
				.putString("city", city).putString("state", state).commit();
		Activity login = launch();
		return start(shadowOf(login).getNextStartedActivity());
	}

	/** Starts the activity of a started intent (e.g. getNextStartedActivity()). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent started) {
		try {
			return start((Class<T>) Class.forName(started.getComponent().getClassName()), started);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds the activity of a tab, which the shadowed TabHost only records, with its parent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(Activity parent, String tag) {
		TabHost host = (TabHost) parent.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		try {
			org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(
					(Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			shadowOf(c.get()).setParent(parent);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's last known fix, as GPS and network report it. */
	public static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	/**
	 * One location for the whole device, as a real one has: Robolectric keeps a LocationManager per
	 * context, and the screens an activity group starts have their own context, so they would see
	 * no fix. Use with @Config(shadows = AppHost.DeviceLocation.class).
	 */
	@Implements(LocationManager.class)
	public static class DeviceLocation extends ShadowLocationManager {
		@Implementation
		protected Location getLastKnownLocation(String provider) {
			LocationManager device = (LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			Location own = super.getLastKnownLocation(provider);
			return own != null || shadowOf(device) == this ? own : device.getLastKnownLocation(provider);
		}
	}

	/** Runs the main looper until the condition holds (replies come from real threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The newest alert dialog that is showing, progress dialogs left out; null if none. */
	public static AlertDialog alert() {
		for (int i = ShadowAlertDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Object d = ShadowAlertDialog.getShownDialogs().get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && ((AlertDialog) d).isShowing())
				return (AlertDialog) d;
		}
		return null;
	}

	/** Waits for an alert dialog to show and returns it. */
	public static AlertDialog awaitAlert() {
		idleUntil(() -> alert() != null);
		return alert();
	}

	/**
	 * Delivers a broadcast to the receivers the manifest declares for it, as the system does
	 * (Robolectric registers none from the manifest in the .ap_), then runs the main looper.
	 */
	public static void broadcast(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
