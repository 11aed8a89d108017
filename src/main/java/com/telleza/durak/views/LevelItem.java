/*
 * A level tile for a map screen. It inflates item_level_map into itself, then binds three star
 * images found by the names ivLevelStar1 to ivLevelStar3, plus a title text and a background
 * image. Construction always leaves zero lit stars and the disabled background, because mEnabled
 * starts false. Callers then set the number shown, the lit star count and the enabled flag. The
 * flag only picks the background drawable and is kept so refreshState can reapply it.
 */
package com.telleza.durak.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telleza.durak.R;

public class LevelItem extends LinearLayout {
	public final static int DRAWABLE_LEVEL_DISABLED = R.drawable.back_level_not_active;
	public final static int DRAWABLE_LEVEL_ENABLED = R.drawable.back_level_active;
	public final static int DRAWABLE_STAR_NOT_ACTIVE = R.drawable.star_not_active;
	public final static int DRAWABLE_STAR_ACTIVE = R.drawable.star_active;
	private boolean mEnabled = false;
	private int mLevel = 0;
	private ImageView[] mStars;
	
	private ImageView ivLevel;
	private TextView tvLevel;

	public LevelItem(Context context) {
		super(context);
		// Allocated before initView, since initializeElements fills this array by index.
		mStars = new ImageView[3];
		initView(context);
	}

	public LevelItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStars = new ImageView[3];
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_level_map, this);
		initializeElements();
		setStarsCount(0);
		refreshState();
	}
	
	private void initializeElements() {
		for (int i = 1; i <= 3; i++) {
			// Star ids are resolved by resource name at run time, so the inflated layout must
			// define views named ivLevelStar1 to ivLevelStar3.
			@SuppressLint("DiscouragedApi") final
			int id = this.getResources().getIdentifier("ivLevelStar" + i, "id",
					getContext().getPackageName());
			ImageView ivStar = findViewById(id);
			mStars[i - 1] = ivStar;
			ivStar.setImageResource(DRAWABLE_STAR_NOT_ACTIVE);
		}
		tvLevel = findViewById(R.id.tvLevelTitle);
		ivLevel = findViewById(R.id.ivLevelImage);
	}
	
	public void setStarsCount(int starsCount) {
		unsetAllStars();
		// Lights stars 1 to starsCount after clearing all of them; 0 or less lights none, 2 lights
		// the first two, and a value above 3 runs past the three-element array and throws.
		for (int i = 1; i <= starsCount; i++) {
			mStars[i - 1].setImageResource(DRAWABLE_STAR_ACTIVE);
		}
	}
	
	private void unsetAllStars() {
		// Looks the ids up again instead of reading mStars, which reaches the same three views.
		for (int i = 1; i <= 3; i++) {
			@SuppressLint("DiscouragedApi") final
			int id = this.getResources().getIdentifier("ivLevelStar" + i, "id",
					getContext().getPackageName());
			ImageView ivStar = findViewById(id);				
			ivStar.setImageResource(DRAWABLE_STAR_NOT_ACTIVE);				
		}
	}
	
	@SuppressLint("SetTextI18n")
	public void setLevel(int level) {
		mLevel = level;
		tvLevel.setText(Integer.toString(mLevel));
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public void setLevelEnabled(boolean enabled) {
		mEnabled = enabled;
		refreshState();
	}
	
	/**
	 * Public so callers can reapply the background from the stored flag without changing it.
	 */
	public void refreshState() {
		if (mEnabled) { // enabled
			ivLevel.setImageResource(DRAWABLE_LEVEL_ENABLED);			
		} else { // disabled
			ivLevel.setImageResource(DRAWABLE_LEVEL_DISABLED);
		}
	}
}
