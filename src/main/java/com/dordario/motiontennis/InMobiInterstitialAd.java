/*
 * Wraps an InMobi interstitial as an InterstitialAd registered under ServerData.ID_AD_INMOBI.
 * Construction initializes the SDK and starts the first load.
 */
package com.dordario.motiontennis;

import android.app.Activity;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMInterstitial;

public class InMobiInterstitialAd extends InterstitialAd 
{
	private static final String INMOBI_PROPERTY_ID = "YOUR_INMOBI_PROPERTY_ID";
	
	private static IMInterstitial inMobi = null;
	
	public InMobiInterstitialAd(Activity actvty) 
	{
		super(actvty, ServerData.ID_AD_INMOBI);
		initialize();
	}

	@Override
	public void initialize() 
	{
		InMobi.initialize(activity, INMOBI_PROPERTY_ID);
		loadInterstitialAd();
	}

	@Override
	public void loadInterstitialAd() 
	{
		inMobi =  new IMInterstitial (activity, INMOBI_PROPERTY_ID);
		inMobi.loadInterstitial(); 
	}

	@Override
	public boolean isInterstitialAdCached() 
	{	
		// Cached means an ad object exists and has reached READY.
		return inMobi != null && inMobi.getState() == IMInterstitial.State.READY;
	}

	@Override
	public void showInterstitialAd() 
	{
		// Expects a loaded ad; the manager calls it only after isInterstitialAdCached returns
		// true.
		inMobi.show();
	}

	@Override
	public void onStart(){}

	@Override
	public void onStop(){}
	
	@Override
	public void onDestroy(){}

}
