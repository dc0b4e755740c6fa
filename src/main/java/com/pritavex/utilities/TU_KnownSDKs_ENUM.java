package com.pritavex.utilities;

/**
 * This enum lists the SDKs known to the utilities.
 */
public enum TU_KnownSDKs_ENUM {
    MAT, NAT, MEM, QOS;
}
