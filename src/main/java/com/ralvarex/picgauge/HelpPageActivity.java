/*
 * A help screen whose two buttons open the detailed help page inside the app or an online help
 * page in the browser.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class HelpPageActivity extends Activity {
	Button btnHelp;
	Button btnOnline;
 	
 	/** Called when the activity is first created. */
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.help_page);
 		addListenerOnButtons();
 	}

 	public void addListenerOnButtons() {
		btnHelp = (Button) findViewById(R.id.btnHelp2);

		btnHelp.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) { 
	     	/** Trigger the help detail intent from device */
			Intent helpPageDetailIntent = new Intent().setClass(HelpPageActivity.this, HelpDetailPageActivity.class);
	     		        		    	
	     	startActivity(helpPageDetailIntent);		     
		}});
		
 		btnOnline = (Button) findViewById(R.id.btnOnline);

		btnOnline.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { 
			// The online page opens through ACTION_VIEW, so whatever app handles web links shows
			// it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help.example"));
			startActivity(browserIntent);	     
		}});
		 		
 	}
}
