package net.obdefen.myojiMarriage;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, one instance per process. It holds button taps that could not be
 * sent to the server yet.
 */
public class SqliteData {

	/** Database file name under the app's databases directory. */
	public static final String DATABASE_NAME = "myojiMarriage.db";
	private static final int DATABASE_VERSION = 1;

	/** Button taps waiting to be sent. */
	public static final String TABLE_BUTTON_LINK_ACCESS_TEMP = "button_link_access_temp";

	private static SqliteData instance;

	private final DatabaseHelper helper;

	private SqliteData(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Returns the shared instance, creating it on the first call. Only the application context is
	 * kept, so passing an Activity does not leak it. assets is accepted for the callers' signature
	 * and not used.
	 */
	public static synchronized SqliteData getInstance(Context context, AssetManager assets) {
		if(instance == null) {
			instance = new SqliteData(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Inserts one tap with its date (month 1-based). Synchronized because taps are saved from both
	 * a background thread and the main thread.
	 */
	public synchronized void insertButtonLinkAccessTemp(String buttonName, int year, int month, int day) {
		ContentValues values = new ContentValues();
		values.put("button_name", buttonName);
		values.put("year", year);
		values.put("month", month);
		values.put("day", day);

		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE_BUTTON_LINK_ACCESS_TEMP, null, values);
	}

	/**
	 * Creates the tables when the database file is first made.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 未送信のボタンタップを貯めるテーブル
			db.execSQL("CREATE TABLE " + TABLE_BUTTON_LINK_ACCESS_TEMP + " ("
					+ "button_name TEXT, "
					+ "year INTEGER, "
					+ "month INTEGER, "
					+ "day INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// バージョン1のみなので何もしない
		}
	}
}
