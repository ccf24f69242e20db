/*
 * Holds pending Google Play Games achievements and a time-attack leaderboard score on the device
 * until a client is passed in to send them. Game code reports progress through
 * checkForAchievements, achievementComplete and updateLeaderboards. These only set boolean flags,
 * raise the best pending score, or bump win counters kept in shared preferences.
 * pushAccomplishments and pushScores then send each pending item and clear it, while saveLocal and
 * loadLocal copy the flags and score to and from shared preferences so they survive a restart.
 * setPlayerRank asks the service for the player's all-time public rank and passes it to the main
 * activity once the result arrives.
 */
package com.dordario.motiontennis;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.dordario.strings.SharedPreferencesHelper;

/**
 * An instance holds only in-memory pending state, and nothing reaches the service until a
 * GoogleApiClient is handed to pushAccomplishments, pushScores or setPlayerRank.
 */
public class GooglePlayServices {
	/** Private attributes that manage google play **/
	private GodController godController;

	/** Private boolean for the achievments **/
	private boolean easypeasyAchievement=false;
	/**
	 * A flag set to true means its unlock is still pending. It goes back to false only when
	 * pushAccomplishments sends it, or when loadLocal overwrites it with a stored value.
	 */
	private boolean sprinterAchievement=false;
	private boolean marathonManAchievement=false;
	private boolean smoothOperatorAchievement=false;
	private boolean sloggerAchievement=false;
	private boolean armTwisterAchievement=false;
	private boolean sliderAchievement=false;
	private boolean palmsOfFuryAchievement=false;
	private boolean closeToGreatnessAchievement=false;
	private boolean birthOfALegendAchievement=false;
	private boolean tennisElbowAchievement=false;
	private boolean immortalAchievement=false;
	private boolean totalPackageAchievement=false;
	private boolean newKidOnTheBlockAchievement=false;
	private boolean starryNightAchievement=false;
	
	/**
	 * These four flags lead to an increment rather than an unlock. The step size is the win count
	 * stored in shared preferences under the matching MAX_QUICKMATCH key, not the flag itself.
	 */
	private boolean achieverAchievement=false;
	private boolean youAreLegendAchievement=false;
	private boolean graduateAchievement=false;
	private boolean touchOfClassAchievement=false;

	/** Scores for Leaderboards **/
	//0-----Time Attack
	private int mTimeAttack = -1;

	/**
	 * The controller is kept only so the rank callback in setPlayerRank can reach the activity.
	 */
	public GooglePlayServices(GodController godController) {
		super();
		this.godController = godController;
	}

	/**
	 * Returns true only when no flag is set and mTimeAttack is negative, since -1 is the sentinel
	 * for no pending score. The MAX_QUICKMATCH win counters in shared preferences are not checked
	 * here, so a counter above zero with its flag false still counts as empty.
	 */
	boolean isEmpty() {
		return !easypeasyAchievement && !sprinterAchievement && !marathonManAchievement && 
				!smoothOperatorAchievement && !sloggerAchievement && !armTwisterAchievement && 
				!sliderAchievement && !palmsOfFuryAchievement && !closeToGreatnessAchievement && 
				!birthOfALegendAchievement && !tennisElbowAchievement && !immortalAchievement && !totalPackageAchievement
				&& !newKidOnTheBlockAchievement
				&& !starryNightAchievement
				&& !achieverAchievement && !youAreLegendAchievement && !graduateAchievement
				&& !touchOfClassAchievement
		&& mTimeAttack < 0 /** LeaderBoards scores **/;
	}

	/** ALL GOOGLE PLAY SPECIFIC METHODS **/
	void updateLeaderboards(int finalScore) {
		// Keeps the highest score seen since the last push. Starting from -1, scores 12 then 8
		// leave 12 pending, and a score of 0 replaces -1 and becomes pending. A negative
		// finalScore never replaces -1, so it is never submitted.
		if (mTimeAttack < finalScore)
			mTimeAttack = finalScore;
	}

