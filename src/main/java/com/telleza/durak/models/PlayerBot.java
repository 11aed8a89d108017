package com.telleza.durak.models;

import android.os.Handler;
import android.util.Log;

import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * AI Player
 */
class PlayerBot extends Player {

    // Bot's AI stages
    private static final int STAGE_1        = 0;
    private static final int STAGE_2        = 1;
    private static final int STAGE_3        = 2;
    private static final int STAGE_4        = 3;
    private static final int STAGE_5        = 4;
    private static final int STAGE_6        = 5;

    /**
     * Filled by lookForPairs during an attack and used up one card per doThrow call. It is cleared
     * at the start of every attack and on resetCon, so leftover pairs never carry over to a later
     * round.
     */
    private List<Card> pairedCards = new ArrayList<>();
    /**
     * Rebuilt at the start of every move. Several branches overwrite it with filtered lists, so it
     * is valid only for the current move.
     */
    private List<Card> possibleCards;
    /**
     * Set once per move by getCurrentStage. The selection helpers read it instead of recomputing
     * the stage.
     */
    private int currentStage;

    /**
     * Every player built through this constructor is flagged as a bot.
     */
    PlayerBot(Gamefield gamefield, String name, int avatarId) {
        super(gamefield, name, avatarId);
        isBot = true;
    }


    @Override
    public void resetCon() {
        // The base state is reset first, then the pending paired cards are dropped so nothing from
        // the previous game is thrown.
        super.resetCon();
        pairedCards.clear();
    }

    /**
     * Returns first trump card found in cards.
     * @param cards  passed cards
     * @return       the trump card if it present, else null
     */
    private Card getTrumpCard(List<Card> cards) {
        // Returns the first trump in list order, or null when the list is empty or has no trump.
        Card returnCard = null;
        for (Card trumpCard : cards) {
            if (trumpCard.getSuit() == pack.getTrump()) {
                returnCard = trumpCard;
                break;
            }
        }
        return returnCard;
    }

    /**
     * Count number of trump cards in cards
     * @param cards cards to count
     * @return number of trump cards in cards
     */
    private int getTrumpCardCount(List<Card> cards) {
        // Returns 0 for an empty list.
        int trumpsCount = 0;
        for (Card trumpCard : cards)
            if (trumpCard.getSuit() == pack.getTrump())
                trumpsCount++;
        return trumpsCount;
    }

    /**
     * Checks that all cards are of the same weight
     * @param cards checked cards
     * @return would return true if cards equality of weight, else would return false
     */
    private boolean isCardsSameWeight(List<Card> cards) {
        // Check cards of same weight (an empty list gives false)
        boolean isSame = false;

        // An empty list counts as not same weight, so the special three-card case never fires on
        // an empty selection.
        if (cards.size() != 0) {
            // prefill with first card
            final int currentWeight = cards.get(0).getWeight();

            boolean isEqual = true;
            for (Card card : cards)
                isEqual &= (card.getWeight() == currentWeight);
            isSame = isEqual;
            // End of check same weight
        }

        return isSame;
    }

