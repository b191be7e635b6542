/*
 * Exercises the history screen over three saved routes: today, 10 days ago and 40 days ago. It
 * covers range and sort popups, opening a route's summary, deleting one or all routes, and export
 * with or without a network. The popups are reached through the latest PopupWindow, and list rows
 * are read back through the adapter. Every action idles the main looper before assertions. Billing
 * binding is declared unbindable, so the screen does not wait on an app store service.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.Rutas;
import com.garmevo.pedometerplus.util.EnviarGoogleDocs;
import com.garmevo.pedometerplus.util.Utilidades;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistorialActivityTest {

    private Application app;
    /**
     * Route titles are these dates as Utilidades.calculaFecha formats them, so rows can be
     * compared as "date steps".
     */
    private String hoy, hace10, hace40;
    private long idHoy, idHace10, idHace40;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, binding to the billing service would be attempted on a device with no
        // store.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        hoy = Utilidades.calculaFecha(0);
        // Offsets in days from today. Ten days back falls inside the last month but outside the
        // last week, and forty days back is outside both.
        hace10 = Utilidades.calculaFecha(-10);
        hace40 = Utilidades.calculaFecha(-40);
        // Saved in date order, as the app saves them; steps make each order a different sequence.
        idHace40 = Rutas.inserta(app, hace40, 2000);
        idHace10 = Rutas.inserta(app, hace10, 3000);
        idHoy = Rutas.inserta(app, hoy, 1000);
    }

    @Test
    public void listaCadaRangoYOrden() {
        HistorialActivity activity = abre();
        // The screen opens on the last week, so only today's route appears.
        assertEquals(Arrays.asList(hoy + " 1000"), filas(activity));

        elige(activity, R.id.botonList, 1); // last month, by date
        assertEquals(Arrays.asList(hoy + " 1000", hace10 + " 3000"), filas(activity));
        // Steps descending: 3000, then 1000.
        elige(activity, R.id.botonOrdenar, 0); // by steps, still last month
        assertEquals(Arrays.asList(hace10 + " 3000", hoy + " 1000"), filas(activity));

        // Picking a range returns to newest date first, even after a sort by steps.
        elige(activity, R.id.botonList, 2); // all, by date
        assertEquals(Arrays.asList(hoy + " 1000", hace10 + " 3000", hace40 + " 2000"), filas(activity));
        elige(activity, R.id.botonOrdenar, 0);
        // Within all routes, option 0 gives steps descending (3000, 2000, 1000), option 1 gives
        // oldest date first, and option 2 gives newest date first.
        assertEquals(Arrays.asList(hace10 + " 3000", hace40 + " 2000", hoy + " 1000"), filas(activity));
        elige(activity, R.id.botonOrdenar, 1);
        assertEquals(Arrays.asList(hace40 + " 2000", hace10 + " 3000", hoy + " 1000"), filas(activity));
        elige(activity, R.id.botonOrdenar, 2);
        assertEquals(Arrays.asList(hoy + " 1000", hace10 + " 3000", hace40 + " 2000"), filas(activity));

        elige(activity, R.id.botonList, 0); // back to last week
        assertEquals(Arrays.asList(hoy + " 1000"), filas(activity));
        // With a single row every order looks alike. This checks the week range stays in force
        // after sorting.
        elige(activity, R.id.botonOrdenar, 1);
        assertEquals(Arrays.asList(hoy + " 1000"), filas(activity));
    }

    @Test
    public void tocarUnaRutaAbreSuResumen() {
        HistorialActivity activity = abre();
        elige(activity, R.id.botonList, 1);
        ListView lista = activity.findViewById(R.id.listaRutas);
        // Position 1 in last month by date is the route from 10 days ago, so its id must travel in
        // "idRuta".
        lista.performItemClick(null, 1, lista.getAdapter().getItemId(1));

        Intent abierta = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResumeActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(idHace10, abierta.getLongExtra("idRuta", -1));
    }

    @Test
    public void borrarUnaDesdeElMenuYLuegoTodasTrasConfirmar() {
        HistorialActivity activity = abre();
        elige(activity, R.id.botonList, 2);
        ListView lista = activity.findViewById(R.id.listaRutas);
        // In all routes by date, row 1 is the route from 10 days ago. Long-pressing it opens a
        // menu whose item 0 deletes it.
        View fila = lista.getChildAt(1);
        assertTrue(fila.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        idle();

        assertEquals(app.getString(R.string.ruta_eliminada_correctamente), ShadowToast.getTextOfLatestToast());
        // The range stays "all".
        assertEquals(Arrays.asList(hoy + " 1000", hace40 + " 2000"), filas(activity));

        elige(activity, R.id.botonExportar, 1);
        AlertDialog confirma = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the delete-all confirmation must leave both remaining rows.
        confirma.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, lista.getAdapter().getCount());

        elige(activity, R.id.botonExportar, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, lista.getAdapter().getCount());
        // Reloading the all range shows the rows are gone from storage, not just from the adapter.
        elige(activity, R.id.botonList, 2);
        assertEquals(0, lista.getAdapter().getCount());
    }

    @Test
    public void exportarSinRedAvisaYConRedAbreLaExportacion() {
        HistorialActivity activity = abre();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected state can be restored after simulating no network.
        NetworkInfo conectada = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        elige(activity, R.id.botonExportar, 0);
        assertEquals(app.getString(R.string.sin_conexion_internet), ShadowToast.getTextOfLatestToast());
        // Without a network nothing is started, only a toast is shown.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(conectada);
        elige(activity, R.id.botonExportar, 0);
        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(EnviarGoogleDocs.class.getName(), abierta.getComponent().getClassName());
    }

    private HistorialActivity abre() {
        HistorialActivity activity = Robolectric.buildActivity(HistorialActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Presses a toolbar button and picks an item of the popup it shows. */
    private void elige(HistorialActivity activity, int boton, int posicion) {
        activity.findViewById(boton).performClick();
        // The popup's content view holds one child per item, in menu order, so posicion selects by
        // index.
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        items.getChildAt(posicion).performClick();
        idle();
    }

    /** Each row of the list as "title steps". */
    private static List<String> filas(HistorialActivity activity) {
        ListView lista = activity.findViewById(R.id.listaRutas);
        ListAdapter adapter = lista.getAdapter();
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position.
            View fila = adapter.getView(i, null, lista);
            filas.add(((TextView) fila.findViewById(R.id.tituloRuta)).getText() + " "
                    + ((TextView) fila.findViewById(R.id.numPasosRuta)).getText());
        }
        return filas;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
