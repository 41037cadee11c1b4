/*
 * Runs a drill-down list of deal categories inside the Deals activity group. It reads the token,
 * version, device, state and city from the "info" preferences and asks WebServices for the
 * top-level categories, either by coordinates or by state and city. A tapped row either goes down
 * into its subcategories, pushing the current request path onto a stack, or fetches that
 * category's deals; back pops one level. catValidate and foodValidate handle the returned string
 * tables: they dismiss the shared progress dialog, turn error rows into alerts, and set reload so
 * the next latlongCats knows whether to refetch. Dialogs and child screens all go through the
 * static Deals.group.
 */
package com.telrolin.android.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.android.R;
import com.telrolin.android.helpers.GeoLocation;
import com.telrolin.android.helpers.WebServices;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Stack;

public class Categories extends ActivityGroup  {

	public static Categories group;
	ProgressDialog pDialog;
	/**
	 * currentCat is the URL-encoded name of the last tapped category, sent as the deal query and
	 * used as the Food title; prevCat is the last category entered; append is the path suffix that
	 * nextList builds for latlongDeals.
	 */
	String currentCat, prevCat = "", token, state, city, version, device, append;
	/**
	 * Request paths of the levels above the one shown, most recent on top.
	 */
	Stack<String> prevStrings = new Stack<String>();

	ListView list;
	MyAdapter mAdapter;
	/**
	 * reload true makes the next latlongCats restart from the top level; geo records that the top
	 * list came by coordinates, so deeper levels use the same endpoint.
	 */
	boolean reload, geo = false;
	/**
	 * Depth of the list shown, 1 at the top. prevStrings always holds depth - 1 paths.
	 */
	int depth = 1;

	SharedPreferences info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Log.d("FLURRY" , "Flurry Session Start");
		
		// Cities writes these keys, with the city URL-encoded; a missing key gives "none", which
		// then goes into request paths unchanged.
		info = getSharedPreferences("info", MODE_PRIVATE);

		token = info.getString("Token", "none");
		version = info.getString("Version", "none");
		device = info.getString("Device", "none");
		state = info.getString("state", "none");
		city = info.getString("city", "none");

		// Ensures the first latlongCats after creation performs a fetch.
		reload = true;

