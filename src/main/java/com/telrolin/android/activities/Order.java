/*
 * Shows the ordering web page in a WebView and records a Flurry event for the order tab. onCreate
 * starts a Flurry session that onDestroy ends. onResume reads the saved token and loads the order
 * URL from Main.main, sending that token as a request header, so the page reloads each time the
 * screen comes back to the front.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrolin.android.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Order extends Activity {

	//initializing items
	WebView wv;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		
		//Flurry
		Map<String,String> options = new HashMap<String,String>();
		options.put("Tab", "Order");
		FlurryAgent.logEvent("Menu Tab",options);
		}
	
	protected void onResume() {

		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		// With no saved token, the header carries the literal "none".
		String token = info.getString("Token", "none");
		Map<String,String> headers = new HashMap<String, String>();
		headers.put("Token", token);
		
		super.onResume();
		
		//building webview for order
		wv = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps followed links inside this WebView, so the back button below
		// can walk its history.
		wv.setWebViewClient(new WebViewClient());
		WebSettings settings = wv.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		String url = Main.main.orderurl;
		wv.loadUrl(url,headers);
	}
	
	
	//back button steps back through the webview's history, and closes the screen at its start
	public void onBackPressed() {
		if(wv.canGoBack()) wv.goBack();
		else finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}
	
	
}
