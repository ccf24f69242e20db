/*
 * Runs the setup guide shown when the mirroring app is present: a three-slide auto-advancing pager
 * with clickable dots, a back button that fades the screen away, and a settings button that
 * launches the app. The constructor fills the device slide, wires the listeners and starts a
 * self-reposting scroll task on a private Handler. The switch callback both repaints the dots and,
 * on the last slide, unlocks settings. The task stops when the view detaches or when the back
 * animation finishes.
 */
package com.dordario.motiontennis;

import android.animation.ObjectAnimator;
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
import android.widget.Toast;

import java.util.ArrayList;

public class MirrorSetupController extends ViewController
{
	HorizontalPager horizontalScrollView;
	/**
	 * Modulus for the wrap-around; with three children, screen 2 advances to (2+1)%3 = 0.
	 */
	int childCountInHorizontalPager;
	/**
	 * Dot ids in slide order; index i pairs with pager screen i.
	 */
	private ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	private int pageIndex = 0;
	final int delayInAutoScroll = 2200;
	final int delayInAutoScrollAfterUserInterference=6000;
	/**
	 * Set by the scroll task just before it turns the page, so the switch callback does not treat
	 * that turn as user input and delay the next one.
	 */
	private boolean isAutoScroll = false;
	
	private ImageView imageView1;
	private TextView slideTextView1;
	
	ImageButton settingsButton;
	ImageButton backButton;
	ProgressBar waitProgressBar;
	
	
	/**
	 * The single queue for all delayed work here, so one removeCallbacksAndMessages(null) halts
	 * the slides.
	 */
	private Handler handler = new Handler();
	OnOneOffClickListener settingsButtonListener;
	OnOneOffClickListener backButtonListener;
	
	MirrorSetupController(View inflatedView, GodController godController)
	{
		super(inflatedView, godController);
	}
	
	public MirrorSetupController(GodController godController, int deviceNameId, int deviceImageId)
	{
		this(ViewManager.inflateView(R.layout.mirror_setup_primary_screen), godController);
		
		horizontalScrollView = (HorizontalPager) view.findViewById(R.id.horizontalScrollView);
		imageView1 = (ImageView)view.findViewById(R.id.imageView1);
		slideTextView1 = (TextView)view.findViewById(R.id.slideTextView1);
		// The first slide carries the device picture and the step-2 text with the device name
		// filled in.
		imageView1.setImageResource(deviceImageId);
		slideTextView1.setText(ApplicationHooks.getContext().getString(R.string.mirror_step_2, 
				ApplicationHooks.getContext().getString(deviceNameId)));
		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);
		childCountInHorizontalPager=horizontalScrollView.getChildCount();
		
		
		Runnable autoScrollRunnable = new Runnable() {			
			@Override
			public void run() {
				isAutoScroll=true;
				horizontalScrollView.setCurrentScreen((horizontalScrollView.getCurrentScreen()+1)%childCountInHorizontalPager, true);
				
				// Re-posting from inside run keeps the 2.2 s cycle going indefinitely until the
				// handler is cleared.
				handler.postDelayed(this, delayInAutoScroll);
			}
		};
		horizontalScrollView.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
			@Override
			public void onScreenSwitched(int screen) {
				pageIndex = screen;
				setPageControl();
				// A manual swipe postpones the auto scroll
				if(!isAutoScroll)
				{
					// A swipe or dot tap cancels the pending turn and schedules one 6 s out
					// instead.
					handler.removeCallbacks(autoScrollRunnable);
					handler.postDelayed(autoScrollRunnable, delayInAutoScrollAfterUserInterference);
				}
				isAutoScroll=false;
			}
		});
		for(int i=0; i<pageControlList.size(); i++)
		{
			RelativeLayout pageTextView = (RelativeLayout) view.findViewById(pageControlList.get(i));
			pageTextView.setOnClickListener(new MyListener(i));
		}
		
		//2nd layer buttons
		backButton = (ImageButton) view.findViewById(R.id.backButton);
		settingsButton = (ImageButton) view.findViewById(R.id.settingsButton);
		waitProgressBar = (ProgressBar) view.findViewById(R.id.waitProgressBar);
		
		// Settings starts disabled at 0.1 alpha with a spinner showing; reaching the last slide
		// reverses this.
		waitProgressBar.setVisibility(View.VISIBLE);
		settingsButton.setEnabled(false);
		settingsButton.setAlpha(0.1f);
		
		backButtonListener = new OnOneOffClickListener(){
			@Override
		    public void onOneClick(View v) {
				backButtonPressed();
		    }
		};
		
		settingsButtonListener = new OnOneOffClickListener(){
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
		// Paints dot 0 as current before any switch occurs.
		setPageControl();
		
		// The slides stop turning once the screen that holds them is unloaded.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {}
			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacksAndMessages(null);
			}
		});
		// Starts the cycle; the first turn comes after 2.2 s.
		handler.postDelayed(autoScrollRunnable, delayInAutoScroll);
		
	}
	
	
	/**
	 * The back press path does not reset its listener, so outside code uses this.
	 */
	public void resetBackButton()
	{
		backButtonListener.reset();
	}
	
	private void prepareUI()
	{
		
	}
	
	@Override
	public void viewDidLoad()
	{
	
	}
	
	@Override
	public void onBackButtonPressed()
	{
	
	}
	
	@Override
	public void onSecondDisplayConnected()
	{
		
	}
	
	private void backButtonPressed()
	{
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
				// GONE does not detach the view, so the detach listener would not fire; the
				// handler is cleared here to stop the slides.
				handler.removeCallbacksAndMessages(null);
			}  
		});
		view.startAnimation(mShrinkOut);
	}
	
	private void settingsButtonPressed()
	{
		// A null intent means the package cannot be launched, and a toast is shown instead.
		Intent intent = ApplicationHooks.getContext().getPackageManager().getLaunchIntentForPackage("com.koushikdutta.mirror");
		if (intent != null)
		{
			ApplicationHooks.getContext().startActivity(intent);
		}
		else
		{
			Toast.makeText(ApplicationHooks.getContext(), ApplicationHooks.getContext().getString(R.string.unable_to_star_app, 
					ApplicationHooks.getContext().getString(R.string.mirror)), Toast.LENGTH_SHORT).show();
		}
		// Reset whether or not the launch happened.
		settingsButtonListener.reset();
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	/**
	 * Gray for the current dot, black for the others. On index 2, the last of three dots, with
	 * settings still disabled, the spinner hides, the button is enabled and its alpha animates 0.1
	 * to 1 over 200 ms. The isEnabled test makes this a one-time step.
	 */
	private void setPageControl()
	{
		for(int i=0; i<pageControlList.size(); i++)
		{
			if(i==pageIndex)
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_gray_pagecontrol);
			else
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_black_pagecontrol);
			
			if(pageIndex==pageControlList.size()-1 && settingsButton.isEnabled()==false)
			{
				waitProgressBar.setVisibility(View.GONE);
				settingsButton.setEnabled(true);
				ObjectAnimator settingsAnimator =
			            ObjectAnimator.ofFloat(settingsButton, "alpha", 0.1f, 1f);
				settingsAnimator.setDuration(200);
				settingsAnimator.start();
			}
		}
	}
	
	/**
	 * Captures a dot's index, so its click jumps to that screen.
	 */
	private class MyListener implements View.OnClickListener {
		int myIndex;
	    public MyListener(int index) {
	        myIndex=index;
	    }
	    @Override
	    public void onClick(View v) {
	    	horizontalScrollView.setCurrentScreen(myIndex, true);
	    }
	}
}
