/*
 * Runs the first-time device-setup screen, which has three panels: relativeLayout0,
 * relativeLayout1 and relativeLayout2. The constructor wires every button and the device list, and
 * the button handlers move between panels with grow or shrink animations, hiding the outgoing
 * panel when the animation ends. Tapping a device pushes that device's help screen onto the
 * primary screen through godController and disables the list until enableDeviceListView is called.
 * The two flags decide whether the welcome step is skipped and where back leads. When a second
 * display connects, onSecondDisplayConnected clears the help screens and this controller, and in
 * setup mode first pushes the agreement screens.
 */
package com.dordario.motiontennis;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

public class FirstTimeController extends ViewController {

    /**
     * Device names are read from string resources once, at construction; their order in
     * getSupportingDeviceList fixes the list positions that the item click handler switches on.
     */
    private final String dongle = ApplicationHooks.getContext().getString(R.string.miracast_dongle);
    private final String lgTV = ApplicationHooks.getContext().getString(R.string.lg_smart_tv);
    private final String sonyTV = ApplicationHooks.getContext().getString(R.string.sony_smart_tv);
    private final String chromeCast = ApplicationHooks.getContext().getString(R.string.chromecast_beta);
    private final String desktop = ApplicationHooks.getContext().getString(R.string.desktop_laptop);
    private final String appleTV = ApplicationHooks.getContext().getString(R.string.apple_tv);
    private final String samsungTV = ApplicationHooks.getContext().getString(R.string.samsung_tv);
    /**
     * Preference key recording that a device has ever been picked, so the analytics event in the
     * item click handler is sent only once.
     */
    private final String IS_DEVICE_SELECTED = "Is device selected previously";
    /**
     * When true, the constructor posts a click on the next button so relativeLayout1 appears
     * without user input; together with isForSetUp being false it also makes transitions instant
     * and makes back leave this controller.
     */
    private boolean shouldAutoPressPLayButtoninFirstTimeScreen;

    /**
     * Chooses the welcome text, whether back on relativeLayout0 is ignored, and whether agreement
     * screens are pushed once a second display connects.
     */
    private boolean isForSetUp;

    RelativeLayout relativeLayout0;
    RelativeLayout relativeLayout1;
    RelativeLayout relativeLayout2;
    ImageButton wetcomeNextImageButton;
    ImageButton selectDeviceBackImageButton;
    ImageButton infoImageButton;
    ImageButton miracastBackImageButton;
    ListView deviceListView;

    /**
     * Each panel transition calls reset on the listener of the button that leads back from the
     * panel being shown, so that button can fire again after earlier use.
     */
    OnOneOffClickListener welcomeButtonListener;
    OnOneOffClickListener infoButtonListener;
    OnOneOffClickListener miracastBackButtonListener;
    OnOneOffClickListener selectDeviceBackButtonListener;

    FirstTimeController(View view, GodController godController, boolean isForSetUp, boolean shouldAutoPressPLayButtoninFirstTimeScreen) {
        super(view, godController);

        this.isForSetUp = isForSetUp;
        this.shouldAutoPressPLayButtoninFirstTimeScreen = shouldAutoPressPLayButtoninFirstTimeScreen;

        TextView welcomeTextView = (TextView) view.findViewById(R.id.welcomeTextView);

        // Setup mode shows the welcome text at 50dip; otherwise the no-second-display message is
        // shown at the smaller size of 30dip.
        if (isForSetUp) {
            welcomeTextView.setText(R.string.agreement_welcome_motionTennis);
            welcomeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        } else {
            welcomeTextView.setText(R.string.miracast_no_second_display);
            welcomeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        }

        relativeLayout0 = (RelativeLayout) view.findViewById(R.id.relativeLayout0);
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);

        wetcomeNextImageButton = (ImageButton) view.findViewById(R.id.wetcomeNextImageButton);
        selectDeviceBackImageButton = (ImageButton) view.findViewById(R.id.selectDeviceBackImageButton);
        infoImageButton = (ImageButton) view.findViewById(R.id.infoImageButton);
        miracastBackImageButton = (ImageButton) view.findViewById(R.id.miracastBackImageButton);

        deviceListView = (ListView) view.findViewById(R.id.deviceListView);
        // The adapter and the click handler both call getSupportingDeviceList, so a click position
        // indexes the same array the row was drawn from.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ApplicationHooks.getContext(), android.R.layout.simple_list_item_1, getSupportingDeviceList());
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The flag is stored through SharedPreferencesHelper, so only the first selection
                // reports its device name. For example, a first tap on row 2 sends the sonyTV
                // string and sets the flag, and every later tap skips this block.
                if(!SharedPreferencesHelper.getBoolean(IS_DEVICE_SELECTED, false)) {
                    SharedPreferencesHelper.setBoolean(IS_DEVICE_SELECTED, true);
                    MixPanelWrapper.sendDeviceSelectedEventToMixPanel(getSupportingDeviceList()[position]);
                }

