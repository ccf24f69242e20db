/*
 * Runs a three-step help flow whose panels, relativeLayout0, relativeLayout1 and relativeLayout2,
 * are stacked in one view. Each step's Next and Back buttons animate the neighbouring panel in or
 * out, and the panel being left is set to GONE only when that animation ends. Before a handler
 * reveals a panel, it calls reset on the listeners of that panel's buttons. Step 3's Next button
 * fills miracastHelpScreenRelativeLayout with an image controller or a setup help screen, chosen
 * by godController.isNexusDevice(). The hardware back key is routed to the topmost visible layer
 * by clicking that layer's Back button.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SamsungTvHelpScreen extends ViewController {
	
	/**
	 * Host for the screen opened from step 3; it is emptied with removeAllViews before each new
	 * child is added.
	 */
	RelativeLayout miracastHelpScreenRelativeLayout;
	/**
	 * Panels for steps 1, 2 and 3; onBackButtonPressed checks step 3's panel first, so a higher
	 * step counts as current while a lower one is still visible under it.
	 */
	RelativeLayout relativeLayout0;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	ImageButton step1NextButton;
	ImageButton step1BackButton;
	ImageButton step2NextButton;
	ImageButton step2BackButton;
	ImageButton step3NextButton;
	ImageButton step3BackButton;
	OnOneOffClickListener step1NextButtonListener;
	OnOneOffClickListener step1BackButtonListener;
	OnOneOffClickListener step2NextButtonListener;
	OnOneOffClickListener step2BackButtonListener;
	OnOneOffClickListener step3NextButtonListener;
	OnOneOffClickListener step3BackButtonListener;
	
	/**
	 * Null until step3NextButtonPressed builds one; onBackButtonPressed checks for null before
	 * reading its view.
	 */
	MiracastImageController miracastImageController;
	MiracastSetupHelpScreen miracastSetupHelpScreen;
	
	SamsungTvHelpScreen(View v, GodController gc) {
		super(v, gc);
		miracastHelpScreenRelativeLayout = (RelativeLayout) v.findViewById(R.id.miracastHelpScreenRelativeLayout);
		relativeLayout0 = (RelativeLayout) v.findViewById(R.id.relativeLayout0);
		relativeLayout1 = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) v.findViewById(R.id.relativeLayout2);
		step1NextButton = (ImageButton) v.findViewById(R.id.step1NextButton);
		step1BackButton = (ImageButton) v.findViewById(R.id.step1BackButton);
		step2NextButton = (ImageButton) v.findViewById(R.id.step2NextButton);
		step2BackButton = (ImageButton) v.findViewById(R.id.step2BackButton);
		step3NextButton = (ImageButton) v.findViewById(R.id.step3NextButton);
		step3BackButton = (ImageButton) v.findViewById(R.id.step3BackButton);
		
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
		step2NextButtonListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				step2NextButtonPressed();
			}
			
		};
		step2BackButtonListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				step2BackButtonPressed();
			}
			
		};
		step3NextButtonListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				step3NextButtonPressed();
			}
			
		};
		step3BackButtonListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				step3BackButtonPressed();
			}
			
		};
		// Each button gets its click listener plus a touch listener that swaps between its normal
		// and clicked drawables.
		step1NextButton.setOnClickListener(step1NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		
		step1BackButton.setOnClickListener(step1BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
		
		step2NextButton.setOnClickListener(step2NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step2NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		
		step2BackButton.setOnClickListener(step2BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step2BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
		
		step3NextButton.setOnClickListener(step3NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step3NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		
		step3BackButton.setOnClickListener(step3BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step3BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
	}
	
	/**
	 * Step 2's listeners are reset before its panel appears. Step 1 is hidden only in
	 * onAnimationEnd, so both panels are drawn while step 2 grows in over it.
	 */
	private void step1NextButtonPressed() {
		step2BackButtonListener.reset();
		step2NextButtonListener.reset();
		relativeLayout1.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				relativeLayout0.setVisibility(View.GONE);
			}
		});
		relativeLayout1.startAnimation(anim);
	}
	
	/**
	 * Leaves the help flow. If the first-time controller is registered, its view is shown again
	 * and its device list enabled, so it is already under this view as this view shrinks out.
	 */
	private void step1BackButtonPressed() {
		FirstTimeController ftc = (FirstTimeController) godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
		if (ftc != null) {
			ftc.getView().setVisibility(View.VISIBLE);
			ftc.enableDeviceListView();
		}
		
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Hiding the view before popping keeps the shrunk view from being drawn again
				// before it is removed.
				view.setVisibility(View.GONE);
				popThisLayout();
			}
		});
		view.startAnimation(anim);
	}
	
	/**
	 * Step 3's Next listener is not reset here; loadFadeInAnimation resets it once the step-3
	 * screen has faded in.
	 */
	private void step2NextButtonPressed() {
		relativeLayout2.setVisibility(View.VISIBLE);
		step3BackButtonListener.reset();
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		anim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				relativeLayout1.setVisibility(View.GONE);
			}
		});
		relativeLayout2.startAnimation(anim);
	}
	
	/**
	 * Step 1 is made visible underneath first, so it shows through as step 2 shrinks away; step 2
	 * is set to GONE when the animation ends.
	 */
	private void step2BackButtonPressed() {
		relativeLayout0.setVisibility(View.VISIBLE);
		step1NextButtonListener.reset();
		step1BackButtonListener.reset();
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		anim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				relativeLayout1.setVisibility(View.GONE);
			}
		});
		relativeLayout1.startAnimation(anim);
	}
	
	/**
	 * Nexus devices get the MiracastImageController for SAMSUNG_SMART_TV; every other device gets
	 * the MiracastSetupHelpScreen.
	 */
	private void step3NextButtonPressed() {
		if (godController.isNexusDevice()) {
			loadMiracastImageView();
		}
		else {
			loadMiracastSetupHelpView();
		}
	}
	
	/**
	 * A new controller is built on each call, and the container's old child is removed first, so
	 * only one step-3 screen is attached at a time.
	 */
	private void loadMiracastImageView() {
		miracastImageController = new MiracastImageController(godController, godController.SAMSUNG_SMART_TV);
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
	 * Reused by both step-3 loaders; it resets step 3's Next listener only after the grow-fade-in
	 * finishes.
	 */
	private Animation loadFadeInAnimation() {
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		anim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				step3NextButtonListener.reset();
			}
		});
		return anim;
	}
	
	/**
	 * Mirrors step2BackButtonPressed one level up: step 2 is shown and its listeners are reset,
	 * then step 3 shrinks out and is set to GONE at the end.
	 */
	private void step3BackButtonPressed() {
		relativeLayout1.setVisibility(View.VISIBLE);
		step2NextButtonListener.reset();
		step2BackButtonListener.reset();
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		anim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				relativeLayout2.setVisibility(View.GONE);
			}
		});
		relativeLayout2.startAnimation(anim);
	}
	
	private void popThisLayout() {
		// The pop is posted to the view's handler with a 1 ms delay, so it runs after the
		// onAnimationEnd callback that called this has returned.
		view.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SAMSUNG_SCREEN);
			}
		}, 1);
	}
	
	@Override
	public void viewDidLoad() {
	}

	/**
	 * Layers are checked from the top: the image controller, then the setup help screen, then
	 * steps 3, 2 and 1. Only the first visible one is handled, and a disabled Back button makes
	 * the key do nothing.
	 */
	@Override
	public void onBackButtonPressed() {
		if (miracastImageController != null && miracastImageController.getView().getVisibility() == View.VISIBLE) {
			if (miracastImageController.backButton.isEnabled()) {
				miracastImageController.backButton.performClick();
			}
		}
		else if (miracastSetupHelpScreen != null && miracastSetupHelpScreen.getView().getVisibility() == View.VISIBLE) {
			miracastSetupHelpScreen.onBackButtonPressed();
		}
		else if (relativeLayout2.getVisibility() == View.VISIBLE) {
			if (step3BackButton.isEnabled()) {
				step3BackButton.performClick();
			}
		}
		else if (relativeLayout1.getVisibility() == View.VISIBLE) {
			if (step2BackButton.isEnabled()) {
				step2BackButton.performClick();
			}
		}
		else if (relativeLayout0.getVisibility() == View.VISIBLE) {
			if (step1BackButton.isEnabled()) {
				step1BackButton.performClick();
			}
		}
		
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onSecondDisplayConnected() {
		// Only step 1's Back button is clicked here, whichever panel is visible, so the whole help
		// screen is left through step1BackButtonPressed.
		if (godController.getIsSecondDisplayConnected() && step1BackButton.isEnabled()) {
			step1BackButton.performClick();
		}
	}

}
