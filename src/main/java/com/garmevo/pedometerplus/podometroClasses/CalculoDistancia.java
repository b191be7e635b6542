package com.garmevo.pedometerplus.podometroClasses;

import com.garmevo.pedometerplus.util.PodometroAjustes;

/**
 * Para las unidades métricas, (Nº de pasos * long paso) / 100000; sale la distancia en Km
 * Para las unidades anglosajonas, (Nº de pasos * long paso) / 63360; sale la distancia en Millas
 */
public class CalculoDistancia implements PasoListener {
    /**
     * Interfaz para comunicar un cambio en la distancia, desconocida en tiempo de compilación
     */
    public interface Listener {
        void distanciaModificada(float valor);

        void pasarValor();
    }

    // distancia recorrida
    float distance = 0;
    // stride length in cm
    float stepLength;
    // objeto para guardar los ajustes
    PodometroAjustes settings;
    private Listener mListener;
    // booleano que si es true, la dist. se pasa a metros y kilomteros
    // en cambio, si es false se pasa a millas
    private boolean unidadesMetros;
    // Si la variable toma valor "correr" se cambia el valor del andar
    private boolean esCorrer;

    public CalculoDistancia(Listener listener, PodometroAjustes settings) {
        mListener = listener;
        this.settings = settings;
        // reloadSettings notifies the listener, so the listener must be non-null here and receives
        // the starting distance of 0.
        reloadSettings();
    }

    private void notifyListener() {
        mListener.distanciaModificada(distance);
    }

    @Override
    public void enCadaPaso() {

        // Running mode and stride are reread from the settings on every step. The unit choice is
        // only read in reloadSettings.
        esCorrer = settings.esCorrer();
        stepLength = settings.getLongPaso();

        // Si el usuario especifica que corre, la longitud de paso aumenta un 18%
        if (esCorrer) stepLength += (stepLength / 100) * 18;

        // Comprobamos las unidades en la que se muestra la distancia y hacemos los cálculos en línea
        if (unidadesMetros) {
            // With the stride in cm and 100000 cm per km, a 75 cm stride adds 0.00075 km per step,
            // and 88.5 cm (0.000885 km) when running.
            distance += (float) (stepLength / 100000.0);
        } else {
            // Same step in the other unit: 75 / 63360 adds about 0.00118 per step.
            distance += (float) (stepLength / 63360.0);
        }

        notifyListener();
    }

    /**
     * Recargamos la distancia en tiempo de ejecución. Algo así como:
     * distancia = 18 km;
     *
     * @param dist Valor a establecer en la distancia
     */
    public void setDistancia(float dist) {
        // Replaces the running total. Later steps keep adding to this value.
        distance = dist;
        notifyListener();
    }

    public void reloadSettings() {
        stepLength = settings.getLongPaso();
        unidadesMetros = settings.esUnidadesMetros();
        esCorrer = settings.esCorrer();

        notifyListener();
    }

    public void pasarValor() {

    }
}
