/*
 * Tests EnviarGoogleDocs against LocalSheetsServer, a local server whose root URL reaches the
 * export through the sheets.rootUrl system property. The first export starts an account picker for
 * a result, gets an account name back, and the test then polls until the activity finishes. The
 * sheet must hold a header of ten columns and one row per route, newest first. The map column
 * holds "--" for a route with one point or none, and otherwise a HIPERLINK formula carrying the
 * points. A second export reuses the saved account and sheet and replaces the rows, while a saved
 * sheet id the server does not know leads to a new sheet.
 */
package com.garmevo.pedometerplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.Rutas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;

import sheetsserver.LocalSheetsServer;

@RunWith(RobolectricTestRunner.class)
public class EnviarGoogleDocsTest {

    private Application app;
    private LocalSheetsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // GET_ACCOUNTS is granted before each test, so no permission request stands between the
        // activity and the account picker.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        server = new LocalSheetsServer();
        // The server's root URL goes into the sheets.rootUrl system property, where the export is
        // pointed at it.
        System.setProperty("sheets.rootUrl", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that no later test is sent to a stopped server.
        System.clearProperty("sheets.rootUrl");
    }

    @Test
    public void exportaUnaFilaPorRutaYLaSegundaVezLasReemplaza() throws Exception {
        long conMapa = Rutas.inserta(app, "2024-03-01", 1500);
        // Two points make this route's map link; the other route gets only one point.
        Rutas.insertaPunto(app, conMapa, 40.4168, -3.7038);
        Rutas.insertaPunto(app, conMapa, 40.4171, -3.7025);
        long unPunto = Rutas.inserta(app, "2024-03-02", 800);
        Rutas.insertaPunto(app, unPunto, 41.3851, 2.1734);

        EnviarGoogleDocs activity = Robolectric.buildActivity(EnviarGoogleDocs.class).setup().get();
        // The first thing the activity starts for a result is the account picker; answering it
        // with RESULT_OK and KEY_ACCOUNT_NAME acts as the user's choice.
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        esperaFin(activity);

        assertEquals(1, server.spreadsheetIds().size());
        String id = server.spreadsheetIds().get(0);
        List<List<Object>> filas = server.rows(id);
        // Header plus one row per route: 1 + 2 = 3.
        assertEquals(3, filas.size());
        List<Object> cabecera = filas.get(0);
        assertEquals(10, cabecera.size());
        assertEquals(app.getString(R.string.fecha), cabecera.get(0));
        assertEquals("Google Maps", cabecera.get(9));
        // Newest route first.
        assertEquals("2024-03-02", filas.get(1).get(0));
        assertEquals("800", filas.get(1).get(2));
        // A route with a single point gets "--" instead of a map link.
        assertEquals("--", filas.get(1).get(9));
        assertEquals("2024-03-01", filas.get(2).get(0));
        String enlace = (String) filas.get(2).get(9);
        assertTrue(enlace, enlace.startsWith("=HIPERLINK(\""));
        // The formula holds its URL percent-encoded, so it is decoded before the points are looked
        // for; they appear as lat,lng pairs in the order they were saved.
        String decodificado = URLDecoder.decode(enlace, "UTF-8");
        assertTrue(decodificado, decodificado.contains("40.4168,-3.7038,40.4171,-3.7025"));

        // Second export: the saved account and sheet are reused, the rows under the header replaced.
        Rutas.inserta(app, "2024-03-03", 600);
        EnviarGoogleDocs segunda = Robolectric.buildActivity(EnviarGoogleDocs.class).setup().get();
        // No picker this time: the account saved by the first export is reused.
        assertNull(shadowOf(segunda).getNextStartedActivityForResult());
        esperaFin(segunda);

        assertEquals(1, server.spreadsheetIds().size());
        filas = server.rows(id);
        // One header plus three routes, with the header row left as it was.
        assertEquals(4, filas.size());
        assertEquals(cabecera, filas.get(0));
        assertEquals("2024-03-03", filas.get(1).get(0));
        assertEquals("--", filas.get(1).get(9));
        assertEquals("2024-03-02", filas.get(2).get(0));
        // The oldest route's link comes out identical when exported again.
        assertEquals(enlace, filas.get(3).get(9));
    }

    @Test
    public void unaHojaBorradaSeSustituyePorOtraNueva() throws Exception {
        Rutas.inserta(app, "2024-03-01", 1500);
        // The saved sheet was deleted by the user: the server no longer knows its id.
        ActivityController<EnviarGoogleDocs> controlador = Robolectric.buildActivity(EnviarGoogleDocs.class);
        // get() before setup() gives an activity whose onCreate has not run, so these preferences
        // are already in place when it starts.
        controlador.get().getPreferences(Context.MODE_PRIVATE).edit()
                .putString("accountName", "user@example.com").putString("spreadsheetId", "borrada").commit();
        // The saved id "borrada" is one the server never created.
        esperaFin(controlador.setup().get());

        assertEquals(1, server.spreadsheetIds().size());
        List<List<Object>> filas = server.rows(server.spreadsheetIds().get(0));
        // The new sheet holds only the header and the one route.
        assertEquals(2, filas.size());
        assertEquals("2024-03-01", filas.get(1).get(0));
    }

    /** The export runs in an AsyncTask; the activity closes once the sheet reports the rows. */
    private void esperaFin(Activity activity) throws InterruptedException {
        // Polls up to 1000 times at 20 ms each, about 20 s: idling delivers the task's result
        // posted to the main looper, and sleeping gives the background thread time to work.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        // The sent-data toast confirms that the export succeeded, not just that the activity
        // closed.
        assertEquals(app.getString(R.string.datos_enviados), ShadowToast.getTextOfLatestToast());
    }
}
