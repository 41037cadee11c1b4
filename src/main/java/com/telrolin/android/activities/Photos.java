/*
 * Shows a grid of photo thumbnails and opens the full-size gallery when one is tapped. onCreate
 * reads the thumbnail and full-size URL arrays from the intent, creates one transparent button per
 * thumbnail and starts its ImageLoader through initThumb. createThumb places the framed thumbnail
 * in a four-column grid and wires its click to initGallery, which hands the full-size URLs and the
 * tapped position to PhotoGallery. The static photos field points at the most recently created
 * instance.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.ImageLoader;

public class Photos extends Activity {
	public static Photos photos;
	//initializing items
	Gallery imageGallery;
	ImageButton[] images;
	ImageView[] galleryLarge;
	Bitmap[] galleryArray;
	int galleryCount;
	int start;
	ScrollView galleryView;
	LinearLayout galleryLayout;
	RelativeLayout photosLayout;
	int done = 0;
	ProgressDialog pDialog;
	String[] thumbs;
	String[] large;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		photos = this;
		TextView title = (TextView) findViewById(R.id.photostitle);
		photosLayout = (RelativeLayout) findViewById(R.id.photosLayout);
		title.setText("Photos");
		thumbs = getIntent().getExtras().getStringArray("thumbs");
		large = getIntent().getExtras().getStringArray("large");
		done = thumbs.length;
		images = new ImageButton[thumbs.length];
		
		for (int i = 0; i < images.length; i++) {
			Log.d("PHOTOS",thumbs[i]);
			//initializing thumbnail and background box
			images[i] = new ImageButton(this);
			images[i].setBackgroundColor(getResources().getColor(R.color.transparent));
			initThumb(i, thumbs[i], images[i]);
		}
	
	}
	
	//starts loading the thumbnail image for the given button
	public void initThumb(int index, String url, ImageButton icon) {
		ImageLoader call = new ImageLoader(icon,3);
		// The index goes with the request; createThumb takes the same index to pick the button in
		// images and its grid cell.
		call.execute(this, url, index);
	}
	
	public void createThumb(int index, Bitmap result) {
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(100, 100);
		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(80, 95);
		ImageView icon = new ImageView(this);
		icon.setBackgroundResource(R.drawable.photoicon);
		// Grid cells are 110 pixels apart in four columns: index 5 gives row 1, column 1, so the
		// 100x100 frame sits at (110, 110) and the 80x95 thumbnail at (120, 112), inset inside it.
		int row = index / 4;
		int col = index % 4;
		iconParams.leftMargin = col * 110;
		iconParams.topMargin = row * 110 ;
		icon.setLayoutParams(iconParams);
		thumbParams.leftMargin = col * 110 + 10;
		thumbParams.topMargin = row * 110 + 2;
		images[index].setLayoutParams(thumbParams);
		Log.d("INDEX",index+"");

		try {
			// The bitmap is scaled to the button's 80x95 layout size; if scaling throws, the logo
			// drawable is shown instead.
			Bitmap bitmap = Bitmap.createScaledBitmap(result, images[index].getLayoutParams().width, images[index].getLayoutParams().height, true);
			images[index].setImageBitmap(bitmap);
		} catch(Exception e) {
			images[index].setImageResource(R.drawable.cs_logo);
		}
		// The frame is added before the button, so the thumbnail is drawn on top of it.
		photosLayout.addView(icon);
		photosLayout.addView(images[index]);
		images[index].setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	initGallery(index);
	        }
	     });
	}
	
	//shows the image at a larger size in a dialog
	public void blowUpImage(Bitmap result) {
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(Deals.group);
		ImageView largeimage = new ImageView(this);
		largeimage.setImageBitmap(result);
		imageDialog.setView(largeimage);
		imageDialog.create();
		imageDialog.show();
	}
	
	//gallery
	public void initGallery(int index) {
		// PhotoGallery receives every full-size URL, not just the tapped one, and opens at index.
		Intent intent = new Intent(this,PhotoGallery.class);
		Bundle b = new Bundle();
		b.putStringArray("urls", large);
		b.putInt("index", index);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	public void insertBitmap(Bitmap result, int index) {

		// Follows the same collect-then-show pattern as PhotoGallery: galleryCount counts stored
		// results, and the whole array goes to showGallery once the count equals
		// galleryArray.length.
		galleryArray[index] = result;
		galleryCount++;
		if(galleryCount==galleryArray.length)
			showGallery(galleryArray);
	}
	public void showGallery(Bitmap[] gal) {
		pDialog.dismiss();
		galleryLarge = new ImageView[gal.length];
		Intent intent = new Intent(this,PhotoGallery.class);
		for(int i=0; i<gal.length;i ++) {
			galleryLarge[i] = new ImageView(this);
			galleryLarge[i].setImageBitmap(gal[i]);
		}
		startActivity(intent);
	}
	public void insertToGallery(Bitmap result, int index) {
		ImageView image = new ImageView(this);
		image.setImageBitmap(result);
		imageGallery.addView(image,index);
	}
	
}
