/*
 * Wraps a Google Mobile Ads interstitial behind the InterstitialAd base class. Constructing an
 * instance starts a load at once, isInterstitialAdCached reports whether that load has finished,
 * and showInterstitialAd displays it. The ad object is static, so all instances share one ad, and
 * each load replaces it.
 */
package com.dordario.motiontennis;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

public class AdMobInterstitialAd extends InterstitialAd
{
	private static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private static com.google.android.gms.ads.InterstitialAd adMob = null;
	
	public AdMobInterstitialAd(Activity activity)
	{
		super(activity, ServerData.ID_AD_ADMOB);
		initialize();
	}

	@Override
	public void showInterstitialAd()
	{
		adMob.show();		
	}

	@Override
	public boolean isInterstitialAdCached()
	{
		if(adMob != null)
		{
			return adMob.isLoaded();
		}	
		else
		{
			return false;
		}
	}

	@Override
	public void loadInterstitialAd()
	{
		adMob = new com.google.android.gms.ads.InterstitialAd(activity);
		adMob.setAdUnitId(ADMOB_UNIT_ID);
	    AdRequest.Builder builder = new AdRequest.Builder();
	    AdRequest adRequest = builder.build();
	    adMob.loadAd(adRequest);
	}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}

	@Override
	public void initialize()
	{
		loadInterstitialAd();
	}
}
