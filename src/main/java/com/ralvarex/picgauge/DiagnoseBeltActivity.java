/*
 * A menu screen with two buttons that both open AnalyzeImageActivity. They differ only in the
 * "imageMode" extra, which selects between picking a gallery image and taking a camera photo.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DiagnoseBeltActivity extends Activity {
	Button btnLoadImage;
	Button btnTakePicture;
 	
 	/** Called when the activity is first created. */
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.diagnose_belt_page);
 		
 		addListenerOnButtons();
 	}

	/** Trigger the analyze image intent */
	public void addListenerOnButtons() {
		btnLoadImage = (Button) findViewById(R.id.btnLoadPhoto);

		btnLoadImage.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) { 
			/** Trigger the load photo intent from device */
			Intent analyzeImageIntent = new Intent(DiagnoseBeltActivity.this, AnalyzeImageActivity.class);
			// The mode is passed as one of the strings "LoadImage" or "NewImage", which
			// CopyOfAnalyzeImageActivity also checks under the same key.
			analyzeImageIntent.putExtra("imageMode", "LoadImage");
			startActivity(analyzeImageIntent);		     
		}});
		
		btnTakePicture = (Button) findViewById(R.id.btnTakePhoto);

		btnTakePicture.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { 
			/** Trigger the camera intent from device */
			Intent analyzeImageIntent = new Intent(DiagnoseBeltActivity.this, AnalyzeImageActivity.class);
			analyzeImageIntent.putExtra("imageMode", "NewImage");
			startActivity(analyzeImageIntent);		     
		}});
	}
}
