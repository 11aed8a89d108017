/*
 * A card image that draws one Card model and places it with an image matrix instead of layout
 * margins. initialize stores the card, forces the first bitmap load and applies a state.
 * setViewState then picks an angle and offsets, sets the face/back flag for game-field and stock
 * states, applies a rotation with random jitter, and redraws only if the flag changed. Touch
 * scales the view slightly while the active player may select the card, and a click on a face-up
 * clickable card goes to the dealer. Observers are kept in a list and told by the two notify
 * methods.
 */
package com.telleza.durak.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telleza.durak.MyStaff;
import com.telleza.durak.controllers.InterfaceController;
import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.CardDrawer;
import com.telleza.durak.models.Dealer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This class is part of our View-Model relation. 2 basic usages of this class.  
 * When we display card in hand of player, or when we display card in game field baskets.
 * This view fully controlUI. to set Shirt or face call methods from controller itself. This is the only view we use to display cards.
 *
 */
public class ViewCard extends ImageView implements IObservable {
	/**
	 * State codes for setViewState; any other value changes nothing but may still trigger a bitmap
	 * refresh.
	 */
	public static final int STATE_PORT_NORMAL = 0;
	public static final int STATE_LAND_PACK_BOTTOM = 1;
	public static final int STATE_PORT_PACK = 2;
	public static final int STATE_PORT_GF = 3;
	public static final int STATE_PORT_GF_DEFENCE = 4;
	public static final int STATE_STOCK = 5;
	/**
	 * Pixel offsets derived from the card size in the constructor, used by the pack-bottom and
	 * defending states.
	 */
	private int CARD_PORT_GF_LEFT_OFFSET;
    private int CARD_PORT_GF_TOP_OFFSET;
    private int CARD_LAND_PACK_LEFT_OFFSET;
    private int CARD_LAND_PACK_TOP_OFFSET;

	/**
	 * Base rotation in degrees set by the prepareParams methods, before random jitter is added.
	 */
	private int currentAngle;
	private Card card;
	/**
	 * Face/back flag of the bitmap last drawn; refreshImage compares the model against it to skip
	 * redundant bitmap loads.
	 */
	private boolean lastShirt;

	// Non static fields
	private int leftOffset = 0;
	private int topOffset = 0;

	private List<IObserver> observers = new ArrayList<>();

	@SuppressLint("ClickableViewAccessibility")
	public ViewCard(Context context) {
		super(context);

		setScaleType(ScaleType.MATRIX);
		// The view is twice the card width and 1.6 times its height, leaving room for the rotated
		// and shifted image inside it.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				Card.CARD_WIDTH * 2, (int) (Card.CARD_HEIGHT * 1.6));
		setLayoutParams(rl);
		
		// compute offset for pack deck card display not depending on actual view sizes
		CARD_LAND_PACK_LEFT_OFFSET = (int)(Card.CARD_WIDTH * 0.5);
		// For the sideways bottom card of a 100 x 140 card this gives a left offset of 50 and a
		// top offset of (140 - 100) / 4 = 10.
		CARD_LAND_PACK_TOP_OFFSET = (Card.CARD_HEIGHT - Card.CARD_WIDTH) / 4;
		// A defending card sits 15% of the card width right and 15% of the card height down, e.g.
		// 15 and 21 for a 100 x 140 card.
		CARD_PORT_GF_LEFT_OFFSET = (int)(Card.CARD_WIDTH * 0.15);
		CARD_PORT_GF_TOP_OFFSET = (int)(Card.CARD_HEIGHT * 0.15);

		setOnClickListener(card_click);
		setOnTouchListener(touch_listener);
	}

	public Card getCard() {
		return card;
	}

	public void initialize(Card inCard, int state) {
		card = inCard;
		// Set to the opposite of the card's flag so the refreshImage call below always loads a
		// bitmap.
		lastShirt = !card.isShirt();
		refreshImage();
		setViewState(state);
	}

