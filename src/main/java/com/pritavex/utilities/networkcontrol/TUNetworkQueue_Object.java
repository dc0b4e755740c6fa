package com.pritavex.utilities.networkcontrol;

/**
 * This class stores data about an operation in the queue
 */
public class TUNetworkQueue_Object {
    /**
     * The runnable
     */
    private final Runnable r;

    /**
     * The tag identifying the operation
     */
    private final String tag;

    /**
     * Constructor for the TUNetworkQueue_Object
     *
     * @param run     - the runnable that is being called
     * @param tagName - the tag for the operation
     */
    public TUNetworkQueue_Object(Runnable run, String tagName) {
        // A null run is accepted: the executor skips it but still records its tag as running.
        r = run;
        tag = tagName;
    }

    /**
     * Get the tag of the operation
     *
     * @return the tag for the operation
     */
    protected String getTag() {
        return this.tag;
    }

    protected Runnable getRunnable() {
        return this.r;
    }
}
