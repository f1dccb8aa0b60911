/*
 * Shows the splash layout for five seconds, then finishes and opens MainPageActivity from a timer
 * task; onDestroy cancels the timer. When a network connection is up, it also runs a background
 * task that reads a stored id from SharedPreferences, asks a JSON-RPC service for a new one if
 * none is stored, saves it, and reports the app version under that id. JSON-RPC errors are only
 * logged.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;

public class SplashActivity extends Activity {

	private static final String PREFS_NAME = "PICgaugePrefs";
	/**
	 * Delay in milliseconds before the main page opens.
	 */
	private long splashDelay = 5000; //Splash screen timer
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		registerUsage();
		// TimerTask.run runs on the Timer's own thread, not the UI thread.
		TimerTask task = new TimerTask() {            
			@Override            
			public void run() {                
				SplashActivity.this.finish();                
				Intent mainIntent = new Intent().setClass(SplashActivity.this, MainPageActivity.class);                
				startActivity(mainIntent);
			}        
		};
		timer = new Timer();        
		timer.schedule(task, splashDelay);
	}

	/**
	 * A splash screen left with Back, or made again when the device turns, opens no main page,
	 * and its timer thread ends.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private void registerUsage()
	{
		//Check if GUID exists. If not, get from server.

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no connected network nothing is sent or stored, so a later launch tries again.
		if (networkInfo != null && networkInfo.isConnected()) {
			new CheckGUID().execute("Test");
		}

	}

	private class CheckGUID extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// doInBackground runs off the UI thread, so the blocking network calls here do not
			// hold up the screen.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// "GUID" is the default when no id is stored, and the check below treats it as no id
			// yet.
			String guid = settings.getString("guid", "GUID");


			JSONRPCClient client = JSONRPCClient.create("http://stats.example/PicGaugeStats.ashx");


			// matches takes a regex, but this plain pattern matches only the exact string "GUID".
			if (guid.matches("GUID"))
			{
				// Request a new GUID from the server
				try {
					String newGuid = client.callString("CreateGUID"); 
					Log.i("PICgauge", "JSON-RPC Client Result = " + newGuid);

					// Store in SharedPreferences
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("guid", newGuid);
					editor.commit();

					// The upload has its own try, so a failed upload still leaves the new id
					// saved.
					try{
						String response = client.callString("UploadUsage", newGuid, getString(R.string.app_version_no));
						Log.i("PICgauge", "JSON-RPC Client Result = " + response);
					}catch (JSONRPCException e) {
						Log.i("PICgauge", "JSON-RPC Client: " + e.toString());
					}

				}catch (JSONRPCException e) {
					// If CreateGUID fails nothing is stored, so the next launch asks for an id
					// again.
					Log.i("PICgauge", "JSON-RPC Client: " + e.toString());
				}
			}
			else {
				Log.i("PICgauge", "GUID exists: " + guid);

				//Send usage
				try{
					String response = client.callString("UploadUsage", guid, getString(R.string.app_version_no));
					Log.i("PICgauge", "JSON-RPC Client Result = " + response);
				}catch (JSONRPCException e) {
					Log.i("PICgauge", "JSON-RPC Client: " + e.toString());
				}
			}



			// The task hands back no result.
			return null;
		}

	}

}
