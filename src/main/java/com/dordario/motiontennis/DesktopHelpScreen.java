package com.dordario.motiontennis;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Desktop help screen.
 *
 */
public class DesktopHelpScreen extends ViewController {
	

	/**
	 * Name of the device for the help screen.
	 */
	private int DEVICE_NAME;
	
	/**
	 * Image of the help screen.
	 */
	private int DEVICE_IMAGE;

	/**
	 * Relative layout at the top.
	 */
	RelativeLayout mirrorHelpScreenRelativeLayout;
	
	/**
	 * Relative layout at the next.
	 */
	RelativeLayout relativeLayout0, relativeLayout2;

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
	 * Button for the step 3 next.
	 */
    ImageButton step3NextButton;
	
	/**
	 * Button for the step 3 back.
	 */
    ImageButton step3BackButton;
    
    /**
     * Button for the steps' next button onclick event for step 3.
     */
	OnOneOffClickListener step3NextButtonListener;
    
    /**
     * Button for the steps' back button onclick event for step 3.
     */
    OnOneOffClickListener step3BackButtonListener;

    
	/**
	 * Button that opens an email app for the help screen.
	 */
    Button emailButton;
    
    /**
     * Direct the intent for the email intent to the email app
     */
    private Intent emailIntent;
    
    /**
     * The mirror setup screen controller.
     */
    MirrorSetupController mirrorSetupController;
    
    /**
     * The chooser intent for sending the email.
     */
    private Intent mEmailIntent; 
    
