/*
 * Settings screen built from a preference XML chosen by API level. onCreate fills in summaries for
 * the list preferences from string arrays and attaches click and change listeners to the buttons
 * and options. It also greys out options the running platform lacks. The activity listens for
 * shared-preference changes between onResume and onPause/onStop, and an orientation change applies
 * the new orientation and finishes with result "3". Helper methods show Yes/No dialogs for
 * location and Wi-Fi, update the filter-delay title and warn about UUID filtering.
 */
package com.calteto.telephony;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/***********************************************************************************************************
	 * Asks the user whether to open the location settings
	 ***********************************************************************************************************/
	final void showNoLocationDialog() {
		// The dialog cannot be cancelled, so the user must answer Yes or No.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.NoLocation)).setCancelable(false)
				.setPositiveButton("Yes", new LocationSettingsClickListener(this))
				.setNegativeButton("No", new CancelClickListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	// ----------------------------------
	// update Seek BT filter
	// ----------------------------------
	void updateSeekDelaySummary(final int delay) {
		// The delay goes into the preference's title, not its summary.
		final Preference pref = findPreference("seekBT_filter");
		pref.setTitle(getString(R.string.pref_Bluetooth_SeekBT_filter_delay)
				+ Utils.formatDuration(delay));
	}
	// ----------------------------------
	// warning about uuid filtering
	// ----------------------------------
	void warnIfUuidUnsupported(final SharedPreferences settings) {
		int scanMethod;
		try {
			// An empty or non-numeric stored value falls back to 1; only mode 3 shows the warning
			// toast.
			scanMethod = Integer.parseInt(settings.getString("ListScan", ""));
		} catch (final NumberFormatException e) {
			scanMethod = 1;
		}
		if (scanMethod == 3) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.NoBluetooth_uuid_warning),
					Toast.LENGTH_LONG).show();
		}
	}
	// ----------------------------------
	// grey out BT options
	// ----------------------------------
	private void setBluetoothOptionsEnabled(final boolean enabled, final SharedPreferences settings) {
		// The four LE-related options are enabled or greyed out together.
		final Preference checkboxPref_BT_uuid = findPreference("checkboxPref_BT_uuid");
		final Preference editPref_nameDN = findPreference("EditPref_nameDN");
		final Preference editPref_name = findPreference("EditPref_name");
		final Preference checkboxPref_BT_adv = findPreference("checkboxPref_BT_adv");

		checkboxPref_BT_uuid.setEnabled(enabled);
		checkboxPref_BT_adv.setEnabled(enabled);
		editPref_nameDN.setEnabled(enabled);
		editPref_name.setEnabled(enabled);
	}
	// ----------------------------------
	// get BT filter delay
	// ----------------------------------
	private int getSeekBTFilterDelay() {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns 10 when the slider has never been saved.
		return sharedPrefs.getInt("seekBT_filter", 10);
	}

	// ----------------------------------
	// showWifiRequestDialog
	// ----------------------------------
	public void showWifiRequestDialog(final Context context) {
		// The builder uses the given context, not necessarily this activity; the dialog cannot be
		// cancelled.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.RequestWifi)).setCancelable(false)
				.setPositiveButton("Yes", new WifiEnableClickListener(this))
				.setNegativeButton("No", new DismissClickListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}
	// ----------------------------------
	// finishWithResult
	// ----------------------------------
	public void finishWithResult(final String result) {
		// The caller receives RESULT_OK with the value under "returnKey1"; finishActivity(10)
		// closes any activity this one started with request code 10 before it finishes itself.
		final Intent dataIntent = new Intent();
		dataIntent.putExtra("returnKey1", result);
		setResult(RESULT_OK, dataIntent);
		finishActivity(10);
		finish();
	}
	// ----------------------------------
	// onActivityResult
	// ----------------------------------
	@Override
	protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		// After request 12 returns, a toast is shown only if Bluetooth is still off.
		if (reqCode == 12 && !Utils.isBluetoothEnabled()) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.NoBluetooth2), Toast.LENGTH_LONG)
					.show();
		}
	}

	// ----------------------------------
	// onCreate
	// ----------------------------------
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// API 14 and above use the main preference XML.
		if (Build.VERSION.SDK_INT >= 14) {
			addPreferencesFromResource(R.xml.preferences);
		} else {
			// older API levels use a separate preference file
			addPreferencesFromResource(R.xml.preferences8);
		}

		final Preference eraseButton = findPreference("customPref");
		final Preference seekBT_filter = findPreference("seekBT_filter");
		final Preference checkboxBT_Delay_ON = findPreference("checkboxPref_BT_filterON");

		// The default shared preferences are reached through the erase button's context.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(eraseButton.getContext());
		final String oMode = settings.getString("ListOrientation", "0");
		if (oMode.equals("0")) super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (oMode.equals("1")) super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// Registration happens here and again in onResume.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Below API 18 the LE options are greyed out, and below API 11 the filter toggle is greyed
		// out as well.
		if (Build.VERSION.SDK_INT < 18) {
			setBluetoothOptionsEnabled(false, settings);
			if (Build.VERSION.SDK_INT < 11) {
				checkboxBT_Delay_ON.setEnabled(false);
			}
		}
		eraseButton.setOnPreferenceClickListener(new Mode2ClickListener(this));
		final Preference backupButton = findPreference("customPref3");
		backupButton.setOnPreferenceClickListener(new Mode5ClickListener(this));
		final Preference beepButton = findPreference("checkboxPref_beep");
		beepButton.setOnPreferenceClickListener(new BeepClickListener(this, settings));
		final String nb = settings.getString("ListNBCells", "0");
		final Preference nbButton = findPreference("ListNBCells");
		String summary = getResources().getString(R.string.pref_nbCells_summary);
		final String[] values = getResources().getStringArray(R.array.nb_cells);
		try {
			// ListNBCells values are 1-based, so "2" shows values[1]; a non-numeric value leaves
			// the summary unset.
			nbButton.setSummary(summary + " : " + values[Integer.parseInt(nb) - 1]);
		} catch (final NumberFormatException e) {
			// forget it
		}
		final Preference oButton = findPreference("ListOrientation");

		summary = getResources().getString(R.string.pref_Display_summary);
		final String[] values2 = getResources().getStringArray(R.array.orientation_modes);
		try {
			// Addition binds tighter than &, so the index is (mode + 1) & 1: "0" gives 1, "1"
			// gives 0 and "2" gives 1.
			oButton.setSummary(summary + " " + values2[Integer.parseInt(oMode) + 1 & 1]);
		} catch (final NumberFormatException e) {
			// forget it
		}

		oButton.setOnPreferenceClickListener(new OrientationPrefClickListener(this, settings));

		final String mode = settings.getString("ListMode", "0");
		final Preference listMode = findPreference("ListMode");
		summary = getResources().getString(R.string.pref_graphmode_summary);
		final String[] values3 = getResources().getStringArray(R.array.graphic_modes);
		try {
			// Graph modes are 0-based, so "1" shows values3[1].
			listMode.setSummary(summary + " : " + values3[Integer.parseInt(mode)]);
		} catch (final NumberFormatException e) {
			// forget it
		}
		final String scanMode = settings.getString("ListScan", "0");
		final Preference listScan = findPreference("ListScan");
		summary = getResources().getString(R.string.pref_BTscan_summary);
		final String[] values4 = getResources().getStringArray(R.array.scanBT);
		try {
			// Scan modes are 1-based, so "3" shows values4[2].
			listScan.setSummary(summary + " : " + values4[Integer.parseInt(scanMode) - 1]);
		} catch (final NumberFormatException e) {
			// forget it
		}
		findPreference("checkboxPref_BT_details").setOnPreferenceClickListener(new BtDetailsClickListener(this,
				settings));
		findPreference("checkboxPref_BT_uuid").setOnPreferenceClickListener(new BtUuidClickListener(this, settings));
		findPreference("checkboxPref_BT_adv").setOnPreferenceClickListener(new BtAdvClickListener(this, settings));
		findPreference("checkboxPref_BT").setOnPreferenceClickListener(new BtEnableClickListener(this, settings));

		findPreference("checkboxPref_WIFI")
				.setOnPreferenceClickListener(new WifiSettingsClickListener(this));
		findPreference("checkboxPref_WIFI_detection").setOnPreferenceClickListener(new WifiMonitoringClickListener(this, settings));
		findPreference("checkboxPref_WIFI_state").setOnPreferenceClickListener(new WifiStateClickListener(this, settings));

		// The delay slider starts enabled only when the filter is already on; its click listener
		// later receives the slider to toggle it.
		if (!settings.getBoolean("checkboxPref_BT_filterON", false)) {
			seekBT_filter.setEnabled(false);
		}

		checkboxBT_Delay_ON.setOnPreferenceClickListener(new BtFilterClickListener(this, seekBT_filter));

		// The title shows the stored delay, or 10 when none is stored.
		updateSeekDelaySummary(getSeekBTFilterDelay());
		seekBT_filter.setOnPreferenceChangeListener(new IntervalChangeListener(this));

		final String nameDN = settings.getString("EditPref_nameDN", "");
		final Preference nameDNPref = findPreference("EditPref_nameDN");

		try {
			nameDNPref.setSummary(nameDN);
		} catch (final NumberFormatException e) {
			// forget it
		}
		nameDNPref.setOnPreferenceChangeListener(new SummaryChangeListener(this, settings));

		final String name = settings.getString("EditPref_name", "");
		final Preference namePref = findPreference("EditPref_name");
		try {
			namePref.setSummary(name);
		} catch (final NumberFormatException e) {
			// forget it
		}
		namePref.setOnPreferenceChangeListener(new SummaryUpdateListener(this, settings));
		namePref.setOnPreferenceClickListener(new TitleClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering here pairs with the registration in onResume, so changes made while paused
		// are not handled.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Only the orientation key is handled: the new orientation is applied, and then the screen
		// finishes with result "3".
		if (key.equals("ListOrientation")) {
			final String oMode = sharedPreferences.getString("ListOrientation", "0");
			if (oMode.equals("0")) super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (oMode.equals("1")) super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			finishWithResult("3");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void setTheme(final int theme) {
		// The requested theme is ignored; the style depends only on whether the API level is below
		// 11.
		if (Build.VERSION.SDK_INT < 11) {
			super.setTheme(R.style.PreferencesTheme);
		} else {
			super.setTheme(R.style.PreferenceScreen);
		}
	}
}
