/*
 * Handles incoming GCM intents handed over by TUGcmBroadcastReceiver, on the IntentService worker
 * thread. Error and deleted-message notices are rebroadcast locally as text, while regular
 * messages trigger a configuration refresh before their text is broadcast.
 */
package com.pritavex.utilities.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritavex.utilities.dsc.UpdateManagerFactory;

public class TUGcmIntentService extends IntentService
{
    private static final String TAG = "GcmIntentService";

    public TUGcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents without extras skip all handling but still release the wake lock below.
        if (!extras.isEmpty())
        {
            TUPush push = TUPushFactory.getATuPush(this);

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                push.sendLocalBroadcast("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                push.sendLocalBroadcast("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                //make the default delta update call
                String message = intent.getExtras().getString("default");

                // The refresh runs before the broadcast, so local listeners hear of the message
                // after the refresh call returns.
                UpdateManagerFactory.getAnUpdateManager(this).refreshConfiguration(true);

                push.sendLocalBroadcast(message);
            }
        }
        // Releases the wake lock taken by startWakefulService in the receiver; it must run for
        // every intent, including ignored ones.
        TUGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
