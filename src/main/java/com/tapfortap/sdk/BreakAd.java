package com.tapfortap.sdk;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Break Ad which allows for automatic waterfalling.
 */
public class BreakAd extends GenericAd {

    private static ArrayList<Class> preferredSDKs = null;

    public BreakAd(Context adContext, Interstitial.ProviderListener listener) {

        super(adContext,listener);

        this.listener = listener;
        availableAdSDKs = new ArrayList<Class>();

        if(preferredSDKs == null) {
            // no order given, hence put tapfortap first
            availableAdSDKs.add(TapForTapWrapper.class);
        } else {
            availableAdSDKs = (ArrayList<Class>) preferredSDKs.clone();
        }

    }

    /**
     * Restricts the ad to only use certain SDKs, given as a JSONArray.
     * For example, to support both Kiip and TapForTap, the following array should be given:
     * {"kiip", "tapfortap"}
     */
    public static void setPreferredSDKs(JSONArray pSDKs)
            throws JSONException {

        preferredSDKs = new ArrayList<Class>();

        for (int i = 0; i < pSDKs.length(); i++) {
            String cur = pSDKs.getString(i);
            if (cur.equals("tapfortap")) {
                preferredSDKs.add(TapForTapWrapper.class);
            }
            if (cur.equals("mediabrix")) {
                preferredSDKs.add(MediaBrixWrapper.class);
            }
            if (cur.equals("kiip")) {
                preferredSDKs.add(KiipWrapper.class);
            }
        }
    }
}
