/*
 * Opens an SQLite file at a path given by the caller, at version 1, logging the client's working
 * database on construction. onCreate, run when the file has no schema version yet, only logs and
 * creates nothing, and onUpgrade does nothing.
 */
package com.selvaria.easy_database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BD_assets_openHelper extends SQLiteOpenHelper {

	/**
	 * Saved from the constructor for use in onCreate.
	 */
	P p;

	public BD_assets_openHelper(P p, String ubicacion_archivo) {
		super(AA.aa, ubicacion_archivo, null, 1);
		p.donde("BD_assets_openHelper (BD_assets_openHelper)");
		Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(),"#data8","<u>ENTRANDO</u>. <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>BD path archivo:</b> " + ubicacion_archivo);
		this.p = p.ci();
	}


//ON CREATE
	@Override
	public void onCreate(SQLiteDatabase baseDatos) {
		p.donde("BD_assets_openHelper (onCreate)");
		Cli cli = Ser.cli[p.pd.cid];

		D.debug(p.ci(),"#flujo122 #bd_crear1 #data","Nueva base de datos. <b>Creando las tablas auxiliares necesarias.</b> <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>Base de datos ubicación:</b> " + Ser.bd.BD_get_datos(p.c(),cli.bd_id_trabajo).path_archivo);

        D.debug(p.ci(),"#data","<u>SALIENDO</u>");
	}
//FIN ON CREATE


//ON UPGRADE
	@Override
	public void onUpgrade(SQLiteDatabase baseDatos, int version_antigua, int version_nueva) {
	}
}
