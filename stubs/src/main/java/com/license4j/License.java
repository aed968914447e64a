/*
 * Stand-in for the licence library com.license4j (not on Maven Central): a validated licence.
 * The stand-in only makes refused licences: never valid, never activated (see LicenseValidator).
 */
package com.license4j;

import java.util.Date;

public class License {

    private final String licenseString;
    private final ActivationStatus activationStatus;

    License(String licenseString, ActivationStatus activationStatus) {
        this.licenseString = licenseString;
        this.activationStatus = activationStatus;
    }

    public ValidationStatus getValidationStatus() {
        return ValidationStatus.LICENSE_INVALID;
    }

    public boolean isActivationRequired() {
        return true;
    }

    public int getLicenseActivationDaysRemaining(Date date) {
        return 0;
    }

    public boolean isActivationCompleted() {
        return false;
    }

    public ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    public LicenseText getLicenseText() {
        return null;
    }

    public String getLicenseString() {
        return licenseString;
    }
}
