/* Stand-in for Google Play services ads (AdMob, not served by any registry): an ad request, made by
 * its Builder. */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
