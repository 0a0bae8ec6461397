/*
 * Activity that shows a rating screen and routes its buttons: B1 opens the store page for this
 * package, B3, B5 and B6 open links from string resources, and the others just close it. With the
 * idEval extra set, onCreate applies the stored orientation, counts the launch, records the first
 * launch time, and shows the screen only from the tenth launch on. Without that extra the screen
 * is shown at once.
 */
package com.calteto.telephony;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

public class rateapp extends Activity implements OnClickListener{

	
	private void bindButtons() {
		((Button)findViewById(R.id.B1)).setOnClickListener(this);
	    ((Button)findViewById(R.id.B2)).setOnClickListener(this);
	    ((Button)findViewById(R.id.B3)).setOnClickListener(this);
	    ((Button)findViewById(R.id.B4)).setOnClickListener(this);
	    ((Button)findViewById(R.id.B5)).setOnClickListener(this);
	    ((Button)findViewById(R.id.B6)).setOnClickListener(this);
	    
	}
	
	/**
	 * Counts this call as a launch and returns true from the tenth call on; a stored count of 9
	 * becomes 10 and passes. With MILLIS_UNTIL_PROMPT at zero, the time test only needs the clock
	 * not to be before the first launch.
	 */
	public static boolean shouldShowRatePrompt(SharedPreferences prefs) {
		  SharedPreferences.Editor edit = prefs.edit();

		  //Increment launch counter
		  long launchCount = prefs.getLong("count", 0) + 1;
		  edit.putLong("count", launchCount);

		  //Get date of first launch
		  long dateFirstLaunch = prefs.getLong("firstLaunchdate", 0);
		  if (dateFirstLaunch == 0) {
		    dateFirstLaunch = System.currentTimeMillis();
		    edit.putLong("firstLaunchdate", dateFirstLaunch);
		  }

		  long LAUNCHES_UNTIL_PROMPT = 10;
		  long MILLIS_UNTIL_PROMPT = 1000*60*60*24*0;
		  boolean check = false;
		  
		  if (launchCount >= LAUNCHES_UNTIL_PROMPT) {		    
			  if (System.currentTimeMillis() >= dateFirstLaunch + MILLIS_UNTIL_PROMPT) {
				check = true;  
			  }
		  }

		  // The new count and, on first use, the first-launch time are saved whether or not the
		  // prompt is due.
		  edit.commit();
		  
		  return check;
		}
	
	private void openTwitterRate() {
		Intent B = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Rate_tw)));
		startActivity(B);		
	}
	
	private void openFacebookRate() {
		Intent B = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Rate_fb)));
		startActivity(B);		
	}
	
	private void openGooglePlayRate() {
		Intent B = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Rate_gp)));
		startActivity(B);		
	}
	
	
	@Override	
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.B1) {  
	        String packageName = getApplicationInfo().packageName;
	        try {
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	            startActivity(intent);
	        } catch (Exception e) {
	            Toast.makeText(this, getString(R.string.rate_err_noaccount), Toast.LENGTH_LONG).show();
	        }
	        finish();
	    }
		else if (id == R.id.B2) {  
			finish();
		}
		else if (id == R.id.B3) {   
			openTwitterRate();
	        finish();			
	    }	    
		else if (id == R.id.B5) {   
			openFacebookRate();
	    }	    
		else if (id == R.id.B6) {   
			openGooglePlayRate();
	    }	    
		else if (id == R.id.B4) {  
			finish();
		}
		else {
			finish();  
		}
	
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//idEval
		Bundle gt = getIntent().getExtras();
		// A missing extras bundle counts as idEval false, so the screen is shown without counting
		// the launch.
		boolean idEval = gt != null && gt.getBoolean("idEval");		
		if (idEval == true) {					
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			
	        String strOrientation = pref.getString("ListOrientation", "0");
			// A stored "0" or a missing value means portrait, "1" landscape, anything else follows
			// the sensor.
			if (strOrientation.equals("0")) {super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
	    	else if (strOrientation.equals("1")) {super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
	    	else {super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);}

	        
			SharedPreferences.Editor edit = pref.edit();

			// iluntil is the launch threshold; both millisecond offsets are zero, so the time test
			// passes whenever the clock is not before the first launch.
			long iluntil = 10;
			long milluntil = 0;
			long milluntil_temp  = 0;
			
			//Increment launch counter
			long launchCount = pref.getLong("count", 0) + 1;
			edit.putLong("count", launchCount);			  

			//Get date of first launch
			long dateFirstLaunch = pref.getLong("firstLaunchdate", 0);
			if (dateFirstLaunch == 0) {
			  dateFirstLaunch = System.currentTimeMillis();
			  edit.putLong("firstLaunchdate", dateFirstLaunch);
			}
			
			// A stored count of 8 makes this launch 9 and the activity finishes; the next launch
			// makes 10 and shows the layout.
			if (launchCount >= iluntil) {	    			
				if (System.currentTimeMillis() >= dateFirstLaunch + milluntil + milluntil_temp) {  
				    setContentView(R.layout.rateapp);	
					bindButtons();
				}
				edit.commit();
			} else{
				// Saving before finish lets launches that show nothing still move the count toward
				// the threshold.
				edit.commit();
				finish();  
			}
		} 
		else { 
			setContentView(R.layout.rateapp);	
			bindButtons();
		}  
	   
	}

	
}
