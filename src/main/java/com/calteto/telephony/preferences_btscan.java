/*
 * List preference for the Bluetooth scan mode ("ListScan") that replaces the standard list dialog
 * with a custom radio-group layout. The dialog pre-checks the button for the stored value "1", "2"
 * or "3" and gives the radio group a ScanModeCheckedListener. setScanMode writes the value
 * directly to the default shared preferences with commit and refreshes the ListScan summary. The
 * builder's title and positive button are removed, and the title is drawn by the layout's
 * dialog_title view in black.
 */
package com.calteto.telephony;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class preferences_btscan extends ListPreference {

	public preferences_btscan(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// ---------------------------------------------------------------------
	// getScanMode
	// ---------------------------------------------------------------------
	String getScanMode() {
		// Returns the empty string when nothing is stored, so no radio button is pre-checked.
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
				"ListScan", "");
	}

	// ---------------------------------------------------------------------
	// setScanMode
	// ---------------------------------------------------------------------
	void setScanMode(final String value) {
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getContext())
				.edit();
		editor.putString("ListScan", value);
		// commit writes synchronously before the summary is rebuilt from the new value.
		editor.commit();

		// The preference is looked up by key from this preference's own hierarchy.
		final Preference listPref = findPreferenceInHierarchy("ListScan");
		String summary = getContext().getResources().getString(R.string.pref_BTscan_summary);
		final String[] values = getContext().getResources().getStringArray(R.array.scanBT);
		try {
			// Values are 1-based: "2" shows values[1]. A non-numeric value leaves the summary
			// unchanged.
			listPref.setSummary(summary + " : " + values[Integer.parseInt(value) - 1]);
		} catch (final NumberFormatException e) {
			// forget it
		}
	}

	// ---------------------------------------------------------------------
	// onCreateDialogView
	// ---------------------------------------------------------------------
	@Override
	protected View onCreateDialogView() {
		final View view = View.inflate(getContext(), R.layout.preferences_btscan, null);
		final CharSequence title = getDialogTitle();
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		((TextView) view.findViewById(R.id.dialog_title)).setTextColor(Color.BLACK);
		// Stored "1", "2" and "3" check mode1, mode2 and mode3; any other value leaves all three
		// unchecked.
		if (getScanMode().equals("1")) {
			final RadioButton checkBox = (RadioButton) view.findViewById(R.id.mode1);
			checkBox.setChecked(true);
		} else if (getScanMode().equals("2")) {
			final RadioButton checkBox = (RadioButton) view.findViewById(R.id.mode2);
			checkBox.setChecked(true);
		} else if (getScanMode().equals("3")) {
			final RadioButton checkBox = (RadioButton) view.findViewById(R.id.mode3);
			checkBox.setChecked(true);
		}

		final RadioGroup radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);

		radiogroup.setOnCheckedChangeListener(new ScanModeCheckedListener(this));
		return view;
	}

	// ---------------------------------------------------------------------
	// onDialogClosed
	// ---------------------------------------------------------------------
	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		// Only defers to the superclass; no extra handling on close.
		super.onDialogClosed(positiveResult);
	}

	// ---------------------------------------------------------------------
	// onPrepareDialogBuilder
	// ---------------------------------------------------------------------
	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		builder.setTitle(null);
		// Passing null for both text and listener leaves the dialog without an OK button.
		builder.setPositiveButton(null, null);
	}
}
