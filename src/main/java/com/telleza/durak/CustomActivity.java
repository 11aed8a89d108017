/*
 * Lets the player choose how many local players and bots take part, plus a rule set, and then
 * starts a game with those choices. The rgMen and rgBots radio groups share one listener. It keeps
 * the total at six or fewer and never leaves one human alone with no bots. It then re-checks both
 * groups to match the corrected counts and enables only the options that keep the total valid. The
 * chosen rule index is saved through SettingsClass when the forward image is tapped, and it is
 * read back when the game starts.
 */
package com.telleza.durak;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.controllers.SoundClass;

public class CustomActivity extends Activity {

    private RadioGroup rgMen;

    private RadioGroup rgBots;

    private RadioGroup rgRules;

    /**
     * Set while the listener calls check() itself, because each check() fires onCheckedChanged
     * again; the nested calls then only play the sound and skip recomputing.
     */
    private boolean needReturn = false;

    /**
     * Static so the last choice carries over to new instances in the same process; ranges from 1
     * to 6, and child i of rgMen stands for i + 1 players.
     */
    private static int localCount = 1;

    /**
     * Static like localCount; ranges from 0 to 5, and child i of rgBots stands for i bots.
     */
    private static int botCount = 1;

    RadioGroup.OnCheckedChangeListener checked_change_listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            SoundClass.getInstance().playSound(SoundClass.SOUND_CHECKBOX);

            if(!needReturn) {
                deselectAll();
                // Position of the checked button inside its group, which turns the selection into
                // a count without reading button text.
                int index = arg0.indexOfChild(arg0.findViewById(arg1));
                if(arg0.equals(rgMen)) {
                    localCount = index + 1;
                    // Lowers the bots so the total stays at six; choosing 4 players with 3 bots
                    // gives min(6 - 4, 3) = 2 bots.
                    botCount = Math.min(6 - localCount, botCount);
                } else {
                    botCount = index;
                    localCount = Math.min(6 - botCount, localCount);
                    // With zero bots a single human would have no opponent, so the human count is
                    // raised to two.
                    if(botCount == 0 && localCount == 1) {
                        localCount = 2;
                    }
                }
                // The flag must be raised before the two check() calls and lowered after them, or
                // each nested callback would recompute from a half-updated state.
                needReturn = true;
                rgBots.check(rgBots.getChildAt(botCount).getId());
                rgMen.check(rgMen.getChildAt(localCount - 1).getId());
                needReturn = false;
                checkDisabled();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        SettingsClass.initialize(this);
        GlassPlate gpCustom = findViewById(R.id.gpCustom);
        gpCustom.setText(R.string.players);
        rgMen = findViewById(R.id.rgMen);
        rgBots = findViewById(R.id.rgBots);
        rgRules = findViewById(R.id.rgRules);
        // Restores the saved rule index, where the default 0 selects the first rule option.
        rgRules.check(rgRules.getChildAt(SettingsClass.getInt("rules", 0)).getId());
        ImageView ivForward = findViewById(R.id.ivCustomFwd);
        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the checked rule's index first, so the getInt("rules") call in the start
                // arguments reads the current choice.
                SettingsClass.setInt("rules", rgRules.indexOfChild(
                                findViewById(rgRules.getCheckedRadioButtonId())));
                MyStaff.startGameActivity(CustomActivity.this, botCount, localCount,
                        SettingsClass.getInt("rules", 0),
                        SettingsClass.getInt("level", 1), 0);
            }
        });
        LinearLayout llCustomGeneral = findViewById(R.id.llCustomGeneral);
        assignFontAndHeight(llCustomGeneral);
        // Shows the counts kept from the last visit before the listeners are set.
        rgBots.check(rgBots.getChildAt(botCount).getId());
        rgMen.check(rgMen.getChildAt(localCount - 1).getId());
        checkDisabled();
        rgMen.setOnCheckedChangeListener(checked_change_listener);
        rgBots.setOnCheckedChangeListener(checked_change_listener);
        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llCustomGeneral), "backgrounds/rules_back.png");
    }

    private void deselectAll() {
        for (int i = 0; i < rgMen.getChildCount(); i++) {
            rgMen.getChildAt(i).setSelected(false);
        }
        for (int i = 0; i < rgBots.getChildCount(); i++) {
            rgBots.getChildAt(i).setSelected(false);
        }
    }
    /**
     * Disables every option and then enables men children 0 to 5 - botCount and bot children 0 to
     * 6 - localCount. With botCount 2, players 1 to 4 stay enabled; with localCount 3, bots 0 to 3
     * stay enabled. The "one player" option stays enabled only while there is at least one bot.
     */
    private void checkDisabled() {
        for (int i = 0; i < rgMen.getChildCount(); i++) {
            rgMen.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rgBots.getChildCount(); i++) {
            rgBots.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < 6 - botCount; i++) {
            rgMen.getChildAt(i).setEnabled(true);
        }
        for (int i = 0; i < 6 - localCount + 1; i++) {
            rgBots.getChildAt(i).setEnabled(true);
        }
        rgMen.getChildAt(0).setEnabled(botCount != 0);
    }

    /**
     * Walks the view tree recursively and sizes every TextView to screen height / 22 pixels, with
     * a black shadow one tenth of that size; a screen 1080 high gives a 49 px font and a 4 px
     * shadow. Texts longer than four characters also get the bold italic typeface.
     */
    private void assignFontAndHeight(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View view = parentView.getChildAt(i);
            if(view instanceof TextView) {
                TextView tv = (TextView)view;
                if(tv.getText().length() > 4) {
                    tv.setTypeface(MyStaff.getTypefaceBoldItalic());
                }
                int fontHeight = MyStaff.getScreenHeight() / 22;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
                tv.setShadowLayer(fontHeight / 10, fontHeight / 10, fontHeight / 10, Color.BLACK);
            } else if(view instanceof ViewGroup) {
                assignFontAndHeight((ViewGroup)view);
            }
        }
    }
}
