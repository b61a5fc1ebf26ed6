package net.obdefen.myojiMarriage;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

/**
 * 旧暦と六曜の計算
 */
public class QReki {

	/** 六曜の名前。(旧暦の月 + 旧暦の日) % 6 で引く */
	private static final String[] ROKUYO = {"大安", "赤口", "先勝", "友引", "先負", "仏滅"};

	/**
	 * Converts a Gregorian date (month 1-based) to Japan's old lunisolar calendar and returns
	 * "旧暦{月}月{日}日 {六曜}", with "閏" before a leap month's number. For example,
	 * 2025-07-25 gives "旧暦閏6月1日 赤口", so split(" ")[1] is the 六曜.
	 * The lunar date comes from ICU's dangi calendar, whose astronomy runs at UTC+9 like Japan's.
	 */
	public static String RokuYo(int year, int month, int day) {
		TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");

		// 日本時間のその日の正午
		GregorianCalendar gregorian = new GregorianCalendar(tokyo);
		gregorian.clear();
		gregorian.set(year, month - 1, day, 12, 0, 0);

		Calendar lunar = Calendar.getInstance(tokyo, new ULocale("ja_JP@calendar=dangi"));
		lunar.setTimeInMillis(gregorian.getTimeInMillis());

		// 旧暦の月(1始まり)と日
		int lunarMonth = lunar.get(Calendar.MONTH) + 1;
		int lunarDay = lunar.get(Calendar.DAY_OF_MONTH);
		boolean leap = lunar.get(Calendar.IS_LEAP_MONTH) != 0;

		String rokuyo = ROKUYO[(lunarMonth + lunarDay) % 6];

		return "旧暦" + (leap ? "閏" : "") + lunarMonth + "月" + lunarDay + "日 " + rokuyo;
	}
}
