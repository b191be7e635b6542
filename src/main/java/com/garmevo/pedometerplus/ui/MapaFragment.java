/*
 * Draws a saved route on a map inside a pager page. onCreateView reads the point list from the
 * fragment arguments, creates the MapView with the saved state and requests the map
 * asynchronously. onMapReady then builds a thinned polyline and moves the camera to the bounds of
 * all points. The remaining methods forward the fragment's lifecycle to the MapView, which needs
 * these calls to run.
 */
package com.garmevo.pedometerplus.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garmevo.pedometerplus.R;

import java.util.ArrayList;

/**
 * Map page of the route summary. Expects the parcelable list argument listaGeopoints with the
 * route's LatLng points, draws the route through them and fits the camera to them.
 */
public class MapaFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Created in onCreateView; the lifecycle forwards below assume that view exists.
     */
    MapView mapView;
    ArrayList<LatLng> listaPuntos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_mapa, container, false);

        // If the key is missing this is null, and onMapReady handles that by showing the message.
        listaPuntos = getArguments().getParcelableArrayList("listaGeopoints");

        mapView = (MapView) layoutView.findViewById(R.id.mapView);
        // The saved state is passed so the map can restore itself after recreation.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        return layoutView;
    }

    @Override
    public void onMapReady(GoogleMap mapa) {
        // As in MapaRuta, a route of fewer than two points is not drawn and the message is shown.
        if (listaPuntos == null || listaPuntos.size() < 2) {
            Toast.makeText(mapView.getContext(), R.string.no_existen_datos_mapa, Toast.LENGTH_SHORT).show();
            return;
        }

        // Mas de 140 puntos: se une uno de cada 15; entre 51 y 140, uno de cada 6; hasta 50, todos.
        // As in MapaRuta, the loop stops at size - salto, so the points after the last whole
        // step are not joined (with 150 points the line ends at point 135).
        int salto = listaPuntos.size() > 140 ? 15 : listaPuntos.size() > 50 ? 6 : 1;
        // The line always starts at point 0, and the loop then adds points salto, 2·salto and so
        // on. With 2 points, salto is 1 and point 1 is added, so the line joins both.
        PolylineOptions ruta = new PolylineOptions().add(listaPuntos.get(0)).color(Color.DKGRAY).width(4);
        // Because i stays below size - salto, i + salto is always a valid index. For example, with
        // 60 points (salto 6) the last point added is 54.
        for (int i = 0; i < listaPuntos.size() - salto; i += salto) {
            ruta.add(listaPuntos.get(i + salto));
        }
        mapa.addPolyline(ruta);

        // The camera fits every point of the route, joined or not.
        LatLngBounds.Builder limites = new LatLngBounds.Builder();
        for (LatLng punto : listaPuntos) {
            limites.include(punto);
        }
        // This converts 32 dp of padding to pixels; at density 2 it is 64 px on each side of the
        // bounds.
        int margen = (int) (32 * mapView.getResources().getDisplayMetrics().density);
        mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(limites.build(), margen));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is resumed after the fragment and paused before it, mirroring the order of the
        // fragment's own calls.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The pager may destroy this page's view and make a new one later, each with its own map.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The low-memory signal is passed on so the map can release what it caches.
        mapView.onLowMemory();
    }
}
