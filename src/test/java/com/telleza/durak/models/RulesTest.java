/*
 * Checks the card-game rules against a live game. game() launches a custom game through App, waits
 * for the local player's move and clears the table. Tests then rearrange hands, pack and private
 * dealer fields with ReflectionHelpers and call private dealer and player methods directly. Cards
 * taken out of play wait in loose, and hand() and take() draw from there before the pack, so the
 * rearranged hands hold the game's own cards.
 */
package com.telleza.durak.models;

import com.telleza.durak.App;
import com.telleza.durak.interfaces.IObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game rests on, checked in a running game: the test stops it at a local player's
 * move, lays the cards out and asks the dealer, the players and the bot.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Dealer dealer;
    private Gamefield gamefield;
    /**
     * Cards the helpers took out of play, reused by hand() and take() before the pack is touched.
     */
    private final List<Card> loose = new ArrayList<>();

    @After
    public void closeScreens() {
        App.closeAll();
    }

    @Test
    public void aCardBeatsAHigherOneOfItsSuitOrAnyNonTrumpWithATrump() {
        Pack pack = new Pack(36);
        pack.newPack();
        int trump = pack.getTrump();
        // Adding one and two modulo four gives two different non-trump suits, whatever the trump
        // is.
        int plain = (trump + 1) % 4;
        int other = (trump + 2) % 4;
        assertTrue(new Card(plain, 10, pack).compareToCard(new Card(plain, 9, pack)));
        // compareToCard asks whether the receiver beats the argument, and an equal card does not.
        assertFalse(new Card(plain, 9, pack).compareToCard(new Card(plain, 9, pack)));
        assertFalse(new Card(plain, 8, pack).compareToCard(new Card(plain, 9, pack)));
        // A card of another plain suit never beats, even an ace against a six.
        assertFalse(new Card(other, 14, pack).compareToCard(new Card(plain, 6, pack)));
        // Any trump beats any plain card: here the lowest trump beats the highest plain card.
        assertTrue(new Card(trump, 6, pack).compareToCard(new Card(plain, 14, pack)));
        assertFalse(new Card(plain, 14, pack).compareToCard(new Card(trump, 6, pack)));
        assertTrue(new Card(trump, 7, pack).compareToCard(new Card(trump, 6, pack)));
    }

    @Test
    public void theTrumpIsTheBottomCardAndNeverAnAce() {
        for (int size : new int[]{36, 52}) {
            Pack pack = new Pack(size);
            // Runs 300 fresh deals per pack size. Index 0 is the bottom card, which must be of the
            // trump suit, not an ace, and have isShirt() false.
            for (int deal = 0; deal < 300; deal++) {
                pack.newPack();
                assertEquals(size, pack.getCardsCount());
                assertNotEquals(14, pack.getCard(0).getWeight());
                assertEquals(pack.getCard(0).getSuit(), pack.getTrump());
                assertFalse(pack.getCard(0).isShirt());
            }
        }
    }

    @Test
    public void refillTopsHandsUpToSixOrDealsAShortPackRoundFromTheAttacker() throws Exception {
        List<Player> players = game(1, 2, 0);
        Dealer.RefillThread refill = dealer.new RefillThread();
        hand(players.get(0), 4);
        hand(players.get(1), 6);
        hand(players.get(2), 2);
        // With enough cards in the pack, each hand gets what it lacks to six, so hands of 4, 6 and
        // 2 get 2, 0 and 4.
        assertEquals(List.of(2, 0, 4), ReflectionHelpers.callInstanceMethod(refill, "calculateCardCountArray"));

        // Leaves two cards for three hands of five that each lack one. They go one per seat from
        // the attacker, seat 1 then seat 2, and seat 0 gets none.
        while (dealer.getPack().getCardsCount() > 2)
            loose.add(dealer.getPack().popCard());
        hand(players.get(0), 5);
        hand(players.get(1), 5);
        hand(players.get(2), 5);
        ReflectionHelpers.setField(dealer, "attackPlayer", players.get(1));
        assertEquals(List.of(0, 1, 1), ReflectionHelpers.callInstanceMethod(refill, "calculateCardCountArray"));

        // a full hand is skipped without using up a card
        hand(players.get(0), 6);
        hand(players.get(1), 3);
        hand(players.get(2), 5);
        // Returns one loose card to the pack, making three. With seat 0 attacking, single-card
        // passes give seat 1, seat 2, then seat 1 again, hence 0, 2, 1.
        ReflectionHelpers.<List<Card>>getField(dealer.getPack(), "cards").add(loose.remove(0));
        ReflectionHelpers.setField(dealer, "attackPlayer", players.get(0));
        assertEquals(List.of(0, 2, 1), ReflectionHelpers.callInstanceMethod(refill, "calculateCardCountArray"));
    }

    @Test
    public void aRoundEndsAtTheThrownCardLimitOrWhenTheTakerHasEnough() {
        game(1, 1, 0);
        // With the stock empty, the round ends at five thrown cards, not four.
        assertFalse(finishesWith(4));
        assertTrue(finishesWith(5));
        // One card in the stock raises the limit to six.
        Stock.getInstance().addToStock(dealer.getPack().popCard());
        assertFalse(finishesWith(5));
        assertTrue(finishesWith(6));

        Player defender = dealer.getDefencePlayer();
        ReflectionHelpers.setField(defender, "isTake", true);
        defender.resetDefenceCardCount();
        // A taking defender's count is what they must take, and the round ends as soon as the
        // attack cards reach it, even with one thrown card.
        int toDefend = defender.getDefenceCardCount();
        ReflectionHelpers.setField(gamefield, "attackCardsCount", toDefend - 1);
        assertFalse(finishesWith(1));
        ReflectionHelpers.setField(gamefield, "attackCardsCount", toDefend);
        assertTrue(finishesWith(1));
    }

    @Test
    public void forwardingNeedsTheRuleAnOpenAttackAWeightMatchAndRoomWithTheNextPlayer() {
        List<Player> players = game(1, 2, Dealer.RULES_FORWARD);
        Player defender = players.get(0);
        Player next = dealer.getNextPlayer(defender);
        emptyHands();
        ReflectionHelpers.setField(dealer, "canBeForward", true);
        // A plain nine that is not yet on the table leaves no open attack to forward.
        Card attack = take(9, -1);
        assertFalse(defender.canForward(attack));
        gamefield.throwCard(attack);
        // The defender's matching nine is the card to forward with, and the queen is filler.
        defender.cards.add(take(9, -1));
        defender.cards.add(take(12, -1));
        next.cards.add(take(6, -1));
        assertFalse("the next player needs a card more than the attack", defender.canForward(attack));
        // With two cards, the next player can face the two attack cards that a forward would make.
        next.cards.add(take(7, -1));
        assertTrue(defender.canForward(attack));
        // A ten does not match the attack's weight.
        assertFalse(defender.canForward(take(10, -1)));

        // Each condition is switched off alone and then restored, so any single one failing blocks
        // the forward.
        ReflectionHelpers.setField(dealer, "canBeForward", false);
        assertFalse(defender.canForward(attack));
        ReflectionHelpers.setField(dealer, "canBeForward", true);
        ReflectionHelpers.setField(dealer, "rules", Dealer.RULES_NORMAL);
        assertFalse(defender.canForward(attack));
        ReflectionHelpers.setField(dealer, "rules", Dealer.RULES_FORWARD);
        // Beating the nine with a jack of its suit rules out forwarding, though the other
        // conditions still hold.
        gamefield.beatCard(take(11, attack.getSuit()));
        assertFalse("nothing may be beaten yet", defender.canForward(attack));
    }

    @Test
    public void theLowestTrumpAttacksFirstThenTheDefenderOrThePlayerAfterATaker() {
        List<Player> players = game(1, 2, 0);
        int trump = dealer.getPack().getTrump();
        // nobody holds a trump: everyone draws from the pack until one turns up
        emptyHands();
        for (Player player : players)
            for (Card card : loose)
                if (card.getSuit() != trump) {
                    // The break leaves the inner loop right after the removal, so loose is never
                    // iterated after it changes.
                    player.cards.add(card);
                    loose.remove(card);
                    break;
                }
        ReflectionHelpers.callInstanceMethod(dealer, "defineFirstAttackPlayers");
        Player first = ReflectionHelpers.getField(dealer, "attackPlayer");
        // Whatever was drawn, the first attacker holds the lowest trump among all players who hold
        // one.
        for (Player player : players)
            if (player.getLowestTrump() != null)
                assertTrue(first.getLowestTrump().getWeight() <= player.getLowestTrump().getWeight());

        emptyHands();
        players.get(0).cards.add(take(8, trump));
        players.get(1).cards.add(take(10, -1));
        players.get(2).cards.add(take(7, trump));
        ReflectionHelpers.callInstanceMethod(dealer, "defineFirstAttackPlayers");
        first = ReflectionHelpers.getField(dealer, "attackPlayer");
        // The seven of trumps wins the lead over the eight. The defender is the seat after seat 2,
        // wrapping round to seat 0.
        assertSame(players.get(2), first);
        assertSame(players.get(0), dealer.getDefencePlayer());

        // After a normal round, the attack moves to the seat after the last attacker.
        ReflectionHelpers.callInstanceMethod(dealer, "defineAttackPlayer");
        assertSame(dealer.getNextPlayer(first), ReflectionHelpers.getField(dealer, "attackPlayer"));
        Player taker = dealer.getDefencePlayer();
        ReflectionHelpers.setField(taker, "isTake", true);
        // When the defender took, they are skipped: the seat after them attacks and the one after
        // that defends.
        ReflectionHelpers.callInstanceMethod(dealer, "defineAttackPlayer");
        assertSame(dealer.getNextPlayer(taker), ReflectionHelpers.getField(dealer, "attackPlayer"));
        assertSame(dealer.getNextPlayer(dealer.getNextPlayer(taker)), dealer.getDefencePlayer());

        // a defender who beat with the last card leaves; the seat after theirs attacks
        List<Player> seats = new ArrayList<>(players);
        // The seats are copied beforehand because checkWinnerPlayers may drop the emptied player
        // from the dealer's list, while the test still needs the original seat order.
        ReflectionHelpers.setField(dealer, "defencePlayer", seats.get(1));
        loose.addAll(seats.get(1).cards);
        seats.get(1).cards.clear();
        ReflectionHelpers.callInstanceMethod(dealer, "checkWinnerPlayers");
        ReflectionHelpers.callInstanceMethod(dealer, "defineAttackPlayer");
        assertSame(seats.get(2), ReflectionHelpers.getField(dealer, "attackPlayer"));
        assertSame(seats.get(0), dealer.getDefencePlayer());
    }

    @Test
    public void withAnEmptyPackTheLastPlayerHoldingCardsLosesAndAnEmptyTableEndsTheGame() {
        game(1, 2, 0);
        // The whole pack goes into loose, so the refill has nothing to deal.
        while (!dealer.getPack().isEmpty())
            loose.add(dealer.getPack().popCard());
        emptyHands();
        Player local = local();
        local.cards.add(take(9, -1));
        ReflectionHelpers.setField(dealer, "conCount", 1);
        // Runs the refill on the test thread. Players with empty hands leave, so the only one
        // still holding a card remains as the loser.
        dealer.new RefillThread().run();
        assertEquals(List.of(local), dealer.getCurrentPlayers());
        assertSame(local, dealer.getLoser());

        // everybody empties the hand: the game ends with nobody seated
        emptyHands();
        dealer.new RefillThread().run();
        assertTrue(dealer.getCurrentPlayers().isEmpty());
    }

    @Test
    public void aBotWithThreeCardsOfOneWeightAndAnEmptyPackLeadsItsTrump() {
        // Each bot test starts from two seats with no pack and empty hands, then builds the bot's
        // hand card by card in a set order.
        Player bot = endGame();
        int trump = dealer.getPack().getTrump();
        Card trumpCard = take(7, trump);
        bot.cards.add(take(7, (trump + 1) % 4));
        bot.cards.add(trumpCard);
        bot.cards.add(take(7, (trump + 2) % 4));
        assertEquals(trumpCard, botLeads(bot));
    }

    @Test
    public void aBotWithTwoTrumpsAndAnEmptyPackLeadsTheHigher() {
        Player bot = endGame();
        int trump = dealer.getPack().getTrump();
        bot.cards.add(take(8, trump));
        Card higher = take(13, trump);
        bot.cards.add(higher);
        assertEquals(higher, botLeads(bot));
    }

    @Test
    public void aBotWithThreeTrumpsAndAnEmptyPackLeadsItsSecondCardBehindAKingOrAce() {
        Player bot = endGame();
        int trump = dealer.getPack().getTrump();
        bot.cards.add(take(13, trump));
        Card second = take(7, trump);
        bot.cards.add(second);
        bot.cards.add(take(9, trump));
        assertEquals(second, botLeads(bot));
    }

    @Test
    public void aBotWithOneTrumpOfThreeCardsAndAnEmptyPackLeadsTheHigherPlainCard() {
        Player bot = endGame();
        int trump = dealer.getPack().getTrump();
        bot.cards.add(take(7, trump));
        Card higher = take(13, (trump + 1) % 4);
        bot.cards.add(higher);
        bot.cards.add(take(6, (trump + 2) % 4));
        // the defender holds every plain suit: no hole to lead into
        for (int suit = 1; suit < 4; suit++)
            local().cards.add(take(10, (trump + suit) % 4));
        assertEquals(higher, botLeads(bot));
    }

    @Test
    public void aBotLeadsALowCardOfASuitTheDefenderLacks() {
        Player bot = endGame();
        int trump = dealer.getPack().getTrump();
        int held = (trump + 1) % 4;
        int missing = (trump + 2) % 4;
        bot.cards.add(take(6, held));
        bot.cards.add(take(7, held));
        bot.cards.add(take(8, held));
        Card low = take(9, missing);
        bot.cards.add(low);
        Player defender = local();
        defender.cards.add(take(12, held));
        defender.cards.add(take(12, (trump + 3) % 4));
        defender.cards.add(take(12, trump));
        ReflectionHelpers.setField(dealer, "defencePlayer", defender);
        // The hard level and a possibleCards list matching the hand are set before lookForHole is
        // called directly.
        ReflectionHelpers.setField(dealer, "aiLevel", Dealer.LEVEL_HARD);
        ReflectionHelpers.setField(bot, "possibleCards", new ArrayList<>(bot.cards));
        // the hard bot ignores a hole once in eleven tries
        Card led = null;
        // Makes up to 20 calls and stops at the first card. At one miss in eleven, twenty misses
        // in a row happen about once in 6.7e20 runs.
        for (int i = 0; i < 20 && led == null; i++)
            led = ReflectionHelpers.callInstanceMethod(bot, "lookForHole");
        assertEquals(low, led);
    }

    /** A running game with one local player, stopped at that player's move; returns the seats. */
    private List<Player> game(int players, int bots, int rules) {
        // Launches the start screen, starts a game with the given local players, bots and rules,
        // and waits for the local move. The table's cards then go into loose and the attack list
        // and count are reset, so each test starts with an empty table.
        App.customGame(App.launch(), players, bots, rules);
        App.waitForLocalMove();
        dealer = Dealer.getInstance();
        gamefield = ReflectionHelpers.getField(dealer, "gamefield");
        loose.addAll(gamefield.getCards());
        gamefield.getCards().clear();
        ReflectionHelpers.<List<Card>>getField(gamefield, "attackCards").clear();
        ReflectionHelpers.setField(gamefield, "attackCardsCount", 0);
        return dealer.getCurrentPlayers();
    }

    /** Two players, the pack used up and the hands emptied; returns the bot. */
    private Player endGame() {
        // Draining the pack into loose lets take() find any card there, and the bot is found by
        // isBot() among the two seats.
        game(1, 1, 0);
        while (!dealer.getPack().isEmpty())
            loose.add(dealer.getPack().popCard());
        emptyHands();
        for (Player player : dealer.getCurrentPlayers())
            if (player.isBot())
                return player;
        throw new AssertionError("no bot");
    }

    /**
     * Records the card the bot sends to the table, gives the local player four cards and makes
     * them the defender. It then starts the bot's attack and idles the app so the attack runs;
     * exactly one card must have been led.
     */
    private Card botLeads(Player bot) {
        List<Card> played = new ArrayList<>();
        bot.registerObserver((sender, message) -> {
            if (message == IObserver.MESSAGE_ANIM_CARD_FROM_PLAYER2GF)
                played.add((Card) sender);
        });
        // hand() keeps the cards a test already gave the defender and only tops them up, since the
        // tests give at most three.
        hand(local(), 4);
        ReflectionHelpers.setField(dealer, "defencePlayer", local());
        bot.doAtack();
        App.idle(1000);
        assertEquals(1, played.size());
        return played.get(0);
    }

    private Player local() {
        for (Player player : dealer.getCurrentPlayers())
            if (!player.isBot())
                return player;
        throw new AssertionError("no local player");
    }

    private boolean finishesWith(int thrown) {
        // Sets the thrown count, then asks the dealer's private check whether the round is over.
        ReflectionHelpers.setField(gamefield, "thrownCardsCount", thrown);
        return ReflectionHelpers.callInstanceMethod(dealer, "checkFinishCon");
    }

    /** Cuts or fills the player's hand to the given size, with loose cards first. */
    private void hand(Player player, int size) {
        // Extra cards leave from the front into loose. Missing ones come from loose first, and
        // from the pack only once loose is empty.
        while (player.cards.size() > size)
            loose.add(player.cards.remove(0));
        while (player.cards.size() < size)
            player.cards.add(loose.isEmpty() ? dealer.getPack().popCard() : loose.remove(0));
    }

    /**
     * Moves every seat's cards into loose, where take() can find them.
     */
    private void emptyHands() {
        for (Player player : dealer.getCurrentPlayers()) {
            loose.addAll(player.cards);
            player.cards.clear();
        }
    }

    /** Takes a loose card of the weight, of the suit or (suit -1) of any non-trump suit. */
    private Card take(int weight, int suit) {
        // Looks in loose first. Failing that, it moves the whole pack into loose and searches
        // again, so a miss leaves the pack empty. Suit -1 accepts any suit except the trump.
        int trump = dealer.getPack().getTrump();
        for (Card card : loose)
            if (card.getWeight() == weight && (suit == -1 ? card.getSuit() != trump : card.getSuit() == suit)) {
                loose.remove(card);
                return card;
            }
        while (!dealer.getPack().isEmpty())
            loose.add(dealer.getPack().popCard());
        for (Card card : loose)
            if (card.getWeight() == weight && (suit == -1 ? card.getSuit() != trump : card.getSuit() == suit)) {
                loose.remove(card);
                return card;
            }
        throw new AssertionError("no card " + weight + " of suit " + suit);
    }
}
