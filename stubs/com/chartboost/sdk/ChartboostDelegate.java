/* Stand-in for the Chartboost Android SDK (not served by any registry): the delegate the SDK calls
 * back; every callback does nothing unless overridden. */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
	public void didDisplayInterstitial(String location) {}

	public void didCloseInterstitial(String location) {}

	public void willDisplayVideo(String location) {}

	public void didCompleteRewardedVideo(String location, int reward) {}

	public void didCloseRewardedVideo(String location) {}
}
