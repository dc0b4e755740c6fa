package com.pritavex.utilities.networkcontrol;

import static org.junit.Assert.assertEquals;

import com.pritavex.utilities.TestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TUNetworkQueueTest {

    @Test
    public void queuedWorkRunsInOrderAndATagQueuesOnce() {
        List<String> ran = new CopyOnWriteArrayList<>();
        // Stopping first keeps the executor from draining the queue while the four adds are
        // counted, so the count of 3 holds.
        TUNetworkQueue_Controller.stopQueueExecutions();
        TUNetworkQueue_Controller.flushOperationsQueue();
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("export"), TUNetworkQueue_Controller.ExportDBDataTag);
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("sr"), TUNetworkQueue_Controller.ServerResponseTestTag);
        // A tag already waiting in the queue is not queued again, so "again" never runs and only
        // three operations remain.
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("again"), TUNetworkQueue_Controller.ExportDBDataTag);
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("tp"), TUNetworkQueue_Controller.ThroughputTestTag);
        assertEquals(3, TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue());

        TUNetworkQueue_Controller.startQueueExecutions();
        TestSupport.await(() -> ran.size() == 3);
        assertEquals(List.of("export", "sr", "tp"), ran);
    }

    @Test
    public void operationsAddedInQuickSuccessionRunOneAtATime() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        Runnable export = () -> {
            ran.add("export");
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ran.add("export done");
        };
        Runnable sr = () -> ran.add("sr");
        TUNetworkQueue_Controller.flushOperationsQueue();
        TUNetworkQueue_Controller.startQueueExecutions();
        TUNetworkQueue_Controller.addToEndOfQueue(export, TUNetworkQueue_Controller.ExportDBDataTag);
        TUNetworkQueue_Controller.addToEndOfQueue(sr, TUNetworkQueue_Controller.ServerResponseTestTag);
        TestSupport.await(() -> !ran.isEmpty());
        // This gives "sr" time to run if a second thread existed; "export" holds its thread until
        // release counts down.
        Thread.sleep(200);
        // the second waits for the first: one executor thread
        assertEquals(List.of("export"), ran);
        release.countDown();
        TestSupport.await(() -> ran.size() == 3);
        assertEquals(List.of("export", "export done", "sr"), ran);
    }

    @Test
    public void addingWhileTheExecutorTakesFromTheQueueThrowsNothing() {
        Runnable nothing = () -> { };
        TUNetworkQueue_Controller.flushOperationsQueue();
        TUNetworkQueue_Controller.startQueueExecutions();
        // Adds race with the executor taking work; the test passes as long as no add throws.
        for (int i = 0; i < 2000; i++) {
            TUNetworkQueue_Controller.addToEndOfQueue(nothing, "op" + i);
        }
    }
}
