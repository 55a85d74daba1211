/*
 * SQLite open helper for the system database; its path comes from memo entry bd_sys_ubicacion,
 * with bd_sys.sqlite in the app files directory as the default. On first creation, onCreate builds
 * six tables. bds describes each database with its file location and transfer settings.
 * directorios, socios and reg_visitados hold paths, partners and visited records, and two sharing
 * tables hold permission columns per database and per table.
 */
package com.selvaria.easy_database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Data_sys extends SQLiteOpenHelper {

	P ps;

	/**
	 * The path is read once here, so changing the memo entry afterwards does not move an already
	 * built helper.
	 */
	public Data_sys(P p) {
		super(Ser.contexto, G.memo("bd_sys_ubicacion", Ser.contexto.getFilesDir()+"/bd_sys.sqlite"), null, 1);
		p.donde("Data_sys (Data_sys)");
		ps = p.ci();
	}

	/**
	 * Called only when the file is first created; IF NOT EXISTS keeps each statement harmless if a
	 * table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		ps.donde("Data_sys (onCreate)");

		D.debug(ps.ci(), "", "<u>ENTRANDO</u>. <b>Creando las tablas necesarias en la base de datos del sistema</b>");

		/******************************************************
		 		 bds. Base de datos con todos los datos
		 ******************************************************/
		String s = "CREATE TABLE IF NOT EXISTS bds" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" bd_id_u TEXT DEFAULT ''," +
				" bd_id INTEGER NOT NULL UNIQUE," +
				" bd_alias TEXT DEFAULT ''," +
				" bd_pre TEXT DEFAULT ''," +
				" fichero_sqlite TEXT DEFAULT ''," +
				" ubicacion TEXT DEFAULT ''," +
				" path TEXT DEFAULT ''," +
				" owner TEXT DEFAULT ''," +
				" fecha_update TEXT DEFAULT ''," +
				" hora_update TEXT DEFAULT ''," +
				" timestamp_update INTEGER DEFAULT 0," +
				" ftp_servidor TEXT DEFAULT ''," +
				" ftp_usuario TEXT DEFAULT ''," +
				" ftp_contra TEXT DEFAULT ''," +
				" ftp_puerto TEXT DEFAULT ''," +
				" boton_subir TEXT DEFAULT ''," +
				" boton_bajar TEXT DEFAULT ''," +
				" historial TEXT DEFAULT ''," +
				" background TEXT DEFAULT ''," +
				" logo TEXT DEFAULT ''," +
				" ultima_entrada TEXT DEFAULT ''," +
				" solo_lectura TEXT DEFAULT ''" +
				")";
		// bd_id is NOT NULL UNIQUE, so inserting a second row with the same id fails; other text
		// columns default to '' and timestamp_update to 0, so rows inserted with few values read
		// back as empty strings rather than null.
		db.execSQL(s);

		/******************************************************
		 		Directorios de las BDs
		 ******************************************************/
		s = "CREATE TABLE IF NOT EXISTS directorios" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" bd_id TEXT DEFAULT ''," +
				" notas TEXT DEFAULT ''," +
				" fichero_tipo TEXT DEFAULT ''," +
				" path TEXT DEFAULT ''," +
				" escribir TEXT DEFAULT ''" +
				")";
		// Each row ties a path and file type to a database through bd_id, which is stored here as
		// text.
		db.execSQL(s);
		
		/******************************************************
		  				socios de las BDs
		 ******************************************************/
		s = "CREATE TABLE IF NOT EXISTS socios" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" socio_id TEXT DEFAULT ''," +
				" presentador TEXT DEFAULT ''," +
				" notas TEXT DEFAULT ''," +
				" telefono TEXT DEFAULT ''," +
				" email TEXT DEFAULT ''" +
				")";
		// Partner contact list; socio_id is the value both sharing tables carry, though no
		// constraint links them.
		db.execSQL(s);
		
		/******************************************************
		  				Registros visitados
		 ******************************************************/
		s = "CREATE TABLE IF NOT EXISTS reg_visitados" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" bd_id TEXT DEFAULT ''," +
				" tabla_id TEXT DEFAULT ''," +
				" reg_id TEXT DEFAULT ''" +
				")";
		// One row per visited record, located by database, table and record id, all text with no
		// uniqueness, so repeat visits can add duplicate rows.
		db.execSQL(s);

		/******************************************************
		  				BDs compartidas
		 ******************************************************/
		s = "CREATE TABLE IF NOT EXISTS bds_compartidas" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" bd_id TEXT DEFAULT ''," +
				" socio_id TEXT DEFAULT ''," +
				" anadir_tabla TEXT DEFAULT ''," +  		/* Permisos */
				" borrar_tabla TEXT DEFAULT ''," +			/* Permisos */
				" editar_tabla TEXT DEFAULT ''," +			/* Permisos */
				" modificar_tabla TEXT DEFAULT ''," +			/* Permisos */
				"  permisos TEXT DEFAULT ''" +			/* Permisos */
				")";
		// Per-partner permission flags for a whole database, each held as text.
		db.execSQL(s);
		
		/******************************************************
		  				Tablas compartidas en las BDs
		 ******************************************************/
		s = "CREATE TABLE IF NOT EXISTS tablas_compartidas" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" bd_id TEXT DEFAULT ''," +
				" tabla_id TEXT DEFAULT ''," +
				" socio_id TEXT DEFAULT ''," +
				" condi TEXT DEFAULT ''," +
				" anadir_reg TEXT DEFAULT ''," +  		/* Permisos */
				" borrar_reg TEXT DEFAULT ''," +			/* Permisos */
				" editar_reg TEXT DEFAULT ''," +			/* Permisos */
				" permisos TEXT DEFAULT ''" +			/* Permisos */
				")";
		// Per-partner permissions on a single table, with a condi text column beside the flags.
		db.execSQL(s);

		D.debug(ps.ci(), "", "<u>SALIENDO</u>");
	}

	/**
	 * Empty: with version 1 fixed in the constructor there is nothing to migrate.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
