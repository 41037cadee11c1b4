package com.telrolin.android.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.telrolin.android.R;
import com.telrolin.android.helpers.ApartmentItem;
import com.telrolin.android.helpers.CustomMarkers;
import com.telrolin.android.helpers.FoodItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * Plots either Food.food items (mode 1) or Apartments.group items (mode 2). The "mode" extra is
 * required.
 */
public class Map extends MapActivity {
	
	private int mode;
	Context mContext;
	
	FoodItem[] fooditems;
	ApartmentItem[] apartitems;
	
	static final int FOOD=1;
	static final int APARTMENTS=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		//Get mapview
		MapView mapView = (MapView) findViewById(R.id.mapview);
		
      	//Get mode from intent
      	mode=getIntent().getExtras().getInt("mode");
		
      	//All markers in map will be an array of GeoPoints
      	GeoPoint[] locations;
		
		if(mode==FOOD){
			
			//Obtain items from food
			fooditems=Food.food.items;
						
			//Assign the correct array size
			locations=new GeoPoint[fooditems.length];
			
			//Get overlays from mapview
			List<Overlay> mapOverlays = mapView.getOverlays();
			
			// GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated. For
			// example, 40.7128 becomes 40712800.
			for(int i=0;i<fooditems.length;i++){
			
				//Position from the item's latitude and longitude
				locations[i] = new GeoPoint((int) (fooditems[i].getLat() * 1E6),(int) (fooditems[i].getLon() * 1E6));
			
				OverlayItem item = new OverlayItem(locations[i],fooditems[i].getName(),fooditems[i].getId());
				
				int resource;
				
				// Icon picks food court vs. not, then the featured variant of that.
				if(fooditems[i].getFoodCourt()){
					resource=R.drawable.map_icon_fc;
					
					if(fooditems[i].getFeatured())
						resource=R.drawable.map_icon_fc_featured;
				}
				else{
					resource=R.drawable.map_icon_nfc;
					
					if(fooditems[i].getFeatured())
						resource=R.drawable.map_icon_nfc_featured;
				}
				
				Drawable marker = getResources().getDrawable(resource);
				
				//Creates the first marker twice
				if(i==0)
					new CustomMarkers(marker,this,fooditems[0]);
			
				// Each item gets its own overlay holding one marker.
				CustomMarkers customitem = new CustomMarkers(marker,this,fooditems[i]);
				customitem.addOverlay(item);
				mapOverlays.add(customitem);
			}
			// With no items, locations[0] throws and is swallowed, so the map keeps its default
			// centre and zoom.
			try{
				//Set center and zoom of the view
				MapController mc = mapView.getController();
				mc.setCenter(locations[0]);
				mc.setZoom(15);
			}catch(Exception e){}
		}
		
		if(mode==APARTMENTS){
			
			//Obtain items from apartments
			apartitems=Apartments.group.items;
						
			//Assign the correct array size
			locations=null;
			
			if(apartitems!=null)
				locations=new GeoPoint[apartitems.length];
			
			//Get overlays from mapview
			List<Overlay> mapOverlays = mapView.getOverlays();
  
			if(apartitems!=null){
				for(int i=0;i<apartitems.length;i++){
			
					//Position from the item's latitude and longitude
					locations[i] = new GeoPoint((int) (apartitems[i].getLat() * 1E6),(int) (apartitems[i].getLon() * 1E6));
			
					OverlayItem item = new OverlayItem(locations[i],apartitems[i].getName(),apartitems[i].getID());
			
					Drawable marker = getResources().getDrawable(R.drawable.map_icon_nfc);
					
					CustomMarkers customitem = new CustomMarkers(marker,this,apartitems[i]);
					customitem.addOverlay(item);
					mapOverlays.add(customitem);
				}
			}
			// If apartitems is null, locations is null too. The exception is swallowed and the map
			// stays uncentred.
			try{
					//Set center and zoom of the view
					MapController mc = mapView.getController();
					mc.setCenter(locations[0]);
					mc.setZoom(15);
				}catch(Exception e){}
		
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Back is ignored on this screen.
	 */
	@Override
	public void onBackPressed(){
		//Nothing
	}
	
}
