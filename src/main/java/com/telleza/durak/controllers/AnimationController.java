/*
 * Moves card views across the screen in response to game messages delivered through update, and
 * switches basket highlighting on the game field. A flying card is a temporary copy placed in the
 * rlAnimation overlay at the real card's window position. The real card view is detached from its
 * parent, and the copy is then translated toward a target view obtained from the interface
 * controller. setInterfaceController must run before any message that animates or highlights,
 * since every such case goes through it. The most recently constructed instance is exposed
 * statically.
 */
package com.telleza.durak.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.telleza.durak.R;
import com.telleza.durak.interfaces.IObservable;
import com.telleza.durak.interfaces.IObserver;
import com.telleza.durak.models.Card;
import com.telleza.durak.models.Dealer;
import com.telleza.durak.views.ViewCard;

public class AnimationController implements IObserver {
    /**
     * Animation lengths in milliseconds, as setDuration expects.
     */
    public static final int DURATION_CARD_GIVE = 370;
    public static final int DURATION_CARD_TAKE = 370;
    private Activity mActivity;
    /**
     * Overwritten by each constructor call, so getInstance returns the latest instance, or null
     * before the first one.
     */
    @SuppressLint("StaticFieldLeak")
    private static AnimationController self;
    private Dealer dealer;
    private RelativeLayout rlAnimation;
    private Handler handler;
    private InterfaceController interfaceController;

    public AnimationController(Activity activity) {
        mActivity = activity;
        self = this;
        rlAnimation = mActivity.findViewById(R.id.rlAnimation);
        // A no-argument Handler binds to the constructing thread's Looper, so the delayed removal
        // in animateCardToView runs on that thread.
        handler = new Handler();
    }

    public void setInterfaceController(InterfaceController interfaceController) {
        this.interfaceController = interfaceController;
    }

    /**
     * toCenter shifts the end point right by half the target's width, while vertically the card is
     * always centred on the target. Example: real card at window (100, 800) and target at (300,
     * 200) with width 200 and height 300, with toCenter true. Then X = 200 + 100 = 300 and Y =
     * -600 + 150 - CARD_HEIGHT / 2.
     */
    private void animateCardToView(final Card card, View to, boolean toCenter) {
        final ViewCard realCard = interfaceController.getViewCard(card);
        final ViewCard vCard = new ViewCard(mActivity);
        vCard.initialize(card, ViewCard.STATE_PORT_PACK);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vCard.getLayoutParams();
        int[] in = new int[2];
        realCard.getLocationInWindow(in);
        params.setMargins(in[0], in[1], 0, 0);
        rlAnimation.addView(vCard);
        vCard.setLayoutParams(params);
        ViewCard.removeParent(realCard);
        int[] out = new int[2];
        to.getLocationInWindow(out);
        float X = out[0] - in[0];
        if (toCenter) {
            // Integer division: an odd width of 201 adds 100.
            X += (to.getWidth() / 2);
        }
        float Y = out[1] - in[1] + (to.getHeight() / 2 - Card.CARD_HEIGHT / 2);
        TranslateAnimation animTranslate = new TranslateAnimation(0, X, 0, Y);
        animTranslate.setDuration(DURATION_CARD_TAKE);
        animTranslate.setInterpolator(new AccelerateInterpolator(0.7f));
        animTranslate.setFillBefore(false);
        animTranslate.setFillEnabled(false);
        animTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                vCard.setVisibility(View.GONE);
                // Removal happens 100 ms later on the handler's thread, outside this animation
                // callback; the view is already GONE, so the delay is not visible.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlAnimation.removeView(vCard);
                        vCard.destroyDrawingCache();

                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vCard.startAnimation(animTranslate);
    }

    @Override
    public void update(IObservable object, int message) {
        // The pack-to-player, table-to-player and trump-forwarding messages read the dealer's
        // active player, so setDealer must have run before they arrive.
        switch (message) {
            // Each animated case picks only the destination; animateCardToView looks up the card's
            // current view as the start point.
            case MESSAGE_ANIM_GF2STOCK:
                animateCardToView((Card) object, interfaceController.getViewStock(), false);
                break;
            case MESSAGE_ANIM_CARD_PACK2PLAYER:
                animateCardToView((Card) object, interfaceController.getViewPlayer(dealer.getActivePlayer()), true);
                break;
            // This message passes a ViewCard, not a Card; the cast differs from the other cases.
            case MESSAGE_ANIM_CARD_TO_ANIM:
                ViewCard vCard = (ViewCard) object;
                ViewCard.removeParent(vCard);
                rlAnimation.addView(vCard);
                break;
            case MESSAGE_ANIM_PLAYER_DEFENCE:
                interfaceController.getViewGamefield().unHighlightBaskets();
                interfaceController.getViewGamefield().highlightBeatBasket();
                break;
            // Marks the active player's view as passing the trump and refreshes the card's shirt
            // with false, the opposite of the face-down refresh in the finish case.
            case MESSAGE_ANIM_TRUMP_FORWARDING:
                ViewCard realCard = interfaceController.getViewCard((Card) object);
                interfaceController.getViewPlayer(dealer.getActivePlayer()).setPassingTrump();
                realCard.forceRefreshShirt(false);
                break;
            case MESSAGE_ANIM_TRUMP_FORWARDING_FINISH: {
                ViewCard botCard = interfaceController.getViewCard((Card) object);
                // bot cards are shown face down again
                if (dealer.getActivePlayer().isBot()) {
                    botCard.forceRefreshShirt(true);
                }
                break;
            }
            case MESSAGE_ANIM_GF2PLAYER:
                animateCardToView((Card) object, interfaceController.getViewPlayer(dealer.getActivePlayer()), true);
                break;
            // All four completion messages get the same reaction: every basket highlight is
            // cleared.
            case MESSAGE_ATTACK_COMPLETE:
                unHighlightAllViews();
                break;
            case MESSAGE_THROW_COMPLETE:
                unHighlightAllViews();
                break;
            case MESSAGE_DEFENCE_COMPLETE:
                unHighlightAllViews();
                break;
            case MESSAGE_TAKE:
                unHighlightAllViews();
                break;
            case MESSAGE_ANIM_CARD_FROM_PLAYER2GF:
                Card card = (Card) object;
                // target basket depends on how the card was played
                switch (card.getMoveType()) {
                    // A move type outside these three cases leaves the switch without any
                    // animation.
                    case Card.MOVE_ATTACK:
                    case Card.MOVE_THROW:
                        animateCardToView((Card) object, interfaceController.getViewGamefield().getEmptyBasket(), true);
                        break;
                    case Card.MOVE_DEFENCE:
                        animateCardToView((Card) object, interfaceController.getViewGamefield().getBeatBasket(), true);
                        break;
                }

                break;
        }
    }


    private void unHighlightAllViews(){
        interfaceController.getViewGamefield().unHighlightBaskets();

    }

    public static AnimationController getInstance() {
        return self;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }
}
