/*
 * Full-screen swipe gallery for a list of image URLs. onCreate starts one ImageLoader per URL and
 * shows a progress dialog. insertToGallery fills the bitmap slots by position and counts arrivals.
 * Once the count reaches the number of URLs, showGallery lays the images side by side in the
 * PageScroller and moves to the photo the caller picked. The counter and the bitmaps array are the
 * state shared between these steps.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrolin.android.helpers.ImageLoader;
import com.telrolin.android.helpers.PageScroller;

public class PhotoGallery extends Activity {
	PageScroller ps;
	ProgressDialog pDialog;
	private int index;
	private int counter;
	int width;
	int height;
	Bitmap[] bitmaps;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		Bundle b = getIntent().getExtras();
		// index is the starting photo and urls the full-size image addresses; both come from the
		// opening intent, as Photos.initGallery sets them.
		index = b.getInt("index");
		String[] largeurls = b.getStringArray("urls");
		counter = 0;
		bitmaps = new Bitmap[largeurls.length];
		ps = new PageScroller(this,bitmaps.length,width);
		setContentView(ps);
		pDialog = ProgressDialog.show(this, "Loading", "Images...");
		Log.d("PhotoGallery",bitmaps.length+"");
		for(int i=0; i<bitmaps.length;i++) {
			ImageLoader call = new ImageLoader(null,12);
			call.execute(this, largeurls[i], i);
		}
		
	}
	
	public void insertToGallery(Bitmap result, int index) {
		bitmaps[index] = result;
		// counter counts calls rather than distinct slots, and showGallery runs when that count
		// equals the number of URLs.
		counter++;
		if(counter==bitmaps.length)
			showGallery();
	}
	
	public void showGallery() {
		pDialog.dismiss();
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(width,height));
		for(int i=0; i<bitmaps.length;i ++) {
			// Each image gets the full screen size, so page i starts at x = i * width; with width
			// 480, the third photo (index 2) starts at 960, which the scroll below relies on.
			LinearLayout.LayoutParams galleryLayout = new LinearLayout.LayoutParams(width,height);
			ImageView image = new ImageView(this);
			image.setLayoutParams(galleryLayout);
			image.setImageBitmap(bitmaps[i]);
			layout.addView(image);
		}
		ps.addView(layout);
		// Opens at the tapped photo once the strip is laid out.
		ps.post(new Runnable() {
			public void run() {
				ps.scrollTo(index * width, 0);
			}
		});
	}
}
