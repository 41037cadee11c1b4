/*
 * Settings menu screen: onCreate styles five menu buttons alike and wires each to its action,
 * while a separate close button finishes the screen. Changing city and logging out are handed to
 * the Main.main instance, and changing the password opens Login with the changepass flag. Contact
 * opens an e-mail chooser, and about shows a fixed text dialog.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrolin.android.Login;
import com.telrolin.android.R;

public class Settings extends Activity {
	
	Button logout;
	Button changepass;
	Button changecity;
	Button about;
	Button closebutton;
	Button contact;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// One font loaded from the app's assets is shared by all five menu buttons; the close
		// button keeps its layout font and only gets white text.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF31-JuniorMiddlewt.otf");
		
		closebutton = (Button) findViewById(R.id.closebutton);
		closebutton.setTextColor(Color.WHITE);
		
		changepass = (Button) findViewById(R.id.changepass);
		changecity = (Button) findViewById(R.id.changecity);
		about = (Button) findViewById(R.id.about);
		logout = (Button) findViewById(R.id.logout);
		contact = (Button) findViewById(R.id.contact);
		
		changepass.setText("Change Password");
		changecity.setText("Change City");
		about.setText("About us");
		logout.setText("Log out");
		contact.setText("Contact us");
		
		changepass.setTypeface(font);
		about.setTypeface(font);
		changecity.setTypeface(font);
		logout.setTypeface(font);
		contact.setTypeface(font);
		
		changepass.setTextSize(30);
		changecity.setTextSize(30);
		about.setTextSize(30);
		logout.setTextSize(30);
		contact.setTextSize(30);
		
		changecity.setTextColor(Color.BLACK);
		changepass.setTextColor(Color.BLACK);
		logout.setTextColor(Color.BLACK);
		about.setTextColor(Color.BLACK);
		contact.setTextColor(Color.BLACK);

		changecity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Works on the instance held in the static Main.main field, so that field must
				// already be set when this button is tapped.
				Main.main.changecity();
			}
		});
		
		changepass.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				changepassActivity();
			}
		});

		logout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Logging out is likewise left to Main.main; this screen does not finish itself
				// here.
				Main.main.logout();
			}
		});
		
		about.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				aboutActivity();
			}
		});
		
		closebutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		contact.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				contactUs();
			}
		});
	}
	public void contactUs()
	{
		// ACTION_SEND with a fixed recipient and subject; createChooser lets the user pick the
		// mail app, under an empty chooser title.
		Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject of Email: Student Savings Mobile Inquiry");
		startActivity(Intent.createChooser(emailIntent, ""));
	}
	
	public void changepassActivity() {
		// Login asks for the e-mail at once and sends the password reset request.
		startActivity(new Intent(this, Login.class).putExtra("changepass", true));
	}
	
	public void aboutActivity() {
		// The about text is a fixed string, and setCancelable lets the back key close the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
    	dialog.setTitle("About Us");
    	dialog.setMessage("Student Savings is the industry leader for Print, Mobile, and Online marketing solutions for local and national businesses looking to target college students. We work currently work with over 350 college campuses, reach 8+ million students, and service more than 15,000 clients nationwide. Students save thousands of dollars annually through our Print, Mobile, and Online coupons. Our award winning summer internship program has helped over 2,500 college students gain hands on experience in B2B sales. Recognized by Inc. 5000 3 years in a row (2010, 2011, 2012).");
    	dialog.setCancelable(true);
    	dialog.show();

	}
	
}
