/*
 * Fetches one image over HTTP on a background thread. Then, on the UI thread, it fills the
 * optional view and calls back the screen chosen by mode. The caller and the optional index come
 * in as execute parameters and are kept in fields for onPostExecute.
 */
package com.telrolin.android.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.telrolin.android.activities.ApartmentDetails;
import com.telrolin.android.activities.Details;
import com.telrolin.android.activities.FeaturedDetails;
import com.telrolin.android.activities.PhotoGallery;
import com.telrolin.android.activities.Photos;
import com.telrolin.android.activities.PushDetails;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image, puts it in the given view (if any) and calls the screen back by mode.
 * execute(caller, url[, index]). A failed download still calls back, with a null bitmap.
 */
public class ImageLoader extends AsyncTask<Object,Void,Bitmap>{

	private ImageView view;
	private int mode;
	private Object caller;
	private int index;

	public ImageLoader(ImageView view, int mode){
		this.view = view;
		this.mode = mode;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		caller = params[0];
		// Only a third parameter sets index, and it must be an Integer; this cast sits outside the
		// try, so any other type fails the task.
		if(params.length > 2)
			index = (Integer) params[2];
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL((String) params[1]).openConnection();
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			// Any failure, from a bad URL to a broken read, ends here with null; decodeStream also
			// returns null for data it cannot decode.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(view != null && result != null)
			view.setImageBitmap(result);
		// A mode without a case only fills the view; cases 3, 8 and 12 pass the bitmap on even
		// when it is null.
		switch(mode){
		case 1: ((Details) caller).thumbnailValidate(); break;
		case 3: ((Photos) caller).createThumb(index, result); break;
		case 6: ((ApartmentDetails) caller).thumbnailValidate(); break;
		case 8: ((ApartmentDetails) caller).blowUpImage(result); break;
		case 12: ((PhotoGallery) caller).insertToGallery(result, index); break;
		case 13: ((PushDetails) caller).thumbnailValidate(); break;
		case 14: ((FeaturedDetails) caller).thumbnailValidate(); break;
		}
	}
}
