/*
 * Drives the GPS step-length screen against a real bound PodometroServicio. Location fixes are
 * injected through the shadow LocationManager, and steps come from Balanceos swings. Each test
 * idles the main looper after fixes and swings, so the screen's callbacks have run before it
 * asserts. The tests cover a normal run, a second run on the same screen, a run interrupted by
 * stop and restart, and a walk too short to accept. The service controller is replaced between
 * runs and is always destroyed after each test.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.podometroClasses.PodometroServicio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Step length by GPS: two fixes from the location manager, then 50 steps counted by the bound
 * PodometroServicio from accelerometer swings; the distance between the fixes over 50 is the
 * length, saved as "longPasoGPS" in cm.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculoLongPasoTest {

    private Application app;
    /**
     * Default preferences, where the screen writes "longPasoGPS" only when the user returns.
     */
    private SharedPreferences prefs;
    private LocationManager locationManager;
    /**
     * Reassigned in aSecondCalibrationTakesItsOwnFixes, so tearDown destroys the latest one.
     */
    private ServiceController<PodometroServicio> servicio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Permission and an enabled GPS provider must exist before the activity is built, so its
        // location requests succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The sensor must be registered before the service is created, so the service finds an
        // accelerometer.
        Balanceos.instala();
        servicio = Balanceos.creaServicio();
    }

    @After
    public void tearDown() {
        servicio.destroy();
    }

    private void fix(int latitudE6) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Latitude in microdegrees. For example, 40_000_315 becomes 40.000315°, 315 millionths of
        // a degree north of 40.0.
        location.setLatitude(latitudE6 / 1E6);
        location.setLongitude(-3.7);
        location.setAccuracy(5);
        // Wall time and elapsed-realtime are both stamped from the current clocks, so a fix taken
        // after advanceBy is newer on both.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Delivers the simulated fix to the screen's listener before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen, receives two fixes the given microdegrees of latitude apart, presses start. */
    private CalculoLongPaso empieza(int separacionE6) {
        CalculoLongPaso activity = Robolectric.buildActivity(CalculoLongPaso.class).setup().get();
        fix(40_000_000);
        // Puts the two fixes 1.5 s apart on the simulated clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        fix(40_000_000 + separacionE6);
        // Start is pressed only after both fixes have arrived.
        activity.findViewById(R.id.botonEmpezarCalculo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void anda(int balanceos) {
        Balanceos.balancea(balanceos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String resultado(CalculoLongPaso activity) {
        return ((TextView) activity.findViewById(R.id.resultadoLongPaso)).getText().toString();
    }

    @Test
    public void fiftyStepsOverThirtyFiveMetresGiveTheLengthSavedOnReturn() {
        CalculoLongPaso activity = empieza(315);  // 35.0 m
        View volver = activity.findViewById(R.id.btnVolver);

        // The fresh detector spends the first of the 50 swings, so only 49 steps count. No result
        // shows yet.
        anda(50);  // 49 steps
        assertEquals(View.INVISIBLE, volver.getVisibility());
        assertEquals("", resultado(activity));

        anda(1);   // the 50th
        assertEquals(View.VISIBLE, volver.getVisibility());
        // 0.70 m per step, shown less 6 cm.
        assertEquals(activity.getString(R.string.longitud_paso_calculada_con_exito) + "64 cm", resultado(activity));
        // Nothing is persisted until the return button is pressed.
        assertFalse(prefs.contains("longPasoGPS"));

        volver.performClick();
        // Compared within 0.2 because the stored value is a float in cm: 35.0 m / 50 = 70 cm.
        assertEquals(70.0f, prefs.getFloat("longPasoGPS", 0), 0.2f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondCalibrationTakesItsOwnFixes() {
        CalculoLongPaso activity = empieza(315);
        // 51 swings give exactly 50 steps on a fresh detector.
        anda(51);
        assertEquals(activity.getString(R.string.longitud_paso_calculada_con_exito) + "64 cm", resultado(activity));

        // stopService ended the first run's service; the second start creates another.
        servicio.destroy();
        servicio = Balanceos.creaServicio();
        // In this run start is pressed before the fixes, so this run's distance uses only the
        // fixes that follow.
        activity.findViewById(R.id.botonEmpezarCalculo).performClick();
        fix(40_100_000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        // 225 microdegrees of latitude, 25.0 m. Over 50 steps that is 0.50 m, shown as 44 cm.
        fix(40_100_225);  // 25.0 m
        // 51 again, because the new service has a fresh detector.
        anda(51);
        assertEquals(activity.getString(R.string.longitud_paso_calculada_con_exito) + "44 cm", resultado(activity));
    }

    @Test
    public void aCalibrationLeftMidwayGoesOnWhenTheScreenComesBack() {
        ActivityController<CalculoLongPaso> controller = Robolectric.buildActivity(CalculoLongPaso.class).setup();
        CalculoLongPaso activity = controller.get();
        fix(40_000_000);
        // Only one fix exists at start. The second arrives after the screen comes back.
        activity.findViewById(R.id.botonEmpezarCalculo).performClick();
        anda(20);
        controller.pause().stop();
        // These ten swings arrive while the screen is stopped. They must still count, because 19 +
        // 30 alone is 49 and would not reach 50.
        anda(10);
        controller.restart().resume();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        fix(40_000_315);  // 35.0 m
        // 19 + 10 + 30 = 59 steps pass 50, and the result is still 35.0 m / 50, so steps after the
        // 50th do not change it.
        anda(30);
        assertEquals(activity.getString(R.string.longitud_paso_calculada_con_exito) + "64 cm", resultado(activity));
    }

    @Test
    public void tooShortAWalkIsRejectedAndNothingSaved() {
        // 6.0 m over 50 steps is 12 cm per step, which the screen refuses.
        CalculoLongPaso activity = empieza(54);  // 6.0 m
        anda(51);
        assertEquals(activity.getString(R.string.longitud_paso_calculada_erronea), resultado(activity));

        activity.findViewById(R.id.btnVolver).performClick();
        assertFalse(prefs.contains("longPasoGPS"));
        assertTrue(activity.isFinishing());
    }
}
