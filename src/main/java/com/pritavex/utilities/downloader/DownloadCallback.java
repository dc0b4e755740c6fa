package com.pritavex.utilities.downloader;

/**
 * The Interface DownloadCallback.
 *
 * @param <T> the generic type
 */
public interface DownloadCallback<T> {

    /**
     * On success.
     *
     * @param result
     *            the result
     */
    public void onSuccess(T result);

    /**
     * On failure.
     *
     * @param e
     *            the e
     */
    public void onFailure(Exception e);
}
