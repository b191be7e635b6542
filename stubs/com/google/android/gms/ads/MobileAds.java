// A plain stand-in for Google Play services' class of this name (com.google.android.gms.ads.MobileAds),
// whose client library only talks to the Google Play services app, which these machines lack.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** There is no ads service here to start, so this does nothing; AdView works without it. */
    public static void initialize(Context context, String applicationCode) {
    }
}
