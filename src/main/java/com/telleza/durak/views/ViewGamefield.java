package com.telleza.durak.views;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.telleza.durak.MyStaff;
import com.telleza.durak.R;
import com.telleza.durak.models.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Display "game field". i.e. zone where player can move his cards from hand.
 * Consist of up to 6 basket. Each basket consist up to 2 cards. 
 *
 */
public class ViewGamefield extends RelativeLayout {
	
	private List<RelativeLayout> baskets;
	
	public ViewGamefield(Context context) {
		super(context);
		
		// The field always has exactly six baskets, laid out from left to right.
		baskets = new ArrayList<>(6);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(rl);
		
		int screenWidth = (int) (MyStaff.getScreenWidth() * 0.7);
		int widthBasket;

		float ratio = (float) MyStaff.getScreenWidth() / (float) MyStaff.getScreenHeight();
		// Both branches give the same value, so the screen ratio has no effect on basket width.
		if (ratio == 1.5f)
			widthBasket = screenWidth / 6;
		else
			widthBasket = screenWidth / 6;
		
		// Twice a card's height, so a defence card placed lower still fits inside the basket.
		int heightBasket = Card.CARD_HEIGHT * 2;
		int basketLeftMargin = 0;
		int basketTopMargin = Card.CARD_WIDTH / 12;

		for (int i = 0; i < 6; i++) {
			RelativeLayout basket = new RelativeLayout(context);
			RelativeLayout.LayoutParams fr = new RelativeLayout.LayoutParams(
					widthBasket, heightBasket);
			fr.setMargins(basketLeftMargin, basketTopMargin, 0, 0);			
			basket.setLayoutParams(fr);
			addView(basket);
			// Baskets sit side by side with no gap. For example, a screen width of 1000 gives 700
			// / 6 = 116 pixels per basket.
			basketLeftMargin += widthBasket;
			baskets.add(basket);
		}

	}
	
	/**
	 * Puts card to correct basket. Set correct view layout for card. Cards put to first empty basket for 
	 * attack move, and to empty with filled basket for defence move.
	 * 
	 * @param vCard - card to put.
	 */
	public void putCard(ViewCard vCard) {
		Card c = vCard.getCard();
		LayoutParams lp = new LayoutParams(vCard.getLayoutParams().width,
				vCard.getLayoutParams().height);
		
		RelativeLayout basket;
		int moveType = c.getMoveType();
		c.setShirt(false);
		
		lp.setMargins(0,0,0,0);
		vCard.setLayoutParams(lp);		

		switch (moveType) {
		case Card.MOVE_ATTACK:			
		case Card.MOVE_THROW:
			basket = getEmptyBasket();
			if (basket==null) 
				throw new Error("Wrong game logic. All baskets are filled.");			
			// A view that still has a parent cannot be added to another one, so it has to be
			// detached first.
			ViewCard.removeParent(vCard);			
			basket.addView(vCard);			
			vCard.setViewState(ViewCard.STATE_PORT_GF);
			basket.invalidate();
			vCard.invalidate();
			break;
		case Card.MOVE_DEFENCE:
			basket = getBeatBasket();
			if (basket==null)
				throw new Error("Wrong game logic. All baskets are filled.");
			// A semi-transparent green fill marks a basket that has been beaten.
			basket.setBackgroundColor(Color.argb(120, 115, 250, 67));
			vCard.setViewState(ViewCard.STATE_PORT_GF_DEFENCE);
			ViewCard.removeParent(vCard);			
			basket.addView(vCard);
			basket.invalidate();
			vCard.invalidate();
			break;
		}		
	}

	// last basket holding exactly one card, or null
	public RelativeLayout getBeatBasket() {
		// Scans from the last basket back, so the newest attack that has not been beaten is found
		// first.
		for(int i = baskets.size() - 1; i >= 0; i--) {
			RelativeLayout r = baskets.get(i);
			if (r.getChildCount() == 1)
				return baskets.get(i);
		}
		return null;		
	}

	// first basket without cards, or null
	public RelativeLayout getEmptyBasket() {
		for(RelativeLayout r: baskets) {
			if (r.getChildCount() == 0)
				return r;
		}
		return null;		
	}

	/**
	 * When last beaten card put out - remove any color or any highlights.
	 */
	public void unHighlightBaskets() {
		for(RelativeLayout r: baskets) {
			r.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	
	/**
	 * Highlights the basket with the card to beat. Displays it by blinking animation.
	 */
	public void highlightBeatBasket() {
		RelativeLayout r = getBeatBasket();
		if (r != null) {
			r.setBackgroundResource(R.drawable.basket_back);
			final Animation animationFadeIn = AnimationUtils.loadAnimation(
					getContext(), R.anim.transparent);
			// With a repeat count of 2 the fade runs three times.
			animationFadeIn.setRepeatCount(2);
			animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			r.startAnimation(animationFadeIn);
		}
	}
}
