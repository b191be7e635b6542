/*
 * Adds the calories burned on each step to a running total and reports it as a float to a
 * listener. Stride and running mode are read from settings on every step, while weight and units
 * are refreshed only by reloadSettings.
 */
package com.garmevo.pedometerplus.podometroClasses;

import android.util.Log;

import com.garmevo.pedometerplus.util.PodometroAjustes;

/**
 * Cálculo de calorías quemadas en cada paso.
 * 
 */
public class CalculoCalorias implements PasoListener {
	private static double METRIC_RUNNING_FACTOR = 1.02784823;
	private static double IMPERIAL_RUNNING_FACTOR = 0.75031498;
	private static double METRIC_WALKING_FACTOR = 0.708;
	private static double IMPERIAL_WALKING_FACTOR = 0.517;
	/**
	 * Calorías quemadas.
	 */
	private double calorias = 0f;
	private Listener listener;

	float longPaso;
	boolean unidadesMetros;
	boolean esCorrer;
	float peso;

	PodometroAjustes pdmAjustes;

	public CalculoCalorias(Listener listener, PodometroAjustes pdmAjustes) {
		this.listener = listener;
		this.pdmAjustes = pdmAjustes;
		reloadSettings();
	}

	public void setCalorias(float c) {
		this.calorias = c;
		notifyListener();
	}

	public void pasarValor() {

	}

	/**
	 * Running lengthens the stride by 18% and also switches to the larger factor, so a running
	 * step costs more for both reasons.
	 */
	public void enCadaPaso() {

		esCorrer = pdmAjustes.esCorrer();
		longPaso = pdmAjustes.getLongPaso();
		// Al correr la zancada es un 18% más larga
		longPaso = esCorrer ? longPaso + (longPaso / 100) * 18f : longPaso;

		// The result is factor × weight × stride / 100000. Walking in metric with weight 70 and
		// stride 70 gives 0.708 × 70 × 70 / 100000 = 0.034692 per step.
		if (unidadesMetros) {
			this.calorias += (esCorrer ? METRIC_RUNNING_FACTOR : METRIC_WALKING_FACTOR) * peso
					* longPaso / 100000.0;

		} else {
			this.calorias += (esCorrer ? IMPERIAL_RUNNING_FACTOR : IMPERIAL_WALKING_FACTOR) * peso
					* longPaso / 63360.0;

		}
		notifyListener();
		Log.i("LONG_PASO", "LONG_PASO: " + longPaso);
		Log.i("UNIDADES_METROS", "UNIDADES_METROS: " + unidadesMetros);
		Log.i("ES-CORRER", "ES-CORRER: " + esCorrer);
		Log.i("PESO", "PESO: " + peso);
	}

	/**
	 * This is the only place weight and units are read, so a change to either has no effect on the
	 * count until this method runs.
	 */
	public void reloadSettings() {
		longPaso = pdmAjustes.getLongPaso();
		peso = pdmAjustes.getPeso();
		unidadesMetros = pdmAjustes.esUnidadesMetros();
		esCorrer = pdmAjustes.esCorrer();
		notifyListener();
	}

	private void notifyListener() {
		listener.caloriasModificada((float) calorias);
	}

	public interface Listener {
		public void caloriasModificada(float c);

		public void pasarValor();
	}
}
