/*
 * Main menu screen that prepares the shared state every other screen relies on: MyStaff screen
 * metrics and fonts, SettingsClass, GlassPlate and SoundClass, in that order in onCreate. setMode
 * shows one of several menu panels and records the choice in a static field, so the panel survives
 * the activity being recreated. A background task shows the launcher overlay, hides it when done
 * and starts menu music. Back navigates from a sub-panel to the main panel or asks whether to
 * quit. An interstitial ad is loaded at most once per day.
 */
package com.telleza.durak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.controllers.SoundClass;
import com.my.target.ads.InterstitialAd;

import java.util.Calendar;

public class StartActivity extends Activity {

	private AdManager mAdManager = null;

	private SoundClass soundClass;
	private boolean isPaused = false;

	private static final int MODE_MAIN = 0;
	private static final int MODE_NEW_GAME = 1;
	private static final int MODE_SINGLE = 2;
	/**
	 * Static, so the last panel persists across activity instances; an intent extra "isMainMenu" =
	 * true resets it to MODE_MAIN.
	 */
	private static int mode = MODE_MAIN;
	boolean isMainMenu = false;

	private LinearLayout llLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		mAdManager = new AdManager(this);
		initAd();

		// Must run before setMode, which sizes fonts from MyStaff.getScreenHeight().
		MyStaff.initialize(this);
		SettingsClass.initialize(this); //init settings
		GlassPlate.initialize();

		soundClass = new SoundClass(this);

		CustomProgressbar pb = findViewById(R.id.progressBar);
		pb.initialize();

		try{
			// Missing extras make getExtras() return null and getBoolean throw; the catch keeps
			// isMainMenu false.
			assert getIntent().getExtras() != null;
			isMainMenu = getIntent().getExtras().getBoolean("isMainMenu");
		}catch(Exception ignored){}

		GlassPlate gpLoading = findViewById(R.id.gpLoading);
		gpLoading.setText(R.string.loading);


		llLauncher = findViewById(R.id.llLauncher);

		// Runs while setMode lays out the menu; the overlay it shows covers the menu until
		// onPostExecute.
		new PrepareCardsTask().execute();

		// Without this, reopening the activity shows whatever panel was last active.
		if(isMainMenu)
			mode = MODE_MAIN;
		setMode(mode);
		initializeButtons();

