/*
 * Shows one apartments tab from the items that Apartments.group already loaded, so that group
 * activity must exist first. The items appear in a filterable list or, when none are loaded, as a
 * single message row. With the "nearby" extra set to "true", it first opens a progress dialog and
 * starts a GeoLocation lookup; apartmentNearbyValidate then dismisses that dialog, sorts the items
 * by distance and builds the list. Tapping an apartment opens ApartmentDetails inside the
 * Apartments group, and the analytics session opened in onCreate is closed in onDestroy.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.ApartmentItem;
import com.telrolin.android.helpers.GeoLocation;
import com.telrolin.android.helpers.ImageLoader;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Apartmentlist extends Activity{
	
	ApartmentItem[] items;
	ApartmentItem[] dummyitems;
	MyAdapter mAdapter;
	public static Apartmentlist group;
	ProgressDialog pDialog;
	SharedPreferences info;
	String token, version, device, city, state;

	ListView list;
	Intent locatorService = null;
	String[] stuff;
	boolean nearby = false;
	Bundle b;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apartmentlist);
		
		FlurryAgent.onStartSession(this, "Q8QXBZ8WM77KVKCMZSFR");
		HashMap<String,String > menuMap  = new HashMap<String,String>();
				menuMap.put("Tab", "Apartments");
				FlurryAgent.logEvent("Menu Tab",menuMap);

		group = this;

		info = this.getSharedPreferences("info", MODE_PRIVATE);
		token = info.getString("Token", "none");
		version = info.getString("version", "none");
		device = info.getString("version", "none");
		state = info.getString("state", "none");
		city = info.getString("city", "none");

		// initialize reads the "nearby" string from these extras; the list tabs in ApartmentSearch
		// set it to "false" or "true".
		b=getIntent().getExtras();
		// This is the same array object Apartments holds, so the distance sort below reorders it
		// for that activity as well.
		items = Apartments.group.items;

		if(items==null) {
			emptyList();
		}
		else {
			initialize();
		}
	}

	public void initialize() {

		if(b.getString("nearby").equals("true")){
			// apartmentNearbyValidate dismisses this dialog, so it may only run after this branch
			// has shown it.
			pDialog = ProgressDialog.show(Apartments.group, "Retrieving","Apartments...");
			GeoLocation fetch = new GeoLocation(this,2);
			fetch.execute();
		}

		else
			initializeList();
	}

	public void initializeList() {
		list = (ListView)findViewById(R.id.apartmentlist);
		mAdapter = new MyAdapter(this,R.layout.apartment_item,R.id.apartname,items);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
				details((ApartmentItem) list.getItemAtPosition(position));
			}
		});

		list.setAdapter(mAdapter);

		// The search bar lives in the parent tab activity's layout, so this lookup works only
		// while the list runs as a tab inside ApartmentSearch.
		EditText searchbar = (EditText)getParent().findViewById(R.id.apartmentsearchbar);

		searchbar.setText("");
		searchbar.setHint("Search");
		searchbar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// ArrayAdapter's built-in filter matches each item's toString() text against the
				// typed prefix and republishes the matching rows.
				mAdapter.getFilter().filter(s);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	public void details(ApartmentItem item) {
		Bundle b = new Bundle();
		b.putString("clientid", item.getID());
		Intent intent = new Intent(this,ApartmentDetails.class);
		intent.putExtras(b);
		// The details activity runs in the Apartments group's local activity manager, and
		// replaceView pushes its window onto that group's history so back returns to this list.
		View view = Apartments.group.getLocalActivityManager().startActivity("apartmentdetails",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		Apartments.group.replaceView(view);

	}

	public void apartmentNearbyValidate(double lat, double lon) {
		pDialog.dismiss();
		double miles;
		// A (0, 0) fix counts as no location: after the alert, the list is built in its loaded
		// order with no distances computed.
		if(lat == 0 && lon == 0){

			AlertDialog.Builder alert = new AlertDialog.Builder(Apartments.group);
			alert.setTitle("Hey!");
			alert.setMessage("Please turn on your GPS or Wireless Location to use this feature");
			alert.setPositiveButton("OK",null);
			alert.setCancelable(true);
			alert.create();
			alert.show();
		}
		else{
			ApartmentItem[] temp = new ApartmentItem[items.length];
			double[] result = new double[items.length];

			for(int i=0;i<items.length;i++){
				float[] results = new float[3];
				// distanceBetween writes meters to results[0]; the other slots receive bearings.
				Location.distanceBetween(lat, lon, items[i].getLat(), items[i].getLon(), results);
				// meters to miles
				miles = (results[0]*0.000621371);
				// For example, 1609.34 m gives about 1.00 mile, which getView shows as "1.00 \n
				// MILES".
				items[i].setDistance(miles);

				// move the new item back until the list is sorted by distance
				if(i>0){
					// The prefix items[0..i-1] is already sorted, so walking k down with j one
					// below moves the new item past every farther one, and temp[k] is only the
					// swap slot. Example: distances 3, 5, 1 at i=2 swap 1 with 5, then with 3,
					// giving 1, 3, 5.
					for(int j=i-1,k=i;j>=0;j--,k--){
						if(items[k].getDistance() < items[j].getDistance()){
							temp[k] = items[k];
							items[k] = items[j];
							items[j] = temp[k];
						}
					}
				}
			}
		}
		// Runs on both branches, so the list appears even when no location was found.
		initializeList();
	}

	/**
	 * Used when Apartments has loaded no items; tapping the single row switches Main's tab host to
	 * tab index 1.
	 */
	public void emptyList() {
		list = (ListView)findViewById(R.id.apartmentlist);
		String[] emptyitem = new String[1];
		emptyitem[0] = "There are no apartment deals in your city. Click here to see deals";

		EmptyAdapter emptyadapter = new EmptyAdapter(this,R.layout.emptyitem,R.id.emptytext,emptyitem);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
				Main.main.mTabHost.setCurrentTab(1);
				//Go Back to Deals Tab
			}
		});

		list.setAdapter(emptyadapter);
	}

	public class EmptyAdapter extends ArrayAdapter<String>{

		Typeface font;
		private String[] items;

		public EmptyAdapter(Context context, int resource,
				int textViewResourceId,String[] objects) {
			super(context, resource, textViewResourceId,objects);
			// The font asset is loaded again each time an adapter is constructed.
			font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
		}

		@Override
		public View getView(int position, View convertview,
				ViewGroup parent) {
			View v = super.getView(position, convertview, parent);
			TextView emptytext = (TextView)v.findViewById(R.id.emptytext);
			emptytext.setTypeface(font);
			emptytext.setTextSize(30);
			return v;

		}
	}


	/**
	 * Rows bind ApartmentItem objects; the parent is given R.id.apartname as its text view, and
	 * getView fills every other field by hand.
	 */
	public class MyAdapter extends ArrayAdapter<ApartmentItem> {

		Typeface font;

		private ApartmentItem[] items;
		private int itemPos;

		public MyAdapter(Context context, int resource,	int textViewResourceId, ApartmentItem[] objects) {
			super(context, resource, textViewResourceId, objects);
			this.items = objects;
			font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");

		}

		/**
		 * Storing a new position notifies observers, so the list redraws.
		 */
		public void setItemPos(int pos){
			this.itemPos = pos;
			this.notifyDataSetChanged();
		}
		public int getItemPos(){
			return itemPos;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so the id passed to the click listener equals the row
			// index.
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {

			View v = super.getView(position, convertview, parent);
			TextView name = (TextView)v.findViewById(R.id.apartname);
			TextView specs = (TextView)v.findViewById(R.id.apartspecs);
			TextView address = (TextView)v.findViewById(R.id.apartaddress);
			TextView city = (TextView)v.findViewById(R.id.apartcity);
			TextView distance = (TextView)v.findViewById(R.id.distance_text);
			ImageButton image = (ImageButton)v.findViewById(R.id.aparticon);
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)image.getLayoutParams();
			image.setFocusable(false);
			image.setLayoutParams(imageParams);
			//Loads thumbnail
			ImageLoader img = new ImageLoader(image,10);
			// A new ImageLoader task starts on every getView call, including when a recycled row
			// is reused.
			img.execute(null, getItem(position).getThumb());

			//Regulates Background
			if(getItem(position).getFeatured()){
				v.setBackgroundResource(R.drawable.apartmenthighlighted);
			}
			else{
				v.setBackgroundResource(R.drawable.apartment);
			}

			//regulates textviews
			String distanceText = "";
			// Only a nonzero distance is shown, so 2.5 becomes "2.50 \n MILES" while 0 leaves the
			// field blank.
			if(getItem(position).getDistance()!=0)
				distanceText = String.format("%.2f",getItem(position).getDistance()) + " \n MILES";
			distance.setText(distanceText);
			distance.setTypeface(font);
			distance.setTextSize(12);
			distance.setTextColor(Color.BLACK);

			name.setText(getItem(position).getName());
			name.setTypeface(font);
			name.setTextSize(25);
			name.setTextColor(Color.BLACK);

			specs.setText(getItem(position).getSpecs());
			specs.setTypeface(font);
			specs.setTextColor(Color.BLUE);
			specs.setTextSize(12);

			address.setText(getItem(position).getAddress());
			address.setTypeface(font);
			address.setTextColor(Color.BLACK);
			address.setTextSize(12);

			// City and state are joined as "city, state" in one view.
			city.setText(getItem(position).getCity()+", "+getItem(position).getState());
			city.setTypeface(font);
			city.setTextSize(12);
			city.setTextColor(Color.BLACK);

			return v;
		}
	}

	@Override
	protected void onDestroy()
	{
	       super.onDestroy();
	       // Closes the analytics session opened in onCreate.
	       FlurryAgent.onEndSession(this);
	}
}
