/*
 * Builds log tags that share a fixed prefix and writes debug messages to the Android log.
 */
package com.garmevo.pedometerplus.util;

import android.util.Log;

/**
 * Etiquetas y mensajes de registro de la aplicación.
 */
public class LogUtil {

    private static final String LOG_PREFIX = "pdm_";
    // Log.isLoggable rejects tags longer than 23 characters.
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Etiqueta de registro para una clase: el prefijo y su nombre simple, cortado a 23 caracteres.
     */
    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // For example, the 4-character prefix plus a 20-character simple name makes 24 characters,
        // which are cut to the first 23.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void logD(String tag, String message) {
        // The message is always forwarded; no isLoggable check is made here.
        Log.d(tag, message);
    }
}
