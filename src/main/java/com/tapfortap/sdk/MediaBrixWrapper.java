package com.tapfortap.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Wrapper for MediaBrix
 */
public class MediaBrixWrapper implements AdProviderListener {

	private HashMap<String, Object> params;
	/**
	 * Static, so every MediaBrixWrapper shares one manager. MediaBrixActivity reads it through
	 * getStaticInterstitialAdManager.
	 */
	private static Interstitial.InterstitialAdManager interstitialAdManager;
	private static MediaBrixActivity mediaBrixActivity;

	/**
	 * Returns the interstitial ad manager associated with this wrapper.
	 */
	public Interstitial.InterstitialAdManager getInterstitialAdManager() {
		return interstitialAdManager;
	}
	
	/**
	 * Sets the interstitial ad manager for the wrapper
	 */
	public void setInterstitialAdManager(Interstitial.InterstitialAdManager manager) {
		interstitialAdManager = manager;
	}

	public static Interstitial.InterstitialAdManager getStaticInterstitialAdManager() {
		return interstitialAdManager;
	}

	public static MediaBrixActivity getMediaBrixActivity() {
        return mediaBrixActivity;
    }

    public static void setMediaBrixActivity(MediaBrixActivity mediaBrixActivity) {
        MediaBrixWrapper.mediaBrixActivity = mediaBrixActivity;
    }

	public HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * Sets additional parameters, such as token.
	 */
	public void setParams(HashMap<String, Object> params) {
		this.params = params;

	}
	
	/**
	 * Begins loading an interstitial for display. Use this method to populate in the background so ads can be shown more quickly.
	 * To show immediately upon a loading complete, use {@link Interstitial#showAndLoadNext()}.
	 * To check if an ad is ready to display, use {@link Interstitial#isReadyToShow()}
	 */
	public void load(Context context) {

        // Every call starts MediaBrixActivity. The actual load happens there, after the MediaBrix
        // API reports it has started.
        Intent intent = new Intent(context, MediaBrixActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MediaBrixActivity.onCreate reads this extra and needs an "adContext" entry in it.
        intent.putExtra("params", params);
        context.startActivity(intent);

	}
	/**
	 * Shows a pre-fetched ad automatically. To manually pre-fetch ads, call {@link Interstitial#load()}
	 */
	public void show() {
		// Does nothing until a MediaBrixActivity has registered itself.
		if(mediaBrixActivity != null) {
			mediaBrixActivity.show();
		}
	}
	/**
	 * Shows the current fetched ad and loads a new one. Frequently used for rollover interstitials.
	 */
	public void showAndLoadNext() {
		if(mediaBrixActivity != null) {
			mediaBrixActivity.showAndLoadNext();
		}
	}
	/**
     * Indicates if the ad is ready to be shown.
	 */
	public boolean isReadyToShow() {
	    return mediaBrixActivity != null && mediaBrixActivity.isReadyToShow();
	}
}
