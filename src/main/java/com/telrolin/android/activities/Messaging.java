/*
 * Shows the confirmation part of the redemption layout and lets the user send a message about a
 * client, share, or close. The client id and name come from the launching intent, and the token,
 * version and device come from the "info" preferences; these feed a WebServices MESSAGING request
 * started by the send button. That button also shows a progress dialog, which messagingValidate
 * dismisses when the reply arrives before reporting an error or closing the screen.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telrolin.android.R;
import com.telrolin.android.helpers.WebServices;

public class Messaging extends Activity{

	ProgressDialog pDialog;
	SharedPreferences info;
	String city, state, token, version, device, name, clientid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redemption);
		
		// getExtras is used directly, so the activity must be started with a bundle; a missing key
		// leaves clientid or name null.
		Bundle b = getIntent().getExtras();
		clientid = b.getString("clientid");
		name = b.getString("name");
		
		RelativeLayout preredem = (RelativeLayout) findViewById(R.id.preredemption);
		RelativeLayout redem = (RelativeLayout) findViewById(R.id.redemption);
		RelativeLayout confirmation = (RelativeLayout) findViewById(R.id.confirmation);
		
		// Only the confirmation section of the shared layout is shown; the other two sections are
		// hidden.
		preredem.setVisibility(View.GONE);
		redem.setVisibility(View.GONE);
		confirmation.setVisibility(View.VISIBLE);
		
		//Get information stored in Preferences
		info = getSharedPreferences("info", MODE_PRIVATE); 
		token = info.getString("Token", "none");
		version = info.getString("Version", "none");
		device = info.getString("Device", "none");
		state = info.getString("state", "none");
		city = info.getString("city", "none");
		
		Button sharebutton = (Button) findViewById(R.id.sharebutton);
		
		sharebutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			    //Go to share
			    Intent intent = new Intent(Messaging.this, Share.class);
			    Bundle b = new Bundle();
			    b.putString("name", name);
			    // Share is opened with mode 0 and the client name.
			    b.putInt("mode", 0);
			    intent.putExtras(b);
			    startActivity(intent);
			    
			  }
			});
		
		Button send = (Button) findViewById(R.id.sendbutton);
		Button close = (Button) findViewById(R.id.closebutton);
		
		send.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				EditText messagebox = (EditText) findViewById(R.id.message);
				String msg = messagebox.getText().toString();
				
				// The request sends msg for clientid. The reply arrives in messagingValidate,
				// which dismisses pDialog.
				WebServices call=new WebServices(WebServices.MESSAGING, token, version, device);
				call.execute("",Messaging.this,clientid, msg);
				pDialog = ProgressDialog.show( Messaging.this, "Sending", "Message...");
			
			}
		});
		
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Relies on pDialog having been set by the send button. A null result counts as success and
	 * closes the screen. For {{"Error", "x", "Out of range"}} it shows "Out of range" titled
	 * "Sorry"; a first cell of "Connection error" shows that text with a connection hint instead.
	 */
	public void messagingValidate(String[][] result) {
		pDialog.dismiss();
		//On error display it, otherwise close the screen
		if(result!=null && result[0][0].equals("Connection error")){
			AlertDialog alert = new AlertDialog.Builder(Messaging.this).create();
			alert.setTitle("Error");
			alert.setMessage(result[0][0]+". Please check your internet connection.");
			alert.show();
		}else{
			if(result!=null && result[0][0].equals("Error"))
			{
				AlertDialog alert = new AlertDialog.Builder(Messaging.this).create();
				alert.setTitle("Sorry");
				alert.setMessage(result[0][2]);
				alert.show();
			}else{
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
