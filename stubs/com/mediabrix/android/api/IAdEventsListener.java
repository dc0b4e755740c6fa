// Stand-in for the MediaBrix SDK (com.mediabrix.android.api.IAdEventsListener): not the real library;
// the events an app hears from MediaBrix.
package com.mediabrix.android.api;

public interface IAdEventsListener {
    void onStarted(String status);
    void onAdReady(String target);
    void onAdUnavailable(String target);
    void onAdRewardConfirmation(String target);
    void onAdClosed(String target);
}
