/*
 * Models one playing card: its suit, weight, face-up or face-down state, clickability and the kind
 * of move it was played as. Identity is a short code made of weight and suit, which equals and
 * hashCode both use, while compareTo orders cards by weight only. The card keeps its Pack so that
 * beating checks can ask for the current trump, and it notifies registered observers when its
 * shirt state changes.
 */
package com.telleza.durak.models;

import android.support.annotation.NonNull;

import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

public class Card implements IObservable,Comparable<Card>{
	
	/**
	 * Shared by every card. CardDrawer sizes all its bitmaps from these values, so they must be
	 * set before a CardDrawer is constructed.
	 */
	public static int CARD_WIDTH;
	public static int CARD_HEIGHT;

	final static int MAX_WEIGHT = 14;
	final static int MIN_WEIGHT_36  = 6; //Для игры в 36 карт
	final static int MIN_WEIGHT_52 = 2; //Для игры в 52 карты
	final static int MOST_WEIGHT = 15;

	public final static int SUIT_HEARTS = 0;
	public final static int SUIT_DIAMONDS = 1;
	public final static int SUIT_SPADES = 2;
	public final static int SUIT_CLUBS = 3;

	//действие карты
	public final static int MOVE_IDLE = 0;
	public final static int MOVE_ATTACK = 1;
	public final static int MOVE_THROW = 2;
	public final static int MOVE_DEFENCE = 3;

	/**
	 * Index i holds the label of weight i + 2, so weights run from 2 to 14, and toString and
	 * getWeightByLetter both rely on this offset.
	 */
	private static String[] weights = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "В", "Д", "К", "Т"};
	private String[] suitsShort = {"h","d","s","c"}; /* hearts, diamonds, spades, clubs*/

	private boolean isShirt;
	
	private Pack pack;

	private int suit;
	private int weight;
	private boolean clickable = false; /*можно ли кликать на эту карту*/
	private int moveType = MOVE_IDLE; /*вид этого действия на противника*/
    private List<IObserver> observers = new ArrayList<>();

	public Card(int suit, int weight, Pack pack) {
		if (weight < 1 || weight > MAX_WEIGHT || suit < 0 || suit > 4)
			throw new Error("Wrong suit or weight");
		if (pack == null)
			throw new Error("Pack cannot be null"); 
		
		this.pack = pack;
		this.suit = suit;
		this.weight = weight;
		// The observer list is initialised before the constructor body runs, so this notification
		// reaches no one yet.
		setShirt(true);
	}

	static int getWeightByLetter(String weight) {
        for (int i = 0; i < Card.weights.length; i++) {
            if (weight.equals(Card.weights[i]))
                return i + 2;
        }
        throw new Error("Wrong letter: " + weight);
    }

    /**
     * For the queen of spades, weight 12 and suit 2 give 2*9 + 6 = 24. Weights 6 to 14 and suits 0
     * to 3 fill indices 0 to 35.
     */
    static int getCardIndex(int weight, int suit) {
        // индекс карты в массиве из 36 карт (по 9 карт на масть)
        return suit * 9 + (weight - Card.MIN_WEIGHT_36);
    }

	void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

    public boolean isClickable() {
		return clickable;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two cards are equal when weight and suit match, whatever their shirt, move type or pack.
		return (obj instanceof Card) && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// For example, weight 10 of hearts gives "10h".
		String cardCode = "";
		cardCode += weights[weight-2];
		cardCode += suitsShort[suit];
		
		return cardCode;
	}
	
	public void setShirt(boolean isShirt) {
		this.isShirt = isShirt;
        notifyObservers(IObserver.MESSAGE_CARD_SHIRT_CHANGED);
	}

	public int getSuit() {
		return suit;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 *
	 * @param cardToCompare - сравнивемая карта
	 * @return true, если текущая карта бьет по тем же правилам, что и
	 * переданная в параметре
	 */
	boolean compareToCard(Card cardToCompare) {
        // A card of the same suit beats only with a higher weight, and a card of another suit
        // beats only if this card is trump. With spades as trump, the 6 of spades beats the ace of
        // hearts, but the ace of hearts does not beat the 6 of spades.
        int trump = pack.getTrump();
		boolean res = true;
		int suitDef = cardToCompare.getSuit();
		
		if (this.suit == suitDef) {
			if (this.weight <= cardToCompare.getWeight()) {
				res = false;
			}
		} else if (this.suit != trump) res = false;
		
		return res;
	}

	public boolean isShirt() {
		return isShirt;
	}

	public int getMoveType() {
		return moveType;
	}

    void setMoveType(int moveType) {
		this.moveType = moveType;
	}

    @Override
    public int compareTo(@NonNull Card o) {
        // Suit is ignored, so two cards of equal weight compare as 0 even though equals is false
        // for them.
        return getWeight() - o.getWeight();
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
    public void notifyObservers(int data) {
        for (IObserver observer : observers) {
            observer.update(this, data);
        }
    }
    
    /**
     * This overload notifies no one; only notifyObservers(int) reaches observers.
     */
    @Override
    public void notifyObservers(IObservable message, int data) { }


}
