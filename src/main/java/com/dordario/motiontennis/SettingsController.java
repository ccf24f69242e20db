/*
 * Drives the settings screen: the constructor restores the music and effects volumes from shared
 * preferences, sets fonts and wires every button, and viewDidLoad and viewDidUnload bracket each
 * visit. Volume drags change audio at once through setMusicVolume and setSFXVolume, are stored
 * when the finger lifts, and are reported once on unload. Sign-in labels follow Facebook and
 * Google Plus state through listeners registered in viewDidLoad and removed in viewDidUnload.
 * Navigation buttons hide this view and push other controllers. Back or cancel first shows the
 * select-game screen with its wait overlay, then pops this controller from a posted runnable.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.SessionState;
import com.dordario.strings.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides being a screen controller, it is a sign-in listener for both services; those callbacks
 * only relabel the buttons and do not read the stored login flag.
 */
public class SettingsController extends ViewController implements GooglePlusManager.OnGooglePlusSignInStatusChangeListener, FacebookManager.OnFacebookSignInStatusChangeListener {

    /**
     * Passed as EXTRA_EMAIL, which takes an array of addresses, so the single address sits in a
     * one-element array.
     */
    private final String[] recipient = {
            "support@studio.example"
    };
    /**
     * Current slider positions, from 0 up to the seek bar maximum; each starts at 100 when nothing
     * has been saved.
     */
    private int musicVolume, sfxVolume;
    /**
     * Flipped on every vibration press, so it is true only after an odd number of presses; two
     * presses return the setting to where it started and no event is sent on unload.
     */
    private boolean shouldReportVibrationToggle;

    /**
     * Looked up once in the constructor and may be null; every use checks for that.
     */
    private SelectGameController selectGameController;
    /**
     * Held so the cancel listener can hand this same runnable to delayInflateing, which runs it
     * later on the UI thread.
     */
    private Runnable backButtonRunnable;

    private SeekBar musicSeekBar, sfxSeekBar;
    /**
     * Set by any progress change and cleared when reported in viewDidUnload, so one volume event
     * goes out per visit however many drags there were.
     */
    private boolean musicVolumeChanged, sfxVolumeChanged;

    private ImageButton vibrationToggleImageButton;

    private ImageView cameraCancelImageView;
    private ImageView backGroundImageView;
    private TextView infoTextView;

    /**
     * Kept as a field because the reset dialog calls reset on it after either answer.
     */
    private OnOneOffClickListener resetCaloriesImageButtonListener;
    /**
     * Constructor for SettingsController. Sets up the settings screen
     * and its listeners.
     *
     * @param inflatedView  the inflated view of the settings screen.
     * @param godController the main controller.
     */

    SettingsController(View inflatedView, GodController godController) {
        super(inflatedView, godController);
        // Read before the seek bars are looked up; the value becomes the bar's starting progress
        // below.
        musicVolume = SharedPreferencesHelper.getInt(
                "KEY_MUSIC_VOLUME", 100);
        sfxVolume = SharedPreferencesHelper.getInt("KEY_SFX_VOLUME", 100);
        shouldReportVibrationToggle = false;
        musicVolumeChanged = sfxVolumeChanged = false;
        ((TextView)view.findViewById(R.id.titleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.feedbackTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.howToPlayTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.tutorialTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.creditsTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.eulaTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.resetTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.musicTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.sfxTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.facebookTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.googlePlusTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
        // Kept as a field because setupLagOptimisationStatus switches its visibility.
        infoTextView = (TextView)view.findViewById(R.id.infoTextView);
        infoTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        musicSeekBar = (SeekBar)inflatedView.findViewById(R.id.musicSeekBar);
        sfxSeekBar = (SeekBar)inflatedView.findViewById(R.id.sfxSeekBar);
        // setProgress runs before the change listeners are attached, so loading the saved values
        // neither pushes volumes to audio nor marks them as changed.
        musicSeekBar.setProgress(musicVolume);
        sfxSeekBar.setProgress(sfxVolume);
        selectGameController = (SelectGameController) this.godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
        backButtonRunnable = new Runnable() {
            @Override
            public void run() {
                cancelButtonPressed();
            }
        };

        // Progress changes apply the music volume at once, while storing it in preferences and
        // game settings waits for onStopTrackingTouch, so a drag writes storage once.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferencesHelper.setInt("KEY_MUSIC_VOLUME", musicVolume);
                SettingsController.this.godController.getGameSettings().setMusicVolume(musicVolume);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Example: dragging to 75 sets main menu and game-over music to 75 and in-game
                // music to 37, since setMusicVolume halves the value with integer division.
                musicVolume = progress;
                setMusicVolume(musicVolume);
                musicVolumeChanged=true;

            }
        });

