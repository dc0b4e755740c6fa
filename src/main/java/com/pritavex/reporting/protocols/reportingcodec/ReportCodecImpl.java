package com.pritavex.reporting.protocols.reportingcodec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implementation of the ReportCodec interface. This is the expected source of
 * all instances of ReportCodec.<br/>
 * <br/>
 * This implementation is thread safe, so a single instance can be created,
 * shared, and reused for all encoding and decoding operations.
 */
public final class ReportCodecImpl implements ReportCodec {

    /*
     * The minimum length allowed for the deployment key. This is a required field
     * on all encoded reports.
     */
    static final int MIN_DEPLOYMENT_KEY_LENGTH = 1;
    /*
     * The minimum length allowed for the report type. This is a required field on
     * all encoded reports.
     */
    static final int MIN_REPORT_TYPE_LENGTH = 1;
    /*
     * The minimum length allowed for the device ID. This is a required field on
     * all encoded reports.
     */
    static final int MIN_DEVICE_ID_LENGTH = 1;
    /*
     * The minimum length for the file data.
     */
    static final int MIN_FILE_DATA_LENGTH = 1;
    /*
     * The expected length of the header, which consists of 1 byte to represent
     * the number of bytes in the deployment key, 1 byte to represent the number
     * of bytes in the report type, and 1 byte to represent the number of bytes in
     * the device ID.
     */
    static final int HEADER_LENGTH = 3;
    /*
     * The maximum length allowed for the deployment key. The MAX_VALUE is set to
     * 255 so that the length can be represented by a single unsigned byte.
     */
    static final int MAX_DEPLOYMENT_KEY_LENGTH = 255;
    /*
     * The maximum length allowed for the report type. The MAX_VALUE is set to 255
     * so that the length can be represented by a single unsigned byte.
     */
    static final int MAX_REPORT_TYPE_LENGTH = 255;
    /*
     * The maximum length allowed for the device ID. The MAX_VALUE is set to 255
     * so that the length can be represented by a single unsigned byte.
     */
    static final int MAX_DEVICE_ID_LENGTH = 255;
    /**
     * The encoding used to turn the deployment key, report type, and device ID
     * fields to and from byte arrays.
     */
    public static final String CHARSET_NAME = "UTF-8";

