// Stand-in for Google Mobile Ads (AdMob), which no registry here serves: a plain view that loads no ads.
package com.google.android.gms.ads;

/**
 * Ad request. It carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	/**
	 * Builds an empty request.
	 */
	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
