/*
 * Hosts child activities inside one ActivityGroup and shows one child's window at a time, keeping
 * their decor views in a history stack. onCreate sets the static group field so children can call
 * newActivity and back. The launch intent's "mode" extra picks the first child: Apartments,
 * Featured, Push (Featured with the push details attached) or Categories.
 */
package com.telrolin.android.activities;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class FeaturedDeals extends ActivityGroup{
	View rootView;
    private ArrayList<View> history;
	ProgressDialog pDialog;
	public static FeaturedDeals group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//-------Creates History stack to keep track of views on stack
		history = new ArrayList<View>();
		Intent intent = new Intent();
		
		group=this;
		// The launch intent must carry extras. Each "mode" test is separate, but the strings
		// differ, so at most one child starts.
		if(getIntent().getExtras().containsKey("mode")){
			
			if(getIntent().getExtras().getString("mode").equals("Apartments")){
				Intent apartmentsIntent = new Intent(this, ApartmentSearch.class);
				newActivity("apartments",apartmentsIntent);
				
			}
			if(getIntent().getExtras().getString("mode").equals("Featured")){
				Intent featuredIntent = new Intent(this, Featured.class);
				newActivity("featured",featuredIntent);
				
			}
			
			// If user is opening app from notification
			if(getIntent().getExtras().getString("mode").equals("Push")){
				String[] push_details = getIntent().getExtras().getStringArray("push_details");
				Intent featuredIntent = new Intent(this, Featured.class);
				Log.d("PUSH NEW",push_details[0]+"  "+push_details[1]+"  "+push_details[2]);
				Bundle b = new Bundle();
				b.putStringArray("push_details", push_details);
				featuredIntent.putExtras(b);
				newActivity("featured",featuredIntent);
				
			}
			
			if(getIntent().getExtras().getString("mode").equals("Categories")){
				intent = new Intent(this, Categories.class);
				newActivity("category", intent);
				
			}
		}
		
		

	}
	
	//----Starts new activity and replaces screen
    public void newActivity(String id,Intent intent){
        // The id names the child in the local activity manager; onBackPressed destroys the child
        // named "featureddetails".
        View view = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        replaceView(view);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	 }
	//------Replaces screen and adds view to stack
    public void replaceView(View v) {
		// Check count of views in group
        if(history.size()==0 && rootView!=null){
             history.add(rootView);
             rootView=null;
        }
        // add new view to stack
        history.add(v);
        setContentView(v);
        
    }
    
    public View getTopActivity() {
    	if(history.size()>0) return history.get(history.size()-1);
    	else return null;
    }
    
    public int getHistorySize() {
    	return history.size();
    }
    
    public void back() {
        try {
            // With views A and B, B is dropped and A is shown. With only A, A is kept in rootView
            // and removed; reading the top of the now empty list throws, the exception is
            // swallowed, and A stays on screen. With no views, Main is finished.
            if(history.size()>0){
                    if(history.size()==1)
                         rootView=history.get(0);
                    history.remove(history.size()-1);
                    setContentView(history.get(history.size()-1));
                    
                }else
                    Main.main.finish();
            } catch (Exception ex) {}
    }
    
    @Override
    public void onBackPressed() {
		 try{
			 group.back();
			 group.getLocalActivityManager().destroyActivity("featureddetails", true);
			 }catch(Exception ex){
	    }
    }
}
