/*
 * Second-display counterpart of the help screen. HelpController creates it when a second display
 * connects and calls it to toggle its tips label. It sets the game font on its help and tip texts
 * and does nothing in any lifecycle or back callback.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.TextView;

public class HelpSecondaryController extends ViewController
{
	HelpSecondaryController(View view, GodController gc)
	{
		super(view, gc);

		((TextView) view.findViewById(R.id.helptextView1))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helptextView2))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helptextView3))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helptextView4))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.tipsTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.tipsTextView1))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.tipsTextView2))
				.setTypeface(Typefaces.KOMIKA_AXIS);
	}

	/**
	 * Takes a View visibility constant and applies it only to the tips heading, not to the tip
	 * lines below it.
	 */
	public void setTipsTextVisisbility(int visVal)
	{
		((TextView) view.findViewById(R.id.tipsTextView)).setVisibility(visVal);
	}

	@Override
	public void viewDidLoad()
	{
		// intentionally blank
	}

	@Override
	public void onBackButtonPressed()
	{
		// intentionally blank
	}

	@Override
	public void onSecondDisplayConnected()
	{
		// intentionally blank
	}

	@Override
	public void onPause()
	{
		// intentionally blank
	}
}
