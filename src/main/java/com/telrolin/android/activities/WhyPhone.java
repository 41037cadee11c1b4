package com.telrolin.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.telrolin.android.R;

/**
 * Static screen that shows the activity_why_phone layout and its options menu.
 */
public class WhyPhone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_why_phone);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_why_phone, menu);
		return true;
	}

}
