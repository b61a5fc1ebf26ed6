/*
 * Collects the user's and the other person's myoji, two sex choices and a date, checks them, saves
 * them to SharedPreferences and starts ResultActivity with the same values as extras. onCreate
 * puts the saved values back into the form, so each visit starts from the last input, and sets up
 * an apps-list WebView and a bottom banner ad. buttonLinkClick reports a button access to the
 * server on a background task and falls back to a local SqliteData record when offline or when the
 * reply is not "success". The isTapped flag ties together the submit handler, its error dialogs
 * and onResume.
 */
package net.obdefen.myojiMarriage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.obdefen.util.string.StringUtil;

public class InputActivity extends Activity {

	String ownMyoji = "";
	/**
	 * Besides the submit handler, onCreate reads this field to pick the other person's default
	 * sex; on a new instance it is still 1.
	 */
	int ownSex = 1;

	ProgressDialog progressDialog;

	/**
	 * Y of the last ACTION_DOWN on the apps list, kept by the touch listener across a gesture.
	 */
	float m_downY;

    // 連続タップ防止フラグ
    boolean isTapped = false;

	/**
	 * Runs the whole submit flow: it ignores repeat taps, validates both myoji, reads the date and
	 * sex buttons, saves everything with one commit and starts ResultActivity. Every early return
	 * shows a dialog whose OK clears isTapped. After a successful start the flag stays set until
	 * onResume, so taps while ResultActivity opens are ignored.
	 */
	View.OnClickListener submitListener = new View.OnClickListener(){
		public void onClick(View v) {

            if (isTapped) {
                // タップされていれば何もしない
                return;
            } else {
                // タップされていなければ、タップ済みフラグをオンに
                isTapped = true;
            }

			String ownMyojiStr;
			String othersMyojiStr;
			EditText ownMyoji;
			EditText othersMyoji;
			RadioButton othersSex;
			
			// 自分の名字
			ownMyoji = (EditText)findViewById(R.id.ownMyojiText);
			ownMyojiStr = ownMyoji.getText().toString();
			
			// 入力チェック
			if(ownMyojiStr == null || ownMyojiStr.length() == 0){
				// Empty input stops here. Input for which StringUtil.containsHalfWidth reports
				// true stops at the next branch, with a request for full-width characters. The
				// other person's myoji below goes through the same two checks.
				AlertDialog.Builder dialog = new AlertDialog.Builder(InputActivity.this);
				dialog.setMessage("あなたの名字を入力してください")
				// 「OK」ボタン押下時の処理
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        isTapped = false;
					}
				})
				.show();
				return;
			} else if(StringUtil.containsHalfWidth(ownMyojiStr)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(InputActivity.this);
				dialog.setMessage("全角文字で入力してください")
				// 「OK」ボタン押下時の処理
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        isTapped = false;
					}
				})
				.show();
				return;
			}
			
			othersMyoji = (EditText)findViewById(R.id.othersMyojiText);
			othersMyojiStr = othersMyoji.getText().toString();
			
			if(othersMyojiStr == null || othersMyojiStr.length() == 0){
				AlertDialog.Builder dialog = new AlertDialog.Builder(InputActivity.this);
				dialog.setMessage("相手の名字を入力してください")
				// 「OK」ボタン押下時の処理
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        isTapped = false;
					}
				})
				.show();
				return;
			} else if(StringUtil.containsHalfWidth(othersMyojiStr)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(InputActivity.this);
				dialog.setMessage("全角文字で入力してください")
				// 「OK」ボタン押下時の処理
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        isTapped = false;
					}
				})
				.show();
				return;
			}
			
			DatePicker dp;
			int year;
			int month;
			int day;
			GregorianCalendar targetDate;
			
			dp = (DatePicker)findViewById(R.id.datePicker);
			year = dp.getYear();
			// DatePicker months are 0-based like GregorianCalendar's, so they pass through
			// unchanged: a picker set to March gives 2, which the calendar also reads as March.
			month = dp.getMonth();
			day = dp.getDayOfMonth();
			
			targetDate = new GregorianCalendar(year,month,day);
			
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			ownMyojiStr = ownMyoji.getText().toString();
			RadioButton ownSexButton;
			ownSexButton = (RadioButton)findViewById(R.id.ownSexRadio0);
			// ownSex is 0 when ownSexRadio0 is checked and 1 otherwise; the other person's sex
			// below follows the same rule with sexRadio0.
			if(ownSexButton.isChecked()) {
				ownSex = 0;
			} else{
				ownSex = 1;
			}
			editor.putString("ownMyoji",ownMyojiStr);
			editor.putInt("ownSex", ownSex);
			
			// 結果表示
			Intent intent;
			intent = new Intent(InputActivity.this, ResultActivity.class);
		    othersSex = (RadioButton)findViewById(R.id.sexRadio0);
		    
			intent.putExtra("ownMyoji", ownMyojiStr);
			intent.putExtra("ownSex", ownSex);
			
		    intent.putExtra("othersMyoji", othersMyojiStr);
		    editor.putString("othersMyoji", othersMyojiStr);

		    if(othersSex.isChecked()){
		    	intent.putExtra("othersSex", 0);
		    	editor.putInt("othersSex", 0);
		    } else {
		    	intent.putExtra("othersSex", 1);
		    	editor.putInt("othersSex", 1);
		    }
		    
		    // commit writes synchronously, so the values are stored before ResultActivity starts
		    // and are found by the next onCreate.
		    editor.commit();
		    
		    // GregorianCalendar is Serializable, so the date travels as a serializable extra under
		    // "date".
		    intent.putExtra("date", targetDate);
		    startActivity(intent);
		}
	};

	private com.google.android.gms.ads.AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stops the soft keyboard from opening by itself when the screen appears, even though the
		// screen has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.input);
        
        if(savedInstanceState != null && !savedInstanceState.isEmpty()){
        	
        }
        
        Button submit = (Button)findViewById(R.id.submitButton);

        submit.setOnClickListener(submitListener);

		WebView appsWeb = ((WebView)this.findViewById(R.id.appsWebView));
		appsWeb.loadUrl("file:///android_asset/apps.html");
		appsWeb.setBackgroundColor(Color.TRANSPARENT);

		// Any tapped URL opens in an outside app; returning true in both branches keeps the
		// WebView from navigating.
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

		// Pins the Y of each later event in a gesture to the ACTION_DOWN Y, so the list only
		// scrolls sideways; returning false leaves the event to the WebView.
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

        // 音量調整をメディアのものにする
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Each stored value is restored only if its key exists, so a first launch shows the
        // layout's defaults.
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
        if(prefs.contains("ownMyoji")){
            EditText ownMyoji = (EditText)findViewById(R.id.ownMyojiText);
            ownMyoji.setText(prefs.getString("ownMyoji", ""));
        }
        
        if(prefs.contains("ownSex")){
        	  RadioGroup ownSex = (RadioGroup)findViewById(R.id.ownSexRadioGroup);
        	  if(prefs.getInt("ownSex", 0) == 0) {
        	      ownSex.check(R.id.ownSexRadio0);
        	  } else {
        		  ownSex.check(R.id.ownSexRadio1);
        	  }
        }
        
        if(prefs.contains("othersMyoji")){
            EditText othersMyoji = (EditText)findViewById(R.id.othersMyojiText);
            othersMyoji.setText(prefs.getString("othersMyoji", ""));
        }
        
        RadioGroup othersSex = (RadioGroup)findViewById(R.id.othersSexRadioGroup);

        // A stored othersSex wins. Otherwise the default is opposite to ownSex, and here ownSex is
        // the field, because the RadioGroup named ownSex above exists only inside its block. The
        // field is 1 on a new instance, so sexRadio0 is chosen.
        if(prefs.contains("othersSex")) {
        	  if(prefs.getInt("othersSex", 0) == 0) {
        		  othersSex.check(R.id.sexRadio0);
        	  } else {
        		  othersSex.check(R.id.sexRadio1);
        	  }
        } else {
        	// 保存がなければ自分の性別から相手の性別の既定値を選ぶ
        	if(ownSex == 1) {
        		othersSex.check(R.id.sexRadio0);
        	} else {
        		othersSex.check(R.id.sexRadio1);
        	}
        }

        //////////////////// admob ////////////////////

		// バナー広告の表示

		adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// The layout's AdView is removed, and a new one is given its unit id and size before
		// loadAd and appended to the same parent; onPause, onResume and onDestroy act on this new
		// one.
		ViewGroup vg = (ViewGroup) adView.getParent();
		vg.removeView(adView);

		this.adView = new com.google.android.gms.ads.AdView(this);
		this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		this.adView.setAdSize(getAdSize());

		vg.addView(adView);

		adView.loadAd(adRequest);

        //////////////////// admob end ////////////////////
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
	 * Sends the access record on an AsyncTask and returns false at once, before the send finishes.
	 * The date comes from cal, read when the task object is built, with Calendar's 0-based month
	 * raised by one: month index 2 is sent as 3, with no zero padding.
	 */
	public boolean buttonLinkClick(String buttonName){
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			String result="";
			Calendar cal = Calendar.getInstance();
			
			protected void onPreExecute() {
				// 非同期処理の前処理を記述
			}
			
			protected Void doInBackground(Void... params) {
				// 必ず実装が必要。ここに並列処理の内容を記述するよ。
				ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				// When offline, the record goes straight to SqliteData. When online,
				// buttonLinkAccessUpdate makes its blocking HTTP call here, off the main thread.
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					// ネットワーク接続あり
					result = buttonLinkAccessUpdate(buttonName,
							cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
				}
				else {
					// ネットワーク接続なし
					SqliteData sq = SqliteData.getInstance(InputActivity.this,getResources().getAssets());
					sq.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH))+1, cal.get(Calendar.DAY_OF_MONTH));
					// 保存済みなので、onPostExecuteを呼ばず（onCancelledになる）二重に保存しない
					cancel(false);
				}
				
				return null;
			}
			
			protected void onPostExecute(Void tmp) {
				// doInBackgroundの後に呼ばれる。送信結果が"success"でなければ一時保存する
				if(result != null && result.equals("success")){
					
				} else {
					// A null result, which is any failure in buttonLinkAccessUpdate, or any body
					// other than exactly "success" lands here, so the access is kept locally.
					SqliteData sq = SqliteData.getInstance(InputActivity.this,getResources().getAssets());
					sq.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH))+1, cal.get(Calendar.DAY_OF_MONTH));
				}
			}
		};
		
		// バックグラウンドで送信
		task.execute();
		
		return false;
	}
	
	/**
	 * Builds a GET URL from R.string.serverUrl plus the UTF-8 URL-encoded appName, buttonName and
	 * accessDate, sends it with a ClientName header and returns the body as text. A status other
	 * than 200 is turned into an exception, and every exception, network failures included, yields
	 * null. The call blocks, so it must run off the main thread, as buttonLinkClick arranges.
	 */
	public String buttonLinkAccessUpdate(String buttonName,String cliDate){
		String result = "";
		HttpResponse response = null;

		String url = "";
		
		url=("https://" + getText(R.string.serverUrl)+
				"/mapp/buttonLinkAccessUpdate.htm?");
		
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appName","myojiMarriage"));
			params.add(new BasicNameValuePair("buttonName",buttonName));
			params.add(new BasicNameValuePair("accessDate",cliDate));

			String paramString = URLEncodedUtils.format(params, "UTF-8");
			url += paramString;
			HttpGet get = new HttpGet(url);

			get.setHeader("ClientName", "myojiMarriage");  //<-Custom header
			HttpClient c = HttpClients.createDefault();

			response = c.execute(get);

			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				throw new Exception("");
			}
			
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "UTF-8");
			
		}catch(Exception e){
			result=null;
		}

		return result;
	}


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
        // Clearing isTapped here re-enables submit when the user returns, for example from
        // ResultActivity.
        isTapped = false;
	}


	/**
	 * Unlike the help screen, this uses a fixed ratio: the width in dp, and a height of 100/320 of
	 * it by integer division. For example, 1080 px at density 3.0 gives 360 by 112 (36000 / 320 =
	 * 112.5, cut to 112).
	 */
	public AdSize getAdSize() {

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return new AdSize(adWidth, 100 * adWidth / 320);
	}

}