    /**
     * Special case: three cards left in hand and the pack is empty
     * @return  would return true if special case  is processed
     */
    private boolean special3CardsLeft() {
        boolean isProcessed = false;
        // Runs only through the attack's short-circuit check: three cards in hand, empty pack and
        // two players. If every card has the same weight and one is a trump, that trump is posted.
        if (isCardsSameWeight(possibleCards) & getTrumpCard(possibleCards) != null) {
            postCardSelected(getTrumpCard(possibleCards));
            isProcessed = true;
        } else {
            // Part 2:  if all three cards are trumps
            if (getTrumpCardCount(possibleCards) == 3) {
                // With three trumps, index 1 is posted when the first card has either of these two
                // letter weights; otherwise index 2 is posted.
                if (possibleCards.get(0).getWeight() == Card.getWeightByLetter("\u041a")
                        || possibleCards.get(0).getWeight() == Card.getWeightByLetter("\u0422")) {
                    postCardSelected(possibleCards.get(1));
                } else
                    postCardSelected(possibleCards.get(2));
                isProcessed = true;
            } else // end of part 2
            // Part 3:   Id only 2 of 3 cards are trumps
            if (getTrumpCardCount(possibleCards) == 2) {
                // select not trump card
                if (possibleCards.get(0).getSuit() == pack.getTrump())
                    postCardSelected(possibleCards.get(2));
                else
                    postCardSelected(possibleCards.get(0));
                isProcessed = true;
            } else // end of part 3
            // Part 4: if only one trump
            if (getTrumpCardCount(possibleCards) == 1) {
                // part 4.1: if there is a hole, select the first card
                Card hole = lookForHole();
                if (hole != null) {
                    postCardSelected(possibleCards.get(0));
                    isProcessed = true;
                } else { // end of part 4.1
                    // part 4.2: if no a hole - compare the non-trump cards
                    List<Card> forAnalyse = new ArrayList<Card>();
                    forAnalyse.addAll(possibleCards);
                    // A threshold of 0 removes every trump of positive weight, which leaves only
                    // the non-trump cards.
                    forAnalyse = filterListBySuitMore(forAnalyse, pack.getTrump(), 0); // filter trump cards

                    if (forAnalyse.get(0).getWeight() > forAnalyse.get(1).getWeight())
                        postCardSelected(forAnalyse.get(0));
                    else
                        postCardSelected(forAnalyse.get(1));

                    isProcessed = true;
                }
            } // end of part 4
        }
        // False means no branch posted a card, and doAtack goes on to the next strategy.
        return isProcessed;
    }
    /**
     * Special case: two cards left in hand and the pack is empty
     * @return  would return true if special case  is processed
     */
    private boolean special2CardsLeft() {
        // Only the two-trump case is handled. Any other hand returns false and falls through to
        // the normal attack.
        boolean isProcessed = false;
        // 1.1   if both cards are trumps
        //  select the higher one
        if (getTrumpCardCount(possibleCards) == 2) {
            if (possibleCards.get(0).getWeight() > possibleCards.get(1).getWeight())
                postCardSelected(possibleCards.get(0));
            else
                postCardSelected(possibleCards.get(1));
            isProcessed = true;
        }
        // end of part 1.1
        return isProcessed;
    }

    @Override
    public void doAtack() {
        // pairedCards must be cleared before lookForPairs refills it. Otherwise doThrow could
        // replay pairs from an older attack.
        Log.d(TAG, "Bot \"" + getName() + "\" doAttack");
        super.doAtack();
        pairedCards.clear();

        // error if nothing to attack
        if (cards.size() == 0)
            throw new Error("Can't make attack with zero cards count");

        // select from hand
        possibleCards = getPossibleCards();
        // get current stage
        currentStage = getCurrentStage();


        // special position with 3 cords
        if (!(cards.size() == 3 && pack.isEmpty() && Dealer.getInstance().getPlayersCount() == 2 && special3CardsLeft()))
            // special position with 2 cords
            if (!(cards.size() == 2 && pack.isEmpty() && Dealer.getInstance().getPlayersCount() == 2 && special2CardsLeft())) {

                // find a game card
                // find a hole
                Card card = lookForHole();
                // A hole card that is a trump is dropped, so a trump is never led just because a
                // hole was found.
                if (card != null && card.getSuit() == pack.getTrump())
                    card = null;

                // Each strategy that posts a card ends the chain: hole first, then pairs, then a
                // single card. At most one card is posted per attack.
                if (!checkForCardSelected(card)) {
                    // if no hole, try find paired cards
                    card = lookForPairs();
                    if (!checkForCardSelected(card)) {
                        // if no paired cards, select a single most suitable card
                        card = lookForSingleCard();

                        // error if no card
                        if (card == null)
                            throw new Error("Error in attack algorytm");

                        // send card
                        checkForCardSelected(card);
                    }
                }
            }
    }

    /**
     * Returns list of cards, with concrete suit.
     * @param cards passed list
     * @param suit suit we are looking for
     * @return list of cards with such suit
     */
    private List<Card> getCardsBySuit(List<Card> cards, int suit) {
        // Keeps the input order. Returns an empty list when nothing matches.
        List<Card> returnCards = new ArrayList<>();

        for (Card card : cards) {
            if (card.getSuit() == suit)
                returnCards.add(card);
        }

        return returnCards;
    }

