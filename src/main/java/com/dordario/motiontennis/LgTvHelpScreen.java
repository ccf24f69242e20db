/*
 * Drives a three-step help walkthrough that has Next and Back buttons on each step, plus a button
 * that opens the LG remote screen. Moving forward makes the next step's layout visible and grows
 * it in, then hides the previous step when the animation ends. Moving back reveals the previous
 * layout first and shrinks the current one away. Next on the last step loads a miracast panel into
 * a shared container. The hardware back key and second-display events are routed to whichever
 * button matches the panel that is visible.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class LgTvHelpScreen extends ViewController {

	// instances

	MiracastImageController miracastImageController;
	MiracastSetupHelpScreen miracastSetupHelpScreen;

	// hooks

	RelativeLayout miracastHelpScreenRelativeLayout;
	RelativeLayout step1RelativeLayout;
	RelativeLayout step2RelativeLayout;
	RelativeLayout step3RelativeLayout;
	ImageButton step1NextButton;
	ImageButton step1BackButton;
	ImageButton step2NextButton;
	ImageButton step2BackButton;
	ImageButton step3NextButton;
	ImageButton step3BackButton;

	/**
	 * Kept as fields rather than built inline because the step methods call reset on them whenever
	 * the screen returns to a step.
	 */
	OnOneOffClickListener step1NextButtonListener;
	OnOneOffClickListener step1BackButtonListener;
	OnOneOffClickListener step2NextButtonListener;
	OnOneOffClickListener step2BackButtonListener;
	OnOneOffClickListener step3NextButtonListener;
	OnOneOffClickListener step3BackButtonListener;

	LgTvHelpScreen(View view, GodController godController) {
		super(view, godController);

		miracastHelpScreenRelativeLayout = (RelativeLayout) this.view.findViewById(R.id.miracastHelpScreenRelativeLayout);
		// The step panels use the ids relativeLayout0 to relativeLayout2, numbered from zero, for
		// steps 1 to 3.
		step1RelativeLayout = (RelativeLayout) this.view.findViewById(R.id.relativeLayout0);
		step2RelativeLayout = (RelativeLayout) this.view.findViewById(R.id.relativeLayout1);
		step3RelativeLayout = (RelativeLayout) this.view.findViewById(R.id.relativeLayout2);
		step1NextButton = (ImageButton) this.view.findViewById(R.id.step1NextButton);
		step1BackButton = (ImageButton) this.view.findViewById(R.id.step1BackButton);
		step2NextButton = (ImageButton) this.view.findViewById(R.id.step2NextButton);
		step2BackButton = (ImageButton) this.view.findViewById(R.id.step2BackButton);
		step3NextButton = (ImageButton) this.view.findViewById(R.id.step3NextButton);
		step3BackButton = (ImageButton) this.view.findViewById(R.id.step3BackButton);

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

		// Every step button gets both the click listener and a touch effect that swaps between a
		// normal and a clicked image; Next buttons use the right-arrow pair and Back buttons the
		// left-arrow pair.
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
		// Opens the LG remote on the primary screen, building a new controller from a freshly
		// inflated layout on each click.
		this.view.findViewById(R.id.button10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_LG_REMOTE, new LGRemote(ViewManager.inflateView(R.layout.lg_remote_primary_screen), godController));
			}
		});

	}

	@Override
	public void viewDidLoad() {

	}


	//////////////////////////////////
	//					step1 buttons start					//
	//////////////////////////////////
	private void step1NextButtonPressed(){
		// Step 2's listeners are reset before it is shown; step 1 stays visible underneath the
		// growing step 2 until the animation ends and hides it.
		step2BackButtonListener.reset();
		step2NextButtonListener.reset();
		step2RelativeLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				step1RelativeLayout.setVisibility(View.GONE);
			}
		});
		step2RelativeLayout.startAnimation(anim);

	}
	private void step1BackButtonPressed(){
		// Leaving step 1 closes the whole help screen. The first-time screen beneath is shown and
		// its device list enabled before the shrink starts, so it is already in place as this view
		// disappears. If that layout is not on the stack, the view still shrinks and is popped.
		FirstTimeController firstTimeController = (FirstTimeController)godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
		if(firstTimeController!=null) {
			firstTimeController.getView().setVisibility(View.VISIBLE);
			firstTimeController.enableDeviceListView();
		}
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				popThisLayout();
			}
		});
		view.startAnimation(anim);
	}


	//////////////////////////////////
	//					step1 buttons end					//
	//////////////////////////////////

	//////////////////////////////////
	//					step2 buttons start				//
	//////////////////////////////////
	private void step2NextButtonPressed(){
		// Only step 3's Back listener is reset here; its Next listener is reset when the miracast
		// panel finishes fading in.
		step3RelativeLayout.setVisibility(View.VISIBLE);
		step3BackButtonListener.reset();
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				step2RelativeLayout.setVisibility(View.GONE);
			}
		});
		step3RelativeLayout.startAnimation(anim);

	}
	private void step2BackButtonPressed(){
		// Step 1 is made visible before the shrink starts so it is already underneath as step 2
		// disappears.
		step1RelativeLayout.setVisibility(View.VISIBLE);
		step1NextButtonListener.reset();
		step1BackButtonListener.reset();
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				step2RelativeLayout.setVisibility(View.GONE);
			}
		});
		step2RelativeLayout.startAnimation(anim);
	}

	//////////////////////////////////
	//					step2 buttons end					//
	//////////////////////////////////

	//////////////////////////////////
	//					step3 buttons start					//
	//////////////////////////////////
	private void step3NextButtonPressed(){
		// Nexus devices get the miracast image panel, and every other device gets the setup help
		// screen.
		if(godController.isNexusDevice()){
			loadMiracastImageView();
		}else {
			loadMiracastSetupHelpView();
		}
	}

	private void loadMiracastImageView() {
		// A new controller for the LG smart TV constant is built on each press and replaces
		// whatever the container held before.
		miracastImageController = new MiracastImageController(godController, godController.LG_SMART_TV);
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
	 * Both miracast panels use this animation. Its end is the only place where step 3's Next
	 * listener is reset, so that reset waits until the panel has fully appeared.
	 */
	private Animation loadFadeInAnimation() {
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				step3NextButtonListener.reset();
			}
		});
		return anim;
	}

	private void step3BackButtonPressed(){
		// Mirrors step2BackButtonPressed one level up: step 2 is shown and its listeners reset
		// before step 3 shrinks away and is hidden.
		step2RelativeLayout.setVisibility(View.VISIBLE);
		step2NextButtonListener.reset();
		step2BackButtonListener.reset();
		Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				step3RelativeLayout.setVisibility(View.GONE);
			}
		});
		step3RelativeLayout.startAnimation(anim);
	}
	//////////////////////////////////
	//					step3 buttons end					//
	//////////////////////////////////

	private void popThisLayout() {
		// Posting to the view's handler with a 1 ms delay runs the pop on a later message-loop
		// pass, not inside the animation-end callback that calls this method.
		view.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_LG_SCREEN);
			}
		}, 1);
	}

	@Override
	public void onBackButtonPressed() {
		// Back goes to the topmost panel, checked in this order: miracast image, setup help, then
		// steps 3, 2 and 1. Later steps are checked first because during a forward transition both
		// steps stay visible until the animation ends. A disabled button is not clicked, so the
		// press does nothing then.
		if(miracastImageController!=null && miracastImageController.getView().getVisibility() ==View.VISIBLE){
			if (miracastImageController.backButton.isEnabled()) {
				miracastImageController.backButton.performClick();
			}
		}else if(miracastSetupHelpScreen!=null && miracastSetupHelpScreen.getView().getVisibility() == View.VISIBLE){
			miracastSetupHelpScreen.onBackButtonPressed();
		}else if (step3RelativeLayout.getVisibility() == View.VISIBLE) {
			if (step3BackButton.isEnabled()) {
				step3BackButton.performClick();
			}
		} else if (step2RelativeLayout.getVisibility() == View.VISIBLE) {
			if (step2BackButton.isEnabled()) {
				step2BackButton.performClick();
			}
		} else if (step1RelativeLayout.getVisibility() == View.VISIBLE) {
			if (step1BackButton.isEnabled()) {
				step1BackButton.performClick();
			}
		}
	}

	@Override
	public void onSecondDisplayConnected() {
		// Once a second display is connected, this acts like Back on step 1 and closes the help
		// screen; it does nothing if that button is disabled.
		if(godController.getIsSecondDisplayConnected() && step1BackButton.isEnabled()){
			step1BackButton.performClick();
		}
	}

	@Override
	public void onPause() {

	}
}
