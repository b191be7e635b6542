package com.garmevo.pedometerplus.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.maps.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Utilidades {

	public static final String MERCHANT_ID = stringTrans("", 0x05);
	public static final String LICENSE_KEY = stringTrans("", 0x08) + stringTrans("", 0x12);
	public static final String PRODUCT_ID = stringTrans("", 0x19);
	public static final String FB_APP_ID = "";
	public static final String FLURRY_KEY = "";
	
    /**
     * Convierte una cadena aplicando XOR con la clave a cada caracter
     * @param texto Cadena de texto a convertir
     */
    public static String stringTrans(String texto, int key) {
        char[] resultado = texto.toCharArray();
        for (int i = 0; i < resultado.length; i++)
            resultado[i] ^= key;
        return String.valueOf(resultado);
    }
    
	/** convierte Location a Geopoint 
	@param loc La localizacion a convertir.**/
	public static GeoPoint Location2Geopoint(Location loc) {
		return new GeoPoint((int) (loc.getLatitude()*1E6),(int)(loc.getLongitude()*1E6));  
	}

	/** calcula año-mes-dia segun el numero de dias a sumar o restar a la fecha actual para obtener un string **/
	public static String calculaFecha(int dias) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//formateador
		Date hoy = new Date();	
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(hoy.getTime());
		cal.add(Calendar.DAY_OF_MONTH, dias);	
		hoy = new Date(cal.getTimeInMillis());	
		return df.format(hoy);		
	}

	/** obtengo el tiempo en milisegundos. **/
	public static long currentTimeInMillis() {
		return (System.currentTimeMillis());
	}	
	
	/** ver si el recepetor del GPS esta activado. **/
	public static boolean getGPSStatus(Activity actividad){		
		LocationManager locManager = (LocationManager) actividad.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);		
	}

	/** ver si hay una red activa. **/
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connManager.getActiveNetworkInfo() != null;
	}
	    
	/** convierte de kilogramos a libras.
	 * @param kilos El peso a convertir.**/
	public static float kilos2libras(float kilos) {
		final double LIBRAS = 2.20462262;				//1 kg son 2.20462262 libras
		return  (float) (kilos * LIBRAS);
	}    
	
	/** convierte de libras a kilogramos.
	 * @param libras El peso a convertir.**/
	public static float libras2kilos(float libras) {
		final double KILOS = 0.45359237;				//1 libra son 0.45359237 kg
		return (float) (libras * KILOS);
	}	
	
	/** convierte de metros a pies.
	 * @param metros La distancia a convertir.**/
	public static float metros2pies(float metros) {
		final double PIES = 3.2808399;					//1 metro son 3.2808399 pies
		return (float) (metros * PIES);
	}
	
	/** obtener distancia en metros entre 2 puntos **/
	public static float obtieneDistancia(GeoPoint point1, GeoPoint point2) {
		double latitude1 = point1.getLatitudeE6() / 1E6;
		double longitude1 = point1.getLongitudeE6() / 1E6;
		double latitude2 = point2.getLatitudeE6() / 1E6;
		double longitude2 = point2.getLongitudeE6() / 1E6;
		float[] resultado = new float[1];

		Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, resultado);
		return resultado[0];
	}
	
	/** obtengo un objeto de tipo Date con la Fecha contenida en el string. **/
	public static Date obtieneTiempoFecha(String tiempo) {
		Calendar calendario = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date fecha = null;
		try {
			fecha = df.parse(tiempo);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		calendario.setTime(fecha);
		calendario.set(Calendar.HOUR_OF_DAY, 0);//pongo a 0 uno a uno cada uno de los elementos de la hora.
		calendario.set(Calendar.MINUTE, 0);
		calendario.set(Calendar.SECOND, 0);
		calendario.set(Calendar.MILLISECOND, 0);
		return calendario.getTime();
	}   
	
	/** convierte de pies a metros.
	 * @param pies Los pies a convertir.**/
	public static float pies2metros(float pies) {
		final double METROS = 0.3048;				//1 pie son 0.3048 metros
		return (float) (pies * METROS);
	}  
	
	/** convierte de pies a pulgadas.
	 * @param pies Los pies a convertir.**/
	public static float pies2pulgadas(float pies) {
		return pies * 12;				//1 pie son 12 pulgadas
	}
	
	/** convierte de pulgadas a pies.
	 * @param pulgadas Las pulgadas a convertir.**/
	public static float pulgadas2pies(float pulgadas) {
		final double PIES = 0.083;					//1 pulgada son 0,083 pies
		return (float) (pulgadas * PIES);
	}
}
