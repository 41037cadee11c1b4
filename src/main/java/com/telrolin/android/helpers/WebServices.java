/*
 * Runs one call to a REST backend per task instance on a background thread, then hands the parsed
 * result back to the screen that asked for it on the UI thread. The constructor fixes an integer
 * mode and the token, version and device header values. doInBackground casts its positional
 * arguments according to the mode, stores the screen in the matching field, and calls
 * getWebService, postWebService or resendWebService, which build a RestClient on the base URL and
 * return the raw body or an error string. onPostExecute turns that string into a String[][] with
 * parseJSONResponse, or into a DetailsItem for the detail modes, and calls that screen's validate
 * method. The login, registration and resend modes replace the token field with the one read back
 * from the response, so the callback receives the new token.
 */
package com.telrolin.android.helpers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.telrolin.android.Login;
import com.telrolin.android.activities.ApartmentDetails;
import com.telrolin.android.activities.Apartments;
import com.telrolin.android.activities.Categories;
import com.telrolin.android.activities.Confirmation;
import com.telrolin.android.activities.Details;
import com.telrolin.android.activities.Favorites;
import com.telrolin.android.activities.Featured;
import com.telrolin.android.activities.FeaturedDetails;
import com.telrolin.android.activities.Loyalty;
import com.telrolin.android.activities.Messaging;
import com.telrolin.android.activities.Nearby;
import com.telrolin.android.activities.NewUser;
import com.telrolin.android.activities.PushDetails;
import com.telrolin.android.activities.Redemption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask can be executed only once, so each request needs a new instance. The mode given to
 * the constructor chooses both the request sent and the callback that receives its result.
 */
public class WebServices extends AsyncTask<Object,Void,String>{

	private DetailsItem detailsItem;
	/**
	 * Base URL for every request, read from the telrolin.csurl system property with a fallback.
	 * Method names and paths are appended to it as they are, so the trailing slash of the base
	 * separates them: method "login" gives base + "login".
	 */
	private static String csurl = System.getProperty("telrolin.csurl", "https://api.example/mobapp_svc/rest.php/");
	/**
	 * Starts as the header token passed to the constructor. For LOGIN, REGISTER, FBLOGIN,
	 * FBREGISTER and RESEND it is overwritten with result[1] from the response, which is the value
	 * later passed to the callback.
	 */
	private String token;
	private String version;
	private String device;
	/**
	 * Screen references. doInBackground sets only the one that belongs to the current mode and the
	 * others stay null, so onPostExecute must touch only the field for that mode.
	 */
	private Login start;
	private Featured featured;
	private NewUser register;
	private Confirmation confirmation;
	private Categories cats;
	private Nearby nearby;
	private Redemption redemption;
	private Details details;
	private FeaturedDetails featureddetails;
	private PushDetails pushdetails;
	private ApartmentDetails apartmentDetails;
	private Apartments apartments;
	private Favorites favorites;
	private Loyalty loyalty;
	private View view;
	private String dealId;
	private String resultText = null;
	private int mode;
	private boolean error;
	private Messaging messaging;
	/**
	 * Request modes, compared with == in both doInBackground and onPostExecute. The values 1 to 29
	 * are distinct, so each mode selects one branch. LATLONGDEALS shares the deals parser and the
	 * foodValidate callback with DEALS.
	 */
	public static int LOGIN = 1;
	public static int CITIES = 2;
	public static int FEATURED = 3;
	public static int REGISTER = 4;
	public static int CONFIRM = 5;
	public static int CATEGORIES = 6;
	public static int DEALS = 7;
	public static int NEARBY = 8;
	public static int DETAILS = 9;
	public static int CLAIMLOYALTY = 10;
	public static int CLAIMOTHER = 11;
	public static int APARTMENTS = 12;
	public static int APARTMENTDETAILS = 13;
	public static int FAVORITES = 14;
	public static int FBLOGIN = 15;
	public static int FBREGISTER = 16;
	public static int MESSAGING = 17;
	public static int RMESSAGING = 18;
	public static int LOYALTY = 19;
	public static int RESEND = 20;
	public static int FORGOT = 21;
	public static int LATLONGDEALS = 22;
	public static int LATLONGFEATURED = 23;
	public static int LATLONGAPARTMENTS = 24;
	public static int TERMS = 25;
	public static int ACCEPT = 26;
	public static int PUSHDETAILS = 27;
	public static int PUSHREGISTER = 28;
	public static int FEATUREDDETAILS = 29;
	private static int ERROR = 999;

	private ProgressDialog dialog;

