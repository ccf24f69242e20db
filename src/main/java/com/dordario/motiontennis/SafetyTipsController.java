/*
 * Shows four pages of safety tips in a HorizontalPager, with a row of four page indicator layouts
 * kept in step: swiping updates pageIndex and recolours the indicators, and tapping indicator i
 * scrolls to page i. The screen is opened from the game selection screen or the pause screen,
 * whichever is registered when the constructor runs. Cancel, or back through a simulated cancel
 * click, plays the back sound, reveals that caller and hides this screen and its secondary copy. A
 * posted runnable then restores the caller's state and pops both tips layouts.
 */
package com.dordario.motiontennis;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SafetyTipsController extends ViewController{

	SelectGameController selectGameController;
	PauseController pauseController;
	private Runnable backButtonRunnable;
	/**
	 * Resource ids of the four indicator layouts in page order; list position i matches pager
	 * screen i.
	 */
	private ArrayList<Integer> pageControlList = new ArrayList<Integer>();
	private HorizontalPager horizontalScrollView;
	private Intent buyStrapIntent;
	/**
	 * Index of the highlighted indicator; it starts at 0, so the first indicator is black before
	 * any swipe.
	 */
	private int pageIndex = 0;

	SafetyTipsController(View view, GodController godController) {
		super(view, godController);

		((TextView) view.findViewById(R.id.tipsTextView1))
				.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView) view.findViewById(R.id.tipsTextView2))
		.setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView) view.findViewById(R.id.tipsTextView3))
		.setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView) view.findViewById(R.id.tipsTextView4))
		.setTypeface(Typefaces.KOMIKA_AXIS);

		pageControlList.add(R.id.pageControlRelativeLayout1);
		pageControlList.add(R.id.pageControlRelativeLayout2);
		pageControlList.add(R.id.pageControlRelativeLayout3);
		pageControlList.add(R.id.pageControlRelativeLayout4);
		// Must run after the list is filled; otherwise there are no indicators to colour.
		setPageControl();

		backButtonRunnable = new Runnable() {

			public void run() {
				cancelButtonPressed();
			}
		};
		// Either controller may be null, depending on which screen opened the tips. Both are
		// looked up only once, here.
		selectGameController = (SelectGameController) godController
				.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		pauseController = (PauseController) godController.getPrimaryLayout(ViewControllers.VC_PAUSE);
		horizontalScrollView = (HorizontalPager) view.findViewById(R.id.horizontalScrollView1);
		horizontalScrollView.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener()
        {
            @Override
            public void onScreenSwitched(int screen)
            {
            	pageIndex = screen;
            	setPageControl();
            }
        });
		// Each MyListener keeps the index it was created with, so indicator 2 always scrolls to
		// screen 2.
		for(int i=0; i<pageControlList.size(); i++){
			((RelativeLayout) view.findViewById(pageControlList.get(i)))
			.setOnClickListener(new MyListener(i));
		}
		((ImageButton) view.findViewById(R.id.cancelImageButton))
		.setOnClickListener(new OnOneOffClickListener() {
			public void onOneClick(View v) {
				delayInflateing(backButtonRunnable);
			}
		});
		ButtonPressEffect
				.registerOnTouchListener(((ImageButton) view
						.findViewById(R.id.cancelImageButton)), ((ImageButton) view
						.findViewById(R.id.cancelImageButton))
						.getPaddingRight());

	}

	public void viewDidLoad() {
	}

	private void cancelButtonPressed() {
		// Hides the wait screen that delayInflateing showed, and resets the listener on the
		// caller's button that opened this screen.
		if (selectGameController != null) {
			selectGameController.setVisible();
			selectGameController.setWaitScreenVisibility(View.GONE);
			selectGameController.tipsClickListener.reset();
		}
		if (pauseController != null) {
			pauseController.setVisibility();
			pauseController.safetyTipsButtonListener.reset();
		}
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_SAFETY_TIPS);
		godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_SAFETY_TIPS, false);
	}

	/**
	 * The caller is revealed and this screen hidden at once, while the pop is posted to the view's
	 * handler with a 1 ms delay and then run on the UI thread, outside the click handler. When
	 * both callers are present, setInvisibility simply runs twice.
	 */
	private void delayInflateing(final Runnable runnable) {
		godController.getGameMenuAudio().playSound(
				GameAudios.SOUND_BACK);
		if (selectGameController != null) {
			selectGameController.setVisible();
			selectGameController.setWaitScreenVisibility(View.VISIBLE);
			setInvisibility();
		}
		if (pauseController != null) {
			pauseController.setVisibility();
			setInvisibility();
		}
		view.getHandler().postDelayed(new Runnable() {
			public void run() {
				godController.getActivity().runOnUiThread(
						runnable);
			}
		}, 1);
	}
	/**
	 * Also hides the secondary copy when one is registered, so both displays change together.
	 */
	private void setInvisibility(){
		view.setVisibility(View.INVISIBLE);
		 SafetyTipsSecondaryController safetyTipsSecondary =
			  (SafetyTipsSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SAFETY_TIPS);
		 if(safetyTipsSecondary!=null)
		 safetyTipsSecondary.view.setVisibility(View.INVISIBLE);
	}
	private void setPageControl(){
		// Only the indicator at pageIndex gets the black background; every other one gets gray.
		for(int i=0; i<pageControlList.size(); i++){
			
			if(i == pageIndex){
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_black_pagecontrol);
			}
			else{
				((RelativeLayout) view.findViewById(pageControlList.get(i))).setBackgroundResource(R.drawable.img_gray_pagecontrol);
			}
			
		}
	}

	private class MyListener implements View.OnClickListener{

		int myIndex = 0;
		public MyListener(int index) {
			myIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			// Passing true asks the pager to animate the move to this indicator's page.
			horizontalScrollView.setCurrentScreen(myIndex, true);
		}
		
	}
	/**
	 * Plays the OK sound, logs a "Buy Strap" press and opens a product web page through a VIEW
	 * intent. The NEW_TASK flag is needed because the activity is started from the application
	 * context rather than from an Activity.
	 */
	private void buyStrapButtonPressed() {
		godController.getGameMenuAudio().playSound(
				GameAudios.SOUND_OK);
		reportBtnPressToFlurry("Buy Strap");
		buyStrapIntent= new Intent();
		buyStrapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		buyStrapIntent.setAction(Intent.ACTION_VIEW);
		buyStrapIntent.setData(Uri
				.parse("http://www.amazon.com/gp/product/B009I3KAUK/ref=as_li_qf_sp_asin_il_tl?ie=UTF8&camp=1789&creative=9325&creativeASIN=B009I3KAUK&linkCode=as2&tag=AFFILIATE_TAG_PLACEHOLDER"));
		ApplicationHooks.getContext().startActivity(
				buyStrapIntent);
	}

	@Override
	public void onBackButtonPressed() {
		// Back acts only while cancel is enabled, and then follows the same click path as a tap.
		if (((ImageButton) view.findViewById(R.id.cancelImageButton))
				.isEnabled()) {
			((ImageButton) view.findViewById(R.id.cancelImageButton))
					.performClick();
		}
	}

	/**
	 * The event name is fixed, and the button label is sent as the single "Which Button"
	 * parameter.
	 */
	private void reportBtnPressToFlurry(String whichButton) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Which Button", whichButton);
		FlurryAgentWrapper.logEventWithParameters(
				"Btn Press - Safety Tips", articleParams);
	}

	@Override
	public void onSecondDisplayConnected() {
		// As on the logo screen, the secondary tips copy is pushed only when a display is
		// connected and none is registered yet.
		SafetyTipsSecondaryController safetyTipsSecondaryController = (SafetyTipsSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_SAFETY_TIPS);
		if (godController.getIsSecondDisplayConnected()
				&& safetyTipsSecondaryController == null) {
			safetyTipsSecondaryController = new SafetyTipsSecondaryController(
					ViewManager.inflateView(R.layout.safety_tips_secondary_screen),
					godController);
			godController.pushLayoutOnSecondaryScreen(
					ViewControllers.VC_SECONDARY_SAFETY_TIPS,
					safetyTipsSecondaryController);
		}

	}

	@Override
	public void onPause() {
		
	}


}
