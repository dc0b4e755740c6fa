package com.pritavex.utilities;

/**
 * TUException allows the system to send Exceptions.
 *
 */
public class TUException extends Exception{
	/**
	 * These are message strings passed to TUException(String), not separate exception classes.
	 */
	public static final String InitializationException = "Initialization Exception. "
			+"Please initialize the SDK.";
	
	public static final String SecurityCheckException = "Device has failed security check";
			
	public static final String InvalidTokenException = "The input deployment tokens is invalid. Please check "
			+"that it was input correctly. If this problem persists, please "
			+"contact your token provider.";
	
	public static final String InvalidCertificateException = "The Certificate provided with this SDK has failed, "
			+"Please update SDK to fix issue";
	
	public static final String DeviceNotRegisteredException = "This device is currently not registered. "
			+"Please register the SDK using the API call provided to continue.";

	// gets thrown when specified values are below the minimum or above the maximum allowed.
	public static final String OutOfBoundsException = "Specified value is below minimum or above maximum threshold. "
			+"See the Documentation for help.";
	
	public static final String DeviceNotSupported = "This device is currently not supported.";
	
	// the default error code, -32768
	private static int defaultErrorCode = -1<<15;
	
	/**
	 * Gets the missing field to note that the test was not performed.
	 * @return
	 * 	the integer value that represents that the test was not performed
	 */
	public static int getDefaultTestNotPerformedCode(){
		// -32768 / 2 = -16384. The division is exact because the code is even.
		return defaultErrorCode/2;
	}
	
	/**
	 * Gets the default error code.
	 * @return
	 * 	the integer value that represents an error
	 */
	public static int getDefaultErrorCode(){
		return defaultErrorCode;
	}
	
	
	/**
	 * The no-arg constructor leaves getMessage() null while getException() returns "Exception".
	 */
	String exception = "Exception";

	public TUException() {
		exception = "Exception";
	}

	public TUException(String error) {
		super(error);
		// getMessage() and getException() return the same text here.
		exception = error;
	}

	public String getException() {
		return exception;
	}
}
