package com.pritavex.utilities.push;

public interface TUPush
{

    // Intent constants
    public static final String GCMRECEIVEDACTION = "TU: GCM Received";
    /**
     * Extra key holding the message text in broadcasts with action GCMRECEIVEDACTION.
     */
    public static final String GCMMESSAGEEXTRA = "TU: GCM Message";

    /**
     * Registers the device with GCM for push services
     */
    public void registerDeviceWithGCM();

    /**
     * Sends appropriate data to broadcast receiver upon broadcast receipt
     *
     * @param message the message to broadcast
     */
    public void sendLocalBroadcast(String message);

}