		MyStaff.setBackgroundFromAssets(this, findViewById(R.id.rlGeneral), "backgrounds/table.png");

	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		soundClass.stopMenuMusic();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		boolean result = false;
		if (	(keyCode == KeyEvent.KEYCODE_VOLUME_UP) ||
				(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ||
				(keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
				)
		{
			result = true;
			SoundClass.getInstance().refreshMenuMusicVolume();
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Paired with onPause so menu music plays only while this screen is in the foreground.
		soundClass.startMenuMusic();
	}

	/**
	 * Attaches button_click to every ImageView anywhere under vg, so menu images need no listener
	 * of their own.
	 */
	private void assignClickListener(ViewGroup vg){
		for(int i=0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if(childView instanceof ImageView)
				childView.setOnClickListener(button_click);
			else if (childView instanceof ViewGroup)
				assignClickListener((ViewGroup)childView);
		}
	}


	/**
	 * Unlike the settings screen, every TextView gets the bold-italic face. With a 720 px short
	 * side, text is 32 px with a shadow radius of 3 px and offsets of 4 px.
	 */
	private void assignFontAndHeight(ViewGroup vg){
		for(int i=0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if(childView instanceof TextView){
				TextView tv = (TextView) childView;
					int fontHeight = MyStaff.getScreenHeight()/22;

					tv.setTypeface(MyStaff.getTypefaceBoldItalic());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
					tv.setShadowLayer(fontHeight/9, fontHeight/8, fontHeight/8, Color.BLACK);
			}else if (childView instanceof ViewGroup)
				assignFontAndHeight((ViewGroup)childView);
		}		
	}

	/**
	 * Plays the menu sound for any tap, then dispatches by view id. Both "new game" and "single"
	 * open the single-player panel; ids with no case only play the sound.
	 */
	View.OnClickListener button_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			SoundClass.getInstance().playSound(SoundClass.SOUND_MENU);
			switch(arg0.getId()){
			case R.id.ivMenuNewGame:
				setMode(MODE_SINGLE);
				break;
			case R.id.ivMenuCustomMode:
				startActivity(new Intent(getApplicationContext(),CustomActivity.class));
				break;
				case R.id.ivMenuTournment:
				        startActivity(new Intent(getApplicationContext(),LevelMapActivity.class));
				    break;
			case R.id.ivMenuSingle:
				setMode(MODE_SINGLE);
				break;
			case R.id.ivSettings:
				startActivity(new Intent(StartActivity.this, SettingsActivity.class));				
				break;
			case R.id.ivMenuRules:
				startActivity(new Intent(getApplicationContext(), RulesActivity.class));
				break;}

		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread, which is why they can toggle llLauncher
	 * directly.
	 */
	@SuppressLint("StaticFieldLeak")
	class PrepareCardsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llLauncher.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			MyStaff.setCardDrawer(StartActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			llLauncher.setVisibility(View.GONE);
			// Logs memory use once the overlay is hidden, with the given text prefixed.
			MyStaff.showMemory("after loading cards");

			if (!isPaused)
				soundClass.startMenuMusic();

		}
	}

	
	/**
	 * In the main panel, asks before quitting: "yes" ends the process with System.exit(0) and "no"
	 * does nothing. Any other panel returns to the main panel.
	 */
	@Override
	public void onBackPressed() {
		SoundClass.getInstance().playSound(SoundClass.SOUND_MENU);
		switch(StartActivity.mode){
		case MODE_MAIN:
			MyDialog.createDialog(this)
					.setTitle("")
					.setMessage(getString(R.string.ask_quit))
					.setRunnables(new Runnable() {

									  @Override
									  public void run() {
										  System.exit(0);
									  }
								  },
							new Runnable() {

								@Override
								public void run() {}
							}).setCancel()
					.showDialog(getString(R.string.yes),getString(R.string.no));
			break;
		case MODE_NEW_GAME:
			setMode(MODE_MAIN);
			break;
		case MODE_SINGLE:
			setMode(MODE_MAIN);
			break;
		}
	}


	@SuppressLint("SetTextI18n")
	public void setMode(int mode){
		StartActivity.mode = mode;
		LinearLayout llMain1 = findViewById(R.id.llMain1);
		LinearLayout llMain2 = findViewById(R.id.llMain2);

		LinearLayout llSingle = findViewById(R.id.llSingleMode);
		LinearLayout llNewGame = findViewById(R.id.llNewGame);

		assignClickListener(findViewById(R.id.rlGeneral));

		assignFontAndHeight(findViewById(R.id.rlGeneral));

		llMain1.setVisibility(View.INVISIBLE);
		llMain2.setVisibility(View.INVISIBLE);
		llSingle.setVisibility(View.INVISIBLE);
		llNewGame.setVisibility(View.INVISIBLE);

		switch(mode){
		case MODE_MAIN:
			llMain1.setVisibility(View.VISIBLE);
			llMain2.setVisibility(View.VISIBLE);
			break;
		case MODE_NEW_GAME:
			llNewGame.setVisibility(View.VISIBLE);
			break;
		case MODE_SINGLE:
			llSingle.setVisibility(View.VISIBLE);
			break;
		}
		TextView res = findViewById(R.id.tvStatus);
		// Diagnostic line: for a 1920x1080 screen it shows a fontSize of 1080/25 = 43.
		res.setText("screenWidth = "+MyStaff.getScreenWidth()+" screenHeight = "+MyStaff.getScreenHeight()+" fontSize = "+MyStaff.getScreenHeight()/25);
	}


	/**
	 * Attaches the shared click handler to the settings image directly.
	 */
	private void initializeButtons(){
		ImageView ivSettings = findViewById(R.id.ivSettings);
		ivSettings.setOnClickListener(button_click);			
	}



	// shows advertisement
	private void initAd(){
		// Only the day of the month is compared. If the stored day is 14 and today is the 15th,
		// the ad loads and 15 is stored; it will not load again until the day-of-month value
		// changes.
		int newDay = Calendar.getInstance().get(Calendar.DATE);
		if (newDay != mAdManager.getDay()) {
			mAdManager.setDay(newDay);
			InterstitialAd interstitialAd = new InterstitialAd(210179, this);

			interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
				@Override
				public void onLoad(InterstitialAd interstitialAd) {
					// Shows the ad as soon as it has loaded; the other callbacks ignore their
					// events.
					interstitialAd.show();
				}

				@Override
				public void onNoAd(String s, InterstitialAd interstitialAd) {}

				@Override
				public void onVideoCompleted(InterstitialAd interstitialAd) {}

				@Override
				public void onDisplay(InterstitialAd interstitialAd) {}

				@Override
				public void onDismiss(InterstitialAd interstitialAd) {}

				@Override
				public void onClick(InterstitialAd interstitialAd) {}
			});

			interstitialAd.load();
		}
	}

}
