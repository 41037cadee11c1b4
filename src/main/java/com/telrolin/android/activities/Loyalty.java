/*
 * Lists the user's loyalty punch cards, fetched from the web service each time the screen resumes.
 * onResume sends a LOYALTY request and shows a progress dialog. The reply goes to loyaltyValidate,
 * which dismisses the dialog and then shows an alert, the card list, or a single placeholder row.
 * generateItems turns each reply row into a FoodItem, and MyAdapter draws the cards like Foodlist
 * rows; tapping a card switches to tab index 1 and shows Details inside the Deals group. An
 * analytics session runs from onCreate to onDestroy and logs one "Menu Tab" event.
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
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Loyalty extends Activity {
	//The Loyalty class displays all loyalty punch cards currently maintained by the user. 
	String token, version, device;
	ProgressDialog pDialog;
	FoodItem[] items;
	int level = 0;
	TextView title;
	Button show;
	ImageView game;
	SharedPreferences info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loyalty);
		// This analytics session is closed in onDestroy.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		
		HashMap<String, String> menuMap = new HashMap<String, String>();
		menuMap.put("Tab","Loyalty");
		// Logged once per creation rather than once per resume, with Tab set to "Loyalty".
		FlurryAgent.logEvent("Menu Tab",menuMap);
	}
	protected void onResume(){
		super.onResume();
		// Preferences are re-read on each resume, with "none", "2.0" and "Android" used when a key
		// is missing.
		info = getSharedPreferences("info", MODE_PRIVATE);
        token = info.getString("Token", "none");
        version = info.getString("Version", "2.0");
        device = info.getString("Device", "Android");
		//Request the user's loyalty info
		WebServices call = new WebServices(WebServices.LOYALTY, token, version, device);
		// A new request is sent on every resume, so returning to this screen reloads the cards.
		call.execute("", this);
		// loyaltyValidate dismisses this dialog as its first step.
		pDialog = ProgressDialog.show(this, "Gathering", "Redemption info");
		
		//Help button onclicklisener
		ImageButton help = (ImageButton)findViewById(R.id.helpbtn);
		// setOnClickListener replaces the previous listener, so reattaching on each resume leaves
		// one handler per button.
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.main.helpActivity();
			}
		});
		
		//Set up settings button
		ImageButton settings = (ImageButton)findViewById(R.id.settingsbtn);
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Main.main.settingsActivity();
			}
		});
	
	}

	public void loyaltyValidate(String[][] result){
		//Called with the web service's async reply. Hide the loading dialog and show an error or the list;
		//any failure while extracting the data shows the empty list instead.
		pDialog.dismiss();
		try {
			// If result[0][0] is "Connection error", a network alert is shown; if it is "Error",
			// the message in column 2 is shown. Any other reply is parsed as card rows.
			if(result!=null && result[0][0].equals("Connection error")){
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Error");
				alert.setMessage(result[0][0] + ". Please check your internet connection.");
				alert.show();
			} else if (result!=null && result[0][0].equals("Error")){
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Attention");
				alert.setMessage(result[0][2]);
				alert.show();
			} else {
				// A null or empty result, or a row with fewer than twelve columns, throws either
				// here or in the checks above. The catch then shows the placeholder row.
				items = generateItems(result);
				initializeList(items);
				
			}
		} catch(Exception e){
			//No loyalty program with any business
			emptyList();
		}
	}
	public void initializeList(FoodItem[] item){
		//Generate the adapter of the list and set up the custom items views. Same as the implementation for foodlist.
		MyAdapter mAdapter = new MyAdapter(this, R.layout.food_item,R.id.fooditem, item);
		ListView list;
		list = (ListView)findViewById(R.id.loyaltylist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
				details((FoodItem)list.getItemAtPosition(position));
				
			}

		});
		list.setAdapter(mAdapter);
	}
	public void emptyList(){
		ListView list = (ListView)findViewById(R.id.loyaltylist);
		// The list gets a single text row; tapping it switches to tab index 1.
		String[] emptyitem = {"You haven't started any loyalty programs with businesses yet. Click here to see deals"};
		EmptyAdapter emptyadapter = new EmptyAdapter(this, R.layout.emptyitem,R.id.emptytext,emptyitem);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View lv, int position, long id) {
				Main.main.mTabHost.setCurrentTab(1);
			}

		});
		list.setAdapter(emptyadapter);
	}
	public class EmptyAdapter extends ArrayAdapter<String>{
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF28-JuniorFeatherwt.otf");
		private String[] items;
		
		public EmptyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			
		}
		public View getView(int position, View convertView, ViewGroup parent) { 
        	
        	View view = super.getView(position, convertView, parent);
        	TextView emptytext = (TextView)view.findViewById(R.id.emptytext);
        	emptytext.setTypeface(font);
        	// setTextSize takes sp units, so 30 scales with the user's font-size setting.
        	emptytext.setTextSize(30);
        	
        	return view;
		}
	}
    /**
     * Binds rows the same way as Foodlist's adapter. It reads rows through both getItem and the
     * items array, which match because this list is never filtered.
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
			
			return position;
		}
        
        public View getView(int position, View convertView, ViewGroup parent) { 
        	
        	View view = super.getView(position, convertView, parent); 
        	
        	TextView item = (TextView)view.findViewById(R.id.fooditem);
        	TextView city = (TextView)view.findViewById(R.id.foodcity);
        	TextView deals = (TextView)view.findViewById(R.id.fooddeals);
            
        	View iconlayout = view.findViewById(R.id.iconlayout);
        	iconlayout.setVisibility(View.VISIBLE);
        	
            if(getItem(position).getFeatured()){
            	view.setBackgroundResource(R.drawable.featureditem);
            } else {
            	view.setBackgroundResource(R.drawable.blueitem);
            }
            
            //Generate correct deal information
            
            final RelativeLayout dealLayout = (RelativeLayout)view.findViewById(R.id.dealdotlayout);
            String dealtext = getItem(position).getDeals() + " DEALS";
            if(items[position].getDeals() == 1) dealtext = getItem(position).getDeals() + " DEAL";
            
            // One dot per action, with the first getPunches() filled. For example, 8 actions and 2
            // punches give two filled dots and six empty ones.
            if(items[position].getActions() > 0){
            	
            	dealLayout.setVisibility(View.VISIBLE);
            	// A recycled row still holds the dots of its last binding.
            	dealLayout.removeAllViews();
            	for(int i=0;i<items[position].getActions();i++){
            		RelativeLayout.LayoutParams dotLayout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // convert dp to pixels
                    final float scale = getContext().getResources().getDisplayMetrics().density;
                    dotLayout.topMargin = (int) (35 * scale + 0.5f);
                    // Converts dp to pixels and rounds. At density 1.5, dot 3 gets (25+24)*1.5+0.5
                    // = 74.0, so 74 px, and a top margin of 35*1.5+0.5 = 53 px.
                    dotLayout.leftMargin = (int) ((25+i*8) * scale + 0.5f);
                    
            		ImageView dealdot = new ImageView(Loyalty.this);
                    
                    dealdot.setImageDrawable(getResources().getDrawable(R.drawable.dealdotfill));
                    if(i>=items[position].getPunches()){
                    	dealdot.setImageDrawable(getResources().getDrawable(R.drawable.dealdotempty));
                    }
                    
                    dealdot.setLayoutParams(dotLayout);
                    
                    dealLayout.addView(dealdot);
            	}
            	
            } else {
            	dealLayout.setVisibility(View.GONE);
            }
            
            
            // Both branches set visibility so a recycled row never keeps the previous card's
            // icons.
            if(!items[position].getLoyalty()) {
            	ImageView cupicon = (ImageView)view.findViewById(R.id.cupicon);
            	cupicon.setVisibility(View.INVISIBLE);
            } else {
            	ImageView cupicon = (ImageView)view.findViewById(R.id.cupicon);
            	cupicon.setVisibility(View.VISIBLE);
            }
            if(!items[position].getFoodCourt()) {
            	ImageView foodicon = (ImageView)view.findViewById(R.id.foodicon);
            	foodicon.setVisibility(View.INVISIBLE);
            } else {
            	ImageView foodicon = (ImageView)view.findViewById(R.id.foodicon);
            	foodicon.setVisibility(View.VISIBLE);
            }
            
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
	 * Builds one FoodItem per reply row from columns 0 to 11, joining columns 8 and 9 with ", "
	 * into a single argument; for example, "A" and "B" become "A, B". A shorter row throws
	 * ArrayIndexOutOfBoundsException, which loyaltyValidate catches.
	 */
	public FoodItem[] generateItems(String[][] data){
		//Generate an array of punch cards.
		FoodItem[] items = new FoodItem[data.length];
		for(int i=0;i<data.length;i++){
			String[] item = data[i];
				
			items[i] = new FoodItem(item[2]
					,item[8]+", "+item[9],item[1],item[0],
					item[3],item[4],item[6],item[5],item[7],item[10],item[11]);	
		}
		return items;
	}
	/**
	 * Passes the card's id and loyalty flag to Details as extras.
	 */
	public void details(FoodItem item){
		Bundle b=new Bundle();
		String clientid = item.getId();
		boolean loyalty = item.getLoyalty();
		b.putString("clientid", clientid);
		b.putBoolean("loyalty", loyalty);
		Intent intent = new Intent(this,Details.class);
		intent.putExtras(b);
		// Switches to tab index 1 first. The Deals group's local activity manager then starts
		// Details with CLEAR_TOP, and its decor view replaces the group's current view.
		Main.main.mTabHost.setCurrentTab(1);
		View view = Deals.group.getLocalActivityManager().startActivity("details", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		Deals.group.replaceView(view);
	}
	protected void onDestroy(){
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}
}
