/*
 * Attaches touch listeners that give views a pressed look, either by swapping an ImageButton's
 * drawable or by changing the padding, alpha and margins of a target view. Each public register
 * method fixes a set of defaults and goes through helperRegisterOnTouchListener, which spreads
 * them into the per-side arguments of masterRegisterOnTouchListener. That method installs a
 * listener on the listener view; the listener applies the down values to the target view on
 * ACTION_DOWN and the up values on ACTION_UP. Every listener returns false, so the touched view
 * still processes the event itself.
 */
package com.dordario.motiontennis;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ButtonPressEffect {
	/**
	 * Pressed padding in pixels, applied on all sides; the release padding is defaultFinalPadding.
	 */
	static int defaultPadding;
	static int defaultFinalPadding;
	/**
	 * Alpha while pressed. defaultActionUpAlpha (1) restores full opacity, and passing it as the
	 * down alpha leaves opacity unchanged.
	 */
	static float defaultActionDownAlpha;
	static float defaultActionUpAlpha;

	static int defaultAdditionalPadding;
	static int defaultFinalMargin;

	static {
		defaultPadding = 3;
		defaultFinalPadding = 0;
		defaultActionDownAlpha = 0.7f;
		defaultActionUpAlpha = 1;
		defaultAdditionalPadding = 0;
		defaultFinalMargin = 0;
	}

	public static void registerOnTouchListenerWithImages(View view,
			final int buttonImage, final int clickedImage) {
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				// The view must be an ImageButton, otherwise the cast throws ClassCastException on
				// the first touch.
				case MotionEvent.ACTION_DOWN:
					((ImageButton) view)
							.setImageDrawable(ApplicationHooks.getContext()
									.getResources().getDrawable(clickedImage));
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton) view)
							.setImageDrawable(ApplicationHooks.getContext()
									.getResources().getDrawable(buttonImage));
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});
	}

	public static void registerOnTouchListener(View view) {
		helperRegisterOnTouchListener(view, view, defaultPadding,
				defaultFinalPadding, defaultAdditionalPadding, true,
				defaultActionDownAlpha, false, defaultFinalMargin, false);
	}

	/**
	 * Same as registerOnTouchListener(View), but the pressed alpha equals the release alpha (1),
	 * so only the padding changes.
	 */
	public static void registerOnTouchListenerWithoutAlpha(View view) {
		helperRegisterOnTouchListener(view, view, defaultPadding,
				defaultFinalPadding, defaultAdditionalPadding, true,
				defaultActionUpAlpha, false, defaultFinalMargin, false);
	}

	/**
	 * Like registerOnTouchListenerWithoutAlpha, with additionalPadding added to the right and
	 * bottom padding in both states.
	 */
	public static void registerOnTouchListener(View view,
			int additionalPadding) {
		helperRegisterOnTouchListener(view, view, defaultPadding,
				defaultFinalPadding, additionalPadding, true,
				defaultActionUpAlpha, false, defaultFinalMargin, false);
	}

	/**
	 * withPadding is false, so only alpha changes and the padding values passed are ignored.
	 */
	public static void registerOnTouchListenerWithoutPadding(View view) {
		helperRegisterOnTouchListener(view, view, defaultFinalPadding,
				defaultFinalPadding, defaultAdditionalPadding, false,
				defaultActionDownAlpha, false, defaultFinalMargin, false);
	}

	public static void registerOnTouchListener(View listenerView,
			View paddingView) {
		helperRegisterOnTouchListener(listenerView, paddingView,
				defaultPadding, defaultFinalPadding, defaultAdditionalPadding,
				true, defaultActionDownAlpha, false, defaultFinalMargin, false);
	}

	public static void registerOnTouchListenerWithoutPadding(
			View listenerView, View paddingView) {
		helperRegisterOnTouchListener(listenerView, paddingView,
				defaultFinalPadding, defaultFinalPadding,
				defaultAdditionalPadding, false, defaultActionDownAlpha, false,
				defaultFinalMargin, false);
	}

	/**
	 * Pushes marginView in by marginInPixel on every side while pressed, and resets its margins to
	 * 0 on release or on any move; padding is left alone.
	 */
	public static void registerOnTouchListenerWithMargin(View listenerView,
			View marginView, int marginInPixel) {
		helperRegisterOnTouchListener(listenerView, marginView,
				defaultFinalPadding, defaultFinalPadding,
				defaultAdditionalPadding, false, defaultActionDownAlpha, true,
				marginInPixel, true);
	}

	public static void registerOnTouchListenerWithMargin(View listenerView,
			int marginInPixel) {
		helperRegisterOnTouchListener(listenerView, listenerView,
				defaultFinalPadding, defaultFinalPadding,
				defaultAdditionalPadding, false, defaultActionUpAlpha, true,
				marginInPixel, true);
	}

	private static void helperRegisterOnTouchListener(View listenerView,
			View paddingView, int finalPadding, int finalMargin,
			int additionalPadding, boolean withPadding,
			float downAlphaOfPaddingView, boolean marginListeners,
			int pushMargin, boolean pushWithMargin) {
		// Down padding is (finalPadding, finalPadding, finalPadding+additional,
		// finalPadding+additional), and up padding uses finalMargin the same way. With the
		// defaults and additionalPadding 2, a press sets 3,3,5,5 and a release sets 0,0,2,2.
		masterRegisterOnTouchListener(listenerView, paddingView,

		/* left, top, right, bottom ActionDown paddings of paddingView */
		finalPadding, finalPadding, finalPadding + additionalPadding,
				finalPadding + additionalPadding,

				/* left, top, right, bottom ActionUp paddings of paddingView */
				finalMargin, finalMargin, finalMargin + additionalPadding,
				finalMargin + additionalPadding, withPadding,
				downAlphaOfPaddingView, defaultActionUpAlpha, marginListeners,

				/* left, top, right, bottom ActionDown push margin of listenerView */
				pushMargin, pushMargin, pushMargin, pushMargin,

				/* left, top, right, bottom ActionUp margin of listenerView */
				defaultFinalMargin, defaultFinalMargin, defaultFinalMargin,
				defaultFinalMargin, pushWithMargin);

	}

	private static void masterRegisterOnTouchListener(View masterListener,
			final View targetView, final int downLeft, final int downTop,
			final int downRight, final int downBottom, final int upLeft,
			final int upTop, final int upRight, final int upBottom,
			final boolean withPadding, final float downAlpha,
			final float upAlpha, final boolean marginListeners,
			final int downLeftMargin, final int downTopMargin,
			final int downRightMargin, final int downBottomMargin,
			final int upLeftMargin, final int upTopMargin,
			final int upRightMargin, final int upBottomMargin,
			final boolean withMargin) {

		// One params object per registration, reused by every event. Setting it replaces the
		// target's layout params with MATCH_PARENT in both states, so margin mode suits a target
		// inside a RelativeLayout that fills its parent apart from the margins.
		final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		masterListener.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				switch (motionEvent.getAction()) {

				case MotionEvent.ACTION_DOWN:

					if (withMargin) {
						param.setMargins(downLeftMargin, downTopMargin,
								downRightMargin, downBottomMargin);
						targetView.setLayoutParams(param);
					}
					if (withPadding) {
						targetView.setPadding(downLeft, downTop, downRight,
								downBottom);
					}
					// Alpha is set on every press, even when both padding and margin are off.
					targetView.setAlpha(downAlpha);
					targetView.invalidate();

					break;

				case MotionEvent.ACTION_UP:

					if (withMargin) {
						param.setMargins(upLeftMargin, upTopMargin,
								upRightMargin, upBottomMargin);
						targetView.setLayoutParams(param);
					}
					if (withPadding) {

						targetView.setPadding(upLeft, upTop, upRight, upBottom);
					}
					targetView.setAlpha(upAlpha);
					targetView.invalidate();

					break;

				case MotionEvent.ACTION_MOVE:
					// In margin mode any move restores the release state, so the pressed look
					// lasts only until the finger moves.
					if (marginListeners) {
						if (withMargin) {
							param.setMargins(upLeftMargin, upTopMargin,
									upRightMargin, upBottomMargin);
							targetView.setLayoutParams(param);
						}
						if (withPadding) {
							targetView.setPadding(upLeft, upTop, upRight,
									upBottom);
						}
						targetView.setAlpha(upAlpha);
						targetView.invalidate();
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling,
				// such as clicks, still runs.
				return false;
			}
		});
	}
}
