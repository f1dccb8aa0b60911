package com.ralvarex.picgauge;

import android.app.Activity;
import android.os.Bundle;

/**
 * Static help screen; all content comes from the help_detail_page layout.
 */
public class HelpDetailPageActivity extends Activity {

 	/** Called when the activity is first created. */
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.help_detail_page);
 	}
}
