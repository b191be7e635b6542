/*
 * Stand-in (stub) for com.google.android.gms.common.GoogleApiAvailability of Google Play services,
 * whose services app these machines don't have. The stand-in device has Play services, so the
 * check answers ConnectionResult.SUCCESS; the error dialog only says they are unavailable.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed at SUCCESS; Google's method inspects the device's Play services app.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing, outdated, disabled or invalid services are the states a user can resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A plain dialog saying the services are unavailable; there is no store to send the user to,
     * so requestCode is not used.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Built for any code; Google's method returns null for a code the user cannot resolve.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
