/*
 * Contract for reading and saving the stored GCM registration ID.
 */
package com.pritavex.utilities.push;

interface TUPushSharedPreferences
{
    public String getRegistrationId();

    public void storeRegistrationId(String regId);

}
