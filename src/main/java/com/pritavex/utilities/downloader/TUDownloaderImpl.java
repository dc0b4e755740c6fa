/*
 * Fetches a URL's body over a URLConnection, either blocking or asynchronously, as bytes or as
 * UTF-8 text, and records some response headers. The blocking byte path moves work to an AsyncTask
 * when called on the main thread and runs it in place otherwise; the text variants wrap the byte
 * variants and decode the result. Asynchronous calls run on the pool inherited from
 * RequestHandler, place the result in a Bundle, and pass it through InternalCallback, either on
 * the main looper or directly. Every path ends in doRawBlockingDownload, which also updates the
 * shared header fields that the getters return.
 */
package com.pritavex.utilities.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.security.TUConversions;
import com.pritavex.utilities.security.TUSecurity;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Class TUDownloaderImpl.
 */
public class TUDownloaderImpl extends RequestHandler implements TUDownloader  {

  /**
   * Instantiates a new TU downloader impl.
   */
  protected TUDownloaderImpl() {
    // hidden intentionally
  }

  /**
   * These fields are static, so every instance and thread shares them. Each download that reaches
   * the header step overwrites them, and the getters report the latest values. The values 0 and
   * null mean nothing has set them yet.
   */
  private static long headerDate                  = 0;
  private static long expiryDate                  = 0;
  private static String encodedSanitizedSalt      = null;
  private static String signature                 = null;

  /* (non-Javadoc)
   * @see com.pritavex.utilities.downloader.TUDownloader#downloadAsBytes(java.net.URL, android.content.Context)
   */
  @Override
  public byte[] downloadAsBytes(final URL where, Context cont) {
    byte[] toReturn;
    // Network work is not allowed on the Android main thread, so it goes to an AsyncTask there. On
    // any other thread the download runs in the caller.
    if (RequestHandler.isUIThread()) {
      toReturn = doDownloadOffUIThread(where, cont);
    } else {
      toReturn = doRawBlockingDownload(where, cont);
    }
    // a failed download is null: an empty array here
    return toReturn == null ? new byte[0] : toReturn;
  }

  private byte[] doDownloadOffUIThread(final URL where, final Context cont) {
    // This stays an empty array if get() is interrupted or the task throws, so the caller gets an
    // empty result.
    byte[] toReturn = new byte[0];
    final AsyncTask<Void, Void, byte[]> at = new AsyncTask<Void, Void, byte[]>() {
      @Override
      protected byte[] doInBackground(final Void... params) {
        return TUDownloaderImpl.this.doRawBlockingDownload(where, cont);
      }
    };

    at.execute();
    try {
      // get() blocks the calling thread until doInBackground returns. The result is null if the
      // raw download failed.
      toReturn = at.get();
    } catch (final InterruptedException e) {
      e.printStackTrace();
    } catch (final ExecutionException e) {
      e.printStackTrace();
    }

    return toReturn;
  }

  /* (non-Javadoc)
   * @see com.pritavex.utilities.downloader.TUDownloader#downloadAsString(java.net.URL, android.content.Context)
   */
  @Override
  public String downloadAsString(final URL where, Context cont) {
    // A failed download arrives here as an empty array, so getString returns "".
    final byte[] toConvert = downloadAsBytes(where, cont);
    return StandardByteProcessing.getString(toConvert);
  }

  /* (non-Javadoc)
   * @see com.pritavex.utilities.downloader.TUDownloader#downloadAsBytes
   * (com.pritavex.utilities.downloader.DownloadRequest, android.content.Context)
   */
  @Override
  public void downloadAsBytes(final DownloadRequest<byte[]> whereWhat, final Context cont) {

    // This is captured before the hand-off because run() always executes on a pool thread, never
    // on the UI thread.
    final boolean isUI = RequestHandler.isUIThread();

    // If we're coming from the UI thread, we'll
    // return the result in a handler so that the
    // caller will receive the callback on the UI thread.
    // If we're not coming from the UI thread, we'll
    // return the result in the background since the callback
    // was made there anyway.
    es.execute(new Runnable() {
      @Override
      public void run() {
        final Message msg = new Message();
        final Bundle b = new Bundle();
        // A failure returns null. InternalCallback treats a missing array as failure and calls
        // onFailure.
        final byte[] res = doRawBlockingDownload(whereWhat.getUrl(), cont);

        b.putByteArray(DOWNLOAD_RESULT, res);

        msg.setData(b);

        final Handler.Callback cb = new InternalCallback(whereWhat.getCallback());

        if (isUI) {
          // Binding the Handler to the main looper makes the callback run on the UI thread.
          final Handler h = new Handler(Looper.getMainLooper(), cb);
          h.sendMessage(msg);
        } else {
          // Otherwise the callback runs directly on the pool thread.
          cb.handleMessage(msg);
        }
      }
    });

  }