                // Positions follow the array order: chromeCast, dongle, sonyTV, lgTV, samsungTV,
                // desktop, appleTV. Only desktop (5) and apple TV (6) check the API level and fall
                // back to the not-supported screen; no other position has a branch.
                if (position == 0) {
                    chromeCastItemClickedOnListView();
                } else if (position == 1) {
                    dongleItemClickedOnListView();

                } else if (position == 2) {
                    sonyTvItemClickedOnListView();

                } else if (position == 3) {
                    lgTvItemClickedOnListView();
                } else if (position == 4) {
                    samsungTvItemClickedOnListView();
                } else if (position == 5) {
                    if (isMirrorAppCompatible()) {
                        desktopItemClickedOnListView();
                    } else {
                        showMirrorAppNotSupportedScreen();
                    }
                } else if (position == 6) {
                    if (isMirrorAppCompatible()) {
                        appleTvItemClickedOnListView();
                    } else {
                        showMirrorAppNotSupportedScreen();
                    }
                }
            }
        });

        welcomeButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View view) {
                buttonClickedOnWelcomeScreen();
            }
        };

        infoButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View view) {
                infoImageButtonPressed();
            }
        };

        miracastBackButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                backButtonClickedOnMiracastScreen();
            }
        };

        selectDeviceBackButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                backButtonClickedOnSelectDeviceScreen();
            }
        };

        // Each button gets its click listener plus a touch effect that swaps between the normal
        // and clicked drawables; the info button gets no touch effect.
        wetcomeNextImageButton.setOnClickListener(welcomeButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(wetcomeNextImageButton, R.drawable.img_setup_button, R.drawable.img_setup_button_clicked);

        selectDeviceBackImageButton.setOnClickListener(selectDeviceBackButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(selectDeviceBackImageButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);

        infoImageButton.setOnClickListener(infoButtonListener);

        miracastBackImageButton.setOnClickListener(miracastBackButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(miracastBackImageButton, R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);


        // Posting defers the click to the view's message queue until after the constructor
        // returns. performClick goes through welcomeButtonListener, so the automatic path uses the
        // same transition as a real tap.
        wetcomeNextImageButton.post(new Runnable() {
            @Override
            public void run() {
                if(shouldAutoPressPLayButtoninFirstTimeScreen) {
                    wetcomeNextImageButton.performClick();
                }
            }
        });

    }

    /**
     * True on API level 21 (Lollipop) or higher, the minimum the desktop and Apple TV paths
     * accept.
     */
    private boolean isMirrorAppCompatible(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return true;
        else
            return false;
    }

    /**
     * Moves from relativeLayout0 to relativeLayout1.
     */
    private void buttonClickedOnWelcomeScreen() {

        // In automatic mode the swap is instant. Otherwise relativeLayout1 grows in over
        // relativeLayout0, and relativeLayout0 is hidden only when the animation ends, so both
        // panels are visible during the animation.
        if(shouldAutoPressPLayButtoninFirstTimeScreen && !isForSetUp){
            relativeLayout1.setVisibility(View.VISIBLE);
            selectDeviceBackButtonListener.reset();
            relativeLayout0.setVisibility(View.GONE);
        } else {
            relativeLayout1.setVisibility(View.VISIBLE);
            selectDeviceBackButtonListener.reset();
            Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

            growFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    relativeLayout0.setVisibility(View.GONE);
                }
            });

            relativeLayout1.startAnimation(growFadeIn);
        }
    }

    /**
     * Back from relativeLayout1. In automatic mode the welcome panel was never shown, so this
     * controller pops itself and forwards back to the miracast controller if godController still
     * holds one. Otherwise relativeLayout0 is revealed first and relativeLayout1 shrinks away on
     * top of it, being hidden at animation end.
     */
    private void backButtonClickedOnSelectDeviceScreen() {
        if(shouldAutoPressPLayButtoninFirstTimeScreen && !isForSetUp){
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_FIRST_TIME);
            MiracastViewController miracastController = (MiracastViewController) godController.getPrimaryLayout(ViewControllers.VC_MIRACAST);
            if (miracastController != null) {
                miracastController.onBackButtonPressed();
            }
        }else {

            relativeLayout0.setVisibility(View.VISIBLE);
            welcomeButtonListener.reset();
            Animation shrinkFadeOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);

            shrinkFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    relativeLayout1.setVisibility(View.GONE);
                }
            });

            relativeLayout1.startAnimation(shrinkFadeOut);
        }
    }

    /**
     * Opens relativeLayout2 from relativeLayout0 with the same grow-then-hide sequence as
     * buttonClickedOnWelcomeScreen.
     */
    private void infoImageButtonPressed(){
        miracastBackButtonListener.reset();
        relativeLayout2.setVisibility(View.VISIBLE);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout0.setVisibility(View.GONE);
            }
        });

        relativeLayout2.startAnimation(growFadeIn);
    }

    /**
     * Reverse of infoImageButtonPressed: relativeLayout0 is made visible before relativeLayout2
     * shrinks out, so there is no blank frame between them.
     */
    private void backButtonClickedOnMiracastScreen(){
        relativeLayout0.setVisibility(View.VISIBLE);
        infoButtonListener.reset();
        Animation shrinkFadeOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);

        shrinkFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout2.setVisibility(View.GONE);
            }
        });

        relativeLayout2.startAnimation(shrinkFadeOut);
    }

    /**
     * Device handlers share one pattern. Disabling the list first keeps a second tap from pushing
     * another help screen; the list stays disabled until enableDeviceListView runs. The help
     * screen is inflated, pushed under its own key and grown in.
     */
    private void chromeCastItemClickedOnListView() {
        deviceListView.setEnabled(false);

        ChromecastHelpScreen chromecastHelpScreen = new ChromecastHelpScreen(ViewManager.inflateView(R.layout.chromecast_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CHROME_CAST_SCREEN, chromecastHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides this controller's root view once the help screen's grow animation has
                // finished.
                view.setVisibility(View.GONE);
            }
        });
        chromecastHelpScreen.getView().startAnimation(growFadeIn);
    }

    /**
     * Same pattern as chromeCastItemClickedOnListView, pushing the dongle help screen under
     * VC_DONGLE_SCREEN.
     */
    private void dongleItemClickedOnListView() {
        deviceListView.setEnabled(false);

        DongleHelpScreen dongleHelpScreen = new DongleHelpScreen(ViewManager.inflateView(R.layout.dongle_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_DONGLE_SCREEN, dongleHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        dongleHelpScreen.getView().startAnimation(growFadeIn);
    }

    /**
     * Builds a new array on each call; its order is the position mapping used by the click
     * handler, so reordering it changes which help screen each row opens.
     */
    private String[] getSupportingDeviceList(){
        String[] deviceList = {
                chromeCast, dongle, sonyTV, lgTV, samsungTV,desktop, appleTV
        };

        return deviceList;
    }

    /**
     * Same pattern as chromeCastItemClickedOnListView, using the LG layout and VC_LG_SCREEN.
     */
    private void lgTvItemClickedOnListView() {
        deviceListView.setEnabled(false);

        LgTvHelpScreen lgTvHelpScreen = new LgTvHelpScreen(ViewManager.inflateView(R.layout.lg_tv_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_LG_SCREEN, lgTvHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        lgTvHelpScreen.getView().startAnimation(growFadeIn);
    }

    /**
     * Same pattern as chromeCastItemClickedOnListView, using the Samsung layout and
     * VC_SAMSUNG_SCREEN.
     */
    private void samsungTvItemClickedOnListView() {
        deviceListView.setEnabled(false);

        SamsungTvHelpScreen samsungTvHelpScreen = new SamsungTvHelpScreen(ViewManager.inflateView(R.layout.samsung_tv_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SAMSUNG_SCREEN, samsungTvHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        samsungTvHelpScreen.getView().startAnimation(growFadeIn);
    }
    /**
     * Reached only for position 5 on API 21 or higher; same pattern, using VC_DESKTOP_SCREEN.
     */
    private void desktopItemClickedOnListView() {
        deviceListView.setEnabled(false);

        DesktopHelpScreen desktopHelpScreen = new DesktopHelpScreen(ViewManager.inflateView(R.layout.desktop_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_DESKTOP_SCREEN, desktopHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        desktopHelpScreen.getView().startAnimation(growFadeIn);
    }
    /**
     * Reached only for position 6 on API 21 or higher; same pattern, using VC_APPLE_TV_SCREEN.
     */
    private void appleTvItemClickedOnListView() {
        deviceListView.setEnabled(false);

        AppleTvHelpScreen appleTvHelpScreen = new AppleTvHelpScreen(ViewManager.inflateView(R.layout.appletv_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_APPLE_TV_SCREEN, appleTvHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        appleTvHelpScreen.getView().startAnimation(growFadeIn);
    }
    /**
     * Shown for positions 5 and 6 below API 21; it also disables the list, so enableDeviceListView
     * is needed after leaving it too.
     */
    private void showMirrorAppNotSupportedScreen() {
        deviceListView.setEnabled(false);

        MirrorNotSupportedScreen mirrorNotSupportedScreen = new MirrorNotSupportedScreen(ViewManager.inflateView(R.layout.mirror_not_supported_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_MIRROR_NOT_SUPPORTED_SCREEN, mirrorNotSupportedScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        mirrorNotSupportedScreen.getView().startAnimation(growFadeIn);
    }
    /**
     * Same pattern as chromeCastItemClickedOnListView, using the Sony layout and VC_SONY_SCREEN.
     */
    private void sonyTvItemClickedOnListView() {
        deviceListView.setEnabled(false);

        SonyTvHelpScreen sonyTvHelpScreen = new SonyTvHelpScreen(ViewManager.inflateView(R.layout.sony_tv_help_primary_screen), godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SONY_SCREEN, sonyTvHelpScreen);
        Animation growFadeIn = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);

        growFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        sonyTvHelpScreen.getView().startAnimation(growFadeIn);
    }

    /**
     * This controller re-enables the list only here; each device handler disables it.
     */
    public void enableDeviceListView() {
        deviceListView.setEnabled(true);
    }

    @Override
    public void viewDidLoad() {
        // A case-insensitive match on "es" shrinks the select-device heading to 25dip.
        if (godController.getLanguage().compareToIgnoreCase("es") == 0) {
            TextView textView = (TextView) view.findViewById(R.id.selectYourDeviceTextView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

        }
    }

    /**
     * Panels are checked from relativeLayout2 down to relativeLayout0 because several can be
     * visible during an animation, and the most recently revealed panel must take the back press.
     * Back is routed through performClick only when the button is enabled, so it follows the same
     * listener path as a tap.
     */
    @Override
    public void onBackButtonPressed() {
        if (relativeLayout2.getVisibility() == View.VISIBLE) {
            if(miracastBackImageButton.isEnabled()) {
                miracastBackImageButton.performClick();
            }
        } else if (relativeLayout1.getVisibility() == View.VISIBLE) {
            // Automatic mode has no welcome panel to return to, so back leaves this controller the
            // same way backButtonClickedOnSelectDeviceScreen does.
            if(shouldAutoPressPLayButtoninFirstTimeScreen && !isForSetUp) {
                godController.popLayoutFromPrimaryScreen(ViewControllers.VC_FIRST_TIME);
                MiracastViewController miracastController = (MiracastViewController) godController.getPrimaryLayout(ViewControllers.VC_MIRACAST);
                if (miracastController != null) {
                    miracastController.onBackButtonPressed();
                }
            } else {
                if(selectDeviceBackImageButton.isEnabled()) {
                    selectDeviceBackImageButton.performClick();
                }
            }
        } else if(relativeLayout0.getVisibility() == View.VISIBLE){
            // During setup, back on the welcome panel is deliberately ignored, so the user cannot
            // leave setup this way.
            if(isForSetUp) {
                //Do nothing
            } else {
                godController.popLayoutFromPrimaryScreen(ViewControllers.VC_FIRST_TIME);
                MiracastViewController miracastController = (MiracastViewController) godController.getPrimaryLayout(ViewControllers.VC_MIRACAST);
                if (miracastController != null) {
                    miracastController.onBackButtonPressed();
                }
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSecondDisplayConnected() {
        // Acts only when godController reports the display connected, so a callback with no
        // display does nothing.
        if (godController.getIsSecondDisplayConnected()) {
            // In setup mode, menu music is restarted and both agreement controllers are pushed
            // before the pops below.
            if(isForSetUp) {
                godController.getGameMenuAudio().stopAllSound();
                godController.getGameMenuAudio().playSound(GameAudios.MUSIC_MAIN_MENU);

                AgreementSecondaryController agreementSecondaryController = new AgreementSecondaryController(ViewManager.inflateView(R.layout.agreement_secondary_screen), godController);
                godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_AGREEMENT, agreementSecondaryController);

                AgreementController agreementController = new AgreementController(ViewManager.inflateView(R.layout.agreement_primary_screen), godController);
                godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_AGREEMENT, agreementController);
            }

            // Every help-screen key is popped whether or not it was pushed, so any open device
            // screen is cleared; this controller's own key is popped last.
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_DONGLE_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_LG_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SONY_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SAMSUNG_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_CHROME_CAST_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_APPLE_TV_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_DESKTOP_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_MIRROR_NOT_SUPPORTED_SCREEN);
            godController.popLayoutFromPrimaryScreen(ViewControllers.VC_FIRST_TIME);
        }
    }
}
