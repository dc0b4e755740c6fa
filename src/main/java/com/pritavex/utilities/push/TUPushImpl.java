package com.pritavex.utilities.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.googleplayservices.TUGooglePlayServicesCommonMethods;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * An implementation for the TUPush interface
 */
public class TUPushImpl implements TUPush
{

    /**
     * The GCM sender ID associated with the application.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * This is the maximum number of attempts the code will make to register with GCM
     */
    private static final int MAXATTEMPTS = 5;
    /**
     * This is the minimum amount of time that the utility will sleep between attempts to register with the GCM server The utility uses an
     * exponential back-off strategy (doubling the sleep time between attempts) starting with this value
     */
    private static final int BACKOFFMILLISECONDS = 2000;
    /**
     * Required tag for logging
     */
    private final String TAG = this.getClass().getName();
    /**
     * Required to access preferences
     */
    TUPushSharedPreferencesImpl pushSharePreferences;
    /**
     * Handles all messaging with GCM, such as registering with the service
     */
    GoogleCloudMessaging gcm;
    /**
     * The context to be used by class methods
     */
    Context context;

    /**
     * Constructor that registers context to the class so it can be used elsewhere
     *
     * @param context - the current apps context
     */
    public TUPushImpl(Context context)
    {
        // Held for the life of the singleton and used by every later call.
        this.context = context;
    }

    @Override
    public void registerDeviceWithGCM()
    {
        // Without the RECEIVE permission, or without Play Services, no registration is attempted.
        if (!TUUtilityFunctions.checkPermissionString(context, "com.google.android.c2dm.permission.RECEIVE"))
        {
            Log.w(TAG, "No GCM enabled.");
        } else if (TUGooglePlayServicesCommonMethods.isGooglePlayServicesAvailable(context))
        {
            // Get our pointer to GCM
            gcm = GoogleCloudMessaging.getInstance(context);

            // Check to make sure the phone isn't already registered
            pushSharePreferences = new TUPushSharedPreferencesImpl(context);

            // Get the registered ID, if any, from the shared preferences
            String registrationId = pushSharePreferences.getRegistrationId();

            // Register if the shared preferences doesn't have a registration ID
            if (registrationId.isEmpty())
            {
                // An empty ID also comes back when the stored app version differs, so an upgrade
                // registers again.
                registerInBackground();
            } else
            {
                // Device already registered
                Log.w(TAG, "Device already registered with GCM, registration ID="
                        + registrationId);
            }
        }
    }

    /**
     * Asynchronously register this device with GCM and report the registration to the TU services, so
     * that user interface threads are not blocked
     */
    private void registerInBackground()
    {
        // Relies on pushSharePreferences being set in registerDeviceWithGCM before this task
        // starts.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>()
        {

            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                // Register to GCM using an exponential back-off
                long backoff = BACKOFFMILLISECONDS + new Random().nextInt(1000);
                for (int i = 1; i <= MAXATTEMPTS; i++)
                {
                    try
                    {
                        if (gcm == null)
                        {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }
                        // Only IOException is retried. Any other exception ends the task.
                        String registrationId = gcm.register(SENDER_ID);
                        msg = "Device registered with GCM, registration ID=" + registrationId;

                        // Report registration to the TU system, and store it in shared preferences once reported,
                        // so that a later registration reports it again if this report fails
                        if (reportRegistrationId(registrationId)) {
                            pushSharePreferences.storeRegistrationId(registrationId);
                        }
                        Log.w(TAG, msg);
                        // Leaves the loop even when the report failed, so GCM registration is not
                        // repeated in this run.
                        break;

                    } catch (IOException ex)
                    {
                        msg = "GCM failed to register on attempt " + i + ": " + ex;

                        // No sleep follows the last attempt.
                        if (i != MAXATTEMPTS)
                        {
                            try
                            {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1)
                            {
                                // Activity finished before we complete - exit.
                                Thread.currentThread().interrupt();
                                break;
                            }
                            backoff *= 2;

                        }
                    }
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg)
            {

            }
        };

        TUUtilityFunctions.executeConncurrentAsync(asyncTask);
    }

    /**
     * Function that reports to the TU services the device registration
     *
     * @return true if the services accepted the registration
     */
    private boolean reportRegistrationId(String registrationId)
    {
        // Assemble URL
        URL url = assembleURL(registrationId, context);

        // Open connection
        HttpURLConnection connection = null;
        // Same back-off as registration. Each of the up to five attempts opens a fresh connection.
        // This blocks the calling background thread for up to about 30 s.
        long backoff = BACKOFFMILLISECONDS + new Random().nextInt(1000);
        for (int i = 1; i <= MAXATTEMPTS; i++)
        {
            // Starts as a failure code so an IOException counts as a failed attempt and is
            // retried.
            int responseCode = 400;
            try
            {
                connection = (HttpURLConnection) url.openConnection();
                // Only the status is read; the body is ignored.
                responseCode = connection.getResponseCode();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                if (connection != null) connection.disconnect();
            }

            // Only 200 counts as accepted; any other status, including other 2xx codes, is
            // retried.
            if (responseCode == HttpURLConnection.HTTP_OK) return true;

            if (i == MAXATTEMPTS) {
                Log.w(TAG, "Push registration failed to register");
                break;
            }
            //sleep again
            try
            {
                Thread.sleep(backoff);
            } catch (InterruptedException e1)
            {
                // Activity finished before we complete - exit.
                Thread.currentThread().interrupt();
                break;
            }
            backoff *= 2;
        }
        return false;
    }

    /**
     * Assembles the URL for triggering a push service registration
     *
     * @param regID   - the push registration token gotten from the service
     * @param context - to receive configuration object
     * @return the assembled URL
     */
    private URL assembleURL(String regID, Context context)
    {
        // The base URL must end with a slash, since the path is appended directly. Values are
        // appended without URL encoding.
        StringBuilder sb = new StringBuilder();
        sb.append(TUUpdaterFactory.getATuUpdater(context).getLatestPushServerBaseUrl());
        sb.append("tutelaconfig/registration?");
        sb.append("deviceID=");
        sb.append(TUDeviceInfo.getDeviceId(context));
        sb.append("&deploymentKey=");
        sb.append(TUConfiguration.getDeploymentKey(context));
        sb.append("&pushToken=");
        sb.append(regID);
        sb.append("&type=");
        sb.append("gcm");
        sb.append("&security=");
        sb.append("YOUR_SECURITY_KEY");
        // Stays null when the assembled string is not a valid URL.
        URL url = null;
        try
        {
            url = new URL(sb.toString());
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void sendLocalBroadcast(String message)
    {
        // Set up the intent
        Intent gcmReceivedIntent = new Intent(TUPush.GCMRECEIVEDACTION);
        // Receivers read the text under GCMMESSAGEEXTRA. It may be null.
        gcmReceivedIntent.putExtra(TUPush.GCMMESSAGEEXTRA, message);

        // Local broadcasts reach only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(gcmReceivedIntent);
    }

}
