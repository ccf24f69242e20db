/*
 * Runs the loading screen shown while a match is torn down and the menu is loaded. The constructor
 * picks a random help tip and shows either its image and text or the swing-tip layout. viewDidLoad
 * then chains work across threads: on the calling thread's handler it stops audio, pops game
 * layouts and queues the game teardown on the GL thread, then 3000 ms later queues the menu load
 * on the GL thread, which hops to the UI thread to swap the unload layouts for the select-game
 * pair. That final step runs only if the secondary game controller was found.
 */
package com.dordario.motiontennis;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class UnloadGameController extends ViewController {

	/**
	 * The two lists are parallel, one tip per index; index 0 is shown through the swing-tip
	 * layout, so its entries are not displayed here.
	 */
	final ArrayList<Integer> helpImageList = new ArrayList<Integer>();
	final ArrayList<String> helpTextList = new ArrayList<String>();
	UnloadGameController(View view,GodController godController) {
		super(view,godController);
		
		helpImageList.add(R.drawable.img_help_tip_1);
		helpImageList.add(R.drawable.img_help_slice);
		helpImageList.add(R.drawable.img_help_lob);
		helpImageList.add(R.drawable.img_help_groundstroke);
		
		
		helpTextList.add(ApplicationHooks.getContext().getResources().getString(R.string.help_swing_device));
		helpTextList.add(ApplicationHooks.getContext().getResources().getString(R.string.help_slice_shot));
		helpTextList.add(ApplicationHooks.getContext().getResources().getString(R.string.help_lob_shot));
		helpTextList.add(ApplicationHooks.getContext().getResources().getString(R.string.help_normal_shot));
		
		TextView helpTextView1 = ((TextView)(view.findViewById(R.id.helpTextView)));
		helpTextView1.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView4 = ((TextView)(view.findViewById(R.id.helpTextView41)));
		helpTextView4.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView5 = ((TextView)(view.findViewById(R.id.helpTextView42)));
		helpTextView5.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView2 = ((TextView)(view.findViewById(R.id.tipTextView1)));
		helpTextView2.setTypeface(Typefaces.KOMIKA_AXIS);
		
		TextView helpTextView3 = ((TextView)(view.findViewById(R.id.tipTextView2)));
		helpTextView3.setTypeface(Typefaces.KOMIKA_AXIS);
		
		int helpInfo = getRandomNo();
		
		// Index 0 shows the swing-tip layout with its two fixed texts; indices 1 to 3 load the
		// image and text at that index.
		if(helpInfo == 0){
			((LinearLayout)view.findViewById(R.id.swingTipLinearLayout)).setVisibility(View.VISIBLE);
			((ImageView)(view.findViewById(R.id.helpImageView))).setVisibility(View.INVISIBLE);			
			((TextView)(view.findViewById(R.id.helpTextView))).setVisibility(View.INVISIBLE);
			((TextView)(view.findViewById(R.id.helpTextView41))).setVisibility(View.VISIBLE);
			((TextView)(view.findViewById(R.id.helpTextView42))).setVisibility(View.VISIBLE);
		}
		else {
			((LinearLayout)view.findViewById(R.id.swingTipLinearLayout)).setVisibility(View.INVISIBLE);
			((ImageView)(view.findViewById(R.id.helpImageView))).setVisibility(View.VISIBLE);
			
			
			BitmapUtils.setImageToImageView(((ImageView)(view.findViewById(R.id.helpImageView))), helpImageList.get(helpInfo));
			((TextView)(view.findViewById(R.id.helpTextView41))).setVisibility(View.INVISIBLE);
			((TextView)(view.findViewById(R.id.helpTextView42))).setVisibility(View.INVISIBLE);
			((TextView)(view.findViewById(R.id.helpTextView))).setVisibility(View.VISIBLE);
			((TextView)(view.findViewById(R.id.helpTextView))).setText(helpTextList.get(helpInfo));
			
		}
		
		TextView loadingTextView = ((TextView)(view.findViewById(R.id.loadingTextView)));
		loadingTextView.setTypeface(Typefaces.KOMIKA_AXIS);
	}
	
	
	
	
	
	/**
	 * Rounds Math.random() * 3, so 0 comes from [0, 0.5), 1 from [0.5, 1.5), 2 from [1.5, 2.5) and
	 * 3 from [2.5, 3); for example 0.9 gives 2.7, which rounds to 3. The ends are half as likely
	 * as 1 and 2.
	 */
	private int getRandomNo() {
		   
		int minIndex = 0;
		   double d;

		   d = minIndex + Math.round(Math.random() * ( (helpImageList.size() - 1) - minIndex + 0.0) );

		   return (int)d;
		}
	
	
	//Unloads the game, then loads the menu after a 3 second delay
	@Override
	public void viewDidLoad() {			
		
		// Cleared at once, before any of the delayed work.
		godController.isOnlineOpponentConfirmed = false;
		
		// The Handler is bound to the thread calling viewDidLoad, and the 1 ms delay runs the work
		// after this method returns.
		Handler unloadGameViewHandler = new Handler();
		unloadGameViewHandler.postDelayed(new Runnable(){
		    public void run(){    


		        godController.didMatchStartInGame = false;

		        godController.getGamePlayAudio().stopAllSound();
		        godController.getGameMenuAudio().stopAllSound();
		        
		        godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_TUTORIAL_VIDEO, false);
		        godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD, false);

		        
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_HUD);
		        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_PAUSE);
		        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_GAME_OVER);
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_CALIBRATE);
				godController.popLayoutFromPrimaryScreen(ViewControllers.VC_TUTORIAL);
		        godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE,false);
				
		           
				// Each secondary lookup is null-checked, so a layout that is not present is
				// skipped.
				final ScoreboardSecondaryController scoreboardSecondaryController = (ScoreboardSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);


				if(scoreboardSecondaryController!=null)
				{
					scoreboardSecondaryController.makeScoreBoardInvisible();
				}
				
				final GameScreenSecondaryController gameScreenSecondaryController = (GameScreenSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
				
				if(gameScreenSecondaryController != null){
					// The teardown runs on the GL thread in this order, saving calories before the
					// GL game is unloaded.
					gameScreenSecondaryController.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							CaloriesManager.saveCaloriesToMemory();
							gameScreenSecondaryController.getGameInterface().releaseHudController();
							gameScreenSecondaryController.getGameInterface().prepareToReleaseScoreboard();
							gameScreenSecondaryController.getGameInterface().releaseDelegate();
							gameScreenSecondaryController.getGameInterface().invalidatePauseCamera();
							gameScreenSecondaryController.getGameInterface().unloadGameGL();
						}
					});
				}

				((ProgressBar)(view.findViewById(R.id.progressBar))).setVisibility(View.VISIBLE);

				UnloadGameSecondaryController unloadGameSecondaryController = (UnloadGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_UNLOAD_GAME);

				if(unloadGameSecondaryController!= null){
					unloadGameSecondaryController.showProgressIndicator();
				}

		   	    // The delay counts from when the outer runnable runs, so the menu load is queued
		   	    // about 3001 ms after viewDidLoad.
		   	    final Handler uiThreadHandler = new Handler();
		   	uiThreadHandler.postDelayed(new Runnable(){
		   	    public void run(){
		   	    	if(gameScreenSecondaryController != null){
		   				gameScreenSecondaryController.runOnGLThread(new Runnable(){
		   					@Override
		   					public void run(){
		   						gameScreenSecondaryController.getGameInterface().loadMenuGame();
		   						
		   						// Layout changes must happen on the UI thread, so control returns
		   						// there after loadMenuGame finishes on the GL thread.
		   						godController.getActivity().runOnUiThread(new Runnable() {
		   							public void run() {
		   								godController.getGameMenuAudio().playSound(GameAudios.MUSIC_MAIN_MENU);
		   								
		   								// The unload layouts are removed only after the menu has
		   								// loaded, and the secondary select-game layout is pushed
		   								// before the primary one.
		   								godController.popLayoutFromPrimaryScreen(ViewControllers.VC_UNLOAD_GAME);								
		   								godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_UNLOAD_GAME, false);					
		   								
		   								SelectGameSecondaryController selectGameSecondaryController = new SelectGameSecondaryController(ViewManager.inflateView(R.layout.select_game_secondary_screen), godController);
		   								SelectGameController selectGameController = new SelectGameController(ViewManager.inflateView(R.layout.select_game_primary_screen), godController,true);
		   								
		   								godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_SELECT_GAME, selectGameSecondaryController);	
		   								godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SELECT_GAME, selectGameController);	
		   								
		   								if(ModeManager.getCurrentMode() == 0){
		   									selectGameController.performOnlineButtonClick();
		   								}
		   							}
		   						});
		   					}
		   				});
		   			}
		   	    }
		   	},3000);
		   	    
		    	        
		    }
		}, 1);
	}

	@Override
	public void onBackButtonPressed() {
		//not relevant to me
	}

	@Override
	public void onSecondDisplayConnected() {
		//not relevant to me
	}

	@Override
	public void onPause() {
		//not relevant to me
		
	}

	

}
