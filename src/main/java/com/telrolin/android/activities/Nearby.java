package com.telrolin.android.activities;

import android.app.ActivityGroup;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.FoodItem;
import com.telrolin.android.helpers.GeoLocation;

/**
 * Runs inside Deals.group, so dialogs and child screens use that group as their context. nearby
 * exposes the instance to other classes.
 */
public class Nearby extends ActivityGroup{

	FoodItem[] items;
	
	ListView list;
	MyAdapter mAdapter;
	
	EditText searchbar;
	ProgressDialog pDialog;
	SharedPreferences info;
	String city,state,token;
	
	Intent locatorService;
	
	public static Nearby nearby;
	TextWatcher watcher;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locatorService = null;
		setContentView(R.layout.activity_nearby);
		
		nearby = this; 
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	//Fetch the current location to sort the nearby items
	public void refreshlist (){
		
		// Starts a location lookup. The sorted list is built later in foodNearbyValidate.
		list=(ListView)findViewById(R.id.nearbylist);
	
		//Get information stored in Preferences
		info=this.getSharedPreferences("info", MODE_PRIVATE); 
    	city=info.getString("city", "null");
    	state=info.getString("state", "null");
    	token=info.getString("Token", "none");
    	
    	// Re-read again in foodNearbyValidate, so the callback sees the latest
    	// Food.food.nearbyItems.
    	items=Food.food.nearbyItems;

    	//Show progress while the location is retrieved
    	pDialog = ProgressDialog.show( Deals.group, "Retrieving", "Location data...");

    	// The lookup is created with mode 1.
    	GeoLocation fetch=new GeoLocation(this,1);
		fetch.execute();
	
	}
	
