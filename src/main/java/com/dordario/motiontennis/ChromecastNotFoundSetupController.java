/*
 * Runs a slide carousel that explains how to get the Chromecast app, with a back button, an
 * install button and a settings button that launches the app. A Handler reposts a runnable every
 * 2200 ms to move the pager one page forward. A manual switch pushes the next move back to 6000
 * ms, and a flag set by the runnable lets the switch listener tell the two kinds of move apart.
 * Each page switch repaints the page-control dots, and the first visit to the last page enables
 * the settings button.
 */
package com.dordario.motiontennis;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class ChromecastNotFoundSetupController extends ViewController {

	ImageButton backButton, settingsButton;
	ProgressBar waitProgressBar;
	OnOneOffClickListener backButtonListener, settingsButtonListener;
	private ImageView imageView2;
	private TextView slideTextView2;
	/**
	 * Set by the runnable just before it switches pages and cleared by the switch listener, so the
	 * listener can tell automatic moves from user ones.
	 */
	private boolean isAutoScroll;
	private Button installButton;

	ChromecastNotFoundSetupController(View view, GodController godController) {
		super(view, godController);
		isAutoScroll = false;
	}

	public ChromecastNotFoundSetupController(GodController godController) {
		this(
				ViewManager
						.inflateView(R.layout.chromecast_notfound_setup_primary_screen),
				godController);
		horizontalScrollView = (HorizontalPager) view
				.findViewById(R.id.horizontalScrollView);
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		slideTextView2 = (TextView) view.findViewById(R.id.slideTextView2);

		// Four dot containers, one per page in order; the list index is the page number used by
		// setPageControl and MyListener.
		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);
		pageControlList.add(R.id.pageControlRelativeLayout4);

		childCountInHorizontalPager = horizontalScrollView.getChildCount();

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				isAutoScroll = true;

				int currentScreen = horizontalScrollView.getCurrentScreen();
				// Wraps to the first page after the last: with four pages, page 3 moves to (3 + 1)
				// % 4 = 0. The child count is read once above and must be nonzero for this modulo.
				int nextScreen = (currentScreen + 1)
						% childCountInHorizontalPager;
				horizontalScrollView.setCurrentScreen(nextScreen, true);
				handler.postDelayed(this, delayInAutoScroll);
			}
		};

		horizontalScrollView
				.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
					@Override
					public void onScreenSwitched(int screen) {
						pageIndex = screen;
						setPageControl();

						// A manual swipe delays the next automatic scroll
						if (!isAutoScroll) {

							// Removing the runnable first keeps a single pending one; otherwise a
							// swipe would start a second chain and pages would advance twice as
							// often.
							handler.removeCallbacks(runnable);

							handler.postDelayed(runnable,
									delayInAutoScrollAfterUserInterference);
						}
						// Cleared after every switch, so the next switch counts as manual unless
						// the runnable sets the flag again.
						isAutoScroll = false;
					}
				});

		for (int index = 0; index < pageControlList.size(); index++) {
			RelativeLayout pageControlRelativeLayout = (RelativeLayout) view
					.findViewById(pageControlList.get(index));
			pageControlRelativeLayout.setOnClickListener(new MyListener(index));
		}

		backButton = (ImageButton) view.findViewById(R.id.backButton);
		settingsButton = (ImageButton) view.findViewById(R.id.settingsButton);
		waitProgressBar = (ProgressBar) view.findViewById(R.id.waitProgressBar);

		// The progress bar and the dimmed, disabled settings button stay as they are until
		// setPageControl sees the last page.
		waitProgressBar.setVisibility(View.VISIBLE);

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

		installButton = (Button) view.findViewById(R.id.installButton);
		installButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				installButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListenerWithoutPadding(installButton);
		backButton.setOnClickListener(backButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(backButton,
				R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);

		settingsButton.setOnClickListener(settingsButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithImages(settingsButton,
				R.drawable.img_sys_go_right,
				R.drawable.img_sys_go_right_clicked);

		prepareUI();
		// show the page control
		setPageControl();

		// Starts the first auto-scroll. Later ones come from the runnable reposting itself.
		// The slides stop turning once the screen that holds them is unloaded.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {}
			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacksAndMessages(null);
			}
		});
		handler.postDelayed(runnable, delayInAutoScroll);

	}

	/**
	 * ChromecastHelpScreen calls this after adding the view, so the back listener is reset each
	 * time the view is shown.
	 */
	public void resetBackButton() {
		backButtonListener.reset();
	}

	private void prepareUI() {
		// Step 1 text
		TextView slideTextView0 = (TextView) view
				.findViewById(R.id.slideTextView0);
		String step1String = ApplicationHooks.getContext().getString(
				R.string.chromecast_not_found_step_1,
				ApplicationHooks.getContext().getString(
						R.string.update_chromecast));
		slideTextView0.setText(step1String);

	}

	/**
	 * The view is only hidden and stays in its parent, so the detach listener does not fire;
	 * clearing the handler when the animation ends is what stops the carousel here.
	 */
	private void backButtonPressed() {
		Animation shrink = AnimationUtils.loadAnimation(
				ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		shrink.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				handler.removeCallbacksAndMessages(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		view.startAnimation(shrink);

	}

	private void settingsButtonPressed() {
		PackageManager pm = ApplicationHooks.getContext().getPackageManager();

		Intent intent = null;

		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and that case shows the toast instead.
		intent = pm.getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
		if (intent != null) {
			ApplicationHooks.getContext().startActivity(intent);
		} else {
			String toastString = ""
					+ ApplicationHooks.getContext().getString(
							R.string.unable_to_star_app,
							ApplicationHooks.getContext().getString(
									R.string.chromecast_beta));
			Toast.makeText(ApplicationHooks.getContext(), toastString,
					Toast.LENGTH_SHORT).show();
		}

		settingsButtonListener.reset();

	}

	/**
	 * Tries the store's market: URI first; if no activity can handle it, ActivityNotFoundException
	 * falls back to the web store page for the same package id.
	 */
	private void installButtonPressed() {
		// Open in Play Store
		try {
            godController.getActivity().
            startActivity(new Intent(Intent.ACTION_VIEW, 
                                     Uri.parse("market://details?id=" + "com.google.android.apps.chromecast.app")));
        	} catch (ActivityNotFoundException anfe) {
            godController.getActivity().
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + "com.google.android.apps.chromecast.app")));
        }
		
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

	HorizontalPager horizontalScrollView;
	private ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	private int pageIndex = 0;
	int childCountInHorizontalPager;
	/**
	 * Milliseconds, as passed to Handler.postDelayed: 2200 between automatic moves, and 6000
	 * before resuming after a manual switch.
	 */
	final int delayInAutoScroll = 2200;
	final int delayInAutoScrollAfterUserInterference = 6000;
	/**
	 * Bound to the constructing thread's Looper; every carousel post and removal goes through this
	 * one handler, so removeCallbacksAndMessages(null) stops them all together.
	 */
	private Handler handler = new Handler();

	/**
	 * Paints the dot at pageIndex gray and all others black. With four dots, reaching index 3
	 * hides the progress bar and fades the settings button from 0.1 to full alpha over 200 ms; the
	 * isEnabled check makes that happen once, though the test runs on every pass of the loop.
	 */
	private void setPageControl() {

		for (int index = 0; index < pageControlList.size(); index++) {

			if (index == pageIndex) {
				RelativeLayout pageControlRelativeLayout = (RelativeLayout) view
						.findViewById(pageControlList.get(index));
				pageControlRelativeLayout
						.setBackgroundResource(R.drawable.img_gray_pagecontrol);

			} else {
				RelativeLayout pageControlRelativeLayout = (RelativeLayout) view
						.findViewById(pageControlList.get(index));

				pageControlRelativeLayout
						.setBackgroundResource(R.drawable.img_black_pagecontrol);
			}

			// Reaching the last page unlocks the settings button
			if (pageIndex == (pageControlList.size() - 1)) {
				if (!settingsButton.isEnabled()) {
					waitProgressBar.setVisibility(View.GONE);
					settingsButton.setEnabled(true);

					ObjectAnimator animator = ObjectAnimator.ofFloat(
							settingsButton, "alpha", 0.1f, 1f);
					animator.setDuration(200);
					animator.start();
				}
			}
		}
	}

	/**
	 * Each dot jumps straight to its page; the switch callback that follows sees isAutoScroll
	 * false and delays the next automatic move to 6000 ms.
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

	@Override
	public void onSecondDisplayConnected() {
		
	}

}
