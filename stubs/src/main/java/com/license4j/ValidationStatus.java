/*
 * Stand-in for the licence library com.license4j (not on Maven Central): the result of a licence validation.
 * The stand-in's validation always ends in LICENSE_INVALID (see LicenseValidator).
 */
package com.license4j;

public enum ValidationStatus {
    LICENSE_VALID,
    LICENSE_INVALID
}
