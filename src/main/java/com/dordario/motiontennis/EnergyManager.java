/*
 * Holds the player's energy count, capped at three, stored in SharedPreferences and loaded once
 * when the singleton is first created. Gaining, depleting and refilling each update the count,
 * save it and notify the registered listeners. Depletion arms EnergyCountdownTimer and a refill
 * cancels it, while the timer calls back into canGainEnergy and energyGained to grant units. The
 * can and is queries let callers check the bounds before changing anything. registerCheater
 * separately compares the local clock with a network time server on a background thread and
 * reports large drift.
 */
package com.dordario.motiontennis;

import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.time.TimeTCPClient;

public class EnergyManager {
	public interface EnergyUpdateListener {
	    void updateEnergy();
	}
	
	/**
	 * Cap used by every gain check and by refillEnergy.
	 */
	private final int MAXIMUM_ENERGY_VALUE                                     = 3;
	/**
	 * Also the default when nothing has been stored yet.
	 */
	private final int STARTING_ENERGY_VALUE                                    = 3;
	private final String ONLINE_MODE_ENERGY                                    = "ONLINE_MODE_ENERGY";
	
	private int availableEnergy                                                = 0;
	
	ArrayList<EnergyUpdateListener> energyUpdateListeners;
	private static EnergyManager energyManager = null;
	
	private EnergyManager(){
		energyUpdateListeners = new ArrayList<EnergyUpdateListener>();
		
		loadAvailableEnergyFromMemory();
	}
	
	public void registerEnergyUpdateListener(EnergyUpdateListener energyUpdateListener){
		energyUpdateListeners.add(energyUpdateListener);
	}
	
    public void unregisterEnergyUpdateListener(EnergyUpdateListener energyUpdateListener){
    	energyUpdateListeners.remove(energyUpdateListener);
	}
	
	/**
	 * Only acts below the cap, jumping straight to the maximum however many units are missing; it
	 * stops the countdown because nothing is left to gain, and the save notifies listeners.
	 */
	public void refillEnergy(){ 
		if(availableEnergy < MAXIMUM_ENERGY_VALUE) {
			availableEnergy = MAXIMUM_ENERGY_VALUE;
			MixPanelWrapper.trackEnergyRefilled();
			
			EnergyCountdownTimer.getInstance().cancelCountDownTimer();
			saveAvailableEnergyToMemory();
		}
	}
	
	/**
	 * A gain past the cap only shows a toast and leaves the count unchanged, so callers check
	 * canGainEnergy first.
	 */
	public void energyGained(EnergyConstants energyConstant) {
		if((availableEnergy + energyConstant.getValue()) > MAXIMUM_ENERGY_VALUE) {
			Toast.makeText(ApplicationHooks.getContext(), "ERROR: Can't add energy", Toast.LENGTH_LONG).show();
		} else {
			availableEnergy += energyConstant.getValue();
			saveAvailableEnergyToMemory();
		}
	}
	
	/**
	 * Going below zero is rejected the same way. A successful depletion arms the countdown, which
	 * does nothing if one is already running, before saving.
	 */
	public void depleteEnergy(EnergyConstants energyConstant) {
		if((availableEnergy - energyConstant.getValue()) < 0) {
			Toast.makeText(ApplicationHooks.getContext(), "ERROR: Can't deplete energy", Toast.LENGTH_LONG).show();
		} else {
			availableEnergy -= energyConstant.getValue();
			
			if(availableEnergy <= 0){
				MixPanelWrapper.trackLifeExhausted();
			}
			
			EnergyCountdownTimer.getInstance().initializeCountDownTimer(false);
			saveAvailableEnergyToMemory();
		}
	}
	
	public int getAvailableEnergy() {
		return availableEnergy;
	}
	
	public int getStartingValueForEnergy(){
		return STARTING_ENERGY_VALUE;
	}
		
	public boolean canDepleteEnergy(EnergyConstants energyConstants){
		return (availableEnergy - energyConstants.getValue()) >= 0;
	}
	
