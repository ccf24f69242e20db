/*
 * Passive agreement layout for the second display. It only sets the typefaces of its two texts and
 * ignores load, back, display-connect and pause events.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.TextView;

public class AgreementSecondaryController extends ViewController 
{
	AgreementSecondaryController(View view, GodController godController) 
	{
		super(view, godController);
		
		((TextView)view.findViewById(R.id.welcomeTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.infoTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
	}

	@Override
	public void viewDidLoad() 
	{
		
	}

	@Override
	public void onBackButtonPressed() 
	{
		//DO NOTHING
	}

	@Override
	public void onSecondDisplayConnected() 
	{
		//DO NOTHING
	}

	@Override
	public void onPause() 
	{
	}
}
