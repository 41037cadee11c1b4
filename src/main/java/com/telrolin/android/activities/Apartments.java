/*
 * Hosts the apartments section as an activity group: onCreate reads saved settings, starts a
 * GeoLocation request and shows a progress dialog. latlongApartments asks the web service for
 * apartments near a lat/lon pair or, with no fix, in the saved state and city. apartmentValidate
 * then dismisses the dialog, turns the reply rows into items and runs ApartmentSearch inside the
 * group. Child windows are shown through replaceView and back, which keep a stack of views in
 * history, and Apartmentlist reads items and the static group field directly.
 */
package com.telrolin.android.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telrolin.android.helpers.ApartmentItem;
import com.telrolin.android.helpers.GeoLocation;
import com.telrolin.android.helpers.WebServices;

import java.util.ArrayList;

public class Apartments extends ActivityGroup {
	
	SharedPreferences info;
	String token,version,device,state,city;
	public static Apartments group;
	ApartmentItem[] items;
	ProgressDialog pDialog;
	private ArrayList<View>history;
	View rootView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		history = new ArrayList<View>();
		group=this;

		//shared
		info=getSharedPreferences("info",MODE_PRIVATE);
		token = info.getString("Token","none");
		version = info.getString("Version", "none");
		device = info.getString("Device","none");
		state = info.getString("state","none");
		city = info.getString("city","none");

		GeoLocation locationCall = new GeoLocation(this,6);
		locationCall.execute();
		
		if(pDialog == null) {
			pDialog = ProgressDialog.show(group, "Retrieving", "Apartments List...");
			pDialog.setCancelable(true); }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	/**
	 * Each row needs at least 15 columns, passed in order to the ApartmentItem constructor; a
	 * shorter row or null data throws, and apartmentValidate turns that into its "no deals" alert.
	 */
	private ApartmentItem[] generateApartmentItems(String[][] data) {
		ApartmentItem[] items = new ApartmentItem[data.length];

		for(int x=0; x<items.length;x++){
			items[x] = new ApartmentItem(data[x][0],data[x][1],data[x][2],data[x][3],data[x][4],
					data[x][5],data[x][6],data[x][7],data[x][8],data[x][9],data[x][10],
					data[x][11],data[x][12],data[x][13],data[x][14]);
		}
		return items;
	}

	/**
	 * A non-null result means no location was found, so the list falls back to the saved state and
	 * city, which are "none" if unset. With a fix, the path is lat/lon, such as "40.1/-88.2".
	 */
	public void latlongApartments(double lat,double lon, String result) {		
		WebServices call = new WebServices(WebServices.APARTMENTS,token,version,device);
		if(result == null){
			call.execute("latlongapartment_list/", this,String.valueOf(lat)+"/"+String.valueOf(lon)); 
		}
		else{
			Toast.makeText(group, "GPS or location services not activated. Results may not be accurate.", Toast.LENGTH_LONG).show();
			call.execute("apartment_list/", this,state+"/"+city);
		}
	}

	public void apartmentValidate(String[][] result) {
		pDialog.dismiss();
		try{
			// An empty reply throws on result[0] and ends in the catch with the "no deals" message.
			if(result!= null && result[0][0].equals("Error")){
				AlertDialog alert = new AlertDialog.Builder(group).create();
				alert.setTitle("Sorry");
				// An "Error" row carries its message in the third column.
				alert.setMessage(result[0][2]);
				alert.show();
			}
			else
				items = generateApartmentItems(result);
		}catch(Exception e){
			// The catch also covers a null result, which passes the Error check and throws in
			// generateApartmentItems; on every failure items keeps its earlier value, and
			// Apartmentlist shows its empty row while that is null.
			AlertDialog alert = new AlertDialog.Builder(group).create();
			alert.setTitle("Sorry");
			alert.setMessage("There are no apartment deals at your location");
			alert.show();
		}

		// ApartmentSearch is started whether or not loading succeeded.
		Intent intent = new Intent(this,ApartmentSearch.class);
		View view = getLocalActivityManager().startActivity("apartments",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
	}
	
	/**
	 * When the history is empty and back has parked a view in rootView, that view goes back to the
	 * bottom of the stack before v is pushed.
	 */
	public void replaceView(View v){
		if (history.size() == 0){
			if(rootView!=null)
			{
	    		history.add(rootView);
	    		rootView = null;
			}	
		}
    	history.add(v);
    	setContentView(v);
    }
	
	public int getHistorySize(){
		return history.size();
	}
    
    /**
     * With two or more views the top one is dropped and the one below shown, so [A, B] shows A.
     * With one view, it is kept in rootView and removed, and the lookup at index -1 then throws
     * into the empty catch, leaving the current window on screen. With none, the group finishes.
     */
    public void back(){
    	try{
    		if (history.size() > 0){
        		if(history.size() == 1)
        			rootView = history.get(0);
        		history.remove(history.size()-1);
        		setContentView(history.get(history.size()-1));
        	}
        	else{
        		finish();
        	}
    	}catch(Exception e){}
    }
    
    @Override
    public void onBackPressed() {
    	// Back presses go through the static group, so they act on the latest created Apartments
    	// instance.
    	try{
    		group.back();
    	}catch(Exception e){}
    }

}
