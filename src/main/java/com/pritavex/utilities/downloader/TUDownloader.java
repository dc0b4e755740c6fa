package com.pritavex.utilities.downloader;

import android.content.Context;

import java.net.URL;

/**
 * The Interface TUDownloader.
 *
 * A TUDownloader class is used to obtain a byte[] or String containing the payload in response to an HTTP GET request.
 */
public interface TUDownloader {

  /**
   *  Download a URL as String.
   *
   * @param where The URL to download from.
   * @param cont The Android Context from which this request is made.
   * @return An empty (never null) String if there is no data, or a {@link String} containing the
   * data.
   */
  String downloadAsString(final URL where, Context cont);

  /**
   * Download a URL as a byte[].
   *
   * @param where The URL to download from.
   * @param cont The Android Context from which this request is made.
   * @return An empty array (never null) if there is no data, or a byte[] containing the data.
   */
  byte[] downloadAsBytes(final URL where, Context cont);

  /**
   * Download a URL as a byte[] asynchronously. The DownloadCallback will be invoked with either a
   * successful download, replete with the data, or exceptional completion with an exception.
   * If the request is created NOT from a UI thread, the callback will be fired on the background
   * thread.
   * If the request is created from the UI thread, the callback will be fired on the UI thread.
   *
   * @param whereWhat The container for the URL and the callback.
   * @param cont The Android Context from which this request is made.
   */
  void downloadAsBytes(final DownloadRequest<byte[]> whereWhat, Context cont);

  /**
   * Download a URL as a {@code String} asynchronously. The DownloadCallback will be invoked with either a
   * successful download, replete with the data, or exceptional completion with an exception.
   * If the request is created NOT from a UI thread, the callback will be fired on the background
   * thread.
   * If the request is created from the UI thread, the callback will be fired on the UI thread.
   *
   * @param whereWhat The container for the URL and the callback.
   * @param cont The Android Context from which this request is made.
   */
  void downloadAsString(final DownloadRequest<String> whereWhat, Context cont);

  /**
   * Gets the unixtime in seconds as reported in the header field uTimeSeconds.
   *
   * @return the header date
   */
  long getHeaderDate();

  /**
   * Gets the expiry date decoded from the header field uTimeSecondsSalt.
   *
   * @return the expiry date
   */
  long getExpiryDate();

  /**
   * Gets the encoded value of the header field uTimeSecondsSalt.
   *
   * @return the encoded sanitized salt
   */
  String getEncodedSanitizedSalt();

  /**
   * Gets the signature as reported in the header fields Signature0 , Signature1 , Signature2 , Signature3 .
   *
   * @return the signature
   */
  String getSignature();
}
