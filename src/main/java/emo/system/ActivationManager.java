package emo.system;

import app.license.ui.LicenseChecker;

/**
 * Whether this installation is activated: a key of the key store matches this machine. The
 * answer is the licence check's own; nothing here makes or accepts a key.
 */
public class ActivationManager {

    private ActivationManager() {
    }

    public static boolean checkActivation() {
        return LicenseChecker.isLicenseValid();
    }
}
