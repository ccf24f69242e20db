/*
 * Mirrors the primary splash on the second display. The constructor loads the same two logo images
 * and hides both layouts, and viewDidLoad starts the shared fade on the upper logo layout. When
 * that fade ends, its listener clears it, starts the same Animation object on the lower layout and
 * installs a second listener whose end handler does nothing.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Second-display copy of the logo splash. It plays the same two fades but makes no navigation
 * decisions, and DordarioLogoController pops it when its own sequence ends.
 */
public class DordarioLogoSecondaryController extends ViewController {

	private RelativeLayout roloLogoRelativeLayout;
	private RelativeLayout roloMotionLogoRelativeLayout;
	private ImageView dordarioLogoImageView;
	private ImageView rolomotionLogoImageView;
	private Animation dordarioLogoAnimation;
	private Animation rolomotionLogoAnimation;

	DordarioLogoSecondaryController(View view, GodController mGod) {
		super(view, mGod);

		((TextView) view.findViewById(R.id.rolomotionIconTextView))
				.setTypeface(Typefaces.ARIAL_BOLD);

		rolomotionLogoAnimation = AnimationUtils.loadAnimation(
				ApplicationHooks.getContext(), R.anim.dordario_logo_alpha_animation);
		// As in the primary controller, both fields hold one loaded Animation, so the second fade
		// reuses the first fade's object and timing.
		dordarioLogoAnimation = rolomotionLogoAnimation;
		roloLogoRelativeLayout = (RelativeLayout) view.findViewById(R.id.roloLogoRelativeLayout);
		roloMotionLogoRelativeLayout = (RelativeLayout) view.findViewById(R.id.roloMotionLogoRelativeLayout);
		dordarioLogoImageView = (ImageView) view.findViewById(R.id.dordarioLogoImageView);
		rolomotionLogoImageView = (ImageView) view.findViewById(R.id.rolomotionLogoImageView);

		BitmapUtils.setImageToImageView(dordarioLogoImageView,
				R.drawable.img_logo);
		BitmapUtils.setImageToImageView(rolomotionLogoImageView,
				R.drawable.img_logo_rolomotion);
		
		roloLogoRelativeLayout
		.setVisibility(RelativeLayout.INVISIBLE);
		roloMotionLogoRelativeLayout.setVisibility(RelativeLayout.INVISIBLE);
	}

	public void viewDidLoad() {
		roloLogoRelativeLayout
				.startAnimation(dordarioLogoAnimation);
		// The listener is attached right after startAnimation; the end callback comes later, so it
		// is already in place when the fade finishes.
		setListnerToDordarioLogoAnimation();
	}

	private void setListnerToDordarioLogoAnimation() {
		dordarioLogoAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				roloLogoRelativeLayout.clearAnimation();
				roloMotionLogoRelativeLayout
						.startAnimation(rolomotionLogoAnimation);
				// Swapping the listener on the shared Animation keeps the end of the second fade
				// from starting it again on the lower layout.
				setListnerToRolomotionAnimation();
			}
		});
	}

	private void setListnerToRolomotionAnimation() {
		rolomotionLogoAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
			}
		});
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
}
