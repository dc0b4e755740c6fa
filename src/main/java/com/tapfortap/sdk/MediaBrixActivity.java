/*
 * Loads and shows MediaBrix ads in an activity that MediaBrixWrapper launches. onCreate takes the
 * shared manager, registers itself, reads the "params" extra, and maps its "adContext" value to a
 * MediaBrix target. It then initializes MediabrixAPI with this activity as the event listener.
 * Once onStarted arrives, it loads an ad for that target, using variables taken from params and
 * UserInfo. onAdReady marks the ad ready, show displays it, and a close or unavailable event
 * notifies the manager and finishes the activity.
 */
package com.tapfortap.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.HashMap;

/**
 * Internal interface for displaying MediaBrix unit interstitials.
 */

public class MediaBrixActivity extends Activity implements IAdEventsListener {
    private static final String MB_PROPERTY_META_DATA = "mediabrixProperty";
    private static final String MB_APP_ID_META_DATA = "mediabrixAppID";
    public static final String BASE_URL = "http://mobile.mediabrix.com/v2/manifest";

    /**
     * Used as the app ID when the manifest metadata cannot be read or has no mediabrixAppID entry.
     */
    public static final String DEFAULT_APP_ID = "YOUR_MEDIABRIX_APP_ID";
    public static final String DEFAULT_PROPERTY = "YOUR_MEDIABRIX_PROPERTY";

    // Ad IDs for TapForTap Ads
    public static final String AD_TARGET_REWARD = "Android_Rewards";
    public static final String AD_TARGET_RESCUE = "Android_Rescue";
    public static final String AD_TARGET_RALLY = "Android_Rally";

    private Interstitial.InterstitialAdManager interstitialAdManager;
    private HashMap<String, Object> params = null;
    /**
     * The MediaBrix target chosen in onCreate; loadAd and show both pass it to the API.
     */
    private String adContext = "";
    private boolean isReadyToShow = false;

    /**
     * Public and static, so every instance shares it; this class only ever sets it to true, in
     * onStarted.
     */
    public static boolean isMBInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAdManager = MediaBrixWrapper.getStaticInterstitialAdManager();
        MediaBrixWrapper.setMediaBrixActivity(this);

