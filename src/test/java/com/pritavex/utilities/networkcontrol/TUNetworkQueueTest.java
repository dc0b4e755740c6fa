package com.pritavex.utilities.networkcontrol;

import static org.junit.Assert.assertEquals;

import com.pritavex.utilities.TestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TUNetworkQueueTest {

    @Test
    public void queuedWorkRunsInOrderAndATagQueuesOnce() {
        List<String> ran = new CopyOnWriteArrayList<>();
        TUNetworkQueue_Controller.stopQueueExecutions();
        TUNetworkQueue_Controller.flushOperationsQueue();
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("export"), TUNetworkQueue_Controller.ExportDBDataTag);
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("sr"), TUNetworkQueue_Controller.ServerResponseTestTag);
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("again"), TUNetworkQueue_Controller.ExportDBDataTag);
        TUNetworkQueue_Controller.addToEndOfQueue(() -> ran.add("tp"), TUNetworkQueue_Controller.ThroughputTestTag);
        assertEquals(3, TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue());

        TUNetworkQueue_Controller.startQueueExecutions();
        TestSupport.await(() -> ran.size() == 3);
        assertEquals(List.of("export", "sr", "tp"), ran);
    }
}
