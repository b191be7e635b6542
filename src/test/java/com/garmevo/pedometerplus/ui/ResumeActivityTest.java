/*
 * Opens ResumeActivity with Robolectric in its two modes. From the start screen, it gets
 * pantallaComenzar and a listaGeopoints list and stores the points under the route saved last.
 * From the history, it gets an idRuta and shows that route. Routes and points are seeded through
 * Rutas and PodometroDBAdapter. Results are read back from the views, the map's polylines, the
 * toasts and the database. The helpers open the activity and idle the main looper, fetch the map
 * synchronously through getMapAsync, and query points and route rows, always closing the adapter.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.Rutas;
import com.garmevo.pedometerplus.data.Datos;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The route summary as the start screen and the history open it. */
@RunWith(RobolectricTestRunner.class)
public class ResumeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fromTheStartScreenStoresThePointsUnderTheNewRouteAndShowsItsFiguresAndLine() {
        // An older route exists first, so the points must go to the exercise saved after it, not
        // to just any route.
        Rutas.inserta(app, "2020-01-01", 1000);
        long id = guardaComoHome(new Datos(1, 7500, 5.25f, app.getString(R.string.km), "00:45:30", 310.5f, 6.9f,
                app.getString(R.string.unidad_velocidad_km)));
        ArrayList<LatLng> puntos = new ArrayList<>(Arrays.asList(
                new LatLng(40.41, -3.70), new LatLng(40.42, -3.71), new LatLng(40.43, -3.69)));

        Activity activity = abre(new Intent(app, ResumeActivity.class)
                .putExtra("pantallaComenzar", true)
                .putParcelableArrayListExtra("listaGeopoints", puntos));

