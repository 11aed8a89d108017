/*
 * Launches the start screen through App and checks what loading leaves behind: the overlay gone,
 * both main panels shown, card bitmaps built, and the ad loaded only once per day. App.closeAll
 * runs after each test so no screen carries over.
 */
package com.telleza.durak;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.telleza.durak.models.Card;
import com.telleza.durak.models.CardDrawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @After
    public void closeScreens() {
        App.closeAll();
    }

    @Test
    public void loadingDrawsTheCardsBehindTheOverlayThenShowsTheMainPanel() {
        StartActivity start = App.launch();

        assertEquals(View.GONE, start.findViewById(R.id.llLauncher).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.llMain1).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.llMain2).getVisibility());
        // Progress above zero shows that loading advanced the bar.
        assertTrue(((SeekBar) start.findViewById(R.id.progressBar)).getProgress() > 0);
        // The ace of spades (weight 14) must come out at exactly the card size the models declare.
        Bitmap face = CardDrawer.getIntstance().getCardBitmap(14, Card.SUIT_SPADES, false);
        assertEquals(Card.CARD_WIDTH, face.getWidth());
        assertEquals(Card.CARD_HEIGHT, face.getHeight());
        assertNotNull(CardDrawer.getIntstance().getCardBitmap(6, Card.SUIT_HEARTS, true));
    }

    @Test
    public void theAdIsLoadedOnTheFirstLaunchOfADayOnly() {
        App.launch();
        // The ad class logs one line under this tag per load() call, so one line means exactly one
        // load.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(Calendar.getInstance().get(Calendar.DATE), new AdManager(App.startController.get()).getDay());

        // A second launch on the same day must not load again, so the count stays at one.
        App.launch();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
