/*
 * Holds process-wide configuration in static fields: a fixed SDK version string, a database
 * version, the permission list, and soft/hard file-size limits and a monthly mobile quota that
 * start from TNAT_SDK_StaticDefaultValues and can be replaced for the life of the process. The
 * setters store the given value as is, without checking it against the other limit or against
 * zero.
 */
package com.pritavex.nat.sdk;

class TNAT_SDK_SystemConfiguration {

    private static final String SDK_Version = "3.7.4";
    private static final int database_version = 6;
    /**
     * The array itself is returned by getAllRequiredPermissions, so changing an element through
     * that reference changes it for every later caller.
     */
    private static String[] REQUIRED_PERMISSIONS = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.INTERNET};
    /**
     * Seeded once at class load: 5242880 bytes (5 × 1048576) soft and 8388608 bytes (8 × 1048576)
     * hard.
     */
    private static long softFileLimit = TNAT_SDK_StaticDefaultValues.softFileLimit;
    private static long hardFileLimit = TNAT_SDK_StaticDefaultValues.hardFileLimit;

    /**
     * The default of 3000000000 bytes is above Integer.MAX_VALUE, so this has to be a long.
     */
    private static long MobileMonthlyQuota = TNAT_SDK_StaticDefaultValues.mobileMonthlyQuota;

    protected static String getSDKVersion() {
        return SDK_Version;
    }

    protected static int getDatabaseVersion() {
        return database_version;
    }

    protected static String[] getAllRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    protected static void setSoftFileSizeLimitation(long byteLimit) {
        softFileLimit = byteLimit;
    }

    protected static void setHardFileSizeLimitation(long byteLimit) {
        hardFileLimit = byteLimit;
    }

    protected static long getSoftFileSizeLimitation() {
        return softFileLimit;
    }

    protected static long getHardFileSizeLimitation() {
        return hardFileLimit;
    }

    public static long getMobileMonthlyQuota() {
        return MobileMonthlyQuota;
    }

    public static void setMobileMonthlyQuota(long mobileMonthlyQuota) {
        MobileMonthlyQuota = mobileMonthlyQuota;
    }

}
