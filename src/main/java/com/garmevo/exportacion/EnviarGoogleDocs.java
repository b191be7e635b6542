package com.garmevo.exportacion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.garmevo.datos.PodometroDBAdapter;
import com.garmevo.pedometerplus.R;
import com.pras.SpreadSheet;
import com.pras.SpreadSheetFactory;
import com.pras.WorkSheet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Exports every stored route as one row of a Google spreadsheet, then closes itself.
 */
public class EnviarGoogleDocs extends Activity {

	// Variables
	private PodometroDBAdapter dbAdapter;
	private Cursor cursor, cursorCoordenadas;
	private String espera, exportando, nombreHoja;
	/**
	 * Static and set in onCreate; the background task uses it as the number of rows to request.
	 */
	private static int numFilasEnBD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		espera = getString(R.string.espera_por_favor);
		exportando = getString(R.string.exportando_dialog);
		nombreHoja = getString(R.string.nombre_hojacalculo);	

		// dbAdapter initialisation
		dbAdapter = new PodometroDBAdapter(this);
		
		// Obtenemos el número de filas de la BD:
		dbAdapter.open();	
		numFilasEnBD = dbAdapter.obtieneNumFilas();
		// Si hay datos en la BD, se continua
		if (numFilasEnBD > 0) {
			// Se abre el cuadro de diálogo (se cierra al final del thread
			// AsyncTask siguiente)
			new ExportarGDocs().execute(new Object[]{null});
			
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.no_existen_datos_para_exportar),
					Toast.LENGTH_SHORT).show();
			// Nothing to export, so no task is started and the activity closes at once.
			finish();
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper last opened: onCreate's when nothing is exported, else the one from
		// doInBackground (which closes onCreate's first). Not in onStop, since the export may
		// still be running when the screen is left.
		dbAdapter.close();
	}

	// Hilo en background para la publicación en el servicio
	private class ExportarGDocs extends AsyncTask {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			// Indeterminate dialog that blocks the screen until onPostExecute cancels it.
			dialog = ProgressDialog.show(EnviarGoogleDocs.this, espera, exportando, true);
			dialog.show();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Object doInBackground(Object... params) {

			// Define the authenticator.
			AndroidAuthenticator lAuthenticator = new AndroidAuthenticator(
					EnviarGoogleDocs.this);

			// The name carries the date and time to the minute, so each export normally gets its
			// own spreadsheet; two exports within the same minute find and reuse the same one.
			String lSpreadSheetName = nombreHoja + " " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());

			// Get SpreadSheet factory instance.
			SpreadSheetFactory lFactory = SpreadSheetFactory
					.getInstance(lAuthenticator);

			// Get SpreadSheet.
			ArrayList<SpreadSheet> lSpreadSheetList = lFactory.getSpreadSheet(
					lSpreadSheetName, false);
			if (lSpreadSheetList == null || lSpreadSheetList.size() == 0) {
				// SpreadSheet not available, so creating SpreadSheet.
				lFactory.createSpreadSheet(lSpreadSheetName);
				// Get SpreadSheet.
				lSpreadSheetList = lFactory.getSpreadSheet(lSpreadSheetName, false);
			}
			
			// Exportar si se ha obtenido la hoja de cálculo
			if (lSpreadSheetList != null && lSpreadSheetList.size() > 0) {		
				SpreadSheet lSpreadSheet = lSpreadSheetList.get(0);
				
				// Por defecto al crear la hoja de cálculo se crea una hoja,
				// guardamos el identificador de esta hoja para borrarla al final, ya que esta
				// no la usaremos.
				ArrayList<WorkSheet> hojasIniciales = lSpreadSheet.getAllWorkSheets();
				// The ID is taken now, while the first sheet is still the default one, so that it
				// can be deleted by ID once the data sheet exists and holds the records.
				// A spreadsheet reused within the same minute has the data sheet first; it is kept.
				String idHojaDefecto = hojasIniciales.get(0).getWorkSheetID();

				// Get WorkSheet.
				ArrayList<WorkSheet> lWorkSheetList = lSpreadSheet
						.getWorkSheet(nombreHoja, false);
				// The sheet and its headers are created only when no sheet with this name exists;
				// an existing one is reused as is.
				if (lWorkSheetList == null || lWorkSheetList.size() == 0) {
					// WorkSheet not available, so creating WorkSheet.
					String[] columnasHoja = {
							getString(R.string.nombre_de_ruta),
							getString(R.string.tipo_de_ejercicio),
							getString(R.string.n_pasos),
							getString(R.string.distancia_recorrida),
							getString(R.string.distancia_unidades),
							getString(R.string.tiempo),
							getString(R.string.calorias_quemadas),
							getString(R.string.velocidad_media),
							getString(R.string.velocidad_unidades),
							getString(R.string.fecha),
							"Google Maps" 
					};

					// The order of this array sets the column order in the sheet.
					lSpreadSheet.addWorkSheet(nombreHoja, columnasHoja);

					// Get WorkSheet.
					lWorkSheetList = lSpreadSheet.getWorkSheet(nombreHoja,
							false);
				}

				WorkSheet lWorkSheet = lWorkSheetList.get(0);

				HashMap<String, String> lRecord;

				String columnaTitulo;

				// The helper opened in onCreate is closed before open() replaces it.
				dbAdapter.close();
				dbAdapter.open();	
				cursor = dbAdapter.obtieneEstadisticasPasos(numFilasEnBD);
				startManagingCursor(cursor);
				if (cursor != null) {

					// The first row is read before any moveToNext, so the cursor must already be
					// on its first row when returned.
					do {

						String strLinkGMaps = "";

						int idRuta = cursor.getInt(cursor
								.getColumnIndexOrThrow("_id"));
						
						cursorCoordenadas = dbAdapter.obtieneCoordenadas(idRuta);
						startManagingCursor(cursorCoordenadas);

						//Pintamos en Google Maps si la ruta tiene más de dos puntos guardados.
						if (cursorCoordenadas.getCount() > 2) {
														
							strLinkGMaps = strLinkGMaps
									+ "https://maps.google.com/?q=";
							boolean inicioRuta = true;
							
							while (cursorCoordenadas.moveToNext()) {
								// Obtiene las coordenadas en microgrados
								double latitud = cursorCoordenadas
										.getDouble(cursorCoordenadas
												.getColumnIndexOrThrow("latitud")) / 1E6;
								// Coordinates are stored in microdegrees, so 40416775 becomes
								// 40.416775.
								double longitud = cursorCoordenadas
										.getDouble(cursorCoordenadas
												.getColumnIndexOrThrow("longitud")) / 1E6;

								// The first point becomes the origin and every later point a
								// waypoint, for example "from:40.1,-3.2 to:40.3,-3.4".
								if (inicioRuta) {	
									inicioRuta = false;
									strLinkGMaps = strLinkGMaps + "from:"
											+ String.valueOf(latitud) + ","
											+ String.valueOf(longitud);
								} else {						
									strLinkGMaps = strLinkGMaps + " to:"
											+ String.valueOf(latitud) + ","
											+ String.valueOf(longitud);
								}

							}
							strLinkGMaps = strLinkGMaps + "&amp;dirflg=w&amp;t=m";
						} else {
							strLinkGMaps = strLinkGMaps + "--";
						}
						
						// Obtiene nombre de la ruta
						String nombre = cursor.getString(cursor
								.getColumnIndexOrThrow("nombre"));
						// Obtiene Tipo de Ejercicio
						String tipoEjer = cursor.getString(cursor
								.getColumnIndexOrThrow("tipoEjercicio"));
						// Only "1" means walking; any other value is shown as running.
						if (tipoEjer.equals("1")) {
							tipoEjer = getString(R.string.andar);
						} else {
							tipoEjer = getString(R.string.correr);
						}
						// Obtiene Nº Pasos
						String pasos = cursor.getString(cursor
								.getColumnIndexOrThrow("pasos"));
						// Obtiene Distancia Recorrida
						DecimalFormat formatoDosDecimales = new DecimalFormat("0.00");
						// DecimalFormat uses the default locale, so 3.14159 becomes "3.14" or
						// "3,14" depending on the device.
						String distancia = formatoDosDecimales.format(cursor.getFloat(cursor
								.getColumnIndexOrThrow("distancia")));
						// Obtiene Unidades de distancia
						String distanciaUnidades = cursor.getString(cursor
								.getColumnIndexOrThrow("unidadesDistancia"));
						// Obtiene Tiempo
						String tiempo = cursor.getString(cursor
								.getColumnIndexOrThrow("tiempo"));
						// Obtiene Calorías quemadas
						DecimalFormat formatoUnDecimal = new DecimalFormat("0.0");
						// One decimal place, so 250.37 becomes "250.4".
						String calorias = formatoUnDecimal.format(cursor.getFloat(cursor
								.getColumnIndexOrThrow("calorias")));
						// Obtiene Velocidad media
						String velocidadMedia = formatoDosDecimales.format(cursor.getFloat(cursor
								.getColumnIndexOrThrow("velocidadMedia")));
						// Obtiene Unidades de velocidad
						String velocidadUnidades = cursor.getString(cursor
								.getColumnIndexOrThrow("unidadesVelocidad"));
						// Obtiene Fecha de realización de la ruta
						String fecha = cursor.getString(cursor
								.getColumnIndexOrThrow("fecha"));

						// Adding Records to WorkSheet.
						lRecord = new HashMap<String, String>();
						// Each key must match a header passed to addWorkSheet exactly, since
						// records are matched to columns by title; both sides use the same string
						// resources and the same "Google Maps" literal.
						columnaTitulo = getString(R.string.nombre_de_ruta);
						lRecord.put(columnaTitulo, nombre);
						columnaTitulo = getString(R.string.tipo_de_ejercicio);
						lRecord.put(columnaTitulo, tipoEjer);
						columnaTitulo = getString(R.string.n_pasos);
						lRecord.put(columnaTitulo, pasos);
						columnaTitulo = getString(R.string.distancia_recorrida);
						lRecord.put(columnaTitulo, distancia);
						columnaTitulo = getString(R.string.distancia_unidades);
						lRecord.put(columnaTitulo, distanciaUnidades);
						columnaTitulo = getString(R.string.tiempo);
						lRecord.put(columnaTitulo, tiempo);
						columnaTitulo = getString(R.string.calorias_quemadas);
						lRecord.put(columnaTitulo, calorias);
						columnaTitulo = getString(R.string.velocidad_media);
						lRecord.put(columnaTitulo, velocidadMedia);
						columnaTitulo = getString(R.string.velocidad_unidades);
						lRecord.put(columnaTitulo, velocidadUnidades);
						columnaTitulo = getString(R.string.fecha);
						lRecord.put(columnaTitulo, fecha);
						lRecord.put("Google Maps", strLinkGMaps);

						lWorkSheet.addRecord(lSpreadSheet.getKey(), lRecord);

					} while (cursor.moveToNext());
				}
				
				//Se borra la hoja por defecto de la hoja de cálculo recién creada
				ArrayList<WorkSheet> listaH = lSpreadSheet.getAllWorkSheets();		
				if (listaH != null && !idHojaDefecto.equals(lWorkSheet.getWorkSheetID())) {
					WorkSheet hojaDef = null;
					for (WorkSheet w : listaH) {
						// Buscamos la hoja creada por defecto (por su ID)
						if (w.getWorkSheetID().equals(idHojaDefecto)) {
							hojaDef = w;
						}
					}
					// Borramos la hoja por defecto
					lSpreadSheet.deleteWorkSheet(hojaDef);
				}		
				
				// A non-null result tells onPostExecute that the records were sent.
				return lSpreadSheet;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		
			// Cancelling, the toast and finish() happen only while the dialog is still showing.
			// A null result means no spreadsheet was obtained, so nothing was sent.
			if (dialog.isShowing()) {
				dialog.cancel();
				Toast.makeText(getApplicationContext(), result != null ? R.string.datos_enviados : R.string.error_envio,Toast.LENGTH_SHORT).show();
				finish();
			}
		}	
	}
}
