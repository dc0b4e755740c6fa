package com.tapfortap.sdk;

import android.location.Location;

/**
 * What is known of the app's user, handed on to the ad networks; a value is null while unknown.
 */
public final class UserInfo {
    private static final Info<Location> location = new Info<Location>();
    private static final Info<String> userAccountId = new Info<String>();

    private UserInfo() {}

    public static final class Info<T> {
        private T value;

        public T getValue() {
            return value;
        }
    }

    public static Info<Location> getLocation() {
        return location;
    }

    public static Info<String> getUserAccountId() {
        return userAccountId;
    }
}