  /* (non-Javadoc)
   * @see com.pritavex.utilities.downloader.TUDownloader#downloadAsString
   * (com.pritavex.utilities.downloader.DownloadRequest, android.content.Context)
   */
  @Override
  public void downloadAsString(final DownloadRequest<String> whereWhat, Context cont) {
    // A null request is dropped, and neither callback is invoked.
    if (whereWhat != null) {
      downloadAsBytes(new DownloadRequest<byte[]>(whereWhat.getUrl(),
          new DownloadCallback<byte[]>() {
            @Override
            public void onSuccess(final byte[] b) {
              whereWhat.getCallback().onSuccess(StandardByteProcessing.getString(b));
            }

            @Override
            public void onFailure(final Exception e) {
              whereWhat.getCallback().onFailure(e);
            }
          }), cont);
    }
  }

  private byte[] doRawBlockingDownload(URL where, Context cont) {
    // null marks a failed download, while an empty array marks a missing URL.
    byte[] toReturn = null;

    if (where != null) {
      URLConnection connection = null;
      InputStream is = null;
      try {
        // Give us the input stream and the content length to
        // be able to read it all
        connection = where.openConnection();

        if (connection instanceof HttpsURLConnection) {
          HttpsURLConnection https = (HttpsURLConnection) connection;
          // The test is on the URL path. Connections whose path lacks this text keep the default
          // socket factory.
          if (where.getPath().contains("sdkvendor.example")) {
            // Use the SDK's own SSL socket factory.
            https.setSSLSocketFactory(TUSecurity.getSSLFactory(cont, null));
          }
        }

        // This is -1 when the server sends no length, and getDataFromInputStream then reads to the
        // end of the stream.
        final int length = connection.getContentLength();
        is = connection.getInputStream();

        final String uTime = connection.getHeaderField("uTimeSeconds");

        if (uTime != null) {
          // Long.valueOf throws on a non-numeric header. The general catch then ends the download
          // with null.
          setHeaderDate(Long.valueOf(uTime));
        } else {
          setHeaderDate(0);
        }

        final String encodedsaltfromheader = connection.getHeaderField("uTimeSecondsSalt");

        // The raw header is stored even when it is absent (null).
        setEncodedSanitizedSalt(encodedsaltfromheader);

        if (encodedsaltfromheader != null) {
          // The salt is decoded with TUConversions, read as UTF-8 and parsed as a decimal long. A
          // parse failure fails the whole download.
          String decodedSalt = new String(
              TUConversions.decode(encodedsaltfromheader), "UTF-8");
          setExpiryDate(Long.valueOf(decodedSalt));
        } else {
          setExpiryDate(0);
        }

        final String signature0 = connection.getHeaderField("Signature0");
        final String signature1 = connection.getHeaderField("Signature1");
        final String signature2 = connection.getHeaderField("Signature2");
        final String signature3 = connection.getHeaderField("Signature3");

        // All four parts must be present, and they are joined in order 0 to 3. Otherwise the
        // signature is "", so it is never null once this point is reached.
        if ((signature0 != null) && (signature1 != null) && (signature2 != null)
            && (signature3 != null)) {
          setSignature((new StringBuilder(String.valueOf(signature0))
              .append(signature1).append(signature2).append(signature3)).toString());
        } else {
          setSignature("");
        }

        // With a length of 3, the fourth read breaks the loop, so exactly 3 bytes are kept even if
        // the stream holds more.
        toReturn = StandardByteProcessing.getDataFromInputStream(is, length);

      } catch (final IOException e) {
        toReturn = null;
      } catch (final Exception e) {
        toReturn = null;
      } finally {
        // This runs on both success and failure. Only HTTP(S) connections are disconnected.
        IOUtils.closeQuietly(is);
        if (connection instanceof HttpURLConnection) {
          ((HttpURLConnection) connection).disconnect();
        }
      }
    } else {
      // A null URL returns an empty array and leaves the header fields unchanged.
      toReturn = new byte[0];
    }
    return toReturn;
  }

  @Override
  public long getHeaderDate() {
    return headerDate;
  }

  private static final void setHeaderDate(long headerDate) {
    TUDownloaderImpl.headerDate = headerDate;
  }

  @Override
  public long getExpiryDate() {
    return expiryDate;
  }

  private static final void setExpiryDate(long expiryDate) {
    TUDownloaderImpl.expiryDate = expiryDate;
  }

  @Override
  public String getEncodedSanitizedSalt() {
    return encodedSanitizedSalt;
  }

  protected static final void setEncodedSanitizedSalt(
      String encodedSanitizedSalt) {
    TUDownloaderImpl.encodedSanitizedSalt = encodedSanitizedSalt;
  }

  @Override
  public String getSignature() {
    return signature;
  }

  private static final void setSignature(String signature) {
    TUDownloaderImpl.signature = signature;
  }

}
