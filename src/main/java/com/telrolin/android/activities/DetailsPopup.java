/*
 * Shows one business's punch-card visits as a popup. onCreate reads the deal texts, the per-visit
 * colour codes and the selected index from the intent extras, builds one detailsItem per colour
 * code, and then expands only the selected one. Each detailsItem adds a punch image to the strip
 * and a collapsed row to the visit list as soon as it is constructed, so construction order fixes
 * their positions. The expanded row carries a claim button that passes the claim to Details or
 * FeaturedDetails and closes the popup.
 */
package com.telrolin.android.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.android.R;
import com.telrolin.android.helpers.IDConverter;

public class DetailsPopup extends Activity{

	/**
	 * Colour codes handed to IDConverter.getPunchcard together with the visit number; showItem
	 * uses WHITE for the selected punch, while the other rows use the codes from the "colors"
	 * extra.
	 */
	static final int ORANGE=1;
	static final int GREEN=2;
	static final int WHITE=3;
	static final int PUNCHED=4;
	
	RelativeLayout pcLayout;
	LinearLayout vLayout;
	Typeface font;
	
	private int num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_popup);
		
		// Precondition: the intent carries extras, and "smalldeals" holds at least as many entries
		// as "colors".
		Bundle b = getIntent().getExtras();
		
		font = Typeface.createFromAsset(getAssets(), "fonts/OT/Knockout-HTF29-JuniorLiteweight.otf");
		
		String bigDeal = b.getString("bigdeal");
		String[] smallDeals = b.getStringArray("smalldeals");
		int[] colors = b.getIntArray("colors");
		String bName = b.getString("title");
		String bAddress = b.getString("address");
		
		pcLayout = (RelativeLayout) findViewById(R.id.punchstrip);
		vLayout = (LinearLayout) findViewById(R.id.visitdetails);
		
		// num is a zero-based index into details, so it must lie between 0 and colors.length - 1.
		num = getIntent().getExtras().getInt("num");
				
		// The number of visits comes from the colour array alone.
		int numvisits = colors.length;
		
		detailsItem[] details = new detailsItem[numvisits];
			
		for (int i = 0; i < numvisits; i++) {
			
			// The label is the visit number followed directly by the word, so i = 0 gives "1Visit
			// - " and i = 2 gives "3Visits - ".
			String visit = "Visits - ";
			if (i == 0)
				visit = "Visit - ";
			// Items are numbered from 1. The label becomes the row title, the small deal becomes
			// its inline text, and the big deal becomes the hidden detail text, which is the same
			// for every row.
			details[i] = new detailsItem(i + 1, colors[i], (i + 1)+visit, smallDeals[i], bigDeal, pcLayout, vLayout, 999);
		}
			
		// Only the chosen row is expanded; the others keep their 30-pixel collapsed height.
		details[num].showItem();
		

		
		TextView title = (TextView) findViewById(R.id.popuptitle);
		TextView address = (TextView) findViewById(R.id.popupaddress);
		
		title.setText(bName);
		title.setTypeface(font);
		title.setTextSize(30);
				
		address.setText(bAddress);
		address.setTextSize(10);
		 
	}
	
	public void highlight(int x){
		for (int i = 0; i < 8; i++){
			
		}
	}
	
	/**
	 * One visit, made of a punch image in the strip and a row in the visit list. initItem builds
	 * and attaches both, and showItem turns them into the expanded, selected form.
	 */
	public class detailsItem{
		
		private int id;
		private int punchid;
		private int visitid;
		private int visitTitleId;
		private int visitTextId;
		private int visitDetailsId;
		private int color;
		private String title;
		private String visit;
		private String details;
		private int redemptionID;
		
		RelativeLayout punchStrip;
		LinearLayout visitList;
		RelativeLayout visitLayout;
		LinearLayout.LayoutParams visitLayoutParams;
		RelativeLayout.LayoutParams visitTitleLayout;
		RelativeLayout.LayoutParams visitTextLayout;
		RelativeLayout.LayoutParams visitDetailsLayout;
		
		ImageView punch;
		TextView visitTitle;
		TextView visitText;
		TextView visitDetails;
		
		private detailsItem(int itemNumber, int itemColor, String itemTitle, String itemVisit, String itemDetails, RelativeLayout strip, LinearLayout list, int redemption){

			// Each item reserves five consecutive view ids
			this.id = itemNumber;
			// Item 1 gets ids 5 to 9 and item 2 gets 10 to 14, so items never share an id, and
			// punchid - 5 is the punch id of the previous item.
			this.punchid = itemNumber * 5;
			this.visitid = (itemNumber * 5) + 1;
			this.visitTitleId = (itemNumber * 5) + 2;
			this.visitTextId = (itemNumber * 5) + 3;
			this.visitDetailsId = (itemNumber * 5) + 4;
			this.color = itemColor;
			this.title = itemTitle;
			this.visit = itemVisit;
			this.details = itemDetails;
			this.redemptionID = redemption;

			this.punchStrip = strip;
			this.visitList = list;
			

			// Views are built and attached at once, so the strip and the list must already be
			// inflated when an item is constructed.
			initItem();
			
		}
		
		private void initItem(){
			
			RelativeLayout.LayoutParams stripLayout = new RelativeLayout.LayoutParams(40, 40);
			stripLayout.topMargin = 5;
						
			punch = new ImageView(DetailsPopup.this);
			visitLayout = new RelativeLayout(DetailsPopup.this);
			
			// Collapsed rows are 30 pixels tall; showItem switches the selected row to wrap its
			// content.
			visitLayoutParams = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, 
				    30);
			
			visitTitleLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			visitTitleLayout.leftMargin = 20;
			
			visitTextLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			visitTextLayout.leftMargin = 100;
			
			visitDetailsLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			visitDetailsLayout.leftMargin = 20;
			visitDetailsLayout.topMargin = 40;
			
			visitTitle = new TextView(DetailsPopup.this);
			visitTitle.setText(title);
			visitTitle.setTextColor(Color.BLACK);
			
			visitText = new TextView(DetailsPopup.this);
			visitText.setText(visit);
			visitText.setTextColor(Color.BLACK);
			
			visitDetails = new TextView(DetailsPopup.this);
			visitDetails.setText(details);
			// The big-deal text stays hidden until showItem makes it visible.
			visitDetails.setVisibility(View.INVISIBLE);
			
			// The ids are set here because the next item's punch aligns to this punch's id.
			visitLayout.setId(visitid);
			punch.setId(punchid);
			visitTitle.setId(visitTitleId);
			visitText.setId(visitTextId);
			visitDetails.setId(visitDetailsId);
						
			// The first punch sits 10 pixels from the strip's left edge. Each later punch aligns
			// its left edge to the previous punch and adds 50, so item 2 starts at 60 and item 3
			// at 110.
			if (id == 1){
				stripLayout.leftMargin = 10;
			}
			
			else{
				stripLayout.addRule(RelativeLayout.ALIGN_LEFT, punchid - 5);
				stripLayout.leftMargin = 50;
			}
									
			// The punch drawable is chosen from the visit number and its colour code.
			punch.setBackgroundResource(IDConverter.getPunchcard(id, color));
			
			punch.setLayoutParams(stripLayout);
			
			
			visitText.setLayoutParams(visitTextLayout);
			visitTitle.setLayoutParams(visitTitleLayout);
			visitDetails.setLayoutParams(visitDetailsLayout);
			visitLayout.setLayoutParams(visitLayoutParams);
									
			punchStrip.addView(punch);
			visitLayout.addView(visitTitle);
			visitLayout.addView(visitText);
			visitLayout.addView(visitDetails);
			visitList.addView(visitLayout);
								
		}
		
		private void showItem(){
			
			// The selected punch switches to the WHITE variant of its drawable.
			punch.setBackgroundResource(IDConverter.getPunchcard(id, WHITE));
			visitLayout.setBackgroundResource(R.drawable.popupdetailsbox);
			visitLayoutParams = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT);
			visitLayout.setLayoutParams(visitLayoutParams);
			
			visitDetails.setVisibility(View.VISIBLE);
			visitDetails.setTextColor(Color.WHITE);
			visitDetails.setTextSize(15);
			// These params objects are already attached to their views, so the new margins apply
			// at the next layout pass.
			visitDetailsLayout.topMargin = 60;
			visitDetailsLayout.leftMargin = 10;
			
			visitText.setTextColor(Color.WHITE);
			visitText.setTextSize(25);
			visitText.setTypeface(font);
			visitTextLayout.leftMargin = 15;
			visitTextLayout.topMargin = 25;
			
			visitTitle.setTextColor(Color.WHITE);
						
			RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
					300, 
					50);
			
			Button claimButton = new Button(DetailsPopup.this);
			claimButton.setLayoutParams(buttonLayout);
			claimButton.setText("Claim a Visit & Redeem");
			claimButton.setTextSize(20);
			claimButton.setTypeface(font);
			claimButton.setTextColor(Color.WHITE);
			claimButton.setBackgroundResource(R.drawable.orangebutton);
			
			// The button sits 150 pixels below the top of the row, centred horizontally, below the
			// detail text that starts at 60.
			buttonLayout.topMargin = 150;
			buttonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			claimButton.setPadding(8, 8, 8, 8);
			
			visitLayout.addView(claimButton);
			claimButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					
					// The claim is handed to the details screen that opened this popup, and then
					// this popup closes.
					if (getIntent().getBooleanExtra("featured", false))
						FeaturedDetails.details.claimVisit(FeaturedDetails.LOYALTY, FeaturedDetails.details.detailsItem, "");
					else
						Details.details.claimVisit(Details.LOYALTY, Details.details.detailsItem, "");
					finish();
				}
			});	
		}
		
	}
	
	/**
	 * Back only closes the popup, and no claim is made.
	 */
	public void onBackPressed() {
		finish();
	}
}