    /**
     * Returns list of cards, with concrete letter(2-9,V,D,K,T)
     * @param cards passed cards
     * @param weight weight of card
     * @return all cards of such value (weight)
     */
    private List<Card> getCardsByWeight(List<Card> cards, int weight) {
        List<Card> returnCards = new ArrayList<>();

        for (Card card : cards) {
            if (card.getWeight() == weight)
                returnCards.add(card);
        }

        return returnCards;
    }

    /**
     * Returns single card, it fully dependent on position and probable hole in enemy's deck of cards
     * @return single card
     */
    private Card lookForSingleCard() {
        // Strict greater-than means that on a tie in count, the lower suit index wins. The value
        // stays -1 when every possible card is a trump.
        int maxCount = 0;
        int maxCountSuit = -1;
        for (int suit = 0; suit < 4; suit++) {
            if (suit == pack.getTrump()) continue;
            int count = getCardsBySuit(possibleCards, suit).size();
            if (count > maxCount) {
                maxCount = count;
                maxCountSuit = suit;
            }
        }

        Card returnCard;
        // if no such suit, select trumps, from min
        if (maxCountSuit != -1) {
            // if we have selected suit...
            // check for hole in other suits
            Card holeCard = null;
            // get min card of selected suit
            Card minCard = getMinCard(getCardsBySuit(possibleCards, maxCountSuit));
            // check for holes
            for (int suit = 0; suit < 4; suit++) {
                // Only non-trump suits that are present in the possible cards are checked for a
                // hole.
                List<Card> cards = getCardsBySuit(possibleCards, suit);
                if (suit != pack.getTrump() && cards.size() != 0) {
                    // get max card of current suit below the jack
                    Card checkCard = getMaxCardBySuit(cards, Card.getWeightByLetter("\u0412"), suit);
                    if (checkCard != null) {
                        // get gap weight between our card and the top weight
                        int gap = Card.MAX_WEIGHT - checkCard.getWeight();
                        // count visible cards in the gap
                        int hasCount = 0;
                        for (int step=1; step <= gap; step++) {
                            boolean hasCard = Stock.getInstance().hasCard(checkCard.getWeight() + step,checkCard.getSuit())
                                    || gamefield.hasCard(checkCard.getWeight() + step,checkCard.getSuit())
                                    || hasCard(checkCard.getWeight() + step,checkCard.getSuit());
                            if (hasCard) hasCount ++;
                        }
                        // calculate percentage of visible cards in the gap
                        int percent = hasCount * 100 / gap;
                        // STAGE_5 and STAGE_6 match no case, so at those stages no hole card is
                        // chosen and the minimum card is used.
                        switch (currentStage) {
                            // begin, simple
                            // mid level, also simple
                            case STAGE_1:
                            case STAGE_2:
                                if (percent > 50)
                                    holeCard = checkCard;
                                break;
                            case STAGE_3:
                                if (percent > 70)
                                    holeCard = checkCard;
                                break;
                            case STAGE_4:
                                // higher probability required
                                if (percent > 90)
                                    holeCard = checkCard;
                        }

                        // if we found card of certain suit - quit
                        if (holeCard != null) break;
                    }
                }
            }
            // search complete, now, select a best card
            returnCard = holeCard == null ? minCard : holeCard;
        } else { // else if maxCountSuit != -1
            // Reached only when no non-trump card is possible, so the lowest trump is led.
            List<Card> trumpCards = getCardsBySuit(possibleCards, pack.getTrump());
            returnCard = getMinCard(trumpCards);
        } // end of suit processing
        return returnCard;
    }

