/*
 * Stand-in (stub) for the class of the same name in google-api-client-android, whose real version
 * needs Google sign-in through the Play services app that these machines don't have. Carries the
 * intent that lets the user resolve the authorization problem.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