	// Handles all possible view states - normal view on hand panels. All kinds of views on gamefield.
	public void setViewState(int state) {

		switch (state) {
		case STATE_PORT_NORMAL:
			prepareParamsNormal();
			resetRotation();
			break;
		case STATE_LAND_PACK_BOTTOM:
			prepareParamsPackBottomCard();
			rotateRandomLow();
			break;
		case STATE_PORT_PACK:
			prepareParamsNormal();
			rotateRandomLow();
			break;
		case STATE_PORT_GF:
			// Game-field cards are forced face up and stock cards face down before the refresh at
			// the end.
			card.setShirt(false);
			prepareParamsNormal();
			rotateRandomMedium();
			break;
		case STATE_PORT_GF_DEFENCE:
			card.setShirt(false);
			prepareParamsGFDefence();
			rotateRandomMedium();
			break;
		case STATE_STOCK:
			card.setShirt(true);
			prepareParamsNormal();
			rotateRandomHard();
			break;
		default:
			break;
		}
		// Redraws only when a state above flipped the face/back flag, or right after initialize.
		refreshImage();
	}

	/**
	 * Draws the requested side without touching the card model or lastShirt, so a later
	 * refreshImage skips loading while the model flag stays equal to lastShirt.
	 */
	public void forceRefreshShirt(boolean isShirt) {
		setImageBitmap(CardDrawer.getIntstance().getCardBitmap(
				card.getWeight(), card.getSuit(), isShirt));
	}

	public void refreshImage() {
		if (lastShirt != card.isShirt()) {

			setImageBitmap(CardDrawer.getIntstance().getCardBitmap(
					card.getWeight(), card.getSuit(), card.isShirt()));
			Log.d("ViewCard", "RefreshImage() " + "Card = " + card + " weight = " + card.getWeight() + " suit = " + card.getSuit());
			lastShirt = card.isShirt();
		}
	}

	OnTouchListener touch_listener = new OnTouchListener() {
		@SuppressLint({"NewApi", "ClickableViewAccessibility"})
		public boolean onTouch(View arg0, MotionEvent event) {

			// Returns false in every case so the click listener still receives the event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (Dealer.getInstance().getActivePlayer()
						.canSelectCard(card)) {
					if (MyStaff.possibleForCurrentApi()) {
						// A 1% enlargement marks the card as pressed; it is undone on up, cancel
						// or outside only if the card is still selectable at that moment.
						setScaleX(1.01f);
						setScaleY(1.01f);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (Dealer.getInstance().getActivePlayer()
						.canSelectCard(card)) {
					if (MyStaff.possibleForCurrentApi()) {
						setScaleX(1.0f);
						setScaleY(1.0f);

					}
				}
				break;
			}
			return false;
		}
	};

