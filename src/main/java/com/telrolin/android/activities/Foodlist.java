/*
 * Shows the Food activity's current items as styled rows and opens the Details screen when one is
 * tapped. Each onResume calls refreshlist, which takes the shared Food.food.items array, builds a
 * fresh MyAdapter on it, and hooks the Food activity's search bar so each keystroke runs the
 * adapter's filter. MyAdapter binds each row from one FoodItem: a background chosen by the
 * featured flag, a deal count label, a row of punch dots, and two icons chosen by the loyalty and
 * food-court flags. Opening a row and pressing back both go through the Deals activity group
 * rather than this activity's own stack.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class Foodlist extends Activity {
	//Foodlist class displays the list of food items held by the Food activity, filtered by its search bar.
	public static Foodlist foodlist;
	ProgressDialog pDialog;
	String token, state, city;
	FoodItem[] items;
	MyAdapter mAdapter;
	Intent locatorService = null;
	SharedPreferences info;
	ListView list;
	EditText searchbar;
	TextWatcher watcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodlist);
		// The static field holds whichever instance was created most recently; a later creation
		// replaces it.
		foodlist = this;
		
	}
	protected void onResume(){
		super.onResume();
		
		// Rebuilding on every resume picks up any change made to Food.food.items while this screen
		// was hidden.
		refreshlist();
	}
	
	
	public void refreshlist(){
		//Refresh the list with the current array of items from the Food activity.
		
		list = (ListView)findViewById(R.id.abclist);
		info = getSharedPreferences("info", MODE_PRIVATE);
		// These are re-read on each refresh; "null" and "none" are the values kept when a key is
		// missing.
		city = info.getString("city", "null");
        state = info.getString("state", "null");
        token = info.getString("Token", "none");
		
		// This assigns a reference, so the array is shared with the Food activity; Food.food must
		// already exist or this line throws.
		items = Food.food.items;
		
        // A new adapter on each refresh also drops any filter left over from an earlier search.
        mAdapter = new MyAdapter(this, R.layout.food_item,R.id.fooditem, items);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
				details((FoodItem)list.getItemAtPosition(position));
				
			}

		});
		
		//Set the adapter to the list view
		list.setAdapter(mAdapter);
        
                
		//Add edittext listener
		
		searchbar = (EditText)Food.food.findViewById(R.id.searchbar);
		// The search bar belongs to the Food activity, so its text is reset on every refresh to
		// match the unfiltered list shown.
		searchbar.setText("");
        searchbar.setHint("Search");
		// Each refresh replaces this screen's watcher, so a keystroke filters once.
		searchbar.removeTextChangedListener(watcher);
		searchbar.addTextChangedListener(watcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// ArrayAdapter filters asynchronously on the text typed so far, for example "PI"
				// after the second key. The click handler reads rows through getItemAtPosition, so
				// it gets the filtered row the user tapped.
				Foodlist.this.mAdapter.getFilter().filter(s);
				Foodlist.this.mAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
    /**
     * getItem(position) reads through the current filter result, so every position here refers to
     * a visible row.
     */
    public class MyAdapter extends ArrayAdapter<FoodItem> {
    	
    	//Customized adapter class to create custom list view items.
    	
    	Typeface font;
    	RelativeLayout iconLayout;
    	private int itemPos;
    	private FoodItem[] items;
    	
        public MyAdapter(Context context, int resource, int textViewResourceId, FoodItem[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.items = objects;
            font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
        }
        
        public void setItemPos(int pos) {
            itemPos = pos;
            notifyDataSetChanged();
        }
        
        public int getItemPos() {
            return itemPos;
        }
        
        @Override
		public long getItemId(int position) {
			
			// The row id is simply the row index, so the id handed to click handlers equals
			// position.
			return position;
		}
        
        public View getView(int position, View convertView, ViewGroup parent) { 
        	
        	// super.getView inflates food_item or reuses convertView; the texts, fonts and colours
        	// set below overwrite whatever it bound.
        	View view = super.getView(position, convertView, parent); 
        	
        	TextView item = (TextView)view.findViewById(R.id.fooditem);
        	TextView city = (TextView)view.findViewById(R.id.foodcity);
        	TextView deals = (TextView)view.findViewById(R.id.fooddeals);
            
        	View iconlayout = view.findViewById(R.id.iconlayout);
        	iconlayout.setVisibility(View.VISIBLE);
        	
            // The background is set in both branches because a recycled row may still carry the
            // other drawable.
            if(getItem(position).getFeatured()){
            	view.setBackgroundResource(R.drawable.featureditem);
            } else {
            	view.setBackgroundResource(R.drawable.blueitem);
            }
            
            //Generate correct deal information
            
            final RelativeLayout dealLayout = (RelativeLayout)view.findViewById(R.id.dealdotlayout);
            String dealtext = getItem(position).getDeals() + " DEALS";
            // The singular form is used only for exactly one: 1 gives "1 DEAL", while 0 and 3 give
            // "0 DEALS" and "3 DEALS".
            if(getItem(position).getDeals() == 1) dealtext = getItem(position).getDeals() + " DEAL";
            
            // Draws one dot per action, with the first getPunches() of them filled. For example, 5
            // actions and 3 punches give three filled dots followed by two empty ones.
            if(getItem(position).getActions() > 0){
            	
            	dealLayout.setVisibility(View.VISIBLE);
            	// A recycled row still holds the dots of its last binding.
            	dealLayout.removeAllViews();
            	for(int i=0;i<getItem(position).getActions();i++){
            		RelativeLayout.LayoutParams dotLayout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // convert dp to pixels
                    final float scale = getContext().getResources().getDisplayMetrics().density;
                    dotLayout.topMargin = (int) (35 * scale + 0.5f);
                    // Dots are spaced 8 dp apart, starting 25 dp from the left and 35 dp from the
                    // top. At density 2.0, dot 2 gets (25+16)*2+0.5 = 82.5, which truncates to 82
                    // px, and a top margin of 70 px; the +0.5 rounds to the nearest pixel before
                    // the int cast.
                    dotLayout.leftMargin = (int) ((25+i*8) * scale + 0.5f);
                    
            		ImageView dealdot = new ImageView(Foodlist.this);
                    
                    dealdot.setImageDrawable(getResources().getDrawable(R.drawable.dealdotfill));
                    if(i>=getItem(position).getPunches()){
                    	dealdot.setImageDrawable(getResources().getDrawable(R.drawable.dealdotempty));
                    }
                    
                    dealdot.setLayoutParams(dotLayout);
                    
                    dealLayout.addView(dealdot);
            	}
            	
            } else {
            	// GONE also hides any dots left behind in a recycled row.
            	dealLayout.setVisibility(View.GONE);
            }
            
            
            // Each icon's visibility is set in both branches so a recycled row does not keep its
            // last state. INVISIBLE still reserves the icon's space in the layout.
            if(!getItem(position).getLoyalty()) {
            	ImageView cupicon = (ImageView)view.findViewById(R.id.cupicon);
            	cupicon.setVisibility(View.INVISIBLE);
            } else {
            	ImageView cupicon = (ImageView)view.findViewById(R.id.cupicon);
            	cupicon.setVisibility(View.VISIBLE);
            }
            if(!getItem(position).getFoodCourt()) {
            	ImageView foodicon = (ImageView)view.findViewById(R.id.foodicon);
            	foodicon.setVisibility(View.INVISIBLE);
            } else {
            	ImageView foodicon = (ImageView)view.findViewById(R.id.foodicon);
            	foodicon.setVisibility(View.VISIBLE);
            }
            
            // getName must not be null here, or toUpperCase throws.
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
	 * Passes the item's id and loyalty flag to Details as extras. Details is opened through the
	 * Deals group under the id "details" with CLEAR_TOP.
	 */
	public void details(FoodItem item){
		Bundle b=new Bundle();
		String clientid = item.getId();
		boolean loyalty = item.getLoyalty();
		b.putString("clientid", clientid);
		b.putBoolean("loyalty", loyalty);
		Intent intent = new Intent(this,Details.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(b);
		Deals.group.newActivity("details", intent);
	}
	@Override
	public void onBackPressed(){
		// By default the local activity back button will destroy itself.
	    // Instead call the 'back' function of the activity group.
	    Deals.group.back();
	}
}
