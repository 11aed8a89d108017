/*
 * Stand-in for the myTarget ad SDK's InterstitialAd, which no reachable registry serves. It has no
 * ad to give: load() tells the listener onNoAd, and show() does nothing.
 */
package com.my.target.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd interstitialAd);

        void onNoAd(String reason, InterstitialAd interstitialAd);

        void onVideoCompleted(InterstitialAd interstitialAd);

        void onDisplay(InterstitialAd interstitialAd);

        void onDismiss(InterstitialAd interstitialAd);

        void onClick(InterstitialAd interstitialAd);
    }

    private final int slotId;
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("InterstitialAd", "load, slot " + slotId);
        if (listener != null) {
            listener.onNoAd("no ad service for slot " + slotId, this);
        }
    }

    public void show() {
    }
}
