/*
 * Declares the game's settings as native methods, implemented outside Java, that store and read
 * match format, players, difficulty, volumes and mode flags. It also provides two static lookups
 * that turn a difficulty level and opponent type codes into a star rating, and two reporters that
 * bucket a volume value and log it as an analytics event through FlurryAgentWrapper. The Java code
 * keeps no state of its own, so every setting lives behind the native calls.
 */
package com.dordario.motiontennis;

import java.util.HashMap;
import java.util.Map;

public class GameSettings {

    public native void saveLagOptimisationSettingsToMemory();

    public native void saveVibrateDeviceSettingsToMemory();

    public native void recordUsage();

    public native void resetSettings();

    public native void setMatch(int matchType);

    public native void setSets(int maxSets);

    public native void setGames(int maxGames);

    public native void setShotHand(int left_player);

    public native void setCourt(int court);

    public native void setTutorial(int level);

    // Whether the tutorial was started from within the game
    public native void setTutorialStartedInGame(boolean istutorialstarted);

    public native void setDifficulty(int difficulty);

    public native void setPlayer(int position, int playerId, int playerType);

    public native void setPlayer(int position, int playerId);

    public native void setPlayerType(int position, int playerType);

    public native void setGenderForPlayer(int playerId, boolean maleGame);

    public native void setIsMultiplayer(boolean isMultiplayer);

    public native void setMusicVolume(int musicVolume);

    public native void setSFXVolume(int sfxVolume);

    public native void setMatchEpisode(int matchEpisode);
    public native void setIsASavedGame(boolean isASavedGame);

    public native void setIsAEpisode(boolean isAEpisode);
    public native void setIsLagOptimised(boolean isLag);
    public native void setVibrateDevice(boolean isVibrate);
    public native void setIsATutorial(boolean isATutorial);

    public native boolean isMultiplayer();
    public native boolean isVibrateDevice();
    public native boolean isTutorialStartedInGame();

    public native boolean isLagOptimised();

    public native boolean isASavedGame();

    // Returns the match type
    public native int getMatchType();
    public native int getMatchEpisode();

    // Returns maximum Set for a match
    public native int getMaxSets();

    // Returns maximum Games for a match
    public native int getMaxGames();


    // Returns the Court Selected
    public native int getCourt();

    // Returns the hand the player plays shots with
    public native int getShotHand();

    // Get the Game Difficulty
    public native int getDifficulty();

    public native int getTutorialLevel();

    //Get if its a Tutorial
    public native boolean isTutorial();

    // Get if it is an episode
    public native boolean isEpisode();

    public native int getMusicVolume();

    public native int getSFXVolume();

    public native int getPlayer1();

    public native int getPlayer2();
    public native int getPlayer3();
    public native int getPlayer4();

    public native int getPlayerType1();
    public native int getPlayerType2();
    public native int getPlayerType3();
    public native int getPlayerType4();

    public native String getEventString();

    /**
     * Looks up a singles star rating from a table of difficulty (0 to 2) by opponent type code (DB
     * 0, AB 1, V 2, ACP 3). For example, difficulty 1 with type 2 gives 2.5. Any other difficulty
     * or type code falls through every branch and returns 0.
     */
    public static float getRatingStarIndexForSingles(int difficultyLevel, int playerTypeOpponent){

        int DB = 0;
        int AB = 1;
        int V = 2;
        int ACP = 3;

        float rating = 0;

        if(difficultyLevel == 0){
            if(playerTypeOpponent == DB)
                rating = 1;
            else if(playerTypeOpponent == V)
                rating = 2;
            else if(playerTypeOpponent == AB)
                rating = 1.5f;
            else if(playerTypeOpponent == ACP)
                rating = 2.5f;
        }else if(difficultyLevel == 1){
            if(playerTypeOpponent == DB)
                rating = 2;
            else if(playerTypeOpponent == V)
                rating = 2.5f;
            else if(playerTypeOpponent == AB)
                rating = 3;
            else if(playerTypeOpponent == ACP)
                rating = 3.5f;

        }else if(difficultyLevel == 2){
            if(playerTypeOpponent == DB)
                rating = 3;
            else if(playerTypeOpponent == V)
                rating = 4;
            else if(playerTypeOpponent == AB)
                rating = 4.5f;
            else if(playerTypeOpponent == ACP)
                rating = 5;
        }

        return rating;

    }

