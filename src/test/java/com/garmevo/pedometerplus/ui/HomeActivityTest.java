/*
 * Runs the home screen against a real PodometroServicio created by Balanceos and fed accelerometer
 * swings. It checks the live counters, the saved row and the summary intent when an exercise
 * stops, rebinding after the screen is recreated, the sensitivity preference, and every navigation
 * drawer entry. camina keeps one flag per test instance, so that the first swing the fresh
 * detector spends is paid only once. The timer test waits on the service's own thread in real
 * time. The other tests only idle the main looper.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.garmevo.pedometerplus.podometroClasses.PodometroServicio;
import com.garmevo.pedometerplus.util.Utilidades;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home screen counting an exercise with a real PodometroServicio fed by the accelerometer,
 * saving it on stop, and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    private ServiceController<PodometroServicio> servicio;
    /**
     * False until camina has sent swings once. JUnit builds a new instance per test, so every test
     * starts with false.
     */
    private boolean detectorArrancado = false;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No app store: billing answers "not bought".
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Balanceos.instala();
        servicio = Balanceos.creaServicio();
    }

    @After
    public void tearDown() {
        servicio.destroy(); // stops its timer thread
    }

    @Test
    public void stepsFedToTheServiceShowOnTheHomeScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starting the exercise binds the screen to the service created in setUp.
        home.findViewById(R.id.btnComenzar).performClick();
        idle();

        camina(50);

        assertEquals("50", texto(home, R.id.txtPasos));
        // 50 walking steps of the default 60 cm stride: 0.03 km; calories 50 * 0.708 * 70 kg * 60 / 100000 = 1.49
        assertEquals("0.03 km", texto(home, R.id.txtDistancia));
        assertEquals("1.5 cal", texto(home, R.id.txtCalorias));
    }

    @Test
    public void stoppingSavesOneRowAndOpensTheSummary() throws InterruptedException {
        // Miles as units, so distance and stride are checked in inches over 63360 inches per mile.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_unidades", "millas").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Selecting running is what makes the saved tipoEjercicio "2".
        home.findViewById(R.id.rbCorrer).performClick();
        home.findViewById(R.id.btnComenzar).performClick();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4);
        fix.setLongitude(-3.7);
        fix.setTime(System.currentTimeMillis());
        // A single fix, which becomes the one point in the summary's route list.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        camina(40);
        // The service's timer ticks on its own thread in real time.
        for (int i = 0; i < 50 && texto(home, R.id.txtTiempo).equals("00:00:00"); i++) {
            // At most 50 waits of 100 ms, about 5 s, for the timer to leave zero.
            Thread.sleep(100);
            idle();
        }
        // Read before stopping, so it can be compared with the saved row.
        String tiempo = texto(home, R.id.txtTiempo);
        // 40 running steps are 40 × 27.73 in = 1109.2 in, and 1109.2 / 63360 ≈ 0.0175 mi, shown as
        // 0.02 mi.
        assertEquals("0.02 mi", texto(home, R.id.txtDistancia));

        home.findViewById(R.id.btnParar).performClick();
        idle();

        PodometroDBAdapter db = new PodometroDBAdapter(app);
        db.open();
        // Exactly one row must exist after a single stop.
        Cursor c = db.obtieneRutasTodas(3);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("2", c.getString(c.getColumnIndex("tipoEjercicio")));
        assertEquals(40, c.getInt(c.getColumnIndex("pasos")));
        // Running stride: default 23.5 in + 18% per step, in miles.
        float zancada = 23.5f * 1.18f;
        assertEquals(40 * zancada / 63360, c.getFloat(c.getColumnIndex("distancia")), 1e-5);
        assertEquals("mi", c.getString(c.getColumnIndex("unidadesDistancia")));
        assertEquals(40 * 0.75031498 * 70 * zancada / 63360, c.getFloat(c.getColumnIndex("calorias")), 1e-3);
        // The wait loop ends within a few seconds, so the time is between 1 and 9 seconds.
        assertTrue(tiempo, tiempo.matches("00:00:0[1-9]"));
        assertEquals(tiempo, c.getString(c.getColumnIndex("tiempo")));
        c.close();
        db.close();

        Intent resumen = shadowOf(home).getNextStartedActivity();
        assertEquals(ResumeActivity.class.getName(), resumen.getComponent().getClassName());
        // The summary is told it was opened from the start of an exercise. The home screen
        // finishes itself behind it.
        assertTrue(resumen.getBooleanExtra("pantallaComenzar", false));
        ArrayList<LatLng> puntos = resumen.getParcelableArrayListExtra("listaGeopoints");
        assertEquals(1, puntos.size());
        assertEquals(new LatLng(40.4, -3.7), puntos.get(0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndHomeOnlyClosesTheDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // LinkedHashMap keeps the entries in menu order, and each entry's intent is popped before
        // the next fires.
        Map<Integer, Class<? extends Activity>> pantallas = new LinkedHashMap<>();
        pantallas.put(R.id.nav_profile, PerfilActivity.class);
        pantallas.put(R.id.nav_history, HistorialActivity.class);
        pantallas.put(R.id.nav_statistics, StatisticsActivity.class);
        pantallas.put(R.id.nav_achievements, LogrosActivity.class);
        pantallas.put(R.id.nav_settings, SettingsActivity.class);
        pantallas.put(R.id.nav_premium, PremiumActivity.class);
        pantallas.put(R.id.nav_about, AboutActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> e : pantallas.entrySet()) {
            nav.getMenu().performIdentifierAction(e.getKey(), 0);
            idle();
            Intent abierta = shadowOf(home).getNextStartedActivity();
            assertEquals(e.getValue().getName(), abierta.getComponent().getClassName());
        }

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        idle();
        Intent compartir = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        // The app share entry sends the store page as plain text.
        assertEquals("https://play.google.com/store/apps/details?id=com.garmevo.pedometerplus",
                compartir.getStringExtra(Intent.EXTRA_TEXT));

        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        idle();
        // The contact entry opens a dialog with a message field instead of starting a screen. It
        // is dismissed, so it does not linger over the drawer checks.
        Dialog contacto = ShadowDialog.getLatestDialog();
        assertTrue(contacto.isShowing());
        assertNotNull(contacto.findViewById(R.id.editTextMensaje));
        contacto.dismiss();

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        nav.getMenu().performIdentifierAction(R.id.nav_activity, 0);
        // Lets the close animation's delayed work run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // what the next frame would do
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The home entry on the home screen starts nothing and does not finish the screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeEntryFromAnotherScreenOpensHomeAndFinishesThatScreen() {
        // Opened directly on another screen that has the same drawer.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        NavigationView nav = about.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_activity, 0);
        idle();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // Choosing home elsewhere starts HomeActivity and finishes the screen it came from.
        assertTrue(about.isFinishing());
    }

    @Test
    public void reopeningBindsAgainToAFreshExerciseButAStaleOneIsANewStart() {
        ActivityController<HomeActivity> primera = Robolectric.buildActivity(HomeActivity.class).setup();
        primera.get().findViewById(R.id.btnComenzar).performClick();
        idle();
        camina(5);
        // Only the screen is destroyed. The service controller stays alive, so the count keeps
        // running.
        primera.pause().stop().destroy();

        // Seen running a moment ago: the new screen binds to the running count, which carries on.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity segunda = controller.get();
        idle();
        // The new screen shows the running count and the stop button, so it is bound to the same
        // exercise.
        assertEquals("5", texto(segunda, R.id.txtPasos));
        assertEquals(View.VISIBLE, segunda.findViewById(R.id.btnParar).getVisibility());
        // Three swings, because the detector already spent its first swing, giving 5 + 3 = 8.
        camina(3);
        assertEquals("8", texto(segunda, R.id.txtPasos));
        controller.pause().stop().destroy();

        // Last seen running eleven minutes ago (the app's clock is the real one): a new start,
        // neither bound to the old count nor counting.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_seen", Utilidades.currentTimeInMillis() - 11 * 60 * 1000).commit();
        HomeActivity tercera = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // A stale exercise shows a zero count with start visible and stop gone.
        assertEquals("0", texto(tercera, R.id.txtPasos));
        assertEquals(View.VISIBLE, tercera.findViewById(R.id.btnComenzar).getVisibility());
        assertEquals(View.GONE, tercera.findViewById(R.id.btnParar).getVisibility());
    }

    @Test
    public void sensitivityFromTheSettingsReachesTheDetector() {
        // 50 is above the 24-unit swing (Balanceos) that counts at the default sensitivity of 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("seekBarPreference", 50).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnComenzar).performClick();
        idle();
        // Eleven swings sent, none counted, because 50 lies above the swing's peak-to-peak.
        camina(10);
        assertEquals("0", texto(home, R.id.txtPasos));
    }

    /** Steps through the service's accelerometer; a fresh detector counts its first swing as none. */
    private void camina(int pasos) {
        // For example, the first camina(50) in a test sends 51 swings, and later calls send
        // exactly pasos.
        Balanceos.balancea(detectorArrancado ? pasos : pasos + 1);
        detectorArrancado = true;
        // Lets the screen's step callbacks run on the main looper before the caller asserts.
        idle();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
