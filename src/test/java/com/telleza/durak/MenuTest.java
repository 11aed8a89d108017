/*
 * Robolectric tests for the screens around the game: the start menu's panels and quit dialog, the
 * rules screen, the custom-game count limits, saving settings, the level map's locks and stars,
 * and sound and volume. Each test starts from App.launch, follows the activities started by taps
 * through Robolectric's shadows, and reads SoundClass's private media players and sound pool by
 * reflection. closeScreens destroys every opened screen after each test.
 */
package com.telleza.durak;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.controllers.SoundClass;
import com.telleza.durak.database.LevelsProvider;
import com.telleza.durak.models.Dealer;
import com.telleza.durak.models.Player;
import com.telleza.durak.views.LevelItem;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void closeScreens() {
        App.closeAll();
    }

    @Test
    public void menuPanelsBackAndQuitQuestion() {
        StartActivity start = App.launch();
        start.findViewById(R.id.ivMenuNewGame).performClick();
        assertEquals(View.VISIBLE, start.findViewById(R.id.llSingleMode).getVisibility());
        // New game swaps the main panel for the single-player panel.
        assertEquals(View.INVISIBLE, start.findViewById(R.id.llMain1).getVisibility());

        // Back first returns from the single-player panel to the main panel, and only then asks
        // whether to quit.
        start.onBackPressed();
        assertEquals(View.VISIBLE, start.findViewById(R.id.llMain1).getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.llSingleMode).getVisibility());

        start.onBackPressed();
        MyDialog quit = App.shownDialog();
        assertEquals(start.getString(R.string.ask_quit),
                ((TextView) quit.findViewById(R.id.tvDlgMessage)).getText().toString());
        // The right button of the quit dialog closes the dialog and keeps the app open.
        quit.findViewById(R.id.btnRight).performClick();
        assertFalse(quit.isShowing());
        assertFalse(start.isFinishing());

        start.findViewById(R.id.ivMenuRules).performClick();
        // Each getNextStartedActivity call takes the next started intent in order, so the two taps
        // are checked one after the other.
        assertEquals(RulesActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.ivSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rulesScreenShowsTheRulesOnItsPlateAndBackClosesIt() {
        StartActivity start = App.launch();
        start.findViewById(R.id.ivMenuRules).performClick();
        RulesActivity rules = App.next(start);
        assertEquals(rules.getString(R.string.rules),
                ReflectionHelpers.getField(rules.findViewById(R.id.gpRules), "text"));
        rules.findViewById(R.id.ivRulesBack).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void customGameKeepsTheCountsValidAndStartsAFreeGameWithTheRule() {
        StartActivity start = App.launch();
        CustomActivity custom = App.fromSinglePanel(start, R.id.ivMenuCustomMode);
        RadioGroup men = custom.findViewById(R.id.rgMen);
        RadioGroup bots = custom.findViewById(R.id.rgBots);

        // No bots: one human alone is raised to two, and "one player" is locked.
        App.tapChild(custom, R.id.rgBots, 0);
        // With bots child 0, the player count moves to index 1 (two players) and index 0 (one
        // player) is locked.
        assertEquals(1, men.indexOfChild(custom.findViewById(men.getCheckedRadioButtonId())));
        assertFalse(men.getChildAt(0).isEnabled());

        // Five players leave room for one bot at most.
        App.tapChild(custom, R.id.rgMen, 4);
        // Five players (index 4) still allow one bot (child 1) but not two (child 2).
        assertTrue(bots.getChildAt(1).isEnabled());
        assertFalse(bots.getChildAt(2).isEnabled());

        // Three bots lower the players to three.
        App.tapChild(custom, R.id.rgBots, 1);
        App.tapChild(custom, R.id.rgMen, 0);
        App.tapChild(custom, R.id.rgBots, 3);
        // After three bots lowered the players, choosing five players again drops the bots back to
        // child 1, one bot.
        App.tapChild(custom, R.id.rgMen, 4);
        assertEquals(1, bots.indexOfChild(custom.findViewById(bots.getCheckedRadioButtonId())));

        App.tapChild(custom, R.id.rgRules, 1);
        custom.findViewById(R.id.ivCustomFwd).performClick();
        Bundle extras = shadowOf(custom).getNextStartedActivity().getExtras();
        // The intent carries the chosen counts and rule, and level 0 for a free game; the rule is
        // also saved in the settings.
        assertEquals(5, extras.getInt("localPlayersCount"));
        assertEquals(1, extras.getInt("botsCount"));
        assertEquals(1, extras.getInt("rules"));
        assertEquals(0, extras.getInt("level"));
        assertEquals(1, SettingsClass.getInt("rules", 0));

        // Coming back shows the kept counts and their limits.
        custom = App.fromSinglePanel(start, R.id.ivMenuCustomMode);
        men = custom.findViewById(R.id.rgMen);
        bots = custom.findViewById(R.id.rgBots);
        // The counts are kept in CustomActivity statics, which App.launch resets, so they last
        // only within one run; their limits are shown again as well.
        assertEquals(4, men.indexOfChild(custom.findViewById(men.getCheckedRadioButtonId())));
        assertEquals(1, bots.indexOfChild(custom.findViewById(bots.getCheckedRadioButtonId())));
        assertFalse(men.getChildAt(5).isEnabled());
        assertFalse(bots.getChildAt(2).isEnabled());
    }

    @Test
    public void settingsAreSavedOnBackAndUsedByTheGame() {
        StartActivity start = App.launch();
        start.findViewById(R.id.ivSettings).performClick();
        SettingsActivity settings = App.next(start);
        ((EditText) settings.findViewById(R.id.edtName)).setText("Alice");
        settings.findViewById(R.id.rbSoundOff).performClick();
        settings.findViewById(R.id.rbLevel3).performClick();
        settings.findViewById(R.id.ivSettingsBack).performClick();
        assertTrue(settings.isFinishing());

        start.findViewById(R.id.ivSettings).performClick();
        settings = App.next(start);
        assertEquals("Alice", ((EditText) settings.findViewById(R.id.edtName)).getText().toString());
        assertEquals(R.id.rbSoundOff, ((RadioGroup) settings.findViewById(R.id.rgSound)).getCheckedRadioButtonId());
        assertEquals(R.id.rbLevel3, ((RadioGroup) settings.findViewById(R.id.rgLevel)).getCheckedRadioButtonId());

        int played = playedEffects();
        // With sound off, a menu tap plays no effect.
        start.findViewById(R.id.ivMenuRules).performClick();
        assertEquals(played, playedEffects());

        GameActivity game = App.customGame(start, 1, 1, 0);
        // The level 3 radio reaches the game as Dealer.LEVEL_HARD, and every local player takes
        // the saved name.
        assertEquals(Dealer.LEVEL_HARD, game.getIntent().getExtras().getInt("aiLevel"));
        for (Player player : Dealer.getInstance().getPlayers())
            if (!player.isBot())
                assertEquals("Alice", player.getName());
    }

    @Test
    public void levelMapUnlocksUpToMaxLevelShowsStarsAndStartsUnlockedLevels() {
        StartActivity start = App.launch();
        LevelMapActivity map = App.fromSinglePanel(start, R.id.ivMenuTournment);
        // On a fresh launch only level 1 is unlocked.
        assertTrue(unlocked(map, 1));
        assertFalse(unlocked(map, 2));
        assertFalse(unlocked(map, 15));

        SettingsClass.setInt("maxLevel", 3);
        ContentValues best = new ContentValues();
        best.put(LevelsProvider.BEST_TIME, 160);
        // maxLevel 3 unlocks levels up to 3, and a best time of 160 for level 1 shows as two
        // stars: star 2 lit, star 3 not.
        map.getContentResolver().update(LevelsProvider.CONTENT_URI, best, LevelsProvider.LEVEL_ID + " = 1", null);
        start.findViewById(R.id.ivMenuTournment).performClick();
        map = App.next(start);
        assertTrue(unlocked(map, 3));
        assertFalse(unlocked(map, 4));
        assertEquals(R.drawable.star_active, starRes(map, 1, 2));
        assertEquals(R.drawable.star_not_active, starRes(map, 1, 3));

        level(map, 5).performClick();
        // Tapping a locked level starts nothing; tapping an unlocked one starts GameActivity with
        // its number.
        assertNull(shadowOf(map).getNextStartedActivity());
        level(map, 2).performClick();
        Intent game = shadowOf(map).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getExtras().getInt("level"));
    }

    @Test
    public void soundFollowsTheSettingTheVolumeKeysAndTheScreen() {
        StartActivity start = App.launch();
        MediaPlayer menuMusic = ReflectionHelpers.getField(SoundClass.getInstance(), "playerMenu");
        // Menu music plays, pauses with the screen and starts again on resume.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(menuMusic).getState());
        App.startController.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(menuMusic).getState());
        App.startController.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(menuMusic).getState());

        AudioManager audio = (AudioManager) start.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        start.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // The music volume follows the stream volume halved, using integer halving: with a maximum
        // of 15, 15 / 2 = 7 and 0.5 × 7 / 15 ≈ 0.233.
        assertEquals(0.5f * (max / 2) / max, shadowOf(menuMusic).getLeftVolume(), 0.001f);

        int played = playedEffects();
        start.findViewById(R.id.ivMenuRules).performClick();
        // One menu tap plays one effect while sound is on; with sound off the count stays the
        // same.
        assertEquals(played + 1, playedEffects());
        SoundClass.getInstance().setSound(false);
        start.findViewById(R.id.ivMenuRules).performClick();
        assertEquals(played + 1, playedEffects());
        start.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // With sound off, a volume key sets the music volume to 0.
        assertEquals(0f, shadowOf(menuMusic).getLeftVolume(), 0f);

        SoundClass.getInstance().setSound(true);
        GameActivity game = App.customGame(start, 1, 1, 0);
        MediaPlayer gameMusic = ReflectionHelpers.getField(SoundClass.getInstance(), "playerGame");
        game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // The game music follows the same volume scaling as the menu music.
        assertEquals(0.5f * (max / 2) / max, shadowOf(gameMusic).getLeftVolume(), 0.001f);
    }

    private static int playedEffects() {
        SoundPool pool = ReflectionHelpers.getField(SoundClass.getInstance(), "soundPool");
        // The shadow SoundPool keeps a list of the sounds it played; its size is the count
        // compared before and after.
        List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        return played.size();
    }

    private static LevelItem level(LevelMapActivity map, int level) {
        // Level items have ids named levelItem1 to levelItem15, looked up by name.
        return map.findViewById(map.getResources().getIdentifier("levelItem" + level, "id", map.getPackageName()));
    }

    private static boolean unlocked(LevelMapActivity map, int level) {
        ImageView image = level(map, level).findViewById(R.id.ivLevelImage);
        // A level counts as unlocked when its image was created from back_level_active.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.back_level_active;
    }

    private static int starRes(LevelMapActivity map, int level, int star) {
        // Star images have ids named ivLevelStar1 and up; the resource an image was created from
        // shows whether that star is lit.
        ImageView image = level(map, level).findViewById(
                map.getResources().getIdentifier("ivLevelStar" + star, "id", map.getPackageName()));
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
