/* Stand-in for Google Play services ads (AdMob, not served by any registry): the listener of an
 * interstitial; every callback does nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdOpened() {}

	public void onAdClosed() {}
}
