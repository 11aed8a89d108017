/*
 * Holds the stock card views in a square area twice the card height wide, vertically centered and
 * inset a quarter card width from the left.
 */
package com.telleza.durak.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telleza.durak.models.Card;

public class ViewStock extends RelativeLayout{
	
	public ViewStock(Context context) {
		super(context);
		
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(Card.CARD_HEIGHT*2, Card.CARD_HEIGHT*2);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(Card.CARD_WIDTH/4, 0, 0, 0);
		setLayoutParams(layoutParams);
	}
	
	public void addCardToStock(ViewCard c){
		// The card is detached before being added.
		c.setViewState(ViewCard.STATE_STOCK);
		ViewCard.removeParent(c);
		// Later cards are drawn on top of earlier ones in the stock.
		addView(c);
	}
	public void clearCards(){
		removeAllViews();
	}
}
