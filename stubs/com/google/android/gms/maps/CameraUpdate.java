// A plain stand-in for Google Play services' class of this name (com.google.android.gms.maps.CameraUpdate),
// whose client library only talks to the Google Play services app, which these machines lack.
// It is written from this app's calls: it holds the box that the camera should show and the padding around it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
