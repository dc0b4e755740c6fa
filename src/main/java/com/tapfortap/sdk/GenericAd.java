/*
 * Runs an ad waterfall over the SDK classes in availableAdSDKs. load creates the next class by
 * reflection and gives it this manager, params and context, and the provider reports back through
 * the wrapper* methods. A failure moves on to the next class through load, a success resets the
 * cursor to the start, and once the last class fails the listener hears a single failure carrying
 * the last error. show, showAndLoadNext and getReadyToShow act on the provider made most recently.
 */
package com.tapfortap.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interstitial that waterfalls through the ad SDKs in availableAdSDKs, in order:
 * the first one that receives an ad is the one shown.
 */
public class GenericAd implements Interstitial.InterstitialAdManager {
    private static final String TAG = GenericAd.class.getName();

    protected Interstitial.ProviderListener listener;
    protected ArrayList<Class> availableAdSDKs = new ArrayList<Class>();

    private Context adContext;
    private HashMap<String, Object> params;
    private AdProviderListener provider;
    /**
     * Index of the next class to try. It advances before the provider is made, so a failing
     * provider moves the waterfall on.
     */
    private int nextSDK = 0;
    private Throwable lastError;

    public GenericAd(Context adContext, Interstitial.ProviderListener listener) {
        this.adContext = adContext;
        this.listener = listener;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    /**
     * Loads from the next SDK of the waterfall; when none is left, the listener hears the failure.
     */
    public void load() {
        // With two SDKs that both fail: load tries index 0 and nextSDK becomes 1; the failure
        // calls load, which tries index 1 and sets nextSDK to 2; the next failure finds 2 >= 2.
        // The cursor is then reset and the provider cleared, so getReadyToShow turns false.
        if (nextSDK >= availableAdSDKs.size()) {
            nextSDK = 0;
            provider = null;
            listener.providerDidFailToReceiveAdWithReason("No ad network has an ad.", lastError);
            return;
        }
        Class sdk = availableAdSDKs.get(nextSDK++);
        TapForTapLog.d(TAG, "Loading ad from " + sdk.getSimpleName());
        try {
            // newInstance needs an accessible no-argument constructor. A class without one counts
            // as that SDK failing, and the waterfall moves on.
            provider = (AdProviderListener) sdk.newInstance();
        } catch (Exception e) {
            wrapperDidFailToReceiveAdWithReason("Could not make " + sdk.getName(), e);
            return;
        }
        provider.setInterstitialAdManager(this);
        provider.setParams(params);
        provider.load(adContext);
    }

    public void wrapperDidReceiveAd() {
        // The cursor is reset so the next load starts again from the first, preferred SDK.
        nextSDK = 0;
        listener.providerDidReceiveAd();
    }

    public void wrapperDidFailToReceiveAdWithReason(String reason, Throwable e) {
        TapForTapLog.d(TAG, "Ad SDK failed: " + reason + ", trying the next one");
        lastError = e;
        load();
    }

    public void wrapperAdDidShow() {
        listener.providerAdDidShow();
    }

    public void wrapperAdWasTapped() {
        listener.providerAdWasTapped();
    }

    public void wrapperAdWasDismissed() {
        listener.providerAdWasDismissed();
    }

    public void wrapperAdWasRewarded() {
        listener.providerAdWasRewarded();
    }

    public void show() {
        if (provider != null) {
            provider.show();
        }
    }

    public void showAndLoadNext() {
        if (provider != null) {
            provider.showAndLoadNext();
        }
    }

    public boolean getReadyToShow() {
        return provider != null && provider.isReadyToShow();
    }
}
