/*
 * Activity that shows the Google Play services open-source license text, using the saved
 * orientation preference. Text of at least maxTextLength characters is shown cut short, and a
 * LegalTextUpdater runnable that holds this activity is posted on the handler. If no license text
 * is returned, the activity closes at once.
 */
package com.calteto.telephony;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

// ======================================================
// This class defines the legal activity.
// ======================================================
public class legal extends Activity {
	String licenseText;
	private final int refreshDelay = 100;
	int maxTextLength = 1000;
	/**
	 * The handler is created on the thread that builds the activity, so the posted task runs on
	 * that thread's looper.
	 */
	private Handler handler=new Handler();
	private Runnable refreshTask=new LegalTextUpdater(this);

	// ------------------------------
	// constructor
	// ------------------------------
	public legal() {
	}

	// ------------------------------
	// onCreate
	// ------------------------------
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// "0" selects portrait, "1" landscape and any other value sensor-driven rotation, with "0"
		// when nothing is stored.
		final String oMode = settings.getString("ListOrientation", "0");
		if (oMode.equals("0")) super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (oMode.equals("1")) super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		setContentView(R.layout.legal);
		setTitle(R.string.Legal_box_title);
		final TextView view = (TextView) findViewById(R.id.legal);
		// A null result means no license information is available, and the activity finishes
		// without showing anything.
		licenseText = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
		if (licenseText != null) {
			if (licenseText.length() >=maxTextLength) {
				// Longer text is shown cut to maxTextLength and refreshTask is scheduled after
				// refreshDelay ms.
				view.setText(licenseText.substring(0, maxTextLength));
				handler.postDelayed(refreshTask, refreshDelay);
			} else view.setText(licenseText);
		} else {
			finish();
		}
	}
}
