/*
 * Runs the secondary-screen scoreboard for an online match: a countdown timer that ticks once per
 * second and drives a progress wheel, a score column for the local player, and up to three
 * opponent columns. Each opponent column is driven by an OpponentScoreTimer, stored in a static
 * array. The constructor wires the views and creates those timers; viewDidLoad measures the score
 * scale after layout and fills in names, photos and flags. resumeMatchTimer starts the match on
 * its first call and afterwards resumes from a pause. pauseMatchTimer pauses timing and scoring,
 * or, once the countdown has run out, ends the match and shows the game-over screen. Matches
 * started after game over skip scoring setup and run the extra time, or the full time when
 * setIsFullRematch(true) was called.
 */
package com.dordario.motiontennis;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineScoreboardSecondaryController extends ViewController {

    private ImageView difficultyImageView;
     RelativeLayout[] opponentScoreViewList;
     /**
      * Static so getOpponentScore can read it without an instance; each new controller replaces
      * the whole array.
      */
     static OpponentScoreTimer[] opponentTimerList;
     ArrayList<OnlinePlayer> onlinePlayerList;
    private LinearLayout scaleLinearLayout;
    public int indicatorPaddingBottom;
    private RelativeLayout currentPlayerScoreRelativeLayout;
    /**
     * Pixel height of one point on the score scale, measured after layout in viewDidLoad and zero
     * before that.
     */
    public static int heightTobeShiftedPerPoint;
    public final static int delayToStartMatchInSecs = 0;
    /**
     * Ticks counted since the countdown started; kept across a pause and cleared only by
     * stopMatchTimer(false).
     */
    private int secondsElapsed = 0;
    private TextView timerTextView;
    private TextView levelTextView;
    private TextView difficultyTextView;
    private RelativeLayout[] opponentPlayerViewList;
    private RelativeLayout playerOpponent1;
    private RelativeLayout playerOpponent2;
    private RelativeLayout playerOpponent3;
    private RelativeLayout localPlayer;
    private RelativeLayout currentPlayerIndicator;
    private RelativeLayout opponent1PlayerScoreView;
    private RelativeLayout opponent2PlayerScoreView;
    private RelativeLayout opponent3PlayerScoreView;
    private ImageView localPlayerImage;
    private ImageView opponent1Image, opponent2Image, opponent3Image;
    private ImageView[] opponentIndicatorImageViewList;
    public int indicatorMarginBottom;
    private int totalMatchTimeInSecs = godController.TOTAL_MATCH_TIME_IN_SECONDS;
    /**
     * Countdown length for matches started after game over, unless a full rematch was requested.
     */
    private int totalExtraMatchTimeInSecs = godController.TOTAL_EXTRA_MATCH_TIME_IN_SECONDS;
    private int intervalToUpdateTimerInSecs = 1;
    /**
     * The scale animation runs while secondsElapsed is greater than matchTime minus this value;
     * for a 60 second match that is ticks 56 through 60.
     */
    private int secondRemainingToStartTimerEndAnimation = 5;
    public static int playerIndicatorPaddingBottom;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private boolean isOnlineTimerPaused = false;
    /**
     * Wall-clock time of the latest tick, used by pauseMatchTimer to work out how much of the
     * current second is left.
     */
    private long startTime = 0;
    /**
     * Milliseconds left of the interrupted second, used as the first-tick delay when the timer
     * resumes.
     */
    private long resumeTime = 0;
    /**
     * Start of the running segment of the local player's time on the current point.
     */
    private long localScoreStartTime = 0;
    /**
     * Milliseconds spent on the current point, summed over the segments split by pauses.
     */
    private int localScoreMatchPointTime = 0;

    /**
     * True from startOnlineMatch until endMatch; it stops a second start while the match runs.
     */
    boolean isOnlineTimerStarted = false;
    /**
     * Set when the countdown reaches zero, so that the next pauseMatchTimer call ends the match
     * instead of pausing.
     */
    boolean isReadyToEndGame = false;

    /**
     * The local player's record for this session, created anew when a first match starts.
     */
    private OnlinePlayer loacalPlayer;
    private boolean isAfterGameOver = false;
    private boolean isFullRematch = false;

    static OpponentScoreTimer opponentOneTimer;
    static OpponentScoreTimer opponentTwoTimer;
    static OpponentScoreTimer opponentThreeTimer;

    ProgressWheel progressWheel;


    OnlineScoreboardSecondaryController(final View view, final GodController godController) {
        super(view, godController);

        onlinePlayerList = godController.getOnlinePlayerList();

        opponent1PlayerScoreView = view.findViewById(R.id.opponentPlayer1ScoreRelativeLayout);
        opponent2PlayerScoreView = view.findViewById(R.id.opponentPlayer2ScoreRelativeLayout);
        opponent3PlayerScoreView = view.findViewById(R.id.opponentPlayer3ScoreRelativeLayout);

        opponent1Image = view.findViewById(R.id.opponent1Image);
        opponent2Image = view.findViewById(R.id.opponent2Image);
        opponent3Image = view.findViewById(R.id.opponent3Image);
        difficultyImageView = view.findViewById(R.id.difficultyImageView);
        opponentIndicatorImageViewList = new ImageView[]{opponent1Image,opponent2Image,opponent3Image};

        currentPlayerIndicator = view.findViewById(R.id.currentPlayerIndicator);
        currentPlayerScoreRelativeLayout = view.findViewById(R.id.currentPlayerScoreRelativeLayout);
        localPlayerImage = view.findViewById(R.id.localPlayerImage);

        levelTextView = view.findViewById(R.id.levelTextView);
        levelTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        levelTextView.setText(godController.getNameOfOpponentForDifficulty(ModeManager.getCurrentDifficulty()));

        difficultyTextView = view.findViewById(R.id.difficultyTextView);
        difficultyTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        difficultyTextView.setText(godController.getNameForDifficulty(ModeManager.getCurrentDifficulty()));

        int difficulty = ModeManager.getCurrentDifficulty();
        int[] difficultyImageResIds = {R.drawable.img_circular_amateur, R.drawable.img_circular_professional, R.drawable.img_circular_worldclass, R.drawable.img_circular_legendary};
        // The current difficulty is used directly as an index into four images, so it must be in
        // 0..3.
        BitmapUtils.setImageToImageView(difficultyImageView,difficultyImageResIds[difficulty]);

        TextView level = (TextView) view.findViewById(R.id.level);
        level.setTypeface(Typefaces.KOMIKA_AXIS);

        opponentScoreViewList = new RelativeLayout[]{opponent1PlayerScoreView, opponent2PlayerScoreView,opponent3PlayerScoreView};
        // The array is built from the three static timer fields; the loop below then overwrites
        // the slot of each online player.
        opponentTimerList = new OpponentScoreTimer[]{opponentOneTimer,opponentTwoTimer,opponentThreeTimer};

        timerTextView = view.findViewById(R.id.timerTextView);
        scaleLinearLayout = view.findViewById(R.id.scaleLinearLayout);
        timerTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel_spinner);

        localPlayer = view.findViewById(R.id.localPlayer);
        playerOpponent1 = view.findViewById(R.id.playerOpponent1);
        playerOpponent2 = view.findViewById(R.id.playerOpponent2);
        playerOpponent3 = view.findViewById(R.id.playerOpponent3);

        opponentPlayerViewList = new RelativeLayout[]{playerOpponent1,playerOpponent2,playerOpponent3};

        // Opponent i uses the views at index i, so this needs at most three online players, the
        // size of each view array.
        for(int index = 0; index < onlinePlayerList.size(); index++){

            opponentTimerList[index] = new OpponentScoreTimer(godController, onlinePlayerList.get(index), opponentScoreViewList[index], (TextView)opponentPlayerViewList[index].findViewById(R.id.scoreTextView));
        }

        ((ImageView)localPlayer.findViewById(R.id.playerImageView)).setBackground(ApplicationHooks.getContext().getResources().getDrawable(R.drawable.img_local_player_background));
        ((TextView) (localPlayer.findViewById(R.id.scoreTextView))).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView) (localPlayer.findViewById(R.id.scoreTextView))).setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.local_player));

        // All three opponent views are styled by position, even when there are fewer opponents;
        // setOpponentData decides which are shown.
        int[] opponentPlayerColorList = {R.color.opponent_player_1, R.color.opponent_player_2, R.color.opponent_player_3};
        int[] opponentPlayerBackgroundDrawable = {R.drawable.img_opponent_1_background,R.drawable.img_opponent_2_background, R.drawable.img_opponent_3_background};

        for(int index = 0; index < opponentPlayerViewList.length; index++){

            ((ImageView)opponentPlayerViewList[index].findViewById(R.id.playerImageView)).setBackground(ApplicationHooks.getContext().getResources().getDrawable(opponentPlayerBackgroundDrawable[index]));
            ((TextView) (opponentPlayerViewList[index].findViewById(R.id.scoreTextView))).setTypeface(Typefaces.KOMIKA_AXIS);
            ((TextView) (opponentPlayerViewList[index].findViewById(R.id.scoreTextView))).setTextColor(ApplicationHooks.getContext().getResources().getColor(opponentPlayerColorList[index]));
        }



    }

    public void viewDidLoad() {


        // Posting defers the measurement until the scale has been laid out, so getHeight returns
        // its real size. For example, height 1100 with paddings 50 and 50 and 10 children gives
        // 100 px per point.
        this.scaleLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                heightTobeShiftedPerPoint = (scaleLinearLayout.getHeight() - (scaleLinearLayout.getPaddingTop() + scaleLinearLayout.getPaddingBottom())) / scaleLinearLayout.getChildCount();
                indicatorPaddingBottom = scaleLinearLayout.getPaddingBottom();
                RelativeLayout.LayoutParams relativeLayoutScale = (RelativeLayout.LayoutParams) scaleLinearLayout.getLayoutParams();
                indicatorMarginBottom = relativeLayoutScale.bottomMargin;
            }
        });

        // Reads the values stored by the previous runnable, so it must run after it; both are
        // queued in this order.
        this.currentPlayerIndicator.post(new Runnable() {
            @Override
            public void run() {
                // Base padding that lines the indicator's centre up with the middle of the zero
                // step. For example, padding 50, step 100, margin 20, indicator height 60 and
                // current padding 10 give 50 + 50 + 20 - (30 + 10) = 80.
                playerIndicatorPaddingBottom = indicatorPaddingBottom + heightTobeShiftedPerPoint / 2 + indicatorMarginBottom - (currentPlayerIndicator.getLayoutParams().height/2 + currentPlayerScoreRelativeLayout.getPaddingBottom()) ;
                currentPlayerScoreRelativeLayout.setPadding(currentPlayerIndicator.getPaddingLeft(), currentPlayerIndicator.getPaddingTop(), currentPlayerIndicator.getPaddingRight(), playerIndicatorPaddingBottom);

                // player score view paddings has to be set
                for(int index = 0; index < opponentScoreViewList.length; index++){

                    // Opponent columns get the same base so all indicators start level; an
                    // OpponentScoreTimer can then offset from it per point.
                    opponentScoreViewList[index].setPadding(opponentScoreViewList[index].getPaddingLeft(), opponentScoreViewList[index].getPaddingTop(), opponentScoreViewList[index].getPaddingRight(), playerIndicatorPaddingBottom);
                }

            }
        });
        // Player data is filled in at once and does not wait for layout.
        setLocalPlayerData();
        setOpponentData();
    }

    private void setLocalPlayerData() {

        OnlinePlayer localPlayerData = godController.getLocalPlayer();

        localPlayer.setVisibility(View.VISIBLE);
        ((TextView)localPlayer.findViewById(R.id.nameTextView)).setText(localPlayerData.getName());
        ((ImageView)localPlayer.findViewById(R.id.playerImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(localPlayerData.getProfilePhoto()));

        currentPlayerScoreRelativeLayout.setVisibility(View.VISIBLE);
        localPlayerImage.setImageBitmap(BitmapUtils.getCircularBitmap(localPlayerData.getProfilePhoto()));

        // getIdentifier returns 0 when no drawable has that name. The country code is lowercased
        // to match the resource names.
        int identifier = godController.getActivity().getResources().getIdentifier("img_country_" + localPlayerData.getPlayerCountryCode().toLowerCase(), "drawable", godController.getActivity().getPackageName());
        if (identifier != 0) {
            BitmapUtils.setImageToImageView(((ImageView)localPlayer.findViewById(R.id.flagImageView)), identifier);
        } else {
            ((ImageView)localPlayer.findViewById(R.id.flagImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown)));
        }


        // Only the local flag is toggled by this setting; setOpponentData leaves the opponents'
        // flag visibility as laid out.
        int flagVisibility = godController.getShouldShowCountry() ? View.VISIBLE : View.INVISIBLE;
        ((ImageView)localPlayer.findViewById(R.id.flagImageView)).setVisibility(flagVisibility);

    }

    private void setOpponentData(){

        // Only the first onlinePlayerList.size() views are made visible; the rest keep their
        // layout visibility.
        for(int index = 0; index < onlinePlayerList.size(); index++){

            final int playerPositionToTurnVisible = index;

            opponentPlayerViewList[playerPositionToTurnVisible].setVisibility(View.VISIBLE);
            ((TextView)opponentPlayerViewList[playerPositionToTurnVisible].findViewById(R.id.nameTextView)).setText(onlinePlayerList.get(playerPositionToTurnVisible).getName());
            ((ImageView)opponentPlayerViewList[playerPositionToTurnVisible].findViewById(R.id.playerImageView)).setImageBitmap(BitmapUtils.getCircularBitmap((onlinePlayerList.get(playerPositionToTurnVisible).getProfilePhoto())));

            opponentScoreViewList[playerPositionToTurnVisible].setVisibility(View.VISIBLE);
            opponentIndicatorImageViewList[playerPositionToTurnVisible].setImageBitmap(BitmapUtils.getCircularBitmap(onlinePlayerList.get(playerPositionToTurnVisible).getProfilePhoto()));

            int identifier = godController.getActivity().getResources().getIdentifier("img_country_" + onlinePlayerList.get(playerPositionToTurnVisible).getPlayerCountryCode().toLowerCase(), "drawable", godController.getActivity().getPackageName());
            if (identifier != 0) {
                BitmapUtils.setImageToImageView(((ImageView)opponentPlayerViewList[playerPositionToTurnVisible].findViewById(R.id.flagImageView)), identifier);
            } else {
                ((ImageView)opponentPlayerViewList[playerPositionToTurnVisible].findViewById(R.id.flagImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown)));
            }

        }
    }

    /**
     * Runs once per start. The score timers are set up only before the first game over; the later
     * extra-time rounds just run the countdown.
     */
    private void startOnlineMatch(){

        if(!this.isOnlineTimerStarted)
        {
            this.isOnlineTimerStarted = true;

            if(!isAfterGameOver){
               this.loacalPlayer = new OnlinePlayer(godController, true);
                for(int index = 0; index < onlinePlayerList.size(); index++){

                    // A delay of 0 and false start each opponent's scoring fresh rather than
                    // resuming it.
                    opponentTimerList[index].calculateScore(0,false);
                }

                calculateLocalPlayerScore(0, false);

            }

            this.startMatchTimer(0, false);

        }


    }

    /**
     * A fresh start clears the time spent on the point, while a resume keeps it and only records a
     * new segment start. With the delays used here (0) the start time is set on the next pass of
     * the handler's looper.
     */
    private void calculateLocalPlayerScore(final int delay, final boolean isCalculationResumed){

        if(!isCalculationResumed){
            this.localScoreMatchPointTime = 0; // reset the match point time
        }

         // The Handler binds to the calling thread's looper, so the runnable runs on that same
         // thread.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                localScoreStartTime = System.currentTimeMillis(); // set the local score calculation  start time

            }
        }, delay);
    }

    /**
     * Cancels both the Timer and the task and drops them, so a later startMatchTimer always
     * schedules on a new Timer.
     */
    private void stopMatchTimer(final boolean isResumeTimer) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(!isResumeTimer){
            secondsElapsed = 0; // this needs to be reset if we are stopping and not temporarily pausing
        }
    }

    /**
     * Scans the online players and keeps the last index whose score is at least the best so far,
     * so ties go to the later player. For example, scores 3, 5, 5 return 2. It returns 0 when the
     * array is null or the list is empty.
     */
    public int getOpponentIndexCurrentHighestScore(){
        int index = 0;
        int highestScore = 0;

        if(opponentTimerList != null){

            for(int i=0; i <onlinePlayerList.size(); i++){

                if(opponentTimerList[i].getScore() >= highestScore){
                    highestScore = opponentTimerList[i].getScore();
                    index = i;
                }
            }
        }

        return  index;
    }

    public int getCurrentScoreForPlayer(int playerIndex){

        return opponentTimerList[playerIndex].getScore();
    }


    /**
     * Always cancels any running timer first, so two countdowns never tick together. The tick body
     * runs on the UI thread because it updates views.
     */
    private void startMatchTimer(final int delay, final boolean isResumeTimer) {

        stopMatchTimer(isResumeTimer);
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // using runOnUiThread because we can't set TextViews directly from our timer's thread
                godController.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recorded on every tick, so a pause measures from the most recent second
                        // boundary.
                        startTime = System.currentTimeMillis();
                        // Chosen on every tick, so a change made through setIsFullRematch applies
                        // from the next tick.
                        int matchTimeInSeconds = 0;
                        if(!isAfterGameOver) {
                            matchTimeInSeconds = totalMatchTimeInSecs;
                        }
                        else {
                            if(isFullRematch) {
                                matchTimeInSeconds = totalMatchTimeInSecs;
                            }
                            else {
                                matchTimeInSeconds = totalExtraMatchTimeInSecs;
                            }
                        }
                        // Tick k shows matchTime - k, so the first tick shows the full time and
                        // the last shows 0.
                        timerTextView.setText(String.valueOf(Math.abs(matchTimeInSeconds - secondsElapsed)));
                        // Integer division: for 60 seconds the step is 6 degrees, so tick 30 sets
                        // 180.
                        progressWheel.setProgress((360/matchTimeInSeconds) * secondsElapsed);



                        if(secondsElapsed > matchTimeInSeconds - secondRemainingToStartTimerEndAnimation){
                            animateScoreIndicator();
                        }

                        // At tick matchTime the countdown stops and the opponents stop scoring.
                        // Their scoring is not stopped after game over, because it was never
                        // restarted.
                        if(secondsElapsed >= matchTimeInSeconds){
                            // end of match: stop the timer and opponent scoring, game over follows on the next pause

                            stopMatchTimer(false);
                            if(!isAfterGameOver) {
                                for (int index = 0; index < onlinePlayerList.size(); index++) {

                                    opponentTimerList[index].stopScoreCalculation();

                                }
                            }
                            isReadyToEndGame = true;
                        }

                        // Runs after the stop above, so a finished countdown leaves the count at
                        // 1; the next fresh start resets it through stopMatchTimer(false).
                        secondsElapsed++;

                    }
                });
            }
        };

        // First tick after the delay, then one every second at a fixed rate.
        timer.scheduleAtFixedRate(this.timerTask, delay, intervalToUpdateTimerInSecs * 1000);
    }

    public void setIsFullRematch(boolean isFullRematch){
        this.isFullRematch = isFullRematch;
    }

    /**
     * Session data is recorded only for the first match; later extra-time rounds skip it. Clearing
     * the started flag lets the next resumeMatchTimer start another round.
     */
    private void endMatch(){

        if(!isAfterGameOver){
            addSessionData();
        }
        pauseMatchAndShowGameOverScreen(false);
        this.isOnlineTimerStarted = false;
    }

    /**
     * A pause that arrives after the countdown ended becomes the end of the match. Otherwise
     * repeated pauses are ignored until a resume.
     */
    public void pauseMatchTimer() {

        if(isReadyToEndGame){
            isReadyToEndGame = false;
            endMatch();
        }
        else if(!isOnlineTimerPaused){

            isOnlineTimerPaused = true;
            // Time left of the current second: if the last tick was 300 ms ago this gives 700. The
            // floor of 1 keeps the delay positive when more than a second has passed.
            resumeTime = Math.max(1, intervalToUpdateTimerInSecs * 1000 - (System.currentTimeMillis() - startTime)); // get the remaining time
            stopMatchTimer(true); // stop the timer but do not reset timerTextView back to 0
            if(!isAfterGameOver) {
                pauseLocalPlayerScoreCalculation();
                for (int index = 0; index < onlinePlayerList.size(); index++) {

                    opponentTimerList[index].pauseScoreCalculation();
                }
            }
        }
    }

    /**
     * Adds the running segment since the last start or resume to the time spent on the point.
     */
    private void pauseLocalPlayerScoreCalculation(){
        this.localScoreMatchPointTime += System.currentTimeMillis() - localScoreStartTime; // calculate and set the time spent on the match point since the time is being paused

    }

    /**
     * Does nothing when the match has started and is not paused.
     */
    public void resumeMatchTimer() {

        if(!isOnlineTimerStarted){

            startOnlineMatch();
        }
        else if(isOnlineTimerPaused){
            isOnlineTimerPaused = false;
            if(!isAfterGameOver) {
                for (int index = 0; index < onlinePlayerList.size(); index++) {
                    opponentTimerList[index].resumeScoreCalculation();
                }
            }
            if(!isAfterGameOver) {
                resumeLocalPlayerScoreCalculation();
            }
            // The first tick comes after the saved remainder, and secondsElapsed carries on from
            // where it stopped.
            startMatchTimer((int)resumeTime, true);  // start timer after remaining time
        }
    }

    private void resumeLocalPlayerScoreCalculation(){

        calculateLocalPlayerScore(0, true); // start the calculation
    }

    /**
     * The game is paused on the GL thread before the game-over views are built on the UI thread.
     * If no game screen controller is present, nothing happens.
     */
    public void pauseMatchAndShowGameOverScreen( final boolean isForfeit) {

        final GameScreenSecondaryController gameScreenSecondaryController = (GameScreenSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);

        if (gameScreenSecondaryController != null) {
            gameScreenSecondaryController.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    gameScreenSecondaryController.pauseGame();

                    godController.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGameOver(isForfeit);
                        }
                    });
                }
            });
        }

    }


    /**
     * Removes the calibrate layouts and resets the HUD's calibrate button, so neither is left over
     * the game-over screen.
     */
    private void popCalibrateScreenIfPresent() {

        CalibrateController calibrateController = (CalibrateController) godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);

        if (calibrateController != null) {
            // we need to pop
            popCalibrate();
        }

        HudController hudController = (HudController) godController.getPrimaryLayout(ViewControllers.VC_HUD);

        if (hudController != null) {
            // we need to reset
            hudController.isCalibrateButtonPressed = false;
            hudController.calibrateButtonClickListener.reset();
        }
    }

    /**
     * Pops the calibrate layout from both the primary and the secondary screen.
     */
    private void popCalibrate() {
        godController.popLayoutFromPrimaryScreen(ViewControllers.VC_CALIBRATE);
        godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_CALIBRATE, false);
    }

    /**
     * Pushes the game-over screen with the win, draw and forfeit results, and tells the scoreboard
     * controller whether the player won.
     */
    private void showGameOver(boolean isForfeit) {
        // GAME OVER
        popCalibrateScreenIfPresent();
        GameOverController gameOverController = new GameOverController(ViewManager.inflateView(R.layout.gameover_primary_screen), godController, didPlayerWin(isForfeit),isADraw(isForfeit), isForfeit);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_GAME_OVER, gameOverController);

        final ScoreboardSecondaryController scoreboardSecondaryController = (ScoreboardSecondaryController) godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_SCORE_BOARD);
        if(scoreboardSecondaryController != null)
        {
            scoreboardSecondaryController.displayGameOver(didPlayerWin(isForfeit));
        }

        // From here on, starts skip scoring and use the extra match time, unless
        // setIsFullRematch(true) was called.
        isAfterGameOver = true;

        if (isForfeit) {
            MixPanelWrapper.trackOnlineMatchForfeited();

            // Triggers the give-up button's click listener as if it had been tapped.
            gameOverController.giveupImageButton.performClick();
        }
    }

    public boolean isAfterGameOver(){
        return this.isAfterGameOver;
    }

    /**
     * A draw means the local score equals the highest opponent score. For example, local 4 against
     * opponents 2 and 4 is a draw, and didPlayerWin is then false.
     */
    private boolean isADraw(boolean isForfeit)
    {
        if (!isForfeit && OnlineController.currentScore() == getOpponentScore(getOpponentIndexCurrentHighestScore()))
        {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The player wins only with a score strictly above every opponent; with no online opponents
     * the loop is skipped and the result is true.
     */
    private boolean didPlayerWin(boolean isForfeit) {
        if (isForfeit) {
            return false;
        } else {
            for(int i=0; i <onlinePlayerList.size(); i++){

                if(OnlineController.currentScore()> opponentTimerList[i].getScore()){

                }
                else
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Clearing first restarts the scale effect on each tick of the final stretch instead of
     * letting it run on.
     */
    private void animateScoreIndicator() {
        Animation scale = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.text_scale);
        timerTextView.clearAnimation();
        timerTextView.startAnimation(scale);
    }


    /**
     * Serializes the local player to JSON and adds it only when that player scored above zero.
     */
    private void addSessionData() {

        // session data is only recorded in non-debuggable builds
        if (godController.isDebuggable()) {
            return;
        }

        if (loacalPlayer.getScore() > 0) {
            OnlinePlayer.addSessionData(JsonUtil.toJSon(loacalPlayer));
        }
    }

    public void onPause() {
    }

    public void setVisible() {
        this.view.setVisibility(View.VISIBLE);
    }

    public void onSecondDisplayConnected() {
    }

    /**
     * Called when the local score changes. It stores how long the point just scored took, starts
     * timing the next point, and moves the local indicator up the scale.
     */
    public void displayLocalPlayerScore(){

        if(OnlineController.currentScore() != 0 && !this.isReadyToEndGame){
            if(!this.isOnlineTimerPaused){
                // While paused, the running segment was already added by
                // pauseLocalPlayerScoreCalculation.
                this.localScoreMatchPointTime += System.currentTimeMillis() - localScoreStartTime; // include the running segment since the last start or resume
            }
            // Points are recorded with a zero-based index: a score of 3 records point 2.
            this.loacalPlayer.addPointsToArrayIntervalList(OnlineController.currentScore() - 1,this.localScoreMatchPointTime); // add points after match point has been scored correctly
            calculateLocalPlayerScore(0, false); // reset the counter for match time stamp
        }


        // The indicator moves up one step per point: base 80, step 100 and score 3 give a bottom
        // padding of 380.
        currentPlayerScoreRelativeLayout.setPadding(currentPlayerScoreRelativeLayout.getPaddingLeft(),
                currentPlayerScoreRelativeLayout.getPaddingTop(),
                currentPlayerScoreRelativeLayout.getPaddingRight(),
                playerIndicatorPaddingBottom + heightTobeShiftedPerPoint * OnlineController.currentScore());

        ((TextView) localPlayer.findViewById(R.id.scoreTextView)).setText(" " + OnlineController.currentScore());
    }

    /**
     * Reads the static array, so it returns the scores of the most recently built controller.
     */
    public static int getOpponentScore(int index){

        return opponentTimerList[index].getScore();
    }

    public void onBackButtonPressed() {
    }

    public void setInvisible() {
        this.view.setVisibility(View.INVISIBLE);
    }

}
