/*
 * Adds one stride per step to a running distance in kilometres or miles, and reports each new
 * total to a listener.
 */
package com.garmevo.mipodometro;

public class CalculoDistancia implements PasoListener {
	/**
	 * Distancia recorrida.
	 */
	float distancia = 0;
	private Listener listener;
	private boolean unidadesMetros;
	private boolean esCorrer;
	float longPaso;

	PodometroAjustes pdmAjustes;

	public CalculoDistancia(Listener listener, PodometroAjustes pdmAjustes) {
		this.listener = listener;
		this.pdmAjustes = pdmAjustes;
		reloadSettings();
	}

	/**
	 * Stride and running mode are read again on every step. Running lengthens the stride by 18%,
	 * so 70 becomes 70 + 0.7 × 18 = 82.6.
	 */
	public void enCadaPaso() {

		esCorrer = pdmAjustes.esCorrer();
		longPaso = pdmAjustes.getLongPaso();
		// Al correr la zancada es un 18% más larga
		longPaso = esCorrer ? longPaso + (longPaso / 100) * 18f : longPaso;

		// The unit flag is refreshed only by reloadSettings. With metric units a stride of 82.6
		// adds 82.6 / 100000 = 0.000826; otherwise it is divided by 63360.
		if (unidadesMetros) {
			distancia += (float) (longPaso / 100000.0);
		} else {
			distancia += (float) (longPaso / 63360.0);
		}
		notifyListener();
	}

	public void pasarValor() {

	}

	public void setDistancia(float d) {
		this.distancia = d;
		notifyListener();
	}

	public void reloadSettings() {
		longPaso = pdmAjustes.getLongPaso();
		unidadesMetros = pdmAjustes.esUnidadesMetros();
		esCorrer = pdmAjustes.esCorrer();
		notifyListener();
	}

	private void notifyListener() {
		listener.distanciaModificada(distancia);
	}

	public interface Listener {
		public void distanciaModificada(float d);

		public void pasarValor();
	}

}
