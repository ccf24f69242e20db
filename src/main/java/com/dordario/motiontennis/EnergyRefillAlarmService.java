/*
 * Schedules and cancels a one-shot wake-up alarm that broadcasts to EnergyRefillAlarmReceiver;
 * both methods use the PendingIntent built in the constructor.
 */
package com.dordario.motiontennis;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class EnergyRefillAlarmService {
		
	private PendingIntent pendingAlarmIntent;
	private Context context;
	
	public EnergyRefillAlarmService(Context context){
		this.context = context;
		
		Intent alarmIntent = new Intent(context, EnergyRefillAlarmReceiver.class);
		// Request code 0 with the same intent gives a matching PendingIntent, so any instance can
		// cancel an alarm that another instance set.
		pendingAlarmIntent = PendingIntent.getBroadcast(context,0,alarmIntent,0);
	}

	public void startEnergyRefillNotificationAlarm(long millisToAdd){
		Calendar calendar = Calendar.getInstance();
		// The target is now plus the offset in wall-clock time, as RTC_WAKEUP expects, and it
		// wakes the device.
		calendar.add(Calendar.MILLISECOND, (int)millisToAdd);
		long timetoStart = calendar.getTimeInMillis();
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Setting again with the same PendingIntent replaces the earlier alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timetoStart, pendingAlarmIntent);
	}
	
	public void stopEnergyRefillNotificationAlarm(){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingAlarmIntent);
	}
}
