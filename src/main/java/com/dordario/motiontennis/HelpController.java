/*
 * Drives the help screen in two modes. First-run mode applies when a calibrate controller is on
 * the primary stack and no pause controller was found. It hides the pager and shows the
 * begin-match and tutorial panel, and it times how long the screen stays open. The other mode
 * shows a four-page swipeable help pager with tappable page dots and an enabled back button. Each
 * button plays a sound, hides this view and its second-display counterpart at once, and then posts
 * the real action one millisecond later onto the UI thread. The pager listener, the dot listeners
 * and setPageControl all share pageIndex.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpController extends ViewController
{
	private HorizontalPager horizontalScrollView;

	private RelativeLayout backRelativeLayout, firstTimeRelativeLayout,
			helperRelativeLayout,firstTimeTutorialRelativeLayout;

	private TextView beginMatchTextView, firstTimeHelpTextView;

	/**
	 * Layout ids of the page dots in page order; index i stands for pager screen i, and both the
	 * dot click listeners and setPageControl depend on that order.
	 */
	private final ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	private LinearLayout pageControlLinearLayout;
	/**
	 * Index of the screen the pager shows; it starts at 0, so the first dot is highlighted before
	 * any swipe.
	 */
	private int pageIndex = 0;

	/**
	 * Looked up once at construction; a null pauseController is part of the first-run test in
	 * setupVisibleViews, and either non-null controller is re-shown on cancel.
	 */
	private SettingsController settingsController;
	private PauseController pauseController;
	private ImageButton playTutorialImageButton;

	/**
	 * Set only on the tutorial path so that beginMatchButtonPressed can choose which analytics to
	 * send; it is cleared after use and on every load.
	 */
	private boolean isTutorialPressed;
	private Runnable beginMatchRunnable, beginMatchWithTutorialRunnable,
			backButtonRunnable;

	/**
	 * Null means the timer never started, so pause, resume and the final report do nothing.
	 */
	private Date startingDate = null;
	/**
	 * Elapsed milliseconds added up over paused segments; for example, open at 0, pause at 5000,
	 * resume at 9000 and unload at 12000 give 5000 + 3000 = 8000 ms, reported as 8.0 seconds.
	 */
	private double timeDifference = 0;

	private CalibrateController calibrateController;

	HelpController(View view, GodController gc)
	{
		super(view, gc);

		((TextView) view.findViewById(R.id.helpTextView1))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helpTextView2))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helpTextView3))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helpTextView41))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.helpTextView42))
				.setTypeface(Typefaces.KOMIKA_AXIS);

		((TextView) view.findViewById(R.id.tipsTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.playTutorialTextView))
				.setTypeface(Typefaces.KOMIKA_AXIS);

		beginMatchTextView = (TextView) view
				.findViewById(R.id.beginMatchTextView);
		firstTimeHelpTextView = (TextView) view
				.findViewById(R.id.firstTimeHelpTextView);

		beginMatchTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		firstTimeHelpTextView.setTypeface(Typefaces.KOMIKA_AXIS);

		((TextView) view.findViewById(R.id.tipTextView1))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.tipTextView2))
				.setTypeface(Typefaces.KOMIKA_AXIS);

		playTutorialImageButton = (ImageButton) view
				.findViewById(R.id.playTutorialImageButton);
		backRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.backRelativeLayout);
		firstTimeRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.firstTimeRelativeLayout);
		firstTimeTutorialRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.firstTimeTutorialRelativeLayout);
		helperRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.helperRelativeLayout);

		pageControlLinearLayout = (LinearLayout) view
				.findViewById(R.id.pageControlLinearLayout);

		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);
		pageControlList.add(R.id.pageControlRelativeLayout4);
		// Paints the dots once at construction, with pageIndex 0 highlighted.
		setPageControl();

		// The actions are wrapped as runnables so the delay helpers can run them after the views
		// are hidden.
		beginMatchRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				beginMatchButtonPressed(); 
			}
		};

		beginMatchWithTutorialRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				buttonContinueWithTutorialPressed();
			}
		};

		backButtonRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				cancelButtonPressed(); 
			}
		};

		settingsController = (SettingsController) gc
				.getPrimaryLayout(ViewControllers.VC_SETTINGS);
		pauseController = (PauseController) gc
				.getPrimaryLayout(ViewControllers.VC_PAUSE);

		horizontalScrollView = (HorizontalPager) view
				.findViewById(R.id.horizontalScrollView);

		horizontalScrollView
				.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener()
				{

					@Override
					public void onScreenSwitched(final int screen)
					{
						// Keeps the highlighted dot in step with swipes.
						pageIndex = screen;
						setPageControl();
					}
				});

		for (int i = 0; i < pageControlList.size(); i++)
		{
			RelativeLayout rl = (RelativeLayout) view
					.findViewById(pageControlList.get(i));
			// Each dot carries its own index, so tapping it jumps the pager to that page.
			rl.setOnClickListener(new MyListener(i));
		}

		((ImageButton) view.findViewById(R.id.cancelImageButton))
				.setOnClickListener(new OnOneOffClickListener()
				{
					@Override
					public void onOneClick(View v)
					{
						// Back hides this screen and re-shows the caller first, then runs
						// cancelButtonPressed.
						delayInflateing(backButtonRunnable); 
					}
				});
		ButtonPressEffect.registerOnTouchListener(
				(ImageButton) view.findViewById(R.id.cancelImageButton),
				((ImageButton) view.findViewById(R.id.cancelImageButton))
						.getPaddingRight());

		((ImageButton) view.findViewById(R.id.beginMatchImageButton))
				.setOnClickListener(new OnOneOffClickListener()
				{
					@Override
					public void onOneClick(View v)
					{
						delayBeginMatchButtonPress(beginMatchRunnable); 
					}
				});
		ButtonPressEffect.registerOnTouchListener((ImageButton) view
				.findViewById(R.id.beginMatchImageButton));

		playTutorialImageButton.setOnClickListener(new OnOneOffClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				delayBeginMatchButtonPress(beginMatchWithTutorialRunnable); 
			}
		});
		ButtonPressEffect.registerOnTouchListener(playTutorialImageButton);
	}

	@Override
	public void viewDidLoad()
	{
		setupVisibleViews();
		// Clears any leftover tutorial choice so a later Begin Match is not reported as a tutorial
		// start.
		isTutorialPressed = false;
	}

	public void pauseTimer()
	{
		// Adds the segment since the last start or resume but leaves startingDate set; resumeTimer
		// then starts a new segment.
		if (startingDate != null)
			timeDifference = timeDifference
					+ (new Date().getTime() - startingDate.getTime());
	}

	public void resumeTimer()
	{
		if (startingDate != null)
			startingDate = new Date();
	}

	private void startTimer()
	{
		startingDate = new Date();
	}

	@Override
	public void viewDidUnload()
	{
		super.viewDidUnload();
		// The time on screen is totalled and reported when the screen unloads.
		calculateTimer();
	}

	private void calculateTimer()
	{
		if (startingDate != null)
		{
			timeDifference = timeDifference
					+ (new Date().getTime() - startingDate.getTime());
			// Converts milliseconds to seconds for the analytics property.
			double timerValue = timeDifference / 1000;
			MixPanelWrapper.registerHelpScreenTimerToUserProperties(timerValue);
		}
	}

	private void setupVisibleViews()
	{
		calibrateController = (CalibrateController) godController
				.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		HelpSecondaryController sc = (HelpSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_HELP);
		// First-run mode: help was reached from calibration rather than from pause, so there is no
		// back button and the match can only be started from here.
		if (calibrateController != null && pauseController == null)
		{
			((ImageButton) view.findViewById(R.id.cancelImageButton))
					.setEnabled(false);
			backRelativeLayout.setVisibility(View.INVISIBLE);
			firstTimeRelativeLayout.setVisibility(View.VISIBLE);
			// The timer runs only in first-run mode, so other visits report nothing.
			startTimer();
			if (sc != null)
				sc.setTipsTextVisisbility(View.VISIBLE);
			firstTimeHelpTextView.setVisibility(View.VISIBLE);
			horizontalScrollView.setVisibility(View.GONE);
			pageControlLinearLayout.setVisibility(View.GONE);
			// When a tutorial is already selected, the tutorial offer and helper panel are hidden
			// and the begin button is relabelled as continue.
			if (godController.getGameSettings().isTutorial())
			{
				firstTimeTutorialRelativeLayout.setVisibility(View.GONE);
				helperRelativeLayout.setVisibility(View.GONE);
                beginMatchTextView.setText(R.string.help_button_continue);
			}
		} else
		{
			((ImageButton) view.findViewById(R.id.cancelImageButton))
					.setEnabled(true);
			backRelativeLayout.setVisibility(View.VISIBLE);
			firstTimeRelativeLayout.setVisibility(View.INVISIBLE);
			if (sc != null)
				sc.setTipsTextVisisbility(View.VISIBLE);
			firstTimeHelpTextView.setVisibility(View.GONE);
			horizontalScrollView.setVisibility(View.VISIBLE);
			pageControlLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void buttonContinueWithTutorialPressed()
	{
		// Both the flag and the settings must be set before beginMatchButtonPressed runs, because
		// it reads the flag to pick the reports.
		isTutorialPressed = true;
		GameSettings settings = godController.getGameSettings();
		// Sets up a basic, single-player tutorial started from the game and outside episode mode.
		settings.setTutorial(TutorialLevels.TUTORIAL_LEVEL_BASIC.ordinal());
		settings.setTutorialStartedInGame(true);
		settings.setIsAEpisode(false);
		settings.setIsMultiplayer(false);
		beginMatchButtonPressed();
	}

	private void cancelButtonPressed()
	{
		// Returns to whichever caller exists, settings or pause, and calls reset on the listener
		// that opened help.
		if (settingsController != null)
		{
			settingsController.setVisible();
			settingsController.howToPlayClickListener.reset();
		}

		if (pauseController != null)
		{
			pauseController.setVisibility();
			pauseController.helpButtonListener.reset();
		}

		popHelpScreen();
	}

	private void popHelpScreen()
	{
		// The second-display layout is popped before the primary one.
		godController.popLayoutFromSecondaryScreen(
				ViewControllers.VC_SECONDARY_HELP, false);

		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_HELP);
	}

	private void delayInflateing(final Runnable myRunnable)
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);

		// Shows the caller and hides help right away, so the switch looks instant even though the
		// action itself runs later.
		if (settingsController != null)
		{
			settingsController.setVisible();
			setInvisibility();
		}

		if (pauseController != null)
		{
			pauseController.setVisibility();
			setInvisibility();
		}

		// The action is deferred by 1 ms through the view's handler and then run on the UI thread,
		// after the visibility changes above.
		view.getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				godController.getActivity().runOnUiThread(myRunnable);
			}
		}, 1);
	}

	private void setInvisibility()
	{
		// Only hides the views; popping happens later in the posted action.
		view.setVisibility(View.INVISIBLE);

		HelpSecondaryController sc = (HelpSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_HELP);
		if (sc != null)
			sc.view.setVisibility(View.INVISIBLE);
	}

	private void delayBeginMatchButtonPress(final Runnable myRunnable)
	{
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		CalibrateController cc = (CalibrateController) godController
				.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		// Makes the calibrate screen visible beneath help before the match starts.
		if (cc != null)
			cc.setVisibility();

		setInvisibility(); 

		view.getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				godController.getActivity().runOnUiThread(myRunnable);
			}
		}, 1);
	}

	private void beginMatchButtonPressed()
	{
		popHelpScreen();
		CalibrateController cc = (CalibrateController) godController
				.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		// The calibrate controller finishes its play step after help has been popped.
		if (cc != null)
			cc.buttonPlayPostProcess();
		godController.popLayoutFromSecondaryScreen(
				ViewControllers.VC_SECONDARY_HELP, false);
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_HELP);

		// The reports depend on whether the tutorial button led here.
		if (isTutorialPressed)
		{
			isTutorialPressed = false;
			reportBtnPressToFlurry("Play Tutorial");
			MixPanelWrapper.reportTutorialStartedToMixpanelForFirstTime(true,
					"Direction");
			reportFirstTimePlayedToMixpanelWithMode("Tutorial");
		} else
		{
			reportBtnPressToFlurry("Continue without Tutorial");
			MixPanelWrapper.reportMatchStartedToMixpanelForRestart(false,
					0, true, godController
							.getGameSettings().getCourt());
			reportFirstTimePlayedToMixpanelWithMode("Match");
		}
	}

	private void reportFirstTimePlayedToMixpanelWithMode(String stringMode)
	{
		JSONObject properties = new JSONObject();
		try
		{
			properties.put(".I First Time Played",
					stringMode);
		} catch (JSONException e)
		{
			// On a JSON failure the trace is only printed, and setUserProperties is still called
			// with the object as built so far.
			e.printStackTrace();
		}
		MixPanelWrapper.setUserProperties(properties, true);
	}

	private void reportBtnPressToFlurry(String whichButton)
	{
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Which Button", whichButton);
		FlurryAgentWrapper.logEventWithParameters("Btn Press - First Time HELP",
				articleParams);
	}

	@Override
	public void onBackButtonPressed()
	{
		// The back key acts only while cancel is enabled, which is never in first-run mode;
		// performClick sends it through the same click listener as a tap.
		if (((ImageButton) view.findViewById(R.id.cancelImageButton))
				.isEnabled())
			((ImageButton) view.findViewById(R.id.cancelImageButton))
					.performClick();
	}

	@Override
	public void onSecondDisplayConnected()
	{
		HelpSecondaryController sc = (HelpSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_HELP);

		// Creates and pushes the second-display help only when a display is connected and none is
		// already pushed, so the layout is not pushed twice.
		if (godController.getIsSecondDisplayConnected() && sc == null)
		{
			HelpSecondaryController nsc = new HelpSecondaryController(
					ViewManager.inflateView(R.layout.help_secondary_screen),
					godController);
			godController.pushLayoutOnSecondaryScreen(
					ViewControllers.VC_SECONDARY_HELP, nsc);
		}
	}

	@Override
	public void onPause()
	{

	}

	/**
	 * Click listener for one page dot that keeps the page index it was built with.
	 */
	private class MyListener implements View.OnClickListener
	{
		int myIndex;

		public MyListener(int i)
		{
			myIndex = i;
		}

		@Override
		public void onClick(View v)
		{
			horizontalScrollView.setCurrentScreen(myIndex, true);
		}
	}

	/**
	 * Sets the dot at pageIndex to the black image and all other dots to gray; if pageIndex is
	 * outside 0 to 3, every dot is gray.
	 */
	private void setPageControl()
	{
		for (int i = 0; i < pageControlList.size(); i++)
		{
			if (i == pageIndex)
			{
				RelativeLayout rl = (RelativeLayout) view
						.findViewById(pageControlList.get(i));
				rl.setBackgroundResource(R.drawable.img_black_pagecontrol);
			} else
			{
				RelativeLayout rl = (RelativeLayout) view
						.findViewById(pageControlList.get(i));
				rl.setBackgroundResource(R.drawable.img_gray_pagecontrol);
			}
		}
	}
}
