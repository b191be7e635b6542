package com.garmevo.pedometerplus.podometroClasses;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Clase para detectar un paso andado
 */
public class DetectorPaso implements SensorEventListener {

    /**
     * La tag para mostrar mensajes de registro
     */
    private static final String TAG = "DetectorPaso";
    /**
     * Objetos listener que seran notificados cada vez que ocurra un paso
     */
    private final ArrayList<PasoListener> mStepListeners = new ArrayList<>();
    /**
     * Diferencia mínima entre extremos para contar un paso (sensibilidad)
     */
    private float mLimit = 10;
    private float[] mLastValues = new float[6];
    private float[] mScale = new float[2];
    private float mYOffset;

    private float[] mLastDirections = new float[6];
    private float[][] mLastExtremes = {
            new float[6], new float[6]};
    private float[] mLastDiff = new float[6];
    private int mLastMatch = -1;

    /**
     * Inicializa el desplazamiento y la escala de los valores del sensor
     */
    public DetectorPaso() {

        // Tomamos la mitad de una altura fija de 480 para escalar la línea
        int h = 480;
        // Centre line at 240; readings are scaled around it.
        mYOffset = h * 0.5f;

        // Definimos la escala
        mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        // Accelerometer events use this entry, because j is 1 for them. With
        // MAGNETIC_FIELD_EARTH_MAX of 60 it is -240 / 60 = -4, so a rise of 1 m/s² lowers v by 4.
        mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));

    }

    /**
     * Añade otro objeto que escuche al evento de paso
     */
    public void addStepListener(PasoListener sl) {
        mStepListeners.add(sl);
    }

    /**
     * Método llamado cuando cambia la precisión de un sensor
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;

        // Step listeners run while the lock on this detector is held.
        synchronized (this) {
            if (sensor.getType() != Sensor.TYPE_ORIENTATION) {
                int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;

                if (j == 1) {
                    float vSum = 0;
                    for (int i = 0; i < 3; i++) {
                        // The three axes are averaged. At rest with 9.81 on one axis: (720 - 4 *
                        // 9.81) / 3 gives about 226.9.
                        final float v = mYOffset + event.values[i] * mScale[j];
                        vSum += v;
                    }
                    final int k = 0;
                    float v = vSum / 3;

                    float direction = (v > mLastValues[k] ? 1
                            : (v < mLastValues[k] ? -1 : 0));
                    // A turn is an exact sign flip from the last direction. Two flat samples in a
                    // row also pass, since 0 equals -0, and are recorded as a maximum.
                    if (direction == -mLastDirections[k]) {
                        // Cambio de dirección: registramos el extremo
                        int extType = (direction > 0 ? 0 : 1); // minimo o
                        // maximo?
                        mLastExtremes[extType][k] = mLastValues[k];
                        float diff = Math.abs(mLastExtremes[extType][k]
                                - mLastExtremes[1 - extType][k]);

                        // Peak-to-peak swing in scaled units. At the default 10 and a scale of -4,
                        // that is 2.5 m/s².
                        if (diff > mLimit) {

                            // The swing must exceed 2/3 of the previous swing, and the previous
                            // must exceed 1/3 of this one. With a previous swing of 30, this one
                            // must be between 20 and 90.
                            boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                            boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                            // After a counted step, the opposite extreme that follows cannot count
                            // again, so each max/min pair yields one step.
                            boolean isNotContra = (mLastMatch != 1 - extType);

                            if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough
                                    && isNotContra) {
                                Log.i(TAG, "Sensibilidad: " + mLimit);
                                Log.i(TAG, "¡Paso!");
                                for (PasoListener stepListener : mStepListeners) {
                                    stepListener.enCadaPaso();
                                }
                                mLastMatch = extType;
                            } else {
                                mLastMatch = -1;
                            }
                        }
                        // Stored even when the swing is under the limit, so small swings still
                        // move the comparison base.
                        mLastDiff[k] = diff;
                    }
                    mLastDirections[k] = direction;
                    mLastValues[k] = v;
                }
            }
        }
    }

    /**
     * Higher values require larger swings, so fewer steps are counted.
     */
    public void setSensitivity(int valor) {

        // Se aplica la sensibilidad
        mLimit = valor;
    }
}
