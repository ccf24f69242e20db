/*
 * Runs the screen where the player picks a court surface and one of four difficulty levels before
 * a match starts. The constructor builds everything once: it decodes colour and greyscale court
 * bitmaps, crops the four difficulty images, styles the labels and wires every button. viewDidLoad
 * then restores the last court from shared preferences, adapts text sizes to the language and
 * fills scores, stars and the leaderboard icon for the current mode. A difficulty tap writes
 * player types and difficulty into GameSettings and ModeManager, then replaces this screen with
 * the calibrate controllers. The back path first swaps screens, then posts backButtonPressed so it
 * runs on a later pass of the UI message queue.
 */
package com.dordario.motiontennis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.ArrayList;

public class DifficultyController extends ViewController {
	private SelectGameController selectGameController;
	/**
	 * Looked up once at construction and may be null; initializeTextViews checks it before use,
	 * while backButtonPressed looks the controller up again.
	 */
	private GameScreenSecondaryController gameScreenSecondaryController;
	/**
	 * Preference key holding the last chosen court index (0 grass, 1 clay, 2 blue); read in
	 * viewDidLoad with a default of 0 and written on every court change.
	 */
	private final String LAST_SELECTED_COURT = "Last_Selected_Court";
	private LinearLayout waitLinearLayout;
	private RelativeLayout backRelativeLayout;
	private ImageButton dragIconButton;
	private Runnable backButtonRunnable;
	/**
	 * Drawable ids in difficulty order 0..3; the constructor loop pairs each entry with the
	 * ImageView id at the same index in difficultyImageViewList, so both lists must keep the same
	 * order and length.
	 */
	private final ArrayList<Integer> difficultyImageList = new ArrayList<Integer>();
	private final ArrayList<Integer> difficultyImageViewList = new ArrayList<Integer>();
	/**
	 * The four court lists are parallel and indexed 0 grass, 1 clay, 2 blue, matching the switch
	 * in setCourtImageAccordingly; the selection loop reads all of them by the same index, so they
	 * must stay the same length.
	 */
	private final ArrayList<Integer> courtImageButtonList = new ArrayList<Integer>();
	private final ArrayList<Integer> courtImageViewList = new ArrayList<Integer>();
	/**
	 * Decoded once in the constructor and kept for the controller's life, so a court change only
	 * swaps existing bitmaps instead of decoding again.
	 */
	private final ArrayList<Bitmap> courtBitmap = new ArrayList<Bitmap>();
	private final ArrayList<Bitmap> courtBWbitmap = new ArrayList<Bitmap>();
	private int currentSelectedCourt = 0;
	/**
	 * True makes the leaderboard button open a leaderboard, false opens achievements; set by
	 * setupLeaderboardViewForTennisRun and setupAchieventViewForQuickMatch.
	 */
	private boolean shouldShowLeaderboard = true;
	/**
	 * setDragImage adds angle to requiredAngle and then negates angle, so the drag icon's rotation
	 * alternates 180, 0, 180 on successive calls.
	 */
	private float angle = 180.0f, requiredAngle = 0.0f;
	/**
	 * Flipped by every setDragImage call; it starts false and the constructor's own call makes it
	 * true, which the drag button reads to choose the scroll direction.
	 */
	private boolean isScrollViewToTheTop = false;
	private TextView HighScoreTextView1, HighScoreTextView2, HighScoreTextView3, HighScoreTextView4;
	private TextView difficultyLevelTextView1, difficultyLevelTextView2, difficultyLevelTextView3, difficultyLevelTextView4;
	private TextView starsTextView1, starsTextView2, starsTextView3, starsTextView4;
	private ImageView dragIconImageView;
	private CustomScrollView difficultyScrollView;
	private Runnable scorllViewUpRunnable;
	private Runnable scorllViewDownRunnable;
	private ImageButton dragIconImageButton;
	private Runnable finalRunnable;
	public OnOneOffClickListener ameteurImageButtonListener;
	public OnOneOffClickListener professionalImageButtonListener;
	public OnOneOffClickListener worldClassImageButtonListener;
	public OnOneOffClickListener legendaryImageButtonListener;
	private ImageView backGroundImageView;
	private RelativeLayout dynamicHeightRelativeLayout;
	/**
	 * Fields 59 to 61 size the difficulty crops: a quarter of the screen height left after 128dp,
	 * 1.5 times that, and the left crop offset.
	 */
	private int imageHeight;
	private int desiredHeightOfDifficultyImage;
	private int desiredStartingPixelDifficultyImage;
	/**
	 * Scratch fields reused on each pass of the constructor's image loop; after it they hold the
	 * last (legendary) image.
	 */
	private ImageView difficultyImageView;
	private Bitmap bitmap;
	private Bitmap finalBitmap;
	
