package com.garmevo.pedometerplus.util;

import android.content.SharedPreferences;

/** 
 * Ajustes en las preferencias de la aplicación
 * 
 */

public class PodometroAjustes
{
  /**
   * Static, so the timer value is shared by every instance and is never saved to preferences.
   */
  public static int temporizador=0;
  SharedPreferences preferences;
  
  /**
   * This is a static default that getLongPaso overwrites on every call.
   */
  static public float longPaso=60f;
  
  public PodometroAjustes(SharedPreferences settings)
  {
    this.preferences=settings;
  }
 
   /**
    * Establecemos el valor del temporizador
    */
   public void setTemporizador(int lTiempo) {
     temporizador=lTiempo;
  }
  
  /**
   * Obtenemos el valor del temporizador
   */
  public int getTemporizador() {
    return temporizador;
 }
  
  /**
   * Recuperar si la actividad indicada es una Carrera
   */
  public boolean esCorrer() {
    return preferences.getBoolean("esCorrer", false);
  }
  
  /**
   * Recuperar el peso del usuario
   */
  public float getPeso() {
    float lPeso=0;
    try {
      // Returns 70 when no weight has been saved.
      lPeso=preferences.getFloat("peso", 70f);
    } catch (NumberFormatException nfe) {}
    return lPeso;
  }
  
  /**
   * Recuperar de los preferences la longitud media por paso del usuario,
   * con un valor por defecto en función de las unidades usadas
   */
  public float getLongPaso() {
    float lLongitud=0;
    try {
      // The default depends on the units: 60 for km, 23.5 otherwise. A saved longPaso value always
      // takes precedence.
      longPaso=esUnidadesMetros() ? 60 : 23.5f;
      lLongitud=preferences.getFloat("longPaso", longPaso);
    } catch (NumberFormatException nfe) {}
    return lLongitud;
  }
  
  /**
   * Recuperar el sexo que ha indicado el usuario por defecto
   */
  public boolean esSexoHombre() {
    return preferences.getBoolean("sexoHombre", true);
  }
  
 /**
   * Saber si las unidades de longitud usadas se ha indicado en metros
   */
  public boolean esUnidadesMetros() {
    // A missing preference counts as km; any other stored value means not metres.
    return preferences.getString("pref_unidades", "km").equals("km") ? true : false;
  }
    
  /**
   * Comprobar si el servicio en segundo plano está corriendo
   * @return boolean servicio corriendo: true/false
   */
  public boolean isServiceRunning()
  {
    return preferences.getBoolean("service_running",false);
  }
  
  /**
   * Poner la marca que indica que el servicio NO está arrancado
   */
  public void clearServiceRunning()
  {
    // Resetting last_seen to 0 makes the next isNewStart return true. commit writes synchronously.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("service_running", false);
    editor.putLong("last_seen", 0l);
    editor.commit();
  }
  
  /**
   * Poner la marca e indicar si el servicio en 2º plano está arrancado
   */
  public void saveServiceRunningWithTimestamp(boolean isRunning)
  {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("service_running", isRunning);
    // isNewStart compares against this timestamp.
    editor.putLong("last_seen", Utilidades.currentTimeInMillis());
    editor.commit();
  }
  
  /**
   * Comprueba comprobar si el servicio en 2º plano es un arranque nuevo o intermedio
   * @return boolean
   */
  public boolean isNewStart()
  {
    long last_seen = preferences.getLong("last_seen", 0);
    //Comprobamos si han pasado más de 10 minutos desde la última vez que vimos el servicio en marcha
    long tenMinutes = 10*60*1000;
    // 10*60*1000 = 600000 ms. With now at 1,000,000 ms the cutoff is 400,000, and a last_seen of
    // exactly 400,000 is not a new start because the test is strict.
    long now_minus_10 = Utilidades.currentTimeInMillis() - tenMinutes;
    return last_seen < now_minus_10;
  }

}
