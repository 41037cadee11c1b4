/*
 * Loads the user's favorite businesses and lists them. The keys stored in the "faves" preferences
 * are joined into a comma-separated id list and sent in a WebServices FAVORITES call, with a
 * progress dialog shown on Deals.group. favoritesValidate turns the String[][] rows into bundle
 * entries; generateItems rebuilds FoodItems from them, and MyAdapter draws each FoodItem as a row.
 * Failures show an alert, and an empty or unusable result shows a single message row. Tapping a
 * business opens Details inside Deals.group.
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
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.FoodItem;
import com.telrolin.android.helpers.WebServices;

import java.util.Map;
import java.util.Set;

public class Favorites extends Activity{

	/**
	 * info holds the values stored at login; faves is read only for its keys, which are the
	 * favorite client ids.
	 */
	SharedPreferences info;
	SharedPreferences faves;
	
	String token;
	String device;
	String version;
	Typeface titlefont;
	
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		
		// The defaults apply when login has not stored these values.
		info = getSharedPreferences("info",MODE_PRIVATE);
		faves = getSharedPreferences("faves",MODE_PRIVATE);
		token = info.getString("Token", "none");
        version = info.getString("Version", "2.0");
        device = info.getString("Device", "Android");
        
        titlefont = Typeface.createFromAsset(getAssets(), "fonts/LubalinGraphStd Demi.otf");
		TextView title = (TextView) findViewById(R.id.favoritestitle);
		title.setTypeface(titlefont);
        title.setTextSize(20);
        title.setTextColor(Color.WHITE);
        title.setText("Favorites");
		
		
		// Only the keys are used, in the order the key set yields them. Keys 12 and 40 give
		// "12,40,", which is trimmed below to "12,40"; with no favorites the string stays empty
		// and is still sent.
		Map<String,?> faveList = faves.getAll();
		Set<String> keySet = faveList.keySet();
		String clientids = "";
		String[] keys = keySet.toArray(new String[keySet.size()]);
		for (int i = 0; i < keys.length; i++){
			clientids += keys[i] + ",";
		}
		if (clientids.length() > 0){
			clientids = clientids.substring(0, clientids.length() - 1);
		}
		
		
		// The call gets the token, version and device from login, plus this activity and the id
		// list.
		WebServices call = new WebServices(WebServices.FAVORITES, token, version, device);
		call.execute("",this,clientids);
		
		// The progress dialog is shown on Deals.group, not on this activity, and favoritesValidate
		// dismisses it.
		pDialog = ProgressDialog.show(Deals.group, "Retrieving", "Favorites list");
		
		ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
        help.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				
		        // Help and settings are both handled by Main.main.
		        Main.main.helpActivity();
			}
		});
        
        ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
        settings.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				
		        Main.main.settingsActivity();
			}
		});
	}
	
	/**
	 * If the first cell is "Connection error" or "Error", the result is a failure, and for "Error"
	 * the message is in the third cell; any other result is a list of favorite rows. A null or
	 * empty result, a row too short, or any exception while building the list lands in the catch,
	 * which shows the no-favorites notice and the empty list.
	 */
	public void favoritesValidate(String[][] result){
		pDialog.dismiss();

        AlertDialog alert;
        Bundle b = new Bundle();
        
        try{
	        if (result != null && result[0][0].equals("Connection error")){
	        	pDialog.dismiss();	        	
	            alert = new AlertDialog.Builder(Deals.group).create();
	            alert.setTitle("Error");
	            alert.setMessage(result[0][0] + ". Please check your internet connection.");
	            alert.show();        	
	        }
	    	else if (result != null && result[0][0].equals("Error")){
	    		pDialog.dismiss();

				alert = new AlertDialog.Builder(Deals.group).create();
				alert.setTitle("Sorry");
				alert.setMessage(result[0][2]);
				alert.show();
	    	}
	    	else{
				for(int i = 0; i < result.length; i++){
					// Each row is stored under "param0", "param1" and so on, with the count in
					// "itemcount"; generateItems reads this layout back.
					b.putStringArray("param" + i, result[i]);
			    }
				b.putInt("itemcount", result.length);
				initializeList(b);
					
				return;
				
	    	}
        }
        catch (Exception e){
        	
    		alert = new AlertDialog.Builder(Deals.group).create();
    		alert.setTitle("Attention");
    		alert.setMessage("No Favorites in your favorites list");
    		alert.show();
    		
        	emptyList();
    		return;
    		
        }
			
	}
	
	/**
	 * Adapter for the empty-state message; it restyles the text view inside the emptyitem layout.
	 */
	public class EmptyAdapter extends ArrayAdapter<String>{
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
		private String[] items;

		public EmptyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view =super.getView(position, convertView, parent);
            TextView emptytext = (TextView) view.findViewById(R.id.emptytext); 
            emptytext.setTypeface(font);
            emptytext.setTextSize(30);   
            return view;
        }
	}
	
	/**
	 * Shows one message row; tapping it goes back within Deals.group.
	 */
	public void emptyList(){
		ListView list = (ListView) findViewById(R.id.favoriteslist);
		
		String[] emptyitem = new String[] {
				"You haven't fave'd any businesses yet. Click here to see deals"
		};
		
		
		EmptyAdapter emptyadapter = new EmptyAdapter(this, R.layout.emptyitem, R.id.emptytext, emptyitem);
		
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View view, int position, long id){
				Deals.group.back();
			}
		});			
	    list.setAdapter(emptyadapter);
	    return;
	}
	
	
	/**
	 * Replaces the list's adapter and click handler with the favorite rows.
	 */
	public void initializeList(Bundle b){
		
		FoodItem[] items = generateItems(b);
		MyAdapter mAdapter = new MyAdapter(this, R.layout.food_item, R.id.fooditem, items);
		
		ListView list = (ListView) findViewById(R.id.favoriteslist);
	    
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				details((FoodItem) list.getItemAtPosition(position));
			}
		});
	    
	    list.setAdapter(mAdapter);
	}
	
	/**
	 * Binds FoodItem rows: the background follows the featured flag, and each row gets its
	 * deal-count text, a line of punch dots, and the loyalty and food-court icons.
	 */
	public class MyAdapter extends ArrayAdapter<FoodItem> {
		
		RelativeLayout iconLayout;
		Typeface font;
		
		private FoodItem[] items;
		
		private int itemPos;
		
		public MyAdapter(Context context, int resource, int textViewResourceId, FoodItem[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
            font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
		}
		
		public void setItemPos(int pos){
			itemPos = pos;
    		notifyDataSetChanged();
		}
		
		public int getItemPos(){
			return itemPos;
		}
		
		/**
		 * Row ids are simply the positions.
		 */
		@Override
	    public long getItemId(int position) {
	        return position;
	    }
		
		public View getView(int position, View convertView, ViewGroup parent) {
            View view =super.getView(position, convertView, parent);
            
            TextView item = (TextView) view.findViewById(R.id.fooditem); 
            TextView city = (TextView) view.findViewById(R.id.foodcity);
            TextView deals = (TextView) view.findViewById(R.id.fooddeals);
        		
    		ImageView cupIcon;
    		ImageView foodIcon;
            // Every visibility is set explicitly on each bind because recycled rows keep the state
            // of their last item.
            view.findViewById(R.id.iconlayout).setVisibility(View.VISIBLE);

    		if (getItem(position).getFeatured()){
    			view.setBackgroundResource(R.drawable.featureditem);
    		}
    		
    		else
    			view.setBackgroundResource(R.drawable.blueitem);
    		
    		RelativeLayout dealLayout = (RelativeLayout) view.findViewById(R.id.dealdotlayout);
    		
    		// A count of 1 gives "1 DEAL", 3 gives "3 DEALS", and 0 gives "0 DEALS".
    		String dealtext = getItem(position).getDeals() + " DEALS"; 
    		
    		if (items[position].getDeals() == 1){
    			dealtext = getItem(position).getDeals() + " DEAL"; 
    		}
    		
    		if (items[position].getActions() > 0){
    			
    			dealLayout.setVisibility(View.VISIBLE);
    			// A recycled row still holds the dots of its last binding.
    			dealLayout.removeAllViews();
    			
    			// One dot per action, filled for those already punched
    			for (int i = 0; i < items[position].getActions(); i++){
    				
        			// Margins are dp converted to pixels and rounded by adding 0.5 before
        			// truncation. At density 2.0 the third dot (i = 2) gets left (25 + 16) * 2 +
        			// 0.5 = 82.5, so 82 pixels, and top 70.5, so 70.
        			RelativeLayout.LayoutParams dotLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        			float scale = getContext().getResources().getDisplayMetrics().density;
        			dotLayout.topMargin = (int) (35*scale + 0.5f);
        			dotLayout.leftMargin = (int) ((25 + (8 * i))*scale + 0.5f);
        			
        			ImageView dealdot = new ImageView(Favorites.this);
        			dealdot.setImageDrawable(getResources().getDrawable(R.drawable.dealdotfill));
        			
        			// Dots from index punches onward are empty, so 5 actions with 2 punches give
        			// two filled dots and three empty ones.
        			if (i >= items[position].getPunches())
        				dealdot.setImageDrawable(getResources().getDrawable(R.drawable.dealdotempty));
        			
        			dealdot.setLayoutParams(dotLayout);
    				dealLayout.addView(dealdot);
    			}
    			
    		}
    		
    		else
    			dealLayout.setVisibility(View.GONE);
    		
    		
    		if (!items[position].getLoyalty()){
    			cupIcon = (ImageView) view.findViewById(R.id.cupicon);
    			cupIcon.setVisibility(View.INVISIBLE);
    			
    		}
    			
    		else
    			((ImageView) view.findViewById(R.id.cupicon)).setVisibility(View.VISIBLE);
    			
    		
    		if (!items[position].getFoodCourt()){
    			foodIcon = (ImageView) view.findViewById(R.id.foodicon);
				foodIcon.setVisibility(View.INVISIBLE);
				
    		}
    			
    		else
    			((ImageView) view.findViewById(R.id.foodicon)).setVisibility(View.VISIBLE);
    		
            // The name is shown in upper case; the name, city and deal texts all use the same
            // font.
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
            return view;

        }

	}
	
	/**
	 * Rebuilds FoodItems from the bundle written by favoritesValidate. Each row needs at least 12
	 * cells, and cells 8 and 9 are joined with ", " into the second constructor argument, so "A"
	 * and "B" become "A, B".
	 */
	public FoodItem[] generateItems(Bundle b,double... params){
    	int length = b.getInt("itemcount");
    	FoodItem[] items = new FoodItem[length];
    	
    	for(int i = 0; i < length; i++){
    		
    		String[] item = b.getStringArray("param" + i);
    		
    		items[i] = new FoodItem(item[2], item[8] + ", " + item[9],item[1],item[0],item[3],item[4],item[6],item[5],item[7],item[10],item[11]);
    		
    	}
    	
		return items;  		
    }
	
	/**
	 * Opens Details for the item inside Deals.group with the client id and loyalty flag. The
	 * activity is started under the id "details" with FLAG_ACTIVITY_CLEAR_TOP, and its decor view
	 * replaces the view shown now.
	 */
	public void details(FoodItem item){

		Bundle b = new Bundle();
		
		String clientid = item.getId();
		boolean loyalty = item.getLoyalty();
		
		b.putString("clientid", clientid);
		b.putBoolean("loyalty", loyalty);
				
		Intent intent = new Intent(this, Details.class);
		intent.putExtras(b);
		View view = Deals.group.getLocalActivityManager().startActivity("details", 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		Deals.group.replaceView(view);
		
		
	}
	
	@Override
    public void onBackPressed() {
        Deals.group.back();
        return;
    }
		
}
