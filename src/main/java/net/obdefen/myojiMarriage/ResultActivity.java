/*
 * Shows a surname-based compatibility reading for two people on a chosen date, as a rhythm chart,
 * a daily result dialog and links to sibling apps. onCreate takes the surnames, sexes and date
 * from intent extras, a view URI or saved state. calcChemistry turns them into weekly and daily
 * score lists and picks the marked weeks and days. After 3 seconds the inner DrawingView draws
 * those lists and icons, and taps on an icon open a LoveOneYearDialogListener menu. Two toggle
 * buttons change the shared oneYear and loveFixBackKind fields and redraw; buttonTapped and the
 * spinner keep the toggles from overlapping.
 */
package net.obdefen.myojiMarriage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Runnable is implemented for run(), which oneYearMonthListener starts on a new thread so that
 * handler clears the spinner and the tap lock 4.5 seconds later.
 */
public class ResultActivity extends Activity implements Runnable {
	/**
	 * Last captured chart bitmap; each saveImage call replaces it.
	 */
	Bitmap bmp;
	/**
	 * Where the last chart was saved: a file path below API 29, a MediaStore content URI string
	 * from API 29, or a bare private file name. The share item reads it right after saveImage
	 * returns true.
	 */
	String imgFileName;
	/**
	 * Y position of the last ACTION_DOWN on the app-list WebView; later move, up and cancel events
	 * are pinned to it.
	 */
	float m_downY;
	/**
	 * Music player, replaced on each toggle tap, released by its completion listener after playing
	 * and in onDestroy.
	 */
	MediaPlayer mp;
	/**
	 * Spinner shared by the first diagnosis and both toggle buttons; each toggle builds a new one,
	 * and handler and the delayed runnables dismiss whichever instance is current.
	 */
	private ProgressDialog progressDialog;
	private AdView adView;
	
	/**
	 * Diagnosis input, set once in onCreate from extras, a view URI or saved state, then read by
	 * calcChemistry, the labels, the dialogs and the links to other apps.
	 */
	String ownMyoji, othersMyoji;
	/**
	 * A sex of 0 shows as male and any other value as female; calcChemistry adds sex × 31 to each
	 * rhythm. othersKind stays 1, which makes both blend weights equal (1 + 1 and 3 − 1, both 2).
	 */
	int ownSex, othersSex, othersKind = 1;
	/**
	 * Defaults to now, but every onCreate path that reaches calcChemistry replaces it with the
	 * diagnosis day first.
	 */
	Calendar date = Calendar.getInstance();
	
	ArrayList<Integer> ownHour, othersHour, chemistryHour;
	
	// 期間。0は1年間。1は1ヶ月間
	int oneYear = 0;
	
	// 運命の赤い糸リズムデータ
	ArrayList<Integer> ownOneYear = new ArrayList<Integer>(), ownMonth = new ArrayList<Integer>();
	/**
	 * Each person has 53 weekly scores (one-year view) and 34 daily scores (one-month view), each
	 * 0..99. Own and others lists of a view are combined index by index, so they must keep the
	 * same length.
	 */
	ArrayList<Integer> othersOneYear = new ArrayList<Integer>(), othersMonth = new ArrayList<Integer>();
	/**
	 * Blended pair scores, one per index of the matching own and others lists; drawSpline and the
	 * markers read them.
	 */
	ArrayList<Integer> chemistryOneYear = new ArrayList<Integer>(), chemistryMonth = new ArrayList<Integer>();
	/**
	 * Indices into chemistryMonth, where index i is the day date + (i − 3);
	 * LoveOneYearDialogListener subtracts that 3 to get the calendar day.
	 */
	int chemistryProposeMonth, chemistryEngagementMonth, chemistryWeddingPartyMonth,
	chemistryMarriageRegistrationMonth;
	/**
	 * Indices into chemistryOneYear, where index i is the week that starts on the Sunday of date's
	 * week plus i × 7 days.
	 */
	int chemistryProposeOneYear, chemistryEngagementOneYear, chemistryWeddingPartyOneYear,
	chemistryMarriageRegistrationOneYear;
	
	// 愛の修復カウンセリング
	int loveFixBackKind = 0;	// 0：通常、2：グラフに仲直りの時期を表示
	
	/**
	 * Set by the one-year registration, wedding and engagement taps to 2, 1 and 0 respectively.
	 */
	int mailTelMeetingKind = 0;
	String alertTag = "0";
	
	/**
	 * Reconciliation marks: the week whose score is nearest 60 and the allowed day whose score is
	 * nearest 52.
	 */
	int chemistryFixMonth, chemistryFixOneYear;
	
	/**
	 * Index 0..9 into each ten-message array of the result dialog; onSaveInstanceState keeps it so
	 * a rebuilt screen shows the same message.
	 */
	int rand;
	
	/**
	 * Chart view. It stays null until the 3-second delay in onCreate adds it, and saveImage and
	 * both toggles use it.
	 */
	View drawingView;
	/**
	 * Tap lock for the two toggle buttons: set when one starts, cleared by its delayed UI runnable
	 * or by handler.
	 */
	boolean buttonTapped = false;
	
