/*
 * Builds the on-screen panel for one player: a name line, a middle row with the avatar and a card
 * area, and a status line that starts hidden. The constructor first derives every size from the
 * screen dimensions, then builds the child views. `initialize(controller, player)` must be called
 * before any method that reads `player` or `interfaceController`, such as `refreshCardsLayout`,
 * the mode setters and `refreshName`. `setSelfMode` switches between a narrow panel with cards
 * passed `setShirt(true)` and a centered panel three card areas wide with cards passed
 * `setShirt(false)`, then re-lays the cards.
 */
package com.telleza.durak.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telleza.durak.MyStaff;
import com.telleza.durak.R;
import com.telleza.durak.controllers.InterfaceController;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.Player;

public class ViewPlayer extends LinearLayout {
	/**
	 * Pixel sizes filled in by the no-argument `initialize()`; they are zero until it runs.
	 */
	private int MAIN_WIDTH;
	private int FONT_HEIGHT;
	private int CARD_LAYOUT_WIDTH;
	private int MIDDLE_LAYOUT_HEIGHT;
	private int AVATAR_WIDTH;

	private Player player;
	private TextView tvName;
	private TextView tvStatus;
	private ImageView ivAvatar;
	private RelativeLayout rlCards;
	private InterfaceController interfaceController;

	/**
	 * Width in pixels that `refreshCardsLayout` spreads the cards across; it changes with the
	 * mode.
	 */
	private int currentWidth;
	
	/**
	 * `mode` picks which `setShirt` value each card gets in `refreshCardsLayout`.
	 */
	private final int MODE_HIDDEN = 0, MODE_SELF = 1;
	private int mode = MODE_HIDDEN;
	
	public ViewPlayer(Context context) {
		super(context);
		
		initialize();
		
		// Relies on `initialize()` having already set `MAIN_WIDTH`.
		LinearLayout.LayoutParams layoutParamsMain = new LinearLayout.LayoutParams(MAIN_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParamsMain);
		this.setOrientation(VERTICAL);
		
		// Имя
		LinearLayout.LayoutParams layoutParamsName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvName = new TextView(context);
		tvName.setLayoutParams(layoutParamsName);
		tvName.setText("Имя");
		tvName.setTypeface(MyStaff.getTypefaceBold());
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT*1.05f);
		tvName.setTextColor(Color.WHITE);
		this.addView(tvName);
		
