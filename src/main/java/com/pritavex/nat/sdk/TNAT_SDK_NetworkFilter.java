package com.pritavex.nat.sdk;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Decides whether the passive, response and throughput tests may run. It checks the service
 * provider list, the location ranges, the minimum seconds since each test last ran, and any
 * user-added filters.
 */
public class TNAT_SDK_NetworkFilter {

	/** Basic test request type */
	public enum NetworkTestTypeTag {
		PassiveTAG, ResponseTAG, ThroughputTAG
	}
	/** Customizable test request type */
	public enum NetworkFilterTag {
		LocationTag, NetworkTag, PassiveTAG, ResponseTAG, ThroughputTAG
	}
	
	/**
	 * Single filter object. Contains a test request type and AsyncTask lambda.
	 * If function is a network test tag then the filter will only execute for
	 * that type of test. Conditional objects are the basic AsyncTasks defined
	 * inside TNAT_SDK_NetworkFilterAsyncs.
	 */
	public class NetworkFilterObject {
		NetworkFilterTag function = null;
		AsyncTask<Void, Void, Boolean> conditionBlock = null;
		
		/**
		 * Both arguments are required, so every stored filter has a tag and a task. Because this
		 * is an inner class, creating one needs an enclosing TNAT_SDK_NetworkFilter instance.
		 */
		NetworkFilterObject(NetworkFilterTag funct, AsyncTask<Void, Void, Boolean> condition) throws TUException {
			if (condition == null || funct == null) {
				throw new TUException();
			}
			function = funct;
			conditionBlock = condition;
		}
	}
	
	private static String TAG = "TNAT_SDK_NetworkFilter";
	/**
	 * Static and shared by all callers. The list has no locking, so adding or removing filters
	 * while fullFilterTests iterates is not guarded.
	 */
	private static ArrayList<NetworkFilterObject> filterList = new ArrayList<NetworkFilterObject>();
	
