package com.pritavex.nat.sdk;

import android.util.Log;

import com.pritavex.utilities.logger.TULogger;

/**
 * Logging for the NAT SDK. Entries go to the TULogger set up by the SDK during initialization;
 * until then (or without one) they go to the Android log.
 */
class TNAT_SDK_Logger {

	/**
	 * the logger of the NAT SDK, set once logging is set up
	 */
	private static TULogger logger = null;

	/**
	 * sets the logger used by the NAT SDK
	 * 
	 * @param natLogger
	 */
	protected static void setLogger(TULogger natLogger) {
		logger = natLogger;
	}

	protected static void i(String tag, String message) {
		if (logger != null) {
			logger.i(tag, message);
		} else {
			Log.i(tag, message);
		}
	}

	protected static void d(String tag, String message) {
		if (logger != null) {
			logger.d(tag, message);
		} else {
			Log.d(tag, message);
		}
	}

	protected static void w(String tag, String message) {
		if (logger != null) {
			logger.w(tag, message);
		} else {
			Log.w(tag, message);
		}
	}

	protected static void e(String tag, String message, Throwable tr) {
		if (logger != null) {
			logger.e(tag, message, tr);
		} else {
			Log.e(tag, message, tr);
		}
	}

	protected static void e(String tag, String message, String stackTrace) {
		if (logger != null) {
			logger.e(tag, message, stackTrace);
		} else {
			Log.e(tag, message + " " + stackTrace);
		}
	}

	/**
	 * logs an entry with the given log code
	 */
	protected static void log(int code, String tag, String message, Throwable tr) {
		if (logger != null) {
			logger.log(code, tag, message, tr);
		} else {
			Log.e(tag, code + ": " + message, tr);
		}
	}
}
