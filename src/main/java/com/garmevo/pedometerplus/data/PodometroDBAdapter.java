package com.garmevo.pedometerplus.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garmevo.pedometerplus.util.Utilidades;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every method except the constructor needs open() first. Until then, database and dbHelper are
 * null.
 */
public class PodometroDBAdapter {
	
	//Constantes
	private static final String DATABASE_TABLE_DATOS = "datos";
	private static final String DATABASE_TABLE_COORDENADAS = "coordenadas";

	private Context context;
	private SQLiteDatabase database;
	private PodometroDBHelper dbHelper;
	
	public PodometroDBAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Borra una ruta de la tabla de la base de datos
	 * @param id
	 * @return
	 */
	public boolean borraRuta(long id) {
		// Returns false when no row has that _id. Only datos is touched, so coordenadas rows with
		// that idruta stay.
		return  database.delete(DATABASE_TABLE_DATOS, "_id=" + id, null) > 0;
	}
	
	/**
	 * Borra todas las rutas de la tabla de la base de datos
	 */
	public void borraTodasRutas() {
		// Empties datos only. coordenadas keeps all its rows.
		dbHelper.getWritableDatabase().delete(DATABASE_TABLE_DATOS, null, null);
	}
	
	/**
	 * Cerrar la base de datos
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Metodo para editar el nombre de una ruta
	 * @param id
	 * @param nuevoNombre
	 * @return
	 */
	public boolean editarNombreRuta (long id, String nuevoNombre) {
		ContentValues args = new ContentValues();
		args.put("nombre", nuevoNombre);

		return database.update(DATABASE_TABLE_DATOS, args, "_id=" + id, null) > 0;
	}
	
	/**
	 * Metodo para insertar coordenadas en la base de datos para el posterior recorrido de una ruta
	 * @param idRuta
	 * @param latitud
	 * @param longitud
	 * @return
	 */
	public long insertaCoordenadas (Long idRuta, double latitud, double longitud) {
		
		Log.i("", "Insertando coordenadas en BD");
		ContentValues coordenadas = new ContentValues();
		
		coordenadas.put("idruta", idRuta);
		coordenadas.put("latitud", latitud);
		coordenadas.put("longitud", longitud);

		// Returns the new row _id, or -1 if the insert fails. A null idRuta against the not-null
		// idruta column is one such failure.
		return 	database.insert(DATABASE_TABLE_COORDENADAS, null, coordenadas);
	}
	
	@SuppressLint("SimpleDateFormat")
	/**
	 * Metodo para insertar datos en la tabla de rutas (datos)
	 * @param datos
	 * @return
	 */
	public long insertaDatos (Datos datos) {
		
		Log.i("", "Insertando datos en BD");
		ContentValues valores = new ContentValues();
		Date today = new Date();
		// The yyyy-MM-dd form matters because the week and month queries compare fecha as text
		// against SQLite date(), which uses the same form. In that form, string order is day
		// order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		//Cogemos la fecha del dia
		valores.put("nombre", sdf.format(today));
		valores.put("tipoEjercicio", datos.getTipoEjercicio());
		// Both nombre and fecha get today's date. The nombre and fecha held in datos are not used.
		valores.put("fecha", sdf.format(today));
		valores.put("pasos", datos.getPasos());
		valores.put("distancia", datos.getDistancia());
		valores.put("unidadesDistancia", datos.getUnidadDistancia());
		valores.put("tiempo", datos.getTiempo());
		valores.put("calorias", datos.getCalorias());
		valores.put("velocidadMedia", datos.getVelocidadMedia());
		valores.put("unidadesVelocidad", datos.getUnidadVelocidad());
		
		return  database.insert(DATABASE_TABLE_DATOS, null, valores);
	}
	