	// Default filters
	/**
	 * Service provider must be on the configuration list to execute.
	 * @param spList
	 * @return whether the test should run
	 */
	protected static boolean isCurrentServiceProviderInList(ArrayList<String> spList) {
		// A null list gives false and an empty list gives true (no restriction). Any exception
		// also gives false.
		boolean result = false;

		try {
			if (spList != null) {
				if (spList.isEmpty()) {
					result = true;
				} else {
					String currentSP = "";
					// On neither Wi-Fi nor mobile, currentSP keeps its initial value and is
					// compared as it is.
					if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
						currentSP = TUConnectionInformation.getDeviceSsid(TNAT_INTERNAL_Globals.getContext());
					} else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
						currentSP = TUConnectionInformation.getDeviceServiceProvider(TNAT_INTERNAL_Globals.getContext());
					}

					// If the APN/SSID was found
					if (currentSP != null) {
						// Only the current value is lowercased and contains() matches exactly, so
						// list entries must already be lowercase.
						currentSP = currentSP.toLowerCase();
						if (spList.contains(currentSP)) {
							result = true;
						}
					}
				} 
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, " Check if current SP is in list error.", e);
		}

		return result;
	}

	/**
	 * Locations collected on the fly are compared to a list of location ranges.
	 * @param locationFilter ranges of 4 Doubles (SW lat/lon, NE lat/lon).
	 * @return was the current location in range
	 */
	protected static boolean isCurrentLocationInRange(ArrayList<Double[]> locationFilter) {
		// A null list gives false and an empty list gives true. A disconnected location service or
		// an invalid last-known location gives false.
		boolean inRange = false;
		try {
			if (locationFilter != null) {
				if (locationFilter.isEmpty()) {
					inRange = true;
				} else {
					if (TUGooglePlayLocationServices.isConnected()) {
						inRange = false;
						// "current" is only the provider name given to the Location object.
						Location location = new Location("current");
						location.setLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
						location.setLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
						
						if (TUGooglePlayLocationServices.validLocation(location)) {
							// Ranges are tried in order and the first match returns true. A
							// malformed entry (not 4 values, or invalid coordinates) ends the scan
							// with false, even if a later range would match.
							for (Double doubleSet[] : locationFilter) {
								// Is the current location between the SW/NE coordinates.
								if (doubleSet.length == 4) {

									// SW latitude/longitude 
									double swLat = doubleSet[0];
									double swLon = doubleSet[1];

									// NE latitude/longitude
									double neLat = doubleSet[2];
									double neLon = doubleSet[3];
									
									if (TUGooglePlayLocationServices.validLatitudeAndLongitude(swLat, swLon) && 
											TUGooglePlayLocationServices.validLatitudeAndLongitude(neLat, neLon)) {
										// Current location between SW & NE
										inRange = TUGooglePlayLocationServices.locationInRange(location, swLat, swLon, neLat, neLon);

										// Was the location in range?
										if (inRange) {
											break;
										}
									}
									else {
										inRange = false;
										break;
									}
								}
								else {
									inRange = false;
									break;
								}
							}
						}
						else {
							inRange = false;
						}
					}
				}
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "isCurrentLocationInRange error", e);
		}

		return inRange;
	}

	// Network Frequency filter

	/**
	 * Compares pass/res/thr last Counters to current time to see if test should run.
	 * @param thisContext
	 * @return test enum object
	 */
	public static TNAT_SDK_NetworkTestObject shouldRunTestsBasedOfFrequency(Context thisContext) {

		// Seconds since the epoch. Stored last-run times must use the same unit for the deltas to
		// make sense.
		long currentTime = System.currentTimeMillis() / 1000L;
		boolean passTest = shouldRunPassiveTest(thisContext,currentTime);
		boolean respTest = shouldRunResponseTest(thisContext,currentTime);
		boolean thruTest = shouldRunThroughputTest(thisContext, currentTime);

		return new TNAT_SDK_NetworkTestObject(passTest,respTest,thruTest);
	}

	/**
	 * Prevents running collection and running test all times for test types.
	 * @param thisContext
	 * @param filter
	 */
	public static boolean passesNetworkTestFilter(Context thisContext, NetworkTestTypeTag filter) {

		boolean passed = false;
		// The provider and location gates apply here only. shouldRunTestsBasedOfFrequency checks
		// frequency alone.
		if (isCurrentServiceProviderInList(TNAT_INTERNAL_Globals.getConfiguration().networkProviderTestFilter) && isCurrentLocationInRange(TNAT_INTERNAL_Globals.getConfiguration().locationRangeFilter)) {
			boolean shouldRun = false;
			long currentTime = System.currentTimeMillis() / 1000L;

			switch (filter) {
			case PassiveTAG:
				shouldRun = shouldRunPassiveTest(thisContext,currentTime);
				break;
			case ResponseTAG:
				shouldRun = shouldRunResponseTest(thisContext,currentTime);
				break;
			case ThroughputTAG:
				shouldRun = shouldRunThroughputTest(thisContext, currentTime);
				break;	
			}

			passed = shouldRun;
		}
		return passed;
	}

	protected static boolean shouldRunPassiveTest(Context thisContext, long currentTimeInSeconds) {
		// Passive test
		long passiveMinDelta = TNAT_INTERNAL_Globals.getConfiguration().minPassiveTestDelta;
		long lastPassiveTime = returnLastTestTime(thisContext,NetworkTestTypeTag.PassiveTAG);
		// Example: last run 1000, now 1600, minimum 600 gives delta 600, so the test runs. A last
		// time later than now gives a negative delta, which blocks the test.
		long timeDelta = currentTimeInSeconds - lastPassiveTime;
		return timeDelta >= passiveMinDelta;
	}

	protected static boolean shouldRunResponseTest(Context thisContext,long currentTimeInSeconds) {
		// Response check
		long responseMinDelta = TNAT_INTERNAL_Globals.getConfiguration().minResponseTestDelta;
		long lastResponseTime = returnLastTestTime(thisContext,NetworkTestTypeTag.ResponseTAG);
		long timeDelta = currentTimeInSeconds - lastResponseTime;
		return timeDelta >= responseMinDelta;
	}

	protected static boolean shouldRunThroughputTest(Context thisContext,long currentTimeInSeconds) {
		// Throughput check
		long throughputMinDelta = TNAT_INTERNAL_Globals.getConfiguration().minThroughputTestDelta;
		long lastThroughputTime = returnLastTestTime(thisContext,NetworkTestTypeTag.ThroughputTAG);
		long timeDelta = currentTimeInSeconds - lastThroughputTime;
		return timeDelta >= throughputMinDelta;
	}

	/**
	 * The last Counters get stored by network tag type.
	 * @param thisContext
	 * @param timeInSeconds
	 * @param networkTag
	 */
	public static boolean setLastTestTime(Context thisContext, long timeInSeconds, NetworkTestTypeTag networkTag) {
		boolean insertedCorrectly;
		switch (networkTag) {
		case PassiveTAG:
			insertedCorrectly = TNAT_INTERNAL_Preference.setLastPassiveTestTime(thisContext, timeInSeconds);
			break;
		case ResponseTAG:
			insertedCorrectly = TNAT_INTERNAL_Preference.setLastResponseTestTime(thisContext, timeInSeconds);
			break;
		case ThroughputTAG:
			insertedCorrectly = TNAT_INTERNAL_Preference.setLastThroughputTestTime(thisContext, timeInSeconds);
			break;
		// Needed for definite assignment. Every current enum value is handled above.
		default:
			insertedCorrectly = false;
			break;
		}
		return insertedCorrectly;
	}

	/**
	 * Returns the last Counters that a test type was run. Prevents unneeded test execution.
	 * @param thisContext
	 * @param networkTag
	 */
	public static long returnLastTestTime(Context thisContext,NetworkTestTypeTag networkTag) {
		// Values come from the "Counter" getters but are compared as seconds by the shouldRun*
		// methods.
		long returnCounter = 0;
		switch (networkTag) {
		case PassiveTAG:
			returnCounter = TNAT_INTERNAL_Preference.getLastPassiveTestCounter(thisContext);
			break;
		case ResponseTAG:
			returnCounter = TNAT_INTERNAL_Preference.getLastResponseTestCounter(thisContext);
			break;
		case ThroughputTAG:
			returnCounter = TNAT_INTERNAL_Preference.getLastThroughputTestCounter(thisContext);
			break;
		}

		return returnCounter;
	}

	// Network Filter extension - Customize for different network types.

	/**
	 * Extension of the filter. Requires an AsyncTask object. Used to extend a filter. Customizable by users.
	 * @param filter
	 */
	public static void addFilter(NetworkFilterObject filter) {
		// contains() uses equals, which NetworkFilterObject does not override. Only the same
		// instance is deduplicated, so two objects with equal tag and task are both kept.
		if (!filterList.contains(filter)) {
			filterList.add(filter);
		}
	}
	
	/**
	 * Removes filter. 
	 * @param filter
	 */
	public static void removeFilter(NetworkFilterObject filter) {
		filterList.remove(filter);
	}
	
	/**
	 * Clears filter list. 
	 */
	public static void clearFilterList() {
		filterList.clear();
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter the active filters.
	 */
	public static ArrayList<NetworkFilterObject> getFilter() {
		return filterList;
	}

	/**
	 * Evaluates each filter in filterList individually. If a filter is 'PassiveTag'
	 * it will only execute for passive tests. This is how user-defined network filters
	 * can be created. If any filter fails the test requests fails to run. 
	 * @param thisContext
	 * @param qoSTestRequestType
	 */
	public static boolean fullFilterTests(Context thisContext, NetworkFilterTag qoSTestRequestType) {
		// With no filters the test runs. The first failing filter stops evaluation.
		boolean shouldRunTest = true;

		for (int i = 0; i < getFilter().size(); i++) {
			// Tag-specific filters run only for a matching request type; for other types they
			// leave shouldRunTest unchanged. LocationTag and NetworkTag filters fall to default
			// and run for every request type.
			switch (getFilter().get(i).function) {
			case PassiveTAG:
				if (qoSTestRequestType.equals(NetworkFilterTag.PassiveTAG)) {
					shouldRunTest = executeCondition(getFilter().get(i).conditionBlock);
				}
				break;
			case ResponseTAG:
				if (qoSTestRequestType.equals(NetworkFilterTag.ResponseTAG)) {
					shouldRunTest = executeCondition(getFilter().get(i).conditionBlock);
				}
				break;
			case ThroughputTAG:
				if (qoSTestRequestType.equals(NetworkFilterTag.ThroughputTAG)) {
					shouldRunTest = executeCondition(getFilter().get(i).conditionBlock);
				}
				break;
			default:
				shouldRunTest = executeCondition(getFilter().get(i).conditionBlock);
				break;
			}

			if (!shouldRunTest) {
				break;
			}
		}

		return shouldRunTest;
	}

	/**
	 * Synchronized on the class, so condition tasks run one at a time. get() blocks the caller
	 * until the task finishes. Any caught exception yields false.
	 */
	private static synchronized boolean executeCondition(AsyncTask<Void, Void, Boolean> conditionBlock) {
		boolean passed = false;
		try {
			// a task runs only once: a filter asked again runs a new task of its class
			if (conditionBlock.getStatus() != AsyncTask.Status.PENDING) {
				// Needs an accessible no-argument constructor. The replacement is local only, so
				// the filter keeps its used task and every later call builds a new one.
				conditionBlock = conditionBlock.getClass().getDeclaredConstructor().newInstance();
			}
			// the task's own result: onPostExecute (which sets shouldRun) has not run yet when get() returns
			passed = conditionBlock.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}

		return passed;
	}
}
