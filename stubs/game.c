/*
 * Plain stand-in for the native engine libGame (not a game: it plays no match and calls no Java).
 * Every native method of the app has its JNI function here. A setter keeps its value in a named
 * slot and the matching getter returns it; getters without a setter return 0, false or a plain
 * string; everything else does nothing. Its save says it is the first start (isGameStartedFirstTime)
 * until the first match is loaded (nativeLoadGameMatch), and not from then on.
 */
#include <jni.h>
#include <stdio.h>

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_dordario_motiontennis_##cls##_##name
#define OBJ JNIEnv *env, jobject self
#define CLS JNIEnv *env, jclass klass

/* Does nothing: an instance method with no arguments, or any void method with its arguments. */
#define NOP(cls, name) FN(void, cls, name)(OBJ) {}
#define NOTHING(cls, name, args) FN(void, cls, name) args {}
/* A getter with no setter. */
#define ZERO(ret, cls, name, args) FN(ret, cls, name) args { return 0; }
/* A setter (its value argument is named v) and its getter, sharing one slot. */
#define SET(cls, name, args, s) FN(void, cls, name) args { slot[s] = v; }
#define GET(ret, cls, name, args, s) FN(ret, cls, name) args { return slot[s]; }
/* A getter of one player position (1 to 4). */
#define GET_AT(cls, name, table, i) FN(jint, cls, name)(OBJ) { return table[i]; }

enum {
	MATCH_TYPE, MAX_SETS, MAX_GAMES, SHOT_HAND, COURT, DIFFICULTY, MULTIPLAYER, MUSIC_VOLUME,
	SFX_VOLUME, MATCH_EPISODE, SAVED_GAME, EPISODE, LAG_OPTIMISED, VIBRATE, TUTORIAL,
	TUTORIAL_LEVEL, TUTORIAL_STARTED_IN_GAME, TUTORIAL_STAGE, MODE, CURRENT_DIFFICULTY, SLOTS
};

static int slot[SLOTS];
/* Player id and player type by position 1 to 4. */
static int player[5], player_type[5];

static jstring string_of_int(JNIEnv *env, int value)
{
	char text[12];
	snprintf(text, sizeof text, "%d", value);
	return (*env)->NewStringUTF(env, text);
}

/* GameSettings */
NOP(GameSettings, saveLagOptimisationSettingsToMemory)
NOP(GameSettings, saveVibrateDeviceSettingsToMemory)
NOP(GameSettings, recordUsage)
NOP(GameSettings, resetSettings)
SET(GameSettings, setMatch, (OBJ, jint v), MATCH_TYPE)
GET(jint, GameSettings, getMatchType, (OBJ), MATCH_TYPE)
SET(GameSettings, setSets, (OBJ, jint v), MAX_SETS)
GET(jint, GameSettings, getMaxSets, (OBJ), MAX_SETS)
SET(GameSettings, setGames, (OBJ, jint v), MAX_GAMES)
GET(jint, GameSettings, getMaxGames, (OBJ), MAX_GAMES)
SET(GameSettings, setShotHand, (OBJ, jint v), SHOT_HAND)
GET(jint, GameSettings, getShotHand, (OBJ), SHOT_HAND)
SET(GameSettings, setCourt, (OBJ, jint v), COURT)
GET(jint, GameSettings, getCourt, (OBJ), COURT)
/* Setting a tutorial level starts a tutorial; setIsATutorial(false) ends it. */
FN(void, GameSettings, setTutorial)(OBJ, jint v) { slot[TUTORIAL_LEVEL] = v; slot[TUTORIAL] = 1; }
GET(jint, GameSettings, getTutorialLevel, (OBJ), TUTORIAL_LEVEL)
SET(GameSettings, setTutorialStartedInGame, (OBJ, jboolean v), TUTORIAL_STARTED_IN_GAME)
GET(jboolean, GameSettings, isTutorialStartedInGame, (OBJ), TUTORIAL_STARTED_IN_GAME)
SET(GameSettings, setDifficulty, (OBJ, jint v), DIFFICULTY)
GET(jint, GameSettings, getDifficulty, (OBJ), DIFFICULTY)
SET(GameSettings, setIsMultiplayer, (OBJ, jboolean v), MULTIPLAYER)
GET(jboolean, GameSettings, isMultiplayer, (OBJ), MULTIPLAYER)
SET(GameSettings, setMusicVolume, (OBJ, jint v), MUSIC_VOLUME)
GET(jint, GameSettings, getMusicVolume, (OBJ), MUSIC_VOLUME)
SET(GameSettings, setSFXVolume, (OBJ, jint v), SFX_VOLUME)
GET(jint, GameSettings, getSFXVolume, (OBJ), SFX_VOLUME)
SET(GameSettings, setMatchEpisode, (OBJ, jint v), MATCH_EPISODE)
GET(jint, GameSettings, getMatchEpisode, (OBJ), MATCH_EPISODE)
SET(GameSettings, setIsASavedGame, (OBJ, jboolean v), SAVED_GAME)
GET(jboolean, GameSettings, isASavedGame, (OBJ), SAVED_GAME)
SET(GameSettings, setIsAEpisode, (OBJ, jboolean v), EPISODE)
GET(jboolean, GameSettings, isEpisode, (OBJ), EPISODE)
SET(GameSettings, setIsLagOptimised, (OBJ, jboolean v), LAG_OPTIMISED)
GET(jboolean, GameSettings, isLagOptimised, (OBJ), LAG_OPTIMISED)
SET(GameSettings, setVibrateDevice, (OBJ, jboolean v), VIBRATE)
GET(jboolean, GameSettings, isVibrateDevice, (OBJ), VIBRATE)
SET(GameSettings, setIsATutorial, (OBJ, jboolean v), TUTORIAL)
GET(jboolean, GameSettings, isTutorial, (OBJ), TUTORIAL)
NOTHING(GameSettings, setGenderForPlayer, (OBJ, jint playerId, jboolean maleGame))
FN(jstring, GameSettings, getEventString)(OBJ) { return (*env)->NewStringUTF(env, ""); }

