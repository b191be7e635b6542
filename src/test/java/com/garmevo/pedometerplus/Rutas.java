/*
 * A test helper that writes rows straight into the datos and coordenadas tables through a new
 * PodometroDBHelper. Each call opens its own writable database and closes it afterwards. The short
 * inserta derives distance and calories from the step count, the long form stores the values it is
 * given, and both fill the remaining columns with fixed walking values.
 */
package com.garmevo.pedometerplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garmevo.pedometerplus.data.PodometroDBHelper;

/**
 * Test data: saved routes written straight into the app's database, so that a route can carry any
 * date (PodometroDBAdapter.insertaDatos always stamps today).
 */
public final class Rutas {

    private Rutas() {
    }

    /** A walking route in km on the given yyyy-MM-dd date; returns its _id. */
    public static long inserta(Context context, String fecha, int pasos) {
        // For example, 10000 steps gives 7 km and 400 calories.
        return inserta(context, fecha, pasos, pasos * 0.0007f, pasos * 0.04f);
    }

    public static long inserta(Context context, String fecha, int pasos, float distancia, float calorias) {
        ContentValues valores = new ContentValues();
        // The name is set to the date text, so each test route is named by its date.
        valores.put("nombre", fecha);
        valores.put("tipoEjercicio", "1");
        valores.put("fecha", fecha);
        valores.put("pasos", pasos);
        valores.put("distancia", distancia);
        valores.put("unidadesDistancia", "km");
        valores.put("tiempo", "00:30:00");
        valores.put("calorias", calorias);
        valores.put("velocidadMedia", 4.5f);
        valores.put("unidadesVelocidad", "km/h");
        SQLiteDatabase db = new PodometroDBHelper(context).getWritableDatabase();
        try {
            // insertOrThrow throws SQLException on failure instead of returning -1; the row id it
            // returns is what insertaPunto takes as idRuta.
            return db.insertOrThrow("datos", null, valores);
        } finally {
            // The database is closed even when the insert throws.
            db.close();
        }
    }

    /** Stores a point of a route's path. */
    public static void insertaPunto(Context context, long idRuta, double latitud, double longitud) {
        ContentValues valores = new ContentValues();
        // This links the point to the _id that inserta returned for its route.
        valores.put("idruta", idRuta);
        valores.put("latitud", latitud);
        valores.put("longitud", longitud);
        SQLiteDatabase db = new PodometroDBHelper(context).getWritableDatabase();
        try {
            db.insertOrThrow("coordenadas", null, valores);
        } finally {
            db.close();
        }
    }
}
