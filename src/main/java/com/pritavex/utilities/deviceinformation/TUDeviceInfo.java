package com.pritavex.utilities.deviceinformation;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUEncryption;

import java.util.UUID;

/**
 * Facts about the device the SDK runs on.
 */
public class TUDeviceInfo {
	private static final String sharedPreferenceDeviceId = "DeviceId";

	/**
	 * @return a stable id of this device: the hash of its ANDROID_ID (or of an id kept once made, when the
	 * device has none).
	 */
	public static synchronized String getDeviceId(Context cont) {
		String source = null;
		try {
			source = Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			source = null;
		}
		if (source == null || source.isEmpty()) {
			source = TUConfiguration.getValueFromPreferenceKey(cont, sharedPreferenceDeviceId);
			if (source == null) {
				source = UUID.randomUUID().toString();
				TUConfiguration.setValueFromPreferenceKey(cont, sharedPreferenceDeviceId, source);
			}
		}
		return TUEncryption.hashAString(source);
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOperatingSystem() {
		return "Android_" + Build.VERSION.RELEASE;
	}

	public static String getBuildNumber() {
		return Build.DISPLAY;
	}
}
