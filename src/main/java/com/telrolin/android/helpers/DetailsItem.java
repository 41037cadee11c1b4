/*
 * Value holder for a business or apartment details page, created in one of three ways. The error
 * constructor keeps only the error message table and marks the item bad. The other fields keep
 * Java defaults: null, 0, 0.0 or false. The business constructor fills loyalty and ordering data,
 * and the apartment constructor fills aptinfo and email instead. Fields not set by a given
 * constructor keep those defaults too. Callers should check isBad() before reading other getters.
 */
package com.telrolin.android.helpers;

import java.lang.reflect.Array;

public class DetailsItem {

	String bName, desc, streetAddress1, streetAddress2, city, state, zip, phone, thumbnailURL, orderId,
	 assets, orderOnline, myDeals, orderUrl;
	 String[] bHours, loyaltyDetails, aptinfo, imageThumbs, imageLarge, videoURL;
	 String[][] loyaltyDeals, otherDeals, error;
	 boolean foodcourt, loyalty, badData; 
	 double lat, lon;
	 int lock;
	 String website, facebook, email;
 
	@Override
	public String toString(){
	
		// Fields are joined with newlines. For example, name "Cafe", add1 "5 Main", add2 "", desc
		// "Good", city "Town", state "ST", zip "12345" and phone "555" give "Cafe\n5 Main\n\nGood
		// \nTown\nST\n12345\n555". Null fields print as "null".
		String details = bName + "\n" + streetAddress1;
		details = details + "\n" + streetAddress2 + "\n" + desc + "\n" + city + "\n" + state + "\n" + zip 
				+ "\n" + phone; 
		return details;
	}
	
	public DetailsItem(String[][] errorMessage){
		
		error = errorMessage;
		badData = true;
		
	}
	
	public boolean isBad(){
		
		return badData;
		
	}
	
	public DetailsItem(String name, String desc, String add1, String add2, String city, String state, String zip, 
		 String phone, String fc, String lat, String lon, String[] hours, String thumb, String id,
		 String website, String facebook, String[] loyaltyDetails, String[][] loyaltyDeals, String[][] other, String[] imageThumbs,
		 String[] imageLarge, String[] videoURL, String lock, String orderUrl){
		 
		bName = name;
		// desc always gets one trailing space added, so getDesc returns "Good " for "Good".
		this.desc = desc + " ";
		streetAddress1 = add1;
		streetAddress2 = add2;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.phone = phone;
		// Boolean.valueOf is true only for "true" in any case, and foodcourt is set only by this
		// constructor.
		this.foodcourt = Boolean.valueOf(fc);
	
		// thumb must be non-null, and an empty one is replaced by a default image.
		if(thumb.equals(""))
			this.thumbnailURL = "http://images.studentsavings.example/Art%20Uploads/mobile_logos/comingsoon.png";
		else
			this.thumbnailURL = thumb;
			
		// A non-empty coordinate must parse as a double or NumberFormatException is thrown, while
		// an empty one becomes 0.0.
		if(!lat.equals(""))
			this.lat = Double.valueOf(lat);
		else
			this.lat = 0.0;
		if(!lon.equals(""))
			this.lon = Double.valueOf(lon);
		else
			this.lon = 0.0;
		bHours = hours;
		this.loyaltyDetails = loyaltyDetails;
		this.loyaltyDeals = loyaltyDeals;
		otherDeals = other;
		orderId = id;
		// lock has no empty-string fallback, so Integer.valueOf throws NumberFormatException on ""
		// or non-numeric text.
		this.lock = Integer.valueOf(lock);
		this.imageThumbs = imageThumbs;
		this.imageLarge = imageLarge;
		this.videoURL = videoURL;
		this.website = website;
		this.facebook = facebook;
		this.orderUrl = orderUrl;
		badData = false;
		loyalty = false;
		
		// Loyalty depends only on loyaltyDeals being non-null, so an empty array still gives true.
		if(loyaltyDeals != null)
			loyalty = true;

		
	}
	
