/*
 * Five AsyncTask checks run the filter decisions off the main thread. Three of them compare the
 * seconds since the last passive, response or throughput test with the configured minimum gap, and
 * two test the service provider list and the location ranges. Each task resets the shared
 * shouldRun flag before it starts and writes its own result back to it when it finishes, while
 * TNAT_SDK_NetworkFilter.executeCondition reads the result through get().
 */
package com.pritavex.nat.sdk;

import android.os.AsyncTask;

/**
 * AsyncTask objects that run the network filter checks on another thread. They contain
 * all logic code to determine if tests should run.
 */
public class TNAT_SDK_NetworkFilterAsyncs {
	/** Shared variable for communication */
	static boolean shouldRun = true;
	
	/**
	 * Like the other four tasks, this one relies on its implicit no-argument constructor, which
	 * executeCondition calls by reflection to build a fresh instance once a task has already run.
	 */
	public static class ThroughputTestFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() { shouldRun = true; }
		
		@Override
		protected Boolean doInBackground(Void... params) {
			long currentTime = System.currentTimeMillis() / 1000L;
			// Seconds match the stored last-test times: with the last throughput test at 1000, a
			// minimum gap of 3600 and now at 4000, the gap is 3000, so the result is false.
			return TNAT_SDK_NetworkFilter.shouldRunThroughputTest(TNAT_INTERNAL_Globals.getContext(),currentTime);
		}

		@Override
		protected void onPostExecute(Boolean result) { shouldRun = result; }
	}
	
	public static class ResponseTestFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() { shouldRun = true; }
		
		@Override
		protected Boolean doInBackground(Void... params) {
			long currentTime = System.currentTimeMillis() / 1000L;
			return TNAT_SDK_NetworkFilter.shouldRunResponseTest(TNAT_INTERNAL_Globals.getContext(),currentTime);
		}

		@Override
		protected void onPostExecute(Boolean result) { shouldRun = result; }
	}
	
	public static class PassiveTestFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() { shouldRun = true; }
		
		@Override
		protected Boolean doInBackground(Void... params) {
			long currentTime = System.currentTimeMillis() / 1000L;
			return TNAT_SDK_NetworkFilter.shouldRunPassiveTest(TNAT_INTERNAL_Globals.getContext(),currentTime);
		}

		@Override
		protected void onPostExecute(Boolean result) { shouldRun = result; }
	}
	
	public static class NetworkProviderFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() { shouldRun = true; }
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// An empty provider list gives true and a null list gives false, and the same holds
			// for the location list in the task below.
			return TNAT_SDK_NetworkFilter.isCurrentServiceProviderInList(TNAT_INTERNAL_Globals.getConfiguration().networkProviderTestFilter);
		}

		@Override
		protected void onPostExecute(Boolean result) { shouldRun = result; }
	}
	
	public static class NetworkLocationFilterAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() { shouldRun = true; }
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return TNAT_SDK_NetworkFilter.isCurrentLocationInRange(TNAT_INTERNAL_Globals.getConfiguration().locationRangeFilter);
		}

		@Override
		protected void onPostExecute(Boolean result) { shouldRun = result; }
	}
}
