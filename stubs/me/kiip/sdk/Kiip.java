// Stand-in for the Kiip SDK (me.kiip.sdk.Kiip): not the real library; a plain ad service that lets the
// project's code run. Sessions always start and end; a moment has a reward (a Poptart) only when the test
// said so with setMomentAvailable. Only the members the project calls.
package me.kiip.sdk;

import android.app.Application;

public class Kiip {

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);
        void onFailed(Kiip kiip, Exception e);
    }

    private static Kiip instance;
    private static boolean momentAvailable = false;

    /** Test control: whether saveMoment finds a reward. */
    public static void setMomentAvailable(boolean available) {
        momentAvailable = available;
    }

    public static Kiip init(Application app, String appKey, String appSecret) {
        return new Kiip();
    }

    public static void setInstance(Kiip kiip) {
        instance = kiip;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void startSession(Callback callback) {
        callback.onFinished(this, null);
    }

    public void endSession(Callback callback) {
        callback.onFinished(this, null);
    }

    public void saveMoment(String momentId, Callback callback) {
        if (momentAvailable) {
            callback.onFinished(this, new Poptart());
        } else {
            callback.onFailed(this, new Exception("No reward for moment " + momentId));
        }
    }
}
