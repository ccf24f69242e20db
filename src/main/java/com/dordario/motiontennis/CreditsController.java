/*
 * Shows a credits screen that scrolls by itself. The constructor sets fonts and the version line
 * and pads the scroll view so the credits start below the visible area. After layout, a posted
 * step resizes that padding and two helper spacer images using the title's measured height.
 * viewDidLoad starts a Timer that every 5 ms hands a one-pixel scroll to the UI thread and jumps
 * back to the top once the second helper image shows. viewDidUnload cancels the timer, and the
 * back button plays a sound, re-arms and shows the settings screen, then pops this one.
 */
package com.dordario.motiontennis;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CreditsController extends ViewController {
	/**
	 * Field initializers run after the superclass constructor returns, so view is already set when
	 * these lookups run.
	 */
	final ImageButton back = (ImageButton) view.findViewById(R.id.backButton);
	final TextView title = (TextView) view.findViewById(R.id.title);
	/**
	 * Filled with the scroll view's hit rect after layout, then reused as the output rectangle of
	 * getLocalVisibleRect on every scroll step.
	 */
	Rect scrollBounds = new Rect();
	/**
	 * Once cancelled in viewDidUnload this Timer takes no new tasks, so viewDidLoad has to come
	 * before viewDidUnload.
	 */
	Timer scrollTimer = new Timer();
	ScrollView creditScrollView = (ScrollView) view.findViewById(R.id.creditScrollView);
	int displayHeight;

	CreditsController(View view, GodController godController) {
		super(view, godController);
		title.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.textView1)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView2)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView3)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.versionTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView) view.findViewById(R.id.textView4)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView) view.findViewById(R.id.textView5)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView) view.findViewById(R.id.textView6)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView7)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView8)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView9)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView10)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView11)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView12)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView13)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView14)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView15)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView16)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView17)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView18)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView19)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView20)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView21)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView22)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView23)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView24)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView25)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView26)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView27)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView28)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView29)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView30)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView31)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView32)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView33)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView34)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView35)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView36)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView37)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView38)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView39)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView40)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView41)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView42)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView43)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView44)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView45)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView46)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView47)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView48)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView49)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView50)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView51)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView52)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView53)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView54)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView55)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView56)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView57)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView58)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView59)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView60)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView61)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView62)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView65)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView66)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView67)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView68)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView69)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView70)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView71)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView72)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView73)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView74)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView75)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView89)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView90)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView94)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView95)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView96)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView97)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView98)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView99)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView100)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView101)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView102)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView103)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.textView104)).setTypeface(Typefaces.ARIAL_BOLD);
		((TextView) view.findViewById(R.id.versionTextView)).setText("Version "+godController.getVersionNameOfApplication());
		// The full screen height is used as the starting gap above the credits.
		displayHeight = godController.getPrimaryScreenHeight();
		// A first padding of the full height keeps the credits off screen until the title has been
		// measured.
		creditScrollView.setPadding(0, displayHeight, 0, 0);
		// Deferred with post so that the title has a measured height when this runs.
		creditScrollView.post(new Runnable() {
			@Override
			public void run() {
				int padding = title.getMeasuredHeight();
				// With a height of 1080 and a 120-pixel title, the top padding becomes 960 and
				// each helper image is 1 pixel wide and 960 tall, so the credits scroll in below
				// the title and a full screen of blank space follows them.
				creditScrollView.setPadding(0, displayHeight - padding , 0, 0);
				LinearLayout.LayoutParams helper = new LinearLayout.LayoutParams(1, displayHeight - padding);
				((ImageView) view.findViewById(R.id.helperImageView)).setLayoutParams(helper);
				((ImageView) view.findViewById(R.id.helper2ImageView)).setLayoutParams(helper);

				// Taken after the layout changes above, so the rect reflects the resized scroll
				// view.
				creditScrollView.getHitRect(scrollBounds);
			}
		});
	    back.setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);

				// The settings controller may not be in the primary layout, so it is checked for
				// null before its listener is re-armed and it is made visible.
				SettingsController ssc = (SettingsController) godController.getPrimaryLayout(ViewControllers.VC_SETTINGS);
				if(ssc != null) {
					ssc.creditsClickListener.reset();
					ssc.setVisible();
				}
				// Popped last, after the settings screen has been restored.
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_CREDIT);
			}
		});
		// The button's right padding is passed to the press effect.
		ButtonPressEffect.registerOnTouchListener(back, back.getPaddingRight());
    }

	@Override
	public void viewDidLoad() {
		final Runnable scrollStepRunnable = new Runnable() {
			@Override
			public void run() {
				// Each step scrolls one pixel; with a 5 ms period that is about 200 pixels a
				// second at best.
				creditScrollView.smoothScrollBy(0, 1);
				// restart from the top once the trailing helper image comes into view
				if (((ImageView) view.findViewById(R.id.helper2ImageView)).getLocalVisibleRect(scrollBounds))
					creditScrollView.scrollTo(0, 0);
			}
		};
		TimerTask scrollerSchedule = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the scroll is handed to the UI
				// thread, where views must be touched.
				godController.getActivity().runOnUiThread(scrollStepRunnable);
			}
		};
		// First step after 10 ms, then with a 5 ms delay between the end of one run and the start
		// of the next.
		scrollTimer.schedule(scrollerSchedule, 10, 5);
	}
	
	@Override
	public void viewDidUnload() {
		// Stops further scroll steps before the images are released, so no step works on released
		// views.
		scrollTimer.cancel();
		releaseImages((ViewGroup) view);
	}
	
	@Override
	public void onBackButtonPressed() {
		// Routes the system back key through the same click path as the on-screen button, but only
		// while the button is enabled.
		if (back.isEnabled()) {
			back.performClick();
		}
	}

	@Override
	public void onSecondDisplayConnected() {

	}

	/**
	 * The timer keeps scrolling while paused; only viewDidUnload stops it.
	 */
	@Override
	public void onPause() {

	}
}