	/**
	 * Passes only when energy covers twice the cost of losing a normal match.
	 */
	public boolean canRestartClassicMatch(){
		EnergyConstants energyConstants = EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST;
		return (availableEnergy - (energyConstants.getValue() + energyConstants.getValue())) >= 0;
	}
	
	/**
	 * Units missing from the cap; EnergyCountdownTimer multiplies this by its interval.
	 */
	public int getRequiredEnergyForRefill(){
		return MAXIMUM_ENERGY_VALUE - availableEnergy;
	}
	
	public boolean canGainEnergy(EnergyConstants energyConstants){
		return (availableEnergy + energyConstants.getValue()) <= MAXIMUM_ENERGY_VALUE;
	}
	
	public boolean canRefillEnergy(){
		return availableEnergy < MAXIMUM_ENERGY_VALUE;
	}
	
	public boolean isFull(){
		return availableEnergy >= MAXIMUM_ENERGY_VALUE;
	}
	
	public boolean isEmpty(){
		return availableEnergy <= 0;
	}
	
	/*
	 * Starting value is 3 lives.
	 */
	private void loadAvailableEnergyFromMemory() {
		availableEnergy = SharedPreferencesHelper.getInt(ONLINE_MODE_ENERGY, STARTING_ENERGY_VALUE);
	}

	/*
	 * Saving the value to SharedPreferences and notifying the listeners
	 */
	private void saveAvailableEnergyToMemory() {
		// Every change goes through here, so listeners are notified only after the new value is
		// stored.
		SharedPreferencesHelper.setInt(ONLINE_MODE_ENERGY, availableEnergy);
		onAvailableEnergyUpdate();
	}
	
	private void onAvailableEnergyUpdate() {
		for(EnergyUpdateListener energyUpdateListener : energyUpdateListeners) {
			energyUpdateListener.updateEnergy();
		}
		
	}

	public static EnergyManager getInstance(){
		if(energyManager == null){
			energyManager = new EnergyManager();
		}
		
		return energyManager;
	}
	
	/**
	 * The saved offset is read before the thread starts; the network work runs on its own thread
	 * so the caller is not blocked.
	 */
	public static void registerCheater() {
				
		final long savedTimeDifference = SharedPreferencesHelper.getLong("TIME_DIFFERENCE", 0);
		
		
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
										
					TimeTCPClient client = new TimeTCPClient();
					try {
						// Set timeout of 10 seconds
						client.setDefaultTimeout(10000);
						String server_name = "nist.time.nosc.us";
						client.connect(server_name);
						// getTime gives seconds and local millis are turned into seconds, so the
						// difference is in seconds.
						long serverTime = client.getTime();
						long localTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
						long timeDifference = serverTime - localTime;
						
						// The first successful run stores a baseline offset; later runs compare
						// against it and never replace it.
						if (!SharedPreferencesHelper.contains("TIME_DIFFERENCE")) {
							
							SharedPreferencesHelper.setLong("TIME_DIFFERENCE", timeDifference);
						} else {
							
							// Example: baseline 0 and a new offset of 900 s gives 900, and 900 /
							// 60 = 15 minutes is at least 10, so it is reported as "15:0 Minutes".
							long differenceDifference = Math.abs(savedTimeDifference - timeDifference);

							String timeInDifference = String.valueOf(differenceDifference/60) + ":" + String.valueOf(differenceDifference%60) + " Minutes";
							
							if((differenceDifference/60) >= 10){
	
								MixPanelWrapper.reportCheaterToMixpanel();
								MixPanelWrapper.reportCheatingEventToMixpanel(timeInDifference);
							}
								
						}

												
					} finally {
						// Closes the connection whether reading the time succeeded or threw.
						client.disconnect();
					}

				} catch (IOException e) {
					// On a timeout or network failure nothing is stored and nothing is reported.
					e.printStackTrace();
				}

			}

		});
		thread.start();

	}
	
}
