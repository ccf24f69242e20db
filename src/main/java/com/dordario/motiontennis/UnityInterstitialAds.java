/*
 * Connects Unity Ads to the InterstitialAd base class, where only the rewarded-video path does
 * real work. The constructor starts the SDK with this object as its listener; isRewardedAdCached
 * asks the SDK whether it can show, showRewardedAd selects the zone and shows, and
 * onVideoCompleted grants tickets only for unskipped views. The interstitial and house-ad methods
 * report nothing cached and do nothing.
 */
package com.dordario.motiontennis;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityInterstitialAds extends InterstitialAd implements IUnityAdsListener {

	private static final String GAME_ID = "YOUR_UNITY_ADS_GAME_ID";
	private static final String ZONE_FREE_TICKETS = "YOUR_UNITY_ADS_ZONE_ID";

	protected UnityInterstitialAds(Activity activity) {
		super(activity, ServerData.ID_AD_UNITY);
		
		// Called in the constructor, so the SDK starts as soon as this object exists and is tied
		// to its activity.
		this.initialize();
 	}

	@Override
	protected void initialize() {
		UnityAds.init(this.activity, UnityInterstitialAds.GAME_ID, this);
		UnityAds.changeActivity(this.activity);
	}
 
	@Override
	protected void onResume() {
		// Points the SDK at the activity again whenever it resumes.
		UnityAds.changeActivity(this.activity);
	}
 
	@Override
	protected void onStart() {
		;
	}

	@Override
	protected void loadInterstitialAd(){
		;
	}
	
	@Override
	protected boolean isInterstitialAdCached() {
		return false;
	}

	@Override
	protected void showInterstitialAd(){
		;
	}
	
	@Override
	protected void loadRewardedAd() {
		;
	}
	
	@Override
	protected boolean isRewardedAdCached() {

		// Both SDK checks must pass before a rewarded video counts as ready.
		return (UnityAds.canShow() && UnityAds.canShowAds());
	}

	@Override
	protected void showRewardedAd() {
		
		// The zone is set again before every show.
		UnityAds.setZone(UnityInterstitialAds.ZONE_FREE_TICKETS);
		UnityAds.show();
	}
	
	@Override
	protected void loadHouseAd() {
		;
	}

	@Override
	protected boolean isHouseAdCached() {
		return false;
	}

	@Override
	protected void showHouseAd() {
		;
	}

	@Override
	protected void onStop() {
		;
	}
 
	@Override
	protected void onDestroy() {
		;
	}
	
	@Override
	public void onFetchCompleted() {
		;
	}
	
	@Override
	public void onFetchFailed() {
		;
	}
	
	@Override
	public void onHide() {
		;
	}
	
	@Override
	public void onShow() {
		;
	}
	
	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) {

		 // Skipped views earn nothing; itemKey is not used.
		 if (skipped == false) {

			 this.rewardTickets();
		 }
	}
	
	@Override
	public void onVideoStarted() {
		;
	}
}
