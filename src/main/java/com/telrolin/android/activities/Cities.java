/*
 * Shows a single-choice list of cities, each labelled with its state, from two parallel arrays
 * passed in the launching intent. A tap records the chosen city and state and moves the highlight.
 * The go button saves them to the "info" preferences and opens Main; it shows a prompt instead if
 * no row has been tapped. A notice on every create explains that location services take precedence
 * over the chosen city.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import com.telrolin.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Cities extends Activity {

	ListView citylist;
	Button mButton;
	MyAdapter mAdapter;
	TextView title;
	String[] listofcities, listofstates;
	String currentCity, currentState;

	SharedPreferences info;
	Bundle b;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cities);

		// The extras must hold both arrays, with the same length, since getState indexes states by
		// the city's position.
		b = this.getIntent().getExtras();
		listofcities = b.getStringArray("cities");
		listofstates = b.getStringArray("states");

		Typeface titlefont = Typeface.createFromAsset(getAssets(),
				"fonts/LubalinGraphStd Demi.otf");
		title = (TextView) findViewById(R.id.citytext);

		title.setTypeface(titlefont);
		title.setTextSize(30);
		title.setTextColor(Color.WHITE);

		mButton = (Button) findViewById(R.id.goButton);

		mAdapter = new MyAdapter(this, R.layout.city_item, R.id.itemview,
				listofcities, listofstates);
		mAdapter.setNotifyOnChange(true);

		citylist = (ListView) findViewById(R.id.citylist);
		citylist.setAdapter(mAdapter);
		citylist.setItemsCanFocus(false);
		citylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		citylist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View lv, int position,
					long id) {
				itemSelect(position);
			}
		});

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity(v);
			}
		});
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("If you have location services turned on, the results will be based on your current location and not the chosen city.");
		alert.setPositiveButton("OK", null);
		alert.create();
		alert.show();

	}

	public void getItem(int index) {
	}

	/**
	 * setItemPos makes the adapter redraw, so only the tapped row keeps the selected background.
	 */
	public void itemSelect(int pos) {

		mAdapter.setItemPos(pos);
		currentCity = mAdapter.getItem(pos);
		currentState = mAdapter.getState(pos);

	}

	public void mainActivity(View v) {
		// currentCity stays null until the first tap, even though row 0 is drawn highlighted
		// because itemPos starts at 0.
		if (currentCity != null) {
			// Launch Main dashboard for Deals
			info = getSharedPreferences("info", MODE_PRIVATE);
			String cityString = "";
			try {
				// The city is stored URL-encoded, e.g. "New York" as "New+York", while the state
				// is stored as given; Categories puts both straight into request paths. If
				// encoding fails, the empty string is stored.
				cityString = URLEncoder.encode(currentCity, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			info.edit().putString("city", cityString).commit();
			info.edit().putString("state", currentState).commit();
			Intent food = new Intent(this, Main.class);
			startActivity(food);
		} else {
			AlertDialog.Builder a = new AlertDialog.Builder(v.getContext());
			a.setTitle("Hey!");
			a.setMessage("Please choose a city");
			a.setCancelable(true);
			a.setPositiveButton("OK", null);
			a.show();
		}
	}

	/**
	 * Holds the city names and their states as parallel arrays; itemPos marks the highlighted row.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		private String[] items, states;
		private int itemPos;
		Typeface font;

		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects, String[] states) {
			super(context, resource, textViewResourceId, objects);
			items = objects;
			this.states = states;
			font = Typeface.createFromAsset(getAssets(),
					"fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");
		}

		public void setItemPos(int pos) {
			itemPos = pos;
			notifyDataSetChanged();
		}

		public int getItemPos() {
			return itemPos;
		}

		public String getState(int position) {
			return states[position];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		public String getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);
			TextView item = (TextView) v.findViewById(R.id.itemview);
			TextView favnum = (TextView) v.findViewById(R.id.favnum);
			favnum.setVisibility(View.VISIBLE);
			if (getItemPos() == position)
				item.setBackgroundResource(R.drawable.selected);

			else
				item.setBackgroundColor(Color.TRANSPARENT);
			// Each row reads "city, state", e.g. "Austin, TX".
			item.setText(getItem(position) + ", " + getState(position));
			item.setTypeface(font);
			item.setTextSize(50);
			item.setTextColor(Color.BLACK);

			return v;
		}
	}
}
