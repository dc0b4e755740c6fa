package com.pritavex.utilities.networkcontrol;

import java.util.LinkedList;

/**
 * Static, process-wide queue of tagged operations. Every read or change of the list locks the list
 * itself, and adding to it wakes the executor while runQueue is true.
 */
public class TUNetworkQueue {

    /**
     * All queued network operations in the order they're added.
     */
    private static LinkedList<TUNetworkQueue_Object> operations = new LinkedList<>();
    /**
     * Volatile so the worker thread sees a stop without taking the lock. False makes retrieval
     * return null, which ends the worker loop after the current operation.
     */
    protected static volatile boolean runQueue = true;

    /**
     * protected access to operations
     *
     * @return operations, the LinkedList holding the queued operations
     */
    protected static LinkedList<TUNetworkQueue_Object> getTheListOfOperations() {
        // This is the live list. Callers must synchronize on it before iterating or changing it.
        return operations;
    }

    /**
     * provides instant access to the queue
     *
     * @return the first element contained in the queue, or null if the queue is empty or stopped
     */
    protected static TUNetworkQueue_Object retrieveFirstElementFromQueue() {
        TUNetworkQueue_Object object;
        try {
            synchronized (TUNetworkQueue.operations) {
                // Check for empty queue
                if (TUNetworkQueue.operations.isEmpty()) {
                    object = null;
                } else {
                    // While stopped, operations stay queued rather than being popped, so a later
                    // start runs them.
                    if (runQueue) {
                        object = TUNetworkQueue.operations.pop();
                    } else {
                        object = null;
                    }
                }
            }
        } catch (Exception e) {
            object = null;
        }

        return object;
    }

    protected static int numberOfElementsInQueue() {
        return operations.size();
    }

    /**
     * protected access to add to the end of operations
     *
     * @param networkObject a Runnable to be executed, added at the end of operations
     */
    protected static void addToEndOfQueue(Runnable networkObject, String tag) {
        synchronized (TUNetworkQueue.operations) {
            TUNetworkQueue_Object tempObject = new TUNetworkQueue_Object(networkObject, tag);
            TUNetworkQueue.operations.add(tempObject);

            //	launch task executor if necessary
            if (runQueue) {
                // startUpTaskExecutor starts a thread only when none is recorded, so calling it on
                // every add starts no second worker.
                TUNetworkQueueExecutor.startUpTaskExecutor();
            }
        }
    }

    /**
     * protected access to add to the front of operations
     *
     * @param networkObject a Runnable to be executed, added at the front of operations
     */
    protected static void addToFrontOfQueue(Runnable networkObject, String tag) {
        synchronized (TUNetworkQueue.operations) {
            TUNetworkQueue_Object tempObject = new TUNetworkQueue_Object(networkObject, tag);
            // push inserts at the head, so this runs before everything already queued.
            TUNetworkQueue.operations.push(tempObject);

            //	launch task executor if necessary
            if (runQueue) {
                TUNetworkQueueExecutor.startUpTaskExecutor();
            }
        }
    }

    /**
     * flushes the operations queue
     */
    public static void flushOperationsQueue() {
        synchronized (TUNetworkQueue.operations) {
            TUNetworkQueue.operations.clear();
        }
    }

    public static void stopQueueExecutions() {
        // A running operation is not interrupted. The loop exits at its next check.
        runQueue = false;
    }

    public static void startQueueExecutions() {
        runQueue = true;
        // The worker exits when stopped, so restarting must launch it again.
        TUNetworkQueueExecutor.startUpTaskExecutor();
    }
}
