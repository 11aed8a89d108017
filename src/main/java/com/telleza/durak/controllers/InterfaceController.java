/*
 * Connects the card game's models to its Android screen. It creates the pack, gamefield and stock
 * views, maps each model Card and Player to its view, and reacts to observer messages from players
 * and cards by switching view modes, showing or hiding the beaten and take buttons, and playing
 * sounds. The dealer and animation controller come in through setters and must be set before
 * initializePlayers(), startNewLevel() or any pack message, because those paths dereference them.
 * For numbered levels it runs a one-second Timer that drives a status bar showing elapsed time, a
 * colour-coded progress bar and a rank title. When a game ends it shows a dialog that goes back to
 * the menu, replays the game or moves on to the next level.
 */
package com.telleza.durak.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telleza.durak.LevelMapActivity;
import com.telleza.durak.MyDialog;
import com.telleza.durak.MyStaff;
import com.telleza.durak.R;
import com.telleza.durak.database.LevelsProvider;
import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.Dealer;
import com.telleza.durak.models.Pack;
import com.telleza.durak.models.Player;
import com.telleza.durak.views.ViewCard;
import com.telleza.durak.views.ViewGamefield;
import com.telleza.durak.views.ViewPack;
import com.telleza.durak.views.ViewPlayer;
import com.telleza.durak.views.ViewStock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InterfaceController implements IObserver {
    /**
     * Holds the most recently constructed controller, which getInstance() returns. Through
     * mActivity it also keeps a reference to the Activity, which is why the static-field lint
     * warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static InterfaceController self;

    private ViewPack vPack;
    private ViewGamefield vGamefield;
    private ViewStock vStock;

    /**
     * createNewPack() fills this map with one ViewCard per card in the dealer's pack and clears it
     * each time a new pack is built. A card outside the current pack maps to null.
     */
    private final Map<Card, ViewCard> cardsMap = new HashMap<>();
    /**
     * initializePlayers() fills this map. Every lookup in update() and in the layout code expects
     * the sender to be a registered player, because a missing entry yields null.
     */
    private final Map<Player, ViewPlayer> playersMap = new HashMap<>();
    private Activity mActivity;
    private AnimationController animationController;
    private ImageView btnBeaten;
    private ImageView btnTake;
    private CheckBox chbForward;

    /**
     * Entry n-1 holds the slot layouts used for n players. Entry 5 lists all six slots, so it
     * doubles as the list used to empty every slot.
     */
    private final List<RelativeLayout[]> basePositions = new ArrayList<>();
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    private RelativeLayout rl4;
    private RelativeLayout rl5;
    private RelativeLayout rl6;
    private Dealer dealer;

    private TextView tvRank;
    private ImageView ivRank;

    /**
     * One Timer serves every level. startNewLevel() schedules a task on it only for levels other
     * than 0.
     */
    private Timer timer = new Timer();
    /**
     * MyTimerTask increments this counter on the timer thread, and level starts reset it. Both
     * writes lock the controller.
     */
    private int secondsElapsed = 0;
    /**
     * Per-level thresholds in seconds. weakTime is also the progress bar maximum. The colour chain
     * in refreshStatusBar() reaches green, orange and red in turn only when strongTime <
     * normalTime < weakTime.
     */
    private int weakTime, normalTime, strongTime;
    private TextView tvTime, tvLevel;
    private ProgressBar pbStatus;
    /**
     * 0 means a free game with caller-chosen rules and a hidden status bar. Values 1 to
     * LEVELS_COUNT are numbered levels with a timer and a rank.
     */
    private int currentLevel;

    public void setCurrentLevel(int level) {
        this.currentLevel = level;
    }

    public static InterfaceController getInstance() {
        return self;
    }

    /**
     * The controller is stored as the static instance before the views are built, so getInstance()
     * already returns it during setup. Both buttons share one listener that plays a sound and
     * forwards the action to the dealer's active player, so setDealer() must be called before the
     * first click.
     */
    public InterfaceController(final Activity mActivity) {
        this.mActivity = mActivity;
        self = this;
        createViews();

        btnBeaten = mActivity.findViewById(R.id.ivBeaten);
        View.OnClickListener button_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundClass.getInstance().playSound(SoundClass.SOUND_BEATEN_TAKE);
                switch (v.getId()) {
                    case R.id.ivBeaten:
                        dealer.getActivePlayer().beaten();
                        break;
                    case R.id.ivTake:
                        dealer.getActivePlayer().take();
                        break;
                }
            }
        };

        btnBeaten.setOnClickListener(button_click);
        btnTake = mActivity.findViewById(R.id.ivTake);
        btnTake.setOnClickListener(button_click);

        // Read through isForwardChecked(). It is shown, hidden and reset by enableForward(),
        // disableForward() and the CHECK_FORWARD message.
        chbForward = mActivity.findViewById(R.id.chbForward);

    }

    /**
     * For level 0 this only hides the bar and leaves the status views unassigned.
     * refreshStatusBar() dereferences those views, so it must not run while currentLevel is 0.
     */
    private void initializeStatusBar() {
        LinearLayout llStatusBar = mActivity.findViewById(R.id.llStatusBar);
        if (currentLevel == 0) {
            llStatusBar.setVisibility(View.INVISIBLE);
        } else {
            pbStatus = mActivity.findViewById(R.id.pbStatus);
            TextView tvLevelTitle = mActivity.findViewById(R.id.tvLevelTitle);
            tvLevel = mActivity.findViewById(R.id.tvLevel);
            TextView tvTimeTitle = mActivity.findViewById(R.id.tvTimeTitle);
            tvTime = mActivity.findViewById(R.id.tvTime);

            // Text and bar height scale with the screen: a 720 px tall screen gives 36 px text and
            // a 36 px high progress bar.
            int textSize = MyStaff.getScreenHeight() / 20;
            tvLevelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            pbStatus.getLayoutParams().height = textSize;

            weakTime = LevelsProvider.getInstance().getWeakTimeForLevel(mActivity, currentLevel);
            normalTime = LevelsProvider.getInstance().getNormalTimeForLevel(mActivity, currentLevel);
            strongTime = LevelsProvider.getInstance().getStrongTimeForLevel(mActivity, currentLevel);
            // The bar fills over weakTime seconds and stays full after that.
            pbStatus.setMax(weakTime);
            tvRank = mActivity.findViewById(R.id.tvRank);
            tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ivRank = mActivity.findViewById(R.id.ivRank);

            refreshStatusBar();
        }
    }


    /**
     * The order matters. currentLevel is set before initializeStatusBar() reads it, then the timer
     * starts for numbered levels and the counter is reset. The dealer then gets either the four
     * given values (level 0) or the per-level table, and the game starts. The rank is refreshed
     * only for numbered levels.
     */
    public void startNewLevel(int levelIndex, int botsCount, int localPlayers, int gameVariant, int botsLevel) {
        currentLevel = levelIndex;
        initializeStatusBar();
        if (levelIndex != 0) {
            // The first run happens at once and later runs follow every 1000 ms.
            timer.schedule(new MyTimerTask(), new Date(), 1000);
        }
        // Locked because MyTimerTask increments the same counter from the timer thread.
        synchronized (this) {
            secondsElapsed = 0;
        }
        if (currentLevel == 0) {
            dealer.setGameRules(botsCount, localPlayers, gameVariant, botsLevel);
        } else {
            dealer.setGameRules(getRulesByLevel(currentLevel));
        }
        dealer.startNewGame();

        if (levelIndex > 0) {
            refreshRank();
        }
    }

    private void refreshRank() {
        int count = 0;
        // Stars are added up over levels 1 to 15. A total above 40 gives the highest title, and
        // the R.array.rank_titles resource must have at least 6 entries.
        String[] ranks = mActivity.getResources().getStringArray(R.array.rank_titles);
        for (int i = 1; i <= LevelMapActivity.LEVELS_COUNT; i++) {
            count += LevelsProvider.getInstance().getStarsForLevel(mActivity, i);
        }
        // The drawable is looked up by name at run time. Android's getIdentifier() returns 0 when
        // no such resource exists.
        int icon = mActivity.getResources().getIdentifier("level_0", "drawable", mActivity.getPackageName());
        String text = ranks[0];
        // Example: 25 stars fails the checks for more than 40 and more than 30, then matches more
        // than 20 and gives ranks[3]. 5 stars matches no branch, keeps ranks[0] and is the only
        // case that sets the icon.
        if (count > 40) {
            text = ranks[5];
        } else if (count > 30) {
            text = ranks[4];
        } else if (count > 20) {
            text = ranks[3];
        } else if (count > 10) {
            text = ranks[2];
        } else if (count > 5) {
            text = ranks[1];
        } else {
            ivRank.setImageResource(icon);
        }
        tvRank.setText(text);
    }

    /**
     * Runs once a second on the shared Timer thread and counts level time. The counter is also
     * reset to zero by the UI thread, so both sides lock the controller.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (InterfaceController.this) {
                secondsElapsed++;
            }
            // refreshStatusBar() posts its work to the UI thread, because the timer thread must
            // not touch views.
            refreshStatusBar();
        }
    }

    /**
     * Timer.cancel() drops every scheduled task. After this the same Timer accepts no new tasks,
     * and schedule() on it throws IllegalStateException.
     */
    public void stopTimer() {
        timer.cancel();
    }

    /**
     * Renders the level number, formatted time and progress on the UI thread, using the views
     * assigned in initializeStatusBar().
     */
    private void refreshStatusBar() {
        mActivity.runOnUiThread(
                new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        tvLevel.setText(Integer.toString(currentLevel));
                        tvTime.setText(formatIntoMMSS(secondsElapsed));
                        // Moving the progress to 20 and back to 0 before the max and real value
                        // are set means each refresh starts the bar from 0.
                        pbStatus.setProgress(20);
                        pbStatus.setProgress(0);
                        pbStatus.setMax(weakTime);
                        // The value is clamped at the maximum: with weakTime 120, second 130 shows
                        // a full bar.
                        if (secondsElapsed >= pbStatus.getMax()) {
                            pbStatus.setProgress(pbStatus.getMax());
                        } else {
                            pbStatus.setProgress(secondsElapsed);
                        }
                        // The drawable changes only on API level 9 and above. Example with
                        // strongTime 60, normalTime 90 and weakTime 120: 45 s is green, 75 s is
                        // orange, 100 s is red, and 120 s or more is white.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            if (secondsElapsed < strongTime) {
                                pbStatus.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.status_progress_bar_green));
                            } else if (secondsElapsed < normalTime) {
                                pbStatus.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.status_progress_bar_orange));
                            } else if (secondsElapsed < weakTime) {
                                pbStatus.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.status_progress_bar_red));
                            } else {
                                pbStatus.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.status_progress_bar_white));
                            }
                            pbStatus.postInvalidate();
                        }
                    }
                });
    }

    /**
     * Read without the lock when a won level saves its best time.
     */
    private int getCurrentEllapsedTime() {
        return secondsElapsed;
    }

    private String formatIntoMMSS(int secs) {
        // Whole hours are dropped, so the display wraps every hour. Example: 3725 s gives 125 s,
        // shown as "02:05". The leading zero comes from leadingZero() for values under 10.
        int seconds = secs % 3600;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        // For non-negative input, minutes and seconds both stay within 0 to 59 after the hour
        // wrap, so the result is always five characters, such as "00:07".
        return String.format("%s%s:%s%s",leadingZero(minutes < 10), minutes, leadingZero(seconds < 10), seconds);
    }

    private String leadingZero(boolean needed) {
        return needed ? "0" : "";
    }


    /**
     * Slot sets by player count: one player uses slot 1, two use slots 1 and 4, three use 1, 3 and
     * 5, four use 1, 3, 4 and 5, five use slots 1 to 5 and six use all slots. The caller reads
     * only entries 0 to 5.
     */
    private void initializeLayoutPositions() {
        rl1 = mActivity.findViewById(R.id.rlPlayer1);
        rl2 = mActivity.findViewById(R.id.rlPlayer2);
        rl3 = mActivity.findViewById(R.id.rlPlayer3);
        rl4 = mActivity.findViewById(R.id.rlPlayer4);
        rl5 = mActivity.findViewById(R.id.rlPlayer5);
        rl6 = mActivity.findViewById(R.id.rlPlayer6);

        RelativeLayout[] rlMass1 = {rl1};
        basePositions.add(rlMass1);
        RelativeLayout[] rlMass2 = {rl1, rl4};
        basePositions.add(rlMass2);
        RelativeLayout[] rlMass3 = {rl1, rl3, rl5};
        basePositions.add(rlMass3);
        RelativeLayout[] rlMass4 = {rl1, rl3, rl4, rl5};
        basePositions.add(rlMass4);
        RelativeLayout[] rlMass5 = {rl1, rl2, rl3, rl4, rl5};
        basePositions.add(rlMass5);
        RelativeLayout[] rlMass6 = {rl1, rl2, rl3, rl4, rl5, rl6};
        basePositions.add(rlMass6);
    }

    /**
     * Creates one ViewPlayer per dealer player and maps it. The animation controller, the dealer
     * and this controller are registered on each player in that order. The players are then laid
     * out with no active player, so the list's first player takes slot 1.
     */
    public void initializePlayers() {
        for (Player player : dealer.getPlayers()) {
            ViewPlayer viewPlayer = new ViewPlayer(mActivity);
            viewPlayer.initialize(this, player);
            playersMap.put(player, viewPlayer);
            player.registerObserver(animationController);
            player.registerObserver(dealer);
            player.registerObserver(this);
        }
        initializeLayoutPositions();
        initializePlayerPositions(null, false);
    }

    /**
     * Places the current players into the slot array for the dealer's player count. Placement
     * starts from the active player, or from index 0 when none is given, and wraps around the
     * current player list. Example: with four players and the active one at index 2, slots rl1,
     * rl3, rl4 and rl5 receive players 2, 3, 0 and 1.
     */
    public void initializePlayerPositions(Player activePlayer, boolean wide) {
        Log.v("Playerr", "initializePlayerPositions() activePlayer=" +
                activePlayer);
        for (int i = 0; i < 6; i++) {
            // Every slot is emptied first so that no ViewPlayer is left in an old slot before
            // being added to a new one.
            basePositions.get(5)[i].removeAllViews();
        }
        int players_count = dealer.getPlayersCount();
        RelativeLayout[] rlArray = basePositions.get(players_count - 1);
        List<Player> currentPlayers = dealer.getCurrentPlayers();
        int playerpos = 0;
        if (activePlayer != null) {
            playerpos = currentPlayers.indexOf(activePlayer);
        }
        for (int i = 0; i < players_count; i++) {
            // Wraps back to the start of the list once the last current player has been placed.
            if (playerpos == currentPlayers.size()) {
                playerpos = 0;
            }

            Player currentPlayer = currentPlayers.get(playerpos++);

            ViewPlayer viewPlayer = playersMap.get(currentPlayer);
            RelativeLayout relativeLayout = rlArray[i];

            relativeLayout.addView(viewPlayer);
            RelativeLayout.LayoutParams params = viewPlayer.getBaseLayoutParams();
            // The rules are added to the params returned by getBaseLayoutParams(). rl2 and rl3
            // align to the parent's left edge, rl1 and rl4 centre in it, and rl5 and rl6 align to
            // its right edge.
            if (relativeLayout.equals(rl2) || relativeLayout.equals(rl3)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            if (relativeLayout.equals(rl1) || relativeLayout.equals(rl4)) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (relativeLayout.equals(rl5) || relativeLayout.equals(rl6)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            viewPlayer.setLayoutParams(params);
            // Self mode goes only to the active player, and only when wide is true and that player
            // is human. Every other view is reset to normal mode.
            if (activePlayer != null && currentPlayer.equals(activePlayer) && wide && !activePlayer.isBot()) {
                Log.i("Playerr", activePlayer.getName() + " set self mode");
                viewPlayer.setSelfMode(true);
            } else {
                viewPlayer.setSelfMode(false);
            }
        }
    }


    public void setAnimationController(AnimationController animationController) {
        this.animationController = animationController;
    }

    /**
     * Widths are fractions of the screen width that add up to all of it: pack 17%, gamefield 70%
     * and stock 13%. On a 1280 px screen the truncated widths are 217, 896 and 166 px.
     */
    private void createViews() {
        vPack = new ViewPack(mActivity);
        RelativeLayout rlPack = mActivity.findViewById(R.id.rlPack);
        rlPack.getLayoutParams().width = (int) (MyStaff.getScreenWidth() * 0.17);
        rlPack.addView(vPack);

        vGamefield = new ViewGamefield(mActivity);
        RelativeLayout rlGamefield = mActivity.findViewById(R.id.rlGamefield);
        rlGamefield.getLayoutParams().width = (int) (MyStaff.getScreenWidth() * 0.7);
        rlGamefield.addView(vGamefield);

        vStock = new ViewStock(mActivity);
        RelativeLayout rlStock = mActivity.findViewById(R.id.rlStock);
        rlStock.getLayoutParams().width = (int) (MyStaff.getScreenWidth() * 0.13);
        rlStock.addView(vStock);
    }

    /**
     * Lays the table out again with this player in slot 1 and in self mode. The move then runs
     * either directly or, in multiplayer, through the dialog. Only defence uses the card. Any
     * other move_mode does nothing.
     */
    public void moveLocalPlayer(final Player currentPlayer, final Card card, int move_mode, boolean multiPlayer) {
        initializePlayerPositions(currentPlayer, true);
        // In multiplayer the self view is hidden and a confirmation dialog is shown before acting,
        // so the next player can take the device without seeing the previous hand.
        if (multiPlayer) {
            hideShowingCards();
            showMoveDialog(currentPlayer, card, move_mode);
        } else {
            switch (move_mode) {
                case Player.MODE_ATTACK:
                    currentPlayer.doAtack();
                    break;
                case Player.MODE_THROW:
                    currentPlayer.doThrow();
                    break;
                case Player.MODE_DEFENCE:
                    currentPlayer.doDefence(card);
                    break;
            }
        }
    }


    /**
     * Turns off the player's self view and builds the title from a localized prefix plus the
     * player's name; an unknown mode leaves the title empty. The runnable handed to the dialog
     * performs the move and then turns self mode back on.
     */
    private void showMoveDialog(final Player currentPlayer, final Card card, final int move_mode) {
        final ViewPlayer viewPlayer = playersMap.get(currentPlayer);
        viewPlayer.setSelfMode(false);
        String title = "";
        switch (move_mode) {
            case Player.MODE_ATTACK:
                title = mActivity.getResources().getString(R.string.moves) + currentPlayer.getName();
                break;
            case Player.MODE_THROW:
                title = mActivity.getResources().getString(R.string.player_throw) + currentPlayer.getName();
                break;
            case Player.MODE_DEFENCE:
                title = mActivity.getResources().getString(R.string.defends) + currentPlayer.getName();
                break;
        }
        final String finalTitle = title;
        // The dialog is created on the UI thread, because the caller may be on another thread.
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        MyDialog dialog = MyDialog.createDialog(mActivity);
                        dialog.setTitle(finalTitle).setMessage("").
                                setRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (move_mode) {
                                            case Player.MODE_ATTACK:
                                                currentPlayer.doAtack();
                                                break;
                                            case Player.MODE_THROW:
                                                currentPlayer.doThrow();
                                                break;
                                            case Player.MODE_DEFENCE:
                                                currentPlayer.doDefence(card);
                                                break;
                                        }
                                        viewPlayer.setSelfMode(true);
                                    }
                                }).showDialog(mActivity.getString(R.string.open_cards));
                    }
                });
    }


    public boolean isForwardChecked() {
        return chbForward.isChecked();
    }

    /**
     * Hiding and showing both clear the check, so a choice from an earlier turn never carries
     * over.
     */
    public void disableForward() {
        chbForward.setVisibility(View.INVISIBLE);
        chbForward.setChecked(false);
    }

    public void enableForward() {
        chbForward.setVisibility(View.VISIBLE);
        chbForward.setChecked(false);
    }

    /**
     * The first runnable closes the activity and the second replays or advances. For a numbered
     * level, a win saves the elapsed time, unlocks the next level and relabels the right button,
     * and a loss labels it as a retry.
     */
    public void showTryAgainDialog(final int type, final String endMessage) {
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        MyDialog dialog = MyDialog.createDialog(mActivity);
                        dialog.setTitle("").setMessage(endMessage).
                                setRunnables(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     mActivity.finish();
                                                 }
                                             },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Level 0 replays with the rules already set on the
                                                // dealer.
                                                if (currentLevel == 0) {
                                                    dealer.startNewGame();
                                                } else {
                                                    if (type == Dealer.STATE_WIN) {
                                                        // After level 15 the next level is level 15 again.
                                                        startNextLevel(currentLevel = Math.min(currentLevel + 1, LevelMapActivity.LEVELS_COUNT));
                                                    } else {
                                                        dealer.startNewGame();
                                                    }
                                                }
                                            }
                                        })
                                .showDialog(mActivity.getString(R.string.to_menu), mActivity.getString(R.string.try_again));
                        // These steps run right after showDialog() returns, so the best time is
                        // the counter's value when the dialog opens.
                        if (type == Dealer.STATE_WIN &&
                                currentLevel != 0) {
                            LevelsProvider.getInstance().saveNewBestTime(mActivity, currentLevel, getCurrentEllapsedTime());
                            // The unlock is capped at LEVELS_COUNT: winning level 7 stores 8, and
                            // winning level 15 stores 15.
                            SettingsClass.setInt("maxLevel", Math.min(LevelMapActivity.LEVELS_COUNT, currentLevel + 1));
                            dialog.setRightText(mActivity.getString(R.string.continu));
                        }
                        if (type == Dealer.STATE_LOSE && currentLevel != 0) {
                            dialog.setRightText(mActivity.getString(R.string.try_again));
                        }
                    }
                });

    }

    /**
     * The timer is not scheduled again here. The task started in startNewLevel() keeps counting,
     * and only its counter is reset. The caller has already updated currentLevel, so
     * initializeStatusBar() loads the thresholds for the new level.
     */
    private void startNextLevel(int levelIndex) {
        dealer.setGameRules(getRulesByLevel(levelIndex));
        initializeStatusBar();
        synchronized (this) {
            secondsElapsed = 0;
        }
        dealer.startNewGame();
        refreshRank();
    }

    /**
     * Each rules array holds the bot count, one local player, the "rules" setting and an AI level
     * that rises once every five levels: 0 for levels 1-5, 1 for 6-10 and 2 for 11-15. Within each
     * group the bot count cycles from 1 to 5. Any other index falls back to {3, 1, rules, 1}.
     */
    private int[] getRulesByLevel(int levelIndex) {
        int[] rules;
        switch (levelIndex) {
            case 1:
                // The "rules" setting is read each time this is called, so a changed setting
                // applies from the next level start.
                rules = new int[]{1, 1, SettingsClass.getInt("rules", 0), 0};
                break;
            case 2:
                rules = new int[]{2, 1, SettingsClass.getInt("rules", 0), 0};
                break;
            case 3:
                rules = new int[]{3, 1, SettingsClass.getInt("rules", 0), 0};
                break;
            case 4:
                rules = new int[]{4, 1, SettingsClass.getInt("rules", 0), 0};
                break;
            case 5:
                rules = new int[]{5, 1, SettingsClass.getInt("rules", 0), 0};
                break;
            case 6:
                rules = new int[]{1, 1, SettingsClass.getInt("rules", 0), 1};
                break;
            case 7:
                rules = new int[]{2, 1, SettingsClass.getInt("rules", 0), 1};
                break;
            case 8:
                rules = new int[]{3, 1, SettingsClass.getInt("rules", 0), 1};
                break;
            case 9:
                rules = new int[]{4, 1, SettingsClass.getInt("rules", 0), 1};
                break;
            case 10:
                rules = new int[]{5, 1, SettingsClass.getInt("rules", 0), 1};
                break;
            case 11:
                rules = new int[]{1, 1, SettingsClass.getInt("rules", 0), 2};
                break;
            case 12:
                rules = new int[]{2, 1, SettingsClass.getInt("rules", 0), 2};
                break;
            case 13:
                rules = new int[]{3, 1, SettingsClass.getInt("rules", 0), 2};
                break;
            case 14:
                rules = new int[]{4, 1, SettingsClass.getInt("rules", 0), 2};
                break;
            case 15:
                rules = new int[]{5, 1, SettingsClass.getInt("rules", 0), 2};
                break;
            default:
                rules = new int[]{3, 1, SettingsClass.getInt("rules", 0), 1};
                break;
        }
        return rules;
    }

    /**
     * STATE_DRAW is a draw and STATE_LOSE is a loss. Any other type reads the winner and the loser
     * from the dealer, so both must be set at that point.
     */
    public void showWinDialog(final int type) {
        SoundClass.getInstance().playSound(SoundClass.SOUND_FINISH);
        // The dealer is marked game over before the message is built and the dialog shown.
        dealer.setGameOver();
        String endMessage;
        if (type == Dealer.STATE_DRAW) {
            endMessage = mActivity.getString(R.string.draw);
        } else if (type == Dealer.STATE_LOSE) {
            endMessage = mActivity.getString(R.string.you_lose);
        } else {
            endMessage = mActivity.getString(R.string.winner) + ": " + dealer.getWinner().getName() + "\n"
                    + mActivity.getString(R.string.Loser) + ": " + dealer.getLoser().getName();
        }
        showTryAgainDialog(type, endMessage);
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }

    private void hideShowingCards() {
    }

    /**
     * Hides both action buttons and the forward checkbox. This runs when a bot takes a role and on
     * MESSAGE_DISABLE_BUTTONS.
     */
    private void disableButons() {
        setViewVisibility(btnBeaten, false);
        setViewVisibility(btnTake, false);
        setViewVisibility(chbForward, false);
    }

    /**
     * Each case assumes the type of its sender: player cases look up or cast a Player, and card
     * cases look up a Card in cardsMap. Buttons follow the human player's role: defending shows
     * only take, throwing shows only beaten, and attacking or waiting shows neither. A bot
     * defending, attacking or throwing hides both buttons and the checkbox.
     */
    @Override
    public void update(IObservable sender, int msg) {
        switch (msg) {
            case MESSAGE_ANIM_PLAYER_DEFENCE:
                ViewPlayer viewPlayer = playersMap.get(sender);
                viewPlayer.setDefenceMode();
                Player player = (Player) sender;
                if (player.isBot()) {
                    disableButons();
                } else {
                    setViewVisibility(btnBeaten, false);
                    setViewVisibility(btnTake, true);
                }
                break;
            case MESSAGE_ANIM_PLAYER_ATTACK:
                viewPlayer = playersMap.get(sender);
                viewPlayer.setAttackMode();
                player = (Player) sender;
                if (player.isBot()) {
                    disableButons();
                } else {
                    setViewVisibility(btnBeaten, false);
                    setViewVisibility(btnTake, false);
                }
                break;
            case MESSAGE_ANIM_PLAYER_WAIT:
                viewPlayer = playersMap.get(sender);
                viewPlayer.setWaitMode();
                setViewVisibility(btnBeaten, false);
                setViewVisibility(btnTake, false);
                break;
            case MESSAGE_DISABLE_BUTTONS:
                disableButons();
                break;
            case MESSAGE_BEATEN:
                player = (Player) sender;
                viewPlayer = playersMap.get(player);
                viewPlayer.hideStatus();
                break;
            case MESSAGE_TAKE:
                player = (Player) sender;
                viewPlayer = playersMap.get(player);
                viewPlayer.setTakeMode();
                break;
            case MESSAGE_REFRESH_PLAYER:
                viewPlayer = playersMap.get(sender);
                viewPlayer.refreshCardsLayout();
                viewPlayer.refreshName();
                break;
            case MESSAGE_ATTACK_COMPLETE:
                viewPlayer = playersMap.get(sender);
                viewPlayer.setThirdAttack();
                SoundClass.getInstance().playSound(SoundClass.SOUND_THROW);
                break;
            case MESSAGE_DEFENCE_COMPLETE:
                viewPlayer = playersMap.get(sender);
                viewPlayer.setThirdDefence();
                SoundClass.getInstance().playSound(SoundClass.SOUND_THROW);
                break;
            case MESSAGE_ANIM_GF2STOCK:
                SoundClass.getInstance().playSound(SoundClass.SOUND_STOCK);
                break;
            case MESSAGE_ANIM_PLAYER_THROW:
                viewPlayer = playersMap.get(sender);
                viewPlayer.setThrowMode();
                player = (Player) sender;
                if (player.isBot()) {
                    disableButons();
                } else {
                    setViewVisibility(btnBeaten, true);
                    setViewVisibility(btnTake, false);
                }
                break;
            case MESSAGE_THROW_COMPLETE:
                viewPlayer = playersMap.get(sender);
                viewPlayer.setThirdThrow();
                SoundClass.getInstance().playSound(SoundClass.SOUND_THROW);
                break;
            case MESSAGE_GF_CLEARED:
                // Clears the status marks of every player still in the game.
                for (Player pl : dealer.getCurrentPlayers()) {
                    viewPlayer = playersMap.get(pl);
                    viewPlayer.hideStatus();
                }
                break;
            case CHOOSED_FORWARD:
                player = (Player) sender;
                viewPlayer = playersMap.get(player);
                viewPlayer.setForwardMode();
                SoundClass.getInstance().playSound(SoundClass.SOUND_FORWARD);
                break;
            case MESSAGE_PACK_NEW_CREATED:
                // Rebuilds every card view for the dealer's new pack.
                createNewPack();
                break;
            case MESSAGE_PUT_CARD_2GF:
                vGamefield.putCard(cardsMap.get(sender));
                break;
            case NEW_CON_STARTED:
            case PLAYER_CARDS_COUNT_CHANGED:
                // These two messages refresh the pack counter on the UI thread because they can
                // arrive from another thread.
                mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                vPack.refreshCount();
                            }
                        });
                break;
            case MESSAGE_CARD_SHIRT_CHANGED:
                Card card = (Card) sender;
                ViewCard viewCard = cardsMap.get(card);
                // A card missing from cardsMap is reported in a long toast showing its toString()
                // text.
                if (viewCard == null) {
                    Toast.makeText(mActivity, card.toString(), Toast.LENGTH_LONG).show();
                }
                assert viewCard != null;
                viewCard.refreshImage();
                break;
            case MESSAGE_ANIM_CARD_PACK2PLAYER:
                SoundClass.getInstance().playSound(SoundClass.SOUND_REFILL);
                break;
            case MESSAGE_ANIM_GF2PLAYER:
                SoundClass.getInstance().playSound(SoundClass.SOUND_ACCEPT);
                break;
            case MESSAGE_STOCK_CLEARED:
                vStock.clearCards();
                break;
            case MESSAGE_STOCK_CARD_ADDED:
                vStock.addCardToStock(cardsMap.get(sender));
                break;
            case CHECK_FORWARD:
                // Checks the box, so isForwardChecked() returns true until enableForward() or
                // disableForward() clears it.
                chbForward.setChecked(true);
                break;
        }
    }

    /**
     * Hidden views are set to INVISIBLE, which keeps their layout space, so the surrounding views
     * do not shift.
     */
    private void setViewVisibility(View v, boolean show) {
        if (show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null for a card that is not in the current pack.
     */
    public ViewCard getViewCard(Card card) {
        return cardsMap.get(card);
    }

    ViewGamefield getViewGamefield() {
        return vGamefield;
    }

    ViewPlayer getViewPlayer(Player player) {
        return playersMap.get(player);
    }


    ViewStock getViewStock() {
        return vStock;
    }

    /**
     * Builds fresh card views in pack order. The animation controller and this controller observe
     * both each ViewCard and each Card, and the dealer also observes each Card. setShirt(i != 0)
     * passes false only for the card at index 0.
     */
    private void createNewPack() {

        cardsMap.clear();
        Pack pack = dealer.getPack();
        for (int i = 0; i < pack.getCardsCount(); i++) {
            ViewCard viewCard = new ViewCard(mActivity);
            viewCard.registerObserver(animationController);
            viewCard.registerObserver(this);
            Card currentCard = pack.getCard(i);
            // the first card of the pack is the trump card
            if (i != 0) {
                viewCard.initialize(currentCard, ViewCard.STATE_PORT_PACK);
            } else {
                viewCard.initialize(currentCard, ViewCard.STATE_LAND_PACK_BOTTOM);
            }
            cardsMap.put(currentCard, viewCard);

            currentCard.registerObserver(animationController);
            currentCard.registerObserver(this);
            currentCard.registerObserver(dealer);
            currentCard.setShirt(i != 0);

            vPack.addView(viewCard);
        }
        // The counter is refreshed once, after all cards have been added.
        vPack.refreshCount();
    }
}
