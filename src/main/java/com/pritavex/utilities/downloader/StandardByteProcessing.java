package com.pritavex.utilities.downloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The Class StandardByteProcessing.
 */
public final class StandardByteProcessing {

  private StandardByteProcessing() {
    // leave blank
  }

  /**
   * The Constant BYTE_BUFFER_DEFAULT.
   */
  protected static final int BYTE_BUFFER_DEFAULT = 1024;

  /**
   * Gets the string.
   *
   * @param toConvert
   *            the to convert
   * @return the string
   */
  public static String getString(final byte[] toConvert) {
    // Null or empty input yields "", never null.
    String s = "";
    if ((toConvert == null) || (toConvert.length == 0)) {
      // do nothing
    } else {
      try {
        s = new String(toConvert, "UTF-8");
      } catch (final UnsupportedEncodingException e) {
        /* Should never happen */
        e.printStackTrace();
        s = new String(toConvert);
      }
    }
    return s;
  }

  /**
   * Gets the data from input stream.
   *
   * @param is
   *            the input stream
   * @param length
   *            the length in bytes to read
   * @return the data from input stream
   * @throws IOException
   *             Signals that an I/O exception has occurred.
   */
  public static byte[] getDataFromInputStream(final InputStream is, final int length)
      throws IOException {
    byte[] toReturn = null;

    // length is a content length. A length of 0 returns an empty array without reading, and -1
    // (unknown) reads to the end of the stream.
    if (length != 0) {
      final ByteArrayOutputStream bab = new ByteArrayOutputStream(StandardByteProcessing.BYTE_BUFFER_DEFAULT);
      int count = 0;
      int b = 0;
      while ((b = is.read()) != -1) {
        // Keeps at most length bytes. With length 3, a fourth byte is read from the stream and
        // dropped before the loop stops.
        if ((length != -1) && (count++ >= length)) {
          break;
        }
        bab.write((byte) b);
      }
      toReturn = bab.toByteArray();
    } else {
      toReturn = new byte[0];
    }

    return toReturn;
  }
}
