/*
 * Keeps app-wide display and font state in static fields and provides small helpers that the
 * activities share. initialize must run before anything reads the screen size, card size or
 * typefaces, because those values stay zero or null until then; StartActivity calls it first in
 * onCreate. Other helpers launch the game screen with its settings as intent extras, log memory
 * use, and decode an asset image into a view's background.
 */
package com.telleza.durak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.telleza.durak.models.Card;
import com.telleza.durak.models.CardDrawer;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class MyStaff {

	private static Typeface tfBold;
	private static Typeface tfBI;
	
	/**
	 * Always landscape-oriented after initialize: width holds the longer display side and height
	 * the shorter, whatever the current orientation.
	 */
	private static int SCREEN_WIDTH, SCREEN_HEIGHT;

	static void setCardDrawer(Activity activity){
		new CardDrawer(activity, activity.findViewById(R.id.progressBar), Card.CARD_WIDTH, Card.CARD_HEIGHT);
	}
	
	public static int getScreenWidth(){
		return SCREEN_WIDTH;
	}

	public static int getScreenHeight(){
		return SCREEN_HEIGHT;
	}

	public static Typeface getTypefaceBold() {
		return tfBold;
	}

	static Typeface getTypefaceBoldItalic() {
		return tfBI;
	}


	public static void initialize(Activity activity){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Max/min swap means a portrait 1080x1920 display is stored as 1920x1080.
		SCREEN_WIDTH = Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
		SCREEN_HEIGHT = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);

		// Exact float match: 480x320 gives 1.5, so CARD_WIDTH is 32; 1920x1080 gives about 1.78,
		// so CARD_WIDTH is (int)118.8 = 118 and CARD_HEIGHT is (int)165.2 = 165.
		if((float)SCREEN_WIDTH/(float)SCREEN_HEIGHT == 1.5F)
			Card.CARD_WIDTH = (int) (SCREEN_HEIGHT*.1);
		else	// not default resolution
			Card.CARD_WIDTH = (int) (SCREEN_HEIGHT*.11);

		Card.CARD_HEIGHT = (int) (Card.CARD_WIDTH*1.4);
		tfBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		tfBI = Typeface.createFromAsset(activity.getAssets(), "fonts/GEORGIAZ.TTF");
	}


	/**
	 * Packs the game configuration into extras; the card count is fixed at 36 regardless of the
	 * arguments.
	 */
	static void startGameActivity(Activity act, int bots, int players, int rules, int AILevel, int level){
		Intent intent = new Intent(act, GameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("botsCount", bots);
		intent.putExtra("localPlayersCount", players);
		intent.putExtra("cardsCount", 36);
		intent.putExtra("rules", rules);
		intent.putExtra("aiLevel", AILevel);
		intent.putExtra("level", level);
		act.startActivity(intent);
	}


	static void showMemory(String addMess){
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// Debug.MemoryInfo totals are in kilobytes, so dividing by 1024.0 gives megabytes, for
		// example 51200 kB logs as 50.00 MB.
		String memMessage = String.format(addMess+"App Memory: Pss=%.2f MB " +
						"Private=%.2f MB " +
						"Shared=%.2f MB",
				memoryInfo.getTotalPss() / 1024.0,
				memoryInfo.getTotalPrivateDirty() / 1024.0,
				memoryInfo.getTotalSharedDirty() / 1024.0);
		Log.i("MEMORY",memMessage);
	}


	/**
	 * Decodes the named asset into a Drawable and sets it as the view's background; if the asset
	 * cannot be opened, the view keeps its current background.
	 */
	static void setBackgroundFromAssets(Context context, View view, String assetsName){
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = true;
		bitmapOptions.outWidth = getScreenWidth();
		bitmapOptions.outHeight = getScreenHeight();
		// ARGB_4444 stores two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		bitmapOptions.inDither = true;
		InputStream ims;
		try {
			ims = context.getAssets().open(assetsName);
		} catch (IOException e) {
			return;
		}
		Bitmap back = BitmapFactory.decodeStream(ims,null,bitmapOptions);
		try {
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Drawable d = new BitmapDrawable(context.getResources(), back);
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if(MyStaff.possibleForCurrentApi())
			view.setBackground(d);
		else
			view.setBackgroundDrawable(d);
	}


	/**
	 * True on API level 16 (Jelly Bean) or later.
	 */
	public static boolean possibleForCurrentApi() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

}
