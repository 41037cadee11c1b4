/*
 * Builds the apartments screen as a tab host with three tabs. The first two tabs run Apartmentlist
 * with the "nearby" extra set to "false" and "true", and the third runs Map in its apartments
 * mode. onCreate must call mTabHost.setup() before setupTab adds any tab. The layout also holds
 * the shared search bar, which the list tabs look up through their parent activity. It also holds
 * a styled title and help and settings buttons that hand off to Main.main, and the static group
 * field points at the latest created instance.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.ApartmentItem;

public class ApartmentSearch extends TabActivity{

	public static ApartmentSearch group;

	EditText searchbar;

	ProgressDialog pDialog;

	TabHost mTabHost;

	SharedPreferences info;
	String token,version,device,state,city;
	ListView list;
	ApartmentItem[] items;
	Bundle b = new Bundle();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apartment_search);
		setTitle("Apartments");
		group = this;
		mTabHost  = (TabHost) findViewById(android.R.id.tabhost);
		// setup() wires the tab widget and content frame of a TabHost found by id, and addTab
		// needs that done first.
		mTabHost.setup();
		setupTab(new TextView(this), "Tab 1",1);
		setupTab(new TextView(this), "Tab 2",2);
		setupTab(new TextView(this), "Tab 3",3);
		searchbar=(EditText)findViewById(R.id.apartmentsearchbar);


		Typeface titlefont = Typeface.createFromAsset (getAssets(),"fonts/LubalinGraphStd Demi.otf" );

		TextView title = (TextView)findViewById(R.id.apartmenttitletext);
		title.setTypeface(titlefont);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);

		ImageButton help = (ImageButton)findViewById(R.id.helpbtn);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Main.main.helpActivity();
			}
		});

		ImageButton settings = (ImageButton)findViewById(R.id.settingsbtn);
		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Main.main.settingsActivity();
			}
		});
	}

	private void setupTab(final View view, final String tag, int pos) {

		View tabview = createTabView(mTabHost.getContext(), tag,pos);

		// A pos other than 1, 2 or 3 keeps this default intent, which opens Apartmentlist with no
		// extras.
		Intent intent = new Intent(this,Apartmentlist.class);  

		switch (pos) {

		case 1:
			Bundle b = new Bundle();
			b.putString("nearby", "false");
			intent = new Intent(this,Apartmentlist.class).addFlags
			(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			intent.putExtras(b);  
			break;
		case 2:
			b = new Bundle();
			b.putString("nearby","true");
			intent = new Intent(this,Apartmentlist.class).addFlags
			(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			intent.putExtras(b); 
			break;
		case 3:
			b = new Bundle();
			b.putInt("mode", Map.APARTMENTS);
			// The map tab gets no CLEAR_TOP flag, unlike the two list tabs.
			intent = new Intent(this,Map.class);  
			intent.putExtras(b);
			break;
		}

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);

		mTabHost.addTab(tabSpec);

	}


	/**
	 * Each position picks its own background drawable and the text is blanked, so the tab shows
	 * only that image; the tag string passed in serves only as the TabSpec tag.
	 */
	private static View createTabView(final Context context, final String text, int pos) {
		View view = LayoutInflater.from(context).inflate(R.layout.foodtab,  null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		if(pos == 1)
			tv.setBackgroundResource(R.drawable.abctab);
		if(pos == 2)
			tv.setBackgroundResource(R.drawable.nearbytab);
		if(pos == 3)
			tv.setBackgroundResource(R.drawable.maptab);

		tv.setText("");
		return view;
	}

}
