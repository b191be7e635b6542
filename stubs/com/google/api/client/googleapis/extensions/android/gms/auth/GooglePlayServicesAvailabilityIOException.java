/*
 * Stand-in (stub) for the class of the same name in google-api-client-android, whose real version
 * needs the Google Play services app that these machines don't have. Carries the Play services
 * status code that util.EnviarGoogleDocs reads.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/**
 * Extends IOException, not UserRecoverableAuthIOException as Google's class does, so catches of
 * that type miss it.
 */
public class GooglePlayServicesAvailabilityIOException extends IOException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(int connectionStatusCode) {
        super("Google Play services are not available: " + connectionStatusCode);
        this.connectionStatusCode = connectionStatusCode;
    }

    public final int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
