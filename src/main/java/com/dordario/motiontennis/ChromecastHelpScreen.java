/*
 * Shows the first step of the Chromecast help flow and, when the next button is pressed, swaps a
 * setup sub-screen into a shared container with a grow-and-fade-in animation. Which sub-screen
 * appears depends on isPackageExisted, which asks the PackageManager whether the Chromecast app
 * package is installed. The hardware back key goes to whichever sub-screen is visible, or else to
 * this screen's own back button. That back button shows the first-time controller again and pops
 * this layout once a shrink animation ends.
 */
package com.dordario.motiontennis;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChromecastHelpScreen extends ViewController {
	
	MiracastSetupHelpScreen miracastSetupHelpScreen;
	
	/**
	 * Shared container: each load method clears it before adding one sub-screen view, so only one
	 * sub-screen is shown at a time.
	 */
	RelativeLayout miracastHelpScreenRelativeLayout;
	RelativeLayout relativeLayout0;
	
	MiracastImageController miracastImageController;
	
	ImageButton step1BackButton, step1NextButton;
	
	OnOneOffClickListener step1BackButtonListener, step1NextButtonListener;
	
	/**
	 * A fresh controller replaces any earlier one on each next press, and the field keeps it so
	 * onBackButtonPressed can find it; both stay null until first loaded.
	 */
	ChromecastNotFoundSetupController chromecastNotFoundSetupController;
	ChromecastSetupController chromecastSetupController;

	ChromecastHelpScreen(View view, GodController godController) {
		super(view, godController);

		miracastHelpScreenRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.miracastHelpScreenRelativeLayout);
		
		relativeLayout0 = (RelativeLayout) view
				.findViewById(R.id.relativeLayout0);
		
		step1BackButton = (ImageButton) view
				.findViewById(R.id.step1BackButton);
		
		step1NextButton = (ImageButton)view.findViewById(R.id.step1NextButton);
		
		step1NextButtonListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				step1NextButtonPressed();
			}
			
		};
		
		step1BackButtonListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				step1BackButtonPressed();
			}
			
		};
		
		step1NextButton.setOnClickListener(step1NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		
		step1BackButton.setOnClickListener(step1BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
		
		String extraMessage = "";
		
		// An installed Chromecast app gets a hint to update it
		if (ChromecastHelpScreen.isPackageExisted("com.google.android.apps.chromecast.app")) {
			extraMessage = "(" + ApplicationHooks.getContext().getString(R.string.update_chromecast) + ")";
		} else {
			extraMessage = "";
		}
		
		TextView infoTextView = (TextView)view.findViewById(R.id.infoTextView);
		// The string resource takes extraMessage as a format argument, so the update hint is added
		// only when the app is installed.
		infoTextView.setText(ApplicationHooks.getContext().getString(R.string.connect_chromecast_to_tv, extraMessage));
	}

	
	@Override
	public void viewDidLoad() {
	}
	
	
	/**
	 * Installation is checked again at press time rather than reusing the constructor's result, so
	 * an app installed in the meantime leads to the setup screen instead of the not-found screen.
	 */
	private void step1NextButtonPressed() {
		
		if (ChromecastHelpScreen.isPackageExisted("com.google.android.apps.chromecast.app")) {
			loadChromecastSetupScreen();
		} else {
			loadChromecastNotFoundSetupScreen();
		}
		
	}
	
	
	private void loadChromecastSetupScreen() {
		
		
		chromecastSetupController = new ChromecastSetupController(godController);
		
		miracastHelpScreenRelativeLayout.removeAllViews();
		miracastHelpScreenRelativeLayout.addView(chromecastSetupController.getView());
		miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		
		
		chromecastSetupController.getView().setVisibility(View.VISIBLE);
		chromecastSetupController.resetBackButton();
				
		// The animation's end handler resets step1NextButtonListener, so this screen's next
		// listener is reset only after the sub-screen has finished appearing.
		miracastHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
	}
	
	
	private void loadChromecastNotFoundSetupScreen() {
		chromecastNotFoundSetupController = new ChromecastNotFoundSetupController(godController);
		
		miracastHelpScreenRelativeLayout.removeAllViews();
		miracastHelpScreenRelativeLayout.addView(chromecastNotFoundSetupController.getView());
		miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);

		chromecastNotFoundSetupController.getView().setVisibility(View.VISIBLE);
		// For the not-found controller this resets its back-button listener each time its view is
		// shown.
		chromecastNotFoundSetupController.resetBackButton();
		
		miracastHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
	
	}
	
	
	private void loadMiracastImageView() {
		miracastImageController = new MiracastImageController(godController, godController.MIRACAST_DONGLE);
		
		miracastHelpScreenRelativeLayout.removeAllViews();
		miracastHelpScreenRelativeLayout.addView(miracastImageController.getView());
		miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);

		miracastImageController.getView().setVisibility(View.VISIBLE);
		miracastImageController.resetBackButton();
		
		miracastHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
		
	}
	
	
	
	private void loadMiracastSetupHelpView() { 
		miracastSetupHelpScreen = new MiracastSetupHelpScreen(godController);

		miracastHelpScreenRelativeLayout.removeAllViews();
		miracastHelpScreenRelativeLayout.addView(miracastSetupHelpScreen.getView());
		miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);

		miracastSetupHelpScreen.getView().setVisibility(View.VISIBLE);
		
		miracastHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
	}
	
	
	
	/**
	 * A new Animation is built on each call because each one carries its own listener; every load
	 * method starts one on the shared container.
	 */
	private Animation loadFadeInAnimation() {
		Animation fadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				step1NextButtonListener.reset();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		return fadeIn;
		
	}
	
		
	/**
	 * The first-time controller is made visible before the shrink starts, so it is already
	 * underneath when this view fades out; the null check covers getPrimaryLayout returning
	 * nothing for VC_FIRST_TIME.
	 */
	private void step1BackButtonPressed() {
		
		FirstTimeController firstTimeController;

		firstTimeController = (FirstTimeController) godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
		if (firstTimeController != null) {
			firstTimeController.getView().setVisibility(View.VISIBLE);
			firstTimeController.enableDeviceListView();
		}
		
		Animation shrink = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		shrink.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden first, then the pop is deferred so this callback finishes
				// before the layout is removed.
				view.setVisibility(View.GONE);
				popThisLayout();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
			
		});
		
		view.startAnimation(shrink);
	        
	}
	
	
	/**
	 * Posting with a 1 ms delay runs popLayoutFromPrimaryScreen on a later pass of the message
	 * loop, not inside the caller; view.getHandler needs the view to be attached to a window.
	 */
	private void popThisLayout() {
		view.getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_CHROME_CAST_SCREEN);
			}
			
		}, 1);
	}
	
	
	@Override
	public void onPause() {
	}

	/**
	 * Checks sub-screens in a fixed order and acts on the first visible one: setup, not-found,
	 * Miracast help, then this screen's own step-one back button. A disabled back button is left
	 * alone, so a press at that moment does nothing.
	 */
	@Override
	public void onBackButtonPressed() {
		if (chromecastSetupController != null && chromecastSetupController.getView().getVisibility() == View.VISIBLE) {
			
			if (chromecastSetupController.backButton.isEnabled()) {
				chromecastSetupController.backButton.performClick();
			}
			
		} else if (chromecastNotFoundSetupController != null && chromecastNotFoundSetupController.getView().getVisibility() == View.VISIBLE) {
			
			if (chromecastNotFoundSetupController.backButton.isEnabled()) {
				chromecastNotFoundSetupController.backButton.performClick();
			}
			
		} else if (miracastSetupHelpScreen != null && miracastSetupHelpScreen.getView().getVisibility() == View.VISIBLE) {
			miracastSetupHelpScreen.onBackButtonPressed();
		} else if (relativeLayout0.getVisibility() == View.VISIBLE && step1BackButton.isEnabled()) {
			step1BackButton.performClick();
		}
	
	}
	
	
	/**
	 * Returns true only when getPackageInfo finds the package; NameNotFoundException, thrown for a
	 * package that is not installed, leaves the result false.
	 */
	public static boolean isPackageExisted(String targetPackage){
	    PackageManager pm = ApplicationHooks.getContext().getPackageManager();
	    
	    boolean appInstalledOrNot = false;
	    
	    try {
	        pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
	        appInstalledOrNot = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
	    return appInstalledOrNot;

	}


	/**
	 * When the host reports a second display, this help screen is left through the same path as a
	 * back press, provided the back button is enabled.
	 */
	@Override
	public void onSecondDisplayConnected() {
		if (godController.getIsSecondDisplayConnected() &&  step1BackButton.isEnabled()) {
			step1BackButton.performClick();
		}
	}
	
	
}