    /**
     * Controller of the screen shown when the mirror app is not installed.
     */
    MirrorNotFoundSetupController mirrorNotFoundSetupController;
    /**
     * Constructor.
     * @param layout layout
     * @param controller GodController
     */
	DesktopHelpScreen(View layout, GodController controller) {
		super(layout, controller);
		// Both are resource ids, not loaded text or images; they are handed unchanged to whichever
		// step 3 controller gets created.
		DEVICE_NAME = R.string.desktop_laptop;
		DEVICE_IMAGE = R.drawable.img_miracast_screen_allcast;

		mirrorHelpScreenRelativeLayout = (RelativeLayout)layout.findViewById(R.id.mirrorHelpScreenRelativeLayout);
		relativeLayout0 = (RelativeLayout)layout.findViewById(R.id.relativeLayout0);
		relativeLayout2 = (RelativeLayout)layout.findViewById(R.id.relativeLayout2);
		step1NextButton = (ImageButton)layout.findViewById(R.id.step1NextButton);
		step1BackButton = (ImageButton)layout.findViewById(R.id.step1BackButton);
		step3NextButton = (ImageButton)layout.findViewById(R.id.step3NextButton);
		step3BackButton = (ImageButton)layout.findViewById(R.id.step3BackButton);
		
		emailButton = (Button)layout.findViewById(R.id.emailButton);
		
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
		
		emailButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendMeEmailButtonPressed();
			}
			
		});
		// The email button uses a plain click listener rather than a one-off one, so every press
		// builds and starts a new chooser.
		ButtonPressEffect.registerOnTouchListenerWithoutPadding(emailButton);
		
		step1NextButton.setOnClickListener(step1NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		step1BackButton.setOnClickListener(step1BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step1BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
		step3NextButton.setOnClickListener(step3NextButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step3NextButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		step3BackButton.setOnClickListener(step3BackButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(step3BackButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
	}
	
	/**
	 * This method is called when the email button is pressed.
	 * It directs the user to the other android application 
	 * of where they will input the email they want to use
	 */
	private void sendMeEmailButtonPressed() {
		// getChooserForFeedback() wraps whatever this field holds, so the field must be assigned
		// before that call.
		emailIntent = new Intent();
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ApplicationHooks.getContext().getString(R.string.all_cast_receiver_email_subject));
		// The link fills the format argument of the body string resource.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ApplicationHooks.getContext().getString(R.string.all_cast_receiver_email_body, "http://short.example/play-on-web"));
		// The intent started here carries FLAG_ACTIVITY_NEW_TASK from getChooserForFeedback(),
		// which Android requires when the starting context is not an Activity.
		ApplicationHooks.getContext().startActivity(getChooserForFeedback());
		
	}
	
	 /**
     * Builds the chooser intent that lets the user pick
     * the android application for sending the email.
     */
	private Intent getChooserForFeedback() {
		
		mEmailIntent = new Intent();
		
    	emailIntent.setAction(Intent.ACTION_SEND);
    	// message/rfc822 is the MIME type of an email message, which narrows the offered apps to
    	// mail clients.
    	emailIntent.setType("message/rfc822");
		// The chooser wraps the intent in the emailIntent field as it is at this moment; the title
		// is shown above the list of apps.
		mEmailIntent = Intent.createChooser(emailIntent, 
				"Send your email in:");
		
    	mEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 
		return mEmailIntent;
	}
	
	/**
	 * This method is called when the next button in step 1 is pressed.
	 */
	private void step1NextButtonPressed() {
		// The step 3 listeners are reset here, before their panel is shown, so the step 3 buttons
		// can act once it appears.
		step3BackButtonListener.reset();
		step3NextButtonListener.reset();
		// The step 3 panel is made visible before it animates. Step 1 stays visible until the
		// animation ends, so the two panels overlap during the transition.
		relativeLayout2.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				relativeLayout0.setVisibility(View.GONE);

			}
		});
		relativeLayout2.startAnimation(animation);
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
	
	/**
	 * Checks to see if the specified package is installed
	 * @param targetPackage package that you are looking for
	 * @return true if the specified package is found
	 */
	private boolean isPackageExisted(String targetPackage){
	    PackageManager pm=ApplicationHooks.getContext().getPackageManager();
	    boolean isPackageExisted = false;
	    try {
	        // Throws NameNotFoundException when the package is not installed. The flag only
	        // changes what the returned info holds, and that info is never read.
	        pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
	        isPackageExisted = true;
	    } catch (PackageManager.NameNotFoundException e) { }
	    return isPackageExisted;
	}
	
	/**
	 * Shows the mirror setup screen, or the not-found screen if the mirror app is not installed.
	 */
	private void step3NextButtonPressed() {
		// The outcome depends only on whether the mirror app is installed when the button is
		// pressed.
		if (isPackageExisted("com.koushikdutta.mirror")) {
			loadMirrorSetupScreen();
		} else {
			loadMirrorNotFoundSetupScreen();
		}
	}
	
	/**
	 * This method is called when the next button in step 3 is pressed.
	 */
	private void loadMirrorSetupScreen() {
		// Add the mirror setup controller screen 
		mirrorSetupController = new MirrorSetupController(godController, DEVICE_NAME, DEVICE_IMAGE);
		// A new controller is made on every press; clearing the container keeps only the newest
		// screen in it.
		mirrorHelpScreenRelativeLayout.removeAllViews();
		mirrorHelpScreenRelativeLayout.addView(mirrorSetupController.getView());
		mirrorHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		mirrorSetupController.getView().setVisibility(View.VISIBLE);
		// The child screen's back button is re-armed every time that screen is shown.
		mirrorSetupController.resetBackButton();		
		
		// Create the animation view for that step.
		Animation animation = loadFadeInAnimation();
		// The step 3 next listener is reset only when this fade-in ends, so repeated presses
		// during the animation do nothing.
		mirrorHelpScreenRelativeLayout.startAnimation(animation);
	}
	
	/**
	 * This method is called when the next button in step 3 is pressed.
	 */
	private void loadMirrorNotFoundSetupScreen() {
		mirrorNotFoundSetupController = new MirrorNotFoundSetupController(godController, DEVICE_NAME, DEVICE_IMAGE);
		mirrorHelpScreenRelativeLayout.removeAllViews();
		mirrorHelpScreenRelativeLayout.addView(mirrorNotFoundSetupController.getView());
		mirrorHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
		mirrorNotFoundSetupController.getView().setVisibility(View.VISIBLE);
		mirrorNotFoundSetupController.resetBackButton();
		
		// Create the animation view for that step.
		Animation animation = loadFadeInAnimation();
		mirrorHelpScreenRelativeLayout.startAnimation(animation);
	}

	/**
	 * Set the animation listener of the grow and fade in animation for the mirror setup controller.
	 */
	private Animation loadFadeInAnimation() {
		Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				// Re-arms the step 3 next button only after the new screen has fully appeared.
				step3NextButtonListener.reset();
			}
		});
		return animation;
	}
	
	/**
	 * This method is called when the back button in step 3 is pressed.
	 */
	private void step3BackButtonPressed() {
		// Step 1 is shown and its listeners reset before step 3 shrinks away, so step 1 is usable
		// as soon as step 3 is gone.
		relativeLayout0.setVisibility(View.VISIBLE);
		step1NextButtonListener.reset();
		step1BackButtonListener.reset();
		Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				relativeLayout2.setVisibility(View.GONE);
			}
		});
		relativeLayout2.startAnimation(animation);
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void viewDidLoad() {
	}
	
	/**
	 * Handle the back button on the connected android.
	 */
	@Override
	public void onBackButtonPressed() {
		// Checks run from the innermost screen outwards, and only the first visible one acts. If
		// that screen's back button is disabled, nothing happens.
		if (mirrorSetupController != null && mirrorSetupController.getView().getVisibility() == View.VISIBLE) {
			if (mirrorSetupController.backButton.isEnabled()) {
				mirrorSetupController.backButton.performClick();
			}
		} else if (mirrorNotFoundSetupController != null && mirrorNotFoundSetupController.getView().getVisibility() == View.VISIBLE) {
			if (mirrorNotFoundSetupController.backButton.isEnabled()) {
				mirrorNotFoundSetupController.backButton.performClick();
			}
		} else if (relativeLayout2.getVisibility() == View.VISIBLE) {
			if (step3BackButton.isEnabled()) {
				step3BackButton.performClick();
			}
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
		// onAnimationEnd callback. The view must still be attached here, since getHandler() is
		// null otherwise.
		view.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_DESKTOP_SCREEN);
			}
		}, 1);
	}
	
}