	/**
	 * Matching is exact and case-sensitive, and a name that matches none of the strings below
	 * changes nothing. Because equals is called on the argument, a null name throws
	 * NullPointerException.
	 */
	void achievementComplete(String achivementString) {
		/** Mark the reported achievement so it is pushed on the next sync **/
		if (achivementString.equals("Achievement_Generic_Explore_All_Shots"))
			totalPackageAchievement = true;
		if (achivementString.equals("Matches_Won"))
			newKidOnTheBlockAchievement = true;
		if (achivementString.equals("Achievement_QuickMatch_Stars"))
			starryNightAchievement = true;
		if (achivementString.equals("Amateur_Match"))
		{
			// The counter grows on every call, so wins made before a sync add up. Three amateur
			// wins before the next pushAccomplishments leave the counter at 3, and the achievement
			// is then incremented by 3 in a single call.
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_AMATEUR_WINS", SharedPreferencesHelper.getInt("MAX_QUICKMATCH_AMATEUR_WINS", 0)+1);
			achieverAchievement = true;
		}
		if (achivementString.equals("Legendary_Match"))
		{
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_LEGENDARY_WINS", SharedPreferencesHelper.getInt("MAX_QUICKMATCH_LEGENDARY_WINS", 0)+1);
			youAreLegendAchievement = true;
		}
		if (achivementString.equals("Professional_Match"))
		{
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_PROFESSIONAL_WINS", SharedPreferencesHelper.getInt("MAX_QUICKMATCH_PROFESSIONAL_WINS", 0)+1);
			graduateAchievement = true;
		}
		if (achivementString.equals("WorldClass_Match"))
		{
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_WORLDCLASS_WINS", SharedPreferencesHelper.getInt("MAX_QUICKMATCH_WORLDCLASS_WINS", 0)+1);
			touchOfClassAchievement = true;
		}
	}

	/**
	 * Only finalScore[d] is read, where d is the current difficulty, because the difficulty test
	 * comes first in each && and short-circuits. The array therefore needs at least d+1 entries.
	 * Thresholds use exact equality: with difficulty 0, a score of 16 sets nothing and only 15, 50
	 * or 100 do. A difficulty outside 0 to 3 sets no flag.
	 */
	void checkForAchievements(int [] finalScore) 
	{
		/** ACHIEVEMENTS **/
		if (ModeManager.getCurrentDifficulty()==0 && finalScore[0]==15) {
			easypeasyAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==0 && finalScore[0]==50) {
			sprinterAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==0 && finalScore[0]==100) {
			marathonManAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==1 && finalScore[1]==20) {
			smoothOperatorAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==1 && finalScore[1]==50) {
			sloggerAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==1 && finalScore[1]==100) {
			armTwisterAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==2 && finalScore[2]==15) {
			sliderAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==2 && finalScore[2]==30) {
			palmsOfFuryAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==2 && finalScore[2]==45) {
			closeToGreatnessAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==3 && finalScore[3]==20) {
			birthOfALegendAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==3 && finalScore[3]==40) {
			tennisElbowAchievement = true;
		}
		if (ModeManager.getCurrentDifficulty()==3 && finalScore[3]==60) {
			immortalAchievement = true;
		}
	}

