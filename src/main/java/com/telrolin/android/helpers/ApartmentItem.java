/*
 * Holds one apartment listing built from string fields and gives display-ready values. Empty
 * coordinates become 0.0, empty rent and square-footage fields become "N/A", and an empty
 * thumbnail URL is replaced with a default image. Distance is not set by the constructor and is
 * 0.0 until setDistance is called.
 */
package com.telrolin.android.helpers;

public class ApartmentItem {

	 private String name; 
	 private double lat, lon, distance;
	 private String id, minsqft, maxsqft, minrent, maxrent, address, city, state;
	 private boolean featured;
	 private String thumburl;
 
	 public ApartmentItem(String id, String aptName, String lat, String lon, String minrent,
			 String maxrent, String minsqft, String maxsqft, String featured, String numoffers, 
			 String city, String state, String add1, String add2, String url) {
		 
	  this.id = id;
	  this.name = aptName;
	  
	  // A non-empty value must be numeric, or Double.valueOf throws NumberFormatException.
	  if(!lat.equals(""))
		  this.lat = Double.valueOf(lat);
	  else
		  this.lat = 0.0;
	  
	  if(!lon.equals(""))
		  this.lon = Double.valueOf(lon);
	  else
		  this.lon = 0.0;
	  
	  if(!minrent.equals(""))
		  this.minrent = minrent;
	  else
		  this.minrent = "N/A";
	  if(!maxrent.equals(""))
		  this.maxrent = maxrent;
	  else
		  this.maxrent = "N/A";
	  if(!minsqft.equals(""))
		  this.minsqft = minsqft;
	  else
		  this.minsqft = "N/A";
	  if(!maxsqft.equals(""))
		  this.maxsqft = maxsqft;
	  else
		  this.maxsqft = "N/A";
	  this.city = city;
	  this.state = state;
	  // Boolean.valueOf yields true only for "true" in any case, so any other text, including
	  // null, gives false.
	  this.featured = Boolean.valueOf(featured);
	  // The two address lines are joined with one space, so an empty add2 leaves a trailing space,
	  // as in "12 Elm St ".
	  this.address = add1 + " " + add2;
	  thumburl = url;
	  
	  if(url.equals(""))
		  thumburl = "http://images.studentsavings.example/Art%20Uploads/mobile_logos/comingsoon.png";
	  else
		  thumburl = url;
	  
	 }
	 
	 public String getName(){
		 
		 return this.name;
		 
	 }
	 
	 public String getMinsqft(){
		 
		 return minsqft;
		 
	 }
	 
	 public String getMaxsqft(){
		 
		 return maxsqft;
		 
	 }
	 
	 public String getMinrent(){
		 
		 return minrent;
		 
	 }
	 
	 public String getMaxrent(){
		 
		 return maxrent;
		 
	 }
	 
	 public String getAddress(){
		 
		 return address;
		 
	 }
	 
	 public String getCity(){
		 
		 return city;
		 
	 }
	 
	 public boolean getFeatured(){
		 
		 return featured;
		 
	 }
	
	 /**
	  * Rent and size values that were empty show as "N/A". For example, "500sqft - 800sqft | $600
	  * - $900", or "N/Asqft - N/Asqft | $N/A - $N/A" when all four were empty.
	  */
	 public String getSpecs(){
		 
		 String specs = getMinsqft() + "sqft - " + getMaxsqft() + "sqft | " + "$" + getMinrent() + " - $" + getMaxrent();
		 
		 return specs;
		 
	 }
	
	 public String getID(){
		 
		 return id;
		 
	 }
	 
	 public double getLat(){
		 
		 return lat;
		 
	 }
	 
	 public double getLon(){
	
		 return lon;
	 
	 }
	 
	 public void setDistance(double value){
		 
		 distance = value;
		 
	 }
	 
	 public double getDistance(){
		 
		 return distance;
		 
	 }
	 
	 public String getState(){
		 
		 return state;
		 
	 }
	 public String getThumb(){
		 
		 return thumburl;
		 
	 }
	 
	 /**
	  * The name alone is what list views and other String conversions display.
	  */
	 public String toString(){
		 
		 return name;
		 
	 }
	 
}
