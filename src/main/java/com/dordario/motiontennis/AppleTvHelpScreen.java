/*
 * First step of a mirroring help flow for one device type. The next button checks whether a
 * specific mirroring app package is installed. It then grow-fades either a setup panel or a
 * not-found panel into the help container, passing along this device's name and image. The back
 * button re-shows the first-time screen's device list, shrink-fades this view out and then pops it
 * from the primary screen. Hardware back is routed to whichever visible panel has an enabled back
 * button. Connecting a second display takes the same back path.
 */
package com.dordario.motiontennis;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class AppleTvHelpScreen extends ViewController 
{
	/**
	 * String and drawable resource ids handed to whichever setup controller is created.
	 */
	private int DEVICE_NAME = R.string.apple_tv;
	private int DEVICE_IMAGE = R.drawable.img_miracast_screen_apple_tv;
	
	MirrorSetupController mirrorSetupController;
	MirrorNotFoundSetupController mirrorNotFoundSetupController;

	RelativeLayout mirrorHelpScreenRelativeLayout;
	
	RelativeLayout relativeLayout0;
	ImageButton step1NextButton, step1BackButton;
	OnOneOffClickListener step1NextButtonListener, step1BackButtonListener;
	
	AppleTvHelpScreen(View view, GodController godController) 
	{
		super(view, godController);
		
		mirrorHelpScreenRelativeLayout = (RelativeLayout) view.findViewById(R.id.mirrorHelpScreenRelativeLayout);
		
		relativeLayout0 = (RelativeLayout) view.findViewById(R.id.relativeLayout0);
		
		step1NextButton = (ImageButton) view.findViewById(R.id.step1NextButton);
		step1BackButton = (ImageButton) view.findViewById(R.id.step1BackButton);
		
		step1NextButtonListener= new OnOneOffClickListener(){
			@Override
			public void onOneClick(View v) {
				step1NextButtonPressed();
			}};

		step1BackButtonListener = new OnOneOffClickListener(){
			@Override
			public void onOneClick(View v) {
				step1BackButtonPressed();
			}};
		
		step1NextButton.setOnClickListener(step1NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		
		step1BackButton.setOnClickListener(step1BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
	}

	@Override
	public void viewDidLoad() 
	{
		//Do nothing
	}
	
	private void step1NextButtonPressed()
	{
		if(isPackageExisted("com.koushikdutta.mirror"))
		{			
			loadMirrorSetupScreen();
		}
		else
		{
			loadMirrorNotFoundSetupScreen();
		}
	}
	
	private void loadMirrorSetupScreen()
	{
		mirrorSetupController = new MirrorSetupController(godController, DEVICE_NAME, DEVICE_IMAGE);
		// Clearing the container first leaves only the newest panel in it, so repeated presses
		// replace the panel instead of stacking panels.
		mirrorHelpScreenRelativeLayout.removeAllViews();
		mirrorHelpScreenRelativeLayout.addView(mirrorSetupController.getView());
		
		mirrorHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		mirrorSetupController.getView().setVisibility(View.VISIBLE);
		mirrorSetupController.resetBackButton();
		
		mirrorHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
	}
	
	private void loadMirrorNotFoundSetupScreen()
	{
		mirrorNotFoundSetupController = new MirrorNotFoundSetupController(godController, DEVICE_NAME, DEVICE_IMAGE);
		mirrorHelpScreenRelativeLayout.removeAllViews();
		mirrorHelpScreenRelativeLayout.addView(mirrorNotFoundSetupController.getView());
		
		mirrorHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		mirrorNotFoundSetupController.getView().setVisibility(View.VISIBLE);
		mirrorNotFoundSetupController.resetBackButton();
		mirrorHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
	}
	
	private Animation loadFadeInAnimation()
	{
		Animation fadeInAnim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The next button's one-off listener is reset only once the panel has finished
				// appearing, so it cannot fire again mid-animation.
				step1NextButtonListener.reset();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}
		});
		
		return fadeInAnim;
	}
	
	private void step1BackButtonPressed()
	{
		// Null when no first-time layout is on the primary screen; in that case only this view is
		// animated away.
		FirstTimeController firstTimeController = (FirstTimeController) godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
		if(firstTimeController != null)
		{
			firstTimeController.getView().setVisibility(View.VISIBLE);
			firstTimeController.enableDeviceListView();
		}
		
		Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// Hidden once the shrink animation ends, then removed from the primary screen.
				view.setVisibility(View.GONE);
				popThisLayout();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}
		});
		
		view.startAnimation(animation);
	}
	
	private void popThisLayout()
	{
		// The pop runs on a later pass of the view's message queue rather than inside
		// onAnimationEnd itself.
		view.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
		        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_APPLE_TV_SCREEN);
			}
        }, 1);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed; any normal
	 * return counts as installed.
	 */
	private boolean isPackageExisted(String targetPackage)
	{
	    PackageManager pm = ApplicationHooks.getContext().getPackageManager();
	 
	    try {
	        pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	    return true;
	}

	@Override
	public void onBackButtonPressed() 
	{
		// Checks run in order: setup panel, then not-found panel, then the first step. Only a
		// visible panel with an enabled back button reacts; otherwise back is ignored.
		if(mirrorSetupController!=null && mirrorSetupController.getView().getVisibility() == View.VISIBLE)
		{
			if(mirrorSetupController.backButton.isEnabled())
				mirrorSetupController.backButton.performClick();
		}
		else if(mirrorNotFoundSetupController!=null && mirrorNotFoundSetupController.getView().getVisibility() == View.VISIBLE)
		{
			if(mirrorNotFoundSetupController.backButton.isEnabled())
				mirrorNotFoundSetupController.backButton.performClick();
		}
		else if(relativeLayout0.getVisibility() == View.VISIBLE && step1BackButton.isEnabled())
		{
			step1BackButton.performClick();
		}
	}

	@Override
	public void onSecondDisplayConnected() 
	{
		// With a second display connected, this leaves the help screen through the back button,
		// but only while that button is enabled.
		if(godController.getIsSecondDisplayConnected() && step1BackButton.isEnabled())
			step1BackButton.performClick();
	}

	@Override
	public void onPause() {
	}
}
