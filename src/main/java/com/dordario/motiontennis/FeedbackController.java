/*
 * Runs a primary-screen layout that offers Facebook and Google+ sign-in and a back button. On load
 * it registers for sign-in status callbacks, hides the select-game layout and hands the user's
 * email id to a background insert. A sign-in exit pops the layout with isFromBackButton false: a
 * Facebook session reaching OPENED, Google+ reporting signed in, or tapping the Google+ button
 * while already logged in. The back button makes the select-game layout visible again and pops
 * with true. On unload that flag decides whether a preference is cleared and the online
 * instruction screens are pushed, and then both listeners are unregistered.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.SessionState;
import com.dordario.strings.SharedPreferencesHelper;

public class FeedbackController extends ViewController 
	implements GooglePlusManager.OnGooglePlusSignInStatusChangeListener, FacebookManager.OnFacebookSignInStatusChangeListener {
	
	final int emailInfoTextNormalTextSize = 14;
	final int emailInfoTextEnlargedTextSize = 18;
	ImageButton facebookSignUpImageButton;
	ImageButton backImageButton;
	TextView emailInfoTextView;
	ImageButton googlePlusSignUpImageButton;
	/**
	 * Set by popThisLayout just before each pop so viewDidUnload can tell a back-out from a
	 * sign-in exit.
	 */
	boolean isFromBackButton = false;

	FeedbackController(View feedbackLayout, GodController god) {
		super(feedbackLayout, god);
		((TextView)feedbackLayout.findViewById(R.id.orTextView2)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)feedbackLayout.findViewById(R.id.facebookTextView3)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)feedbackLayout.findViewById(R.id.googlePlusTextView3)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)feedbackLayout.findViewById(R.id.imageView1TextView)).setTypeface(Typefaces.KOMIKA_AXIS);		
		
		emailInfoTextView = (TextView)feedbackLayout.findViewById(R.id.emailInfoTextView);
		emailInfoTextView.setTypeface(Typefaces.ARIAL_REGULAR);
		
		facebookSignUpImageButton = (ImageButton)feedbackLayout.findViewById(R.id.facebookSignUpImageButton);
		googlePlusSignUpImageButton = (ImageButton)feedbackLayout.findViewById(R.id.googlePlusSignUpImageButton);		
		backImageButton = (ImageButton)feedbackLayout.findViewById(R.id.backImageButton);
		
		facebookSignUpImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookSignUpButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(facebookSignUpImageButton);
		
		backImageButton.setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				backButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(backImageButton, backImageButton.getPaddingRight());
		
		googlePlusSignUpImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googlePlusSignUpButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(googlePlusSignUpImageButton);		
	}

	@Override
	public void onSecondDisplayConnected() {
		
	}

	@Override
	public void viewDidLoad() {
		GooglePlusManager.registerGooglePlusSignInStatusChangeListener(this);
		FacebookManager.registerFacebookSignInStatusChangeListener(this);
		SelectGameController selectGameController = (SelectGameController)godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		if (selectGameController != null) {
			// Hidden only while this layout is up; backButtonPressed makes it visible again.
			selectGameController.getView().setVisibility(View.INVISIBLE);
		} 
		// Passes false to mark the id as not received from the user, since it comes from
		// godController.
		setEmailData(godController.getUserEmailId(), false);

	}
	
	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
		
		// Only a sign-in exit clears the preference; backing out leaves it untouched. The
		// instruction screens are then pushed only while Is_Online_instruction_screen_shown reads
		// false, which is also the default when it is unset.
		if (!isFromBackButton) {
			SharedPreferencesHelper.setBoolean("Online_Should_show_Feedback_screen", false);
			if (!SharedPreferencesHelper.getBoolean("Is_Online_instruction_screen_shown", false)) {
				showOnlineInstructionScreen();
			}

		}
		
		// Unregistered at the end so no later status change reaches a controller that has been
		// popped.
		GooglePlusManager.unregisterGooglePlusSignInStatusChangeListener(this);
		FacebookManager.unregisterFacebookSignInStatusChangeListener(this);
	}
	
	private void showOnlineInstructionScreen() {
		OnlineInstructionSecondaryController onlineInstructionSecondaryController 
		= new OnlineInstructionSecondaryController(ViewManager.inflateView(R.layout.online_instruction_secondary_screen), godController);
		// The secondary screen is pushed before the primary one.
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_ONLINE_INSTRUCTION, onlineInstructionSecondaryController);
		
		OnlineInstructionController onlineInstructionController = new OnlineInstructionController(ViewManager.inflateView(R.layout.online_instruction_primary_screen), godController);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_ONLINE_INSTRUCTION, onlineInstructionController);
	}
	
	private void popThisLayout(boolean isFromBackButton) {
		// Stored before the pop so the value is already in place whenever viewDidUnload runs.
		this.isFromBackButton = isFromBackButton;
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_FEEDBACK);
	}
	
	@Override
	public void onBackButtonPressed() {
		// Routes the hardware back key through the on-screen button so the same handler runs; a
		// disabled button makes the key do nothing.
		if (backImageButton.isEnabled()) {
			backImageButton.performClick();
		}
	}

	@Override
	public void onPause() {
		
	}

	// Stores the e-mail id on a background thread
	private void insertEmailIdInDatabase(final String emailId, final boolean recievedFromUser) {
		// Runs the insert off the calling thread. Any exception is printed and dropped. An empty
		// id skips the insert, while a null id throws NullPointerException inside the try and is
		// only printed.
		Thread thread = new Thread(new Runnable(){
		     @Override
		     public void run() {
		        try {
		        	if (!emailId.isEmpty()) {
		        		godController.insertEmailId(emailId, recievedFromUser);
		        	}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		      }
		});

		thread.start();  
	}
	
	private void facebookSignUpButtonPressed() {
		godController.getFacebookManager().login();
	}
	
	private void backButtonPressed() {
		SelectGameController selectGameController = (SelectGameController)godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		if (selectGameController != null) {
			selectGameController.getView().setVisibility(View.VISIBLE);
			// Resets the select-game layout's online click listener before this layout is popped.
			selectGameController.onlineClickListener.reset();
		}
		popThisLayout(true);
	}
	
	private void googlePlusSignUpButtonPressed() {
		// Being already logged in counts as success: the layout pops as a sign-in exit without
		// starting a new sign-in.
		if (godController.getGooglePlusManager().isLoggedIn()) {
			popThisLayout(false);
		} else {
			godController.getGooglePlusManager().signInWithGplus();			
		}
	}
	
	private void setEmailData(String emailId, boolean recievedFromUser) {
		// Only forwards to the background insert.
		insertEmailIdInDatabase(emailId, recievedFromUser);
	}

	@Override
	public void onGooglePlusSignInStatusChange(boolean isSignedIn) {
		maintainLayoutStateForGooglePlus(isSignedIn);
	}
	
	private void maintainLayoutStateForGooglePlus(boolean isSignedIn) {
		// A sign-out (false) leaves the layout in place.
		if (isSignedIn) {
			popThisLayout(false);
		}
		
	}

	@Override
	public void onFacebookSignInStatusChange(SessionState state) {
		maintainLayoutStateForFB(state);
	}

	private void maintainLayoutStateForFB(SessionState state) {
		// Only OPENED closes the layout; every other session state is ignored.
		switch (state) {
		case OPENED:
			popThisLayout(false);			
			break;
		default:
			break;
		}
	}

}
