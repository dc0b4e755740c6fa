// Stand-in for the MediaBrix SDK (com.mediabrix.android.api.MediabrixAPI): not the real library; a plain
// ad service that lets the project's code run. initialize() starts at once; load() finds an ad only when the
// test said so with setAdAvailable; the test rewards and closes the shown ad with rewardShownAd/closeShownAd.
// Nothing is fetched from the manifest URL. Only the members the project calls.
package com.mediabrix.android.api;

import android.content.Context;

import java.util.HashMap;

public class MediabrixAPI {
    private static final MediabrixAPI instance = new MediabrixAPI();

    private IAdEventsListener listener;
    private boolean adAvailable = false;
    private String shownTarget;

    public static MediabrixAPI getInstance() {
        return instance;
    }

    /** Test control: whether load() finds an ad. */
    public void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    /** Test control: the user earned the shown ad's reward. */
    public void rewardShownAd() {
        listener.onAdRewardConfirmation(shownTarget);
    }

    /** Test control: the user closes the shown ad. */
    public void closeShownAd() {
        String target = shownTarget;
        shownTarget = null;
        listener.onAdClosed(target);
    }

    public void initialize(Context context, String baseUrl, String appId, IAdEventsListener listener) {
        this.listener = listener;
        listener.onStarted("started");
    }

    public void load(Context context, String target, HashMap<String, String> vars) {
        if (adAvailable) {
            listener.onAdReady(target);
        } else {
            listener.onAdUnavailable(target);
        }
    }

    public void show(Context context, String target) {
        shownTarget = target;
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onDestroy(Context context) {
    }
}
