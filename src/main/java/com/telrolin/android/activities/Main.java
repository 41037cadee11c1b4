/*
 * Hosts the app's five-tab screen and the account actions reachable from it. onCreate publishes
 * the instance through the static main field, builds the tabs via resetTabs, then loads the "info"
 * preferences that changecity uses. resetTabs takes an optional "push_details" string array from
 * the launching intent and hands it to setupTab, which pairs each tab position with an activity
 * intent and an indicator view from createTabView. Other screens reach back through main to switch
 * to the ordering tab, open help or settings, or return to Login after clearing the stored city
 * and token.
 */
package com.telrolin.android.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrolin.android.Login;
import com.telrolin.android.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Main extends TabActivity {
	
	/**
	 * Set on each onCreate, so it points at the most recently created instance; other classes call
	 * orderFood, helpActivity, changecity or logout through it.
	 */
	public static Main main;
	public Context currentContext;
	/**
	 * setupTab fills a fixed default while building tab 4, and orderFood replaces it just before
	 * switching to that tab.
	 */
	public String orderurl;
	TabHost mTabHost;
	SharedPreferences info;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        //Keep instance of this activity for outside use
        main=this;
        
        resetTabs(this);
        
        //Set context for outside use
        currentContext=this;
        
      //Get information stored in Prefernces
		info = getSharedPreferences("info", MODE_PRIVATE);
      
    }
	/**
	 * Needs setContentView to have run, since it looks up android.R.id.tabhost and calls setup()
	 * before adding tabs. Tabs are added in order 1 to 5, which gives them indexes 0 to 4.
	 */
	public void resetTabs(Context c) {
		
		//Create Tabs for buttons in foodtab
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		// Defaults to three null entries, so without push data setupTab sees push_details[0] ==
		// null and opens tab 1 in "Featured" mode.
		String[] push_details = new String[3];
		if( getIntent().getExtras() != null ){
			Bundle b = getIntent().getExtras();
			if( b.containsKey("push_details") )	{
				push_details = b.getStringArray("push_details");
			}
		}
		
		if(push_details != null){
			setupTab(new TextView(this), "Tab 1", 1, c,push_details);
		} else
			setupTab(new TextView(this), "Tab 1", 1, c,push_details);
		setupTab(new TextView(this), "Tab 2", 2, c,push_details);
		setupTab(new TextView(this), "Tab 3", 3, c,push_details);
		setupTab(new TextView(this), "Tab 4", 4, c,push_details);
		setupTab(new TextView(this), "Tab 5", 5, c,push_details);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, view, menuInfo);
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Only the settings item acts; every item, known or not, is reported as handled by
		// returning true.
		switch(item.getItemId()){
		case R.id.settings:
			settingsActivity();
			break;
		default: ;
		}
		return true;
	}
	
 	/**
 	 * Logs an "Order Food" event in its own short Flurry session, stores the URL, then selects
 	 * index 3, the fourth tab added (Order), because TabHost counts from 0.
 	 */
 	public void orderFood(String url){
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		
		HashMap<String,String> elementMap = new HashMap<String,String>();
		elementMap.put("Element","Order Food");
		FlurryAgent.logEvent("Element Clicked",elementMap);
		
		FlurryAgent.onEndSession(this);
		
 		orderurl=url;
		getTabHost().setCurrentTab(3);
	}
	
	public void helpActivity(){
		//Flurry for Help
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	 	
	 	 HashMap<String,String> elementMap = new HashMap<String,String>();
	 	 elementMap.put("Element","Help");
	 	 FlurryAgent.logEvent("Element Clicked",elementMap);
	 	 
	 	 FlurryAgent.onEndSession(this);
	 	 Intent help=new Intent(this,Help.class);
	 	 startActivity(help);
	}
	public void settingsActivity(){
	 	Intent settings=new Intent(this,Settings.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	 	startActivity(settings);
	}
	
	public void changecity(){
	 	 // CLEAR_TOP brings an existing Login to the front and drops activities above it; the
	 	 // "Changecity" extra tells Login why it was opened.
	 	 Intent intent = new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtra("Changecity", true);
		 info.edit().remove("city").commit();
		 startActivity(intent);
	 	 finish();
	}
	
	public void logout(){
		Intent intent = new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Reloads the preferences itself instead of relying on the value set in onCreate.
		info = getSharedPreferences("info", MODE_PRIVATE);
		info.edit().remove("Token").commit();
		info.edit().remove("city").commit();
		startActivity(intent);
	 	 finish();
	}

	//Method for setting up tabs
    private void setupTab(final View view, final String tag,int pos, Context cont, String[] push_details) {
    	
    	View tabview;  	
    	
        tabview = createTabView(mTabHost.getContext(), tag, pos);
        
        Intent intent = new Intent(cont, Food.class);
        Bundle b;
        b = new Bundle();
        
      //Each case loads the activity for a specific tab
        switch(pos)
        {
        case 1:
        	intent = new Intent(cont, FeaturedDeals.class);
        	if(push_details[0] != null) {
        		b.putStringArray("push_details", push_details);
    	    	b.putString("mode", "Push");
        	} else
        		b.putString("mode", "Featured");
			intent.putExtras(b);
        	break;
        case 2:
        	intent = new Intent(cont, Deals.class);
        	b.putString("mode", "Categories");
			intent.putExtras(b);
        	break;
        case 3:
        	intent = new Intent(cont, Loyalty.class);
        	break;
        case 4:
        	intent = new Intent(cont, Order.class);
        	orderurl="http://www.deals.example/mobile";
        	break;
        case 5:
			intent = new Intent(cont, Apartments.class);
        	intent.putExtras(b);
        	break;
        default:
        	break;
        }
        
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(tabSpec);
        
    }
        
    /**
     * Tab 1 puts its drawable on the whole inflated view, tabs 2 to 5 on the text view; the text
     * is then cleared so only the drawable shows.
     */
    private static View createTabView(final Context context, final String text, int pos) {
    	//set background for tabs
        View view = LayoutInflater.from(context).inflate(R.layout.foodtab, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        
        if(pos==1)
        		view.setBackgroundResource(R.drawable.featured_tab);
        
        if(pos==2)
        		tv.setBackgroundResource(R.drawable.deals_tab);
        		
        if(pos==3)
        		tv.setBackgroundResource(R.drawable.loyalty_tab);
        		
        if(pos==4)
        		tv.setBackgroundResource(R.drawable.order_tab);
        
        if(pos==5)
        		tv.setBackgroundResource(R.drawable.apartments_tab);
        
        tv.setText("");
        return view;
    	}	
}
