/*
 * Holds one featured deal, stored mostly as the strings passed in, and returns them through
 * getters. The loyalty text is turned into a Boolean once, in the constructor.
 */
package com.telrolin.android.helpers;

public class FeaturedItem {
	
	String id, orderId, featuredText, featuredTerms,featuredFrequency,businessName,city,state,dealId;
	Boolean loyalty;
	
	public FeaturedItem(String id, String orderId, String featuredText, String featuredTerms,String featuredFrequency,String businessName,String city,
			  String state, String dealId, String loyalty){
		
		this.id = id;
		this.orderId = orderId;
		this.featuredText = featuredText;
		this.featuredTerms = featuredTerms;
		this.featuredFrequency = featuredFrequency;
		this.businessName = businessName;
		this.city = city;
		this.state = state;
		this.dealId = dealId;
		// Boolean.valueOf(String) returns TRUE only for "true" in any case and FALSE for anything
		// else, including null. So getLoyalty never returns null after construction, even though
		// the field is a boxed Boolean.
		this.loyalty = Boolean.valueOf(loyalty);
		
	}
	
	public String getId(){
		
		return id;
		
	}
	
	public String getOrderId(){
		
		return orderId;
		
	}
	
	public String getFeaturedText(){
		
		return featuredText;
		
	}
	
	public String getFeaturedTerms(){
		
		return featuredTerms;
		
	}
	
	public String getFeaturedFrequency(){
		
		return featuredFrequency;
		
	}
	
	public String getBusinessName(){
		
		return businessName;
		
	}
	
	public String getState(){
		
		return state;
		
	}
	
	public String getDealId(){
		
		return dealId;
		
	}
	
	public String getCity(){
		
		return city;
		
	}
	
	public Boolean getLoyalty(){
		
		return loyalty;
		
	}

}
