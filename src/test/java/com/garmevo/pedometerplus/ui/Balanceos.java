/*
 * Feeds accelerometer readings to a PodometroServicio in Robolectric tests, and makes that service
 * the one bound by screens that call bindService. Call instala first, so that getDefaultSensor
 * finds the accelerometer. Then call creaServicio, so the service and the screens share one
 * instance. Then call balancea as often as needed. Every reading goes synchronously to the
 * listeners registered on the shadow SensorManager.
 */
package com.garmevo.pedometerplus.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.garmevo.pedometerplus.podometroClasses.PodometroServicio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Accelerometer input for a PodometroServicio: {@link #instala()} before the service is created,
 * then {@link #balancea(int)} swings of 7 to 13 m/s² on each axis (a peak-to-peak of 24 in
 * DetectorPaso's scaled units, so each swing is a step at the default sensitivity of 10 but not
 * above 24). A fresh detector counts the first swing as no step.
 */
final class Balanceos {

    private Balanceos() {
    }

    /**
     * Looked up fresh on each call from the Robolectric application, so every helper works on the
     * same shadowed manager.
     */
    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static void instala() {
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Creates a PodometroServicio and hands its binder to whoever binds to it. */
    static ServiceController<PodometroServicio> creaServicio() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs only onCreate, so the service is not started here. The test owns the
        // controller and must destroy it.
        ServiceController<PodometroServicio> servicio = Robolectric.buildService(PodometroServicio.class).create();
        // Makes bindService for this component return this service's binder, so activities bind to
        // the same instance the swings reach.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PodometroServicio.class), servicio.get().onBind(null));
        return servicio;
    }

    static void balancea(int veces) {
        SensorManager sm = sensorManager();
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < veces; i++) {
            // One swing is a reading of 7 and then a reading of 13 on all three axes. Ten swings
            // therefore send twenty events.
            for (float a : new float[] {7f, 13f}) {
                // Every event has timestamp 0, and the sensor is the one registered by instala.
                shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(new float[] {a, a, a}).setTimestamp(0).build());
            }
        }
    }
}
