/*
 * Builds a three-tab screen from intent extras. Tab 1 runs Foodlist with all of this activity's
 * extras, tab 2 runs Nearby with food=true, and tab 3 runs Map in Map.FOOD mode. onCreate stores
 * the instance in the static food field, reads city, state and token from the "info" preferences
 * and calls refreshTabs. Switching to tab 1 or 2 calls refreshlist on the static Foodlist or
 * Nearby instance. Detail screens and back navigation go through Deals.group.
 */
package com.telrolin.android.activities;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.FoodItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Food extends TabActivity {
	Bundle b;
	TabHost mTabHost;
	ProgressDialog pDialog;
	public static Food food;
	ListView list;
	FoodItem[] items;
	FoodItem[] nearbyItems;
	String token;
	String state;
	String city;
	SharedPreferences info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food);
		food = this;
		
		info=getSharedPreferences("info",MODE_PRIVATE);
		city=info.getString("city", "null");
		state=info.getString("state","none");
		token=info.getString("Token", "none");
		b = getIntent().getExtras();
 
		refreshTabs();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void refreshTabs() {
		// Build the items from the intent extras
		items = generateItems(b);
		// Both arrays are built from the same bundle, so they hold equal but separate FoodItem
		// objects.
		nearbyItems = generateItems(b);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		setupTab(new TextView(this), "Tab 1", 1);
		setupTab(new TextView(this), "Tab 2", 2);
		setupTab(new TextView(this), "Tab 3", 3);
		
		// Set title font and color
				Typeface titlefont = Typeface.createFromAsset(getAssets(), "fonts/LubalinGraphStd Demi.otf");
				TextView title = (TextView) findViewById(R.id.foodtitletext);
				title.setTypeface(titlefont);
				title.setTextSize(20);
				title.setTextColor(Color.WHITE);
				
				String titlename;
				try {
					// The title is URL-decoded as UTF-8, so "Pizza+%26%20Pasta" becomes "Pizza &
					// Pasta". The raw title is used only if the charset is rejected.
					titlename = URLDecoder.decode(b.getString("title"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					titlename = b.getString("title");
				}
			    title.setText(titlename);
				
				ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
				help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Main.main.helpActivity();
					}
				});
				
				ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
				settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Main.main.settingsActivity();
					}
				});
				
				mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						// Tab 3 has no refresh hook.
						if(tabId.equals("Tab 1")) Foodlist.foodlist.refreshlist();
						if(tabId.equals("Tab 2")) Nearby.nearby.refreshlist();
						
					}
				});
	}
	
	 private void setupTab(final View view, final String tag, int pos) {
	        View tabview = createTabView(mTabHost.getContext(), tag, pos);  
	        Intent intent = new Intent(this, Foodlist.class);
	        Bundle b = new Bundle();
	        
	        // Each case builds a new intent, so the Foodlist intent created above is used only for
	        // a pos outside 1 to 3.
	        switch(pos) {
		        case 1:
		        	// Tab 1 gets all of this activity's extras. Tab 2 gets only food=true, and tab
		        	// 3 gets mode Map.FOOD.
		        	intent = new Intent(this, Foodlist.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.putExtras(getIntent().getExtras());
			        break;
		        case 2:
		        	intent = new Intent(this, Nearby.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	b.putString("food", "true");
		        	intent.putExtras(b);
		        	break;
		        case 3:
		        	intent = new Intent(this, Map.class);
		        	b.putInt("mode", Map.FOOD);
		        	intent.putExtras(b);
		        	break;
	        }
	        
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
			mTabHost.addTab(tabSpec);
	    }
	    
	    
	    /**
	     * Every tab shows an empty label, and its background drawable marks the tab. A pos outside
	     * 1 to 3 gets no background.
	     */
	    private static View createTabView(final Context context, final String text, int pos) {
	    	View view = LayoutInflater.from(context).inflate(R.layout.foodtab, null);
	    	TextView tv = (TextView) view.findViewById(R.id.tabsText);
		    if (pos==1)
		    	tv.setBackgroundResource(R.drawable.abctab);
		    if (pos==2)
		    	tv.setBackgroundResource(R.drawable.nearbytab);
		    if (pos==3)
		    	tv.setBackgroundResource(R.drawable.maptab);
	    	tv.setText("");
	    	return view;
	    }
	
	    
       /**
        * Reads "itemcount", which is 0 when missing and then gives an empty array. It then reads
        * string arrays "param0" up to "param" plus count minus one, each needing at least twelve
        * entries. Entries are reordered: entry 2 comes first, entries 8 and 9 are joined as "8,
        * 9", and entries 5 and 6 are passed swapped.
        */
       public FoodItem[] generateItems(Bundle b, double... d) {
	    	
    	   int length = b.getInt("itemcount");
    	   FoodItem[] items = new FoodItem[length];
    	   
	    	for(int i=0; i<length; i++)
	    	{
	    		String[] item = b.getStringArray("param"+i);
	    		items[i] = new FoodItem(item[2], item[8] + ", " + item[9], item[1], item[0],
	    				item[3], item[4], item[6], item[5], item[7], item[10], item[11]);
	    	}

			return items;
	    }
	
	/**
	 * Starts the details screen in Deals.group under the id "details" and pushes its window onto
	 * that group's history.
	 */
	public void details(Intent intent) {
		// Create new activity that displays location details
		View view = Deals.group.getLocalActivityManager().startActivity("details", intent).getDecorView();
	    Deals.group.replaceView(view);

	}
	
	//-----intercepts back button to return to previous screen
	@Override
	public void onBackPressed() {
		 // Back steps through Deals.group's history rather than closing this tab host.
		 Deals.group.back();
	 }

}
