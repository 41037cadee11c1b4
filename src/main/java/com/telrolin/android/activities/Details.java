package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.DetailsItem;
import com.telrolin.android.helpers.GeoLocation;
import com.telrolin.android.helpers.IDConverter;
import com.telrolin.android.helpers.ImageLoader;
import com.telrolin.android.helpers.WebServices;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * This class sets up and activity when the user taps on a local listing that populates the item using a DetailsItem class
 * In addition to the information that is extracted using a web service, the class creates additional buttons and objects that will
 * be clicked and sent to other buttons
 */
public class Details extends Activity
{
	SharedPreferences info,faves;
	ProgressDialog pDialog;
	boolean isFave;
	boolean isLoyalty;
	public static Details details;
	ImageView detailsbg;
	RelativeLayout rl;
	String clientid, token,version,device,city,state,currentDealTitle,currentDealDetails;
	Button claim,loyalty;
	ImageButton infoButton,favebutton;
	TextView title, name, address, phone,desc,loyaltycounter;

	//int ids for the buttons
	public static int LOYALTY = 10;
	public static int OTHER = 11;
	
	int currentVisit;
	
	private static int DEAL =1;
	private static int VISIT =2;
	String orderId =null;
	DetailsItem detailsItem;
	boolean anyDeals = false; //if there are any deals, changes to true
	Typeface bigfont;
	private int counter;
	private boolean expanded = false;
	Dealobject faveDeal;
	

	/**
	 * On Create, retrieves clientid through Extras
	 * Sets Up TextViews
	 * Retrieves Listing Info
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		// The static reference always points at the most recently created instance.
		details = this; // assign a reference to the current class
		// The launching intent must carry extras with "clientid"; later steps use it as a prefs
		// key and in string operations.
		clientid = getIntent().getExtras().getString("clientid");
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * On Resume, check to see if business is fave'd
	 * Retrieves info about the listing
	 * Initates Different Listing layouts, such as links, images, and deals
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Init steps only ever set anyDeals to true, so it is cleared before each rebuild.
		anyDeals=false;
		// retrieve info from shared prefs
		info = getSharedPreferences("info", MODE_PRIVATE);
		token = info.getString("Token", "none");
		version = info.getString("Version", "2.0.5");
		device = info.getString("Device", "Android");

		WebServices call = new WebServices(WebServices.DETAILS, token, version, device);
		call.execute("business_listing", this, clientid );

		//Flurry
		HashMap<String, String> listingMap = new HashMap<String, String>();
		listingMap.put("Client ID", clientid);
		
		// Market is the client id with everything but letters and underscores removed; "den_042"
		// gives "den_".
		String market = clientid.replaceAll("[^a-zA-Z_]", "");
		listingMap.put("Market", market);
		
		FlurryAgent.logEvent("Listing View", listingMap);

		// Dialogs throughout are attached to Deals.group, the same host that swaps in the Photos
		// and Videos views.
		pDialog = ProgressDialog.show(Deals.group, "Retrieving", "Deal info");
		pDialog.setCancelable(true);
		
		//fave check
		faves = getSharedPreferences("faves", MODE_PRIVATE);
		// Only whether the key exists matters; fave() stores "true" under the client id and
		// removes it on unfave.
		isFave=faves.contains(clientid);
		
		//Set up fonts
		Typeface titlefont = Typeface.createFromAsset(getAssets(), "fonts/LubalinGraphStd Demi.otf");
		bigfont=Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");
		
		//Set Up TextViews
		
		title = (TextView) findViewById(R.id.titletext);
		title.setTypeface(titlefont);
		title.setTextSize(30);
		title.setTextColor(Color.WHITE);
		
		//set up the more info background and elements
		
		detailsbg = (ImageView) findViewById(R.id.detailsbg);
		rl = (RelativeLayout) findViewById(R.id.moreinfo);
		detailsbg.setImageDrawable(getResources().getDrawable(R.drawable.newdetailsinfo));
		rl.setVisibility(RelativeLayout.GONE);
		expanded = false;
		
		//More info button that expands the pull down and pushes the deals down
		infoButton = (ImageButton) findViewById(R.id.infobutton);
		infoButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (expanded){
					detailsbg.setImageDrawable(getResources().getDrawable(R.drawable.newdetailsinfo));
					rl.setVisibility(RelativeLayout.GONE);
				}else{
					detailsbg.setImageDrawable(getResources().getDrawable(R.drawable.detailsinfo));
					rl.setVisibility(RelativeLayout.VISIBLE);
				}
				expanded = !expanded;
			}
		});

		Button photo = (Button) findViewById(R.id.photobutton);
		photo.setTypeface(titlefont);
		photo.setTextColor(Color.WHITE);
		photo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//flurry
				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element","Photos");
				FlurryAgent.logEvent("Element Clicked",elementMap);
				
				photoActivity();

			}

		});
		
		Button video = (Button) findViewById(R.id.vidbutton);
		video.setTypeface(titlefont);
		video.setTextColor(Color.WHITE);
		video.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//flurry
				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element","Videos");
				FlurryAgent.logEvent("Element Clicked",elementMap);
				
				videoActivity();
			}

		});


		// help button, so that the user can view the help menu and see what the icons do
		ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
		help.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Main.main.helpActivity();
			}
		});

		// settings button, so that the user can get to settings from any page
		ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
		settings.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					Main.main.settingsActivity();
			}
		});

	}
	
	/**
	 * Creates a listener for each of the Loyalty Punches that is sent to redemption
	 * @param btn button that is clicked
	 * @param i ID for the Punch Card
	 * @param bigdeal bigdeal for the loyalty program
	 * @param smalldeals title of all other deals
	 * @param colors color of each of the punches
	 * @param title title of the Business
	 */
	
