/*
 * Creates and versions the SQLite database "podometroDB", which holds a route table (datos) and a
 * point table (coordenadas). PodometroDBAdapter.open calls getWritableDatabase, and
 * SQLiteOpenHelper then runs onCreate on first use or onUpgrade when the stored version is lower.
 */
package com.garmevo.pedometerplus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PodometroDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "PodometroDBHelper";
	private static final String DATABASE_NAME = "podometroDB";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes every stored route
	 * and point.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TABLE_DATOS = 
		"create table datos (_id integer primary key autoincrement, "
		+ "nombre text not null, tipoEjercicio text not null, fecha date not null, "
		+ "pasos integer not null, distancia float not null, unidadesDistancia text not null, "
		+ "tiempo text not null, calorias float not null, velocidadMedia float not null, unidadesVelocidad text not null);";

	/**
	 * idruta holds a datos _id by value only, with no foreign key, so deleting a route leaves its
	 * coordinates rows in place.
	 */
	private static final String CREATE_TABLE_COORDENADAS = 
		"create table coordenadas (_id integer primary key autoincrement, "
		+ "idruta long not null, "
		+ "latitud real not null, "
		+ "longitud real not null);";

	/**
	 * Constructor
	 */
	public PodometroDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.i(TAG,"Base de datos creada");
		database.execSQL(CREATE_TABLE_DATOS);
		database.execSQL(CREATE_TABLE_COORDENADAS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		Log.w(TAG, "Upgrading database from version " + versionAnterior + " to "
				+ versionNueva + ", which will destroy all old data");
		
		db.execSQL("DROP TABLE IF EXISTS datos"); 
		db.execSQL("DROP TABLE IF EXISTS coordenadas"); 
		
		// Reuses onCreate so both table definitions live in one place.
		onCreate(db);
	}

}
