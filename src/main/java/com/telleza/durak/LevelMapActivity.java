/*
 * Shows a map of fifteen level items. Each item's lock state comes from the "maxLevel" setting and
 * its star count from LevelsProvider. The map is rebuilt in onResume, so progress saved by a
 * finished game appears on return. Tapping an unlocked item starts a game at that level, with the
 * other start arguments set to zero.
 */
package com.telleza.durak;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.database.LevelsProvider;
import com.telleza.durak.views.LevelItem;

public class LevelMapActivity extends Activity {

    /**
     * The layout must hold views with ids levelItem1 to levelItem15, since refreshLevelMap looks
     * them up by those names.
     */
    public static final int LEVELS_COUNT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_map);
        GlassPlate gpLevelMap = findViewById(R.id.gpLevelMap);
        gpLevelMap.setText(R.string.levels);
        ImageView ivBack = findViewById(R.id.ivLevelsBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llRulesMain), "backgrounds/rules_back.png");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLevelMap();
    }

    View.OnClickListener item_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LevelItem levelItem = (LevelItem)view;
            int maxOpenedLevel = SettingsClass.getInt("maxLevel", 1);
            int level = levelItem.getLevel();
            // The setting is read again at tap time, and locked levels ignore the tap.
            if(level <= maxOpenedLevel) {
                MyStaff.startGameActivity(LevelMapActivity.this, 0, 0, 0, 0, level);
            }
        }
    };

    /**
     * Sets all items enabled or disabled according to saved levels amount,
     * and sets then their numbers
     */
    private void refreshLevelMap() {
        SettingsClass.initialize(this);
        int maxOpenedLevel = SettingsClass.getInt("maxLevel", 1);
        // Values above the level count still unlock all fifteen items.
        maxOpenedLevel = Math.min(maxOpenedLevel, LEVELS_COUNT);
        for (int i = 1; i <= LEVELS_COUNT; i++) {
            // The id is found by resource name; getIdentifier returns 0 for an unknown name, and
            // the lookup then finds no view.
            int id = getResources().getIdentifier("levelItem" + i, "id", getPackageName());
            LevelItem levelItem = findViewById(id);
            levelItem.setLevelEnabled(i <= maxOpenedLevel);
            levelItem.setLevel(i);
            levelItem.setOnClickListener(item_click_listener);
            levelItem.setStarsCount(LevelsProvider.getInstance().getStarsForLevel(this, i));
        }
    }
}