		// Разметка аватара и карт в игре
		LinearLayout llMiddle = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParamsMiddle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MIDDLE_LAYOUT_HEIGHT);
		llMiddle.setLayoutParams(layoutParamsMiddle);
		llMiddle.setOrientation(HORIZONTAL);
		llMiddle.setGravity(Gravity.CENTER_VERTICAL);
		
		ivAvatar = new ImageView(context);
		LinearLayout.LayoutParams layoutParamsAvatar = new LinearLayout.LayoutParams(AVATAR_WIDTH, AVATAR_WIDTH);
		ivAvatar.setLayoutParams(layoutParamsAvatar);
		ivAvatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
		llMiddle.addView(ivAvatar);

		rlCards = new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParamsCards = new LinearLayout.LayoutParams(CARD_LAYOUT_WIDTH, MIDDLE_LAYOUT_HEIGHT);
		rlCards.setLayoutParams(layoutParamsCards);
		rlCards.setGravity(Gravity.CENTER_VERTICAL);
		llMiddle.addView(rlCards);

		this.addView(llMiddle);
		
		// Текстовый статус игрока
		LinearLayout.LayoutParams layoutParamsStatus = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvStatus = new TextView(context);
		tvStatus.setLayoutParams(layoutParamsStatus);
		tvStatus.setText("");
		tvStatus.setVisibility(INVISIBLE);
		tvStatus.setBackgroundColor(Color.parseColor("#66000000"));
		tvStatus.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tvStatus.setTypeface(MyStaff.getTypefaceBold());
		tvStatus.setTextColor(Color.WHITE);
		tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT);
		this.addView(tvStatus);
		
		// Matches the default hidden mode until `setSelfMode` changes it.
		currentWidth = CARD_LAYOUT_WIDTH;
	}

	/**
	 * Gives a parent RelativeLayout the narrow-panel size; `setSelfMode` casts the current params
	 * to RelativeLayout.LayoutParams.
	 */
	public RelativeLayout.LayoutParams getBaseLayoutParams(){
		RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(MAIN_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	public void setPassingTrump() {
		tvStatus.setText(getContext().getString(R.string.trump_passing));
	}

	public void setSelfMode(boolean selfMode) {
		// Throws ClassCastException unless the parent's params are RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		if (selfMode) {
			mode = MODE_SELF;
			layoutParams.width = CARD_LAYOUT_WIDTH*3;
			// With a 1900x1000 screen the card area is 358 px, so self mode is 1074 px wide and
			// the cards get 1074 - 142 = 932 px.
			currentWidth = CARD_LAYOUT_WIDTH*3 - AVATAR_WIDTH;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlCards.getLayoutParams().width = currentWidth;
		} else {
			mode = MODE_HIDDEN;
			layoutParams.width = MAIN_WIDTH;
			currentWidth = CARD_LAYOUT_WIDTH;
			rlCards.getLayoutParams().width = currentWidth;
		}
		setLayoutParams(layoutParams);
		refreshCardsLayout();
	}

	/**
	 * Worked example for a 1900x1000 screen: `MAIN_WIDTH` 500, `FONT_HEIGHT` 35, `AVATAR_WIDTH`
	 * 142, `CARD_LAYOUT_WIDTH` 358.
	 */
	private void initialize(){
		MAIN_WIDTH = (int) (MyStaff.getScreenWidth() / 3.8);
		FONT_HEIGHT = MyStaff.getScreenHeight() / 28;
		AVATAR_WIDTH = MyStaff.getScreenHeight() / 7;
		MIDDLE_LAYOUT_HEIGHT = Card.CARD_HEIGHT;
		CARD_LAYOUT_WIDTH = MAIN_WIDTH - AVATAR_WIDTH;
	}

	/**
	 * Binds the model and controller; call it before the mode, refresh and status methods that
	 * read them.
	 */
	public void initialize(InterfaceController controller, Player player){
		this.player = player;
		this.interfaceController = controller;
		tvName.setText(player.getName());
		ivAvatar.setImageResource(player.getAvatarId());
	}

	/**
	 * This and the other `setThird*` methods only change the text and leave visibility unchanged.
	 */
	public void setThirdAttack() {
		tvStatus.setText(getContext().getString(R.string.state_bot_attack));
	}

	public void setThirdThrow() {
		tvStatus.setText(getContext().getString(R.string.state_bot_throw));
	}

	public void setThirdDefence() {
		tvStatus.setText(getContext().getString(R.string.state_bot_defence));
	}

	@SuppressLint("SetTextI18n")
	public void setAttackMode() {
		// The `set*Mode` methods make the status visible, unlike the plain text setters.
		tvStatus.setVisibility(VISIBLE);
		if(player.isBot())
			tvStatus.setText(getContext().getString(R.string.state_bot_attack) + " " + getContext().getString(R.string.state_thinking));
		else
			tvStatus.setText(getContext().getString(R.string.state_attack));
	}
	@SuppressLint("SetTextI18n")
	public void setThrowMode() {
		tvStatus.setVisibility(VISIBLE);
		if(player.isBot())
			tvStatus.setText(getContext().getString(R.string.state_bot_throw) + " " + getContext().getString(R.string.state_thinking));
		else
			tvStatus.setText(getContext().getString(R.string.state_throw));
	}
	public void setTakeMode() {
		tvStatus.setVisibility(VISIBLE);
		// Uses the same bot string whether or not the player is a bot.
		tvStatus.setText(getContext().getString(R.string.state_bot_take));
	}public void setDefenceMode() {
		tvStatus.setVisibility(VISIBLE);
		if(player.isBot())
			tvStatus.setText(getContext().getString(R.string.state_bot_defence));
		else
			tvStatus.setText(getContext().getString(R.string.state_defence));
	}public void setWaitMode() {
	}public void hideStatus() {
		// Clears and hides the status line; the text setters alone do not show it again.
		tvStatus.setText("");
		tvStatus.setVisibility(INVISIBLE);
	}

	/**
	 * Changes only the text, so the status appears only if it is already visible.
	 */
	public void setForwardMode() {
		tvStatus.setText(getContext().getString(R.string.state_forward));
	}

	public void refreshName() {
		tvName.setText(player.getName());
	}

	/**
	 * Rebuilds the card row from scratch, so cards no longer in the hand disappear and the rest
	 * follow the hand's order.
	 */
	public void refreshCardsLayout() {
		rlCards.removeAllViews();
		
		// If the cards side by side are wider than `currentWidth`, they overlap. Example: width
		// 300, card 100, 6 cards gives -300, so the step is (300-100)/6 = 33 and the last card
		// ends at 165+100 = 265, inside the area. With 2 cards the step stays a full card width.
		int widthAvailable = currentWidth - player.getCardsCount()* Card.CARD_WIDTH;
		int offsetCard = 0;
		if(widthAvailable<0) // Надо убрать под (по крайней мере один)
			offsetCard = (currentWidth - Card.CARD_WIDTH)/player.getCardsCount();
		else
			offsetCard = Card.CARD_WIDTH;

		int i=0;
		for(Card c:player.getCards()){
			// Hidden mode calls `setShirt(true)` on each card, self mode calls `setShirt(false)`.
			if(mode == MODE_HIDDEN) c.setShirt(true);
			else if(mode == MODE_SELF) c.setShirt(false);

			ViewCard vc = interfaceController.getViewCard(c);
			// The controller's card view must already carry RelativeLayout params for this cast to
			// work.
			RelativeLayout.LayoutParams layoutParamsFull = (RelativeLayout.LayoutParams) vc.getLayoutParams();
			vc.setViewState(ViewCard.STATE_PORT_NORMAL);
			layoutParamsFull.addRule(RelativeLayout.CENTER_VERTICAL);
			// The i-th card is shifted right by i steps, so later cards are drawn over earlier
			// ones.
			layoutParamsFull.setMargins(offsetCard*i++,0,0,0);
			vc.setLayoutParams(layoutParamsFull);
			// Android refuses to add a view that still has a parent, so the card is detached from
			// wherever it was first.
			ViewCard.removeParent(vc);
			rlCards.addView(vc);
		}
	}
}