        // Same pattern for effects: applied live through setSFXVolume, stored only when tracking
        // stops.
        sfxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferencesHelper.setInt("KEY_SFX_VOLUME", sfxVolume);
                SettingsController.this.godController.getGameSettings().setSFXVolume(sfxVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                sfxVolume = progress;
                setSFXVolume(sfxVolume);
                sfxVolumeChanged=true;

            }
        });

        vibrationToggleImageButton=(ImageButton)inflatedView.findViewById(R.id.vibrationToggleImageButton);
        cameraCancelImageView = (ImageView)inflatedView.findViewById(R.id.cameraCancelImageView);
        backGroundImageView = (ImageView)inflatedView.findViewById(R.id.backGroundImageView);
        // Passes screen height before width.
        BitmapUtils.setBackGroundImage(backGroundImageView, R.drawable.img_background_main_menu_gray, godController.getPrimaryScreenHeight(), godController.getPrimaryScreenWidth());

        /*
         * Reset the calories burnt, after asking the user to confirm.
         */
        resetCaloriesImageButtonListener = new OnOneOffClickListener() {
    		
    		@Override
    		public void onOneClick(View v) {
    			resetButtonPressed();
    		}
    	};
        ((ImageButton)inflatedView.findViewById(R.id.resetCaloriesImageButton)).setOnClickListener(resetCaloriesImageButtonListener);
        // ButtonPressEffect adds the pressed look through a touch listener; click behaviour stays
        // with the click listener set just before.
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.resetCaloriesImageButton));
        /*
         * Handle Faceboo Login
         */
        ((ImageButton)inflatedView.findViewById(R.id.facebookImageButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				facebookButtonPressed();
			}
			
		});
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.facebookImageButton));
        /*
         * Handle Google Plus Login
         */
        ((ImageButton)inflatedView.findViewById(R.id.googlePlusImageButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				googlePlusButtonPressed();
			}
		});
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.googlePlusImageButton));
        // Cancel defers its work through delayInflateing instead of calling cancelButtonPressed
        // directly, so the select-game screen and its wait overlay are made visible first.
        OnOneOffClickListener cancelButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                delayInflateing(backButtonRunnable);
            }
        };
        ((ImageButton)inflatedView.findViewById(R.id.cancelImageButton)).setOnClickListener(cancelButtonListener);
        // This overload also receives the button's right padding.
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.cancelImageButton), ((ImageButton)inflatedView.findViewById(R.id.cancelImageButton)).getPaddingRight());

        /*
         * Send feedback. Opens an email menu so that the user
         * can send its feedback to the developer.
         */
        OnClickListener feedbackButtonClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                feedbackButtonPressed();
            }
        };
        ((ImageButton)inflatedView.findViewById(R.id.feedbackImageButton)).setOnClickListener(feedbackButtonClickListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.feedbackImageButton));
        /*
         * Goes to help page.
         */
        howToPlayClickListener = new OnOneOffClickListener() {

            @Override
            public void onOneClick(View v) {
                howToPlayButtonPressed();
            }
        };

        tutorialButtonClickListener = new OnOneOffClickListener() {

            @Override
            public void onOneClick(View v) {
                tutorialButtonPressed();
            }
        };

        // A plain OnClickListener, so the toggle answers every press, each press flipping the
        // setting.
        vibrationToggleImageButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                vibrationToggleButtonPressed();
            }
        });
        ButtonPressEffect.registerOnTouchListener(vibrationToggleImageButton);

        ((ImageButton)inflatedView.findViewById(R.id.howToPlayImageButton)).setOnClickListener(howToPlayClickListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.howToPlayImageButton));
        ((ImageButton)inflatedView.findViewById(R.id.tutorialImageButton)).setOnClickListener(tutorialButtonClickListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.tutorialImageButton));


        eulaClickListener = new OnOneOffClickListener() {

			@Override
			public void onOneClick(View v) {
				eulaButtonPressed();
			}
		};

        creditsClickListener = new OnOneOffClickListener() {

            @Override
            public void onOneClick(View v) {
                creditsButtonPressed();
            }
        };
        ((ImageButton)inflatedView.findViewById(R.id.eulaImageButton)).setOnClickListener(eulaClickListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.eulaImageButton));
        ((ImageButton)inflatedView.findViewById(R.id.creditsImageButton)).setOnClickListener(creditsClickListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.creditsImageButton));

        /*
         * Go to the Google Play Store to view other game titles available
         * from the developer.
         */
        OnClickListener moregamesButtonClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                moregameButtonPressed();
            }
        };

        ((ImageButton)inflatedView.findViewById(R.id.moregamesImageButton)).setOnClickListener(moregamesButtonClickListener);
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.moregamesImageButton));

        ((ImageButton)inflatedView.findViewById(R.id.lagOptimisationToggleImageButton)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lagOptimisationTogglePressed();
			}
		});
        ButtonPressEffect.registerOnTouchListener((ImageButton)inflatedView.findViewById(R.id.lagOptimisationToggleImageButton));
    }

    @Override
    public void viewDidLoad() {
        // Registered here and removed in viewDidUnload; the callbacks write to this view's labels,
        // so they must not outlive the screen.
        GooglePlusManager.registerGooglePlusSignInStatusChangeListener(this);
        FacebookManager.registerFacebookSignInStatusChangeListener(this);
        // Language codes compare case-insensitively; Spanish, French and German each shrink the
        // reset label to 10dip, and other languages keep the layout sizes.
        if(this.godController.getLanguage().compareToIgnoreCase("es") == 0) {
            ((TextView)view.findViewById(R.id.resetTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else if(this.godController.getLanguage().compareToIgnoreCase("fr") == 0) {
            ((TextView)view.findViewById(R.id.resetTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else if(this.godController.getLanguage().compareToIgnoreCase("de") == 0) {
            ((TextView)view.findViewById(R.id.resetTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }

        // German also shrinks the info text to 8dip and the title to 16dip.
        if(this.godController.getLanguage().compareToIgnoreCase("de") == 0) {
            ((TextView)view.findViewById(R.id.infoTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            ((TextView)view.findViewById(R.id.titleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // Spanish also shrinks the title to 16dip and both sign-in labels to 11dip.
        if(this.godController.getLanguage().compareToIgnoreCase("es") == 0) {
            ((TextView)view.findViewById(R.id.titleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ((TextView)view.findViewById(R.id.facebookTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            ((TextView)view.findViewById(R.id.googlePlusTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }

        // These reread the settings and login state on every load, so icons and labels match
        // changes made while the screen was away; setupVibrationStatus also saves the vibration
        // setting.
        setupVibrationStatus();
        setupLagOptimisationStatus();
        setupFacebookButton();
        setupGooglePlusButton();
    }

    @Override
    public void viewDidUnload() {
        // Each flag is cleared before reporting, so a later unload without new drags sends
        // nothing.
        if(musicVolumeChanged) {
            musicVolumeChanged = false;
            godController.getGameSettings().reportVolumeChangedMusic(musicVolume);
        }
        if(sfxVolumeChanged) {
            sfxVolumeChanged = false;
            godController.getGameSettings().reportVolumeChangedSFX(sfxVolume);
        }
        // Sends an event only when shouldReportVibrationToggle is set.
        reportVibrationToggleToFlurry();
        GooglePlusManager.unregisterGooglePlusSignInStatusChangeListener(this);
        FacebookManager.unregisterFacebookSignInStatusChangeListener(this);
        // Both listeners are removed before the base class unload runs.
        super.viewDidUnload();
    }

    /**
     * Order: flip the setting, report the new state, redraw the icon, then save.
     */
    private void lagOptimisationTogglePressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        godController.getGameSettings().setIsLagOptimised(!godController.getGameSettings().isLagOptimised());
        // Reported after the flip, so the event names the state just chosen.
        reportLagOptimisationSettingToFlurry();
        setupLagOptimisationStatus();
        godController.getGameSettings().saveLagOptimisationSettingsToMemory();
    }

    private void facebookButtonPressed() {
        // Facebook login state comes from the stored preference flag, while the Google Plus button
        // asks its manager instead.
        if(SharedPreferencesHelper.getBoolean("Is_facebook_logged_in", false)) {
            AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(this.godController.
                    getActivity());
            TextView myMsg = new TextView(godController.getActivity());
            myMsg.setText(R.string.alert_are_you_sure);
            myMsg.setBackgroundResource(R.drawable.gradient);
            myMsg.setPadding(10, 10, 10, 10);
            myMsg.setGravity(Gravity.CENTER);
            myMsg.setTextColor(
                    ApplicationHooks.getContext().getResources().getColor(R.color
                            .ftcw_green));
            myMsg.setTextSize(22);
            logoutDialogBuilder.setCustomTitle(myMsg);
            // Not cancelable, so the dialog closes only through Yes or Cancel.
            logoutDialogBuilder.setCancelable(false);
            logoutDialogBuilder.setMessage(
                    ApplicationHooks.getContext().getString(R.string.sure_facebook_logout));
            logoutDialogBuilder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout only starts here; the label changes later, when
                            // onFacebookSignInStatusChange delivers the new session state.
                            SettingsController.this.godController.getFacebookManager()
                                    .logout();
                        }
                    });
            logoutDialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // show creates and displays the dialog; the message view can be found only after that,
            // which is why centering comes afterwards.
            AlertDialog alert = logoutDialogBuilder.show();
            TextView messageText1 = (TextView) alert.findViewById(android.R.id.message);
            messageText1.setGravity(Gravity.CENTER);
            alert.show();
        }
        else {
            // Starts login; the label is updated later by the status callback.
            SettingsController.this.godController.getFacebookManager().login();
        }

    }

    /**
     * Mirrors the Facebook flow, but the login state comes from GooglePlusManager.isLoggedIn.
     */
    private void googlePlusButtonPressed() {
        if(this.godController.getGooglePlusManager().isLoggedIn()) {
            AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(this.godController.
                    getActivity());
            TextView myMsg = new TextView(godController.getActivity());
            myMsg.setText(R.string.alert_are_you_sure);
            myMsg.setBackgroundResource(R.drawable.gradient);
            myMsg.setPadding(10, 10, 10, 10);
            myMsg.setGravity(Gravity.CENTER);
            myMsg.setTextColor(
                    ApplicationHooks.getContext().getResources().getColor(R.color
                            .ftcw_green));
            myMsg.setTextSize(22);
            logoutDialogBuilder.setCustomTitle(myMsg);
            logoutDialogBuilder.setCancelable(false);
            logoutDialogBuilder.setMessage(
                    ApplicationHooks.getContext().getString(R.string.sure_google_logout));
            logoutDialogBuilder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts sign-out; the label changes through
                            // onGooglePlusSignInStatusChange.
                            SettingsController.this.godController.getGooglePlusManager()
                                    .signOutFromGplus();
                        }
                    });
            logoutDialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = logoutDialogBuilder.show();
            TextView messageText1 = (TextView) alert.findViewById(android.R.id.message);
            messageText1.setGravity(Gravity.CENTER);
            alert.show();
        }
        else {
            SettingsController.this.godController.getGooglePlusManager().signInWithGplus();
        }

    }

    /**
     * The state goes into the event name itself rather than into a parameter.
     */
    private void reportLagOptimisationSettingToFlurry() {
		if(godController.getGameSettings().isLagOptimised()) {
			FlurryAgentWrapper.logEvent("Lag Optimised - Settings Screen");
		} else {
			FlurryAgentWrapper.logEvent("Lag Unoptimised - Settings Screen");
		}
	}

	/**
	 * When lag optimisation is on, cameraCancelImageView is shown and the info text hidden; when
	 * it is off, the reverse.
	 */
	private void setupLagOptimisationStatus() {
		if(godController.getGameSettings().isLagOptimised()) {
			cameraCancelImageView.setVisibility(View.VISIBLE);
			infoTextView.setVisibility(View.INVISIBLE);
		} else {
			cameraCancelImageView.setVisibility(View.INVISIBLE);
			infoTextView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Used on load; relabels from the stored flag, defaulting to logged out when the key is
     * absent.
     */
    private void setupFacebookButton() {
        if (SharedPreferencesHelper.getBoolean("Is_facebook_logged_in", false)) {
            ((TextView) view.findViewById(R.id.facebookTextView)).
                    setText(R.string.facebook_log_out);
        }
        else {
            ((TextView) view.findViewById(R.id.facebookTextView)).
                    setText(R.string.facebook_log_in);
        }
    }

    /**
     * Uses the same log-in and log-out strings as the Facebook label.
     */
    private void setupGooglePlusButton() {
        if (this.godController.getGooglePlusManager().isLoggedIn()) {
            ((TextView) view.findViewById(R.id.googlePlusTextView)).
                    setText(R.string.facebook_log_out);
        }
        else {
            ((TextView) view.findViewById(R.id.googlePlusTextView)).
                    setText(R.string.facebook_log_in);
        }
    }

    /**
     * Only OPENED and CLOSED change the label; any other session state leaves the text as it was.
     */
    private void setupFacebookButton(SessionState sessionState) {
        switch (sessionState) {
            case OPENED:
                ((TextView) view.findViewById(R.id.facebookTextView)).
                        setText(R.string.facebook_log_out);
                break;
            case CLOSED:
                ((TextView) view.findViewById(R.id.facebookTextView)).
                        setText(R.string.facebook_log_in);
                break;
        }
    }

    /**
     * True shows the log-out text and false shows the log-in text.
     */
    private void setupGooglePlusButton(boolean isLoginSuccessful) {
        if (isLoginSuccessful) {
            ((TextView) view.findViewById(R.id.googlePlusTextView)).
                    setText(R.string.facebook_log_out);
        }
        else {
            ((TextView) view.findViewById(R.id.googlePlusTextView)).
                    setText(R.string.facebook_log_in);
        }
    }

    /**
     * Order: sound, flip the setting, flip the report flag, redraw and save, then vibrate.
     */
    private void vibrationToggleButtonPressed() {

        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        godController.getGameSettings().setVibrateDevice(!godController.getGameSettings().isVibrateDevice());
        shouldReportVibrationToggle=!shouldReportVibrationToggle;
        setupVibrationStatus();

        // A 500 ms buzz only when vibration was just turned on, as a sample; turning it off is
        // silent.
        if(godController.getGameSettings().isVibrateDevice()) {
            Vibrator vibrator = (Vibrator) godController.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
    }

    /**
     * Called from viewDidUnload; the State parameter is read at that moment, so it carries the
     * final setting rather than each press.
     */
    private void reportVibrationToggleToFlurry() {
        if(shouldReportVibrationToggle) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("State", getState());
            articleParams.put("Screen", "Settings");

            FlurryAgentWrapper.logEventWithParameters("Vibration Toggle", articleParams);
        }
    }

    /**
     * Returns "On" or "Off" from the current vibration setting.
     */
    private String getState() {
        return godController.getGameSettings().isVibrateDevice()?"On":"Off";

    }

    /**
     * The cancel overlay shows when vibration is off; the setting is saved on every call,
     * including the one from viewDidLoad.
     */
    private void setupVibrationStatus() {
        if (godController.getGameSettings().isVibrateDevice()) {
            ((ImageView) view.findViewById(R.id.vibrationCancelImageView)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) view.findViewById(R.id.vibrationCancelImageView)).setVisibility(View.VISIBLE);
        }
        godController.getGameSettings().saveVibrateDeviceSettingsToMemory();
    }

    /**
     * Shared by reset, feedback, EULA, credits and tutorial; the button name travels as the single
     * parameter.
     */
    private void reportBtnPressToFlurry(String whichButton) {
        Map<String,String> articleParams = new HashMap<String, String>();
        articleParams.put("Which Button", whichButton);
        FlurryAgentWrapper.logEventWithParameters("Btn Press - Settings", articleParams);
    }

    /**
     * Only builds the confirmation dialog; calories are cleared solely by its Yes button.
     */
    private void resetButtonPressed() {
        AlertDialog.Builder resetDialogBuilder = new AlertDialog.Builder(godController.getActivity());
        TextView myMsg = new TextView(godController.getActivity());
        myMsg.setText(R.string.alert_reset_calories);
        myMsg.setBackgroundResource(R.drawable.gradient);
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(
                ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        myMsg.setTextSize(22);
        resetDialogBuilder.setCustomTitle(myMsg);
        resetDialogBuilder.setCancelable(false);
        resetDialogBuilder.setMessage(R.string.alert_are_you_sure_you_want_to_continue);
        resetDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetCalories();
                        // Both answers reset the one-off listener, so the reset button responds
                        // again whichever is chosen.
                        resetCaloriesImageButtonListener.reset();
                    }
                });
        resetDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetCaloriesImageButtonListener.reset();
            }
        });
        AlertDialog alert = resetDialogBuilder.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    private void resetCalories() {
        // The total is reported before it is cleared, since resetAllCaloriesBurnt comes next; the
        // cast drops the fraction, so 152.7 is reported as 152.
        MixPanelWrapper.reportResetCaloriesToMixpanelAtValue((int)CaloriesManager.grandTotalCaloriesBurnt());
        CaloriesManager.resetAllCaloriesBurnt();
        // The saved last-time value is also set to 0.
        SharedPreferencesHelper.setFloat("KEY_SAVED_STATE_CALORIES_LASTTIME", 0.0f);
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        reportBtnPressToFlurry("Reset Calories");
        // Lets the select-game screen reset its labels when that controller exists.
        if (selectGameController != null) {
            selectGameController.resetLabels();
        }
    }

    /**
     * Builds a send intent and then wraps it; getChooserForFeedback reads the emailIntent field,
     * so the extras must be set before that call.
     */
    private void feedbackButtonPressed() {

        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        reportBtnPressToFlurry("Feedback");
        // Leading blank lines leave room for the user's own text above the marked block of time,
        // device model, manufacturer, brand, Android release, API level, app name and version.
        messageBody = "\n\n\n\n----- DO NOT DELETE -----" +
                "\nTime: " + godController.getCurrentDateAndTime() +
                "\nModel No.: "
                + android.os.Build.MODEL
                + "\nManufacturer: "
                + android.os.Build.MANUFACTURER
                + "\nBrand: "
                + android.os.Build.BRAND
                + "\nAndroid version: "
                + android.os.Build.VERSION.RELEASE
                + "\nAndroid api level: "
                + android.os.Build.VERSION.SDK_INT
                + "\nApp name: "
                + godController.getApplicationName()
                + "\nApp version: "
                +godController.getVersionNameOfApplication()
                + "\n----------------------------\n\n";
        emailIntent = new Intent();
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                ApplicationHooks.getContext().getString(
                        R.string.ref_mt));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
        // The field now holds the chooser, which carries its own NEW_TASK flag.
        emailIntent = getChooserForFeedback();
        ApplicationHooks.getContext().startActivity(emailIntent);
    }

    /**
     * Opens the store's developer page through ACTION_VIEW; when no app can handle it, startIntent
     * returns false and a short toast explains.
     */
    private void moregameButtonPressed() {

        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        moregameIntent = new Intent(Intent.ACTION_VIEW);
        moregameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        moregameIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
        if (!startIntent(moregameIntent)) {
            Toast.makeText(
                    ApplicationHooks.getContext(),
                    "Could not open Android market, please install the market app.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In-game music gets half the slider value, menu and game-over music the full value; 80 gives
     * 80, 40 and 80.
     */
    private void setMusicVolume(int value) {
        godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_MAIN_MENU, value);
        godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_INGAME, value/2);
        godController.getGameMenuAudio().setVolume(GameAudios.MUSIC_GAME_OVER, value);
    }

    /**
     * The effects value goes to every gameplay sound and to the two menu sounds OK and BACK.
     */
    private void setSFXVolume(int value) {
        godController.getGamePlayAudio().setVolumeOfAllSound(value);
        godController.getGameMenuAudio().setVolume(GameAudios.SOUND_OK, value);
        godController.getGameMenuAudio().setVolume(GameAudios.SOUND_BACK, value);
    }

    /**
     * Public so other controllers can bring this screen back; it also shows the secondary
     * select-game layout when present.
     */
    public void setVisible() {
        view.setVisibility(View.VISIBLE);
        SelectGameSecondaryController selectGameSecondaryController =
                (SelectGameSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
        if(selectGameSecondaryController!=null) {
            selectGameSecondaryController.setVisibility();
        }
    }

    /**
     * Returns true only when startActivity finishes without ActivityNotFoundException, the one
     * exception caught here.
     */
    private boolean startIntent(Intent intent1) {
        boolean result = false;
        try {
            ApplicationHooks.getContext().startActivity(intent1);
            result = true;
        } catch (ActivityNotFoundException e) {
            ;
        }
        return result;
    }
    
    /**
     * Hides this view instead of popping it; the EULA controller is pushed on top.
     */
    private void eulaButtonPressed() {
    	godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
    	reportBtnPressToFlurry("EULA");
    	view.setVisibility(View.INVISIBLE);
        EULAController eulaController=new EULAController(ViewManager.inflateView(
                R.layout.eula_primary_screen),
                this.godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_EULA, eulaController);
    }

    /**
     * Same pattern as EULA: hide this view, push credits on top.
     */
    private void creditsButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        reportBtnPressToFlurry("Credits");
        view.setVisibility(View.INVISIBLE);
        CreditsController creditsController=new CreditsController(ViewManager.inflateView(
                R.layout.credits_primary_screen),
                this.godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CREDIT, creditsController);
    }

    /**
     * Public fields, assigned in the constructor.
     */
    public OnOneOffClickListener howToPlayClickListener, tutorialButtonClickListener, eulaClickListener, creditsClickListener;
    /**
     * Hides the secondary select-game layout, then pushes the secondary help screen before the
     * primary one.
     */
    private void howToPlayButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        Map<String, String> articleParams=new HashMap<String, String>();
        articleParams.put("Screen", "Settings");
        // Logged with a Screen parameter instead of through reportBtnPressToFlurry.
        FlurryAgentWrapper.logEventWithParameters("Help Used", articleParams);
        view.setVisibility(View.INVISIBLE);
        SelectGameSecondaryController selectGameSecondaryController =
                (SelectGameSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
        if(selectGameSecondaryController!=null) {
            selectGameSecondaryController.setInvisibility();
        }
        HelpSecondaryController helpSecondaryController = new HelpSecondaryController(ViewManager.inflateView(R.layout.help_secondary_screen),
                godController);
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_HELP, helpSecondaryController);
        HelpController helpController = new HelpController(ViewManager.inflateView(R.layout.help_primary_screen),
                godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_HELP, helpController);
    }

    private void tutorialButtonPressed() {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
        reportBtnPressToFlurry("Tutorial");
        view.setVisibility(View.INVISIBLE);
        loadTutorialSelectViewController();
    }
    /**
     * Kept so loadMiraCastScreen can hide it when the casting screen is pushed on top.
     */
    private TutorialSelectController tutorialSelectController;
    private void loadMiraCastScreen() {
        if(tutorialSelectController!=null) {
            tutorialSelectController.setInvisibility();
        }
        MiracastViewController miracastViewController=new MiracastViewController(ViewManager.inflateView(
                R.layout.miracast_primary_screen),
                this.godController, false, false);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_MIRACAST, miracastViewController);
    }

    /**
     * With no second display connected, the casting screen is pushed right after tutorial select
     * and covers it; with one connected, tutorial select stays on top.
     */
    private void loadTutorialSelectViewController() {
        tutorialSelectController = new TutorialSelectController(ViewManager
                .inflateView(R.layout.tutorial_select_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_TUTORIAL_SELECT, tutorialSelectController);
        if(!godController.getIsSecondDisplayConnected()) {
            loadMiraCastScreen();
        }
    }

    /**
     * mEmailIntent holds the chooser, emailIntent the inner send intent, messageBody its text and
     * moregameIntent the store intent.
     */
    private Intent mEmailIntent;
    private Intent emailIntent;
    private String messageBody;
    Intent moregameIntent;

    /**
     * Wraps the current emailIntent field in a chooser. The action and type are set on the wrapped
     * intent, and the NEW_TASK flag on the returned chooser intent.
     */
    private Intent getChooserForFeedback() {
        mEmailIntent = new Intent();
        // The message/rfc822 type narrows the chooser to apps that handle email messages; the
        // string is the chooser title.
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        mEmailIntent = Intent.createChooser(emailIntent, "Send your email in:");
        // The chooser is started through ApplicationHooks.getContext(); Android requires NEW_TASK
        // when starting an activity from a context that is not an Activity.
        mEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mEmailIntent;
    }
    
    /**
     * Runs from delayInflateing's posted runnable; it shows select-game, removes the wait overlay
     * shown there and resets that screen's settings click listener.
     */
    private void cancelButtonPressed() {
    	
    	if (selectGameController != null) {
            selectGameController.setVisible();
            selectGameController.setWaitScreenVisibility(View.GONE);
            selectGameController.settingClickListener.reset();
        }
        final GameScreenSecondaryController gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
        // GL work must run on the GL thread; it is skipped when the secondary game controller is
        // missing or the GL surface has not started drawing.
        if(gameScreenSecondaryController!=null&& godController.didGLSurfaceViewStartDrawing) {
            gameScreenSecondaryController.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                	gameScreenSecondaryController.getGameInterface().
                	startMenuAnimation(0);
                }
            });
        }
        // Popped last, after the screen behind has been restored.
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SETTINGS);
    }

    /**
     * Plays the back sound, shows select-game with its wait overlay and hides this view, then
     * posts the runnable with a 1 ms delay so pending visibility changes are handled first; with
     * no select-game controller this view stays visible until the runnable runs.
     */
    private void delayInflateing(final Runnable runnable) {
        godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
        if (selectGameController != null) {
            selectGameController.setVisible();
            selectGameController.setWaitScreenVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        }
        view.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The view's handler already runs on the UI thread, so runOnUiThread runs the
                // runnable there directly.
                godController.getActivity().runOnUiThread(runnable);
            }
        }, 1);
    }

    @Override
    public void onBackButtonPressed() {
        // Forwards only while the cancel button is enabled; performClick goes through the same
        // one-off listener as a tap, with its sound and delay.
        if(((ImageButton)view.findViewById(R.id.cancelImageButton)).isEnabled()) {
            ((ImageButton) view.findViewById(R.id.cancelImageButton)).performClick();
        }
    }

    /**
     * Nothing on this screen depends on the second display.
     */
    @Override
    public void onSecondDisplayConnected() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Status callbacks only relabel the sign-in buttons.
     */
    @Override
    public void onGooglePlusSignInStatusChange(boolean isLoginSuccessful) {
        setupGooglePlusButton(isLoginSuccessful);
    }

    @Override
    public void onFacebookSignInStatusChange(SessionState sessionState) {
        setupFacebookButton(sessionState);
    }
}
