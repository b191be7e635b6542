/*
 * Decides when to show a follow-us prompt and a donation prompt from a launch count and the
 * first-launch time, both kept in a private preferences file. app_launched counts each call and
 * records the first launch. app_dona only reads the count, so it relies on app_launched having
 * been called.
 */
package com.garmevo.pedometerplus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DialogSiguenos {

    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_PROMPT = 8;

    public static boolean app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("DialogSiguenos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Incrementa el contador de lanzamientos
        long launch_count = prefs.getLong("cont_lanzamientos", 0) + 1;
        editor.putLong("cont_lanzamientos", launch_count);

        // Si fuera el primero lo registro como tal
        long date_firstLaunch = prefs.getLong("fecha_primer_lanzamiento", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("fecha_primer_lanzamiento", date_firstLaunch);
        }

        // ¿Se cumplen ambas condiciones?
        boolean show_dialog = false;
        // True on every eighth launch (8, 16, 24…) once two days have passed since the first
        // launch; 172,800,000 ms fits in an int.
        if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                show_dialog = true;
            }
        }
        // commit writes synchronously, so the new count is stored before the result is returned.
        editor.commit();
        return show_dialog;
    }

    public static boolean app_dona(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("DialogSiguenos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean dialog_dona = false;
        long launch_count = prefs.getLong("cont_lanzamientos", 0);
        long date_firstLaunch = prefs.getLong("fecha_primer_lanzamiento", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("fecha_primer_lanzamiento", date_firstLaunch);
        }
        // Unlike app_launched, this stays true on every call once eight launches and two days are
        // reached.
        if ((launch_count >= LAUNCHES_UNTIL_PROMPT) && (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))) {
            dialog_dona = true;
        }
        editor.commit();
        return dialog_dona;
    }
}