	// プログレスダイアログのハンドラー
	private Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs there. It
		// dismisses the spinner only while it is still showing and the activity is alive, then
		// reopens the toggles.
		public void handleMessage(Message msg) {
			if( progressDialog != null && progressDialog.isShowing() && !isDestroyed() ) {
				progressDialog.dismiss();
			}
			
			// ボタンタップ可能に変更
			buttonTapped = false;
		}
	};
	
	/**
	 * Request code passed with the storage permission requests from the share item.
	 */
	static final int REQUEST_CODE = 1;
	
	/**
	 * Return values of sdcardWriteReady that choose the branch in saveImage.
	 */
	private static final int SAVE_TO_SD = 0;
	private static final int SAVE_TO_LOCAL = 1;
	
	/**
	 * Builds the whole screen: app-list WebView, input, diagnosis, labels, delayed chart and
	 * result dialog, button listeners and banner ad. The input must be set before calcChemistry
	 * and the labels run, since both read the surnames and date.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		
	    // A local HTML list shown in a WebView whose links open in outside apps rather than
	    // loading in place.
	    WebView webView = (WebView) findViewById(R.id.appsWebView);
	    webView.loadUrl("file:///android_asset/apps.html");
	    
	    // 背景色を透過色に変更
	    webView.setBackgroundColor(Color.TRANSPARENT);
	    // リンクをクリックした場合は外部のアプリで開く
	    webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(final WebView webview,
	                final String url) {
	            // A null URL is swallowed; returning true stops the WebView from loading anything
	            // itself.
	            if (url == null) {
	                return true;
	            }
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	    // NEW_TASK and CLEAR_TOP start the viewer as its own task instead of stacking it
	    	    // inside this screen's task.
	    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	    startActivity(intent);
	            return true;
	        }
	    });
		// スクロールバーを表示しない
		webView.setVerticalScrollBarEnabled(false);
		// WebView上タッチでの縦方向の移動を防ぐ
		webView.setOnTouchListener(new View.OnTouchListener() {
			// Pinning each later event's Y to the down position leaves the WebView only horizontal
			// motion, so vertical drags go to the outer scroll view. Returning false lets the
			// WebView still handle the altered event.
			public boolean onTouch(View view, MotionEvent event) {
				 switch(event.getAction()) {
					 case MotionEvent.ACTION_DOWN:
						 // ダウン時の位置を保存
						 m_downY = event.getY();
						 break;
					 case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_CANCEL:
						// 元に戻す
						event.setLocation( event.getX(), m_downY);
						break;
				 }
				 return false;
			 }
		});
		
		// 音楽の音量で調整
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Input is read, the diagnosis computed and the music started only on a fresh start; a
		// non-empty saved state skips this whole block, and the else branch below takes the input
		// and rand back from it (onSaveInstanceState) and computes the diagnosis again.
		if(savedInstanceState == null || savedInstanceState.isEmpty()) {
			// Extras from the input screen count only if they carry othersMyoji or date; ownMyoji
			// is read as well but is not checked.
			Bundle extras = getIntent().getExtras();
			if(extras != null && (extras.get("othersMyoji") != null || extras.get("date") != null)) {
				ownMyoji = getIntent().getExtras().getString("ownMyoji");
				ownSex = getIntent().getExtras().getInt("ownSex");
				othersMyoji = getIntent().getExtras().getString("othersMyoji");
				othersSex = getIntent().getExtras().getInt("othersSex");
				// The date extra must hold a Calendar; any other Serializable fails this cast.
				date = (Calendar) getIntent().getExtras().get("date");
			} else if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				// A view URI carries the same input as query parameters; without a URI the input
				// screen opens instead.
				Uri uri = getIntent().getData();
				if(uri == null) {
					Intent intent = new Intent(this, InputActivity.class);
					startActivity(intent);
					return;
				}
				ownMyoji = uri.getQueryParameter("ownMyoji");
				// Integer.parseInt throws NumberFormatException when a sex, year, month or day
				// parameter is missing or not a number, which ends onCreate.
				ownSex = Integer.parseInt(uri.getQueryParameter("ownSex"));
				othersMyoji = uri.getQueryParameter("othersMyoji");
				othersSex = Integer.parseInt(uri.getQueryParameter("othersSex"));
				int year = Integer.parseInt(uri.getQueryParameter("year"));
				int month = Integer.parseInt(uri.getQueryParameter("month"));
				int day = Integer.parseInt(uri.getQueryParameter("day"));
				// The URI month is 1-based but GregorianCalendar is 0-based, so month=3 becomes
				// March (index 2).
				date = new GregorianCalendar(year, month - 1, day);
			} else {
				// INPUT画面に
				Intent intent = new Intent(this, InputActivity.class);
				// With neither usable extras nor a view intent, control passes to the input screen
				// and returns before any input field is read.
				startActivity(intent);
				return;
			}
			
			// プログレスバー
			progressDialog = new ProgressDialog( this, R.style.dialog_bg );
			progressDialog.setTitle( "" );
			progressDialog.setMessage( "診断中…" );
			progressDialog.setIndeterminate( false );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			progressDialog.setCanceledOnTouchOutside( false );
			progressDialog.setCancelable( false );
			progressDialog.show();
			
			// Math.random() is below 1, so this is 0..9: one index for each ten-entry message
			// array.
			rand=(int)(Math.random()*10);
			
			// Must run after the input is set, because it fills every score list and marked index
			// that the dialog and chart read.
			calcChemistry();
			
			// Fresh start only; a restored screen does not replay the music.
			mp=MediaPlayer.create(this, R.raw.wagner_bridal_chorus);
			
			try{
				AudioManager audioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
				int ringerMode = audioMgr.getRingerMode();
				// Plays only in normal ringer mode; silent and vibrate skip playback but keep the
				// player for onDestroy to release.
				if( ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE ){
					mp.start();
					
					// 終了時、releaseする
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							// Released as soon as playback ends; onDestroy and the toggles release
							// mp again regardless.
							mp.release();
					}
					});
				}
			}catch(Exception e){
				// Any failure here, including a null player from a failed MediaPlayer.create, is
				// logged and the screen carries on without music.
				e.printStackTrace();
			}
		} else {
			// 再生成時は保存した入力で同じ診断を計算しなおす
			ownMyoji = savedInstanceState.getString("ownMyoji");
			ownSex = savedInstanceState.getInt("ownSex");
			othersMyoji = savedInstanceState.getString("othersMyoji");
			othersSex = savedInstanceState.getInt("othersSex");
			date = (Calendar) savedInstanceState.getSerializable("date");
			// rand is restored rather than drawn again, so the dialog text matches what was shown
			// before.
			rand = savedInstanceState.getInt("rand");
			// Scores are not saved; calcChemistry has no randomness, so the same input and date
			// rebuild identical lists.
			calcChemistry();
		}
		
		Button button = (Button) findViewById(R.id.myojiChemistryButton);
		// Buttons are labelled with the surnames read above, so these lines must come after the
		// input is set.
		button.setText( ownMyoji + "さんと" + othersMyoji + "さんの恋愛運は?");
		Button button3 = (Button) findViewById(R.id.ownOmikujiButton);
		button3.setText( ownMyoji + "さんの運勢は?");
		Button button4 = (Button) findViewById(R.id.othersOmikujiButton);
		button4.setText( othersMyoji + "さんの運勢は?");
		Button button6 = (Button) findViewById(R.id.ownButton);
		button6.setText( ownMyoji + "さん名字情報");
		Button button7 = (Button) findViewById(R.id.othersButton);
		button7.setText( othersMyoji + "さん名字情報");
		
		
		// When the R.string.amazon flag is "1", the four buttons that open sibling apps are
		// hidden.
		if(getText(R.string.amazon).toString().equals("1")) {
			button3.setVisibility(View.GONE);
			button4.setVisibility(View.GONE);
			button6.setVisibility(View.GONE);
			button7.setVisibility(View.GONE);
		}
			
		
        String ownSexText;
        // Only 0 shows as male; every other value shows as female.
        if(ownSex == 0) {
        	ownSexText = "男性";
        } else {
        	ownSexText = "女性";
        }
        
        String othersSexText;
        if(othersSex == 0) {
        	othersSexText = "男性";
        } else {
        	othersSexText = "女性";
        }
        
        TextView textView=(TextView)findViewById(R.id.titleTextView);
        // Calendar months are 0-based, hence the + 1: 5 March reads 3月5日.
        String title = date.get(Calendar.MONTH) + 1 + "月" + date.get(Calendar.DAY_OF_MONTH) + "日 ";
        title = title + ownMyoji + "さん(" + ownSexText + ")と";
        title = title + othersMyoji + "さん(" + othersSexText + ")の診断結果は…";
        textView.setText(title);
		
		// The 3-second wait runs off the UI thread so the spinner keeps animating, then the chart
		// and result dialog are posted back to the UI thread.
		Runnable r = new Runnable() {
	        public void run() {
	            // 3秒待機
	            try{
	                Thread.sleep(3000);
	            }catch(InterruptedException e){}
	            
	            // UIスレッド
	            runOnUiThread(new Runnable() {
	                public void run() {
	                	// 3秒の間に閉じた画面には何も出さない
	                	if(isFinishing() || isDestroyed()) return;
	        			// The chart is added here in code, not in the layout, so drawingView stays
	        			// null for the first 3 seconds.
	        			LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
	        			drawingView = new DrawingView(ResultActivity.this);
	        			layout.addView(drawingView);
	        			drawingView.refreshDrawableState();
	        			drawingView.setBackgroundColor( Color.WHITE );
	        			drawingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        				
	                    // Dismisses the first spinner; handler is not involved on this path.
	                    if( progressDialog != null ) progressDialog.dismiss();
	                    
	                  final Dialog resultDialog = new Dialog(ResultActivity.this);
	      			resultDialog.setContentView(R.layout.result_dialog);
	      			
	      	        // This local title shadows the activity's title and goes into the dialog's own
	      	        // title view below; setTitle gets only the date.
	      	        String title = ownMyoji + "さんと" + othersMyoji + "さんの診断結果は…";
	      	        resultDialog.setTitle("" + (date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日 ");
	      	        
	      			// pointTextView is looked up in the activity layout, not in the dialog, so the
	      			// short line and heart icon appear on the main screen.
	      			TextView pointTextView = (TextView)findViewById(R.id.pointTextView);
	      	        
	      	      int imageId;
	      	        String text = "";
	      	        // Index 3 of chemistryMonth is the diagnosis day itself, since the month list
	      	        // starts three days before date. Bands: above 80 heart5, above 50 heart4,
	      	        // above 30 heart3, above 10 heart2, otherwise heart1. For example, 47 falls in
	      	        // the above-30 band, and rand 2 picks that band's third message and point
	      	        // line.
	      	        if(chemistryMonth.get(3) > 80) {
	  		        	imageId = R.drawable.heart5;
	      	        	pointTextView.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
	      	        	// messages and pointLines are paired by index, and each band holds exactly
	      	        	// ten of each, so every rand from 0 to 9 is in range.
	      	        	final String[] messages = {
	      	        			"いいことがいっぱい起こりそう",
	      	        			"一緒にいるだけで幸せな気分に",
	    		        		"気の合うパートナーになれる日",
	    		        		"言葉にしなくてもわかり合える",
	    		        		"相性最高の日",
	    		        		"刺激的なことがありそう",
	    		        		"幸せが訪れる日",
	    		        		"感覚でわかり合えそうな予感",
	    		        		"自然と親密度が高まる",
	    		        		"理想通りに事が運ぶ"
	      	        	};
	      	        	final String[] pointLines = {
      	        			"ラッキーな1日",
	  		        		"ハッピーな1日",
	  		        		"気の合うパートナー",
	  		        		"すべてわかり合える日",
	  		        		"相性最高!!",
	  		        		"刺激的な日",
	  		        		"幸せな日",
	  		        		"感覚でわかり合える",
	  		        		"親密度が高まる日",
	  		        		"理想通りになる日"
	      	           };
	      	        	// The same rand picks both strings, so the dialog message and the short
	      	        	// line on screen belong together.
	      	        	text = messages[rand];
	      	        	pointTextView.setText(pointLines[rand]);
	      	        } else if(chemistryMonth.get(3) > 50) {
	      	        	// Bands are tested from the top down, so a score of exactly 80 lands here,
	      	        	// not in the top band.
	      	        	imageId = R.drawable.heart4;
	      	        	pointTextView.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
	      	        	final String[] messages = {
	      	        			"ラッキーなふたり!!息ピッタリのパートナー",
	      	        			"波長がぴったりのふたり",
	  		        			"積極的になれる日",
	  		        			"不思議な力で引き合いそう",
	  		        			"お互いに素直になれる予感",
	  		        			"信頼関係が生まれる日",
	  		        			"思い通りになる日",
	  		        			"楽しい時間が過ごせそう",
	  		        			"気持ちが通じる",
	  		        			"相手の気持ちがよくわかる日"
	  		        	};
	  		        	final String[] pointLines = {
      	        			"ふたりの息ピッタリ",
	  		        		"波長がぴったり",
	  		        		"積極的になれる日",
	  		        		"不思議な力で引き合う日",
	  		        		"素直になれる日",
	  		        		"信頼しあえる日",
	  		        		"思い通りになる日",
	  		        		"楽しい時間",
	  		        		"気持ちが通じる日",
	  		        		"相手の気持ちがわかる日"
	  		           };
	      	        	text = messages[rand];
	      	        	pointTextView.setText(pointLines[rand]);
	      	        } else if(chemistryMonth.get(3) > 30) {
	      	        	imageId = R.drawable.heart3;
	      	        	pointTextView.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
	      	        	final String[] messages = {
	      	        			"二人の距離がさらに縮まる",
	      	        			"会話がはずみそう",
	  		        			"直感に従ってみて",
	  		        			"お互い気分よく過ごせそう",
	  		        			"気持ちがうまく伝わる日",
	  		        			"互いに高め合える日",
	  		        			"気持ちが高まりそう",
	  		        			"テンションが上がりそう",
	  		        			"笑顔になれる日",
	  		        			"自信が持てそうな日"
	  		        	};
	  		        	final String[] pointLines = {
      	        			"距離がさらに縮まる日",
	  		        		"会話がはずむ日",
	  		        		"直感がさえる日",
	  		        		"気持ちのいい日",
	  		        		"気持ちが伝わる日",
	  		        		"高め合える日",
	  		        		"気持ちが高まる日",
	  		        		"テンションが上がる日",
	  		        		"笑顔になれる日",
	  		        		"自信が持てそう"
	  		           };
	      	        	text = messages[rand];
	      	        	pointTextView.setText(pointLines[rand]);
	      	        } else if(chemistryMonth.get(3) > 10) {
	      	        	imageId = R.drawable.heart2;
	      	        	pointTextView.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
	      	        	final String[] messages = {
	      	        			"タイミングには気をつけて",
	      	        			"会話を大切にして",
	  		        			"心にゆとりをもって",
	  		        			"落ち着いて考えて",
	  		        			"相手を信じてあげましょう",
	  		        			"すれ違いが多くなりそう",
	  		        			"寂しい思いをするかも",
	  		        			"イライラに注意して",
	  		        			"相手を振り回してしまいそう",
	  		        			"心の余裕を持ちましょう"
	  		        	};
	  		        	final String[] pointLines = {
      	        			"タイミングに注意",
	  		        		"会話を大切に",
	  		        		"心にゆとりを",
	  		        		"落ち着いて",
	  		        		"相手を信じて",
	  		        		"すれ違いに注意",
	  		        		"寂しいことも",
	  		        		"イライラに注意",
	  		        		"相手を振り回さないで",
	  		        		"心の余裕を持とう"
	  		           };
	      	   	        text = messages[rand];
	      	        	pointTextView.setText(pointLines[rand]);
	      	        } else {
	      	        	// Scores of 10 or below, including 0, end up in this band.
	      	        	imageId = R.drawable.heart1;
	      	        	pointTextView.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
	      	        	final String[] messages = {
	      	        			"気持ちを抑えることも必要かも",
	      	        			"ウワサに惑わされないで",
	  		        			"相手を信じてみて",
	  		        			"警戒心が強くなりそう",
	  		        			"素直になってみて",
	  		        			"意地の張り合いになりそう",
	  		        			"発言に気をつけて",
	  		        			"悲観的になってしまいそう",
	  		        			"冷静になりましょう",
	  		        			"自分を見つめなおして"
	  		        	};
	  		        	final String[] pointLines = {
      	        			"忍耐の日",
	  		        		"ウワサに注意",
	  		        		"相手を信じる",
	  		        		"警戒しすぎに注意",
	  		        		"素直になって",
	  		        		"意地の張り合いに注意",
	  		        		"発言に注意",
	  		        		"悲観的な気持ちに注意",
	  		        		"冷静になって",
	  		        		"見つめなおす日"
	  		           };
	      	        	text = messages[rand];
	      	        	pointTextView.setText(pointLines[rand]);
	      	        }

					// Custom Title
					((TextView)resultDialog.findViewById(R.id.titleTextView)).setText(title);
					
					((TextView)resultDialog.findViewById(R.id.messageTextView)).setText(text);
					((ImageView)resultDialog.findViewById(R.id.imageView)).setImageResource(imageId);
					
					// The OK button closes the dialog and, on the store build, runs the use count
					// and the review prompt timing.
					View okButton = resultDialog.findViewById(R.id.okButton);
					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							String amazon = getText(R.string.amazon).toString();
							resultDialog.dismiss();
							// Google Playのみ処理
							if(amazon.equals("0")) {
								// 回数を数えて、レビューを依頼
								SharedPreferences prefs = getSharedPreferences(
								        getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								// SEARCH_COUNT starts at 0 when it is absent and grows by one on
								// each OK tap.
								int searchCount = prefs.getInt("SEARCH_COUNT", 0); // ないときは0
								searchCount++;
								
								long currentTime = System.currentTimeMillis();
								
								// A stored time of 0 means no prompt has been recorded; only the
								// time is saved then, so the first prompt comes 14 days after the
								// first OK tap at the earliest.
								if(prefs.getLong("evalDialogTime", 0) == 0) {
									// 初回はフラグを保存
									editor.putLong("evalDialogTime", currentTime);
									editor.commit();
								} else if(prefs.getLong("evalDialogTime", 0) + 1000 * 60 * 60 * 24 * 14 < currentTime) {
									// 2週間レビューダイアログを出していない
									// レビューダイアログを起動
									ReviewManager manager = ReviewManagerFactory.create(ResultActivity.this);
								    Task<ReviewInfo> request = manager.requestReviewFlow();
								    // The review flow launches only if the request succeeds; the
								    // stored time is reset below either way.
								    request.addOnCompleteListener(task -> {
								        if (task.isSuccessful()) {
								            // We got the ReviewInfo object
								            ReviewInfo reviewInfo = task.getResult();
								            
								            Task<Void> flow = manager.launchReviewFlow(ResultActivity.this, reviewInfo);
								            flow.addOnCompleteListener(t -> {
								                // The flow has finished. The API does not indicate whether the user
								                // reviewed or not, or even whether the review dialog was shown. Thus, no
								                // matter the result, we continue our app flow.
								            });
								        }
								    });
									
									// 2週間レビューダイアログを出したフラグを保存
									editor.putLong("evalDialogTime", currentTime);
									editor.commit();
								}
								
								// 回数を保存
								editor.putInt("SEARCH_COUNT", searchCount);
								// commit writes synchronously on the UI thread; the count and the
								// time are each committed on their own.
								editor.commit();
							}
						}
					});
	      			
	      			resultDialog.show();
	                
	                }
	            });
	        };
	    };
	    
	    // スレッド開始
	    new Thread(r).start();
	    
	    // 一年、一ヶ月相性
	    Button oneDayMonthButton = (Button)findViewById(R.id.oneDayMonthButton);
		// oneYearMonthListener switches between the 53-week and 34-day views, and fixListener
		// turns on the reconciliation mark.
		oneDayMonthButton.setOnClickListener( oneYearMonthListener );
		
		// 仲直りカウンセリング
	    Button fixButton = (Button)findViewById(R.id.fixButton);
		fixButton.setOnClickListener( fixListener );
		
		// 名字相性
		Button myojiChemistryButton = (Button)findViewById(R.id.myojiChemistryButton);
		// These open sibling apps when they are installed and otherwise offer their store pages.
		myojiChemistryButton.setOnClickListener( myojiChemistryListener );
		
		// 自分の運勢
		Button ownOmikujiButton = (Button)findViewById(R.id.ownOmikujiButton);
		ownOmikujiButton.setOnClickListener( ownOmikujiListener );
		
		// 相手の運勢
		Button othersOmikujiButton = (Button)findViewById(R.id.othersOmikujiButton);
		othersOmikujiButton.setOnClickListener( othersOmikujiListener );
		
		// 自分
		Button ownButton = (Button)findViewById(R.id.ownButton);
		ownButton.setOnClickListener( ownListener );
		
		// 相手
		Button othersButton = (Button)findViewById(R.id.othersButton);
		othersButton.setOnClickListener( othersListener );
		
		// 神社仏閣アプリ
		Button jinjaBukkakuButton = (Button)findViewById(R.id.jinjaBukkakuButton);
		jinjaBukkakuButton.setOnClickListener( jinjaBukkakuListener );
		
		// 名前アンドロイド
		Button namaeAndroidButton = (Button)findViewById(R.id.namaeAndroidButton);
		namaeAndroidButton.setOnClickListener( namaeListener );
		
		// 名前おみくじ
		Button namaeOmikujiButton = (Button)findViewById(R.id.namaeOmikujiButton);
		namaeOmikujiButton.setOnClickListener( namaeOmikujiListener );
		
		//占いの意味
	    Button rokuyouButton = (Button) findViewById(R.id.rokuyouButton);
	    rokuyouButton.setOnClickListener(rokuyouListener);
	    
	    //名字お守り
	    Button omamoriButton = (Button) findViewById(R.id.omamoriButton);
	    omamoriButton.setOnClickListener(omamoriListener);
	    //レビュー
		ImageButton reviewButton = (ImageButton)findViewById(R.id.reviewButton);
		reviewButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				// Opens this app's own store page.
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiMarriage");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} );
		
		// The AdView from the layout only marks the slot: it is removed and replaced by one built
		// in code so its size can follow the screen width.
		adView = findViewById( R.id.adView );
		
		AdRequest adRequest;
		adRequest = new AdRequest.Builder().build();
		
		// 表示する広告の大きさを調整
		ViewGroup parent = (ViewGroup)adView.getParent();
		parent.removeView( adView );
		adView = new AdView( this );
		
		// The unit id and the size are both set before loadAd, as AdView needs them before it
		// loads.
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		// 画面幅に合わせたサイズを取得
		AdSize adSize = this.getAdSize();
		adView.setAdSize( adSize );
		// The new banner goes back into the same parent the layout's AdView was removed from.
		parent.addView( adView );
		
		adView.loadAd(adRequest);
	}
	
	// 再生成に備えて入力を保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the input and rand are saved; scores and view mode are rebuilt, so a recreated
		// screen starts in the one-year view without the reconciliation mark.
		super.onSaveInstanceState(outState);
		outState.putString("ownMyoji", ownMyoji);
		outState.putInt("ownSex", ownSex);
		outState.putString("othersMyoji", othersMyoji);
		outState.putInt("othersSex", othersSex);
		// Calendar is Serializable, which lets it travel in the Bundle and come back through
		// getSerializable in onCreate.
		outState.putSerializable("date", date);
		outState.putInt("rand", rand);
	}
	
	//Activityが開始されたら呼ばれる
	@Override
	public void onStart() {
		super.onStart();
	}
	//Activityが停止したら呼ばれる
	@Override
	public void onStop() {
		super.onStop();
	}
	
	// 一定時間後にダイアログを閉じる
	public void run() {
		// Runs on a thread started by oneYearMonthListener; after 4.5 seconds it only posts to
		// handler, which does the UI work on the main thread.
		try{
			// 4.5秒待機
			Thread.sleep(4500);
		}catch(Exception e){
			e.printStackTrace();
		}
		// ハンドラーに通知
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Fills all six score lists and the marked indices from the surnames, sexes and date. Each
	 * surname gives a base from up to four character codes, and each sampled day turns base, year,
	 * month, day and sex into a rhythm. The two rhythms are then blended into the chemistry list.
	 * Every list is replaced, so the method can run again on a restored screen.
	 */
	private void calcChemistry() {
		// 基準値
		int base = 0;
		
		// 名前の文字もとに相性を算出
		if(ownMyoji.length() > 0) {
			// Example: two characters with codes 100 and 200 give 100 % 37 = 26, then 200 % 51 =
			// 47, then, with no third character, 200 % 5 = 0, so base = 73.
			base += ownMyoji.charAt(0) % 37;
		}
		// The name must not be empty: at length 0 this else branch still reads charAt(0) and
		// throws. A one-character name adds its only code twice, modulo 37 and modulo 31.
		if(ownMyoji.length() > 1) {
			base += ownMyoji.charAt(1) % 51;
		} else {
			base += ownMyoji.charAt(0) % 31;
		}
		if(ownMyoji.length() > 2) {
			base += ownMyoji.charAt(2) % 7;
		} else if(ownMyoji.length() > 1) {
			base += ownMyoji.charAt(1) % 5;
		}
		if(ownMyoji.length() > 3) {
			base += ownMyoji.charAt(3) % 5;
		}
		
		// One-year list: 53 weekly samples that start on the Sunday of date's week.
		ownOneYear = new ArrayList<Integer>();
		Calendar iterator = (Calendar) date.clone();
		// DAY_OF_WEEK is 1 for Sunday, so a Wednesday (4) steps back 3 days and a Sunday stays
		// where it is.
		iterator.add(Calendar.DAY_OF_MONTH, -iterator.get(Calendar.DAY_OF_WEEK) + 1);
		for(int i = 0; i < 53; i++) {
			int y = iterator.get(Calendar.YEAR);
			int m = iterator.get(Calendar.MONTH) + 1;
			int d = iterator.get(Calendar.DAY_OF_MONTH);
			
			// Worked example with base 73, 1 January 2024 and sex 0: 73·2024·17 = 2,511,784, minus
			// 73 % 31 = 11, minus 73·67 = 4,891, plus 73 % 137 = 73, gives 2,506,955, and % 100
			// turns that into 55. * and % bind before + and −, so base * m % 31 is (base·m) % 31.
			int rhythm = base * y * 17 - base * m % 31 - base * d * 67 + base * d % 137 + ownSex * 31;
			
			// 0～100に
			rhythm = rhythm % 100;
			// For years above 122 the year term (17·y·base) outweighs the day term (at most
			// 2,077·base), so rhythm is positive and % 100 gives 0..99. A base of 0 leaves just
			// sex × 31.
			ownOneYear.add(rhythm);
			
			// 1週間進める
			iterator.add(Calendar.DAY_OF_MONTH, 7);
		}
		
		ownMonth = new ArrayList<Integer>();
		// One-month list: 34 daily samples from three days before date, so index 3 is date itself.
		// It uses the same formula as the weekly list, so a day gets the same score in both.
		iterator = (Calendar) date.clone();
		iterator.add(Calendar.DAY_OF_MONTH, -3);
		for(int i = 0; i < 34; i++) {
			int y = iterator.get(Calendar.YEAR);
			int m = iterator.get(Calendar.MONTH) + 1;
			int d = iterator.get(Calendar.DAY_OF_MONTH);
			
			int rhythm = base * y * 17 - base * m % 31 - base * d * 67 + base * d % 137 + ownSex * 31;
			
			// 0～100に
			rhythm = rhythm % 100;
			ownMonth.add(rhythm);
			
			// 1日進める
			iterator.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// base is reset here and rebuilt from the partner's surname by the same rules.
		base = 0;
		
		// 名前の文字もとに相性を算出
		if(othersMyoji.length() > 0) {
			base += othersMyoji.charAt(0) % 37;
		}
		if(othersMyoji.length() > 1) {
			base += othersMyoji.charAt(1) % 51;
		} else {
			base += othersMyoji.charAt(0) % 31;
		}
		if(othersMyoji.length() > 2) {
			base += othersMyoji.charAt(2) % 7;
		} else if(othersMyoji.length() > 1) {
			base += othersMyoji.charAt(1) % 5;
		}
		if(othersMyoji.length() > 3) {
			base += othersMyoji.charAt(3) % 5;
		}
		
		// Same sampling as ownOneYear, so index i of both lists is the same week.
		othersOneYear = new ArrayList<Integer>();
		iterator = (Calendar) date.clone();
		iterator.add(Calendar.DAY_OF_MONTH, -iterator.get(Calendar.DAY_OF_WEEK) + 1);
		for(int i = 0; i < 53; i++) {
			int y = iterator.get(Calendar.YEAR);
			int m = iterator.get(Calendar.MONTH) + 1;
			int d = iterator.get(Calendar.DAY_OF_MONTH);
			
			int rhythm = base * y * 17 - base * m % 31 - base * d * 67 + base * d % 137 + othersSex * 31;
			
			// 0～100に
			rhythm = rhythm % 100;
			othersOneYear.add(rhythm);
			
			// 1週間進める
			iterator.add(Calendar.DAY_OF_MONTH, 7);
		}
		
		othersMonth = new ArrayList<Integer>();
		iterator = (Calendar) date.clone();
		iterator.add(Calendar.DAY_OF_MONTH, -3);
		for(int i = 0; i < 34; i++) {
			int y = iterator.get(Calendar.YEAR);
			int m = iterator.get(Calendar.MONTH) + 1;
			int d = iterator.get(Calendar.DAY_OF_MONTH);
			
			int rhythm = base * y * 17 - base * m % 31 - base * d * 67 + base * d % 137 + othersSex * 31;
			
			// 0～100に
			rhythm = rhythm % 100;
			othersMonth.add(rhythm);
			
			// 1日進める
			iterator.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Scores are blended index by index. With othersKind 1 both weights are 2: if own + others
		// ≥ 50 the result is their average, otherwise a third of their sum. Example: 55 and 40 sum
		// to 95, giving (110 + 80) / 4 = 47; 20 and 10 sum to 30, giving (40 + 20) / 6 = 10.
		// Results stay within 0..99.
		chemistryOneYear = new ArrayList<Integer>();
		
		for(int i = 0; i < ownOneYear.size(); i++) {
			int ownRhythm = ownOneYear.get(i);
			int othersRhythm = othersOneYear.get(i);
			
			int chemistry;
			
			// 名前の文字から評価
			if(ownRhythm + othersRhythm >= 50) {
				chemistry = (ownRhythm * (1 + othersKind) + othersRhythm * (3 - othersKind)) / 4;
			} else {
				// The divisor 6 keeps weak pairs low: a sum of at most 49 never yields more than
				// 98 / 6 = 16.
				chemistry = (ownRhythm * (1 + othersKind) + othersRhythm * (3 - othersKind)) / 6;
			}
			chemistryOneYear.add(chemistry);
		}
		
		chemistryMonth = new ArrayList<Integer>();
		
		for(int i = 0; i < ownMonth.size(); i++) {
			int ownRhythm = ownMonth.get(i);
			int othersRhythm = othersMonth.get(i);
			
			int chemistry;
			
			// 名前の文字から評価
			if(ownRhythm + othersRhythm >= 50) {
				chemistry = (ownRhythm * (1 + othersKind) + othersRhythm * (3 - othersKind)) / 4;
			} else {
				chemistry = (ownRhythm * (1 + othersKind) + othersRhythm * (3 - othersKind)) / 6;
			}
			chemistryMonth.add(chemistry);
		}

		// 一年間の順位付け
		int top4[] = {0, 0, 0, 0};
		
		// The sorted copy gives the cut-off. The element at size − 4 is the fourth-highest score,
		// and every week scoring at least that much qualifies.
		ArrayList<Integer> chemistryOneYearSorted = (ArrayList<Integer>)chemistryOneYear.clone();
		Collections.sort(chemistryOneYearSorted);
		
		// Weeks are visited in time order, so qualifying weeks go to the propose, engagement,
		// wedding and registration fields in date order. A slot counts as taken once it holds a
		// nonzero index.
		for(int i = 0; i < chemistryOneYear.size(); i++) {
			// 上位4件に入るかどうか
			int value = chemistryOneYear.get(i);
			if(chemistryOneYearSorted.get(chemistryOneYearSorted.size() - 4) <= value)
			{
				if(top4[0] == 0) {
					top4[0] = i;
					// プロポーズ
					chemistryProposeOneYear = i;
				} else if(top4[1] == 0) {
					top4[1] = i;
					// 結納
					chemistryEngagementOneYear = i;
				} else if(top4[2] == 0) {
					top4[2] = i;
					// 結婚式
					chemistryWeddingPartyOneYear = i;
				} else if(top4[3] == 0) {
					top4[3] = i;
					// 婚姻届
					chemistryMarriageRegistrationOneYear = i;
				}
			}
		}
		
		// 一ヶ月間の順位付け（上位3日）
		int top3[] = {0, 0, 0};
		// Top three allowed days, with scores kept in top3 in ascending order so top3[2] is the
		// best. A new best moves the old best into the wedding slot and the old wedding into
		// engagement. Strict < keeps the earlier day on ties, and a score of 0 never gets in.
		for(int i = 0; i < chemistryMonth.size(); i++) {
			// 順位取得
			int value = chemistryMonth.get(i);
			
			// 仏滅と赤口は除く
			Calendar iterator2 = (Calendar) date.clone();
			iterator2.add(Calendar.DAY_OF_MONTH, i - 3);
			
			// QReki.RokuYo is given year, 1-based month and day. The code takes the second
			// space-separated token of its result as the day label and skips days labelled 仏滅 or
			// 赤口.
			String rokuyou = QReki.RokuYo(iterator2.get(Calendar.YEAR), iterator2.get(Calendar.MONTH) + 1, iterator2.get(Calendar.DAY_OF_MONTH));
			String rokuYouSp[] = rokuyou.split(" ");
			if(rokuYouSp[1].equals("仏滅") || rokuYouSp[1].equals("赤口")) {
				continue;
			}
			
			// Example: scores 40, 70 and 55 on indices 5, 6 and 7 end as registration 6 (70),
			// wedding 7 (55) and engagement 5 (40).
			if(top3[2] < value) {
				// 下位へ玉突きで繰り下げる
				chemistryEngagementMonth = chemistryWeddingPartyMonth;
				top3[0] = top3[1];
				chemistryWeddingPartyMonth = chemistryMarriageRegistrationMonth;
				top3[1] = top3[2];
				// 婚姻届
				chemistryMarriageRegistrationMonth = i;
				top3[2] = value;
			} else if(top3[1] < value) {
				// 下位へ玉突きで繰り下げる
				chemistryEngagementMonth = chemistryWeddingPartyMonth;
				top3[0] = top3[1];
				// 結婚式
				chemistryWeddingPartyMonth = i;
				top3[1] = value;
			} else if(top3[0] < value) {
				// 結納
				chemistryEngagementMonth = i;
				top3[0] = value;
			}
		}
		
		// 仲直りカウンセリング
		int minSub = 100;
		
		// Reconciliation week: the week whose score is nearest 60. Scores are 0..99, so every
		// distance is at most 60, below the starting 100, and the first week always sets a value.
		// Strict < keeps the earliest of equal distances, so 58 wins over a later 62.
		for(int i = 0; i < chemistryOneYear.size(); i++) {
			int testValue = 60;
			int value = chemistryOneYear.get(i);
			
			int sub = value - testValue;
			if(Math.abs(sub) < minSub) {
				chemistryFixOneYear = i;
				minSub = Math.abs(sub);
			}
		}
		
		// 一ヶ月間の順位付け（プロポーズ・仲直りカウンセリング用）
		minSub = 100;
		// Same scan over allowed days with two targets: propose takes the day nearest 60 and the
		// reconciliation mark the day nearest 52. Skipped days leave the earlier values in place.
		int fixSub = 100;
		for(int i = 0; i < chemistryMonth.size(); i++) {
			// 順位取得
			int value = chemistryMonth.get(i);
			
			// 仏滅と赤口は除く
			Calendar iterator2 = (Calendar) date.clone();
			iterator2.add(Calendar.DAY_OF_MONTH, i - 3);
			
			String rokuyou = QReki.RokuYo(iterator2.get(Calendar.YEAR), iterator2.get(Calendar.MONTH) + 1, iterator2.get(Calendar.DAY_OF_MONTH));
			String rokuYouSp[] = rokuyou.split(" ");
			if(rokuYouSp[1].equals("仏滅") || rokuYouSp[1].equals("赤口")) {
				continue;
			}
			
			int testValue = 60;
			if(Math.abs(value - testValue) < minSub) {
				chemistryProposeMonth = i;
				minSub = Math.abs(value - testValue);
			}
			
			testValue = 60 - 8;
			int sub = value - testValue;
			if(Math.abs(sub) < fixSub) {
				chemistryFixMonth = i;
				fixSub = Math.abs(sub);
			}
		}

	}
	/**
	 * Saves the chart as a JPEG and records its location in imgFileName for the share item. With
	 * external storage mounted it writes a file in a folder under the storage root below API 29,
	 * or a MediaStore image row from API 29; otherwise it writes a private app file. It returns
	 * false when writing fails; the MediaStore branch falls through to the final true.
	 */
	private boolean saveImage() {
		if( sdcardWriteReady() == SAVE_TO_SD ) {		//SDに保存
			
			if(Build.VERSION.SDK_INT < 29) {
				//ディレクトリを作成
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/myoji_seat/");
				if(!file.exists()) {
					file.mkdir();
				}
				// The file is named by the current time in milliseconds; the loop below takes a
				// new time until the name is free.
				String fileName = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
				File file2 = new File(fileName);
				while(file2.exists()) {
					// 同じ名前のファイルがある場合は、変更
					fileName = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
					file2 = new File(fileName);
				}
				try {
					// The drawing cache is switched on only for the capture, and the bitmap is
					// made from the cached rendering before it is switched off.
					drawingView.setDrawingCacheEnabled(true);
					bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
					drawingView.setDrawingCacheEnabled(false);
					OutputStream out = new FileOutputStream(fileName);
					// Quality 60 on this path and on the private path, 80 on the MediaStore path.
					bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
					out.flush();
					out.close();
					imgFileName = fileName;
					return true;
				}
				catch(Exception e) {
					return false;
				}
			} else {
				String name = System.currentTimeMillis() + ".jpg";
				ContentValues values = new ContentValues();
			    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				// IS_PENDING 1 hides the new row from other apps until its bytes are written; it
				// is cleared to 0 after the stream closes.
				values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
				ContentResolver resolver = getApplicationContext().getContentResolver();
				Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				Uri uri = resolver.insert(collection, values);
	
			    // try-with-resources closes the stream before the row is published; if writing
			    // fails, the row is deleted instead.
			    try (OutputStream out = getContentResolver().openOutputStream(uri)) {
			    	drawingView.setDrawingCacheEnabled(true);
					bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
					drawingView.setDrawingCacheEnabled(false);
			    	// On this path only, the chart background turns transparent after the capture;
			    	// on the other paths it stays white.
			    	drawingView.setBackgroundColor(Color.TRANSPARENT);
			    	bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			    	// Stored as a content URI string, which the share item parses back with
			    	// Uri.parse on API 29 and later.
			    	imgFileName = uri.toString();
			    } catch (IOException e) {
			        e.printStackTrace();
			        // 書けなかった画像は公開せずに消す
			        resolver.delete(uri, null, null);
			        return false;
			    }
			    values.clear();
			    values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
			    resolver.update(uri, values, null, null);
			}
		  
		}
		else if( sdcardWriteReady() == SAVE_TO_LOCAL ) {	//端末に保存.
			// Private app storage, used when external storage is not mounted; imgFileName gets
			// only the bare file name.
			String fileName = System.currentTimeMillis() + ".jpg";
			try {
				// Galleryに表示されず
				drawingView.setDrawingCacheEnabled(true);
				bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
				drawingView.setDrawingCacheEnabled(false);
				FileOutputStream output = openFileOutput(fileName, MODE_PRIVATE);
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, output);
				output.flush();
				output.close();
				imgFileName = fileName;
				return true;
			}
			catch(Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 書込みができるかどうか
	 * @return SAVE_TO_SD または SAVE_TO_LOCAL
	 */
	private int sdcardWriteReady() {
		boolean sdCardWritable;
		// Only MEDIA_MOUNTED counts as writable; read-only, removed and unmounted states all fall
		// back to SAVE_TO_LOCAL.
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state) ) {
			sdCardWritable = true;
		}
		else {
			sdCardWritable = false;
		}
		int returnValue;
		if( sdCardWritable ) {
			returnValue = SAVE_TO_SD;		//SDに保存
		}
		else returnValue = SAVE_TO_LOCAL;	//端末に保存
		return returnValue;
	}
	/**
	 * 名字アンドロイドがインストールされていない場合のConfirm
	 */
	private void confirmMarketMyojiAndroid() {
		// Offers the store page of a sibling app that is not installed: the positive button opens
		// the page and the negative one just closes the dialog. The other confirmMarket methods
		// follow this pattern with their own strings and package.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.myoji_android_not_installed);
		builder.setMessage(R.string.myoji_android_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	/**
	 * 名字おみくじがインストールされていない場合のConfirm
	 */
	private void confirmMarketMyojiOmikuji() {
		// Store dialog for the surname omikuji app; both omikuji buttons fall back to it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.myoji_omikuji_not_installed);
		builder.setMessage(R.string.myoji_omikuji_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiOmikuji");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	/**
	 * 名前おみくじがインストールされていない場合のConfirm
	 */
	private void confirmMarketNamaeOmikuji() {
		// Store dialog for the name omikuji app used by namaeOmikujiListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.namae_omikuji_not_installed);
		builder.setMessage(R.string.namae_omikuji_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeOmikuji");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	/**
	 * 名字座席表がインストールされていない場合のConfirm
	 */
	private void confirmMarketMyojiSeat() {
		// Store dialog for the seat app, reached from the second item of either surname list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.myoji_seat_not_installed);
		builder.setMessage(R.string.myoji_seat_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSeat");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	/**
	 * 名前アンドロイドがインストールされていない場合のConfirm
	 */
	private void confirmMarketNamaeAndroid() {
		// Store dialog for the name app used by namaeListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.namae_Android_not_installed);
		builder.setMessage(R.string.namae_Android_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeAndroid");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	/**
	 * 名字相性がインストールされていない場合のConfirm
	 */
	private void confirmMarketMyojiChemistry() {
		// Store dialog for the surname compatibility app used by myojiChemistryListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.myoji_chemistry_not_installed);
		builder.setMessage(R.string.myoji_chemistry_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiChemistry");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	
	/**
	 * Inflates main_menu; returning true makes the menu show.
	 */
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.main_menu, menu );
		return true;
	}
	/**
	 * Each known item opens its screen; every item, known or not, is reported as handled because
	 * the method always returns true.
	 */
	public boolean onOptionsItemSelected( MenuItem item ) {
		Intent intent;
		switch( item.getItemId() ) {

			case R.id.menu_preferences:
				// 設定画面に
				intent = new Intent(this, PreferenceActivity.class);
				startActivity(intent);
				
				break;
			case R.id.menu_howtouse:
				// 使い方に
				intent = new Intent(this, HowToUseActivity.class);
				startActivity(intent);
				
				break;
			case R.id.menu_info:
				// 案内画面に
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				
				break;
		}
		
		return true;
	}
	
	 /**
	  * Draws the chart for the current oneYear mode: axes and scale, month or day labels, a
	  * legend, three spline curves and the marker icons, and turns taps on the icons into action
	  * menus. All geometry is in units of a 320-wide screen multiplied by viewDensity.
	  */
	 public class DrawingView extends View {
	 	// 画面サイズによる調整
	 	float viewDensity = 0;
	 	
	 	/**
	 	 * The drawing cache is on from the start; saveImage switches it on and off again around
	 	 * each capture.
	 	 */
	 	public DrawingView( Context context ) {
	 		super( context );
	 		setDrawingCacheEnabled(true);
	 	}
	 	
	 	/**
	 	 * viewDensity is recomputed on every draw, and onTouchEvent uses the value from the last
	 	 * draw; before the first draw it is 0.
	 	 */
	 	protected void onDraw( Canvas canvas ) {
	 		super.onDraw( canvas );
	 		
	 		// Example: a 1080-pixel-wide screen gives viewDensity 3.375, so the 320 units fill
	 		// 1080 px and onMeasure's 200 units become 675 px.
	 		DisplayMetrics metrics = new DisplayMetrics();
	 		ResultActivity.this.getWindowManager().getDefaultDisplay().getMetrics( metrics );

	 		// 幅320を基準にした拡大率
	 		viewDensity = (float)metrics.widthPixels / 320;
	 		
	 		// 1ヶ月分の幅（一年間表示用）
	 		float monthWidth = 21.5f * viewDensity;
	 		
	 		// 1区間の幅
	 		float stepWidth = 5;
	 		
	 		// 1年間、1ヶ月間
	 		int steps;
	 		// One-year view: 5 units per week, so 52 gaps span 260 units, from x 50 to 310.
	 		// One-month view: 7 units per day, so 33 gaps span 231 units, to x 281. Both end
	 		// before the axis end at 315.
	 		if(oneYear == 0) {
	 			stepWidth = stepWidth * viewDensity;
	 			steps = ownOneYear.size();
	 		} else {
	 			stepWidth = 7 * viewDensity;
	 			steps = ownMonth.size();
	 		}
	 		
	 		// 軸をひく
	 		Paint paint0 = new Paint();
	 		paint0.setARGB(255, 0, 0, 0);
	 		paint0.setStyle(Style.STROKE);
	 		paint0.setStrokeWidth(2 * viewDensity);
	 		// Vertical axis from y 30 (score 100) down to y 130 (score 0); a score v is drawn at y
	 		// 130 − v.
	 		canvas.drawLine(50 * viewDensity, 30 * viewDensity, 50 * viewDensity, 130 * viewDensity, paint0);
	 		
	 		Paint paint11 = new Paint();
	 		paint11.setARGB(255, 0, 0, 0);
	 		paint11.setStyle(Style.STROKE);
	 		paint11.setStrokeWidth(2 * viewDensity);
	 		canvas.drawLine(50 * viewDensity, 130 * viewDensity, 315 * viewDensity, 130 * viewDensity, paint11);
	 		
	 		// 基準線を引く（50）
	 		Paint paint01 = new Paint();
	 		paint01.setARGB(255, 127, 127, 127);
	 		paint01.setStyle(Style.STROKE);
	 		paint01.setStrokeWidth(1 * viewDensity);
	 		// Grey reference line at score 50.
	 		canvas.drawLine(50 * viewDensity, (130 - 50) * viewDensity, 315 * viewDensity, (130 - 50) * viewDensity, paint01);
	 		
	 		// 一年間の場合は、月の区切りにマーカーをつける
	 		Paint paint012 = new Paint();
	 		paint012.setARGB(255, 127, 127, 127);
	 		paint012.setStyle(Style.STROKE);
	 		paint012.setStrokeWidth(1 * viewDensity);
	 		// One-year dividers: the first loop walks week by week until the month changes, draws
	 		// that first divider and stores its x in nextX. The next loop adds 11 more at
	 		// monthWidth steps from there. 21.5 units is close to a month at 5 units per week
	 		// (30.4 / 7 × 5 ≈ 21.7).
	 		if(oneYear == 0) {
	 			int nextX = 0;
	 			Calendar month = (Calendar) date.clone();
	 			month.add(Calendar.DAY_OF_MONTH, -month.get(Calendar.DAY_OF_WEEK) + 1);
	 			int firstMonth = -1;
	 			for(int i = 0; i < ownOneYear.size(); i++) {
	 				if(firstMonth != month.get(Calendar.MONTH)) {
	 					if(firstMonth != -1) {
	 						// 最初の月の区切り
	 						canvas.drawLine(50 * viewDensity + stepWidth * i, (130 - 3) * viewDensity, 50 * viewDensity + stepWidth * i, 130 * viewDensity, paint012);
	 						nextX = (int)(stepWidth * i);
	 						break;
	 					}
	 					firstMonth = month.get(Calendar.MONTH);
	 				} else {
	 					// 1週間進める
	 					month.add(Calendar.DAY_OF_MONTH, 7);
	 				}
	 			}
	 			
	 			for(int i = 1; i < 12; i++) {
	 				canvas.drawLine(50 * viewDensity + monthWidth * i + nextX, (130 - 3) * viewDensity, 50 * viewDensity + monthWidth * i + nextX, 130 * viewDensity, paint012);
	 			}
	 		} else {
	 			// One-month view: one tick per day after the first, so 33 ticks for 34 days.
	 			for(int i = 1; i < steps; i++) {
	 				canvas.drawLine(50 * viewDensity + stepWidth * i, (130 - 3) * viewDensity, 50 * viewDensity + stepWidth * i, 130 * viewDensity, paint012);
	 			}
	 		}
	 		
	 		// 月、日のラベル
	 		if(oneYear == 0) {
	 			// Month labels: the first goes where the first month change falls, 5 units left of
	 			// that week so the text centres on it. Then 11 more follow at monthWidth steps, 12
	 			// in all, each one month later.
	 			int nextX = 0;
	 			Calendar month = (Calendar) date.clone();
	 			month.add(Calendar.DAY_OF_MONTH, -month.get(Calendar.DAY_OF_WEEK) + 1);
	 			int firstMonth = month.get(Calendar.MONTH);
	 			// 12個
	 			for(int i = 0; i < ownOneYear.size(); i++) {
	 				if(firstMonth != month.get(Calendar.MONTH)) {
	 					Paint paint5 = new Paint();
	 			 		paint5.setARGB(255, 0, 0, 0);
	 			 		paint5.setTextSize(8 * viewDensity);
	 			 		paint5.setAntiAlias(true);
						canvas.drawText(month.get(Calendar.MONTH) + 1 + "月", 45 * viewDensity + stepWidth * i, (130 + 15) * viewDensity, paint5);
						
						// 次の月に進める
	 					month.add(Calendar.MONTH, 1);
	 					
	 					// 最初の月のラベル位置
	 					nextX = (int)(stepWidth * i);
	 					break;
	 				} else {
	 					// 1週間進める
	 					month.add(Calendar.DAY_OF_MONTH, 7);
	 				}
	 			}

	 			for(int i = 1; i < 12; i++) {
					Paint paint5 = new Paint();
			 		paint5.setARGB(255, 0, 0, 0);
			 		paint5.setTextSize(8 * viewDensity);
			 		paint5.setAntiAlias(true);
					canvas.drawText(month.get(Calendar.MONTH) + 1 + "月", 45 * viewDensity + monthWidth * i + nextX, (130 + 15) * viewDensity, paint5);
	 				
					// 次の月に進める
 					month.add(Calendar.MONTH, 1);
	 			}
	 			
	 		} else {
	 	 		// 一ヶ月間用
		 		for(int i = 0; i < ownMonth.size(); i++) {
		 			// dateから5日おきに日付を表示
		 			if((i + 2) % 5 == 0) {
		 				// (i + 2) % 5 == 0 picks i = 3, 8, …, 33: the diagnosis day and every
		 				// fifth day after it, each labelled month/day.
		 				Calendar month = (Calendar) date.clone();
		 				month.add(Calendar.DAY_OF_MONTH, i - 3);
		 				Paint paint5 = new Paint();
				 		paint5.setARGB(255, 0, 0, 0);
				 		paint5.setTextSize(8 * viewDensity);
				 		paint5.setAntiAlias(true);
						canvas.drawText(month.get(Calendar.MONTH) + 1 + "/" + month.get(Calendar.DAY_OF_MONTH), 45 * viewDensity + stepWidth * i, (130 + 15) * viewDensity, paint5);
		 			}
		 		}
	 		}

	 		// 折れ線（本人）
	 		Paint paint6 = new Paint();
	 		paint6.setARGB(255, 255, 0, 0);
	 		paint6.setStyle(Style.STROKE);
	 		paint6.setStrokeWidth(2 * viewDensity);
	 		// Legend row at y 155 to 160: a red line for the user's rhythm, green for the
	 		// partner's and blue for the pair, the same colours drawSpline uses for kinds 0, 1 and
	 		// 2.
	 		canvas.drawLine(50 * viewDensity, 155 * viewDensity, 60 * viewDensity, 155 * viewDensity, paint6);
	 		
	 		// 本人
	 		Paint paint7 = new Paint();
	 		paint7.setARGB(255, 0, 0, 0);
	 		paint7.setTextSize(8 * viewDensity);
	 		paint7.setAntiAlias(true);
			canvas.drawText("あなたのリズム", 65 * viewDensity, 160 * viewDensity, paint7);
			
			// 折れ線（相手）
	 		Paint paint8 = new Paint();
	 		paint8.setARGB(255, 0, 255, 0);
	 		paint8.setStyle(Style.STROKE);
	 		paint8.setStrokeWidth(2 * viewDensity);
	 		canvas.drawLine(140 * viewDensity, 155 * viewDensity, 150 * viewDensity, 155 * viewDensity, paint8);
	 		
	 		// 相手
	 		Paint paint9 = new Paint();
	 		paint9.setARGB(255, 0, 0, 0);
	 		paint9.setTextSize(8 * viewDensity);
	 		paint9.setAntiAlias(true);
			canvas.drawText("相手のリズム", 155 * viewDensity, 160 * viewDensity, paint9);
			
			// 折れ線（相性）
	 		Paint paint10 = new Paint();
	 		paint10.setARGB(255, 0, 0, 255);
	 		paint10.setStyle(Style.STROKE);
	 		paint10.setStrokeWidth(2 * viewDensity);
	 		canvas.drawLine(220 * viewDensity, 155 * viewDensity, 230 * viewDensity, 155 * viewDensity, paint10);
	 		
	 		// 相性
	 		Paint paint13 = new Paint();
	 		paint13.setARGB(255, 0, 0, 0);
	 		paint13.setTextSize(8 * viewDensity);
	 		paint13.setAntiAlias(true);
			canvas.drawText("ふたりの相性リズム", 235 * viewDensity, 160 * viewDensity, paint13);
			
			// 目盛りのハート
			Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
			// Heart scale marks beside 100, 50 and 0; the bitmap is decoded again on every draw.
			canvas.drawBitmap(bitmap0, 10 * viewDensity, 25 * viewDensity, null);
			
			Paint paint14 = new Paint();
	 		paint14.setARGB(255, 0, 0, 0);
	 		paint14.setTextSize(8 * viewDensity);
	 		paint14.setAntiAlias(true);
			canvas.drawText("100点", 25 * viewDensity, 35 * viewDensity, paint14);

			canvas.drawBitmap(bitmap0, 10 * viewDensity, 70 * viewDensity, null);
			
			Paint paint15 = new Paint();
	 		paint15.setARGB(255, 0, 0, 0);
	 		paint15.setTextSize(8 * viewDensity);
	 		paint15.setAntiAlias(true);
			canvas.drawText("50点", 30 * viewDensity, 80 * viewDensity, paint15);
			
			canvas.drawBitmap(bitmap0, 10 * viewDensity, 120 * viewDensity, null);
			
			Paint paint16 = new Paint();
	 		paint16.setARGB(255, 0, 0, 0);
	 		paint16.setTextSize(8 * viewDensity);
	 		paint16.setAntiAlias(true);
			canvas.drawText("0点", 35 * viewDensity, 130 * viewDensity, paint16);
	 		
			// リズムの曲線
			if(oneYear == 0) {
				// Lists chosen by mode: kind 0 the user, 1 the partner, 2 the pair. Icons are
				// drawn after the curves so they sit on top.
				drawSpline(ownOneYear, stepWidth, 0, canvas);
				drawSpline(othersOneYear, stepWidth, 1, canvas);
				drawSpline(chemistryOneYear, stepWidth, 2, canvas);
			} else {
				drawSpline(ownMonth, stepWidth, 0, canvas);
				drawSpline(othersMonth, stepWidth, 1, canvas);
				drawSpline(chemistryMonth, stepWidth, 2, canvas);
			}
			
			// プロポーズなどのピック
			drawIcons(stepWidth, canvas);
			
			// 背景を白に
			setDrawingCacheBackgroundColor(Color.WHITE);
			
	 	}
	 	
	 	/**
	 	 * Sizes the view at the full screen width and 200 units tall, ignoring the parent's specs;
	 	 * a 720-pixel-wide screen gives 720 × 450 px.
	 	 */
	 	protected void onMeasure(int widthSpec, int heightSpec) {
	 		DisplayMetrics metrics = new DisplayMetrics();
	 		ResultActivity.this.getWindowManager().getDefaultDisplay().getMetrics( metrics );
	 		float density = metrics.widthPixels / 320f;
	 		// 高さは幅320基準で200
	 		super.onMeasure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)(200 * density), View.MeasureSpec.EXACTLY));
	 	}
	 	
	 	/**
	 	 * Only ACTION_DOWN is tested, and the view returns true for every event. Checks run
	 	 * propose, reconciliation, registration, wedding, engagement, so where boxes overlap the
	 	 * earlier check wins. Each chart box spans 30 units right of the icon's left edge and y 0
	 	 * to 30; legend boxes sit at y 160 to 200.
	 	 */
	 	public boolean onTouchEvent(MotionEvent event){
	        int nowTouchX = (int) event.getX();
	        int nowTouchY = (int) event.getY();
	        
	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        	// The 5 and 7 per index below must match stepWidth in onDraw (5 and 7 times
	        	// viewDensity), or the hit boxes drift away from the icons.
	        	if(oneYear == 0) {
	        		// タッチ位置が、プロポーズアイコン（グラフ上または凡例）のあたりかどうか
	        		if(((nowTouchX > (chemistryProposeOneYear * 5 + 40) * viewDensity && nowTouchX < (chemistryProposeOneYear * 5 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 0 * viewDensity && nowTouchX < 40 * viewDensity) && (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			// Every marker offers the same four actions; the code passed to
	        			// LoveOneYearDialogListener picks the event and the mode.
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener proposeOneYearListener = new LoveOneYearDialogListener(3);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("プロポーズに最適な時期");
    		    		builder.setItems(listAlertItems, proposeOneYearListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
        				
    		    		return true;
	        		}
	        		
	        		// The reconciliation mark can be tapped only while it is drawn, and it has no
	        		// legend copy to tap.
	        		if(loveFixBackKind == 2) {
	        			// 仲直りのピック
	        			if((nowTouchX > (chemistryFixOneYear * 5 + 40) * viewDensity && nowTouchX < (chemistryFixOneYear * 5 + 70) * viewDensity)
	        				&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity)) {
	        				CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        					LoveOneYearDialogListener fixOneYearListener = new LoveOneYearDialogListener(4);
	        				AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
	        				builder.setTitle("仲直りに最適な時期");
	        				builder.setItems(listAlertItems, fixOneYearListener);
	        				builder.setCancelable(true);
	        				AlertDialog listDialog = builder.create();
			        		listDialog.show();
	        				return true;
		        		}
	        		}
	        		
	        		// 婚姻届のピック（グラフ上または凡例）
	        		if(((nowTouchX > (chemistryMarriageRegistrationOneYear * 5 + 40) * viewDensity && nowTouchX < (chemistryMarriageRegistrationOneYear * 5 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 235 * viewDensity && nowTouchX < 275 * viewDensity)
							&& (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener marriageRegistrationOneYearListener = new LoveOneYearDialogListener(2);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("婚姻届に最適な時期");
    		    		builder.setItems(listAlertItems, marriageRegistrationOneYearListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
        				
    		    		// Recorded only in the one-year view: 2 for registration, 1 for wedding, 0
    		    		// for engagement.
    		    		mailTelMeetingKind = 2;
    		    		return true;
    		    	}
					
					// 結婚式のピック（グラフ上または凡例）
	        		if(((nowTouchX > (chemistryWeddingPartyOneYear * 5 + 40) * viewDensity && nowTouchX < (chemistryWeddingPartyOneYear * 5 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 160 * viewDensity && nowTouchX < 200 * viewDensity)
							&& (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener weddingPartyOneYearListener = new LoveOneYearDialogListener(1);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("結婚式に最適な時期");
    		    		builder.setItems(listAlertItems, weddingPartyOneYearListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
        				
    		    		mailTelMeetingKind = 1;
    		    		return true;
	        		}
	        		
	        		// 結納のピック（グラフ上または凡例）
	        		if(((nowTouchX > (chemistryEngagementOneYear * 5 + 40) * viewDensity && nowTouchX < (chemistryEngagementOneYear * 5 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 90 * viewDensity && nowTouchX < 130 * viewDensity)
							&& (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener engagementOneYearListener = new LoveOneYearDialogListener(0);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("結納に最適な時期");
    		    		builder.setItems(listAlertItems, engagementOneYearListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
    		    		
        				
    		    		mailTelMeetingKind = 0;
    		    		return true;
	        		}
	        	} else if(oneYear == 1) {
	        		// タッチ位置が、プロポーズアイコン（グラフ上または凡例）のあたりかどうか
	        		if(((nowTouchX > (chemistryProposeMonth * 7 + 40) * viewDensity && nowTouchX < (chemistryProposeMonth * 7 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 0 * viewDensity && nowTouchX < 40 * viewDensity) && (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			// The one-month codes are the one-year codes plus 10.
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener proposeMonthListener = new LoveOneYearDialogListener(13);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("プロポーズに最適な日");
    		    		builder.setItems(listAlertItems, proposeMonthListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
        				
    		    		return true;
	        		}
	        		
	        		if(loveFixBackKind == 2) {
	        			// 仲直りのピック
	        			if((nowTouchX > (chemistryFixMonth * 7 + 40) * viewDensity && nowTouchX < (chemistryFixMonth * 7 + 70) * viewDensity)
	        				&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity)) {
	        				
	        				CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        					LoveOneYearDialogListener fixMonthListener = new LoveOneYearDialogListener(14);
	        				AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
	        				builder.setTitle("仲直りに最適な日");
	        				builder.setItems(listAlertItems, fixMonthListener);
	        				builder.setCancelable(true);
	        				AlertDialog listDialog = builder.create();
			        		listDialog.show();
	        				
	        				return true;
		        		}
	        		}
	        		
	        		// 婚姻届のピック（グラフ上または凡例）
	        		if(((nowTouchX > (chemistryMarriageRegistrationMonth * 7 + 40) * viewDensity && nowTouchX < (chemistryMarriageRegistrationMonth * 7 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 235 * viewDensity && nowTouchX < 275 * viewDensity)
							&& (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {

	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener marriageRegistrationMonthListener = new LoveOneYearDialogListener(12);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("婚姻届に最適な日");
    		    		builder.setItems(listAlertItems, marriageRegistrationMonthListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
        				
    		    		return true;
	        		}
					
					// 結婚式のピック（グラフ上または凡例）
	        		if(((nowTouchX > (chemistryWeddingPartyMonth * 7 + 40) * viewDensity && nowTouchX < (chemistryWeddingPartyMonth * 7 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 160 * viewDensity && nowTouchX < 200 * viewDensity)
							&& (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener weddingPartyMonthListener = new LoveOneYearDialogListener(11);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("結婚式に最適な日");
    		    		builder.setItems(listAlertItems, weddingPartyMonthListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
    		    		
    		    		return true;
	        		}
	        		
	        		// 結納のピック（グラフ上または凡例）
	        		if(((nowTouchX > (chemistryEngagementMonth * 7 + 40) * viewDensity && nowTouchX < (chemistryEngagementMonth * 7 + 70) * viewDensity)
	        			&& (nowTouchY > 0 && nowTouchY < 30 * viewDensity))
	        			|| ((nowTouchX > 90 * viewDensity && nowTouchX < 130 * viewDensity)
							&& (nowTouchY > 160 * viewDensity && nowTouchY < 200 * viewDensity))) {
	        			
	        			CharSequence[] listAlertItems = {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};
        				LoveOneYearDialogListener engagementMonthListener = new LoveOneYearDialogListener(10);
    		        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		    		builder.setTitle("結納に最適な日");
    		    		builder.setItems(listAlertItems, engagementMonthListener);
    		    		builder.setCancelable(true);
        				AlertDialog listDialog = builder.create();
    		    		listDialog.show();
        				
    		    		return true;
	        		}
	        	}
	        }
	 		
	        return true;
	 	}
	 	
	 	/**
	 	 * Draws one score list as a smooth curve of single points, coloured by kind (0 red, 1
	 	 * green, 2 blue). An empty list throws at datas.get(0), and a one-entry list draws a
	 	 * single point.
	 	 */
	 	public void drawSpline(ArrayList<Integer> datas, float stepWidth, int kind, Canvas canvas) {
	 		Paint paint4 = new Paint();
	 		paint4.setAntiAlias(true);
	 		// 0は本人、1は相手方、2は相性
	 		if(kind == 0) {
	 			paint4.setARGB(255, 255, 0, 0);
	 		} else if(kind == 1) {
	 			paint4.setARGB(255, 0, 255, 0);
	 		} else {
	 			paint4.setARGB(255, 0, 0, 255);
	 		}
	 		paint4.setStrokeWidth(1 * viewDensity);
	 		
	 		// スプライン補間用の配列（両端の2次微分は0）
	 		canvas.drawPoint(50 * viewDensity, (130 - datas.get(0)) * viewDensity, paint4);
	 		// The arrays are one longer than the list so that q[i + 1] exists for the last i in
	 		// the second loop; q at that end stays 0.
	 		double u[] = new double[datas.size() + 1];
	 		double q[] = new double[datas.size() + 1];
	 		double Mmin[] = new double[datas.size() + 1];
	 		u[0] = 0;
	 		Mmin[0] = 0;
	 		Mmin[datas.size() - 1] = 0;
	 		
	 		// Samples are evenly spaced, so every interval u[i] equals stepWidth, and q[i] is the
	 		// scaled slope between samples i − 1 and i.
	 		for(int i = 1; i < datas.size(); i++) {
	 			// X方向
	 			u[i] = stepWidth;
	 			
	 			// Y方向の傾き
	 			q[i] = (datas.get(i) - datas.get(i - 1)) * viewDensity / u[i];
	 		}
	 				
	 		// 傾きの変化
	 		for(int i = 1; i < datas.size(); i++) {
	 			// Second derivatives are estimated from the change between neighbouring slopes
	 			// over 2·stepWidth instead of being solved as a linear system.
	 			Mmin[i] = (q[i + 1] - q[i]) / (stepWidth * 2);
	 		}
	 		
	 		// 現在の区間
	 		int seg = 1;
	 		// Each x evaluates S = M₀·dr³/(6h) + M₁·dl³/(6h) + (y₀/h − h·M₀/6)·dr + (y₁/h −
	 		// h·M₁/6)·dl. Here h is stepWidth, and dr and dl are the distances to the segment's
	 		// right and left ends. At dl = 0 this reduces to the scaled y₀, so the curve meets
	 		// each sample. Example: 53 weeks at viewDensity 3 span 52·15 = 780 px, which is about
	 		// 7,800 points per curve.
	 		for (double t=0;t<(datas.size() - 1) * stepWidth;t+=0.1){
	 			// When t reaches the end of the segment, that step only advances seg and draws
	 			// nothing, so one 0.1-pixel position is left out at each joint.
	 			double right = seg * stepWidth;
	 			if(t < right) {
	 				double dr = right - t;
	 				double dl = t - (seg - 1) * stepWidth;
	 				double A1 = Mmin[seg - 1] / (u[seg] * 6) * dr * dr * dr;
	 				double B1 = Mmin[seg] / (u[seg] * 6) * dl * dl * dl;
	 				double C1 = (viewDensity * datas.get(seg - 1) / u[seg] - u[seg] * Mmin[seg - 1] / 6) * dr;
	 				double D1 = (datas.get(seg) * viewDensity / u[seg] - u[seg] * Mmin[seg] / 6) * dl;
	 				// Screen y is 130 units minus the curve value, so higher scores are drawn
	 				// higher up.
	 				canvas.drawPoint((float)t + 50 * viewDensity, (float)(viewDensity * 130 - (A1 + B1 + C1 + D1)), paint4);
	 			} else {
	 				// 次の区間へ
	 				seg++;
	 			}
	 		}
	 	}
	 	
	 	/**
	 	 * Icons are drawn with their left edge at index·stepWidth + 40 units, 10 units left of the
	 	 * data point, and at y 0. onTouchEvent uses the same offsets for its tap boxes. The legend
	 	 * copies at y 160 are what the lower tap boxes hit.
	 	 */
	 	public void drawIcons(float stepWidth, Canvas canvas) {
	 		// プロポーズ
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.propose);
			// oneYear decides which index set places the icon; stepWidth arrives already scaled
			// for that mode.
			if(oneYear == 0) {
				canvas.drawBitmap(bitmap, (chemistryProposeOneYear * stepWidth) +  40 * viewDensity, 0, null);
			} else {
				canvas.drawBitmap(bitmap, (chemistryProposeMonth * stepWidth) +  40 * viewDensity, 0, null);
			}
			
			// Legend copy at x 0, y 160, the area covered by the lower propose tap box.
			canvas.drawBitmap(bitmap, 0 * viewDensity, 160 * viewDensity, null);
			
			Paint paint51 = new Paint();
			paint51.setARGB(255, 0, 0, 0);
			paint51.setTextSize(8 * viewDensity);
			paint51.setAntiAlias(true);
			canvas.drawText("プロポーズに最適", 30 * viewDensity, 180 * viewDensity, paint51);
	 		
			// 結納
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.engagement);
			if(oneYear == 0) {
				canvas.drawBitmap(bitmap2, (chemistryEngagementOneYear * stepWidth) +  40 * viewDensity, 0, null);
			} else {
				canvas.drawBitmap(bitmap2, (chemistryEngagementMonth * stepWidth) +  40 * viewDensity, 0, null);
			}
			
			canvas.drawBitmap(bitmap2, 90 * viewDensity, 160 * viewDensity, null);
			
			Paint paint52 = new Paint();
			paint52.setARGB(255, 0, 0, 0);
			paint52.setTextSize(8 * viewDensity);
			paint52.setAntiAlias(true);
			canvas.drawText("結納に最適", 115 * viewDensity, 180 * viewDensity, paint52);
			
			// 結婚式
			Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.wedding_party);
			if(oneYear == 0) {
				canvas.drawBitmap(bitmap3, (chemistryWeddingPartyOneYear * stepWidth) +  40 * viewDensity, 0, null);
			} else {
				canvas.drawBitmap(bitmap3, (chemistryWeddingPartyMonth * stepWidth) +  40 * viewDensity, 0, null);
			}
			
			canvas.drawBitmap(bitmap3, 160 * viewDensity, 160 * viewDensity, null);
			
			Paint paint53 = new Paint();
			paint53.setARGB(255, 0, 0, 0);
			paint53.setTextSize(8 * viewDensity);
			paint53.setAntiAlias(true);
			canvas.drawText("結婚式に最適", 190 * viewDensity, 180 * viewDensity, paint53);
			
			// 婚姻届
			Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.marriage_registration);
			if(oneYear == 0) {
				canvas.drawBitmap(bitmap4, (chemistryMarriageRegistrationOneYear * stepWidth) +  40 * viewDensity, 0, null);
			} else {
				canvas.drawBitmap(bitmap4, (chemistryMarriageRegistrationMonth * stepWidth) + 40 * viewDensity, 0, null);
			}
			
			canvas.drawBitmap(bitmap4, 235 * viewDensity, 160 * viewDensity, null);
			
			Paint paint54 = new Paint();
			paint54.setARGB(255, 0, 0, 0);
			paint54.setTextSize(8 * viewDensity);
			paint54.setAntiAlias(true);
			canvas.drawText("婚姻届に最適", 265 * viewDensity, 180 * viewDensity, paint54);
			
			// 仲直りカウンセリング
			// グラフ上に直接表示しています
			Bitmap bitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.star);
			// The star is drawn only after fixListener has run, and disappears once the view
			// toggle clears loveFixBackKind.
			if(loveFixBackKind == 2) {
				if(oneYear == 0) {
					canvas.drawBitmap(bitmap6, (chemistryFixOneYear * stepWidth) + 40 * viewDensity, 0, null);
				} else {
					canvas.drawBitmap(bitmap6, (chemistryFixMonth * stepWidth) + 40 * viewDensity, 0, null);
				}
			}
	 	}
	}
	
	/**
	 * Switches between the one-year and one-month views. The tap lock blocks a second start; the
	 * spinner, music and two threads then run. After 3 seconds the UI runnable flips oneYear,
	 * relabels both buttons for the other mode, clears the reconciliation mark, redraws and
	 * scrolls to the top.
	 */
	View.OnClickListener oneYearMonthListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(buttonTapped) {
				return;
			}
			
			buttonTapped = true;
			
			progressDialog = new ProgressDialog( ResultActivity.this, R.style.dialog_bg );
			progressDialog.setTitle( "" );
			// The message names the view being switched to: from the month view (1) it announces
			// the one-year view.
			if(oneYear == 1) {
				progressDialog.setMessage( "1年間の相性は？" );
			} else {
				progressDialog.setMessage( "1ヶ月間の相性は？" );
			}
			progressDialog.setIndeterminate( false );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			progressDialog.show();
			
			// マーチでドーン
    		if(mp != null) mp.release();
    		// A new player is made for every tap, and the previous one is released first so that
    		// only one plays.
    		mp=MediaPlayer.create(ResultActivity.this, R.raw.wagner_bridal_chorus);
    		try{
    			if(mp.isPlaying()){
    				mp.stop();
    			}
    			
    			AudioManager audioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
				int ringerMode = audioMgr.getRingerMode();
				if( ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE ){
	    			mp.seekTo(0);
	    			mp.start();
					
	    			// 終了時、releaseする
	    			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    				@Override
						public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
	    			});
				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    		// 一定時間後にダイアログを閉じる
    		new Thread(ResultActivity.this).start();
    		
			// 3秒後にグラフを切り替え
			Runnable r = new Runnable() {
		        public void run() {
		            // 3秒待機
		            try{
		                Thread.sleep(3000);
		            }catch(InterruptedException e){}
		            
		            // UIスレッド
		            runOnUiThread(new Runnable() {
		                public void run() {
		                	// If the activity is closing after the wait, nothing is touched and
		                	// the tap lock stays set.
		                	if(isFinishing() || isDestroyed()) return;
		                	// 仲直りの表示を解除
		        			loveFixBackKind = 0;
		        			
		            		Button oneDayMonthButton = (Button)findViewById(R.id.oneDayMonthButton);
		            		Button fixButton = (Button)findViewById(R.id.fixButton);
		                	// ボタンのラベルを変更
		            		if(oneYear == 1) {
		            			// The labels name what the next tap will do: after switching to
		            			// the one-year view, the button offers the month view.
		            			oneDayMonthButton.setText("ふたりの1ヶ月間の相性は？");
		            			fixButton.setText("仲直りに最適な時期を診断");
		        				oneYear = 0;
		                	} else {
		                		oneDayMonthButton.setText("ふたりの1年間の相性は？");
		                		fixButton.setText("仲直りに最適な日を診断");
		        				oneYear = 1;
		                	}
		        			
		        			// 再描画
		        			drawingView.invalidate();
		        			
		        	        // Scrolls to the top so the redrawn chart is in view.
		        	        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
		        	        scroll.scrollTo(0, 0);
		                	
		                	// The 4.5-second handler message arrives later and finds this spinner
		                	// already gone.
		                	progressDialog.dismiss();
		                	
		                	// ボタンタップ可能に変更
		                	buttonTapped = false;
		                }
		            });
		        };
		    };
		    
		    // スレッド開始
		    new Thread(r).start();
		}
	};
	/**
	 * Turns on the reconciliation mark for the current view after a 3-second wait. Unlike the view
	 * toggle it starts no 4.5-second thread, so only its own UI runnable clears the spinner and
	 * the tap lock.
	 */
	View.OnClickListener fixListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(buttonTapped) {
				return;
			}
			
			buttonTapped = true;
			
			progressDialog = new ProgressDialog( ResultActivity.this, R.style.dialog_bg );
			progressDialog.setTitle( "" );
			// The message follows the mode: 1 asks for a single day, 0 for a period.
			if(oneYear == 1) {
				progressDialog.setMessage( "仲直りに最適な日は？" );
			} else {
				progressDialog.setMessage( "仲直りに最適な時期は？" );
			}
			progressDialog.setIndeterminate( false );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			progressDialog.show();
			
			// マーチでドーン
    		if(mp != null) mp.release();
    		mp=MediaPlayer.create(ResultActivity.this, R.raw.wagner_bridal_chorus);
    		try{
    			if(mp.isPlaying()){
    				mp.stop();
    			}
    			
    			AudioManager audioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
				int ringerMode = audioMgr.getRingerMode();
				if( ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE ){
	    			mp.seekTo(0);
	    			mp.start();
					
	    			// 終了時、releaseする
	    			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
			// 3秒後にグラフを仲直り表示に
			Runnable r = new Runnable() {
		        public void run() {
		            // 3秒待機
		            try{
		                Thread.sleep(3000);
		            }catch(InterruptedException e){}
		            
		            // UIスレッド
		            runOnUiThread(new Runnable() {
		                public void run() {
		                	// After the wait, loveFixBackKind 2 makes drawIcons draw the star and
		                	// onTouchEvent accept taps on it; the view toggle sets it back to 0.
		                	if(isFinishing() || isDestroyed()) return;
		                	// グラフの描画を仲直りモードに
		        			loveFixBackKind = 2;
		        			
		        			// 再描画
		        			drawingView.invalidate();
		        			
		        	        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
		        	        scroll.scrollTo(0, 0);
		                	
		                	progressDialog.dismiss();
		                	
		                	// ボタンタップ可能に変更
		                	buttonTapped = false;
		                }
		            });
		        };
		    };
		    
		    // スレッド開始
		    new Thread(r).start();
		}
	};
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, which leads to
	 * the store dialog; otherwise the named activity starts in a new task.
	 */
	View.OnClickListener myojiChemistryListener = new View.OnClickListener() {
		public void onClick(View v) {
        	try{
        		getPackageManager().getApplicationInfo("net.obdefen.myojiChemistry", 0);
        		Intent intent = new Intent();
        		intent.setClassName("net.obdefen.myojiChemistry", "net.obdefen.myojiChemistry.TopActivity");
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        	}catch(NameNotFoundException e) {
        		confirmMarketMyojiChemistry();
        	}
		}
	};
	/**
	 * Passes the surname as myojiKanji and the sex as a decimal string to the omikuji app's named
	 * activity.
	 */
	View.OnClickListener ownOmikujiListener = new View.OnClickListener() {
		public void onClick(View v) {
        	try{
        		getPackageManager().getApplicationInfo("net.obdefen.myojiOmikuji", 0);
        		Intent intent = new Intent();
        		intent.setClassName("net.obdefen.myojiOmikuji", "net.obdefen.myojiOmikuji.LotteryActivity");
        		intent.putExtra("myojiKanji", ownMyoji);
	        	intent.putExtra("sex", Integer.toString(ownSex));
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        	}catch(NameNotFoundException e) {
        		confirmMarketMyojiOmikuji();
        	}
		}
	};
	/**
	 * Same as ownOmikujiListener but with the partner's surname and sex.
	 */
	View.OnClickListener othersOmikujiListener = new View.OnClickListener() {
		public void onClick(View v) {
        	try{
        		getPackageManager().getApplicationInfo("net.obdefen.myojiOmikuji", 0);
        		Intent intent = new Intent();
        		intent.setClassName("net.obdefen.myojiOmikuji", "net.obdefen.myojiOmikuji.LotteryActivity");
        		intent.putExtra("myojiKanji", othersMyoji);
	        	intent.putExtra("sex", Integer.toString(othersSex));
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        	}catch(NameNotFoundException e) {
        		confirmMarketMyojiOmikuji();
        	}
		}
	};
	/**
	 * Lists two actions for the user's surname; OwnListDialogListener handles the choice by its
	 * position.
	 */
	View.OnClickListener ownListener = new View.OnClickListener() {
		public void onClick(View v) {
			CharSequence[] listItems = {
					ownMyoji + "さん名字の由来はこちら",
					ownMyoji + "さんと相性のいい席は？"
					};
				OwnListDialogListener listDialogListener = new OwnListDialogListener();
				AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
				builder.setTitle(ownMyoji + "さんの名字情報");
				builder.setItems(listItems, listDialogListener);
				builder.setCancelable(true);
				AlertDialog listDialog = builder.create();
				listDialog.show();
		}
	};
	/**
	 * Partner version of ownListener, handled by OthersListDialogListener.
	 */
	View.OnClickListener othersListener = new View.OnClickListener() {
		public void onClick(View v) {
			CharSequence[] listItems = {
					othersMyoji + "さん名字の由来はこちら",
					othersMyoji + "さんと相性のいい席は？"
					};
			OthersListDialogListener listDialogListener = new OthersListDialogListener();
			AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
			builder.setTitle(othersMyoji + "さんの名字情報");
			builder.setItems(listItems, listDialogListener);
			builder.setCancelable(true);
			AlertDialog listDialog = builder.create();
			listDialog.show();
		}
	};
	/**
	 * Uses the package's launch intent rather than a named activity, after getApplicationInfo has
	 * confirmed the package is installed.
	 */
	View.OnClickListener jinjaBukkakuListener = new View.OnClickListener() {
		public void onClick(View v) {
			PackageManager pm = getPackageManager();
        	try{
        		pm.getApplicationInfo("net.jinja_bukkaku.jinja", 0);
        		Intent intent = pm.getLaunchIntentForPackage("net.jinja_bukkaku.jinja");
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        	}catch(NameNotFoundException e) {
        		confirmMarketJinja();
        	}
		}
	};
	/**
	 * Same install check and launch pattern for the name app.
	 */
	View.OnClickListener namaeListener = new View.OnClickListener() {
		public void onClick(View v) {
        	try{
        		getPackageManager().getApplicationInfo("net.namae_yurai.namaeAndroid", 0);
        		Intent intent = new Intent();
        		intent.setClassName("net.namae_yurai.namaeAndroid", "net.namae_yurai.namaeAndroid.TopActivity");
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        	}catch(NameNotFoundException e) {
        		confirmMarketNamaeAndroid();
        	}
		}
	};
	/**
	 * Same install check and launch pattern for the name omikuji app.
	 */
	View.OnClickListener namaeOmikujiListener = new View.OnClickListener() {
		public void onClick(View v) {
        	try{
        		getPackageManager().getApplicationInfo("net.namae_yurai.namaeOmikuji", 0);
        		Intent intent = new Intent();
        		intent.setClassName("net.namae_yurai.namaeOmikuji", "net.namae_yurai.namaeOmikuji.NamaeOmikujiActivity");
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        	}catch(NameNotFoundException e) {
        		confirmMarketNamaeOmikuji();
        	}
		}
	};
	
	// 占いの意味の画面
	View.OnClickListener rokuyouListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens HowToUseActivity with a mean extra, whereas the menu item opens it without any
			// extra.
			Intent intent = new Intent(ResultActivity.this, HowToUseActivity.class);
			intent.putExtra("mean", "mean");
			startActivity(intent);
		}
	};
	
	// 名字お守りの画面
	View.OnClickListener omamoriListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ResultActivity.this, MyojiOmamoriActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Item 0 opens the surname search result for ownMyoji and item 1 the seat app; each falls back
	 * to its store dialog when the app is not installed.
	 */
	public class OwnListDialogListener implements DialogInterface.OnClickListener {
		public void onClick( DialogInterface dialog, int which ) {
			// 名字アンドロイドがインストール済みか調べる。
        	PackageManager pm = getPackageManager();
			
			switch( which ) {
				case 0:
		        	try{
		        		pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
		        		Intent intent = new Intent();
		        		intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
		        		intent.putExtra("myojiKanji", ownMyoji);
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(intent);
		        	}catch(NameNotFoundException e) {
		        		confirmMarketMyojiAndroid();
		        	}
					break;
				case 1:
		        	try{
		        		pm.getApplicationInfo("net.obdefen.myojiSeat", 0);
		        		Intent intent = new Intent();
		        		intent.setClassName("net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity");
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(intent);
		        	}catch(NameNotFoundException e) {
		        		confirmMarketMyojiSeat();
		        	}
					break;
			}
		}
	}
	
	/**
	 * Same as OwnListDialogListener but with othersMyoji.
	 */
	public class OthersListDialogListener implements DialogInterface.OnClickListener {
		public void onClick( DialogInterface dialog, int which ) {
			// 名字アンドロイドがインストール済みか調べる。
        	PackageManager pm = getPackageManager();
			
			switch( which ) {
				case 0:
		        	try{
		        		pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
		        		Intent intent = new Intent();
		        		intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
		        		intent.putExtra("myojiKanji", othersMyoji);
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(intent);
		        	}catch(NameNotFoundException e) {
		        		confirmMarketMyojiAndroid();
		        	}
					break;
				case 1:
		        	try{
		        		pm.getApplicationInfo("net.obdefen.myojiSeat", 0);
		        		Intent intent = new Intent();
		        		intent.setClassName("net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity");
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(intent);
		        	}catch(NameNotFoundException e) {
		        		confirmMarketMyojiSeat();
		        	}
					break;
			}
		}
	}
	
	/**
	 * Builds the text and a one-hour calendar slot for one marked event in the constructor, then
	 * handles the four menu items. Codes 0 to 4 are one-year events and 10 to 14 their one-month
	 * forms; any other code leaves the strings empty and begin and end at 0.
	 */
	public class LoveOneYearDialogListener implements DialogInterface.OnClickListener {
		
		int kind;
		String dialogTitle = "";
		String dialogMessage = "";
		long begin, end;
		String scheduleTitle = "";
		
		String twitterMessage = "";
		String facebookMessage = "";
		
		/**
		 * Reads the marked indices when it is constructed, so a listener keeps the values that
		 * were current when the marker was tapped.
		 */
		public LoveOneYearDialogListener(int kind) {
			// 一年間 0:結納、1:結婚式、2:婚姻届、3:プロポーズ、4:仲直り
			// 一ヶ月間 10:結納、11:結婚式、12:婚姻届、13:プロポーズ、14:仲直り
			this.kind = kind;
			
			// iterator serves the month codes and targetCal the one-year codes; both start from
			// copies, so date itself is left unchanged.
			Calendar iterator = (Calendar) date.clone();
			
			Calendar targetCal = (Calendar) date.clone();
			// Steps back to the Sunday of date's week, the first weekly sample in calcChemistry.
			targetCal.add(Calendar.DAY_OF_MONTH, -targetCal.get(Calendar.DAY_OF_WEEK) + 1);
			
			switch(kind) {
			case 13:
				// プロポーズ
				iterator.add(Calendar.DAY_OF_MONTH, chemistryProposeMonth - 3);
				// Month index i is the day date + (i − 3), so index 5 is two days after date. The
				// day label from QReki.RokuYo is shown in brackets.
				String rokuyou4 = QReki.RokuYo(iterator.get(Calendar.YEAR), iterator.get(Calendar.MONTH) + 1, iterator.get(Calendar.DAY_OF_MONTH));
				String rokuYouSp4[] = rokuyou4.split(" ");
				
				dialogTitle = "プロポーズに最適な日は" + (iterator.get(Calendar.MONTH) + 1) + "月" + iterator.get(Calendar.DAY_OF_MONTH) + "日(" + rokuYouSp4[1] + ")です";
				dialogMessage = "この日に" + othersMyoji + "さんにプロポーズすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんにプロポーズ";
				
				begin = iterator.getTimeInMillis();
				// The event runs one hour (3,600,000 ms) from the chosen day at the time of day
				// carried by date.
				end = iterator.getTimeInMillis() + 3600000;
				break;
			case 14:
				// 仲直り
				iterator.add(Calendar.DAY_OF_MONTH, chemistryFixMonth - 3);
				String rokuyou = QReki.RokuYo(iterator.get(Calendar.YEAR), iterator.get(Calendar.MONTH) + 1, iterator.get(Calendar.DAY_OF_MONTH));
				String rokuYouSp3[] = rokuyou.split(" ");
				
				dialogTitle = "仲直りに最適な日は" + (iterator.get(Calendar.MONTH) + 1) + "月" + iterator.get(Calendar.DAY_OF_MONTH) + "日(" + rokuYouSp3[1] + ")です";
				dialogMessage = "この日に" + othersMyoji + "さんと仲直りすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと仲直り";
				
				begin = iterator.getTimeInMillis();
				end = iterator.getTimeInMillis() + 3600000;
				break;
			case 12:
				// 婚姻届
				iterator.add(Calendar.DAY_OF_MONTH, chemistryMarriageRegistrationMonth - 3);
				String rokuyou1 = QReki.RokuYo(iterator.get(Calendar.YEAR), iterator.get(Calendar.MONTH) + 1, iterator.get(Calendar.DAY_OF_MONTH));
				String rokuYouSp1[] = rokuyou1.split(" ");
				
				dialogTitle = "婚姻届に最適な日は" + (iterator.get(Calendar.MONTH) + 1) + "月" + iterator.get(Calendar.DAY_OF_MONTH) + "日(" + rokuYouSp1[1] + ")です";
				dialogMessage = "この日に" + othersMyoji + "さんと婚姻届を提出すると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと婚姻届を提出";
				
				begin = iterator.getTimeInMillis();
				end = iterator.getTimeInMillis() + 3600000;
				break;
			case 10:
				// 結納
				iterator.add(Calendar.DAY_OF_MONTH, chemistryEngagementMonth - 3);
				String rokuyou3 = QReki.RokuYo(iterator.get(Calendar.YEAR), iterator.get(Calendar.MONTH) + 1, iterator.get(Calendar.DAY_OF_MONTH));
				String rokuYouSp5[] = rokuyou3.split(" ");
				
				dialogTitle = "結納に最適な日は" + (iterator.get(Calendar.MONTH) + 1) + "月" + iterator.get(Calendar.DAY_OF_MONTH) + "日(" + rokuYouSp5[1] + ")です";
				dialogMessage = "この日に結納をすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと結納";
				
				begin = iterator.getTimeInMillis();
				end = iterator.getTimeInMillis() + 3600000;
				break;
			case 11:
				// 結婚式
				iterator.add(Calendar.DAY_OF_MONTH, chemistryWeddingPartyMonth - 3);
				String rokuyou2 = QReki.RokuYo(iterator.get(Calendar.YEAR), iterator.get(Calendar.MONTH) + 1, iterator.get(Calendar.DAY_OF_MONTH));
				String rokuYouSp2[] = rokuyou2.split(" ");
				
				dialogTitle = "結婚式に最適な日は" + (iterator.get(Calendar.MONTH) + 1) + "月" + iterator.get(Calendar.DAY_OF_MONTH) + "日(" + rokuYouSp2[1] + ")です";
				dialogMessage = "この日に" + othersMyoji + "さんと結婚式をすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと結婚式";
				
				begin = iterator.getTimeInMillis();
				end = iterator.getTimeInMillis() + 3600000;
				break;
			case 3:
				// プロポーズ
				targetCal.add(Calendar.DAY_OF_MONTH, chemistryProposeOneYear * 7);
				// One-year index i is the week starting i × 7 days after that Sunday, so index 10
				// is 70 days later. The title names that Sunday and the week after it.
				dialogTitle = "プロポーズに最適な時期は" + targetCal.get(Calendar.YEAR) + "年" + (targetCal.get(Calendar.MONTH) + 1) + "月" + targetCal.get(Calendar.DAY_OF_MONTH) +  "日から一週間です";
				dialogMessage = "この時期に" + othersMyoji + "さんにプロポーズすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんにプロポーズ";
				
				begin = targetCal.getTimeInMillis();
				end = targetCal.getTimeInMillis() + 3600000;
				break;
			case 4:
				// 仲直り
				targetCal.add(Calendar.DAY_OF_MONTH, chemistryFixOneYear * 7);
				dialogTitle = "仲直りに最適な時期は" + targetCal.get(Calendar.YEAR) + "年" + (targetCal.get(Calendar.MONTH) + 1) + "月" + targetCal.get(Calendar.DAY_OF_MONTH) +  "日から一週間です";
				dialogMessage = "この時期に" + othersMyoji + "さんと仲直りすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと仲直り";
				begin = targetCal.getTimeInMillis();
				end = targetCal.getTimeInMillis() + 3600000;
				break;
			case 2:
				// 婚姻届
				targetCal.add(Calendar.DAY_OF_MONTH, chemistryMarriageRegistrationOneYear * 7);
				dialogTitle = "婚姻届に最適な時期は" + targetCal.get(Calendar.YEAR) + "年" + (targetCal.get(Calendar.MONTH) + 1) + "月" + targetCal.get(Calendar.DAY_OF_MONTH) +  "日から一週間です";
				dialogMessage = "この時間に" + othersMyoji + "さんと婚姻届を提出すると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと婚姻届を提出";
				
				begin = targetCal.getTimeInMillis();
				end = targetCal.getTimeInMillis() + 3600000;
				break;
			case 1:
				// 結婚式
				targetCal.add(Calendar.DAY_OF_MONTH, chemistryWeddingPartyOneYear * 7);
				dialogTitle = "結婚式に最適な時期は" + targetCal.get(Calendar.YEAR) + "年" + (targetCal.get(Calendar.MONTH) + 1) + "月" + targetCal.get(Calendar.DAY_OF_MONTH) +  "日から一週間です";
				dialogMessage = "この時期に" + othersMyoji + "さんと結婚式をすると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと結婚式";
				
				begin = targetCal.getTimeInMillis();
				end = targetCal.getTimeInMillis() + 3600000;
				break;
			case 0:
				// 結納
				targetCal.add(Calendar.DAY_OF_MONTH, chemistryEngagementOneYear * 7);
				dialogTitle = "結納に最適な時期は" + targetCal.get(Calendar.YEAR) + "年" + (targetCal.get(Calendar.MONTH) + 1) + "月" + targetCal.get(Calendar.DAY_OF_MONTH) +  "日から一週間です";
				dialogMessage = "この時間に結納すると、いいことがあるかも。";
				
				scheduleTitle = othersMyoji + "さんと結納";
				
				begin = targetCal.getTimeInMillis();
				end = targetCal.getTimeInMillis() + 3600000;
				break;
			}
			
			twitterMessage = "【サンプル占いnet】「名字で結婚」アプリで、大切な人との相性を診断しました。";
			twitterMessage += " https://play.google.com/store/apps/details?id=net.obdefen.myojiMarriage #サンプル占い #占い";
			
			facebookMessage = "【サンプル占いnet】「名字で結婚」アプリで、大切な人との相性を診断しました。";
			facebookMessage += " https://play.google.com/store/apps/details?id=net.obdefen.myojiMarriage";
		}
		
		/**
		 * Item positions follow the menu built in onTouchEvent: 0 details, 1 calendar entry, 2
		 * chart image share, 3 chat message.
		 */
		public void onClick( DialogInterface dialog, int which ) {
			switch( which ) {
				case 0:
					new AlertDialog.Builder( ResultActivity.this )
					.setMessage(dialogTitle + "\n\n" + dialogMessage)
					.setNeutralButton( "OK", null )
					.show();
					break;
				case 1:
					// スケジュールに保存
					try {
						// The description carries the diagnosis date and input under the same
						// query names that the view-intent path in onCreate reads, plus othersKind
						// and oneYear.
						int year = date.get(Calendar.YEAR);
						int month = date.get(Calendar.MONTH) + 1;
						int day = date.get(Calendar.DAY_OF_MONTH);
						
						// ACTION_EDIT with the event item type asks a calendar app for a prefilled
						// event; if no app handles it, startActivity throws and the catch below
						// shows a notice.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("title", scheduleTitle);
						try {
							intent.putExtra("description", "by 名字で結婚\nhttps://www.sample-fortune.example/myojiMarriageResult.htm?" +
									"ownMyoji=" + URLEncoder.encode(ownMyoji, "UTF-8") + "&" + 
									"ownSex=" + ownSex + "&" + 
									"othersKind=" + othersKind + "&" + 
									"othersMyoji=" + URLEncoder.encode(othersMyoji, "UTF-8") + "&" + 
									"othersSex=" + othersSex + "&" + 
									"oneYear=" + oneYear + "&" + 
									"year=" + year + "&" + 
									"month=" + month + "&" + 
									"day=" + day);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						intent.putExtra("beginTime", begin);
						intent.putExtra("endTime", end);
						startActivity(intent);
						
					} catch(Exception e) {
						new AlertDialog.Builder( ResultActivity.this )
				        .setTitle( "お知らせ" )
				        .setMessage( "カレンダーアプリが見つかりません。" )
				        .setNeutralButton( "OK", null )
				        .show();
					}
					break;
				case 2:
					// 共有
					try{
						// Images are read with READ_MEDIA_IMAGES from API 33 and with
						// READ_EXTERNAL_STORAGE before that.
						String readStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
						if(Build.VERSION.SDK_INT >= 33) {
							readStorage = Manifest.permission.READ_MEDIA_IMAGES;
						}
						
						// パーミッション確認
						if(Build.VERSION.SDK_INT < 29 && ActivityCompat.checkSelfPermission( ResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Below API 29 the file write needs WRITE_EXTERNAL_STORAGE. If the
							// system asks for an explanation, a dialog leads to the app's settings
							// page; otherwise the permission is requested. Either way this tap
							// ends without sharing, and the user taps share again once access is
							// granted.
							if (ActivityCompat.shouldShowRequestPermissionRationale(ResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( ResultActivity.this );
								// アラートダイアログのタイトルを設定します
								alertDialogBuilder.setTitle( "お知らせ" );
								// アラートダイアログのメッセージを設定します
								alertDialogBuilder.setMessage( "ストレージへのアクセスを許可してください" );
								// キャンセルボタンと、設定画面を開くOKボタンを設定します
								alertDialogBuilder.setNegativeButton( "キャンセル", null );
								alertDialogBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.parse("package:" + getPackageName()));
										startActivity(intent);
									}
								} );
								AlertDialog alertDialog = alertDialogBuilder.create();
								// アラートダイアログを表示します
								alertDialog.show();
								return;
							} else {
								ResultActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
								return;
							}
						} else if(ActivityCompat.checkSelfPermission( ResultActivity.this, readStorage ) != PackageManager.PERMISSION_GRANTED) {
							// With write access settled, the read permission for the API level is
							// checked in the same way.
							if (ActivityCompat.shouldShowRequestPermissionRationale(ResultActivity.this, readStorage)) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( ResultActivity.this );
								// アラートダイアログのタイトルを設定します
								alertDialogBuilder.setTitle( "お知らせ" );
								// アラートダイアログのメッセージを設定します
								alertDialogBuilder.setMessage( "ストレージへのアクセスを許可してください" );
								// キャンセルボタンと、設定画面を開くOKボタンを設定します
								alertDialogBuilder.setNegativeButton( "キャンセル", null );
								alertDialogBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
			            			public void onClick( DialogInterface dialog, int which ) {
			            				Intent intent = new Intent();
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.parse("package:" + getPackageName()));
										startActivity(intent);
			            			}
			            		} );
								AlertDialog alertDialog = alertDialogBuilder.create();
								// アラートダイアログを表示します
								alertDialog.show();
								return;
							} else {
								ResultActivity.this.requestPermissions(new String[]{readStorage}, REQUEST_CODE);
								return;
							}
						}
						
						// グラフ画像を保存
						if(saveImage()) {
							// Shares the saved chart JPEG through a chooser, with a subject and a
							// text line.
							ShareCompat.IntentBuilder iBuilder = ShareCompat.IntentBuilder.from(ResultActivity.this);
							iBuilder.setChooserTitle("共有");
							iBuilder.setSubject( "【サンプル占いnet】「名字で結婚」アプリで、大切な人との相性を診断しました。" );
							iBuilder.setText("【サンプル占いnet】「名字で結婚」アプリで、大切な人との相性を診断しました。 https://play.google.com/store/apps/details?id=net.obdefen.myojiMarriage");
							iBuilder.setType("image/jpeg");
							// API 29 and later share the saved MediaStore URI directly. Older
							// versions wrap the file path in a FileProvider URI under this
							// authority, which must match the provider declared for the app.
							if(Build.VERSION.SDK_INT >= 29) {
								iBuilder.addStream(Uri.parse(imgFileName));
							} else {
								File downloadFile = new File(imgFileName);
								iBuilder.addStream(FileProvider.getUriForFile(getApplicationContext(), "net.obdefen.myojiMarriage.fileprovider", downloadFile));
							}
							iBuilder.startChooser();
						}
					} catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 3:
					// LINE
		        	PackageManager pm = getPackageManager();
		        	try{
		        		// Sends the share text as a msg/text URI to the chat app detected by its
		        		// package name; if that app is missing, a notice says so.
		        		pm.getApplicationInfo("jp.naver.line.android", 0);
		        		Intent lineintent = new Intent();
		        		lineintent.setAction(Intent.ACTION_VIEW);
		                lineintent.setData(Uri.parse("line://msg/text/【サンプル占いnet】「名字で結婚」アプリで、大切な人との相性を診断しました。https://play.google.com/store/apps/details?id=net.obdefen.myojiMarriage"));
		        		startActivity(lineintent);
		        	}catch(NameNotFoundException e) {
		    			new AlertDialog.Builder( ResultActivity.this )
				        .setTitle( "" )
				        .setMessage( "LINEがインストールされていません" )
				        .setPositiveButton( "OK", null )
				        .show();
		        	}
					break;
			}
		}
	}
	
	/**
	 * Store dialog for the shrine and temple app, in the same pattern as the other confirmMarket
	 * methods.
	 */
	private void confirmMarketJinja() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.jinja_not_installed);
		builder.setMessage(R.string.jinja_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=net.jinja_bukkaku.jinja");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}
	
    /**
     * Pauses the banner while the screen is in the background.
     */
    @Override
    protected void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner and releases the player before the activity goes away.
        if(adView != null) {
            adView.destroy();
        }
        if(mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Resumes the banner that onPause paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }
    
    /**
     * 画面幅に合わせた広告サイズ
     * @return 画面幅と、その100/320の高さのAdSize
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // Width in dp is pixels divided by density, and the height is 100/320 of it with integer
        // division. For example, 1080 px at density 3 gives 360 × 112 dp (112.5 rounded down).
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        int adHeight = 100 * adWidth / 320;

        return new AdSize(adWidth, adHeight);
    }
    
    /**
     * Opens settings only for the positive button; any other button does nothing.
     */
    public class GoToPreferenceListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch( which ) {
				case DialogInterface.BUTTON_POSITIVE:
					// 設定画面に
					Intent intent = new Intent(ResultActivity.this, PreferenceActivity.class);
					startActivity(intent);
					
					break;
			}
		}
	}
    
    /**
     * Opens this app's store page only for the positive button.
     */
    public class EvalListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch( which ) {
				case DialogInterface.BUTTON_POSITIVE:
					// Google Playのアプリページを表示
					Uri uri = Uri.parse("market://details?id=net.obdefen.myojiMarriage");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					
					break;
			}
		}
	}
    
	// ボタンリンクのアクセスを記録
	public boolean buttonLinkClick(String buttonName) {
		// Records a button use for buttonName off the UI thread. It goes to the server when a
		// network is up and is kept in SQLite otherwise, or when sending fails. The method returns
		// false at once, before the task finishes.
		new AsyncTask<Void, Void, Void>() {
			String result = "";
			
			// cal is taken when the task is created, so the recorded day is the day of the tap.
			Calendar cal = Calendar.getInstance();
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				// ネットワークがつながっていなければSqliteに貯める
				ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if( networkInfo != null && networkInfo.isConnected() ) {
					// The date is year-month-day without zero padding, for example 2024-3-5.
					result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DAY_OF_MONTH)));
				} else {
					// Sqliteに貯める
					SqliteData sqliteData = SqliteData.getInstance( ResultActivity.this, ResultActivity.this.getResources().getAssets());
					sqliteData.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
					// 保存済みなので、onPostExecuteを呼ばず（onCancelledになる）二重に貯めない
					cancel(false);

				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				// Any body other than exactly "success", including null from a failed request, is
				// kept in SQLite for later.
				if(result == null || !result.equals("success")) {
					// Sqliteに貯める
					SqliteData sqliteData = SqliteData.getInstance( ResultActivity.this, ResultActivity.this.getResources().getAssets());
					sqliteData.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
				}
			}

		}.execute();
		return false;
	}
	
	// ボタンリンクのアクセスをサーバーに送信
	public String buttonLinkAccessUpdate(String buttonName, String accessDate) {
		// Sends one GET with appName, buttonName and accessDate as form-encoded query parameters
		// to the host in R.string.serverUrl. It returns the response body, or null on a non-200
		// status or on any exception, which is swallowed.
		String url = "https://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appName", "myojiMarriage"));
			params.add(new BasicNameValuePair("buttonName", buttonName));
			params.add(new BasicNameValuePair("accessDate", accessDate));
			
			String paramStr = URLEncodedUtils.format(params, "UTF-8");
			
			url = url + paramStr;
			
			HttpGet method = new HttpGet(url);
			// Each report carries a ClientName header.
			method.setHeader("ClientName", "myojiAndroid");
			
			HttpClient httpClient = HttpClients.createDefault();
			HttpResponse response = httpClient.execute(method);
			
			if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
				// A non-200 status is raised as an exception so it ends in the same null return as
				// a network error.
				throw new Exception( "" );
			}
			
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch( Exception e ) {
			
		}
		
		return null;
	}
}
