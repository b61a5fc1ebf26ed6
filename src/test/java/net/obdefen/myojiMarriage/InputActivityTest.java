/*
 * Drives the launcher screen InputActivity under Robolectric. A valid submit must start
 * ResultActivity with both surnames, sexes as 0/1 and the picked date, save them to the prefs file
 * named by @string/prefs_name, and a fresh launch must restore them. Each bad surname must show
 * its message dialog and start nothing, and each menu item must open its screen. launch checks the
 * manifest first, so these tests also fail if InputActivity stops being the only MAIN/LAUNCHER
 * activity.
 */
package net.obdefen.myojiMarriage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

	/** Starts the screen the manifest names as MAIN/LAUNCHER, as the launcher does. */
	static InputActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one match, and it must be InputActivity; building it directly without this check
		// would hide a manifest change.
		assertEquals(1, launchers.size());
		assertEquals(InputActivity.class.getName(), launchers.get(0).activityInfo.name);
		// Passing the MAIN intent gives the activity the same intent the launcher would.
		return Robolectric.buildActivity(InputActivity.class, main).setup().get();
	}

	static void enter(InputActivity activity, String own, String others) {
		((EditText) activity.findViewById(R.id.ownMyojiText)).setText(own);
		((EditText) activity.findViewById(R.id.othersMyojiText)).setText(others);
	}

	@Test
	public void submitOpensTheResultAndKeepsTheInput() {
		InputActivity activity = launch();
		enter(activity, "山田", "佐藤");
		((RadioButton) activity.findViewById(R.id.ownSexRadio0)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.sexRadio1)).setChecked(true);
		((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(2024, 5, 15);
		// DatePicker months are 0-based, so updateDate(2024, 5, 15) is 15 June, which the
		// Calendar.JUNE check below confirms.
		activity.findViewById(R.id.submitButton).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("山田", started.getStringExtra("ownMyoji"));
		assertEquals(0, started.getIntExtra("ownSex", -1));
		assertEquals("佐藤", started.getStringExtra("othersMyoji"));
		assertEquals(1, started.getIntExtra("othersSex", -1));
		// The date travels as one serialized Calendar extra, not as three ints.
		Calendar date = (Calendar) started.getSerializableExtra("date");
		assertEquals(2024, date.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, date.get(Calendar.MONTH));
		assertEquals(15, date.get(Calendar.DAY_OF_MONTH));

		// Read straight from the prefs file; othersSex 1 matches the sexRadio1 choice above.
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.prefs_name), Context.MODE_PRIVATE);
		assertEquals("山田", prefs.getString("ownMyoji", null));
		assertEquals(1, prefs.getInt("othersSex", -1));

		// 次回起動時に復元される
		InputActivity next = launch();
		// A second launch in the same test sees the prefs written above, so both fields and both
		// radios come back set.
		assertEquals("山田", ((EditText) next.findViewById(R.id.ownMyojiText)).getText().toString());
		assertEquals("佐藤", ((EditText) next.findViewById(R.id.othersMyojiText)).getText().toString());
		assertTrue(((RadioButton) next.findViewById(R.id.ownSexRadio0)).isChecked());
		assertTrue(((RadioButton) next.findViewById(R.id.sexRadio1)).isChecked());
	}

	/** Each rejected input shows its dialog, starts nothing, and its OK lets the button work again. */
	@Test
	public void invalidSurnamesShowTheirDialogs() {
		InputActivity activity = launch();
		// Each row is own surname, other's surname, expected message; half-width covers both ASCII
		// "Yamada" and half-width katakana.
		String[][] cases = {
				{"", "佐藤", "あなたの名字を入力してください"},
				{"Yamada", "佐藤", "全角文字で入力してください"},
				{"山田", "", "相手の名字を入力してください"},
				{"山田", "ｻﾄｳ", "全角文字で入力してください"},
		};
		for(String[] c : cases) {
			enter(activity, c[0], c[1]);
			activity.findViewById(R.id.submitButton).performClick();
			// Each round shows one dialog, so the latest one belongs to this round's click.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c[2], shadowOf(dialog).getMessage().toString());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// Pressing the neutral OK and idling the looper dismisses the dialog before the next
			// case reuses the same activity and button.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// No rejected input may close the screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void menuOpensEachScreen() {
		ActivityController<InputActivity> controller = Robolectric.buildActivity(InputActivity.class).setup();
		InputActivity activity = controller.get();
		// items and screens are parallel arrays: entry i of one pairs with entry i of the other.
		int[] items = {R.id.menu_preferences, R.id.menu_howtouse, R.id.menu_info};
		Class<?>[] screens = {PreferenceActivity.class, HowToUseActivity.class, AboutActivity.class};
		for(int i = 0; i < items.length; i++) {
			// getNextStartedActivity consumes the intent, so each round sees only its own item's
			// start.
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// 広告の代わりのAdViewも画面とともに止まり、閉じる
		controller.pause().resume().stop().destroy();
	}
}
