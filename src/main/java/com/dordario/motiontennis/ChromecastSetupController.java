/*
 * Runs a setup screen whose pager of slides moves to the next slide every 2.2 seconds, wraps back
 * to the first, and keeps three indicator dots in step with the current page. The auto-scroll
 * runnable sets isAutoScroll just before it switches screens, and the pager's switch listener
 * reads that flag to tell its own switches from the user's. The settings button starts disabled
 * and faded behind a progress bar, and setPageControl enables it once the third page is reached.
 * The back button fades the view out, and the settings button opens the Chromecast companion app
 * or shows a toast. The runnable is removed on detach and when the back fade ends, and
 * resetBackButton starts it again.
 */
package com.dordario.motiontennis;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ChromecastSetupController extends ViewController {

	HorizontalPager horizontalScrollView;
	private ImageView imageView2;
	private TextView slideTextView2;
	private ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	private int pageIndex = 0;
	int childCountInHorizontalPager;
	ImageButton backButton;
	ImageButton settingsButton;
	ProgressBar waitProgressBar;
	OnOneOffClickListener backButtonListener;
	OnOneOffClickListener settingsButtonListener;
	
	/**
	 * Milliseconds between automatic slide advances, passed to Handler.postDelayed.
	 */
	final int delayInAutoScroll = 2200;
	/**
	 * Milliseconds to wait before auto-scrolling resumes after the user changes the slide.
	 */
	final int delayInAutoScrollAfterUserInterference = 6000;
	/**
	 * Set by the runnable just before it switches screens and cleared by the switch listener after
	 * every switch, so any switch made without the runnable counts as manual.
	 */
	private boolean isAutoScroll = false;
	/**
	 * Bound to the looper of the thread that builds this controller, so every posted runnable runs
	 * on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable autoScrollRunnable;

	
	ChromecastSetupController(View view, GodController godController) {
		super(view, godController);
	}

	public ChromecastSetupController(GodController godController) {
		this(ViewManager.inflateView(R.layout.chromecast_setup_primary_screen), godController);
		horizontalScrollView = (HorizontalPager) view.findViewById(R.id.horizontalScrollView);
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		slideTextView2 = (TextView) view.findViewById(R.id.slideTextView2);
		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);

		// Read once, so the modulo below assumes the pager keeps this many children; with three
		// children the screens cycle 0, 1, 2, 0.
		childCountInHorizontalPager = horizontalScrollView.getChildCount();
			autoScrollRunnable = new Runnable(){
				public void run (){
					isAutoScroll = true;
					horizontalScrollView.setCurrentScreen((horizontalScrollView.getCurrentScreen()+1)%childCountInHorizontalPager, true);
					// Re-posts itself, so the loop runs until removeCallbacks clears it.
					handler.postDelayed(this, delayInAutoScroll);
				} 
			};
	        horizontalScrollView.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener(){
	
	            public void onScreenSwitched(int screen){
	            	pageIndex = screen;
	        		setPageControl();
	            	// a manual swipe delays the next automatic scroll
	            	if (!isAutoScroll) {
	            		// Removing first leaves only one pending post; without it a second chain
	            		// of advances would run alongside the first.
	            		handler.removeCallbacks(autoScrollRunnable);
	            		handler.postDelayed(autoScrollRunnable, delayInAutoScrollAfterUserInterference);
	            	}
	            	isAutoScroll = false;
	            }
	        });
	        // Each dot gets a listener holding its own index, so a tap jumps straight to that
	        // page.
	        for (int i = 0; i < pageControlList.size(); i++) {
	        	((RelativeLayout) view.findViewById(pageControlList.get(i))).setOnClickListener(new MyListener(i));
	        }

	        backButton = (ImageButton) view.findViewById(R.id.backButton);
	        settingsButton = (ImageButton) view.findViewById(R.id.settingsButton);
	        waitProgressBar = (ProgressBar) view.findViewById(R.id.waitProgressBar);
	        waitProgressBar.setVisibility(View.VISIBLE);
	        // Stays disabled until setPageControl sees the last page.
	        settingsButton.setEnabled(false);
			settingsButton.setAlpha(0.1f);
	        
			backButtonListener = new OnOneOffClickListener() {
	        	@Override
				public void onOneClick(View v) {
	        		backButtonPressed();
				}
			};
			settingsButtonListener = new OnOneOffClickListener() {
	        	@Override
				public void onOneClick(View v) {
	        		settingsButtonPressed();
				}
			};
	        backButton.setOnClickListener(backButtonListener);
			ButtonPressEffect.registerOnTouchListenerWithImages(backButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
			settingsButton.setOnClickListener(settingsButtonListener);
			ButtonPressEffect.registerOnTouchListenerWithImages(settingsButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
		prepareUI();
		// Called here so the first dot is highlighted while pageIndex is still 0, before any
		// switch happens.
		setPageControl();
		// The slides stop turning once the screen that holds them is unloaded.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {}
			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(autoScrollRunnable);
			}
		});
	        // Starts the loop; a manual switch before it fires replaces this post with the longer
	        // delay.
	        handler.postDelayed(autoScrollRunnable, delayInAutoScroll);
	}
	
	/**
	 * Re-arms the back listener and restarts the auto-scroll from a full 2.2 second delay,
	 * removing any pending post so only one chain remains.
	 */
	public void resetBackButton() {
		backButtonListener.reset();
		handler.removeCallbacks(autoScrollRunnable);
		handler.postDelayed(autoScrollRunnable, delayInAutoScroll);
	}
	
	private void prepareUI() {
		
	}
	
	private void backButtonPressed() {
		Animation fadeAnim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		fadeAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// GONE does not detach the view, so the detach listener would not fire; the
				// removal on the next line is what stops the loop here.
				view.setVisibility(View.GONE);
				handler.removeCallbacks(autoScrollRunnable);
			}
		});
		view.startAnimation(fadeAnim);
	}
	
	private void settingsButtonPressed() {
		PackageManager pm = ApplicationHooks.getContext().getPackageManager();
	    // Returns null when no launchable app has this package, which leads to the toast branch.
	    Intent intent = pm.getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
	    if (intent != null) {
	    	ApplicationHooks.getContext().startActivity(intent);
	    } else {
	    	Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getString(R.string.unable_to_star_app, ApplicationHooks.getContext().getString(R.string.chromecast_beta)), Toast.LENGTH_SHORT).show();
	    }
	    // Re-armed whether or not the launch worked, so the button can be pressed again.
	    settingsButtonListener.reset();
	}
	
	/**
	 * The auto-scroll is started in the constructor, not here.
	 */
	@Override
	public void viewDidLoad() {
	}
	
	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public void onSecondDisplayConnected() {

	}
	
	@Override
	public void onPause() {

	}
	
	/**
	 * Paints the dot at pageIndex gray and the others black. The enabling check sits inside the
	 * loop but is guarded by isEnabled, so it runs once: with pageIndex 2 the button is enabled on
	 * the first pass and later passes skip it.
	 */
	private void setPageControl() {
		for (int i = 0; i < pageControlList.size(); i++) {
			if (i == pageIndex) {
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_gray_pagecontrol);
			} else {
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_black_pagecontrol);
			}
			// the settings button becomes usable once the last page has been shown
			if (pageIndex == pageControlList.size()-1 && settingsButton.isEnabled() == false) {
				waitProgressBar.setVisibility(View.GONE);
				settingsButton.setEnabled(true);
				// Fades from the 0.1 alpha set in the constructor to fully opaque over 200 ms.
				ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(settingsButton, "alpha", 0.1f, 1f);
				alphaAnimation.setDuration(200);
				alphaAnimation.start();
			}
		}
	}
	
	/**
	 * If the pager reports this jump to the switch listener, isAutoScroll is false at that moment,
	 * so the jump counts as manual and postpones the auto-scroll.
	 */
	private class MyListener implements View.OnClickListener {

		int myIndex;

		public MyListener(int index) {
			myIndex = index;
		}

		@Override
		public void onClick(View v) {
			horizontalScrollView.setCurrentScreen(myIndex, true);
		}
	}
}
