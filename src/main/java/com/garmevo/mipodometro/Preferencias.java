package com.garmevo.mipodometro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Display;

import com.garmevo.pedometerplus.R;
import com.garmevo.utiles.Utilidades;

import java.util.Locale;

public class Preferencias extends PreferenceActivity {

	String unidadesAlEntrar,unidadesAlSalir;
	PodometroAjustes pdmAjustes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	    
		//Obtenemos las preferencias del usuario
		SharedPreferences p= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		//Unidades al entrar en Preferencias
		unidadesAlEntrar=p.getString("pref_unidades", "km");
		
		//Se recupera la preferencia para poder quitarla
		PreferenceCategory otrosCategoria = (PreferenceCategory) findPreference("Otros");
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();

		String lenguajeTlfn= Locale.getDefault().getLanguage();
		
		//La categoria Otros solo se muestra en inglés, o en español con una altura de al menos 800
		if(height >=800 && lenguajeTlfn.equals("es") || lenguajeTlfn.equals("en")){
		}else{
			getPreferenceScreen().removePreference(otrosCategoria);
		}

		
	}
	
	/**
	 * If the units changed while this screen was open, stored weight, height and step length are
	 * converted once. Any value other than "km" is treated as imperial.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor ed= settings.edit();

		//Obtenemos la opcion en la que se deja la aplicacion (km o millas)
		unidadesAlSalir=settings.getString("pref_unidades", "km");
		
		//Valores por defecto de altura, peso y longitud del paso
		float alturaDefecto=(float) ((unidadesAlEntrar.equals("km"))?1.75:(5.74));//metros o pies(mt/3.28=pies)
		float pesoDefecto=(unidadesAlEntrar.equals("km"))?70:155;//kilogramos o libras
		//longPaso en centímetros o pulgadas (60cm/2.54=pulgadas)
		float longPasoDefecto=(float) ((unidadesAlEntrar.equals("km"))?60:(23.5));

		
		//Obtiene el peso y la altura de las preferencias o por defecto
		float peso=settings.getFloat("peso", pesoDefecto);
		float altura=settings.getFloat("altura", alturaDefecto);

		//Si las opciones en las que se entra y se sale son diferentes(km/millas)
		//cambiamos el peso, la altura y la longitud del paso a las nuevas unidades
		if(!unidadesAlEntrar.equals(unidadesAlSalir)){
			if(unidadesAlEntrar.equals("km")){
				ed.putFloat("peso", Utilidades.kilos2libras(peso));
				ed.putFloat("altura",Utilidades.metros2pies(altura));
				
				//Longitud del paso en centímetros y la voy a pasar a pulgadas
				float longPaso=settings.getFloat("longPaso", longPasoDefecto);
				// Centimetres are divided by 100 first, so 60 cm becomes 0.6 m before the
				// conversion to feet and then inches.
				float preferenciaLongPaso=Utilidades.pies2pulgadas(Utilidades.metros2pies(longPaso/100f));//centímetros->pulgadas
				ed.putFloat("longPaso", preferenciaLongPaso);
			}
			else{
				ed.putFloat("peso", Utilidades.libras2kilos(peso));
				ed.putFloat("altura",Utilidades.pies2metros(altura));
				
				//Longitud del paso en pulgadas y la voy a pasar a centímetros
				float longPaso=settings.getFloat("longPaso", longPasoDefecto);
				float preferenciaLongPaso=100f*Utilidades.pies2metros(Utilidades.pulgadas2pies(longPaso));//Pulgadas->centímetros
				ed.putFloat("longPaso", preferenciaLongPaso);
			}
			// Changes are committed only when the units differ.
			ed.commit();
		}
	}

}
