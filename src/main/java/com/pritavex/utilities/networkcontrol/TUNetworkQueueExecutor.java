package com.pritavex.utilities.networkcontrol;

import android.util.Log;

/**
 * Drains the queue with at most one worker thread. The thread field is read and written under the
 * class lock.
 */
public class TUNetworkQueueExecutor {
    /**
     * The tag of the operation currently being executed, or null if none.
     */
    protected static volatile String currentlyRunningOperation = null;
    /**
     * A value to indicate how many operations will be kept open in the queue at any one time. If there are more than this value of operations
     * in the queue we will flush the queue and start fresh
     */
    private static int buffereQueueSizeLimit = 4;
    /**
     * thread containing the loop that executes Runnables added to the queue, or null if none is running
     */
    protected static Thread thread = null;
    /**
     * while the queue is not empty, execute the first element of the queue
     */
    static Runnable run = new Runnable() {
        @Override
        public void run() {
            try {
                // Ends when the queue is empty or executions are stopped.
                while ((TUNetworkQueue.numberOfElementsInQueue() != 0) && (TUNetworkQueue.runQueue)) {
                    TUNetworkQueue_Object tempObject = TUNetworkQueue_Controller.retrieveFirstElementFromQueue();
                    // Null when the queue emptied after the size check or executions were stopped.
                    if (tempObject == null) {
                        break;
                    }
                    // Set before running so the controller rejects adds with this tag until it
                    // finishes.
                    currentlyRunningOperation = tempObject.getTag();

                    Log.w("IN NETWORK QUEUE EXECUTOR", tempObject.getTag());
                    Runnable r = tempObject.getRunnable();
                    if (r != null) {
                        // Catching per operation keeps one failing Runnable from ending the loop
                        // and dropping the rest.
                        try {
                            r.run();
                        } catch (Exception e) {
                            Log.e("IN NETWORK QUEUE EXECUTOR", tempObject.getTag() + " failed", e);
                        }
                    }
                    // Checked after each operation. With the limit of 4, five or more waiting
                    // operations are all discarded.
                    if (TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() > buffereQueueSizeLimit) {
                        TUNetworkQueue_Controller.flushOperationsQueue();
                    }
                }
            } catch (Exception e) {
                // Any other exception in the loop also discards everything queued.
                TUNetworkQueue_Controller.flushOperationsQueue();
            } finally {
                currentlyRunningOperation = null;
                synchronized (TUNetworkQueueExecutor.class) {
                    // Only the thread recorded in thread clears it, so a replacement worker keeps
                    // its slot.
                    if (thread == Thread.currentThread()) {
                        thread = null;
                        // an operation added while this thread was leaving the loop started no thread: start one for it
                        if (TUNetworkQueue.runQueue) {
                            startUpTaskExecutor();
                        }
                    }
                }
            }
        }
    };

    /**
     * executes the operation found at the head of the queue
     */
    public static synchronized void startUpTaskExecutor() {
        // An empty queue starts nothing and clears the running tag.
        if (TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() == 0) {
            currentlyRunningOperation = null;
        } else {
            if (thread == null) {
                thread = new Thread(run);
                thread.start();
            }
        }
    }
}
