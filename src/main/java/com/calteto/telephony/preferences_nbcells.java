/*
 * List preference for the stored ListNBCells string that swaps the stock list dialog for a custom
 * radio-button layout. onCreateDialogView inflates that layout, sets its own title text, checks
 * the button matching the current value "1" to "6", and gives the radio group an
 * NbCellsModeListener built with this preference. setNbCells saves a new value and rebuilds the
 * summary from the nb_cells array.
 */
package com.calteto.telephony;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class preferences_nbcells extends ListPreference {

	public preferences_nbcells(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the empty string when nothing is stored yet, so the equals checks in
	 * onCreateDialogView need no null test.
	 */
	String getNbCells() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		return pref.getString("ListNBCells", "");
	}

	void setNbCells(String str) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ListNBCells", str);

		// commit writes synchronously, so the value is stored before the summary is rebuilt below.
		editor.commit();
		Preference prf = findPreferenceInHierarchy("ListNBCells");
		Resources res = getContext().getResources();
		String summary = res.getString(R.string.pref_nbCells_summary);
		String[] values = res.getStringArray(R.array.nb_cells);
		try {
			// The stored value is 1-based: "3" gives the summary text followed by " : " and
			// values[2].
			prf.setSummary(summary + " : " + values[Integer.parseInt(str) - 1]);
		} catch (NumberFormatException nfe) {
			// non-numeric value: summary is left unchanged
		}
	}

	/**
	 * Defaults to false when the neighborhood checkbox has never been saved.
	 */
	boolean isNeighborhoodEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		return pref.getBoolean("checkboxPref_neighborhood", false);
	}


	@Override
	protected View onCreateDialogView() {

		LayoutInflater li = LayoutInflater.from(this.getContext());
		View view = li.inflate(R.layout.preferences_nbcells, null);

		CharSequence title = this.getDialogTitle();
		TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title);
		titleTxt.setText(title);
		titleTxt.setTextColor(Color.BLACK);

		// Any other value, including the empty default, leaves every radio button unchecked.
		if (this.getNbCells().equals("1"))
			((RadioButton) view.findViewById(R.id.mode1)).setChecked(true);
		else if (this.getNbCells().equals("2"))
			((RadioButton) view.findViewById(R.id.mode2)).setChecked(true);
		else if (this.getNbCells().equals("3"))
			((RadioButton) view.findViewById(R.id.mode3)).setChecked(true);
		else if (this.getNbCells().equals("4"))
			((RadioButton) view.findViewById(R.id.mode4)).setChecked(true);
		else if (this.getNbCells().equals("5"))
			((RadioButton) view.findViewById(R.id.mode5)).setChecked(true);
		else if (this.getNbCells().equals("6"))
			((RadioButton) view.findViewById(R.id.mode6)).setChecked(true);

		((RadioGroup) view.findViewById(R.id.radiogroup))
				.setOnCheckedChangeListener(new NbCellsModeListener(this));

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// A null title and positive button hide the stock ones, leaving the dialog_title text set
		// in onCreateDialogView as the only heading.
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
	}

}
