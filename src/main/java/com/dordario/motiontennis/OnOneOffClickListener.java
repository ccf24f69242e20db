package com.dordario.motiontennis;

import android.view.View;

/**
 * A click listener that fires once. Further clicks are ignored until reset() is called, which
 * may happen inside onOneClick itself or later from another screen.
 */
public abstract class OnOneOffClickListener implements View.OnClickListener {

	private boolean clicked = false;

	public abstract void onOneClick(View v);

	@Override
	public void onClick(View v) {
		if (clicked) {
			return;
		}
		// Marked before the call, so a reset() inside onOneClick is kept.
		clicked = true;
		onOneClick(v);
	}

	public void reset() {
		clicked = false;
	}
}
