package net.obdefen.myojiMarriage;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Omamori screen. It starts on the help page, which swaps in MyojiOmamoriSelectFragment with the
 * saved own surname.
 */
public class MyojiOmamoriActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myoji_omamori);

		// On recreation the fragment manager restores the fragments itself.
		if(savedInstanceState == null) {
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			Bundle args = new Bundle();
			args.putString("myojiKanji", prefs.getString("ownMyoji", ""));
			HowToUseMyojiOmamoriFragment fragment = new HowToUseMyojiOmamoriFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment)
					.commit();
		}
	}
}
