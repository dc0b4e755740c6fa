package com.pritavex.nat.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.logger.TULog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Shared by the NAT tests: gets an initialized SDK behind the deployment-key check (the test itself
 * broadcasts the successful "TU: DK_VALIDATION_COMPLETE" a passed check would send) and resets the
 * SDK's static state between tests.
 */
final class NatTestSupport {

	/**
	 * The same value goes to initialization and to the faked check result, so the two match.
	 */
	static final String KEY = "test-deployment-key";

	private NatTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Initializes in the foreground and passes the deployment-key check; returns the completion broadcasts seen. */
	static List<Intent> initializeBehindCheck() throws Exception {
		// Registered before initializing, so a completion sent during initialization is not
		// missed.
		List<Intent> completions = record(TNAT_SDK.getInitializationCompleteAction());
		TNAT_SDK.initializeRunningInForeground(KEY, app());
		broadcastPassedCheck(true);
		return completions;
	}

	/** Broadcasts the result of a passed deployment-key check, as TURegistration would. */
	static void broadcastPassedCheck(boolean fromCreate) {
		TUInitialization_Object passed = new TUInitialization_Object(app(), KEY, KEY, false, fromCreate, true, null);
		passed.setWasSuccessFull(true);
		Intent intent = new Intent(TUSDKCallbacks.getDKValidationCompleteAction());
		intent.putExtra(TUSDKCallbacks.getDKValidationSuccessExtra(), passed);
		LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
		// LocalBroadcastManager delivers through the main looper, so receivers run only once it is
		// idled.
		idle();
	}

	/** Records the local broadcasts of the given action. */
	static List<Intent> record(String action) {
		final List<Intent> seen = new ArrayList<Intent>();
		// Never unregistered. reset drops the LocalBroadcastManager instance, and its receivers
		// with it.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, new IntentFilter(action));
		// Stays empty until the main looper is idled after a broadcast.
		return seen;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number of rows of the table, of those matching where if not null. */
	static int count(String table, String where) {
		// The table and the where clause go into the SQL text as given. The database must be open.
		Cursor c = TNAT_INTERNAL_Globals.getDbInstance().rawQuery("SELECT COUNT(*) FROM " + table
				+ (where == null ? "" : " WHERE " + where), null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Idles the main looper until the condition holds or the time runs out; returns the condition. */
	static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Idles at least once, even with a timeout of 0. The result is the last check of the
		// condition, not whether time ran out.
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// The pause lets background threads make progress between idles.
			Thread.sleep(20);
			idle();
		}
		return condition.getAsBoolean();
	}

	/**
	 * Static so that stopTestServers in teardown finds the server started in setup.
	 */
	private static BackendServer backend;

	/** Starts the replacement back end of stubs/backend and points the SDK's own configuration at it. */
	static BackendServer useTestServers() throws Exception {
		backend = BackendServer.start();
		backend.configureSdk(app(), false, false);
		return backend;
	}

	static void stopTestServers() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** Stops the SDK and clears the static state a new test application must not inherit. */
	static void reset() throws Exception {
		// Stopping and unregistering need the context and application reference that are cleared
		// just below, so they come first.
		if (TNAT_INTERNAL_Globals.getContext() != null) {
			TNAT_SDK_Helper.stop();
			TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference());
		}
		TNAT_SDK_Helper.uninitializeSDK();
		TNAT_SDK_Helper.previousFail = false;
		TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false);
		TNAT_INTERNAL_Globals.setApplicationReference(null);
		TNAT_INTERNAL_Globals.setContext(null);
		TNAT_INTERNAL_Globals.setDbHelper(null);
		TNAT_INTERNAL_Globals.setTelephonyManager(null);
		TNAT_INTERNAL_Globals.setWifiManager(null);
		TNAT_INTERNAL_Globals.setLocListener(null);
		TNAT_INTERNAL_Globals.setUpdateManager(null);
		// Closed before the reference is dropped, so the next test opens its own database.
		if (TNAT_INTERNAL_Globals.getDbInstance() != null) {
			TNAT_INTERNAL_Globals.getDbInstance().close();
		}
		TNAT_INTERNAL_Globals.setDbInstance(null);
		TNAT_SDK.resetNATSettingsToDefaultValues();
		// singletons holding the application of the finished test
		clearStatic(TNAT_DB_Helper.class, "sInstance");
		clearStatic(LocalBroadcastManager.class, "mInstance");
		clearStatic(TU_PhoneStateListener.class, "telephonyManager");
		TNAT_SDK_Logger.setLogger(null);
		// The loggers map is emptied in place, since the field still holds the same map.
		Field loggers = TULog.class.getDeclaredField("theLoggers");
		loggers.setAccessible(true);
		((Map<?, ?>) loggers.get(null)).clear();
	}

	private static void clearStatic(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// Works only for static, non-final fields.
		field.set(null, null);
	}
}