        Bundle extras = getIntent().getExtras();
        // The HashMap is the one MediaBrixWrapper puts under "params". Its "adContext" entry is
        // "break", "rescue" or "achievement", as set by the Interstitial load methods. For
        // example, "achievement" selects AD_TARGET_REWARD.
        params = (HashMap<String, Object>) extras.getSerializable("params");
        String tapForTapAdContext = (String) params.get("adContext");
        switch(tapForTapAdContext) {
        case "rescue":
            adContext = MediaBrixActivity.AD_TARGET_RESCUE;
            break;
        case "achievement":
            adContext = MediaBrixActivity.AD_TARGET_REWARD;
            break;
        case "break":
            adContext = MediaBrixActivity.AD_TARGET_RALLY;
            break;
        // Any other value leaves adContext at its initial value.
        default:
            break;
        }
        initializeMediaBrix();
    }

    @Override
    protected void onPause() {
        // Pause and resume are passed to MediabrixAPI before the superclass call.
        MediabrixAPI.getInstance().onPause(this);
        super.onPause();
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onPause()");
    }

    @Override
    protected void onResume() {
        MediabrixAPI.getInstance().onResume(this);
        super.onResume();
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onStop()");
    }

    @Override
    public void onDestroy() {
        // The API is told first; then the static reference is cleared only if it still points to
        // this instance.
        MediabrixAPI.getInstance().onDestroy(this);
        super.onDestroy();
        if (MediaBrixWrapper.getMediaBrixActivity() == this) {
            MediaBrixWrapper.setMediaBrixActivity(null);
        }
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onDestroy()");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onRestart()");
    }

    @Override
    public void onStart() {
        super.onStart();
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onStart()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TapForTapLog.d("MediaBrixActivitiy", this.hashCode() + " onConfigurationChanged(). Config: " + newConfig.toString());
    }

    /**
     * Does nothing unless onAdReady has fired since the last show. Readiness is cleared first, and
     * wrapperAdDidShow is reported right after the display request, not from an API event.
     */
    public void show() {
        if (!isReadyToShow) {
            return;
        }
        isReadyToShow = false;
        MediabrixAPI.getInstance().show(this,adContext);
        interstitialAdManager.wrapperAdDidShow();
    }

    public void showAndLoadNext() {
        show();
        loadAd();
    }

    public boolean isReadyToShow() {
        return isReadyToShow;
    }

    /**
     * If the metadata lookup throws, the stack trace is printed and metaData stays null; either
     * that or a missing key leaves appID at DEFAULT_APP_ID.
     */
    private void initializeMediaBrix() {
        Bundle metaData = null;
        String appID = DEFAULT_APP_ID;
        try {
            metaData = TapForTap.getMetaData(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(metaData != null) {
            String localAppId = metaData.getString(MB_APP_ID_META_DATA);
            if(localAppId != null) {
                appID = localAppId;
            }
        }

        // Passing this activity as the listener sends onStarted, onAdReady, onAdClosed,
        // onAdUnavailable and onAdRewardConfirmation here.
        MediabrixAPI.getInstance().initialize(this,BASE_URL, appID, this );
    }

    @Override
    public void onAdRewardConfirmation(String target) {
        interstitialAdManager.wrapperAdWasRewarded();
    }

    @Override
    public void onAdClosed(String target) {
        // On close it reports a dismissal, drops readiness, and finishes the activity.
        interstitialAdManager.wrapperAdWasDismissed();
        isReadyToShow = false;
        finish();
    }

    @Override
    public void onAdReady(String adContext) {
        // The parameter hides the field of the same name; a ready event for any target marks this
        // activity ready.
        isReadyToShow = true;
        interstitialAdManager.wrapperDidReceiveAd();
    }



    @Override
    public void onAdUnavailable(String adContext) {
        // A fresh Exception is passed because the API gives none. The activity is finished, so a
        // later show finds nothing ready.
        interstitialAdManager.wrapperDidFailToReceiveAdWithReason("MediaBrix returned ad unavailable.", new Exception());
        finish();
        isReadyToShow = false;
    }

    @Override
    public void onStarted(String status) {
        // The first load starts here rather than in onCreate, because loading has to wait until
        // initialization reports it has started.
        isMBInitialized = true;
        loadAd();
    }

    /**
     * Builds string variables for the chosen target. For the reward target, achievementDescription
     * becomes achievementText and achievementRewardDescription becomes rewardText; the rescue
     * target maps six rescue keys. The rally target adds no ad-specific keys. allowGeo is "YES"
     * only when UserInfo has a location, and uid is added only when an account ID is set.
     */
    private void loadAd() {
        HashMap<String, String> mbrixVars = new HashMap<String, String>();

        switch (adContext) {
        case AD_TARGET_REWARD:
            mbrixVars.put("achievementText", (String) params.get("achievementDescription"));
            mbrixVars.put("rewardText", (String) params.get("achievementRewardDescription"));
            mbrixVars.put("rewardIcon", (String) params.get("achievementRewardIconUrl"));
            break;
        case AD_TARGET_RESCUE:
            mbrixVars.put("rescueTitle", (String) params.get("rescueTitle"));
            mbrixVars.put("rescueText", (String) params.get("rescueBranding"));
            mbrixVars.put("enticeText", (String) params.get("rescueEnticement"));
            mbrixVars.put("rewardText", (String) params.get("rescueRewardDescription"));
            mbrixVars.put("rewardIcon", (String) params.get("rescueRewardIconUrl"));
            mbrixVars.put("optinbuttonText", (String) params.get("rescueOptInText"));
            break;
        }

        if(UserInfo.getLocation().getValue() != null) {
            mbrixVars.put("allowGeo", "YES");
        } else {
            mbrixVars.put("allowGeo", "NO");
        }

        if(UserInfo.getUserAccountId().getValue() != null) {
            mbrixVars.put("uid", UserInfo.getUserAccountId().getValue());
        }
        MediabrixAPI.getInstance().load(this, adContext, mbrixVars);
    }
}
