package com.pritavex.utilities.downloader;

/**
 * A factory for getting the {@link TUDownloader}.
 */
public final class TUDownloaderFactory {

  private TUDownloaderFactory() {
    // leave blank
  }

  /**
   * One instance for the whole process, so its thread pool and the static header values are shared
   * by every caller.
   */
  private static final TUDownloader theInstance = new TUDownloaderImpl();

  /**
   * Gets a {@link TUDownloader} instance.
   *
   * @return A TUDownloader that may be used to download raw bytes or strings
   */
  public static final TUDownloader getATuDownloader() {
    return TUDownloaderFactory.theInstance;
  }
}
