package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.qos.sdk.TTQoSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.QosTestServer;

/**
 * The host app's part, run under Robolectric (see the README): initialize the NAT SDK, then run a
 * server-response test with the QoS SDK against the replacement servers in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	private Intent completion;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BackendServer backend = BackendServer.start();
		backend.configureSdk(app, false, false);
		QosTestServer qosServers = new QosTestServer();
		qosServers.writePreferences(app);

		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completion = intent;
			}
		}, new IntentFilter(TNAT_SDK.getInitializationCompleteAction()));
		TNAT_SDK.initializeRunningInForeground("my-deployment-key", app);
		for (int i = 0; i < 600 && completion == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("NAT initialization complete, success = "
				+ (completion == null ? null : completion.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), false))
				+ ", initialized = " + TNAT_SDK.isInitialized());

		TTQoSSDK.initialize(app, "my-deployment-key");
		boolean passed = TTQoSSDK.startServerResponseTestBlocking(-1, 7);
		System.out.println("Server-response test passed = " + passed
				+ ", packets sent = " + TTQoSSDK.getNumPacketsSent()
				+ ", lost = " + TTQoSSDK.getNumberofPacketsLost()
				+ " (" + TTQoSSDK.getPacketLossPercentage() + " %)"
				+ ", latency avg/min/max = " + TTQoSSDK.getAverageLatency() + "/" + TTQoSSDK.getMinimumLatency()
				+ "/" + TTQoSSDK.getMaximumLatency() + " ms"
				+ ", jitter avg = " + TTQoSSDK.getAverageJitterResults() + " ms");
		qosServers.close();
	}
}
