/*
 * Shows and edits the pedometer user's profile: sex, weight, height, the body mass index derived
 * from them, and the stride length, all kept in the default SharedPreferences. onCreate loads
 * saved values into the views, and a shared TextWatcher reruns calculaIMC on every edit of weight
 * or height. calculaIMC validates the values by unit system, writes them back and shows the index
 * with its category. The stride dialog (id 1) is built once in onCreateDialog and refreshed before
 * each show in onPrepareDialog, which computes an automatic stride from the current height and sex
 * and wires the accept and GPS buttons. The accept listener saves the chosen stride, as
 * centimetres under metric units and as the value passed through Utilidades.pies2pulgadas
 * otherwise, then refreshes the stride label.
 */
package com.garmevo.mipodometro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.quickActions.QuickAction;
import com.garmevo.utiles.Utilidades;

import java.text.DecimalFormat;

public class Perfil extends Activity {
	
	/**
	 * Height and weight as last read from the boxes: metres and kilograms under metric units, feet
	 * and pounds otherwise. onPrepareDialog reads altura to derive the automatic stride.
	 */
	public float altura = 1.75f;
	public float peso = 70f;
	
	private RadioButton rbHombre;
	private RadioButton rbMujer;
	
	private RadioButton rbAutomatico;
	private RadioButton rbManual;
	
	/**
	 * Read once in onCreate from PodometroAjustes; every range check, default and unit label below
	 * branches on it.
	 */
	private boolean unidadesMetros;
	
	Button botonAceptar;
	Button botonGPS;
	EditText cuadroManual;
	TextView unidadesTexto;

	/**
	 * Stride computed in onPrepareDialog, in centimetres under metric units or in feet otherwise;
	 * the accept listener saves it when the automatic option is checked.
	 */
	private float longPasoAutomatica;
	QuickAction quickAction;
    
    TextView imcTextView;
    TextView imcDesc;
    
    String imcDes; //para guardar y compartir el resultado
    String imcFinal; //para guardar y compartir el resultado
	
    PodometroAjustes pdmAjustes; 
    
    EditText editPeso;
    EditText editAltura;
	
	/**
	 * Fallback for reads of the saved "longPaso" key, reset in onCreate to 60 (metric) or 23.5.
	 * The manual branch overwrites it, and the GPS branch compares against it.
	 */
	protected float longPasoFloat = 60f;
	
