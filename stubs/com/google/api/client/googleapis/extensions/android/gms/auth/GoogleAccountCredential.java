/*
 * Stand-in (stub) for GoogleAccountCredential of google-api-client-android, whose real version
 * gets OAuth 2.0 tokens through Google sign-in in the Play services app that these machines don't
 * have. This one keeps the chosen account name, offers the framework's account chooser, and
 * initializes requests without asking for any token (the local Sheets server needs none).
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    /** Account type of Google accounts in the framework's AccountManager. */
    private static final String ACCOUNT_TYPE = "com.google";

    private String accountName;

    /**
     * The scopes are those the real credential would ask a token for; the stand-in only checks
     * that there is one.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes == null || !scopes.iterator().hasNext()) {
            throw new IllegalArgumentException("at least one scope is required");
        }
        return new GoogleAccountCredential();
    }

    /**
     * The real credential backs off between token requests; the stand-in asks for no token.
     */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        // Stored as given; Google's credential keeps the name only when such an account exists on
        // the device, and null otherwise.
        this.accountName = accountName;
        return this;
    }

    public final String getSelectedAccountName() {
        return accountName;
    }

    /**
     * The framework's chooser, limited to Google accounts; the picked name comes back in the
     * result under AccountManager.KEY_ACCOUNT_NAME.
     */
    public final Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE},
                false, null, null, null, null);
    }

    /**
     * The real credential adds the account's OAuth 2.0 token here. With no sign-in service the
     * stand-in adds nothing.
     */
    @Override
    public void initialize(HttpRequest request) {
    }
}
