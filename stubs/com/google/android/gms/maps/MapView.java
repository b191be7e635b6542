// A plain stand-in for Google Play services' class of this name (com.google.android.gms.maps.MapView),
// whose client library only talks to the Google Play services app, which these machines lack.
// It is written from this app's calls: no tiles, only the map's lines drawn on a plain background,
// with the points projected (Mercator) into the view so that the camera's box fits inside it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xffe8e4d8;
    /** What an unmoved camera shows: the world, as far north and south as Mercator maps go. */
    private static final LatLngBounds WORLD = new LatLngBounds.Builder()
            .include(new LatLng(-85, -180)).include(new LatLng(85, 179.999999)).build();

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The map exists from here on; callbacks asked for before are handed it now. */
    public void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is ignored; Google's MapView restores its camera from it.
        created = true;
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
    }

    // Nothing here loads tiles or follows the device, so there is nothing to start, stop or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        created = false;
        pending.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hands the map to the callback later on the main thread, as the maps library does; before
     * onCreate the callback waits for it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            post(callback);
        } else {
            pending.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND_COLOR);

        LatLngBounds box = map.camera != null ? map.camera.bounds : WORLD;
        int padding = map.camera != null ? map.camera.padding : 0;

        double west = Math.toRadians(box.southwest.longitude);
        double east = Math.toRadians(box.northeast.longitude);
        double south = mercatorY(box.southwest.latitude);
        double north = mercatorY(box.northeast.latitude);
        // One scale for both axes; a box of a single point keeps it in the centre.
        double scale = Math.min((getWidth() - 2.0 * padding) / Math.max(east - west, 1e-12),
                (getHeight() - 2.0 * padding) / Math.max(north - south, 1e-12));
        double centreX = (west + east) / 2;
        double centreY = (south + north) / 2;

        for (Polyline polyline : map.getPolylines()) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                float x = (float) (getWidth() / 2.0 + (Math.toRadians(point.longitude) - centreX) * scale);
                float y = (float) (getHeight() / 2.0 - (mercatorY(point.latitude) - centreY) * scale);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
