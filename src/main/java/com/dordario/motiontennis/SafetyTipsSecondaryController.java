/*
 * Second-display counterpart of the safety tips screen: the constructor sets the Komika Axis
 * typeface on two tip text views, and every lifecycle and input callback does nothing.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.TextView;

public class SafetyTipsSecondaryController extends ViewController{

	SafetyTipsSecondaryController(View view, GodController godController) {
		super(view, godController);

		((TextView) view.findViewById(R.id.tipsTextView1))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.tipsTextView2))
		.setTypeface(Typefaces.KOMIKA_AXIS);
	}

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


}