FN(void, GameSettings, setPlayer__III)(OBJ, jint position, jint playerId, jint playerType)
{
	player[position] = playerId;
	player_type[position] = playerType;
}

FN(void, GameSettings, setPlayer__II)(OBJ, jint position, jint playerId) { player[position] = playerId; }
FN(void, GameSettings, setPlayerType)(OBJ, jint position, jint playerType) { player_type[position] = playerType; }
GET_AT(GameSettings, getPlayer1, player, 1)
GET_AT(GameSettings, getPlayer2, player, 2)
GET_AT(GameSettings, getPlayer3, player, 3)
GET_AT(GameSettings, getPlayer4, player, 4)
GET_AT(GameSettings, getPlayerType1, player_type, 1)
GET_AT(GameSettings, getPlayerType2, player_type, 2)
GET_AT(GameSettings, getPlayerType3, player_type, 3)
GET_AT(GameSettings, getPlayerType4, player_type, 4)

/* MT: the same tutorial flag as GameSettings */
GET(jboolean, MT, isTutorial, (OBJ), TUTORIAL)

/* ModeManager */
SET(ModeManager, setMode, (CLS, jint v), MODE)
GET(jint, ModeManager, getCurrentMode, (CLS), MODE)
SET(ModeManager, setCurrentDifficulty, (CLS, jint v), CURRENT_DIFFICULTY)
GET(jint, ModeManager, getCurrentDifficulty, (CLS), CURRENT_DIFFICULTY)
FN(jstring, ModeManager, getNameForDifficulty)(CLS, jint difficulty) { return string_of_int(env, difficulty); }
/* Setting up a match of a mode makes it the current mode (the tutorial sets up a quick play match
 * without setMode). */
FN(void, ModeManager, setupQuickPlayMatch)(CLS) { slot[MODE] = 8; }
FN(void, ModeManager, setupTennisRunMatch)(CLS) { slot[MODE] = 4; }
FN(void, ModeManager, setupOnlineMatch)(CLS) { slot[MODE] = 0; }
FN(void, ModeManager, setupKillZombiesMatch)(CLS) { slot[MODE] = 9; }
FN(void, ModeManager, setupDoublesMatch)(CLS) { slot[MODE] = 10; }

/* TutorialController: shot hand and "started in game" are the GameSettings slots */
/* A tutorial level starts at its first stage: basic at the serve (0), intermediate at the slice (3),
 * advanced at the move (7). */
