/*
 * Keeps one countdown that grants an energy unit for every thirty-minute interval while energy is
 * below the cap, and stores the time the current interval counts from so that time spent with the
 * app closed can be credited. initializeCountDownTimer(true) catches up on missed intervals from
 * the stored timestamp and then times what is left of the current one. When a countdown finishes
 * it grants energy, clears itself and re-arms with false, which starts a full interval from now.
 * Each one-second tick records the remaining time and passes it to the registered listeners, and
 * EnergyManager re-arms the countdown after depletion and cancels it after a refill.
 */
package com.dordario.motiontennis;

import android.os.CountDownTimer;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.ArrayList;

public class EnergyCountdownTimer {
	/**
	 * Called on every tick with the milliseconds left, and with 0 once an interval completes.
	 */
	public interface RemainingTimeEnergyTimerListener {
	    void updateRemainingEnergyTimer(long millisUntilFinished);
	}
	
	
	private final int MINUTES_ENERGY_COUNTDOWN_TIMER_REFILL               = 30;
	private final int SECONDS_ENERGY_COUNTDOWN_TIMER_UPDATE               = 1;
	
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms for each energy unit.
	 */
	private final long ENERGY_REFILL_TIMER_IN_MILLIS                      = MINUTES_ENERGY_COUNTDOWN_TIMER_REFILL       * 60 * 1000;
	private final long ENERGY_COUNTDOWN_TIMER_UPDATE_IN_MILLIS            = SECONDS_ENERGY_COUNTDOWN_TIMER_UPDATE       * 1000;
	/**
	 * SharedPreferences key for the wall-clock millis that the current interval counts from.
	 */
	private final String ENERGY_LAST_REFILL_TIME_STAMP                     = "ENERGY_LAST_REFILL_TIME_STAMP";
	private long milliSecondsUntillFinished;
	
	private CountDownTimer countDownTimer                                 = null;
    private static EnergyCountdownTimer energyCountdownTimer               = null;
    /**
     * Last remaining time seen by onTick; it is 0 before the first tick and after each finish.
     */
    private long timeToNextEnergy                                         = 0;
    ArrayList<RemainingTimeEnergyTimerListener> remainingTimeEnergyTimerListeners;
    
    private EnergyCountdownTimer(){
    	remainingTimeEnergyTimerListeners = new ArrayList<RemainingTimeEnergyTimerListener>();
    }
    
    public void registerRemainingTimeEnergyTimerListener(RemainingTimeEnergyTimerListener remainingTimeEnergyTimerListener){
    	remainingTimeEnergyTimerListeners.add(remainingTimeEnergyTimerListener);
    }
    
    public void unregisterRemainingTimeEnergyTimerListener(RemainingTimeEnergyTimerListener remainingTimeEnergyTimerListener){
    	remainingTimeEnergyTimerListeners.remove(remainingTimeEnergyTimerListener);
    }
    
