/*
 * Base for ad network adapters. The constructor stores the activity and network id and registers
 * the instance with InterstitialAdManager, so creating a subclass adds it to the rotation, and a
 * later instance with the same id replaces the earlier one. Rewarded and house ad hooks default to
 * having nothing cached.
 */
package com.dordario.motiontennis;

import android.app.Activity;
import android.widget.Toast;

abstract class InterstitialAd 
{
	protected Activity activity;
	protected String adNetworkId;
	
	abstract protected void initialize();
	abstract protected void loadInterstitialAd();
	abstract protected boolean isInterstitialAdCached();
	abstract protected void showInterstitialAd();
	abstract protected void onStart();
	abstract protected void onStop();
	abstract protected void onDestroy();
	protected void onPause(){}
	
	// Rewarded Ads.
	protected void loadRewardedAd(){}
	protected boolean isRewardedAdCached(){return false;}
	protected void showRewardedAd(){};
	
	// House Ads.
	protected void loadHouseAd(){}
	protected boolean isHouseAdCached(){return false;}
	protected void showHouseAd(){};
	
	
	protected boolean onBackPressed()
	{
		return false;
	}
	
	// Returns the Ad Network Id.
	public String getAdNetworkId()
	{
		return adNetworkId;
	}

	protected InterstitialAd(Activity actvty, String id) 
	{
		activity = actvty;
		adNetworkId = id;
		// Runs inside super(), so subclass fields are not yet initialized when the instance is
		// registered.
		InterstitialAdManager.registerInterstitialAdProvider(this);
	}
	
	protected void onResume()
	{
		//override resume.
	}
	
	protected static void rewardTickets()
	{
		// Credits the server-configured rewarded-ad ticket amount and tells the user with a toast.
		TicketManager.getInstance().ticketsEarned(ServerData.getRewardedFreeTickets(ServerData.ID_FREE_TICKETS_REWARDED_ADS));
		Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getString(R.string.tickets_rewarded), Toast.LENGTH_LONG).show();
	}


}
