/*
 * Drives a featured-deals screen that runs as a child of the FeaturedDeals activity group. Each
 * onResume reloads session values from the "info" preferences, sends any stored push token, starts
 * a location request and shows a progress dialog. latlongFeatured issues the featured-deals web
 * call, by coordinates or by the saved state and city. featuredValidate turns a String[][] reply
 * into an error alert, a list of FeaturedItem rows or an empty-list prompt. Dialogs are built on
 * FeaturedDeals.group, and tapping a row opens FeaturedDetails through that group.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.android.R;
import com.telrolin.android.helpers.FeaturedItem;
import com.telrolin.android.helpers.GeoLocation;
import com.telrolin.android.helpers.WebServices;

public class Featured extends Activity {

	/**
	 * Session values cached from the "info" preferences by onResume and passed to each WebServices
	 * call; state and city are also the fallback search keys in latlongFeatured.
	 */
	String token;
	String version;
	String device;
	String state;
	String city;
	
	ProgressDialog pDialog;
	
	MyAdapter mAdapter;
	Main group;
	ListView list;
	
	SharedPreferences info;
	
	ImageButton help;
	ImageButton settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featured);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Get settings
		String versionName = "0";
		// versionName stays "0" if the package lookup fails. In that case the stored Version is
		// left unchanged.
		try
		{
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e){}
		
		info = getSharedPreferences("info", MODE_PRIVATE);
		if(!versionName.equals("0")) info.edit().putString("Version", versionName).commit();
		// Defaults apply when a key was never saved, so a first run without GPS searches by
		// "none/none".
		token = info.getString("Token", "none");
		version = info.getString("Version", "0");
		device = info.getString("Device", "Android");
		state = info.getString("state", "none");
		city = info.getString("city", "none");
		
		// Send the stored push token to the server
		String push_token = info.getString("push_token", "none");
		// "none" is the default read on the line above, so registration is only sent once a push
		// token has been saved.
		if(!push_token.equals("none")) {
			WebServices call = new WebServices(WebServices.PUSHREGISTER, token, version, device);
			call.execute(this, push_token, "android");
		}
			
		// Request the user's location
		try {
			// Any exception while creating or starting the location request is swallowed, and the
			// rest of onResume still runs.
			GeoLocation locationCall = new GeoLocation(this, 5);
			locationCall.execute();
		} catch (Exception e) {}
		
		// The progress dialog is created once and shown again on later resumes, so repeated
		// resumes do not stack dialogs. featuredValidate dismisses it, so this must have run first.
		if(pDialog==null){
			// Cancelable, so the user can close the wait dialog with back before any reply
			// arrives.
			pDialog = ProgressDialog.show(FeaturedDeals.group, "Retrieving" , "Featured Deals");
			pDialog.setCancelable(true);
		} else pDialog.show();
		
		// Help and settings buttons
		help = (ImageButton) findViewById(R.id.helpbtn);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.main.helpActivity();
			}
		});
		
		settings = (ImageButton) findViewById(R.id.settingsbtn);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.main.settingsActivity();
			}
		});
		
		FeaturedDeals.group.getTopActivity();
		
	}


	/**
	 * Treats the first row as a status. If result[0][0] is "Connection error" or "Error", an alert
	 * is shown; anything else is read as deal rows. Code "917" offers the store listing, "306"
	 * logs out after OK, and any other code shows result[0][2] through displayNoResults. Any
	 * exception in this branch lands in the catch, which shows a no-deals alert and calls
	 * emptyList. The title and any push notification are handled after this on every path.
	 */
	public void featuredValidate(String[][] result) {

		pDialog.dismiss();
		
		// Show errors, or fill the list with the featured deals
		try {
			if(result!=null && result[0][0].equals("Connection error")) {
				AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group).create();
				alert.setTitle("Error");
				alert.setMessage(result[0][0] + ". Please check your internet connection.");
				alert.show();
			} 

			else if(result!=null && result[0][0].equals("Error")) {
				if (result[0][1].equals("917")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(FeaturedDeals.group);
					alert.setTitle("Attention");
					alert.setMessage("App is out of date. Please update to the latest version");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.telrolin.android"));
							// A device without a store app has nothing to open the listing.
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {}
						}
					});
					alert.create();
					alert.show();
				}else if (result[0][1].equals("306")) {
					pDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(FeaturedDeals.group);
					alert.setTitle("Attention");
					alert.setMessage(result[0][2] + " Please Log in again.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Main.main.logout();
						}
					});
					alert.create();
					alert.show();
				}else {
					displayNoResults(result);
				}
			}

			// If featured_deals are available for city
			else{	
				// A null result reaches this point and throws NullPointerException inside
				// convertToItems. An empty array throws earlier, at the first status check. Both
				// are caught below.
				FeaturedItem[] items = convertToItems(result);
				list = (ListView) findViewById(R.id.featuredlist);
				mAdapter = new MyAdapter(this, R.layout.food_item, R.id.fooditem, items);
				list.setAdapter(mAdapter);
				// Taps pass the FeaturedItem at that position, which MyAdapter.getItem returns
				// straight from its backing array.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> list, View lv,	int position, long id) {
						redeemItem((FeaturedItem) list.getItemAtPosition(position));
						
					}
				});
			}
		} catch (Exception e) {
			AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group).create();
			alert.setTitle("Attention");
			alert.setMessage("No featured deals found for this city.");
			alert.show();
			emptyList();
		}
		
		// Title color and font
		TextView title = (TextView) findViewById(R.id.featuredtitle);
		Typeface titlefont = Typeface.createFromAsset(getAssets(), "fonts/LubalinGraphStd Demi.otf");
		title.setTypeface(titlefont);
		title.setTextSize(24);
		title.setTextColor(Color.WHITE);
		title.setText("Featured Deals ");
		
		// Show push notification details, if any
		if(getIntent().getExtras() != null) {
			final String[] push_details = getIntent().getExtras().getStringArray("push_details");
			if(push_details[0] != null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(FeaturedDeals.group); 
				alert.setTitle(push_details[1]);
				alert.setMessage(push_details[2]);
				Log.d("PUSH",push_details[1]+"  "+push_details[2]);
				if(push_details[0].equals("CORP")) alert.setNegativeButton("Close", null);
				else {
					alert.setNegativeButton("Close", null);
					alert.setPositiveButton("Go to deals", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle b = new Bundle();
							b.putString("clientid", push_details[0]);
							Intent intent = new Intent(Featured.this, FeaturedDetails.class);
							intent.putExtras(b);
							FeaturedDeals.group.newActivity("featureddetails", intent);
						}
					});
				}
				alert.create();
				alert.show();
				// Shown once: the reply of a later resume finds no push to show.
				getIntent().removeExtra("push_details");
			}
			
		}
		
	}

	/**
	 * Opens FeaturedDetails inside the activity group under the id "featureddetails", the id
	 * FeaturedDeals.onBackPressed destroys when the user backs out.
	 */
	public void redeemItem(FeaturedItem item) {
		Bundle b = new Bundle();
		b.putString("clientid", item.getId());
		Intent intent = new Intent(this, FeaturedDetails.class);
		intent.putExtras(b);
		FeaturedDeals.group.newActivity("featureddetails", intent);
	}
	
	/**
	 * Shows the server's own message from result[0][2], so the first row must have at least three
	 * entries.
	 */
	public void displayNoResults(String[][] msg) {
		pDialog.dismiss();
		AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group).create();
		alert.setTitle("Attention");
		alert.setMessage(msg[0][2]);
		alert.show();
	}
	
	/**
	 * A null result means coordinates were obtained. The path is then "latlongfeatured_deals/"
	 * with "lat/lon", so 40.5 and -74.25 give "40.5/-74.25" through Java's double-to-string
	 * conversion. Otherwise a toast warns the user and "featured_deals/" is called with the saved
	 * "state/city".
	 */
	public void latlongFeatured(double lat, double lon,String result) {
		WebServices call = new WebServices(WebServices.FEATURED, token, version, device);
    	
		// If GPS information was accessed successfully use user latitude and longitude
    	if(result == null) {
    		call.execute("latlongfeatured_deals/",this,lat+"/"+lon);
    	}
 		
 		// If GPS information could not be accessed use state and city
 		else {
 			Toast.makeText(this, "GPS or location services not activated. Results may not be accurate.", Toast.LENGTH_LONG).show();
 			call.execute("featured_deals/", this, state + "/" + city);
 		}
	}
	
	// Called if list is empty
	public void emptyList() {
		list = (ListView) findViewById(R.id.featuredlist);
 		String[] emptyitem = {"There are no featured deals in your city. Click here to see deals"};
 		EmptyAdapter emptyadapter = new EmptyAdapter(this, R.layout.emptyitem, R.id.emptytext, emptyitem);
 		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
				Main.main.mTabHost.setCurrentTab(1);
			}
 			
 		});
 		list.setAdapter(emptyadapter);
	}
	
	/**
	 * Styles the prompt row in a large font. The font field's initializer runs during construction
	 * and reads the outer activity's assets.
	 */
	public class EmptyAdapter extends ArrayAdapter<String> {
		private String[] items;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
			
		public EmptyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView emptytext = (TextView) view.findViewById(R.id.emptytext);
			emptytext.setTypeface(font);
			emptytext.setTextSize(30);
			return view;
		}
	}
	
	/**
	 * Count, item and id come straight from the given array, with each id equal to its position.
	 * getView reuses ArrayAdapter's row view and then restyles it.
	 */
	public class MyAdapter extends ArrayAdapter<FeaturedItem> {
		private FeaturedItem[] items;
		Typeface font;
		private int itemPos;
		
		public MyAdapter(Context context, int resource, int textViewResourceId, FeaturedItem[] objects) {
			super(context, resource, textViewResourceId, objects);
			items = objects;
			font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");
		}
		
		public void setItemPos(int pos) {
			itemPos = pos;
			notifyDataSetChanged();
		}
		
		public int getItemPos() {
			return itemPos;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public FeaturedItem getItem(int position) {
			return items[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView item = (TextView) view.findViewById(R.id.fooditem);
			TextView city = (TextView) view.findViewById(R.id.foodcity);
			TextView dealsAvail = (TextView) view.findViewById(R.id.fooddeals);
			
			// INVISIBLE hides the icon area but keeps its space in the row layout.
			view.findViewById(R.id.iconlayout).setVisibility(View.INVISIBLE);
			
			view.setBackgroundResource(R.drawable.featured_deals_highlighted);
			
			// A new LayoutParams per row replaces the layout's own rules for the deals text. It
			// centres the text horizontally with a top margin of 5 pixels.
			RelativeLayout.LayoutParams dealsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dealsLayout.topMargin = 5;
			dealsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			dealsAvail.setLayoutParams(dealsLayout);
			
			item.setText(items[position].getBusinessName());
			item.setTypeface(font);
			item.setTextSize(30);
			item.setTextColor(Color.BLACK);
			
			city.setText(items[position].getCity() + ", " + items[position].getState());
			city.setTypeface(font);
			city.setTextSize(15);
			city.setTextColor(Color.BLACK);
			
			dealsAvail.setText(items[position].getFeaturedText());
			dealsAvail.setTypeface(font);
			dealsAvail.setTextColor(Color.WHITE);
			dealsAvail.setTextSize(20);
			
			return view;
		}
	}
	
	/**
	 * Maps each row to one FeaturedItem, passing columns 0 to 9 in order, so the output keeps the
	 * input's length and order. A row with fewer than ten entries throws
	 * ArrayIndexOutOfBoundsException, which featuredValidate catches.
	 */
	public FeaturedItem[] convertToItems(String[][] parsedstr) {
		FeaturedItem[] items = new FeaturedItem[parsedstr.length];
		for(int i=0; i<parsedstr.length; i++) {
			items[i] = new FeaturedItem(parsedstr[i][0], parsedstr[i][1], parsedstr[i][2], parsedstr[i][3], 
					parsedstr[i][4], parsedstr[i][5], parsedstr[i][6], parsedstr[i][7], parsedstr[i][8], parsedstr[i][9]);
		}
		
		return items;
	}
	
	/**
	 * Ends only this child activity with finish, rather than stepping back through the group's
	 * history.
	 */
	@Override
	public void onBackPressed() {
		// Close this activity
		 finish();
	 }
}