        assertEquals(puntos, puntosGuardados(id));
        // The exercise is saved without a date, and the screen shows today's date in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), texto(activity, R.id.fechaRuta));
        assertEquals("Walking", texto(activity, R.id.tipoEjercicio));
        assertEquals("7500", texto(activity, R.id.pasos));
        // 5.25 is printed with three decimals and no space before the unit.
        assertEquals("5.250km", texto(activity, R.id.distancia));
        assertEquals("00:45:30", texto(activity, R.id.temporizadorTextView));
        assertEquals("310.5cal", texto(activity, R.id.calorias));
        assertEquals("6.9km/h", texto(activity, R.id.velocidad));
        // No goal is set in this test and the label shows 10000. 7500 of 10000 gives 75%, the same
        // value set on the progress bar.
        assertEquals("Goal: 10000", texto(activity, R.id.meta));
        assertEquals("Completed: 75%", texto(activity, R.id.completado));
        assertEquals(75f, ((RoundCornerProgressBar) activity.findViewById(R.id.barraProgreso)).getProgress(), 0f);
        assertEquals(puntos, linea(activity));
    }

    @Test
    public void aSummaryBuiltAgainStoresThePointsOnceAndOneWithoutExtrasStillOpens() {
        long id = guardaComoHome(new Datos(1, 900, 0.8f, "km", "00:08:00", 60f, 6f, "km/h"));
        ArrayList<LatLng> puntos = new ArrayList<>(Arrays.asList(new LatLng(40.41, -3.70), new LatLng(40.42, -3.71)));
        ActivityController<ResumeActivity> controller = Robolectric.buildActivity(ResumeActivity.class,
                new Intent(app, ResumeActivity.class)
                        .putExtra("pantallaComenzar", true)
                        .putParcelableArrayListExtra("listaGeopoints", puntos)).setup();
        // recreate rebuilds the activity with the same intent, so the extras are read again. The
        // stored list must still hold the two points only once.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(puntos, puntosGuardados(id));

        // An intent with neither extra must still open without finishing.
        assertFalse(abre(new Intent(app, ResumeActivity.class)).isFinishing());
    }

    @Test
    public void fromTheHistoryShowsThatRouteWithItsGoalShareCappedAt100() {
        long id = Rutas.inserta(app, "2021-03-04", 12000);
        Rutas.insertaPunto(app, id, 41.38, 2.17);
        Rutas.insertaPunto(app, id, 41.39, 2.16);
        // A later route exists, so the screen must show the one named by idRuta, not the newest.
        Rutas.inserta(app, "2021-03-05", 500);

        Activity activity = abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", id));

        assertEquals("2021-03-04", texto(activity, R.id.fechaRuta));
        assertEquals("12000", texto(activity, R.id.pasos));
        // 12000 of the 10000 goal would be 120%. Both the label and the bar are held at 100.
        assertEquals("Completed: 100%", texto(activity, R.id.completado));
        assertEquals(100f, ((RoundCornerProgressBar) activity.findViewById(R.id.barraProgreso)).getProgress(), 0f);
        assertEquals(Arrays.asList(new LatLng(41.38, 2.17), new LatLng(41.39, 2.16)), linea(activity));
    }

    @Test
    public void deleteRemovesTheRouteAndLeavesToHomeOnlyFromTheStartScreen() {
        long deHistorial = Rutas.inserta(app, "2021-03-04", 3000);
        Activity activity = abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", deHistorial));
        // Deleting from the history removes the route and finishes without starting another
        // screen.
        shadowOf(activity).clickMenuItem(R.id.action_delete_route);
        assertFalse(existe(deHistorial));
        assertEquals("Route deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From the start screen, the route deleted is the exercise saved last, and HomeActivity is
        // started.
        long deInicio = guardaComoHome(new Datos(2, 900, 0.8f, "km", "00:08:00", 60f, 6f, "km/h"));
        activity = abre(new Intent(app, ResumeActivity.class)
                .putExtra("pantallaComenzar", true)
                .putParcelableArrayListExtra("listaGeopoints", new ArrayList<LatLng>()));
        shadowOf(activity).clickMenuItem(R.id.action_delete_route);
        assertFalse(existe(deInicio));
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsTheAdForAUserWithoutPremium() {
        // Billing never binds, so no premium is found and the ad view must have loaded.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        long id = Rutas.inserta(app, "2021-03-04", 3000);

        Activity activity = abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", id));

        assertTrue(((AdView) activity.findViewById(R.id.adViewResume)).isLoaded());
    }

    /** Over 50 points every 6th is joined, over 140 every 15th; fewer than two give the message. */
    @Test
    public void mapThinsLongRoutesAndReportsARouteWithoutPoints() {
        for (int total : new int[] {60, 150}) {
            // Only the expected line is built here, mirroring the screen's rule.
            int salto = total > 140 ? 15 : 6;
            long id = Rutas.inserta(app, "2021-03-04", 3000);
            List<LatLng> esperada = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                // Each point moves 0.001 in both coordinates, so every kept point can be told
                // apart by its position.
                Rutas.insertaPunto(app, id, 40 + i * 0.001, -3 - i * 0.001);
                // For 60 points with step 6, indices 0 to 54 are kept, as i < 55. For 150 with
                // step 15, indices 0 to 135 are kept, as i < 136. The tail after the last whole
                // step is dropped.
                if (i % salto == 0 && i < total - salto + 1) {
                    esperada.add(new LatLng(40 + i * 0.001, -3 - i * 0.001));
                }
            }
            Activity activity = abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", id));
            assertEquals("line of " + total, esperada, linea(activity));
        }

        long sinPuntos = Rutas.inserta(app, "2021-03-04", 3000);
        Activity activity = abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", sinPuntos));
        // A route with no points draws no line and shows the no-data toast instead.
        assertTrue(mapa(activity).getPolylines().isEmpty());
        assertEquals(app.getString(R.string.no_existen_datos_mapa), ShadowToast.getTextOfLatestToast());
    }

    /** Saves the exercise as HomeActivity does when it stops, and returns its id. */
    private long guardaComoHome(Datos datos) {
        PodometroDBAdapter db = new PodometroDBAdapter(app).open();
        try {
            return db.insertaDatos(datos);
        } finally {
            db.close();
        }
    }

    private static Activity abre(Intent intent) {
        // setup drives the activity to resumed. Idling then runs whatever it posted to the main
        // looper.
        Activity activity = Robolectric.buildActivity(ResumeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getMapAsync hands the map to a callback on the main looper. The one-element array lets the
     * anonymous callback pass it out. Idling before returning runs that callback, so null comes
     * back if it never fired.
     */
    private static GoogleMap mapa(Activity activity) {
        final GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override public void onMapReady(GoogleMap googleMap) {
                mapa[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    /** The points of the map tab's only line. */
    private static List<LatLng> linea(Activity activity) {
        // Exactly one polyline is expected. Its points are the ones the line was drawn with.
        List<Polyline> lineas = mapa(activity).getPolylines();
        assertEquals(1, lineas.size());
        return lineas.get(0).getPoints();
    }

    /**
     * Reads the route's stored coordinates in cursor order, so comparing with the input list
     * checks both order and count. try-with-resources closes the cursor before finally closes the
     * adapter.
     */
    private List<LatLng> puntosGuardados(long id) {
        PodometroDBAdapter db = new PodometroDBAdapter(app).open();
        List<LatLng> puntos = new ArrayList<>();
        try (Cursor c = db.obtieneCoordenadas(id)) {
            while (c.moveToNext()) {
                puntos.add(new LatLng(c.getDouble(c.getColumnIndexOrThrow("latitud")),
                        c.getDouble(c.getColumnIndexOrThrow("longitud"))));
            }
        } finally {
            db.close();
        }
        return puntos;
    }

    private boolean existe(long id) {
        PodometroDBAdapter db = new PodometroDBAdapter(app).open();
        try (Cursor c = db.obtenerRuta(id)) {
            // The route exists if obtenerRuta returns any row for the id.
            return c.getCount() > 0;
        } finally {
            db.close();
        }
    }
}