	/**
	 * headerToken is sent as the Token header. Some modes replace it later with the token returned
	 * by the server.
	 */
	public WebServices(int mode, String headerToken, String versionToken, String deviceType){
		this.mode=mode;
		error = false;
		token = headerToken;
		version = versionToken;
		device = deviceType;
	}

	public void error(){
		error = true;
	}

	public String getResult(){
		return resultText;
	}

	@Override
	protected void onPreExecute() {}

	/**
	 * Argument layout: object[0] is the URL path or method name for GET modes, object[1] is the
	 * calling screen, and object[2] onward are the request values. PUSHREGISTER is the exception:
	 * object[1] and object[2] are its two values. If no branch assigns response, the method
	 * returns the default "Failed to call".
	 */
	@Override
	protected String doInBackground(Object... object) {
		String response = "Failed to call";
		// TERMS and ACCEPT take the else branch below, a plain GET of object[0] with object[1]
		// cast to Login.
		if(mode!=TERMS && mode!=ACCEPT){
			if(mode==LOGIN){
				start = (Login) object[1];
				// object[0] is passed as the method name, and postWebService adds the email and
				// pwd params only when it equals "login". The data array becomes [email, pwd,
				// token, version, device], so the login branch reads data[3] and data[4] as the
				// Version and DeviceType headers.
				String[] result = postWebService((String) object[0], (String) object[2], (String) object[3], token, version, device);
				token = result[1];
				response = result[0];	
			}
			else if(mode==FORGOT){
				start = (Login) object[1];
				// Sends only the email param and no headers.
				String[] result = postWebService("pass_reset", (String) object[2]);
				response = result[0];
			}
			else if(mode==CITIES){
				start = (Login) object[1];
				response = getWebService((String) object[0], token,version,device);
			}
			else if(mode==FEATURED){
				featured = (Featured) object[1];
				// The path is object[0] followed by object[2], e.g. "a/" and "b" request base +
				// "a/b".
				response = getWebService((String) object[0]+object[2], token, version, device);				
			}
			else if(mode==REGISTER){
				register = (NewUser) object[1];
				// Five params in this order: email, pwd, firstname, lastname, phone. No headers
				// are sent, and the token comes back in result[1].
				String[] result = postWebService("register", (String) object[2], (String) object[3],
						(String) object[4], (String) object[5], (String) object[6]);
				token = result[1];
				response = result[0];
			}
			else if(mode==CONFIRM){
				confirmation = (Confirmation) object[1];
				// The confirmation branch reads data[0] as verify_code, data[1] as phone and
				// data[2] as the Token header.
				String[] result = postWebService("confirmation", (String) object[2], (String) object[3], token); 
				response = result[0];
			}
			else if(mode==CATEGORIES){
				cats = (Categories) object[1];
				response = getWebService((String) object[0]+object[2], token, version, device);
			}
			else if(mode==DEALS){
				cats = (Categories) object[1];
				String cat =(String) object[2];
				// Builds the path from the category and object[4], both lower-cased, joined by
				// slashes; e.g. object[0]="deals/", cat "Food", object[3]=5, object[4]="Dallas"
				// gives "deals/food/5/dallas". object[3] is concatenated without a cast, so any
				// object's toString is used.
				response = getWebService(object[0] + cat.toLowerCase() + "/" + object[3] + "/" + ((String) object[4]).toLowerCase(),token, version, device);
			}
			else if(mode==FEATUREDDETAILS){
				featureddetails = (FeaturedDetails) object[1];
				// FEATUREDDETAILS, PUSHDETAILS and DETAILS post the same business_listing request
				// with object[2] as clientid. They differ only in which screen receives the
				// DetailsItem.
				String[] result = postWebService("business_listing", (String) object[2], token, version, device);
				response = result[0];
			}
			else if(mode==PUSHDETAILS){
				pushdetails = (PushDetails) object[1];
				String[] result = postWebService("business_listing", (String) object[2], token, version, device);
				response = result[0];
			}
			else if(mode==DETAILS){
				details = (Details) object[1];
				String[] result = postWebService("business_listing", (String) object[2], token, version, device);
				response = result[0];
			}
			else if(mode==CLAIMOTHER){
				redemption = (Redemption) object[1];
				// The redeem branch reads data[0..5] as clientid, orderid and dealid, followed by
				// the three headers.
				String[] result = postWebService("redeem", (String) object[2], (String) object[3], (String) object[4],token, version, device);
				response = result[0];
			}
			else if(mode==CLAIMLOYALTY){
				redemption = (Redemption) object[1];
				// The loyalty redemption posts clientid and orderid with no dealid, so the headers
				// sit at data[2..4].
				String[] result = postWebService("redeem_loyalty", (String) object[2], (String) object[3], token, version, device);
				response = result[0];
			}
			else if(mode==APARTMENTS){
				apartments = (Apartments) object[1];
				response = getWebService((String) object[0]+(String) object[2], token,version,device);
			}
			else if(mode==APARTMENTDETAILS){
				apartmentDetails = (ApartmentDetails) object[1];
				String[] result = postWebService("apartments", (String) object[2], token, version, device);
				response = result[0];
			}
			else if(mode==FAVORITES){
				favorites = (Favorites) object[1];
				// object[2] is sent as the single clientids param.
				String[] result = postWebService("favorites", (String) object[2], token, version, device);
				response = result[0];
			}
			else if(mode==FBLOGIN){
				start = (Login) object[1];
				// data becomes [email, uid, first, last, token, version, device]. The fb_login
				// branch reads data[5] and data[6] as headers and does not read data[4], so no
				// Token header is sent.
				String[] result = postWebService("fb_login", (String) object[2], (String) object[3], (String) object[4],(String) object[5], token, version, device);
				token = result[1];
				response = result[0];
			}
			else if(mode == FBREGISTER){
				register = (NewUser) object[1];
				// Same seven-value layout as FBLOGIN. The fb_register branch sends email,
				// firstname, lastname and phone from data[0..3] and skips data[4].
				String[] result = postWebService("fb_register", (String) object[2], (String) object[3], (String) object[4], (String) object[5], token, version, device);
				token = result[1];
				response = result[0];
			}
			else if(mode == MESSAGING){
				messaging = (Messaging) object[1];
				// MESSAGING and RMESSAGING send the same request, with object[2] as clientid and
				// object[3] as message_body; only the receiving screen differs.
				String[] result = postWebService("messaging", (String) object[2], (String) object[3], token, version, device);
				response = result[0];
			}
			else if(mode == RMESSAGING){
				redemption = (Redemption) object[1];
				String[] result = postWebService("messaging", (String) object[2], (String) object[3], token, version, device);
				response = result[0];
			}
			else if(mode == LOYALTY){
				loyalty = (Loyalty) object[1];
				// Fixed path "history"; object[0] is not read in this mode.
				response = getWebService("history", token, version, device);
			}
			else if(mode == RESEND){
				confirmation = (Confirmation) object[1];
				// A GET of base + "confirmation/" + phone with no headers. The token in result[1]
				// replaces the field.
				String[] result = resendWebService("confirmation", (String) object[2]);
				token = result[1];
				response = result[0];
			}
			else if(mode == PUSHREGISTER){
				// object[1] is the reg_id and object[2] the device. The result is discarded, so
				// response keeps "Failed to call", and onPostExecute has no branch for this mode.
				postWebService("register_push", (String) object[1], (String) object[2], token, version, device);
			}
			return response;
		} else {
			start = (Login) object[1];
			response = getWebService((String) object[0], token,version,device);
			return response;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread. The table is parsed for every mode, including the detail modes,
		// which ignore it and parse result again into a DetailsItem. A mode with no branch below,
		// such as ACCEPT, drops its result.
		String[][] data = parseJSONResponse(mode,result);

		if(mode==LOGIN){
			// token here is the value just read from the login response, not the one given to the
			// constructor.
			start.loginValidate(data,token);
		}
		if (mode==TERMS){
			start.showTerms(data);
		}
		if(mode==FORGOT){
			start.resetValidate(data);
		}
		if(mode==CITIES){
			start.cityValidate(data);
		}
		if(mode==FEATURED){
			featured.featuredValidate(data);
		}
		if(mode==REGISTER){
			// The third argument is 0 for email registration and 1 for the Facebook registration
			// below.
			register.newuserValidate(data, token, 0);
		}
		if(mode==CONFIRM){
			confirmation.confirmValidate(data);
		}
		if(mode==CATEGORIES){
			cats.catValidate(data);
		}
		if(mode==DEALS || mode==LATLONGDEALS){
			cats.foodValidate(data);
		}
		if(mode==DETAILS){
			// The detail modes need the nested listing structure, so the raw result is parsed into
			// a DetailsItem instead of the flat table.
			DetailsItem item = JSONResponseToDetails(result, mode);
			details.detailsValidate(item);
		}
		if(mode==FEATUREDDETAILS){
			DetailsItem item = JSONResponseToDetails(result, mode);
			featureddetails.detailsValidate(item);
		}
		if(mode==PUSHDETAILS){
			DetailsItem item = JSONResponseToDetails(result, mode);
			pushdetails.detailsValidate(item);
		}
		if(mode==CLAIMLOYALTY){
			redemption.redemptionValidate(data);

		}
		if(mode==CLAIMOTHER){
			redemption.redemptionValidate(data);
		}
		if(mode==APARTMENTS){
			apartments.apartmentValidate(data);
		}
		if(mode==APARTMENTDETAILS){
			DetailsItem item = JSONResponseToDetails(result, mode);
			apartmentDetails.detailsValidate(item);
		}
		if(mode==FAVORITES){
			favorites.favoritesValidate(data);
		}
		if(mode==FBLOGIN){
			start.fbLoginValidate(data,token);
		}
		if(mode==FBREGISTER){
			register.newuserValidate(data, token, 1);
		}
		if(mode==MESSAGING){
			messaging.messagingValidate(data);
		}
		if(mode==RMESSAGING){
			redemption.messagingValidate(data);
		}
		if(mode==LOYALTY){
			loyalty.loyaltyValidate(data);
		}
		if(mode==RESEND){
			// Receives the token returned by the resend request.
			confirmation.resend(data, token);
		}
	}
	/**
	 * jsonResponse must be non-null because equals is called on it. The exact string "Connection
	 * error" becomes a one-cell error item. Otherwise the method reads data.client, the deals
	 * array and the assets block, then loyalty for business modes or aptinfo for the others, and
	 * builds one of two DetailsItem constructors. Any JSONException on that path falls through to
	 * a status parse, and if that also fails the method returns null.
	 */
	public static DetailsItem JSONResponseToDetails(String jsonResponse,int mode){
		DetailsItem result = null;
		if (jsonResponse.equals("Connection error")){
			String[][] errorstr = new String[1][1];
			errorstr[0][0]="Connection error";
			result = new DetailsItem(errorstr);
		}
		else{
			try{
				JSONObject json = new JSONObject(jsonResponse);

				JSONObject detailsData = json.getJSONObject("data");

				JSONObject client = detailsData.getJSONObject("client");

				// Fourteen entries, open then close for each day starting Monday: day d (0 =
				// Monday) has its open time at index 2d and its close time at 2d+1, so Wednesday's
				// close is index 5.
				String[] hours={client.getString("mon_open"),client.getString("mon_close"),client.getString("tue_open"),client.getString("tue_close"),
						client.getString("wed_open"),client.getString("wed_close"),client.getString("thu_open"),client.getString("thu_close"),
						client.getString("fri_open"),client.getString("fri_close"),client.getString("sat_open"),client.getString("sat_close"),
						client.getString("sun_open"),client.getString("sun_close")};

				// These stay null when their section is empty; thumbs, large and videoURL remain
				// null for an empty images or videos array.
				String[] rawLoyalty = null;
				String[][] rawLoyaltyDeals = null;
				String[] aptinfo = null;
				String[] thumbs = null;
				String[] large = null;
				String[] videoURL = null;
				JSONArray otherdeals = detailsData.getJSONArray("deals");

				JSONObject assets = detailsData.getJSONObject("assets");
				JSONArray images = assets.getJSONArray("images");
				// thumbs and large are parallel arrays: index i holds both sizes of the same
				// image.
				if(images.length()>0){
					thumbs = new String[images.length()];
					large = new String[images.length()];
					for(int i = 0; i<images.length(); i++){
						thumbs[i] = images.getJSONObject(i).getString("thumb");
						large[i] = images.getJSONObject(i).getString("large");
					}
				}

				JSONArray videos = assets.getJSONArray("videos");
				if(videos.length()>0){
					videoURL = new String[videos.length()];
					for(int i = 0; i<videos.length();i++){
						videoURL[i] = videos.getJSONObject(i).getString("video");
					}
				}
				if(mode==DETAILS || mode == FEATUREDDETAILS || mode == PUSHDETAILS){
					//Loyalty
					if(detailsData.getJSONObject("loyalty").length()>0){
						JSONObject loyalty = detailsData.getJSONObject("loyalty");
						rawLoyalty = new String[loyalty.getJSONObject("loyalty_details").length()];
						rawLoyalty[0] = String.valueOf(loyalty.getJSONObject("loyalty_details").getInt("actions"));
						if(Integer.valueOf(rawLoyalty[0])>0){
							rawLoyalty[1] = loyalty.getJSONObject("loyalty_details").getString("usage");
							rawLoyalty[2] = String.valueOf(loyalty.getJSONObject("loyalty_details").getInt("punches"));
							// loyalty holds loyalty_details plus keys visit1 to visitN, so N =
							// length - 1. With loyalty_details, visit1 and visit2 the length is 3,
							// giving 2 rows of [title, details]. A missing visitK key throws and
							// sends the whole method to the status fallback.
							rawLoyaltyDeals = new String[loyalty.length()-1][2];//subtract 1 b/c of loyalty_details object
							for (int i=0; i<loyalty.length()-1; i++){
								rawLoyaltyDeals[i][0]=loyalty.getJSONObject("visit"+(i+1)).getString("title");
								rawLoyaltyDeals[i][1]=loyalty.getJSONObject("visit"+(i+1)).getString("details");
							}
						}
					}
				}
				else{
					// Business modes skip this block. The array is sized by the number of aptinfo
					// keys and filled in a fixed order from id to date_added. If aptinfo or any of
					// these keys is missing, the array is replaced by a single-element array whose
					// entry is null.
					try{
						JSONObject apt = detailsData.getJSONObject("aptinfo");
						aptinfo = new String[apt.length()];
						aptinfo[0] = apt.getString("id");
						aptinfo[1] = apt.getString("client_id");
						aptinfo[2] = apt.getString("account");
						aptinfo[3] = apt.getString("apartment_bio");
						aptinfo[4] = apt.getString("apart_amenities");
						aptinfo[5] = apt.getString("min_rent");
						aptinfo[6] = apt.getString("max_rent");
						aptinfo[7] = apt.getString("min_beds");
						aptinfo[8] = apt.getString("max_beds");
						aptinfo[9] = apt.getString("min_sqft");
						aptinfo[10] = apt.getString("max_sqft");
						aptinfo[11] = apt.getString("date_added");
					} catch(JSONException e){
						aptinfo = new String[1];
					}
				}

				// Each deal row holds name, details, frequency, dealid and deal_type in that
				// order. An empty deals array gives zero rows.
				String[][] otherDeals = new String[otherdeals.length()][5];

				for (int i=0; i<otherdeals.length(); i++){
					JSONObject deal = otherdeals.getJSONObject(i);
					otherDeals[i][0] = deal.getString("name");
					otherDeals[i][1] = deal.getString("details");
					otherDeals[i][2] = deal.getString("frequency");
					otherDeals[i][3] = deal.getString("dealid");
					otherDeals[i][4] = deal.getString("deal_type");
				}

				// orderurl is passed only to the business-listing constructor below; the apartment
				// constructor does not take it.
				String orderurl = "";
				try {
					orderurl = client.getString("orderurl");
				} catch (JSONException e){
					//URL doesn't exist, so set to blank
				}

				// Unlike the other fields, this key is read from data, not from client.
				String lock = "0";
				try {
					lock = detailsData.getString("24hrlock");
				} catch (JSONException e){
					//24 hr lock not set, so set at 0
				}

				// The two constructors take different argument lists. The business one has
				// foodcourt, website and facebook before the loyalty arrays and ends with
				// orderurl. The apartment one has no foodcourt, takes aptinfo, and puts website,
				// facebook and email after lock. Positions must match exactly.
				if (mode==DETAILS || mode == FEATUREDDETAILS || mode == PUSHDETAILS){
					result = new DetailsItem(client.getString("business_name"),client.getString("description"),client.getString("address1"),client.getString("address2"),client.getString("city"),
							client.getString("state"),client.getString("zipcode"),client.getString("storephone"),client.getString("foodcourt"),client.getString("lat"),client.getString("long"),
							hours,client.getString("thumburl"),client.getString("orderid"),client.getString("website"),client.getString("facebook"),rawLoyalty,
							rawLoyaltyDeals,otherDeals,thumbs,large,videoURL,lock,orderurl);
				}
				else{
					result = new DetailsItem(client.getString("business_name"),client.getString("description"),client.getString("address1"),client.getString("address2"),client.getString("city"),
							client.getString("state"),client.getString("zipcode"),client.getString("storephone"),client.getString("lat"),client.getString("long"),
							hours,client.getString("thumburl"),client.getString("orderid"),aptinfo,otherDeals,thumbs,large,videoURL,lock,client.getString("website"),client.getString("facebook"),client.getString("email"));
				}
			} catch (JSONException e){
				// The error item is 1x3 with type at [0][0], code at [0][1] and message at [0][2],
				// the same layout parseJSONResponse uses.
				try{
					JSONObject json = new JSONObject(jsonResponse);
					JSONObject error = json.getJSONObject("status");
					String[][] errorstr = new String[1][3];
					errorstr[0][1]= error.getString("code");
					errorstr[0][0]= error.getString("type");
					errorstr[0][2]= error.getString("message");
					result = new DetailsItem(errorstr);

				} catch (JSONException f){
					result = null;
				}
			}
		}
		return result;
	}
	/**
	 * jsonResponse must be non-null. The table's shape depends on the mode: CITIES and CATEGORIES
	 * are 2 by n (rows are fields, columns are items), list modes are n by a fixed width, and
	 * error and status results are 1x1 or 1x3. If parsing fails and no status block can be read,
	 * the method returns whatever parsedstr held at the moment of the exception.
	 */
	public static String[][] parseJSONResponse(int mode, String jsonResponse) {
		String[][] parsedstr = null;

		if(jsonResponse.equals("Connection error")){
			parsedstr = new String[1][1];
			parsedstr[0][0]="Connection error";
		}
		else{
			try {
				if (mode==LOGIN){
					// Filled before the JSON is parsed, so a LOGIN body that is not valid JSON,
					// and has no readable status, still reaches loginValidate as raw text in
					// [0][0]. LOGIN has no data parser below, so a JSON login response with a
					// status block ends up as the 1x3 status row.
					parsedstr=new String[1][1];
					parsedstr[0][0]=jsonResponse;
				}		
				JSONObject json = new JSONObject(jsonResponse);
				// For these modes "data" is a plain string, not an array.
				if ((mode == CLAIMLOYALTY) || (mode == CLAIMOTHER) || (mode== TERMS)){
					parsedstr = new String[1][1];
					parsedstr[0][0] = json.getString("data");
				}
				else{
					JSONArray data = json.getJSONArray("data");

					if (mode == CITIES){

						// Transposed layout: for 3 cities the table is 2x3, with cities in row 0
						// and states in row 1, so [1][2] is the third state.
						parsedstr = new String[2][data.length()];

						for(int i = 0; i<data.length(); i++) {

							JSONObject obj = data.getJSONObject(i);

							parsedstr[0][i] = obj.getString("city");
							parsedstr[1][i] = obj.getString("state");
						}

						return parsedstr;
					}
					else if(mode == FEATURED){

						// Columns in order: client_id, order_id, featured_text, featured_terms,
						// featured_frequency, business_name, city, state, dealid, loyalty.
						parsedstr = new String[data.length()][10];

						for(int i = 0; i<data.length(); i++) {

							JSONObject obj = data.getJSONObject(i);

							parsedstr[i][0] = obj.getString("client_id");
							parsedstr[i][1] = obj.getString("order_id");
							parsedstr[i][2] = obj.getString("featured_text");
							parsedstr[i][3] = obj.getString("featured_terms");
							parsedstr[i][4] = obj.getString("featured_frequency");
							parsedstr[i][5] = obj.getString("business_name");
							parsedstr[i][6] = obj.getString("city");
							parsedstr[i][7] = obj.getString("state");
							parsedstr[i][8] = obj.getString("dealid");
							parsedstr[i][9] = obj.getString("loyalty");
						}

						return parsedstr;
					}
					else if (mode == REGISTER){

						// The contents of data are not read here. Any response whose data is an
						// array yields this fixed text in [0][0], and [0][1] stays null. If data
						// is not an array, the catch path below reads the status block instead.
						parsedstr = new String[1][2];

						parsedstr[0][0] = "Success";

						return parsedstr;
					}
					else if (mode==CONFIRM){

						parsedstr = new String[1][2];

						parsedstr[0][0]="Account Successfully Activated";

						return parsedstr;
					}
					else if (mode == CATEGORIES){
						// Each data element is a two-element array [name, boolean]; e.g. ["food",
						// true] becomes "FOOD" in row 0 and "true" in row 1.
						parsedstr = new String[2][data.length()];
						for(int i = 0; i<data.length(); i++) {

							parsedstr[0][i] = data.getJSONArray(i).getString(0).toUpperCase();
							parsedstr[1][i] = Boolean.toString(data.getJSONArray(i).getBoolean(1));
						}
						return parsedstr;
					}
					else if (mode==DEALS || mode==FAVORITES || mode==LOYALTY || mode==LATLONGDEALS){
						// Columns in order: numoffers, foodcourt, account, cat_featured, id, lat,
						// loyalty, long, city, state, punches, actions.
						parsedstr = new String[data.length()][12];
						for(int i = 0; i<data.length(); i++) {

							JSONObject obj = data.getJSONObject(i);

							parsedstr[i][0] = obj.getString("numoffers");
							parsedstr[i][1] = obj.getString("foodcourt");
							parsedstr[i][2] = obj.getString("account");
							parsedstr[i][3] = obj.getString("cat_featured");
							parsedstr[i][4] = obj.getString("id");
							parsedstr[i][5] = obj.getString("lat");
							parsedstr[i][6] = obj.getString("loyalty");
							parsedstr[i][7] = obj.getString("long");
							parsedstr[i][8] = obj.getString("city");
							parsedstr[i][9] = obj.getString("state");
							parsedstr[i][10] = obj.getString("punches");
							parsedstr[i][11] = obj.getString("actions");
						}

						return parsedstr;
					}
					else if (mode == APARTMENTS){
						// Columns 4 to 7 come from the nested aptinfo object. If aptinfo is
						// missing, or even one of its four keys is, all four are reset to "". For
						// example, min_rent present but max_sqft missing still leaves column 4 as
						// "".
						parsedstr = new String[data.length()][15];
						for(int i = 0; i<data.length(); i++) {

							JSONObject obj = data.getJSONObject(i);
							try {
								JSONObject aptinfo = obj.getJSONObject("aptinfo");
								parsedstr[i][4] = aptinfo.getString("min_rent");
								parsedstr[i][5] = aptinfo.getString("max_rent");
								parsedstr[i][6] = aptinfo.getString("min_sqft");
								parsedstr[i][7] = aptinfo.getString("max_sqft");
							} catch (JSONException e){
								parsedstr[i][4] = "";
								parsedstr[i][5] = "";
								parsedstr[i][6] = "";
								parsedstr[i][7] = "";
							}
							parsedstr[i][0] = obj.getString("id");
							parsedstr[i][1] = obj.getString("account");
							parsedstr[i][2] = obj.getString("lat");
							parsedstr[i][3] = obj.getString("long");
							parsedstr[i][8] = obj.getString("cat_featured");
							parsedstr[i][9] = obj.getString("numoffers");
							parsedstr[i][10] = obj.getString("city");
							parsedstr[i][11] = obj.getString("state");
							parsedstr[i][12] = obj.getString("address1");
							parsedstr[i][13] = obj.getString("address2");
							parsedstr[i][14] = obj.getString("thumburl");
						}

						return parsedstr;
					}
					else{
						// no data parser for this mode, so return the status block
						JSONObject error = json.getJSONObject("status");
						// Same 1x3 layout as the catch path and the detail error item: type, then
						// code, then message.
						parsedstr = new String[1][3];
						parsedstr[0][1]= error.getString("code");
						parsedstr[0][0]= error.getString("type");
						parsedstr[0][2]= error.getString("message");
					}
				}
			} catch (JSONException e) {
				// Reached when a key is missing or data has the wrong shape. If no status block
				// can be read either, the inner exception is swallowed and parsedstr keeps what it
				// held: null, the LOGIN copy, or a partly filled table when a row loop failed part
				// way.
				try{
					JSONObject json = new JSONObject(jsonResponse);
					JSONObject error = json.getJSONObject("status");
					parsedstr = new String[1][3];
					parsedstr[0][1]= error.getString("code");
					parsedstr[0][0]= error.getString("type");
					parsedstr[0][2]= error.getString("message");

				} catch (JSONException f){}
			}
		}
		return parsedstr;
	}

	/**
	 * Sends a GET to base + method + "/" + phone with no headers or params. Exceptions from
	 * Execute are swallowed, and the outcome is decided only by client.getError(). On error,
	 * response[0] is the literal "Connection Error" and response[1] stays null.
	 */
	public static String[] resendWebService(String method, String phone){
		String[] response = new String[2];
		String url = csurl + method + "/" + phone;
		RestClient client = new RestClient(url);
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {}
		if(client.getError()==false){
			response[0] = client.getResponse();
			response[1] = client.getToken();
		} else {
			response[0] = "Connection Error";
		}
		return response;
	}

	/**
	 * data must hold at least three values, sent as the Token, Version and DeviceType headers in
	 * that order. Fewer values throw ArrayIndexOutOfBoundsException. On failure the method returns
	 * "Connection error", the exact string both parsers check for.
	 */
	public static String getWebService(String method, String... data){
		String response;
		String url = csurl+method;
		Log.d("URL",url);
		RestClient client = new RestClient(url);
		client.AddHeader("Token", data[0]);
		client.AddHeader("Version", data[1]);
		client.AddHeader("DeviceType", data[2]);
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {}
		if(client.getError()==false){
			response =  client.getResponse();
		} else {
			response = "Connection error";
		}
		return response;
	}

	/**
	 * Params and headers are chosen by an exact match on the method name. An unmatched name sends
	 * a bare POST. Each branch reads fixed positions in data, so callers must pass at least that
	 * many values; redeem, fb_login and fb_register read up to data[5] or data[6]. On error,
	 * response[0] becomes "Connection error" and response[1] stays null.
	 */
	public static String[] postWebService(String method, String... data) {
		String[] response = new String[2];
		String url = csurl+method;
		RestClient client = new RestClient(url);

		//pass some login params
		if(method.equals("login")){
			Log.d("rest",url + "    " + data[0] + "   " );		
			client.AddParam("email",data[0]);
			client.AddParam("pwd", data[1]);
			client.AddHeader("Version", data[3]);
			client.AddHeader("DeviceType", data[4]);
		}
		if(method.equals("pass_reset")){
			client.AddParam("email",data[0]);
		}

		if(method.equals("register_push")){
			client.AddParam("reg_id", data[0]);
			client.AddParam("device",data[1]);
			client.AddHeader("Token", data[2]);
			client.AddHeader("Version", data[3]);
			client.AddHeader("DeviceType", data[4]);
		}
		if(method.equals("register")){
			client.AddParam("email", data[0]);
			client.AddParam("pwd", data[1]);
			client.AddParam("firstname", data[2]);
			client.AddParam("lastname", data[3]);
			client.AddParam("phone", data[4]);
		}
		if(method.equals("confirmation")){
			client.AddParam("verify_code", data[0]);
			client.AddParam("phone", data[1]);
			client.AddHeader("Token", data[2]);
		}
		if(method.equals("business_listing")){
			client.AddParam("clientid", data[0]);
			client.AddHeader("Token", data[1]);
			client.AddHeader("Version", data[2]);
			client.AddHeader("DeviceType", data[3]);
		}
		if(method.equals("redeem")){
			client.AddParam("clientid", data[0]);
			client.AddParam("orderid", data[1]);
			client.AddParam("dealid", data[2]);
			client.AddHeader("Token", data[3]);
			client.AddHeader("Version", data[4]);
			client.AddHeader("DeviceType", data[5]);
		}
		if(method.equals("redeem_loyalty")){
			client.AddParam("clientid", data[0]);
			client.AddParam("orderid", data[1]);
			client.AddHeader("Token", data[2]);
			client.AddHeader("Version", data[3]);
			client.AddHeader("DeviceType", data[4]);
		}
		if(method.equals("apartments")){
			client.AddParam("clientid", data[0]);
			client.AddHeader("Token", data[1]);
			client.AddHeader("Version", data[2]);
			client.AddHeader("DeviceType", data[3]);
		}
		if(method.equals("favorites")){
			client.AddParam("clientids", data[0]);
			client.AddHeader("Token",data[1]);
			client.AddHeader("Version",data[2]);
			client.AddHeader("DeviceType",data[3]);
		}
		if(method.equals("fb_login")){
			client.AddParam("fb_email",data[0]);
			client.AddParam("facebookuid",data[1]);
			// secondary_email is always posted as an empty string.
			client.AddParam("secondary_email","");
			client.AddParam("fb_firstname",data[2]);
			client.AddParam("fb_lastname",data[3]);
			client.AddHeader("Version",data[5]);
			client.AddHeader("DeviceType",data[6]);
		}
		if(method.equals("fb_register")){
			client.AddParam("email",data[0]);
			client.AddParam("firstname",data[1]);
			client.AddParam("lastname",data[2]);
			client.AddParam("phone",data[3]);
			client.AddHeader("Version", data[5]);
			client.AddHeader("DeviceType", data[6]);
		}
		if(method.equals("messaging")){
			client.AddParam("clientid",data[0]);
			client.AddParam("message_body",data[1]);
			client.AddHeader("Token",data[2]);
			client.AddHeader("Version",data[3]);
			client.AddHeader("DeviceType",data[4]);
		}
		// Exceptions are printed, not rethrown. The result is judged afterwards only by
		// client.getError().
		try {
			client.Execute(RestClient.RequestMethod.POST);
		} catch (Exception e){
			e.printStackTrace();
		}
		// The "" prefix turns a null body into the string "null". response[1] is the token taken
		// from the client, which the login and registration modes copy into the token field.
		if(client.getError()==false){
			response[0] = ""+ client.getResponse();
			response[1] = client.getToken();
		}
		else {
			if (response[0]!=null && response[0].equals("null")){
			}else{
				response[0] = "Connection error";
			}
		}

		return response;
	}
}
