/*
 * Shows a pre-filled Facebook post about a business and, when the user presses share, publishes it
 * to the user's feed through the Facebook SDK. onCreate reads the intent extras and builds the
 * description text. The share button calls share(), which opens a session asking for publish
 * permission and posts from the session callback once the session is open. The fields session and
 * pDialog are shared between share() and onActivityResult, so onActivityResult relies on share()
 * having already assigned both.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.android.R;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Share extends Activity {
	
	private String token, version, device, address, visit, dealtitle;
	SharedPreferences info;
	TextView description;
	private int mode;
	private String deal, name, desc;
	Session session; 
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		info = getSharedPreferences("info", MODE_PRIVATE);
    	token = info.getString("Token", "none");
    	version = info.getString("Version", "none");
    	device = info.getString("Device", "none");
        	
    	Bundle b = this.getIntent().getExtras();
    	
    	description =(TextView)findViewById(R.id.fbmsg);
    	
    	// getInt returns 0 when "mode" is absent, which keeps the generic description built on the
    	// next lines; only mode 1 switches to the claim wording.
    	mode = b.getInt("mode");
    	name = b.getString("name");
    	desc = "Check out the great deals at " + name;
    	// With mode 1 the "name", "address" and "dealtitle" extras are read, and dealtitle must be
    	// non-null because equals is called on it.
    	if(mode == 1){
    		visit = b.getString("visit");
        	address = b.getString("address");
        	dealtitle = b.getString("dealtitle");
        	visit = "a Visit";
        	if(!dealtitle.equals(""))
        		visit = dealtitle + " ";
        	desc = "I just claimed " + visit + " at " + name + " on " + address + " with the Student Savings Mobile App!";
    	}
    	
	    description.setText(desc);
    	
	    Button sharebutton = (Button)findViewById(R.id.sharebutton);
	    Button cancelbutton =(Button)findViewById(R.id.cancelbutton);
	    
	    sharebutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				share();
				
			}
	    	
	    });
	    
	    cancelbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
	    	
	    });
	    
		
	}
	
	/**
	 * Shows the progress dialog, then opens the active session (or a new one) asking for
	 * publish_actions. The post is sent from the status callback once the session is opened, and
	 * the dialog is dismissed in onActivityResult or, at the latest, when the post's reply comes.
	 */
	private void share(){
		
		pDialog = ProgressDialog.show(this, "Posting", "Please wait...");
		
		session = Session.getActiveSession();
		
		if (session == null) {
           session = new Session(Share.this);
        }
		 
		if (session != null) {

	         // Request publish permissions when opening the session
	         Session.OpenRequest openRequest = new Session.OpenRequest(Share.this);
	         
	             List<String> permissions = new ArrayList<String>();
	             permissions.add("publish_actions");
	             openRequest.setPermissions(permissions);
	             // The message is read once, when share is pressed, and the session callback below
	             // captures it, so edits made while the dialog is showing are not posted.
	             EditText message = (EditText)findViewById(R.id.sharetext);
	             String msg = message.getText().toString();
	             
	         // The SDK can call this callback on each session state change, and the post is only
	         // built and sent while the session is open.
	         session.addCallback(new Session.StatusCallback(){

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					

					if (session.isOpened()) {
						
						Request.Callback callback= new Request.Callback() {
					      public void onCompleted(Response response) {
					        JSONObject graphResponse = null;
					        if (response.getGraphObject() != null)
					        	graphResponse = response
					                                   .getGraphObject()
					                                   .getInnerJSONObject();
					        String postId = null;
					        // A missing or non-string "id" leaves postId null, and a JSONException
					        // is ignored, so the toast below depends only on response.getError().
					        try {
					        if (graphResponse != null)
					        	postId = graphResponse.getString("id");
					        } catch (JSONException e) {
					        }
					        FacebookRequestError error = response.getError();
					        if (error != null) {
					        	
					        	Toast.makeText(getApplicationContext(),error.getErrorMessage() , Toast.LENGTH_SHORT).show();
					        } else {
			                	
			                	Toast.makeText(getApplicationContext(),
					                  "Successfully Posted on Facebook", Toast.LENGTH_LONG).show();
					        }
					        
					        // Dismissing and finishing here ends the flow whatever the outcome, so
					        // a failed post shows its error message only briefly and then closes
					        // the screen.
					        pDialog.dismiss();
					        finish();
					       
					        
					      }
					    };
					
						// The typed message goes in "message", and the text from onCreate goes in
						// "description" as the link preview text.
						Bundle postParams = new Bundle();
						postParams.putString("link", "http://www.studentsavings.example/app");
					    postParams.putString("message", msg);
					    postParams.putString("name", "Student Savings App");
					    postParams.putString("caption", "Download the Student Savings Mobile App and SAVE MONEY today!");
					    postParams.putString("picture", "http://images.studentsavings.example/Art%20Uploads/mobile_logos/comingsoon.png");
					    postParams.putString("description", desc);
					  
					    // The request uses the activity's session field rather than the callback's
					    // parameter; after openForPublish both refer to the same session.
					    Request request = new Request(Share.this.session, "me/feed", postParams, 
					                          HttpMethod.POST, callback);
					    
					    // RequestAsyncTask runs the POST off the UI thread and calls onCompleted
					    // back on it, which is why the Toasts and finish() can run there.
					    RequestAsyncTask task = new RequestAsyncTask(request);
					    task.execute();
					}			
					
				}
	        	 
	         });
	         
	         // openForPublish can start the Facebook login or permission screen, whose result
	         // comes back through onActivityResult below.
	         session.openForPublish(openRequest);
	         
	         
		}
	} 
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Passing the result to the session lets the SDK finish opening it, which in turn calls
        // the status callback that sends the post.
        session.onActivityResult(this, requestCode, resultCode, data);
        
        pDialog.dismiss();
        
       
    }

}