	/**
	 * Resolved through the application context when the controller is created;
	 * setupHighScoreTextViewUsingModeHandler picks one of the two as the score prefix.
	 */
	final String STRING_BEST = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_best);
	final String STRING_WINS = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_wins);
	
	/**
	 * Expects the select-game controller and the secondary game controller to be registered with
	 * godController already; either lookup may return null, and the screen's click paths check for
	 * that.
	 */
	DifficultyController(View view, GodController godController) {
		super(view, godController);
		
		difficultyImageList.add(R.drawable.img_difficulty_amateur);
		difficultyImageList.add(R.drawable.img_difficulty_professional);
		difficultyImageList.add(R.drawable.img_difficulty_worldclass);
		difficultyImageList.add(R.drawable.img_difficulty_legendary);
		
		difficultyImageViewList.add(R.id.difficultyImageView1);
		difficultyImageViewList.add(R.id.difficultyImageView2);
		difficultyImageViewList.add(R.id.difficultyImageView3);
		difficultyImageViewList.add(R.id.difficultyImageView4);
		
		courtImageButtonList.add(R.id.courtGrassImageButton);
		courtImageButtonList.add(R.id.courtClayImageButton);
		courtImageButtonList.add(R.id.courtBlueImageButton);
		
		courtImageViewList.add(R.id.courtGrassImageView);
		courtImageViewList.add(R.id.courtClayImageView);
		courtImageViewList.add(R.id.courtBlueImageView);

		courtBitmap.add(BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_tournament_selection_colortab_grass));
		courtBitmap.add(BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_tournament_selection_colortab_clay));
		courtBitmap.add(BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_tournament_selection_colortab_blue));
		
		courtBWbitmap.add(BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_difficulty_court_grass_bw));
		courtBWbitmap.add(BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_difficulty_court_clay_bw));
		courtBWbitmap.add(BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_difficulty_court_blue_bw));
		
		
		selectGameController = (SelectGameController)godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		gameScreenSecondaryController = (GameScreenSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		
		waitLinearLayout = (LinearLayout)view.findViewById(R.id.waitLinearLayout);
		backRelativeLayout = (RelativeLayout)view.findViewById(R.id.backRelativeLayout);
		dragIconButton = (ImageButton)view.findViewById(R.id.dragIconButton);
		// Wrapped in a Runnable so delayInflateing can post backButtonPressed instead of calling
		// it directly.
		backButtonRunnable = new Runnable() {

			@Override
			public void run() {
				backButtonPressed();
			}
		};
		
		((ImageButton)view.findViewById(R.id.courtGrassImageButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each court button plays the OK sound and passes its position in the court lists:
				// 0 here for grass, 1 for clay, 2 for blue.
				DifficultyController.this.godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
				setCourtImageAccordingly(0);
			}
		});
		// The press effect is drawn on the court ImageView paired with the button, using a 2dp
		// margin.
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.courtGrassImageButton)), ((ImageView)view.findViewById(courtImageViewList.get(0))), godController.getPixelForDp(2));
		
		((ImageButton)view.findViewById(R.id.courtClayImageButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DifficultyController.this.godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
				setCourtImageAccordingly(1);
			}
		});
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.courtClayImageButton)), ((ImageView)view.findViewById(courtImageViewList.get(1))), godController.getPixelForDp(2));

		((ImageButton)view.findViewById(R.id.courtBlueImageButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DifficultyController.this.godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
				setCourtImageAccordingly(2);
			}
		});
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.courtBlueImageButton)), ((ImageView)view.findViewById(courtImageViewList.get(2))), godController.getPixelForDp(2));		
		
		((ImageButton)view.findViewById(R.id.leaderboardImageButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whether this opens a leaderboard or achievements depends on
				// shouldShowLeaderboard, which viewDidLoad sets per mode.
				leaderboardButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener(((ImageButton)view.findViewById(R.id.leaderboardImageButton)));
		
		((TextView)view.findViewById(R.id.titleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.selectCourtTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.waitTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		HighScoreTextView1 = (TextView)view.findViewById(R.id.HighScoreTextView1);
		HighScoreTextView1.setTypeface(Typefaces.KOMIKA_AXIS);
		HighScoreTextView2 = (TextView)view.findViewById(R.id.HighScoreTextView2);
		HighScoreTextView2.setTypeface(Typefaces.KOMIKA_AXIS);
		HighScoreTextView3 = (TextView)view.findViewById(R.id.HighScoreTextView3);
		HighScoreTextView3.setTypeface(Typefaces.KOMIKA_AXIS);
		HighScoreTextView4 = (TextView)view.findViewById(R.id.HighScoreTextView4);
		HighScoreTextView4.setTypeface(Typefaces.KOMIKA_AXIS);

		difficultyLevelTextView1 = (TextView)view.findViewById(R.id.difficultyLevelTextView1);
		// Appends the localized level name on a new line after the layout's own text; the span
		// below then shrinks everything from the first newline to the end to 60%, so "Title\nName"
		// shows Name smaller under Title.
		difficultyLevelTextView1.setText(difficultyLevelTextView1.getText()+"\n"+ ApplicationHooks.getContext().getString(R.string.difficulty_amateur));
		difficultyLevelTextView1.setTypeface(Typefaces.KOMIKA_AXIS);
		Spannable word = new SpannableString(difficultyLevelTextView1.getText());
		word.setSpan(new RelativeSizeSpan(0.6f), difficultyLevelTextView1.getText().toString().indexOf("\n"), difficultyLevelTextView1.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		difficultyLevelTextView1.setText(word);
		
		difficultyLevelTextView2 = (TextView)view.findViewById(R.id.difficultyLevelTextView2);
		difficultyLevelTextView2.setText(difficultyLevelTextView2.getText()+"\n"+ ApplicationHooks.getContext().getString(R.string.difficulty_professional));
		difficultyLevelTextView2.setTypeface(Typefaces.KOMIKA_AXIS);
		Spannable word1 = new SpannableString(difficultyLevelTextView2.getText());
		word1.setSpan(new RelativeSizeSpan(0.6f), difficultyLevelTextView2.getText().toString().indexOf("\n"), difficultyLevelTextView2.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		difficultyLevelTextView2.setText(word1);
		
		difficultyLevelTextView3 = (TextView)view.findViewById(R.id.difficultyLevelTextView3);
		difficultyLevelTextView3.setText(difficultyLevelTextView3.getText()+"\n"+ ApplicationHooks.getContext().getString(R.string.difficulty_world_class));
		difficultyLevelTextView3.setTypeface(Typefaces.KOMIKA_AXIS);
		Spannable word2 = new SpannableString(difficultyLevelTextView3.getText());
		word2.setSpan(new RelativeSizeSpan(0.6f), difficultyLevelTextView3.getText().toString().indexOf("\n"), difficultyLevelTextView3.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		difficultyLevelTextView3.setText(word2);
		
		difficultyLevelTextView4 = (TextView)view.findViewById(R.id.difficultyLevelTextView4);
		difficultyLevelTextView4.setText(difficultyLevelTextView4.getText()+"\n"+ ApplicationHooks.getContext().getString(R.string.difficulty_legendary));
		difficultyLevelTextView4.setTypeface(Typefaces.KOMIKA_AXIS);
		Spannable word3 = new SpannableString(difficultyLevelTextView4.getText());
		word3.setSpan(new RelativeSizeSpan(0.6f), difficultyLevelTextView4.getText().toString().indexOf("\n"), difficultyLevelTextView4.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		difficultyLevelTextView4.setText(word3);
		
		starsTextView1 = (TextView)view.findViewById(R.id.starsTextView1);
		starsTextView1.setTypeface(Typefaces.KOMIKA_AXIS);
		starsTextView2 = (TextView)view.findViewById(R.id.starsTextView2);
		starsTextView2.setTypeface(Typefaces.KOMIKA_AXIS);
		starsTextView3 = (TextView)view.findViewById(R.id.starsTextView3);
		starsTextView3.setTypeface(Typefaces.KOMIKA_AXIS);
		starsTextView4 = (TextView)view.findViewById(R.id.starsTextView4);
		starsTextView4.setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView)view.findViewById(R.id.courtTextView1)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.courtTextView2)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.courtTextView3)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		dragIconImageView = (ImageView)view.findViewById(R.id.dragIconImageView);
		difficultyScrollView = (CustomScrollView)view.findViewById(R.id.difficultyScrollView);
		// Every event from the custom scroll view flips the drag icon and the direction flag; the
		// boolean it passes is ignored.
		difficultyScrollView.setOnScrollViewReachedBottom(new CustomScrollView.OnCustomEventListener() {
			@Override
			public void onEvent(boolean bool) {
				setDragImage();
			}
		});
		// Both scroll runnables are sent through post() so fullScroll runs on the scroll view's
		// message queue.
		scorllViewUpRunnable = new Runnable() {

			@Override
			public void run() {
				difficultyScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		};
		
		scorllViewDownRunnable = new Runnable() {

			@Override
			public void run() {
				difficultyScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		};
		
		dragIconImageButton = (ImageButton)view.findViewById(R.id.dragIconImageButton);
		dragIconImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button never flips the flag itself: when true it scrolls down, otherwise up,
				// and the flag only changes when the scroll view fires its event.
				if(isScrollViewToTheTop){
					finalRunnable = scorllViewDownRunnable;
				}else{
					finalRunnable = scorllViewUpRunnable;
				}
				difficultyScrollView.post(finalRunnable);
			}
		});
		// The press feedback is shown on dragIconButton, not on the button that receives the
		// click.
		ButtonPressEffect.registerOnTouchListener(dragIconImageButton,dragIconButton);
		
		((ImageButton)view.findViewById(R.id.backImageButton)).setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View arg0) {
				// Screens are swapped first and the back logic is posted for later; reset() then
				// runs on the listener straight after.
				delayInflateing(backButtonRunnable);
				reset();
			}
		});
		// The back button's right padding is passed as the press-effect parameter.
		ButtonPressEffect.registerOnTouchListener(((ImageButton)view.findViewById(R.id.backImageButton)), ((ImageButton)view.findViewById(R.id.backImageButton)).getPaddingRight());
		
        // Kept in public fields so code outside this class can reach the four difficulty
        // listeners; each one plays the sound, writes the settings and opens calibration.
        ameteurImageButtonListener = new OnOneOffClickListener() {
            public void onOneClick(View clickedView) {
            	amateurImageButtonPressed();
            }
	    };
	    
	    professionalImageButtonListener = new OnOneOffClickListener() {
            public void onOneClick(View clickedView) {
            	professionalImageButtonPressed();
            }
	    };
	    
	    worldClassImageButtonListener = new OnOneOffClickListener() {
            public void onOneClick(View clickedView) {
            	worldClassImageButtonPressed();
            }
	    };
	    
	    legendaryImageButtonListener = new OnOneOffClickListener() {
            public void onOneClick(View clickedView) {
            	legendaryImageButtonPressed();
            }
	    };
	    
		((ImageButton)view.findViewById(R.id.ameteurImageButton)).setOnClickListener(ameteurImageButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.ameteurImageButton)), godController.getPixelForDp(2));
		
		((ImageButton)view.findViewById(R.id.professionalImageButton)).setOnClickListener(professionalImageButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.professionalImageButton)), godController.getPixelForDp(2));
		
		((ImageButton)view.findViewById(R.id.worldClassImageButton)).setOnClickListener(worldClassImageButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.worldClassImageButton)), godController.getPixelForDp(2));
		
		((ImageButton)view.findViewById(R.id.legendaryImageButton)).setOnClickListener(legendaryImageButtonListener);
		ButtonPressEffect.registerOnTouchListenerWithMargin(((ImageButton)view.findViewById(R.id.legendaryImageButton)), godController.getPixelForDp(2));

		backGroundImageView = (ImageView)view.findViewById(R.id.backGroundImageView);
		// The gray background is scaled to the primary screen's full height and width.
		BitmapUtils.setBackGroundImage(backGroundImageView, R.drawable.img_background_main_menu_gray,
				godController.getPrimaryScreenHeight(), godController.getPrimaryScreenWidth());
		dynamicHeightRelativeLayout = (RelativeLayout)view.findViewById(R.id.dynamicHeightRelativeLayout);
		// The container fills the screen apart from 45dp, presumably the header band.
		dynamicHeightRelativeLayout.getLayoutParams().height = godController.getPrimaryScreenHeight()-godController.getPixelForDp(45);
		// Integer division truncates; e.g. a 1920px screen at 3x density gives (1920 - 384) / 4 =
		// 384px, so desiredHeightOfDifficultyImage is (int)(384 * 1.5) = 576px.
		imageHeight = ((godController.getPrimaryScreenHeight()-godController.getPixelForDp(128))/4);
		
		desiredHeightOfDifficultyImage = (int) (imageHeight*1.5);
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeResource fills only the size fields of options and
	    // allocates no pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(godController.getActivity().getResources(), R.drawable.img_difficulty_amateur, options);
	    desiredStartingPixelDifficultyImage = 0;
		for(int index=0; index<difficultyImageViewList.size(); index++){
			difficultyImageView = (ImageView)view.findViewById(difficultyImageViewList.get(index));

			bitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), difficultyImageList.get(index));
			
			// With a start of 0 the crop keeps the full width and the top min(desired, height)
			// rows; e.g. a 600px-tall image with desired 576 keeps rows 0 to 575, and a shorter
			// image is kept whole. createBitmap rejects a height of 0, so the screen must exceed
			// 128dp by at least 4px.
			finalBitmap = Bitmap.createBitmap(bitmap, Math.max(desiredStartingPixelDifficultyImage, 0), 0, Math.min(bitmap.getWidth()-desiredStartingPixelDifficultyImage, bitmap.getWidth()), Math.min(desiredHeightOfDifficultyImage, bitmap.getHeight()));

			difficultyImageView.setImageBitmap(finalBitmap);
		}
		
		// This first call sets the icon to 180 degrees, turns isScrollViewToTheTop true and leaves
		// angle at -180.
		setDragImage();
		
	}

	/**
	 * Maps the index to a Courts constant, saves it and recolours the tabs: the selected tab gets
	 * its colour bitmap, the others greyscale. An index outside 0..2, such as a stored 5, leaves
	 * the court setting unchanged but is still saved, and every tab turns greyscale.
	 */
	private void setCourtImageAccordingly(int selectedCourt){
		
		
		// court ids: 11 grass, 12 clay, 13 blue
		switch (selectedCourt) {
		case 0:
			godController.getGameSettings().setCourt(Courts.COURT_GRASS);
			break;
		case 1:
			godController.getGameSettings().setCourt(Courts.COURT_CLAY);
			break;
		case 2:
			godController.getGameSettings().setCourt(Courts.COURT_SYNTHETIC);
			break;
		default:
			break;
		}
		
		// Saved whatever the value, so viewDidLoad restores exactly this index next time.
		SharedPreferencesHelper.setInt(LAST_SELECTED_COURT, selectedCourt);
		
		for(int index=0; index<=courtImageButtonList.size()-1; index++){
			if(index==selectedCourt){
				((ImageView)view.findViewById(courtImageViewList.get(index))).setImageBitmap(courtBitmap.get(index));
			}else{
				((ImageView)view.findViewById(courtImageViewList.get(index))).setImageBitmap(courtBWbitmap.get(index));
			}
		}
	}


	/**
	 * Both branches cast the activity to MainActivity, so this screen must be hosted by that
	 * activity.
	 */
	private void leaderboardButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		MainActivity mainActivity = (MainActivity)godController.getActivity();
		if(shouldShowLeaderboard){
			mainActivity.showLeaderboard(R.string.leaderboard_time_attack_winbook);
		}else{
			mainActivity.showAchivements();
		}
	}
	
	/**
	 * Goes through the same listener as a real tap, so it takes the same delayed back path.
	 */
	public void forceClickBackButton(){
		((ImageButton)view.findViewById(R.id.backImageButton)).performClick();
	}

	/**
	 * Trace: call 1 gives rotation 180, angle -180, flag true; call 2 gives 0, angle 180, flag
	 * false; call 3 gives 180 again.
	 */
	private void setDragImage() {
		requiredAngle = requiredAngle + angle;
		dragIconImageView.setRotation(requiredAngle);
		angle = angle * -1;
		isScrollViewToTheTop = !isScrollViewToTheTop;
	}

	public void setInvisible() {
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Also shows the secondary select-game layout when it is registered, so both screens become
	 * visible together.
	 */
	public void setVisible() {
		view.setVisibility(View.VISIBLE);
		SelectGameSecondaryController selectGameSecondaryController = (SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
		if(selectGameSecondaryController != null){
			selectGameSecondaryController.setVisibility();
		}
	}
	
	/**
	 * completeModeSettings runs first, so ModeManager has finished the mode setup before the
	 * calibrate controllers are created; the secondary calibrate screen is pushed before the
	 * primary one.
	 */
	private void loadCalibrateScreen() {
		completeModeSettings();
		this.view.setVisibility(View.INVISIBLE);
		SelectGameSecondaryController selectGameSecondaryController = (SelectGameSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SELECT_GAME);
		if(selectGameSecondaryController != null){
			selectGameSecondaryController.setInvisibility();
		}
		View secondaryView = ViewManager.inflateView(R.layout.calibrate_secondary_screen);
		CalibrateSecondaryController calibrateSecondaryController = new CalibrateSecondaryController(secondaryView, godController);
		this.godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, calibrateSecondaryController);
		
		View primaryView = ViewManager.inflateView(R.layout.calibrate_primary_screen);
		// Tells the calibrate screen it was opened from the pre-match flow; the false flag is
		// passed through unchanged.
		CalibrateController calibrateController = new CalibrateController(primaryView, godController, godController.FROM_PRE_MATCH_START_UP, false);
		this.godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_CALIBRATE, calibrateController);
	}
	
	// modes: 0 online, 4 tennis run, 8 quick play, 9 kill zombies, 10 doubles
	private void completeModeSettings() {
		// Kill zombies is set up here even though initializeTextViews shows nothing for it; any
		// mode outside these cases gets no setup.
		switch (ModeManager.getCurrentMode()) {
		case 0:
			ModeManager.setupOnlineMatch();
			break;
		case Modes.MODE_TENNIS_RUN:
			ModeManager.setupTennisRunMatch();
			break;
		case Modes.MODE_QUICK_PLAY:
			ModeManager.setupQuickPlayMatch();
			break;
		case Modes.MODE_KILL_ZOMBIES:
			ModeManager.setupKillZombiesMatch();
			break;
		case Modes.MODE_DOUBLES:
			ModeManager.setupDoublesMatch();
			break;
		default:
			break;
		}
	}

	/**
	 * The four difficulty handlers differ only in their values: amateur sets slot 2 to type 1,
	 * slot 4 to type 2 and difficulty 0 in both GameSettings and ModeManager.
	 */
	private void amateurImageButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		GameSettings gameSettings = godController.getGameSettings();
		gameSettings.setPlayerType(2, 1);
		gameSettings.setPlayerType(4, 2);
		gameSettings.setDifficulty(0);		
		ModeManager.setCurrentDifficulty(0);
		loadCalibrateScreen();
	}
	
	private void professionalImageButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		GameSettings gameSettings = godController.getGameSettings();
		gameSettings.setPlayerType(2, 1);
		gameSettings.setPlayerType(4, 2);
		gameSettings.setDifficulty(1);		
		ModeManager.setCurrentDifficulty(1);
		loadCalibrateScreen();
	}

	private void worldClassImageButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		GameSettings gameSettings = godController.getGameSettings();
		// World class is the only level that gives slot 2 type 0.
		gameSettings.setPlayerType(2, 0);
		gameSettings.setPlayerType(4, 2);
		gameSettings.setDifficulty(2);		
		ModeManager.setCurrentDifficulty(2);
		loadCalibrateScreen();
	}

	private void legendaryImageButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
		GameSettings gameSettings = godController.getGameSettings();
		gameSettings.setPlayerType(2, 1);
		gameSettings.setPlayerType(4, 2);
		// GameSettings gets difficulty 2, the same as world class, while ModeManager gets 3, so
		// legendary differs from world class only through ModeManager and the slot 2 player type.
		gameSettings.setDifficulty(2);		
		ModeManager.setCurrentDifficulty(3);
		loadCalibrateScreen();
	}
	
	/**
	 * Scrolls back to the top so the screen opens at the top next time, then brings back the
	 * online screen if one exists, otherwise the select-game screen; if neither is registered only
	 * the animation step runs.
	 */
	private void backButtonPressed() {
		difficultyScrollView.fullScroll(ScrollView.FOCUS_UP);
		OnlineViewController onlineViewController = (OnlineViewController)godController.getPrimaryLayout(ViewControllers.VC_ONLINE);
		if (onlineViewController != null) {
			onlineViewController.setUpWinbook();
			onlineViewController.enableSelectDifficultyButton();
			onlineViewController.setVisible();
			onlineViewController.getView().bringToFront();
		} else if (selectGameController != null) {
			// The play-match and survival listeners on the select-game screen are reset before
			// that screen is shown again.
			selectGameController.playMatchClickListener.reset();
			selectGameController.survivalClickListener.reset();
			selectGameController.setVisible();
			selectGameController.getView().bringToFront();
		}
		GameScreenSecondaryController gameScreenSecondaryController = 
				(GameScreenSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		// The menu animation, index 0 here, is only queued on the GL thread once the GL surface
		// has started drawing, as in initializeTextViews.
		if (gameScreenSecondaryController != null &&
			godController.didGLSurfaceViewStartDrawing) {
			Runnable runnable = new Runnable() {
				public void run() {
					gameScreenSecondaryController.getGameInterface()
						.startMenuAnimation(0);
				}
			};
			gameScreenSecondaryController.runOnGLThread(runnable);
		}
	}
	
	/**
	 * Plays the back sound, shows the previous screen and hides this one right away, then posts
	 * the runnable 1ms later on the view's handler, which hands it to runOnUiThread. getHandler()
	 * returns null while the view is detached, so the view must be attached to a window.
	 */
	private void delayInflateing(final Runnable myRunnable)
	{		
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		OnlineViewController onlineViewController = (OnlineViewController)godController.getPrimaryLayout(ViewControllers.VC_ONLINE);
		if (onlineViewController != null) {
			onlineViewController.setVisible();
			setInvisible();
		}else if(selectGameController != null)
		{
			selectGameController.setVisible();
			setInvisible();
		}
		
		view.getHandler().postDelayed(new Runnable()
		{
			public void run() 
			{
				godController.getActivity().runOnUiThread(myRunnable);				
			}
		},1);
						
	}
	
	@Override
	public void viewDidLoad() {
		// Defaults to grass (0) when nothing has been saved yet.
		setCourtImageAccordingly(SharedPreferencesHelper.getInt(LAST_SELECTED_COURT, 0));
		// French and German titles shrink to 12dip, and German court labels to 14dip, presumably
		// so longer translations fit.
		if(godController.getLanguage().compareToIgnoreCase("fr")==0){
			((TextView)view.findViewById(R.id.titleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);	
		}else if(godController.getLanguage().compareToIgnoreCase("de")==0){
			((TextView)view.findViewById(R.id.titleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		if(godController.getLanguage().compareToIgnoreCase("de")==0){
			((TextView)view.findViewById(R.id.courtTextView1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			((TextView)view.findViewById(R.id.courtTextView2)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			((TextView)view.findViewById(R.id.courtTextView3)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		}
		ModeManager.getCurrentMode();
		// Tennis run and online show the leaderboard icon, quick play the achievements icon; all
		// three enable the back button, while other modes keep whatever state the button already
		// had.
		if (ModeManager.getCurrentMode() == Modes.MODE_TENNIS_RUN) {
			((ImageButton)view.findViewById(R.id.backImageButton)).setEnabled(true);
			backRelativeLayout.setVisibility(View.VISIBLE);
			setupLeaderboardViewForTennisRun();
		} else if (ModeManager.getCurrentMode() == Modes.MODE_QUICK_PLAY) {
			((ImageButton)view.findViewById(R.id.backImageButton)).setEnabled(true);
			backRelativeLayout.setVisibility(View.VISIBLE);
			setupAchieventViewForQuickMatch();
		} else if (ModeManager.getCurrentMode() == 0) {
			((ImageButton)view.findViewById(R.id.backImageButton)).setEnabled(true);
			backRelativeLayout.setVisibility(View.VISIBLE);
			setupLeaderboardViewForTennisRun();
		}
		
		initializeTextViews();
	}
	
	private void setupLeaderboardViewForTennisRun() {
		shouldShowLeaderboard = true;
		((ImageView)view.findViewById(R.id.leaderboardImageView)).setImageBitmap(null);
		BitmapUtils.setImageToImageView((ImageView)view.findViewById(R.id.leaderboardImageView), R.drawable.img_icon_leaderboards);
	}
	
	private void setupAchieventViewForQuickMatch() {
		shouldShowLeaderboard = false;
		((ImageView)view.findViewById(R.id.leaderboardImageView)).setImageBitmap(null);
		BitmapUtils.setImageToImageView((ImageView)view.findViewById(R.id.leaderboardImageView), R.drawable.img_icon_achievements);
	}
	
	/**
	 * Each mode queues its own menu animation on the GL thread (3 online, 4 tennis run, 1 quick
	 * play; doubles none), then fills the high-score and star labels; any other mode leaves the
	 * labels unchanged.
	 */
	private void initializeTextViews() {
		
		switch (ModeManager.getCurrentMode()) {
		case 0:
			if (gameScreenSecondaryController != null &&
				godController.didGLSurfaceViewStartDrawing) {
				Runnable runnable = new Runnable() {
					public void run() {
						gameScreenSecondaryController.getGameInterface()
							.startMenuAnimation(3);
					}
				};
				gameScreenSecondaryController.runOnGLThread(runnable);
			}
			setupHighScoreTextViewUsingModeHandler();
			setupStarsTextViewForMode(0);
			break;
		case Modes.MODE_TENNIS_RUN:
			if (gameScreenSecondaryController != null &&
				godController.didGLSurfaceViewStartDrawing) {
				Runnable runnable = new Runnable() {
					public void run() {
						gameScreenSecondaryController.getGameInterface()
							.startMenuAnimation(4);
					}
				};
				gameScreenSecondaryController.runOnGLThread(runnable);
			}
			setupHighScoreTextViewUsingModeHandler();
			setupStarsTextViewForMode(4);
			break;
		case Modes.MODE_QUICK_PLAY:
			if (gameScreenSecondaryController != null &&
				godController.didGLSurfaceViewStartDrawing) {
				Runnable runnable = new Runnable() {
					public void run() {
						gameScreenSecondaryController.getGameInterface()
							.startMenuAnimation(1);
					}
				};
				gameScreenSecondaryController.runOnGLThread(runnable);
			}
			setupHighScoreTextViewUsingModeHandler();
			setupStarsTextViewForMode(8);
			break;
		case Modes.MODE_DOUBLES:
			setupHighScoreTextViewUsingModeHandler();
			setupStarsTextViewForMode(10);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tennis run and online use the "best" label, all other modes "wins". Each line reads label +
	 * ": " + score, so label L and score 12 give "L: 12". Doubles falls to the default case and
	 * keeps its old text.
	 */
	private void setupHighScoreTextViewUsingModeHandler() {
		String scoreLabel;
		if (ModeManager.getCurrentMode() == Modes.MODE_TENNIS_RUN ||
			ModeManager.getCurrentMode() == 0) {
			scoreLabel = STRING_BEST;
		} else {
			scoreLabel = STRING_WINS;
		}
		
		switch(ModeManager.getCurrentMode()) {
			case 0:
				HighScoreTextView1.setText(scoreLabel + ": " + 
					OnlineController.getHighscoreForDifficulty(0));
				HighScoreTextView2.setText(scoreLabel + ": " + 
					OnlineController.getHighscoreForDifficulty(1));
				HighScoreTextView3.setText(scoreLabel + ": " + 
					OnlineController.getHighscoreForDifficulty(2));
				HighScoreTextView4.setText(scoreLabel + ": " + 
					OnlineController.getHighscoreForDifficulty(3));
				break;
			case Modes.MODE_TENNIS_RUN:
				HighScoreTextView1.setText(
					scoreLabel + ": " + 
					TennisRunController.getHighscoreForDifficulty(0));
				HighScoreTextView2.setText(
					scoreLabel + ": " + 
					TennisRunController.getHighscoreForDifficulty(1));
				HighScoreTextView3.setText(
					scoreLabel + ": " + 
					TennisRunController.getHighscoreForDifficulty(2));
				HighScoreTextView4.setText(
					scoreLabel + ": " + 
					TennisRunController.getHighscoreForDifficulty(3));
				break;
			case Modes.MODE_QUICK_PLAY:
				HighScoreTextView1.setText(scoreLabel + ": " + 
					QuickPlayController.getHighscoreForDifficulty(0));
				HighScoreTextView2.setText(scoreLabel + ": " + 
					QuickPlayController.getHighscoreForDifficulty(1));
				HighScoreTextView3.setText(scoreLabel + ": " + 
					QuickPlayController.getHighscoreForDifficulty(2));
				HighScoreTextView4.setText(scoreLabel + ": " + 
					QuickPlayController.getHighscoreForDifficulty(3));
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * modeId takes the values of the mode constants used above (0 online, 4 tennis run, 8 quick
	 * play, 10 doubles). Only quick play fills and shows the star rows; doubles leaves their
	 * visibility as it was.
	 */
	private void setupStarsTextViewForMode(int modeId) {
		switch (modeId) {
		case 0:
			hideStarLabels();
			break;
			
		case 4:
			hideStarLabels();
			break;
			
		case 8:
			setupStarsLabelForQuickPLay();
			showStarLabels();
			break;
			
		case 10:
			setupStarsLabelForDoubles();
			break;
		
		default:
			break;
		}
	}
	
	private void setupStarsLabelForQuickPLay() {
		// Each level shows its stars out of 3, e.g. 2 stars gives "2/3".
		starsTextView1.setText(String.valueOf(QuickPlayController.getStarsForDifficulty(0)) + "/3");
		starsTextView2.setText(String.valueOf(QuickPlayController.getStarsForDifficulty(1)) + "/3");
		starsTextView3.setText(String.valueOf(QuickPlayController.getStarsForDifficulty(2)) + "/3");
		starsTextView4.setText(String.valueOf(QuickPlayController.getStarsForDifficulty(3)) + "/3");
	}
	
	private void setupStarsLabelForDoubles() {
	}
	
	/**
	 * Hides all four star rows; INVISIBLE keeps their space, so the layout does not shift.
	 */
	private void hideStarLabels() {
		((RelativeLayout)view.findViewById(R.id.starsAmateurRelativeLayout)).setVisibility(View.INVISIBLE);
		((RelativeLayout)view.findViewById(R.id.starsBeginnerRelativeLayout)).setVisibility(View.INVISIBLE);
		((RelativeLayout)view.findViewById(R.id.starsProfessionalRelativeLayout)).setVisibility(View.INVISIBLE);
		((RelativeLayout)view.findViewById(R.id.starsWorldClassRelativeLayout)).setVisibility(View.INVISIBLE);	
	}
	
	private void showStarLabels() {
		((RelativeLayout)view.findViewById(R.id.starsAmateurRelativeLayout)).setVisibility(View.VISIBLE);
		((RelativeLayout)view.findViewById(R.id.starsBeginnerRelativeLayout)).setVisibility(View.VISIBLE);
		((RelativeLayout)view.findViewById(R.id.starsProfessionalRelativeLayout)).setVisibility(View.VISIBLE);
		((RelativeLayout)view.findViewById(R.id.starsWorldClassRelativeLayout)).setVisibility(View.VISIBLE);
	}
	/**
	 * VISIBLE is applied at once. Any other value first plays the shrink-fade animation and is
	 * applied only when it ends, so the wait panel stays visible until then.
	 */
	public void setWaitScreenVisibility(final int visibility){
		if(visibility==View.VISIBLE){
			waitLinearLayout.setVisibility(visibility);
		}else{
			Animation animation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					waitLinearLayout.setVisibility(visibility);
					
				}
			});
			waitLinearLayout.startAnimation(animation);
		}
	}
	
	@Override
	public void onBackButtonPressed() {
		// When this screen is visible, the back key works only while the back button is enabled.
		// When it is hidden, the key is passed to a visible select-game screen, and otherwise it
		// is ignored.
		if(view.getVisibility() == View.VISIBLE){
			if (((ImageButton)view.findViewById(R.id.backImageButton)).isEnabled()) {
				((ImageButton)view.findViewById(R.id.backImageButton)).performClick();
			}
		}else{
			if(selectGameController!=null && selectGameController.getView().getVisibility()==View.VISIBLE){
				selectGameController.onBackButtonPressed();
			}
		}
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onSecondDisplayConnected() {
		
	}

}