	public void createListener(ImageButton btn, final int i, final String bigdeal, final String[] smalldeals, final int[] colors, final String title, final String add)
	{
			// Values are captured at creation, so each punch opens the popup with its own index.
			btn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0)
				{
					popup(i, bigdeal, smalldeals, colors,title,add);
				}
			});

	}
	
	/**
	 * Switches to Details Popup, sends extras of all need variables to details popup
	 * @param i ID for the Punch Card
	 * @param bigdeal bigdeal for the loyalty program
	 * @param smalldeals title of all other deals
	 * @param colors color of each of the punches
	 * @param title title of the Business

	 */
	public void popup(int i, String bigdeal, String[] smalldeals, int[] colors, String title, String add)
	{
		
	
		Bundle b = new Bundle();
		b.putInt("num", i);
		b.putString("bigdeal", bigdeal);
		b.putStringArray("smalldeals", smalldeals);
		b.putIntArray("colors", colors);
		b.putString("title", title);
		b.putString("address", add);
		
		Intent intent = new Intent(this, DetailsPopup.class);
		
		intent.putExtras(b);
		startActivity(intent);
       
       
	}
	/**
	 * Switches to Photo Activity
	 * If photos do not exist, popup that says so
	 */
	public void photoActivity()
	{
		
		if (detailsItem != null && detailsItem.getImageThumbs() != null)
		{
			Bundle b = new Bundle();
	
			// The large-image list is passed alongside the thumbnails without its own null check.
			b.putStringArray("thumbs", detailsItem.getImageThumbs());
			b.putStringArray("large", detailsItem.getImageLarge());
	
			Intent intent = new Intent(this, Photos.class);
			intent.putExtras(b);
			// CLEAR_TOP under the fixed id "photos" reuses the same local slot, and replaceView
			// swaps the returned view into the group.
			View view = Deals.group.getLocalActivityManager().startActivity("photos", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			Deals.group.replaceView(view);
		}else
		{
			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Sorry");
			alert.setMessage("No photos are available for this business");
			alert.show();
		}
	}

	/**
	 * Switches to Video Activity
	 * If videos do not exist, popup that says so
	 */
	public void videoActivity()
	{
		if (detailsItem != null && detailsItem.getVideoURLs() != null)
		{
			Bundle b = new Bundle();
	
			b.putStringArray("vids", detailsItem.getVideoURLs());
	
			Intent intent = new Intent(this, Videos.class);
			intent.putExtras(b);
			View view = Deals.group.getLocalActivityManager().startActivity("videos", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			Deals.group.replaceView(view);
		} else
		{
			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Sorry");
			alert.setMessage("No videos are available for this business");
			alert.show();
		}
	}
	
	
	/**
	 * Creates proper extras for Redemption to be called back
	 * Deals with if location does not apply
	 * Shows popups if user has already claimed deal
	 * @param redemption ID for if deal is a loyalty or visit
	 * @param item DetailsItem of current business
	 * @param dealID ID for current deal
	 */
	public void claimVisit(int redemption, DetailsItem item, String dealID)
	{
		Bundle b = new Bundle();
		String dealstring ="Deal";
		String businessName = item.getbName();
		String dealTitle =null;
		String text = null;
		String orderID = item.getOrderId();
		
		
		// The 24-hour lock is checked first, then, for a loyalty claim, whether every loyalty deal
		// has been claimed.
		if (item.getLock() ==1){
			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Sorry");
			alert.setMessage("You have already claimed a visit at this business within the past 24 hours.");
			alert.show();
		}else if (redemption == LOYALTY && item.getLoyaltyDetails()[2] != null && Integer.valueOf(item.getLoyaltyDetails()[2]) == Integer.valueOf(item.getLoyaltyDetails()[0])){
			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Hey!");
			alert.setMessage("You have already claimed all the loyalty deals for this business.");
			alert.show();
		}else{
			// Loyalty redemptions are not started here. locationValidate builds that Redemption
			// intent from a coordinate pair.
			if(redemption==LOYALTY)
			{
				try
				{
					GeoLocation geo = new GeoLocation(this,3);
					geo.execute();
				
					// This replaces pDialog, and locationValidate dismisses it.
					pDialog = ProgressDialog.show(Deals.group, "Checking", "Location...");

				} catch (Exception ex)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
					dialog.setTitle("Attention");
					dialog.setMessage("Please turn on your GPS or wireless location services");
					dialog.setPositiveButton("OK", null);
					dialog.create();
					dialog.show();

				}
			}
			
			if (redemption == OTHER){
				String[][] other = detailsItem.getOtherDeals();
				// The last matching row wins. With no match, dealTitle and text are sent as null.
				for (int i = 0; i<other.length; i++){
					if (other[i][3] == dealID){
						dealTitle = other[i][0];
						text = other[i][1];
					}
				}
				b.putString("deal", dealstring);
				b.putInt("redemption", redemption);
				b.putString("name", businessName);
				b.putString("dealtitle", dealTitle);
				b.putString("text", text);
				b.putString("dealID", dealID);
				b.putString("clientid", clientid);
				b.putString("orderid", orderID);
				b.putString("address",item.getAdd1()+" "+item.getCity()+", "+item.getState()+", "+item.getZip());
				
				Intent intent = new Intent(this, Redemption.class);
				intent.putExtras(b);
				startActivity(intent);

				
			}
			
		}
		
		
		
	}
	
	/**
	 * If variables exist within DetailsItem, the Details Activity is populated with the information
	 * @param item
	 */
	public void detailsValidate(DetailsItem item)
	{
		

		try
		{

			// detailsItem is set before the init calls because listeners and claimVisit read the
			// field. checkDeals runs last because anyDeals is only set while the loyalty and deal
			// strips are built.
			if (item.isBad() == false)
			{

				

				detailsItem = item;
				initThumbnail(item);
				initRestText(item);
				initHoursText(item);
				initSitesButtons(item);
				initLoyalty(item);
				initDealObjects(item);
				initCommButtons(item);
				initFaveButton();
				checkDeals(item);
				
				

				

			} else
			{
				// Any failure in the init steps ends here or in the catch, which dismisses the
				// progress dialog. On success the dialog stays up; thumbnailValidate dismisses it.
				pDialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
				dialog.setTitle("Error");
				dialog.setMessage("Bad Data or Data does not exist");
				dialog.setPositiveButton("OK", null);
				dialog.create();
				dialog.show();
			}

		} catch (Exception ex)
		{
			pDialog.dismiss();
			AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
			dialog.setTitle("Error");
			dialog.setMessage("Bad Data or Data does not exist");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
		}

	}

	/**
	 * Sets the name, address, description, and phone of listing
	 * @param item
	 */
	public void initRestText(DetailsItem item)
	{
		name = (TextView) findViewById(R.id.rest_name);
		address = (TextView) findViewById(R.id.rest_address);
		desc = (TextView) findViewById(R.id.restdesc);
		phone = (TextView) findViewById(R.id.rest_phone);
		
		//set text

		name.setText(item.getbName());
		name.setTypeface(bigfont);
		name.setTextSize(20);
		name.setTextColor(Color.WHITE);
		
		address.setText(item.getAdd1() + " \n" + item.getCity() + ", " + item.getState() + ", " + item.getZip());
		address.setTypeface(bigfont);
		address.setTextSize(15);
		address.setTextColor(Color.BLACK);

		
		desc.setText(" "+item.getDesc());
		desc.setTypeface(bigfont);
		desc.setTextSize(12);
		desc.setTextColor(Color.BLACK);
		
		phone.setText(item.getPhone());
		phone.setTypeface(bigfont);
		phone.setTextSize(15);
		phone.setTextColor(Color.BLACK);
		

		


	}

	/**
	 * creates hours Text Views according to DetailsItem
	 * @param item
	 */
	public void initHoursText(DetailsItem item)
	{
		RelativeLayout hoursLayout = (RelativeLayout) findViewById(R.id.hourstext);
		// Child 0, the "hours" label, is kept; the rows of an earlier onResume are dropped.
		hoursLayout.removeViews(1, hoursLayout.getChildCount() - 1);
		String[] hours = item.getBHours();

		// Hours come in open/close pairs, one pair per day from Monday. An odd final entry is
		// ignored, and more than 14 entries would run past daysOfWeek.
		int hoursCount = hours.length / 2;

		TextView[] hoursText = new TextView[hoursCount];
		RelativeLayout.LayoutParams hoursLayoutParams;

		// Days of the week spelled out for placement on the page for full hours
		// info
		String[] daysOfWeek =
		{ "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat", "Sun" };

		// Generate dynamic text views to display restaurant hours
		for (int i = 0; i < hoursCount; i++)
		{

			// Layout params for hours text view
			hoursLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hoursLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			hoursLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hours);

			hoursLayoutParams.leftMargin = 5;
			// Rows are 20 px apart; seven days span top margins 0 to 120.
			hoursLayoutParams.topMargin = i * 20;
			

			// Hours text view
			hoursText[i] = new TextView(this);
			hoursText[i].setTextColor(Color.BLACK);
			hoursText[i].setTextSize(12);
			hoursText[i].setText(daysOfWeek[i] + ": " + hours[(i * 2)] + " - " + hours[(i * 2) + 1]);
			hoursText[i].setLayoutParams(hoursLayoutParams);
			hoursLayout.addView(hoursText[i]);

		}
	}

	/**
	 * Buttons linking to website, Facebook, and Orderfood when the function is clicked
	 * Different preference for website, so that Orderfood will open a seperate page specific for that restaurant
	 * @param item
	 */
	public void initSitesButtons(final DetailsItem item)
	{

		// Initialize the buttons
		final Button web = (Button) findViewById(R.id.webButton);
		final Button fb = (Button) findViewById(R.id.fbButton);
		final ImageButton order = (ImageButton) findViewById(R.id.orderfoodButton);
		order.setVisibility(ImageButton.GONE);

		// Set onclick events for web/fb buttons
		web.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//Flurry
				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "View Website");
				FlurryAgent.logEvent("Element Clicked", elementMap);
				
				// An empty website shows the notice. A failed parse or a missing handler is caught
				// and shows the same notice.
				if (!item.getWebsite().equals(""))
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(item.getWebsite()));
						startActivity(intent);
					} catch (Exception ex)
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
						dialog.setTitle("Attention");
						dialog.setMessage("Business does not have a website listed");
						dialog.setPositiveButton("OK", null);
						dialog.create();
						dialog.show();

					}
				} else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
					dialog.setTitle("Attention");
					dialog.setMessage("Business does not have a website listed");
					dialog.setPositiveButton("OK", null);
					dialog.create();
					dialog.show();
				}

			}
		});
		fb.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//Flurry
				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "View Facebook");
				FlurryAgent.logEvent("Element Clicked", elementMap);
				
				if (!item.getFacebook().equals(""))
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(item.getFacebook()));
						startActivity(intent);
					} catch (Exception ex)
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
						dialog.setTitle("Attention");
						dialog.setMessage("Business does not have a Facebook page");
						dialog.setPositiveButton("OK", null);
						dialog.create();
						dialog.show();

					}
				} else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
					dialog.setTitle("Attention");
					dialog.setMessage("Business does not have a Facebook page");
					dialog.setPositiveButton("OK", null);
					dialog.create();
					dialog.show();
				}
			}
		});

		// If it is a food court business, show the order food button
		if (item.getFoodcourt() == true)
		{
			order.setVisibility(ImageButton.VISIBLE);
			order.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Main.main.orderFood(item.getOrderUrl());
				}
			});

		}

	}

	/**
	 * This function initiates the loyalty program, if it is a watchable loyalty
	 * @param item
	 */
	public void initLoyalty(DetailsItem item)
	{
		RelativeLayout loyaltyLayout = (RelativeLayout) findViewById(R.id.loyalty);

		int punches = 0; //create punches table based on loyaltyCount
		int current_unlocked; //Unlocked Loyalty Deals, changing from clicking stubs


		if (item.getLoyalty() == true)
		{
			loyaltyLayout.setVisibility(RelativeLayout.VISIBLE);

			loyaltycounter = (TextView) findViewById(R.id.loyaltycounter);

			// Loyalty details are used as [0] = total punches and [2] = unlocked count. A
			// non-numeric value throws, and detailsValidate turns that into the error dialog.
			current_unlocked = Integer.valueOf(item.getLoyaltyDetails()[2]);
			punches = Integer.valueOf(item.getLoyaltyDetails()[0]);
			String[][] loyaltyDeals = item.getLoyaltyDeals();

			loyaltycounter.setText(item.getLoyaltyDetails()[2]+" / "+item.getLoyaltyDetails()[0]);
			loyaltycounter.setTextColor(Color.WHITE);
			
			// These arrays are sized by the punch count, so getLoyaltyDeals() must have at least
			// that many rows.
			ImageButton[] punchTable = new ImageButton[punches]; //table of punches
			String[] dealTitles = new String[punches];
			int[] colors= new int[punches];

			LinearLayout puncheslayout = (LinearLayout) findViewById(R.id.punchlayout);
			
			// Punches from a previous onResume are cleared before rebuilding.
			puncheslayout.removeAllViews(); //reset the punches

			puncheslayout.setOrientation(LinearLayout.HORIZONTAL);


			for (int i = 0; i < punches; i++)
			{


				int current_color;
				LinearLayout.LayoutParams punchLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				punchTable[i] = new ImageButton(this);
				punchTable[i].setBackgroundResource(R.color.transparent);
				
				// ORANGE is the default and GREEN marks a punch with no deal title. PUNCHED
				// marks an unlocked punch and overrides both.
				current_color = DetailsPopup.ORANGE;
				if (loyaltyDeals[i][0].equals(""))
				{
					current_color = DetailsPopup.GREEN;
				}
				if (i < current_unlocked)
				{
					current_color = DetailsPopup.PUNCHED;
				}
					


				punchLayout.weight = 1;
				// The punch number passed on is 1-based.
				punchTable[i].setImageResource(IDConverter.getPunchcard(i + 1, current_color));
				punchTable[i].setLayoutParams(punchLayout);

				puncheslayout.addView(punchTable[i]);
				
				colors[i] = current_color;
				dealTitles[i] = loyaltyDeals[i][0];
			}
				
			// Every punch shares the same completed dealTitles and colors arrays. Each one gets
			// its own index and the big-deal text from column 1.
			for (int i = 0; i < punches; i++){
				createListener(punchTable[i],i,loyaltyDeals[i][1], dealTitles,colors, item.getbName(), item.getAdd1());

			}



			claim = (Button) findViewById(R.id.claimbutton);
			
			loyalty = (Button) findViewById(R.id.loyaltybutton);
			
			claim.setText("Claim a Visit");
			claim.setTextColor(Color.WHITE);
			loyalty.setText("Loyalty Details");
			loyalty.setTextColor(Color.WHITE);
			
			loyalty.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					final Dialog loyaltyDialog = new Dialog(Deals.group);

					loyaltyDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					loyaltyDialog.setContentView(Details.this.getLayoutInflater().inflate(R.layout.image_popup, null));

					 loyaltyDialog.show();
				}
			});

			claim.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					claimVisit(LOYALTY, detailsItem, "");

				}
			});
			
			initLoyaltyStrips(item);
			

		} else
		{
			rl.setVisibility(RelativeLayout.GONE);
			RelativeLayout loyaltylayout_stubs = (RelativeLayout) findViewById(R.id.loyaltydealslayout);
			loyaltylayout_stubs.setVisibility(RelativeLayout.GONE);
		}
	}
	
	/**
	 * This function initiates the strip views within the loyalty program
	 * @param item
	 */
	public void initLoyaltyStrips(DetailsItem item)
	{
		int index;
		String visits;
		String deal;
		RelativeLayout loyaltydeals = (RelativeLayout) findViewById(R.id.loyaltydealslayout);
		try
		{
			// Child 0 is kept and everything after it is dropped, because onResume rebuilds the
			// strips on every pass. Any failure here is ignored.
			loyaltydeals.removeViews(1, loyaltydeals.getChildCount()-1);
		}catch (Exception ex)
		{
		}
		
		
		loyaltydeals.setVisibility(RelativeLayout.VISIBLE);

		int lock =0;
		index=0;
		for (int i=0; i<item.getLoyaltyDeals().length; i++)
		{
			lock=0;
			
			if(!item.getLoyaltyDeals()[i][0].equals("") && !item.getLoyaltyDeals()[i][1].equals(""))
			{
				// A loyalty strip opens only when its row index equals the unlocked count, which
				// is the next visit to claim. With an unlocked count of 2, only row 2 ("Visit 3")
				// is open, and even that stays locked while the 24-hour lock is set.
				if(Integer.valueOf(item.getLoyaltyDetails()[2])!=i)
					lock=1;
				// The visit number follows the row (i + 1) even when earlier rows are skipped.
				// index counts only the strips actually drawn, so they stack without gaps.
				visits ="Visit " + String.valueOf(i+1) + " - ";
				
				deal = visits+ item.getLoyaltyDeals()[i][0];
				
				if (item.getLock()==1)
					lock=1;
				
				new Dealobject(this,loyaltydeals,deal,item.getLoyaltyDeals()[i][1],index,lock,"loyalty");
				anyDeals = true;
				index++;
			}
			
			
		}
		
	}
	

	/**
	 * This function creates deal objects for the different kinds of deals
	 * @param item
	 */
	public void initDealObjects(DetailsItem item)
	{
		int index;
		RelativeLayout mobiledeals = (RelativeLayout) findViewById(R.id.mobiledealslayout);
		try
		{
			mobiledeals.removeViews(1, mobiledeals.getChildCount()-1);
		}catch (Exception ex)
		{
		}
		
		
		RelativeLayout favedeals = (RelativeLayout) findViewById(R.id.favedealslayout);
		try
		{
			favedeals.removeViews(1, favedeals.getChildCount()-1);
		}catch (Exception ex)
		{
		}
		
		RelativeLayout featureddeals = (RelativeLayout) findViewById(R.id.featureddealslayout);
		try
		{
			featureddeals.removeViews(1, featureddeals.getChildCount()-1);
		}catch (Exception ex)
		{
		}
		
		RelativeLayout mydeals = (RelativeLayout) findViewById(R.id.mydealslayout);
		try
		{
			mydeals.removeViews(1, mydeals.getChildCount()-1);
		}catch (Exception ex)
		{
		}

	
		
		mydeals.setVisibility(RelativeLayout.GONE);
		mobiledeals.setVisibility(RelativeLayout.GONE);
		favedeals.setVisibility(RelativeLayout.GONE);
		featureddeals.setVisibility(RelativeLayout.GONE);
		
		index = 0; //all other deals
		int myindex = 0; //custom deals
		int dealslength = item.getOtherDeals().length;

		String[][] other = item.getOtherDeals();
			

		for (int i = 0; i < dealslength; i++)
		{
			
			// Columns used are 0 title, 1 text, 3 deal id and 4 type. A row can match more than
			// one of these checks only if its type string did, so each row lands in one layout.
			if (other[i][4].equals("featured")){
				featureddeals.setVisibility(RelativeLayout.VISIBLE);
				new Dealobject(this,featureddeals,other[i][0],other[i][1],0,item.getLock(),other[i][3]);
				anyDeals = true;
			}
			if(other[i][4].equals("fave")){
				favedeals.setVisibility(RelativeLayout.VISIBLE);
				int lock = item.getLock();
				// The fave deal is locked unless the business is already faved. addPopup then
				// offers to fave it on tap.
				if (!isFave)
					lock=1;
				// Only the last fave deal is kept, and fave() locks or unlocks only that one.
				faveDeal =new Dealobject(this,favedeals,other[i][0],other[i][1],0,lock,other[i][3]);
				if (!isFave)
					faveDeal.addPopup();
				anyDeals = true;
			}
			if(other[i][4].equals("custom")){
				mydeals.setVisibility(RelativeLayout.VISIBLE);
				new Dealobject(this,mydeals,other[i][0],other[i][1],myindex,item.getLock(),other[i][3]);
				anyDeals = true;
				myindex++;
			}

			if(other[i][4].equals("mobile")){
				mobiledeals.setVisibility(RelativeLayout.VISIBLE);
				new Dealobject(this,mobiledeals,other[i][0],other[i][1],index,item.getLock(),other[i][3]);
				anyDeals = true;
				index++;
			}
		}
			

	}


	/**
	 * Map out the call and msg buttons, such that they can call or msg the listing
	 * @param item
	 */
	public void initCommButtons(DetailsItem item)
	{
		Button callbutton = (Button) findViewById(R.id.callbutton);
		Button msgbutton = (Button) findViewById(R.id.msgbutton);

		final String number = item.getPhone();

		final String name = item.getbName();

		callbutton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent call = new Intent(Intent.ACTION_DIAL);
				call.setData(Uri.parse("tel:" + number));
				// NEW_TASK opens the dialer in its own task.
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(call);
			}
		});

		msgbutton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				//Flurry
				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "Yo Button");
				FlurryAgent.logEvent("Element Clicked", elementMap);
				
				Intent intent = new Intent(Details.this, Messaging.class);
				Bundle b = new Bundle();

				b.putString("clientid", clientid);
				b.putString("name", name);

				intent.putExtras(b);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Button top left which favorites a business
	 */
	
	public void initFaveButton()
	{
		favebutton = (ImageButton) findViewById(R.id.favesbutton);
		if(isFave)
			favebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_faves_orange));
		
		favebutton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				fave();
			}
		});
	}

	/**
	 * Thumbnail image, requires the use of an image loader
	 * @param item
	 */
	public void initThumbnail(DetailsItem item)
	{
		ImageButton thumbnail = (ImageButton) findViewById(R.id.thumbnail);
		ImageLoader thumb = new ImageLoader(thumbnail, 1);
		thumb.execute(this, item.getThumbnailURL());
	}
	
	/**
	 * unlocks all deals for specific business
	 * adds business to faves list
	 */
	public void fave()
	{
		// A fave changes the preference and button right away. With a fave deal, an unfave waits
		// for the Yes in lock().
		if(isFave)
		{
			if(faveDeal!=null)
			{
				faveDeal.lock();
				return;
			}
			favebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_faves_grey));
			faves.edit().remove(clientid).commit();
		}else
		{
			favebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_faves_orange));
			faves.edit().putString(clientid, "true").commit();
			if(faveDeal!=null)
				faveDeal.unlock();
		}
		// The flag flips last because both branches test its old value.
		isFave = !isFave;
		
	}
	
	
	/**
	 * Checks to see if there are any deals, and if the deals is locked
	 * @param item
	 */
	public void checkDeals(DetailsItem item)
	{
		// The no-deals notice takes precedence over the 24-hour lock notice.
		if (anyDeals == false)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
			dialog.setTitle("Attention");
			dialog.setMessage("There are no deals available for this business at this time. Please hit back for more listings.");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
		}
		else if (item.getLock() == 1)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
			dialog.setTitle("YO!");
			dialog.setMessage("You may not use another deal or claim a visit at this business within 24 hrs from last use.");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
		}
	}

	/**
	 * Claims a visit for redemption, error if location is not close enough
	 * @param lati
	 * @param longi
	 */
	public void locationValidate(double lati,double longi)
	{
		// distanceBetween writes the distance in metres to results[0].
		float[] results=new float[3];
	
		Location.distanceBetween(lati, longi, detailsItem.getLat(), detailsItem.getLon(), results);
	
		Log.d("DETAILSLOCATION","distance:"+results[0]+" here: "+lati+" "+longi+" | There: "+detailsItem.getLat()+"  "+detailsItem.getLon());
		pDialog.dismiss();
		
		// A claim is accepted only within 1000 metres of the business's stored coordinates.
		if (results[0] < 1000)
		{
			String dealstring ="Deal";
			String redemptionID = "NO";
			String businessName = detailsItem.getbName();
			int redemption = LOYALTY;
			String orderID = detailsItem.getOrderId();
			
			String dealTitle, text;
			Bundle b = new Bundle();
			
			// The loyalty row is chosen by the unlocked count, the same row that initLoyaltyStrips
			// leaves open.
			dealTitle = detailsItem.getLoyaltyDeals()[Integer.valueOf(detailsItem.getLoyaltyDetails()[2])][0];
			text = detailsItem.getLoyaltyDeals()[Integer.valueOf(detailsItem.getLoyaltyDetails()[2])][1];
			
			// "Visit" replaces "Deal" only when both the title and the text are empty.
			if (dealTitle.equals(""))
			{
				if (text.equals(""))
					dealstring = "Visit";
			}
			
			b.putString("deal", dealstring);
			b.putInt("redemption", redemption);
			b.putString("name", businessName);
			b.putString("dealtitle", dealTitle);
			b.putString("text", text);
			b.putString("dealID", redemptionID);
			b.putString("clientid", clientid);
			b.putString("orderid", orderID);
			b.putString("address",detailsItem.getAdd1()+" "+detailsItem.getCity()+", "+detailsItem.getState()+", "+detailsItem.getZip());
			
			Intent intent = new Intent(this, Redemption.class);
			intent.putExtras(b);
			startActivity(intent);
			
		}else
		{
			AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
			alert.setTitle("Sorry");
			alert.setMessage("Please ensure your Location Services are enabled, and that you are close enough to this business. Then please try again.");
			alert.show();
		}
	}

	/**
	 * Dismisses Progress Dialog
	 */
	public void thumbnailValidate()
	{
		pDialog.dismiss();
	}

	
	public class Dealobject
	{
		/**
		 * Screen density converts the dp values below to pixels.
		 */
		final float scale = getResources().getDisplayMetrics().density;
		Context context;
		RelativeLayout rl;
		String title,text,dealId;
		int index,lock;
		TextView dealstext,dealstitle;
		ImageView bg;
		Button clickable;
		ImageView lockIcon;
		
		public Dealobject(Context mContext,RelativeLayout mRl,String mTitle,String mText,int mIndex,int mLock,String mDealId)
		{
			context = mContext;
			rl = mRl;
			title = mTitle;
			text = mText;
			index = mIndex;
			lock = mLock;
			dealId = mDealId;
			
			dealstext = new TextView(context);
			dealstext.setText(text);
			dealstitle = new TextView(context);
			dealstitle.setText(title);
			
			bg = new ImageView(context);
			bg.setBackgroundResource(R.drawable.dealstrip);

			dealstext.setTextColor(Color.BLACK);
			dealstext.setTextSize(15);

			dealstitle.setTextColor(Color.BLACK);
			dealstitle.setTextSize(20);
			dealstitle.setTypeface(bigfont);

			// Ids are derived from the strip's index so that the rules below can point at this
			// strip's background; index 2 gives title 7, text 8 and background 9. They are unique
			// only within one parent layout, and featured and fave strips always pass index 0.
			dealstitle.setId(index*3+1);
			dealstext.setId(index*3+2);
			bg.setId(index*3+3);

			RelativeLayout.LayoutParams bglayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams textlayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams titlelayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			textlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
			textlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());

			titlelayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
			titlelayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());

			// These margins are raw pixels, while the text's top margin below is scaled from 30
			// dp.
			titlelayout.leftMargin = 10;
			titlelayout.topMargin = 10;
			textlayout.leftMargin = 10;
			textlayout.topMargin = (int) (30 * scale + 0.5f);

			// Strips stack 100 dp apart, starting 60 dp down, converted to pixels with rounding.
			// For example, index 1 at density 1.5 gives (160 * 1.5 + 0.5) = 240 px.
			bglayout.topMargin = (int) (((index) * 100 + 60) * scale + 0.5f);
			bglayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

			dealstext.setLayoutParams(textlayout);
			dealstext.setSingleLine(false);
			dealstext.setEllipsize(TextUtils.TruncateAt.END);
			dealstext.setLines(2);
			dealstitle.setLayoutParams(titlelayout);
			dealstitle.setSingleLine();
			bg.setLayoutParams(bglayout);

			rl.addView(bg);
			
			//Adding Locked Icon, if lock == 1
			lockIcon = new ImageView(Details.this);
			if (lock ==1){
				int lockwidth = (int)(60 * scale + 0.5f);
				int lockheight = (int)(70 * scale + 0.5f);
				bg.setBackgroundResource(R.drawable.dealstrip_locked);
				// The locked background is drawn at 120 of 255 alpha.
				bg.getBackground().setAlpha(120);
				RelativeLayout.LayoutParams lockLayout = new RelativeLayout.LayoutParams(lockwidth, lockheight);
				lockIcon.setImageResource(R.drawable.lock);
				lockIcon.getDrawable().setAlpha(100);
				
				lockLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lockLayout.rightMargin = 20;
				lockLayout.topMargin = (int) (((index) * 100 +60) * scale + 0.5f);
				lockIcon.setLayoutParams(lockLayout);
				rl.addView(lockIcon);
			}
			
			rl.addView(dealstext);
			rl.addView(dealstitle);
			
			
			// A transparent button of 440 x 120 dp covers the strip. It is added after the
			// background, lock icon and texts, so it sits on top and receives the taps.
			RelativeLayout.LayoutParams btnlayout = new RelativeLayout.LayoutParams((int)(440 * scale + 0.5f),(int)(120 * scale + 0.5f));
			btnlayout.addRule(RelativeLayout.ALIGN_LEFT,bg.getId());
			btnlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
			btnlayout.topMargin =5;
			clickable = new Button(getApplicationContext());
			clickable.setLayoutParams(btnlayout);
			clickable.setBackgroundResource(R.color.transparent);
			rl.addView(clickable);
			
			// Locked strips get no listener here, so tapping them does nothing until unlock() or
			// addPopup() sets one.
			if (lock==0){
				clickable.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (dealId.equals("loyalty"))
							claimVisit(LOYALTY, detailsItem, "");
						else
							claimVisit(OTHER, detailsItem, dealId);
					}
				});

			}
		
		}
		
		/**
		 * This restores the claim listener that a locked strip never got and shows the faved
		 * notice.
		 */
		public void unlock(){
			bg.setBackgroundResource(R.drawable.dealstrip);
			bg.getBackground().setAlpha(255);
			lockIcon.setVisibility(ImageView.GONE);
			
			clickable.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dealId.equals("loyalty"))
						claimVisit(LOYALTY, detailsItem, "");
					else
						claimVisit(OTHER, detailsItem, dealId);
				}
			});
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
			dialog.setTitle("Fave'd!");
			dialog.setMessage("Business fave'd. The business's fave deal has been unlocked!");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
			
		}
		
		public void lock(){
			AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
			dialog.setTitle("Unfaving the business");
			dialog.setMessage("Are you sure you want to unfave this business? It will no longer show in your fave list, and the fave deal will become locked.");
			dialog.setPositiveButton("Yes", new  DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					addPopup();
					int lockwidth = (int)(60 * scale + 0.5f);
					int lockheight = (int)(70 * scale + 0.5f);
					bg.setBackgroundResource(R.drawable.dealstrip_locked);
					bg.getBackground().setAlpha(120);
					RelativeLayout.LayoutParams lockLayout;
					// Each confirmed lock adds a new icon and keeps only the newest in the field,
					// so a later unlock() hides only that one.
					lockIcon = new ImageView(Details.this);
					lockIcon.setVisibility(ImageView.VISIBLE);
					lockLayout = new RelativeLayout.LayoutParams(lockwidth, lockheight);
					lockIcon.setImageResource(R.drawable.lock);
					lockIcon.getDrawable().setAlpha(100);
					
					lockLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lockLayout.rightMargin = 20;
					lockLayout.topMargin = (int) (((index) * 100 +60) * scale + 0.5f);
					lockIcon.setLayoutParams(lockLayout);
					rl.addView(lockIcon);
					favebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_faves_grey));
					faves.edit().remove(clientid).commit();
					isFave = false;
				}
			});
			dialog.setNegativeButton("No", null);
			dialog.create();
			dialog.show();
		}
		
		/**
		 * This replaces the tap action with a prompt whose Yes calls fave(), which in turn unlocks
		 * this deal.
		 */
		public void addPopup(){
			clickable.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Deals.group);
					dialog.setTitle("Fave Deal");
					dialog.setMessage("To unlock this deal you must fave this deal. Do you want to do that now?");
					dialog.setPositiveButton("Yes", new  DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							fave();
							
						}
					});
					dialog.setNegativeButton("No", null);
					dialog.create();
					dialog.show();
				}


			});
		}
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This pairs with the onStartSession call in onCreate.
		FlurryAgent.onEndSession(this);
	}
	
	public static Intent getOpenFacebookIntent(Context context) {

	    // The web profile is used whenever the app package lookup throws, for example when it is
	    // not installed.
	    try {
	        context.getPackageManager()
	                .getPackageInfo("com.facebook.katana", 0);
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/<id_here>"));
	    } catch (Exception e) {
	        return new Intent(Intent.ACTION_VIEW,
	                Uri.parse("https://www.facebook.com/<user_name_here>"));
	    }
	}

}
