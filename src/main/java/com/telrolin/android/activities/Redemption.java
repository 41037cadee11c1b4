/*
 * Runs a three-step redemption flow for a deal or a visit. The pre-redemption layout shows the
 * details from the intent and, after a Yes in the confirm dialog, sends the request through
 * WebServices. redemptionValidate handles the reply and either shows an error or switches to the
 * redemption layout, where a five-minute countdown runs. When the countdown ends or its button is
 * pressed, confirmation shows the last layout, from which the user can share, close, or send a
 * message answered in messagingValidate. pDialog, the timer and the three layouts are the state
 * these steps share.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.WebServices;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Redemption extends Activity {
	RelativeLayout confirm;
	RelativeLayout confirmLayout;
	RelativeLayout redem;
	RelativeLayout preredeemLayout;
	RelativeLayout redeemLayout;
	String text;
	String name;
	String dealtitle;
	String deal;
	String dealid;
	/**
	 * Request kind taken from the extras and passed unchanged as the WebServices mode when
	 * redeeming.
	 */
	int redemption;
	public static int DEAL = 1;
	public static int VISIT = 2;
	String clientid;
	String orderid;
	ProgressBar bar;
	TextView countdown;
	CountDownTimer timer;
	/**
	 * Countdown length in milliseconds: 300000 ms is five minutes, used both as the timer length
	 * and as the 100% mark of the progress bar.
	 */
	private int maxtime = 300000;
	private int divider = 5;		
	ProgressDialog pDialog;
	String address;
	Typeface titlefont;
	Typeface font;
	SharedPreferences info;
	String token;
	String version;
	String device;
    Session session;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//initializing layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redemption);
		
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		
		 // Missing token, version or device values fall back to the literal "none" and are still
		 // passed to every WebServices call here.
		 info = getSharedPreferences("info", MODE_PRIVATE);
		 token = info.getString("Token", "none");
		 version = info.getString("Version","none");
		 device = info.getString("Device","none");

		titlefont = Typeface.createFromAsset(getAssets(),"fonts/LubalinGraphStd Demi.otf");
		font = Typeface.createFromAsset(getAssets(),"fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");
		
		
		//grabbing certain contents from previous screen
		Bundle b = getIntent().getExtras();
		name = b.getString("name");
		dealtitle = b.getString("dealtitle");
		text = b.getString("text");
		deal = b.getString("deal");
		redemption = b.getInt("redemption");
		dealid = b.getString("dealID");
		clientid = b.getString("clientid");
		orderid = b.getString("orderid");
		address = b.getString("address");
		// Any kind other than exactly "Deal" counts as a visit, and the text from the intent is
		// replaced by the fixed visit explanation.
		if(!deal.equals("Deal"))
			text="Claim a visit if there are no deals available or that you'd like to redeem. Claiming a visit will add a punch to your loyalty card";
		preredeemLayout = (RelativeLayout) findViewById(R.id.preredemption);
		redeemLayout = (RelativeLayout) findViewById(R.id.redemption);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirmation);
		initPreredemption();
	
	}
	public void initPreredemption() {
		//initializing small pre-redemption textview and giving it validated text
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.preredemption);
		TextView title = (TextView) findViewById(R.id.preredemptiontitle);
		TextView businessname = (TextView) findViewById(R.id.preredemptionname);
		TextView smalltext = (TextView) findViewById(R.id.preredemptiondealtitle);
		TextView dealtext = (TextView) findViewById(R.id.preredemptiondealtext);
		// The title reads, for example, "Confirm Deal at", with the business name shown below it.
		title.setText("Confirm "+deal+" at");
		title.setTextSize(15);
		title.setTypeface(titlefont);
		title.setTextColor(Color.BLACK);
		//initializing redemption text area (dealtext) and giving it validated text
		businessname.setText(name);
		businessname.setTextSize(25);
		businessname.setTypeface(font);
		businessname.setTextColor(Color.BLACK);
		smalltext.setText(dealtitle);
		smalltext.setTextSize(25);
		smalltext.setTypeface(font);
		smalltext.setTextColor(Color.WHITE);
		
		dealtext.setText(text);
		dealtext.setTextSize(20);
		dealtext.setTypeface(titlefont);
		dealtext.setTextColor(Color.WHITE);

		//initializing buttons and assigning click actions
		Button redeembutton = (Button) findViewById(R.id.redeembutton);
		Button cancelbutton = (Button) findViewById(R.id.cancelbutton);
		//redeem button asks for confirmation before calling the web service
		redeembutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(Redemption.this);
		    	dialog.setTitle("Redeeming an offer");
		    	dialog.setMessage("Are you sure you want to redeem this offer?");
		    	dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the Yes button sends the request; No just closes the dialog. The
						// progress dialog opened below stays up until redemptionValidate dismisses
						// it.
						WebServices call = new WebServices(redemption, token, version, device);
						call.execute("",Redemption.this, clientid, orderid, dealid);
						//Flurry
						Map<String,String> options = new HashMap<String,String>();
						options.put("Client ID", clientid);
						// Market is the client ID with everything but letters and underscores
						// removed, so a client ID like "nyc42" is logged as market "nyc".
						String market = clientid.replaceAll("[^a-zA-Z_]","");
						options.put("Market",market);
						options.put("Deal ID", dealid);
						FlurryAgent.logEvent("Redemption",options);
						
						pDialog = ProgressDialog.show(Redemption.this, "Claiming", deal+"...");
					}
		    	});
		    	dialog.setNegativeButton("No",null);
		    	dialog.create();
		    	dialog.show();
			}
		});
		
		//conditions for not redeeming and "x" buttons to exit and not redeem/claim anything
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Flurry
				Map<String,String> options = new HashMap<String,String>();
				options.put("Element","Cancel Redemption");
				FlurryAgent.logEvent("Element Clicked",options);
				
				finish();
			}
		});
	}		
	
	// redemption action
	public void redemption() {
		// The pre-redemption layout is hidden, not removed, and the redemption layout takes its
		// place.
		preredeemLayout.setVisibility(View.INVISIBLE);
		redeemLayout.setVisibility(View.VISIBLE);
		//initializing title, business name (extra_text), deal title (titlelbl),
		//and small text (smallfontlbl)
		TextView title = (TextView) findViewById(R.id.visitconfirmed);
		TextView titlelbl = (TextView) findViewById(R.id.visitdetails);
		TextView smallfontlbl = (TextView) findViewById(R.id.visitsmalldetails);
		countdown = (TextView) findViewById(R.id.timecountdown);
		countdown.setTextColor(Color.WHITE);
		title.setText(deal+" Confirmed!");
		title.setTextSize(20);
		title.setTypeface(titlefont);
		title.setTextColor(Color.WHITE);
		TextView extra_text = (TextView) findViewById(R.id.visitname);
		extra_text.setText(name);
		extra_text.setTextSize(15);
		extra_text.setTypeface(titlefont);
		extra_text.setTextColor(Color.WHITE);
		titlelbl.setText(dealtitle);
		titlelbl.setTextSize(30);
		titlelbl.setTypeface(titlefont);
		titlelbl.setTextColor(Color.BLACK);
		titlelbl.setTypeface(font);
		//initializing text for small font label of redemption
		smallfontlbl.setText(text);
		smallfontlbl.setTextSize(15);
		smallfontlbl.setTypeface(titlefont);
		smallfontlbl.setTextColor(Color.BLACK);
		titlelbl.setTypeface(font);
		
		bar = (ProgressBar) findViewById(R.id.timebar);
		//initializing button and giving it an id, and assigning clickaction
		Button confirmbutton = (Button) findViewById(R.id.closeredemption);
		//confirmation and 2nd screen
		confirmbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			confirmation();
			}
		});
		//timer code, cancelled when the screen is destroyed
		timer = new CountDownTimer(maxtime, 10) {

			public void onFinish() {
				confirmation();
			}
			public void onTick(long millisUntilFinished) {
				// The text is minutes, seconds and hundredths with no padding: 125430 ms left
				// shows "2:5:43".
				long mins = (millisUntilFinished / 1000) / 60;
				long secs = (millisUntilFinished / 1000) % 60;
				countdown.setText(mins+":"+secs+":"+(millisUntilFinished%1000)/10);
				// The cast applies before the multiply, which stays within int because the value
				// never exceeds maxtime; 125430 * 100 / 300000 gives 41 percent.
				int progress = (int)millisUntilFinished*100/maxtime;
				bar.setProgress(progress);
			}
			
		}.start();
	}
	
	//shows the error message returned by Web Services, or a connection error
	//if the result can't be read; otherwise the redemption goes ahead
	public void redemptionValidate(String[][] result){
		// The progress dialog opened with the request is dismissed first, whatever the outcome.
		pDialog.dismiss();
		try{
			// A null result counts as success and goes to redemption(); a result whose first cell
			// is "Error" shows the message in its third cell. Any exception while reading the
			// result, such as an empty array, shows a generic connection error instead.
			if(result != null && result[0][0].equals("Error")) {

				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Sorry");
				alert.setMessage(result[0][2]);
				alert.show();
			}
			else{
				redemption();
			}
		
		} catch(Exception e) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Error");
			alert.setMessage("Connection Error");
			alert.show();
		}		
	}
	
	//confirmation and 2nd screen
	public void confirmation() {
		redeemLayout.setVisibility(View.INVISIBLE);
		confirmLayout.setVisibility(View.VISIBLE);
		//initializing buttons for close, share, and send
		Button closebutton = (Button) findViewById(R.id.closebutton);
		Button sendbutton = (Button) findViewById(R.id.sendbutton);
		Button sharebutton = (Button) findViewById(R.id.sharebutton);
		sharebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// Sharing requires the saved Login flag to equal 1; with any other value, or none
		    	// saved, a sorry alert is shown.
		    	if(info.getInt("Login", 0) == 1){
		    		share(); 
		    	} else {
		    		AlertDialog alert = new AlertDialog.Builder(Redemption.this).create();
		    		alert.setTitle("Sorry");
		    		alert.setMessage("You must be logged in through facebook to share.");
		    		alert.show();
		    	}
			}
		});
		closebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		sendbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText message = (EditText) findViewById(R.id.message);
				String msg = message.getText().toString();
				// The typed message goes to WebServices in messaging mode for this client;
				// messagingValidate is the matching handler that dismisses the progress dialog
				// opened below.
				WebServices call = new WebServices(WebServices.RMESSAGING,token, version, device);
				call.execute("",Redemption.this, clientid, msg);
				pDialog = ProgressDialog.show(Redemption.this,"Sending", "Message...");
				
			}
		});
	}
	//shows the connection or error message returned by Web Services,
	//otherwise closes the screen
	public void messagingValidate(String[][] result){
		pDialog.dismiss();
		// The first cell tells two error forms apart: "Connection error" adds a hint to check the
		// connection, and "Error" shows the third cell's message. Anything else, null included,
		// closes the screen as sent.
		if(result != null && result[0][0].equals("Connection error")){
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Error");
			alert.setMessage(result[0][0]+". Please check your internet connection.");
			alert.show();
		}
		else if(result != null && result[0][0].equals("Error")){ 
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Sorry");
			alert.setMessage(result[0][2]);
			alert.show(); 
		}
		else{
			finish();
		}
	}
	
    public void share() {
    	Intent intent = new Intent(this,Share.class);
    	//passes the deal details on, with share mode 1
    	Bundle b = getIntent().getExtras();
    	// Share gets every extra this screen received, plus mode 1.
    	b.putInt("mode", 1);
    	intent.putExtras(b);
    	startActivity(intent);
    }

	//if pressing the phones backbutton exits this screen
	public void onBackPressed() {
		finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only once the redemption step was reached, hence the null check;
		// cancelling it keeps onFinish from touching a destroyed screen.
		if(timer != null) timer.cancel();
		FlurryAgent.onEndSession(this);
	}
}
