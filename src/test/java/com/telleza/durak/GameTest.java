/*
 * Robolectric tests that play whole games through App's tap helpers and check the results: the
 * deal, the forward rule, several local players hiding their cards behind a dialog, tournament
 * levels with their clock and saved progress, and the in-game toolbar. Each test launches the app
 * fresh with App.launch and opens screens with App.next, and closeScreens destroys every opened
 * screen afterwards so no game keeps running into the next test. Game state is read from the
 * Dealer singleton, and the level clock is read from or written to InterfaceController's
 * secondsElapsed field by reflection.
 */
package com.telleza.durak;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telleza.durak.controllers.InterfaceController;
import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.database.LevelsProvider;
import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.Dealer;
import com.telleza.durak.models.Player;
import com.telleza.durak.views.ViewCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @After
    public void closeScreens() {
        App.closeAll();
    }

    @Test
    public void freeGameIsPlayedByTapsToItsEndAndDealsAgain() {
        // One local player, bots radio child 2 and rules child 0; the three hands asserted below
        // show that child 2 gives two bots.
        GameActivity game = App.customGame(App.launch(), 1, 2, 0);
        List<Integer> dealt = new ArrayList<>();
        // Each player's observer records every hand size at the first attack animation, which
        // comes after the deal; the isEmpty check keeps later attacks from adding more.
        for (Player player : Dealer.getInstance().getPlayers())
            player.registerObserver(new IObserver() {
                @Override
                public void update(IObservable sender, int message) {
                    if (message == IObserver.MESSAGE_ANIM_PLAYER_ATTACK && dealt.isEmpty())
                        for (Player each : Dealer.getInstance().getPlayers())
                            dealt.add(each.getCardsCount());
                }
            });
        // By the time a local card is clickable, the first attack has been signalled, so dealt is
        // filled.
        App.waitForLocalMove();
        assertEquals(List.of(6, 6, 6), dealt);

        MyDialog end = App.playToEnd(game);
        // In a free game the right button of the end dialog offers to try again.
        assertEquals(game.getString(R.string.try_again), ((Button) end.findViewById(R.id.btnRight)).getText().toString());
        // Clearing dealt lets the observers record the next deal, since they only record while the
        // list is empty.
        dealt.clear();
        end.findViewById(R.id.btnRight).performClick();
        // Waits up to 200 × 150 ms of app time for the new deal's first attack.
        for (int i = 0; i < 200 && dealt.isEmpty(); i++)
            App.idle(150);
        assertNull(App.shownDialog());
        assertEquals(List.of(6, 6, 6), dealt);

        end = App.playToEnd(game);
        // The left button leaves the game, so the activity must be finishing.
        end.findViewById(R.id.btnLeft).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void withTheForwardRuleTheDefenderPassesTheAttackOn() {
        StartActivity start = App.launch();
        // Rules radio child 1 turns the forward rule on; MenuTest shows that child 1 is sent on as
        // rules 1.
        GameActivity game = App.customGame(start, 1, 1, 1);
        List<String> events = new ArrayList<>();
        // A chance to forward may not come in a game, so up to six games are played before giving
        // up.
        for (int games = 0; games < 6 && !events.contains("local forwards"); games++) {
            // Observers are registered on the players the Dealer holds at the start of each game.
            record(events);
            // Any dialog (open cards or the end) or a seen forward ends the inner loop; 3000
            // rounds of 150 ms bound a game.
            for (int i = 0; i < 3000 && App.shownDialog() == null && !events.contains("local forwards"); i++) {
                App.idle(150);
                // Forwarding is tried first; only when the forward box is not offered does the
                // local player make an ordinary move.
                if (!forward(game))
                    App.localMove(game);
            }
            if (!events.contains("local forwards")) {
                // Finishes the game without a forward and taps try again; the 4 s idle lets the
                // new deal finish.
                App.playToEnd(game).findViewById(R.id.btnRight).performClick();
                App.idle(4000);
            }
        }
        // Gives the bot time to take its turn after the forward, so its defence is recorded.
        App.idle(1000);
        int forwarded = events.indexOf("local forwards");
        assertTrue(forwarded >= 0);
        // A bot defence after the local forward shows the attack was passed on to the bot.
        assertTrue(events.subList(forwarded, events.size()).contains("bot defends"));
    }

    @Test
    public void severalLocalPlayersOpenTheirCardsBehindADialogAndTheGameEndsInOne() {
        // Two local players, bots child 0 (none), rules child 0.
        GameActivity game = App.customGame(App.launch(), 2, 0, 0);
        MyDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            App.idle(150);
            dialog = App.shownDialog();
        }
        assertNotNull(dialog);
        // A one-button dialog is the "open cards" dialog, shown before a local player's turn.
        assertTrue(App.oneButton(dialog));
        Player mover = Dealer.getInstance().getActivePlayer();
        assertFalse(mover.isBot());
        // The title ends with the name of the player whose turn it is.
        assertTrue(((TextView) dialog.findViewById(R.id.tvDlgTitle)).getText().toString().endsWith(mover.getName()));
        // Until OK is pressed, no card in the player area is face up.
        assertTrue(handShown(game).isEmpty());

        dialog.findViewById(R.id.btnDlgOk).performClick();
        List<Card> shown = handShown(game);
        // After OK, the number of face-up cards equals the mover's hand size and every one of them
        // is the mover's.
        assertEquals(mover.getCardsCount(), shown.size());
        assertTrue(mover.getCards().containsAll(shown));

        MyDialog end = App.playToEnd(game);
        assertEquals(game.getString(R.string.try_again), ((Button) end.findViewById(R.id.btnRight)).getText().toString());
    }

    @Test
    public void aWonLevelSavesItsTimeAndUnlocksTheNextLevel() throws InterruptedException {
        StartActivity start = App.launch();
        // The tournament image of the single-player panel opens the level map, and the first level
        // item starts the game.
        LevelMapActivity map = App.fromSinglePanel(start, R.id.ivMenuTournment);
        map.findViewById(R.id.levelItem1).performClick();
        GameActivity game = App.next(map);

        // Only level games show the status bar with level, time and rank.
        assertEquals(View.VISIBLE, game.findViewById(R.id.llStatusBar).getVisibility());
        App.idle(1500);
        assertEquals("1", ((TextView) game.findViewById(R.id.tvLevel)).getText().toString());
        // After about 1.5 s of idling, the shown time still begins with "00:0".
        assertTrue(((TextView) game.findViewById(R.id.tvTime)).getText().toString().startsWith("00:0"));
        // Level 1 gives the progress bar a maximum of 240; level 2 gives 300 and level 15 gives
        // 480, as checked below.
        assertEquals(240, ((ProgressBar) game.findViewById(R.id.pbStatus)).getMax());
        assertEquals(game.getResources().getStringArray(R.array.rank_titles)[0],
                ((TextView) game.findViewById(R.id.tvRank)).getText().toString());
        assertEquals(2, Dealer.getInstance().getPlayersCount());
        // Pairs of elapsed seconds and the bar drawable expected for them, e.g. 130 gives orange,
        // 200 red, and 300 (past the 240 maximum) white; the last pair checks that the bar turns
        // green again.
        int[][] barColours = {{0, R.drawable.status_progress_bar_green}, {130, R.drawable.status_progress_bar_orange},
                {200, R.drawable.status_progress_bar_red}, {300, R.drawable.status_progress_bar_white}, {0, R.drawable.status_progress_bar_green}};
        for (int[] colour : barColours) {
            ReflectionHelpers.setField(InterfaceController.getInstance(), "secondsElapsed", colour[0]);
            // The clock value is written directly; more than a second of real time plus a
            // main-looper idle lets the next tick redraw the bar with it.
            Thread.sleep(1100);
            App.idle(100);
            assertEquals(colour[1], shadowOf(((ProgressBar) game.findViewById(R.id.pbStatus)).getProgressDrawable()).getCreatedFromResId());
        }

        MyDialog end = playToWin(game);
        // Winning level 1 raises maxLevel from 1 to 2 and gives level 1 three stars.
        assertEquals(2, SettingsClass.getInt("maxLevel", 1));
        assertEquals(3, LevelsProvider.getInstance().getStarsForLevel(game, 1));

        end.findViewById(R.id.btnRight).performClick();
        // Continue loads level 2 after the dialog; 6 s of idle lets the new deal finish before
        // checking three players.
        App.idle(6000);
        assertEquals(3, Dealer.getInstance().getPlayersCount());
        assertEquals("2", ((TextView) game.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(300, ((ProgressBar) game.findViewById(R.id.pbStatus)).getMax());

        // Leaving the level stops its clock.
        App.closeAll();
        // The first short sleep lets a tick already under way finish; the value must then stay the
        // same for the next 1.5 s.
        Thread.sleep(100);
        int seconds = ReflectionHelpers.getField(InterfaceController.getInstance(), "secondsElapsed");
        Thread.sleep(1500);
        assertEquals(seconds, (int) ReflectionHelpers.getField(InterfaceController.getInstance(), "secondsElapsed"));
    }

    @Test
    public void continueAfterLevelFifteenPlaysLevelFifteenAgainAndSavesItsTime() {
        StartActivity start = App.launch();
        // Raising maxLevel to 15 unlocks the last level on the map.
        SettingsClass.setInt("maxLevel", 15);
        LevelMapActivity map = App.fromSinglePanel(start, R.id.ivMenuTournment);
        map.findViewById(R.id.levelItem15).performClick();
        GameActivity game = App.next(map);
        playToWin(game).findViewById(R.id.btnRight).performClick();
        ContentValues unplayed = new ContentValues();
        unplayed.put(LevelsProvider.BEST_TIME, 10000);
        // While the next game loads, level 15's best time is set to 10000, so the replay's time
        // can be seen to replace it.
        game.getContentResolver().update(LevelsProvider.CONTENT_URI, unplayed, LevelsProvider.LEVEL_ID + " = 15", null);
        App.idle(6000);
        // Continuing after level 15 starts level 15 again, with the same 480-second bar.
        assertEquals("15", ((TextView) game.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(480, ((ProgressBar) game.findViewById(R.id.pbStatus)).getMax());

        playToWin(game);
        // Winning the last level again leaves maxLevel at 15.
        assertEquals(15, SettingsClass.getInt("maxLevel", 1));
        try (Cursor level = game.getContentResolver().query(LevelsProvider.CONTENT_URI, new String[]{LevelsProvider.BEST_TIME},
                LevelsProvider.LEVEL_ID + " = 15", null, null)) {
            level.moveToFirst();
            // The saved best time is now below the 10000 written before the replay.
            assertTrue(level.getInt(0) < 10000);
        }
    }

    /** Plays the level again after each loss until it is won; returns the dialog that offers to continue. */
    private static MyDialog playToWin(GameActivity game) {
        MyDialog end = App.playToEnd(game);
        // Retries up to ten times while the right button still offers try again, meaning the level
        // was lost.
        for (int games = 0; games < 10 && game.getString(R.string.try_again).equals(((Button) end.findViewById(R.id.btnRight)).getText().toString()); games++) {
            end.findViewById(R.id.btnRight).performClick();
            end = App.playToEnd(game);
        }
        // If the level was not won within eleven games, this assertion fails the test.
        assertEquals(game.getString(R.string.continu), ((Button) end.findViewById(R.id.btnRight)).getText().toString());
        return end;
    }

    @Test
    public void toolbarOpensLockedSettingsAndAsksToMenuOrTryAgain() {
        StartActivity start = App.launch();
        GameActivity game = App.customGame(start, 1, 1, 0);
        App.waitForLocalMove();

        game.findViewById(R.id.ivGameSettings).performClick();
        SettingsActivity settings = App.next(game);
        RadioGroup level = settings.findViewById(R.id.rgLevel);
        // During a game every difficulty radio is disabled.
        for (int i = 0; i < level.getChildCount(); i++)
            assertFalse(level.getChildAt(i).isEnabled());
        settings.findViewById(R.id.rbLevel3).performClick();
        settings.findViewById(R.id.ivSettingsBack).performClick();
        // Tapping the disabled level 3 radio saves nothing, so "level" is still 1 or unset, which
        // the default of 1 covers.
        assertEquals(1, SettingsClass.getInt("level", 1));

        game.findViewById(R.id.ivGameToMenu).performClick();
        App.idle(100);
        MyDialog menu = App.shownDialog();
        assertEquals(game.getString(R.string.try_again), ((Button) menu.findViewById(R.id.btnRight)).getText().toString());
        // Try again from the to-menu dialog starts over with the full 36-card pack.
        menu.findViewById(R.id.btnRight).performClick();
        assertEquals(36, Dealer.getInstance().getPack().getCardsCount());
        App.waitForLocalMove();
        // Dealing to two players takes at least 12 cards, leaving at most 24 in the pack.
        assertTrue(Dealer.getInstance().getPack().getCardsCount() <= 36 - 12);

        game.findViewById(R.id.ivGameToMenu).performClick();
        App.idle(100);
        App.shownDialog().findViewById(R.id.btnLeft).performClick();
        Intent toMenu = shadowOf(game).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), toMenu.getComponent().getClassName());
        // The left button returns to StartActivity with isMainMenu set and finishes the game.
        assertTrue(toMenu.getBooleanExtra("isMainMenu", false));
        assertTrue(game.isFinishing());
    }

    /** Ticks the forward box and taps a card of the attack's weight when the box shows. */
    private static boolean forward(GameActivity game) {
        CheckBox box = game.findViewById(R.id.chbForward);
        Player player = Dealer.getInstance().getActivePlayer();
        // The forward box is only used when it is visible and a local player is on move.
        if (box.getVisibility() != View.VISIBLE || player == null || player.isBot())
            return false;
        box.setChecked(true);
        List<ViewCard> hand = new ArrayList<>();
        App.collect(game.findViewById(R.id.rlPlayer1), hand);
        int trump = Dealer.getInstance().getPack().getTrump();
        // Taps the first clickable non-trump card that the player may select; the game decides
        // whether that card counts as a forward.
        for (ViewCard card : hand)
            if (card.getCard().getSuit() != trump && card.getCard().isClickable() && player.canSelectCard(card.getCard())) {
                card.performClick();
                return true;
            }
        // No card fits, so the box is unticked again and the caller makes an ordinary move
        // instead.
        box.setChecked(false);
        return false;
    }

    private static void record(List<String> events) {
        for (Player player : Dealer.getInstance().getPlayers())
            player.registerObserver(new IObserver() {
                @Override
                public void update(IObservable sender, int message) {
                    // A forward chosen by a local player and a defence animated by a bot are the
                    // only two events recorded.
                    if (message == IObserver.CHOOSED_FORWARD && !((Player) sender).isBot())
                        events.add("local forwards");
                    if (message == IObserver.MESSAGE_ANIM_PLAYER_DEFENCE && ((Player) sender).isBot())
                        events.add("bot defends");
                }
            });
    }

    private static List<Card> handShown(GameActivity game) {
        List<ViewCard> hand = new ArrayList<>();
        App.collect(game.findViewById(R.id.rlPlayer1), hand);
        List<Card> shown = new ArrayList<>();
        // Cards showing their back (the shirt) are left out, so the list holds only face-up cards.
        for (ViewCard card : hand)
            if (!card.getCard().isShirt())
                shown.add(card.getCard());
        return shown;
    }
}