	//para comprobar si una altura o un peso son válidos o no
	boolean alturaNoValida = false;
	boolean pesoNoValido = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfil);
		
        // Called directly so the RGBA_8888 window format is set right after the layout is
        // inflated, before the views are filled.
        onAttachedToWindow();
        
        // Starts the Flurry analytics session that onStop ends.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Editor shared with the sex listener below; each check change commits at once, so the
		// choice persists without any accept button.
		final SharedPreferences.Editor ed = settings.edit();
		
		pdmAjustes = new PodometroAjustes(settings);
		
		unidadesMetros = pdmAjustes.esUnidadesMetros();
	
		//sexo
		rbHombre = (RadioButton) findViewById(R.id.radioBtnHombre);
		rbMujer = (RadioButton) findViewById(R.id.radioBtnMujer);
		
		if ( pdmAjustes.esSexoHombre() )
			rbHombre.setChecked(true);
		else
			rbMujer.setChecked(true);
		
		RadioGroup rgSexo = (RadioGroup) findViewById(R.id.radioGroupSexo);
		rgSexo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId)
				{
					case R.id.radioBtnHombre:
						ed.putBoolean("sexoHombre", true).commit();
						break;
						
					case R.id.radioBtnMujer:
						ed.putBoolean("sexoHombre", false).commit();
						break;
						
					default:
						break;
				}
			}
		});
		
		// Unit-dependent defaults, used only when the preferences hold no saved weight or height.
		altura = unidadesMetros ? 1.75f : 5.74f;
		peso = unidadesMetros ? 70 : 155;
			
		longPasoFloat = (float) (unidadesMetros ? 60.0 : 23.5);
		
		//Boton Ayuda IMC
		ImageButton botonAyudaIMC = (ImageButton) findViewById(R.id.imagenAyudaIMC);	
		botonAyudaIMC.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				AlertDialog.Builder alertaIMC = new AlertDialog.Builder(Perfil.this); 
				alertaIMC.setTitle(R.string.imc_title);
				alertaIMC.setIcon(R.drawable.scale);
				alertaIMC.setMessage(R.string.imc_mensaje);
				
				alertaIMC.setPositiveButton(R.string.imc_masInfo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Opens the URL from the urlIMC string resource in whatever app handles
						// ACTION_VIEW.
						String url = getString(R.string.urlIMC); 
						Intent i = new Intent(Intent.ACTION_VIEW); 
						i.setData(Uri.parse(url)); 
						startActivity(i);
						}
					});

					alertaIMC.setNeutralButton(R.string.aboutOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					});

					alertaIMC.show();
				}
			});
		
    	editPeso = (EditText)findViewById(R.id.cajaPeso); //el del peso
    	editAltura = (EditText)findViewById(R.id.cajaAltura); //el de la altura
    	
    	imcTextView = (TextView) findViewById(R.id.textoIMC); 
    	imcDesc = (TextView) findViewById(R.id.textoIMC2); // aqui va la descripción del resultado del IMC
    	
    	peso = settings.getFloat("peso", peso);
    	altura = settings.getFloat("altura", altura);
        
    	// Index text and category saved by an earlier run; null when none was ever saved, which
    	// selects the prompt texts below.
    	imcFinal=settings.getString("imc", imcFinal);
    	imcDes=settings.getString("imcRes", imcDes);
    	
    	//Pongo los valores en las cajas
    	editPeso.setText(String.valueOf(peso));
    	editAltura.setText(String.valueOf(altura));
    	
    	// Runs before the watchers are attached, so filling the boxes above does not trigger it;
    	// when the loaded values are valid it overwrites imcFinal.
    	calculaIMC();
    	// Runs after calculaIMC and replaces what it wrote: with an index it shows imcFinal and
    	// the imcDes read from the preferences at start; without one it shows the prompt.
    	if(imcFinal==null){
        	imcTextView.setText(R.string.tuIMC);
        	imcDesc.setText(R.string.introducePesoAltura);
    	}else{
        	imcTextView.setText(getString(R.string.tuIMC2)+" "+imcFinal);
        	imcDesc.setText(imcDes);
    	}
    	
    	// Etiquetas de peso y altura con las unidades:
    	
    	TextView textoAltura = (TextView) findViewById(R.id.tvAltura);
    	textoAltura.setText(unidadesMetros ? getString(R.string.altura) + " (" + getString(R.string.metro) + ")" : getString(R.string.altura) + " ("+ getString(R.string.pies) + ")");
    	
    	TextView textoPeso = (TextView) findViewById(R.id.tvPeso);
    	textoPeso.setText(unidadesMetros ? getString(R.string.peso) + " (" + getString(R.string.kg) + ")" : getString(R.string.peso) + " (" + getString(R.string.lb) + ")");
       
    	//Comparar si han cambiado valores para recalcular el IMC
    	TextWatcher textWatcher = new TextWatcher() {
    		
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            } 
            
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
            }
            
            // Both boxes share this watcher, so every keystroke in either one reparses both boxes
            // and rewrites the preferences.
            public void afterTextChanged(Editable s) {  
            	calculaIMC();
            }  
        }; 
     	
		editAltura.addTextChangedListener(textWatcher); 
		editPeso.addTextChangedListener(textWatcher); 
		
		//Mostrar LongPaso en TextView:
		escribeTextoLongPaso();
		
		//Botón para editar la zancada
		ImageButton editarZancada = (ImageButton)findViewById(R.id.editarZancada);
		editarZancada.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Dialog id 1 is the stride dialog. The first call builds it through
				// onCreateDialog, and every call refreshes it through onPrepareDialog.
				showDialog(1);
			}
		});
		
		//Botón para editar las Redes Sociales
		ImageButton editarRedesSociales = (ImageButton)findViewById(R.id.editarRedesSociales);
		editarRedesSociales.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PreferenciasSocial.class);
				startActivity(intent);
			}
		});
		
	}
	

	
	/**
	 * Shows the saved stride with one decimal. Under metric units the stored value is shown as
	 * centimetres; otherwise it goes through Utilidades.pulgadas2pies and gets a foot mark.
	 * longPasoFloat is only the fallback when nothing is saved.
	 */
	private void escribeTextoLongPaso(){
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
    	TextView textoLongPaso = (TextView) findViewById(R.id.textViewLongPaso);
    	float longPaso = settings.getFloat("longPaso", longPasoFloat);
    	
    	if ( unidadesMetros )
    	{
    		textoLongPaso.setText(getString(R.string.longitud_de_paso_textView) + " " + String.format("%.1f", longPaso) +  " cm");
    	}
    	else
    	{
    		longPaso = Utilidades.pulgadas2pies(longPaso);
    		textoLongPaso.setText(getString(R.string.longitud_de_paso_textView) + " " + String.format("%.1f", longPaso) +  " '");
    	}
    	
	}

		
    /**
     * Parses both boxes and flags each value outside its unit's open range: metric height strictly
     * between 0.2 and 2.3 and weight strictly between 25 and 200, otherwise 0.65–7.5 and 55–440.
     * It saves height and weight, and when both are valid it computes, formats and saves the index
     * and its category.
     */
    private void calculaIMC(){
    	
    	try{
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		final SharedPreferences.Editor ed = settings.edit();
    		
    		// Both parses must succeed before anything is saved; a NumberFormatException from
    		// either jumps to the catch and leaves alturaNoValida and pesoNoValido as they were.
    		altura = Float.parseFloat(editAltura.getText().toString());
    		peso = Float.parseFloat(editPeso.getText().toString());
    		double imc;
    		
    		if ( unidadesMetros )
    		{        	
    			if ( (altura <= 0.2) || (altura >= 2.3) || editAltura.getText().toString().equals("") ){
    				alturaNoValida  =  true;
    				editAltura.setError(getString(R.string.alturaNoValida));
    			}else{
    				alturaNoValida  =  false;
    			}
    			
    			if ( (peso <= 25) || (peso >= 200) || editPeso.getText().toString().equals("")) {
    				pesoNoValido = true;
    				editPeso.setError(getString(R.string.pesoNoValido));
    			}else{
    				pesoNoValido  =  false;
    			}
	    
    		}else
    		{	//unidades pies
    		
    			if ( (altura <= 0.65) || (altura >= 7.5) || editAltura.getText().toString().equals("") ){
    				alturaNoValida  =  true;
    				editAltura.setError(getString(R.string.alturaNoValida));
    			}else{
    				alturaNoValida  =  false;
    			}
    			
    			if ( (peso <= 55) || (peso >= 440) || editPeso.getText().toString().equals("")) {
    				pesoNoValido = true;
    				editPeso.setError(getString(R.string.pesoNoValido));
    			}else{
    				pesoNoValido  =  false;
    			}
    		}
    	//Guardo los datos de altura y peso
		ed.putFloat("peso", peso);
		ed.putFloat("altura", altura);
		
		
		Log.d("MiPodometro", "Perfil | altura: " + altura);
		Log.d("MiPodometro", "Perfil | peso: " + peso);
		
			
    	//Calculamos el IMC	
			if ( (pesoNoValido == false) && (alturaNoValida == false) ){
				if ( unidadesMetros )
				{
					// Example: 70 kg and 1.75 m give 70 / 3.0625 ≈ 22.857, which the format below
					// prints as 22.86 and the category chain places in imcDesc5.
					imc = peso / (altura*altura);  //esto me da un double con decimales
				}
				else
				{
					
					// Imperial height goes through Utilidades.pies2pulgadas, and the ratio is
					// scaled by 703.06957964, the usual factor that turns pounds per square inch
					// into the metric index.
					imc = (peso / (Utilidades.pies2pulgadas(altura)*Utilidades.pies2pulgadas(altura)))*703.06957964;
				}
				
				// "@@##" keeps two to four significant digits, in the default locale's notation,
				// so 22.857 prints as 22.86 and 9.5 as 9.5.
				DecimalFormat formato = new DecimalFormat("@@##");
				String s = formato.format(imc);
            	imcTextView.setText(getString(R.string.tuIMC2)+" "+s);
            	
            	// se guarda el IMC
            	ed.putString("imc", s);
            	imcFinal=s;
            	//miro el IMC y doy un la descripción oportuna
            	String imcRes="";
            	// Bands are tested from the top, so a boundary value such as 35 or 25 falls in the
            	// higher band; anything below 16 gets imcDesc7.
            	if (imc>40){
            		imcDesc.setText(R.string.imcDesc1);
            		imcRes=getString(R.string.imcDesc1);
            	}else if(imc>=35 && imc<=40){
            		imcDesc.setText(R.string.imcDesc2);
            		imcRes=getString(R.string.imcDesc2);
            	}else if(imc>=30 && imc<=35){
            		imcDesc.setText(R.string.imcDesc3);
            		imcRes=getString(R.string.imcDesc3);
            	}else if(imc>=25 && imc<=30){
            		imcDesc.setText(R.string.imcDesc4);
            		imcRes=getString(R.string.imcDesc4);
            	}else if(imc>=18.5 && imc<=25){
            		imcDesc.setText(R.string.imcDesc5);
            		imcRes=getString(R.string.imcDesc5);
            	}else if(imc>=16 && imc<18.5){
            		imcDesc.setText(R.string.imcDesc6);
            		imcRes=getString(R.string.imcDesc6);
            	}else{
            		imcDesc.setText(R.string.imcDesc7);
            		imcRes=getString(R.string.imcDesc7);
            	}
            	
            	// Only the preference is written here; the imcDes field keeps the value read in
            	// onCreate.
            	ed.putString("imcRes", imcRes);
            	
            }else{
            	imcTextView.setText(R.string.tuIMC);
            	imcDesc.setText(R.string.alturaPesoNoValidos);
            }
		
    	// One commit covers height, weight and, when both are valid, the index and its category.
    	ed.commit();  	
		
    	}catch(NumberFormatException excepcion){
    		// Reached for empty or non-numeric text, for example while the user clears a box.
    		imcTextView.setText(R.string.tuIMC);
    		imcDesc.setText(R.string.alturaPesoNoValidos);
    	}
    	
	}
	
    /////////////////////////////////////////////
    //Control del cliclo de vida de la actividad
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
			
	@Override
	protected void onStop() {
		super.onStop();
		
		//parar contadores Flurry
		FlurryAgent.onEndSession(this);

	}
	
	/**
	 * Finishes the activity. It takes a View so it can serve as a button click handler.
	 */
	public void botonHome(View v) {
		this.finish();
	}

	//Dialog de Alertas ===========================================================================================================================
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Only id 1 is handled; any other id returns null.
		Dialog dialog = null;
      
		switch (id) {
			case 1:
				final AlertDialog.Builder alertaLongPaso = new AlertDialog.Builder(this);
				alertaLongPaso.setTitle(R.string.longitudPaso);
				alertaLongPaso.setIcon(R.drawable.step_lenght);

				//El layout con la parte personalizable al completo:
				View longPasoLayout = getLayoutInflater().inflate(R.layout.dialog_longitud_paso,	null);
				alertaLongPaso.setView(longPasoLayout);
			
				dialog = alertaLongPaso.create();
				break;
		}

		return dialog;
	}
	
	
	
	
	// Listener de los botones
	private View.OnClickListener botonAceptarOnClickListener = new View.OnClickListener() {
		// Saves the stride for whichever option is checked. The automatic path and a valid manual
		// value close the dialog, while an unparsable or out-of-range manual value shows a toast
		// and keeps it open. The GPS path closes it in every case.
		public void onClick(View arg0) {
					
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			final SharedPreferences.Editor ed = settings.edit();
			
			if (rbAutomatico.isChecked()) //#######################################
			{
				if ( unidadesMetros )
				{
					ed.putFloat("longPaso", longPasoAutomatica);
				}
				else
				{	//se guarda la longitud de paso en pulgadas
					// Under imperial units longPasoAutomatica is in feet, so it goes through
					// pies2pulgadas, the same conversion the manual branch uses.
					ed.putFloat("longPaso", Utilidades.pies2pulgadas(longPasoAutomatica) );
				}
				ed.commit();
				dismissDialog(1);
				FlurryAgent.logEvent("Long. Paso Automatica");
				
			}
			else if (rbManual.isChecked()) //#######################################
			{ 
				String longPaso = cuadroManual.getText().toString();
				// Text that is not a number, such as a lone separator, is treated as empty.
				try {
					Float.parseFloat(longPaso);
				} catch (NumberFormatException e) {
					longPaso = "";
				}
				
				if (longPaso.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.longitud_no_valida, -1).show();
				}else
				{
					// This value also becomes the fallback for later reads and the value the GPS
					// branch compares against. It is set before the range check, so a rejected
					// entry still changes it.
					longPasoFloat = Float.parseFloat(longPaso);
					
					if ( unidadesMetros )
					{
						//Las medidas van en centímetros
						if( (longPasoFloat < 10) || (longPasoFloat > 140) )
						{	
							Toast.makeText(getApplicationContext(), R.string.longitud_no_valida, -1).show();
						}else 
						{
							// Example: 65 lies within 10–140 and is saved as 65 cm; 150 shows the
							// toast and leaves the dialog open.
							ed.putFloat("longPaso", longPasoFloat);
							ed.commit();
							dismissDialog(1);
						}
					}
					else
					{
						//Las medidas vienen en pies
						
						if( (longPasoFloat < 0.32) || (longPasoFloat > 5.0) )
						{	
							Toast.makeText(getApplicationContext(), R.string.longitud_no_valida, -1).show();
						}else 
						{
							//Se guarda el valor en pulgadas
							ed.putFloat("longPaso", Utilidades.pies2pulgadas(longPasoFloat));
							ed.commit();
							dismissDialog(1);
						}
					}
					
					// Logged for every parsable manual entry, including ones rejected by the range
					// check.
					FlurryAgent.logEvent("Long. Paso Manual");
							
				}//cierre del  if general
				
			}
			else //#######################################
			{ 
				//------------- leo el dato y compruebo errores --------------
				
				//obtengo el valor en cm
				float longPasoGPS = settings.getFloat("longPasoGPS", longPasoFloat);
				
				//Se trunca a entero para compararlo con la longitud actual
				int longPasoGPSInteger = (int)longPasoGPS;
				
				//Si el dato difiere de la longitud actual y está en rango, lo ponemos como longitud de paso:
				if( longPasoGPSInteger != longPasoFloat )
					if (longPasoGPSInteger >= 20 ) //limite inferior
						if (longPasoGPSInteger < 100 ) //límite superior
							{
							// Guardamos en cm un número corregido:
							// (con unidades no métricas, pasado a pulgadas)
							ed.putFloat("longPaso", unidadesMetros ? longPasoGPSInteger - 6 : Utilidades.pies2pulgadas(Utilidades.metros2pies((longPasoGPSInteger - 6)/100f)));
							// Example: a longPasoGPS of 75.8 truncates to 75 and saves 69. Only
							// whole values from 20 to 99 that differ from longPasoFloat reach this
							// write.
							// Under imperial units those 69 cm are saved as about 27.2 inches.
							ed.commit();
							
							FlurryAgent.logEvent("Long. Paso GPS");
							}
				
				// Closes the dialog whether or not a GPS value was saved.
				dismissDialog(1);	
			}
			// Runs after every branch, even when the dialog stays open, so the profile label shows
			// the stride now stored.
			escribeTextoLongPaso();
		}
	};

	
	/**
	 * Runs before each show of dialog 1. It binds the dialog's views to fields, enables the manual
	 * box or the GPS button by the option still checked, recomputes the automatic stride and fills
	 * the manual box with the saved stride.
	 */
	protected void onPrepareDialog(int id, final Dialog dialog) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		switch (id) {
	
			case 1:
				rbManual = (RadioButton)dialog.findViewById(R.id.radioBtnManual);
				rbAutomatico = (RadioButton)dialog.findViewById(R.id.radioBtnAutomatico);
				
				cuadroManual = (EditText)dialog.findViewById(R.id.editTextManual);
				unidadesTexto = (TextView)dialog.findViewById(R.id.unidadesTexto);
				
				botonGPS = (Button)dialog.findViewById(R.id.buttonGPS);
			
				//Estado inicial del dialog en función del estado remanente:
				if (rbAutomatico.isChecked()) { //#######################
					botonGPS.setEnabled(false);
					cuadroManual.setEnabled(false);
					
				}else if (rbManual.isChecked()) { //#######################
					botonGPS.setEnabled(false);
					cuadroManual.setEnabled(true);
					
				}else //GPS #######################
				{ 
					// Also taken when neither automatic nor manual is checked, which leaves the
					// GPS button enabled.
					botonGPS.setEnabled(true);
					cuadroManual.setEnabled(false);
				}
	
				//cálculo de la longitud de paso-----------------------------------
				//Obtengo la altura del usuario (en cm)
				float alturaEnCm;
				
				if ( pdmAjustes.esUnidadesMetros() )
				{
					// altura holds whatever calculaIMC last parsed, valid or not; the check below
					// replaces implausible heights.
					alturaEnCm = altura * 100;
				}
				else
				{	//altura enviada en pies
					alturaEnCm = Utilidades.pies2metros(altura) * 100;
				}
				
				//Si no es válida, pongo algo por defecto
				if ( (alturaEnCm <= 20) || (alturaEnCm >= 230) ){
					// Anything at or below 20 cm, or at or above 230 cm, becomes 175 cm.
					alturaEnCm = 175;
				}
				
				
				if ( rbHombre.isChecked() )
				{
					// Example: 175 cm gives about 71.4 cm for a man and, with 0.391, about 68.4 cm
					// for a woman. The sex comes from the profile radio buttons, not from the
					// saved preference.
					longPasoAutomatica =(float)(alturaEnCm * 0.408);
				}
				else
				{
					longPasoAutomatica =(float)(alturaEnCm * 0.391);
				}
				
				// Under imperial units the centimetres become metres and pass through
				// Utilidades.metros2pies, so the label and the accept listener see feet.
				longPasoAutomatica = unidadesMetros ? longPasoAutomatica : Utilidades.metros2pies(longPasoAutomatica/100); //en pies
				
				// Float.toString prints the full float, without the one-decimal rounding the
				// profile label uses.
				rbAutomatico.setText(getString(R.string.long_automatico) + ": " + Float.toString(longPasoAutomatica) + " " + (unidadesMetros ? getString(R.string.cm) : getString(R.string.pies)));
				
				// The same listener objects are attached again on each preparation.
				botonGPS.setOnClickListener(botonGPSOnClickListener);
	
				unidadesTexto.setText(unidadesMetros ? getString(R.string.cm) : getString(R.string.pies));
				botonAceptar = (Button)dialog.findViewById(R.id.botonAceptarLongPaso);
				botonAceptar.setOnClickListener(botonAceptarOnClickListener);
				
				//Utilizo la longitud de paso guardada
				if ( unidadesMetros )
				{
					// Under metric units the saved stride is shown as centimetres; longPasoFloat
					// fills in when nothing is saved.
					cuadroManual.setText(Float.toString(settings.getFloat("longPaso", longPasoFloat)));
				}
				else
				{
					//Se guarda en pulgadas y se muestra en pies
					cuadroManual.setText(Float.toString(Utilidades.pulgadas2pies(settings.getFloat("longPaso", longPasoFloat))));
				}
				
				break;
		}
	}
	
	private View.OnClickListener botonGPSOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Opens CalculoLongPaso. The GPS branch of the accept listener later reads the
			// "longPasoGPS" key from the preferences.
			Intent intent = new Intent(getApplicationContext(), CalculoLongPaso.class);
			startActivity(intent);
		}
	};
	
	
	/**
	 * Toggles the dialog's controls as an option is picked. It uses cuadroManual and botonGPS,
	 * which onPrepareDialog assigns, so the dialog must have been prepared once. The GPS button
	 * state is set whether or not the clicked button ended up checked.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioBtnAutomatico:
			if (checked) //###########################
			{
				cuadroManual.setEnabled(false);}
			botonGPS.setEnabled(false);
			break;
			
		case R.id.radioBtnManual:
			if (checked) //###########################
			{
				cuadroManual.setEnabled(true);}
			botonGPS.setEnabled(false);
			break;
			
		case R.id.radioBtnGPS:
			if (checked) //###########################
			{
				cuadroManual.setEnabled(false);}
			botonGPS.setEnabled(true);
			break;
		}
	}
    
    /**
     * Fija el formato de píxel de la ventana
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();                  
        window.setFormat(PixelFormat.RGBA_8888);
    }
	
	
	
}