    /*
     * (non-Javadoc)
     *
     * @see com.pritavex.reporting.protocols.reportingcodec.ReportCodec
     * #encode(java.lang.String, java.lang.String, java.lang.String, byte[])
     */
    @Override
    public byte[] encode(final String deploymentKey, final String reportType, final String devID,
        final byte[] reportData) {
        // Null arguments are not checked here; the FullReport overload turns them into a 0-length
        // result.
        return encode(new FullReport(deploymentKey, reportType, devID, reportData));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritavex.reporting.protocols.reportingcodec.ReportCodec
     * #encode
     * (com.pritavex.reporting.protocols.reportingcodec.ReportCodec
     * .FullReport)
     */
    @Override
    public byte[] encode(final FullReport report) {
        byte[] rval = null;
        // Any null field, including fileData, yields an empty array rather than an exception; an
        // empty but non-null fileData is accepted.
        if (!isComplete(report)) {
            rval = new byte[0];
        } else {
            try {
                // Limits apply to UTF-8 byte counts, not String length: 255 characters including
                // one two-byte character such as é encode to 256 bytes and are rejected.
                final byte[] depKeyBytes = report.deploymentKey.getBytes(CHARSET_NAME);
                final byte[] repTypeBytes = report.reportType.getBytes(CHARSET_NAME);
                final byte[] devIDBytes = report.deviceID.getBytes(CHARSET_NAME);
                // Each field must encode to 1..255 bytes so that its length fits in one unsigned
                // header byte.
                if (!areLengthsValid(depKeyBytes, repTypeBytes, devIDBytes)) {
                    rval = new byte[0];
                } else {
                    int encodeSize = 0;
                    encodeSize += depKeyBytes.length;
                    encodeSize += repTypeBytes.length;
                    encodeSize += devIDBytes.length;
                    // Sized exactly with no slack: for key "k1", type "log", device ID "d" and 4
                    // data bytes the packet is 3 + 2 + 3 + 1 + 4 = 13 bytes.
                    final ByteBuffer headerPlusDataPieces = ByteBuffer
                        .allocate(encodeSize + report.fileData.length + HEADER_LENGTH);
                    // The cast keeps the low 8 bits, so a length of 255 is written as (byte) -1
                    // and read back as 255 by toUnsigned. The header order must match the order of
                    // the strings that follow.
                    headerPlusDataPieces.put((byte) depKeyBytes.length);
                    headerPlusDataPieces.put((byte) repTypeBytes.length);
                    headerPlusDataPieces.put((byte) devIDBytes.length);
                    headerPlusDataPieces.put(depKeyBytes);
                    headerPlusDataPieces.put(repTypeBytes);
                    headerPlusDataPieces.put(devIDBytes);
                    headerPlusDataPieces.put(report.fileData);
                    // The buffer was sized exactly and filled completely, so its backing array is
                    // the whole packet.
                    rval = headerPlusDataPieces.array();
                }
            } catch (final UnsupportedEncodingException ue) {
                // UTF-8 is a standard charset on every Java platform, so this branch is not
                // expected to run; if it does, the result is still an empty array.
                ue.printStackTrace();
                rval = new byte[0];
            }
        }
        return rval;
    }

    /**
     * Evaluates whether the given FullReport is in a state in which we can
     * continue with the encoding process.
     *
     * @param report
     *            Contains the data to be encoded.
     * @return True if report and all its member fields are not null. Returns
     *         false otherwise.
     */
    static boolean isComplete(final FullReport report) {
        boolean rval = true;
        if (report == null || report.deploymentKey == null
            || report.reportType == null || report.deviceID == null
            || report.fileData == null) {
            rval = false;
        }
        return rval;
    }

    /**
     * Evaluates whether the given byte buffers are of valid lengths, according
     * to this codec, to be encoded.
     *
     * @param depKeyBytes
     *            Byte representation of the deployment key that the encoded data
     *            belongs to.
     * @param repTypeBytes
     *            Report type bytes of the data to be encoded.
     * @param devIDBytes
     *            Byte representation of the device ID that this packet's data is
     *            coming from.
     * @return True if the byte buffers are of valid lengths. False otherwise.
     */
    static boolean areLengthsValid(final byte[] depKeyBytes,
        final byte[] repTypeBytes, final byte[] devIDBytes) {
        // A length of 0 or above 255 fails; the first failing field ends the test.
        boolean rval = true;
        if (depKeyBytes.length <= 0
            || depKeyBytes.length > MAX_DEPLOYMENT_KEY_LENGTH) {
            rval = false;
        } else if (repTypeBytes.length <= 0
            || repTypeBytes.length > MAX_REPORT_TYPE_LENGTH) {
            rval = false;
        } else if (devIDBytes.length <= 0
            || devIDBytes.length > MAX_DEVICE_ID_LENGTH) {
            rval = false;
        }
        return rval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritavex.reporting.protocols.reportingcodec.ReportCodec
     * #decode(byte[])
     */
    @Override
    public FullReport decode(final byte[] bytes) {
        FullReport rval;
        // Null input, or input of 3 bytes or fewer, is rejected before the header is read, so hl
        // below is never null.
        if (!hasMinimumLength(bytes)) {
            rval = null;
        } else {
            try {
                final HeaderLengths hl = parseHeader(bytes);
                // Fields are consecutive: for header [2, 3, 1] the key is bytes 3..5, the type
                // 5..8, the device ID 8..9, and the data starts at 9.
                int start = HEADER_LENGTH;
                int end = start + hl.deploymentKeyLength;
                // ArrayUtils.subarray clamps an end past the array, so an overlong header length
                // gives a short string here instead of an exception; the start > end test below
                // rejects such packets.
                final String deploymentKey = readString(bytes, start, end);
                start = end;
                end += hl.reportTypeLength;
                final String reportType = readString(bytes, start, end);
                start = end;
                end += hl.deviceIdLength;
                final String deviceID = readString(bytes, start, end);
                start = end;
                end = bytes.length;
                // When start equals bytes.length the data is a 0-length array, not null, so a
                // packet holding only the header and strings decodes with empty fileData.
                final byte[] fileData = ArrayUtils.subarray(bytes, start, end);
                if (start > end || hl.deploymentKeyLength < MIN_DEPLOYMENT_KEY_LENGTH
                    || hl.reportTypeLength < MIN_REPORT_TYPE_LENGTH
                    || hl.deviceIdLength < MIN_DEVICE_ID_LENGTH) {
                    // the header's lengths run past the packet, or a required field is empty
                    rval = null;
                } else {
                    rval = new FullReport(deploymentKey, reportType, deviceID, fileData);
                }
            } catch (final UnsupportedEncodingException ue) {
                ue.printStackTrace();
                rval = null;
            }
        }
        return rval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritavex.reporting.protocols.reportingcodec.ReportCodec
     * #parseHeader(byte[])
     */
    @Override
    public HeaderLengths parseHeader(final byte[] bytes) {
        HeaderLengths rval;
        if (!hasMinimumLength(bytes)) {
            rval = null;
        } else {
            // Only the first three bytes are copied; get(int) reads at absolute indices, so the
            // buffer's position after put does not matter.
            final ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH);
            buffer.put(ArrayUtils.subarray(bytes, 0, HEADER_LENGTH));
            // toUnsigned keeps lengths of 128..255 positive instead of negative.
            final int deploymentKeyLength = toUnsigned(buffer.get(0));
            final int reportTypeLength = toUnsigned(buffer.get(1));
            final int deviceIdLength = toUnsigned(buffer.get(2));
            rval = new HeaderLengths(deploymentKeyLength, reportTypeLength,
                deviceIdLength);
        }
        return rval;
    }

    /**
     * Converts the given byte value into an unsigned integer value.
     *
     * @param signed
     *            Signed byte value to be converted to an unsigned integer value.
     * @return An unsigned integer equal in value to the given signed byte value.
     */
    static int toUnsigned(final byte signed) {
        // Masking with 0xFF drops sign extension: (byte) 200 is -56, and -56 & 0xFF is 200.
        return signed & 0xFF;
    }

    /**
     * Determines whether the given byte array is of at least minimum length
     * according to the expected format of this codec.
     *
     * @param bytes
     *            An encoded report packet as input by users of this interface.
     * @return True if bytes is not null or 0-length and contains more bytes than
     *         the header length. False otherwise.
     */
    static boolean hasMinimumLength(final byte[] bytes) {
        boolean rval = true;
        if (bytes == null) {
            rval = false;
        } else if (bytes.length == 0) {
            rval = false;
        } else if (bytes.length <= HEADER_LENGTH) {
            // Passing here needs only 4 bytes; a decodable packet needs at least 6 (three header
            // bytes and one byte per field), which decode checks separately.
            rval = false;
        }
        return rval;
    }

    /**
     * Extracts a UTF-8 string from the subsection of bytes defined by the given
     * start and end indices.
     *
     * @param bytes
     *            Byte array containing the string to decode.
     * @param startIndexInclusive
     *            Index within bytes at which the string begins, inclusive.
     * @param endIndexExclusive
     *            Index within bytes at which the string ends, exclusive.
     * @return UTF-8 String representation of the subsection of bytes defined by
     *         the given start and end indices, or an empty String if the provided
     *         byte array is null.
     * @throws UnsupportedEncodingException
     */
    static String readString(final byte[] bytes, final int startIndexInclusive,
        final int endIndexExclusive) throws UnsupportedEncodingException {
        // subarray returns null only when bytes is null; a range starting past the end yields an
        // empty array and therefore an empty string.
        final byte[] subsection = ArrayUtils.subarray(bytes, startIndexInclusive,
            endIndexExclusive);
        return subsection == null ? "" : new String(subsection, CHARSET_NAME);
    }
}
