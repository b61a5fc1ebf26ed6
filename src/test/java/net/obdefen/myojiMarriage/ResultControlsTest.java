/*
 * Robolectric tests that drive the result screen's controls (the result dialog's OK button, the
 * graph mode toggle, the reconciliation button, taps on the drawn graph, the related-app buttons
 * and the footer buttons) and check the preferences, dialogs and Intents they produce. Each test
 * starts from showResult() and acts on views by id. The static helpers underneath draw and touch
 * the graph in 320-wide units, run queued main-looper work before reading the newest alert, and
 * add packages through the shadow package manager so the activity sees them as installed.
 */
package net.obdefen.myojiMarriage;

import static net.obdefen.myojiMarriage.ResultActivityTest.showResult;
import static net.obdefen.myojiMarriage.ResultActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ResultControlsTest {

	/** Draws the graph, as the screen does, then touches it at a point in its 320-wide units. */
	static void touch(ResultActivity activity, float x, float y) {
		View view = activity.drawingView;
		int width = view.getResources().getDisplayMetrics().widthPixels;
		float density = width / 320f;
		// The scale is screen width over 320, so at a width of 640 the density is 2, the bitmap is
		// 640 by 400 and a touch at (20, 180) lands at pixel (40, 360).
		view.draw(new Canvas(Bitmap.createBitmap(width, (int) (200 * density), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with no matching up, so the checks that follow rely on the
		// view reacting to the down alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * density, y * density, 0));
	}

	static AlertDialog latestAlert() {
		// Idling runs work the click posted to the main looper, so a dialog shown that way exists
		// before the latest alert is read instead of an older one being returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	static void install(String packageName) {
		// The PackageInfo carries nothing but the package name.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages().installPackage(info);
	}

	static void switchGraph(ResultActivity activity, int oneYear) {
		// The same button toggles the mode, so callers pass the value one toggle leads to from the
		// current state: 1 from the start, then 0.
		activity.findViewById(R.id.oneDayMonthButton).performClick();
		waitFor(() -> activity.oneYear == oneYear);
	}

	static String label(ResultActivity activity, int id) {
		// The id must belong to a Button, or the cast throws ClassCastException.
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void resultDialogOkCountsAndAsksForAReviewEveryTwoWeeks() {
		ResultActivity activity = showResult();
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.okButton);
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.prefs_name), Context.MODE_PRIVATE);

		ok.performClick();
		// Each OK adds one to SEARCH_COUNT, and the first also stores a nonzero evalDialogTime.
		assertEquals(1, prefs.getInt("SEARCH_COUNT", 0));
		long first = prefs.getLong("evalDialogTime", 0);
		assertNotEquals(0, first);
		ok.performClick();
		assertEquals(2, prefs.getInt("SEARCH_COUNT", 0));
		assertEquals(first, prefs.getLong("evalDialogTime", 0));
		// With evalDialogTime only just set, the second OK keeps the stored time and logs no
		// review request.
		assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty());

		// 15 days is 1,296,000,000 ms, past the two weeks (1,209,600,000 ms) the test name refers
		// to, so the next OK should store a new time and request a review.
		long old = System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000;
		prefs.edit().putLong("evalDialogTime", old).commit();
		ok.performClick();
		assertEquals(3, prefs.getInt("SEARCH_COUNT", 0));
		assertTrue(prefs.getLong("evalDialogTime", 0) > old);
		waitFor(() -> ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview")));
	}

	@Test
	public void graphSwitchesBetweenYearAndMonth() {
		ResultActivity activity = showResult();
		// From the start state one toggle gives oneYear 1, and a second one returns it to 0, with
		// both button labels checked after each switch.
		switchGraph(activity, 1);
		assertEquals("ふたりの1年間の相性は？", label(activity, R.id.oneDayMonthButton));
		assertEquals("仲直りに最適な日を診断", label(activity, R.id.fixButton));
		switchGraph(activity, 0);
		assertEquals("ふたりの1ヶ月間の相性は？", label(activity, R.id.oneDayMonthButton));
		assertEquals("仲直りに最適な時期を診断", label(activity, R.id.fixButton));
	}

	@Test
	public void reconciliationShowsTheStar() {
		ResultActivity activity = showResult();
		activity.findViewById(R.id.fixButton).performClick();
		waitFor(() -> activity.loveFixBackKind == 2);
		// 星のタップ範囲のうち、プロポーズのアイコンと重ならない側
		int fix = activity.chemistryFixOneYear;
		// Stars sit 5 units apart per week index, near the top of the 200-unit graph, and the
		// offset picks the side away from the proposal icon. For example, fix 10 and proposal 3
		// gives x = 50 + 69 = 119.
		touch(activity, fix * 5 + (fix > activity.chemistryProposeOneYear ? 69 : 41), 15);
		assertEquals("仲直りに最適な時期", shadowOf(latestAlert()).getTitle().toString());
		// 切り替えると星は消える
		switchGraph(activity, 1);
		assertEquals(0, activity.loveFixBackKind);
	}

	@Test
	public void repeatedTapsSwitchOrReconcileOnce() throws InterruptedException {
		ResultActivity activity = showResult();
		// Two quick clicks must leave one toggle in effect.
		activity.findViewById(R.id.oneDayMonthButton).performClick();
		activity.findViewById(R.id.oneDayMonthButton).performClick();
		// A real sleep is used instead of waitFor because the check is that the value does not
		// flip back later; idling then runs anything posted in that time.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.oneYear);

		activity.findViewById(R.id.fixButton).performClick();
		activity.findViewById(R.id.fixButton).performClick();
		waitFor(() -> activity.loveFixBackKind == 2);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// After two reconciliation clicks and a short wait, no progress dialog may still be
		// showing.
		for(Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void proposalListOffersDetailsCalendarShareAndLine() {
		ResultActivity activity = showResult();
		touch(activity, 20, 180);
		AlertDialog list = latestAlert();
		ShadowAlertDialog shadowList = shadowOf(list);
		assertEquals("プロポーズに最適な時期", shadowList.getTitle().toString());
		assertArrayEquals(new CharSequence[] {"もっと詳しく", "時間になったら知らせる", "共有", "LINE"}, shadowList.getItems());

		// Calendar months are zero-based, hence the + 1 when the message is built. The expected
		// week is the base date plus seven days per proposal index, so index 3 adds 21 days.
		Calendar week = new GregorianCalendar(2024, 5, 9);
		week.add(Calendar.DAY_OF_MONTH, activity.chemistryProposeOneYear * 7);
		shadowList.clickOnItem(0);
		assertTrue(message(latestAlert()).startsWith("プロポーズに最適な時期は" + week.get(Calendar.YEAR) + "年"
				+ (week.get(Calendar.MONTH) + 1) + "月" + week.get(Calendar.DAY_OF_MONTH) + "日から一週間です"));

		shadowList.clickOnItem(1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		// The calendar entry begins at the start of that week and ends 3,600,000 ms, one hour,
		// later.
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("佐藤さんにプロポーズ", edit.getStringExtra("title"));
		assertTrue(edit.getStringExtra("description").contains("https://www.sample-fortune.example/myojiMarriageResult.htm?ownMyoji="));
		assertEquals(week.getTimeInMillis(), edit.getLongExtra("beginTime", 0));
		assertEquals(week.getTimeInMillis() + 3600000, edit.getLongExtra("endTime", 0));

		// 共有: 許可がなければ求め、許可の後は画像付きで選択画面を開く
		shadowList.clickOnItem(2);
		// Without READ_MEDIA_IMAGES, sharing asks for it.
		assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// This drains one queued start so that the next read returns the chooser from the second
		// click.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		shadowList.clickOnItem(2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		// The shared stream's string form equals the activity's imgFileName.
		assertEquals(activity.imgFileName, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		shadowList.clickOnItem(3);
		assertEquals("LINEがインストールされていません", message(latestAlert()));
		install("jp.naver.line.android");
		shadowList.clickOnItem(3);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("line://msg/text/"));
	}

	@Test
	public void monthDetailsNameTheRokuYo() {
		ResultActivity activity = showResult();
		switchGraph(activity, 1);
		touch(activity, 20, 180);
		AlertDialog list = latestAlert();
		assertEquals("プロポーズに最適な日", shadowOf(list).getTitle().toString());
		shadowOf(list).clickOnItem(0);

		// GregorianCalendar is lenient, so a day past the month's end rolls over: proposal index
		// 20 gives day 32, which becomes the 2nd of the next month.
		Calendar day = new GregorianCalendar(2024, 5, 15 + activity.chemistryProposeMonth - 3);
		// The second space-separated part of QReki.RokuYo's result is what the message shows in
		// brackets.
		String rokuyo = QReki.RokuYo(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)).split(" ")[1];
		assertTrue(message(latestAlert()).startsWith("プロポーズに最適な日は" + (day.get(Calendar.MONTH) + 1) + "月"
				+ day.get(Calendar.DAY_OF_MONTH) + "日(" + rokuyo + ")です"));
	}

	/** A related app: the button that leads to it, its package, its notice, and the screen opened when it is there. */
	static final Object[][] APPS = {
			{R.id.myojiChemistryButton, -1, "net.obdefen.myojiChemistry", R.string.myoji_chemistry_not_installed, "net.obdefen.myojiChemistry.TopActivity", null, null},
			{R.id.ownOmikujiButton, -1, "net.obdefen.myojiOmikuji", R.string.myoji_omikuji_not_installed, "net.obdefen.myojiOmikuji.LotteryActivity", "山田", "0"},
			{R.id.othersOmikujiButton, -1, "net.obdefen.myojiOmikuji", R.string.myoji_omikuji_not_installed, "net.obdefen.myojiOmikuji.LotteryActivity", "佐藤", "1"},
			{R.id.ownButton, 0, "net.obdefen.myojiAndroid", R.string.myoji_android_not_installed, "net.obdefen.myojiAndroid.SearchResultActivity", "山田", null},
			{R.id.ownButton, 1, "net.obdefen.myojiSeat", R.string.myoji_seat_not_installed, "net.obdefen.myojiSeat.TopActivity", null, null},
			{R.id.othersButton, 0, "net.obdefen.myojiAndroid", R.string.myoji_android_not_installed, "net.obdefen.myojiAndroid.SearchResultActivity", "佐藤", null},
			{R.id.othersButton, 1, "net.obdefen.myojiSeat", R.string.myoji_seat_not_installed, "net.obdefen.myojiSeat.TopActivity", null, null},
			{R.id.jinjaBukkakuButton, -1, "net.jinja_bukkaku.jinja", R.string.jinja_not_installed, "net.jinja_bukkaku.jinja.TopActivity", null, null},
			{R.id.namaeAndroidButton, -1, "net.namae_yurai.namaeAndroid", R.string.namae_Android_not_installed, "net.namae_yurai.namaeAndroid.TopActivity", null, null},
			{R.id.namaeOmikujiButton, -1, "net.namae_yurai.namaeOmikuji", R.string.namae_omikuji_not_installed, "net.namae_yurai.namaeOmikuji.NamaeOmikujiActivity", null, null},
	};

	/** Taps the app's button, and its item in the surname list where it has one. */
	static void tapApp(ResultActivity activity, Object[] app) {
		// Each row gives the button id, the list item to pick (-1 for none), the package, the
		// notice's string id, the expected activity class and the expected myojiKanji and sex
		// extras.
		activity.findViewById((int) app[0]).performClick();
		if((int) app[1] >= 0) {
			shadowOf(latestAlert()).clickOnItem((int) app[1]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void relatedAppButtonsOfferTheMarketWhenTheAppIsAbsent() {
		ResultActivity activity = showResult();
		for(Object[] app : APPS) {
			tapApp(activity, app);
			AlertDialog notice = latestAlert();
			assertEquals(activity.getString((int) app[3]), shadowOf(notice).getTitle().toString());
			// The notice's positive button should open the store page for the row's package.
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=" + app[2], market.getDataString());
		}
	}

	@Test
	public void relatedAppButtonsOpenTheAppWhenItIsThere() {
		ResultActivity activity = showResult();
		for(Object[] app : APPS) {
			// Every row's package is installed before any button is tapped.
			install((String) app[2]);
		}
		// 神社仏閣は起動用のActivityを開く
		ComponentName jinja = new ComponentName("net.jinja_bukkaku.jinja", "net.jinja_bukkaku.jinja.TopActivity");
		packages().addActivityIfNotPresent(jinja);
		// The double-brace initializer is an anonymous IntentFilter subclass that adds the
		// launcher category, so a launch Intent for this package resolves to TopActivity.
		packages().addIntentFilterForActivity(jinja, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		for(Object[] app : APPS) {
			tapApp(activity, app);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(app[4], started.getComponent().getClassName());
			assertEquals(app[5], started.getStringExtra("myojiKanji"));
			// getStringExtra gives null for a missing extra, so the null cells in a row check that
			// the extra is absent.
			assertEquals(app[6], started.getStringExtra("sex"));
		}
	}

	@Test
	public void meaningOmamoriAndReviewButtons() {
		ResultActivity activity = showResult();
		activity.findViewById(R.id.rokuyouButton).performClick();
		Intent mean = shadowOf(activity).getNextStartedActivity();
		// The Intent from the meaning button is fed into a real HowToUseActivity, whose web view
		// must load a URL ending in #mean.
		HowToUseActivity howToUse = Robolectric.buildActivity(HowToUseActivity.class, mean).setup().get();
		assertTrue(shadowOf((WebView) howToUse.findViewById(R.id.howToUseWebView)).getLastLoadedUrl().endsWith("#mean"));

		activity.findViewById(R.id.omamoriButton).performClick();
		assertEquals(MyojiOmamoriActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.reviewButton).performClick();
		// The review button opens the store page for this app's own package.
		assertEquals("market://details?id=net.obdefen.myojiMarriage", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