    /**
     * Does nothing while a countdown exists, so repeated calls never stack timers; to restart,
     * call cancelCountDownTimer first.
     */
    public void initializeCountDownTimer(boolean isFromGameStart){
    	if(countDownTimer == null){
    		if(isFromGameStart){
		    	long currentTime = System.currentTimeMillis();
				// With no stored stamp the default is now, so timeElapsed is 0 and a full interval
				// is timed.
				long previousTime = SharedPreferencesHelper.getLong(ENERGY_LAST_REFILL_TIME_STAMP, currentTime);
				long timeElapsed = currentTime - previousTime;
				// Whole intervals missed, e.g. 75 minutes elapsed gives 75 / 30 = 2.
				long totalEnergyToUpdate = timeElapsed/ENERGY_REFILL_TIMER_IN_MILLIS;
				
				// Each credited interval moves the stored stamp forward by exactly one interval
				// rather than to now, so the leftover fraction keeps counting; the loop stops as
				// soon as another unit would pass the cap.
				for(int i = 0; i < totalEnergyToUpdate; i++){
					if(EnergyManager.getInstance().canGainEnergy(EnergyConstants.ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL)){
						SharedPreferencesHelper.setLong(ENERGY_LAST_REFILL_TIME_STAMP, 
								SharedPreferencesHelper.getLong(ENERGY_LAST_REFILL_TIME_STAMP) + ENERGY_REFILL_TIMER_IN_MILLIS);
						EnergyManager.getInstance().energyGained(EnergyConstants.ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL);
					}
					else{
						break;
					}
				}
				
				// Continuing the example, 75 % 30 = 15 minutes into the current interval, so 30 -
				// 15 = 15 minutes remain; this uses the full elapsed time even when the loop
				// stopped early.
				long timeToUpdateNextEnergy = timeElapsed % ENERGY_REFILL_TIMER_IN_MILLIS;
				milliSecondsUntillFinished = Math.abs(ENERGY_REFILL_TIMER_IN_MILLIS - timeToUpdateNextEnergy);
    		}
    		else{
    			milliSecondsUntillFinished = ENERGY_REFILL_TIMER_IN_MILLIS;
    		}
			
			// Only starts a countdown when a unit can still be gained, so at full energy
			// countDownTimer stays null and nothing ticks.
			if(EnergyManager.getInstance().canGainEnergy(EnergyConstants.ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL)){
				if(!isFromGameStart){
					// On game start the stamp keeps the value the catch-up loop advanced;
					// otherwise the new interval begins now.
					SharedPreferencesHelper.setLong(ENERGY_LAST_REFILL_TIME_STAMP, System.currentTimeMillis());
				}
				countDownTimer = new CountDownTimer(milliSecondsUntillFinished, ENERGY_COUNTDOWN_TIMER_UPDATE_IN_MILLIS) {
			         public void onTick(long millisUntilFinished) {
			        	 timeToNextEnergy = millisUntilFinished;
			        	 onRemainingTimeEnergyTimerUpdate(millisUntilFinished);
			         }

			         public void onFinish() {
			        	 if(EnergyManager.getInstance().canGainEnergy(EnergyConstants.ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL)){
			        		 EnergyManager.getInstance().energyGained(EnergyConstants.ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL);
			        	 }
			        	 
			        	 timeToNextEnergy = 0;
			        	 onRemainingTimeEnergyTimerUpdate(0);
			        	 // The field must be null before re-arming, because
			        	 // initializeCountDownTimer skips when a timer exists.
			        	 countDownTimer.cancel();
			        	 countDownTimer = null;
			        	 // False starts a full interval from now; it stops re-arming once energy
			        	 // reaches the cap.
			        	 initializeCountDownTimer(false);
			         }
			      };
			      
			      countDownTimer.start();
			}
    	}
    }
    
    private void onRemainingTimeEnergyTimerUpdate(long millisUntilFinished) {
		for(RemainingTimeEnergyTimerListener remainingTimeEnergyTimerListener : remainingTimeEnergyTimerListeners){
			remainingTimeEnergyTimerListener.updateRemainingEnergyTimer(millisUntilFinished);
		}
		
	}
	public void cancelCountDownTimer(){
    	if(countDownTimer != null){
    		countDownTimer.cancel();
    		countDownTimer = null;
    	}
    }
    
    public long getTimeToNextEnergy() {
		return timeToNextEnergy;
	}

	/**
	 * Missing units times the interval, minus the time since the stored stamp; e.g. 2 missing
	 * units and 10 minutes elapsed gives 60 - 10 = 50 minutes.
	 */
	public long getTimeForEnergyRefill(){
    	long totalTimeRequiredForEnergyRefill = (EnergyManager.getInstance().getRequiredEnergyForRefill()) * ENERGY_REFILL_TIMER_IN_MILLIS;
    	long currentTime = System.currentTimeMillis();
		long previousTime = SharedPreferencesHelper.getLong(ENERGY_LAST_REFILL_TIME_STAMP);
		long timeElapsed = currentTime - previousTime;
		
		return totalTimeRequiredForEnergyRefill - timeElapsed;
	}
	
	public static EnergyCountdownTimer getInstance(){
    	if(energyCountdownTimer == null){
    		energyCountdownTimer = new EnergyCountdownTimer();
    	}
    	
    	return energyCountdownTimer;
    }

}
