package com.telrolin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrolin.android.activities.Cities;
import com.telrolin.android.activities.Confirmation;
import com.telrolin.android.activities.Main;
import com.telrolin.android.activities.NewUser;
import com.telrolin.android.helpers.WebServices;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

/**
 * Launcher screen. Signs in by e-mail (request type 1) or Facebook (15), then shows the terms (25)
 * and the city list (2) before Main. The extras "Changecity", "activate" and "changepass" skip the
 * form.
 */
public class Login extends Activity {

	String token, version, device;
	String fbEmail, fbFirstName, fbLastName;
	SharedPreferences info;
	ProgressDialog pDialog;
	EditText email, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Login's requests are the first to send the Version and DeviceType headers, so both are
		// stored here.
		info = getSharedPreferences("info", MODE_PRIVATE);
		try {
			info.edit().putString("Version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName).commit();
		} catch (PackageManager.NameNotFoundException e){}
		info.edit().putString("Device", "android").commit();
		token = info.getString("Token", "none");
		version = info.getString("Version", "none");
		device = info.getString("Device", "android");

		// Asks the push service for a registration id once, while none is stored; PushReceiver
		// stores the reply. The sender id is the setting telrolin.pushsender.
		if(!info.contains("push_token")){
			Intent register = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
			register.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			register.putExtra("sender", System.getProperty("telrolin.pushsender", "PUSH_SENDER_ID"));
			startService(register);
		}

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);

		Button loginbutton = (Button) findViewById(R.id.loginbutton);
		loginbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				login();
			}
		});

		// NewUser reads its extras without a null check, so it always gets a bundle.
		Button newuser = (Button) findViewById(R.id.newuser);
		newuser.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, NewUser.class);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button forgotpass = (Button) findViewById(R.id.forgotpass);
		forgotpass.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				forgotPassword();
			}
		});

		Button fbButton = (Button) findViewById(R.id.fbButton);
		fbButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				fbLogin();
			}
		});

		// Main.changecity keeps the Token and asks for the city list; Confirmation and Help send
		// "activate" once the account is confirmed; Settings sends "changepass".
		Bundle b = getIntent().getExtras();
		if(b!=null && b.getBoolean("Changecity")){
			getCities();
		}
		else if(b!=null && "true".equals(b.getString("activate"))){
			signedIn(b.getInt("logintype"));
		}
		else if(b!=null && b.getBoolean("changepass")){
			forgotPassword();
		}
		else if(info.contains("Token")){
			if(info.contains("city"))
				startActivity(new Intent(this, Main.class));
			else
				getCities();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void login() {
		pDialog = ProgressDialog.show(this, "Login", "Logging in...");
		// Request type 1; the reply arrives in loginValidate with the new token.
		WebServices call = new WebServices(WebServices.LOGIN, token, version, device);
		call.execute("login", this, email.getText().toString(), password.getText().toString());
	}

	/**
	 * Asks for the e-mail address, then sends the password reset (request type 21).
	 */
	public void forgotPassword() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Forgot Password");
		alert.setMessage("Enter your e-mail address:");
		alert.setView(input);
		alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pDialog = ProgressDialog.show(Login.this, "Password", "Sending...");
				WebServices call = new WebServices(WebServices.FORGOT, token, version, device);
				call.execute("", Login.this, input.getText().toString());
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}

	/**
	 * Opens the Facebook session, reads the account with a "me" request and sends it as request
	 * type 15.
	 */
	public void fbLogin() {
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if(session.isOpened()){
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if(user==null){
								showAlert("Error", "Could not sign in with Facebook.");
								return;
							}
							fbEmail = (String) user.getProperty("email");
							fbFirstName = user.getFirstName();
							fbLastName = user.getLastName();
							pDialog = ProgressDialog.show(Login.this, "Login", "Logging in...");
							WebServices call = new WebServices(WebServices.FBLOGIN, token, version, device);
							call.execute("", Login.this, fbEmail, user.getId(), fbFirstName, fbLastName);
						}
					}).executeAsync();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	public void loginValidate(String[][] result, String tkn) {
		signinValidate(result, tkn, 0);
	}

	public void fbLoginValidate(String[][] result, String tkn) {
		signinValidate(result, tkn, 1);
	}

	/**
	 * mode is 0 for e-mail and 1 for Facebook. Error 908 stores tkn and opens Confirmation; a
	 * Facebook account the server does not know (404) goes to NewUser to register.
	 */
	private void signinValidate(String[][] result, String tkn, int mode) {
		pDialog.dismiss();
		if(result==null || result[0].length<3){
			showAlert("Error", "Connection error. Please check your internet connection.");
		}
		else if(result[0][0].equals("Error")){
			if(result[0][1].equals("908")){
				info.edit().putString("Token", tkn).commit();
				token = tkn;
				Intent intent = new Intent(this, Confirmation.class);
				intent.putExtra("logintype", mode);
				startActivity(intent);
			}
			else if(mode==1 && result[0][1].equals("404")){
				Intent intent = new Intent(this, NewUser.class);
				Bundle b = new Bundle();
				b.putString("fb", "true");
				b.putString("fname", fbFirstName);
				b.putString("lname", fbLastName);
				b.putString("email", fbEmail);
				intent.putExtras(b);
				startActivity(intent);
			}
			else{
				showAlert("Attention", result[0][2]);
			}
		}
		else{
			info.edit().putString("Token", tkn).commit();
			token = tkn;
			signedIn(mode);
		}
	}

	/**
	 * Records how the user signed in (Redemption shares only at 1) and asks for the terms.
	 */
	private void signedIn(int mode) {
		info.edit().putInt("Login", mode).commit();
		pDialog = ProgressDialog.show(this, "Login", "Loading...");
		WebServices call = new WebServices(WebServices.TERMS, token, version, device);
		call.execute("terms", this);
	}

	/**
	 * A single row holding the text means there are terms to accept; an Error row means none are
	 * left.
	 */
	public void showTerms(String[][] result) {
		pDialog.dismiss();
		if(result!=null && result[0].length==1 && !result[0][0].equals("Connection error")){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Terms");
			alert.setMessage(result[0][0]);
			alert.setCancelable(false);
			alert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// accept_terms has no reply handler.
					WebServices call = new WebServices(WebServices.ACCEPT, token, version, device);
					call.execute("accept_terms", Login.this);
					afterTerms();
				}
			});
			alert.show();
		}
		else{
			afterTerms();
		}
	}

	private void afterTerms() {
		if(info.contains("city"))
			startActivity(new Intent(this, Main.class));
		else
			getCities();
	}

	public void getCities() {
		pDialog = ProgressDialog.show(this, "Cities", "Retrieving cities...");
		WebServices call = new WebServices(WebServices.CITIES, token, version, device);
		call.execute("cities", this);
	}

	/**
	 * Row 0 holds the cities and row 1 their states; a single row is an error.
	 */
	public void cityValidate(String[][] result) {
		pDialog.dismiss();
		if(result==null || result.length<2){
			if(result!=null && result[0].length==3)
				showAlert("Attention", result[0][2]);
			else
				showAlert("Error", "Connection error. Please check your internet connection.");
		}
		else{
			Intent intent = new Intent(this, Cities.class);
			Bundle b = new Bundle();
			b.putStringArray("cities", result[0]);
			b.putStringArray("states", result[1]);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	public void resetValidate(String[][] result) {
		pDialog.dismiss();
		if(result==null || result[0].length<3)
			showAlert("Error", "Connection error. Please check your internet connection.");
		else
			showAlert("Password Reset", result[0][2]);
	}

	private void showAlert(String title, String message) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);
		alert.show();
	}
}
