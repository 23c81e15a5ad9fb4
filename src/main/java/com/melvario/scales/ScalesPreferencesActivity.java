package com.melvario.scales;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class ScalesPreferencesActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(XmlIds.preferences_main);

		// Make the home button do what the back button does when Preferences is at the top level
		ActionBar bar = getSupportActionBar();
		if (null != bar)
			bar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
		// Home finishes the activity, acting like Back. The event is still passed on to the
		// superclass.
		if (android.R.id.home == item.getItemId()) {
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
