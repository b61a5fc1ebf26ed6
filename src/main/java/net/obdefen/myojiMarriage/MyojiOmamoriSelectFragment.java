/*
 * Inflates myoji_omamori_select and, when arguments exist, writes the "myojiKanji" value into
 * myojiTextView; OtherScreensTest shows the saved own surname arriving here after the help page's
 * omamori link.
 */
package net.obdefen.myojiMarriage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the omamori with the surname passed as "myojiKanji".
 */
public class MyojiOmamoriSelectFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.myoji_omamori_select, container, false);
		if(getArguments() != null) {
			((TextView) rootView.findViewById(R.id.myojiTextView)).setText(getArguments().getString("myojiKanji"));
		}
		return rootView;
	}
}
