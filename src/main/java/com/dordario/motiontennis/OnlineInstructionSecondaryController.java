/*
 * Shows the secondary-screen half of the online instructions, setting the font at construction and
 * filling the rule text each time the view loads.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.TextView;

public class OnlineInstructionSecondaryController extends ViewController
{
	private TextView instructionTextView1;
			
	OnlineInstructionSecondaryController(View inflatedView, GodController godController)
	{
		super(inflatedView, godController);
		
		((TextView)view.findViewById(R.id.instructionTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		instructionTextView1 = (TextView) view.findViewById(R.id.instructionTextView1);
	}
	
	@Override
	public void viewDidLoad()
	{
		// Filled on load rather than in the constructor, so the rule text uses the godController's
		// total match time in seconds as it stands when the screen appears.
		instructionTextView1.setText(ApplicationHooks.getContext().getString(R.string.online_match_rule_1,
				godController.TOTAL_MATCH_TIME_IN_SECONDS));
	}
	
	@Override
	public void onBackButtonPressed()
	{
		
	}
	
	@Override
	public void onSecondDisplayConnected()
	{
	
	}
	
	@Override
	public void onPause()
	{
		
	}
}
