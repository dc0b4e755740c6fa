package com.pritavex.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.downloader.TUDownloader;
import com.pritavex.utilities.downloader.TUDownloaderFactory;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.security.TUSecurity;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Validates the deployment key with the deployment check server. The answer counts only when it is signed like
 * a configuration (TUSecurity.passesSecurityCheck); its body is a JSON object with "valid" (true or false), and
 * the expiry (header uTimeSecondsSalt) is the time of the next check.
 */
public class TURegistration {
	private static final String TAG = "TURegistration";

	/**
	 * Checks the deployment key in the background. When done, and if shouldBroadcast, broadcasts
	 * TUSDKCallbacks.getDKValidationCompleteAction() locally with the TUInitialization_Object saying whether the
	 * key was valid.
	 */
	public static void isTokenValidNonBlocking(final Application app, final String deploymentKey,
			final boolean fromService, final boolean fromCreate, final boolean shouldBroadcast) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean valid = false;
				try {
					valid = isTokenValid(app, deploymentKey);
				} catch (Exception e) {
					Log.w(TAG, "Deployment key check failed: " + e.getMessage());
				}
				if (shouldBroadcast && app != null) {
					TUInitialization_Object result = new TUInitialization_Object(app, deploymentKey, null,
							fromService, fromCreate, shouldBroadcast, null);
					result.setWasSuccessFull(valid);
					Intent intent = new Intent(TUSDKCallbacks.getDKValidationCompleteAction());
					intent.putExtra(TUSDKCallbacks.getDKValidationSuccessExtra(), result);
					LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
				}
			}
		}, "TUDeploymentKeyCheck").start();
	}

	private static boolean isTokenValid(Context cont, String deploymentKey) throws Exception {
		if (cont == null || deploymentKey == null || deploymentKey.isEmpty()) {
			return false;
		}
		URL url = new URL(TUUpdaterFactory.getATuUpdater(cont).getLatestDeploymentCheckUrl()
				+ "?deploymentKey=" + URLEncoder.encode(deploymentKey, "UTF-8")
				+ "&deviceID=" + TUDeviceInfo.getDeviceId(cont));
		TUDownloader downloader = TUDownloaderFactory.getATuDownloader();
		String body = downloader.downloadAsString(url, cont);
		long expiry = downloader.getExpiryDate();
		if (body == null || body.isEmpty()
				|| !TUSecurity.passesSecurityCheck(cont, deploymentKey, body,
						downloader.getEncodedSanitizedSalt(), downloader.getSignature())) {
			Log.w(TAG, "Deployment key check: no signed answer");
			return false;
		}
		boolean valid = new JSONObject(body).optBoolean("valid", false);
		TUConfiguration.setValueFromPreferenceKey(cont, TUConfiguration.sharedPreferenceDeploymentKeyExpired,
				String.valueOf(!valid));
		TUConfiguration.setValueFromPreferenceKey(cont, TUConfiguration.sharedPreferenceGetDKExpirationTime,
				String.valueOf(expiry));
		if (valid) {
			TUConfiguration.setValueFromPreferenceKey(cont, TUConfiguration.sharedPreferenceDeploymentKey,
					deploymentKey);
		}
		return valid;
	}

	/**
	 * @return true if the last signed answer said the key is invalid or expired.
	 */
	public static boolean getTokenExpiredPreference(Context cont) {
		return Boolean.parseBoolean(TUConfiguration.getValueFromPreferenceKey(cont,
				TUConfiguration.sharedPreferenceDeploymentKeyExpired));
	}

	/**
	 * @return the time of the next deployment key check in unix seconds, 0 if none.
	 */
	public static long getDeploymentKeyExpirationTimeInSeconds(Context cont) {
		String value = TUConfiguration.getValueFromPreferenceKey(cont,
				TUConfiguration.sharedPreferenceGetDKExpirationTime);
		try {
			return value == null ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
