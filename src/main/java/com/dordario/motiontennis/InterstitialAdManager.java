/*
 * Chooses which registered ad provider shows an ad by walking priority maps from the lowest key to
 * the highest. Providers register themselves by network id. The update methods replace whole the
 * three maps of priority to network id, one each for interstitial, rewarded and house ads. The
 * first provider with a cached ad of the wanted kind shows it and starts reloading, and each
 * provider passed over before it is asked to load.
 */
package com.dordario.motiontennis;

import android.widget.Toast;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class InterstitialAdManager 
{
	private static HashMap<String, InterstitialAd> adProviders = new HashMap<String, InterstitialAd>();
	private static TreeMap<Integer, String> priorities = new TreeMap<Integer,String>( new AdPriorityComparator());
	private static TreeMap<Integer, String> rewardedAdsPriorities = new TreeMap<Integer,String>( new AdPriorityComparator());
	private static TreeMap<Integer, String> houseAdsPriorities = new TreeMap<Integer,String>( new AdPriorityComparator());	
	
	public static void registerInterstitialAdProvider(InterstitialAd adProvider)
	{
		adProviders.put(adProvider.getAdNetworkId(), adProvider);
	}
	
	
	//Update Priorities
	public static void updatePriorities( HashMap< Integer , String > priorities )
	{
		InterstitialAdManager.priorities = new TreeMap<Integer,String>(priorities);
	}
	
	public static void updateRewardedAdPriorities( HashMap< Integer , String > priorities )
	{
		InterstitialAdManager.rewardedAdsPriorities = new TreeMap<Integer,String>(priorities);
	}
	
	public static void updateHouseAdPriorities( HashMap< Integer , String > priorities )
	{
		InterstitialAdManager.houseAdsPriorities = new TreeMap<Integer,String>(priorities);
	}
	
	
	public static void showInterstitialAd()
	{
		// Example: with {1: a, 2: b}, if a has nothing cached it starts loading, and b, if ready,
		// is shown and reloaded. Providers after the shown one are not touched. Every id must be
		// registered, since a missing provider gives a NullPointerException.
		for (Map.Entry<Integer, String> entry : priorities.entrySet()) {
			InterstitialAd adProvider = adProviders.get(entry.getValue());
			if ( adProvider.isInterstitialAdCached() ) 
			{
					adProvider.showInterstitialAd();
					adProvider.loadInterstitialAd();
					break;
			}
			else{
					adProvider.loadInterstitialAd();
			}
		}
	}
	
	// Returns false if no ads are available.
	public static boolean showRewardedAd()
	{
		// Returns true as soon as a provider shows an ad. If none does, including when the map is
		// empty, a toast is shown and false is returned.
		boolean isRewardedAdCached = true;
		for (Map.Entry<Integer, String> entry : rewardedAdsPriorities.entrySet()) {
			InterstitialAd adProvider = adProviders.get(entry.getValue());
			if ( adProvider.isRewardedAdCached() ) 
			{
				adProvider.showRewardedAd();
				adProvider.loadRewardedAd();
				return isRewardedAdCached;
			}else{
				adProvider.loadRewardedAd();
			}
		}
		
		Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getText(R.string.no_rewarded_ads), Toast.LENGTH_LONG).show();
		isRewardedAdCached = false;
		return isRewardedAdCached;

	}
	
	public static void showHouseAd()
	{
		for (Map.Entry<Integer, String> entry : houseAdsPriorities.entrySet()) {
			InterstitialAd adProvider = adProviders.get(entry.getValue());
			if ( adProvider.isHouseAdCached() ) 
			{
					adProvider.showHouseAd();
					adProvider.loadHouseAd();
					break;
			}
			else{
					adProvider.loadHouseAd();
			}
		}
	}
	
	private static class AdPriorityComparator implements Comparator<Integer>
	{
		public int compare(Integer lhs, Integer rhs) {
			// Orders keys ascending: compare(1, 3) returns -2.
			return lhs - rhs;
		}
	}

}
