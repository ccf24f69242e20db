/*
 * Secondary-screen half of the unload loading screen: the constructor sets the shared font on its
 * help, tip and loading texts. Its only behaviour is showProgressIndicator, which
 * UnloadGameController calls while the game unloads; viewDidLoad and the other callbacks do
 * nothing.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UnloadGameSecondaryController extends ViewController {

	UnloadGameSecondaryController(View view,GodController godController) {
		super(view,godController);
		
		
		TextView helpTextView21 = ((TextView)(view.findViewById(R.id.helptextView1)));
		helpTextView21.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView22 = ((TextView)(view.findViewById(R.id.helptextView2)));
		helpTextView22.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView23 = ((TextView)(view.findViewById(R.id.helptextView3)));
		helpTextView23.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView24 = ((TextView)(view.findViewById(R.id.helptextView4)));
		helpTextView24.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView25 = ((TextView)(view.findViewById(R.id.tipsTextView1)));
		helpTextView25.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView26 = ((TextView)(view.findViewById(R.id.tipsTextView2)));
		helpTextView26.setTypeface(Typefaces.KOMIKA_AXIS);
		
		
		TextView loadingTextView = ((TextView)(view.findViewById(R.id.loadingTextView)));
		loadingTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
	}

	public void viewDidLoad() {
	}

	@Override
	public void onBackButtonPressed() {
		//not relevant to me
	}

	@Override
	public void onSecondDisplayConnected() {
		//not relevant to me
	}

	@Override
	public void onPause() {
		//not relevant to me
		
	}

	/**
	 * Looks the progress bar up on each call rather than keeping a field for it.
	 */
	public void showProgressIndicator() {
		((ProgressBar)(view.findViewById(R.id.progressBar))).setVisibility(View.VISIBLE);		
	}

	

}