	public void details(FoodItem item) 
	{
 	    Bundle b = new Bundle();
 	    
 	    String clientid = item.getId();
 	    boolean loyalty = item.getLoyalty();
 	    b.putString("clientid", clientid);
 	    b.putBoolean("loyalty", loyalty);
 	    
 	    Intent intent = new Intent(this, Details.class);
 	    intent.putExtras(b);
 	    
 	    // Opens Details inside Deals.group under the id "details", replacing the current view
 	    // instead of starting a new window.
 	    View view = Deals.group.getLocalActivityManager()
			.startActivity("details", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
 	    
 	    Deals.group.replaceView(view);
 	    
	}
	

	//Called back from GeoLocation, sorts items based on distance from current user location
	public void foodNearbyValidate(double lat, double lon){
 		

 	    	//Store the items received 
	    	pDialog.dismiss();
 	    	// Dismissed first, so the dialog closes on both the error and the success path.
 	    	items=Food.food.nearbyItems;

 	     	//No location data if both coordinates are 0
 	    	if(lat==0.0&&lon==0.0){
 		
 	    		//Error dialog to notify user 
			 	AlertDialog.Builder alert = new AlertDialog.Builder(Deals.group);
 			 
 			 	alert.setTitle("Error");
 			 	alert.setMessage("Please turn on your GPS or Wireless Location to use this feature."); 
 			 	
 			 	alert.setPositiveButton("OK", null);		 
 			 	alert.setCancelable(true);
                alert.create();		
            	alert.show();
 	    	}
 	    	else{
 	    		
 	    		for(int i=0; i<this.items.length;i++){
 	    			// results[0] is the distance in metres. 0.000621371 is miles per metre:
 	    			// 1609.34 m gives 1.00 mile.
 	    			float[] results=new float[3];
					//Compare the users location and vendor location to get distance
 	    			Location.distanceBetween(lat, lon, this.items[i].getLat(), this.items[i].getLon(), results);
					//Calculate Miles by multiplying by 0.000621371
					this.items[i].setDistance(results[0]* 0.000621371);
					
					//Sort items with insertion sort
					if(i>0){
						// Swaps the new item leftward while it is closer. Afterwards entries 0..i
						// are in ascending distance. Strict < keeps equal distances in their
						// original order.
						for(int j=i-1, k=i;j>=0;j--, k--)
							if(this.items[k].getDistance()<this.items[j].getDistance()){
								//swap items in the array
								FoodItem temp=this.items[k];
								this.items[k]=this.items[j];
								this.items[j]=temp;
							}
					}
				}
				
			}
		        
 	    	//Refresh list
 	        mAdapter = new MyAdapter(this, R.layout.food_item, R.id.fooditem, items);
        	
     	    // Reads the item from the adapter view, so after filtering the clicked row maps to the
     	    // right item.
     	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     	    	public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
     	    		  //Call details to display
     	    		  Nearby.this.details((FoodItem) list.getItemAtPosition(position));
     	    	}
     	    });
     	    
 	        list.setAdapter(mAdapter);
     		
 		    // The search bar lives in Food's layout, not this one.
 		    searchbar = (EditText) Food.food.findViewById(R.id.searchbar);
 		    searchbar.setText("");
 		   	searchbar.setHint("Search");
     	    
 		   	// Each refresh replaces this screen's watcher, so a keystroke filters once.
 		   	searchbar.removeTextChangedListener(watcher);
 		   	searchbar.addTextChangedListener(watcher = new TextWatcher() {
 				
 				public void afterTextChanged(Editable s) {}
 				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 				
 				public void onTextChanged(CharSequence s, int start, int before, int count) {
 					// Uses ArrayAdapter's built-in filter, which matches against each item's
 					// toString().
 					mAdapter.getFilter().filter(s);
 					mAdapter.notifyDataSetChanged();
 				}
 			});
 	    	
			}
	    	
	@Override
	public void onBackPressed()
	{
              	
	    // Back navigates within Deals.group instead of closing this activity.
	    Deals.group.back();
        
	}
	
	//Custom ArrayAdapter for list view
	public class MyAdapter extends ArrayAdapter<FoodItem> {

 	    private int itemPos;
 	    private FoodItem[] items;
 	    RelativeLayout iconLayout;
 	    Typeface font;
 	    
 	    public MyAdapter(Context context, int resource, int textViewResourceId, FoodItem[] objects) {
 	    	super(context, resource, textViewResourceId, objects);
 	    	
 	    	this.items = objects;
 	    	// The custom font is loaded from assets once per adapter.
 	    	font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
 	    }

 	    //Set position of item 
 	    public void setItemPos(int pos) {
 	    	// Changing the stored position redraws every visible row.
 	    	this.itemPos = pos;
 	    	notifyDataSetChanged();
 	    }

 	    //Get position of item
 	    public int getItemPos() {
 	    	return itemPos;
 	    }

 	    //Get id of item
 	    @Override
 	    public long getItemId (int position) {
 	    	// Row ids are simply positions.
 	    	return position;
 	    }

 	    //Update position with the vendor, distance, vendor type
 	    @Override
 	    public View getView(int position, View convertView, ViewGroup parent) {
 	    	
			View v = super.getView(position, convertView, parent);

			TextView item = (TextView) v.findViewById(R.id.fooditem);
			TextView city = (TextView) v.findViewById(R.id.foodcity);
 	    	
			//Text box that displays the distance
			TextView deals = (TextView) v.findViewById(R.id.fooddeals);
			
			//Featured items get their own background
			if(getItem(position).getFeatured()){
				v.setBackgroundResource(R.drawable.featureditem);
			}else{
				v.setBackgroundResource(R.drawable.blueitem);
			}
			
			//set txt to n/a is data is 0 otherwise format to two digits after decimal point
			String dealtext=("N/A");
			// A distance of exactly 0.0 shows "N/A". Otherwise two decimals, e.g. 1.234 becomes
			// "1.23 \n MILES".
			if(getItem(position).getDistance() != 0.0) {
				dealtext=(String.format("%.2f", getItem(position).getDistance())+" \n MILES");
			}
			
				// Both icons are hidden and the distance text is centred horizontally.
				ImageView icon = (ImageView)v.findViewById(R.id.foodicon);
				
				icon.setVisibility(View.INVISIBLE);
				
				icon = (ImageView)v.findViewById(R.id.cupicon);
				
				icon.setVisibility(View.INVISIBLE);
				
				RelativeLayout.LayoutParams deallayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				deallayout.topMargin = 5;
				deallayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				deals.setLayoutParams(deallayout);
			
 	    	
			item.setText(getItem(position).getName().toUpperCase());
			item.setTypeface(font);
			item.setTextSize(25);
			item.setTextColor(Color.BLACK);

			city.setText(getItem(position).getCity());
			city.setTypeface(font);
			city.setTextSize(15);
			city.setTextColor(Color.BLACK);
			
			deals.setText(dealtext);
			deals.setTypeface(font);
			deals.setTextColor(Color.WHITE);
			deals.setTextSize(20);
 	    	
 	    	return v;
 	    }
 	}
 	
}
