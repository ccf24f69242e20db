/*
 * Keys for the menu music tracks and button sounds that GameMenuAudio holds.
 */
package com.dordario.motiontennis;

public enum GameAudios{MUSIC_MAIN_MENU,MUSIC_INGAME,MUSIC_GAME_OVER,SOUND_OK, SOUND_BACK}
