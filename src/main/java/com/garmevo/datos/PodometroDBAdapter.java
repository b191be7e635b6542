/*
 * Reads and writes exercise sessions and their latitude/longitude points in the SQLite database
 * that PodometroDBHelper creates. open must run first, because it builds the helper and caches the
 * writable database that the other methods use, and close releases it through the helper. Sessions
 * go in from a Datos object and come back as Cursors that the caller reads and closes. The list
 * queries share one column set and pick their ORDER BY from an int code.
 */
package com.garmevo.datos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garmevo.pedometerplus.R;
import com.garmevo.utiles.Utilidades;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PodometroDBAdapter {

	private Context context;
	private SQLiteDatabase database;
	private PodometroDBHelper dbHelper;
	private static final String DATABASE_TABLE_DATOS = "datos";
	private static final String DATABASE_TABLE_COORDENADAS = "coordenadas";

	public PodometroDBAdapter(Context context) {
		this.context = context;
	}

	public PodometroDBAdapter open() throws SQLException {
		dbHelper = new PodometroDBHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	@SuppressLint("SimpleDateFormat")
	public long insertaDatos(Datos datos) {

		Log.i("", "Insertando datos en BD");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Obtenemos fecha actual
		Date date = new Date();
		// Inicializamos datos
		ContentValues cv = new ContentValues();
		cv.put("nombre", context.getString(R.string.nombre_ruta) + sdf.format(date));
		cv.put("tipoEjercicio", datos.getTipoEjercicio());
		cv.put("fecha", sdf.format(date));
		cv.put("pasos", datos.getPasos());
		cv.put("distancia", datos.getDistancia());
		cv.put("unidadesDistancia", datos.getUnidadDistancia());
		cv.put("tiempo", datos.getTiempo());
		cv.put("calorias", datos.getCalorias());
		cv.put("velocidadMedia", datos.getVelocidadMedia());
		cv.put("unidadesVelocidad", datos.getUnidadVelocidad());

		return database.insert(DATABASE_TABLE_DATOS, null, cv);
	}

	/**
	 * obtieneCoordenadas later finds these rows through idruta. The schema adds no foreign key, so
	 * no datos row has to exist for the given idRuta.
	 */
	public long insertaCoordenadas(Long idRuta, double latitud, double longitud) {

		Log.i("", "Insertando coordenadas en BD");

		// Inicializamos datos
		ContentValues cv = new ContentValues();
		cv.put("idruta", idRuta);
		cv.put("latitud", latitud);
		cv.put("longitud", longitud);
		return database.insert(DATABASE_TABLE_COORDENADAS, null, cv);
	}

	/**
	 * orden 1 sorts by most steps, 2 by name and 3 by newest _id. Any other value matches no case
	 * and returns null. The columns leave out unidadesVelocidad, unlike obtenerRuta.
	 */
	public Cursor obtieneRutasTodas(int orden) {

		Cursor res = null;
		switch (orden) {
		case 1: // Ordenamos por num pasos descendente
			res = database.query(DATABASE_TABLE_DATOS, new String[] { "_id",
					"nombre", "tipoEjercicio", "fecha", "pasos", "distancia",
					"unidadesDistancia", "tiempo", "calorias",
					"velocidadMedia" }, null, null, null, null, "pasos DESC");
			break;
		case 2: // Ordenamos por nombre ruta ascedente
			res = database.query(DATABASE_TABLE_DATOS, new String[] { "_id",
					"nombre", "tipoEjercicio", "fecha", "pasos", "distancia",
					"unidadesDistancia", "tiempo", "calorias",
					"velocidadMedia" }, null, null, null, null, "nombre ASC");
			break;
		case 3: // Ordenamos por id (mas reciente)
			res = database.query(DATABASE_TABLE_DATOS, new String[] { "_id",
					"nombre", "tipoEjercicio", "fecha", "pasos", "distancia",
					"unidadesDistancia", "tiempo", "calorias",
					"velocidadMedia" }, null, null, null, null, "_id DESC");
			break;
		}
		return res;
	}

	public Cursor obtieneRutasUltimoMes(int orden) {

		// The value from Utilidades.calculaFecha is wrapped in SQLite date() and compared with the
		// stored text fecha. The strict > leaves out rows on that exact day, and an unparsable
		// value makes date() NULL, so no row matches.
		String ultimoMes = "date('" + Utilidades.calculaFecha(-31) + "')";
		Cursor res = null;
		switch (orden) {
		case 1: // Ordenamos por num pasos descendente
			res = database
					.query(DATABASE_TABLE_DATOS, new String[] { "_id",
							"nombre", "tipoEjercicio", "fecha", "pasos",
							"distancia", "unidadesDistancia", "tiempo",
							"calorias", "velocidadMedia" }, "fecha >"
							+ ultimoMes, null, null, null, "pasos DESC");
			break;
		case 2: // Ordenamos por nombre ruta ascedente
			res = database
					.query(DATABASE_TABLE_DATOS, new String[] { "_id",
							"nombre", "tipoEjercicio", "fecha", "pasos",
							"distancia", "unidadesDistancia", "tiempo",
							"calorias", "velocidadMedia" }, "fecha >"
							+ ultimoMes, null, null, null, "nombre ASC");
			break;
		case 3: // Ordenamos por id (mas reciente)
			res = database
					.query(DATABASE_TABLE_DATOS, new String[] { "_id",
							"nombre", "tipoEjercicio", "fecha", "pasos",
							"distancia", "unidadesDistancia", "tiempo",
							"calorias", "velocidadMedia" }, "fecha >"
							+ ultimoMes, null, null, null, "_id DESC");
			break;
		}
		return res;
	}

	public Cursor obtieneRutasUltimaSemana(int orden) {

		// Uses the same filter and ordering codes as obtieneRutasUltimoMes, with the cutoff taken
		// from calculaFecha(-7) instead of -31.
		String ultimaSemana = "date('" + Utilidades.calculaFecha(-7) + "')";
		Cursor res = null;
		switch (orden) {
		case 1: // Ordenamos por num pasos descendente
			res = database
					.query(DATABASE_TABLE_DATOS, new String[] { "_id",
							"nombre", "tipoEjercicio", "fecha", "pasos",
							"distancia", "unidadesDistancia", "tiempo",
							"calorias", "velocidadMedia" }, "fecha >"
							+ ultimaSemana, null, null, null, "pasos DESC");
			break;
		case 2: // Ordenamos por nombre ruta ascedente
			res = database
					.query(DATABASE_TABLE_DATOS, new String[] { "_id",
							"nombre", "tipoEjercicio", "fecha", "pasos",
							"distancia", "unidadesDistancia", "tiempo",
							"calorias", "velocidadMedia" }, "fecha >"
							+ ultimaSemana, null, null, null, "nombre ASC");
			break;
		case 3: // Ordenamos por id (mas reciente)
			res = database
					.query(DATABASE_TABLE_DATOS, new String[] { "_id",
							"nombre", "tipoEjercicio", "fecha", "pasos",
							"distancia", "unidadesDistancia", "tiempo",
							"calorias", "velocidadMedia" }, "fecha >"
							+ ultimaSemana, null, null, null, "_id DESC");
			break;
		}
		return res;
	}

	/**
	 * True only when a row with that _id existed and was updated; an unknown id gives false.
	 */
	public boolean editarNombreRuta(long idRuta, String nombre) {

		ContentValues args = new ContentValues();
		args.put("nombre", nombre);

		return database.update(DATABASE_TABLE_DATOS, args, "_id=" + idRuta,
				null) > 0;
	}

	/**
	 * Deletes only the datos row; coordenadas rows whose idruta equals rowId stay in their table.
	 */
	public boolean borraRuta(long rowId) {

		return database.delete(DATABASE_TABLE_DATOS, "_id=" + rowId, null) > 0;
	}

	public void borraTodasRutas() {

		// Empties datos alone and leaves coordenadas as it is.
		dbHelper.getWritableDatabase().delete(DATABASE_TABLE_DATOS, null, null);
	}

	public long obtieneUltimoID() {

		// Stays 0 when datos is empty; autoincrement ids start at 1, so 0 never matches a real
		// row.
		long ultimoId = 0;
		String query = "SELECT _id from datos order by _id DESC limit 1";
		Cursor c = database.rawQuery(query, null);
		if (c != null) {
			if (c.moveToFirst()) {
				ultimoId = c.getLong(0);
			}
			c.close();
		}
		return ultimoId;
	}

	public Cursor obtieneCoordenadas(long idRuta) {

		// distinct has no effect here because _id is unique per row, and without ORDER BY the
		// points come back in no guaranteed order.
		Cursor c = database.query(true, DATABASE_TABLE_COORDENADAS,
				new String[] { "_id", "idruta", "latitud", "longitud" },
				"idruta=" + idRuta, null, null, null, null, null);
		if (c != null) {
			// Left before its first row: the callers read it with while (moveToNext()).
			c.moveToPosition(-1);
		}
		return c;
	}

	public Cursor obtenerRuta(long idRuta) throws SQLException {

		Cursor c = database.query(true, DATABASE_TABLE_DATOS, new String[] {
				"_id", "nombre", "tipoEjercicio", "fecha", "pasos",
				"distancia", "unidadesDistancia", "tiempo", "calorias",
				"velocidadMedia", "unidadesVelocidad" }, "_id=" + idRuta,
				null, null, null, null, null);
		if (c != null) {
			// When no row matches, moveToFirst returns false and the cursor is empty, so reading a
			// column without checking getCount fails.
			c.moveToFirst();
		}
		return c;
	}

	public int obtieneNumFilas() {

		Cursor c = database.rawQuery("select count(*) from datos", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	public Cursor obtieneEstadisticasPasos(int num) {

		String numFilas = String.valueOf(num);

		// Returns the newest num sessions by _id. For num = 7 the limit string is "7", so the
		// cursor holds at most 7 rows, highest _id first, already placed on the first one.
		Cursor c = database.query(true, DATABASE_TABLE_DATOS, new String[] {
				"_id", "nombre", "tipoEjercicio", "fecha", "pasos",
				"distancia", "unidadesDistancia", "tiempo", "calorias",
				"velocidadMedia", "unidadesVelocidad" }, null, null, null,
				null, "_id DESC", numFilas);
		if (c != null) {
			c.moveToFirst();
		}

		return c;
	}
}
