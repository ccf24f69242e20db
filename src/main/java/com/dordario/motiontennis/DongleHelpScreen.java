package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Dongle help screen.
 *
 */
public class DongleHelpScreen extends ViewController {
	/**
	 * The miracast set-up help screen for devices that are not Nexus devices.
	 */
	MiracastSetupHelpScreen miracastSetupHelpScreen;
	
	/**
	 * Miracast screens for Nexus devices.
	 */
	MiracastImageController miracastImageController;

	/**
	 * Relative layout at the top.
	 */
	RelativeLayout miracastHelpScreenRelativeLayout;
	
	/**
	 * Relative layout at the next.
	 */
	RelativeLayout relativeLayout0;
	
	/**
	 * Button for the step 1 next.
	 */
    ImageButton step1NextButton;
	
	/**
	 * Button for the step 1 back.
	 */
    ImageButton step1BackButton;

    /**
     * Button for the steps' next button onclick event for step 1.
     */
	OnOneOffClickListener step1NextButtonListener;
    
    /**
     * Button for the steps' back button onclick event for step 1.
     */
    OnOneOffClickListener step1BackButtonListener;
    
    /**
     * Constructor.
	 * @param layout layout
	 * @param controller GodController
     */
	DongleHelpScreen(View layout, GodController controller) {
		super(layout, controller);
		miracastHelpScreenRelativeLayout = (RelativeLayout)layout.findViewById(R.id.miracastHelpScreenRelativeLayout);
		relativeLayout0 = (RelativeLayout)layout.findViewById(R.id.relativeLayout0);
		step1NextButton = (ImageButton)layout.findViewById(R.id.step1NextButton);
		step1BackButton = (ImageButton)layout.findViewById(R.id.step1BackButton);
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
	}
	
	/**
	 * This method is called when the next button in step 1 is pressed.
	 */
	private void step1NextButtonPressed() {
		// If it is a nexus device, show the Nexus screen instead
		if (godController.isNexusDevice()) {
			// Nexus devices get the image walkthrough; all other devices get the Miracast setup
			// help screen.
			loadMiracastImageView();
		} else {
			loadMiracastSetupHelpView();
		}
	}
	
	/**
	 * This method is called when the next button in step 1 is pressed.
	 */
	private void loadMiracastImageView() {
		miracastImageController = new MiracastImageController(godController, godController.MIRACAST_DONGLE);
		// A new controller is made on every press; clearing the container leaves only the newest
		// screen in it.
		miracastHelpScreenRelativeLayout.removeAllViews();
		miracastHelpScreenRelativeLayout.addView(miracastImageController.getView());
		miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		miracastImageController.getView().setVisibility(View.VISIBLE);
		miracastImageController.resetBackButton();
		// Create the animation view for that step.
		Animation animation = loadFadeInAnimation();
		// The step 1 next listener is reset only when this fade-in ends, so further presses during
		// the animation do nothing.
		miracastHelpScreenRelativeLayout.startAnimation(animation);
	}
	
	/**
	 * This method is called when the Miracast setup help view is requested.
	 */
	private void loadMiracastSetupHelpView() {
		miracastSetupHelpScreen = new MiracastSetupHelpScreen(godController);
		miracastHelpScreenRelativeLayout.removeAllViews();
		miracastHelpScreenRelativeLayout.addView(miracastSetupHelpScreen.getView());
		miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		miracastSetupHelpScreen.getView().setVisibility(View.VISIBLE);
		// Create the animation view for that step.
		Animation animation = loadFadeInAnimation();
		miracastHelpScreenRelativeLayout.startAnimation(animation);
	}
	
	/**
	 * Set the animation listener of the grow and fade in animation for the miracast help screens.
	 */
	private Animation loadFadeInAnimation() {
		Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}
			@Override public void onAnimationRepeat(Animation animation) {
			}
			@Override public void onAnimationEnd(Animation animation) {
				// Re-arms the step 1 next button only after the new screen has fully appeared.
				step1NextButtonListener.reset();
			}
		});
		return animation;
	}
	
	/**
	 * This method is called when the back button in step 1 is pressed.
	 */
	private void step1BackButtonPressed() {
		// May be null when the first-time screen is not on the primary stack; then this screen is
		// only removed.
		FirstTimeController firstTimeController = (FirstTimeController)godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
		if (firstTimeController != null) {
			// The first-time screen is shown before the shrink starts, so it is already visible
			// underneath while this screen fades out.
			firstTimeController.getView().setVisibility(View.VISIBLE);
			firstTimeController.enableDeviceListView();
		}
		Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}
			@Override public void onAnimationRepeat(Animation animation) {
			}
			@Override public void onAnimationEnd(Animation animation) {
				// Hidden first and removed afterwards, both only once the animation has finished.
				view.setVisibility(View.GONE);
				popThisLayout();
			}
		});
		view.startAnimation(animation);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void viewDidLoad() {
	}
	
	@Override
	public void onBackButtonPressed() {
		// If the miracast image view is visible.
		if (miracastImageController != null && miracastImageController.getView().getVisibility() == View.VISIBLE) {
			if (miracastImageController.backButton.isEnabled()) {
				miracastImageController.backButton.performClick();
			}
		} else if (miracastSetupHelpScreen != null && miracastSetupHelpScreen.getView().getVisibility() == View.VISIBLE) {
			// Handed to the setup help screen without an isEnabled check; that screen decides what
			// its own back press does.
			miracastSetupHelpScreen.onBackButtonPressed();
		} else if (relativeLayout0.getVisibility() == View.VISIBLE) {
			if (step1BackButton.isEnabled()) {
				step1BackButton.performClick();
			}
		}
	}
	
	@Override
	public void onSecondDisplayConnected() {
		// When a second display connects, this screen is left through the same path as the step 1
		// back button. Nothing happens while that button is disabled.
		if (godController.getIsSecondDisplayConnected()) {
			if (step1BackButton.isEnabled()) {
				step1BackButton.performClick();
			}
		}
	}
	
	/**
	 * Pop this from the primary controller.
	 */
	private void popThisLayout() {
		// Defers the pop to a later turn of the message loop, so it does not run inside the
		// onAnimationEnd callback. The view must still be attached here.
		view.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_DONGLE_SCREEN);
			}
		}, 1);
	}

}
