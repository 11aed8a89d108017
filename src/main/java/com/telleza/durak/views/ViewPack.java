/*
 * A pack area fixed to the right edge and centered vertically, holding a large count label and a
 * trump suit icon stacked over each other. refreshCount reads the dealer's pack each time it is
 * called and updates both, and does nothing while no dealer exists. Sizes derive from the card
 * height and screen height, so those must be set before construction.
 */
package com.telleza.durak.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telleza.durak.MyStaff;
import com.telleza.durak.R;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.Dealer;

/**
 * Display deck/pack of cards where we've all shirts down  + trump suit sign.
 *
 */
public class ViewPack extends RelativeLayout {
	private TextView tvCount;
	private ImageView ivTrump;

	public ViewPack(Context context) {
		super(context);
		// The area is 1.35 card heights wide and 1.5 high, e.g. 189 x 210 for a 140-high card.
		int width = (int)(Card.CARD_HEIGHT * 1.35);
		int height = (int)(Card.CARD_HEIGHT * 1.5);
		RelativeLayout.LayoutParams gpLayoutParams = new RelativeLayout.LayoutParams(width, height);
		gpLayoutParams.addRule(CENTER_VERTICAL);
		gpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// left margin of a quarter card width
		gpLayoutParams.setMargins(Card.CARD_WIDTH / 4, 0, 0, 0);
		setLayoutParams(gpLayoutParams);
		
		// Font size in pixels from the screen height: a 1080-pixel screen gives 43, then 43 * 1.18
		// is about 50.7 px.
		int FONT_HEIGHT = MyStaff.getScreenHeight() / 25;
		
		tvCount = new TextView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(Card.CARD_HEIGHT * 0.9),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tvCount.setLayoutParams(lp);
		tvCount.setTypeface(MyStaff.getTypefaceBold());
		tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT * 1.18f);
		tvCount.setTextColor(Color.WHITE);
		tvCount.setGravity(Gravity.CENTER);
		addView(tvCount);
		
		ivTrump = new ImageView(context);
		// The icon takes half the area in each dimension and is centered in it.
		RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(width / 2, height / 2);
		tl.addRule(CENTER_IN_PARENT);
		ivTrump.setLayoutParams(tl);
		addView(ivTrump);
	}
	
	@SuppressLint("SetTextI18n")
	public void refreshCount() {
		if (Dealer.getInstance() == null)
			return;
		
		int count = Dealer.getInstance().getPack().getCardsCount();
		// Counts of 0 and 1 leave the label empty, while 5 shows "5".
		if (count > 1)
			tvCount.setText(Integer.toString(count));
		else
			tvCount.setText("");
		// Raised above the trump icon, which was added later and would otherwise draw on top.
		tvCount.bringToFront();
		
		// Any other trump value keeps the previous icon.
		switch(Dealer.getInstance().getPack().getTrump()) {
		case Card.SUIT_HEARTS:
			ivTrump.setImageResource(R.drawable.trump_hearts);
			break;
		case Card.SUIT_DIAMONDS:
			ivTrump.setImageResource(R.drawable.trump_diamonds);
			break;
		case Card.SUIT_SPADES:
			ivTrump.setImageResource(R.drawable.trump_spades);
			break;
		case Card.SUIT_CLUBS:
			ivTrump.setImageResource(R.drawable.trump_clubs);
			break;
		default:
			break;
		}
	}
	
}
