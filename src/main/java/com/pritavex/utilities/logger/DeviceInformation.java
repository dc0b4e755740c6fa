package com.pritavex.utilities.logger;

import com.google.gson.Gson;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

/**
 * Encapsulates basic device and SDK information
 */
public final class DeviceInformation {
    private final String deviceId;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String deviceOperatingSystem;
    private final String deviceBuildNumber;
    private final String deploymentKey;
    private final String sdkVersion;
    private final String dbVersion;

    /**
     * Gson uses this no-argument constructor when deserializing and then fills the fields from
     * JSON, so any field absent from the JSON stays null.
     */
    public DeviceInformation() {
        this.deviceId = null;
        this.deviceManufacturer = null;
        this.deviceModel = null;
        this.deviceOperatingSystem = null;
        this.deviceBuildNumber = null;
        this.deploymentKey = null;
        this.sdkVersion = null;
        this.dbVersion = null;
    }

    /**
     * Snapshot taken once at construction. Device values come from TUDeviceInfo, and the key and
     * versions come from the configuration, so a null configuration fails here.
     */
    public DeviceInformation(TULoggerConfig configuration) {
        this.deviceId = TUDeviceInfo.getDeviceId(configuration.getContext());
        this.deviceManufacturer = TUDeviceInfo.getDeviceManufacturer();
        this.deviceModel = TUDeviceInfo.getDeviceModel();
        this.deviceOperatingSystem = TUDeviceInfo.getDeviceOperatingSystem();
        this.deviceBuildNumber = TUDeviceInfo.getBuildNumber();
        this.deploymentKey = configuration.getDeploymentKey();
        this.sdkVersion = configuration.getSdkVer();
        this.dbVersion = configuration.getDbVer();
    }

    public String toStringJSON() {
        // All eight fields are serialized. Gson omits null fields by default, so an instance built
        // with the no-argument constructor serializes to an empty object.
        return new Gson().toJson(this);
    }

    /**
     * Deserializes an instance of this class from JSON.
     *
     * @param json The JSON-serialized form of DeviceInformation.
     * @return An instance of DeviceInformation using the supplied JSON.
     */
    public static DeviceInformation getFromJSON(String json) {
        // Gson returns null for null or empty input and throws JsonSyntaxException for malformed
        // JSON.
        return new Gson().fromJson(json, DeviceInformation.class);
    }

    /**
     * Gets the unique device ID supplied by TUDeviceInfo.getDeviceId.
     *
     * @return The unique device ID.
     */
    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the device manufacturer supplied by TUDeviceInfo.getDeviceManufacturer.
     *
     * @return The device manufacturer.
     */
    public final String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * Gets the device model supplied by TUDeviceInfo.getDeviceModel.
     *
     * @return The device model.
     */
    public final String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Gets the device operating system supplied by TUDeviceInfo.getDeviceOperatingSystem.
     *
     * @return The device operating system.
     */
    public final String getDeviceOperatingSystem() {
        return deviceOperatingSystem;
    }

    /**
     * Gets the device build number supplied by TUDeviceInfo.getBuildNumber.
     *
     * @return the device build number.
     */
    public final String getDeviceBuildNumber() {
        return deviceBuildNumber;
    }

    /**
     * Gets the deployment key supplied by the application.
     *
     * @return The deployment key.
     */
    public final String getDeploymentKey() {
        return deploymentKey;
    }

    /**
     * Gets the SDK version.
     *
     * @return the SDK version.
     */
    public final String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Gets the DB version.
     *
     * @return the DB version.
     */
    public final String getDbVersion() {
        return dbVersion;
    }

    @Override
    public String toString() {
        return "DI: [" + this.toStringJSON() + "]";
    }

    @Override
    public int hashCode() {
        // Derived from the same JSON text that equals compares, so equal instances always get
        // equal hash codes.
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null &&
                (obj instanceof DeviceInformation)) {
            DeviceInformation other = (DeviceInformation) obj;
            // Equality compares the full serialized form, so every field takes part and a field
            // added later joins the comparison automatically.
            result = this.toString().equals(other.toString());
        }
        return result;
    }
}
