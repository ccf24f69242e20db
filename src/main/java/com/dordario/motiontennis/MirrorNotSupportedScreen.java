/*
 * Shows a single back button that returns to the first-time device list. Pressing it reveals that
 * screen and re-enables its list, then plays a shrink-out and pops this layout. The system back
 * key and a second-display connection both take the same path by clicking the button.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

public class MirrorNotSupportedScreen extends ViewController
{
	ImageButton step1BackButton;
	
	OnOneOffClickListener step1BackButtonListener;
	
	MirrorNotSupportedScreen(View inflatedView, GodController godController)
	{
		super(inflatedView, godController);
		
		step1BackButton = (ImageButton) view.findViewById(R.id.step1BackButton);
		
		step1BackButtonListener = new OnOneOffClickListener(){
			@Override
		    public void onOneClick(View v) {
				step1BackButtonPressed();
		    }
		};
		
		step1BackButton.setOnClickListener(step1BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1BackButton,
				R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
	}
	
	@Override
	public void viewDidLoad()
	{
		
	}
	
	private void step1BackButtonPressed()
	{
		// The first-time screen is made visible and its device list re-enabled before the exit
		// animation, so it is already usable underneath. If that controller is not found, only
		// this screen's exit runs.
		FirstTimeController firstTimeController = (FirstTimeController) godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
		if(firstTimeController!=null)
		{
			firstTimeController.getView().setVisibility(View.VISIBLE);
			firstTimeController.enableDeviceListView();
		}
			
		Animation mShrinkOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		mShrinkOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}  
			@Override
			public void onAnimationRepeat(Animation animation) {}  
			@Override
			public void onAnimationEnd(Animation animation) 
			{  
				view.setVisibility(View.GONE);
				popThisLayout();
			}  
		});
		view.startAnimation(mShrinkOut);
	}
	
	private void popThisLayout()
	{
		// Posted rather than called directly, so the pop runs after the animation callback has
		// returned.
		view.getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_MIRROR_NOT_SUPPORTED_SCREEN);
			}
		}, 1);
	}
	
	@Override
	public void onBackButtonPressed()
	{
		// The enabled check keeps a programmatic click off a disabled button.
		if(step1BackButton.isEnabled())
			step1BackButton.performClick();
	}
	
	@Override
	public void onSecondDisplayConnected()
	{
		// Leaves only when the controller reports the second display as actually connected.
		if(godController.getIsSecondDisplayConnected() && step1BackButton.isEnabled())
			step1BackButton.performClick();
	}
	
	@Override
	public void onPause()
	{
		
	}
}
