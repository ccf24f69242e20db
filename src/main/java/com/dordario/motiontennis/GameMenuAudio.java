/*
 * Plays the menu music and button sounds, using one MediaPlayer per GameAudios value, all created
 * by loadSound; before that the map is empty and most methods do nothing. Playback position
 * encodes state: stopSound pauses and rewinds to 0, pauseSound keeps the position above 0, and
 * resumeSound restarts only players above 0. resumeAllSound therefore brings back paused sounds
 * but not stopped ones. The methods ending in All loop over every loaded entry.
 */
package com.dordario.motiontennis;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class GameMenuAudio {

    private Map<GameAudios, MediaPlayer> soundMap = new HashMap<GameAudios, MediaPlayer>();
    /**
     * The last volume applied by setVolume; a single field shared by all sounds.
     */
    private float finalMusicVolume;

    public void loadSound() {
        soundMap.put(GameAudios.SOUND_OK, MediaPlayer.create(ApplicationHooks.getContext(), R.raw.sound_button_ok));
        soundMap.put(GameAudios.SOUND_BACK, MediaPlayer.create(ApplicationHooks.getContext(), R.raw.sound_button_back));
        MediaPlayer musicMainMenu = MediaPlayer.create(ApplicationHooks.getContext(), R.raw.music_main_menu);
        MediaPlayer musicInGame = MediaPlayer.create(ApplicationHooks.getContext(), R.raw.music_ingame);
        MediaPlayer musicGameOver = MediaPlayer.create(ApplicationHooks.getContext(), R.raw.music_gameover);

        // Only the three music tracks loop; button sounds play once.
        musicMainMenu.setLooping(true);
        musicInGame.setLooping(true);
        musicGameOver.setLooping(true);

        soundMap.put(GameAudios.MUSIC_MAIN_MENU, musicMainMenu);
        soundMap.put(GameAudios.MUSIC_INGAME, musicInGame);
        soundMap.put(GameAudios.MUSIC_GAME_OVER, musicGameOver);
    }

    public void playSound(GameAudios sound) {
        // For MUSIC_INGAME the method returns without looking it up or starting it.
        if ( sound == GameAudios.MUSIC_INGAME ){
            return;
        }

        MediaPlayer mediaPlayer = soundMap.get(sound);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // A sound that is already playing is rewound first, so playSound restarts it from
                // the beginning.
                stopSound(sound);
            }
            mediaPlayer.start();
        }
    }

    public void stopSound(GameAudios sound) {
        MediaPlayer mediaPlayer = soundMap.get(sound);
        if (mediaPlayer != null) {
            // The position test also catches a paused player, so stopping rewinds paused sounds
            // too.
            if (mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() > 0) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
        }
    }

    public void pauseSound(GameAudios sound) {
        MediaPlayer mediaPlayer = soundMap.get(sound);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // keep the position above zero so that resumeSound picks it up again
                if ( mediaPlayer.getCurrentPosition() == 0){
                    mediaPlayer.seekTo(1);
                }            }
        }
    }

    public void resumeSound(GameAudios sound) {
        MediaPlayer mediaPlayer = soundMap.get(sound);
        if (mediaPlayer != null) {
            // Position 0 means stopped or never started, and such sounds stay silent.
            if ( mediaPlayer.getCurrentPosition() > 0) {
                mediaPlayer.start();
            }
        }
    }

    public void stopAllSound() {
        for (GameAudios sound : soundMap.keySet()) {
            stopSound(sound);
        }
    }

    public void muteAllSound(){
        for ( GameAudios sound : soundMap.keySet()){
            muteSound(sound);
        }
    }

    public void setVolumeOfAllSound(int volume){
        for ( GameAudios sound : soundMap.keySet()){
            setVolume(sound, volume);
        }
    }

    public void muteSound(GameAudios sound) {
        final MediaPlayer mediaPlayer = soundMap.get(sound);
        if ( mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    public void setVolume(GameAudios sound, int volume) {
        MediaPlayer mediaPlayer = soundMap.get(sound);
        if ( mediaPlayer != null) {
            // Maps 0–100 to 0.0–1.0; for example, 75 becomes 0.75 on both channels.
            finalMusicVolume = ((float)volume)/100.0f;
            mediaPlayer.setVolume(finalMusicVolume, finalMusicVolume);
        }
    }

    public void unMuteAllSound(){
        for ( GameAudios sound : soundMap.keySet()){
            unMuteSound(sound);
        }
    }

    public void unMuteSound(GameAudios sound) {
        final MediaPlayer mediaPlayer = soundMap.get(sound);
        if ( mediaPlayer != null) {
            // Restores full volume 1.0, not the value last passed to setVolume.
            mediaPlayer.setVolume(1, 1);
        }
    }

    public void pauseAllSound() {
        for (GameAudios sound : soundMap.keySet()) {
            pauseSound(sound);
        }
    }

    public boolean isSoundPlaying(GameAudios sound) {
        MediaPlayer mediaPlayer = soundMap.get(sound);
        // A paused sound that has not been rewound also counts as playing.
        return mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() > 0;
    }

    public void resumeAllSound() {
        for (GameAudios sound : soundMap.keySet()) {
            resumeSound(sound);
        }
    }


}
