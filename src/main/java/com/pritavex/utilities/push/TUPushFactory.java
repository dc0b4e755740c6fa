package com.pritavex.utilities.push;

import android.content.Context;

/**
 * Factory method to return an TUPush instance
 */
public class TUPushFactory
{
    // MEMBERS
    /**
     * The singleton instance of TUPush
     */
    private static TUPush theInstance;

    // METHODS
    /**
     * Method to prevent a constructor for the factory
     */
    private TUPushFactory()
    {
        // Should never be called
    }

    /**
     * This method returns an instance of TUPush. When called the first time,
     * this method will assign an instance of TUPushImpl to theInstance
     *
     * @param context -- the current activity context
     * @return the instance of TUPush
     */
    public static final TUPush getATuPush(Context context)
    {
        // The first caller's context is kept by the single instance; contexts passed later are
        // ignored.
        if (theInstance == null) theInstance = new TUPushImpl(context);
        return theInstance;
    }
}
