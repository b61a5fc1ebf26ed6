/*
 * Shows a how-to page in one WebView, a sideways-scrolling apps list in a second WebView, a
 * contact button and a bottom banner ad, all wired once in onCreate. The contact button first asks
 * for confirmation, and OkListener then opens the browser. Link taps in the apps list leave the
 * app. The banner is rebuilt in code so its size follows the screen width, and the lifecycle
 * methods pause, resume and destroy it along with the activity.
 */
package net.obdefen.myojiMarriage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class HowToUseActivity extends Activity{
	
	/**
	 * Only asks for confirmation: OkListener opens the browser on the positive button, and the
	 * cancel button has a null listener, so it just closes the dialog.
	 */
	View.OnClickListener inquiryListener = new View.OnClickListener(){
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(HowToUseActivity.this);
			dialog.setTitle("お問い合わせ");
			dialog.setMessage("お問い合わせページに移動します。\n"
					+ "よろしいですか？\n"
					+ "(ブラウザが開きます)");
			dialog.setPositiveButton("OK", new OkListener());
			dialog.setNegativeButton("キャンセル", null);
			dialog.show();
		}
	};

	public class OkListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int button){
			switch(button){
				case DialogInterface.BUTTON_POSITIVE:

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/contact_app.html"));
					// NEW_TASK starts the browser in a new task, and MULTIPLE_TASK lets a further
					// task be created even if one already exists.
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(browserIntent);
				default:
					break;
			}
		}
	}

	/**
	 * Replaced in onCreate by an instance built in code; onPause, onResume and onDestroy act on
	 * that replacement.
	 */
	private com.google.android.gms.ads.AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtouse);

		WebView howtouseWeb = ((WebView)this.findViewById(R.id.howToUseWebView));
		howtouseWeb.loadUrl("https://www.appmaker.example/howToUseAndroid/myojiMarriage/howToUse.html");

		// Runs only on a fresh start (no saved state or an empty bundle) when the launching intent
		// has extras, so a recreated activity stays on the plain page. Any non-null "mean" string
		// reloads the page at the #mean anchor, whatever its value.
		if((savedInstanceState == null || savedInstanceState.isEmpty()) && getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("mean") != null) {
				howtouseWeb.loadUrl("https://www.appmaker.example/howToUseAndroid/myojiMarriage/howToUse.html#mean");
			}
		}

		Button inquiryButton = (Button)findViewById(R.id.inquiryButton);
		inquiryButton.setOnClickListener(inquiryListener);

		WebView appsWeb = ((WebView)this.findViewById(R.id.appsWebView));
		appsWeb.loadUrl("file:///android_asset/apps.html");
		appsWeb.setBackgroundColor(Color.TRANSPARENT);

		// Every tapped link is handed to an outside app through ACTION_VIEW. Both branches return
		// true, so the WebView never navigates itself and a null URL is simply dropped.
		appsWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

					startActivity(intent);
					return true;
				}

				return true;
			}
		});

		appsWeb.setVerticalScrollBarEnabled(false);

		// Rewrites the Y of every later event in a gesture to the ACTION_DOWN Y, so the WebView
		// sees no vertical movement and only scrolls sideways. For example, a drag from y=40 to
		// y=90 arrives as staying at y=40. Returning false still lets the WebView handle the
		// adjusted event.
		appsWeb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						m_downY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_CANCEL:
						event.setLocation(event.getX(), m_downY);
						break;
				}

				return false;
			}
		});

		// The layout's AdView only marks the place: it is removed, and a new AdView is given its
		// unit id and size before loadAd and then appended to the same parent.
		adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		ViewGroup vg = (ViewGroup) adView.getParent();
		vg.removeView(adView);

		this.adView = new com.google.android.gms.ads.AdView(this);
		this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		this.adView.setAdSize(getAdSize());

		vg.addView(adView);

		adView.loadAd(adRequest);

    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Starts the chosen screen, even this one for the how-to item, and returns true for every id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;

		switch(item.getItemId()){
			case R.id.menu_preferences:
				// 設定画面に遷移
				intent = new Intent(this, PreferenceActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_howtouse:
				// 遊び方画面に遷移
				intent = new Intent(this,HowToUseActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_info:
				// 開発者情報表示
				intent= new Intent(this,AboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Y of the latest ACTION_DOWN on the apps list, read by the touch listener for the rest of
	 * that gesture.
	 */
	float m_downY;

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Converts the screen width from pixels to dp, dropping any fraction, and asks for an anchored
	 * adaptive banner of that width; for example, 1080 px at density 3.0 gives 360 dp.
	 */
	public AdSize getAdSize() {

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

}
