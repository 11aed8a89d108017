package com.telleza.durak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telleza.durak.database.LevelsProvider;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.Dealer;
import com.telleza.durak.models.Player;
import com.telleza.durak.views.ViewCard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: launched as Android launches it, then taps from screen to screen.
 */
public class App {

    /** The launcher activity's controller, for pausing and resuming the screen. */
    public static ActivityController<StartActivity> startController;

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes every screen opened, so no game goes on behind the next test. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        opened.clear();
    }

    /**
     * A new process: the statics that survive a screen start from their first values, the
     * manifest's content provider is created, then the launcher activity runs its loading task.
     */
    public static StartActivity launch() {
        ReflectionHelpers.setStaticField(StartActivity.class, "mode", 0);
        ReflectionHelpers.setStaticField(CustomActivity.class, "localCount", 1);
        ReflectionHelpers.setStaticField(CustomActivity.class, "botCount", 1);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Robolectric.setupContentProvider(LevelsProvider.class, "com.example.durak.database");
        startController = Robolectric.buildActivity(StartActivity.class).setup();
        opened.add(startController);
        StartActivity start = startController.get();
        View overlay = start.findViewById(R.id.llLauncher);
        for (int i = 0; i < 2000 && overlay.getVisibility() == View.VISIBLE; i++)
            idle(10);
        return start;
    }

    /** Lets the app's clock and its background threads run for about ms milliseconds. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Menu, new game, then the given image of the single-player panel: the screen it opens. */
    public static <T extends Activity> T fromSinglePanel(StartActivity start, int imageId) {
        start.findViewById(R.id.ivMenuNewGame).performClick();
        start.findViewById(imageId).performClick();
        return next(start);
    }

    /** Menu, new game, custom game: picks the given radio children and taps forward. */
    public static GameActivity customGame(StartActivity start, int players, int bots, int rules) {
        CustomActivity custom = fromSinglePanel(start, R.id.ivMenuCustomMode);
        tapChild(custom, R.id.rgRules, rules);
        tapChild(custom, R.id.rgBots, bots);
        tapChild(custom, R.id.rgMen, players - 1);
        custom.findViewById(R.id.ivCustomFwd).performClick();
        GameActivity game = next(custom);
        idle(200);
        return game;
    }

    /** Waits until a local player may tap a card. */
    public static void waitForLocalMove() {
        for (int i = 0; i < 200; i++) {
            App.idle(150);
            Player active = Dealer.getInstance().getActivePlayer();
            if (active != null && !active.isBot())
                for (Card card : active.getCards())
                    if (card.isClickable())
                        return;
        }
        throw new AssertionError("no local move");
    }

    public static void tapChild(Activity activity, int groupId, int index) {
        ((ViewGroup) activity.findViewById(groupId)).getChildAt(index).performClick();
    }

    public static MyDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (MyDialog) dialog : null;
    }

    public static boolean oneButton(MyDialog dialog) {
        return dialog.findViewById(R.id.llDlgButton).getVisibility() == View.VISIBLE;
    }

    /**
     * Plays for the local players until a dialog with two buttons (the end of a game) shows;
     * "open cards" dialogs are opened on the way.
     */
    public static MyDialog playToEnd(GameActivity game) {
        for (int i = 0; i < 4000; i++) {
            idle(150);
            MyDialog dialog = shownDialog();
            if (dialog != null) {
                if (!oneButton(dialog)) {
                    idle(3000);
                    return dialog;
                }
                dialog.findViewById(R.id.btnDlgOk).performClick();
                continue;
            }
            localMove(game);
        }
        fail("the game did not end");
        return null;
    }

    /**
     * One move of the local player on move: taps its cards from the lowest (non-trumps first)
     * until one is played, else the take or the beaten image. Returns false when no local player
     * is to move.
     */
    public static boolean localMove(GameActivity game) {
        Dealer dealer = Dealer.getInstance();
        Player player = dealer == null ? null : dealer.getActivePlayer();
        if (player == null || player.isBot())
            return false;
        List<ViewCard> hand = new ArrayList<>();
        collect(game.findViewById(R.id.rlPlayer1), hand);
        int trump = dealer.getPack().getTrump();
        hand.sort((a, b) -> rank(a.getCard(), trump) - rank(b.getCard(), trump));
        boolean clickable = false;
        for (ViewCard vc : hand)
            clickable |= vc.getCard().isClickable();
        if (!clickable)
            return false;
        View take = game.findViewById(R.id.ivTake);
        View beaten = game.findViewById(R.id.ivBeaten);
        boolean throwing = beaten.getVisibility() == View.VISIBLE;
        for (ViewCard vc : hand) {
            Card c = vc.getCard();
            if (c.isShirt() || !c.isClickable() || !player.canSelectCard(c) || (throwing && c.getSuit() == trump))
                continue;
            vc.performClick();
            if (!player.getCards().contains(c))
                return true;
        }
        if (take.getVisibility() == View.VISIBLE)
            take.performClick();
        else if (throwing)
            beaten.performClick();
        else
            return false;
        return true;
    }

    private static int rank(Card c, int trump) {
        return c.getWeight() + (c.getSuit() == trump ? 100 : 0);
    }

    public static void collect(View view, List<ViewCard> out) {
        if (view instanceof ViewCard)
            out.add((ViewCard) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
