/*
 * Plays short effects from a SoundPool and two looping background tracks, one for menus and one
 * for the game, each on its own MediaPlayer. The constructor loads every effect from assets into
 * the pool in a fixed order, and the SOUND_ constants are positions in that order that playSound
 * turns into pool IDs. Whether anything is heard is decided on each call by reading the isSound
 * preference, which defaults to on. Music follows the music stream at half its ratio, effects at
 * 0.8 of it. The first start of a track loads and prepares it; later starts after a stop only
 * resume it.
 */
package com.telleza.durak.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class SoundClass  {

    /**
     * Indexes into soundIDs, matching the add order in createSoundPoolsArray; position 8, s_start,
     * has no constant here.
     */
    public static int SOUND_CHECKBOX = 0;
    static int SOUND_ACCEPT = 1;
    static int SOUND_THROW = 2;
    static int SOUND_REFILL = 3;
    static int SOUND_STOCK = 4;
    public static int SOUND_DENIED =5;
    static int SOUND_FINISH = 6;
    public static int SOUND_MENU = 7;
    static int SOUND_BEATEN_TAKE = 9;
    static int SOUND_FORWARD = 10;

    /**
     * Set at construction and in setSound and written to the logs; whether sound plays is decided
     * by getSound instead.
     */
    private boolean isSound;
    private Context ctx;
    private SoundPool soundPool;
    private ArrayList<Integer> soundIDs = new ArrayList<>();
    private MediaPlayer playerMenu;
    private MediaPlayer playerGame;
    /**
     * Set once the matching stop has run and never cleared, after which the start methods resume
     * the prepared player instead of loading the track again.
     */
    private boolean menuPaused = false;
    private boolean gamePaused = false;
    /**
     * Replaced by every constructor call; getInstance returns null until the first one.
     */
    @SuppressLint("StaticFieldLeak")
    private static SoundClass self;
    private String TAG = "SOUND_CLASS";

    public SoundClass(Context context) {
        ctx=context;
        createSoundPoolsArray();
        isSound = getSound();
        self = this;
        // Both music players are created idle; no track is loaded until startMenuMusic or
        // startGameMusic runs.
        playerMenu = new MediaPlayer();
        playerGame = new MediaPlayer();
        Log.i(TAG,"SoundClass = "+isSound);
    }
    public static SoundClass getInstance(){
        return self;
    }
    /**
     * Music level: 0 when sound is off, otherwise half the music stream's ratio to its maximum.
     * Example: a stream at 6 of 15 gives 0.5 * 6 / 15 = 0.2.
     */
    private float getActualVolume(){
        float volume;
        if (!getSound()) {
            volume = 0f;
        } else {
            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            assert audioManager != null;
            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = 0.5f * actualVolume / maxVolume;
        }
        return volume;
    }
    public void setSound(boolean isOn){
        // The branch below follows the preference getSound reads rather than isOn itself.
        SettingsClass.setBoolean("isSound",isOn);
        isSound = isOn;
        if(getSound()) {
            playerMenu.setVolume(getActualVolume(), getActualVolume());
            playerGame.setVolume(getActualVolume(), getActualVolume());
        }else{
            playerMenu.setVolume(0, 0);
            playerGame.setVolume(0, 0);
        }
        Log.i(TAG,"SetSound = "+isSound);
    }


    public void startMenuMusic() {


        try {
            // Once stopMenuMusic has paused the player, the prepared track is simply resumed; the
            // load branch runs only before the first stop.
            if(menuPaused){
                playerMenu.start();
            }else {
                AssetFileDescriptor afd = ctx.getAssets().openFd("mfx/m_menu.mp3");
                playerMenu.setLooping(true);
                playerMenu.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The asset descriptor is closed once setDataSource has returned; the player does
                // not need it afterwards.
                afd.close();
                // prepare is synchronous, so start can follow directly; looping was set beforehand
                // and keeps the track repeating.
                playerMenu.prepare();
                playerMenu.setVolume(getActualVolume(), getActualVolume());
                playerMenu.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startGameMusic() {

        try {
            // Same resume-or-load flow as startMenuMusic, using the game track and gamePaused.
            if(gamePaused){
                playerGame.start();
            }else {
                AssetFileDescriptor afd = ctx.getAssets().openFd("mfx/m_game.mp3");
                playerGame.setLooping(true);
                playerGame.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                playerGame.prepare();
                playerGame.setVolume(getActualVolume(), getActualVolume());
                playerGame.start();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void stopMenuMusic(){

        // Pauses rather than stops, so the prepared track keeps its position and the next
        // startMenuMusic resumes from there.
        playerMenu.pause();
        menuPaused= true;
    }
    public void stopGameMusic(){
        playerGame.pause();
        gamePaused = true;
    }

    /**
     * Reads the stored setting on every call from the preferences named after the package,
     * defaulting to true when nothing is stored; the isSound field in the log line may differ from
     * the returned value.
     */
    private boolean getSound(){
        Log.i(TAG,"getSound = "+ isSound);
        return ctx.getSharedPreferences(ctx.getPackageName(),0).getBoolean("isSound", true);
    }

    public void playSound(int index) {
        Log.i(TAG,"playSound = "+ isSound);
        if(getSound()) {
            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            assert audioManager != null;
            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Effects are louder than music: 0.8 of the stream ratio against 0.5. Example: a
            // stream at 6 of 15 gives 0.8 * 6 / 15 = 0.32.
            float volume = 0.8f * actualVolume / maxVolume;
            // The arguments after the ID are left and right volume, priority 1, no loop (0) and
            // normal rate. An index outside 0..10 throws from soundIDs.get.
            soundPool.play(soundIDs.get(index), volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Uses 0.5 of the stream ratio, as the start methods and setSound do.
     */
    public void refreshGameMusicVolume(){
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = 0.5f * actualVolume / maxVolume;
        if (!getSound()) {
            playerGame.setVolume(0,0);
        } else {
            playerGame.setVolume(volume,volume);
        }
    }
    /**
     * Same calculation as the game variant, applied to the menu player; when sound is off the
     * player is muted but keeps playing.
     */
    public void refreshMenuMusicVolume(){
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = 0.5f * actualVolume / maxVolume;
        if (!getSound()) {
            playerMenu.setVolume(0,0);
        } else {
            playerMenu.setVolume(volume,volume);
        }
    }



    private void createSoundPoolsArray(){
        // Up to 10 effects can sound at once on the music stream; the 0 is the converter quality
        // argument.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        // The add order fixes each effect's index, so reordering these lines changes what every
        // SOUND_ constant plays.
        soundIDs.add(getSoundId("mfx/s_chechbox.mp3"));
        soundIDs.add(getSoundId("mfx/s_accept.mp3"));
        soundIDs.add(getSoundId("mfx/s_throw.mp3"));
        soundIDs.add(getSoundId("mfx/s_refill.mp3"));
        soundIDs.add(getSoundId("mfx/s_stock.mp3"));
        soundIDs.add(getSoundId("mfx/s_denied.mp3"));
        soundIDs.add(getSoundId("mfx/s_finish.mp3"));
        soundIDs.add(getSoundId("mfx/s_menu.mp3"));
        soundIDs.add(getSoundId("mfx/s_start.mp3"));
        soundIDs.add(getSoundId("mfx/s_beaten_take.mp3"));
        soundIDs.add(getSoundId("mfx/s_forward.mp3"));
    }

    /**
     * Loads the asset into the pool with priority 1 and returns the pool's ID. Loading completes
     * asynchronously, so a sound played right after construction may be silent. An IOException
     * from openFd is only printed.
     */
    private int getSoundId(String fileName){
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = ctx.getAssets().openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return soundPool.load(descriptor, 1);
    }




}
