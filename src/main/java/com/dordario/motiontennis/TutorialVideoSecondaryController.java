/*
 * Plays looping tutorial clips on the secondary screen through a MediaPlayer that draws onto a
 * TextureView, with instruction, continue/skip and congratulation overlays around it. When the
 * view's SurfaceTexture becomes available, a Surface and a new MediaPlayer bound to it are
 * created; setMovieContentWithMovie then reuses that player for each clip and does nothing while
 * the player is null. resizeVideo toggles between a shrunken video with the instruction hidden and
 * a full-size video with the instruction shown again. Several methods release and null the player,
 * so video calls are no-ops until resizeVideo or a new surface texture creates another one.
 */
package com.dordario.motiontennis;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class TutorialVideoSecondaryController extends ViewController implements TextureView.SurfaceTextureListener{

	/**
	 * Starts true because the constructor shows the instruction; each resizeVideo call flips it,
	 * and true means full-size video with the instruction on screen.
	 */
	private boolean shouldDisplayInstruction = true;
	private int shotHand;
	
	/**
	 * Selects the instruction text in setInstructionHowToPlayText; only 0, 1, 3, 4 and 5 have a
	 * text.
	 */
	private int tutorialStage;
	
	/**
	 * Both completion messages are read from resources once, at construction, and chosen in
	 * handleTutorialCompletion.
	 */
	private final String CONGRATULATE_BASIC = 
			ApplicationHooks.getContext().getResources().getString(R.string.tutorial_video_completed_basic_tutorial);
	private final String CONGRATULATE_INTERMEDIATE = 
			ApplicationHooks.getContext().getResources().getString(R.string.tutorial_video_completed_advanced_tutorial);
	
    private FrameLayout videoViewLayout;
    private RelativeLayout instructionHowToPlayRelativeLayout;
    private RelativeLayout congratulateRelativeLayout;
    private RelativeLayout instructionRelativeLayout;
    private TextView instructionHowToPlayTextView;
    private TextView continueTextView;
    private TextView skipTextView;

    /**
     * Wraps the TextureView's SurfaceTexture; it is created in onSurfaceTextureAvailable and
     * released and nulled in onSurfaceTextureDestroyed.
     */
    private Surface surface;
    
    /**
     * Null until the surface texture is available and again after each release; every method that
     * touches it checks for null first.
     */
    private MediaPlayer mMediaPlayer;
    
    TutorialVideoSecondaryController(View view, GodController godController) {
		super(view, godController);
		
        videoViewLayout = (FrameLayout)view.findViewById(R.id.videoViewLayout);
        instructionHowToPlayRelativeLayout = (RelativeLayout)view.findViewById(R.id.instructionHowToPlayRelativeLayout);
        congratulateRelativeLayout = (RelativeLayout)view.findViewById(R.id.congratulateRelativeLayout);
        instructionRelativeLayout = (RelativeLayout)view.findViewById(R.id.instructionRelativeLayout);
        
        instructionHowToPlayTextView = (TextView)view.findViewById(R.id.instructionHowToPlayTextView);
        instructionHowToPlayTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        continueTextView = (TextView)view.findViewById(R.id.continueTextView);
        continueTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        skipTextView = (TextView)view.findViewById(R.id.skipTextView);
        skipTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        
        TextView congratulateTextView = (TextView)view.findViewById(R.id.congratulateTextView);
        congratulateTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        
        TextView messageTextView = (TextView)view.findViewById(R.id.messageTextView);
        messageTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        
        TextView continueTextView = (TextView)view.findViewById(R.id.continueTextView);
        continueTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        
        initNativeController();
        
        videoView = (TextureView)view.findViewById(R.id.videoView);     
        
        // Player creation waits for this callback, so a clip set before the texture exists is
        // silently ignored.
        videoView.setSurfaceTextureListener(this);     
        
        // With pivot 0,0 the first resizeVideo step subtracts 1 from the scale, giving 1.00001 - 1
        // = 0.00001, so the shrunk view never reaches exactly zero scale; the next step adds 1
        // back.
        videoView.setScaleX(1.00001f); //near-identity scale, set on purpose
        
        displayInstruction();
    }
	
	private TextureView videoView;
	
    /**
     * Reuses the one player: it stops it if playing, resets it to idle so a new data source is
     * allowed, re-attaches the current surface, then prepares synchronously and starts a looping
     * clip. Any failure is printed and swallowed, leaving the player in whatever state the failing
     * step left.
     */
    public void setMovieContentWithMovie(Uri movie) {   
    	if(mMediaPlayer != null) {    		
        	try{
    			if(mMediaPlayer.isPlaying()){
    		    	mMediaPlayer.stop();
    			}
    	    	mMediaPlayer.setSurface(null);
    	    	mMediaPlayer.reset();
    	    	mMediaPlayer.setSurface(this.surface);
    	    	mMediaPlayer.setDataSource(ApplicationHooks.getContext(), movie);
        		// prepare blocks the calling thread until the clip is ready, so start can follow
        		// at once.
        		mMediaPlayer.prepare();
        		mMediaPlayer.setLooping(true);
        		mMediaPlayer.start();        
        	}
        	catch(IllegalArgumentException illegalArgEx)
        	{
        		illegalArgEx.printStackTrace();
        	}
        	catch(SecurityException securityEx)
        	{
        		securityEx.printStackTrace();
        	}
        	catch(IllegalStateException illegalStateEx)
        	{
        		illegalStateEx.printStackTrace();
        	}
        	catch(IOException ioEx)
        	{
        		ioEx.printStackTrace();
        	}
    	}
    }
	  
    /**
     * Releases the player for good and hides both the video and the congratulation layouts; unlike
     * hideCongratulate, the video does not come back.
     */
    public void hideCongratulateMessageFor2D() {
		if(mMediaPlayer != null){
	    	if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
	    	}
			mMediaPlayer.release();
			mMediaPlayer = null;		
		}
		videoViewLayout.setVisibility(View.GONE);		
		congratulateRelativeLayout.setVisibility(View.GONE);		
    }

	/**
	 * Reverses displayCongratulate; alpha goes to 0 here and back to 0.8 on the next display.
	 */
	public void hideCongratulate() {
		congratulateRelativeLayout.setVisibility(View.GONE);		
		videoViewLayout.setVisibility(View.VISIBLE);
		congratulateRelativeLayout.setAlpha(0);		
	}

	public void resizeVideo() {
		// Any running scale animation is cancelled before the new 1000 ms one; the pivot at 0,0
		// anchors the scaling at the top-left corner.
		videoView.animate().cancel();
        videoView.animate().setDuration(1000);  
    	videoView.setPivotX(0f);
    	videoView.setPivotY(0f);

    	// Shrinking swaps in a fresh MediaPlayer and hides the instruction at once; growing shows
    	// the instruction only after 1000 ms, the same length as the scale animation.
    	if(shouldDisplayInstruction==true){    		
            shouldDisplayInstruction=false;            
            
            if(mMediaPlayer!=null) {
            	mMediaPlayer.release();            	
            }
            mMediaPlayer=new MediaPlayer();
            videoView.animate().scaleXBy(-1);
            videoView.animate().scaleYBy(-1);            
        }
    	else {
    		shouldDisplayInstruction=true;            
            videoView.animate().scaleXBy(1); 
            videoView.animate().scaleYBy(1);
    	}
		
    	if(shouldDisplayInstruction==true){
    		view.getHandler().postDelayed(new Runnable(){
				@Override
				public void run() {
					displayInstruction();
				}
    			
    		}, 1000);  
			
    	}	
    	else {
    		hideInstruction();
    	}
	}
	
    /**
     * Views are made visible at full alpha before the alpha animation starts, undoing the alpha 0
     * that hideInstruction leaves.
     */
    private void displayInstruction() {
    	instructionRelativeLayout.setVisibility(View.VISIBLE);
    	instructionHowToPlayRelativeLayout.setVisibility(View.VISIBLE);

		setInstructionHowToPlayText();
		
		instructionRelativeLayout.setAlpha(1);
		instructionHowToPlayRelativeLayout.setAlpha(1);
		
		animateInstructionView();
	}
	
	private void animateInstructionView() {

		Animation alphaAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.alpha);
    	
		instructionRelativeLayout.startAnimation(alphaAnimation);					
	}
	
	private void hideInstruction() {

		instructionRelativeLayout.setVisibility(View.GONE);			
		instructionHowToPlayRelativeLayout.setVisibility(View.GONE);
		instructionRelativeLayout.setAlpha(0);								
		instructionHowToPlayRelativeLayout.setAlpha(0);			
	}

	/**
	 * Stage 2 and any unlisted value hit the default case and keep whatever text was set before.
	 */
	private void setInstructionHowToPlayText() {

        switch(tutorialStage){
        	case 0:
        		instructionHowToPlayTextView.setText(R.string.tutorial_video_direction_info_right_to_left);
        		break;
        	case 1:
        		instructionHowToPlayTextView.setText(R.string.tutorial_video_direction_info_left_to_right);
        		break;
        	case 3:
        		instructionHowToPlayTextView.setText(R.string.tutorial_video_Play_normal_shot);
        		break;
        	case 4:
        		instructionHowToPlayTextView.setText(R.string.tutorial_video_Play_slice_shot);
        		break;
        	case 5:
        		instructionHowToPlayTextView.setText(R.string.tutorial_video_Play_lob_shot);
        		break;
        	default:
        		break;
        }
	}

	@Override
	public void onBackButtonPressed() {
		//not relevant to me
	}

	@Override
	public void onSecondDisplayConnected() {
		//not relevant to me
	}
	
	/**
	 * Same player teardown as hideCongratulateMessageFor2D, without touching any layout.
	 */
	public void stopAndReleaseMediaPlayback() {
		if(mMediaPlayer != null){
	    	if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
	    	}
			mMediaPlayer.release();
			mMediaPlayer = null;		
		}
	}

	@Override
	public void onPause(){}
	
	public void setTutorialStage(int tutorialStage){
		this.tutorialStage = tutorialStage;
	}
	
	/**
	 * Values other than the two completion stages leave the message text as it was. The player is
	 * stopped but not released, so a later setMovieContentWithMovie can reset and reuse it; a stop
	 * in an illegal state is printed and ignored.
	 */
	public void handleTutorialCompletion(int whichTutorial) {
		
		switch(whichTutorial){
			case TutorialStages.TUTORIAL_STAGE_BASIC_COMPLETE:
				((TextView)(view.findViewById(R.id.messageTextView))).setText(CONGRATULATE_BASIC);
				break;
			case TutorialStages.TUTORIAL_STAGE_INTERMEDIATE_COMPLETE:
				((TextView)(view.findViewById(R.id.messageTextView))).setText(CONGRATULATE_INTERMEDIATE);
				break;
		
		}
		

		if(mMediaPlayer != null){
			try{
				mMediaPlayer.stop();
			}
			catch(IllegalStateException illegalStateEx)
			{
				illegalStateEx.printStackTrace();
			}
		}
		
		videoViewLayout.setVisibility(View.GONE);		
		displayCongratulate();		
	}

	private void displayCongratulate() {
    	congratulateRelativeLayout.setVisibility(View.VISIBLE);
    	congratulateRelativeLayout.setAlpha(0.8f);	
	}

	public void setShotHand(int shotHand){
		this.shotHand = shotHand;
	}

	/**
	 * INVISIBLE rather than GONE keeps the continue text's space in the layout when it is hidden.
	 */
	@Override
	public void viewDidLoad(){
		nativeViewDidLoad();
		
		//show continue text if tutorials started in game
		if(godController.getGameSettings().isTutorialStartedInGame()){
			continueTextView.setVisibility(View.VISIBLE);					
		}
		else{
			continueTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void viewDidUnload(){
		nativeViewDidUnload();
		super.viewDidUnload();
	}

	/**
	 * Any earlier player and surface are released first, so a recreated texture gets a new idle
	 * player; nothing plays until a clip is set.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		if(mMediaPlayer != null){
			mMediaPlayer.release();
		}
		if(this.surface != null){
			this.surface.release();
		}
		this.surface = new Surface(surface);
    	mMediaPlayer = new MediaPlayer();
    	mMediaPlayer.setSurface(this.surface);		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true means the TextureView releases the SurfaceTexture itself; the wrapping
		// Surface is released here.
		if(mMediaPlayer != null){
			// The player is detached before the surface is released so it stops rendering into it,
			// but it stays alive for the next texture.
			mMediaPlayer.setSurface(null);
		}
		if(this.surface != null){
			this.surface.release();
			this.surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}	
	
	private native void initNativeController();
	
	private native void nativeViewDidLoad();

	private native void nativeViewDidUnload();

}
