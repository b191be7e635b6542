/*
 * Feeds DetectorPaso synthetic accelerometer samples, with the same value on all three axes, and
 * counts the steps it reports through a listener. This checks that swings under the default
 * sensitivity count nothing while larger ones do.
 */
package com.garmevo.pedometerplus.podometroClasses;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DetectorPasoTest {

    /**
     * A Robolectric shadow sensor, used only to tag the built events as accelerometer events.
     */
    private final Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private int pasos = 0;

    @Test
    public void aSwingUnderTheSensitivityLimitCountsNoStep() {
        DetectorPaso detector = new DetectorPaso();
        detector.addStepListener(new PasoListener() {
            @Override public void enCadaPaso() {
                pasos++;
            }

            @Override public void pasarValor() {
            }
        });

        // 2 m/s² on each axis is a swing of 8 units, under the default limit of 10.
        muestras(detector, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2);
        assertEquals(0, pasos);

        // The same rhythm at 3 m/s² (12 units) counts a step every second sample.
        muestras(detector, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3);
        // The same detector instance is reused, so this second batch starts from the state the
        // first batch left behind.
        assertEquals(5, pasos);
    }

    private void muestras(DetectorPaso detector, float... valores) {
        for (float v : valores) {
            // Every sample carries timestamp 0 and identical values on x, y and z.
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(acelerometro)
                    .setTimestamp(0).setValues(new float[]{v, v, v}).build());
        }
    }
}
