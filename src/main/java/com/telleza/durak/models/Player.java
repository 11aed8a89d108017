/*
 * Models one participant's hand and turn state in a round of Durak and carries out the moves it
 * makes on the shared table. A mode field (wait, attack, throw, defence) decides which cards may
 * be picked and what picking one does, and doAtack, doThrow, doDefence and doWait switch it. Moves
 * change the hand and the Gamefield at once, while observer notices and follow-up steps are posted
 * on a Handler in 370 ms units, each checking first that the dealer instance still exists. A lock
 * flag stays set during a refill until its last step runs.
 */
package com.telleza.durak.models;

import android.os.Handler;
import android.util.Log;

import com.telleza.durak.controllers.SoundClass;
import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Player implements IObservable {

    public static final int MODE_ATTACK = 1;
    public static final int MODE_THROW = 2;
    public static final int MODE_DEFENCE= 3;
    private static final int MODE_WAIT = 0;
    private List<IObserver> observers = new ArrayList<>();
    Pack pack;
    private String name;
    private int avatarId;
    List<Card> cards = new ArrayList<>();
    /**
     * Hand size when the current defence began; 0 means not yet captured.
     */
    private int defenceCardCount = 0;
    static String TAG = "Playerr";
    /**
     * The attack card to beat, set by doDefence or doDefenceTake and read by canDefenceCard and
     * the forward checks.
     */
    private Card defenceCard = null;

    int mode = MODE_WAIT;
    Gamefield gamefield;

    /**
     * Set by beaten() while throwing and read through isThrowLocked.
     */
    private boolean isThrowLocked = false;
    boolean isBot = false;

    private boolean isTake = false;

    /**
     * Cleared from Handler steps and read through isLocked; volatile makes each write visible to
     * other threads.
     */
    private volatile boolean isLocked = false;

    private Handler handler;
    /**
     * Allows one trump-showing forward until resetCon clears it.
     */
    private boolean wasForward = false;

    boolean isThrowLocked() {
        return isThrowLocked;
    }


    public boolean isBot() {
        return isBot;
    }

    void setThrowLocked(boolean isThrowLocked) {
        this.isThrowLocked = isThrowLocked;
    }

    public int getAvatarId() {
        return avatarId;
    }

    void clearTake() {
        isTake = false;
    }

    boolean isTake() {
        return isTake;
    }

    /**
     * True when any hand card shares a weight with any table card, beaten or not; an empty hand or
     * table gives false.
     */
    boolean canThrow() {

        for (Card playerCard : cards) {
            for (Card gamefieldCard : gamefield.getCards()) {
                if (playerCard.getWeight() == gamefieldCard.getWeight()) {
                    return true;
                }
            }
        }


        return false;
    }

    Player(Gamefield gamefield, String userName, int avatarId) {

        setGamefield(gamefield);
        name = userName;
        this.avatarId = avatarId;
        // Created here, so a Player must be built on a thread with a Looper.
        handler = new Handler();
    }

    private void setGamefield(Gamefield gamefield) {
        if (gamefield == null) {
            throw new Error("Gamefield cannot be null");
        }

        this.gamefield = gamefield;
        pack = gamefield.getPack();
    }

    /**
     * Only applies under the forward rules. Forwarding needs four things: an attack already on the table,
     * the dealer allowing it, the next player holding at least one more card than the open
     * attacks, and nothing beaten yet. Only then is a same-weight card in hand looked for.
     */
    boolean canForward(Card card) {

        if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {
            //会走第一张牌的判断
            if (gamefield.getAttackCardsCount() == 0) {// if player is first
                return false;
            }
            //是否是可以走的时候才会走牌的判断
            if (!Dealer.getInstance().canBeForward()) {
                return false;
            }
            //牌的数量是否可以走牌的判断
            if (Dealer.getInstance().getNextPlayer(this).getCardsCount() < gamefield.getAttackCardsCount() + 1) {
                return false;
            }
            //牌桌上的牌与防守牌的数量是不是一样的判断
            if (gamefield.getCardsCount() > gamefield.getAttackCardsCount()) {// if all cards are beatten
                return false;
            }
            //是否有与防守牌一样大小的牌
            for (Card playerCard : cards) {
                // The card passed in is the attack being forwarded; a hand card of equal weight is
                // what would pass it on.
                if (playerCard.getWeight() == card.getWeight()) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    public void doThrow() {
        mode = MODE_THROW;
        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_THROW);
        setCardsClickable(true);
    }

    void setThrowMode() {
        mode = MODE_THROW;
    }

    void doWait() {
        mode = MODE_WAIT;
        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_WAIT);
        setCardsClickable(false);
    }

    public void doAtack() {
        mode = MODE_ATTACK;
        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_ATTACK);
        setCardsClickable(true);
    }

    int getDefenceCardCount() {
        // Captures the hand size on the first call after resetDefenceCardCount, so later calls in
        // the same defence return that size even as cards leave; a hand of 6 reads 6 until reset.
        if (defenceCardCount == 0) {
            defenceCardCount = cards.size();
        }
        return defenceCardCount;
    }

    public void doDefence(Card card) {

        if (defenceCardCount == 0) {
            defenceCardCount = cards.size();
        }

        // Stored so a later pick can be checked against this attack.
        defenceCard = card;

        mode = MODE_DEFENCE;

        notifyObservers(IObserver.MESSAGE_ANIM_PLAYER_DEFENCE);
        setCardsClickable(true);
    }

    void doDefenceTake(Card card) {
        // Sets the attack and mode as doDefence does, but leaves cards unclickable and sends no
        // notice.
        defenceCard = card;
        mode = MODE_DEFENCE;
        setCardsClickable(false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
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

    @Override
    public void notifyObservers(IObservable observable, int notificationId) {
        for (IObserver o : observers) {
            o.update(observable, notificationId);
        }
    }

    void refillCards() {
        // 99 exceeds any shortfall below 6, so this fills the hand to 6 or until the pack runs
        // out.
        refillCards(99);
    }

    void refillCards(int count) {

        if (count < 0) {
            throw new Error("Count cannot be < 0");
        }

        // A full hand, empty pack or zero count ends here; the lock is released at once because no
        // delayed step will release it.
        if (pack.isEmpty() || cards.size() >= 6) {
            setLocked(false);
            return;
        }
        if (count == 0) {
            setLocked(false);
            return;
        }


        int k = 0;
        // Draws are counted now from the current hand size, but each card is popped only when its
        // step runs; a hand of 4 schedules draws at 370 and 740 ms.
        for (int i = cards.size(); i < 6; i++) {
            if (pack.isEmpty()) {
                break;
            }
            if (count <= 0) {
                break;
            }
            count--;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Dealer.getInstance() != null) {
                        // Checked again at run time because the pack may have emptied since
                        // scheduling.
                        if (pack.isEmpty()) {
                            return;
                        }

                        final Card pCard = gamefield.getPack().popCard();


                        Log.d("Player", "start adding card");
                        notifyObservers(pCard, IObserver.MESSAGE_ANIM_CARD_PACK2PLAYER);
                        notifyObservers(pCard, IObserver.MESSAGE_PACK_POP_CARD);


                        //空闲控制延迟后续
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (Dealer.getInstance() != null) {
                                    // The card joins the hand 370 ms after its animation notice,
                                    // and the hand is resorted on each arrival.
                                    cards.add(pCard);
                                    sortCards();
                                }
                            }
                        }, 370L);
                    }
                }
            }, (k + 1) * 370);
            k++;
        }

        //アニメーションが終わってなないのでこの部分もアニメーションなのでアニメーション時間
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With k draws this runs at (k+2)*370 ms, after the last card lands at (k+1)*370
                // ms; for 2 draws, 1480 ms after 1110 ms.
                if (Dealer.getInstance() != null) {
                    setLocked(false);
                    notifyObservers(IObserver.MESSAGE_REFILLED);
                }
            }
        }, (k + 2) * 370);


    }


    void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    boolean isLocked() {
        return isLocked;
    }

    void takeMoreCards(int count) {
        if (count < 0) {
            throw new Error("Count cannot be < 0");
        }
        if (pack.isEmpty()) {
            return;
        }

        // Draws at once with no animation or delay, stopping at count or an empty pack, then
        // sorts; a count of 0 still sorts if the pack has cards.
        while (!pack.isEmpty() && count > 0) {
            count--;
            cards.add(gamefield.getPack().popCard());
        }
        sortCards();
    }

    Card getLowestTrump() {
        Card lowestTrump = null;

        int trumpCard = gamefield.getPack().getTrump();

        for (Card cardCompared : cards) {
            if (cardCompared.getSuit() != trumpCard) {
                continue;
            }
            // Returns the lowest-weight card of the trump suit in hand, or null when no trump is
            // held.
            if (lowestTrump == null) {
                lowestTrump = cardCompared;
                continue;
            }

            if (cardCompared.getWeight() < lowestTrump.getWeight()) {
                lowestTrump = cardCompared;
            }
        }
        return lowestTrump;
    }

    public int getCardsCount() {
        return cards.size();
    }


    public List<Card> getCards() {
        return cards;
    }

    void clearCards() {
        // Empties the hand and returns to waiting without changing card clickability.
        cards.clear();
        mode = MODE_WAIT;
        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
    }

    /**
     * The count is taken before any step runs. Each step takes the table's first card, which lands
     * in the hand 370 ms later; the field is cleared at (count+2)*370 ms, after the last card has
     * landed at (count+1)*370 ms.
     */
    void doTakeCards() {

        int count = gamefield.getCardsCount();
        Log.d(TAG, "Player \"" + getName() + "\" taking cards");

        // Puts the player in wait mode and makes the hand unclickable before any card starts
        // moving.
        doWait();

        for (int i = 0; i < count; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Dealer.getInstance() != null) {
                        // The table gives up its first card, so cards arrive in the order they
                        // were played.
                        final Card card = gamefield.popCard();
                        notifyObservers(card, IObserver.MESSAGE_ANIM_GF2PLAYER);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Dealer.getInstance() != null) {
                                    card.setMoveType(Card.MOVE_IDLE);
                                    cards.add(card);
                                    notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
                                }
                            }
                        }, 370L);
                    }
                }
            }, (i + 1) * 370);
        }

        // One step after the last card lands, so that card is sorted too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Dealer.getInstance() != null) {
                    Log.d(TAG, "Player \"" + getName() + "\" taking cards finished");
                    sortCards();
                    gamefield.clearGamefield();
                    doWait();
                }
            }
        }, (count + 2) * 370);
    }

    void resetDefenceCardCount() {
        // Makes the next getDefenceCardCount or doDefence capture a fresh hand size.
        defenceCardCount = 0;
    }

    public void resetCon() {
        wasForward = false;
    }

    private void sortCards() {

        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card c1, Card c2) {
                // The trump is read from the dealer's pack on every comparison.
                int trumpCard = Dealer.getInstance().getPack().getTrump();
                int pos1 = Card.getCardIndex(c1.getWeight(), c1.getSuit());
                int pos2 = Card.getCardIndex(c2.getWeight(), c2.getSuit());

                // Adding 100 lifts trumps above non-trumps as long as getCardIndex stays below
                // 100; returning pos2 - pos1 puts the highest position first.
                pos1 = pos1 + (c1.getSuit() == trumpCard ? 100 : 0);
                pos2 = pos2 + (c2.getSuit() == trumpCard ? 100 : 0);

                return pos2 - pos1;
            }
        });
        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);
    }

    private void setCardsClickable(boolean isClickable) {
        for (Card card : cards) {
            card.setClickable(isClickable);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean canSelectCard(Card card) {
        // Only decides whether a pick is allowed; cardSelected performs it, and wait mode falls
        // through to false.
        switch (mode) {
            case Player.MODE_WAIT:
                break;
            case Player.MODE_ATTACK:
                return true;
            case Player.MODE_THROW:
                return canThrow(card);
            case Player.MODE_DEFENCE:
                // Under forward rules, when forwarding is both enabled and possible only a card
                // matching a table weight is allowed; otherwise any card is allowed and
                // cardSelected checks the beat later.
                if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {
                    boolean canForward = Dealer.getInstance().isForwardChecked() && canForward(defenceCard);
                    if (canForward) {
                        return canThrow(card);
                    }
                    return true;
                } else {
                    return canDefenceCard(card);
                }

        }
        return false;
    }

    void cardSelected(Card card) {
        if (card == null) {
            // With a null card the whole hand is logged, with a separator before every card but
            // the first.
            StringBuilder allCardsStr = new StringBuilder();
            for (Card tCard : cards) {
                if (cards.indexOf(tCard) != 0) {
                    allCardsStr.append(", ");
                }
                allCardsStr.append(tCard);
            }
            Log.d(TAG, "Card=null allCards: " + allCardsStr);

        } else {
            Log.d(TAG, "Card selected: " + card.toString());
        }
        switch (mode) {
            case MODE_ATTACK:
                sendCardToGamefield(card, false);
                break;
            case MODE_THROW:
                if (canThrow(card)) {
                    sendCardToGamefield(card, false);
                }
                break;
            case MODE_DEFENCE:
                if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {
                    boolean canForward = Dealer.getInstance().isForwardChecked() && canForward(defenceCard);
                    if (canForward) {
                        notifyObservers(IObserver.CHOOSED_FORWARD);
                        // The switch to throw mode happens before the picked card is checked.
                        mode = MODE_THROW;
                        if (canThrow(card)) {

                            assert card != null;
                            // A matching trump forwards without leaving the hand, once until
                            // resetCon; after 1110 ms, three 370 ms steps, the player waits and
                            // the dealer moves turns on.
                            if (!wasForward && card.getSuit() == pack.getTrump()) {
                                wasForward = true;

                                notifyObservers(card, IObserver.MESSAGE_ANIM_TRUMP_FORWARDING);
                                //タイミング調整
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Dealer.getInstance() != null) {
                                            doWait();
                                            notifyObservers(card, IObserver.MESSAGE_ANIM_TRUMP_FORWARDING_FINISH);
                                            Dealer.getInstance().movePlayersForward();
                                            notifyObservers(IObserver.MESSAGE_THROW_COMPLETE);
                                        }
                                    }
                                }, 1110L);

                            } else {
                                Log.d(TAG, "Player \"" + getName() + "\" forwarding");
                                // Any other matching card is played, and forward=true makes the
                                // delayed step move players forward.
                                sendCardToGamefield(card, true);
                            }
                        }
                        // The forward branch ends here whether or not the card could be thrown;
                        // the defence below runs only when forwarding is off or not possible.
                        break;
                    }
                }
                if (canDefenceCard(card)) {
                    sendCardToGamefield(card, false);
                } else {
                    Log.wtf("Playerr", "try to send impossible card. It's smth wrong for bot");
                    // An illegal defence pick plays the denied sound and leaves the hand
                    // unchanged.
                    SoundClass.getInstance().playSound(SoundClass.SOUND_DENIED);

                }

                break;

            case MODE_WAIT:
                Log.wtf("Playerr", "try to select card in wait mode. It's smth wrong for bot");
                break;
        }


    }

    boolean canDefenceCard(Card card) {
        // Compares against the stored attack, so doDefence or doDefenceTake must have set it
        // first.
        return card.compareToCard(defenceCard);
    }

    boolean canDefend(Card card) {
        // Under forward rules a possible forward counts as a defence even without a beating card.
        if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD && canForward(card)) {
            return true;
        }
        for (Card myCard : cards) {
            if (myCard.compareToCard(card)) {
                return true;
            }
        }

        return false;
    }

    private boolean canThrow(Card card) {

        // Compares with every card on the table, beaten ones included.
        for (Card gamefieldCard : gamefield.getCards()) {
            if (gamefieldCard.getWeight() == card.getWeight()) {
                return true;
            }
        }
        Log.d(TAG, "Player \"" + getName() + "\" can't throw");
        return false;
    }

    private void sendCardToGamefield(final Card card, final boolean forward) {

        Log.i("Player...", "sendCardToGamefield   gamefield card count = " + gamefield.getCardsCount());

        // The hand and buttons are disabled before the move, so no second pick can start during
        // the 370 ms step.
        setCardsClickable(false);
        notifyObservers(IObserver.MESSAGE_DISABLE_BUTTONS);
        notifyObservers(IObserver.MESSAGE_REFRESH_PLAYER);

        //プレイヤーモードを複製
        final int currentMode = mode;

        //カードをセット
        switch (mode) {
            case MODE_ATTACK:
                card.setMoveType(Card.MOVE_ATTACK);
                notifyObservers(card, IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF);
                // Attacks and throws both go onto the table's unbeaten stack, while a defence pops
                // its top instead.
                gamefield.throwCard(card);

                break;
            case MODE_THROW:
                card.setMoveType(Card.MOVE_THROW);
                notifyObservers(card, IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF);
                gamefield.throwCard(card);
                break;
            case MODE_DEFENCE:
                card.setMoveType(Card.MOVE_DEFENCE);
                notifyObservers(card, IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF);
                gamefield.beatCard(card);
                break;

        }
        //カードデータを移動
        cards.remove(card);

        //然してからアニメーション後に次の作業を行う
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentMode is used rather than mode because doWait or the dealer may change
                // mode within the 370 ms.
                if (Dealer.getInstance() != null) {
                    switch (currentMode) {
                        case MODE_ATTACK:
                            notifyObservers(IObserver.MESSAGE_ATTACK_COMPLETE);
                            break;

                        case MODE_THROW:
                            if (forward) {
                                // Only a forward makes the dealer move players on before this
                                // player waits.
                                Dealer.getInstance().movePlayersForward();
                            }
                            doWait();
                            Log.d(TAG, "Player \"" + getName() + "\" send throw completed() " + card);
                            notifyObservers(IObserver.MESSAGE_THROW_COMPLETE);
                            break;

                        case MODE_DEFENCE:
                            notifyObservers(IObserver.MESSAGE_DEFENCE_COMPLETE);
                            break;
                    }
                }
            }
        }, 370L);
    }

    public void take() {
        // Stays set until clearTake.
        isTake = true;
        doWait();
        notifyObservers(IObserver.MESSAGE_TAKE);
    }

    boolean hasCard(int weight, int suit) {
        for (Card card : cards) {
            if (card.getWeight() == weight && card.getSuit() == suit) {
                return true;
            }
        }
        return false;
    }

    public void beaten() {
        Log.d(TAG, "Player \"" + getName() + "\" beaten()");
        switch (mode) {
            case Player.MODE_THROW:
                // Only in throw mode does being beaten lock further throws and notify; other modes
                // ignore the call.
                setThrowLocked(true);
                notifyObservers(IObserver.MESSAGE_BEATEN);
                break;
        }
    }
}