    /**
     *  Find most suitable card : search a card in suit, which is less then concrete weight
     * @param cards passed cards
     * @param maxWeight maximum weight of card
     * @param suit needed suit
     * @return suitable card, or null if no such
     */
    private Card getMaxCardBySuit(List<Card> cards, int maxWeight, int suit) {
        // cards.get(0) throws on an empty list, so callers pass only non-empty lists.
        // currentWeight 0 acts as the "nothing found" mark, and null is returned when no card of
        // the suit lies below maxWeight.
        Card returnCard = cards.get(0);
        int currentWeight = 0;
        for (Card card : cards) {
            // The bound is strict, so a card with exactly maxWeight is never chosen.
            if (card.getSuit() == suit && card.getWeight() > currentWeight && card.getWeight() < maxWeight) {
                currentWeight = card.getWeight();
                returnCard = card;
            }
        }

        if (currentWeight == 0)
            returnCard = null;

        return returnCard;
    }

    /**
     * Returns a similar cards, on the field and in another cards
     * @param cards cards, with which we search
     * @param card card, for which we search
     * @param includeTrump include trumps to paired cards
     * @return list of paired cards
     */
    private List<Card> getPairsFor(List<Card> cards, Card card, boolean includeTrump) {
        List<Card> pairs = new ArrayList<>();

        for (Card testCard : cards) {
            // The equals check stops a card from pairing with itself. Trumps count as pairs only
            // when includeTrump is set.
            if (testCard.getWeight() == card.getWeight() && !testCard.equals(card)
                    /* filter trump cards */
                    && (includeTrump || testCard.getSuit() != pack.getTrump()))
                pairs.add(testCard);
        }

        return pairs;
    }

    /**
     * Removes cards of concrete suit, which have a weight greater than concrete
     * @param cards passed cards
     * @param suit suit we are looking for
     * @param weight of a card
     * @return passed cards without the removed ones
     */
    private List<Card> filterListBySuitMore(List<Card> cards, int suit, int weight) {

        // Cards of the suit at or below the threshold are listed as null, and removeAll then
        // removes nothing for them. The passed list itself is changed and then returned. Example:
        // a threshold of the weight for "8" keeps trumps up to 8 and removes the higher ones.
        List<Card> removeList = new ArrayList<>();

        // remove all cards of suit with weight greater than 'weight'
        for (Card card : cards) {
            if (card.getSuit() == suit)
                removeList.add(card.getWeight() <= weight ? null : card);
        }
        cards.removeAll(removeList);

        return cards;
    }

    /**
     * Returns list of paired cards
     * @param cards cards, which we check
     * @return list of paired cards
     */
    private List<Card> getPairedCards(List<Card> cards) {
        List<Card> returnCards = new ArrayList<>();

        // add all paired cards to paired cards list
        for (Card testCard : cards) {
            if (testCard == null)
                throw new Error("Something wrong, testCard == null");
            // is there paired card in deck
            boolean isPairedCardExists = getPairsFor(cards,testCard,currentStage != STAGE_1).size() > 0;
            if (isPairedCardExists) {
                returnCards.add(testCard);
            }
        }

        return returnCards;
    }

