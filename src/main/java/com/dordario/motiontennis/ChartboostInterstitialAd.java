/*
 * Implements the InterstitialAd contract on the Chartboost SDK, mapping three ad kinds to three
 * locations: a game-over interstitial, a ticket-store rewarded video and a main-menu interstitial
 * as the house ad. Activity lifecycle calls are forwarded to the SDK, and onStart caches all three
 * ads. A static delegate pauses the game menu audio while a video shows, resumes it when the video
 * completes or closes, and rewards tickets on completion.
 */
package com.dordario.motiontennis;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostInterstitialAd extends InterstitialAd {
	private static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	private static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";

	private static final String LOCATION_GAME_OVER = "Location_Game_Over";
	private static final String LOCATION_MAIN_MENU = "Location_Main_Menu";
	private static final String LOCATION_TICKET_STORE = "Location_Ticket_Store";

	/**
	 * Static so that the static delegate can reach it; each new instance overwrites it.
	 */
	private static GodController godController = null;

	public ChartboostInterstitialAd(Activity activity, GodController godController) {
		super(activity, ServerData.ID_AD_CHARTBOOST);
		// Assigned before initialize, so the delegate registered there already has a controller
		// when callbacks arrive.
		ChartboostInterstitialAd.godController = godController;
		initialize();
	}

	@Override
	public void showInterstitialAd() {
		Chartboost.showInterstitial(LOCATION_GAME_OVER);
	}

	@Override
	public boolean isInterstitialAdCached() {
		return Chartboost.hasInterstitial(LOCATION_GAME_OVER);
	}

	@Override
	public void loadInterstitialAd() {
		Chartboost.cacheInterstitial(LOCATION_GAME_OVER);
	}

	@Override
	protected void onPause() {
		Chartboost.onPause(activity);
	}

	@Override
	protected void onResume() {
		Chartboost.onResume(activity);
	}

	@Override
	public void initialize() {
		Chartboost.startWithAppId(activity, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
		Chartboost.setDelegate(delegate);
		Chartboost.onCreate(activity);
	}

	@Override
	public void onStart() {
		Chartboost.onStart(activity);
		loadInterstitialAd();
		loadRewardedAd();
		loadHouseAd();		
	}

	@Override
	public void onStop() {
		Chartboost.onStop(activity);
	}

	@Override
	public void onDestroy() {
		Chartboost.onDestroy(activity);
	}

	/**
	 * Returns the SDK's answer, which tells the caller whether the SDK handled the back press.
	 */
	@Override
	public boolean onBackPressed() {
		return Chartboost.onBackPressed();
	}

	@Override
	protected void loadRewardedAd() {
		Chartboost.cacheRewardedVideo(LOCATION_TICKET_STORE);
	}

	@Override
	protected boolean isRewardedAdCached() {
		return Chartboost.hasRewardedVideo(LOCATION_TICKET_STORE);
	}

	@Override
	protected void showRewardedAd() {
		Chartboost.showRewardedVideo(LOCATION_TICKET_STORE);
	}

	@Override
	protected void loadHouseAd() {
		Chartboost.cacheInterstitial(LOCATION_MAIN_MENU);
	}

	@Override
	protected boolean isHouseAdCached() {
		return Chartboost.hasInterstitial(LOCATION_MAIN_MENU);
	}

	@Override
	protected void showHouseAd() {
		Chartboost.showInterstitial(LOCATION_MAIN_MENU);
	}

	private static ChartboostDelegate delegate = new ChartboostDelegate() {

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			ChartboostInterstitialAd.rewardTickets();
			godController.getGameMenuAudio().resumeAllSound();
		}
		
		@Override
		public void willDisplayVideo(String location) {
			godController.getGameMenuAudio().pauseAllSound();
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			// Closing or skipping the video must also undo the sound pause.
			godController.getGameMenuAudio().resumeAllSound();
		}
		
	};

}
