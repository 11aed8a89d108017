/*
 * Builds a shuffled 36- or 52-card deck, fixes the trump suit from its bottom card and deals from
 * the top. newPack must run before the cards are read, since the stack is only created there; it
 * fills four suits, shuffles, picks the trump and then notifies observers. Dealing pops from the
 * end of the stack, so index 0 is the last card to leave.
 */
package com.telleza.durak.models;

import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class Pack implements IObservable {

    private List<IObserver> observers = new ArrayList<>();
    private Stack<Card> cards;
    private int trump;
    private int cardsCount;

    public Pack(int cardsCount) {
        this.cardsCount = cardsCount;
        // Any other size fails with an Error before a deck can be built.
        if (cardsCount != 36 && cardsCount != 52) {
            throw new Error("Wrong cards number");
        }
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
    public void notifyObservers(int notificationId) {
        for (IObserver o : observers) {
            o.update(this, notificationId);
        }
    }

    public Card getCard(int location) {
        return cards.get(location);
    }

    void newPack() {
        // The stack is reused across games and cleared, so a new deal starts from nothing.
        if (cards == null) {
            cards = new Stack<>();
        }
        cards.clear();
        int startN = Card.MIN_WEIGHT_52;
        // For 36 cards each suit runs from weight 6 to 14, which gives 9 weights times 4 suits;
        // for 52 cards from 2 to 14.
        if (cardsCount == 36) {
            startN = Card.MIN_WEIGHT_36;
        }
        for (int suit = 0; suit < 4; suit++) {
            for (int weight = startN; weight <= Card.MAX_WEIGHT; weight++) {
                // Each card keeps a reference to this pack.
                cards.push(new Card(suit, weight, this));
            }
        }

        Collections.shuffle(cards);
        calcTrump();
        notifyObservers(IObserver.MESSAGE_PACK_NEW_CREATED);
    }

    public int getTrump() {
        return trump;
    }

    private void calcTrump() {

        Card card = cards.get(0);

        while (card.getWeight() == Card.MAX_WEIGHT) {// чтобы в качестве козыря небыл туз
            // A max-weight bottom card is reinserted at index 10, which brings the next card down
            // to index 0; the loop repeats until the bottom card has a lower weight.
            Card removingCard = cards.get(0);
            cards.remove(removingCard);
            cards.add(10, removingCard);
            card = cards.get(0);
        }

        trump = card.getSuit();
        // Only the trump card gets its shirt flag cleared here.
        card.setShirt(false);
    }

    Card popCard() {
        if (isEmpty()) {
            // Callers check isEmpty first; the player's draws do so before each pop.
            throw new Error("Nothing to pop");
        }

        return cards.pop();
    }

    //check to empty
    boolean isEmpty() {
        return cards.isEmpty();
    }

    public int getCardsCount() {
        return cards.size();
    }

    @Override
    public void notifyObservers(IObservable observable, int notificationId) {
    }


}
