package net.obdefen.myojiMarriage;

import android.os.Bundle;

/**
 * Settings screen over the prefs file @string/prefs_name: both surnames, which the input screen
 * restores on its next start.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 入力画面と同じ保存先を使う
		getPreferenceManager().setSharedPreferencesName(getText(R.string.prefs_name).toString());
		addPreferencesFromResource(R.xml.preferences);
	}
}
