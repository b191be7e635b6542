package com.garmevo.mipodometro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Mostrar (o no) vista para ayudar a traducir la aplicación.
 * 
 */
public class AyudaTraducir {

	/**
	 * The wait is computed in int milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which is
	 * within int range. A value of 25 days or more would overflow before being added to the long
	 * date.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3; // Nº de días que tienen
													// que
													// pasar entre el primer
													// uso de la aplicación y
													// el
													// momento de preguntar si
													// se desea traducir.
	private final static int LAUNCHES_UNTIL_PROMPT = 8; // Nº de lanzamientos de
														// la aplicación que se
														// tienen que producir
														// antes del momento de
														// preguntar si se
														// desea traducir.

	public static boolean app_launched(Context mContext) {

		// Meant to run once per launch. It counts the launch and returns true on launches 8, 16,
		// 24 and so on, provided three days have passed since the first launch.
		boolean res = false;
		SharedPreferences prefs = mContext.getSharedPreferences("AyudaTraducir", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		// Incrementar el contador de lanzamientos
		long launch_count = prefs.getLong("cont_lanzamientos", 0) + 1;
		editor.putLong("cont_lanzamientos", launch_count);

		// Obtener la fecha de primer lanzamiento
		long date_firstLaunch = prefs.getLong("fecha_primer_lanzamiento", 0);

		// Si es el primer lanzamiento guardar en la fecha de primer
		// lanzamiento el momento actual.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("fecha_primer_lanzamiento", date_firstLaunch);
		}

		// Esperar al lanzamiento concreto.
		if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
			// Ver si suficiente tiempo ha pasado entre el primer lanzamiento y
			// ahora.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				res = true;
			}
		}

		editor.commit();
		return res;
	}

	public static boolean app_dona(Context mContext) {
		// Shares the preference file and keys with app_launched but does not count a launch. Once
		// 8 launches and three days are reached, it returns true on every call.
		boolean res = false;
		SharedPreferences prefs = mContext.getSharedPreferences("AyudaTraducir", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		// Obtener el contador de lanzamientos
		long launch_count = prefs.getLong("cont_lanzamientos", 0);

		// Obtener la fecha de primer lanzamiento
		long date_firstLaunch = prefs.getLong("fecha_primer_lanzamiento", 0);

		// Si es el primer lanzamiento guardar en la fecha de primer
		// lanzamiento el momento actual.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("fecha_primer_lanzamiento", date_firstLaunch);
		}

		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Ver si suficiente tiempo ha pasado entre el primer lanzamiento y
			// ahora.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				res = true;
			}
		}

		editor.commit();
		return res;
	}
}
