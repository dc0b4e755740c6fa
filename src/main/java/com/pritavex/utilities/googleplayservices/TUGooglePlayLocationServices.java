package com.pritavex.utilities.googleplayservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Used to quickly and easily add Location Services into applications.
 * 
 */
public class TUGooglePlayLocationServices implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Wraps the three LocationRequest priority constants so callers choose accuracy against power
     * use without using the raw ints.
     */
    public static enum TULocationRequestType {
        PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
        PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
        PRIORITY_LOW_POWER(LocationRequest.PRIORITY_LOW_POWER);

        private final int requestPriority;

        private TULocationRequestType(int requestType) {
            requestPriority = requestType;
        }

        /**
         * @return the location request type that this is
         */
        public TULocationRequestType getRequestType() {
            // Maps the stored priority back to a constant. Any priority other than high accuracy
            // or low power gives balanced.
            TULocationRequestType type = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
            switch (requestPriority) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    type = TULocationRequestType.PRIORITY_HIGH_ACCURACY;
                    break;
                case LocationRequest.PRIORITY_LOW_POWER:
                    type = TULocationRequestType.PRIORITY_LOW_POWER;
                    break;
                default:
                    break;
            }
            return type;
        }

        /**
         * @return the location request priority
         */
        public int getLocationRequestPriority() {
            return requestPriority;
        }

        /**
         * @return the location request type matching the given priority
         */
        public static TULocationRequestType getRequestType(int requestPriority) {
            // Lookup from a raw priority. Unknown values fall back to balanced rather than
            // failing, so this never returns null.
            TULocationRequestType type = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
            switch (requestPriority) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    type = TULocationRequestType.PRIORITY_HIGH_ACCURACY;
                    break;
                case LocationRequest.PRIORITY_LOW_POWER:
                    type = TULocationRequestType.PRIORITY_LOW_POWER;
                    break;
                default:
                    break;
            }
            return type;
        }
    }

    private static final String TAG = "TUGooglePlayLocationServices";
    private Context context = null;
    /**
     * The client and last location are static, so all instances share them. The instance that
     * connected last owns the client and receives its callbacks.
     */
    private static GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = new LocationRequest();
    private boolean requestingLocationUpdates = false;
    private static Location lastLocation = null;
    private long lastLocationChange = 0;
    /**
     * These defaults apply only until connectToLocationServicesAndStart overwrites them from its
     * arguments.
     */
    private long updateDistance = 20; // meters
    private long updateTime = 10000; // milliseconds
    private TULocationRequestType requestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Every value holds the default error code until a fix arrives. After that, a field missing
     * from a fix holds the test-not-performed code instead.
     */
    private static double lastKnownLat = TUException.getDefaultErrorCode();
    private static double lastKnownLng = TUException.getDefaultErrorCode();
    private static double lastKnownAltitude = TUException.getDefaultErrorCode();
    private static double lastKnownSpeed = TUException.getDefaultErrorCode();
    private static double lastKnownBearing = TUException.getDefaultErrorCode();
    private static double lastKnownHorizontalAccuracy = TUException
            .getDefaultErrorCode();
    private static double lastKnownVerticalAccuracy = TUException
            .getDefaultErrorCode();

    /**
     * Connects to Google Play location services and, if requested, starts
     * location updates.
     * 
     * @param context
     *            the context that is calling this method
     * @param requestLocationUpdates
     *            whether to request location updates (true) or not (false).
     * @param updateDistanceInMeters
     *            the minimum distance in meters that must be traveled before
     *            location change will be called.
     * @param updateTimeinMillis
     *            the minimum time in milliseconds that must elapse before
     *            location change will be called.
     * @param locationType
     *            the request type variable allowing you to specify accuracy or
     *            power usage.
     */
    public void connectToLocationServicesAndStart(final Context context,
            final boolean requestLocationUpdates, final int updateDistanceInMeters,
            final int updateTimeinMillis, final TULocationRequestType locationType) {
        try {
            this.context = context;
            // Tear down any existing client first. stopLocationUpdates clears
            // requestingLocationUpdates, so the flag must be assigned after this call, not before.
            if (googleApiClient != null) {
                stopLocationUpdates();
            }
            requestingLocationUpdates = requestLocationUpdates;
            updateTime = updateTimeinMillis;
            updateDistance = updateDistanceInMeters;
            requestType = locationType;
            // Both permissions must be granted. Otherwise no client is built and only a warning is
            // logged, but the new settings stay stored.
            if (!TUUtilityFunctions.checkPermissionString(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    || !TUUtilityFunctions.checkPermissionString(context,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.w(TAG, "No Location enabled.");
            } else {
                // buildGoogleApiClient builds the LocationRequest from the fields set above, so
                // they must be assigned first. A newly built client is not yet connected, so
                // updates usually start from onConnected.
                buildGoogleApiClient();
                if (!googleApiClient.isConnected()) {
                    googleApiClient.connect();
                } else if (requestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        } catch (Exception e) {
            // Failures are only printed. The caller gets no signal that the connection was not
            // attempted.
            e.printStackTrace();
        }
    }

    /**
     * Builds the google API client.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            Log.i(TAG, "Building GoogleApiClient");
            // Registers this instance for connection and location callbacks. Because the field is
            // static, a later build replaces it.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
            // The request reads updateTime, updateDistance and requestType now. Setter calls made
            // later do not change it until it is rebuilt.
            createLocationRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets if connected to Google Play.
     * 
     * @return true if connected to Google Play. False otherwise.
     */
    public static boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        Log.e(TAG,
                "Connection failed: ConnectionResult.getErrorCode() = "
                        + result.getErrorCode());
        // A resolution is started only when the context is an Activity. The result comes back to
        // that Activity with request code 9000.
        if (result.hasResolution()) {
            try {
                if (context instanceof Activity) {
                    Log.v(TAG, "failed but starting resolution");
                    result.startResolutionForResult((Activity) context, 9000);
                } else {
                    Log.v(TAG, "failed and not starting resolution");
                }
            } catch (IntentSender.SendIntentException e) {
                Log.v(TAG, "failed and error trying to find resolution");
            }
        } else {
            Log.v(TAG, "failed and no resolution");
        }
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        try {
            Log.i(TAG, "Connected");
            // Connection is announced before the first location is read, so receivers learn of the
            // connection before any location-changed broadcast.
            final Intent locationServiceConnectedIntent = new Intent();
            locationServiceConnectedIntent.setAction(TUSDKCallbacks
                    .getLocationServiceConnected());
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    locationServiceConnectedIntent);
            // getLastLocation may return null when there is no cached fix. updateLocation ignores
            // null.
            updateLocation(LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient));
            if (requestingLocationUpdates) {
                startLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnecting runs onConnected again, which restarts updates only if they are still
        // requested.
        googleApiClient.connect();
    }

    private void createLocationRequest() {
        // A fastest interval equal to the interval keeps updates from arriving more often than
        // updateTime. Defaults: every 10000 ms, and only after moving at least 20 m.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateTime);
        locationRequest.setFastestInterval(updateTime);
        locationRequest.setSmallestDisplacement(updateDistance);
        locationRequest.setPriority(requestType.getLocationRequestPriority());
    }

    @SuppressWarnings("deprecation")
    private void startLocationUpdates() {
        try {
            // stopLocationUpdates clears this flag, so updates are not re-requested after a stop.
            if (requestingLocationUpdates) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        googleApiClient, locationRequest, this);
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Stops location updates.
     */
    @SuppressWarnings("deprecation")
    public void stopLocationUpdates() {
        try {
            // The client is disconnected and dropped, so the next connect always builds a new one.
            requestingLocationUpdates = false;
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            googleApiClient, this);
                }
                googleApiClient.disconnect();
                googleApiClient = null;
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        updateLocation(location);
    }

    /**
     * Null fixes are ignored. Every fix is stored, but a broadcast is sent only when the throttle
     * below allows it.
     */
    protected synchronized void updateLocation(final Location loc) {
        if (loc != null) {
            try {
                final long thisTime = System.currentTimeMillis();
                lastLocation = loc;
                // Out-of-range coordinates are stored as the test-not-performed code rather than
                // as raw values.
                if (lastLocation.getLatitude() >= -90.0
                        && lastLocation.getLatitude() <= 90.0) {
                    lastKnownLat = lastLocation.getLatitude();
                } else {
                    lastKnownLat = TUException.getDefaultTestNotPerformedCode();
                }
                if (lastLocation.getLongitude() >= -180.0
                        && lastLocation.getLongitude() <= 180.0) {
                    lastKnownLng = lastLocation.getLongitude();
                } else {
                    lastKnownLng = TUException.getDefaultTestNotPerformedCode();
                }
                if (lastLocation.hasAltitude()) {
                    lastKnownAltitude = lastLocation.getAltitude();
                } else {
                    lastKnownAltitude = TUException.getDefaultTestNotPerformedCode();
                }
                if (lastLocation.hasSpeed()) {
                    lastKnownSpeed = lastLocation.getSpeed();
                } else {
                    lastKnownSpeed = TUException.getDefaultTestNotPerformedCode();
                }
                if (lastLocation.hasBearing()) {
                    lastKnownBearing = lastLocation.getBearing();
                } else {
                    lastKnownBearing = TUException.getDefaultTestNotPerformedCode();
                }
                if (lastLocation.hasAccuracy()) {
                    lastKnownHorizontalAccuracy = lastLocation.getAccuracy();
                } else {
                    lastKnownHorizontalAccuracy = TUException
                            .getDefaultTestNotPerformedCode();
                }
                // Throttle with 1000 ms of slack, so a fix arriving slightly early still counts.
                // With updateTime 10000, a broadcast needs at least 9000 ms since the last one.
                // lastLocationChange starts at 0, so the first fix always broadcasts.
                if (thisTime - lastLocationChange >= updateTime - 1000) {
                    lastLocationChange = thisTime;
                    sendLocationChangeBroadcast();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendLocationChangeBroadcast() {
        final Intent locationIntent = new Intent();
        locationIntent
                .setAction(TUSDKCallbacks.getLocationChangedAction());
        // Receivers read this array by position: latitude, longitude, altitude, horizontal
        // accuracy, vertical accuracy. Keep the order in step with
        // getFormatedLastKnownLocationInfo.
        locationIntent.putExtra(
                TUSDKCallbacks.getLocationChangedExtra(),
                new double[] { getLastKnownLatitude(),
                        getLastKnownLongitude(), getLastKnownAltitude(),
                        getLastKnownHorizontalAccuracy(),
                        getLastKnownVerticalAccuracy() });
        LocalBroadcastManager.getInstance(context).sendBroadcast(locationIntent);
    }

    /**
     * @return the last known Location data or null if no Location data has been
     *         received.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * @return the updateDistance in meters.
     */
    public long getMinDistance() {
        return updateDistance;
    }

    /**
     * @param updateDistance
     *            the updateDistance to set in meters.
     */
    public void setMinDistance(final long updateDistance) {
        // Does not change the active request. The next connectToLocationServicesAndStart
        // overwrites it from its arguments.
        this.updateDistance = updateDistance;
    }

    /**
     * @return the updateTime in milliseconds.
     */
    public long getMinTime() {
        return updateTime;
    }

    /**
     * @param updateTime
     *            the updateTime to set in milliseconds.
     */
    public void setMinTime(final long updateTime) {
        // Takes effect at once for the broadcast throttle in updateLocation, but the active
        // request keeps its interval until rebuilt.
        this.updateTime = updateTime;
    }

    /**
     * @return the request type
     */
    public TULocationRequestType getLocationRequestType() {
        return requestType;
    }

    /**
     * Sets the location request type for Google Play Services.
     * 
     * @param requestType
     */
    public void setLocationRequestType(final TULocationRequestType requestType) {
        // Does not change the active request. The next connectToLocationServicesAndStart
        // overwrites it.
        this.requestType = requestType;
    }

    /**
     * @return if location update requests are enabled.
     */
    public boolean isRequestLocationUpdates() {
        return requestingLocationUpdates;
    }

    /**
     * Get the latitude of the last known location.
     * 
     * @return the latitude of the last known location.
     */
    public static double getLastKnownLatitude() {
        return lastKnownLat;
    }

    /**
     * Get the longitude of the last known location.
     * 
     * @return the longitude of the last known location.
     */
    public static double getLastKnownLongitude() {
        return lastKnownLng;
    }

    /**
     * Get the altitude location of the last known location.
     * 
     * @return the altitude of the last known location.
     */
    public static double getLastKnownAltitude() {
        return lastKnownAltitude;
    }

    /**
     * Get the speed of the last known location.
     * 
     * @return the speed of the last known location.
     */
    public static double getLastKnownSpeed() {
        return lastKnownSpeed;
    }

    /**
     * Get the bearing/direction of the last known location.
     * 
     * @return the bearing of the last known location.
     */
    public static double getLastKnownBearing() {
        return lastKnownBearing;
    }

    /**
     * Gets the horizontal accuracy of the last location update.
     * 
     * @return the horizontal accuracy in meters from the last location update.
     */
    public static double getLastKnownHorizontalAccuracy() {
        return lastKnownHorizontalAccuracy;
    }

    /**
     * Gets the vertical accuracy in meters of the last altitude location
     * update.
     * 
     * @return the vertical accuracy in meters
     */
    public static double getLastKnownVerticalAccuracy() {
        return lastKnownVerticalAccuracy;
    }

    /**
     * Gets the last known location information of the phone in an easy to use
     * format.
     * 
     * @return the last known location in the format: [latitude,longitude,
     *         altitude,horizontal accuracy,vertical accuracy]
     */
    public static String getFormatedLastKnownLocationInfo() {
        // Fields with no value print as the error or test-not-performed code, not as empty.
        return "[" + getLastKnownLatitude() + "," + getLastKnownLongitude()
                + "," + getLastKnownAltitude() + ","
                + getLastKnownHorizontalAccuracy() + ","
                + getLastKnownVerticalAccuracy() + "]";
    }

    /**
     * Gets the last known speed and bearing information of the phone in an easy
     * to use format.
     * 
     * @return the last known speed and bearing in the format: [speed,bearing]
     */
    public static String getFormatedLastKnownSpeedDirectionInfo() {
        return "[" + getLastKnownSpeed() + "," + getLastKnownBearing() + "]";
    }

    /**
     * Is the Location object returned valid?
     * 
     * @param location
     *            the location object to check.
     * @return valid location = true, invalid location = false
     */
    public static boolean validLocation(final Location location) {
        // location must not be null.
        return validLatitudeAndLongitude(location.getLatitude(),
                location.getLongitude());
    }

    /**
     * Is the Location latitude and longitude provided valid?
     * 
     * @param latitude
     *            the latitude to check.
     * @param longitude
     *            the longitude to check.
     * @return valid location = true, invalid location = false
     */
    public static boolean validLatitudeAndLongitude(final double latitude,
            final double longitude) {
        // Bounds are inclusive. NaN fails every comparison, so it gives false.
        return -90.0 <= latitude && latitude <= 90.0 && -180.0 <= longitude
                && longitude <= 180.0;
    }

    /**
     * Validate if the provided location is within the specified bounds.
     * 
     * @param loc
     *            the location to evaluate.
     * @param swLat
     *            the bottom left (south west) latitude to evaluate.
     * @param swLon
     *            the bottom left (south west) longitude to evaluate.
     * @param neLat
     *            the upper right (north east) latitude to evaluate.
     * @param neLon
     *            the upper right (north east) longitude to evaluate.
     * @return true if the provided location is within the specified bounds
     *         otherwise false.
     */
    public static boolean locationInRange(final Location loc,
            final double swLat, final double swLon, final double neLat,
            final double neLon) {
        // Inclusive box and loc must not be null. swLon must not exceed neLon, so a box crossing
        // the 180th meridian never matches.
        return swLat <= loc.getLatitude() && loc.getLatitude() <= neLat
                && swLon <= loc.getLongitude() && loc.getLongitude() <= neLon;
    }
}
