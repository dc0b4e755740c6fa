package com.pritavex.utilities.googleplayservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TUGooglePlayServicesTest {

    @Test
    public void aLocationTheDeviceReportsIsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before connecting to location services.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Intent> got = TestSupport.listen(app, TUSDKCallbacks.getLocationChangedAction());
        TUGooglePlayLocationServices services = new TUGooglePlayLocationServices();
        services.connectToLocationServicesAndStart(app, true, 0, 1000,
                TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_HIGH_ACCURACY);
        // Idling lets the location request register before the fix is simulated.
        ShadowLooper.idleMainLooper();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.6);
        fix.setAltitude(30);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix enters through the shadowed LocationManager and reaches the services from there.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.await(() -> !got.isEmpty());
        double[] sent = got.get(0).getDoubleArrayExtra(TUSDKCallbacks.getLocationChangedExtra());
        // The first four values are latitude, longitude, altitude and accuracy, in that order;
        // anything after them is not checked.
        assertArrayEquals(new double[] { 45.5, -73.6, 30, 5 }, Arrays.copyOf(sent, 4), 1e-9);
        // Stopped so location updates do not continue past this test.
        services.stopLocationUpdates();
    }

    @Test
    public void anActivityResultBecomesAnActivityChange() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        // Services are set up and the looper idled before listening, so only the result handled
        // below is collected.
        new TUGooglePlayActivityDetectionServices().initializeActivityServices(app);
        ShadowLooper.idleMainLooper();
        List<Intent> got = TestSupport.listen(app, TUSDKCallbacks.getActivityChangedAction());

        // ON_FOOT has the highest confidence at 80, yet the broadcast names RUNNING with that
        // confidence of 80; WALKING at 20 plays no part.
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.ON_FOOT, 80), new DetectedActivity(DetectedActivity.RUNNING, 70),
                new DetectedActivity(DetectedActivity.WALKING, 20)), System.currentTimeMillis(), 0);
        Intent intent = new Intent(app, TUGooglePlayActivityDetectionResults.class)
                .putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result);
        // The intent service is created and run directly with the result intent.
        Robolectric.buildIntentService(TUGooglePlayActivityDetectionResults.class, intent).create().handleIntent();
        TestSupport.await(() -> !got.isEmpty());
        assertEquals(TUGooglePlayActivityENUM.RUNNING.getTheActivity(),
                got.get(0).getIntExtra(TUSDKCallbacks.getActivityChangedActivityExtra(), -1));
        assertEquals(80, got.get(0).getIntExtra(TUSDKCallbacks.getActivityChangedConfidenceExtra(), -1));
    }
}