FN(void, TutorialController, initNativeController)(OBJ, jint tutorialLevel)
{
	slot[TUTORIAL_STAGE] = tutorialLevel == 0 ? 0 : tutorialLevel == 1 ? 3 : 7;
}
NOP(TutorialController, nativeViewDidLoad)
NOP(TutorialController, nativeViewDidUnload)
SET(TutorialController, nativeSetTutorialStage, (OBJ, jint v), TUTORIAL_STAGE)
GET(jint, TutorialController, getTutorialStage, (OBJ), TUTORIAL_STAGE)
SET(TutorialController, nativeSetShotHand, (OBJ, jint v), SHOT_HAND)
SET(TutorialController, nativeSetTutorialStartedInGame, (OBJ, jboolean v), TUTORIAL_STARTED_IN_GAME)
GET(jboolean, TutorialController, isTutorialStartedInGame, (OBJ), TUTORIAL_STARTED_IN_GAME)
NOTHING(TutorialController, setTutorialCompleted, (OBJ, jboolean tutorialCompleted))

/* Scores and calories. The engine counts the points of the match being played; here the host
 * scores them as the engine would, through standin.Engine.setScore, before the call that tells Java. */
static int score;
JNIEXPORT void JNICALL Java_standin_Engine_setScore(JNIEnv *env, jclass klass, jint points) { score = points; }
FN(jint, OnlineController, currentScore)(CLS) { return score; }
ZERO(jboolean, OnlineController, isNewHighScore, (CLS))
ZERO(jint, OnlineController, getHighscoreForDifficulty, (CLS, jint difficulty))
ZERO(jint, OnlineController, getHighscoreForCurrentDifficulty, (CLS))
FN(jint, TennisRunController, currentScore)(CLS) { return score; }
ZERO(jboolean, TennisRunController, isNewHighScore, (CLS))
ZERO(jint, TennisRunController, getHighscoreForDifficulty, (CLS, jint difficulty))
ZERO(jint, TennisRunController, getHighscoreForCurrentDifficulty, (CLS))
ZERO(jint, QuickPlayController, getHighscoreForDifficulty, (CLS, jint difficulty))
ZERO(jint, QuickPlayController, getMatchWinsForCurrentDifficulty, (CLS))
ZERO(jint, QuickPlayController, getStarsForCurrentMatch, (CLS))
ZERO(jint, QuickPlayController, getStarsForDifficulty, (CLS, jint difficulty))
NOTHING(CaloriesManager, resetCurrentCaloriesBurnt, (CLS))
NOTHING(CaloriesManager, resetAllCaloriesBurnt, (CLS))
NOTHING(CaloriesManager, saveCaloriesToMemory, (CLS))
ZERO(jfloat, CaloriesManager, currentQuickMatchCaloriesBurnt, (CLS))
ZERO(jfloat, CaloriesManager, currentOnlineMatchCaloriesBurnt, (CLS))
ZERO(jfloat, CaloriesManager, currentTennisRunCaloriesBurnt, (CLS))
ZERO(jfloat, CaloriesManager, grandTotalCaloriesBurnt, (CLS))

/* GameSave */
NOP(GameSave, nativeCacheGameSettings)
NOP(GameSave, nativeCacheGameScore)
NOP(GameSave, nativeReadGameFromMemory)
NOP(GameSave, nativePopulateGameSettings)
NOP(GameSave, nativeSaveGame)
ZERO(jboolean, GameSave, nativeIsSavedGameFound, (OBJ))
ZERO(jboolean, GameSave, nativeIsGameSaved, (OBJ))
/* The engine's save: it is the first start until a match has been loaded (nativeLoadGameMatch);
 * the host may begin with a save that holds a played match (standin.Engine.setMatchPlayed). */
static int match_played;
FN(jboolean, GameSave, isGameStartedFirstTime)(OBJ) { return !match_played; }
JNIEXPORT void JNICALL Java_standin_Engine_setMatchPlayed(JNIEnv *env, jclass klass, jboolean played) { match_played = played; }
FN(jstring, GameSave, nativeSavedDataTime)(OBJ) { return (*env)->NewStringUTF(env, ""); }

