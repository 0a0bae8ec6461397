/*
 * List preference for the graph mode ("ListMode") that shows a custom radio-group dialog instead
 * of the standard list. The dialog pre-checks the button for the stored value "0", "1" or "2" and
 * gives the group a GraphModeCheckedListener. setGraphMode commits the value directly to the
 * default shared preferences and refreshes the ListMode summary from the graphic_modes array. The
 * builder's title and positive button are removed, and the layout's dialog_title view shows the
 * title in black.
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

public class preferences_graphmode extends ListPreference {

	public preferences_graphmode(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// ---------------------------------------------------------------------
	// getGraphMode
	// ---------------------------------------------------------------------
	String getGraphMode() {
		// Returns the empty string when unset, which matches no radio button.
		return PreferenceManager
				.getDefaultSharedPreferences(getContext())
				.getString("ListMode", "");
	}

	// ---------------------------------------------------------------------
	// setGraphMode
	// ---------------------------------------------------------------------
	void setGraphMode(final String value) {
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getContext())
				.edit();
		editor.putString("ListMode", value);
		// commit stores the value synchronously before the summary is rebuilt from it.
		editor.commit();

		// The preference is found by key in this preference's own hierarchy.
		final Preference listPref = findPreferenceInHierarchy("ListMode");
		String summary = getContext().getResources().getString(R.string.pref_graphmode_summary);
		final String[] values = getContext().getResources().getStringArray(R.array.graphic_modes);
		try {
			// Values are 0-based: "0" shows values[0]. A non-numeric value leaves the summary
			// unchanged.
			listPref.setSummary(summary + " : " + values[Integer.parseInt(value)]);
		} catch (final NumberFormatException e) {
			// forget it
		}
	}

	// ---------------------------------------------------------------------
	// onCreateDialogView
	// ---------------------------------------------------------------------
	@Override
	protected View onCreateDialogView() {
		final View view = View.inflate(getContext(), R.layout.preferences_graphemode, null);
		final CharSequence title = getDialogTitle();
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		((TextView) view.findViewById(R.id.dialog_title)).setTextColor(Color.BLACK);
		// Stored "0", "1" and "2" check mode1, mode2 and mode3, one lower than the scan-mode
		// mapping; other values check nothing.
		if (getGraphMode().equals("0")) {
			final RadioButton checkBox = (RadioButton) view.findViewById(R.id.mode1);
			checkBox.setChecked(true);
		} else if (getGraphMode().equals("1")) {
			final RadioButton checkBox = (RadioButton) view.findViewById(R.id.mode2);
			checkBox.setChecked(true);
		} else if (getGraphMode().equals("2")) {
			final RadioButton checkBox = (RadioButton) view.findViewById(R.id.mode3);
			checkBox.setChecked(true);
		}

		final RadioGroup radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new GraphModeCheckedListener(this));
		return view;
	}

	// ---------------------------------------------------------------------
	// onDialogClosed
	// ---------------------------------------------------------------------
	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		// Nothing beyond the superclass behaviour happens when the dialog closes.
		super.onDialogClosed(positiveResult);
	}

	// ---------------------------------------------------------------------
	// onPrepareDialogBuilder
	// ---------------------------------------------------------------------
	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		builder.setTitle(null);
		// Null text and listener leave the dialog without an OK button.
		builder.setPositiveButton(null, null);
	}
}
