package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.Helpers.eOpGridColumnType;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.services.REST.REST;

/**
 * Settings screen. It is opened from the login screen before login, so it is not a
 * JaltadexAppCompatActivity. Changed server settings are handed to REST at once, so they apply
 * without a restart.
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Sixth grid column: the captions of the column types, stored as the constant names that
		// GenInfo.GetOperationGridHeaderField_1 reads back. Last (the final constant) only hides the
		// column, so it is left out.
		eOpGridColumnType[] types = eOpGridColumnType.values();
		String[] entries = new String[types.length - 1];
		String[] values = new String[types.length - 1];
		for (int i = 0; i < entries.length; i++)
		{
			entries[i] = getString(types[i].getResourceValue());
			values[i] = types[i].name();
		}
		ListPreference header = (ListPreference) findPreference(getString(R.string.preference_key_fm_operations_grid_header_1));
		header.setEntries(entries);
		header.setEntryValues(values);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called after the new value is stored, so GenInfo already reads it.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences inPreferences, String inKey)
	{
		GenInfo genInfo = GenInfo.GetInstance();
		REST rest = REST.GetInstance();
		rest.SetServerAddress(genInfo.GetServerAddress());
		rest.SetServerURL(genInfo.GetURL());
		rest.SetServerPort(genInfo.GetPort());
		rest.SetCompression(!genInfo.GetDONOTUseCompression());
	}
}
