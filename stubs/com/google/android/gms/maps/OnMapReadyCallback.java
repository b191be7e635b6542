// A plain stand-in for Google Play services' interface of this name (com.google.android.gms.maps.OnMapReadyCallback),
// whose client library only talks to the Google Play services app, which these machines lack.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
