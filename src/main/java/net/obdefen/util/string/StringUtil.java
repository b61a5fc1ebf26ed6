package net.obdefen.util.string;

/**
 * String helpers shared by the input screens.
 */
public class StringUtil {

	/**
	 * True when any character is half-width: ASCII (U+0000..U+007F) or half-width katakana
	 * (U+FF61..U+FF9F). Full-width text such as "山田" gives false, and "ﾔﾏﾀﾞ" or "Yamada" gives true.
	 */
	public static boolean containsHalfWidth(String str) {
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// 半角英数記号
			if(c <= '\u007F') {
				return true;
			}
			// 半角カナ
			if(c >= '\uFF61' && c <= '\uFF9F') {
				return true;
			}
		}
		return false;
	}
}
