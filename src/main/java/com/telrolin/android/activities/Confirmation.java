/*
 * Confirms a phone number. Given a phone extra, it fills in the field and requests a code at once;
 * the "send again" button requests another code for the number in the field. activate sends the
 * entered code, phone and current token and shows a progress dialog, which confirmValidate
 * dismisses before it either alerts on an error row or returns to Login marked as activated.
 * resend saves the token it receives when the status is "200", so later requests use it.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolin.android.Login;
import com.telrolin.android.R;
import com.telrolin.android.helpers.WebServices;

public class Confirmation extends Activity {
	String token, version, device, code, phone;
	int mode;
	Button mButton;
	TextView txt;
	EditText phoneText;
	SharedPreferences info;
	ProgressDialog pDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/LubalinGraphStd Demi.otf");
		info = getSharedPreferences("info", MODE_PRIVATE);

		token = info.getString("Token", "none");
		// These defaults differ from the "none" defaults that Categories uses for the same keys.
		version = info.getString("Version", "2.0");
		device = info.getString("Device", "Android");
		
		txt = (TextView) findViewById(R.id.phonetext);
		txt.setTextSize(30);
		txt.setTypeface(font);
		txt.setText("Enter your phone number and confirmation code here:");
		phoneText = (EditText) findViewById(R.id.phoneEdit);
		
		
		Bundle b = getIntent().getExtras();
		if(b!=null){
			// getInt returns 0 when "logintype" is absent; without extras mode also stays 0. The
			// value is passed back to Login unchanged.
			mode = b.getInt("logintype");
			if(b.containsKey("phone")){
				String phonetext = getIntent().getExtras().getString("phone");
				phoneText.setText(phonetext);
				WebServices call = new WebServices(WebServices.RESEND, token, version, device);
				call.execute("",Confirmation.this,phonetext);
			}
		}
		mButton = (Button) findViewById(R.id.activatebutton);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activate();
			}
		});
		Button sendagain = (Button) findViewById(R.id.sendagain);
		sendagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebServices call = new WebServices(WebServices.RESEND, token, version, device);
				call.execute("",Confirmation.this,phoneText.getText().toString());
			}
		});
		
		
	}
	/**
	 * The token is replaced only when result[0][1] is "200"; a null result or any other status
	 * keeps the old one.
	 */
	public void resend(String[][] result, String t){
		if(result!=null){
			if(result[0][1].equals("200")){
				info.edit().putString("Token", t).commit();
				token = t;
			}	
		}
	}
	public void activate(){
		code = ((EditText)findViewById(R.id.codetext)).getText().toString();
		phone = phoneText.getText().toString();
		WebServices call = new WebServices(WebServices.CONFIRM, token, version, device);
		call.execute("confirmation",Confirmation.this,code,phone,token);
		
		pDialog = ProgressDialog.show(Confirmation.this,
				"Activating", "Activating Acount...");
	}
	public void confirmValidate(String[][] result) {
		pDialog.dismiss();
		Intent intent = new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only an "Error" row shows an alert; a null result takes the success branch and opens
		// Login with "activate" set to "true".
		if(result!=null && result[0][0].equals("Error")){
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Sorry");
			alert.setMessage(result[0][2]);
			alert.show();
		}
		else{
			Bundle b = new Bundle();
			b.putString("activate", "true");
			b.putInt("logintype", mode);
			intent.putExtras(b);
			startActivity(intent);
		}	
	}
}
