/*
 * Tracks the cards lying on the table in a round and tells observers when cards are placed, moved
 * to the stock or cleared. Attacks and throws push onto a stack of unbeaten cards and beats pop
 * from it, while every played card also goes into a flat list that players scan for weights and
 * that a taker drains from the front. Notices go out on an Android Handler in 370 ms steps, so the
 * list changes at once but listeners hear later.
 */
package com.telleza.durak.models;

import android.os.Handler;
import android.util.Log;

import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Gamefield implements IObservable {

    private List<IObserver> observers = new ArrayList<>();
    private Stock stock;
    private Pack pack;
    private List<Card> cards = new ArrayList<Card>();
    /**
     * Unbeaten attack cards with the newest on top; beatCard pops the top, so a defence answers
     * the latest attack.
     */
    private Stack<Card> attackCards = new Stack<>();
    private int attackCardsCount;
    private Handler handler;
    /**
     * Last card announced; notifyObservers(int) sends this card with every notice, including the
     * clear notice.
     */
    private Card putCard;
    private int thrownCardsCount = 0;

    public Gamefield(Stock stock, Pack pack) {
        this.stock = stock;
        this.pack = pack;
        // The no-argument Handler binds to the calling thread's Looper, so a Gamefield must be
        // built on a thread that has one.
        handler = new Handler();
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
            o.update(putCard, notificationId);
        }
    }

    List<Card> getCards() {
        return cards;
    }

    int getThrownCount() {
        return thrownCardsCount;
    }

    void throwCard(final Card card) {

        // attackCardsCount counts open attacks and drops on each beat; thrownCardsCount only grows
        // until the table is cleared.
        attackCardsCount += 1;

        thrownCardsCount += 1;
        attackCards.push(card);
        putCard(card);
    }

    void beatCard(final Card card) {
        attackCards.pop();
        attackCardsCount -= 1;


        putCard(card);

    }

    private void putCard(final Card card) {
        cards.add(card);
        // The card joins the list now but observers hear of it 370 ms later; putCard is set inside
        // the step so each notice carries its own card.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                putCard = card;
                notifyObservers(IObserver.MESSAGE_PUT_CARD_2GF);
            }
        }, 370L);
    }

    int getAttackCardsCount() {
        return attackCardsCount;
    }

    int getCardsCount() {
        return cards.size();
    }

    Card getNonBeatenCard() {
        // Vector.lastElement gives the stack top, the most recent unbeaten attack, and throws if
        // the stack is empty.
        return attackCards.lastElement();
    }

    void moveToStock() {
        Log.i("Playerr", "Start move to stock");
        int i = 0;
        // Card i is announced at i*370 ms and reaches the stock 370 ms later; with 3 cards the
        // stock receives them at 370, 740 and 1110 ms.
        for (i = 0; i < cards.size(); i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the card is looked up when the step runs, not when it is scheduled
                    final Card card = cards.get(index);
                    notifyObservers(card, IObserver.MESSAGE_ANIM_GF2STOCK);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stock.addToStock(card);
                        }
                    }, 370L);
                }
            }, i * 370);
        }
        // After the loop i equals the card count, so this clear at (i+1)*370 ms, 1480 ms for 3
        // cards, follows the last stock addition; it is skipped once the dealer reports game over.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Playerr", "moved to stock");

                if (!Dealer.getInstance().getGameOver()) {

                    clearGamefield();
                }
            }
        }, (i + 1) * 370);

        // The attack stack empties at once, before any step runs, while the card list stays until
        // the delayed clear.
        attackCards.clear();
    }

    boolean hasCard(int weight, int suit) {
        for (Card card : cards) {
            if (card.getWeight() == weight && card.getSuit() == suit) {
                return true;
            }
        }
        return false;
    }

    void resetGamefield() {
        cards.clear();
        clearGamefield();
    }

    void clearGamefield() {
        attackCardsCount = 0;
        thrownCardsCount = 0;
        attackCards.clear();
        cards.clear();
        Log.d("Playerr","gamefield cleared");
        notifyObservers(IObserver.MESSAGE_GF_CLEARED);

    }

    Pack getPack() {
        return pack;
    }

    /**
     * Takes from the front, so cards leave in the order they were played; returns null on an empty
     * table.
     */
    Card popCard() {
        if (cards.isEmpty()) {
            return null;
        } else {
            Card card = cards.get(0);
            cards.remove(0);
            return card;
        }
    }

    @Override
    public void notifyObservers(IObservable observable, int notificationId) {
        for (IObserver o : observers) {
            o.update(observable, notificationId);
        }
    }
}
