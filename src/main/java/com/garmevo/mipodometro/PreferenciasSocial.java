/*
 * Runs a social-sharing settings screen with Twitter and Facebook login/logout entries and a
 * share-format choice whose summary shows a sample message. A click on a login entry either starts
 * authorization or logs out through the ApplicationController. onResume then rebuilds both
 * entries' titles and summaries from the current authorization state. Facebook auth and logout
 * results arrive through listeners registered in onCreate and removed in onDestroy. The Twitter
 * screen name is fetched on an AsyncTask, but twitterCheck waits for its result.
 */
package com.garmevo.mipodometro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garmevo.pedometerplus.R;
import com.garmevo.social.FacebookSessionEvents;
import com.garmevo.social.FacebookSessionStore;
import com.garmevo.social.TwitterAuthorizationActivity;

import java.util.Locale;

import twitter4j.Twitter;

public class PreferenciasSocial extends PreferenceActivity {
	
	private ApplicationController app;
    private FacebookSessionEvents.AuthListener authListener;
    private FacebookSessionEvents.LogoutListener logoutListener;
	
	/**
	 * Created in onCreate on the activity's thread and handed to logoutFacebook.
	 */
	private Handler mHandler;
	
	SharedPreferences settings;
	
	private Preference fbLogin, twLogin, opcionCompartirPref;
	
