/*
 * Runs the setup guide shown when the mirroring app is not installed: a self-advancing slide
 * pager, a dot strip, an install button, and back and settings buttons. The public constructor
 * inflates the layout, fills the device-specific slide and wires every listener. Slide changes go
 * through the switch callback, which repaints the dots and unlocks the settings button once the
 * last slide is reached. One shared Handler carries the repeating auto-scroll task, and it is
 * cleared when the view detaches or the back animation ends.
 */
package com.dordario.motiontennis;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MirrorNotFoundSetupController extends ViewController
{
	HorizontalPager horizontalScrollView;
	/**
	 * Read once after inflation and used as the modulus for the wrap-around: with four children,
	 * screen 3 advances to (3+1)%4 = 0, the first slide.
	 */
	int childCountInHorizontalPager;
	/**
	 * Resource ids of the page dots in slide order. List position i must match pager screen i,
	 * because setPageControl and the dot click listeners both index by it.
	 */
	private ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	private int pageIndex = 0;
	/**
	 * Milliseconds between automatic page turns; the next field is the longer pause before turning
	 * resumes after a swipe or a dot tap.
	 */
	final int delayInAutoScroll = 2200;
	final int delayInAutoScrollAfterUserInterference=6000;
	/**
	 * Raised only around a programmatic page turn, so the switch callback can tell that turn apart
	 * from one the user caused.
	 */
	private boolean isAutoScroll = false;
	
	private ImageView imageView2;
	private TextView slideTextView2;
	
	ImageButton settingsButton;
	ImageButton backButton;
	ProgressBar waitProgressBar;
	
	
	/**
	 * Built with no arguments, so it posts to the Looper of the thread that creates the
	 * controller, which must be the UI thread because the tasks touch views. Every delayed task
	 * here goes through it, so one removeCallbacksAndMessages(null) stops them all.
	 */
	private Handler handler = new Handler();
	OnOneOffClickListener settingsButtonListener;
	OnOneOffClickListener backButtonListener;
	
	private Button installButton;
	
	/**
	 * Only wraps a view that is already inflated; the public constructor chains here after
	 * inflating, then does all the wiring.
	 */
	MirrorNotFoundSetupController(View inflatedView, GodController godController)
	{
		super(inflatedView, godController);
	}
	
	public MirrorNotFoundSetupController(GodController godController, int deviceNameId, int deviceImageId)
	{
		this(ViewManager.inflateView(R.layout.mirror_notfound_setup_primary_screen), godController);
		
		horizontalScrollView = (HorizontalPager) view.findViewById(R.id.horizontalScrollView);
		imageView2 = (ImageView)view.findViewById(R.id.imageView2);
		slideTextView2 = (TextView)view.findViewById(R.id.slideTextView2);
		// The third slide shows the chosen device's picture and fills the device name into the
		// step-3 string.
		imageView2.setImageResource(deviceImageId);
		slideTextView2.setText(ApplicationHooks.getContext().getString(R.string.mirror_not_found_step_3, 
				ApplicationHooks.getContext().getString(deviceNameId)));
		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);
		pageControlList.add(R.id.pageControlRelativeLayout4);
		childCountInHorizontalPager=horizontalScrollView.getChildCount();
		
		
		Runnable autoScrollRunnable = new Runnable() {			
			@Override
			public void run() {
				isAutoScroll=true;
				horizontalScrollView.setCurrentScreen((horizontalScrollView.getCurrentScreen()+1)%childCountInHorizontalPager, true);
				
				// Re-posts itself, so once started the slides keep cycling every 2.2 s until the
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
					// Removes any pending turn before posting the 6 s one, so turns never queue up
					// twice. A dot tap also lands here, because it switches screens with the flag
					// down.
					handler.removeCallbacks(autoScrollRunnable);
					handler.postDelayed(autoScrollRunnable, delayInAutoScrollAfterUserInterference);
				}
				// Lowered after every switch, so the next switch counts as user-driven unless the
				// runnable raises the flag first.
				isAutoScroll=false;
			}
		});
		// Tapping dot i jumps the pager straight to screen i.
		for(int i=0; i<pageControlList.size(); i++)
		{
			RelativeLayout pageTextView = (RelativeLayout) view.findViewById(pageControlList.get(i));
			pageTextView.setOnClickListener(new MyListener(i));
		}
		
		//2nd layer buttons
		backButton = (ImageButton) view.findViewById(R.id.backButton);
		settingsButton = (ImageButton) view.findViewById(R.id.settingsButton);
		waitProgressBar = (ProgressBar) view.findViewById(R.id.waitProgressBar);
		
		// Until the last slide has been shown, settings stays disabled at 10% opacity behind a
		// spinner; setPageControl lifts this.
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
		
		installButton = (Button) view.findViewById(R.id.installButton);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListenerWithoutPadding(installButton);
	
		backButton.setOnClickListener(backButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(backButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);

		settingsButton.setOnClickListener(settingsButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(settingsButton, R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);

		// Paints the dots for page 0 before any switch has happened.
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
		// The first automatic turn comes 2.2 s after construction.
		handler.postDelayed(autoScrollRunnable, delayInAutoScroll);
	}
	
	
	/**
	 * backButtonPressed never resets the back listener, unlike settingsButtonPressed with its own,
	 * so this is the only place in the class that does.
	 */
	public void resetBackButton()
	{
		backButtonListener.reset();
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
				// The view is only hidden, not detached, so the detach listener does not fire.
				// Clearing the handler here is what stops the auto-scroll.
				handler.removeCallbacksAndMessages(null);
			}  
		});
		view.startAnimation(mShrinkOut);
	}
	
	private void settingsButtonPressed()
	{
		// getLaunchIntentForPackage returns null when the package is absent or has no launch
		// entry, and a toast naming the app is shown instead.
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
		// Reset after either outcome, launch or toast.
		settingsButtonListener.reset();
	}
	
	private void installButtonPressed()
	{
		try 
		{
		   // Tries the store app's market: URI first. If no activity handles it,
		   // ActivityNotFoundException is thrown and the same listing opens as a web page instead.
		   godController.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, 
				   Uri.parse("market://details?id=" + "com.koushikdutta.mirror")));
		} 
		catch (ActivityNotFoundException anfe) 
		{
		    godController.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, 
		    	 Uri.parse("https://play.google.com/store/apps/details?id=" + "com.koushikdutta.mirror")));
		}
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	/**
	 * Gray marks the current dot and black the rest. Reaching the last page (index 3 with four
	 * dots) while settings is still disabled hides the spinner, enables the button and fades it
	 * from 0.1 to full alpha over 200 ms. The isEnabled test inside the loop lets this happen only
	 * once.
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
	 * Holds one dot's index, so each dot's handler knows which screen to jump to.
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
