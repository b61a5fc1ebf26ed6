/*
 * Covers the secondary screens under Robolectric: the usage screen's help page, inquiry dialog,
 * related-apps strip and ad view; the settings screen editing the same prefs file the input screen
 * reads; the about screen's title; and the omamori help page leading to MyojiOmamoriSelectFragment
 * with the saved surname and back again. saveOwnMyoji writes the prefs before any screen is built,
 * so each screen reads the value in its first onCreate.
 */
package net.obdefen.myojiMarriage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	static void saveOwnMyoji(String myoji) {
		Context context = RuntimeEnvironment.getApplication();
		// commit rather than apply writes synchronously, so the next activity's onCreate reads the
		// new value.
		context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit().putString("ownMyoji", myoji).commit();
	}

	@Test
	public void usageScreenShowsHelpInquiryAndApps() throws Exception {
		ActivityController<HowToUseActivity> controller = Robolectric.buildActivity(HowToUseActivity.class).setup();
		HowToUseActivity activity = controller.get();
		// The help page is loaded from the network, not from the app's assets.
		assertEquals("https://www.appmaker.example/howToUseAndroid/myojiMarriage/howToUse.html",
				shadowOf((WebView) activity.findViewById(R.id.howToUseWebView)).getLastLoadedUrl());

		// お問い合わせ: キャンセルでは何も開かず、OKでブラウザを開く
		activity.findViewById(R.id.inquiryButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("お問い合わせ", shadowOf(dialog).getTitle().toString());
		// Cancel must start nothing; the looper is idled first so any click handler has run before
		// the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.inquiryButton).performClick();
		// A second click opens a fresh dialog, whose positive button starts the browser intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://www.appmaker.example/contact_app.html", browser.getDataString());
		// The flags must be exactly these two and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, browser.getFlags());

		// 関連アプリの帯: 各リンクは外で開き、帯は元のページのまま
		WebView apps = activity.findViewById(R.id.appsWebView);
		String html;
		// The test reads the same asset the strip shows and collects its links itself, so it
		// follows changes to apps.html.
		try(InputStream in = activity.getAssets().open("apps.html")) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The pattern takes every double-quoted href value; single-quoted links would not be
		// counted.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		int links = 0;
		while(link.find()) {
			// true means the WebView itself does not navigate; the link instead goes out as an
			// ACTION_VIEW intent with the same data.
			assertTrue(shadowOf(apps).getWebViewClient().shouldOverrideUrlLoading(apps, link.group(1)));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link.group(1), view.getDataString());
			links++;
		}
		// The asset is expected to hold exactly seven links.
		assertEquals(7, links);
		// After all the clicks the strip still shows the asset page.
		assertEquals("file:///android_asset/apps.html", shadowOf(apps).getLastLoadedUrl());

		// レイアウトのAdViewはコードで作ったものに置き換わる
		ViewGroup ads = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.inquiryButton).getParent()).getChildAt(3);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// An inflated view would keep its layout id; NO_ID marks the one built in code.
		assertEquals(View.NO_ID, ads.getChildAt(0).getId());
		// Runs the screen through pause, resume, stop and destroy so the lifecycle handling around
		// the ad view is executed too.
		controller.pause().resume().stop().destroy();
	}

	@Test
	public void settingsEditTheSurnamesThatTheInputScreenShows() {
		saveOwnMyoji("山田");
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// Preferences are looked up by the keys ownMyoji and othersMyoji, the same names the input
		// screen saves under.
		EditTextPreference own = (EditTextPreference) settings.findPreference("ownMyoji");
		EditTextPreference others = (EditTextPreference) settings.findPreference("othersMyoji");
		assertEquals("あなたの名字", own.getTitle().toString());
		assertEquals("相手の名字", others.getTitle().toString());
		assertEquals("山田", own.getText());

		// EditTextPreference.setText persists to the prefs file the screen was pointed at, so a
		// new InputActivity shows 鈴木 with no save step.
		others.setText("鈴木");
		InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
		assertEquals("山田", ((EditText) input.findViewById(R.id.ownMyojiText)).getText().toString());
		assertEquals("鈴木", ((EditText) input.findViewById(R.id.othersMyojiText)).getText().toString());
	}

	@Test
	public void aboutShowsTheAppName() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The title is reached by position: first child of the layout root under
		// android.R.id.content.
		ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("名字で結婚", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void omamoriHelpLeadsToTheOmamoriWithTheSavedSurname() {
		saveOwnMyoji("山田");
		MyojiOmamoriActivity activity = Robolectric.buildActivity(MyojiOmamoriActivity.class).setup().get();
		// On first creation the activity adds the help fragment, so the container holds it right
		// after setup.
		Fragment help = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(help instanceof HowToUseMyojiOmamoriFragment);
		WebView page = help.getView().findViewById(R.id.howToUseWebView);
		assertEquals("file:///android_asset/howToUseMyojiOmamori.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("結婚御守について", activity.getActionBar().getTitle().toString());

		// ほかのリンクでは何も起きない
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.sample-fortune.example/"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HowToUseMyojiOmamoriFragment);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The omamori asset link swaps in MyojiOmamoriSelectFragment, carrying the surname saved
		// by saveOwnMyoji.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/omamori.html");
		shadowOf(Looper.getMainLooper()).idle();
		Fragment omamori = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(omamori instanceof MyojiOmamoriSelectFragment);
		assertEquals("山田", ((TextView) omamori.getView().findViewById(R.id.myojiTextView)).getText().toString());

		// Back returns to the help fragment, so the swap must have gone onto the back stack.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HowToUseMyojiOmamoriFragment);
	}
}