	View.OnClickListener card_click = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Face-down cards and cards not marked clickable ignore clicks.
			if (!card.isShirt()) {
				if (card.isClickable())
					Dealer.getInstance().cardClicked(card);
			}
		}
	};

	private void prepareParamsNormal() {
		currentAngle = 0;
		leftOffset = 0;
		topOffset = 0;
	}

	private void prepareParamsPackBottomCard() {
		currentAngle = 90;
		leftOffset = CARD_LAND_PACK_LEFT_OFFSET;
		topOffset = CARD_LAND_PACK_TOP_OFFSET;
	}
	
	private void prepareParamsGFDefence() {
		currentAngle = 0;
		leftOffset = CARD_PORT_GF_LEFT_OFFSET;
		topOffset = CARD_PORT_GF_TOP_OFFSET;
	}

	private void rotateRandomLow() {
		Matrix matrix = new Matrix();
		Random rnd = new Random();
		// nextInt(8) - 4 gives jitter from -4 to +3 degrees around currentAngle.
		int angle = currentAngle + rnd.nextInt(8) - 4;
		matrix.postRotate(angle, Card.CARD_WIDTH / 2, Card.CARD_HEIGHT / 2);

		int diffTop = (int) (Card.CARD_HEIGHT * 0.1);
		int diffLeft = (int) (Card.CARD_WIDTH * 0.02);
		// Shifts right by 2% of the card width and down by a fifth of the card height plus 0 to
		// 10% more; for a 140-high card that is 28 plus 0 to 13 pixels.
		matrix.postTranslate(leftOffset + diffLeft,
				topOffset + Card.CARD_HEIGHT / 5 + rnd.nextInt(diffTop));

		setImageMatrix(matrix);
	}

	/**
	 * No jitter: rotates by currentAngle about the card center and moves by the stored offsets
	 * only.
	 */
	private void resetRotation() {
		Matrix matrix = new Matrix();
		matrix.postRotate(currentAngle, Card.CARD_WIDTH / 2,
				Card.CARD_HEIGHT / 2);
		matrix.postTranslate(leftOffset, topOffset);
		setImageMatrix(matrix);
	}

	/**
	 * Detaches the card from any parent, then sends PLAYER_CARDS_COUNT_CHANGED to the interface
	 * controller, if there is one, even when the card had no parent.
	 */
	public static void removeParent(ViewCard vCard) {
		ViewGroup parent = (ViewGroup) vCard.getParent();
		if (parent != null) {
			parent.removeView(vCard);
		}
		InterfaceController ic = InterfaceController.getInstance();
		if (ic != null) {
			ic.update(null, IObserver.PLAYER_CARDS_COUNT_CHANGED);
		}
	}

	private void rotateRandomMedium() {
		Matrix matrix = new Matrix();
		Random rnd = new Random();
		// Jitter from -5 to +4 degrees around currentAngle.
		int angle = currentAngle + rnd.nextInt(10) - 5;
		matrix.postRotate(angle, Card.CARD_WIDTH / 2, Card.CARD_HEIGHT / 2);
		int diffTop = (int) (Card.CARD_HEIGHT * 0.05);
		int diffLeft = (int) (Card.CARD_WIDTH * 0.05);
		// at least 2 so that nextInt(diffLeft / 2) gets a positive bound
		diffLeft = Math.max(2, diffLeft);

		// For a 100 x 140 card diffLeft is 5, giving a 5 to 6 pixel right shift, and diffTop is 7,
		// giving 7 to 13 down; diffTop must be at least 1, so the card must be at least 20 pixels
		// high.
		matrix.postTranslate(leftOffset + diffLeft + rnd.nextInt(diffLeft/2),
				topOffset + diffTop + rnd.nextInt(diffTop));
		setImageMatrix(matrix);
	}

	private void rotateRandomHard() {
		Matrix matrix = new Matrix();
		Random rnd = new Random();
		// Jitter from -20 to +19 degrees around currentAngle.
		int angle = rnd.nextInt(40) - 20;
		matrix.postRotate(currentAngle + angle, Card.CARD_WIDTH / 2,
				Card.CARD_HEIGHT / 2);
		int diffTop = (int) (Card.CARD_HEIGHT * 0.3);
		int diffLeft = (int) (Card.CARD_WIDTH * 0.3);
		// Shifts by half to one and a half times 30% of the card size, e.g. 15 to 44 pixels right
		// for a 100-wide card.
		matrix.postTranslate(leftOffset + diffLeft / 2 + rnd.nextInt(diffLeft),
				topOffset + diffTop / 2 + rnd.nextInt(diffTop));
		setImageMatrix(matrix);
	}

	@Override
	public void registerObserver(IObserver observer) {
		observers.add(observer);
	}

	@Override
	public void removeObserver(IObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void notifyObservers(int message) {
		// Each observer receives this card as the source; the overload below forwards a given
		// source instead.
		for (IObserver observer: observers) {
			observer.update(this, message);
		}
	}
	
	@Override
	public void notifyObservers(IObservable object, int message) {
		for (IObserver observer: observers) {
			observer.update(object, message);
		}
	}
}
