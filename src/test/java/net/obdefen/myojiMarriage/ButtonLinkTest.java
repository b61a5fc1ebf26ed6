/*
 * Checks that a link-button tap on the result and input screens reaches ServiceStandIn when
 * online, and is kept in the SQLite table button_link_access_temp when there is no network or the
 * service rejects it. setUp resets the SqliteData singleton and makes AsyncTask work run at once,
 * so each step only needs the main looper idled; keptRows reads the table straight from the
 * database file. check runs the same three taps on either screen, and kept rows pile up, so its
 * asserts depend on that order.
 */
package net.obdefen.myojiMarriage;

import static net.obdefen.myojiMarriage.ResultActivityTest.input;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.obdefen.myojiMarriage.server.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ButtonLinkTest {

	ServiceStandIn standIn;
	Calendar today = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		// The database instance lives for the process; each test has its own data directory.
		Field instance = SqliteData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes getInstance build a helper on this test's database file
		// rather than one left over from an earlier test.
		instance.set(null, null);
		// doInBackground runs at once; onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// tearDown stops this server before the next test starts another on the same port.
		standIn = ServiceStandIn.start(ServiceStandIn.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	static List<String> keptRows() {
		Context context = RuntimeEnvironment.getApplication();
		List<String> rows = new ArrayList<>();
		// With no file no tap was ever kept, so an empty list is returned instead of letting a
		// read-only open fail on a missing file.
		if(!context.getDatabasePath(SqliteData.DATABASE_NAME).exists()) {
			return rows;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(SqliteData.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try(Cursor c = db.rawQuery("SELECT button_name, year, month, day FROM button_link_access_temp", null)) {
			while(c.moveToNext()) {
				// Each row becomes "name year-month-day", e.g. "jinja 2024-6-15": month 1-based as
				// SqliteData stores it, no zero padding.
				rows.add(c.getString(0) + " " + c.getInt(1) + "-" + c.getInt(2) + "-" + c.getInt(3));
			}
		} finally {
			db.close();
		}
		return rows;
	}

	/** Taps "jinja" on a screen, online, offline and with an answer other than "success". */
	void check(Activity activity, BiConsumer<Activity, String> buttonLinkClick) {
		// Built the same way as the rows, with Calendar's 0-based month plus one, so it compares
		// with both the service's accessDate and keptRows.
		String date = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);

		buttonLinkClick.accept(activity, "jinja");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Map.of("appName", "myojiMarriage", "buttonName", "jinja", "accessDate", date)), standIn.taps());
		assertEquals(List.of(), keptRows());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the tap is expected in the table while the service count stays at
		// one.
		shadowOf(cm).setActiveNetworkInfo(null);
		buttonLinkClick.accept(activity, "jinja");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("jinja " + date), keptRows());
		assertEquals(1, standIn.taps().size());

		// 空のボタン名はサービスがエラーで答える
		shadowOf(cm).setActiveNetworkInfo(online);
		buttonLinkClick.accept(activity, "");
		shadowOf(Looper.getMainLooper()).idle();
		// The rejected tap is kept too, with an empty name, so its row reads " 2024-6-15" after
		// the earlier jinja row.
		assertEquals(List.of("jinja " + date, " " + date), keptRows());
		assertEquals(1, standIn.taps().size());
	}

	@Test
	public void resultScreenSendsOrKeepsTheTap() {
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, input()).setup().get();
		// The lambda casts because buttonLinkClick is declared on each screen class, not on
		// Activity.
		check(activity, (screen, name) -> ((ResultActivity) screen).buttonLinkClick(name));
	}

	@Test
	public void inputScreenSendsOrKeepsTheTap() {
		InputActivity activity = Robolectric.buildActivity(InputActivity.class).setup().get();
		check(activity, (screen, name) -> ((InputActivity) screen).buttonLinkClick(name));
	}
}
