/*
 * Map overlay of markers, each tied to a single food or apartment item chosen by the constructor
 * used. Tapping any marker opens a dialog with that item's name and location. The dialog's Details
 * button starts the matching details screen inside the Deals or Apartments activity group.
 */
package com.telrolin.android.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.telrolin.android.activities.ApartmentDetails;
import com.telrolin.android.activities.Apartments;
import com.telrolin.android.activities.Deals;
import com.telrolin.android.activities.Details;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Only one of fooditem and apartmentitem is set, by whichever constructor ran, and onTap picks its
 * behavior by checking which one is non-null.
 */
public class CustomMarkers extends ItemizedOverlay{

    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private Context mContext;
    FoodItem fooditem;
    ApartmentItem apartmentitem;
    
    public CustomMarkers(Drawable marker, Context context, ApartmentItem item) {
        // boundCenterBottom sets the drawable's bounds so the marker's bottom-center sits on the
        // map point.
        super(boundCenterBottom(marker));
        mContext = context;
        apartmentitem = item;
        
    }
    
    public CustomMarkers (Drawable marker, Context context, FoodItem item){
    	
    	super(boundCenterBottom(marker));
    	mContext = context;
    	fooditem = item;
    	
    	
    }
 
    
    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);
        // populate() must follow each add so the overlay reads the new size() and createItem()
        // values before it draws or handles taps.
        populate();
    }
 
    @Override
    protected boolean onTap(int i) {
    	
        // The dialog's text comes from the item passed to the constructor, not from the tapped
        // OverlayItem, so every marker in one overlay shows the same dialog.
        OverlayItem item = mOverlays.get(i);
        
        AlertDialog.Builder dialog = null;
        
        String name = "", address = "";
    	
    	// If the constructor was given a null item, dialog stays null here and setTitle throws, so
    	// callers must pass a non-null item.
    	if(fooditem != null){
    	  dialog = new AlertDialog.Builder(Deals.group);
    	  
    	  name = fooditem.getName();
    	  address = fooditem.getCity();
    	  
    	}
    	
    	// The dialog is built on the group activity that hosts the map rather than on mContext.
    	if(apartmentitem != null){
      	  dialog = new AlertDialog.Builder(Apartments.group);
      	  
      	  name = apartmentitem.getName();
      	  address = apartmentitem.getAddress();
      	  
      	}
    	
        dialog.setTitle(name);
        dialog.setMessage(address);
        
        
        dialog.setPositiveButton("Details", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	if (fooditem != null){
            		
                Bundle b = new Bundle();
            
            	// The food details screen receives the client id and loyalty flag, while the
            	// apartment branch below passes only the id.
            	b.putString("clientid", fooditem.getId());
            	b.putBoolean("loyalty", fooditem.getLoyalty());
            	
                 Intent intent = new Intent(mContext, Details.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 intent.putExtras(b);
                 // Starting under the fixed id "details" with FLAG_ACTIVITY_CLEAR_TOP makes the
                 // local activity manager reuse that slot, and the new window's decor view is then
                 // swapped into the group.
                 View myView = Deals.group.getLocalActivityManager().startActivity("details", intent).getDecorView();
 	       
                 Deals.group.replaceView(myView); 
            	
            	}
            	if(apartmentitem != null){
            		
            		Bundle b = new Bundle();
                
                	b.putString("clientid", apartmentitem.getID());
                	
                     Intent intent = new Intent(mContext, ApartmentDetails.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     intent.putExtras(b);
                     View myView = Apartments.group.getLocalActivityManager().startActivity("details", intent).getDecorView();
     	       
                     Apartments.group.replaceView(myView); 
            		
            	}
            	
            }
        });
        
        dialog.create();
        dialog.show();
        
        // Returning true marks the tap as handled.
        return true;
    }
    
    @Override
    protected OverlayItem createItem(int i) {
	// populate() calls createItem and size, so both must reflect mOverlays.
	return mOverlays.get(i);
    }
 
    
    @Override
    public int size() {
        return mOverlays.size();
    }
}
