package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.ViewFlipper;

/**
 * Banner view: flips between the banner ads (and their MRAID web views) it holds.
 */
public class Banner extends ViewFlipper {
    /** The activity the banner is shown in; MRAIDController runs its view changes on its UI thread. */
    static Activity activity;

    public Banner(Context context) {
        super(context);
        IdInfo.init(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Shows the banner's ad again, after an expanded or resized ad is closed.
     */
    public void showNewAd() {
        setDisplayedChild(0);
    }
}
