/*
 * Exercises ResultActivity with the extras from input(): title and march at once, then the graph
 * and result dialog after the screen's own threads post back, the same result after recreation,
 * nothing shown once the screen has closed, the browsable link resolving to this screen, and a
 * return to InputActivity when there is no input. ButtonLinkTest reuses input(), and showResult
 * gives other tests a screen whose graph is already drawn.
 */
package net.obdefen.myojiMarriage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	/**
	 * Matches input(): the month shown 1-based as 6月, ownSex 0 as 男性 and othersSex 1 as 女性.
	 */
	static final String TITLE = "6月15日 山田さん(男性)と佐藤さん(女性)の診断結果は…";

	/** The intent that the input screen sends for 山田 / 男性, 佐藤 / 女性, 2024-06-15. */
	static Intent input() {
		// GregorianCalendar months are 0-based, so 5 is June and the date is 2024-06-15, matching
		// the title's 6月15日.
		return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra("ownMyoji", "山田").putExtra("ownSex", 0)
				.putExtra("othersMyoji", "佐藤").putExtra("othersSex", 1)
				.putExtra("date", new GregorianCalendar(2024, 5, 15));
	}

	/** Lets Robolectric's MediaPlayer play the march. */
	static void playable() {
		// Every data source gets an empty MediaInfo, so the shadow player can prepare and start
		// instead of failing on unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Before
	public void setUp() {
		// Registered before any screen is built, since the march is already playing right after
		// setup.
		playable();
	}

	/** The screen's own threads sleep 3 s in real time before they post to the UI thread. */
	static void waitFor(BooleanSupplier condition) {
		long end = SystemClock.uptimeMillis() + 10000;
		// Sleeps 100 ms of real time per round, then idles the main looper so runnables posted by
		// those threads run and can make the condition true.
		while(!condition.getAsBoolean()) {
			assertTrue("timed out", SystemClock.uptimeMillis() < end);
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the result for the input above and waits for the graph and the result dialog. */
	static ResultActivity showResult() {
		playable();
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, input()).setup().get();
		// drawingView being set marks that the posted graph step has run.
		waitFor(() -> activity.drawingView != null);
		return activity;
	}

	@Test
	public void showsTheTitleThenTheGraphAndTheDialog() {
		ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, input()).setup();
		ResultActivity activity = controller.get();
		// mp is the screen's MediaPlayer field; it must be playing right after setup.
		assertTrue(activity.mp.isPlaying());
		assertEquals(TITLE, ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
		LinearLayout graph = activity.findViewById(R.id.linearLayout);
		// The graph container starts empty and gets its DrawingView only after the delayed post.
		assertEquals(0, graph.getChildCount());

		waitFor(() -> graph.getChildCount() == 1);
		assertTrue(graph.getChildAt(0) instanceof ResultActivity.DrawingView);

		// 選んだ日(index 3)の点数でハートと言葉が決まる
		int point = activity.chemistryMonth.get(3);
		// Same thresholds as the expected heart choice: e.g. point 60 is over 50 but not over 80,
		// so heart4; exactly 80 also gives heart4.
		int heart = point > 80 ? R.drawable.heart5 : point > 50 ? R.drawable.heart4
				: point > 30 ? R.drawable.heart3 : point > 10 ? R.drawable.heart2 : R.drawable.heart1;
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("山田さんと佐藤さんの診断結果は…", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
		// getCreatedFromResId tells which drawable resource the image was set from.
		assertEquals(heart, shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
		assertFalse(((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString().isEmpty());
		assertFalse(((TextView) activity.findViewById(R.id.pointTextView)).getText().toString().isEmpty());
		controller.pause().resume().stop().destroy();
	}

	@Test
	public void recreatedScreenShowsTheSameResult() {
		ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, input()).setup();
		waitFor(() -> controller.get().drawingView != null);
		String point = ((TextView) controller.get().findViewById(R.id.pointTextView)).getText().toString();

		// recreate destroys and rebuilds the activity; the point text must then equal the first
		// run's, so the result does not change between creations.
		ResultActivity activity = controller.recreate().get();
		assertEquals(TITLE, ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
		waitFor(() -> activity.drawingView != null);
		assertEquals(point, ((TextView) activity.findViewById(R.id.pointTextView)).getText().toString());
	}

	@Test
	public void closedScreenShowsNoResultLater() throws InterruptedException {
		ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, input()).setup();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// Back and destroy happen before the threads' 3 s sleep ends; sleeping 3.5 s and then
		// idling lets any late post run, which must draw nothing.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		// グラフも結果のダイアログも出さない
		assertEquals(null, controller.get().drawingView);
		// The point text stays empty because no result was written.
		assertEquals("", ((TextView) controller.get().findViewById(R.id.pointTextView)).getText().toString());
	}

	@Test
	public void calendarLinkOpensTheSameResult() {
		// The link carries the same input as query parameters, surnames percent-encoded and month
		// 6 given 1-based.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-fortune.example/myojiMarriageResult.htm"
				+ "?ownMyoji=%E5%B1%B1%E7%94%B0&ownSex=0&othersMyoji=%E4%BD%90%E8%97%A4&othersSex=1&year=2024&month=6&day=15"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks that the manifest's browsable intent filter picks ResultActivity for this link.
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(ResultActivity.class.getName(), resolved.activityInfo.name);

		// The class is set explicitly so Robolectric builds the resolved screen with the link
		// intent.
		link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, link).setup().get();
		assertEquals(TITLE, ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void withoutInputGoesBackToTheInputScreen() {
		// Only create is run: with no extras the screen is expected to start InputActivity at
		// once.
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).create().get();
		assertEquals(InputActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
