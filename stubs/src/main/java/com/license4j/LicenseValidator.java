/*
 * Stand-in for the licence library com.license4j (not on Maven Central): licence validation and online activation.
 * It ALWAYS refuses: every validation gives a licence that is not valid, every activation fails. It uses no network.
 */
package com.license4j;

public final class LicenseValidator {

    private LicenseValidator() {
    }

    // validation of an activated licence text
    public static License validate(String licenseText, String publicKey, String productId, String edition,
            String version, String licenseId, String machineId) {
        return new License(licenseText, null);
    }

    // validation of a licence key
    public static License validate(String licenseKey, String publicKey, String internalString, String name,
            String company, int hardwareIdSelection) {
        return new License(licenseKey, null);
    }

    public static License autoActivate(License license, String serverUrl) {
        return new License(license == null ? null : license.getLicenseString(), ActivationStatus.ACTIVATION_FAILED);
    }
}
