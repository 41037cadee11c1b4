/*
 * Shows one apartment listing and the actions a user can take on it. onCreate reads the client id
 * from the launching intent and the token, version and device from the "info" preferences, starts
 * an asynchronous WebServices request and puts up a cancelable progress dialog. detailsValidate
 * takes the resulting DetailsItem and either fills the screen or dismisses the dialog and shows an
 * error. Filling the screen builds the text blocks, office hours, deal strips, call, mail, web and
 * Facebook buttons, and a horizontal row of photo thumbnails with an optional video icon;
 * ImageLoader tasks fetch the images. The dialog stays up until thumbnailValidate or the error
 * branch dismisses it. A photo tap opens PhotoGallery, and a tap on an unlocked deal goes through
 * claimVisit to Redemption.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.DetailsItem;
import com.telrolin.android.helpers.ImageLoader;
import com.telrolin.android.helpers.WebServices;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ApartmentDetails extends Activity {

    /**
     * Shown in onCreate over Apartments.group rather than this activity; it is dismissed either by
     * the error branch of detailsValidate or by thumbnailValidate.
     */
    ProgressDialog pDialog;


    //Initialize Activitiy specific views
    String clientid;
    /**
     * Display density, used to turn dp sizes into pixels as (int)(dp * scale + 0.5f); for example,
     * 62dp at density 1.5 gives 93 + 0.5 = 93.5, which truncates to 93 px.
     */
    float scale;
    /**
     * Set only when the item is not bad, and kept so the click listeners on deal strips can hand
     * it to claimVisit later.
     */
    DetailsItem detailsItem;
    int piccounter = 0;
    int vidcounter = 0;
    /**
     * Number of photo thumbnails, taken from the thumbnail array length; initThumbs builds exactly
     * this many slots.
     */
    int lastpic = 0;
    /**
     * Slot index for the single video icon, copied from lastpic so the icon follows the photos.
     */
    int lastvid = 0;

    /**
     * These three values come from the "info" preferences, with the defaults shown, and are passed
     * to the WebServices request.
     */
    String token;
    String version;
    String device;
    Typeface bigfont;
    SharedPreferences info;

    //Strings to parse out arraylist
    String[] imageThumbs = {};
    /**
     * Each array starts empty rather than null, so gallery and video code never sees null;
     * detailsValidate replaces them when the item supplies thumbnails or videos.
     */
    String[] imageLarge = {};		//Used for the gallery, not thumbnail
    String[] videoURLs = {};

    TextView title;
    TextView name;
    TextView address;
    TextView specs;
    TextView desc;
    TextView phone;

    /**
     * The request runs asynchronously, so the screen stays empty behind the progress dialog until
     * detailsValidate is handed the result after onCreate has returned.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apartment_details);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        //Initialize bundle
        Bundle b;
        // The launching intent must carry a "clientid" extra, because the request, the analytics
        // event and the Redemption bundle all use it.
        b = this.getIntent().getExtras();
        clientid = b.getString("clientid");
        scale = this.getResources().getDisplayMetrics().density;

        info = getSharedPreferences("info", MODE_PRIVATE);
        token = info.getString("Token", "none");
        version = info.getString("Version", "2.0");
        device = info.getString("Device", "2.0");
        WebServices call = new WebServices(WebServices.APARTMENTDETAILS, token, version, device);


        // Passes this activity and the client id to the request, which runs off the UI thread.
        call.execute("", this, clientid);
        HashMap<String, String> map = new HashMap<String, String>(); //Log the listing view to Flurry
        map.put("Client ID", clientid);
        // Keeps only letters and underscores, so a client id such as "ny_1042" logs the market as
        // "ny_".
        String market = clientid.replaceAll("[^a-zA-Z_]","");
        map.put("Market", market);
        FlurryAgent.logEvent("Listing View", map);

        pDialog = ProgressDialog.show(Apartments.group, "Loading",
                "Retrieving Data...");
        // Being cancelable lets the user dismiss the dialog with Back while the request is still
        // pending.
        pDialog.setCancelable(true);
        //Instatinate the default type face
        bigfont = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");

        // Help and settings are forwarded to the static Main.main instance instead of being
        // handled in this activity.
        ImageButton help = (ImageButton) findViewById(R.id.helpbtn);
        help.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Main.main.helpActivity();

            }});

        ImageButton settings = (ImageButton) findViewById(R.id.settingsbtn);
        settings.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Main.main.settingsActivity();

            }});



    }
    /**
     * Runs the setup steps in this order only for a good item; initThumbnail starts the load whose
     * completion leads to thumbnailValidate dismissing the dialog. The photo and video block below
     * is outside that branch, so it runs whenever either media array is present.
     */
    public void detailsValidate(DetailsItem item){
        if(item.isBad() == false){
            detailsItem = item;
            initApartText(item);
            initHoursText(item);
            initDealObjects(item);
            initCommButtons(item);
            initThumbnail(item);
            initSitesButtons(item);
        }
        else{
            pDialog.dismiss();
            AlertDialog.Builder dialog = new AlertDialog.Builder(Apartments.group);
            dialog.setTitle("Error");
            dialog.setMessage("Bad Data or Data does not exist");
            dialog.setPositiveButton("OK", null);
            dialog.create();
            dialog.show();
        }

        // At least one of the two media arrays must be non-null for the row and its touch handling
        // to be set up.
        if(item.getImageThumbs() != null || item.getVideoURLs() != null){
            if(item.getImageThumbs() != null){
                imageThumbs = item.getImageThumbs();
                imageLarge = item.getImageLarge();
                // lastpic has to be set before initThumbs runs, because it sizes the button array
                // and the loop.
                lastpic = imageThumbs.length;
                initThumbs();
            }
            if(item.getVideoURLs() != null){
                videoURLs = item.getVideoURLs();
                // Places the one video icon right after the photos. With 3 photos, lastvid = 3, so
                // the icon sits in slot 3 at 210dp, next to photo slots 0 to 2. If there are no
                // thumbnails, lastpic stays 0 and so does the slot.
                lastvid = lastpic;
                initVidThumb();
            }

            // Sets up touch handling so the horizontal photo row inside the vertical ScrollView
            // can take touches.
            final ScrollView scroll = (ScrollView)findViewById(R.id.details_scroll);
            HorizontalScrollView hscroll = (HorizontalScrollView)findViewById(R.id.scrollpics);
            hscroll.setHorizontalScrollBarEnabled(false);
            RelativeLayout pics = (RelativeLayout)findViewById(R.id.scrollpicslayout);

            // The first touch on the photo row gives the ScrollView a listener that returns false,
            // meaning it does not consume its own touches. Returning true marks the row's touch as
            // consumed.
            pics.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {

                    scroll.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }});
                    return true;
                }
            });

            // Clears any listener on the ScrollView; it only gets one after the photo row is
            // touched.
            scroll.setOnTouchListener(null);
        }


    }
    /**
     * Builds one slot per photo. Each slot is a frame image with a transparent image button inset
     * 3dp from the left and 1dp from the top, and slot i starts at i * 70dp. Tapping slot i opens
     * the gallery at index i, so imageLarge must line up with imageThumbs.
     */
    public void initThumbs(){
        final RelativeLayout pics = (RelativeLayout)findViewById(R.id.scrollpicslayout);
        final ImageButton[] icons = new ImageButton[lastpic];

        for(int i = 0; i < lastpic; i++){
            // The anonymous listener can only capture a final local, so the loop index is copied
            // to hold each slot's own position.
            final int x = i;
            icons[i] = new ImageButton(this);
            
            //Photo Icon
            RelativeLayout.LayoutParams photolayout = new RelativeLayout.LayoutParams((int)(62 * scale + 0.5f), (int)(70 * scale + 0.5f));
            // The frame is 62x70dp and the button inside it is 55x55dp, so the thumbnail sits
            // within the frame graphic.
            RelativeLayout.LayoutParams piclayout = new RelativeLayout.LayoutParams((int)(55 * scale + 0.5f), (int)(55 * scale + 0.5f));
            icons[i].setBackgroundResource(R.color.transparent);
            icons[i].setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    loadGallery(x);
                }});
            // Each button gets its own loader with the thumbnail URL and slot index, so images
            // arrive independently and in any order.
            ImageLoader load = new ImageLoader(icons[i], 2);
            load.execute(this, imageThumbs[i],i);
            
            ImageView image = new ImageView(this);
            image.setBackgroundResource(R.drawable.photoicon);
            // Ids are i*2 for the button and i*2+1 for the frame, so every slot has distinct ids:
            // slot 0 uses 0 and 1, slot 1 uses 2 and 3.
            icons[i].setId(i*2);
            image.setId(i*2+1);
            // For slot 2 at density 2.0 this is (140 + 3) * 2 + 0.5 = 286.5, which gives 286 px.
            piclayout.leftMargin = (int) ((i*70 +3)* scale + 0.5f);
            piclayout.topMargin = (int) (1* scale + 0.5f);
            photolayout.leftMargin = (int) ((i*70) * scale + 0.5f);
            icons[i].setLayoutParams(piclayout);
            image.setLayoutParams(photolayout);
            // The frame is added before the button, so the button is drawn on top of it and
            // receives taps.
            pics.addView(image);
            pics.addView(icons[i]);

        }


    }
    /**
     * Adds a single 60x60dp video icon at slot lastvid. Any tap plays videoURLs[0], whatever the
     * number of URLs.
     */
    public void initVidThumb(){
        final ImageView image = new ImageView(this);
        image.setBackgroundResource(R.drawable.vidicon);
        final RelativeLayout pics = (RelativeLayout)findViewById(R.id.scrollpicslayout);
        RelativeLayout.LayoutParams vidLayout = new RelativeLayout.LayoutParams((int)(60 * scale + 0.5f), (int)(60 * scale + 0.5f));


        vidLayout.leftMargin = (int) ((lastvid*70) * scale + 0.5f);
        image.setLayoutParams(vidLayout);
        pics.addView(image);

        image.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                blowUpVideo(0);

            }});

    }
    /**
     * Checks whether the apartment is locked. When getLock is anything but 1, it looks up the
     * title and text of the deal whose column 3 matches dealID, bundles them with the listing and
     * order ids, and starts Redemption. A lock value of 1 shows an alert instead.
     */
    public void claimVisit(DetailsItem item, String dealID){
        Bundle b = new Bundle();
        String deal = "Deal";
        String name = item.getbName();
        String dealtitle = null;
        String text = null;
        String orderid = item.getOrderId();

        // Reports whether is the apartment is already locked
        int locked = item.getLock();

        if (locked != 1){

            String[][] otherdeals = item.getOtherDeals();

            //Looks for the proper deal details
            for(int i = 0; i < otherdeals.length; i++){
                // When several rows match, the last one wins. When none match, dealtitle and text
                // reach Redemption as null.
                if(otherdeals[i][3] == dealID){
                    dealtitle = otherdeals[i][0];
                    text = otherdeals[i][1];
                }
            }

            b.putString("deal", deal);
            b.putInt("redemption", Details.OTHER);
            b.putString("name", name);
            b.putString("dealtitle", dealtitle);
            b.putString("text", text);
            b.putString("dealID", dealID);
            b.putString("clientid", clientid);
            b.putString("orderid", orderid);


            Intent intent = new Intent(this, Redemption.class);
            intent.putExtras(b);
            startActivity(intent);
        } else {

            AlertDialog alert = new AlertDialog.Builder(Deals.group).create();
            alert.setTitle("Sorry");
            alert.setMessage("You have already claimed a visit within the past 24 hours.");
            alert.show();
        }

    }

    /**
     * Binds the five listing text views to this item's fields and styles them all with bigfont, so
     * the font must be loaded before this runs.
     */
    private void initApartText(DetailsItem item){
        //Main Title
        name = ((TextView)findViewById(R.id.apart_name));

        //Street Addresses
        address = ((TextView)findViewById(R.id.apart_address));

        specs = ((TextView)findViewById(R.id.apart_specs));

        desc = ((TextView)findViewById(R.id.apart_desc));

        //phone
        phone = ((TextView)findViewById(R.id.apart_phone));


        // set the text
        name.setText(item.getbName());

        name.setTypeface(bigfont);
        name.setTextSize(20);
        name.setTextColor(Color.WHITE);
        //Address
        address.setText(item.getAdd1() + " \n" + item.getCity() + ", " + item.getState() + ", " + item.getZip());
        // The address shows the street on one line and "city, state, zip" on the next.
        address.setTypeface(bigfont);
        address.setTextSize(15);
        address.setTextColor(Color.BLACK);

        desc.setText(" " + item.getDesc());

        desc.setTypeface(bigfont);
        desc.setTextSize(10);
        desc.setTextColor(Color.BLACK);

        String spec = "N/A";
        try {
            // Uses entries 5 to 10 of the apartment info array as price, bed and size ranges,
            // giving text such as "$500 - $700 | Beds: 1 - 2 \n 600 sqft - 900 sqft". Any
            // exception, such as an array that is too short, leaves "N/A".
            spec = "$" + item.getAptInfo()[5] + " - $" + item.getAptInfo()[6] + " | Beds: " + item.getAptInfo()[7] + " - " + item.getAptInfo()[8] + " \n " + item.getAptInfo()[9] + " sqft - " + item.getAptInfo()[10] + " sqft";
        } catch (Exception e) {
        }

        // set the text
        specs.setText(spec);
        specs.setTypeface(bigfont);
        specs.setTextSize(15);
        specs.setTextColor(Color.BLACK);

        // set the text
        phone.setText(item.getPhone());
        phone.setTypeface(bigfont);
        phone.setTextSize(15);
        phone.setTextColor(Color.BLACK);

    }
    public void initHoursText(DetailsItem item){
        RelativeLayout hoursLayout = (RelativeLayout)findViewById(R.id.officehoursLayout);

        //Display Office hours
        String[] hours = item.getBHours();
        // Hours come as open and close pairs, one pair per day starting with Mon. Fourteen entries
        // give seven lines, and an odd trailing entry is ignored (five entries give two lines).
        // There can be at most 14 entries, because days holds seven names.
        int hoursCount = hours.length/2;
        TextView[] hoursText = new TextView[hoursCount];
        String[] days = {"Mon", "Tues", "Wed", "Thurs", "Fri", "Sat", "Sun"};

        for(int i = 0; i < hoursCount; i++){
            RelativeLayout.LayoutParams hoursLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hoursLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            hoursLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            hoursLayoutParams.topMargin = i*20+80;
            hoursText[i] = new TextView(this);
            hoursText[i].setTextColor(Color.BLACK);
            hoursText[i].setText(days[i] + ": " + hours[i*2] + " - " + hours[i*2+1]);
            hoursText[i].setLayoutParams(hoursLayoutParams);
            hoursLayout.addView(hoursText[i]);
        }
    }
    public void initDealObjects(DetailsItem item){
        //Lay out the deals by category

        RelativeLayout mobiledeals = (RelativeLayout)findViewById(R.id.mobiledealslayout);
        // All three sections start hidden, and a section is shown only when at least one deal in
        // column 4 names its category.
        RelativeLayout favedeals = (RelativeLayout)findViewById(R.id.favedealslayout);
        RelativeLayout featureddeals = (RelativeLayout)findViewById(R.id.featureddealslayout);

        mobiledeals.setVisibility(View.INVISIBLE);
        favedeals.setVisibility(View.INVISIBLE);
        featureddeals.setVisibility(View.INVISIBLE);

        // Featured and favorite strips are always built with index 0, so they take the first slot
        // and ids 1 to 3. Only mobile deals advance index, which places the nth mobile strip at (n
        // * 100 + 60)dp.
        int dealNum = item.getOtherDeals().length;
        String[][] deals = item.getOtherDeals();
        int index = 0;

        for (int i =0; i < dealNum; i++){

            if (deals[i][4].equals("featured")){
                featureddeals.setVisibility(View.VISIBLE);
                new Dealobject(this, featureddeals, deals[i][0], deals[i][1], 0, item.getLock(), deals[i][3]);
            }
            if (deals[i][4].equals("favorite")){
                favedeals.setVisibility(View.VISIBLE);
                new Dealobject(this, favedeals, deals[i][0], deals[i][1], 0, item.getLock(), deals[i][3]);
            }
            if (deals[i][4].equals("mobile")){
                mobiledeals.setVisibility(View.VISIBLE);
                new Dealobject(this, mobiledeals, deals[i][0], deals[i][1], index, item.getLock(), deals[i][3]);
                index++;
            }
        }
    }
    /**
     * Each button logs its click, then opens the stored URL with ACTION_VIEW. An empty string, or
     * any exception while starting the activity (such as no app to handle the URL), shows the same
     * notice.
     */
    public void initSitesButtons(final DetailsItem item){
        //Website and Facebook buttons
        Button web = (Button)findViewById(R.id.webButton);
        Button fb = (Button)findViewById(R.id.fbButton);

        web.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Element", "View Website");
                FlurryAgent.logEvent("Element Clicked", map);
                if(!item.getWebsite().equals("")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getWebsite()));
                        startActivity(intent);
                    }
                    catch(Exception e){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Apartments.group);
                        dialog.setTitle("Attention");
                        dialog.setMessage("Business does not have a website listed");
                        dialog.setPositiveButton("OK", null);
                        dialog.create();
                        dialog.show();
                    }
                }
                else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Apartments.group);
                    dialog.setTitle("Attention");
                    dialog.setMessage("Business does not have a website listed");
                    dialog.setPositiveButton("OK", null);
                    dialog.create();
                    dialog.show();
                }


            }});
        fb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Element", "View Facebook");
                FlurryAgent.logEvent("Element Clicked", map);
                if(!item.getFacebook().equals("")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getFacebook()));
                        startActivity(intent);
                    }
                    catch(Exception e){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Apartments.group);
                        dialog.setTitle("Attention");
                        dialog.setMessage("Business does not have a Facebook page");
                        dialog.setPositiveButton("OK", null);
                        dialog.create();
                        dialog.show();
                    }
                }
                else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Apartments.group);
                    dialog.setTitle("Attention");
                    dialog.setMessage("Business does not have a Facebook page");
                    dialog.setPositiveButton("OK", null);
                    dialog.create();
                    dialog.show();
                }
            }});


    }
    /**
     * Phone and email are read once here and captured, so later changes to the item do not affect
     * the buttons. ACTION_DIAL opens the dialer with the number filled in without placing the
     * call.
     */
    public void initCommButtons(DetailsItem item){
        Button callbutton = (Button) findViewById(R.id.callbutton);
        Button msgbutton = (Button) findViewById(R.id.msgbutton);

        final String number = item.getPhone();
        final String email = item.getEmail();

        callbutton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + number));
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(call);
            }});

        msgbutton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Element", "Yo Button Apartments" );
                FlurryAgent.logEvent("Element Clicked", map);
                Intent email_intent = new Intent(Intent.ACTION_SEND);
                // The body is an Html.fromHtml Spanned, so mail apps that keep the styling show
                // the questions in bold, each followed by blank lines.
                email_intent.setType("plain/text");
                email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
                email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Prospective Tenant Inquiry from Campus Special");

                email_intent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(
                                "<b>What is your expected move in date?</b><br><br>"
                                        + "<b>How long are you looking to lease?</b><br><br>"
                                        + "<b>How many bedrooms are you looking for?</b><br><br>"
                                        + "<b>What is your price range?</b><br><br>"
                                        + "<b>Do you any have pets?</b><br><br><br>"
                                        + "<b>Name:</b><br><br>"
                                        + "<b>Phone:</b><br><br>"
                                        + "<b>Email:</b><br><br>"
                        )
                );

                // Wraps the send intent in a chooser so the user picks the mail app each time.
                startActivity(Intent.createChooser(email_intent, ""));

            }});

    }

    /**
     * Loads the main listing image into the thumbnail button; this is the load tied to dismissing
     * the progress dialog.
     */
    public void initThumbnail(DetailsItem item){
        ImageButton thumbnail = (ImageButton) findViewById(R.id.thumbnail);

        ImageLoader thumb = new ImageLoader(thumbnail, 6);
        thumb.execute(this, item.getThumbnailURL());
    }

    /**
     * Closes the loading dialog. Together with the error branch of detailsValidate, this is one of
     * the two places it is dismissed.
     */
    public void thumbnailValidate(){
        pDialog.dismiss();
    }

    /**
     * Passes the whole large-image array and the tapped position, so the gallery can open at that
     * photo and page through the rest.
     */
    public void loadGallery(int i){
        Intent intent = new Intent(this, PhotoGallery.class);

        Bundle b = new Bundle();

        b.putStringArray("urls", imageLarge);
        b.putInt("index", i);

        intent.putExtras(b);
        startActivity(intent);

    }
    public void addToGallery(){

    }
    /**
     * Starts a loader with no target view for the large image at i, and i must be a valid index
     * into imageLarge.
     */
    public void loadImage(int i){
        ImageLoader call = new ImageLoader(null, 8);
        call.execute(this, imageLarge[i]);
    }
    /**
     * Shows the given bitmap full size in a dialog built on Apartments.group.
     */
    public void blowUpImage(Bitmap result){
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(Apartments.group);
        ImageView largeimage = new ImageView(this);
        largeimage.setImageBitmap(result);
        imageDialog.setView(largeimage);
        imageDialog.create();
        imageDialog.show();
    }
    /**
     * Opens video i with whatever app handles ACTION_VIEW for that URL.
     */
    public void blowUpVideo(int i){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURLs[i]));
        startActivity(intent);

    }

    /**
     * Inner class, so it can use the outer bigfont and resources and call claimVisit. All the work
     * happens in the constructor, which adds a background strip, title, text, optional lock icon
     * and a transparent tap target to the given layout.
     */
    public class Dealobject{
        /**
         * Density is read when each strip is created and used to place the strip and lock icon in
         * dp.
         */
        final float scale = getResources().getDisplayMetrics().density;
        TextView dealstext;
        TextView dealstitle;
        ImageView bg;
        boolean lock;

        public Dealobject(Context context, RelativeLayout rl, String title, String text, int index, int lock, final String dealId){
            //Make a new deal text
            dealstext = new TextView(context);
            dealstext.setText(text);
            //make a new dealtitle
            dealstitle = new TextView(context);
            dealstitle.setText(title);
            //Make deal BG
            bg = new ImageView(context);
            bg.setBackgroundResource(R.drawable.dealstrip);


            //setup layouts
            RelativeLayout.LayoutParams bglayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams textlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams titlelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            //altering deal text properties
            dealstext.setTextColor(Color.BLACK);
            // Text is 15sp and the title 20sp in bigfont, and both are drawn over the strip
            // background.
            dealstext.setTextSize(15);

            dealstitle.setTextColor(Color.BLACK);
            dealstitle.setTextSize(20);
            dealstitle.setTypeface(bigfont);

            // Ids are index*3+1 to index*3+3, so index 0 uses 1, 2 and 3 and index 1 uses 4, 5 and
            // 6. The title and text are anchored to the background by these ids.
            dealstitle.setId(index*3+1);
            dealstext.setId(index*3+2);
            bg.setId(index*3+3);

            // The text and title align to the strip's top-left corner and are then offset by the
            // raw-pixel margins below.
            textlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
            textlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());

            titlelayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
            titlelayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());

            titlelayout.leftMargin = 10;
            titlelayout.topMargin = 10;

            textlayout.leftMargin = 10;
            textlayout.topMargin = 50;
            // The text width is fixed at 600 px, unscaled, so long deal text wraps within that
            // width.
            textlayout.width = 600;

            // With index 2 at density 1.5, this is (200 + 60) * 1.5 + 0.5 = 390.5, which gives 390
            // px.
            bglayout.topMargin = (int) ((index * 100 + 60) * scale + 0.5f);
            bglayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

            dealstext.setLayoutParams(textlayout);
            dealstitle.setLayoutParams(titlelayout);
            bg.setLayoutParams(bglayout);

            // The background goes in first so the lock icon, text, title and tap target are all
            // drawn above it.
            rl.addView(bg);
            // A locked strip swaps to the locked background at alpha 120 of 255 and adds a faded
            // lock icon at the same top offset.
            if (lock == 1){
                int lockwidth = (int)(60* scale + 0.5f);
                int lockheight = (int)(70* scale + 0.5f);
                bg.setBackgroundResource(R.drawable.dealstrip_locked);
                bg.getBackground().setAlpha(120);
                ImageView lockIcon = new ImageView(ApartmentDetails.this);
                RelativeLayout.LayoutParams lockLayout = new RelativeLayout.LayoutParams(lockwidth, lockheight);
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

            // This transparent button, 440x120 raw pixels, covers the strip's top-left area and
            // catches taps there.
            RelativeLayout.LayoutParams btnlayout = new RelativeLayout.LayoutParams(440, 120);
            btnlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
            btnlayout.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
            btnlayout.topMargin = 5;

            Button clickable = new Button(getApplicationContext());
            clickable.setLayoutParams(btnlayout);
            clickable.setBackgroundResource(R.color.transparent);
            rl.addView(clickable);


            // Only a lock value of 0 gets a listener, so strips with any other value ignore taps.
            if(lock == 0){
                clickable.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        claimVisit(detailsItem, dealId);
                    }});
            }



        }
    }
    @Override
    protected void onDestroy(){
       super.onDestroy();
       // Ends the analytics session begun in onCreate, once the screen is gone.
       FlurryAgent.onEndSession(this);
    }



}
