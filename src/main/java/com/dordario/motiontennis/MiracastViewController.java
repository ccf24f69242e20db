/*
 * Screen shown when no second display is detected. It explains how to connect one and offers a
 * help button and a cancel button. The constructor sets fonts, picks one of two layouts from
 * godController.isNexusDevice(), and wires the click listeners. viewDidLoad then logs an analytics
 * event and pushes a FirstTimeController on top. Cancel, whether from the button or the back key,
 * first reveals the earlier controller found on the stack (settings, online or select game) and
 * then, one handler message later, runs cancelButtonPressed to restore that controller's buttons
 * and pop this screen. When a second display connects, cancelButtonPressed(false) runs instead,
 * showing the tutorial or difficulty screen where one is present.
 */
package com.dordario.motiontennis;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MiracastViewController extends ViewController {

	/**
	 * Shared by both help buttons, so only one listener instance needs resetting.
	 */
	public OnOneOffClickListener helpButtonClicklistener;
	private Runnable backButtonRunnable;
	/**
	 * When false, viewDidLoad hides both multiplayer text views.
	 */
	private boolean isMultiplayer;
	/**
	 * Passed through unchanged to the FirstTimeController created in viewDidLoad.
	 */
	private boolean shouldAutoPressPLayButtoninFirstTimeScreen = false;
	MiracastViewController(View view, GodController godController, boolean isMultiplayer, boolean shouldAutoPressPLayButtoninFirstTimeScreen) {
		super(view, godController);
		this.isMultiplayer = isMultiplayer;
		this.shouldAutoPressPLayButtoninFirstTimeScreen = shouldAutoPressPLayButtoninFirstTimeScreen;
		((TextView)view.findViewById(R.id.textView1)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.helpTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.textView2)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.linearLayoutTextView2)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.multiplayerTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.linearLayoutMultiplayerTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.textView4)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.linearLayoutTextView4)).setTypeface(Typefaces.ARIAL_REGULAR);
		// Each layout variant has its own help button: helpButtonRelativeLayout2 is paired with
		// infoLinearLayout, and helpButtonRelativeLayout1 with infoRelativeLayout.
		if(godController.isNexusDevice()) {
			((RelativeLayout)view.findViewById(R.id.infoRelativeLayout)).setVisibility(View.GONE);
			((LinearLayout)view.findViewById(R.id.infoLinearLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout)view.findViewById(R.id.helpButtonRelativeLayout2)).setVisibility(View.VISIBLE);
			((RelativeLayout)view.findViewById(R.id.helpButtonRelativeLayout1)).setVisibility(View.GONE);
			
		} else {
			((RelativeLayout)view.findViewById(R.id.infoRelativeLayout)).setVisibility(View.VISIBLE);
			((LinearLayout)view.findViewById(R.id.infoLinearLayout)).setVisibility(View.GONE);
			((RelativeLayout)view.findViewById(R.id.helpButtonRelativeLayout2)).setVisibility(View.GONE);
			((RelativeLayout)view.findViewById(R.id.helpButtonRelativeLayout1)).setVisibility(View.VISIBLE);
		}
		
		helpButtonClicklistener =  new OnOneOffClickListener() {
    		@Override
            public void onOneClick(View v) {
    			helpButtonPressed();
			}
		};
		
		// Cancel goes through delayInflateing with this runnable, so the earlier screen is
		// revealed before cancelButtonPressed(true) pops this one.
		backButtonRunnable = new Runnable() 
	     {
	         public void run() {
	        	cancelButtonPressed(true);
	         }
	     };
		
		((ImageButton)view.findViewById(R.id.cancelImageButton)).setOnClickListener(new OnOneOffClickListener() {
			@Override
            public void onOneClick(View v) {
				delayInflateing(backButtonRunnable);
			}
		});
		
		// The cancel button passes its own right padding to the press effect, while the help
		// buttons use the overload without it.
		ButtonPressEffect.registerOnTouchListener((ImageButton)view.findViewById(R.id.cancelImageButton), ((ImageButton)view.findViewById(R.id.cancelImageButton)).getPaddingRight());
		((ImageButton)view.findViewById(R.id.helpImageButton)).setOnClickListener(helpButtonClicklistener);
		ButtonPressEffect.registerOnTouchListener((ImageButton)view.findViewById(R.id.helpImageButton));
		
		((ImageButton)view.findViewById(R.id.helpImageButton2)).setOnClickListener(helpButtonClicklistener);
		ButtonPressEffect.registerOnTouchListener((ImageButton)view.findViewById(R.id.helpImageButton2));
	}

	@Override
	public void viewDidLoad() {
		// INVISIBLE rather than GONE, so the hidden text views still keep their place in the
		// layout.
		if (!isMultiplayer) {
			((TextView)view.findViewById(R.id.multiplayerTextView)).setVisibility(View.INVISIBLE);
			((TextView)view.findViewById(R.id.linearLayoutMultiplayerTextView)).setVisibility(View.INVISIBLE);
		}
		reportNoAirplayToFlurry();
		// Cleared only after the event above has read it, so the event reports whether a match had
		// started before this screen appeared.
		godController.didMatchStartInGame = false;
		FirstTimeController firstTimeController = new FirstTimeController(ViewManager.inflateView(R.layout.first_time_primary_screen), godController, false, shouldAutoPressPLayButtoninFirstTimeScreen);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_FIRST_TIME, firstTimeController);
	}
	
	/**
	 * The settings, online and select-game checks follow the same priority as in
	 * cancelButtonPressed, so the screen revealed here is the one that method restores. This view
	 * is hidden at once, and the given runnable is posted 1 ms later on the UI thread instead of
	 * running immediately.
	 */
	private void delayInflateing(final Runnable runnable) {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		final SelectGameController selectGameController = ((SelectGameController) godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME));
		final SettingsController settingsController = ((SettingsController) godController.getPrimaryLayout(ViewControllers.VC_SETTINGS));
		final OnlineViewController onlineViewController = ((OnlineViewController) godController.getPrimaryLayout(ViewControllers.VC_ONLINE));
		final DifficultyController difficultyController = ((DifficultyController) godController.getPrimaryLayout(ViewControllers.VC_DIFFICULTY));
		if (settingsController != null) {
			settingsController.setVisible();
		} else if (onlineViewController != null) {
			onlineViewController.enableRandomButton();
			onlineViewController.setVisible();
		} else if (selectGameController != null) {
			selectGameController.setVisible();
		}
		view.setVisibility(View.INVISIBLE);
		view.getHandler().postDelayed(new Runnable() {
			public void run() {
				godController.getActivity().runOnUiThread(runnable);
			}
		}, 1);
	}

	/**
	 * On isNexusDevice() devices this opens the system wireless display settings and resets the
	 * listener, because this screen stays visible. Otherwise it hides this view and pushes the
	 * Miracast help controller without resetting.
	 */
	private void helpButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		if(godController.isNexusDevice()){
			godController.getActivity().startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
			reportBtnPressToFlurry("Wireless display settings");
			helpButtonClicklistener.reset();
		} else {
			view.setVisibility(View.INVISIBLE);
			MiraCastHelpController miraCastHelpController = new MiraCastHelpController(ViewManager.inflateView(R.layout.miracast_help_primary_screen), godController);
			godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_MIRACAST_HELP, miraCastHelpController);
			reportBtnPressToFlurry("Miracast How to?");
		}
	}
		
	public void setVisible() {
		view.setVisibility(View.VISIBLE);
	}
	
	private void reportNoAirplayToFlurry() {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("During Match?", getIsMatchOnForFLurry());
		FlurryAgentWrapper.logEventWithParameters("No Second Display Detected", articleParams);
	}
	
	private void reportBtnPressToFlurry(String whichButton) {
		 Map<String, String> articleParams = new HashMap<String, String>();
		 articleParams.put("Which Button", whichButton);
		 FlurryAgentWrapper.logEventWithParameters("Btn Press - MiracastViewController", articleParams);
	}
	
	/**
	 * Restores the first earlier controller found, in the order settings, online, select game, and
	 * always ends by popping this screen. With isFromBackButton true, that controller's buttons
	 * are re-armed and it is brought in front of any difficulty screen. With false, the tutorial
	 * or difficulty screen is shown instead; for online play this happens only when the match is
	 * not a random one.
	 */
	private void cancelButtonPressed(boolean isFromBackButton) {
		final SelectGameController selectGameController = ((SelectGameController) godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME));
		final SettingsController settingsController = ((SettingsController) godController.getPrimaryLayout(ViewControllers.VC_SETTINGS));
		final OnlineViewController onlineViewController = ((OnlineViewController) godController.getPrimaryLayout(ViewControllers.VC_ONLINE));
		final DifficultyController difficultyController = ((DifficultyController) godController.getPrimaryLayout(ViewControllers.VC_DIFFICULTY));
		if (settingsController != null) {
			if (isFromBackButton == true) {
				settingsController.tutorialButtonClickListener.reset();
				settingsController.setVisible();
				// Going back from settings also removes the tutorial selection screen, not only
				// this one.
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_TUTORIAL_SELECT);
			} else {
				TutorialSelectController tutorialSelectController = ((TutorialSelectController) godController.getPrimaryLayout(ViewControllers.VC_TUTORIAL_SELECT));
				if (tutorialSelectController != null) {
					tutorialSelectController.setVisibility();
				}
			}

		}else if (onlineViewController != null) {
			onlineViewController.enableRandomButton();
			onlineViewController.setUpWinbook();
			onlineViewController.setVisible();
			if (isFromBackButton == true) {
				onlineViewController.enableSelectDifficultyButton();
				if(difficultyController != null){
					onlineViewController.setVisible();
					onlineViewController.getView().bringToFront();
				}
			} else {
				if (difficultyController != null && !GodController.isRandomOnlineMatch()) {
					onlineViewController.setInvisible();
					difficultyController.setVisible();
				}
			}
		}else if (selectGameController != null) {
			selectGameController.setVisible();
			if (isFromBackButton == true) {
				selectGameController.playMatchClickListener.reset();
				selectGameController.survivalClickListener.reset();
				if(difficultyController != null){
					selectGameController.setVisible();
					selectGameController.getView().bringToFront();
				}
			} else {
				if (difficultyController != null) {
					selectGameController.setInvisible();
					difficultyController.setVisible();
				}
			}
		}
		// Popped last, so the getPrimaryLayout lookups above still see the full stack.
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_MIRACAST);
	}
	
	/**
	 * Converts the flag into the "Yes" or "No" value that the analytics event expects.
	 */
	private String getIsMatchOnForFLurry() {
		if(godController.didMatchStartInGame) {
			return "Yes";
		} else {
			return "No";
		}
	}

	@Override
	public void onBackButtonPressed() {
		// Routes the back key through the cancel button, so it follows the same sound, delay and
		// pop path; nothing happens while the button is disabled.
		if(((ImageButton)view.findViewById(R.id.cancelImageButton)).isEnabled())
			((ImageButton)view.findViewById(R.id.cancelImageButton)).performClick();
	}
	
	@Override
	public void onSecondDisplayConnected() {
		// The callback is acted on only when the controller reports a connected display; in that
		// case this screen is closed without going back.
		if(godController.getIsSecondDisplayConnected()){
			cancelButtonPressed(false);
			Log.d("FTCW", "MIRACAST POPED");
		}	
	}
	
	@Override
	public void onPause() {
		
	}
}
