package com.tapfortap.sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * An ad network that GenericAd can waterfall through. It reports back to its
 * {@link Interstitial.InterstitialAdManager} through the wrapper* calls.
 */
public interface AdProviderListener {

    Interstitial.InterstitialAdManager getInterstitialAdManager();

    void setInterstitialAdManager(Interstitial.InterstitialAdManager manager);

    HashMap<String, Object> getParams();

    void setParams(HashMap<String, Object> params);

    /**
     * Starts loading an ad; the result comes back as wrapperDidReceiveAd or wrapperDidFailToReceiveAdWithReason.
     */
    void load(Context context);

    void show();

    void showAndLoadNext();

    boolean isReadyToShow();
}
