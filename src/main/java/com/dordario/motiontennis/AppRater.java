/*
 * Counts app launches in the "rate_app" preferences file. Once there have been at least seven
 * launches and five days have passed since the first recorded one, it shows a rate-the-app dialog.
 * The rate and never buttons set a flag that stops all later counting and prompting. The later
 * button only dismisses the dialog, so it returns on every following launch. Rating opens the
 * store page for this package name.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AppRater {
	private final static String APP_PNAME = "com.dordario.motiontennis";// Package Name
	private final static int DAYS_UNTIL_PROMPT = 5;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches
	/**
	 * Each call counts as one launch. All edits are committed together at the end, after any
	 * dialog has been shown.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("rate_app", 0); 
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit(); 
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// A stored 0 means no first launch was recorded, so the current time becomes the start of
		// the waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}
		
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 5*24*60*60*1000 = 432,000,000 ms, which fits in an int. For example, on launch 7
			// with the first launch six days ago, the dialog is shown; on launch 7 with it two
			// days ago, it is not.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}
		
		// Saves the launch count and date. The dialog's buttons reuse this same editor and commit
		// again when pressed.
		editor.commit();
	}   
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		FlurryAgentWrapper.logEvent("Application Rater");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		String message = ApplicationHooks.getContext().getResources().getString(R.string.apprater_message);

		builder.setMessage(message);

		TextView titleView = new TextView(mContext);
		titleView.setText(R.string.apprater_title);
		titleView.setBackgroundResource(R.drawable.gradient);
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
		titleView.setTextSize(22);
		
		builder.setCustomTitle(titleView);
		
		builder.setCancelable(false);
		
		// Ok
		builder.setPositiveButton(R.string.apprater_button_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgentWrapper.logEvent("Rate Now");
				// The flag is committed before the store is opened, so the prompt stays off even
				// if no app can handle the link.
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					// No app can open the store link on this device.
				}
				dialog.dismiss();
			}
		});
		
		// Later
		builder.setNeutralButton(R.string.apprater_button_neutral, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgentWrapper.logEvent("Rate Later");
				dialog.dismiss();
			}
		});

		// No
		builder.setNegativeButton(R.string.apprater_button_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgentWrapper.logEvent("Rate Cancel");
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		// The buttons and message view are looked up only after show(), because the dialog builds
		// its views when it is shown.
		final AlertDialog dialog = builder.show();
		
		// One params object is taken from the negative button, given full height and set on all
		// three buttons, so they stretch to the same height.
		ViewGroup.LayoutParams mLayout = ((Button)dialog.findViewById(android.R.id.button2)).getLayoutParams();
		mLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		((Button)dialog.findViewById(android.R.id.button1)).setLayoutParams(mLayout);
		((Button)dialog.findViewById(android.R.id.button2)).setLayoutParams(mLayout);
		((Button)dialog.findViewById(android.R.id.button3)).setLayoutParams(mLayout);
		
		TextView msgView = (TextView)dialog.findViewById(android.R.id.message);
		msgView.setGravity(Gravity.CENTER);
		
		dialog.show();
		
		
	}
}
