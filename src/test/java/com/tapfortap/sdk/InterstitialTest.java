package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.mediabrix.android.api.MediabrixAPI;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AdServer;
import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * This order is the waterfall used by the first test: Tap for Tap, then MediaBrix, then Kiip.
     */
    private static final JSONArray ALL = new JSONArray(Arrays.asList("tapfortap", "mediabrix", "kiip"));

    private AdServer adServer;
    private Application app;
    private Activity activity;
    private final List<String> heard = new ArrayList<String>();
    private final Interstitial.InterstitialListener listener = new Interstitial.InterstitialListener() {
        public void interstitialDidFail(Interstitial i, String reason, Throwable e) { heard.add("fail:" + reason); }
        public void interstitialDidReceiveAd(Interstitial i) { heard.add("receive"); }
        public void interstitialDidShow(Interstitial i) { heard.add("show"); }
        public void interstitialWasTapped(Interstitial i) { heard.add("tap"); }
        public void interstitialWasDismissed(Interstitial i) { heard.add("dismiss"); }
        public void interstitialAdWasRewarded(Interstitial i) { heard.add("reward"); }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer();
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("tapfortapAdServer", adServer.getUrl());
        metaData.putString("kiipAppKey", "key");
        metaData.putString("kiipAppSecret", "secret");
        metaData.putString("mediabrixAppID", "app");
        // The ad networks' keys come from the application metadata; later tests edit this same
        // object between loads.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KiipWrapper.initialize(activity);
        // Ad availability is static and carries between tests, so each test starts with no
        // MediaBrix or Kiip ad.
        MediabrixAPI.getInstance().setAdAvailable(false);
        Kiip.setMomentAvailable(false);
        // Preferred SDKs are static too; tests that set their own rely on this reset.
        BreakAd.setPreferredSDKs(ALL);
        RescueAd.setPreferredSDKs(ALL);
        RewardAd.setPreferredSDKs(ALL);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /** Lets the waterfall run: answers the ad server, and starts the ad networks' activities as Android would. */
    private void settle() throws Exception {
        // The loop stops at the first event the listener hears, so later events wait for the next
        // settle or expect; at most 500 rounds.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // Robolectric only records started activities; building one runs the network
                // activity the waterfall is waiting on.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            } else if (heard.isEmpty()) {
                // This sleeps only when nothing started, giving the ad server's thread time to
                // answer.
                Thread.sleep(10);
            }
        }
    }

    /**
     * Compares the exact sequence heard since the last expect, then clears it.
     */
    private void expect(String... events) {
        assertEquals(Arrays.asList(events), heard);
        heard.clear();
    }

    @Test
    public void eachInterstitialWaterfallsToTheFirstNetworkWithAnAd() throws Exception {
        // break: the Tap for Tap ad server has an ad
        adServer.setInterstitial("<html><body>ad</body></html>");
        Interstitial breakAd = Interstitial.loadBreakInterstitial(activity, listener);
        settle();
        expect("receive");
        assertTrue(breakAd.isReadyToShow());
        breakAd.show();
        expect("show");
        // Dismissing posts the callback to the main looper; the idle delivers it before expect.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        expect("dismiss");

        // rescue: no Tap for Tap ad, MediaBrix has one (and Kiip too, which is not reached)
        adServer.setInterstitial(null);
        MediabrixAPI.getInstance().setAdAvailable(true);
        Kiip.setMomentAvailable(true);
        Interstitial rescue = Interstitial.loadRescueInterstitial(activity, "Rescue", "Brand", "More coins?",
                "1000 coins", new URL("http://localhost/icon.png"), "Get coins", listener);
        settle();
        expect("receive");
        // The MediaBrix activity being ready shows the ad came from MediaBrix, not Kiip.
        assertTrue(MediaBrixWrapper.getMediaBrixActivity().isReadyToShow());
        rescue.show();
        MediabrixAPI.getInstance().rewardShownAd();
        MediabrixAPI.getInstance().closeShownAd();
        expect("show", "reward", "dismiss");

        // achievement: only Kiip has an ad
        MediabrixAPI.getInstance().setAdAvailable(false);
        Interstitial achievement = Interstitial.loadAchievementInterstitial(activity, "Level 7!", "1000 coins",
                new URL("http://localhost/icon.png"), listener);
        settle();
        expect("receive");
        achievement.show();
        KiipFragmentCompat.getShowing().dismissPoptart();
        expect("show", "dismiss");

        // none has an ad
        Kiip.setMomentAvailable(false);
        Interstitial none = Interstitial.loadBreakInterstitial(activity, listener);
        settle();
        expect("fail:No ad network has an ad.");
        assertFalse(none.isReadyToShow());
    }

    @Test
    public void preferredSDKsOrderTheWaterfall() throws Exception {
        BreakAd.setPreferredSDKs(new JSONArray(Arrays.asList("kiip", "tapfortap", "mediabrix")));
        RescueAd.setPreferredSDKs(new JSONArray(Arrays.asList("mediabrix", "kiip")));
        // "unknown" is dropped, leaving only the two known networks in the list.
        RewardAd.setPreferredSDKs(new JSONArray(Arrays.asList("kiip", "unknown", "tapfortap")));
        assertEquals(Arrays.asList(KiipWrapper.class, TapForTapWrapper.class, MediaBrixWrapper.class),
                new BreakAd(activity, null).availableAdSDKs);
        assertEquals(Arrays.asList(MediaBrixWrapper.class, KiipWrapper.class), new RescueAd(activity, null).availableAdSDKs);
        assertEquals(Arrays.asList(KiipWrapper.class, TapForTapWrapper.class), new RewardAd(activity, null).availableAdSDKs);

        // the order is the one tried: Kiip before Tap for Tap, though both have an ad
        adServer.setInterstitial("<html>ad</html>");
        Kiip.setMomentAvailable(true);
        Interstitial.loadBreakInterstitial(activity, listener);
        settle();
        expect("receive");
        assertNotNull(KiipWrapper.getKiipActivity());
        assertTrue(KiipWrapper.getKiipActivity().isReadyToShow());
    }

    @Test
    public void failingNetworksPassOnAndANewLoadStartsAgainAtTheFirst() throws Exception {
        BreakAd.setPreferredSDKs(new JSONArray(Arrays.asList("tapfortap", "mediabrix")));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String serverUrl = adServer.getUrl();
        adServer.setInterstitial("<html>ad</html>");

        // no ad server set: Tap for Tap fails, MediaBrix has the ad
        info.applicationInfo.metaData.remove("tapfortapAdServer");
        MediabrixAPI.getInstance().setAdAvailable(true);
        Interstitial.loadBreakInterstitial(activity, listener);
        settle();
        expect("receive");
        assertTrue(MediaBrixWrapper.getMediaBrixActivity().isReadyToShow());

        // ad server down and MediaBrix without an ad: the listener hears the failure
        AdServer down = new AdServer();
        info.applicationInfo.metaData.putString("tapfortapAdServer", down.getUrl());
        down.stop();
        MediabrixAPI.getInstance().setAdAvailable(false);
        Interstitial interstitial = Interstitial.loadBreakInterstitial(activity, listener);
        settle();
        expect("fail:No ad network has an ad.");

        // loading again starts at Tap for Tap again
        info.applicationInfo.metaData.putString("tapfortapAdServer", serverUrl);
        // The same interstitial loads again from the first network: "receive" comes with MediaBrix
        // still off.
        interstitial.load();
        settle();
        expect("receive");
        interstitial.show();
        expect("show");
    }

    @Test
    public void anAdIsReadyOnlyOnceItCameAndUntilItIsShown() throws Exception {
        // MediaBrix: a shown ad is not ready any more and is not shown twice
        BreakAd.setPreferredSDKs(new JSONArray(Arrays.asList("mediabrix")));
        MediabrixAPI.getInstance().setAdAvailable(true);
        Interstitial ad = Interstitial.loadBreakInterstitial(activity, listener);
        settle();
        expect("receive");
        ad.show();
        assertFalse(ad.isReadyToShow());
        // A second show after the first hears nothing more; expect sees a single "show".
        ad.show();
        expect("show");

        // Kiip: nothing to show before the moment finished, nor when it finished without a reward
        final List<Kiip.Callback> moments = new ArrayList<Kiip.Callback>();
        // Saved moments keep their callbacks, so the test decides when and how each moment
        // finishes.
        Kiip.setInstance(new Kiip() {
            @Override
            public void saveMoment(String momentId, Kiip.Callback callback) {
                moments.add(callback);
            }
        });
        BreakAd.setPreferredSDKs(new JSONArray(Arrays.asList("kiip")));
        ad = Interstitial.loadBreakInterstitial(activity, listener);
        // Built by hand instead of settle, which would wait for an event that comes only once the
        // moment finishes.
        Robolectric.buildActivity(KiipActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ad.show();
        expect();
        // A null poptart is a moment finished without a reward, so the waterfall fails.
        moments.get(0).onFinished(Kiip.getInstance(), null);
        expect("fail:No ad network has an ad.");

        // a poptart is ready until shown, and shown once
        ad.load();
        // The second load asks a second moment, answered through moments.get(1).
        ActivityController<KiipActivity> kiip =
                Robolectric.buildActivity(KiipActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        moments.get(1).onFinished(Kiip.getInstance(), new Poptart());
        expect("receive");
        ad.show();
        assertFalse(ad.isReadyToShow());
        ad.show();
        expect("show");

        // dismissed and destroyed: the activity is let go, nothing loads on it
        KiipFragmentCompat.getShowing().dismissPoptart();
        kiip.pause().stop().destroy();
        expect("dismiss");
        // The destroyed activity is let go, so no third moment is saved.
        ad.showAndLoadNext();
        assertEquals(2, moments.size());
    }

    @Test
    public void unitTestingKeepsTheLoadMethodsFromLoading() throws Exception {
        BreakAd.setPreferredSDKs(new JSONArray(Arrays.asList("kiip")));
        // The flag is static; resetting it in finally keeps other tests loading.
        Interstitial.setUnitTesting(true);
        try {
            Interstitial.loadBreakInterstitial(activity, listener).load();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            Interstitial.setUnitTesting(false);
        }
    }
}
