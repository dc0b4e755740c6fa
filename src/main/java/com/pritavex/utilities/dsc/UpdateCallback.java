package com.pritavex.utilities.dsc;

/**
 * interface for async callback. please see {@link UpdateManager} for use.
 * 
 * @param <T>
 *            the generic type
 */
public interface UpdateCallback<T> {

	/**
	 * On success.
	 * 
	 * @param returnObject
	 *            the return object
	 */
	public void onSuccess(T returnObject);

	/**
	 * On failure.
	 * 
	 * @param e
	 *            the e
	 */
	public void onFailure(Exception e);
}
