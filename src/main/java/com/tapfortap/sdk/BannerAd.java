package com.tapfortap.sdk;

import android.content.Context;
import android.view.View;

/**
 * One banner ad, held by a {@link Banner}.
 */
public class BannerAd extends View {

    public BannerAd(Context context) {
        super(context);
    }
}