    /**
     * Returns one of paired cards, depending on current stage.
     * In pairedCards variable wull be stored cards by input
     * @return  one of paired cards
     */
    private Card lookForPairs() {
        pairedCards.clear(); // clean, empty it

        Card returnCard = null;

        // getPairedCards always returns a list, so the null check below never skips the switch.
        List<Card> pCardsList = getPairedCards(possibleCards);

        if (pCardsList != null) {

            switch (currentStage) {
                case STAGE_1:
                    // Selecting one paired non-trump card, weight up to J
                    // filtering trump cards
                    pCardsList = filterListBySuitMore(pCardsList, pack.getTrump(), 0);
                    // filerting cards > J
                    pCardsList = getCardsLess(pCardsList, Card.getWeightByLetter("\u0412"));
                    // Pairing is checked again after filtering, because the filters can remove a
                    // card's only partner.
                    pCardsList = getPairedCards(pCardsList);
                    // searching paired non-trump card
                    if (pCardsList.size() > 0) {
                        // Partners of the led card are stored so that later doThrow calls can add
                        // them.
                        pairedCards.addAll(getPairsFor(pCardsList,pCardsList.get(0),currentStage != STAGE_1));
                        returnCard = pCardsList.get(0);
                    }
                    break;

                case STAGE_2:
                    // Selecting one paired card, weight up to J, trumps up to 10
                    // filtering trump cards > 10
                    pCardsList = filterListBySuitMore(pCardsList, pack.getTrump(), Card.getWeightByLetter("10"));
                    // filerting cards > J
                    pCardsList = getCardsLess(pCardsList, Card.getWeightByLetter("\u0412"));
                    pCardsList = getPairedCards(pCardsList);

                    // searching paired card
                    if (pCardsList.size() > 0) {
                        pairedCards.addAll(getPairsFor(pCardsList,pCardsList.get(0),currentStage != STAGE_1));
                        returnCard = pCardsList.get(0);
                    }
                    break;

                case STAGE_3:
                    // Selecting one paired card, weight up to J, trumps up to 10
                    // filtering trump cards > 10
                    pCardsList = filterListBySuitMore(pCardsList, pack.getTrump(), Card.getWeightByLetter("10"));
                    // filerting cards > J
                    pCardsList = getCardsLess(pCardsList, Card.getWeightByLetter("\u0412"));
                    pCardsList = getPairedCards(pCardsList);

                    // searching paired card
                    if (pCardsList.size() > 0) {
                        pairedCards.addAll(getPairsFor(pCardsList,pCardsList.get(0),currentStage != STAGE_1));
                        returnCard = pCardsList.get(0);
                    }
                    break;

                case STAGE_4:
                    // Selecting one paired card, trumps up to 10
                    // filtering trump cards > 10
                    pCardsList = filterListBySuitMore(pCardsList, pack.getTrump(), Card.getWeightByLetter("10"));
                    // filerting cards > T
                    pCardsList = getCardsLess(pCardsList, Card.getWeightByLetter("\u0422"));
                    pCardsList = getPairedCards(pCardsList);

                    // searching paired card
                    if (pCardsList.size() > 0) {
                        pairedCards.addAll(getPairsFor(pCardsList,pCardsList.get(0),currentStage != STAGE_1));
                        returnCard = pCardsList.get(0);
                    }
                    break;

                case STAGE_5:
                case STAGE_6:
                // STAGE_5, STAGE_6 and any unknown stage use the paired cards without weight
                // limits.
                default:
                    // no filtering
                    pCardsList = getPairedCards(pCardsList);
                    if (pCardsList.size() > 0) {
                        pairedCards.addAll(getPairsFor(pCardsList,pCardsList.get(0),currentStage != STAGE_1));
                        returnCard = pCardsList.get(0);
                    }
            }
        } // end of search paired cards
        return returnCard;
    }

    /**
     * Check weather was player selected a card anywhere in
     * @param cardSelected card which was selected
     * @return true, if player selected a card
     */
    private boolean checkForCardSelected(Card cardSelected) {
        // if card uses in attack algorytms, post, and quit
        boolean isCardSelected = false;
        // A null card posts nothing and returns false, so the caller can go on to the next
        // strategy.
        if (cardSelected != null) {
            postCardSelected(cardSelected);
            isCardSelected = true;
        }
        return isCardSelected;
    }

    /**
     * Returns current stage of AI
     * @return current stage of AI
     */
    private int getCurrentStage() {
        // Worked example: 17 or more cards in the pack give STAGE_1, 7 to 16 give STAGE_2, and 1
        // to 6 give STAGE_3. With an empty pack, 3 cards in hand give STAGE_5, 2 give STAGE_6, and
        // any other count gives STAGE_4.
        int resultStage;
        // select current stage
        // beginning stage
        if (pack.getCardsCount() > 16)
            resultStage = STAGE_1;
        else if (pack.getCardsCount() >= 7 && pack.getCardsCount() <= 16)
            // mid game
            resultStage = STAGE_2;
        else if (pack.getCardsCount() >= 1 && pack.getCardsCount() <= 6)
            // end of the game
            resultStage = STAGE_3;
        else if (cards.size() == 3)
            resultStage = STAGE_5;
        else if (cards.size() == 2)
            resultStage = STAGE_6;
        else
            // pack is empty
            resultStage = STAGE_4;
        return resultStage;
    }
    /**
     * @return hole in cards of the defence player
     */
    private int getDefenceHole() {
        // When several non-trump suits are missing, the highest suit index wins, because each
        // match overwrites the previous one.
        int hole = -1;
        // select a suit of hole, - a non-trump suit which has no cards
        for (int suit = 0; suit < 4; suit++)
            if (suit != pack.getTrump() && getCardsBySuit(Dealer.getInstance().getDefencePlayer().cards, suit).size() == 0) hole = suit;

        Random rnd = new Random();
        // the higher the value, the more often the hole is ignored
        int percent = 4;
        switch (Dealer.getInstance().getAiLevel()) {
            case Dealer.LEVEL_EASY:
                percent = 8;
                break;
            case Dealer.LEVEL_MEDIUM:
                percent = 4;
                break;
            case Dealer.LEVEL_HARD:
                percent = 0;
                break;
        }
        // nextInt(11) returns 0 to 10. A value of 8 ignores the hole with probability 9/11, 4 with
        // 5/11, and 0 with 1/11. Any AI level other than 0 to 2 keeps the default of 4.
        if (rnd.nextInt(11) <= percent) hole = -1;

        return hole;
    }

