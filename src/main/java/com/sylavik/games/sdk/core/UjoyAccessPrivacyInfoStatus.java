/*
 * Two-state consent flag stored by ordinal: Unknown is 0 and Accepted is 1, so new values belong
 * at the end.
 */
package com.sylavik.games.sdk.core;

/**
 * Consent to the privacy agreement. The ordinal is what is stored, so the order stays.
 */
public enum UjoyAccessPrivacyInfoStatus {
    UjoyAccessPrivacyInfoStatusUnknown,
    UjoyAccessPrivacyInfoStatusAccepted
}
