/*
 * Filters network operations before they reach the static queue in TUNetworkQueue, which
 * TUNetworkQueueExecutor drains on its own thread. Tail adds are refused while an operation with
 * the same tag is running or already queued. Accelerated adds instead replace queued copies and go
 * to the front. Scans lock the same list object that TUNetworkQueue locks.
 */
package com.pritavex.utilities.networkcontrol;

import android.util.Log;

import java.util.LinkedList;

public class TUNetworkQueue_Controller {
    public static String ServerResponseTestTag = "SERVER_RESPONSE_TEST";
    public static String ThroughputTestTag = "THROUGHPUT_TEST";
    public static String ExportDBDataTag = "EXPORT_DATABASE_DATA";
    public static String ExportJSONDataTag = "EXPORT_JSON_DATA";
    public static String ExportLogsSDKTag = "EXPORT_LOGS_SDK";
    public static String ExportLogsAppTag = "EXPORT_LOGS_APP";
    private static int MAX_FAIL_COUNT = 5;
    /**
     * Counts consecutive refusals in shouldAddToQueue; any accepted add sets it back to 0.
     */
    private static int failCount = 0;

    /**
     * A refused operation is dropped silently; an accepted one may start the executor thread.
     */
    public static void addToEndOfQueue(Runnable networkObject, String tag) {
        if (shouldAddToQueue(tag)) {
            TUNetworkQueue.addToEndOfQueue(networkObject, tag);
        }
    }

    private static boolean shouldAddToQueue(String tag) {
        boolean shouldAdd = false;
        // After MAX_FAIL_COUNT refusals in a row (e.g. five adds while one tag kept running),
        // forget the executor's running tag and thread and empty the queue, so this same call can
        // usually accept the tag.
        if (failCount >= MAX_FAIL_COUNT) {
            TUNetworkQueueExecutor.currentlyRunningOperation = null;
            TUNetworkQueueExecutor.thread = null;
            flushOperationsQueue();
        }

        // The tag must not be null, since both checks call equals on it; either refusal counts
        // toward failCount.
        if (isCurrentlyRunning(tag)) {
            failCount++;
        } else if (isObjectInQueue(tag)) {
            failCount++;
        } else {
            failCount = 0;
            shouldAdd = true;
        }
        return shouldAdd;
    }

    private static boolean isCurrentlyRunning(String tag) {
        boolean isRunning = false;
        String currentProcess = TUNetworkQueueExecutor.currentlyRunningOperation;
        if ((currentProcess != null) && (tag.equals(currentProcess))) {
            Log.w(tag, "Currently in the process of executing this task. Leaving..");
            isRunning = true;
        }

        return isRunning;
    }

    private static boolean isObjectInQueue(String tag) {
        boolean isObjectInQueue = false;
        LinkedList<TUNetworkQueue_Object> queue = TUNetworkQueue_Controller.getTheQueue();
        // Locking the list TUNetworkQueue locks keeps pops and adds from changing it mid-scan.
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (tag.equals(queue.get(i).getTag())) {
                    Log.w(tag, "Already have this object in the queue, no need to have duplicate");
                    isObjectInQueue = true;
                }
            }
        }
        return isObjectInQueue;
    }

    public static TUNetworkQueue_Object retrieveFirstElementFromQueue() {
        return TUNetworkQueue.retrieveFirstElementFromQueue();
    }

    public static int getNumberOfOperationsInTheQueue() {
        return TUNetworkQueue.numberOfElementsInQueue();
    }

    public static void flushOperationsQueue() {
        TUNetworkQueue.flushOperationsQueue();
    }

    /**
     * Puts the operation at the front of the queue, replacing any queued operation with the same tag,
     * unless an operation with that tag is currently running.
     */
    public void accelleratedNetworkOperation(Runnable operation, String tag) {
        // Does not touch failCount. A running tag drops the operation; otherwise queued copies are
        // removed before pushing this one to the head.
        if (!isCurrentlyRunning(tag)) {
            removeAnyOldValuesFromQueue(tag);
            TUNetworkQueue.addToFrontOfQueue(operation, tag);
        }
    }

    public static void removeAnyOldValuesFromQueue(String tag) {
        LinkedList<TUNetworkQueue_Object> queue = TUNetworkQueue_Controller.getTheQueue();
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (tag.equals(queue.get(i).getTag())) {
                    queue.remove(i);
                    Log.w(tag, "Already have this object in the queue, it will be removed");
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers must synchronize on it while using it.
     */
    public static LinkedList<TUNetworkQueue_Object> getTheQueue() {
        return TUNetworkQueue.getTheListOfOperations();
    }

    /**
     * Only clears the run flag: the executor finishes its current operation, then stops, leaving
     * queued items in place.
     */
    public static void stopQueueExecutions() {
        TUNetworkQueue.stopQueueExecutions();
    }

    public static void startQueueExecutions() {
        TUNetworkQueue.startQueueExecutions();
    }

}
