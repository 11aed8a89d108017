/*
 * Logs each attack, throw and defence turn with the player's name and then hands it unchanged to
 * the Player base class; notifyObservers likewise passes straight through to the superclass.
 */
package com.telleza.durak.models;

import android.util.Log;

import com.telleza.durak.interfaces.IObservable;

/**
 * Local player.
 */
public class PlayerLocal extends Player implements IObservable {


    /**
     * Package-private, so only code in the models package can create a local player.
     */
    PlayerLocal(Gamefield gamefield, String name, int avatarId) {
        super(gamefield, name, avatarId);
    }

    @Override
    public void doThrow() {
        Log.d(TAG, "Local player \"" + getName() + "\" doTrow");
        super.doThrow();
    }

    @Override
    public void doAtack() {
        Log.d(TAG, "Local player \"" + getName() + "\" doAtack");
        super.doAtack();
    }

    @Override
    public void doDefence(Card card) {
        Log.d(TAG, "Local player \"" + getName() + "\" doDefence, card=" + card);
        super.doDefence(card);
    }


    @Override
    public void notifyObservers(int message) {
        super.notifyObservers(message);
    }

}
