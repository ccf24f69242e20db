/*
 * Runs a tennis game that shows its game view on a second display through a Presentation, while
 * the device screen holds the logo, menus, HUD and Miracast screens. The activity lifecycle drives
 * ads, analytics, audio, energy timers, Play Games and promo-code services. onCreate builds the
 * GodController, which owns the primary and secondary layout stacks, pushes the logo screens and
 * starts a timer that loads game assets once the GL surface is ready. MediaRouter callbacks and a
 * dismiss listener both lead to code that creates or removes the SecondaryDisplay and rebuilds the
 * device screen through maintainAppState. Leaderboard and achievement requests made before sign-in
 * are held in three fields and replayed by onSignInSucceeded.
 */
package com.dordario.motiontennis;

import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.dordario.promocode.AbstractPromoCodeProvider;
import com.dordario.promocode.PromoCodeType;
import com.dordario.strings.SharedPreferencesHelper;
import com.shephertz.app42.paas.sdk.android.App42API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseGameActivity
        implements AbstractPromoCodeProvider.PromoCodeRedeemListener,AbstractPromoCodeProvider.PromoCodeQueryListener,
        AbstractPromoCodeProvider.PromoCodeRewardListener,AbstractPromoCodeProvider.PromoCodeRedeemStatusListener,
        AbstractPromoCodeProvider.PromoCodeGetGiftsListener{
    /**
     * Request code for every Play Games UI intent started here; onActivityResult does not check it
     * and forwards every result to the other handlers.
     */
    private final int RC_UNUSED = 100;
    /**
     * Created in onCreate; nearly every lifecycle and callback method dereferences it, so they
     * rely on onCreate having run first.
     */
    private GodController godController;
    private GameScreenSecondaryController gameScreenController;
    final boolean ENABLE_DEBUG = true;
    /**
     * Built in onCreate. Chartboost gets onStart, onStop, onPause, onResume, onDestroy and back
     * presses, Unity gets only onResume, and the AdMob and InMobi instances are only constructed
     * in this class.
     */
    private InterstitialAd chartboostInterstitialAd;
    private InterstitialAd adMobInterstitialAd;
    private InterstitialAd inMobiInterstitialAd;
    private InterstitialAd unityInterstitialAd;

    /**
     * initializeApp42API picks this pair when godController reports a debuggable build, and the
     * production pair otherwise.
     */
    final String APP_42_API_KEY_DEVELOPMENT = "YOUR_APP42_DEVELOPMENT_API_KEY";
    final String APP_42_SECRET_KEY_DEVELOPMENT = "YOUR_APP42_DEVELOPMENT_SECRET_KEY";

    final String APP_42_API_KEY_PRODUCTION = "YOUR_APP42_PRODUCTION_API_KEY";
    final String APP_42_SECRET_KEY_PRODUCTION = "YOUR_APP42_PRODUCTION_SECRET_KEY";

    /**
     * Fetched in onCreate before the first updatePresentation call, which reads the selected
     * live-video route from it.
     */
    private MediaRouter mMediaRouter;
    /**
     * Non-null only while a presentation has been created for a route's presentation display;
     * cleared on dismiss, on a display change and when show() throws InvalidDisplayException.
     */
    public SecondaryDisplay mPresentation;

    private static RelativeLayout secondaryDisplayParent;
    GooglePlayServices googlePlayService;
    private VersionCheck versionCheck;
    private DeathWish deathWish;
    /**
     * Written only while godController is still null, i.e. during the updatePresentation call in
     * onCreate, and copied into the controller right after it is built.
     */
    private boolean isSecondDisplayAvailable = false;
    /**
     * Pending-request flags set when a leaderboard or achievement view is asked for before
     * sign-in; at most one is true at a time, and onSignInSucceeded clears both, as does
     * onSignInFailed.
     */
    private boolean displayLeaderboards = false;
    private boolean displayAchivements = false;

    private SystemUiHider systemUiHider;

    /**
     * Read only on the GL thread inside loadGameScreen; asset loading runs only while this is
     * false, so a repeated loadGameScreen call does not reload unless setGameAssetsState(false) is
     * called first.
     */
    private boolean isGameAssetsLoaded = false;
    /**
     * Either -1, meaning all leaderboards, or a string resource id that showLeaderboard(int)
     * resolves to a Play leaderboard id.
     */
    private int leaderboardID = -1;

    static {
        // Loads the native library named Game when the class is first initialized, before any
        // instance's onCreate runs.
        System.loadLibrary("Game");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry and EasyTracker sessions opened here are closed in onStop, keeping them paired
        // with the visible lifetime of the activity.
        FlurryAgentWrapper.startSession(this, godController.isDebuggable());
        EasyTracker.getInstance(this).activityStart(this);
        chartboostInterstitialAd.onStart();

        // Before the EULA has been accepted only an "Opened App" event is sent, carrying whether
        // this is the first launch; afterwards each start counts as a session.
        if (SharedPreferencesHelper.getBoolean("EULA accept",false)){
            MixPanelWrapper.trackSessionStarted();
        }
        else{
            JSONObject openedAppProperties = new JSONObject();
            try {
                openedAppProperties.put("New", MixPanelWrapper.getIsAppOpenedForTheFirstTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MixPanelWrapper.trackEvent("Opened App", openedAppProperties);
        }

        /**Connect for Google+**/
        godController.getGooglePlusManager().connect();
    }

    @Override
    public void finish() {
        // Dismissing first removes the game view from the second display, and the dismiss triggers
        // mOnDismissListener.
        if (mPresentation != null) {
            mPresentation.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes setContentView
        // and even super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // This runs before godController is constructed, so any routed display is recorded in
        // isSecondDisplayAvailable and the presentation is built with a null controller.
        updatePresentation();
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        final RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.parent);

        // Removes the window background drawable, leaving the full-screen layout as the only thing
        // drawn.
        getWindow().setBackgroundDrawable(null);

        enableDebugLog(true);
        // secondaryDisplayParent is still null here unless updatePresentation above showed a
        // presentation.
        godController = new GodController(mainLayout, secondaryDisplayParent, this);
        // Transfers the display state recorded during the early updatePresentation call.
        godController.setIsSecondDisplayConnected(isSecondDisplayAvailable);

        /****************For Hiding Navigation Bar*****************/
        if(Build.VERSION.SDK_INT >= 14) {
            // Created only on API 14 and above; on older devices systemUiHider stays null, which
            // activateLowProfile checks.
            systemUiHider = new SystemUiHider(mainLayout);
            systemUiHider.setup();
        }
        /*****************************************************/
        /*****************Establish Google Play Service***************/
        googlePlayService = new GooglePlayServices(godController);
        // Restores the data that pushScores and pushAccomplishments write with saveLocal.
        googlePlayService.loadLocal();
        // Zero automatic attempts leaves Play Games sign-in to beginUserInitiatedSignIn, called
        // from loginToAccessGooglePlayServices.
        getGameHelper().setMaxAutoSignInAttempts(0);
        /*************************************************************/

        /*****************************************************/
        MixPanelWrapper.initialize(this, godController);

        /****************Initialize Energy Count timer****************/
        EnergyCountdownTimer.getInstance().initializeCountDownTimer(true);

        /****************Establish Connection with In App Billing****************/
        godController.getInAppBilling().bindInAppBillingService();

        /*****************Setup Ads****************/
        chartboostInterstitialAd = new ChartboostInterstitialAd(this, godController);
        adMobInterstitialAd = new AdMobInterstitialAd(this);
        inMobiInterstitialAd = new InMobiInterstitialAd(this);
        unityInterstitialAd = new UnityInterstitialAds(this);

        /********************************************/
        loadGameScreen();

		/* ***************Launch Logo Screen***************** */
        DordarioLogoSecondaryController dordarioLogoSecondaryController = new DordarioLogoSecondaryController(ViewManager.inflateView(R.layout.dordario_logo_secondary_screen),godController);
        // The secondary and primary logo screens are pushed as a pair, one for each display.
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_DORDARIO_LOGO, dordarioLogoSecondaryController);

        DordarioLogoController dordarioLogoController = new DordarioLogoController(ViewManager.inflateView(R.layout.dordario_logo_primary_screen),godController);
        godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_DORDARIO_LOGO, dordarioLogoController);
		/* ************************************************** */

        versionCheck = new VersionCheck(this);
        deathWish = new DeathWish(this);

        /****************Initialize Crashlytics ****************/
        if (!godController.isDebuggable()) {
            // Crash reporting starts only for non-debuggable builds.
            Crashlytics.start(this);
        }
        /*****************************************************/

        PromoCodeWrapper.initializePromoCode(this);
        PromoCodeWrapper.registerPromoCodeQueryListener(this);
        PromoCodeWrapper.registerPromoCodeRedeemListener(this);
        PromoCodeWrapper.registerPromoCodeRewardListener(this);
        PromoCodeWrapper.registerPromoCodeRedeemStatusListener(this);
        PromoCodeWrapper.registerPromoCodeGetGiftsListener(this);
    }

    /**
     * Not called within this class; it initializes App42 with the key pair matching the build
     * type, sets a fixed logged-in user name and registers using the app_id string resource.
     */
    public void initializeApp42API() {
        if(godController.isDebuggable()) {
            App42API.initialize(this,APP_42_API_KEY_DEVELOPMENT,APP_42_SECRET_KEY_DEVELOPMENT);
        } else {
            App42API.initialize(this,APP_42_API_KEY_PRODUCTION,APP_42_SECRET_KEY_PRODUCTION);
        }
        App42API.setLoggedInUser("MOAuser");
        Util.registerWithApp42(ApplicationHooks.getContext().getResources().getString(R.string.app_id));
    }

    private void maintainSelectScreenState() {
        // Acts only when the select-game controller is on the primary stack; otherwise nothing
        // happens.
        SelectGameController selectGameController = (SelectGameController) godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
        if(selectGameController != null) {
            selectGameController.manageTvNotFoundAnimation();
        }
    }

    /**
     * Pushes the scoreboard after the game screen so it lies above it, then hides it. A Timer
     * thread starts after 1000 ms and polls isGLReady every 100 ms with no upper limit; for
     * example, if GL becomes ready at 1.35 s the checks at 1.0 to 1.3 s fail and the one at about
     * 1.4 s passes. Asset loading is then posted to the GL thread.
     */
    public void loadGameScreen() {
        final ScoreboardSecondaryController scoreboardController = new ScoreboardSecondaryController(ViewManager.inflateView(R.layout.scoreboard_secondary_screen), godController);
        gameScreenController = new GameScreenSecondaryController(ViewManager.inflateView(R.layout.game_secondary_screen), godController, scoreboardController);
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_GAME, gameScreenController);
        godController.pushLayoutOnSecondaryScreen(ViewControllers.VC_SECONDARY_SCORE_BOARD, scoreboardController);
        scoreboardController.makeScoreBoardInvisible();

        final Timer gameAssetsTimer = new Timer();
        gameAssetsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                while(!gameScreenController.isGLReady()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                gameScreenController.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked and set on the GL thread so that only the first posted runnable
                        // loads assets, the menu game and marks the screen ready.
                        if(!isGameAssetsLoaded) {
                            setGameAssetsState(true);
                            gameScreenController.getGameInterface().loadAssets();
                            gameScreenController.getGameInterface().loadMenuGame();
                            gameScreenController.setIsReady(true);
                        }
                    }
                });
                // Cancelling from inside the task ends the timer's thread once this run returns;
                // it happens after the runnable is posted, not after it executes.
                gameAssetsTimer.cancel();
            }
        }, 1000);
    }

    public void setGameAssetsState(boolean state) {
        isGameAssetsLoaded = state;
    }

    /**
     * Called with true when the second display goes away and false when one arrives. Unless only
     * the select screen is on the device stack, a true argument rebuilds the primary stack. For
     * example, a display lost mid-match clears the HUD, pushes a hidden select screen and the
     * Miracast screen on top, and starts menu music. Otherwise only the select screen's
     * TV-not-found animation is refreshed.
     */
    private void maintainAppState(boolean toDisplayMiracastController) {
        if(godController.isOnlySelectScreenPresentOnDevice() || !toDisplayMiracastController) {
             maintainSelectScreenState();
        } else {
            godController.popAllLayoutsFromPrimaryScreen();

            SelectGameController selectGameController = new SelectGameController(ViewManager.inflateView(R.layout.select_game_primary_screen), godController, false);
            MiracastViewController miracastViewController = new MiracastViewController(ViewManager.inflateView(R.layout.miracast_primary_screen), godController, false, false);

            godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_SELECT_GAME, selectGameController);
            godController.pushLayoutOnPrimaryScreen(ViewControllers.VC_MIRACAST, miracastViewController);

            // Keeps the select screen hidden under the Miracast screen pushed just above it.
            selectGameController.setInvisible();
            // Other sound is stopped only when menu music is not already playing, so returning
            // here during menu music does not restart it.
            if(!godController.getGameMenuAudio().isSoundPlaying(GameAudios.MUSIC_MAIN_MENU)) {
                /**** Stop any other audio that is being played in the game ****/
                godController.getGamePlayAudio().stopAllSound();
                godController.getGameMenuAudio().stopAllSound();

                godController.getGameMenuAudio().playSound(GameAudios.MUSIC_MAIN_MENU);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart, closing the sessions it opened and disconnecting Google+.
        FlurryAgentWrapper.endSession(this);
        EasyTracker.getInstance(this).activityStop(this);
        chartboostInterstitialAd.onStop();
        /**Disconnect for Google+**/
        godController.getGooglePlusManager().disconnect();
    }


    public void loginToAccessGooglePlayServices() {
        beginUserInitiatedSignIn();
    }

    public void achievementComplete(String achivementString) {
        googlePlayService.achievementComplete(achivementString);
        // Uploads right away when signed in; otherwise pushAccomplishments saves locally.
        pushAccomplishments();
    }

    public void updateAchievementsOnGooglePlayServices(int amateurScore, int professionalScore, int worldClassScore, int legendaryScore) {
        // Order is amateur, professional, world class, legendary, as checkForAchievements receives
        // them.
        int[] finalScore = {amateurScore,professionalScore,worldClassScore,legendaryScore};
        googlePlayService.checkForAchievements(finalScore);
        pushAccomplishments();
    }

    public void updateLeaderBoardOnGooglePlayServices(int finalScore) {
        googlePlayService.updateLeaderboards(finalScore);
        // pushScores either uploads or saves locally, so the new score is never dropped here.
        pushScores();
    }

    public void showLeaderboard() {
        // Three cases: Google+ and Play both signed in opens all leaderboards now; Google+ only
        // stores the request and starts Play sign-in; neither stores it and starts Google+
        // sign-in.
        if(godController.getGooglePlusManager().isLoggedIn()){
            if(isSignedIn()){
                MixPanelWrapper.trackEvent("Leaderboard Viewed");
                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
            }
            else{
                // Remembers the request so onSignInSucceeded can open it. A leaderboardID of -1
                // selects all leaderboards.
                displayAchivements = false;
                displayLeaderboards = true;
                leaderboardID = -1;
                loginToAccessGooglePlayServices();
            }
        }
        else{
            // The stored request is replayed only by onSignInSucceeded.
            displayAchivements = false;
            displayLeaderboards = true;
            leaderboardID = -1;
            godController.getGooglePlusManager().signInWithGplus();
        }
    }

    public void setLeaderboardRank() {
        // Does nothing unless both Google+ and Play Games are signed in.
        if(godController.getGooglePlusManager().isLoggedIn()) {
            if(isSignedIn()) {
                googlePlayService.setPlayerRank(getApiClient());
            }
        }
    }

    public void showLeadboardRank(long rank){
        // Saves the rank first so it is kept even when the online screen is not on the stack.
        SharedPreferencesHelper.setLong(godController.WORLD_RANK_NUMBER,rank);
        OnlineViewController onlineViewController = (OnlineViewController)godController.getPrimaryLayout(ViewControllers.VC_ONLINE);
        if(onlineViewController!=null){
            onlineViewController.setLeaderboardRank(rank);
        }
    }

    public void showLeaderboard(int leaderboardID) {
        if(godController.getGooglePlusManager().isLoggedIn()){
            if(isSignedIn()){
                MixPanelWrapper.trackEvent("Leaderboard Viewed");
                // leaderboardID is a string resource id; getString turns it into the Play Games
                // leaderboard id.
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),ApplicationHooks.getContext().getResources().getString(leaderboardID)), RC_UNUSED);
            }
            else{
                displayAchivements = false;
                displayLeaderboards = true;
                // Kept so onSignInSucceeded can reopen this specific leaderboard rather than all
                // of them.
                this.leaderboardID = leaderboardID;
                loginToAccessGooglePlayServices();
            }
        }
        else{
            displayAchivements = false;
            displayLeaderboards = true;
            this.leaderboardID = leaderboardID;
            godController.getGooglePlusManager().signInWithGplus();
        }
    }

    public boolean isPlayServiceLoggedIn(){
        // Reflects only the Play Games client, not the Google+ manager checked elsewhere.
        return isSignedIn();
    }

    public void showAchivements(){
        // Same three-way sign-in handling as showLeaderboard, with the achievements view as the
        // pending request.
        if(godController.getGooglePlusManager().isLoggedIn()){
            if(isSignedIn()){
                MixPanelWrapper.trackEvent("Achievements Viewed");
                startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
            }
            else{
                displayLeaderboards = false;
                displayAchivements = true;
                leaderboardID = -1;
                loginToAccessGooglePlayServices();
            }
        }
        else{
            displayLeaderboards = false;
            displayAchivements = true;
            leaderboardID = -1;
            godController.getGooglePlusManager().signInWithGplus();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        /**** Pause Ads ****/
        chartboostInterstitialAd.onPause();
        // Route changes are ignored while paused; onResume adds the callback again and calls
        // updatePresentation to pick up anything missed.
        mMediaRouter.removeCallback(mMediaRouterCallback);
        /**** Stop any Audio ****/
        godController.getGameMenuAudio().pauseAllSound();
        godController.getGamePlayAudio().pauseAllSound();
        HudController hudController = (HudController)godController.getPrimaryLayout(ViewControllers.VC_HUD);
        OnlineScoreboardSecondaryController onlineScoreboardSecondaryController = (OnlineScoreboardSecondaryController)godController.getSecondaryLayout(ViewControllers.VC_SECONDARY_ONLINE_SCORE_BOARD);
        GameOverController gameOverController = (GameOverController) godController.getPrimaryLayout(ViewControllers.VC_GAME_OVER);
        // With a HUD present, sensors are released first. In mode 0 an online scoreboard without a
        // game-over screen goes straight to the game-over screen; in any other mode the HUD's
        // pause action runs when its back button is enabled.
        if(hudController != null) {
            if(hudController.isHUDSensorsAreBeingUsed) {
                hudController.unRegisterListener();
            }

            /*******If the game is running*******/
            if(ModeManager.getCurrentMode() == 0) {
                if(onlineScoreboardSecondaryController != null && gameOverController == null) {
                    onlineScoreboardSecondaryController.pauseMatchAndShowGameOverScreen(true);

                }
            } else {
                if(hudController.isBackButtonEnabled) {
                    hudController.pauseButtonPressed();
                }
            }
        }

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
        HelpController helpController = (HelpController)godController.getPrimaryLayout(ViewControllers.VC_HELP);
        if(helpController != null) {
            helpController.pauseTimer();
        }

        /*****Creating the service and starting the notification alarm****/
        if(EnergyManager.getInstance().canGainEnergy(EnergyConstants.ENERGY_GAINED_AFTER_SPECIFIC_TIME_INTERVAL)) {
            EnergyRefillAlarmService energyRefillAlarmService = new EnergyRefillAlarmService(godController.getActivity());
            energyRefillAlarmService.startEnergyRefillNotificationAlarm(EnergyCountdownTimer.getInstance().getTimeForEnergyRefill());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        /**** Resume all Ads ****/
        chartboostInterstitialAd.onResume();
        unityInterstitialAd.onResume();
        // Must precede setCountryCodeFromIp below, which reads a URL from ServerData.
        ServerData.setAllURLs();
        // The callback is added before updatePresentation so that changes after this check are
        // also handled.
        mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
        updatePresentation();
        /**** Load 2nd screen Controller Content if any Display available else Show Miracast Screen ****/
        godController.onSecondDisplayConnected();
        /**** Resume any previously played Audio ****/
        godController.getGameMenuAudio().resumeAllSound();
        godController.getGamePlayAudio().resumeAllSound();
        HudController hudController = (HudController)godController.getPrimaryLayout(ViewControllers.VC_HUD);
        // Re-registers HUD sensors released in onPause, only when the HUD is using them.
        if(hudController != null && hudController.isHUDSensorsAreBeingUsed) {
            hudController.registerListener();
        }
        /****************Show Survey****************/
        MixPanelWrapper.showSurvey();
        /*****************************************************/
        MixPanelWrapper.showInAppNotification();

        /** Initialize Version Check **/
        if(versionCheck != null) {
            versionCheck.initializeVersionCheck();
        }
        if(deathWish != null) {
            deathWish.initializeDeathWish();
        }
        activateLowProfile();

        /** Register to receive messages. */
        getIntent().getStringExtra("message");
        // Only broadcasts with this action reach the receiver; priority 2 affects its place among
        // receivers of ordered broadcasts.
        IntentFilter intentFilter = new IntentFilter("com.dordario.motiontennis.DISPLAY_MESSAGE");
        intentFilter.setPriority(2);
        registerReceiver(mBroadcastReceiver, intentFilter);

        HelpController helpController = (HelpController)godController.getPrimaryLayout(ViewControllers.VC_HELP);
        if(helpController != null) {
            helpController.resumeTimer();
        }

        /*****Creating the service and cancel the notification alarm****/
        EnergyRefillAlarmService energyRefillAlarmService = new EnergyRefillAlarmService(this);
        // Cancels the alarm that onPause may have scheduled, since the player is back in the app.
        energyRefillAlarmService.stopEnergyRefillNotificationAlarm();
        EnergyManager.registerCheater();

        /** Set Country Code From IP **/
        setCountryCodeFromIp();
        /** Get reward cycle pending rewards **/
        getPendingRewards();

        /** Get Gifts for the user **/
        PromoCodeWrapper.getGifts();
    }

    /**
     * The list holds at most one id; a null or empty id leaves it empty and no request is made.
     */
    private void getPendingRewards() {
        ArrayList<String> userIds = new ArrayList<String>(1);
        String promoCodeUserId = godController.getUserIdForPromocode();
        if (promoCodeUserId != null && !promoCodeUserId.isEmpty()) {
            userIds.add(promoCodeUserId);
        }
        if (userIds.size() > 0) {
            PromoCodeWrapper.getPendingRewards(PromoCodeType.REFERRAL_USERS, userIds);
        }
    }

    /**
     * Runs the request on a new thread each time onResume calls it. Only the connection has a 5000
     * ms timeout. The raw response body is stored as the country code only when non-empty, so a
     * failure keeps the last stored value.
     */
    public void setCountryCodeFromIp() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                int timeoutConnection = 5000;
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpResponse response = httpclient.execute(new HttpGet(ServerData.getURL(ServerData.ID_GET_COUNTRY_CODE)));
                    result = EntityUtils.toString(response.getEntity());
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(result != null && !result.isEmpty()){
                    SharedPreferencesHelper.setString("COUNTRY_CODE_FROM_IP",result);
                }
            }
        });
        t.start();
    }

    public void reportSeconDisplayInfoToFlurry() {
        if(mPresentation != null) {
            // Reports the presentation display's name and size, e.g. "1920 by 1080", only while a
            // presentation exists.
            Point outSize = new Point();
            mPresentation.getDisplay().getSize(outSize);

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Name", mPresentation.getDisplay().getName()+"");
            articleParams.put("Resolution", outSize.x + " by " + outSize.y);

            FlurryAgentWrapper.logEventWithParameters("Second Display Info", articleParams);
        }
    }

    public String getSecondDisplayName() {
        // Falls back to the stored name when no presentation is showing.
        String secondDisplayName = MixPanelWrapper.getIdentifiedSeconDisplayFromSharedPreferences();

        if(mPresentation != null) {
            secondDisplayName = mPresentation.getDisplay().getName();
        }
        return secondDisplayName;
    }

    @Override
    protected void onDestroy() {
        /*******Cancel the count down timer *****/
        EnergyCountdownTimer.getInstance().cancelCountDownTimer();

        MiraCastHelpController miraCastHelpController = (MiraCastHelpController)godController.getPrimaryLayout(ViewControllers.VC_MIRACAST_HELP);
        // The help screen's WebView is destroyed only when that screen is on the stack.
        if(miraCastHelpController != null && miraCastHelpController.webView != null) {
            miraCastHelpController.webView.destroy();
        }
        /*********Destroy all ADs*************/
        chartboostInterstitialAd.onDestroy();
        MixPanelWrapper.flushEvents();
        super.onDestroy();
        // Unbinding billing comes after super.onDestroy, pairing with the bind in onCreate.
        godController.getInAppBilling().unbindInAppBillingService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to an active Facebook session, the Google+ manager and in-app
        // billing, regardless of request code.
        if(Session.getActiveSession() != null){
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        godController.getGooglePlusManager().onActivityResult(requestCode, resultCode, data);
        godController.getInAppBilling().onActivityResult(requestCode, resultCode,  data);
    }

    /**handles Connection with WFD screen**/
    private final MediaRouter.SimpleCallback mMediaRouterCallback =
            new MediaRouter.SimpleCallback() {
                @Override
                public void onRouteSelected(MediaRouter router, int type,
                                            MediaRouter.RouteInfo info) {
                    updatePresentation();
                }

                @Override
                public void onRouteUnselected(MediaRouter router, int type,
                                              MediaRouter.RouteInfo info) {
                    updatePresentation();
                }

                @Override
                public void onRoutePresentationDisplayChanged(
                        MediaRouter router, MediaRouter.RouteInfo info) {
                    updatePresentation();
                    godController.onSecondDisplayConnected();
                }
            };

    /**
     * Compares the selected live-video route's presentation display with the one in use. A
     * mismatch, including the route losing its display, tears the current presentation down; a
     * free display then gets a new one. For example, switching from display A to display B runs
     * both blocks: maintainAppState(true) and then maintainAppState(false).
     */
    private void updatePresentation() {
        /**choose display depending which was selected**/
        MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(
                MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display presentationDisplay = null;
        if (route != null) {
            presentationDisplay = route.getPresentationDisplay();
        }

        /**if the display is closed or its setting is changed, recreate.**/
        if (mPresentation != null && mPresentation.getDisplay() != presentationDisplay) {
            if(godController == null) {
                // Only during the onCreate call can godController be null here.
                isSecondDisplayAvailable = false;
            } else {
                godController.setIsSecondDisplayConnected(false);
                godController.popAllLayoutsFromSecondaryScreen();
            }
            maintainAppState(true);
            mPresentation.dismiss();
            // Cleared right after dismiss; mOnDismissListener acts only when the dismissed dialog
            // is still mPresentation.
            mPresentation = null;
        }

        /**Show display if it is enabled with DISPLAY_FLAG_PRESENTATION**/
        if (mPresentation == null && presentationDisplay != null )
        {
            if(godController == null){
                isSecondDisplayAvailable = true;
            } else {
                godController.setIsSecondDisplayConnected(true);
                // With the device screen already built, a new display only refreshes the select
                // screen's state.
                maintainAppState(false);
            }

            // godController is null when this runs from onCreate, and SecondaryDisplay checks for
            // that.
            mPresentation = new SecondaryDisplay(this, presentationDisplay, godController);
            mPresentation.setOnDismissListener(mOnDismissListener);

            try
            {
                mPresentation.show();
            }
            catch (WindowManager.InvalidDisplayException ex)
            {
                // The display was not usable; leaving mPresentation null lets a later route
                // callback try again.
                mPresentation = null;
            }
        }
    }

    /** Listens for when the presentation eventually is dismissed. */
    private final DialogInterface.OnDismissListener mOnDismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Ignores dismissals of presentations that are no longer current, such as ones
                    // already torn down by updatePresentation.
                    if (dialog == mPresentation)
                    {
                        if(godController == null){
                            isSecondDisplayAvailable = false;
                        } else{
                            godController.setIsSecondDisplayConnected(false);
                            // Resets the drawing flag so a later display starts from a
                            // not-yet-drawn state.
                            godController.didGLSurfaceViewStartDrawing = false;
                            godController.popAllLayoutsFromSecondaryScreen();
                        }
                        maintainAppState(true);
                        mPresentation = null;
                    }
                }
            };

    /** The Presentation shown on the second screen**/
    static final class SecondaryDisplay extends Presentation {
        GodController godController;

        /**
         * Keeps the controller, which may be null, for use in onCreate.
         */
        public SecondaryDisplay(Context outerContext, Display display, GodController godController) {
            super(outerContext, display);
            this.godController = godController;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_secondary_main);

            getWindow().setBackgroundDrawable(null);

            // Stores the layout in the outer class's static field so the activity can hand it to a
            // controller created later.
            secondaryDisplayParent = (RelativeLayout)findViewById(R.id.secondaryDisplayParent);
            if(godController!=null){
                godController.setSecondaryDisplayReference(secondaryDisplayParent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Chartboost gets the back press first; the game handles it only when the ad does not.
        if(!chartboostInterstitialAd.onBackPressed()) {
            HudController hudController = (HudController)godController.getPrimaryLayout(ViewControllers.VC_HUD);
            CalibrateController calibrateController = (CalibrateController)godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
            // Priority order: pause an active match through the HUD when back is enabled and the
            // mode is not 0, then a visible calibration screen, otherwise the controller's own
            // back handling.
            if(hudController != null && hudController.isBackButtonEnabled &&  (ModeManager.getCurrentMode() != 0)) {
                hudController.pauseButtonPressed();
            } else if(calibrateController != null && calibrateController.view.getVisibility() == View.VISIBLE) {
                calibrateController.onBackButtonPressed();
            } else {
                godController.onBackButtonPressed();
            }
            // Hides the system bars again, which a back press may have revealed.
            activateLowProfile();
        }
    }

    private void activateLowProfile() {
        // systemUiHider exists only on API 14 and above.
        if (Build.VERSION.SDK_INT >= 14) {
            if(systemUiHider != null){
                systemUiHider.activateLowProfile();
            }
        }
    }

    @Override
    public void onSignInFailed() {
        // Clears pending requests so a later successful sign-in does not open a stale view.
        displayLeaderboards = false;
        displayAchivements = false;
        leaderboardID = -1;
    }

    @Override
    public void onSignInSucceeded() {
        // Data gathered while signed out is uploaded first, then the player's rank is requested.
        if (!googlePlayService.isEmpty()) {
            pushAccomplishments();
            pushScores();
            Toast.makeText(this, "Your progress will be uploaded", Toast.LENGTH_LONG).show();
            setLeaderboardRank();
        }
        // Opens the view that was requested before sign-in. A leaderboardID of -1 means all
        // leaderboards. The pending flags are cleared afterwards.
        if(displayLeaderboards) {
            if (leaderboardID != -1) {
                showLeaderboard(leaderboardID);
            } else {
                showLeaderboard();
            }
            displayLeaderboards = false;
            displayAchivements = false;
            leaderboardID = -1;
        }
        if(displayAchivements) {
            showAchivements();
            displayLeaderboards = false;
            displayAchivements = false;
            leaderboardID = -1;
        }
    }



    void pushScores() {
        // Every path saves locally once: Google+ without Play saves and returns, both signed in
        // upload and then save, and no Google+ only saves.
        if(godController.getGooglePlusManager().isLoggedIn()){
            if(!isSignedIn()) {
                googlePlayService.saveLocal();
                return;// can't push to the cloud, so save locally
            }
            googlePlayService.pushScores(getApiClient());
        }
        googlePlayService.saveLocal();
    }

    void pushAccomplishments() {
        // Same flow as pushScores, uploading achievements instead of scores.
        if(godController.getGooglePlusManager().isLoggedIn()){
            if(!isSignedIn()) {
                googlePlayService.saveLocal();
                return;// can't push to the cloud, so save locally
            }
            googlePlayService.pushAccomplishments(getApiClient());
        }
        googlePlayService.saveLocal();
    }

    /** Promocode Flow **/
    @Override
    public void onRedeemSucceeded(JSONObject redeemGift, int promoCodeType, String userId, String promoCode) {
        // The handler does its work in its constructor; the returned object is not kept.
        new RedeemGiftHandler(redeemGift, promoCodeType, promoCode);
        // Reports the redeemed code for the user before telling the player it succeeded.
        PromoCodeWrapper.promoCodeRedeemed(promoCodeType, userId);
        Toast.makeText(this, getString(R.string.redeem_successful), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRedeemFailed(String error, String userId) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPromoCodeQuerySucceeded(String queriedPromoCode, String promoCodeQuerierUserId) {
        // Stores the queried promo code against the querying user in Mixpanel.
        MixPanelWrapper.registerPromoCodeAsPeopleProperty(queriedPromoCode, promoCodeQuerierUserId);
    }

    @Override
    public void onPromocodeQueryFailed(String errorMessage, String promoCodeQuerierUserId) {
        // Query and redeem failures show the service's message; reward, status and gift failures
        // below are ignored.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardSucceeded(JSONArray rewardArray) {
        // The reward handler processes the array in its constructor, before the success toast.
        new RewardGiftHandler(rewardArray);
        Toast.makeText(this, getString(R.string.reward_successful), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardFailed(String errorMessage) {
    }

    @Override
    public void onRedeemStatusSucceeded(JSONObject redeemStatusJson) {
        // The status JSON is processed by the handler's constructor.
        new RedeemStatusHandler(redeemStatusJson);
    }

    @Override
    public void onRedeemStatusFailed(String errorMessage) {
    }

    @Override
    public void onGetGiftsSucceeded(JSONArray giftsJsonArray) {
        // The gifts requested at the end of onResume arrive here and are parsed by this
        // constructor.
        new PromoCodeGiftParser(giftsJsonArray);
    }

    @Override
    public void onGetGiftsFailed(String errorMessage) {
    }

    /** Promocode Flow ends **/

    /**
     * Receiving messages to display
     * */
    final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the text from the "message" extra and shows it as a long toast on the
            // application context.
            String newMessage = intent.getStringExtra("message");

            /** Take action on the message **/
            Log.i("FTCW", "Message Recieved  : " +  newMessage);

            Toast.makeText(ApplicationHooks.getContext(),newMessage ,Toast.LENGTH_LONG).show();
        }
    };
}
