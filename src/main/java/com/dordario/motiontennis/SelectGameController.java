/*
 * Drives the main menu's primary screen: it wires the menu buttons, shows energy and tickets, and
 * pushes the next screen pair onto the primary and, where needed, the secondary display. The
 * constructor looks up views and registers the class with the ticket, energy and energy-countdown
 * singletons, and viewDidUnload removes the same three registrations. viewDidLoad runs each time
 * the menu is shown: it sizes the layout, consumes a pending energy penalty, may start a
 * first-time match and updates the rater counter. Most buttons lead to one method that plays the
 * OK sound, hides this view and pushes a new controller. The singletons call back into
 * updateTickets, updateEnergy and updateRemainingEnergyTimer, which repaint the same three labels
 * as the load path.
 */
package com.dordario.motiontennis;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SelectGameController extends ViewController implements TicketManager.TicketUpdateListener, EnergyManager.EnergyUpdateListener, EnergyCountdownTimer.RemainingTimeEnergyTimerListener 
{
	/**
	 * Set by the constructor; when true, viewDidLoad also runs the one-time notification and the
	 * rater and ad counters.
	 */
	private boolean isFromUnloadScreen = false;
	/**
	 * Vertical offset in pixels for the next bobbing move of the TV-not-found layout; 0 until
	 * runTvNotFoundAnimation first runs, then +150 or -150, with its sign flipped after every
	 * move.
	 */
	private int valueOfTvNotFoundAnimation = 0;
	/**
	 * Head offsets measured in background-image pixels; viewDidLoad scales them to the screen
	 * width and display density.
	 */
	private final int RIGHT_END_OF_PLAYER_HEAD_FROM_CENTER_IN_PIXELS = 50;
	private final int LEFT_END_OF_PLAYER_HEAD_FROM_CENTER_IN_PIXELS = 90;
	/**
	 * Width returned by BitmapUtils after it fits the menu background to the screen; viewDidLoad
	 * divides by it to scale the head offsets.
	 */
	int backGroundImageWidth = 0;
	/**
	 * Delay in milliseconds before the notification alert is posted.
	 */
	final int SHEPHERTZ_NOTIFICATION_VIEW_DELAY = 400;
	/**
	 * Preference key whose flag is set once the notification has been shown, so it appears a
	 * single time.
	 */
	private final String SHOULD_SHOW_SHEPHERTZ_NOTIFICATION_AFTER_FIRST_MATCH = "SHOULD_SHOW_SHEPHERTZ_NOTIFICATION_AFTER_FIRST_MATCH";
	final String INTERSTITIAL_AD_COUNTER = "INTERSTITIAL_AD_COUNTER";
	/**
	 * The interstitial counter wraps back to 0 when it reaches this value.
	 */
	final int INTERSTITIAL_AD_MAX_LIMIT = 3;
	/**
	 * Both rater limits are 3, so showCustomApprater compares against 3 whichever branch it takes.
	 */
	final int CUSTOM_APPRATER_MIN_LIMIT = 3;
	final int CUSTOM_APPRATER_MAX_LIMIT = 3;

	/**
	 * Passed to the energy and ticket stores as the layout behind their alerts.
	 */
	private RelativeLayout alertBackgroundRelativeLayout;
	public ImageButton onlineImageButton;

	/** The rate intent. */
	Intent rateIntent;
	
    private RelativeLayout selectGameRelativeLayout;
	private RelativeLayout relativeLayoutToBeAnimated;
	private LinearLayout waitLinearLayout;
	private ImageView backGroundImageView;
	private Animation layoutFadeIn;
	
	/**
	 * Cached at construction and refreshed in onSecondDisplayConnected; settingsButtonPressed only
	 * uses it when it is non-null.
	 */
	private GameScreenSecondaryController gameScreenSecondaryController;
	
	/**
	 * Kept as a field so enableEnergyButton can call reset on it and so it can be handed to the
	 * energy store.
	 */
	private OnOneOffClickListener energyButtonClickListener;
	private ImageButton energyImageButton;
	
	private OnOneOffClickListener ticketButtonClickListener;
	private ImageButton ticketImageButton;
	
	private ImageView energyAddImageView;
	private TextView energyTextView;
	private TextView totalEnergyTextView;
	private TextView ticketTextView;
	
	/**
	 * Looks up every view once, applies the Komika Axis typeface to each label and attaches a
	 * click listener to every button. The button listeners are built before the buttons that use
	 * them are looked up. It ends by registering with three singletons, a registration that
	 * viewDidUnload must undo.
	 */
	SelectGameController(View view, GodController godController, boolean isFromUnloadScreen) 
	{
		super(view, godController);
		this.isFromUnloadScreen = isFromUnloadScreen;
		
		alertBackgroundRelativeLayout = (RelativeLayout)view.findViewById(R.id.alertBackgroundRelativeLayout);
		onlineImageButton = (ImageButton)view.findViewById(R.id.onlineImageButton);
		selectGameRelativeLayout = (RelativeLayout)view.findViewById(R.id.selectGameRelativeLayout);
		relativeLayoutToBeAnimated = (RelativeLayout)view.findViewById(R.id.relativeLayoutToBeAnimated);
        waitLinearLayout = (LinearLayout)view.findViewById(R.id.waitLinearLayout);
        backGroundImageView = (ImageView)view.findViewById(R.id.backGroundImageView);
        // The returned image width is stored because viewDidLoad divides by it.
        backGroundImageWidth = BitmapUtils.setMainMenuBackGroundImage(backGroundImageView, R.drawable.img_background_main_menu, godController.getPrimaryScreenHeight(), godController.getPrimaryScreenWidth());
        
        layoutFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.layout_fade_in);
        // May be null when no secondary game layout has been pushed yet; onSecondDisplayConnected
        // fetches it again.
        gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
        
        energyButtonClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				energyButtonPressed();
			}
		};
        energyImageButton = (ImageButton)view.findViewById(R.id.energyImageButton);
        ButtonPressEffect.registerOnTouchListenerWithoutAlpha(energyImageButton);
		energyImageButton.setOnClickListener(energyButtonClickListener);
		
		ticketButtonClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				ticketButtonPressed();
			}
		};
        ticketImageButton = (ImageButton)view.findViewById(R.id.ticketImageButton);
        ButtonPressEffect.registerOnTouchListenerWithoutAlpha(ticketImageButton);
		ticketImageButton.setOnClickListener(ticketButtonClickListener);
		
		energyAddImageView = (ImageView)view.findViewById(R.id.energyAddImageView);
		
		TextView playmatchTextView = (TextView)view.findViewById(R.id.playmatchTextView);
		playmatchTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView onlineTextView = (TextView)view.findViewById(R.id.onlineTextView);
		onlineTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView caloriesTextView = (TextView)view.findViewById(R.id.caloriesTextView);
		caloriesTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView caloriesBurntTextView = (TextView)view.findViewById(R.id.caloriesBurntTextView);
		caloriesBurntTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		energyTextView = (TextView)view.findViewById(R.id.energyTextView);
		energyTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		totalEnergyTextView = (TextView)view.findViewById(R.id.totalEnergyTextView);
		totalEnergyTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		ticketTextView = (TextView)view.findViewById(R.id.ticketTextView);
		ticketTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView waitTextView = (TextView)view.findViewById(R.id.waitTextView);
		waitTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView safetyTipsTextView = (TextView)view.findViewById(R.id.safetyTipsTextView);
		safetyTipsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView tvNotConnectTextView = (TextView)view.findViewById(R.id.tvNotConnectTextView);
		tvNotConnectTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		
		// The grand total is cast to int, so a fraction is dropped: 123.9 calories shows as 123.
		caloriesTextView.setText(String.valueOf((int) CaloriesManager.grandTotalCaloriesBurnt()));
		
		// Sends the same calorie figure to Mixpanel each time the menu is built.
		MixPanelWrapper.reportCaloriesBurntToMixpanelPeople();
		
        // Registering shareButton's listener
		ImageButton shareButton = (ImageButton)view.findViewById(R.id.shareImageButton);
		shareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(shareButton);
		
        // Registering SettingButton's listener
		settingClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				settingsButtonPressed();
			}
		};
		ImageButton settingsButton = (ImageButton)view.findViewById(R.id.settingsImageButton);
		settingsButton.setOnClickListener(settingClickListener);
		ButtonPressEffect.registerOnTouchListener(settingsButton);
		
		tipsClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				tipsButtonPressed();
			}
		};
		
		playMatchClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				playMatchButtonPressed();
			}
		};
		
		
		survivalClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				tennisRunButtonPressed();
			}
		};
		
		helpClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				miracastHelpButtonPressed();
			}
		};
		
		onlineClickListener = new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				onlineButtonPressed();
			}
		};
		

		// Registering tipsButton's listener
		ImageButton tipsButton = (ImageButton)view.findViewById(R.id.safetyTipsImageButton);
		tipsButton.setOnClickListener(tipsClickListener);
		ButtonPressEffect.registerOnTouchListener(tipsButton);
		
		// Registering AchivementsButton's listener
		ImageButton achivementButton = (ImageButton)view.findViewById(R.id.achivementsImageButton);
		achivementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				achivementsButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(achivementButton);

		// Registering leaderboard button's listener
		ImageButton leaderboardButton = (ImageButton)view.findViewById(R.id.leaderboardImageButton);
		leaderboardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leaderboardButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(leaderboardButton);
		
        // Registering RateButton's listener
		ImageButton rateButton = (ImageButton)view.findViewById(R.id.rateImageButton);
		rateButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rateButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(rateButton);
		
        // Registering playMatchButton's listener
		ImageButton playMatchButton = (ImageButton)view.findViewById(R.id.playMatchImageButton);
		playMatchButton.setOnClickListener(playMatchClickListener);
		ImageButton playMatchImageView= (ImageButton)view.findViewById(R.id.playMatchImageView);
		// The press effect is given both the button and the image beside it.
		ButtonPressEffect.registerOnTouchListener(playMatchButton,playMatchImageView);
		
		// Registering onlineButton's listener
		onlineImageButton.setOnClickListener(onlineClickListener);
		ImageButton onlineImageView= (ImageButton)view.findViewById(R.id.onlineImageView);
		// The Tennis Run entry is a whole RelativeLayout acting as the button, not an ImageButton.
		ButtonPressEffect.registerOnTouchListener(onlineImageButton,onlineImageView);
		((RelativeLayout)view.findViewById(R.id.tennisRunRelativeLayout)).setOnClickListener(survivalClickListener);

        // Registering HelpButton's listener
		ImageButton helpButton = (ImageButton) view.findViewById(R.id.helpImageButton);
		helpButton.setOnClickListener(helpClickListener);
		ButtonPressEffect.registerOnTouchListenerWithoutAlpha(helpButton);
		
		// Each registration here matches an unregister call in viewDidUnload.
		TicketManager.getInstance().registerTicketUpdateListener(this);
		EnergyManager.getInstance().registerEnergyUpdateListener(this);
		EnergyCountdownTimer.getInstance().registerRemainingTimeEnergyTimerListener(this);
	}
	
	/**
	 * Calls reset on the energy button's listener so the button can respond to presses again; it
	 * is public so code outside this class can call it.
	 */
	public void enableEnergyButton()
	{
		energyButtonClickListener.reset();
	}
	
	private void energyButtonPressed()
	{
		// The listener is handed over together with the alert background.
		godController.showEnergyStore(alertBackgroundRelativeLayout, energyButtonClickListener);
	}
	
	private void ticketButtonPressed()
	{
		// Mixpanel records "Self" as the source, which tells this path apart from other ways the
		// ticket store is opened.
		MixPanelWrapper.trackTicketStoreOpened("Self");
		godController.showTicketStore(false, alertBackgroundRelativeLayout, ticketButtonClickListener);
	}
	
	public void enableTicketButton()
	{
		ticketButtonClickListener.reset();
	}

    /**
     * Runs each time the menu is shown. Order matters: layout sizes and fonts are set first, the
     * penalty flag is consumed before the energy labels are drawn, and the rater and ad counters
     * run only when the screen was reached from unload.
     */
    @Override
    public void viewDidLoad() {
		// The multiply and divide are in int, then the result is scaled by density as a float.
		// Example: screen width 1080 and image width 1080 give 1080*50/1080 = 50, and at density
		// 3.0 the width is 150 pixels; with the 90 offset it is 270. Integer division drops any
		// remainder before the density is applied.
		final int RIGHT_END_OF_HEAD_FROM_CENTER=(int)(godController.getPrimaryScreenWidth()*RIGHT_END_OF_PLAYER_HEAD_FROM_CENTER_IN_PIXELS/backGroundImageWidth*ApplicationHooks.getContext().getResources().getDisplayMetrics().density);
		final int LEFT_END_OF_HEAD_FROM_CENTER=(int)(godController.getPrimaryScreenWidth()*LEFT_END_OF_PLAYER_HEAD_FROM_CENTER_IN_PIXELS/backGroundImageWidth*ApplicationHooks.getContext().getResources().getDisplayMetrics().density);

		RelativeLayout leftPartLayout=(RelativeLayout)view.findViewById(R.id.helpRelativelayout1);
		// The left part gets the width from the right-end offset and the right part the width from
		// the left-end offset.
		leftPartLayout.getLayoutParams().width=RIGHT_END_OF_HEAD_FROM_CENTER;

		RelativeLayout rightPartLayout=(RelativeLayout)view.findViewById(R.id.helpRelativelayout2);
		rightPartLayout.getLayoutParams().width=LEFT_END_OF_HEAD_FROM_CENTER;
	
		// Smaller sizes for Spanish, French and German keep the longer translated labels inside
		// their views; each language is matched without regard to case.
		if(godController.getLanguage().compareToIgnoreCase("es") == 0 ){
        	TextView safetyTipsText = (TextView)view.findViewById(R.id.safetyTipsTextView);
        	safetyTipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        }
        if(godController.getLanguage().compareToIgnoreCase("fr") == 0 ){
        	TextView safetyTipsText = (TextView)view.findViewById(R.id.safetyTipsTextView);
        	safetyTipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        }
        
        if(godController.getLanguage().compareToIgnoreCase("de") == 0 ){
        	TextView safetyTipsText = (TextView)view.findViewById(R.id.safetyTipsTextView);
        	safetyTipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        	TextView tvNotConnectText = (TextView)view.findViewById(R.id.tvNotConnectTextView);
        	tvNotConnectText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        }

        if(godController.getLanguage().compareToIgnoreCase("es") == 0 ){
        	TextView onlineText = (TextView)view.findViewById(R.id.onlineTextView);
        	onlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
		
        // Clears the tutorial flag so settings carried over from a tutorial do not affect the next
        // match.
        godController.getGameSettings().setIsATutorial(false);
        
        //play gameSelection screen show animation
        selectGameRelativeLayout.startAnimation(layoutFadeIn);
        // The listener is set right after the fade starts but before a frame is drawn, so its end
        // callback still fires and clears the animation.
        setListenerToAnimation();

        //Show or hide the TV-not-found animation depending on the second display
        manageTvNotFoundAnimation();
        
        // Consumes a pending penalty for a lost normal match: energy is taken only when the flag
        // is set and EnergyManager allows the deduction.
        if(SharedPreferencesHelper.getBoolean("SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST", false) && EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST))
        {
    		EnergyManager.getInstance().depleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST);
        }
        // Cleared in every case, so one lost match is charged at most once even when the deduction
        // was refused.
        SharedPreferencesHelper.setBoolean("SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST", false);
        
        // load first time match
        if(godController.getIsSecondDisplayConnected() && godController.getSaveGameCache().isGameStartedFirstTime()){
        	// Runs only when a second display is connected and the save cache reports a first
        	// start; it sets up the match and goes straight to calibration.
        	setAndLoadFirstTimeMatch();
        	
        }
        
        // Labels are drawn here and then kept current by the listener callbacks.
        displayAvailableEnergyAndTickets();
        checkIfEnergyIsFull();
        
        // Only the return from the unload screen counts as a finished match for the notification,
        // the rater and the ad counter.
        if(isFromUnloadScreen) {
        	MixPanelWrapper.identifyPeople();
        	
        	//show notification view after first match is finished
        	if(!SharedPreferencesHelper.getBoolean(SHOULD_SHOW_SHEPHERTZ_NOTIFICATION_AFTER_FIRST_MATCH, false)) {
        		// The flag is written before posting, so a second return does not schedule the
        		// alert again.
        		SharedPreferencesHelper.setBoolean(SHOULD_SHOW_SHEPHERTZ_NOTIFICATION_AFTER_FIRST_MATCH, true);
        		showShephertzNotificationView();
        	}
        	// The rater runs first and its result goes to the interstitial counter, which does not
        	// reset while the rater was shown.
        	showInterstitialAd(showCustomApprater());
        }
    }
    
    /**
     * Undoes the constructor's three registrations before the base class unloads, so the
     * singletons stop calling into a discarded controller.
     */
    @Override
    public void viewDidUnload() {
    	TicketManager.getInstance().unregisterTicketUpdateListener(this);
    	EnergyManager.getInstance().unregisterEnergyUpdateListener(this);
    	EnergyCountdownTimer.getInstance().unregisterRemainingTimeEnergyTimerListener(this);
    	super.viewDidUnload();
    }    
    
    private void showShephertzNotificationView() {
    	// The Handler is bound to the calling thread's Looper, so the alert runs on that thread
    	// 400 ms later.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				godController.showShephertzNotificationAlertView();
			}
		}, SHEPHERTZ_NOTIFICATION_VIEW_DELAY);
    }
    
    /*
     * Shows the custom app rater once the user has come back to this screen often enough.
     */
    private boolean showCustomApprater(){
    	// Starts at the max limit; the min limit replaces it once the first impression has been
    	// recorded, and both are 3.
    	int customApprateMaxCounter = CUSTOM_APPRATER_MAX_LIMIT;
    	boolean hasAppraterShown = false;
    	//Look for initial value of customAppraiser in shared preferences.
    	boolean hasCustomAppraterInitialImpression=SharedPreferencesHelper.getBoolean("Custom Apprater Initial Impression", false);

    	//get current limit.
    	if(hasCustomAppraterInitialImpression)
    	{
    		// After the first impression the counter is not incremented. It was left at 0 when the
    		// rater was shown, so 0 >= 3 fails and the rater is not shown again from here.
    		customApprateMaxCounter=CUSTOM_APPRATER_MIN_LIMIT;
    	}
    	else
    	{
    		// Before the first impression each return adds one. Example: calls 1 and 2 store 1 and
    		// 2; call 3 stores 3, which passes the check below, so the rater is shown and the
    		// counter goes back to 0.
    		int customApprateCurrentCounter=0;
    		customApprateCurrentCounter = SharedPreferencesHelper.getInt("Custom Apprater Counter",0);
    		customApprateCurrentCounter++;
    		SharedPreferencesHelper.setInt("Custom Apprater Counter", customApprateCurrentCounter);
    	}
    	// Reads back the stored value, which covers both branches with a single comparison.
    	int customApprateCurrentCounter = SharedPreferencesHelper.getInt("Custom Apprater Counter",0);
    	if(customApprateCurrentCounter >= customApprateMaxCounter) {
    		customApprateCurrentCounter =0 ;
    		hasAppraterShown = godController.showCustomAppRater();
    		// Marks the first impression when the rater is attempted, even if showCustomAppRater
    		// returns false.
    		SharedPreferencesHelper.setBoolean("Custom Apprater Initial Impression", true);
    	}
    	SharedPreferencesHelper.setInt("Custom Apprater Counter", customApprateCurrentCounter);
    	return hasAppraterShown;
    }
    
    /**
     * Keeps a persisted counter of returns from the unload screen.
     */
    private boolean showInterstitialAd(boolean hasAppraterShown){
    	int InterstitialAdCurrentCounter = SharedPreferencesHelper.getInt(INTERSTITIAL_AD_COUNTER,0);
    	InterstitialAdCurrentCounter++;
    	boolean hasShownAd = false;
    	// The counter wraps to 0 when it reaches 3 unless the rater was shown; if it was, the
    	// value is stored without wrapping and is still 3 or more on the next call.
    	if(InterstitialAdCurrentCounter >= INTERSTITIAL_AD_MAX_LIMIT && hasAppraterShown == false) 
    	{
            InterstitialAdCurrentCounter =0 ;
    	}
    	SharedPreferencesHelper.setInt(INTERSTITIAL_AD_COUNTER, InterstitialAdCurrentCounter);
    	return hasShownAd;
    }
    
    /**
     * Sets up a quick-play match on grass at difficulty 0 with fixed player types, marks it as a
     * first-time single-game match and goes directly to calibration, skipping the difficulty
     * screen.
     */
    private void setAndLoadFirstTimeMatch(){
    	godController.firstTimeGameStartedWithMaxGamesAsOne = true;
    	ModeManager.setMode(Modes.MODE_QUICK_PLAY);
    	GameSettings gameSettings = godController.getGameSettings();
        gameSettings.setCourt(Courts.COURT_GRASS);
        gameSettings.setPlayerType(2, 1);
        gameSettings.setPlayerType(4, 2);
        gameSettings.setDifficulty(0);
        ModeManager.setCurrentDifficulty(0);
        ModeManager.setupQuickPlayMatch();
        loadCalibrateScreen();
    }

    /**
     * Showing is immediate; hiding plays a shrink-and-fade first, and the new visibility is
     * applied only when that animation ends, so the panel stays visible while it shrinks.
     */
    public void setWaitScreenVisibility(final int visibility)
    {
    	
    	SelectGameSecondaryController selectGameSecondaryController=(SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
        if(visibility==View.VISIBLE)
        {
        	waitLinearLayout.setVisibility(visibility);
        }
        else
        {
        	Animation shrinkFadeOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
        	shrinkFadeOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					waitLinearLayout.setVisibility(visibility);
				}
			});
        	waitLinearLayout.startAnimation(shrinkFadeOut);
        }
    }

    /*
     * We push the calibrate secondary controller here as we go to calibrate screen directly
     * without any secondary controller on top of it.
     */
    private void loadCalibrateScreen()
	{
		// The secondary calibrate screen is pushed before the primary one, so the primary
		// controller is created with its secondary partner already on the stack.
		View calibrateSecondaryView = ViewManager.inflateView(R.layout.calibrate_secondary_screen);
		CalibrateSecondaryController calibrateSecondaryController = new CalibrateSecondaryController(calibrateSecondaryView, godController);
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, calibrateSecondaryController);
		View calibratePrimaryView = ViewManager.inflateView(R.layout.calibrate_primary_screen);
		CalibrateController calibrateController = new CalibrateController(calibratePrimaryView, godController, godController.FROM_PRE_MATCH_START_UP, false);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE, calibrateController);
        // With the back button disabled the player cannot go back out of this forced first-match
        // calibration.
        calibrateController.disableBackButton();
        // Hides this menu and its secondary counterpart once calibration covers it.
        setInvisible();
	}

    /**
     * Public so it can be called again when the display state changes; it hides the prompt when a
     * second display is connected and starts it when none is.
     */
    public void manageTvNotFoundAnimation()
    {
    	if(godController.getIsSecondDisplayConnected())
    	{
    		stopTvNotFoundAnimation();
    	}
    	else
    	{
            //start tvNotFound animation.
            runTvNotFoundAnimation();
    	}
    }
    
    private void stopTvNotFoundAnimation(){
    	// Hides the bobbing layout and restores keep-screen-on. The animator is not cancelled
    	// here.
    	relativeLayoutToBeAnimated.setVisibility(View.GONE);
        godController.activateScreenOn();
    }
    
    /**
     * Hides the primary view and, when one exists, the select-game screen on the secondary
     * display, so the two stay in step.
     */
    public void setInvisible() 
	{
		view.setVisibility(View.INVISIBLE);
		SelectGameSecondaryController selectGameSecondaryController=(SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
		if(selectGameSecondaryController!=null)
		{
			selectGameSecondaryController.setInvisibility();
		}
	}
    
    private void showFeedbackScreen()
    {
    	// Pushed only on the primary display; no secondary screen is added.
    	View feedbackView = ViewManager.inflateView(R.layout.feedback_primary_screen);
		FeedbackController feedbackController = new FeedbackController(feedbackView, godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_FEEDBACK, feedbackController);
    }
	
	public void setVisible()
	{
		view.setVisibility(View.VISIBLE);
		SelectGameSecondaryController selectGameSecondaryController=(SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
		if(selectGameSecondaryController!=null)
		{
			selectGameSecondaryController.setVisibility();
		}
	}

	/**
	 * Public so it can be handed to the energy store when energy is too low to start a match.
	 */
	public OnOneOffClickListener playMatchClickListener;
	private void playMatchButtonPressed()
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		// A match needs enough energy for the lost-match deduction; otherwise the energy store
		// opens and no mode is set.
		if(!EnergyManager.getInstance().canDepleteEnergy(EnergyConstants.DEPLETE_ENERGY_ON_NORMAL_MATCH_LOST))
		{
			godController.showEnergyStore(alertBackgroundRelativeLayout, playMatchClickListener);
		}
		else
		{
			ModeManager.setMode(Modes.MODE_QUICK_PLAY);
			loadDifficultyScreen();
		}
	}
	
	public OnOneOffClickListener survivalClickListener;
	private void tennisRunButtonPressed() 
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		// Tennis Run skips the energy check that Play Match does and goes straight to the
		// difficulty screen.
		ModeManager.setMode(Modes.MODE_TENNIS_RUN);
		loadDifficultyScreen();
	}

	public OnOneOffClickListener helpClickListener;
	/** The difficulty view controller. */
	private DifficultyController difficultyController;
	private void miracastHelpButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		// Passes true to loadMiraCastScreen, which the normal match path passes as false.
		loadMiraCastScreen(true);
		// Calls reset on the listener after the screen is pushed so the help button can react to a
		// later press.
		helpClickListener.reset();
	}

    private void loadMiraCastScreen( boolean shouldAutoPressplayButtoninFirstTimeScreen)
    {
    	// Hides a difficulty screen left over from an earlier match so the help screen is not
    	// covered by it.
    	if(difficultyController != null){
			 difficultyController.setInvisible();
		}
		View miracastLayoutView = ViewManager.inflateView(R.layout.miracast_primary_screen);
		MiracastViewController miracastController = new MiracastViewController(miracastLayoutView, godController, false, shouldAutoPressplayButtoninFirstTimeScreen);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_MIRACAST, miracastController);
    }
	
	/**
	 * Reuses an existing difficulty controller: it is made visible, viewDidLoad is run again and
	 * its view is brought to the front. A new one is inflated and pushed only on the first visit.
	 * Current-match calories are reset first in both cases.
	 */
	public void loadDifficultyScreen() 
	{
		view.setVisibility(View.INVISIBLE);
		CaloriesManager.resetCurrentCaloriesBurnt();
		difficultyController = (DifficultyController) godController.getPrimaryLayout(ViewControllers.VC_DIFFICULTY);
		if(difficultyController != null)
	    {
			difficultyController.setVisible();
			difficultyController.viewDidLoad();
			difficultyController.getView().bringToFront();
	    }
    	else
	    {
			View difficultyView = ViewManager.inflateView(R.layout.difficulty_primary_screen);
			difficultyController = new DifficultyController(difficultyView, godController);
			godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_DIFFICULTY, difficultyController);
	    }
		// Show the help screen on top when no second display is connected.
		if(!godController.getIsSecondDisplayConnected())
		{
			// Without a second display the help screen is pushed on top of the difficulty screen,
			// with the auto-press flag set to false.
			loadMiraCastScreen(false);
		}
	}

	/*
	 * Refreshes the calories burnt labels and saves the calories.
	 */
	public void resetLabels()
	{
		// Refreshes the primary label and, when the secondary select-game screen exists, its
		// label, using the same int-truncated total, then persists the calories.
		TextView caloriesTextView = (TextView)view.findViewById(R.id.caloriesTextView);
		caloriesTextView.setText(String.valueOf((int) CaloriesManager.grandTotalCaloriesBurnt()));
		Log.d("FTCW", "grandTotalCaloriesBurnt = " +(int) CaloriesManager.grandTotalCaloriesBurnt());
		
		SelectGameSecondaryController selectGameSecondaryController=(SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
		if(selectGameSecondaryController!=null)
		{
			selectGameSecondaryController.caloriesTextView.setText(String.valueOf((int) CaloriesManager.grandTotalCaloriesBurnt()));
		}
		CaloriesManager.saveCaloriesToMemory();
	}
	
	//Make the layout vertically transition during the screen when second device is not available.
    private void runTvNotFoundAnimation()
    {
    	// The first run starts with a downward move of 150; later runs, such as after a display
    	// disconnects, start upward with -150.
    	if(valueOfTvNotFoundAnimation == 0){
    		valueOfTvNotFoundAnimation = 150;
    	}
    	else{
    		valueOfTvNotFoundAnimation = -150 ;
    	}
    	// Shown and keep-screen-on turned off, the reverse of stopTvNotFoundAnimation.
    	relativeLayoutToBeAnimated.setVisibility(View.VISIBLE); // To make the hidden view visible
        godController.deactivateScreenOn();

		//Here we animate the layout
        relativeLayoutToBeAnimated.animate().cancel();
        // A 1 ms move to translationY 0 snaps the layout back to its resting place after any
        // earlier movement.
        relativeLayoutToBeAnimated.animate().setDuration(1);
        relativeLayoutToBeAnimated.animate().translationY(0);
        // The listener stays set on the view's animator, so it fires at the end of the reset and
        // again at the end of every move it starts, making the layout go up and down by 150 pixels
        // for as long as the animator keeps running.
        relativeLayoutToBeAnimated.animate().setListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each move lasts one second; the duration is set again because the reset used 1
				// ms.
				relativeLayoutToBeAnimated.animate().setDuration(1000);
				relativeLayoutToBeAnimated.animate().translationYBy(valueOfTvNotFoundAnimation);
				// The sign flips after each move: +150 down, then -150 back, then +150 again.
				valueOfTvNotFoundAnimation = valueOfTvNotFoundAnimation*-1 ;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
    }

    public void performOnlineButtonClick()
    {
    	// Looks the button up again by id and simulates a tap, so onlineClickListener runs exactly
    	// as for a real press.
    	ImageButton onlineImageButton= (ImageButton)view.findViewById(R.id.onlineImageButton);
    	onlineImageButton.performClick();
    }
    
    /*
	 * Helper function which will launch android market either from http or from
	 * market: scheme, whichever works
	 */
	private void rateButtonPressed()
	{
		// Tries the market: URI first and falls back to the https store page, and shows a toast
		// only when both launches fail. The Mixpanel event is sent in every case.
		Toast toast;
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		// First check if android market is installed on this device or not
		rateIntent = new Intent();
		// The new-task flag is needed because the activity is started from the application
		// context, not from an Activity.
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rateIntent.setData(Uri.parse("market://details?id=com.dordario.motiontennis"));
		if (!startIntent(rateIntent))
		{
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dordario.motiontennis"));
			if (!startIntent(rateIntent))
			{
				// If none of them works, display a toast
				toast = Toast.makeText(ApplicationHooks.getContext(),"Could not open Android market, please install the market app.", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		// Reported even when neither store link could be opened.
		MixPanelWrapper.reportRateEventToMixpanel();
	}

    private void leaderboardButtonPressed()
	{
    	godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Leaderboards");
		((MainActivity)godController.getActivity()).showLeaderboard(R.string.leaderboard_time_attack_winbook);
	}

    private void achivementsButtonPressed()
	{ 
    	godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Achievements");
		MainActivity mainActivity=(MainActivity)godController.getActivity();
		mainActivity.showAchivements();
	}

	/**
	 * Returns true when the activity started, and false only for ActivityNotFoundException,
	 * meaning no app handles the intent; other exceptions reach the caller.
	 */
	private boolean startIntent(Intent intent)
	{
		try
		{
			ApplicationHooks.getContext().startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
		}
		return false;
	}

	public OnOneOffClickListener tipsClickListener;
	private void tipsButtonPressed()
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		// Hides the primary and secondary menu screens, then pushes the secondary tips screen
		// before the primary one.
		reportBtnPressToFlurry("Safety - Tips");
		view.setVisibility(View.INVISIBLE);
    	SelectGameSecondaryController selectGameSecondaryController=(SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
    	if(selectGameSecondaryController!=null)
    	{
    		selectGameSecondaryController.setInvisibility();
    	}
    	View tipsSecondaryView = ViewManager.inflateView(R.layout.safety_tips_secondary_screen);
		SafetyTipsSecondaryController tipsSecondaryController = new SafetyTipsSecondaryController(tipsSecondaryView, godController);
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_SAFETY_TIPS, tipsSecondaryController);
        
        View tipsPrimaryView = ViewManager.inflateView(R.layout.safety_tips_primary_screen);
        SafetyTipsController tipsController = new SafetyTipsController(tipsPrimaryView, godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SAFETY_TIPS, tipsController);
	}
	
	public OnOneOffClickListener settingClickListener;
	private void settingsButtonPressed()
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Settings");
		view.setVisibility(View.INVISIBLE);
		// The menu animation on the game surface is queued on the GL thread only when the
		// secondary game controller exists and GL drawing has started; otherwise only the settings
		// screen is pushed.
		if (gameScreenSecondaryController != null
		    && godController.didGLSurfaceViewStartDrawing == true)
		{
			gameScreenSecondaryController.runOnGLThread(new Runnable() 
			{
				@Override
				public void run()
				{
					GameInterface gameInterface = gameScreenSecondaryController.getGameInterface();
					gameInterface.startMenuAnimation(2);
				}
			});
		}
		View settingsView = ViewManager.inflateView(R.layout.settings_primary_screen);
		SettingsController settingsController = new SettingsController(settingsView, godController);
	    godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SETTINGS, settingsController);
	}
	
	/**
	 * Logs one Flurry event name for every main-menu button, with the button given under the
	 * "Which Button" parameter.
	 */
	private void reportBtnPressToFlurry(String whichButton)
	{

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Which Button", whichButton);
		FlurryAgentWrapper.logEventWithParameters("Btn Press - MainMenu", articleParams);

	}
	
	public void onPause() {}

	private void setListenerToAnimation()
	{
		layoutFadeIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished fade detaches it from the layout so it does not replay
				// when the view is redrawn.
				selectGameRelativeLayout.clearAnimation();
			}
		});
		
	}
	
	private Intent mIntent;
	private Intent intent;
	private void shareButtonPressed()
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		String secondaryDeviceString;
		// Picks the device wording for the share text from the second display's name, matched in
		// lower case.
		String secondaryDeviceName = godController.getSecondDisplayName();
		// "chromecast" must be tested before "chrome" because every name containing "chromecast"
		// also contains "chrome".
		if(secondaryDeviceName.toLowerCase().contains("chromecast"))
		{
           secondaryDeviceString = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.chromecast_beta));
		}
		else if(secondaryDeviceName.toLowerCase().contains("apple"))
		{
    		secondaryDeviceString = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.apple_tv));
		}
		else if(secondaryDeviceName.toLowerCase().contains("chrome"))
		{
    	   	// The Chrome browser case uses its string directly, without the share_message_helper
    	   	// wrapper the other branches use.
    	   	secondaryDeviceString = ApplicationHooks.getContext().getString(R.string.chrome_web_browser);
		}
		else
		{
    		secondaryDeviceString = ApplicationHooks.getContext().getString(R.string.share_message_helper, ApplicationHooks.getContext().getString(R.string.miracast));
		}
		if(intent!=null)
		{
			intent=null;
		}
		intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The result of getChooserForShare replaces the intent built just above, and the subject
		// and text extras go on that returned intent.
		intent=getChooserForShare();
		intent.putExtra(Intent.EXTRA_SUBJECT, ApplicationHooks.getContext().getResources().getString(R.string.motion_tennis));
		// The share message is filled with the device wording and a fixed link.
		intent.putExtra(Intent.EXTRA_TEXT, ApplicationHooks.getContext().getResources().getString(R.string.share_message, secondaryDeviceString, "http://link.example/cast"));
		ApplicationHooks.getContext().startActivity(intent);
		MixPanelWrapper.reportShareEventToMixpanel();
	}
	
	private Intent getChooserForShare()
	{
		// Builds a chooser titled "Share with" around an empty intent, then sets the send action,
		// a plain-text type and the new-task flag on the returned chooser.
		if(mIntent!=null)
		{
			mIntent=null;
		}
		mIntent = new Intent();
		mIntent = Intent.createChooser(mIntent,"Share with");
		mIntent.setAction(Intent.ACTION_SEND);
    	mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setType("text/plain");
		return mIntent;
    }
	
	 public void onBackButtonPressed()
	 {
		// Both the dialog title and message are localized strings.
		godController.showExitDialog(ApplicationHooks.getContext().getResources().getString(R.string.alert_exit_game),
       		ApplicationHooks.getContext().getResources().getString(R.string.alert_are_you_sure_you_want_to_exit));
	 }

	 /**
	  * When a second display is connected, the game screen is loaded if the secondary game
	  * controller is missing, and the select-game secondary screen is pushed if it is missing. The
	  * cached gameScreenSecondaryController is refreshed first so settingsButtonPressed sees the
	  * current one.
	  */
	 public void onSecondDisplayConnected()
	 {
	     gameScreenSecondaryController = (GameScreenSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
	     if(godController.getIsSecondDisplayConnected() && gameScreenSecondaryController == null)
	     {
	    	 MainActivity mainActivity = (MainActivity)godController.getActivity();
	    	 // getActivity may return null, in which case the game screen is not loaded.
	    	 if (mainActivity != null)
		     {
		    	 mainActivity.loadGameScreen();
		     }
	    }
	     
	    SelectGameSecondaryController selectGameSecondaryController = (SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
   	    if(godController.getIsSecondDisplayConnected() && selectGameSecondaryController == null)
        {
   	    	 selectGameSecondaryController = new SelectGameSecondaryController(ViewManager.inflateView(R.layout.select_game_secondary_screen), godController);
   	    	 godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_SELECT_GAME,selectGameSecondaryController);
         }
	 }

	public OnOneOffClickListener onlineClickListener;
	private void onlineButtonPressed()
	{
    	godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
    	// The feedback screen comes first while its flag stays at the default true, then the
    	// instruction screen while it is unshown, and only after both the online screen itself.
    	// The flags are read here but not written.
    	boolean shouldShowFeedbackScreen = SharedPreferencesHelper.getBoolean("Online_Should_show_Feedback_screen", true);
    	if(shouldShowFeedbackScreen)
    	{
    		showFeedbackScreen();
    	}
    	else
    	{
    		boolean hasOnlineInstructionScreenShown=SharedPreferencesHelper.getBoolean("Is_Online_instruction_screen_shown",false);
    		if(!hasOnlineInstructionScreenShown)
    		{
    			showOnlineInstructionScreen();
    		}
    		else
    		{
    			view.setVisibility(View.INVISIBLE);
    			// Mode 0 is set before the online screen is pushed; the value is used as given.
    			ModeManager.setMode(0);
    			View onlineView = ViewManager.inflateView(R.layout.online_primary_screen);
    	        OnlineViewController onlineController = new OnlineViewController(onlineView,godController);
    		    godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_ONLINE,onlineController);
    		}
    	}
	}
	
	/*
	 * function to display instruction screen when it is first time user click to online button.
	 */
	private void showOnlineInstructionScreen()
	{
		// The secondary instruction screen is pushed before its primary partner, in the same order
		// the tips and calibrate screens use.
		View onlineInstructionSecondaryView = ViewManager.inflateView(R.layout.online_instruction_secondary_screen);
		OnlineInstructionSecondaryController onlineInstructionSecondaryController = new OnlineInstructionSecondaryController(onlineInstructionSecondaryView, godController);
		godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_ONLINE_INSTRUCTION, onlineInstructionSecondaryController);
		
		View onlineInstructionPrimaryView = ViewManager.inflateView(R.layout.online_instruction_primary_screen);
		OnlineInstructionController onlineInstructionController = new OnlineInstructionController(onlineInstructionPrimaryView, godController);
		godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_ONLINE_INSTRUCTION, onlineInstructionController);
	}

	/**
	 * Energy count, ticket count and refill-button state, drawn in that order.
	 */
	private void displayAvailableEnergyAndTickets()
	{
		updateAvailableEnergy();
		updateAvailableTickets();
		setEnergyButtonVisibility();
	}
	
	private void checkIfEnergyIsFull()
	{
		// When full the label shows the localized "full" string; otherwise it shows the countdown,
		// so the label is correct before the first timer tick arrives.
		if(EnergyManager.getInstance().isFull())
		{
			energyTextView.setText(R.string.full);
			if(godController.getLanguage().compareToIgnoreCase("es") == 0 ){
				energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			}
			else if(godController.getLanguage().compareToIgnoreCase("fr") == 0 ){
				energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}
		else
		{
			long millisUntilFinished = EnergyCountdownTimer.getInstance().getTimeToNextEnergy();
			// Minutes, then the seconds left after removing whole minutes. Example: 125000 ms
			// gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05". Minutes are not capped,
			// so 3600000 ms shows "60:00".
			String remainingTime = String.format("%02d:%02d",
				   				 				 TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
				   				 				 TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
				   				 				 TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
			energyTextView.setText(remainingTime);
			if(godController.getLanguage().compareToIgnoreCase("es") == 0 ){
				energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			else if(godController.getLanguage().compareToIgnoreCase("fr") == 0 ){
				energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
		}
	}
	
	private void updateAvailableEnergy()
	{
		totalEnergyTextView.setText(String.valueOf(EnergyManager.getInstance().getAvailableEnergy()));
	}
	
	private void setEnergyButtonVisibility()
	{
		// The refill button is shown and enabled only while EnergyManager allows a refill;
		// otherwise it and its plus icon are hidden and disabled.
		if(EnergyManager.getInstance().canRefillEnergy())
		{
			energyImageButton.setEnabled(true);
			energyAddImageView.setVisibility(View.VISIBLE);
			energyImageButton.setVisibility(View.VISIBLE);
		}
		else
		{
			energyImageButton.setEnabled(false);
			energyAddImageView.setVisibility(View.INVISIBLE);
			energyImageButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateAvailableTickets()
	{
		// Passes the label to ContinuousTicketsIncrement, which writes the ticket count into it.
		ContinuousTicketsIncrement.incrementTickets(ticketTextView);
	}
	
	@Override
	public void updateTickets()
	{
		updateAvailableTickets();
	}
	
	@Override
	public void updateEnergy()
	{
		updateAvailableEnergy();
		setEnergyButtonVisibility();
		if(EnergyManager.getInstance().isFull())
		{
			energyTextView.setText(R.string.full);
			if(godController.getLanguage().compareToIgnoreCase("es") == 0 ){
				energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			}
			else if(godController.getLanguage().compareToIgnoreCase("fr") == 0 ){
				energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}
	}

	@Override
	public void updateRemainingEnergyTimer(long millisUntilFinished)
	{
		String remainingTime = String.format("%02d:%02d",
											 TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
											 TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
											 TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
		energyTextView.setText(remainingTime);
		if(godController.getLanguage().compareToIgnoreCase("es") == 0 ){
			energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else if(godController.getLanguage().compareToIgnoreCase("fr") == 0 ){
			energyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		// At zero the countdown is done, so checkIfEnergyIsFull decides between showing "full" and
		// starting the next countdown display.
		if(millisUntilFinished == 0)
		{
			checkIfEnergyIsFull();
		}
	}
}
