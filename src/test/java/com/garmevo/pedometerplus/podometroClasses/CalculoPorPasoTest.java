/*
 * Checks how much distance and how many calories a single step adds for each combination of units
 * and gait. For each case, paso writes the preferences, builds PodometroAjustes from them and
 * wires CalculoDistancia and CalculoCalorias to listeners that store the last value reported. It
 * then fires one step on each and compares the stored values with expected figures computed from
 * the same factors.
 */
package com.garmevo.pedometerplus.podometroClasses;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garmevo.pedometerplus.util.PodometroAjustes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Distance and calories one step adds, in km or miles, walking or running (default stride and 70 kg). */
@RunWith(RobolectricTestRunner.class)
public class CalculoPorPasoTest {

    /**
     * Written only by the listener callbacks; each holds the last value reported.
     */
    private float distancia, calorias;

    @Test
    public void oneStepAddsTheDistanceAndCaloriesOfItsUnitAndGait() {
        // units, running, km or miles per step, calories per step
        paso("km", false, 60f / 100000, 0.708 * 70 * 60 / 100000);
        // Running scales the step length by 1.18, so the expected distance becomes 60·1.18/100000
        // = 0.000708.
        paso("km", true, 60f * 1.18f / 100000, 1.02784823 * 70 * 60 * 1.18 / 100000);
        paso("millas", false, 23.5f / 63360, 0.517 * 70 * 23.5 / 63360);
        paso("millas", true, 23.5f * 1.18f / 63360, 0.75031498 * 70 * 23.5 * 1.18 / 63360);
    }

    private void paso(String unidades, boolean correr, double km, double cal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so PodometroAjustes reads these values when it is built on
        // the next line.
        prefs.edit().putString("pref_unidades", unidades).putBoolean("esCorrer", correr).commit();
        PodometroAjustes ajustes = new PodometroAjustes(prefs);
        CalculoDistancia calculoDistancia = new CalculoDistancia(new CalculoDistancia.Listener() {
            @Override public void distanciaModificada(float valor) {
                distancia = valor;
            }

            @Override public void pasarValor() {
            }
        }, ajustes);
        CalculoCalorias calculoCalorias = new CalculoCalorias(new CalculoCalorias.Listener() {
            @Override public void caloriasModificada(float c) {
                calorias = c;
            }

            @Override public void pasarValor() {
            }
        }, ajustes);
        calculoDistancia.enCadaPaso();
        calculoCalorias.enCadaPaso();
        String caso = unidades + (correr ? " running" : " walking");
        // The tolerances are 1e-7 for distance and 1e-6 for calories, because the calculators
        // report floats.
        assertEquals(caso, km, distancia, 1e-7);
        assertEquals(caso, cal, calorias, 1e-6);
    }
}
