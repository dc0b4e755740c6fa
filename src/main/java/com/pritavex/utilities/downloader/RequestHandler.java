package com.pritavex.utilities.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class RequestHandler.
 */
public abstract class RequestHandler {

  /**
   * The Constant MAXTHREADS.
   */
  protected static final int MAXTHREADS = 10;

  /**
   * The Constant DOWNLOAD_RESULT.
   */
  protected static final String DOWNLOAD_RESULT = "DOWNLOAD_RESULT";

  /**
   * The Class InternalCallback.
   */
  public static class InternalCallback implements Handler.Callback {

    private final DownloadCallback<byte[]> callback;

    /**
     * Instantiates a new internal callback.
     *
     * @param callback
     *            the callback
     */
    public InternalCallback(final DownloadCallback<byte[]> callback) {
      this.callback = callback;
    }

    @Override
    public boolean handleMessage(final Message msg) {
      // A null result means the download failed; an empty array still counts as success.
      final byte[] res = msg.getData().getByteArray(DOWNLOAD_RESULT);
      if (res != null) {
        this.callback.onSuccess(res);
      } else {
        this.callback.onFailure(new Exception("Problem with TUDownloader."));
      }

      // Returning true marks the message as handled, so the Handler does not process it further.
      return true;
    }

  }

  /**
   * Checks if is UI thread.
   *
   * @return true, if is UI thread
   */
  public static final boolean isUIThread() {
    // True only on the main looper's thread; pool and AsyncTask threads give false.
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }

  /**
   * The threadpool for download requests from the downloader.
   */
  protected final ExecutorService es = Executors.newFixedThreadPool(RequestHandler.MAXTHREADS);

}
