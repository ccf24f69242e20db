/*
 * Runs a swipeable slideshow of setup pictures with three page-control dots that advances by
 * itself and lets the user jump to a page by tapping a dot. A runnable posted on a Handler moves
 * to the next page every 2.2 seconds, wrapping to the first. The isAutoScroll flag lets the switch
 * listener tell an automatic switch from a manual one; after a manual switch, automatic scrolling
 * is pushed back to 6 seconds. The settings button opens the system wireless display settings and
 * stays disabled and faded until the last dot's page is reached. The second slide's image and text
 * depend on the opening screen, and pending scrolls are dropped on detach or after the back
 * fade-out.
 */
package com.dordario.motiontennis;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MiracastImageController extends ViewController {

	HorizontalPager horizontalScrollView;
	/**
	 * Read once in the constructor and used as the auto-scroll modulus.
	 */
	int childCountInHorizontalPager;

	private ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	/**
	 * Index of the page currently shown. The screen-switch listener updates it, and setPageControl
	 * uses it to pick the highlighted dot.
	 */
	private int pageIndex = 0;
	ImageButton backButton;
	OnOneOffClickListener backButtonListener;
	OnOneOffClickListener settingsButtonListener;
	ImageButton settingsButton;
	ProgressBar waitProgressBar;
	
	/**
	 * Milliseconds between automatic page turns (2200), and the longer pause (6000) after a manual
	 * switch.
	 */
	final int delayInAutoScroll = 2200;
	final int delayInAutoScrollAfterUserInterference = 6000;
	/**
	 * Set true just before an automatic scroll so the screen-switch listener can tell it from a
	 * user swipe; the listener clears it after every switch.
	 */
	private boolean isAutoScroll = false;
	private ImageView imageView2;
	private TextView slideTextView2;
	private Handler handler = new Handler();
	/**
	 * Identifier of the screen this was opened from, compared in prepareUI with godController's
	 * constants.
	 */
	private int fromScreen;

	/**
	 * Stores only the view and origin; the public constructor inflates the layout and does all the
	 * wiring.
	 */
	MiracastImageController(View view, GodController godController, int fromScreen) {
		super(view, godController);
		this.fromScreen = fromScreen;
	}

	public MiracastImageController(GodController godController, int fromScreen) {
		this(ViewManager.inflateView(R.layout.miracast_image_primary_screen), godController, fromScreen);

		horizontalScrollView = (HorizontalPager) view.findViewById(R.id.horizontalScrollView);
		
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		slideTextView2 = (TextView) view.findViewById(R.id.slideTextView2);

		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);

		childCountInHorizontalPager = horizontalScrollView.getChildCount();
		
		// Create an auto scroller runnable
		final Runnable autoScrollRunnable = new Runnable() {
			@Override
			public void run() {
				// Scroll the screen and set a delay to the next scroll 
				isAutoScroll = true;
				// Advances one page and wraps around: with 3 children, page 2 goes to (2+1)%3 = 0.
				// The runnable reposts itself, so it keeps running until the handler's callbacks
				// are removed.
				horizontalScrollView.setCurrentScreen((horizontalScrollView.getCurrentScreen()+1)%childCountInHorizontalPager, true);
				handler.postDelayed(this, delayInAutoScroll);
			}
		};

		// Show the page control
		horizontalScrollView.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
			public void onScreenSwitched(int screen) {
				pageIndex = screen;
				setPageControl();
				
				// Stop auto scroller, add delay and then start auto scroller again
				if(!isAutoScroll)
				{
					handler.removeCallbacks(autoScrollRunnable);
					handler.postDelayed(autoScrollRunnable, delayInAutoScrollAfterUserInterference);
				}
				
				// Set the flag back to false
				isAutoScroll = false;
			}
		});

		// Each dot's listener gets its own index, so tapping dot i jumps to page i.
		for (int i = 0; i < pageControlList.size(); i++)
			((RelativeLayout) view.findViewById(pageControlList.get(i))).setOnClickListener(new MyListener(i));

		// Buttons
		backButton = (ImageButton) view.findViewById(R.id.backButton);
		settingsButton = (ImageButton) view.findViewById(R.id.settingsButton);
		waitProgressBar = (ProgressBar) view.findViewById(R.id.waitProgressBar);
				
		// Settings starts disabled at 0.1 alpha with a spinner showing; setPageControl enables it
		// on the last page.
		waitProgressBar.setVisibility(View.VISIBLE);
		settingsButton.setEnabled(false);
		settingsButton.setAlpha(0.1f);
		
		// Button listeners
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

		// prepareUI needs imageView2 and slideTextView2, which are found above. setPageControl
		// then highlights dot 0.
		prepareUI();
		setPageControl();
		
		// Start auto scrolling
		// The slides stop turning once the screen that holds them is unloaded.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {}
			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacksAndMessages(null);
			}
		});
		// The first automatic turn happens 2.2 seconds after construction.
		handler.postDelayed(autoScrollRunnable, delayInAutoScroll);
	}

	/**
	 * Resets the back button's one-off listener from outside this class, so a later back press is
	 * handled again.
	 */
	public void resetBackButton() {
		backButtonListener.reset();
	}

	/*
	 * ****************** VIEW CONTROLLER CALLBACKS ******************
	 */

	@Override
	public void onSecondDisplayConnected() {
	}

	@Override
	public void viewDidLoad() {

	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onBackButtonPressed() {

	}

	/*
	 * ****************** NON CALLBACK FUNCTIONS ******************
	 */
	private void backButtonPressed() {
		// Back shrinks and fades the view out. The view is hidden and pending scrolls are cleared
		// only when the animation ends, so slides may still turn during the fade.
		Animation animationFadeOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		animationFadeOut.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(View.GONE);
				handler.removeCallbacksAndMessages(null);
			}

		});
		view.startAnimation(animationFadeOut);
	}

	private void settingsButtonPressed() {
		
		// Open wireless display settings
		Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
		try {
			godController.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No wireless display settings screen on this device
		}
		settingsButtonListener.reset();
	}
	
	private void setPageControl() {
		/*
		 * Make the Current Page gray and all other page as black. Enable
		 * settings button when the last image is being viewed
		 */
		for (int i = 0; i < pageControlList.size(); i++)
		{
			// The current page's dot gets the gray background and every other dot the black one.
			if (i == pageIndex)
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_gray_pagecontrol);
			else 
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_black_pagecontrol);

			// Enable the settings button once the last page is shown
			if (pageIndex == pageControlList.size() - 1 && !settingsButton.isEnabled()) {
				waitProgressBar.setVisibility(View.GONE);
				settingsButton.setEnabled(true);
				ObjectAnimator anim = ObjectAnimator.ofFloat(settingsButton, "alpha", 0.1f, 1.0f);
				anim.setDuration(200);
				anim.start();
			} 
		}
	}
	
	/**
	 * Only the second slide changes. A fromScreen that matches none of the four constants leaves
	 * the layout's default image and text.
	 */
	private void prepareUI() {
		/* Decide what UI to show depending on the screen this was opened from */
		if(fromScreen == godController.MIRACAST_DONGLE)
		{
			imageView2.setImageResource(R.drawable.img_miracast_screen_3);
			slideTextView2.setText(ApplicationHooks.getContext().getString(R.string.stock_android_step_miracast));
		}
		else if(fromScreen == godController.LG_SMART_TV)
		{
			imageView2.setImageResource(R.drawable.img_miracast_screen_4);
			slideTextView2.setText(ApplicationHooks.getContext().getString(R.string.stock_android_step_lg));
		}
		else if(fromScreen == godController.SONY_SMART_TV)
		{
			imageView2.setImageResource(R.drawable.img_miracast_screen_5);
			slideTextView2.setText(ApplicationHooks.getContext().getString(R.string.stock_android_step_sony));
		}
		else if(fromScreen == godController.SAMSUNG_SMART_TV)
		{
			imageView2.setImageResource(R.drawable.img_miracast_screen_6);
			slideTextView2.setText(ApplicationHooks.getContext().getString(R.string.stock_android_step_samsung));
		}
	}

	/**
	 * Click listener for one page-control dot: it keeps that dot's page index and moves the pager
	 * to that page with animation.
	 */
	private class MyListener implements View.OnClickListener {
		int myIndex;

		public MyListener(int point) {
			myIndex = point;
		}

		@Override
		public void onClick(View v) {
			horizontalScrollView.setCurrentScreen(myIndex, true);
		}
	}
}
