/*
 * Edits the player name, sound on/off and difficulty level, all loaded from SettingsClass when the
 * screen opens. Nothing is saved until the back image is tapped, which writes the values and
 * finishes. Opening it with the extra "fromGame" set to true locks the level group, so a running
 * game's level cannot change.
 */
package com.telleza.durak;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.controllers.SoundClass;

@SuppressWarnings("WeakerAccess")
public class SettingsActivity extends Activity {

	private EditText etName;
	private RadioGroup rgSound;
	private RadioGroup rgLevel;
	/**
	 * True only when the starting intent carries "fromGame" = true; it controls both the disabled
	 * radio buttons and whether saveSettings writes the level.
	 */
	private boolean readOnlyLevel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((GlassPlate)findViewById(R.id.gpSettings)).setText(R.string.settings);
		SettingsClass.initialize(this);		
		rgSound = findViewById(R.id.rgSound);
		rgLevel = findViewById(R.id.rgLevel);
		etName = findViewById(R.id.edtName);
		etName.setText("");
		try{
			// With no extras, getExtras() returns null and getBoolean throws; the catch then
			// leaves readOnlyLevel false and the level editable.
			assert getIntent().getExtras() != null;
			readOnlyLevel = getIntent().getExtras().getBoolean("fromGame");
			rgLevel.setEnabled(!readOnlyLevel);
		}catch(Exception ignored){}		
		// Radio order is the encoding: child 0 means sound on and child 1 means off.
		rgSound.check(rgSound.getChildAt(SettingsClass.isSound()?0:1).getId());
		// The stored level is a child index of rgLevel, defaulting to index 1.
		rgLevel.check(rgLevel.getChildAt(SettingsClass.getInt("level", 1)).getId());
		// Disabling the RadioGroup alone does not disable its buttons, so each child is disabled
		// too.
		if(readOnlyLevel)
			for(int i=0;i< rgLevel.getChildCount();i++)
				rgLevel.getChildAt(i).setEnabled(false);
		etName.setText(SettingsClass.getString("playerName", getString(R.string.player)+" 1"));
		ImageView ivBack = findViewById(R.id.ivSettingsBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveSettings();
				finish();
			}
		});
		assignFontAndHeight(findViewById(R.id.llSettingsMain));		
		MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llSettingsMain), "backgrounds/rules_back.png");
		// Listeners are attached after the initial check() calls so restoring the saved state
		// plays no click sounds.
		rgSound.setOnCheckedChangeListener(sound_click);
		rgLevel.setOnCheckedChangeListener(sound_click);
	}


	private void saveSettings(){
		SettingsClass.setString("playerName", etName.getText().toString());
		// The level is saved as the index of the checked button, matching how it is restored in
		// onCreate.
		if(!readOnlyLevel)
			SettingsClass.setInt("level",rgLevel.indexOfChild(findViewById(rgLevel.getCheckedRadioButtonId())));			
		boolean sound = rgSound.indexOfChild(findViewById(rgSound.getCheckedRadioButtonId()))==0;
		SoundClass.getInstance().setSound(sound);
	}


	/**
	 * Walks the view tree recursively and sizes every TextView at 1/22 of the screen's short side;
	 * only tagged views get the bold-italic face. For 1080 px this gives 49 px text with a shadow
	 * radius and offset of 4 px.
	 */
	private void assignFontAndHeight(ViewGroup vg){
		for(int i=0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if(childView instanceof TextView){
				TextView tv = (TextView) childView;
				if(tv.getTag()!=null){
					tv.setTypeface(MyStaff.getTypefaceBoldItalic());
				}
				int fontHeight = MyStaff.getScreenHeight()/22;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
				tv.setShadowLayer(fontHeight/10, fontHeight/10, fontHeight/10, Color.BLACK);
			}else if (childView instanceof ViewGroup)
				assignFontAndHeight((ViewGroup)childView);
		}		
	}
	
	/**
	 * Shared by both radio groups; it only plays a click sound, and values are read at save time.
	 */
	RadioGroup.OnCheckedChangeListener sound_click = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			SoundClass.getInstance().playSound(SoundClass.SOUND_CHECKBOX);			
		}
	};

	
}
