// A plain stand-in for Google Play services' class of this name (com.google.android.gms.ads.AdRequest),
// whose client library only talks to the Google Play services app, which these machines lack.
// It is written from this app's calls: a request for an ad; with no ad server, the test devices it
// names change nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is dropped; Google's builder keeps it so that device is served test
            // ads.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
