package com.pritavex.utilities.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands every received intent to TUGcmIntentService under a wake lock. TUGcmIntentService releases
 * it with completeWakefulIntent.
 */
public class TUGcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Explicitly specify that TUGcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), TUGcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
