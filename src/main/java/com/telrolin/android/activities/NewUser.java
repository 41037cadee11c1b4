/*
 * Collects registration details and submits them through WebServices, either as a full email
 * sign-up or, when the launching intent has an "fb" key, as a sign-up that asks only for a phone
 * number. registerNewUser reads the form, shows a progress dialog and starts the request;
 * WebServices later calls newuserValidate with the result, a token and a mode. That callback
 * dismisses the dialog and, except on plain errors, saves the token under "Token" in "info" and
 * opens Confirmation or Help.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.WebServices;

public class NewUser extends Activity{

	String fName, lName, email, phone, password, confirm;
	String device;
	String token;
	String version;
	SharedPreferences info;
	Bundle b;
	ProgressDialog pDialog;
	Button mButton;
	/**
	 * True only when the extras contain the "fb" key; its value is never read.
	 */
	boolean fb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user);
		
		fb = false;
		mButton = (Button) findViewById(R.id.register);
		
		b = getIntent().getExtras();
		if(b.containsKey("fb"))
			fb = true;
		
		if(fb){
			findViewById(R.id.firstname).setVisibility(View.INVISIBLE);
			findViewById(R.id.lastname).setVisibility(View.INVISIBLE);
			findViewById(R.id.email).setVisibility(View.INVISIBLE);
			findViewById(R.id.password).setVisibility(View.INVISIBLE);
			findViewById(R.id.confirm).setVisibility(View.INVISIBLE);
		}
		
		mButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			       registerNewUser();  
				}
		});
		
		ImageButton whyphone = (ImageButton) findViewById(R.id.whyphone);
		
		whyphone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(NewUser.this,WhyPhone.class);
				startActivity(intent);
			}
		});
	}
	
	public void registerNewUser() {
		phone=((TextView)findViewById(R.id.phone)).getText().toString();
		// Keeps digits only, so "(555) 010-2030" becomes "5550102030".
		phone=phone.replaceAll("\\D", "");
		
		if(!fb){
			 fName=((TextView)findViewById(R.id.firstname)).getText().toString();
			 lName=((TextView)findViewById(R.id.lastname)).getText().toString();
			 email=((TextView)findViewById(R.id.email)).getText().toString();
			 password=((TextView)findViewById(R.id.password)).getText().toString();
			 confirm=((TextView)findViewById(R.id.confirm)).getText().toString();

			 // A mismatch stops with an alert and sends nothing; matching values, even two empty
			 // fields, go on to register.
			 if(password.equals(confirm)){
				//Dismiss Dialog after return
				pDialog = ProgressDialog.show(this, "Register", "Registering...");
				WebServices call = new WebServices(WebServices.REGISTER, token, version, device);
				call.execute("register",this,email,password,fName,lName,phone);
			}else{
				//Show dialog with error
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Error");
				alert.setMessage("Passwords do not match");
				alert.setCancelable(true);
				alert.show();

			}
		}else{
			//Dismiss Dialog after return
			pDialog = ProgressDialog.show(this, "Register", "Registering...");
			
			// In this mode the name and email come from the launching intent, not from the hidden
			// fields, and no password is sent.
			fName = b.getString("fname");
			lName = b.getString("lname");
			email = b.getString("email");

			WebServices call = new WebServices(WebServices.FBREGISTER, token, version, device);
			call.execute("",this,email,fName,lName,phone);
		}
		
	}
	
	/**
	 * Reads a status from result[0][0], the second cell and a message from result[0][2]. "Error"
	 * with "908" still saves tkn and opens Confirmation with logintype and phone; any other
	 * "Error" shows [0][2] titled "Attention". A null result or other status is treated as success
	 * and opens Help with first set to true.
	 */
	public void newuserValidate(String[][] result, String tkn, int mode)
	{
		
		//On error display it or go to confirmation, otherwise go to help
		if(result!=null && result[0][0].equals("Connection error")){
			pDialog.dismiss();
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Error");
			alert.setMessage(result[0][0]+". Please check your internet connection.");
			alert.show();
		}else{
			if(result!=null && result[0][0].equals("Error"))
			{
				if(result[0][1].equals("908")) {
					pDialog.dismiss();
					token=tkn;
					
					//Store token locally
					info=getSharedPreferences("info", MODE_PRIVATE);
					info.edit().putString("Token", tkn).commit();
					
					//Go confirmation with mode fb or email
					Intent intent = new Intent(this,Confirmation.class);		
					
					Bundle b = new Bundle();
					
					//put mode and phone
					b.putInt("logintype",mode);
					b.putString("phone", phone);
					
					//put bundle in intent
					intent.putExtras(b);
					
					// finish is never called, so this screen stays beneath Confirmation or Help.
					this.startActivity(intent);
				} else{
					pDialog.dismiss();
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("Attention");
					alert.setMessage(result[0][2]);
					alert.show();
				}
			}else{
				pDialog.dismiss();
				token=tkn;
				
				//Store token locally
				info=getSharedPreferences("info", MODE_PRIVATE);
				info.edit().putString("Token", tkn).commit();
				
				Intent intent = new Intent(this,Help.class);
				intent.putExtra("first", true);
				intent.putExtra("logintype", mode);
				startActivity(intent);
			}
		}
	}
	
}
