/*
 * Holds one food business row from string data, parsing numbers and flags in the constructor.
 * Distance starts at 0.0 and loaded starts false. Callers change them later through setDistance
 * and loaded(boolean), and the item is otherwise read only through its getters.
 */
package com.telrolin.android.helpers;

public class FoodItem {

	 String name, city;
	 int deals, actions, punches;
	 boolean loyalty, foodcourt, featured, loaded;
	 double lat, lon, distance;
	 String id;
 
	 public FoodItem(String busName, String city, String foodCourt, String numOffers, 
			 String featured, String clientId, String loyal,
			 String lat, String lon, String punches, String actions) {
		 
	  this.name = busName;
	  this.city = city;
	  foodcourt = Boolean.valueOf(foodCourt);
	  // numOffers, punches and actions have no empty-string fallback, so Integer.valueOf throws
	  // NumberFormatException on "" or non-numeric text.
	  this.deals = Integer.valueOf(numOffers);
	  this.featured = Boolean.valueOf(featured);
	  this.id = clientId;
	  this.loyalty = Boolean.valueOf(loyal);
	  
	  // Unlike the counts, an empty coordinate becomes 0.0, while other non-numeric text still
	  // throws.
	  if(!lat.equals(""))
		  this.lat = Double.valueOf(lat);
	  else
		  this.lat = 0.0;
	  
	  if(!lon.equals(""))
		  this.lon = Double.valueOf(lon);
	  else
		  this.lon = 0.0;
	  
	  loaded = false;
	  distance = 0.0;
	  this.punches = Integer.valueOf(punches);
	  this.actions = Integer.valueOf(actions);
	  
	 }
	 
	 public int getActions(){
		 
		 return actions;
		 
	 }
	 
	 public int getPunches(){
		 
		 return punches;
		 
	 }
	 
	 public String getName(){
		 
		 return this.name;
		 
	 }
	 
	 public String getCity(){
		 
		 return this.city;
		 
	 }
	 
	 public int getDeals(){
			 
		 return deals;
		 
	 }
	 
	 public boolean getLoyalty(){
		 
		 return loyalty;
		 
	 }
	 
	 public boolean getFoodCourt(){
		 
		 return foodcourt;
	 }
	 
	 public boolean getFeatured(){
		 
		 return featured;
	 }
	 
	 public double getLat(){
		 
		 return lat;
		 
	 }
	 
	 public double getLon(){
		 
		 return lon;
		 
	 }
	 
	 public String getId(){
		 
		 return id;
		 
	 }
	 
	 public boolean isLoaded(){
		 
		 return loaded;
		 
	 }
	 
	 /**
	  * Sets the flag read by isLoaded(); the constructor always starts it as false.
	  */
	 public void loaded(boolean value){
		 
		 loaded = value;
		 
	 }
	 
	 public void setDistance(double value){
		 
		 distance = value;
		 
	 }
	 
	 public double getDistance(){
		 
		 return distance;
		 
	 }
	
	 /**
	  * Returns only the business name, which is what String conversion of the item shows.
	  */
	 public String toString(){
		 
		 return name;
		 
	 }
	 
}
