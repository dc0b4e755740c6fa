package com.pritavex.utilities.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritavex.utilities.TUUtilityFunctions;

public class TUPushSharedPreferencesImpl implements TUPushSharedPreferences
{
    /**
     * The default SharedPreferences file name
     */
    static final String DEFAULTPREFERENCES = "TUPushSharedPreferences";

    /**
     * The name of the stored registration ID
     */
    public static final String SHAREDPREFERENCEREGID = "sharedPreferenceRegistrationId";

    /**
     * The ID of the app version that stored this registration ID
     */
    private static final String SHAREDPREFERENCEAPPVERSION = "sharedPreferenceAppVersion";

    /**
     * The shared preferences object created upon initialization
     */
    private final SharedPreferences sharedPreferences;

    private Context context = null;

    public TUPushSharedPreferencesImpl(Context context)
    {
        if (context == null)
        {
            // Thrown as an Error, so callers catching Exception will not catch it.
            throw new Error(
                    "TUPushSharedPreferences requires valid context to initialize.");
        }
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(
                DEFAULTPREFERENCES,
                Context.MODE_PRIVATE);
    }

    /**
     * Gets the locally stored registration ID (which equals an empty string if no registration ID is found in the SharedPreferences
     *
     * @return the locally stored registration ID
     */
    @Override
    public String getRegistrationId()
    {
        // Get the registered ID, if any, from the shared preferences
        String registrationId = sharedPreferences.getString(
                SHAREDPREFERENCEREGID,
                "");
        // If not registered, return an empty string
        if (registrationId.isEmpty())
        {
            // An empty string tells callers that registration is needed.
            return "";
        } else
        {
            // Get the registered app version
            int registeredVersion = sharedPreferences.getInt(
                    SHAREDPREFERENCEAPPVERSION,
                    Integer.MIN_VALUE);
            // If the current app version isn't equal to the registered version
            // return an empty string; we need to get a new registration ID
            if (registeredVersion != TUUtilityFunctions.getAppVersion(context)) { return ""; }
        }
        // If everything checked out, return the registration Id from
        // SharedPreferences
        return registrationId;
    }

    /**
     * Stores the registration ID in shared preferences - assumes that the registrationId has been correctly stored via GCM
     *
     * @param regId - the registration token gotten through GCM
     */
    @Override
    public void storeRegistrationId(String regId)
    {
        // Get the current app version
        int appVersion = TUUtilityFunctions.getAppVersion(context);
        // Create the editor
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Store the registration ID and the app version
        editor.putString(SHAREDPREFERENCEREGID, regId);
        // Saved with the ID so getRegistrationId can detect an upgrade. commit writes
        // synchronously, which is acceptable on the background thread that calls this.
        editor.putInt(SHAREDPREFERENCEAPPVERSION, appVersion);
        // Commit
        editor.commit();
    }

}
