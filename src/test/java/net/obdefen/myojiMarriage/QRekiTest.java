package net.obdefen.myojiMarriage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRekiTest {

	/** New year's day, a leap month and an ordinary day of the old calendar. */
	@Test
	public void rokuYoFollowsTheOldCalendar() {
		assertEquals("旧暦1月1日 先勝", QReki.RokuYo(2024, 2, 10));
		assertEquals("旧暦閏6月1日 赤口", QReki.RokuYo(2025, 7, 25));
		assertEquals("旧暦5月10日 友引", QReki.RokuYo(2024, 6, 15));
	}
}
