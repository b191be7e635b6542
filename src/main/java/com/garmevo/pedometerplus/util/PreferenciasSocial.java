/*
 * Shows a settings screen whose one handled preference, "pref_opcion_compartir", picks one of
 * three share formats. The activity hosts the fragment MisPreferenciasSocial. The fragment loads
 * the preference_social XML, reads the stored option as a numeric string and sets the preference's
 * summary to a sample message built from string resources. A change listener rebuilds the summary
 * whenever the user picks another option, so the summary follows the chosen value.
 */
package com.garmevo.pedometerplus.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garmevo.pedometerplus.R;

import java.util.Locale;

public class PreferenciasSocial extends PreferenceActivity {
	
	public static class MisPreferenciasSocial extends PreferenceFragment {
		private Preference opcionCompartirPref;
		private int opcionCompartir;
		SharedPreferences preferences;
		
        /**
         * Builds a sample message with fixed figures (4583 steps, 35 minutes 30 seconds, 175
         * calories) and sets it as the summary. Option 1 adds the time, option 2 the time and
         * calories, and option 3 only the step count. Any other option leaves the summary as it
         * was.
         */
        private void setOpcionCompartirSummary(int opcion) {
			// Swedish uses its own string pieces and order, so the same option yields a
			// differently arranged sentence than in other languages.
			if (Locale.getDefault().getLanguage().equals("sv")){
				String ejemplo = getString(R.string.ejemplo) + " ";
				String tiempo = "35" + getString(R.string._minutos) + "" + "" + "30" + getString(R.string._segundos);
				switch (opcion){
					case 1:
						String resumen_opcion1 = ejemplo + getString(R.string.compartir_sueco_2) + "4583" + getString(R.string.compartir_sueco_3) + "" + getString(R.string.compartir_sueco_4) + tiempo;
						opcionCompartirPref.setSummary(resumen_opcion1);
						break;
					case 2:
						String resumen_opcion2 = ejemplo + getString(R.string.compartir_sueco_2) + "4583" + getString(R.string.compartir_sueco_3) + "175 " + getString(R.string.calorias) + "." + getString(R.string.compartir_sueco_4) + tiempo;
						opcionCompartirPref.setSummary(resumen_opcion2);
						break;	
					case 3:
						String resumen_opcion3 = ejemplo + getString(R.string.compartir_sueco_2) + "4583" + " " + getString(R.string.pasos);
						opcionCompartirPref.setSummary(resumen_opcion3);
						break;		
				}				
			}else{
				String ejemplo = getString(R.string.ejemplo) + " ";
				String tiempo = "35" + getString(R.string._minutos) + "" + "" + "30" + getString(R.string._segundos);
				switch (opcion){
					case 1:
						String resumen_opcion1 = ejemplo + getString(R.string.he_dado_) + "4583" + getString(R.string._pasos_en_) + tiempo + getString(R.string._recorriendo_una_distancia_de_) + "";
						opcionCompartirPref.setSummary(resumen_opcion1);
						break;
					case 2:
						String resumen_opcion2 = ejemplo + getString(R.string.he_dado_) + "4583" + getString(R.string._pasos_en_) + tiempo + getString(R.string._quemando) + "175 " + getString(R.string.calorias);
						opcionCompartirPref.setSummary(resumen_opcion2);
						break;	
					case 3:
						String resumen_opcion3 = ejemplo + getString(R.string.he_dado_) + "4583" + " "+ getString(R.string.pasos);
						opcionCompartirPref.setSummary(resumen_opcion3);
						break;		
				}
			}
		}
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_social);
            
            opcionCompartirPref = findPreference("pref_opcion_compartir");            
            // The listener parses the new value as an integer, so the option entries must be
            // numeric strings. Returning true lets the new value be stored.
            opcionCompartirPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            	public boolean onPreferenceChange(Preference preference, Object newValue) {
    				int nuevaOpcion = Integer.parseInt(newValue.toString());
    				setOpcionCompartirSummary(nuevaOpcion);
    				return true;
    			}
    		});
            
            preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());            
            // When nothing is stored yet, "1" is used, so the first summary shows option 1. The
            // listener only fires on changes, so this initial call is needed for the summary to
            // match the saved value on opening.
            opcionCompartir = Integer.parseInt(preferences.getString("pref_opcion_compartir", "1"));
     		setOpcionCompartirSummary(opcionCompartir);
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment the activity's whole content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MisPreferenciasSocial()).commit();                
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
