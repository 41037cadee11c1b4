/*
 * Shows a four-page help tour made of four images laid side by side on a black, screen-sized
 * layout inside a PageScroller. When the extras set "first", it greets the new user with an alert,
 * and pressing back starts Login with activation extras before closing. Otherwise back just closes
 * the screen.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrolin.android.Login;
import com.telrolin.android.R;
import com.telrolin.android.helpers.PageScroller;

public class Help extends Activity {
	
	//Generate help screens for users
	
	Bundle b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		b = getIntent().getExtras();
		
		try {
			// If there are no extras, b is null and the exception is swallowed, so the greeting is
			// simply skipped.
			if(b.getBoolean("first")){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("Thanks for registering an account for Campus Special! Here's a quick tour of the app.");
				alert.setPositiveButton("OK", null);
				alert.create();
				alert.show();
			}
		} catch (Exception e){}
		
		
		//Get the screen size
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		// The page count of 4 matches the four images added below, and width is the size of one
		// page.
		PageScroller ps = new PageScroller(this, 4, width);
		setContentView(ps);
		
		//Set the background color for the views.
		
		LinearLayout layout = new LinearLayout(this);
		int black = getResources().getColor(android.R.color.black);
		// The layout is one screen in size, and LinearLayout defaults to horizontal, so the four
		// images sit in a row.
		layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		layout.setBackgroundColor(black);
		
		
		//Create the help pages
		ImageView help1 = new ImageView(this);
		ImageView help2 = new ImageView(this);
		ImageView help3 = new ImageView(this);
		ImageView help4 = new ImageView(this);
		
		help1.setImageResource(R.drawable.help_1);
		help2.setImageResource(R.drawable.help_2);
		help3.setImageResource(R.drawable.help_3);
		help4.setImageResource(R.drawable.help_4);
		
		layout.addView(help1);
		layout.addView(help2);
		layout.addView(help3);
		layout.addView(help4);
		ps.addView(layout);
	}
	@Override
	public void onBackPressed(){
		try {
			if(b.getBoolean("first")){
				Intent intent = new Intent(this,Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// mode is read from the field b, because the local Bundle declared on the next
				// line shadows the field only from that point on in this block.
				int mode = b.getInt("logintype");
				Bundle b = new Bundle();
				b.putString("activate", "true");
				b.putInt("logintype", mode);
				intent.putExtras(b);
				startActivity(intent);
			}
		} catch(Exception e){}
		// Runs whether or not Login was started, including when missing extras make the check
		// throw.
		finish();
	}
}
