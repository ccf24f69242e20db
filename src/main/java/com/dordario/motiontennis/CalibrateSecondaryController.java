/*
 * Sets up the calibration screen's view: it looks up the info texts, images and layouts, assigns
 * fonts, and in viewDidLoad shrinks text for German. The view and godController it uses come from
 * the ViewController base through the constructor. Back-button, second-display and pause events
 * are ignored here.
 */
package com.dordario.motiontennis;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CalibrateSecondaryController extends ViewController {

	public TextView reCalibrateTextView;
	public TextView infoTextView1;
	public TextView infoTextView2;
	public TextView infoTextView3;
	public TextView infoTextView4;

	public ImageView infoImageView1;
	public ImageView infoImageView2;

	public RelativeLayout calibratingRelativeLayout;
	public RelativeLayout waitRelativeLayout;

	/**
	 * All lookups run against the passed view, so it must contain every id used here, or the
	 * setTypeface calls throw NullPointerException.
	 */
	CalibrateSecondaryController(View view, GodController godController) {
		super(view, godController);
		infoTextView1 = (TextView) view.findViewById(R.id.infoTextView1);
		infoTextView2 = (TextView) view.findViewById(R.id.infoTextView2);
		infoTextView3 = (TextView) view.findViewById(R.id.infoTextView3);
		infoTextView4 = (TextView) view.findViewById(R.id.infoTextView4);

		infoImageView1 = (ImageView) view.findViewById(R.id.infoImageView1);
		infoImageView2 = (ImageView) view.findViewById(R.id.infoImageView2);
		infoImageView2.setWillNotCacheDrawing(true);

		reCalibrateTextView = (TextView) view
				.findViewById(R.id.reCalibrateTextView);
		reCalibrateTextView.setTypeface(Typefaces.ARIAL_REGULAR);

		TextView waittingTextView = (TextView) view
				.findViewById(R.id.waitTextView);
		waittingTextView.setTypeface(Typefaces.KOMIKA_AXIS);

		TextView calibratingTextView = (TextView) view
				.findViewById(R.id.titleTextView);
		calibratingTextView.setTypeface(Typefaces.ARIAL_BOLD);

		TextView initializingSensorTextView = (TextView) view
				.findViewById(R.id.InitializingSensorTextView);
		initializingSensorTextView.setTypeface(Typefaces.ARIAL_REGULAR);

		infoTextView1.setTypeface(Typefaces.ARIAL_REGULAR);
		infoTextView2.setTypeface(Typefaces.ARIAL_REGULAR);
		infoTextView3.setTypeface(Typefaces.ARIAL_REGULAR);
		infoTextView4.setTypeface(Typefaces.ARIAL_REGULAR);
		calibratingRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.calibratingRelativeLayout);
		waitRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.waitRelativeLayout);

	}

	/**
	 * INVISIBLE hides the parent layout but, unlike GONE, keeps its space in the layout.
	 */
	public void setParentRelativeLayoutInvisibility() {
		RelativeLayout parentRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.parentRelativeLayout);
		parentRelativeLayout.setVisibility(View.INVISIBLE);

	}

	/**
	 * Empty, so a back press reaching this controller does nothing.
	 */
	@Override
	public void onBackButtonPressed() {

	}

	@Override
	public void onSecondDisplayConnected() {

	}

	@Override
	public void viewDidLoad() {

		// German texts are longer, so shrink them
		if (godController.getLanguage().compareToIgnoreCase("de") == 0) {
			// The scale stays 1 unless the calibrating layout carries an "xxhdpi" tag, matched
			// case-insensitively. In that case the info texts become 12*0.66 = 7.92 dip and the
			// title 22*0.66 = 14.52 dip; otherwise they are 12 and 22 dip.
			float scaleFactor = 1;
			if (calibratingRelativeLayout.getTag() != null) {
				if (calibratingRelativeLayout.getTag().toString()
						.equalsIgnoreCase("xxhdpi")) {
					scaleFactor = ((float) 0.66);
				}
			}
			float informativeTextSize = scaleFactor * 12;
			float mainHeadingSize = scaleFactor * 22;

			// Sizes are given in dip, so they scale with screen density on top of the factor
			// above.
			TextView infoTextView1 = (TextView) view
					.findViewById(R.id.infoTextView1);
			infoTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					informativeTextSize);
			TextView infoTextView2 = (TextView) view
					.findViewById(R.id.infoTextView2);
			infoTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					informativeTextSize);
			TextView infoTextView3 = (TextView) view
					.findViewById(R.id.infoTextView3);
			infoTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					informativeTextSize);
			TextView infoTextView4 = (TextView) view
					.findViewById(R.id.infoTextView4);
			infoTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					informativeTextSize);

			TextView mainHeadingTextView = (TextView) view
					.findViewById(R.id.titleTextView);
			mainHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					mainHeadingSize);

		}
	}

	@Override
	public void onPause() {

	}
}
