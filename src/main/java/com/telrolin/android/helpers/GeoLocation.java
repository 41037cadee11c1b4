package com.telrolin.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.telrolin.android.activities.Apartmentlist;
import com.telrolin.android.activities.Apartments;
import com.telrolin.android.activities.Categories;
import com.telrolin.android.activities.Details;
import com.telrolin.android.activities.Featured;
import com.telrolin.android.activities.FeaturedDetails;
import com.telrolin.android.activities.Nearby;
import com.telrolin.android.activities.PushDetails;

/**
 * Reads the device's last known location (GPS first, then network) and hands it to the caller
 * picked by mode. With no fix the coordinates are 0, 0 and the result text is not null, which the
 * callers take as "use the saved city".
 */
public class GeoLocation extends AsyncTask<Void,Void,Location>{

	private Context context;
	private int mode;

	public GeoLocation(Context context, int mode){
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected Location doInBackground(Void... params) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(lm == null)
			return null;
		Location loc = lastKnown(lm, LocationManager.GPS_PROVIDER);
		if(loc == null)
			loc = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
		return loc;
	}

	private Location lastKnown(LocationManager lm, String provider){
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// provider not present on this device
			return null;
		}
	}

	@Override
	protected void onPostExecute(Location loc) {
		double lat = 0;
		double lon = 0;
		String result = "No location";
		if(loc != null){
			lat = loc.getLatitude();
			lon = loc.getLongitude();
			result = null;
		}
		switch(mode){
		case 1: ((Nearby) context).foodNearbyValidate(lat, lon); break;
		case 2: ((Apartmentlist) context).apartmentNearbyValidate(lat, lon); break;
		case 3:
			if(context instanceof PushDetails)
				((PushDetails) context).locationValidate(lat, lon);
			else
				((Details) context).locationValidate(lat, lon);
			break;
		case 4: ((Categories) context).latlongDeals(lat, lon, result); break;
		case 5: ((Featured) context).latlongFeatured(lat, lon, result); break;
		case 6: ((Apartments) context).latlongApartments(lat, lon, result); break;
		case 7: ((Categories) context).latlongCats(lat, lon, result); break;
		case 8: ((FeaturedDetails) context).locationValidate(lat, lon); break;
		}
	}
}
