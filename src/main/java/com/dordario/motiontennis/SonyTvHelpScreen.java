/*
 * Drives a two-panel Miracast help flow for a Sony smart TV inside a view supplied by the caller.
 * The constructor looks up the panels and arrow buttons and binds each button to a one-off click
 * listener plus pressed and unpressed images. The forward and back arrows swap the step-1 panel
 * (relativeLayout0) and the step-3 panel (relativeLayout2) with grow and shrink animations, hiding
 * the outgoing panel only when its animation ends. The step-3 forward arrow loads either a
 * MiracastImageController or a MiracastSetupHelpScreen into miracastHelpScreenRelativeLayout,
 * chosen by godController.isNexusDevice(). Leaving from step 1 re-shows the first-time controller
 * and pops this screen from the primary screen.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SonyTvHelpScreen extends ViewController {

    /**
     * Holds whichever Miracast sub-screen the step-3 forward arrow creates; its children are
     * cleared before each load.
     */
    RelativeLayout miracastHelpScreenRelativeLayout;
    RelativeLayout relativeLayout0, relativeLayout2;
    ImageButton step1NextButton, step1BackButton, step3NextButton, step3BackButton;
    /**
     * Recreated on every step-3 forward press and null until the first one, which
     * onBackButtonPressed checks before touching them.
     */
    MiracastImageController miracastImageController;
    MiracastSetupHelpScreen miracastSetupHelpScreen;
    /**
     * Kept as fields so each panel swap can call reset() on the other panel's listeners.
     */
    OnOneOffClickListener step1NextButtonListener, step1BackButtonListener,
            step3NextButtonListener, step3BackButtonListener;


    @Override
    public void viewDidLoad() {

    }

    /**
     * The listeners are created and stored before being attached, so the step handlers can reach
     * them later for reset().
     */
    SonyTvHelpScreen(View view, GodController godController) {
        super(view, godController);

        miracastHelpScreenRelativeLayout = (RelativeLayout) view.findViewById(R.id.miracastHelpScreenRelativeLayout);
        relativeLayout0 = (RelativeLayout) view.findViewById(R.id.relativeLayout0);
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);

        step1NextButton = (ImageButton) view.findViewById(R.id.step1NextButton);
        step1BackButton = (ImageButton) view.findViewById(R.id.step1BackButton);
        step3NextButton = (ImageButton) view.findViewById(R.id.step3NextButton);
        step3BackButton = (ImageButton) view.findViewById(R.id.step3BackButton);

        step1NextButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                step1NextButtonPressed();
            }
        };

        step1BackButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                step1BackButtonPressed();
            }
        };

        step3NextButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                step3NextButtonPressed();
            }
        };

        step3BackButtonListener = new OnOneOffClickListener() {
            @Override
            public void onOneClick(View v) {
                step3BackButtonPressed();
            }
        };

        step1NextButton.setOnClickListener(step1NextButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(step1NextButton,
            R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);
        
        step1BackButton.setOnClickListener(step1BackButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(step1BackButton,
            R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);

        step3NextButton.setOnClickListener(step3NextButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(step3NextButton,
            R.drawable.img_sys_go_right, R.drawable.img_sys_go_right_clicked);

        step3BackButton.setOnClickListener(step3BackButtonListener);
        ButtonPressEffect.registerOnTouchListenerWithImages(step3BackButton,
            R.drawable.img_sys_go_left, R.drawable.img_sys_go_left_clicked);
    }

    /**
     * Moves from step 1 to step 3: relativeLayout2 is shown at once and relativeLayout0 is hidden
     * only in onAnimationEnd, so both panels are visible during the grow-in.
     */
    private void step1NextButtonPressed() {
        step3BackButtonListener.reset();
        step3NextButtonListener.reset();
        relativeLayout2.setVisibility(View.VISIBLE);
        Animation translation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
        translation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                relativeLayout0.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        relativeLayout2.startAnimation(translation);
    }

    /**
     * Leaves this screen: the first-time controller's view is made visible and its device list
     * enabled before this view shrinks out. If getPrimaryLayout returns null, only the fade-out
     * and the pop run.
     */
    private void step1BackButtonPressed() {
        FirstTimeController firstTimeController = (FirstTimeController) godController.getPrimaryLayout(ViewControllers.VC_FIRST_TIME);
        if (firstTimeController != null) {
            firstTimeController.getView().setVisibility(View.VISIBLE);
            firstTimeController.enableDeviceListView();
        }
        Animation fadeOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // The view is hidden first, then the pop goes through popThisLayout, so removal
                // happens on a later handler message rather than inside this callback.
                popThisLayout();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Nexus devices get the image-based controller built for godController.SONY_SMART_TV; all
     * other devices get the generic setup help screen.
     */
    private void step3NextButtonPressed() {
        if (godController.isNexusDevice())
            loadMiracastImageView();
        else
            loadMiracastSetupHelpView();
    }
    
    private void loadMiracastImageView() {
        miracastImageController = new MiracastImageController(godController, godController.SONY_SMART_TV);
        // removeAllViews drops any sub-screen loaded by an earlier press, so only the new one sits
        // in the container.
        miracastHelpScreenRelativeLayout.removeAllViews();
        miracastHelpScreenRelativeLayout.addView(miracastImageController.getView());
        miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
        miracastImageController.getView().setVisibility(View.VISIBLE);
        miracastImageController.resetBackButton();
        miracastHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
    }

    private void loadMiracastSetupHelpView() {
        miracastSetupHelpScreen = new MiracastSetupHelpScreen(godController);
        miracastHelpScreenRelativeLayout.removeAllViews();
        miracastHelpScreenRelativeLayout.addView(miracastSetupHelpScreen.getView());
        miracastHelpScreenRelativeLayout.setVisibility(View.VISIBLE);
        miracastSetupHelpScreen.getView().setVisibility(View.VISIBLE);
        miracastHelpScreenRelativeLayout.startAnimation(loadFadeInAnimation());
    }

    /**
     * Builds the grow-in used for both sub-screens; when it ends, it resets
     * step3NextButtonListener, the listener that started the load.
     */
    private Animation loadFadeInAnimation() {
        Animation translation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.grow_fade_in_center);
        translation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                step3NextButtonListener.reset();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        return translation;
    }

    /**
     * Reverse of step1NextButtonPressed: step 1 is shown and its listeners are reset before
     * relativeLayout2 shrinks out, and relativeLayout2 is hidden only once that animation ends.
     */
    private void step3BackButtonPressed() {
        relativeLayout0.setVisibility(View.VISIBLE);
        step1NextButtonListener.reset();
        step1BackButtonListener.reset();
        Animation fadeOut = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                relativeLayout2.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        relativeLayout2.startAnimation(fadeOut);
    }

    @Override
    public void onPause() {
    }

    /**
     * Posts the pop with a 1 ms delay, so it runs on the view's handler after the current
     * animation callback has returned. view.getHandler() is only available while the view is
     * attached to a window.
     */
    private void popThisLayout() {
        view.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SONY_SCREEN);
            }
        }, 1);
    }

    /**
     * Routes the system back key to the innermost visible layer, in this order: a loaded Miracast
     * sub-screen, then step 3, then step 1. Back is forwarded as a click only when the matching
     * button is enabled, so it goes through the same one-off listener as a tap. The setup help
     * screen gets its own onBackButtonPressed instead.
     */
    @Override
    public void onBackButtonPressed() {
        if(miracastImageController != null && miracastImageController.getView().getVisibility() == View.VISIBLE) {
            if(miracastImageController.backButton.isEnabled())
                miracastImageController.backButton.performClick();
        } else if(miracastSetupHelpScreen != null && miracastSetupHelpScreen.getView().getVisibility() == View.VISIBLE) {
            miracastSetupHelpScreen.onBackButtonPressed();
        } else if(relativeLayout2.getVisibility() == View.VISIBLE) {
            if(step3BackButton.isEnabled())
                step3BackButton.performClick();
        } else if(relativeLayout0.getVisibility() == View.VISIBLE){
            if(step1BackButton.isEnabled())
                step1BackButton.performClick();
        }
    }

    /**
     * When godController reports a second display as connected, this screen is left the same way
     * as with the step-1 back arrow, provided that button is enabled.
     */
    @Override
    public void onSecondDisplayConnected() {
        if (godController.getIsSecondDisplayConnected()) {
            if(step1BackButton.isEnabled())
                step1BackButton.performClick();
        }
    }
}
