/*
 * Hosts one game session. onCreate reads the launch extras (bot and local player counts, card
 * count, rules, AI level, level) and links InterfaceController and AnimationController to each
 * other. It then builds the stock, the pack, the game field and the dealer, with both controllers
 * observing the pack, and asks the interface controller to start the level. Game music follows the
 * lifecycle: it stops on pause, starts on resume, and its volume is refreshed on the volume keys.
 * Two toolbar images open the settings screen or a dialog that either leaves for the main menu or
 * restarts through the dealer.
 */
package com.telleza.durak;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telleza.durak.controllers.AnimationController;
import com.telleza.durak.controllers.InterfaceController;
import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.controllers.SoundClass;
import com.telleza.durak.models.Dealer;
import com.telleza.durak.models.Gamefield;
import com.telleza.durak.models.Pack;
import com.telleza.durak.models.Stock;

public class GameActivity extends Activity {

    private int cardsCount = 0;

    private int aiLevel;

    private Dealer dealer;
    private InterfaceController interfaceController;
    private AnimationController animationController;

    /**
     * One listener serves both toolbar images and tells them apart by view id.
     */
    View.OnClickListener button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivGameSettings:
                    Intent intent = new Intent(GameActivity.this, SettingsActivity.class);
                    // Tells the settings screen that it was opened from a running game.
                    intent.putExtra("fromGame", true);
                    startActivity(intent);
                    break;

                case R.id.ivGameToMenu:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty title and message hide both text views, so the dialog shows
                            // only its buttons: left goes to the main menu, right restarts through
                            // dealer.startNewGame(), and setCancel lets the back key close it
                            // without a choice.
                            MyDialog.createDialog(GameActivity.this)
                                    .setTitle("")
                                    .setMessage("")
                                    .setRunnables(new Runnable() {
                                        @Override
                                        public void run() {
                                            toMainMenuAction();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            dealer.startNewGame();
                                        }
                                    })
                                    .setCancel()
                                    .showDialog(getString(R.string.to_menu), getString(R.string.try_again));
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        MyStaff.initialize(this);
        SettingsClass.initialize(this);
        int level;
        int rules;
        int botsCount;
        int localPlayersCount;
        try {
            // If the intent has no extras, getExtras() returns null, the reads throw, and onCreate
            // returns before any controller or the dealer is created. A missing key reads as 0.
            assert getIntent().getExtras() != null;
            botsCount = getIntent().getExtras().getInt("botsCount");
            localPlayersCount = getIntent().getExtras().getInt("localPlayersCount");
            cardsCount = getIntent().getExtras().getInt("cardsCount");
            rules = getIntent().getExtras().getInt("rules");
            aiLevel = getIntent().getExtras().getInt("aiLevel");
            level = getIntent().getExtras().getInt("level");
        } catch (Exception e) {
            //Bundle is null
            return;
        }

            //Set background
        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llGameMain), "backgrounds/table.png");
        MyStaff.showMemory("Game started");

        //Controllers
        interfaceController = new InterfaceController(this);
        // The two controllers hold references to each other, so both are created before either
        // setter runs.
        animationController = new AnimationController(this);
        animationController.setInterfaceController(interfaceController);
        interfaceController.setAnimationController(animationController);
        //Another settings
        interfaceController.setCurrentLevel(level);
        // Models are built after the controllers because the pack registers both as observers;
        // startNewLevel runs last, once the models and views exist.
        initializeModels();
        initializeElements();
        interfaceController.startNewLevel(level, botsCount, localPlayersCount, rules, aiLevel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys are consumed after the music volume is refreshed; every other key returns
        // false, whatever the superclass returned.
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                ||keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {

            SoundClass.getInstance().refreshGameMusicVolume();
            return true;
        }
        return false;
    }

    /**
     * Initializes all the models
     */
    private void initializeModels() {
        // cardsCount from the extras sizes the pack, and the dealer shares the same stock and pack
        // instances with the game field.
        Stock stock = new Stock();
        Pack pack = new Pack(cardsCount);
        pack.registerObserver(animationController);
        pack.registerObserver(interfaceController);
        Gamefield gamefield = new Gamefield(stock, pack);
        dealer = new Dealer(this, gamefield, pack, stock, aiLevel);
    }

    private void initializeElements() {
        //Boards
        ImageView ivMenu = findViewById(R.id.ivGameToMenu);
        ivMenu.setOnClickListener(button_click);
        ImageView ivSettings = findViewById(R.id.ivGameSettings);
        ivSettings.setOnClickListener(button_click);
        CheckBox chbForward = findViewById(R.id.chbForward);
        //Fonts
        chbForward.setTypeface(MyStaff.getTypefaceBoldItalic());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundClass.getInstance().stopGameMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundClass.getInstance().startGameMusic();
        // The first player's name is read again each time the activity returns to the front,
        // including after the settings screen opened from the toolbar.
        dealer.refreshFirstPlayerName();
    }

    @Override
    public void onBackPressed() {
        // Leaves without a confirmation dialog; dealer.destroy() runs here and again in onDestroy,
        // so on this path it is called twice.
        dealer.destroy();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dealer.destroy();
        interfaceController.stopTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * SINGLE_TOP reuses StartActivity if it is already on top, isMainMenu asks it to show the main
     * menu, and finish() ends the game screen.
     */
    public void toMainMenuAction() {
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isMainMenu", true);
        startActivity(intent);
        finish();
    }
}
