package com.tapfortap.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import me.kiip.sdk.Kiip;

/**
 * Wrapper for Kiip
 */
public class KiipWrapper implements AdProviderListener {
	private final static String TAG = KiipWrapper.class.getName();
    /**
     * Set only when both meta-data values are present. Until then, load() reports failure through
     * the manager.
     */
    private static boolean isInitialized = false;

	private static final String KIIP_APP_KEY_META_DATA = "kiipAppKey";
	private static final String KIIP_APP_SECRET_META_DATA = "kiipAppSecret";

	private HashMap<String, Object> params;
	/**
	 * Static, so every KiipWrapper shares one manager and the last setInterstitialAdManager call
	 * wins. KiipActivity reads it through getStaticInterstitialAdManager.
	 */
	private static Interstitial.InterstitialAdManager interstitialAdManager;
	private static KiipActivity kiipActivity;

	/**
	 * Initialize the Kiip SDK. Must be called before trying to serve ads.
	 */
	public static void initialize(Context context) {
		// Kiip is initialised with the Application, not with the context that was passed in.
		Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            Application app = (Application) appContext;
    		Bundle metaData = null;

    		try {
    			metaData = TapForTap.getMetaData(app);
    		} catch (PackageManager.NameNotFoundException e) {

    			e.printStackTrace();
    			// If the package meta-data cannot be read, Kiip stays uninitialised.
    			return;
    		}

    		String kiipAppKey = metaData.getString(KIIP_APP_KEY_META_DATA);
    		String kiipAppSecret = metaData.getString(KIIP_APP_SECRET_META_DATA);

    		// If either value is missing, Kiip stays uninitialised and nothing is reported here.
    		if(kiipAppKey != null && kiipAppSecret != null) {
    			Kiip kiip = Kiip.init(app, kiipAppKey, kiipAppSecret);
    			Kiip.setInstance(kiip);
    			isInitialized = true;
    		}
        } else {
            Log.w(TAG, "Failed to initialize Kiip Wrapper, can't get application from context");
        }
	}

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

	public static KiipActivity getKiipActivity() {
        return kiipActivity;
    }

    public static void setKiipActivity(KiipActivity kiipActivity) {
        KiipWrapper.kiipActivity = kiipActivity;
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
		if(!isInitialized) {
			// The failure is reported synchronously, so a manager must already be set.
			interstitialAdManager.wrapperDidFailToReceiveAdWithReason("Kiip is not initialized.", new Exception());
		} else {
		    Intent intent = new Intent(context, KiipActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", params);
            context.startActivity(intent);
		}
	}
	/**
	 * Shows a pre-fetched ad automatically. To manually pre-fetch ads, call {@link Interstitial#load()}
	 */
	public void show() {
		// Does nothing until a KiipActivity has been created and has registered itself.
		if(kiipActivity != null) {
			kiipActivity.show();
		}
	}
	/**
	 * Shows the current fetched ad and loads a new one. Frequently used for rollover interstitials.
	 */
	public void showAndLoadNext() {
		if(kiipActivity != null) {
            kiipActivity.showAndLoadNext();
        }
	}
	/**
     * Indicates if the ad is ready to be shown.
	 */
	public boolean isReadyToShow() {
    	return kiipActivity != null && kiipActivity.isReadyToShow();
	}
}
