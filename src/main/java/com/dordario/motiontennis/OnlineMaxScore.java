/*
 * Tracks one persisted online max score shared by all four difficulties. The score is kept on a
 * scale where each difficulty adds a fixed offset (0, 2, 4, 6) to a raw score. Wins raise it and
 * losses lower it by 2, while reads subtract the asked difficulty's offset, with both floored at
 * 2. The single instance from getInstance loads the value in its constructor, and every change
 * writes it back.
 */
package com.dordario.motiontennis;

import com.dordario.strings.SharedPreferencesHelper;

public class OnlineMaxScore
{
	private static OnlineMaxScore onlineMaxScore = null;
	
	private final int AMATEUR_MATCH_DENOMINATION = 0;
	private final int PROFESSIONAL_MATCH_DENOMINATION = 2;
	private final int WORLD_CLASS_MATCH_DENOMINATION = 4;
	private final int LEGENDARY_MATCH_DENOMINATION = 6;
	private final String ONLINE_MODE_MAX_SCORE_VALUE = "ONLINE_MODE_MAX_SCORE_VALUE";
	/**
	 * The loss penalty and the floor both equal the professional offset, 2.
	 */
	private final int MATCH_LOST_CONSTANT = PROFESSIONAL_MATCH_DENOMINATION;
	private final int MIN_VALUE_OF_MAX_SCORE = PROFESSIONAL_MATCH_DENOMINATION;
	
	private OnlineMaxScore()
	{
		loadOnlineMaxScoreFromMemory();
	}
	
	public void increaseMaxScore(int difficulty, int score)
	{
		// A difficulty outside 0 to 3 leaves this at the floor of 2.
		int finalScore = MIN_VALUE_OF_MAX_SCORE;
		switch(difficulty)
		{
			case 0:
				finalScore = AMATEUR_MATCH_DENOMINATION + score;
				break;
			case 1:
				finalScore = PROFESSIONAL_MATCH_DENOMINATION + score;
				break;
			case 2:
				finalScore = WORLD_CLASS_MATCH_DENOMINATION + score;
				break;
			case 3:
				finalScore = LEGENDARY_MATCH_DENOMINATION + score;
				break;
		}
		
		// The value only rises: difficulty 1 with score 3 gives 5, which replaces a stored 4 but
		// not a stored 6.
		maxScore = Math.max(finalScore, maxScore);
		saveOnlineMaxScoreToMemory();
	}
	
	public void increaseMaxScoreForCurrentDifficulty(int score) {
		int currentDifficulty = ModeManager.getCurrentDifficulty();
		increaseMaxScore(currentDifficulty,score);	
	}
	
	public void increaseMaxScoreForCurrentDifficulty() {
		int currentDifficulty = ModeManager.getCurrentDifficulty();
		int currentScore = OnlineController.currentScore();
		increaseMaxScore(currentDifficulty, currentScore);	
	}
	
	public int getMaxScoreForDifficulty(int difficulty)
	{
		int score = MIN_VALUE_OF_MAX_SCORE;
		switch(difficulty)
		{
			case 0:
				// For example, a stored 5 gives 5 here, 3 for difficulty 1, and 1 for difficulty
				// 2, which the floor below lifts to 2.
				score = maxScore - AMATEUR_MATCH_DENOMINATION;
				break;
			case 1:
				score = maxScore - PROFESSIONAL_MATCH_DENOMINATION;
				break;
			case 2:
				score = maxScore - WORLD_CLASS_MATCH_DENOMINATION;
				break;
			case 3:
				score = maxScore - LEGENDARY_MATCH_DENOMINATION;
				break;
		}
		
		return Math.max(MIN_VALUE_OF_MAX_SCORE, score);
	}
	
	public int getMaxScoreForCurrentDifficulty() {
		int currentDifficulty = ModeManager.getCurrentDifficulty();
		return getMaxScoreForDifficulty(currentDifficulty);
	}

	public void decreaseMaxScoreForMatchLost() {
		// A stored 3 drops to 1, then the floor lifts it to 2.
		maxScore -= MATCH_LOST_CONSTANT;
		maxScore = Math.max(MIN_VALUE_OF_MAX_SCORE, maxScore);
		saveOnlineMaxScoreToMemory();
	}

	private void loadOnlineMaxScoreFromMemory()
	{
		maxScore = SharedPreferencesHelper.getInt(ONLINE_MODE_MAX_SCORE_VALUE, MIN_VALUE_OF_MAX_SCORE);
	}

	private void saveOnlineMaxScoreToMemory()
	{
		SharedPreferencesHelper.setInt(ONLINE_MODE_MAX_SCORE_VALUE, maxScore);
	}
	
	public static OnlineMaxScore getInstance()
	{
		if(onlineMaxScore == null)
		{
			onlineMaxScore = new OnlineMaxScore();
		}
		
		return onlineMaxScore;
	}
	private int maxScore;
}
