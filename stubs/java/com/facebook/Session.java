// Stand-in for the Facebook SDK's Session, used because the real SDK can't sign in or reach Facebook here.
// Opening shows no Facebook screen: the session opens at once and calls its status callbacks.
// Who is signed in is decided by Request (the telrolin.facebook system property).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		activeSession = session;
		if (callback != null)
			session.addCallback(callback);
		session.open();
		return session;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	/** Opens at once, or reports OPENED again when already open, to the callbacks added since. */
	public final void openForPublish(OpenRequest openRequest) {
		open();
	}

	/** No login screen is ever started, so there is no result to take. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void open() {
		state = SessionState.OPENED;
		List<StatusCallback> waiting = new ArrayList<StatusCallback>(callbacks);
		callbacks.clear();
		for (StatusCallback callback : waiting)
			callback.call(this, state, null);
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		public OpenRequest(Activity activity) {
		}

		/** The stand-in grants every permission, so the list is not kept. */
		public final OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}
}
