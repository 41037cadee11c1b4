/*
 * Shows one business listing and lets the user claim its deals and loyalty visits. Each onResume
 * reads session values from the "info" preferences and starts a WebServices "business_listing"
 * request for the client id under a progress dialog. detailsValidate then stores the DetailsItem
 * in detailsItem and builds every section from it, and thumbnailValidate and locationValidate
 * dismiss that dialog. Claims go through claimVisit: other deals open Redemption at once, while
 * loyalty visits start a GeoLocation check that locationValidate finishes. Fave state in the
 * "faves" preferences is shared between isFave, faveDeal, fave() and the Dealobject lock and
 * unlock methods.
 */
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

public class FeaturedDetails extends Activity {

	/**
	 * Set to the newest instance in onCreate, so other classes can reach the live screen through
	 * this static field.
	 */
	public static FeaturedDetails details;
	/**
	 * clientid comes from the starting intent; token, version and device are reloaded from the
	 * "info" preferences on every onResume. Only orderId has an explicit initializer.
	 */
	String clientid, token, version, device, orderId = null;
	String city, state, currentDealTitle, currentDealDetails;
	int currentVisit;
	private int counter;
	DetailsItem detailsItem;
	TextView title, name, address, desc, phone, loyaltycounter;
	ImageView detailsbg;
	ImageButton favebutton, infoButton;
	Button claim;
	Button loyalty;
	RelativeLayout rl;
	Typeface bigfont;
	SharedPreferences faves, info;
	ProgressDialog pDialog;
	/**
	 * anyDeals is set by initLoyaltyStrips and initDealObjects whenever they add a strip, and
	 * checkDeals reads it to decide whether to warn about an empty listing.
	 */
	boolean isFave, anyDeals = false;
	boolean isLoyalty;
	/**
	 * The strip of the listing's "fave" deal, which fave() locks and unlocks. It stays null when
	 * no fave deal has been built.
	 */
	Dealobject faveDeal;
	private static int DEAL = 1, VISIT = 2;
	/**
	 * Mirrors whether the "moreinfo" panel is shown, so the info button knows which way to toggle.
	 */
	private boolean expanded = false;
	/**
	 * Redemption codes: claimVisit branches on them and passes them on to Redemption under
	 * "redemption".
	 */
	public static int LOYALTY = 10, OTHER = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		details = this;

		// The starting intent must carry extras with "clientid", because the request, analytics,
		// fave key and redemption bundles all depend on it.
		clientid = this.getIntent().getExtras().getString("clientid");

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset before the request so that a repeated fetch counts only the deals it builds
		// itself.
		anyDeals = false;

		info = this.getSharedPreferences("info", MODE_PRIVATE);
		token = info.getString("Token", "none");
		// Fallback values used when the preferences hold no entry.
		version = info.getString("Version", "2.0.5");
		device = info.getString("Device", "Android");

		WebServices call = new WebServices(WebServices.FEATUREDDETAILS, token,
				version, device);
		// The activity passes itself along with the client id, so the request can hand its result
		// back to this screen.
		call.execute("business_listing", this, clientid);

		HashMap<String, String> listingMap = new HashMap<String, String>();
		listingMap.put("Client ID", clientid);
		// Keeps only letters and underscores; for example, "NYC123" becomes the market "NYC".
		String market = clientid.replaceAll("[^a-zA-Z_]", "");
		listingMap.put("Market", market);
		Log.d("FLURRY", "FEATURED");
		FlurryAgent.logEvent("Listing View", listingMap);

		// Built on FeaturedDeals.group rather than on this activity, like every dialog on this
		// screen. It is cancelable so the user can dismiss it if the fetch stalls.
		pDialog = ProgressDialog.show(FeaturedDeals.group,
				"Retrieving", "Deal info");
		pDialog.setCancelable(true);

		/*
		 * Check if this business has been favorited by the user
		 */
		faves = this.getSharedPreferences("faves", MODE_PRIVATE);
		// A business counts as a fave whenever its client id is a key in "faves"; the stored value
		// is never read.
		isFave = faves.contains(clientid);

		Typeface titlefont = Typeface.createFromAsset(getAssets(),
				"fonts/LubalinGraphStd Demi.otf");
		bigfont = Typeface.createFromAsset(getAssets(),
				"fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");

		title = (TextView) findViewById(R.id.titletext);

