package com.pritavex.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared test steps: the active network, local broadcasts, bounded waits. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one, with the
     * roaming flag set as asked.
     */
    @SuppressWarnings("deprecation")
    public static void network(Context c, int type, boolean roaming) {
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ni.setRoaming(roaming);
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
    }

    /** Starts collecting the local broadcasts of an action. */
    public static List<Intent> listen(Context c, String action) {
        // A concurrent list, so the test can read the list while the receiver adds to it.
        final List<Intent> got = new CopyOnWriteArrayList<>();
        // Registered with the local broadcast manager only; broadcasts sent with
        // Context.sendBroadcast are not collected here.
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        // Measured on the wall clock, so a slow machine still gets the full 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Idling the main looper delivers pending broadcasts and posted work; the short sleep
            // gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early as if the condition
                // held.
                throw new AssertionError(e);
            }
        }
    }
}
