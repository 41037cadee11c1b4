// Stand-in for the Google Maps v1 add-on's MapActivity, used because the add-on can't be had or run here.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
