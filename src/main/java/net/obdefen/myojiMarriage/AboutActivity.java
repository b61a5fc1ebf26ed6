package net.obdefen.myojiMarriage;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen: the app's name and its maker's line.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
