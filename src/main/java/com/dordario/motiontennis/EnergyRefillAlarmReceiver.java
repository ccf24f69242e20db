/*
 * Posts the notification that lives are full when the alarm set by EnergyRefillAlarmService
 * broadcasts, and tapping the notification opens MainActivity.
 */
package com.dordario.motiontennis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

public class EnergyRefillAlarmReceiver extends BroadcastReceiver
{
	/**
	 * Fixed ID, so each new broadcast replaces an earlier notification that is still shown instead
	 * of adding another.
	 */
	private final int NOTIFICATION_ID                       = 1001;
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

    	Resources appR = ApplicationHooks.getContext().getResources();

    	// Auto-cancel removes it on tap, and DEFAULT_ALL uses the system sound, vibration and
    	// lights.
    	Notification notification = new Notification.Builder(context)
    			.setAutoCancel(true)
    			.setDefaults(Notification.DEFAULT_ALL)
    			.setTicker("Motion Tennis")
    			.setContentIntent(contentIntent)
    			.setContentTitle(appR.getText(appR.getIdentifier("app_name", "string", ApplicationHooks.getContext().getPackageName())))
    			.setContentText(ApplicationHooks.getContext().getString(R.string.notification_lives_full_message))
    			.setSmallIcon(R.drawable.img_icon_notification)
    	    	.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_icon))
    			.build();
    	notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
