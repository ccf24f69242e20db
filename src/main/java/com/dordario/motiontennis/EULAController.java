package com.dordario.motiontennis;

import android.view.View;
import android.widget.ImageButton;

/**
 * EULA screen.
 *
 */
public class EULAController extends ViewController {
	
	/**
	 * Constructor.
	 * @param layout layout
	 * @param controller GodController
	 */
	EULAController(View layout, GodController controller) {
		super(layout, controller);
		ImageButton cancelButton = ((ImageButton)layout.findViewById(R.id.cancelButton));
		cancelButton.setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				cancelButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(((ImageButton)view.findViewById(R.id.cancelButton)),
				((ImageButton)view.findViewById(R.id.cancelButton)).getPaddingRight());
	}
	
	@Override
	public void onPause() {

	}

	@Override
	public void viewDidLoad() {

	}
	
	/**
	 * Closes the EULA screen when the cancel button is pressed.
	 */
	private void cancelButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		// The EULA is popped first, then the screen that opened it is restored. Settings is
		// checked first; the agreement screen is restored only when settings is not on the stack.
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_EULA);
		// If in the settings screen
		SettingsController settingsController = (SettingsController) godController.getPrimaryLayout(ViewControllers.VC_SETTINGS);
		if (settingsController != null) {
			settingsController.setVisible();
			// Re-arms the listener that opened the EULA, so it can be opened again.
			settingsController.eulaClickListener.reset();
		} else {
			// If in the agreement screen
			AgreementController agreementController = (AgreementController) godController.getPrimaryLayout(ViewControllers.VC_AGREEMENT);
			if (agreementController != null) {
				// show the agreement screen again
				agreementController.setVisibility();
				// Re-arms the listener that opened the EULA, so it can be opened again.
				agreementController.eulaButtonClickListener.reset();
			}
		}
	}
	
	/**
	 * Handles the back button pressed on the connected android.
	 */
	@Override
	public void onBackButtonPressed() {
		// Goes through the same listener as a tap, so the back sound plays and the same screens
		// are restored.
		if (((ImageButton)view.findViewById(R.id.cancelButton)).isEnabled()) {
			((ImageButton)view.findViewById(R.id.cancelButton)).performClick();
		}
	}
	
	@Override
	public void onSecondDisplayConnected() {
		AgreementController agreementController = (AgreementController) godController.getPrimaryLayout(ViewControllers.VC_AGREEMENT);
		if (agreementController != null) {
			// Add the AgreementSecondaryController if there is no agreementSecondaryController existing at that moment
			AgreementSecondaryController agreementSecondaryController = 
					(AgreementSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_AGREEMENT);
			// The secondary agreement screen is pushed at most once: only while the agreement
			// screen is on the primary stack, a second display is connected and no secondary
			// agreement screen exists yet.
			if (godController.getIsSecondDisplayConnected() && agreementSecondaryController == null) {
				agreementSecondaryController = new AgreementSecondaryController(
						ViewManager.inflateView(R.layout.agreement_secondary_screen),
						godController);
				godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_AGREEMENT,
						agreementSecondaryController);
			}
		}

	}
}