/* GamePlayAudio */
NOP(GamePlayAudio, muteAllSound)
NOP(GamePlayAudio, unmuteAllSound)
NOTHING(GamePlayAudio, loadMusic, (OBJ, jboolean isTutorial))
NOP(GamePlayAudio, stopAllSound)
NOP(GamePlayAudio, pauseAllSound)
NOP(GamePlayAudio, resumeAllSound)
NOTHING(GamePlayAudio, setVolumeOfAllSound, (OBJ, jint value))

/* View controllers */
NOP(GodController, nativeAllocateGamePlayAudio)
NOP(GodController, nativeReleaseGamePlayAudio)
NOP(HudController, initNativeController)
NOP(HudController, nativeViewDidLoad)
NOP(HudController, nativeViewDidUnload)
NOP(HudController, optimiseGameCamera)
NOP(TutorialVideoSecondaryController, initNativeController)
NOP(TutorialVideoSecondaryController, nativeViewDidLoad)
NOP(TutorialVideoSecondaryController, nativeViewDidUnload)
NOP(GameScreenSecondaryController, nativeViewDidUnload)

/* GameInterface */
NOP(GameInterface, receiveTutorialTap)
NOP(GameInterface, startTennisShotStyle)
NOTHING(GameInterface, receivedTouchMoved, (OBJ, jint count, jfloatArray xLocations, jfloatArray yLocations))
NOTHING(GameInterface, receivedTouchEnded, (OBJ, jint count, jfloatArray xLocations, jfloatArray yLocations))
NOTHING(GameInterface, receivedTouchStarted, (OBJ, jint count, jfloatArray xLocations, jfloatArray yLocations))
NOTHING(GameInterface, receivedSingleTap, (OBJ, jfloat xLocation, jfloat yLocation))
NOP(GameInterface, setTutorialViewController)
NOP(GameInterface, setTennisShotStyleDelegate)
NOTHING(GameInterface, accelerometerDidAccelerate, (OBJ, jfloat filteredV1, jfloat filteredV3, jfloat filteredV2,
		jfloat avgVector1, jfloat avgVector2, jfloat avgVector3))
NOP(GameInterface, nativePauseGame)
NOP(GameInterface, nativeResumeGame)
NOP(GameInterface, nativeReconfigureOpponent)
NOTHING(GameInterface, nativeLoadGame, (OBJ, jobject sv))
NOP(GameInterface, nativeLoadGameCamera)
NOP(GameInterface, nativeLoadGameEnvironment)
NOTHING(GameInterface, nativeRestartGame, (OBJ, jboolean isOnlineMatchRematch))
NOP(GameInterface, nativeResetTutorial)
NOTHING(GameInterface, nativeLoadMenuGame, (OBJ, jobject sv))
NOP(GameInterface, nativeUnloadMenuGL)
NOP(GameInterface, nativeLoadAssets)
NOP(GameInterface, nativePlayTennisRunScoreSound)
NOTHING(GameInterface, nativeStartMenuAnimation, (OBJ, jint menuID))
NOP(GameInterface, nativeUnloadGameGL)
NOP(GameInterface, nativeReleaseHudController)
NOP(GameInterface, nativeReleaseDelegate)
NOP(GameInterface, nativeInvalidatePauseCamera)
NOP(GameInterface, nativePrepareToReleaseScoreboard)
NOP(GameInterface, cleanup)
NOTHING(GameInterface, nativeSetupDimensions, (OBJ, jint width, jint height))
NOP(GameInterface, nativeUpdateGame)
NOP(GameInterface, nativeRenderGame)
NOP(GameInterface, nativePlayCrowdClapSound)
NOP(GameInterface, nativePlayCrowdWinClapSound)
NOP(GameInterface, nativeLoadGamePlayers)
NOP(GameInterface, nativeInitializeTutorial)
FN(void, GameInterface, nativeLoadGameMatch)(OBJ) { match_played = 1; }
NOP(GameInterface, nativeLoadGameBall)
NOP(GameInterface, nativeUnloadGame)
NOTHING(GameInterface, nativeSetMenuPlayerTexture, (OBJ, jstring playerTextureFileName))
NOTHING(GameInterface, setReference, (OBJ, jfloat x, jint y))