    /**
     * Post a card back to the game field
     * @param card selected card
     */
    private void postCardSelected(final Card card) {
        // The handler is bound to the calling thread's Looper. The card is applied later, not
        // during this call.
        Handler mUpdateUIHandler = new Handler();
        Random rnd = new Random();
        // delay before throw
        int delay = rnd.nextInt(BOT_THINKING_TIME_MAX - BOT_THINKING_TIME_MIN) + BOT_THINKING_TIME_MIN;
        mUpdateUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is applied if the dealer is gone by the time the delay has passed.
                if (Dealer.getInstance() != null)
                    cardSelected(card);
            }
        }, delay);
    }

    /**
     * Returns hole
     * @return hole in enemy deck
     */
    private Card lookForHole() {
        // if hole exists select maximum suitable card for hole
        Card card = null;
        int suit = getDefenceHole();
        // The cap of MOST_WEIGHT lets every card of the hole suit pass, so this only checks that the suit
        // is present among the possible cards.
        if (suit != -1 && getCardsLessBySuit(possibleCards, Card.MOST_WEIGHT, suit).size() > 0)
            switch (getCurrentStage()) {
                // begin, simple
                // mid level, also simple
                case STAGE_1:
                case STAGE_2:
                    // Select Min card able for discard
                    card = getMinCard(getCardsLessBySuit(possibleCards, Card.getWeightByLetter("10"), suit));
                    break;
                default:
                    // search for opponents min card
                    card = getMinCard(getCardsLessBySuit(possibleCards, Card.getWeightByLetter("\u0412"), suit));
                    break;
            }
        return card;
    }

    /**
     * Returns minimal card from the list
     * @param cards cards list
     * @return minimal card from the list
     */
    private Card getMinCard(List<Card> cards) {
        // Returns null on an empty list. When weights are equal, the earliest card is kept.
        Card returnCard;
        if (cards.size() == 0)
            returnCard = null;
        else {
            // initialize minimum card with first one
            returnCard = cards.get(0);
            // search
            for (Card card : cards) {
                if (returnCard.getWeight() > card.getWeight())
                    returnCard = card;
            }

        }
        return returnCard;
    }

    /**
     * Returns all cards of concrete suit, which have lesser or equal value(weight) as passed
     * @param cards passed cards
     * @param weight maximum needed weight
     * @param suit needed suit
     * @return all cards of concrete suit, which have lesser or equal value(weight) as passed
     */
    private List<Card> getCardsLessBySuit(List<Card> cards,int weight, int suit) {
        // The weight bound is inclusive. Returns a new list and leaves the input unchanged.
        List<Card> suitCards = new ArrayList<>();
        for (Card card : cards) {
            if (card.getSuit() == suit)
                suitCards.add(card);
        }

        return getCardsLess(suitCards, weight);
    }

    /**
     * Returns cards, which have lesser or equal value (weight) as passed
     * @param cards passed cards
     * @param weight maximum needed weight
     * @return cards, which have lesser or equal value (weight) as passed
     */
    private List<Card> getCardsLess(List<Card> cards, int weight) {
        // Inclusive bound. Input order is kept.
        List<Card> returnCards = new ArrayList<>();
        for (Card card : cards) {
            if (card.getWeight() <= weight)
                returnCards.add(card);
        }

        return returnCards;
    }

    @Override
    public void doThrow() {
        Log.d(Player.TAG, "Bot \"" + getName() + "\" doThrow");
        super.doThrow();

        // it still has a card to throw?
        if (cards.size() == 0) {
            beaten();
            return;
        }

        // select from hand
        possibleCards = getPossibleCards();

        // get current stage
        currentStage = getCurrentStage();

        // check for available paired card
        if (pairedCards.size() > 0) {
            postCardSelected(pairedCards.get(0));
            pairedCards.remove(0);
            return;
        }

        // if defence player wants to take, why we don't throw something of non-trump card
        if (Dealer.getInstance().getDefencePlayer().isTake()) {
            // filter not trump
            possibleCards = filterListBySuitMore(possibleCards,pack.getTrump(),0);

            switch (currentStage) {
                case STAGE_1:
                case STAGE_2:
                case STAGE_3:
                    possibleCards = getCardsLess(possibleCards, Card.getWeightByLetter("\u0412")); // filter cards up to J
                    break;
                // STAGE_5 and STAGE_6 keep every non-trump card here.
                case STAGE_4:
                    possibleCards = getCardsLess(possibleCards, Card.getWeightByLetter("\u0414")); // filter cards up to Q
                    break;
            }

            // search for non trump card
            if (possibleCards.size() > 0) {
                postCardSelected(possibleCards.get(0));
                return; // now - only one
            }
        }

        // When the defender is taking and no card passed the filter above, this block is skipped
        // and the round ends.
        if (!Dealer.getInstance().getDefencePlayer().isTake()) {
            // the max value throw which we consider acceptable
            switch (currentStage) {
                case STAGE_1:
                    // initial stage, very low level of trumps, so no trumps are thrown
                    possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(),0); // delete all trump cards
                    possibleCards = getCardsLess(possibleCards,Card.getWeightByLetter("\u0412")); // filter cards where MinCard <= (J)
                    break;

                case STAGE_2:
                    // initial state, low level of trumps, so, throwing low trump case may be acceptable
                    // delete trump cards greater than 8
                    possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(),Card.getWeightByLetter("8"));
                    possibleCards = getCardsLess(possibleCards,Card.getWeightByLetter("\u0414")); // filter cards where MinCard <= D
                    break;

                case STAGE_3:
                    // mid state, average level of trumps, so, throwing low trump case may be acceptable
                    // delete trump cards greater than 8
                    possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(),Card.getWeightByLetter("8"));

                    // filter cards where MinCard <= K
                    possibleCards = getCardsLess(possibleCards, Card.getWeightByLetter("\u041a"));
                    break;

                case STAGE_4:
                    // final state, maximum level of trumps, so, throwing only low trump case

                    // delete trump cards greater than 9 with four cards in hand, else greater than 8
                    possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(),
                        cards.size() == 4 ? Card.getWeightByLetter("9")
                            : Card.getWeightByLetter("8"));

                    // filter cards where MinCard <= (D)
                    possibleCards = getCardsLess(possibleCards, Card.getWeightByLetter("\u0414"));
                    break;
            }


            if (possibleCards.size() > 0) {
                postCardSelected(possibleCards.get(0)); // now - only one
                return;
            }
        }

        // no one card to throw, finish the round
        beaten();

    }


    @Override
    public void doDefence(Card card) {
        Log.d(Player.TAG, "Bot \"" + getName() + "\" doDefence, card=" + card);
        super.doDefence(card);

        // error if nothing to attack
        if (cards.size() == 0)
            throw new Error("Can't make attack with zero cards count");

        // select from hand
        possibleCards = getPossibleCards();

        // get current stage
        currentStage = getCurrentStage();


        // if we can forward
        if (canForward(card)) {
            // search card to forward
            Card forwardCard = getCardsByWeight(cards, card.getWeight()).get(0);

            // inform others that we forward :)
            notifyObservers(IObserver.CHECK_FORWARD);

            // forward
            postCardSelected(forwardCard);

        } else {

            // find card with same suit
            Card lessForDefence = getMinCard(getCardsBySuit(possibleCards, card.getSuit()));
            // Null means the hand has no card of the attacking suit among the possible cards.
            if (lessForDefence != null) {
                // if we have such suit - choose minimum of it

                // our min card is a trump ace or king in the early stages
                if (lessForDefence.getSuit() == pack.getTrump()
                        && (currentStage == STAGE_1  || currentStage == STAGE_2 || currentStage == STAGE_3)
                        && (       lessForDefence.getWeight() == Card.getWeightByLetter("\u0422") ||
                        lessForDefence.getWeight() == Card.getWeightByLetter("\u041a")
                )) {
                    take();
                    return;
                }
                // an ace is fine against a card below the queen
                else if(lessForDefence.getWeight() == Card.getWeightByLetter("\u0422")
                        && currentStage == STAGE_1
                        && card.getWeight() < Card.getWeightByLetter("\u0414")) {
                    postCardSelected(lessForDefence);
                    return;
                }
                // at the beginning don't defend against trumps
                else if (currentStage == STAGE_1 && card.getSuit() == pack.getTrump()) {
                    take();
                    return;
                }

                // select it even in mid case
                postCardSelected(lessForDefence);
            } else {

                // if no card to defence, try to find trump

                // filter out trumps that are too high for the stage
                switch (currentStage) {
                    case STAGE_1:
                        possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("8"));
                        break;
                    case STAGE_2:
                        // The trump limit depends on how many cards are already on the field. More
                        // than 5 allows trumps up to the higher cap.
                        if (gamefield.getCardsCount() > 5) {
                            possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("\u0414"));
                        } else {
                            // don't defend against cards above the king
                            if (card.getWeight() > Card.getWeightByLetter("\u041a"))
                                possibleCards.clear();

                            if (gamefield.getCardsCount() == 5) {
                                // use trumps up to J
                                possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("\u0412"));
                            } else {
                                // use trumps up to 8
                                possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("8"));
                            }
                        }
                        break;
                    case STAGE_3:
                        if (gamefield.getCardsCount() > 5) {
                            possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("\u0414"));
                        } else {

                            // don't defend against cards above the ace
                            if (card.getWeight() > Card.getWeightByLetter("\u0422")) {
                                possibleCards.clear();
                            }
                            // against cards above 10 use trumps up to 10
                            else if (card.getWeight() > Card.getWeightByLetter("10")) {
                                possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("10"));
                            }

                            if (gamefield.getCardsCount() == 5) {
                                // use trumps up to Q
                                possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("\u0414"));
                            } else {
                                // use trumps up to 10
                                possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("10"));
                            }
                        }
                        break;
                    case STAGE_4:
                        possibleCards = filterListBySuitMore(possibleCards, pack.getTrump(), Card.getWeightByLetter("\u0414"));
                        break;
                }


                // The first remaining card in hand order is used, not the lowest one.
                if (possibleCards.size() > 0)
                    postCardSelected(possibleCards.get(0)); // post first)

                else // if still no a card, take
                    take();
            }
        }
    }






    /**
     * Returns possible cards (depending on this player's situation)
     * @return possible cards
     */
    private List<Card> getPossibleCards() {
        List<Card> playerCards = new ArrayList<>();
        // Attack, throw and defence each build the list in their own way. Any other mode yields an empty list.
        switch (mode) {
            case MODE_ATTACK:
                playerCards.addAll(0, cards);
                break;
            case MODE_THROW:
                List<Card> gfCards = gamefield.getCards();
                for (Card card : cards) {
                    for (Card gfcard : gfCards) {
                        // A hand card is added once for every field card with the same weight, so
                        // the list can hold duplicates.
                        if (card.getWeight() == gfcard.getWeight()) {
                            playerCards.add(card);
                        }
                    }
                }
                break;
            case MODE_DEFENCE:
                for (Card card : cards) {
                    if (canDefenceCard(card)) {
                        playerCards.add(card);
                    }
                }
                break;
        }
        return playerCards;
    }

    // AI delay timing
    private static final int BOT_THINKING_TIME_MAX = 800;
    private static final int BOT_THINKING_TIME_MIN = 400;


}
