/*
 * Lays out one video icon button per URL from the "vids" intent extra, four to a row. Tapping a
 * button hands that URL to any app that can view it. The row field is shared across createThumb
 * calls, so thumbnails must be created in ascending index order for rows to advance correctly.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;

public class Videos extends Activity {
	
	RelativeLayout photosLayout;
	String[] vids, large;
	ImageButton[] images;
	int done = 0, row = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		
		TextView title = (TextView)findViewById(R.id.photostitle);
		photosLayout = (RelativeLayout)findViewById(R.id.photosLayout);
		
		title.setText("Videos");
		
		Bundle b = this.getIntent().getExtras();
		vids = b.getStringArray("vids");
		
		done = vids.length;
		images = new ImageButton[vids.length];
		
		for(int i = 0; i < done; i++){
				createThumb(i);
		}

	}
	
	
	/**
	 * Each button is 100×100 and placed on a 110-pixel grid. Index 5, for example, gives column 1
	 * and row 1, so leftMargin = 110 and topMargin = 110. Index 4 gives column 0 and bumps row to
	 * 1, so it starts the second row at topMargin 110.
	 */
	public void createThumb(int index){
			
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		
			
		images[index] = new ImageButton(this);
		images[index].setBackgroundResource(R.drawable.vidicon);
			
		// Four thumbnails per row
		if(index % 4 == 0 & index > 0)
			row++;
		
		params.leftMargin = (index % 4) * (50 + 60);
		params.topMargin = row * (50 + 60);
		
		images[index].setLayoutParams(params);
	
		photosLayout.addView(images[index]);
			
		images[index].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Captures index, so each button opens its own URL.
				blowUpVideo(vids[index]);
				
			}
				
		});
	}

	
	
	public void blowUpVideo(String url){
		
		Intent viewVideo = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the raw URL lets the system pick a player or browser, and startActivity
		// throws if nothing can handle it.
		viewVideo.setData(Uri.parse(url));
				startActivity(viewVideo);
		
	}

}