	/** Pushing scores and accomplishments to googlePlay **/
	public void pushAccomplishments(GoogleApiClient mGoogleApiClient) {
		// Every flag is cleared as soon as its request is issued. These calls neither wait for nor
		// check a result, so a request that fails on the service side is not retried from this
		// flag.
		if (easypeasyAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Easypeasy));  
			easypeasyAchievement = false;
		}
		if (sprinterAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Sprinter));  
			sprinterAchievement = false;
		}
		if (marathonManAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Marathon_Man));  
			marathonManAchievement = false;
		}
		if (smoothOperatorAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Smooth_Operator));  
			smoothOperatorAchievement = false;
		}
		if (sloggerAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Slogger));  
			sloggerAchievement = false;
		}
		if (armTwisterAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Arm_Twister));  
			armTwisterAchievement = false;
		}
		if (sliderAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Slider));  
			sliderAchievement = false;
		}
		if (palmsOfFuryAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Palms_Of_Fury));  
			palmsOfFuryAchievement = false;
		}
		if (closeToGreatnessAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Close_To_Greatness));  
			closeToGreatnessAchievement = false;
		}
		if (birthOfALegendAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Birth_Of_A_Legend));  
			birthOfALegendAchievement = false;
		}
		if (tennisElbowAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Tennis_Elbow));  
			tennisElbowAchievement = false;
		}
		if (immortalAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Immortal));  
			immortalAchievement = false;
		}
		if (totalPackageAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Total_Package));  
			totalPackageAchievement = false;
		}
		if (newKidOnTheBlockAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_New_Kid_On_The_Block));  
			newKidOnTheBlockAchievement = false;
		}
		if (starryNightAchievement) {
			Games.Achievements.unlock(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Starry_Night));  
			starryNightAchievement = false;
		}
		if (achieverAchievement)
		{
			// The increment size is the stored amateur win count, or 1 if the key was never
			// written. The counter is reset to 0 right after, so a count of 3 sends an increment
			// of 3 and then reads 0.
			Games.Achievements.increment(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Achiever), SharedPreferencesHelper.getInt("MAX_QUICKMATCH_AMATEUR_WINS", 1)); 
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_AMATEUR_WINS",0);
			achieverAchievement = false;
		}
		if (youAreLegendAchievement)
		{
			// This increments the legendary achievement by the stored legendary win count,
			// defaulting to 1, and then resets that counter to 0 in the same way as the amateur
			// branch.
			Games.Achievements.increment(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_You_Are_Legend), SharedPreferencesHelper.getInt("MAX_QUICKMATCH_LEGENDARY_WINS", 1));
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_LEGENDARY_WINS",0);
			youAreLegendAchievement = false;
		}
		if (graduateAchievement)
		{
			// This increments the professional achievement by the stored professional win count,
			// defaulting to 1, and then clears that counter in the same way.
			Games.Achievements.increment(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Graduate), SharedPreferencesHelper.getInt("MAX_QUICKMATCH_PROFESSIONAL_WINS", 1));
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_PROFESSIONAL_WINS",0);
			graduateAchievement = false;
		}
		if (touchOfClassAchievement)
		{
			// This increments the world-class achievement by the stored world-class win count,
			// defaulting to 1, and then clears that counter in the same way.
			Games.Achievements.increment(mGoogleApiClient, ApplicationHooks.getContext()
					.getString(R.string.achievement_Touch_Of_Class), SharedPreferencesHelper.getInt("MAX_QUICKMATCH_WORLDCLASS_WINS", 1));
			SharedPreferencesHelper.setInt("MAX_QUICKMATCH_WORLDCLASS_WINS",0);
			touchOfClassAchievement = false;
		}
	}

	public void pushScores(GoogleApiClient mGoogleApiClient) 
	{
		// A score is submitted only when one is pending, that is when it is 0 or more. It is then
		// reset to -1 so that updateLeaderboards starts over for the next game.
		if (mTimeAttack >= 0) {
			// The leaderboard id is read from string resources through the application context, so
			// that context must be available when this runs.
			Games.Leaderboards.submitScore(mGoogleApiClient,
					ApplicationHooks.getContext().getString(R.string.leaderboard_time_attack_winbook), mTimeAttack);
			mTimeAttack = -1;
		}
	}

	/** needs to load and save from every existing instance variable and preference value**/
	public void saveLocal(){
		/** Do the saving to shared preferences part **/
		SharedPreferencesHelper.setInt("Leaderboard_Time_Attack", mTimeAttack);
		/** ACHIEVEMENTS **/
		SharedPreferencesHelper.setBoolean("Survival_Amateur_Achievement_01",easypeasyAchievement);
		// Each key written here must match the key read back in loadLocal. False values are
		// written as well, so after a push and a save the stored flags record that nothing is
		// pending.
		SharedPreferencesHelper.setBoolean("Survival_Amateur_Achievement_02",sprinterAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Amateur_Achievement_03",marathonManAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Professional_Achievement_01",smoothOperatorAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Professional_Achievement_02",sloggerAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Professional_Achievement_03",armTwisterAchievement);
		SharedPreferencesHelper.setBoolean("Survival_WorldClass_Achievement_01",sliderAchievement);
		SharedPreferencesHelper.setBoolean("Survival_WorldClass_Achievement_02",palmsOfFuryAchievement);
		SharedPreferencesHelper.setBoolean("Survival_WorldClass_Achievement_03",closeToGreatnessAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Legendary_Achievement_01",birthOfALegendAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Legendary_Achievement_02",tennisElbowAchievement);
		SharedPreferencesHelper.setBoolean("Survival_Legendary_Achievement_03",immortalAchievement);
		SharedPreferencesHelper.setBoolean("Achievement_Generic_Explore_All_Shots",totalPackageAchievement);
		SharedPreferencesHelper.setBoolean("Matches_Won",newKidOnTheBlockAchievement);
		SharedPreferencesHelper.setBoolean("Achievement_QuickMatch_Stars",starryNightAchievement);
		SharedPreferencesHelper.setBoolean("Achievement_Amateur_Match",achieverAchievement);
		SharedPreferencesHelper.setBoolean("Achievement_Legendary_Match",youAreLegendAchievement);
		SharedPreferencesHelper.setBoolean("Achievement_Professional_Match",graduateAchievement);
		SharedPreferencesHelper.setBoolean("Achievement_WorldClass_Match",touchOfClassAchievement);
	}
	
	/**
	 * Replaces all in-memory pending state with the stored values. If nothing was ever saved, the
	 * defaults of false and -1 mean nothing is pending. Calling this after updates that were not
	 * yet saved discards those updates.
	 */
	public void loadLocal() {
		/** Do the loading from shared preferences part **/
		/** Leaderboards **/
		mTimeAttack = SharedPreferencesHelper.getInt("Leaderboard_Time_Attack",-1);
		/** ACHIEVEMENTS **/
		easypeasyAchievement = SharedPreferencesHelper.getBoolean("Survival_Amateur_Achievement_01", false);
		sprinterAchievement = SharedPreferencesHelper.getBoolean("Survival_Amateur_Achievement_02", false);
		marathonManAchievement = SharedPreferencesHelper.getBoolean("Survival_Amateur_Achievement_03", false);
		smoothOperatorAchievement = SharedPreferencesHelper.getBoolean("Survival_Professional_Achievement_01", false);
		sloggerAchievement = SharedPreferencesHelper.getBoolean("Survival_Professional_Achievement_02", false);
		armTwisterAchievement = SharedPreferencesHelper.getBoolean("Survival_Professional_Achievement_03", false);
		sliderAchievement = SharedPreferencesHelper.getBoolean("Survival_WorldClass_Achievement_01", false);
		palmsOfFuryAchievement = SharedPreferencesHelper.getBoolean("Survival_WorldClass_Achievement_02", false);
		closeToGreatnessAchievement = SharedPreferencesHelper.getBoolean("Survival_WorldClass_Achievement_03", false);
		birthOfALegendAchievement = SharedPreferencesHelper.getBoolean("Survival_Legendary_Achievement_01", false);
		tennisElbowAchievement = SharedPreferencesHelper.getBoolean("Survival_Legendary_Achievement_02", false);
		immortalAchievement = SharedPreferencesHelper.getBoolean("Survival_Legendary_Achievement_03", false);
		totalPackageAchievement = SharedPreferencesHelper.getBoolean("Achievement_Generic_Explore_All_Shots", false);
		newKidOnTheBlockAchievement = SharedPreferencesHelper.getBoolean("Matches_Won", false);
		starryNightAchievement = SharedPreferencesHelper.getBoolean("Achievement_QuickMatch_Stars", false);
		achieverAchievement = SharedPreferencesHelper.getBoolean("Achievement_Amateur_Match", false);
		youAreLegendAchievement = SharedPreferencesHelper.getBoolean("Achievement_Legendary_Match", false);
		graduateAchievement = SharedPreferencesHelper.getBoolean("Achievement_Professional_Match", false);
		touchOfClassAchievement = SharedPreferencesHelper.getBoolean("Achievement_WorldClass_Match", false);
	}

	/**
	 * The request runs asynchronously and this method returns before the rank is known. The result
	 * is handled later in the callback, and no value reaches the caller.
	 */
	public void setPlayerRank(GoogleApiClient googleApiClient) 
	{
		/** Load the all-time public score of the current player and show its rank **/
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient, 
				ApplicationHooks.getContext().getString(R.string.leaderboard_time_attack_winbook), 
				LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
		.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() 
		{
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) 
			{
				// The callback only forwards the result to the helper, which checks the result
				// before it shows anything.
				printLeadboardRank(scoreResult);
			}

			private void printLeadboardRank(Leaderboards.LoadPlayerScoreResult scoreResult) {
				// The rank is shown only for a valid result, and an invalid or failed load is
				// ignored without notice. The cast requires the controller's activity to be a
				// MainActivity; any other activity type throws ClassCastException.
				if (isScoreResultValid(scoreResult)) {        	
					((MainActivity)godController.getActivity()).showLeadboardRank(scoreResult.getScore().getRank());
				}
			}
		});
	}
	
	/**
	 * Checks if the passed LoadPlayerScoreResult is valid (non-null, status code
	 * of success, and non-null score object)
	 *
	 * @param scoreResult result to check
	 * @return true only if the LoadPlayerScoreResult is valid for use
	 */
	private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult) {
		// The checks run in order and short-circuit, so a null result never has its status read.
		// The score is examined only after the status code equals STATUS_OK.
		return scoreResult != null
				&& scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK
				&& scoreResult.getScore() != null;
	}
}
