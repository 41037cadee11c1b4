/*
 * Hosts child activities as views in one window and keeps a list of the views shown so back can
 * restore the previous one. onCreate publishes the instance in the static group, so child screens
 * can call newActivity, replaceView and back, then opens the first child named by the "mode"
 * extra. newActivity starts a child through the local activity manager and shows its decor view;
 * back removes the top view, and with none left it finishes Main.
 */
package com.telrolin.android.activities;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class Deals extends ActivityGroup {

	public static Deals group;
	View rootView;
	/**
	 * Views in display order; the last entry is the one on screen.
	 */
	private ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();

		group = this;
		// The launching intent must carry extras, or this line throws. "Push" opens Featured with
		// the push_client value passed along.
		if (getIntent().getExtras().containsKey("mode")) {
			if (getIntent().getExtras().getString("mode")
					.equals("Apartments")) {
				Intent intent = new Intent(Deals.this, ApartmentSearch.class);
				newActivity("apartments", intent);
			}
			if (getIntent().getExtras().getString("mode").equals("Featured")) {
				Intent intent = new Intent(Deals.this, Featured.class);
				newActivity("featured", intent);
			}
			if (getIntent().getExtras().getString("mode").equals("Push")) {
				String push_client = getIntent().getExtras().getString("push_client");
				Intent intent = new Intent(Deals.this, Featured.class);
				Bundle b = new Bundle();
				b.putString("push_client", push_client);
				intent.putExtras(b);
				newActivity("featured", intent);
			}
			if (getIntent().getExtras().getString("mode")
					.equals("Categories")) {
				Intent intent = new Intent(Deals.this,
						Categories.class);
				newActivity("category", intent);

			}

		}

	}
	
	public void newActivity(String id, Intent intent){
		View view = getLocalActivityManager().startActivity(id,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
	}

	protected void onResume() {
		super.onResume();
	}

	public void replaceView(View v) {
		// A root view saved by back becomes the bottom entry again before the new view is added.
		if (history.size() == 0 && rootView != null) {
			history.add(rootView);
			rootView = null;
		}
		history.add(v);
		setContentView(v);
	}

	public View getTopActivity() {
		return history.size() > 0 ? history.get(history.size() - 1) : null;
	}

	public int getHistorySize() {
		return history.size();
	}

	public void back() {
		try {
			if (history.size() > 0) {
				// With one entry, it is saved as rootView and removed; get(-1) then throws and the
				// catch swallows it, so that view stays on screen until replaceView puts it back
				// in history.
				if (history.size() == 1)
					rootView = history.get(0);
	
				history.remove(history.size() - 1);
				setContentView(history.get(history.size() - 1));
			} else {
				Main.main.finish();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		try {
			group.back();
			// Also destroys any child started under the id "details"; failures are ignored.
			group.getLocalActivityManager().destroyActivity("details", true);
		} catch (Exception e) {

		}

	}
}
