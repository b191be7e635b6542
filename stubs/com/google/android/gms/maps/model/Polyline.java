// A plain stand-in for Google Play services' class of this name (com.google.android.gms.maps.model.Polyline),
// whose client library only talks to the Google Play services app, which these machines lack.
// It is written from this app's calls: a line that GoogleMap.addPolyline has put on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fixed once made; Google's Polyline can be changed through setters or taken off the map with
 * remove().
 */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Copies the options, so later changes to them do not change the drawn line. */
    public Polyline(PolylineOptions options) {
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        color = options.getColor();
        width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
