package com.garmevo.pedometerplus.podometroClasses;

import com.garmevo.pedometerplus.util.PodometroAjustes;

/**
 * Para las unidades métricas, (pasos por minuto * longitud paso) / 100000 * 60; sale la velocidad en Km/h
 * Para las unidades anglosajonas, (pasos por minuto * longitud paso) / 63360 * 60; sale la velocidad en Millas/h
 */
public class CalculoVelocidad implements PasoListener {
    /**
     * Interfaz para comunicar un cambio en la velocidad, desconocida en tiempo de compilación
     */
    public interface Listener {
        void velocidadModificada(float valor);

        void pasarValor();
    }

    // número de pasos contados
    int stepCount = 0;
    // Velocidad
    private float vel = 0;
    // objeto para guardar los ajustes
    PodometroAjustes settings;
    private Listener mListener;
    // Longitud del paso en cm
    private float longPaso;
    // booleano que si es true, la dist. se pasa a metros y kilomteros
    // en cambio, si es false se pasa a millas
    private boolean unidadesMetros;
    // Si la variable toma valor "correr" se cambia el valor del andar
    private boolean esCorrer;
    // Time, in milliseconds, of the most recent step.
    private long mLastStepTime = 0;
    // previously measured time between steps.
    private long[] mLastStepDeltas = {-1, -1, -1, -1};
    private int mLastStepDeltasIndex = 0;
    // pasos por minuto calculados a partir de los últimos intervalos
    private long mPace = 0;


    public CalculoVelocidad(Listener listener, PodometroAjustes settings) {
        mListener = listener;
        this.settings = settings;
        reloadSettings();
    }

    private void notifyListener() {
        mListener.velocidadModificada(vel);
    }

    @Override
    public void enCadaPaso() {

        // As in CalculoDistancia, running mode and stride are reread per step, while units change
        // only through reloadSettings.
        esCorrer = settings.esCorrer();
        longPaso = settings.getLongPaso();

        // Si el usuario especifica que corre, la longitud de paso aumenta un 18%
        if (esCorrer) longPaso += (longPaso / 100) * 18;

        long now = System.currentTimeMillis();

        stepCount++;

        // The first step only records its time. The pace keeps its previous value, which is 0 at
        // start, so the speed stays 0.
        if (mLastStepTime > 0) {

            long delta = now - mLastStepTime;
            // Ring buffer of the last four intervals; the index cycles 0, 1, 2, 3, 0.
            mLastStepDeltas[mLastStepDeltasIndex] = delta;
            mLastStepDeltasIndex = (mLastStepDeltasIndex + 1) % mLastStepDeltas.length;

            long sum = 0;
            int i = 0;
            // Entries stay -1 until written, so the sum stops at the first unfilled slot and i is
            // below 4 until four intervals exist.
            while (i < mLastStepDeltas.length && mLastStepDeltas[i] >= 0) {
                sum += mLastStepDeltas[i];
                i++;
            }

            // Solo se calcula el ritmo cuando todos los intervalos tienen valor
            boolean isMeaningful = i == mLastStepDeltas.length;
            if (isMeaningful && sum > 0) {
                long average = sum / mLastStepDeltas.length;
                // Four 500 ms intervals average 500, giving 60000 / 500 = 120 steps per minute. A
                // positive sum under 4 averages to 0, and the -60000 divisor then gives a pace of
                // -1.
                mPace = 60000 / (average == 0 ? -60000 : average);
            } else {
                // -1 marks the pace as unknown until four intervals have been recorded.
                mPace = -1;
            }
        }
        mLastStepTime = now;

        // POR CADA PASO, UN CÁLCULO DE LA VELOCIDAD.
        // velocidad = (velocidad (en L/Tiempo)* Longitud del paso(en L))
        // Comprobamos las unidades en la que se muestra la distancia y hacemos los cálculos en línea
        // An unknown pace (-1) counts as 0, so the speed is 0 until four intervals exist.
        if (unidadesMetros) {
            // Pace 120 and a 75 cm stride give 9000 cm per minute, then 0.09 per minute, and 5.4
            // per hour.
            float velProvisional = Math.max(mPace, 0) * longPaso;
            velProvisional /= 100000;
            vel = velProvisional * 60;
        } else {
            // Same inputs in the other unit: 9000 / 63360 * 60 is about 8.52.
            float velProvisional = Math.max(mPace, 0) * longPaso;
            velProvisional /= 63360;
            velProvisional *= 60;
            vel = velProvisional;
        }

        notifyListener();
    }

    /**
     * Recargamos la velocidad en tiempo de ejecución.
     *
     * @param velocidad Valor a establecer en la velocidad
     */
    public void setVelocidad(float velocidad) {
        // The value stands only until the next step recomputes the speed from the pace.
        vel = velocidad;
        notifyListener();
    }

    public void reloadSettings() {
        longPaso = settings.getLongPaso();
        unidadesMetros = settings.esUnidadesMetros();
        esCorrer = settings.esCorrer();

        notifyListener();
    }

    public void pasarValor() {

    }
}