	/**
	 * Parsed from the string preference "pref_opcion_compartir", which defaults to "1"; only 1, 2
	 * and 3 have sample summaries.
	 */
	private int opcionCompartir;
	/**
	 * Set by twitterCheck just before GetTwitterName runs, because the background task reads it.
	 */
	Twitter tw;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences_social);
	    

	    authListener = new OpcionesAuthListener();
        logoutListener = new OpcionesLogoutListener();
        // The same listener instances must be passed to the remove calls in onDestroy, so they are
        // kept in fields rather than created inline.
        FacebookSessionEvents.addAuthListener(authListener);
        FacebookSessionEvents.addLogoutListener(logoutListener);
        mHandler = new Handler();
        
        app = (ApplicationController) getApplication();
        
        twLogin = findPreference("twLogin");
        twLogin.setWidgetLayoutResource(R.layout.twitter_login_pref);
        twLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// After the authorization activity closes, onResume runs twitterCheck. The logout
				// branch has no activity change, so it refreshes the entry itself.
				if (!app.isTwitterAuthorized()) {
					
					startActivity(new Intent(getApplicationContext(), TwitterAuthorizationActivity.class));
				
				} else { //Logout
					
					app.logoutTwitter();
					
					twitterCheck();
				}
				return true;
			}
		});
        
        fbLogin = findPreference("fbLogin");
        fbLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!app.isFacebookAuthorized()) {
					Log.d("MiPodometro-PrefSocial", "Login facebook");
					// The login result returns through onActivityResult, which passes it to
					// authorizeFacebookCallback; on success OpcionesAuthListener refreshes the
					// entry.
					app.beginFacebookAuthorization(PreferenciasSocial.this, new FacebookSessionEvents.LoginDialogListener());

				} else {
					Log.d("MiPodometro-PrefSocial", "Logout facebook");
					// The entry is not updated here; OpcionesLogoutListener disables it and later
					// restores it.
					app.logoutFacebook(mHandler);

				}
				return true;
			}
		});
        
        opcionCompartirPref=findPreference("pref_opcion_compartir");
        
        opcionCompartirPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// newValue is the chosen entry value as a string. For example, "2" becomes 2 and
				// shows the calories sample; returning true lets the preference save it.
				int nuevaOpcion = Integer.parseInt(newValue.toString());
				setOpcionCompartirSummary(nuevaOpcion);
				return true;
			}
		});

	    settings = PreferenceManager.getDefaultSharedPreferences(this);

		opcionCompartir = Integer.parseInt(settings.getString("pref_opcion_compartir", "1"));  
		setOpcionCompartirSummary(opcionCompartir);
	}
	
	
	
	/**
	 * Builds the sample with fixed figures: 4583 steps, 35 minutes 30 seconds, 3,81 km and 175
	 * calories. Swedish uses its own phrases with the time last, and every other language uses the
	 * same shared strings. An op outside 1 to 3 leaves the previous summary in place.
	 */
	private void setOpcionCompartirSummary(int op){
		
		//Obtenemos el lenguaje del telefono
		String lenguajeTlfn= Locale.getDefault().getLanguage();

		String summary;
		String minutos= "35"+ getString(R.string._minutos) ; 
		String segundos= "30"+getString(R.string._segundos);
		
		String tiempoRecorrido= minutos +segundos;
		
		if(lenguajeTlfn.equals("sv")){
		
			summary=getString(R.string.ejemplo)+ " ";
			switch(op){
				case 1:
					summary +=getString(R.string.compartir_sueco_2) + "4583" + getString(R.string.compartir_sueco_3) +"3,81 km." +getString(R.string.compartir_sueco_4) +tiempoRecorrido;
					opcionCompartirPref.setSummary(summary);
					break;
				case 2:
					summary +=getString(R.string.compartir_sueco_2) + "4583" + getString(R.string.compartir_sueco_3) +"175"+" "+getString(R.string.calorias)+"."+getString(R.string.compartir_sueco_4) +tiempoRecorrido;
					opcionCompartirPref.setSummary(summary);
					break;
				case 3:
					summary +=getString(R.string.compartir_sueco_2) + "4583" +" "+ getString(R.string.pasos);
					opcionCompartirPref.setSummary(summary);
					break;		
			}
			
			
			
		}else{
		
			summary=getString(R.string.ejemplo)+ " ";
			
			switch(op){
				case 1:
					summary +=getString(R.string.he_dado_) + "4583" + getString(R.string._pasos_en_) +tiempoRecorrido+ getString(R.string._recorriendo_una_distancia_de_)+ "3,81 km";
					opcionCompartirPref.setSummary(summary);
					break;
				case 2:
					summary +=getString(R.string.he_dado_) + "4583" + getString(R.string._pasos_en_) +tiempoRecorrido + getString(R.string._quemando)+"175"+" "+getString(R.string.calorias);
					opcionCompartirPref.setSummary(summary);
					break;
				case 3:
					summary +=getString(R.string.he_dado_) + "4583" +" "+ getString(R.string.pasos);
					opcionCompartirPref.setSummary(summary);
					break;		
			}
		}
	}
	

	@Override
    protected void onResume() {
        super.onResume();
       
		this.twitterCheck();
		this.facebookCheck();
        
    }
	
	@Override
    protected void onDestroy() {
    	
        FacebookSessionEvents.removeAuthListener(authListener);
        FacebookSessionEvents.removeLogoutListener(logoutListener);
        super.onDestroy();
    }
	
	private void twitterCheck() {
		
		String title = getString(R.string.tw_login_title);
		String summary = getString(R.string.tw_login_summary);
		
		if(app.isTwitterAuthorized()) {
			// Intentar obtener usuario de Twitter (verificar credenciales)
			
			try
			{
				this.tw=app.getTwitter();
				
				title = getString(R.string.tw_logout_title);
				// get() blocks until the task returns. If getScreenName throws, the task returns
				// null and that is formatted into the summary. Any exception caught below keeps
				// the login title and summary.
				summary = String.format(getString(R.string.tw_logout_summary), new GetTwitterName().execute().get());
			}
			
			catch (Exception e)
	        {
				Log.e("MiPodometro",e.getMessage());
	        }
		} 
        
        twLogin.setTitle(title);
        twLogin.setSummary(summary);
    }
	
	private void facebookCheck() {
		
		String title = getString(R.string.fb_login_title);
		String summary = getString(R.string.fb_login_summary);
		
		if(app.isFacebookAuthorized()) {
			title = getString(R.string.fb_logout_title);
			summary = getString(R.string.fb_logout_summary);
		}
		
        fbLogin.setTitle(title);
        fbLogin.setSummary(summary);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
	   
		// Forwards every result so a Facebook login started from fbLogin can finish.
		app.authorizeFacebookCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Runs getScreenName off the calling thread and catches its errors, so callers get null
	 * instead of an exception.
	 */
	private class GetTwitterName extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params) 
        {
        	String screenname = null;
        	
        	try
            {
               screenname = tw.getScreenName(); 
            }
            
            catch (Exception e)
            {
            	e.printStackTrace();           
            }
        	
        	return screenname;
        }
    }
	
	public class OpcionesAuthListener implements FacebookSessionEvents.AuthListener {

        public void onAuthSucceed() {
            facebookCheck();
        }

        public void onAuthFail(String error) {
        	Log.e("MiPodometro - PrefSocial", "onAuthFail: "+error);
        }
    }
	
	public class OpcionesLogoutListener implements FacebookSessionEvents.LogoutListener {
        public void onLogoutBegin() {
        	Log.d("MiPodometro - PrefSocial", "FB: Logging out...");
        	// Kept disabled until onLogoutFinish, so the entry cannot be clicked again while
        	// logout is running.
        	fbLogin.setEnabled(false);
        }

        public void onLogoutFinish() {
            // Clears the stored session before resetting the entry to its login text and enabling
            // it again.
            FacebookSessionStore.clear(getApplicationContext());
            facebookCheck();
            fbLogin.setEnabled(true);
        }
    }
	
	
}
