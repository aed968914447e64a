/*
 * Stand-in for the licence library com.license4j (not on Maven Central): the result of an online activation.
 * The stand-in's activation always ends in ACTIVATION_FAILED (see LicenseValidator).
 */
package com.license4j;

public enum ActivationStatus {
    ACTIVATION_COMPLETED,
    ACTIVATION_FAILED
}
