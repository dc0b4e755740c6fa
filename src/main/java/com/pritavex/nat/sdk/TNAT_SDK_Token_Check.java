/*
 * Retries deployment-key validation with increasing delays. A retry reads an attempt counter
 * persisted in preferences under "DKRetryAttempts", sleeps for the delay at that index of
 * retryCountList on a background thread, increments the counter, and then calls
 * TURegistration.isTokenValidNonBlocking in onPostExecute. Once the counter reaches the length of
 * retryCountList, no delay is applied but validation still runs. resetRetryAttempts puts the
 * counter back to zero.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * A class for handling verifying dependent tokens, specifically to retry if
 * failures occur.
 */
public class TNAT_SDK_Token_Check {
	private static String TAG = "TNAT_SDK_Token_Check";
	// Delays in milliseconds before each retry attempt
	protected final static int retryCountList[] = { 2000, 4000 };

	/* Returns the stored number of retry attempts, initializing it to zero when absent */
	protected static int getRetryAttempts(Context cont) {
		// When the key is absent, "0" is written so later reads find a value. A stored value that
		// is not an integer makes Integer.valueOf throw NumberFormatException.
		String attemptsStr = TUConfiguration.getValueFromPreferenceKey(cont,
				"DKRetryAttempts");
		int attempts = 0;
		if (attemptsStr == null) {
			TUConfiguration
					.setValueFromPreferenceKey(cont, "DKRetryAttempts", "0");
		} else {
			attempts = Integer.valueOf(attemptsStr);
		}
		return attempts;
	}

	protected static void resetRetryAttempts(Context cont) {
		TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", "0");
	}

	/**
	 * A missing key counts as 0, so the first call stores "1".
	 */
	protected static void increaseRetryAttemptCount(Context cont) {
		String attemptsStr = TUConfiguration.getValueFromPreferenceKey(cont,
				"DKRetryAttempts");
		int attempts = 0;
		if (attemptsStr != null) {
			attempts = Integer.valueOf(attemptsStr);
		}
		attempts++;

		TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts",
				String.valueOf(attempts));
	}

	/**
	 * Delay is chosen by the stored count: count 0 sleeps 2000 ms, count 1 sleeps 4000 ms, count 2
	 * or more does not sleep.
	 */
	protected static void retryRequestToValidateDepKey(
			TUInitialization_Object tutInit) {
		final TUInitialization_Object initObj = tutInit;

		AsyncTask<TUInitialization_Object, Void, TUInitialization_Object> tokenCheckRetry = new AsyncTask<TUInitialization_Object, Void, TUInitialization_Object>() {
			@Override
			protected TUInitialization_Object doInBackground(
					TUInitialization_Object... tutInitArr) {
				TUInitialization_Object tutInitObj = tutInitArr[0];
				int attempt = getRetryAttempts(tutInitObj.getApplication()
						.getApplicationContext());
				try {
					// The bounds check keeps the index inside retryCountList; past the end the
					// retry goes ahead at once.
					if (attempt < retryCountList.length)
						Thread.sleep(retryCountList[attempt]);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
				// The counter is incremented even when the sleep was interrupted, so every retry
				// advances to the next delay.
				increaseRetryAttemptCount(tutInitObj.getApplication().getApplicationContext());
				return tutInitObj;
			}

			@Override
			protected void onPostExecute(TUInitialization_Object tutInit) {
				super.onPostExecute(tutInit);
				try {
					// Exceptions from validation are caught and logged, so a failed retry does not
					// end the task with an exception.
					TURegistration.isTokenValidNonBlocking(
							tutInit.getApplication(),
							tutInit.getDeploymentKey(),
							tutInit.getIfFromService(), tutInit.isFromCreate(),
							tutInit.shouldBroadcast());
				} catch (Exception e) {
					e.printStackTrace();
					TNAT_SDK_Logger.e(TAG, e.getMessage(), e);
				}
			}
		};

		// The task receives a new TUInitialization_Object built from the seven values of the given
		// one, not the given instance.
		TUUtilityFunctions.executeConncurrentAsync(tokenCheckRetry,
				new TUInitialization_Object[] { new TUInitialization_Object(
						initObj.getApplication(), initObj.getDeploymentKey(),
						initObj.getKey(), initObj.getIfFromService(),
						initObj.isFromCreate(), initObj.shouldBroadcast(),
						initObj.getReferrer()) });
	}
}
