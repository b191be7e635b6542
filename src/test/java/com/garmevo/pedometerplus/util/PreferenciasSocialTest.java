/*
 * Tests the share options screen through the summary of its "pref_opcion_compartir" preference.
 * abre stores the option in the default shared preferences before starting PreferenciasSocial, so
 * the screen starts from it, and returns the fragment found in android.R.id.content. Option "2"
 * shows steps, time and calories. Picking the dialog's third item stores "3" and shows steps only,
 * and a Swedish default locale reorders the same parts.
 */
package com.garmevo.pedometerplus.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** The share options screen, opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class PreferenciasSocialTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheExampleOfTheChosenOptionAndOfANewChoice() {
        PreferenceFragment pantalla = abre("2");
        assertEquals("Example: I have taken 4583 steps in 35 minutes 30 seconds, burning 175 calories",
                resumen(pantalla));

        ListView lista = pantalla.getView().findViewById(android.R.id.list);
        // Row 0 of the preference list is the share option; clicking it opens its choice dialog.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The third item is picked; the stored value "3" checked below differs from this index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The summary follows the new choice at once.
        assertEquals("Example: I have taken 4583 steps", resumen(pantalla));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_opcion_compartir", null));
    }

    @Test
    public void swedishDeviceShowsTheExampleInTheSwedishOrder() {
        // Locale.setDefault is JVM-wide, so the previous locale is restored in finally, even when
        // the assertion fails.
        Locale antes = Locale.getDefault();
        Locale.setDefault(new Locale("sv"));
        try {
            assertEquals("Example: I have taken 4583 steps with a total of 175 calories. Time: 35 minutes 30 seconds",
                    resumen(abre("2")));
        } finally {
            Locale.setDefault(antes);
        }
    }

    private PreferenceFragment abre(String opcion) {
        // commit writes synchronously, so the value is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_opcion_compartir", opcion).commit();
        PreferenciasSocial activity = Robolectric.buildActivity(PreferenciasSocial.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is the fragment placed in the activity's content view.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String resumen(PreferenceFragment pantalla) {
        return pantalla.findPreference("pref_opcion_compartir").getSummary().toString();
    }
}