	/**
	 * Metodo para obtener los datos de una ruta
	 * @param id
	 * @return
	 */
	public Cursor obtenerRuta(long id) {
		
		Cursor cursor = database.query(true, DATABASE_TABLE_DATOS, 
				new String[] {"_id", "nombre", "tipoEjercicio", "fecha" , "pasos", "distancia", "unidadesDistancia", "tiempo","calorias","velocidadMedia","unidadesVelocidad"}, "_id=" + id, null, null, null, null, null);

		if (cursor != null) {
			// moveToFirst returns false for an unknown id, so callers must check before reading
			// columns.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Metodo para obtener las coordenadas de una ruta, para el GoogleMaps
	 * @param idRuta
	 * @return
	 */
	public Cursor obtieneCoordenadas(long idRuta) {
		
		Cursor cursor = database.query(true, DATABASE_TABLE_COORDENADAS, 
				new String[] {"_id", "idruta", "latitud", "longitud"}, "idruta=" + idRuta, null, null, null, null, null);

		// Left before its first row: the callers read it with while (moveToNext()).
		return cursor;
	}
	
	/**
	 * Metodo para obtener los ultimos TOP rutas con nombre, numero de pasos, calorias y distancia
	 * @param top
	 * @return
	 */
	public Cursor obtieneEstadisticasPasos(int top) {
		
		String topAux = String.valueOf(top);
		// top becomes the LIMIT. With _id DESC, top = 5 gives the five rows with the highest _id.
		Cursor cursor = database.query(true, DATABASE_TABLE_DATOS, 
				new String[] {"_id", "nombre", "tipoEjercicio", "fecha" , "pasos", "distancia", "unidadesDistancia", "tiempo","calorias","velocidadMedia", "unidadesVelocidad"}, null, null, null, null, "_id DESC", topAux);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Devuelve el número de filas de la base de datos
	 * @return
	 */
	public int obtieneNumFilas() {
		// count(*) always yields exactly one row, so reading column 0 works on an empty table and
		// gives 0.
		Cursor c = database.rawQuery("select count(*) from "+DATABASE_TABLE_DATOS, null);
		c.moveToFirst();
		int total = c.getInt(0);
		c.close();
		return total;
	}
	
	/**
	 * Metodo para obtener todas las rutas guardadas en la tabla de la base de datos
	 * orden -> 1:pasos/2:nombre/3:ultimas
	 * @return
	 */
	public Cursor obtieneRutasTodas(int orden) {

		//Recoge el cursor con la lista de los nombres de las rutas
		Cursor cursor = null;
		// Any orden other than 1, 2 or 3 returns null. These projections leave out
		// unidadesVelocidad.
		switch(orden) {
			//Pasos
			case 1: 
				//Lista de los nombres de las rutas
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, null,null,null,null, "pasos DESC");
				break;
			//Nombre
			case 2:
				//Lista de los nombres de las rutas
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, null,null,null,null, "nombre ASC");
				break;
			//Ultimas
			case 3:	
				//Lista de los nombres de las rutas
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, null,null,null,null, "_id DESC");	
				break;
		}
		
		return cursor;
	}
	
	/**
	 * Metodo para obtener todas las rutas guardadas en la tabla de la base de datos de la ultima semana
	 * @param orden
	 * @return
	 */
	public Cursor obtieneRutasUltimaSemana(int orden) {
		
		//Recoge el cursor con la lista de los nombres de las rutas
		String fecha = "date('"+Utilidades.calculaFecha(-7)+"')";
		// The filter is strict, so a row whose fecha equals the cutoff is left out. If date()
		// cannot parse what calculaFecha returns, it yields NULL and no row matches.
		Cursor cursor = null; 
		
		switch(orden) {
			//Pasos
			case 1: 
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, "fecha >"+fecha,null,null,null, "pasos DESC");
				break;
			//Nombre
			case 2:
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, "fecha >"+fecha,null,null,null, "nombre ASC");	
				break;
			//Ultimas
			case 3:	
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, "fecha >"+fecha,null,null,null, "_id DESC");
				break;
		}
		
		return cursor;
	}
	
	/**
	 * Metodo para obtener todas las rutas guardadas en la tabla de la base de datos del ultimo mes
	 * @param orden
	 * @return
	 */
	public Cursor obtieneRutasUltimoMes(int orden) {
		
		//Recoge el cursor con la lista de los nombres de las rutas
		String fecha = "date('"+Utilidades.calculaFecha(-31)+"')";
		// Uses the same filter and orden values as obtieneRutasUltimaSemana, with -31 passed to
		// calculaFecha. Other orden values return null.
		Cursor cursor = null;

		switch(orden) {
			//Pasos
			case 1: 
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, "fecha >"+fecha,null,null,null, "pasos DESC");
				break;
			//Nombre
			case 2:
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, "fecha >"+fecha,null,null,null, "nombre ASC");
				break;
			//Ultimas
			case 3:	
				cursor = database.query(DATABASE_TABLE_DATOS, new String[] {"_id", "nombre", "tipoEjercicio",
						"fecha" , "pasos", "distancia", "unidadesDistancia", 
						"tiempo","calorias","velocidadMedia"}, "fecha >"+fecha,null,null,null, "_id DESC");
				break;
		}
		
		return cursor;
	}
	
	/**
	 * Método para obtener el ID superior de la base de datos (último ID)
	 * @return
	 */
	public long obtieneUltimoID() {
		
		Cursor c=database.rawQuery("SELECT _id from "+DATABASE_TABLE_DATOS+" order by _id DESC limit 1", null);
		// A result of 0 means the table is empty, since AUTOINCREMENT ids start at 1. The result
		// is the highest _id still present, which is not the last one inserted if that row was
		// deleted.
		long id = 0;
		if (c != null && c.moveToFirst()) {
		    id = c.getLong(0); //The 0 is the column index, we only have 1 column
		}
		c.close();
	
		return id;
	}
	
	/**
	 * Abrir la base de datos
	 * @return
	 */
	public PodometroDBAdapter open() {
		// Each call builds a new helper. getWritableDatabase runs onCreate or onUpgrade on the
		// first open when needed.
		dbHelper = new PodometroDBHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
}
