package com.pritavex.utilities.downloader;

import java.net.URL;

/**
 * The Class DownloadRequest.
 *
 * @param <T> the generic type
 */
public class DownloadRequest<T> {
    /**
     * Neither field is checked for null. A null URL downloads as an empty array and so reaches
     * onSuccess.
     */
    private final java.net.URL url;
    private final DownloadCallback<T> callback;

    /**
     * Instantiates a new download request.
     *
     * @param where where to download from
     * @param call what to do with the results
     */
    public DownloadRequest(final URL where, final DownloadCallback<T> call) {
        this.url = where;
        this.callback = call;
    }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public java.net.URL getUrl() {
        return this.url;
    }

    /**
     * Gets the callback.
     *
     * @return the callback
     */
    public DownloadCallback<T> getCallback() {
        return this.callback;
    }
}
