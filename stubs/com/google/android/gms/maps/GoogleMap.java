// A plain stand-in for Google Play services' class of this name (com.google.android.gms.maps.GoogleMap),
// whose client library only talks to the Google Play services app, which these machines lack.
// It is written from this app's calls: it keeps the added lines and the camera, and its MapView draws them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    private final List<Polyline> polylines = new ArrayList<>();
    /** Null until moveCamera is called; the view then shows the whole world. */
    CameraUpdate camera;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    /** Not in Google's class: the lines added so far, in order, so they can be read back. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }
}
