/*
 * Creates the two-table schema the adapter uses: datos for sessions and coordenadas for points
 * tied to a session through idruta.
 */
package com.garmevo.datos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PodometroDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "podometroDB";
	private static final String TAG = "PodometroDBHelper";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops both tables and their
	 * data before recreating them.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * tipoEjercicio is declared text although Datos holds it as an int, and fecha holds the
	 * yyyy-MM-dd text written by the adapter.
	 */
	private static final String CREATE_TABLE_DATOS = "create table datos (_id integer primary key autoincrement, "
			+ "nombre text not null, " + "tipoEjercicio text not null, "
			+ "fecha date not null, " + "pasos integer not null, "
			+ "distancia float not null, "
			+ "unidadesDistancia text not null, "
			+ "tiempo text not null, " + "calorias float not null, "
			+ "velocidadMedia float not null, "
			+ "unidadesVelocidad text not null);";
	/**
	 * idruta carries no foreign key, so deleting a datos row leaves its points here.
	 */
	private static final String CREATE_TABLE_COORDENADAS = "create table coordenadas (_id integer primary key autoincrement, "
			+ "idruta long not null, "
			+ "latitud real not null, "
			+ "longitud real not null);";

	public PodometroDBHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i(TAG, "Base de datos creada");
		db.execSQL(CREATE_TABLE_DATOS);
		db.execSQL(CREATE_TABLE_COORDENADAS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS datos");
		database.execSQL("DROP TABLE IF EXISTS coordenadas");
		onCreate(database);
	}
}
