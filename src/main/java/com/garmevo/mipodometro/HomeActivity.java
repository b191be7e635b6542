/*
 * Runs the pedometer's home dashboard: it shows a one-time welcome dialog, routes the dashboard
 * buttons to the other screens and starts an update check. It keeps an analytics session open
 * while visible, ending it in onStop and starting it again in onRestart. On each resume it reloads
 * the preferences and asks AyudaTraducir whether to show a banner. The banner's picture and the
 * page it opens both depend on the device locale string.
 */
package com.garmevo.mipodometro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.utiles.CheckVersion;

public class HomeActivity extends Activity {
	
	/**
	 * Reassigned in onCreate and again in every onResume, so it always holds the default shared
	 * preferences of the application context.
	 */
	public SharedPreferences settings;
	/**
	 * Built anew from the current preferences on each onResume rather than once in onCreate.
	 */
	public PodometroAjustes pdmAjustes;
	
	// URL para comprobar si hay una nueva versión
	private String urlCheckNewVersion = "http://updates.example/version";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        
        // Called directly so the 32-bit window format is set right after the layout is inflated;
        // the framework may call it again when the window attaches, which only sets the same
        // format again.
        onAttachedToWindow();
        
		// Paired with onEndSession in onStop and restarted in onRestart, so one analytics session
		// spans each visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
        // Accedemos a los ajustes almacenados en el teléfono
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        /* Se muestra el mensaje de bienvenida si es la primera vez que se abre la aplicación */
        if(settings.getBoolean("primeraVez", true))
        {
			// The builder's buttons only close the dialog, apart from the negative one, which also
			// opens InformacionApp first.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.alerta_primera_vez)
			       .setCancelable(false)
			       .setNegativeButton(R.string.consejos_uso, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(getApplicationContext(), InformacionApp.class);
							startActivity(i);
			        	   
			                dialog.cancel();
			           }
			       })
			       .setNeutralButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();				
			
			// The flag is written right after show(), which does not block, so the dialog appears
			// once even if the user never taps a button; commit writes synchronously.
			settings.edit().putBoolean("primeraVez", false).commit();
        }
        

        // Opens the same InformacionApp screen as the dialog's negative button.
        ImageButton botonAbout = (ImageButton)this.findViewById(R.id.botonAbout);
        botonAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent i = new Intent(getApplicationContext(), InformacionApp.class);
		        startActivity(i);
			}
		});
        
        
        // PuntuarApp and AyudaTraducir below are both handed this activity on launch or resume;
        // their logic is not in this class.
        PuntuarApp.app_launched(this);
        
        checkUpdateApp();
    }
       
    
	/**
	 * These five handlers take a View and are not called in this class, which is the signature a
	 * layout's onClick attribute requires; each one starts its screen from the application
	 * context.
	 */
	public void onPerfilAction(View v)
	{
		Intent i = new Intent(getApplicationContext(), Perfil.class);
		startActivity(i);
	}
	
	public void onHistorialAction(View v)
	{
		Intent i = new Intent(getApplicationContext(), Historial.class);
		startActivity(i);
	}
	
	public void onComenzarAction(View v)
	{
		Intent i = new Intent(getApplicationContext(), Comenzar.class);
		startActivity(i);
	}
	
	public void onEstadisticasAction(View v)
	{
		Intent i = new Intent(getApplicationContext(), Estadisticas.class);
		startActivity(i);
	}
	
	public void onOpcionesAction(View v)
	{
		Intent i = new Intent(getApplicationContext(), Preferencias.class);
		startActivity(i);
	}    
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Rebuilding here means preference changes made in Preferencias are read when the user
		// comes back.
		pdmAjustes = new PodometroAjustes(settings);				
		
		// The returned boolean alone decides whether the translation banner is hidden or set up.
		boolean muestraTraducir = AyudaTraducir.app_launched(this);
		
		muestraBannerTraduccion(muestraTraducir);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}	
	
	/**
	 * Back leaves this activity unfinished, so onCreate does not run on return; the session ended
	 * in onStop is started again here.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	
	/**
	 * Hides the banner when the condition is false; otherwise it picks a background from the
	 * locale and attaches a click handler that opens a page for that same locale.
	 */
	private void muestraBannerTraduccion(boolean condicion) {
		final RelativeLayout rlTraducir = (RelativeLayout)findViewById(R.id.ayudaTraducir);
		
		if(!condicion)
		{  // No se muestra el panel
			rlTraducir.setVisibility(View.GONE);
		} else // Mostrar panel
		{
            Resources res = getResources();   
            // Locale.toString gives the language alone or language_COUNTRY, for example "pt_BR"
            // for Brazilian Portuguese, which matches the first branch and gets the Portuguese
            // banner. Exact equality is used, so "es_MX" matches none of the branches below.
            final String idioma = getResources().getConfiguration().locale.toString();
            Drawable drawable = null;
 
            // In each matched branch the background is set before visibility is changed; if no
            // branch matches, neither call is made and the panel keeps its layout visibility.
            if(idioma.equals("pt") || idioma.equals("BR") || idioma.equals("pt_PT") || idioma.equals("pt_BR"))
            {
            	drawable = res.getDrawable(R.drawable.traducir_portuges);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("it") || idioma.equals("it_IT"))
            {
            	drawable = res.getDrawable(R.drawable.traducir_italiano);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("ru") || idioma.equals("ru_RU"))
            {
            	drawable = res.getDrawable(R.drawable.traducir_ruso);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("tr") || idioma.equals("tr_TR"))
            {
            	drawable = res.getDrawable(R.drawable.traducir_turco);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("sk") || idioma.equals("sk_SK"))
            {
            	drawable = res.getDrawable(R.drawable.traducir_eslovaco);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("de") || idioma.equals("de_DE") || idioma.equals("de_AT") || idioma.equals("de_CH"))
            {
            	drawable = res.getDrawable(R.drawable.traducir_aleman);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("es_ES") || idioma.equals("es_US"))
            {
            	drawable = res.getDrawable(R.drawable.banner_facebook_es);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }
            else if(idioma.equals("en_US") || idioma.equals("en_GB"))
            {
            	drawable = res.getDrawable(R.drawable.banner_facebook_en);
                rlTraducir.setBackgroundDrawable(drawable);
            	rlTraducir.setVisibility(View.VISIBLE);
            }

			// The listener captures the final idioma, so it uses the same locale string as the
			// background chosen above even if the locale changes later.
			rlTraducir.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					FlurryAgent.logEvent("Click Traducir");
					
					Intent i = new Intent(Intent.ACTION_VIEW);
		            
		            if(idioma.equals("pt") || idioma.equals("BR") || idioma.equals("pt_PT") || idioma.equals("pt_BR"))
		            {
			        	i.setData(Uri.parse("https://webtranslateit.com/en/projects/0000-Example-App/locales/en-GB..pt/strings"));

		            }
		            else if(idioma.equals("it") || idioma.equals("it_IT"))
		            {
			        	i.setData(Uri.parse("https://webtranslateit.com/en/projects/0000-Example-App/locales/en-GB..it-IT/strings"));		            }
		            else if(idioma.equals("ru") || idioma.equals("ru_RU"))
		            {
			        	i.setData(Uri.parse("https://webtranslateit.com/en/projects/0000-Example-App/locales/en-GB..ru/strings"));		            }
		            else if(idioma.equals("tr") || idioma.equals("tr_TR"))
		            {
			        	i.setData(Uri.parse("https://webtranslateit.com/en/projects/0000-Example-App/locales/en-GB..tr-TR/strings"));		            }
		            else if(idioma.equals("sk") || idioma.equals("sk_SK"))
		            {
			        	i.setData(Uri.parse("https://webtranslateit.com/en/projects/0000-Example-App/locales/en-GB..sk-SK/strings"));		            }
		            else if(idioma.equals("de") || idioma.equals("de_DE") || idioma.equals("de_AT") || idioma.equals("de_CH"))
		            {
			        	i.setData(Uri.parse("https://webtranslateit.com/en/projects/0000-Example-App/locales/en-GB..de/strings"));		            }
		            else if(idioma.equals("es_ES") || idioma.equals("es_US") || idioma.equals("en_US") || idioma.equals("en_GB"))
		            {
		            	try
		            	{
			            	PackageManager packageManager = ApplicationController.getAppContext().getPackageManager();
		                    // getPackageInfo throws NameNotFoundException when the Facebook app is
		                    // not installed; the catch then falls back to the web page.
		                    packageManager.getPackageInfo("com.facebook.katana", 0);
		                    
		                    // Only reached when the lookup above succeeded, so the app-specific
		                    // URI is used only when the app is present.
		                    i.setData(Uri.parse("fb://profile/000000000000000"));
		                    
		            	} catch(Exception e)
		            	{
		            		i.setData(Uri.parse("https://www.facebook.com/ExampleAppPage"));
		            	}
		            }
		            
		            startActivity(i);		            			
			    }
			});          
		}
	}
	
	
	
	/**
	 * Every setter runs before checkVersion, so the check already has the URL, icon, labels and
	 * timer when it starts; CheckVersion decides what the timer value of 150 means.
	 */
	private void checkUpdateApp()
	{
		// Checking update for application
		CheckVersion versionManager = new CheckVersion(this);
		versionManager.setVersionContentUrl(urlCheckNewVersion);
		
		// Custom icon on dialog
		versionManager.setIcon(getResources().getDrawable(R.drawable.arrow_double_down));
		
		// Custom update button label
		versionManager.setUpdateNowLabel(getString(R.string.actualizar));
		
		// Custom title label
		versionManager.setTitle(getString(R.string.actualizacion_disponible));
		
		// Custom cancel button label
		versionManager.setRemindMeLaterLabel(getString(R.string.despues));
		
		// Set the reminder timer
		versionManager.setReminderTimer(150);
		
		// Init checkVersion
		versionManager.checkVersion();
	}	    
    
	
	
	
	
	@Override
	/** El botón "atrás" lleva a la pantalla de inicio del sistema */
	public void onBackPressed() {
		
		// Sends the user to the launcher without finishing this activity, so returning brings it
		// back through onRestart and onResume, not onCreate.
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		   setIntent.addCategory(Intent.CATEGORY_HOME);
		   setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(setIntent);
	}
    
    
	
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // RGBA_8888 gives 8 bits per channel, enough to draw the background gradient without
        // visible banding.
        Window window = getWindow();

        // Eliminar el Dithering (para evitar bandas de color en el degradado del fondo).
        window.setFormat(PixelFormat.RGBA_8888);
    }
    
}
