/*
 * Shows one saved route in two tabs: a map of its stored points and a table of its recorded
 * values. The route id comes from the "idRuta" extra, or, when the "pantallaComenzar" extra is
 * set, from the newest database row, in which case the points passed in are first written as that
 * route's coordinates. Both branches then read the route row and its coordinates back from the
 * database, copy the row into fields for the details tab and rewrap the points for the map tab. A
 * quick-action menu on the edit button renames or deletes the route through the same adapter,
 * which stays open until onDestroy.
 */
package com.garmevo.mipodometro;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.garmevo.datos.PodometroDBAdapter;
import com.garmevo.pedometerplus.R;
import com.garmevo.quickActions.ActionItem;
import com.garmevo.quickActions.QuickAction;

import java.util.ArrayList;

/**
 * Tab screen for one saved route: a map tab fed with the stored coordinates and a details tab fed
 * with the route's row values. The activity expects extras; listaPuntosGuardados is only filled inside
 * that branch and the map tab setup below reads it.
 */
public class ResumenRuta extends TabActivity {

	/**
	 * Opened in onCreate and kept open so the rename and delete callbacks can use it; closed in
	 * onDestroy.
	 */
	private PodometroDBAdapter dbAdapter;
	/**
	 * cursor holds the single route row and cursorCoordenadas its points; both are handed to
	 * startManagingCursor so the activity's lifecycle manages them.
	 */
	private Cursor cursor, cursorCoordenadas;

	TextView tituloRuta;
	/**
	 * Set in either extras branch; later identifies the route to rename or delete.
	 */
	Long idRuta;
	private QuickAction quickAction;

	/**
	 * Copied from the route row in onCreate and forwarded unchanged as extras to the details tab.
	 */
	String numeroPasos;
	String fechaString;
	String tipoEjercicio;
	float distancia;
	String unidadesDistancia;
	String tiempo;
	float calorias;
	float velocidadMedia;
	String unidadesVelocidad;

