/*
 * Sets up the game-selection view shown on the secondary display. The constructor sets fonts and
 * shows total calories burnt as an integer. It also shows a loading overlay unless the GL surface
 * has already started drawing. The class shows and hides a wait overlay, and its visibility
 * setters pass the same change on to the secondary game controller when that controller is
 * registered.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SelectGameSecondaryController extends ViewController {
	public TextView caloriesTextView;
	private LinearLayout waitLinearLayout;
	
	SelectGameSecondaryController(View v, GodController gc) {
		super(v, gc);
		((TextView) v.findViewById(R.id.caloriesTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) v.findViewById(R.id.loadingTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) v.findViewById(R.id.waitTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		waitLinearLayout = (LinearLayout) v.findViewById(R.id.waitLinearLayout);
		caloriesTextView = (TextView) v.findViewById(R.id.caloriesTextView);
		// The (int) cast drops any fractional part of the total before it is turned into text, so
		// 12.9 would show as 12.
		caloriesTextView.setText(String.valueOf((int) CaloriesManager.grandTotalCaloriesBurnt()));
		if (!gc.didGLSurfaceViewStartDrawing)
			setLoadingViewVisible();
	}
	
	public void setLoadingViewVisible() {
		((RelativeLayout) view.findViewById(R.id.loadingRelativeLayout)).setVisibility(View.VISIBLE);
	}
	
	public void setLoadingViewInvisible() {
		((RelativeLayout) view.findViewById(R.id.loadingRelativeLayout)).setVisibility(View.GONE);
	}
	
	/**
	 * VISIBLE is applied at once. Any other value is applied only in onAnimationEnd, so the wait
	 * layout stays on screen while it shrinks and fades out.
	 */
	public void setWaitScreenVisibility(final int visibility) {
		if (visibility == View.VISIBLE)
			waitLinearLayout.setVisibility(visibility);
		else {
			Animation anim = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					waitLinearLayout.setVisibility(visibility);
				}
			});
			waitLinearLayout.startAnimation(anim);
		}
	}
	
	/**
	 * Also makes the secondary game controller visible if getSecondaryLayout returns one; a null
	 * result is skipped.
	 */
	public void setVisibility() {
		view.setVisibility(View.VISIBLE);
		GameScreenSecondaryController gs = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		if (gs != null) {
			gs.setVisibility();
		}
	}
	
	public void setInvisibility() {
		view.setVisibility(View.INVISIBLE);
		GameScreenSecondaryController gs = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		if (gs != null) {
			gs.setInvisibility();
		}
	}
	
	@Override
	public void viewDidLoad() {
	}

	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onSecondDisplayConnected() {
	}
}
