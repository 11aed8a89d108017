/*
 * Runs a round-based card game as an observer of the gamefield and the stock. setGameRules seats
 * bots and local players. Each con then moves from attack to defence to throws, with update()
 * choosing the next step from each completion message. checkFinishCon ends a con through
 * finishCon. On MESSAGE_GF_CLEARED a RefillThread tops hands up to six in the background, then on
 * the UI thread drops emptied players, picks the next attacker and opens a new con unless checkWin
 * ends the game. The role fields, currentPlayers, winner, loser and conCount are shared by every
 * step, and destroy() sets mustStop to halt the threads.
 */
package com.telleza.durak.models;

import android.util.Log;

import com.telleza.durak.GameActivity;
import com.telleza.durak.R;
import com.telleza.durak.controllers.AnimationController;
import com.telleza.durak.controllers.InterfaceController;
import com.telleza.durak.controllers.SettingsClass;
import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Dealer implements IObserver {

    /**
     * The player whose move is awaited. conAttack, conThrow, conDefence, finishCon and the refill
     * thread set it, and cardClicked forwards card taps to it.
     */
    private Player activePlayer;
    /**
     * Opens each con. The refill order also starts from this seat, so the attacker is served
     * first.
     */
    private Player attackPlayer;
    /**
     * Result codes passed to showWinDialog and showTryAgainDialog, along with STATE_DRAW and
     * STATE_LOSE below.
     */
    public static final int STATE_WIN = 1;

    public Player getLoser() {
        return loser;
    }

    public static final int STATE_DRAW = 2;
    public static final int STATE_LOSE = 3;
    /**
     * Set by the constructor and cleared by destroy(), so getInstance() returns null before a
     * Dealer is built and after it is destroyed.
     */
    private static Dealer self;


    private Stock stock;
    /**
     * Afterwards the former defender throws and the seat after them in currentPlayers defends. For
     * example, with seats A, B, C and B defending, B becomes thrower and C defender.
     */
    void movePlayersForward() {
        throwPlayer = defencePlayer;
        defencePlayer = getNextPlayer(defencePlayer);
    }

    /**
     * Every seated player for the whole game in seating order; its order is shuffled only when
     * there is more than one local player.
     */
    private List<Player> playersList = new ArrayList<Player>();
    public List<Player> getPlayers(){ return playersList;}
    /**
     * The players still in the current game. checkWinnerPlayers removes those with empty hands;
     * setGameRules and startNewGame restore the full list.
     */
    private List<Player> currentPlayers = new ArrayList<Player>();
    public List<Player> getCurrentPlayers(){ return currentPlayers;}

    /* Активной карта выбрана */
    public void cardClicked(Card card) {
        activePlayer.cardSelected(card);
    }

    private int playerCount;
    private int botCount;
    private int rules;

    private Player firstPlayer;
    private Player throwPlayer;
    private Player defencePlayer;
    private Player loser;

    /**
     * Volatile because destroy() may set it from another thread while WaitThread spins and
     * RefillThread loops on it.
     */
    private volatile boolean mustStop = false;
    static final int RULES_FORWARD = 1;
    private Player winner;

    public Player getWinner() {
        return winner;
    }

    public Player getActivePlayer() {
        return activePlayer;
    }

    Player getDefencePlayer() {
        return defencePlayer;
    }

    /**
     * Reset to true by startNewCon. It becomes false when the defender cannot forward the card or
     * once any defence completes.
     */
    private boolean canBeForward = true;
    boolean canBeForward(){
        return canBeForward;
    }

    boolean isForwardChecked(){
        return interfaceController.isForwardChecked();
    }

    private Gamefield gamefield;

    public Pack getPack() {
        return pack;
    }

    private Pack pack;
    private boolean gameOver = false;
    public static final int RULES_NORMAL = 0;
    /**
     * Cons finished since startNewGame. Zero tells the refill thread to pick the first attacker by
     * lowest trump instead of passing the attack on.
     */
    private int conCount = 0;
    private InterfaceController interfaceController;
    public int getRules() {
        return rules;
    }
    private GameActivity mActivity;
    public void setGameOver() {
        this.gameOver = true;
    }
    boolean getGameOver() {
        return gameOver;
    }

    public static final int LEVEL_EASY = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_HARD = 2;
    private int aiLevel;

    /* Конструктор, ему передается ссылка на визуальное поле*/
    public Dealer(GameActivity activity, Gamefield field, Pack pack, Stock stock, int level){
        // The dealer registers itself last on both the gamefield and the stock, after the
        // animation and interface controllers. The static self is also set here for getInstance().
        this.gamefield = field;
        this.pack = pack;
        this.stock = stock;
        this.aiLevel = level;
        interfaceController = InterfaceController.getInstance();
        interfaceController.setDealer(this);
        AnimationController animationController = AnimationController.getInstance();
        animationController.setDealer(this);
        mActivity = activity;
        self = this;
        gamefield.registerObserver(animationController);
        gamefield.registerObserver(interfaceController);
        gamefield.registerObserver(this);
        stock.registerObserver(animationController);
        stock.registerObserver(interfaceController);
        stock.registerObserver(this);
    }

    public static Dealer getInstance(){
        return self;
    }

    /* Здесь мы задаем, сколько ботов и сколько реальных игроков */
    public void setGameRules(int[] params){
        // The array order is bot count, local player count, rules, then AI level.
        setGameRules(params[0], params[1], params[2], params[3]);
    }

    public void refreshFirstPlayerName(){
        // The stored "playerName" setting wins; otherwise the name is the localized player word
        // followed by " 1". Nothing happens when there is no local player.
        if(firstPlayer != null)
            firstPlayer.setName(SettingsClass.getString("playerName", mActivity.getString(R.string.player)+" 1"));
    }


    private boolean isMultiplayer(){
        return playerCount > 1;
    }

    private boolean isSinglePlayer(){
        return playerCount == 1;
    }

    public void setGameRules(int bot_count, int player_count, int rules, int aiLevel)
    {
        // Bots are added first and local players after them, named "<player> 1" to "<player> n".
        // With a single local player no shuffle happens, so that player sits after every bot.
        // currentPlayers is then rebuilt as a copy of the new seating.
        playersList.clear();
        this.aiLevel = aiLevel;
        this.botCount = bot_count;
        this.playerCount = player_count;

        for(int i = 0; i < bot_count; i++)
        {
            addBot();
        }

        for(int i = 0; i < player_count; i++)
        {
            addLocalPlayer(new PlayerLocal(gamefield, mActivity.getString(R.string.player)+" " + (i + 1), R.drawable.ava_m_1));
        }

        // Null when player_count is zero, which refreshFirstPlayerName tolerates.
        firstPlayer = getFirstLocalPlayer();
        refreshFirstPlayerName();
        if(isMultiplayer())
            Collections.shuffle(playersList);
        this.rules = rules;
        currentPlayers.clear();
        currentPlayers.addAll(playersList);
        interfaceController.initializePlayers();
    }

    private int getAvatarId(boolean is_male, Random rnd){
        // nextInt(3) yields only 0, 1 or 2, so one of the three avatars for the drawn gender is
        // always chosen and res never stays 0.
        int res = 0;
        if(is_male){
            int i = rnd.nextInt(3);
            switch(i){
                case 0: res = R.drawable.ava_m_1; break;
                case 1: res = R.drawable.ava_m_2; break;
                case 2: res = R.drawable.ava_m_3; break;
            }
        }else{
            int i = rnd.nextInt(3);
            switch(i){
                case 0: res = R.drawable.ava_f_1; break;
                case 1: res = R.drawable.ava_f_2; break;
                case 2: res = R.drawable.ava_f_3; break;
            }
        }
        return res;
    }

    int getAiLevel() {
        return aiLevel;
    }

    /* Добавляет бота в массив игроков */
    private void addBot(){
        // Each bot draws its gender and name independently, so two bots can end up with the same
        // name.
        Random rnd = new Random();
        boolean is_male = rnd.nextBoolean();
        String[] names;
        if(is_male)
            names = mActivity.getResources().getStringArray(R.array.male_names);
        else
            names = mActivity.getResources().getStringArray(R.array.female_names);

        int i = rnd.nextInt(names.length);
        String name = names[i];
        playersList.add(new PlayerBot(gamefield, name, getAvatarId(is_male, rnd)));
    }

    public int getPlayersCount() {
        return currentPlayers.size();
    }

    /* Добавляет реального игрока в массив игроков */
    private void addLocalPlayer(Player player){
        playersList.add(player);
    }

    public void destroy()
    {
        // Stops the wait and refill loops at their next check and drops the static instance.
        mustStop = true;
        self = null;
    }

    /* Задача, в которой происходит само ожидание */
    class WaitThread extends Thread{
        /**
         * The player whose refill is being waited on.
         */
        private Player player;

        WaitThread(Player player){
            this.player = player;
        }


        @Override
        public void run(){
            while(player.isLocked() && !mustStop);
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /* Задача, в которой разбираются карты, которые нужно досдать игрокам */
    class RefillThread extends Thread{

        private List<Integer> calculateCardCountArray(){
            // The result is index-aligned with currentPlayers: entry k is the number of cards to
            // deal to the player at index k.
            List<Integer> res = new ArrayList<Integer>();

            for(@SuppressWarnings("unused") Player player : currentPlayers){
                res.add(0);
            }
            int need_cards = 0;
            for(Player player : currentPlayers){
                if(player.getCardsCount() < 6){
                    need_cards += 6-player.getCardsCount();
                }
            }
            // When the pack covers every shortfall, each player simply gets 6 minus their hand.
            // For example, hands of 4, 6 and 1 receive 2, 0 and 5.
            if(need_cards <= pack.getCardsCount())
            {
                for(Player player : currentPlayers){
                    int need = 0;
                    if(player.getCardsCount() < 6)
                        need = 6-player.getCardsCount();
                    res.set(currentPlayers.indexOf(player), need);
                }
            }
            else{
                // Short pack: deal one card at a time round the table starting at the attacker,
                // skipping anyone already at six. Example: 3 cards left, players with 6, 3 and 5
                // cards, attacker first: the attacker is skipped, the second player gets 2 and the
                // third 1.
                int i = currentPlayers.indexOf(attackPlayer);

                int cards_count = pack.getCardsCount();
                while(cards_count>0){
                    Player player = currentPlayers.get(i);
                    int cc = player.getCardsCount();
                    if(res.get(i)+ cc  >= 6){
                        i++;
                        if(i == currentPlayers.size())
                            i = 0;
                        continue;
                    }
                    int new_value = res.get(i)+1;
                    res.set(i, new_value);
                    cards_count--;

                    i++;
                    if(i == currentPlayers.size())
                        i= 0;
                }
            }
            return res;
        }

        @Override
        public void run() {
            Log.d("Playerr", "refillThread started");
            // Refills happen one player at a time in seat order from the attacker, each player
            // locked and waited on before the next. Only then does the defender refill, last. With
            // an empty pack the dealing is skipped and only the UI-thread follow-up runs.
            if(!pack.isEmpty()) {
                int j = 0;

                if(attackPlayer == null)
                    j = 0;
                else
                    j = currentPlayers.indexOf(attackPlayer);
                // If the attacker has left currentPlayers, dealing starts from the first local
                // player's seat instead.
                if (j == -1)
                    j = currentPlayers.indexOf(getFirstLocalPlayer());
                // Counts one visit per seat, so the loop goes round the table exactly once while j
                // wraps to 0.
                int i = currentPlayers.size();
                List<Integer> need_cards_count_array =  calculateCardCountArray();
                while (i > 0) {
                    if (mustStop)
                        return;
                    if (j == currentPlayers.size()) j = 0;
                    Player player = currentPlayers.get(j);
                    i--; j++;
                    // The defender is skipped here and served after everyone else.
                    if (!player.equals(defencePlayer)) {
                        player.setLocked(true);
                        activePlayer = player;
                        int need_cards = need_cards_count_array.get(currentPlayers.indexOf(player));

                        player.refillCards(need_cards);
                        WaitThread waitThread = new WaitThread(player);
                        waitThread.setDaemon(true);
                        waitThread.start();
                        try {
                            waitThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                // The defender draws through refillCards() without a count, so the counts from
                // calculateCardCountArray do not apply to them.
                if (defencePlayer != null && defencePlayer.getCardsCount() < 6) {
                    defencePlayer.setLocked(true);
                    activePlayer = defencePlayer;
                    defencePlayer.refillCards();
                    WaitThread thread = new WaitThread(defencePlayer);
                    // run() executes the wait inline on this refill thread. The thread was never
                    // started, so the join() that follows returns at once.
                    thread.run();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    Log.d("Playerr", "refillThread finished");
                }
            }
            // Seat changes and the next con are posted to the UI thread. There, emptied players
            // are removed first, so the choice of attacker only sees players who still hold cards.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mustStop) {
                        checkWinnerPlayers();
                        // The first con of a game picks its attacker by lowest trump or by the
                        // previous loser. Later cons pass the attack on from the defender.
                        if (conCount == 0)
                            defineFirstAttackPlayers();
                        else if (!currentPlayers.isEmpty())
                            defineAttackPlayer();
                        tryStartNewCon();
                    }
                }
            });
        }
    }
    private void tryStartNewCon(){
        // Opens a con only when checkWin reports that the game goes on.
        if(!checkWin())
            startNewCon();
    }
    private void defineAttackPlayer() {
        // If the defender beat the attack, they attack next. For example, with A attacking B among
        // A, B, C: if B beats the attack, B attacks C; if B took, the attack skips to C and A
        // defends.
        Player player_to_move = defencePlayer;
        // Walks the seats, so a defender who has left the table passes the turn to the seat after
        // theirs. The caller runs this only while a player is seated, and seated players hold cards.
        while(player_to_move.getCardsCount() == 0){
            player_to_move = playersList.get((playersList.indexOf(player_to_move) + 1) % playersList.size());
        }
        attackPlayer = player_to_move;
        if(defencePlayer.isTake() && attackPlayer.equals(defencePlayer))
            attackPlayer = getNextPlayer(attackPlayer);
        // The take flag is cleared only after it has been read to decide who attacks.
        defencePlayer.clearTake();
        throwPlayer = attackPlayer;
        // The defender is always the seat after the attacker in currentPlayers, with their defence
        // count reset for the new con.
        defencePlayer = getNextPlayer(attackPlayer);
        defencePlayer.resetDefenceCardCount();
    }

    public void startNewGame() {

        // Clears the table, the hands and the roles and reseats everyone, but does not deal or
        // start a con. conCount returns to 0 so the next refill picks the first attacker afresh.
        stock.clearStock();
        for (Player player : playersList)
            player.clearCards();
        pack.newPack();
        defencePlayer = null;
        activePlayer = null;
        attackPlayer = null;
        throwPlayer = null;
        gameOver = false;
        currentPlayers.clear();
        currentPlayers.addAll(playersList);
        interfaceController.initializePlayerPositions(getFirstLocalPlayer(), false);
        conCount = 0;
        gamefield.resetGamefield();
    }

    private void startNewCon(){
        Log.d("Playerr", "Start new con");
        canBeForward = true;
        interfaceController.update(null, NEW_CON_STARTED);
        conAttack();
    }

    private void defineFirstAttackPlayers(){
        // After a decided game the attacker is the seat before the last loser, so the loser
        // defends first. If the loser is no longer in currentPlayers, getPrevPlayer falls back to
        // the first local player.
        if(winner != null){
            this.attackPlayer = getPrevPlayer(loser);
            winner = null;
            loser = null;
        }else {

            attackPlayer = null;
            boolean first_time = true;
            // The lowest trump by weight wins the first attack, with ties going to the earlier
            // player in currentPlayers. If nobody holds a trump, every player draws one more card
            // and the search repeats.
            do{
                attackPlayer = null;
                Card min_card = null;
                for(Player player : currentPlayers){
                    if(!first_time){
                        player.takeMoreCards(1);
                    }
                    Card trump = player.getLowestTrump();
                    if(trump != null){
                        if(min_card == null || (min_card.getWeight() > trump.getWeight())){
                            min_card = trump;
                            attackPlayer = player;
                        }
                    }
                }
                first_time = false;
            }while(attackPlayer == null);
        }
        throwPlayer = attackPlayer;
        defencePlayer  = getNextPlayer(attackPlayer);
        defencePlayer.resetDefenceCardCount();
    }

    Player getNextPlayer(Player player) {
        // Wraps from the last seat to the first. A player missing from the list gives index -1, so
        // the first current player is returned.
        int cur_position = currentPlayers.indexOf(player);
        if(cur_position == currentPlayers.size()-1)
            return currentPlayers.get(0);
        else
            return currentPlayers.get(cur_position+1);
    }

    private Player getPrevPlayer(Player player){
        // Wraps from the first seat to the last; a player missing from the list yields the first
        // local player.
        int cur_position = currentPlayers.indexOf(player);
        if(cur_position == -1)
            return getFirstLocalPlayer();
        else if(cur_position == 0)
            return currentPlayers.get(currentPlayers.size()-1);
        return currentPlayers.get(cur_position-1);
    }

    private boolean checkFinishCon(){
        // A con ends at 5 thrown cards while the stock is empty and at 6 once it holds cards. A
        // taking defender also ends it as soon as the attack cards reach their defence count.
        // Callers must stop the con when this returns true, because finishCon has already run.
        boolean finish_con = false;
        finish_con |= (gamefield.getThrownCount() == 5 && Stock.getInstance().isEmpty());
        finish_con |= (gamefield.getThrownCount() == 6 && !Stock.getInstance().isEmpty());
        Log.d("Dealer", "Attack cards = "+gamefield.getAttackCardsCount() + " defenceCards = "+defencePlayer.getDefenceCardCount());
        if(defencePlayer.isTake())
            finish_con |= gamefield.getAttackCardsCount() >= defencePlayer.getDefenceCardCount();
        if(finish_con)
            finishCon();
        return finish_con;
    }

    private Player getFirstLocalPlayer(){
        // Searches playersList rather than currentPlayers, so the result is the same even after
        // that player has left the game. It is null when the game has no local player.
        for(Player player : playersList){
            if(player instanceof PlayerLocal)
                return player;
        }
        return null;
    }

    private Player getFirstBotPlayer(){
        for(Player player : playersList){
            if(player instanceof PlayerBot)
                return player;
        }
        return null;
    }


    private boolean checkForLocalsThronw(){
        // True when no local player remains in the game and the game has bots. The try-again
        // dialog is shown and the first seated bot is recorded as loser.
        boolean res = false;
        boolean is_local_exist = false;
        for (Player player : currentPlayers) {
            if (player instanceof PlayerLocal)
                is_local_exist = true;
        }
        if(!is_local_exist && botCount != 0) {
            // A single player sees "you win" unless a bot went out first; that case is only
            // reported as not losing.
            if (isSinglePlayer()) {
                if(winner != null && !winner.equals(getFirstLocalPlayer())) {
                    interfaceController.showTryAgainDialog(STATE_WIN,
                            mActivity.getString(R.string.you_not_lose) + " " +
                            mActivity.getString(R.string.try_again));
                }
                else {
                    winner = getFirstLocalPlayer();
                    interfaceController.showTryAgainDialog(STATE_WIN,
                            mActivity.getString(R.string.you_win)+" "+
                                    mActivity.getString(R.string.try_again));
                }
            }

            else{

                if(winner instanceof PlayerLocal) {
                    interfaceController.showTryAgainDialog(STATE_WIN,
                            mActivity.getString(R.string.winner)+": "+winner.getName() + " " + mActivity.getString(R.string.try_again));
                }
                else {
                    interfaceController.showTryAgainDialog(STATE_WIN,
                            mActivity.getString(R.string.you_not_lose)+" "+
                                    mActivity.getString(R.string.try_again));
                }

            }
            loser = getFirstBotPlayer();
            res = true;
        }
        return res;
    }

    private boolean checkWin()
    {
        // Returns true when the game has ended, either by the check above or by the endgame below.
        // In that case the caller must not continue the con.
        boolean res = true;
        if(!checkForLocalsThronw()) {
            // The endgame is judged only once the pack is empty and at most two players remain.
            // The thrower and defender are taken as those two.
            if (pack.isEmpty() && currentPlayers.size() <= 2) {
                // The game goes on while two players remain and both still hold cards.
                if (currentPlayers.size() == 2 && throwPlayer.getCardsCount() != 0 && defencePlayer.getCardsCount() != 0){
                    res = false;
                }
                else {

                    // Both hands empty means a draw and clears winner and loser. Otherwise whoever
                    // still holds cards loses.
                    if(throwPlayer.getCardsCount() == 0 && defencePlayer.getCardsCount() == 0){
                        interfaceController.showWinDialog(STATE_DRAW);
                        winner = null;
                        loser = null;
                    }
                    else{
                        if (throwPlayer.getCardsCount() == 0)
                            loser = defencePlayer;
                        else
                            loser = throwPlayer;
                        // A single player who loses gets the lose dialogue; otherwise it names
                        // the winner and the loser.
                        if(isSinglePlayer() && loser instanceof PlayerLocal)
                            interfaceController.showWinDialog(STATE_LOSE);
                        else interfaceController.showWinDialog(STATE_WIN);
                    }

                    // Clears the table after any end of game decided here.
                    gamefield.moveToStock();
                }
            } else {
                res = false;
            }
        }
        return res;
    }

    private void conThrow()
    {

        // The thrower acts only when the con is still open.
        if(!checkFinishCon())
        {
            this.activePlayer = this.throwPlayer;
            interfaceController.disableForward();

            // A thrower with no playable card is put in throw mode and calls beaten() instead of
            // throwing.
            if(!activePlayer.canThrow()) {
                activePlayer.setThrowMode();
                activePlayer.beaten();
            }

            else if(activePlayer instanceof PlayerBot)
                throwPlayer.doThrow();
            else
                interfaceController.moveLocalPlayer(throwPlayer, null, Player.MODE_THROW, isMultiplayer());
        }
    }

    private void conAttack()
    {
        interfaceController.disableForward();
        activePlayer = attackPlayer;
        if(activePlayer instanceof PlayerBot) {
            attackPlayer.doAtack();
            interfaceController.update(attackPlayer, MESSAGE_BOT_MOVE);
        } else{
            interfaceController.moveLocalPlayer(attackPlayer, null, Player.MODE_ATTACK, isMultiplayer());
        }
    }

    private void checkForwardCheckboxState(Card card){
        // Matters only under RULES_FORWARD. Once the defender cannot forward a card, canBeForward
        // stays false until the next con.
        if (getRules() == RULES_FORWARD) {
            if(activePlayer.canForward(card))
                interfaceController.enableForward();
            else
            {
                interfaceController.disableForward();
                canBeForward = false;
            }
        }
    }

    private void conDefence(Card card)
    {
        activePlayer.doWait();

        this.activePlayer = this.defencePlayer;

        checkForwardCheckboxState(card);

        // A defender unable to beat the card takes it and is marked as taking. A bot defends at
        // once, while a local player is prompted.
        if(!defencePlayer.canDefend(card)){
            defencePlayer.doDefenceTake(card);
            defencePlayer.take();
        }
        else{
            if(activePlayer instanceof PlayerBot){
                defencePlayer.doDefence(card);
                interfaceController.update(activePlayer, MESSAGE_BOT_MOVE);
            }
            else
                interfaceController.moveLocalPlayer(activePlayer, card, Player.MODE_DEFENCE, isMultiplayer());
        }
    }

    private void finishCon(){

        Log.d("Playerr", "finishCon");
        conCount++;
        clearThrowLocks();

        if(defencePlayer.isTake()) {
            activePlayer = defencePlayer;
            defencePlayer.doTakeCards();
        }

        else
            gamefield.moveToStock();

        for (Player player : currentPlayers)
        {
            player.doWait();
            player.resetCon();
        }
    }

    private void startRefillCards(){
        Log.i("Playerr", "startRefillCards");
        // Refilling runs on a daemon thread because it blocks on each player's refill.
        RefillThread refillThread = new RefillThread();
        refillThread.setDaemon(true);
        refillThread.start();
    }

    private void checkWinnerPlayers(){
        // Empty hands are collected first and removed afterwards, so the list is not changed while
        // it is being iterated. Bots' con state is reset on the way.
        List<Player> need_delete = new ArrayList<Player>();
        for (Player player : currentPlayers){
            if(player instanceof PlayerBot)
                player.resetCon();

            if(player.getCardsCount() == 0)
                need_delete.add(player);
        }
        currentPlayers.removeAll(need_delete);

    }

    private void clearThrowLocks(){
        // Lets every current player throw again in the next search for a thrower.
        for (Player player : currentPlayers){
            player.setThrowLocked(false);
        }
    }

    @Override
    public void update(IObservable object, int message) {
        switch (message) {
            case MESSAGE_GF_CLEARED:
                // The refill follows a cleared field only when the game continues.
                if (!checkWin())
                    startRefillCards();
                break;
            case MESSAGE_BEATEN:
                if (object != null) {
                    Player player = (Player) object;
                    if (winner == null && player.getCardsCount() == 0)
                        winner = player;
                }
                if (!checkFinishCon()) {
                    // Looks for the next thrower from the current one at most size+1 times. The
                    // defender, empty hands, already locked players and players who cannot throw
                    // are skipped. Each visited player is locked, so everyone passes at most once
                    // until clearThrowLocks.
                    Player player_to_move = throwPlayer;
                    player_to_move.doWait();
                    int i = currentPlayers.size()+1;
                    while(i > 0){
                        i--;
                        player_to_move = getNextPlayer(player_to_move);

                        if(player_to_move.equals(defencePlayer) && defencePlayer.isTake())
                            player_to_move.doWait();

                        boolean exit = !player_to_move.equals(defencePlayer);
                        exit &= player_to_move.getCardsCount() > 0;
                        exit &= !player_to_move.isThrowLocked();
                        exit &= player_to_move.canThrow();
                        player_to_move.setThrowLocked(true);
                        if(exit)
                            break;
                    }
                    // The counter ran out, so no one can add a card and the con ends.
                    if(i == 0){
                        Log.wtf("Playerr", "All players thrown, finishing con");
                        finishCon();
                    }
                    else{

                        throwPlayer = player_to_move;
                        Log.wtf("Playerr","Player "+throwPlayer.getName()+ " found for throwing");
                        if(!checkFinishCon())
                            conThrow();
                    }

                }
                break;
            case MESSAGE_TAKE:
                // After a take, throwing continues so the others can still add cards for the
                // defender to pick up.
                defencePlayer.doWait();
                if (!checkWin())
                    conThrow();
                break;
            case MESSAGE_ATTACK_COMPLETE:
                if (object != null) {
                    Player player = (Player) object;
                    if (winner == null && player.getCardsCount() == 0)
                        winner = player;
                }
                // The defender answers the first unbeaten card on the field.
                if (!checkFinishCon())
                    conDefence(gamefield.getNonBeatenCard());
                clearThrowLocks();
                break;
            case MESSAGE_THROW_COMPLETE:
                if (object != null) {
                    Player player = (Player) object;
                    if (winner == null && player.getCardsCount() == 0)
                        winner = player;
                }
                // While the defender is taking, added cards go unanswered and throwing carries on.
                // Otherwise the defender must answer the new card.
                if (defencePlayer.isTake()) {
                    Log.i("Playerr", "MESSAGE_THROW_COMPLETE - conThrow");
                    if (!checkFinishCon())
                        conThrow();
                } else {
                    Log.i("Playerr", "MESSAGE_THROW_COMPLETE - conDefence");
                    conDefence(gamefield.getNonBeatenCard());
                }
                clearThrowLocks();
                break;
            case MESSAGE_DEFENCE_COMPLETE: {
                Player player = (Player) object;
                if (player != null && winner == null && player.getCardsCount() == 0)
                    winner = player;

                assert player != null;
                player.doWait();
                // Forwarding is closed for the rest of the con once any card has been defended.
                canBeForward = false;
                if (!checkWin()) {
                    // A defender who has just emptied their hand ends the con. When the field
                    // reports no attack cards, throwers get a turn; otherwise the defender faces
                    // the next unbeaten card.
                    if (defencePlayer.getCardsCount() == 0)
                        finishCon();
                    else if (gamefield.getAttackCardsCount() == 0)
                        conThrow();
                    else
                        conDefence(gamefield.getNonBeatenCard());
                    clearThrowLocks();
                }
                break;
            }
        }
    }
}
