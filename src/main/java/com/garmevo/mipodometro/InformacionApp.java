package com.garmevo.mipodometro;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;

public class InformacionApp extends TabActivity {

	private EditText textoMensaje;
	private Spinner asunto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informacion_app);
		// Called directly so the 32-bit window format is set during onCreate; the framework calls
		// it again on attach, which only repeats setFormat.
		onAttachedToWindow();	
		
		TabHost tabHost = getTabHost();

		Intent intentConsejos = new Intent(this, Consejos.class); // Intent to start "Consejos" Activity.
		TabHost.TabSpec spec; // Reusable TabSpec for each tab.
		spec = tabHost.newTabSpec("consejos").setIndicator(createTabView(this, getString(R.string.consejos_de_uso))).setContent(intentConsejos);
		tabHost.addTab(spec); // Add the tab that was created.

		Intent intentFaqs = new Intent(this, Faqs.class); // Intent to start "Faqs" Activity.
		spec = tabHost.newTabSpec("faqs").setIndicator(createTabView(this, getString(R.string.faq))).setContent(intentFaqs);
		tabHost.addTab(spec); // Add the tab that was created.

		Intent intentAcerca = new Intent(this, AcercaDe.class); // Intent to start "AcercaDe" Activity.
		spec = tabHost.newTabSpec("acerca").setIndicator(createTabView(this, getString(R.string.acerca_de))).setContent(intentAcerca);
		tabHost.addTab(spec); // Add the tab that was created.

		// Index 0 is the "consejos" tab, because tabs are numbered in the order addTab was called.
		tabHost.setCurrentTab(0); // Set the current tab
	}
	
	/**
	 * Funcion que crea y asigna el texto en las pestanyas.
	 * 
	 * @param context
	 *            Contexto.
	 * @param texto
	 *            Nombre de la pestanya.
	 * @return Vista con el texto asignado.
	 */
	private static View createTabView(final Context context, final String texto) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_informacion, null);
		TextView tv = (TextView) view.findViewById(R.id.tabTextInformacion);
		tv.setText(texto);
		return view;
	}
	
	/**
	 * Boton para volver a la pagina principal.
	 * @param view - Vista actual
	 */
	public void botonHome(View view){
		this.finish();
	}
	
	/**
	 * Método que maneja el evento del botón de contacto por correo electrónico con los desarrolladores. Se muestra un
	 * diálogo personalizado para la entrada del texto, seleccionar asunto...  
	 * 
	 * @param view
	 *            Vista donde se asocia este evento
	 */
	public void botonContacto(View view) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_contacto);
		dialog.setTitle(R.string.dialog_contacto);
		
		// Fields are reassigned every time the dialog opens, so the send listener always reads the
		// views of the dialog being shown.
		textoMensaje = (EditText) dialog.findViewById(R.id.editTextMensaje);
		asunto = (Spinner) dialog.findViewById(R.id.spinnerAsunto);
		Button enviar = (Button) dialog.findViewById(R.id.btnEnviarMensaje);
		enviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String texto = textoMensaje.getText().toString();
				
				// An empty message only shows the error and leaves the dialog open; device data is
				// appended only after the text passes this check.
				if (TextUtils.isEmpty(texto)) {
					textoMensaje.setError(getString(R.string.mensaje_vacio));
				} else {
					// Si no hay error, añadimos los datos del dispositivo al texto
					texto += "\n\n-----------------";
					texto += "\nApp Version: " + getString(R.string.app_version);
					
					// Datos del dispositivo
					texto += "\nBrand: " + Build.BRAND;
					texto += "\nDevice: " + Build.DEVICE;
					texto += "\nDisplay: " + Build.DISPLAY;
					texto += "\nHardware: " + Build.HARDWARE;
					texto += "\nManufacturer: " + Build.MANUFACTURER;
					texto += "\nModel: " + Build.MODEL;
					texto += "\nRelease: " + Build.VERSION.RELEASE;
					
					// Ya todo esta correcto, se limpia el error (por si acaso existia)
					textoMensaje.setError(null);
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contacto@app.example" });
					// The spinner's entries must be in the same order as the contacto_asuntos
					// array, because the selected position indexes that array.
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getResources().getStringArray(R.array.contacto_asuntos)[asunto.getSelectedItemPosition()]);
					emailIntent.putExtra(Intent.EXTRA_TEXT, texto);
					// The chooser lets the user pick the mail app; the dialog is closed right
					// after handing off.
					startActivity(Intent.createChooser(emailIntent, getString(R.string.enviar_email)));
					dialog.dismiss();
				}				
			}
		});
		Button cancelar = (Button) dialog.findViewById(R.id.btnCancelarMensaje);
		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Width and height are changed after show(), on a copy of the window's current attributes,
		// so every other attribute is kept and the dialog spans the screen width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
	    lp.copyFrom(window.getAttributes());
	    lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(lp);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
	    // Formato de color de 32 bits para la ventana
	    window.setFormat(PixelFormat.RGBA_8888);
	}
}
