package com.pritavex.reporting.protocols.reportingcodec;

import java.util.Arrays;

/**
 * Codec used to wrap up a collection of arbitrary bytes with meta data to be
 * consumed by a back end API.<br/>
 * <br/>
 * Encodes a deployment key, a report type, a device ID, and an arbitrary array
 * of bytes. This codec also assists in the decoding of the same types of data.<br/>
 * <br/>
 * The wire format is 3 bytes of header consisting of the length in bytes of the
 * deployment key, report type and device ID, in that order, followed immediately
 * by a String representing the deployment key, a String representing the report
 * type, and a String representing the device ID, encoded in UTF-8, immediately
 * followed by the raw data bytes.
 */
public interface ReportCodec {

    /**
     * Wrapper for the arbitrary bytes, deployment key, report type, and device ID
     * that this codec encodes and decodes.
     */
    public static class FullReport {

        /**
         * Fields are public and final but may be null; equals and hashCode accept null, while the
         * codec's isComplete check rejects it before encoding.
         */
        public final String deploymentKey;
        public final String reportType;
        public final String deviceID;
        /**
         * Holds the array passed to the constructor, not a copy, so later changes made by the
         * caller show through equals, hashCode and encode.
         */
        public final byte[] fileData;

        public FullReport(final String deploymentKey, final String reportType,
            final String deviceID, final byte[] fileData) {
            this.deploymentKey = deploymentKey;
            this.reportType = reportType;
            this.deviceID = deviceID;
            this.fileData = fileData;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object obj) {
            // Starts true and only ever flips to false; every field is checked even after a
            // mismatch is found.
            boolean rval = true;
            if (this == obj) {
                rval = true;
            } else if (obj == null) {
                rval = false;
            } else if (this.getClass() != obj.getClass()) {
                // Comparing classes rather than using instanceof means a subclass instance is
                // never equal to a plain FullReport.
                rval = false;
            } else {
                final FullReport other = (FullReport) obj;
                // String fields compare by value, and two nulls count as equal.
                if (this.deploymentKey == null) {
                    if (other.deploymentKey != null) {
                        rval = false;
                    }
                } else if (!this.deploymentKey.equals(other.deploymentKey)) {
                    rval = false;
                }
                if (this.deviceID == null) {
                    if (other.deviceID != null) {
                        rval = false;
                    }
                } else if (!this.deviceID.equals(other.deviceID)) {
                    rval = false;
                }
                // Arrays.equals compares contents, so two distinct arrays holding the same bytes
                // are equal, and two null arrays are equal too.
                if (!Arrays.equals(this.fileData, other.fileData)) {
                    rval = false;
                }
                if (this.reportType == null) {
                    if (other.reportType != null) {
                        rval = false;
                    }
                } else if (!this.reportType.equals(other.reportType)) {
                    rval = false;
                }
            }
            return rval;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Uses the same four fields as equals, so equal reports always get equal hashes; the
            // field order differs from equals, which does not affect that rule.
            final int prime = 31;
            // With every field null each step adds 0, giving 1, 31, 961, 29791 and finally 923521.
            int rval = 1;
            rval = prime
                * rval
                + (this.deploymentKey == null ? 0 : this.deploymentKey.hashCode());
            rval = prime * rval
                + (this.deviceID == null ? 0 : this.deviceID.hashCode());
            // Arrays.hashCode hashes by content, matching Arrays.equals in equals.
            rval = prime * rval + Arrays.hashCode(this.fileData);
            rval = prime * rval
                + (this.reportType == null ? 0 : this.reportType.hashCode());
            return rval;
        }
    }

    /**
     * Holder for the lengths of the deployment key, report type, and device ID
     * as read from the header of an encoded report.
     */
    public static class HeaderLengths {

        /**
         * These are UTF-8 byte counts, not character counts; as read by parseHeader each lies in
         * 0..255.
         */
        public final int deploymentKeyLength;
        public final int reportTypeLength;
        public final int deviceIdLength;

        public HeaderLengths(final int deploymentKeyLength,
            final int reportTypeLength, final int deviceIdLength) {
            this.deploymentKeyLength = deploymentKeyLength;
            this.reportTypeLength = reportTypeLength;
            this.deviceIdLength = deviceIdLength;
        }
    }

    /**
     * Combines the given deployment key, report type, device ID, and data into an
     * encoded report packet.
     *
     * @param deploymentKey
     *            Deployment key to include in the resulting report packet.
     * @param reportType
     *            Report type to include in the resulting report packet.
     * @param devID
     *            Device ID to include in the resulting report packet.
     * @param reportData
     *            Data to include in the resulting report packet.
     * @return An encoded report packet containing the given deployment key,
     *         report type, device ID, and data, or a 0-length byte array if any
     *         of the inputs are invalid or missing.
     */
    public byte[] encode(final String deploymentKey, final String reportType,
        final String devID, final byte[] reportData);

    /**
     * Combines the deployment key, report type, device ID, and data of the given
     * FullReport object into an encoded report packet.
     *
     * @param report
     *            Contains the deployment key, report type, device ID, and data to
     *            be used to create the resulting report packet.
     * @return An encoded report packet containing the deployment key, report
     *         type, device ID, and data described in the given FullReport
     *         object, or a 0-length byte array if the given FullReport object or
     *         any of its member fields are null or invalid.
     */
    public byte[] encode(final FullReport report);

    /**
     * Extracts the deployment key, report type, device ID, and data from the
     * given encoded report packet.
     *
     * @param bytes
     *            Encoded report packet as input by users of this interface.
     * @return A FullReport object containing the deployment key, report type,
     *         device ID, and data extracted from the given encoded report packet,
     *         or null if an error occurs.
     */
    public FullReport decode(final byte[] bytes);

    /**
     * Extracts the lengths of the deployment key, report type, and device ID from
     * the header of the given encoded report packet.
     *
     * @param bytes
     *            Encoded report packet as input by users of this interface.
     * @return A HeaderLengths object containing the lengths of the deployment
     *         key, report type, and device ID stored within the header of the
     *         given encoded report packet, or null if the packet is too short.
     */
    public HeaderLengths parseHeader(final byte[] bytes);
}
