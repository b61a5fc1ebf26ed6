// Stand-in for Google Mobile Ads (AdMob), which no registry here serves: a plain view that loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad size in dp.
 */
public class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Size for an anchored banner of the given width in dp. The height is the plain banner height,
	 * 50 dp, in any orientation.
	 */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, 50);
	}
}
