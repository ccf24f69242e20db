/*
 * Shows the online-play instructions on the primary screen while the select-game screen is hidden.
 * Confirming pops the secondary instruction layout and then this one. Unloading records that the
 * instructions were shown, shows select-game again, resets its online listener and replays the
 * online button click, so the flow carries on into online play.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

public class OnlineInstructionController extends ViewController
{
	private ImageButton confirmImageButton;
	
	OnlineInstructionController(View inflatedView, GodController godController)
	{
		super(inflatedView, godController);
		
		((TextView)view.findViewById(R.id.confirmTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView)view.findViewById(R.id.instructionTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		confirmImageButton = (ImageButton) view.findViewById(R.id.confirmImageButton);
		ButtonPressEffect.registerOnTouchListener(confirmImageButton);
		
		confirmImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				okayButtonPressed();
		    }
		});
	
	}
	
	@Override
	public void viewDidLoad()
	{
		// Hides select-game for as long as the instructions are up; viewDidUnload shows it again.
		SelectGameController selectGameController = (SelectGameController)godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		if(selectGameController!=null)
			selectGameController.setInvisible();
	}
	
	@Override
	public void viewDidUnload()
	{
		// Written on every unload, however the screen was closed.
		SharedPreferencesHelper.setBoolean("Is_Online_instruction_screen_shown", true);
		SelectGameController selectGameController = (SelectGameController)godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		if(selectGameController!=null)
		{
			selectGameController.setVisible();
			selectGameController.onlineClickListener.reset();
			// Its listener is reset first and the click is replayed afterwards, so the user does
			// not have to press online a second time.
			selectGameController.onlineImageButton.performClick();
		}
		// Called after the select-game work, so the base unload runs last.
		super.viewDidUnload();
	}
	
	@Override
	public void onBackButtonPressed()
	{
		
	}
	
	@Override
	public void onSecondDisplayConnected()
	{
	
	}
	
	private void okayButtonPressed()
	{
		// The secondary layout is popped first, with false passed, and then the primary one, whose
		// unload triggers the hand-off above.
		godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_ONLINE_INSTRUCTION, false);
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_ONLINE_INSTRUCTION);
	}
	
	@Override
	public void onPause()
	{
		
	}
}
