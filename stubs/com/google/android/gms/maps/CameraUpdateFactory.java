// A plain stand-in for Google Play services' class of this name (com.google.android.gms.maps.CameraUpdateFactory),
// whose client library only talks to the Google Play services app, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Shows the whole box, with padding pixels kept free at each edge of the map view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