		Typeface titlefont = Typeface.createFromAsset(getAssets(), "fonts/LubalinGraphStd Demi.otf");
		TextView title = (TextView) findViewById(R.id.categorytitle);
		title.setText("Category");
		title.setTypeface(titlefont);
		title.setTextSize(30);
		title.setTextColor(Color.WHITE);

		ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Main.main.helpActivity();
			}

		});

		ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Main.main.settingsActivity();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Get category list based on current location
		try {
			// The progress dialog belongs to Deals.group and stays up until a handler dismisses
			// it. Exceptions are swallowed, so if the lookup fails to start, no dialog is shown.
			GeoLocation call = new GeoLocation(Categories.this, 7);
		    call.execute();
		    pDialog = ProgressDialog.show(Deals.group, "Retrieving",
			"Category list...");
			pDialog.setCancelable(true);
		} catch (Exception e) {
		}
	}

	public void latlongCats(double lat, double lon, String result) {
		Log.d("Categories", "LAT :" + lat + "   LON: " + lon);
		// Resetting depth and prevStrings together keeps the stack at depth - 1 entries. When
		// reload is false the previous list is still on screen, so only the dialog from onResume
		// is closed.
		if (reload) {
			depth = 1;
			prevStrings = new Stack<String>();
			WebServices call = new WebServices(WebServices.CATEGORIES, token, version, device);
			// Null result uses coordinates, e.g. lat 40.5, lon -74.25 gives "40.5/-74.25";
			// otherwise state "NY" and city "New+York" give "NY/New+York". geo is left unchanged
			// in that case.
			if(result==null){
				geo = true;
				currentString = new StringBuilder().append(lat).append("/")
						.append(lon).toString();
				call.execute("latlongcategories/", Categories.this,
						new StringBuilder().append(lat).append("/").append(lon).toString());
			} else{
				currentString = new StringBuilder().append(state).append("/")
				.append(city).toString();
				call.execute("categories/", Categories.this,
						new StringBuilder().append(state).append("/").append(city).toString());
			}
			reload = false;
		} else if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// The listener is replaced on every call; it opens Favorites inside Deals.group, which
		// adds its view to the group's history.
		Button viewFaves = (Button) findViewById(R.id.viewfavorites);
		viewFaves.setOnClickListener(new OnClickListener() {
			Intent intent;
			@Override
			public void onClick(View v) {
				intent = new Intent(Categories.this, Favorites.class);
				View view = Deals.group.getLocalActivityManager()
						.startActivity("favorites",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				Deals.group.replaceView(view);
				
			}

		});
	}

	/**
	 * The name is URL-encoded before it goes into the path and the title, e.g. "Food & Drink"
	 * becomes "Food+%26+Drink". hasSubcategories true loads subcategories; false loads deals.
	 */
	public void nextList(String category, int pos, boolean hasSubcategories) {
		Bundle b = new Bundle();
		try {
			category = URLEncoder.encode(category, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// keep the unencoded name
		}
		b.putString("category", category);
		currentCat = category;
		b.putInt("flag", 1);
		// The encoder leaves "APARTMENTS" unchanged, so the comparison still matches; it switches
		// the main tab host to index 4 and fetches nothing.
		if (category.equals("APARTMENTS")) {
			Main.main.mTabHost.setCurrentTab(4);

		} else if (hasSubcategories) {
			// Example: from "40.5/-74.25" at depth 1, tapping "Food" pushes "40.5/-74.25", makes
			// the path "40.5/-74.25/Food" and sets depth to 2.
			depth++;
			prevStrings.push(currentString);
			prevCat = category;
			currentString += "/" + category;
			WebServices call = new WebServices(WebServices.CATEGORIES, token, version, device);
			if (geo)
				call.execute("latlongcategories/", Categories.this,
						currentString, token);
			else
				call.execute("categories/", Categories.this, currentString,
						token);
			pDialog = ProgressDialog.show(Deals.group, "Retrieving",
					"Subcategories...");

		} else {
			// Get deals
			append = "";
			// The comparison ignores case. At depth 2 after entering "Food", an "All" row sets
			// append to "/Food". At depth 1 no suffix is added, because prevCat has not been set
			// by a descent.
			if (depth > 1 && category.toLowerCase().equals("all"))
				append = "/" + prevCat;

			pDialog = ProgressDialog
					.show(Deals.group, "Retrieving", "Deals...");
			try {
				// latlongDeals builds the deal request from currentCat, depth and append set
				// above.
				GeoLocation fetch = new GeoLocation(Categories.this, 4);
			    fetch.execute();
			} catch (Exception e) {

			}
		}

	}

	public void prevList() {
		// Example: at depth 3 this drops to 2 and refetches the path popped for level 2; at depth
		// 1 the activity finishes.
		if (depth > 1) {
			depth--;
			WebServices call = new WebServices(WebServices.CATEGORIES, token, version, device);
			currentString = prevStrings.pop();
			if (geo)
				call.execute("latlongcategories/", Categories.this,
						currentString, token);
			else
				call.execute("categories/", Categories.this, currentString,
						token);
			pDialog = ProgressDialog.show(Deals.group, "Retrieving",
					"Previous categories...");
		} else {
			this.finish();
		}
	}

	// Launches subsequent activity for deals within category
	public void foodValidate(String[][] result) {
		pDialog.dismiss();
		Bundle b = new Bundle();
		// Stays true after any error, so the next latlongCats refetches; only a successful result
		// clears it, at the reload = false below, which keeps the list when returning from Food.
		reload = true;
		try {
			if (result != null && result[0][0].equals("Connection error")) {
				pDialog.dismiss();
				AlertDialog alert = new AlertDialog.Builder(Deals.group)
						.create();
				alert.setTitle("Error");
				alert.setMessage(result[0][0]
						+ ". Please check your internet connection.");
				alert.show();
			} else if (result == null || !result[0][0].equals("Error")) {
				for (int i = 0; i < result.length; i++) {
					// Rows are packed as param0 to param(N-1) with itemcount N; 3 rows give
					// param0, param1, param2 and itemcount 3.
					b.putStringArray("param" + i, result[i]);
				}
				reload = false;

				b.putInt("itemcount", result.length);
				Intent intent = new Intent(this, Food.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The title is the encoded form, e.g. "Food+%26+Drink".
				b.putString("title", currentCat);

				intent.putExtras(b);
				Deals.group.newActivity("food", intent);

			} else {
				pDialog.dismiss();
				AlertDialog alert = new AlertDialog.Builder(Deals.group)
						.create();
				alert.setTitle("Sorry");
				alert.setMessage(result[0][2]);
				alert.show();
			}
		} catch (Exception e) {

			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Attention");
			alert.setMessage("There are no items for this category");
			alert.show();
		}

	}

	// Accesses category list
	public void catValidate(String[][] result) {
		reload = true;
		try {
			if (result != null && result[0][0].equals("Connection error")) {
				pDialog.dismiss();
				AlertDialog alert = new AlertDialog.Builder(Deals.group)
						.create();
				alert.setTitle("Error");
				alert.setMessage(result[0][0]
						+ ". Please check your internet connection.");
				alert.show();
			} else if (result != null && result[0][0].equals("Error")) {
				pDialog.dismiss();
				AlertDialog alert = new AlertDialog.Builder(Deals.group)
						.create();
				alert.setTitle("Sorry");
				alert.setMessage(result[0][2]);
				alert.show();
			} else {
				// result[0] holds the row names and result[1] the matching flag strings; a null or
				// short table throws here and goes to the catch.
				reload = false;
				pDialog.dismiss();

				list = (ListView) findViewById(R.id.categorylist);
				mAdapter = new MyAdapter(this, R.layout.city_item,
						R.id.itemview, result[0], result[1]);
				mAdapter.setNotifyOnChange(true);
				list.setAdapter(mAdapter);
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> list, View lv,
							int position, long id) {
						// Rows of a single space are placeholders and do nothing.
						if (!mAdapter.getItem(position).equals(" ")) {
							HashMap<String, String> val = new HashMap<String, String>();
							val.put("Category", mAdapter.getItem(position));
							FlurryAgent.logEvent("Category Listing", val);
							Log.d("FLURRY" , "Cat" + mAdapter.getItem(position));
							// Boolean.valueOf gives true only for "true", ignoring case; any other
							// flag, null included, makes the tap load deals.
							nextList(mAdapter.getItem(position), position,
									Boolean.valueOf(mAdapter.getBoolean(position)));
						}
					}
				});

			}
		} catch (Exception e) {
			pDialog.dismiss();
			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Attention");
			alert.setMessage("There are no items for this category");
			alert.show();
		}

	}

	/**
	 * The current depth is sent. append from nextList is added to the path.
	 */
	public void latlongDeals(double lat, double lon, String result) {
		WebServices call = new WebServices(WebServices.DEALS, token, version, device);
		// Example: currentCat "Food", depth 2, append "" and coordinates 40.5/-74.25 send
		// "40.5/-74.25". With a non-null result the stored state and city are used instead, after
		// a toast.
		if(result==null)
			call.execute("latlongdeals/", Categories.this, currentCat, depth,
					new StringBuilder().append(lat).append("/").append(lon)
							.append(append).toString(), token);
		else {
			Toast.makeText(Deals.group, "GPS or location services not activated. Results may not be accurate.", Toast.LENGTH_LONG).show();
			call.execute("categorydeals/", Categories.this, currentCat, depth,
					new StringBuilder().append(state).append("/").append(city)
							.append(append).toString(), token);
		}
		
		
	}

	/**
	 * Request path of the list shown: "lat/lon" or "state/city", plus "/category" for each level
	 * entered.
	 */
	String currentString = "";

	@Override
	public void onBackPressed() {
		prevList();
	}

	/**
	 * Holds the row names and their subcategory flags as parallel arrays indexed by position.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		private String[] items, bools;
		private int itemPos;
		Typeface font;

		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects, String[] booleans) {
			super(context, resource, textViewResourceId, objects);
			items = objects;
			bools = booleans;
			font = Typeface.createFromAsset(getAssets(),
					"fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
		}

		public void setItemPos(int pos) {
			itemPos = pos;
			notifyDataSetChanged();
		}

		public int getItemPos() {
			return itemPos;
		}

		public String getBoolean(int pos) {
			return bools[pos];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public String getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);
			TextView item = (TextView) v.findViewById(R.id.itemview);
			// Style is reset on every call because convertView may be a reused row that still has
			// the favorites styling.
			item.setBackgroundColor(Color.TRANSPARENT);
			item.setTypeface(font);
			item.setTextSize(40);
			item.setTextColor(Color.BLACK);

			// Only this exact padded text gets the smaller red text and the favorites background.
			if (getItem(position).equals("           View Favorites")) {
				RelativeLayout.LayoutParams format = (RelativeLayout.LayoutParams) item
						.getLayoutParams();
				item.setTextSize(25);
				item.setTextColor(Color.RED);
				item.setLayoutParams(format);
				item.setBackgroundResource(R.drawable.favorites);
			}
			return v;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session that onCreate started.
		FlurryAgent.onEndSession(this);
	}
}
