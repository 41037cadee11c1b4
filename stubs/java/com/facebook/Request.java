// Stand-in for the Facebook SDK's Request (Graph API calls), used because the real SDK can't sign in
// or reach Facebook here. It answers for the account in the JVM system property telrolin.facebook,
// "id,email,first,last": GET "me" gives that user; POST "me/feed" logs the post (tag "Facebook"),
// keeps it for posts() and gives a new post id. With no account, or no open session, every request
// gets an error.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

	private static final List<Bundle> posts = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				if (callback != null)
					callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	public final RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	/** The bundles posted to "me/feed" so far, oldest first. */
	public static List<Bundle> posts() {
		synchronized (posts) {
			return new ArrayList<Bundle>(posts);
		}
	}

	Response answer() {
		String account = System.getProperty("telrolin.facebook");
		String[] user = account == null ? new String[0] : account.split(",", -1);
		if (user.length != 4)
			return error("No Facebook account is signed in");
		if (session == null || !session.isOpened())
			return error("The session is not open");
		try {
			JSONObject reply = new JSONObject();
			if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
				reply.put("id", user[0]);
				reply.put("email", user[1]);
				reply.put("first_name", user[2]);
				reply.put("last_name", user[3]);
				reply.put("name", user[2] + " " + user[3]);
			} else if ("me/feed".equals(graphPath) && httpMethod == HttpMethod.POST) {
				String id;
				synchronized (posts) {
					posts.add(parameters);
					id = user[0] + "_" + posts.size();
				}
				Log.i("Facebook", "post " + id + " by " + user[0] + ": " + parameters);
				reply.put("id", id);
			} else {
				return error("Unsupported request: " + httpMethod + " " + graphPath);
			}
			return new Response(new GraphObject(reply), null);
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
