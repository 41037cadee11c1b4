/*
 * Shows one business listing, picked by the "clientid" extra, and lets the user claim loyalty
 * visits and deals, fave the business, and open its photos, videos, web pages and contact actions.
 * Each onResume resets the deal flag, reads the token, version and device from the "info"
 * preferences, starts a WebServices request for the listing and shows a progress dialog.
 * detailsValidate takes a DetailsItem for the listing, stores it in detailsItem and rebuilds every
 * section from it, ending with checkDeals, which reads the anyDeals flag that the strip builders
 * set. Deal strips are inner Dealobject instances whose taps go to claimVisit. A loyalty claim
 * starts a location check, and locationValidate opens Redemption only when the business is under
 * 1000 metres away. Favourite state lives in isFave and in the "faves" preferences keyed by
 * clientid, and fave(), Dealobject.lock and Dealobject.unlock keep the button, the preference and
 * the fave deal strip in step.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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

public class PushDetails extends Activity {
    public static Details details;
    private static int DEAL = 1;
    private static int VISIT = 2;
    /**
     * Redemption codes. claimVisit branches on them, and they are sent to Redemption under the
     * "redemption" key. LOYALTY needs a location check first, while OTHER opens Redemption at
     * once.
     */
    public static int LOYALTY = 10;
    public static int OTHER = 11;
    /**
     * Stays null until detailsValidate accepts an item that is not bad. photoActivity and
     * videoActivity check for null, but claimVisit's OTHER branch and locationValidate read it
     * without a check.
     */
    DetailsItem detailsItem;
    String clientid;
    SharedPreferences info;
    SharedPreferences faves;
    int currentVisit;
    String currentDealTitle;
    String currentDealDetails;
    boolean isLoyalty;
    private int counter;
    String token;
    String version;
    boolean isFave;
    ProgressDialog pDialog;
    /**
     * Set only when initDealObjects meets a row of kind "fave". fave() uses its presence to send
     * an unfave through the confirmation in Dealobject.lock.
     */
    Dealobject faveDeal;
    String orderId = null;
    String device;
    String city;
    String state;
    ImageButton favebutton;
    ImageButton infoButton;
    Button claim;
    Button loyalty;
    TextView name;
    TextView address;
    TextView desc;
    TextView phone;
    TextView title;
    Typeface bigfont;
    ImageView detailsbg;
    RelativeLayout rl;
    TextView loyaltycounter;
    /**
     * Set to true by every strip that initLoyaltyStrips or initDealObjects adds. Reset in onResume
     * so that checkDeals sees only the current listing.
     */
    boolean anyDeals = false;
    /**
     * Tracks whether the "more info" panel is shown. onResume sets it back to false together with
     * the panel's GONE state so the toggle stays in step.
     */
    private boolean expanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras with a "clientid" string. A missing extras bundle
        // throws here, because getExtras would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        RelativeLayout detailsLayout = (RelativeLayout) findViewById(R.id.detailslayout);
        detailsLayout.setBackgroundResource(R.drawable.woodbg);
        Bundle b = getIntent().getExtras();
        clientid = b.getString("clientid");

    }

    @Override
    protected void onResume() {
        // All loading happens here rather than in onCreate, so coming back from Redemption or any
        // other screen fetches the listing again and rebuilds the page.
        super.onResume();
        anyDeals = false;
        info = getSharedPreferences("info", MODE_PRIVATE);
        token = info.getString("Token", "none");
        version = info.getString("Version", "2.0.5");
        device = info.getString("Device", "Android");

        // The request is given this activity and the client id. The progress dialog below is
        // dismissed later by thumbnailValidate, by locationValidate, or by the error paths of
        // detailsValidate.
        WebServices call = new WebServices(WebServices.PUSHDETAILS, token, version, device);
        call.execute("business_listing", this, clientid);

        // Cancelable, so the user can back out of a slow load. The field is overwritten again by
        // claimVisit's location check.
        this.pDialog = ProgressDialog.show(this, "Retrieving", "Deal info");
        pDialog.setCancelable(true);
        faves = getSharedPreferences("faves", MODE_PRIVATE);
        // Only the presence of the clientid key marks a favourite. Its stored value is never read.
        isFave = faves.contains(clientid);

        Typeface titlefont = Typeface.createFromAsset(getAssets(),
                "fonts/LubalinGraphStd Demi.otf");
        bigfont = Typeface.createFromAsset(getAssets(),
                "fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");
        title = (TextView) findViewById(R.id.titletext);
        title.setTypeface(titlefont);
        title.setTextSize(30);
        title.setTextColor(Color.WHITE);
        detailsbg = (ImageView) findViewById(R.id.detailsbg);
        // The "more info" panel. initLoyalty also hides it when the listing has no loyalty
        // program.
        rl = (RelativeLayout) findViewById(R.id.moreinfo);

        // Every resume starts with the panel collapsed and the matching background image.
        detailsbg.setImageDrawable(getResources().getDrawable(
                R.drawable.newdetailsinfo));
        rl.setVisibility(View.GONE);
        expanded = false;
        infoButton = (ImageButton) findViewById(R.id.infobutton);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (expanded) {
                    detailsbg.setImageDrawable(getResources().getDrawable(
                            R.drawable.newdetailsinfo));
                    rl.setVisibility(View.GONE);
                } else {
                    detailsbg.setImageDrawable(getResources().getDrawable(
                            R.drawable.detailsinfo));
                    rl.setVisibility(View.VISIBLE);
                }

                // After the swap above, true means the panel is visible.
                expanded = !expanded;
            }

        });

        Button photo = (Button) findViewById(R.id.photobutton);
        photo.setTypeface(titlefont);
        photo.setTextColor(Color.WHITE);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoActivity();
            }
        });

        Button video = (Button) findViewById(R.id.vidbutton);
        video.setTypeface(titlefont);
        video.setTextColor(Color.WHITE);
        video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoActivity();
            }
        });

        // Help and settings are routed through the static Main.main instance, not through this
        // activity.
        ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.main.helpActivity();
            }
        });
        ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.main.settingsActivity();
            }
        });
    }

    /**
     * The values are captured as finals, so each punch button keeps its own index and deal text,
     * while all of them share the same title and colour arrays.
     */
    public void createListener(ImageButton btn, final int i,
                               final String bigdeal, final String[] smalldeals, final int[]colors, final String title, final String add) {
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popup(i, bigdeal, smalldeals, colors, title, add);
            }

        });
    }

    /**
     * Packs one punch's data for DetailsPopup. num is the zero-based punch index, so the third
     * punch sends 2. smalldeals and colors hold every punch, so the popup can show the whole card.
     */
    public void popup(int i, String bigdeal, String[] smalldeals, int[]colors, String title, String add) {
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
     * Before detailsValidate has set detailsItem, or with a null thumbnail list, an apology shows
     * instead.
     */
    public void photoActivity() {
        if (detailsItem != null && detailsItem.getImageThumbs() != null) {
            Bundle b = new Bundle();
            b.putStringArray("thumbs", detailsItem.getImageThumbs());
            // Only the thumbnail list is checked. The large-image array is passed on as it is,
            // even if it is null.
            b.putStringArray("large", detailsItem.getImageLarge());
            Intent intent = new Intent(this, Photos.class);
            intent.putExtras(b);
            startActivity(intent);
        } else {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Sorry");
            alert.setMessage("No photos are available for this business");
            alert.show();
        }

    }

    /**
     * Works like photoActivity: it opens Videos with the "vids" URL array, and shows an apology
     * when there is no item yet or its URL list is null.
     */
    public void videoActivity() {
        if (detailsItem != null && detailsItem.getVideoURLs() != null) {
            Bundle b = new Bundle();
            b.putStringArray("vids", detailsItem.getVideoURLs());
            Intent intent = new Intent(this, Videos.class);
            intent.putExtras(b);
            startActivity(intent);
        } else {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Sorry");
            alert.setMessage("No videos are available for this business");
            alert.show();
        }
    }

    /**
     * redemption is LOYALTY or OTHER. For LOYALTY this method only starts the location check and
     * opens no screen; locationValidate later builds that redemption. For OTHER it looks up dealID
     * among detailsItem's other deals and opens Redemption straight away.
     */
    public void claimVisit(int redemption, DetailsItem item, String dealID) {
        Bundle b = new Bundle();
        String deal = "Deal";
        String name = item.getbName();
        String dealtitle = null;
        String text = null;

        String orderid = item.getOrderId();
        // The checks run in this order: the 24-hour lock first, then, for a loyalty claim, the full
        // punch card. Only after both pass does a redemption start.
        if (item.getLock() == 1) { //Already claimed a visit lock (24) (can only claim one visit a day)
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Sorry");
            alert.setMessage("You have already claimed a visit within the past 24 hours.");
            alert.show();
        } else if (redemption == LOYALTY && item.getLoyaltyDetails()[2] != null && Integer.valueOf(item.getLoyaltyDetails()[2]) == Integer.valueOf(item.getLoyaltyDetails()[0])) { //Claimed all loyalty deals (at full punches)
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Hey!");
            alert.setMessage("You have already claimed all the loyalty deals for this business.");
            alert.show();
        } else {

            if (redemption == LOYALTY) {
                try {
                    // If building or starting the location task throws, the GPS prompt is shown
                    // instead and no progress dialog appears.
                    GeoLocation geo = new GeoLocation(this, 3);
                    geo.execute();
                    pDialog = ProgressDialog.show(this, "Checking",
                            "Location...");
                } catch (Exception e) {
                    Builder dialog = new AlertDialog.Builder(PushDetails.this);
                    dialog.setTitle("Attention");
                    dialog.setMessage("Please turn on your GPS or wireless location services");
                    dialog.setPositiveButton("OK", null);
                    dialog.create();
                    dialog.show();
                }
            }
            if (redemption == OTHER) {
                // Other-deal rows hold the title at column 0, the text at 1 and the id at 3. If
                // several rows match, the last one wins. If none matches, dealtitle and text are
                // sent as null.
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
                b.putString("dealID", dealID);
                b.putString("clientid", clientid);
                b.putString("orderid", orderid);
                // The address is sent as one line: street, a space, then city, state and zip
                // separated by commas.
                b.putString(
                        "address",
                        item.getAdd1() + " " + item.getCity() + ", "
                                + item.getState() + ", " + item.getZip());
                Intent intent = new Intent(this, Redemption.class);
                intent.putExtras(b);
                startActivity(intent);

            }
        }

    }

    /**
     * The order matters. initLoyalty must run before initLoyaltyStrips and initDealObjects have
     * set anyDeals, and checkDeals runs last because it reads that flag. Any exception from these
     * steps ends in the same error dialog, and sections built before the failure stay on screen.
     * On success the progress dialog is left open here.
     */
    public void detailsValidate(DetailsItem item) {
        try {
            if (!item.isBad()) { //Validation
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
            } else {
                pDialog.dismiss();
                Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Error");
                dialog.setMessage("Bad Data or Data does not exist");
                dialog.setPositiveButton("OK", null);
                dialog.create();
                dialog.show();
            }
        } catch (Exception e) {
            pDialog.dismiss();
            Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error");
            dialog.setMessage("Bad Data or Data does not exist");
            dialog.setPositiveButton("OK", null);
            dialog.create();
            dialog.show();
        }
    }

    public void initRestText(DetailsItem item) {
        // The views are looked up again on each call, so a second listing load reuses the same
        // widgets.
        name = (TextView) findViewById(R.id.rest_name);
        address = (TextView) findViewById(R.id.rest_address);

        desc = (TextView) findViewById(R.id.restdesc);
        phone = (TextView) findViewById(R.id.rest_phone);

        name.setText(item.getbName());
        name.setTypeface(bigfont);
        name.setTextSize(20);
        name.setTextColor(Color.WHITE);

        address.setText(item.getAdd1() + " \n" + item.getCity() + ", "
                + item.getState() + ", " + item.getZip());
        address.setTypeface(bigfont);
        address.setTextSize(15);
        address.setTextColor(Color.BLACK);

        // The description gets a leading space; the other fields are shown as they are.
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
        // The hours come as a flat list of open and close pairs, Monday first. Index 2i is the
        // opening time for day i and index 2i+1 is the closing time.
        String[] hours = item.getBHours();

        // An odd trailing entry is dropped by the integer division. More than 14 entries make the
        // days lookup go out of bounds at the eighth row, which throws into detailsValidate's
        // catch.
        int hoursCount = hours.length / 2;
        TextView[] hoursText = new TextView[hoursCount];
        String[] days = {"Mon", "Tues", "Wed", "Thurs", "Fri", "Sat", "Sun"};
        for (int i = 0; i < hoursCount; i++) {
            RelativeLayout.LayoutParams hoursLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            hoursLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            hoursLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hours);
            hoursLayoutParams.leftMargin = 5;
            // Rows are stacked 20 raw pixels apart without density scaling, so Sunday (i = 6) sits
            // at 120 px.
            hoursLayoutParams.topMargin = i * 20;
            hoursText[i] = new TextView(this);
            hoursText[i].setTextColor(Color.BLACK);
            hoursText[i].setTextSize(12);
            hoursText[i]
                    .setText(days[i] + ": " + hours[i * 2] + " - " + hours[i * 2 + 1]);

            hoursText[i].setLayoutParams(hoursLayoutParams);
            hoursLayout.addView(hoursText[i]);
        }
    }

    public void initSitesButtons(final DetailsItem item) {
        Button web = (Button) findViewById(R.id.webButton);
        Button fb = (Button) findViewById(R.id.fbButton);
        ImageButton order = (ImageButton) findViewById(R.id.orderfoodButton);
        // The order button stays hidden unless the listing is a food court, which is checked at
        // the end of this method.
        order.setVisibility(View.GONE);

        web.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty URL and a failed launch show the same notice. A failed launch covers a
                // malformed URI or no app to handle it.
                if (!item.getWebsite().equals("")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getWebsite()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Builder dialog = new AlertDialog.Builder(PushDetails.this);
                        dialog.setTitle("Attention");
                        dialog.setMessage("Business does not have a website listed");
                        dialog.setPositiveButton("OK", null);
                        dialog.create();
                        dialog.show();
                    }
                } else {
                    Builder dialog = new AlertDialog.Builder(PushDetails.this);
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
                if (!item.getFacebook().equals("")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getFacebook()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Builder dialog = new AlertDialog.Builder(PushDetails.this);
                        dialog.setTitle("Attention");
                        dialog.setMessage("Business does not have a Facebook page");
                        dialog.setPositiveButton("OK", null);
                        dialog.create();
                        dialog.show();
                    }
                } else {
                    Builder dialog = new AlertDialog.Builder(PushDetails.this);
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
                public void onClick(View view) {
                    // Ordering is handed to Main.main together with the listing's order URL; this
                    // activity starts nothing itself.
                    Main.main.orderFood(item.getOrderUrl());

                }

            });
        }
    }

    public void initLoyalty(DetailsItem item) {
        RelativeLayout loyaltyLayout = (RelativeLayout) findViewById(R.id.loyalty);
        float density = getResources().getDisplayMetrics().density;
        // When the listing has a loyalty program, the punch card, its buttons and the loyalty
        // strips are built. Otherwise the panel and the loyalty strip section are hidden.
        if (item.getLoyalty()) {
            loyaltyLayout.setVisibility(View.VISIBLE);
            loyaltycounter = (TextView) findViewById(R.id.loyaltycounter);
            // The loyalty deals need at least maxPunch rows, because the loops index them up to
            // maxPunch - 1. Fewer rows throw into detailsValidate's catch.
            int currentPunch = Integer.valueOf(item.getLoyaltyDetails()[2]);
            int maxPunch = Integer.valueOf(item.getLoyaltyDetails()[0]);
            String[][] loyaltyDeals = item.getLoyaltyDeals();
            loyaltycounter.setText(item.getLoyaltyDetails()[2] + " / "
                    + item.getLoyaltyDetails()[0]);
            loyaltycounter.setTextColor(Color.WHITE);
            ImageButton[] punches = new ImageButton[maxPunch];
            String[] dealTitles = new String[maxPunch];
            int[] colors = new int[maxPunch];
            LinearLayout puncheslayout = (LinearLayout) findViewById(R.id.punchlayout);
            // Clears the punches of an earlier load before the new set is added.
            puncheslayout.removeAllViews();
            // Each punch gets a colour code. GREEN means the row has no deal title and ORANGE
            // means it has one. PUNCHED means the punch is already used and overrides both.
            for (int i = 0; i < maxPunch; i++) {
                LinearLayout.LayoutParams punchLayout = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                punches[i] = new ImageButton(this);
                punches[i].setBackgroundResource(R.color.transparent);
                int color;
                // For example, with 5 punches, a current count of 2 and a title only on row 4,
                // punches 1 and 2 are PUNCHED, 3 and 4 are GREEN, and 5 is ORANGE (row 4).
                if (loyaltyDeals[i][0].equals("")) {
                    color = DetailsPopup.GREEN;
                } else {
                    color = DetailsPopup.ORANGE;
                }
                if (i < currentPunch) {
                    color = DetailsPopup.PUNCHED;
                }
                punchLayout.weight = 1.0f;
                // IDConverter picks the drawable from the one-based punch number and the colour
                // code. Equal weights spread the punches evenly across the row.
                punches[i].setImageResource(IDConverter.getPunchcard(i + 1, color));
                punches[i].setLayoutParams(punchLayout);
                puncheslayout.addView(punches[i]);
                colors[i] = color;
                dealTitles[i] = loyaltyDeals[i][0];
            }
            for (int i = 0; i < maxPunch; i++) {
                // Wired in a second pass over the same arrays. Each listener gets its own index
                // and deal text (column 1), but shares dealTitles and colors.
                createListener(punches[i], i, loyaltyDeals[i][1], dealTitles, colors,
                        item.getbName(), item.getAdd1());
            }
            claim = (Button) findViewById(R.id.claimbutton);
            loyalty = (Button) findViewById(R.id.loyaltybutton);
            claim.setText("Claim a Visit");
            claim.setTextColor(Color.WHITE);
            loyalty.setText("Loyalty Details");
            loyalty.setTextColor(Color.WHITE);

            loyalty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Dialog loyaltyDialog = new Dialog(PushDetails.this);
                    // requestFeature has to come before setContentView, or the window rejects it.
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
                    // The claim button always goes through the loyalty path with an empty deal id.
                    // claimVisit's lock and full-card checks apply first.
                    claimVisit(LOYALTY, detailsItem, "");
                }
            });
            initLoyaltyStrips(item);

        } else {
            rl.setVisibility(View.GONE);
            RelativeLayout loyaltydeals = (RelativeLayout) findViewById(R.id.loyaltydealslayout);
            loyaltydeals.setVisibility(View.GONE);
        }
    }

    public void initLoyaltyStrips(DetailsItem item) {
        //This method initializes the strips that are on the loyalty program on Details. It must
        //check first if they are locked or not.
        RelativeLayout loyaltydeals = (RelativeLayout) findViewById(R.id.loyaltydealslayout);
        try {
            // Child 0 of the section is kept and only earlier strips are removed. The catch covers
            // a removal that cannot run.
            loyaltydeals.removeViews(1, loyaltydeals.getChildCount() - 1);
        } catch (Exception e) {
            //no previous views
        }
        loyaltydeals.setVisibility(View.VISIBLE);
        String title;
        int index = 0;
        int lock = 0;
        for (int i = 0; i < item.getLoyaltyDeals().length; i++) {
            // A strip is added only for rows that have both a title and a text. The index counts
            // strips actually placed, so rows left out leave no gaps.
            if (!item.getLoyaltyDeals()[i][0].equals("") && !item.getLoyaltyDeals()[i][1].equals("")) {
                lock = 0; //swap to 1 to lock
                // Only the row whose index equals the current punch count stays open, because that
                // is the next visit. With 2 punches used, row 2 ("Visit 3") is the one unlocked.
                if (Integer.valueOf(item.getLoyaltyDetails()[2]) != i) {
                    lock = 1;
                }
                title = "Visit " + String.valueOf(i + 1) + " - " + item.getLoyaltyDeals()[i][0];
                // The 24-hour lock overrides the row check and locks every loyalty strip.
                if (item.getLock() == 1) {
                    lock = 1;
                }
                // The deal id "loyalty" makes the strip's tap call claimVisit with LOYALTY.
                new Dealobject(this, loyaltydeals, title, item.getLoyaltyDeals()[i][1], index, lock, "loyalty");
                anyDeals = true;
                index++;
            }
        }
    }

    public void initDealObjects(DetailsItem item) {
        RelativeLayout mobiledeals = (RelativeLayout) findViewById(R.id.mobiledealslayout);
        try {
            mobiledeals.removeViews(1, mobiledeals.getChildCount() - 1);
        } catch (Exception e) {
            //no previous views
        }
        RelativeLayout favedeals = (RelativeLayout) findViewById(R.id.favedealslayout);
        try {
            favedeals.removeViews(1, favedeals.getChildCount() - 1);
        } catch (Exception e) {
            //no previous views
        }
        RelativeLayout featureddeals = (RelativeLayout) findViewById(R.id.featureddealslayout);
        try {
            featureddeals.removeViews(1, featureddeals.getChildCount() - 1);
        } catch (Exception e) {
            //no previous views
        }
        // All three sections start hidden. A section is shown again only when a row of its kind
        // appears.
        mobiledeals.setVisibility(View.GONE);
        favedeals.setVisibility(View.GONE);
        featureddeals.setVisibility(View.GONE);
        int dealNum = item.getOtherDeals().length;
        String[][] deals = item.getOtherDeals();
        int index = 0;
        for (int i = 0; i < dealNum; i++) {
            // Column 4 is the kind. Featured and fave strips are always placed at index 0, the top
            // of their section, while mobile strips take successive indexes.
            if (deals[i][4].equals("featured")) {
                featureddeals.setVisibility(View.VISIBLE);
                new Dealobject(this, featureddeals, deals[i][0], deals[i][1], 0, item.getLock(), deals[i][3]);
                anyDeals = true;
            }
            if (deals[i][4].equals("fave")) {
                favedeals.setVisibility(View.VISIBLE);
                int lock = item.getLock();
                // A fave deal is locked while the business is not faved, even when the 24-hour
                // lock is off. addPopup then gives the locked strip a tap that offers to fave.
                if (!isFave) lock = 1;
                // If several fave rows exist, only the last one is kept in faveDeal for fave() to
                // lock or unlock.
                this.faveDeal = new Dealobject(this, favedeals, deals[i][0], deals[i][1], 0, lock, deals[i][3]);
                if (!isFave) faveDeal.addPopup();
                anyDeals = true;
            }
            if (deals[i][4].equals("mobile")) {
                mobiledeals.setVisibility(View.VISIBLE);
                new Dealobject(this, mobiledeals, deals[i][0], deals[i][1], index, item.getLock(), deals[i][3]);
                anyDeals = true;
                index++;
            }
        }
    }

    public void initCommButtons(DetailsItem item) {
        Button callbutton = (Button) findViewById(R.id.callbutton);
        Button msgbutton = (Button) findViewById(R.id.msgbutton);

        final String number = item.getPhone();
        final String name = item.getbName();
        callbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + number));
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(call);
            }
        });

        msgbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Messaging gets the client id and the business name captured when the buttons
                // were set up.
                Intent intent = new Intent(PushDetails.this, Messaging.class);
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
        // Only the faved state sets a background here. An unfaved button keeps whatever it already
        // shows.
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
        ImageButton thumbnail = (ImageButton) findViewById(R.id.thumbnail);
        // ImageLoader gets the thumbnail button and this activity, and loads the listing's
        // thumbnail URL into the button.
        ImageLoader thumb = new ImageLoader(thumbnail, 13);
        thumb.execute(this, item.getThumbnailURL());
    }

    /**
     * The branches act on the value before the toggle at the end. The preference key is clientid,
     * and only its presence counts. With a fave deal, an unfave waits for the Yes in lock().
     */
    public void fave() { //on the click of the fave button
        if (isFave) {
            if (faveDeal != null) {
                faveDeal.lock();
                // Returns before the toggle at the end. Dealobject.lock's Yes handler clears the
                // preference and sets isFave itself, and choosing No leaves the business faved.
                return;
            }
            favebutton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_faves_grey));
            faves.edit().remove(clientid).commit();
        } else {
            favebutton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_faves_orange));
            faves.edit().putString(clientid, "true").commit();
            // The preference is written before unlock(), so the strip opens only once the fave has
            // been stored.
            if (faveDeal != null) faveDeal.unlock();
        }

        isFave = !isFave;
    }

    public void checkDeals(DetailsItem item) {
        // The no-deals notice wins. The 24-hour notice is shown only when at least one strip was
        // added.
        if (!anyDeals) {
            Builder dialog = new AlertDialog.Builder(PushDetails.this);
            dialog.setTitle("Attention");
            dialog.setMessage("There are no deals available for this business at this time. Please hit back for more listings.");
            dialog.setPositiveButton("OK", null);
            dialog.create();
            dialog.show();
        } else if (item.getLock() == 1) {
            Builder dialog = new AlertDialog.Builder(PushDetails.this);
            dialog.setTitle("YO!");
            dialog.setMessage("You may not use another deal or claim a visit at this business within 24 hrs from last use.");
            dialog.setPositiveButton("OK", null);
            dialog.create();
            dialog.show();
        }
    }

    public void locationValidate(double lati, double longi) {

        // distanceBetween puts the distance in metres in results[0]. The other two slots receive
        // bearings, which are not used here.
        float[] results = new float[3];
        Location.distanceBetween(lati, longi, detailsItem.getLat(),
                detailsItem.getLon(), results);
        pDialog.dismiss();
        // For example, a fix 850 metres away goes on to Redemption, while one 1200 metres away
        // gets the apology.
        if (results[0] < 1000) {
            String deal = "Deal";
            String dealid = "NO";
            String name = detailsItem.getbName();
            String orderid = detailsItem.getOrderId();

            Bundle b = new Bundle();
            String dealtitle;
            String text;
            // The current punch count picks the row. With 3 punches used, row 3, the fourth
            // visit's deal, is sent.
            dealtitle = detailsItem.getLoyaltyDeals()[Integer.valueOf(detailsItem.getLoyaltyDetails()[2])][0];
            text = detailsItem.getLoyaltyDeals()[Integer.valueOf(detailsItem.getLoyaltyDetails()[2])][1];

            // A row with neither title nor text is a plain visit, so the Redemption screen is told
            // "Visit" instead of "Deal".
            if (dealtitle.equals("") && text.equals("")) {
                deal = "Visit";
            }
            b.putString("deal", deal);
            b.putInt("redemption", LOYALTY);
            b.putString("name", name);
            b.putString("dealtitle", dealtitle);
            b.putString("text", text);
            // Loyalty redemptions carry the fixed deal id "NO" instead of a deal row id.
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
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Sorry");
            alert.setMessage("You are not close enough to this business. Please try again once you're there");
            alert.show();
        }
    }

    public void thumbnailValidate() {
        // Dismisses only the progress dialog.
        pDialog.dismiss();
    }

    /**
     * One deal strip in a given section. It holds a background image, a title, a two-line text, an
     * optional lock icon and a transparent button on top that takes the taps. It is placed by
     * index, which sets both its view ids and its vertical offset.
     */
    public class Dealobject {
        Context context;
        RelativeLayout rl;
        ImageView bg;
        String title;
        String text;
        int index;
        TextView dealstext;
        TextView dealstitle;
        /**
         * Screen density, used to turn dp values into pixels with rounding. At a density of 2.0,
         * 260 dp becomes 520 px.
         */
        final float scale = getResources().getDisplayMetrics().density;
        /**
         * Fixed by the constructor; lock() and unlock() change the strip's look and tap without
         * updating it.
         */
        int lock; //0 if unlocked, 1 if locked
        String dealId;
        Button clickable;
        ImageView lockIcon;

        public Dealobject(Context mContext, RelativeLayout mRl, String mTitle, String mText, int mIndex, int mLock, String mDealId) {
            this.context = mContext;
            this.rl = mRl;
            this.title = mTitle;
            this.text = mText;
            this.index = mIndex;
            this.lock = mLock;
            this.dealId = mDealId;
            this.dealstext = new TextView(context);
            this.dealstext.setText(text);
            this.dealstitle = new TextView(context);
            this.dealstitle.setText(title);

            this.bg = new ImageView(context);
            this.bg.setBackgroundResource(R.drawable.dealstrip);
            dealstext.setTextColor(Color.BLACK);
            dealstext.setTextSize(15);
            dealstitle.setTextColor(Color.BLACK);
            dealstitle.setTextSize(20);
            dealstitle.setTypeface(bigfont);
            // Ids follow from the index: index 2 gives 7, 8 and 9. The text, title and button
            // align to the background's id, so strips in one section need distinct indexes.
            dealstitle.setId((index * 3) + 1);
            dealstext.setId((index * 3) + 2);
            bg.setId((index * 3) + 3);
            RelativeLayout.LayoutParams bglayout = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams textlayout =
                    new RelativeLayout.LayoutParams((int) (260 * scale + 0.5f),
                            (int) (55 * scale + 0.5f));
            RelativeLayout.LayoutParams titlelayout = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
            textlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
            titlelayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
            titlelayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
            titlelayout.leftMargin = 10;
            titlelayout.topMargin = 10;
            textlayout.leftMargin = 10;
            textlayout.topMargin = (int) (30 * scale + 0.5f);
            // Strips start 60 dp down and are 100 dp apart, so index 1 sits at 160 dp.
            bglayout.topMargin = (int) ((60 + (100 * index)) * scale + 0.5f);
            bglayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dealstext.setLayoutParams(textlayout);
            dealstext.setSingleLine(false);
            dealstext.setEllipsize(TextUtils.TruncateAt.END);
            dealstext.setLines(2);
            dealstitle.setLayoutParams(titlelayout);
            dealstitle.setSingleLine();

            bg.setLayoutParams(bglayout);
            // The add order sets the stacking. The background goes in first, then the lock icon,
            // the text and the title, and the clickable button last so that it sits on top and
            // gets the touches.
            rl.addView(bg);
            // Created even for unlocked strips, so that unlock() always has an icon to hide.
            lockIcon = new ImageView(PushDetails.this);
            if (lock == 1) {
                int lockwidth = (int) (60 * scale + 0.5f);
                int lockheight = (int) (70 * scale + 0.5f);
                bg.setBackgroundResource(R.drawable.dealstrip_locked);
                bg.getBackground().setAlpha(120);
                RelativeLayout.LayoutParams lockLayout = new RelativeLayout.LayoutParams(lockwidth, lockheight);
                lockIcon.setImageResource(R.drawable.lock);
                lockIcon.getDrawable().setAlpha(100);
                lockLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lockLayout.rightMargin = 20;
                lockLayout.topMargin = (int) ((60 + (100 * index)) * scale + 0.5f);
                lockIcon.setLayoutParams(lockLayout);
                rl.addView(lockIcon);
            }
            rl.addView(dealstext);
            rl.addView(dealstitle);
            RelativeLayout.LayoutParams btnlayout = new RelativeLayout.LayoutParams((int) (440 * scale + 0.5f),
                    (int) (120 * scale + 0.5f));
            btnlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
            btnlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
            btnlayout.topMargin = 5;
            clickable = new Button(getApplicationContext());
            clickable.setLayoutParams(btnlayout);
            clickable.setBackgroundResource(R.color.transparent);
            rl.addView(clickable);
            // Locked strips get no listener, so a tap does nothing unless addPopup or unlock sets
            // one later.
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
         * Restores the unlocked look, gives the strip the same tap routing as an unlocked strip,
         * and announces the unlock. fave() calls it after the preference has been stored.
         */
        public void unlock() { //only if dealId = fave
            bg.setBackgroundResource(R.drawable.dealstrip);
            bg.getBackground().setAlpha(255);
            // Hides the icon the field currently refers to, which is the newest one after any
            // lock().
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
            Builder dialog = new AlertDialog.Builder(PushDetails.this);
            dialog.setTitle("Fave'd!");
            dialog.setMessage("Business fave'd. The business's fave deal has been unlocked!");
            dialog.setPositiveButton("OK", null);
            dialog.create();
            dialog.show();
        }

        /**
         * Asks before unfaving. Only Yes changes anything: it re-locks the strip, greys the fave
         * button, removes the preference and clears isFave. No leaves the business faved.
         */
        public void lock() { // only if dealId = fave
            Builder dialog = new AlertDialog.Builder(PushDetails.this);
            dialog.setTitle("Unfaving the business");
            dialog.setMessage("Are you sure you want to unfave this business? It will no longer show in your fave list, " +
                    "and the fave deal will become locked.");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Replaces the claim tap with the fave prompt before the locked look is
                    // restored.
                    addPopup();
                    int lockwidth = (int) (60 * scale + 0.5f);
                    int lockheight = (int) (70 * scale + 0.5f);
                    bg.setBackgroundResource(R.drawable.dealstrip_locked);
                    bg.getBackground().setAlpha(120);
                    // A new icon is added on each re-lock, and the field points to it so a later
                    // unlock hides this one.
                    lockIcon = new ImageView(PushDetails.this);
                    lockIcon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lockLayout = new RelativeLayout.LayoutParams(lockwidth, lockheight);
                    lockIcon.setImageResource(R.drawable.lock);
                    lockIcon.getDrawable().setAlpha(100);
                    lockLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lockLayout.rightMargin = 20;
                    lockLayout.topMargin = (int) ((60 + (100 * index)) * scale + 0.5f);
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

        /**
         * Replaces whatever tap the strip had. Choosing Yes calls fave(), which, with isFave
         * false, stores the fave and unlocks this strip.
         */
        public void addPopup() {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Builder dialog = new AlertDialog.Builder(PushDetails.this);
                    dialog.setTitle("Fave Deal");
                    dialog.setMessage("To unlock this deal you must fave this deal. Do you want to do that now?");
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Chooses an app URI when the package lookup for the Facebook app succeeds, and a web page URI
     * when the lookup throws because the app is not installed.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/<id_here>"));  //Trys to make intent with FB's URI
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/<user_name_here>")); //catches and opens a url to the desired page

        }

        return intent;
    }
}
