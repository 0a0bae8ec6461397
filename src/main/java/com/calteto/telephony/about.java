/*
 * Shows the About screen. It sets the orientation from the ListOrientation preference, then fills
 * the text with the version and build time, the contact text and, unless opened with idEval true,
 * About_type. The click handlers open the legal screen, a market search, rateapp with idEval
 * false, and the privacy URL.
 */
package com.calteto.telephony;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class about extends Activity {

	public void click_legal(View target) {
		Intent i = new Intent(this, legal.class);
		startActivity(i);
	}

	public void click_pdap(View target) {
		// Searches the market for the fixed query "sampleapps" rather than opening one listing.
		final String appPackageName = "sampleapps";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q="+appPackageName));
		startActivity(intent);
	}

	public void click_rateapp(View target) {
		Intent i = new Intent(this, rateapp.class);
		i.putExtra("idEval", false);
		startActivity(i);
	}

	public void click_privacy_policy(View target) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(getString(R.string.privacy_url))));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String forced_orientation = prefs.getString("ListOrientation", "0");

		// The default "0" gives portrait and "1" gives landscape; any other value follows the
		// sensor.
		if (forced_orientation.equals("0")) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (forced_orientation.equals("1")) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		setContentView(R.layout.about);
		setTitle(R.string.About_box_title);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A missing idEval, or no extras at all, reads as false, which appends About_type to the text.
		boolean isEval = extras != null && extras.getBoolean("idEval");
		TextView tv = (TextView) findViewById(R.id.About_Author);
		String version = "";
		// The version line is added only after both the package lookup and the zip read succeed.
		// For example, versionName "2.1" gives "R2.1 - <time>\n"; any failure leaves version
		// empty, and only the contact text remains.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			try {
				ApplicationInfo ai;
				ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
				ZipFile zf = new ZipFile(ai.sourceDir);
				// The build time is taken as the modification time of the classes.dex entry inside
				// the installed package file.
				ZipEntry ze = zf.getEntry("classes.dex");
				long time = ze.getTime();
				// Formats with the default locale's short date and time style.
				String buildDate = SimpleDateFormat.getInstance().format(new Date(time));
				version += "R" + versionName + " - " + buildDate + "\n";
				zf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv.setText(version + getString(R.string.About_mail)
				+ (!isEval ? getString(R.string.About_type) : ""));
	}
}
