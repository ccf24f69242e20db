/*
 * Drives the agreement screen on the primary display. It styles its texts, fades its layout in and
 * waits for one of two one-off buttons. The EULA button hides this view and pushes a EULA
 * controller. The accept button makes sure the game screens exist, swaps the agreement layouts on
 * both screens for the select-game pair, and records acceptance in shared preferences and
 * analytics. When a second display connects, the matching secondary agreement layout is added only
 * if none is present.
 */
package com.dordario.motiontennis;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dordario.strings.SharedPreferencesHelper;

public class AgreementController extends ViewController
{
	private GameScreenSecondaryController gameScreenSecondaryController;
	private Animation layoutFadeIn;
	
	
	private LinearLayout agreementLinearLayout;
	private ImageView motionTennisImageView;
	
	AgreementController(View view, GodController godController)
	{
		super(view, godController);
		
		((TextView)view.findViewById(R.id.welcomeTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.helpTextView)).setTypeface(Typefaces.ARIAL_REGULAR);
		((TextView)view.findViewById(R.id.eulaTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.agreementAcceptTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		agreementLinearLayout = (LinearLayout) view.findViewById(R.id.agreementLinearLayout);
		motionTennisImageView = (ImageView) view.findViewById(R.id.motionTennisImageView);
		BitmapUtils.setImageToImageView(motionTennisImageView, R.drawable.img_logo_motiontennis);
		
		layoutFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.layout_fade_in);
		eulaButtonClickListener = new OnOneOffClickListener(){
			@Override
			public void onOneClick(View v) {
				eulaButtonPressed();
			}};
		((ImageButton) view.findViewById(R.id.eulaImageButton)).setOnClickListener(eulaButtonClickListener);
		((ImageButton) view.findViewById(R.id.agreementAcceptImageButton)).setOnClickListener(new OnOneOffClickListener(){
			@Override
			public void onOneClick(View v) {
				acceptButtonPressed();
			}});
		ButtonPressEffect.registerOnTouchListener((ImageButton) view.findViewById(R.id.eulaImageButton));
		ButtonPressEffect.registerOnTouchListener((ImageButton) view.findViewById(R.id.agreementAcceptImageButton));
	}

	@Override
	public void viewDidLoad() 
	{
		// Runs on every load, not just the first, and records that this screen has been shown.
		SharedPreferencesHelper.setBoolean("First time screen shown", true);
		// Tags crash reports with the same unique id that the Mixpanel wrapper uses.
		Crashlytics.setUserIdentifier(MixPanelWrapper.getMixpanelUniqueId());

		// compareToIgnoreCase returning 0 means a case-insensitive match. French gets 12sp and
		// German 10sp accept text; other languages keep the layout's size.
		if(godController.getLanguage().compareToIgnoreCase("fr") == 0){
			((TextView)view.findViewById(R.id.agreementAcceptTextView)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		if(godController.getLanguage().compareToIgnoreCase("de") == 0){
			((TextView)view.findViewById(R.id.agreementAcceptTextView)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		// Cached for acceptButtonPressed, where null means the game screens have not been loaded
		// yet.
		gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		
		agreementLinearLayout.startAnimation(layoutFadeIn);
		// The listener is attached just after the fade starts. Its end callback clears the
		// finished animation from the layout.
		setListenerToAnimation();
	}
	
	private void setListenerToAnimation()
	{
		layoutFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				agreementLinearLayout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	public void setVisibility()
	{
		view.setVisibility(View.VISIBLE);
	}
	
	public OnOneOffClickListener eulaButtonClickListener;
	
	private void eulaButtonPressed()
	{		
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

		// The view is only hidden, not popped, so setVisibility can bring it back later.
		view.setVisibility(View.INVISIBLE);
		EULAController eulaController = new EULAController(ViewManager.inflateView(R.layout.eula_primary_screen), godController);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_EULA, eulaController);
	}
	
	private void acceptButtonPressed()
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);

		// Load the game screens.
		if(gameScreenSecondaryController == null)
		{
			MainActivity activity = (MainActivity) godController.getActivity();
			activity.loadGameScreen();
		}
		
		// Both screens receive their select-game layout before the agreement layouts are popped
		// from each.
		SelectGameSecondaryController selectGameSecondaryController = new SelectGameSecondaryController(ViewManager.inflateView(R.layout.select_game_secondary_screen),godController);
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_SELECT_GAME, selectGameSecondaryController);
		SelectGameController selectGameController = new SelectGameController(ViewManager.inflateView(R.layout.select_game_primary_screen),godController, false);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SELECT_GAME, selectGameController);
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_AGREEMENT);
		godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_AGREEMENT, false);
		
		// Acceptance is persisted and reported only after the navigation calls above have run.
		SharedPreferencesHelper.setBoolean("EULA accept", true);
		FlurryAgentWrapper.logEvent("EULA Accepted");
		MixPanelWrapper.trackEulaAccepted();
		MixPanelWrapper.setFirstPlayerOn();
	}

	/**
	 * Back is ignored, so the screen can only be left through one of its two buttons.
	 */
	@Override
	public void onBackButtonPressed() 
	{
		// Conduct nothing.
	}
	
	@Override
	public void onSecondDisplayConnected() 
	{
		AgreementSecondaryController agreementSecondaryController = (AgreementSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_AGREEMENT);
		
		// The null check keeps repeated connect events from pushing a second secondary agreement
		// layout.
		if(godController.getIsSecondDisplayConnected() && agreementSecondaryController == null)
		{
			agreementSecondaryController = new AgreementSecondaryController(ViewManager.inflateView(R.layout.agreement_secondary_screen),godController);
			godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_AGREEMENT, agreementSecondaryController);
		}
	}

	@Override
	public void onPause() {
	}
}
