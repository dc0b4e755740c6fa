package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.qos.sdk.ThroughputTestConfig;
import com.pritavex.utilities.TUMobileMonthlyQuota;
import com.pritavex.utilities.connection.TUConnectionInformation;

/**
 * Charges the QoS tests run over cellular against the monthly cellular quota.
 */
class TNAT_SDK_MonthlyCellQuota {

	/**
	 * @return true if the server response test may run
	 */
	protected static boolean adjustMonthlyQuotaForSRTest(Context context) {
		if (!TUConnectionInformation.isOnMobile(context)) {
			return true;
		}
		return TUMobileMonthlyQuota.adjustMonthlyQuotaForSRTest(context,
				TTQoSSDK.getNumberOfServerResponseTestPackets(),
				TTQoSSDK.getServerResponseTestPacketSize());
	}

	/**
	 * @return true if the throughput and server response tests of the given size may run
	 */
	protected static boolean adjustMonthlyQuotaForThroughputTest(Context context, TTQoSTestSize.TestSize size) {
		if (!TUConnectionInformation.isOnMobile(context)) {
			return true;
		}
		ThroughputTestConfig testConfig = new ThroughputTestConfig(size);
		return TUMobileMonthlyQuota.adjustMonthlyQuotaForThroughputTest(context,
				TTQoSSDK.getNumberOfServerResponseTestPackets(),
				TTQoSSDK.getServerResponseTestPacketSize(),
				testConfig.getDltpTestSize(),
				testConfig.getUltpTestSize());
	}
}