		title.setTypeface(titlefont);
		title.setTextSize(30);
		title.setTextColor(Color.WHITE);

		
		/*
		 * Set up the moreinfo button on the bottom of the screen.
		 */
		detailsbg = (ImageView) findViewById(R.id.detailsbg);
		rl = (RelativeLayout) findViewById(R.id.moreinfo);
		detailsbg.setImageDrawable(getResources().getDrawable(
				R.drawable.newdetailsinfo));
		// The panel is collapsed on every resume, and expanded is reset with it, so the toggle
		// below starts in step with what is shown.
		rl.setVisibility(View.GONE);
		expanded = false;
		infoButton = (ImageButton) findViewById(R.id.infobutton);
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap swaps both the background image and the panel visibility, then flips
				// expanded.
				if (expanded) {
					detailsbg.setImageDrawable(getResources().getDrawable(
							R.drawable.newdetailsinfo));
					rl.setVisibility(View.GONE);
				} else {
					detailsbg.setImageDrawable(getResources().getDrawable(
							R.drawable.detailsinfo));
					rl.setVisibility(View.VISIBLE);
				}
				expanded = !expanded;
			}
		});

		Button photo = (Button) findViewById(R.id.photobutton);
		photo.setTypeface(titlefont);
		photo.setTextColor(Color.WHITE);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "Photos");
				FlurryAgent.logEvent("Element Clicked", elementMap);

				// Opens the photos screen, which falls back to an alert when the listing has no
				// images.
				photoActivity();
			}
		});
		
		/*
		 * Click event for the video button
		 */
		Button video = (Button) findViewById(R.id.vidbutton);
		video.setTypeface(titlefont);
		video.setTextColor(Color.WHITE);
		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "Videos");
				FlurryAgent.logEvent("Element Clicked", elementMap);

				videoActivity();
			}
		});
		
		/*
		 * Click events for the menu buttons at the top of the screen
		 */
		
		ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Help and settings are opened through the Main instance instead of from this
				// activity.
				Main.main.helpActivity();
			}
		});

		ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Main.main.settingsActivity();
			}
		});
		FeaturedDeals.group.getTopActivity();
	}

	/**
	 * A separate method so that each punch button's listener captures its own index and deal text
	 * as final values.
	 */
	public void createListener(ImageButton btn, final int i, final String bigdeal, final String[] smalldeals, final int[] colors, final String title, final String add) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup(i, bigdeal, smalldeals, colors, title, add);
			}
		});
	}
	
	/**
	 * Packs one loyalty punch into a bundle for DetailsPopup. "num" is the zero-based punch index,
	 * and "featured" is always true from this screen.
	 */
	public void popup(int i, String bigdeal, String[] smalldeals, int[] colors, String title, String add) {
		Bundle b = new Bundle();
		b.putInt("num", i);
		b.putString("bigdeal", bigdeal);
		b.putStringArray("smalldeals", smalldeals);
		b.putIntArray("colors", colors);
		b.putString("title", title);
		b.putString("address", add);
		b.putBoolean("featured", true);

		Intent intent = new Intent(this, DetailsPopup.class);
		intent.putExtras(b);
		

		startActivity(intent);
	}

	public void photoActivity() {
		// Only the thumbnail array is checked before the large-image array is passed along as
		// well.
		if (detailsItem != null && detailsItem.getImageThumbs() != null) {
			Bundle b = new Bundle();
			b.putStringArray("thumbs", detailsItem.getImageThumbs());
			b.putStringArray("large", detailsItem.getImageLarge());

			Intent intent = new Intent(this, Photos.class);
			intent.putExtras(b);

			// Photos runs inside the group's LocalActivityManager under the id "photos", and its
			// decor view replaces the group's current content, so it appears inside the same tab.
			View view = FeaturedDeals.group
					.getLocalActivityManager()
					.startActivity("photos",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			FeaturedDeals.group.replaceView(view);
		} else {
			AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group)
					.create();

			alert.setTitle("Sorry");
			alert.setMessage("No photos are available for this business");
			alert.show();
		}
	}

	public void videoActivity() {
		// Uses the same pattern as photoActivity but with the "videos" id and the video URL array.
		if (detailsItem != null && detailsItem.getVideoURLs() != null) {
			Bundle b = new Bundle();
			b.putStringArray("vids", detailsItem.getVideoURLs());

			Intent intent = new Intent(this, Videos.class);
			intent.putExtras(b);

			View view = FeaturedDeals.group
					.getLocalActivityManager()
					.startActivity("videos",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			FeaturedDeals.group.replaceView(view);
		} else {
			AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group)
					.create();

			alert.setTitle("Sorry");
			alert.setMessage("No videos are available for this business");
			alert.show();
		}
	}

	/**
	 * Dispatches a claim. Loyalty claims pass an empty dealID and continue asynchronously in
	 * locationValidate, while OTHER claims open Redemption at once. A listing locked for 24 hours
	 * blocks both.
	 */
	public void claimVisit(int redemption, DetailsItem item, String dealID) {

		Bundle b = new Bundle();
		String deal = "Deal", dealid = dealID, name = item.getbName();
		String dealtitle = null, text = null;
		String orderid = item.getOrderId();
		// A lock value of 1 marks a business already used within the last 24 hours; this check
		// runs before any loyalty or location step.
		if (item.getLock() == 1) {
			AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group)
					.create();
			alert.setTitle("Sorry");
			alert.setMessage("You have already claimed a visit at this business within the past 24 hours.");
			alert.show();
		} else {
			// LoyaltyDetails[2] is the punch count and [0] the maximum, as shown in the "[2] /
			// [0]" counter. Once they match, every loyalty deal has been used, and only a loyalty
			// claim is refused. Integer.valueOf throws on non-numeric text.
			if (redemption == LOYALTY && item.getLoyaltyDetails()[2] != null
					&& Integer.valueOf(item.getLoyaltyDetails()[2]) == Integer
							.valueOf(item.getLoyaltyDetails()[0])) {
				AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group)
						.create();
				alert.setTitle("Hey!");
				alert.setMessage("You have already claimed all the loyalty deals for this business.");
				alert.show();
			} else {

				if (redemption == LOYALTY) {

					try {
						// The loyalty claim goes on after the location lookup. pDialog is replaced
						// with a "Checking Location" dialog, which locationValidate dismisses.
						GeoLocation geo = new GeoLocation(this, 8);
						geo.execute();
						pDialog = ProgressDialog.show(FeaturedDeals.group,
								"Checking", "Location...");
					} catch (Exception e) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								FeaturedDeals.group);
						dialog.setTitle("Attention");
						dialog.setMessage("Please turn on your GPS or wireless location services");
						dialog.setPositiveButton("OK", null);
						dialog.create();
						dialog.show();
					}

				}

				if (redemption == OTHER) {

					// Other-deal rows hold the title at [0], the text at [1], the deal id at [3]
					// and the category at [4]. This lookup reads the detailsItem field rather than
					// the item parameter.
					String[][] otherdeals = detailsItem.getOtherDeals();

					for (int i = 0; i < otherdeals.length; i++) {
						if (otherdeals[i][3] == dealID) {
							dealtitle = otherdeals[i][0];
							text = otherdeals[i][1];
						}
					}

					b.putString("deal", deal);
					b.putInt("redemption", redemption);
					b.putString("name", name);
					b.putString("dealtitle", dealtitle);
					b.putString("text", text);
					b.putString("dealID", dealid);
					b.putString("clientid", clientid);
					b.putString("orderid", orderid);
					// The address is flattened to "street city, state, zip" on one line;
					// initRestText shows the same parts on two lines.
					b.putString("address",
							item.getAdd1() + " " + item.getCity() + ", "
									+ item.getState() + ", " + item.getZip());
					Intent intent = new Intent(this, Redemption.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}

	}

	/*
	 * Fills the screen with the retrieved business details, or shows an error
	 * if the data is bad.
	 */
	public void detailsValidate(DetailsItem item) {
		try {
			if (!item.isBad()) {
				// Stored before any init step, because the click listeners, photoActivity,
				// videoActivity and locationValidate all read detailsItem later.
				detailsItem = item;

				// The order matters: initLoyalty and initDealObjects set anyDeals and faveDeal,
				// and checkDeals runs last to read anyDeals. initFaveButton comes after the deal
				// strips so fave() finds faveDeal already built.
				initThumbnail(item);
				initRestText(item);
				initHoursText(item);
				initSitesButtons(item);
				initLoyalty(item);
				initDealObjects(item);
				initCommButtons(item);
				initFaveButton();
				checkDeals(item);

			} else {

				// On the success path the progress dialog stays up here; only the error paths
				// close it.
				pDialog.dismiss();

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						FeaturedDeals.group);
				dialog.setTitle("Error");
				dialog.setMessage("Bad Data or Data does not exist");
				dialog.setPositiveButton("OK", null);
				dialog.create();
				dialog.show();

			}
		} catch (Exception e) {

			pDialog.dismiss();

			AlertDialog.Builder dialog = new AlertDialog.Builder(
					FeaturedDeals.group);
			dialog.setTitle("Error");
			dialog.setMessage("Bad Data or Data does not exist");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();

		}
	}

	public void initRestText(DetailsItem item) {

		name = (TextView) findViewById(R.id.rest_name);
		address = (TextView) findViewById(R.id.rest_address);
		desc = (TextView) findViewById(R.id.restdesc);
		phone = (TextView) findViewById(R.id.rest_phone);

		name.setText(item.getbName());
		name.setTypeface(bigfont);
		name.setTextSize(20);
		name.setTextColor(Color.WHITE);

		// The street goes on its own line, followed by "city, state, zip".
		address.setText(item.getAdd1() + " \n" + item.getCity() + ", "
				+ item.getState() + ", " + item.getZip());
		address.setTypeface(bigfont);
		address.setTextSize(15);
		address.setTextColor(Color.BLACK);

		// A leading space is added before the description text.
		desc.setText(" " + item.getDesc());
		desc.setTypeface(bigfont);
		desc.setTextSize(12);
		desc.setTextColor(Color.BLACK);

		phone.setText(item.getPhone());
		phone.setTypeface(bigfont);
		phone.setTextSize(15);
		phone.setTextColor(Color.BLACK);

	}

	public void initHoursText(DetailsItem item) {

		RelativeLayout hoursLayout = (RelativeLayout) findViewById(R.id.hourstext);
		// Child 0, the "hours" label, is kept; the rows of an earlier onResume are dropped.
		hoursLayout.removeViews(1, hoursLayout.getChildCount() - 1);

		// Hours come in open and close pairs, one pair per day starting with Monday. For example,
		// 14 entries give 7 rows from "Mon: h[0] - h[1]" to "Sun: h[12] - h[13]". An odd last
		// entry is ignored, and at most seven pairs fit the days array.
		String[] hours = item.getBHours();
		int hoursCount = hours.length / 2;
		TextView[] hoursText = new TextView[hoursCount];
		String[] days = { "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat", "Sun" };

		for (int i = 0; i < hoursCount; i++) {
			RelativeLayout.LayoutParams hoursLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			hoursLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Each row sits to the right of the "hours" label and is pushed down 20 px per row.
			hoursLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hours);

			hoursLayoutParams.leftMargin = 5;
			hoursLayoutParams.topMargin = (i * 20);

			hoursText[i] = new TextView(this);
			hoursText[i].setTextColor(Color.BLACK);
			hoursText[i].setTextSize(12);
			hoursText[i].setText(days[i] + ": " + hours[i * 2] + " - "
					+ hours[i * 2 + 1]);
			hoursText[i].setLayoutParams(hoursLayoutParams);

			hoursLayout.addView(hoursText[i]);

		}

	}

	public void initSitesButtons(DetailsItem item) {

		Button web = (Button) findViewById(R.id.webButton);
		Button fb = (Button) findViewById(R.id.fbButton);
		ImageButton order = (ImageButton) findViewById(R.id.orderfoodButton);
		// Hidden first and shown again only for food-court listings, so a repeated fetch does not
		// leave a stale order button.
		order.setVisibility(View.GONE);

		web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "View Website");
				FlurryAgent.logEvent("Element Clicked", elementMap);

				// An empty link and a link whose viewer fails to start both show the same "no
				// website" dialog.
				if (!item.getWebsite().equals("")) {

					try {
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(item.getWebsite()));
						startActivity(intent);
					} catch (Exception e) {

						AlertDialog.Builder dialog = new AlertDialog.Builder(
								FeaturedDeals.group);
						dialog.setTitle("Attention");
						dialog.setMessage("Business does not have a website listed");
						dialog.setPositiveButton("OK", null);
						dialog.create();
						dialog.show();

					}
				} else {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							FeaturedDeals.group);
					dialog.setTitle("Attention");
					dialog.setMessage("Business does not have a website listed");
					dialog.setPositiveButton("OK", null);
					dialog.create();
					dialog.show();

				}

			}
		});

		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "View Facebook");
				FlurryAgent.logEvent("Element Clicked", elementMap);

				if (!item.getFacebook().equals("")) {

					try {
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(item.getFacebook()));
						startActivity(intent);

					} catch (Exception e) {

						AlertDialog.Builder dialog = new AlertDialog.Builder(
								FeaturedDeals.group);
						dialog.setTitle("Attention");
						dialog.setMessage("Business does not have a Facebook page");
						dialog.setPositiveButton("OK", null);
						dialog.create();
						dialog.show();

					}
				} else {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							FeaturedDeals.group);
					dialog.setTitle("Attention");
					dialog.setMessage("Business does not have a Facebook page");
					dialog.setPositiveButton("OK", null);
					dialog.create();
					dialog.show();

				}

			}
		});

		if (item.getFoodcourt()) {
			order.setVisibility(View.VISIBLE);

			order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The order page is opened through Main using the URL from the listing.
					Main.main.orderFood(item.getOrderUrl());

				}
			});

		}

	}

	public void initLoyalty(final DetailsItem item) {

		RelativeLayout loyaltyLayout = (RelativeLayout) findViewById(R.id.loyalty);
		// Converts dp to px, as done in Dealobject.
		final float scale = this.getResources().getDisplayMetrics().density;

		if (item.getLoyalty()) {

			loyaltyLayout.setVisibility(View.VISIBLE);
			loyaltycounter = (TextView) findViewById(R.id.loyaltycounter);

			// getLoyaltyDetails holds the current punch count at [2] and the card size at [0]. The
			// loyalty-deal rows must number at least maxPunch, with the title at [0] and the text
			// at [1].
			int currentPunch = Integer.valueOf(item.getLoyaltyDetails()[2]);
			int maxPunch = Integer.valueOf(item.getLoyaltyDetails()[0]);
			String[][] loyaltyDeals = item.getLoyaltyDeals();

			loyaltycounter.setText(item.getLoyaltyDetails()[2] + " / "
					+ item.getLoyaltyDetails()[0]);
			loyaltycounter.setTextColor(Color.WHITE);

			ImageButton[] punches = new ImageButton[maxPunch];
			final String[] dealTitles = new String[maxPunch];
			int[] colors = new int[maxPunch];

			LinearLayout puncheslayout = (LinearLayout) findViewById(R.id.punchlayout);
			// Cleared first so that a repeated fetch does not add a second row of punches.
			puncheslayout.removeAllViews();
			puncheslayout.setOrientation(LinearLayout.HORIZONTAL);

			// Generate the correct punch cards to show in list
			for (int i = 0; i < maxPunch; i++) {

				LinearLayout.LayoutParams punchLayout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				punches[i] = new ImageButton(this);
				punches[i].setBackgroundResource(R.color.transparent);

				// Colour codes go to IDConverter: ORANGE by default, GREEN when the visit has no
				// deal title, and PUNCHED once the visit is punched, which overrides the others.
				int color = DetailsPopup.ORANGE;

				if (loyaltyDeals[i][0].equals("")) {
					color = DetailsPopup.GREEN;
				}

				if (i < currentPunch) {
					color = DetailsPopup.PUNCHED;
				}

				// An equal weight splits the row evenly across all punches.
				punchLayout.weight = 1;
				punches[i].setImageResource(IDConverter.getPunchcard(i + 1,
						color));
				punches[i].setLayoutParams(punchLayout);

				puncheslayout.addView(punches[i]);

				colors[i] = color;
				dealTitles[i] = loyaltyDeals[i][0];
			}

			for (int i = 0; i < maxPunch; i++) {
				// Every punch shares the same dealTitles and colors arrays, so each popup gets the
				// whole card plus its own row text as the big deal.
				createListener(punches[i], i, loyaltyDeals[i][1], dealTitles, colors, item.getbName(), item.getAdd1());
			}

			claim = (Button) findViewById(R.id.claimbutton);
			loyalty = (Button) findViewById(R.id.loyaltybutton);

			claim.setText("Claim a Visit");
			claim.setTextColor(Color.WHITE);
			loyalty.setText("Loyalty Details");
			loyalty.setTextColor(Color.WHITE);

			loyalty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Dialog loyaltyDialog = new Dialog(FeaturedDeals.group);

					loyaltyDialog.getWindow().requestFeature(
							Window.FEATURE_NO_TITLE);

					loyaltyDialog.setContentView(getLayoutInflater().inflate(
							R.layout.image_popup, null));

					loyaltyDialog.show();
				}
			});

			claim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Loyalty claims always pass an empty deal id; the visit is taken from the
					// punch count instead.
					claimVisit(LOYALTY, detailsItem, "");

				}
			});
			/*
			 * Show the loyalty deals that are available
			 */
			initLoyaltyStrips(item);

		} else {
			// Without a loyalty program, the moreinfo panel and the loyalty deal list are both
			// hidden.
			rl.setVisibility(View.GONE);
			RelativeLayout loyaltylist = (RelativeLayout) findViewById(R.id.loyaltydealslayout);
			loyaltylist.setVisibility(View.GONE);
		}
	}

	public void initLoyaltyStrips(DetailsItem item) {
		RelativeLayout loyaltydeals = (RelativeLayout) findViewById(R.id.loyaltydealslayout);
		String title;

		try {
			// Keeps child 0, the header, and drops strips from an earlier fetch. With no children
			// the count goes negative and the exception is swallowed.
			loyaltydeals.removeViews(1, loyaltydeals.getChildCount() - 1);
		} catch (Exception e) {
		}

		loyaltydeals.setVisibility(View.VISIBLE);
		int index = 0;
		for (int i = 0; i < item.getLoyaltyDeals().length; i += 1) {

			// Only rows with both a title and text get a strip. The separate index keeps the
			// strips stacked with no gaps for skipped rows.
			if (!item.getLoyaltyDeals()[i][0].equals("") && !item.getLoyaltyDeals()[i][1].equals("")) {
				int lock = 0;
				// Only the row equal to the punch count, meaning the next visit, is open. For
				// example, with 2 punches only row 2, shown as "Visit 3", is unlocked.
				if (Integer.valueOf(item.getLoyaltyDetails()[2]) != i) {
					lock = 1;
				}
				title = "Visit " + String.valueOf(i + 1) + " - "
						+ item.getLoyaltyDeals()[i][0];
				// The 24-hour lock overrides everything else and locks every loyalty strip.
				if (item.getLock() == 1) {
					lock = 1;
				}

				// Passing "loyalty" as the deal id makes a click on the strip claim a LOYALTY
				// visit.
				new Dealobject(this, loyaltydeals, title,
						item.getLoyaltyDeals()[i][1], index, lock, "loyalty");

				anyDeals = true;

				index++;
			}

		}
	}

	/*
	 * Add all the different deal objects to the right layouts. So fave goes
	 * with fave, mobile with mobile, featured with featured, and custom goes
	 * with my deals.
	 */
	public void initDealObjects(DetailsItem item) {

		// Most of this junk is just to keep junk from being added twice
		RelativeLayout mobiledeals = (RelativeLayout) findViewById(R.id.mobiledealslayout);
		try {
			// Each deal layout keeps its child 0 header and loses the old strips; errors from a
			// childless layout are ignored.
			mobiledeals.removeViews(1, mobiledeals.getChildCount() - 1);
		} catch (Exception e) {
		}

		RelativeLayout favedeals = (RelativeLayout) findViewById(R.id.favedealslayout);
		try {
			favedeals.removeViews(1, favedeals.getChildCount() - 1);
		} catch (Exception e) {
		}

		RelativeLayout featureddeals = (RelativeLayout) findViewById(R.id.featureddealslayout);
		try {
			featureddeals.removeViews(1, featureddeals.getChildCount() - 1);
		} catch (Exception e) {
		}

		RelativeLayout mydeals = (RelativeLayout) findViewById(R.id.mydealslayout);
		try {
			mydeals.removeViews(1, mydeals.getChildCount() - 1);
		} catch (Exception e) {
		}

		// Every section starts hidden and is shown only when a row of its category is found, so
		// empty sections stay out of view.
		mydeals.setVisibility(View.GONE);
		mobiledeals.setVisibility(View.GONE);
		favedeals.setVisibility(View.GONE);
		featureddeals.setVisibility(View.GONE);

		// Rows are sorted by their [4] category; rows whose category matches none of the four are
		// skipped.
		int dealNum = item.getOtherDeals().length;
		String[][] deals = item.getOtherDeals();
		/*
		 * There are many different types of deal objects, but they all look the
		 * same and work in the same way, so why not recycle the same code and
		 * just throw it into a different category?
		 */
		int index = 0; // Reserved for mobile deals
		int myindex = 0; // Reserved for my deals
		for (int i = 0; i < dealNum; i++) {

			/*
			 * Featured deals
			 */
			if (deals[i][4].equals("featured")) {

				featureddeals.setVisibility(View.VISIBLE);

				// Featured and fave strips always use index 0, so they take the first slot of
				// their layout.
				new Dealobject(this, featureddeals, deals[i][0], deals[i][1],
						0, item.getLock(), deals[i][3]);

				anyDeals = true;
			}

			/*
			 * Fave deals!
			 */
			if (deals[i][4].equals("fave")) {

				favedeals.setVisibility(View.VISIBLE);

				// A fave deal uses the listing lock but is also locked while the business is not a
				// fave; addPopup then swaps its click for a prompt to fave.
				int lock = item.getLock();

				if (!isFave) {
					lock = 1;
				}

				// faveDeal ends up pointing at the last fave row built.
				faveDeal = new Dealobject(this, favedeals, deals[i][0],
						deals[i][1], 0, lock, deals[i][3]);

				if (!isFave) {
					faveDeal.addPopup();
				}

				anyDeals = true;
			}

			/*
			 * My Deals
			 */
			if (deals[i][4].equals("custom")) {
				mydeals.setVisibility(View.VISIBLE);
				new Dealobject(this, mydeals, deals[i][0], deals[i][1],
						myindex, item.getLock(), deals[i][3]);

				anyDeals = true;

				myindex++;
			}

			/*
			 * Mobile Deals
			 */
			if (deals[i][4].equals("mobile")) {

				mobiledeals.setVisibility(View.VISIBLE);

				new Dealobject(this, mobiledeals, deals[i][0], deals[i][1],
						index, item.getLock(), deals[i][3]);

				anyDeals = true;

				index++;
			}

		}

	}

	/**
	 * Builds one deal strip inside a given layout: a background image, a title, two lines of text,
	 * an optional lock icon and a transparent button over the strip that starts the claim. The
	 * index sets the vertical slot and the view ids, so strips in one layout need different
	 * indexes.
	 */
	public class Dealobject {
		// Each object is initialized with these
		Context context;
		RelativeLayout rl;
		/**
		 * The dealId is "loyalty" for loyalty strips and the row's deal id for other deals; the
		 * click handlers branch on it.
		 */
		String title, text, dealId;
		int index, lock;
		TextView dealstext, dealstitle;
		ImageView bg, lockIcon;
		Button clickable;

		// Fancy measurements, they're used a lot
		final float scale = getResources().getDisplayMetrics().density;

		public Dealobject(Context mContext, RelativeLayout mRl, String mTitle,
				String mText, int mIndex, int mLock, String mDealId) {

			// Assign the context/relative layout/etc to their initializers
			context = mContext;
			rl = mRl;
			title = mTitle;
			text = mText;
			index = mIndex;
			lock = mLock;
			dealId = mDealId;

			/*
			 * Set up the text to display
			 */
			dealstext = new TextView(context);
			dealstext.setText(text);

			dealstitle = new TextView(context);
			dealstitle.setText(title);

			/*
			 * This is the background image of the deal object
			 */
			bg = new ImageView(context);

			bg.setBackgroundResource(R.drawable.dealstrip);

			// Set Textual properties
			dealstext.setTextColor(Color.BLACK);
			dealstext.setTextSize(15);
			dealstitle.setTextColor(Color.BLACK);
			dealstitle.setTextSize(20);
			dealstitle.setTypeface(bigfont);

			// Set view ids for placement queing
			dealstitle.setId((index * 3) + 1);
			dealstext.setId((index * 3) + 2);
			bg.setId((index * 3) + 3);

			RelativeLayout.LayoutParams bglayout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams textlayout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams titlelayout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Set up layout placement rules
			textlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
			textlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());

			titlelayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
			titlelayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());

			titlelayout.leftMargin = 10;
			titlelayout.topMargin = 10;

			textlayout.leftMargin = 10;
			// The formula rounds dp to px. For example, at a density of 1.5 a 30 dp margin is
			// (int)(45.5), which is 45 px.
			textlayout.topMargin = (int) (30 * scale + 0.5f);

			textlayout.width = 540;
			// Each slot is 100 dp below the previous one after a 60 dp top offset. For index 1 at
			// a density of 1.5 this gives (int)(240.5), which is 240 px.
			bglayout.topMargin = (int) ((index * 100 + 60) * scale + 0.5f);

			/*
			 * Since we're using Relative Layouts, we can center an object by
			 * adding this rule
			 */
			bglayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

			dealstext.setLayoutParams(textlayout);

			/*
			 * Set up word wrap
			 */
			dealstext.setSingleLine(false);
			dealstext.setEllipsize(TextUtils.TruncateAt.END);
			dealstext.setLines(2);

			dealstitle.setLayoutParams(titlelayout);

			/*
			 * The title does not wrap around multiple lines
			 */
			dealstitle.setSingleLine();

			bg.setLayoutParams(bglayout);

			// First add the background
			rl.addView(bg);

			// Then add the lock on top if necessary
			lockIcon = new ImageView(FeaturedDetails.this);
			if (lock == 1) {
				int lockwidth = (int) (60 * scale + 0.5f);
				int lockheight = (int) (70 * scale + 0.5f);
				bg.setBackgroundResource(R.drawable.dealstrip_locked);
				// A locked strip uses a dimmed background at alpha 120 of 255, with the lock icon
				// at alpha 100 placed at the same slot height.
				bg.getBackground().setAlpha(120);
				RelativeLayout.LayoutParams lockLayout = new RelativeLayout.LayoutParams(
						lockwidth, lockheight);
				lockIcon.setImageResource(R.drawable.lock);
				lockIcon.getDrawable().setAlpha(100);
				lockLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lockLayout.rightMargin = 20;
				lockLayout.topMargin = (int) ((index * 100 + 60) * scale + 0.5f);
				lockIcon.setLayoutParams(lockLayout);

				rl.addView(lockIcon);
			}

			rl.addView(dealstext);
			rl.addView(dealstitle);

			RelativeLayout.LayoutParams btnlayout = new RelativeLayout.LayoutParams(
					(int) (440 * scale + 0.5f), (int) (120 * scale + 0.5f));
			btnlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
			btnlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
			btnlayout.topMargin = 5;

			/*
			 * Now for the click event for the entire button
			 */
			clickable = new Button(getApplicationContext());
			clickable.setLayoutParams(btnlayout);
			clickable.setBackgroundResource(R.color.transparent);
			rl.addView(clickable);

			// Locked strips get no listener here; unlock() or addPopup sets one later.
			if (lock == 0) {
				clickable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (dealId.equals("loyalty")) {
							claimVisit(LOYALTY, detailsItem, "");

						} else {

							claimVisit(OTHER, detailsItem, dealId);

						}

					}
				});
			}
		}

		/**
		 * Restores the normal strip at full alpha, hides the lock and attaches the claim listener.
		 * This path covers only the fave-then-unlock case, and it ends with the confirmation
		 * dialog.
		 */
		public void unlock() {
			bg.setBackgroundResource(R.drawable.dealstrip);
			bg.getBackground().setAlpha(255);
			lockIcon.setVisibility(View.GONE);

			clickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dealId.equals("loyalty")) {
						claimVisit(LOYALTY, detailsItem, "");

					} else {

						claimVisit(OTHER, detailsItem, dealId);

					}

				}

			});

			AlertDialog.Builder dialog = new AlertDialog.Builder(FeaturedDeals.group);
			dialog.setTitle("Fave'd!");
			dialog.setMessage("Business fave'd. The business's fave deal has been unlocked!");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
		}

		/**
		 * Asks before unfaving. The Yes handler, and not fave(), removes the preference and clears
		 * isFave, because fave() returns early when a fave deal exists.
		 */
		public void lock() {

			AlertDialog.Builder dialog = new AlertDialog.Builder(FeaturedDeals.group);
			dialog.setTitle("Unfaving the business");
			dialog.setMessage("Are you sure you want to unfave this business? It will no longer show in your fave list, and the fave deal will become locked.");
			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							addPopup();

							int lockwidth = (int) (60 * scale + 0.5f);
							int lockheight = (int) (70 * scale + 0.5f);
							bg.setBackgroundResource(R.drawable.dealstrip_locked);
							bg.getBackground().setAlpha(120);
							// A new lock icon is created and added each time; the field then
							// points at it, so a later unlock() hides the newest one.
							lockIcon = new ImageView(FeaturedDetails.this);
							lockIcon.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams lockLayout = new RelativeLayout.LayoutParams(
									lockwidth, lockheight);
							lockIcon.setImageResource(R.drawable.lock);
							lockIcon.getDrawable().setAlpha(100);
							lockLayout
									.addRule(RelativeLayout.CENTER_HORIZONTAL);
							lockLayout.rightMargin = 20;
							lockLayout
									.topMargin = (int) ((index * 100 + 60) * scale + 0.5f);
							lockIcon.setLayoutParams(lockLayout);

							rl.addView(lockIcon);
							favebutton.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_faves_grey));
							faves.edit().remove(clientid).commit();
							isFave = false;
						}
					});
			dialog.setNegativeButton("No", null);
			dialog.create();
			dialog.show();

		}

		/*
		 * Shows a popup when the user clicks and advertises why it's locked and
		 * what needs to be done
		 */
		public void addPopup() {

			// Replaces the strip's click with a prompt. Answering Yes calls fave(), which saves
			// the fave and unlocks this strip.
			clickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							FeaturedDeals.group);
					dialog.setTitle("Fave Deal");
					dialog.setMessage("To unlock this deal you must fave this deal. Do you want to do that now?");
					dialog.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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

	public void initCommButtons(DetailsItem item) {
		Button callbutton = (Button) findViewById(R.id.callbutton), msgbutton = (Button) findViewById(R.id.msgbutton);
		final String number = item.getPhone(), name = item.getbName();

		callbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + number));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		msgbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HashMap<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("Element", "Yo Button");
				FlurryAgent.logEvent("Element Clicked", elementMap);

				// Messaging gets the client id and business name.
				Intent intent = new Intent(FeaturedDetails.this, Messaging.class);

				Bundle b = new Bundle();
				b.putString("clientid", clientid);
				b.putString("name", name);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	public void initFaveButton() {

		favebutton = (ImageButton) findViewById(R.id.favesbutton);

		// Only the fave state sets the orange drawable here; the non-fave look is whatever the
		// layout already provides.
		if (isFave) {
			favebutton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_faves_orange));
		}

		favebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fave();
			}
		});

	}

	public void initThumbnail(DetailsItem item) {
		/*
		 * Grab the image from the server. When finished, this will put the
		 * image into the image button that's set
		 */
		ImageButton thumbnail = (ImageButton) findViewById(R.id.thumbnail);
		// The loader is given the thumbnail button and the URL, and places the fetched image into
		// that button.
		ImageLoader thumb = new ImageLoader(thumbnail, 14);
		thumb.execute(this, item.getThumbnailURL());
	}

	// Toggles whether this business is a fave and locks or unlocks its fave
	// deal accordingly
	public void fave() {

		// Fave state is stored in the "faves" preferences under the client id. Only the key's
		// presence is checked. faveDeal is null when the listing has no fave deal.
		// With a fave deal, an unfave waits for the Yes in lock().
		if (isFave) {
			// With a fave deal present, unfaving is left to lock(), which asks first and updates
			// isFave itself; the early return skips the toggle below.
			if (faveDeal != null) {
				faveDeal.lock();
				return;
			}
			favebutton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_faves_grey));
			faves.edit().remove(clientid).commit();
		} else {
			favebutton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_faves_orange));
			// The value "true" is stored, but only the key is ever checked.
			faves.edit().putString(clientid, "true").commit();
			if (faveDeal != null) {
				faveDeal.unlock();
			}

		}

		// Reached when faving, or when unfaving a listing that has no fave deal.
		this.isFave = !this.isFave;
	}

	/**
	 * Runs after every deal builder, so anyDeals reflects both the loyalty strips and the
	 * other-deal strips of this fetch.
	 */
	public void checkDeals(DetailsItem item) {
		// If there are no deals, tell the user there's nothing to do here
		if (!anyDeals) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					FeaturedDeals.group);
			dialog.setTitle("Attention");
			dialog.setMessage("There are no deals available for this business at this time. Please hit back for more listings.");
			dialog.setPositiveButton("OK", null);
			dialog.create();
			dialog.show();
		} else {

			// The 24-hour notice appears only when some deals exist; with no deals the
			// empty-listing message is shown instead.
			if (item.getLock() == 1) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						FeaturedDeals.group);
				dialog.setTitle("YO!");
				dialog.setMessage("You may not use another deal or claim a visit at this business within 24 hrs from last use.");
				dialog.setPositiveButton("OK", null);
				dialog.create();
				dialog.show();
			}
		}

	}

	/**
	 * Ends a loyalty claim begun in claimVisit, using the given position. It closes the "Checking
	 * Location" dialog and opens Redemption only when the user is within 1000 m of the business.
	 */
	public void locationValidate(double lati, double longi) {

		float[] results = new float[3];

		// results[0] receives the distance in metres between the two points.
		Location.distanceBetween(lati, longi, detailsItem.getLat(),
				detailsItem.getLon(), results);

		pDialog.dismiss();
		if (results[0] < 1000) {

			String deal = "Deal", dealtitle, text, dealid = "NO", name = detailsItem
					.getbName(), orderid = detailsItem.getOrderId();

			Bundle b = new Bundle();

			// The loyalty row at the punch count is the visit being claimed. For example, with 2
			// punches it reads loyaltyDeals[2], which is visit 3.
			dealtitle = detailsItem.getLoyaltyDeals()[Integer
					.valueOf(detailsItem.getLoyaltyDetails()[2])][0];
			text = detailsItem.getLoyaltyDeals()[Integer
					.valueOf(detailsItem.getLoyaltyDetails()[2])][1];

			// A row with no title and no text is a plain visit, not a deal, and is labelled
			// "Visit".
			if (dealtitle.equals("") && text.equals("")) {
				deal = "Visit";
			}
			b.putString("deal", deal);
			b.putInt("redemption", LOYALTY);
			b.putString("name", name);
			b.putString("dealtitle", dealtitle);
			b.putString("text", text);
			// Loyalty claims send the fixed id "NO" in place of a deal id.
			b.putString("dealID", dealid);
			b.putString("clientid", clientid);
			b.putString("orderid", orderid);
			b.putString("address", detailsItem.getAdd1() + " "
					+ detailsItem.getCity() + ", " + detailsItem.getState()
					+ ", " + detailsItem.getZip());

			Intent intent = new Intent(this, Redemption.class);
			intent.putExtras(b);
			startActivity(intent);

		} else {

			AlertDialog alert = new AlertDialog.Builder(FeaturedDeals.group)
					.create();

			alert.setTitle("Sorry");
			alert.setMessage("Please ensure your Location Services are enabled, and that you are close enough to this business. Then please try again.");
			alert.show();
		}

	}

	/**
	 * Closes the progress dialog shown by onResume.
	 */
	public void thumbnailValidate() {
		pDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session that onCreate started.
		FlurryAgent.onEndSession(this);
	}

	public static Intent getOpenFacebookIntent(Context context) {
		Intent intent;
		try {
			// getPackageInfo throws when the Facebook app is not installed, which switches the
			// intent to the web address.
			context.getPackageManager().getPackageInfo("com.facebook.katana",
					0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
					+ "<id_here>"));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"
					+ "<user_name_here>"));
		}
		return intent;
	}
	
}