	public DetailsItem(String name, String desc, String add1, String add2, String city, String state, String zip, 
			 String phone, String lat, String lon, String[] hours, String thumb, String id,
			 String[] aptinfo, String[][] other,String[] imageThumbs, String[] imageLarge, String[] videoURL, String lock, String website, String facebook, String email){
			 
			bName = name;
			this.desc = desc + " ";
			streetAddress1 = add1;
			streetAddress2 = add2;
			this.city = city;
			this.state = state;
			this.zip = zip;
			this.phone = phone;
			
			if(thumb.equals(""))
				this.thumbnailURL = "http://images.studentsavings.example/Art%20Uploads/mobile_logos/comingsoon.png";
			else
				this.thumbnailURL = thumb;
			
			if(!lat.equals(""))
				this.lat = Double.valueOf(lat);
			else
				this.lat = 0.0;
			if(!lon.equals(""))
				this.lon = Double.valueOf(lon);
			else
				this.lon = 0.0;
			bHours = hours;
			this.aptinfo = aptinfo;
			otherDeals = other;
			orderId = id;
			this.lock = Integer.valueOf(lock);
			badData = false;
			// Apartment details never set loyalty, so it stays false, and the loyalty getters
			// return null.
			loyalty = false;
			this.imageThumbs = imageThumbs;
			this.imageLarge = imageLarge;
			this.videoURL = videoURL;
			this.website = website;
			this.facebook = facebook;
			this.email = email;
			
	}
	
	public String getbName() {
	
		return bName;
	
	}

	public String getDesc() {
	
		return desc;
	
	}

	public boolean getFoodcourt(){
		
		return foodcourt;
		
	}

	public String getAdd1() {
		
		return streetAddress1;
	
	}

	public String getAdd2() {
	 
		return streetAddress2;
	
	}

	public String getCity() {
	 
		return city;
	
	}

	public String getState() {
	 
		return state;
	
	}

	public String getZip() {
	 
		return zip;
	
	}

	public String getPhone() {
	 
		return phone;
	
	}
	
	public String getOrderOnline(){
	 
		return orderOnline;
	
	}
	 
	public String getThumbnailURL() {
	 
		return thumbnailURL;
	
	}

	public String getOrderId(){
		return orderId;
	}
	
	public double getLat(){
		return lat;
	}
	
	public double getLon(){
		return lon;
	}
	
	public String[] getBHours(){
		return bHours;
	}

	public String[] getLoyaltyDetails(){
		return loyaltyDetails;
	}
	
	public String[][] getLoyaltyDeals(){
		return loyaltyDeals;
	}
	
	public String getMyDeals(){
		
		return myDeals;
		
	}
	
	public String[][]getOtherDeals(){
		return otherDeals;
	}

	public String[] getAptInfo() {
		
		return aptinfo;
		
	}
	
	public int getLock(){
		
		return lock;
		
	}
	
	public boolean getLoyalty(){
		
		return loyalty;
	}
	
	public String[] getImageThumbs(){
		
		return imageThumbs;
		
	}
	
	public String[] getImageLarge(){
		
		return imageLarge;
		
	}
	
	public String[] getVideoURLs(){
		
		return videoURL;
		
	}
	
	public String getWebsite(){
		
		return website;
		
	}
	
	public String getFacebook(){
		
		return facebook;
		
	}
	
	/**
	 * Array.newInstance with dimensions {1, 2} creates a String[1][2] whose two entries are null.
	 */
	private String[][] emptyLoyalty(){
		
		//Blank Loyalty Details by default
		 
		 int[] length = {1, 2};
		 
		 String[][] loyalty = (String[][])Array.newInstance(String.class, length);
		 
		 return loyalty;
		 
	 }

	public String getEmail() {
		
		return email;
		
	}

	public String getOrderUrl() {
		
		return orderUrl;
		
	}
}