	/**
	 * Filled only in the pantallaComenzar branch and used only to insert coordinates; the map tab
	 * is built from listaPuntosGuardados instead.
	 */
	ArrayList<GeoPoint> listaPuntos = new ArrayList<GeoPoint>();
	ArrayList<GeoPoint> listaPuntosGuardados;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_activity);

		FlurryAgent.onStartSession(this,
				"FLURRY_API_KEY");

		dbAdapter = new PodometroDBAdapter(this);
		dbAdapter.open();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.getBoolean("pantallaComenzar")) {
				// Guarda las coordenadas de la ruta en la BBDD
				idRuta = dbAdapter.obtieneUltimoID();
				ArrayList<ParcelableGeoPoint> pointsExtra = getIntent()
						.getParcelableArrayListExtra("listaGeopoints");

				for (ParcelableGeoPoint point : pointsExtra) {
					listaPuntos.add(point.getGeoPoint());
				}

				// A screen built again (after a turn of the device) finds them stored already.
				if (savedInstanceState == null) {
					for (GeoPoint g : listaPuntos) {
						dbAdapter.insertaCoordenadas(idRuta, g.getLatitudeE6(),
								g.getLongitudeE6());
					}
				}
				// Read after the inserts so the row and its coordinates come from the same stored
				// state as in the other branch.
				cursor = dbAdapter.obtenerRuta(idRuta);
			} else {
				idRuta = extras.getLong("idRuta");
				cursor = dbAdapter.obtenerRuta(idRuta);
			}

			// Coordinates are always read back from storage, so the map shows what was saved
			// rather than the raw extra.
			cursorCoordenadas = dbAdapter.obtieneCoordenadas(idRuta);

			startManagingCursor(cursor);

			tituloRuta = (TextView) findViewById(R.id.tituloRuta);
			tituloRuta
					.setText(cursor.getString(cursor.getColumnIndexOrThrow("nombre")));

			numeroPasos = cursor.getString(cursor.getColumnIndexOrThrow("pasos"));
			fechaString = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
			tipoEjercicio = cursor.getString(cursor
					.getColumnIndexOrThrow("tipoEjercicio"));
			distancia = cursor
					.getFloat(cursor.getColumnIndexOrThrow("distancia"));
			unidadesDistancia = cursor.getString(cursor
					.getColumnIndexOrThrow("unidadesDistancia"));
			tiempo = cursor.getString(cursor.getColumnIndexOrThrow("tiempo"));
			calorias = cursor.getFloat(cursor.getColumnIndexOrThrow("calorias"));
			velocidadMedia = cursor.getFloat(cursor
					.getColumnIndexOrThrow("velocidadMedia"));
			unidadesVelocidad = cursor.getString(cursor
					.getColumnIndexOrThrow("unidadesVelocidad"));

			startManagingCursor(cursorCoordenadas);

			listaPuntosGuardados = new ArrayList<GeoPoint>();

			// moveToNext from the start position visits every coordinate row once; with no rows
			// the list stays empty and the map tab gets an empty list.
			while (cursorCoordenadas.moveToNext()) {

				double latitud = cursorCoordenadas.getDouble(cursorCoordenadas
						.getColumnIndexOrThrow("latitud"));
				double longitud = cursorCoordenadas.getDouble(cursorCoordenadas
						.getColumnIndexOrThrow("longitud"));
				// The stored values are microdegrees from getLatitudeE6/getLongitudeE6, so
				// truncating to int restores them exactly, e.g. 40416775.0 becomes 40416775.
				listaPuntosGuardados.add(new GeoPoint((int) latitud, (int) longitud));
			}
		}

		TabHost tabHost = this.getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch the Mapa Ruta activity
		intent = new Intent(this, MapaRuta.class);
		// GeoPoint is wrapped in ParcelableGeoPoint so the list can travel as an intent extra.
		ArrayList<ParcelableGeoPoint> pointsExtra = new ArrayList<ParcelableGeoPoint>();
		for (GeoPoint point : listaPuntosGuardados) {
			pointsExtra.add(new ParcelableGeoPoint(point));
		}
		intent.putExtra("listaGeopoints", pointsExtra);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("mapa")
				.setIndicator(createTabView(this, getString(R.string.tab_mapa)))
				.setContent(intent);
		tabHost.addTab(spec);

		// Se carga la otra lengüeta con las estadísticas del ejercicio
		intent = new Intent(this, DetallesRuta.class);
		// The details tab receives the values themselves, not the route id, so it needs no
		// database access.
		Bundle b = new Bundle();
		b.putString("numeroPasos", numeroPasos);
		b.putString("fecha", fechaString);
		b.putString("tipoEjercicio", tipoEjercicio);
		b.putFloat("distancia", distancia);
		b.putString("unidadesDistancia", unidadesDistancia);
		b.putString("tiempo", tiempo);
		b.putFloat("calorias", calorias);
		b.putFloat("velocidadMedia", velocidadMedia);
		b.putString("unidadesVelocidad", unidadesVelocidad);

		intent.putExtras(b);

		spec = tabHost
				.newTabSpec("detalles")
				.setIndicator(
						createTabView(this, getString(R.string.tab_detalles)))
				.setContent(intent);
		tabHost.addTab(spec);

		// Index 1 is the second tab added, "detalles", so the screen opens on the details.
		tabHost.setCurrentTab(1);

		// The listener tells the items apart by position (0 rename, 1 delete), in the order they
		// are added below, so the ids passed here are not consulted.
		ActionItem editarAccion = new ActionItem(1, getString(R.string.editarNombre));
		ActionItem eliminarAccion = new ActionItem(1, getString(R.string.eliminar));

		quickAction = new QuickAction(this, 1);

		quickAction.addActionItem(editarAccion);
		quickAction.addActionItem(eliminarAccion);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (pos == 0)
					muestraEditarNombre();
				else {
					// Deletes by id and closes the screen straight away.
					dbAdapter.borraRuta(idRuta);
					Toast.makeText(getApplicationContext(),
							R.string.ruta_eliminada_correctamente, Toast.LENGTH_SHORT).show();

					finish();
				}
			}

			private void muestraEditarNombre() {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(ResumenRuta.this);
				editDialog.setTitle(R.string.editar_nombre_ruta);

				final EditText editText = new EditText(ResumenRuta.this);
				editText.setText("");
				editText.setMaxLines(1);
				editDialog.setView(editText);

				editDialog.setPositiveButton(
						R.string.aceptar_dialog_cambiar_nombre,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// An empty entry does nothing; otherwise the title is updated on
								// screen first and the database then stores the text read back
								// from that title.
								if (!editText.getText().toString().equals("")) {
									tituloRuta.setText(editText.getText()
											.toString());
									dbAdapter.editarNombreRuta(idRuta,
											tituloRuta.getText().toString());
									Toast.makeText(
											getApplicationContext(),
											R.string.nombre_de_ruta_cambiado,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

				editDialog.setNegativeButton(
						R.string.cancelar_dialog_cambiar_nombre,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				editDialog.show();
			}
		});

	}

	/**
	 * Inflates the custom tab layout and sets its label; used for both tab indicators.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tabText);
		tv.setText(text);
		return view;
	}

	/**
	 * Takes a View so it can serve as a click handler; just closes the screen.
	 */
	public void botonAtras(View v) {
		finish();
	}

	public void botonEditar(View v) {
		// Opens the rename/delete menu anchored to the clicked view.
		quickAction.show(v);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Applied once the window exists, switching it to 32-bit RGBA.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session begun in onCreate.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Guards against onDestroy running when onCreate never created the adapter.
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		super.onDestroy();
	}

}
