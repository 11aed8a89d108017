package com.telleza.durak.models;

import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

public class Stock implements IObservable {
    private List<IObserver> observers;
    private List<Card> cards;
    /**
     * Holds the most recently constructed Stock. getInstance returns null until one has been
     * built.
     */
    private static Stock self;

    public Stock() {
        observers = new ArrayList<>();
        this.cards = new ArrayList<Card>();
        // Each new Stock replaces the previous one as the shared instance.
        self = this;
    }

    public static Stock getInstance() {
        return self;
    }
    /** Tells us is there a card inside.
     *
     * @param weight weight of card to check
     * @param suit suit of card to check
     * @return true if there is a card with such weight and suit, else false.
     */
    boolean hasCard(int weight, int suit) {
        // check and confirm is there a card
        for (Card card : cards) {
            if (card.getWeight() == weight && card.getSuit() == suit) return true;
        }
        return false;
    }

    void addToStock (Card card) {
        // first send message to observers and then add card
        notifyObservers(card, IObserver.MESSAGE_STOCK_CARD_ADDED);
        cards.add(card);
    }

    /**
     * Is this a empty stock cards
     * @return boolean
     */
    boolean isEmpty() {
        return cards.isEmpty();
    }

    /**
     * Clear all cards into stock
     */
    void clearStock() {
        // The cards are cleared first, so observers receiving MESSAGE_STOCK_CLEARED already see an empty stock.
        cards.clear();
        notifyObservers(IObserver.MESSAGE_STOCK_CLEARED);
    }

    @Override
    public void registerObserver(IObserver o) {
        observers.add(o);
    }

    @Override
    public void removeObserver(IObserver o) {
        observers.remove(o);
    }

    @Override
    public void notifyObservers(int status) {
        for (IObserver o : observers) {
            o.update(this, status);
        }
    }

    @Override
    public void notifyObservers(IObservable object, int status) {
        for (IObserver o : observers) {
            // The object passed in is forwarded to observers as given, not this stock.
            o.update(object, status);
        }
    }


}
