package com.pritavex.utilities.logger;

import android.content.Context;

import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.io.File;

/**
 * Encapsulates TULogger configuration information.
 */
public class TULoggerConfig {
    /**
     * Folder under the app's internal files directory that holds one subfolder per reporting name.
     */
    private static final String LOGFOLDERNAME = "TLogs";
    /**
     * Suffixes appended to the reporting name to form the two file names inside its folder.
     */
    private static final String DINFOSUFFIX = ".tdinfo";
    private static final String LOGSUFFIX = ".tlog";

    private final Context context;
    private final String deploymentKey;
    private final String sdkReportingName;
    private final String sdkVer;
    private final String dbVer;
    private final File mainLogDirectory;
    private final File mainDeviceInfoFile; //also has extension
    private final File mainLogFile; //also has extension
    private final TUGooglePlayLocationServices locationsServices;

    /**
     * @param contextIn             The context required to use this class
     * @param deploymentKeyIn       The deployment key
     * @param sdkReportingNameIn    The SDK reporting name
     * @param sdkVerIn              The SDK version
     * @param dbVerIn               The DB version
     * @param locationsServices     The TUGooglePlayLocationServices instance
     */
    public TULoggerConfig(Context contextIn,
                          String deploymentKeyIn,
                          String sdkReportingNameIn,
                          String sdkVerIn,
                          String dbVerIn,
                          TUGooglePlayLocationServices locationsServices) {

        this.context = contextIn;
        this.deploymentKey = deploymentKeyIn;
        this.sdkReportingName = sdkReportingNameIn;
        this.sdkVer = sdkVerIn;
        this.dbVer = dbVerIn;
        this.locationsServices = locationsServices;

        // Must run after context and sdkReportingName are assigned, because the path is built from
        // both, and a null context fails here. For example, the name "abc" gives
        // <filesDir>/TLogs/abc/ containing abc.tdinfo and abc.tlog.
        this.mainLogDirectory = deriveMainLogDirectory();
        this.mainDeviceInfoFile = new File(this.mainLogDirectory, this.sdkReportingName + DINFOSUFFIX);
        this.mainLogFile = new File(this.mainLogDirectory, this.sdkReportingName + LOGSUFFIX);
    }

    private File deriveMainLogDirectory() {
        // Only a path is built and no directory is created here. File drops the trailing separator
        // when it normalizes the path.
        String logDir = this.context.getFilesDir().getAbsolutePath()
                + "/"
                + LOGFOLDERNAME
                + "/"
                + this.sdkReportingName
                + "/";

        return new File(logDir);
    }

    /**
     * @return the input context
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * @return the deployment key
     */
    public final String getDeploymentKey() {
        return this.deploymentKey;
    }

    /**
     * @return the SDK reporting name
     */
    public final String getSdkReportingName() {
        return this.sdkReportingName;
    }

    /**
     * @return the SDK version
     */
    public final String getSdkVer() {
        return this.sdkVer;
    }

    /**
     * @return the DB version
     */
    public final String getDbVer() {
        return this.dbVer;
    }

    /**
     * @return the main log directory
     */
    public final File getMainLogDirectory() {
        return this.mainLogDirectory;
    }

    /**
     * @return the main device info file
     */
    public File getMainDeviceInfoFile() {
        return this.mainDeviceInfoFile;
    }

    /**
     * @return the main log file
     */
    public final File getMainLogFile() {
        return this.mainLogFile;
    }

    /**
     * @return the Google Play Services location services object
     */
    public final TUGooglePlayLocationServices getLocationServices() {
        return this.locationsServices;
    }

    @Override
    public String toString() {
        // Context, files and location services are left out, so equals and hashCode compare only
        // these four strings. Two configs that differ only in context therefore count as equal.
        return "TULC: ["
                + "deploymentKey=" + deploymentKey + ", "
                + "sdkReportingName=" + sdkReportingName + ", "
                + "sdkVer=" + sdkVer + ", "
                + "dbVer=" + dbVer
                + "]";
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null &&
                (obj instanceof TULoggerConfig)) {
            TULoggerConfig other = (TULoggerConfig) obj;
            result = this.toString().equals(other.toString());
        }
        return result;
    }
}
