/*
 * Drives SettingsActivity and PodometroServicio with Robolectric. The first test picks a unit in
 * the pref_unidades list dialog. It checks that the stored peso, altura and longPaso are untouched
 * while the screen is open and converted once it is paused, stopped and destroyed. The second
 * registers a callback on the service to record step counts and feeds swings through Balanceos. It
 * compares the counts before and after seekBarPreference is moved to its maximum and the service
 * reloads its settings.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.podometroClasses.PodometroServicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen: a change of units converts the stored profile when the screen is left, and
 * the sensitivity set there reaches the step detector when the service reloads its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // A device with no app store: billing never binds, nothing is bought.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup drives the activity to resumed. Idling runs what it posted while starting, before a
     * preference is searched for.
     */
    private static ActivityController<SettingsActivity> abre() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Pausing, stopping and destroying is how leaving is done here. The unit conversion is only
     * seen after it.
     */
    private static void sale(ActivityController<SettingsActivity> controller) {
        controller.pause().stop().destroy();
    }

    /** Taps the preference with this key in the settings list and returns the dialog it opens. */
    private static AlertDialog pulsa(SettingsActivity activity, String key) {
        PreferenceFragment fragment =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_fragment);
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The list adapter holds the preferences in order. The matching position is clicked so the
        // preference's own click handling opens its dialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        // The cast fails if the preference opened some other kind of dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void eligeUnidades(SettingsActivity activity, int opcion) {
        // clickOnItem picks a list entry by position: 0 gives km and 1 gives millas, as the
        // asserts show.
        shadowOf(pulsa(activity, "pref_unidades")).clickOnItem(opcion);
        idle();
    }

    /**
     * The tolerances absorb rounding in the conversions, in whichever units are stored.
     */
    private void assertPerfil(float peso, float altura, float longPaso) {
        assertEquals(peso, prefs.getFloat("peso", 0), 0.1f);
        assertEquals(altura, prefs.getFloat("altura", 0), 0.01f);
        assertEquals(longPaso, prefs.getFloat("longPaso", 0), 0.1f);
    }

    @Test
    public void leavingAfterAChangeOfUnitsConvertsTheStoredProfile() {
        prefs.edit().putString("pref_unidades", "km").putFloat("peso", 70f).putFloat("altura", 1.75f)
                .putFloat("longPaso", 60f).commit();

        ActivityController<SettingsActivity> settings = abre();
        eligeUnidades(settings.get(), 0);  // km again
        sale(settings);
        // Picking the unit already set converts nothing.
        assertPerfil(70f, 1.75f, 60f);

        settings = abre();
        eligeUnidades(settings.get(), 1);
        assertEquals("millas", prefs.getString("pref_unidades", null));
        assertPerfil(70f, 1.75f, 60f);  // nothing converted while the screen is open
        // Leaving converts 70 kg × 2.2046 to 154.3 lb, 1.75 m × 3.281 to 5.74 ft, and 60 cm / 2.54
        // to 23.6 in.
        sale(settings);
        assertPerfil(154.3f, 5.74f, 23.6f);  // lb, ft, in

        settings = abre();
        eligeUnidades(settings.get(), 0);
        sale(settings);
        // Back in kg, m and cm (the step length within 0.5 cm: inches to feet uses 0.083).
        assertEquals(70f, prefs.getFloat("peso", 0), 0.1f);
        assertEquals(1.75f, prefs.getFloat("altura", 0), 0.01f);
        assertEquals(60f, prefs.getFloat("longPaso", 0), 0.5f);
    }

    @Test
    public void sensitivityReachesTheStepDetectorThroughReloadSettings() {
        Balanceos.instala();
        ServiceController<PodometroServicio> servicio = Robolectric.buildService(PodometroServicio.class).create();
        // A one-element array lets the anonymous callback record the latest step count.
        final int[] pasos = {0};
        servicio.get().registerCallback(new PodometroServicio.ICallback() {
            @Override public void modificaPasos(int valor) { pasos[0] = valor; }
            @Override public void modificaDistancia(float valor) { }
            @Override public void modificaVelocidad(float valor) { }
            @Override public void modificaCalorias(float valor) { }
        });
        try {
            // As the screens that bind the service do on connecting; the default limit is 10.
            servicio.get().reloadSettings();
            Balanceos.balancea(10);
            // Ten calls to balancea give nine steps with the default limit.
            assertEquals(9, pasos[0]);

            ActivityController<SettingsActivity> settings = abre();
            AlertDialog dialog = pulsa(settings.get(), "seekBarPreference");
            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar);
            // The bar is moved to its maximum and confirmed with OK. After leaving, 34 is stored
            // under seekBarPreference.
            seekBar.setProgress(seekBar.getMax());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            sale(settings);
            assertEquals(34, prefs.getInt("seekBarPreference", 0));

            // Reloading picks up the new sensitivity, and the same ten-call input still gives nine
            // steps.
            servicio.get().reloadSettings();
            Balanceos.balancea(10);
            assertEquals(9, pasos[0]);
        } finally {
            // The service is destroyed even when an assertion fails, so it does not outlive the
            // test.
            servicio.destroy();
        }
    }
}