    /**
     * Uses the same type codes as the singles lookup, and each check accepts the two opponents in
     * either order. The checks run one after another with no else, so a pair that matches several
     * checks keeps the value of the last one. Pairs that are not listed, such as DB with DB, stay
     * at 0.
     */
    public static float getRatingStarIndexForDoubles(int difficultyLevel, int playerTypeOpponent1, int playerTypeOpponent2){

        float rating = 0;

        int DB = 0;
        int AB = 1;
        int V = 2;
        int ACP = 3;

        // Both halves of this condition test the same pair, so ACP with ACP gives the top rating
        // of 5 before any scaling.
        if(playerTypeOpponent1 == ACP && playerTypeOpponent2 == ACP || playerTypeOpponent2 == ACP && playerTypeOpponent1 == ACP)
            rating = 5;

        if(playerTypeOpponent1 == AB && playerTypeOpponent2 == V || playerTypeOpponent1 == V && playerTypeOpponent2 == AB)
            rating = 5;

        if(playerTypeOpponent1 == ACP && playerTypeOpponent2 == V || playerTypeOpponent1 == V && playerTypeOpponent2 == ACP)
            rating = 4.5f;

        if(playerTypeOpponent1 == DB && playerTypeOpponent2 == V || playerTypeOpponent1 == V && playerTypeOpponent2 == DB)
            rating = 4.5f;

        if(playerTypeOpponent1 == AB && playerTypeOpponent2 == ACP || playerTypeOpponent1 == ACP && playerTypeOpponent2 == AB)
            rating = 4.5f;

        if(playerTypeOpponent1 == DB && playerTypeOpponent2 == ACP || playerTypeOpponent1 == ACP && playerTypeOpponent2 == DB)
            rating = 4;

        if(playerTypeOpponent1 == AB && playerTypeOpponent2 == AB || playerTypeOpponent1 == AB && playerTypeOpponent2 == AB)
            rating = 4;

        if(playerTypeOpponent1 == V && playerTypeOpponent2 == V || playerTypeOpponent1 == V && playerTypeOpponent2 == V)
            rating = 3.5f;

        if(playerTypeOpponent1 == DB && playerTypeOpponent2 == AB || playerTypeOpponent1 == AB && playerTypeOpponent2 == DB)
            rating = 3.5f;

        if(playerTypeOpponent1 == AB && playerTypeOpponent2 == V || playerTypeOpponent1 == V && playerTypeOpponent2 == AB)
            rating = 3.5f;

        // Scale the rating down for lower difficulties, rounded to one decimal
        if(difficultyLevel == 1){
            rating = rating / 1.4f;
            rating = Math.round(rating*10) / 10f;
        }else if(difficultyLevel == 0){

            // For example, DB with AB (3.5) at difficulty 0 gives 3.5 / 2.5 = 1.4, and round(14) /
            // 10 leaves 1.4.
            rating = rating / 2.5f;
            rating = Math.round(rating*10) / 10f;
        }

        return rating;

    }

    /**
     * Maps the volume to one of four buckets by its upper bound: 25 or below (including negative
     * values) gives "1/4", 26 to 50 gives "1/2", 51 to 75 gives "3/4", and anything above gives
     * "1". For example, 60 is logged as "3/4". The bucket is sent as the "Volume Range" parameter
     * of the "Volume SFX" event.
     */
    public void reportVolumeChangedSFX(int volume){
        Map<String, String> articleParams = new HashMap<String, String>();
        String strRangeSFX;
        if(volume <= 25)
            strRangeSFX = "1/4";
        else if(volume <= 50)
            strRangeSFX = "1/2";
        else if(volume <= 75)
            strRangeSFX = "3/4";
        else
            strRangeSFX = "1";
        articleParams.put("Volume Range",strRangeSFX);
        FlurryAgentWrapper.logEventWithParameters("Volume SFX",articleParams);
    }

    /**
     * Uses the same four buckets as the sound-effects reporter, but logs them under the "Volume
     * MUSIC" event. For example, 100 is logged as "1".
     */
    public void reportVolumeChangedMusic(int volume){
        Map<String, String> articleParams = new HashMap<String, String>();
        String strRangeMusic;
        if(volume <= 25)
            strRangeMusic = "1/4";
        else if(volume <= 50)
            strRangeMusic = "1/2";
        else if(volume <= 75)
            strRangeMusic = "3/4";
        else
            strRangeMusic = "1";
        articleParams.put("Volume Range",strRangeMusic);
        FlurryAgentWrapper.logEventWithParameters("Volume MUSIC",articleParams);
    }
}
