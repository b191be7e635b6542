/*
 * Shows the app's preferences and, when the units preference changes, converts the stored weight,
 * height and step length to the new system. onCreate records the units in use at start; onDestroy
 * compares them with the saved value and, only if they differ, rewrites the three values using the
 * Utilidades conversions. SettingsFragment loads the preference screen from XML.
 */
package com.garmevo.pedometerplus.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.Utilidades;

public class SettingsActivity extends BaseActivity {
    /**
     * unitsOnCreate is the units value when the screen opened; savedUnits is the value found on
     * leaving.
     */
    String unitsOnCreate, savedUnits;

    private void setupToolbar() {
        ActionBar ab = initActionBar();

        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override protected int getSelectedItemId() {
        return R.id.nav_settings;
    }

    @Override public boolean providesActivityToolbar() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setupToolbar();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "km" is the default when no units value has been saved yet.
        unitsOnCreate = sharedPreferences.getString("pref_unidades", "km");
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        savedUnits = sharedPreferences.getString("pref_unidades", "km");
        float pesoDefault, alturaDefault, longPasoDefault;

        // Defaults follow the starting units because any stored values are still in that system:
        // 70, 1.75 and 60 under km, 155, 5.74 and 23.5 otherwise.
        pesoDefault = (unitsOnCreate.equals("km") ? 70 : 155);
        alturaDefault = (float) (unitsOnCreate.equals("km") ? 1.75 : 5.74);
        longPasoDefault = (float) (unitsOnCreate.equals("km") ? 60 : 23.5);

        float pesoActual = sharedPreferences.getFloat("peso", pesoDefault);
        float alturaActual = sharedPreferences.getFloat("altura", alturaDefault);

        // Si no hubo cambios, no se modifican valores:
        if (!unitsOnCreate.equals(savedUnits)) {
            // Si unitsOnCreate era kilometros, significa que se ha cambiado a millas:
            if (unitsOnCreate.equals("km")) {
                // Se convierten los valores de km a millas:
                editor.putFloat("peso", Utilidades.kilos2libras(pesoActual));
                editor.putFloat("altura", Utilidades.metros2pies(alturaActual));
                // Under km the step length is kept in centimetres: 60 / 100 gives 0.6 m, which is
                // turned into feet and then into inches.
                editor.putFloat("longPaso", Utilidades.pies2pulgadas(Utilidades.metros2pies(sharedPreferences.getFloat("longPaso", longPasoDefault) / 100)));
            } else { // En caso contrario, se ha cambiado a km:
                // Se convierten los valores de millas a km:
                editor.putFloat("peso", Utilidades.libras2kilos(pesoActual));
                editor.putFloat("altura", Utilidades.pies2metros(alturaActual));
                // The reverse path: inches to feet to metres, then times 100 back to centimetres.
                editor.putFloat("longPaso", Utilidades.pies2metros(Utilidades.pulgadas2pies(sharedPreferences.getFloat("longPaso", longPasoDefault))) * 100);
            }

            // commit writes at once; when the units did not change nothing is written.
            editor.commit();
        }
    }

    /**
     * No menu is inflated; returning true still lets the options menu be shown.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean select;

        switch (item.getItemId()) {
            // Evento al pulsar el icono de abrir/cerrar el drawer:
            case android.R.id.home:
                openNavDrawer();
                select = true;
                break;
            default:
                select = super.onOptionsItemSelected(item);
        }

        return select;
    }



    public static class SettingsFragment extends PreferenceFragment {
        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.settings_prefs);
        }
    }
}
