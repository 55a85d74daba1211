/*
 * SQLite open helper for a working database file at a location the caller gives. The constructor
 * keeps p.ci() in ps so onCreate can use it later. When SQLiteOpenHelper first creates the file,
 * it calls onCreate. That method builds every auxiliary table from
 * Ser.bd.tablas_auxiliares_definicion(), adds fixed rows to memo, and then tries each auxiliary
 * field definition as a new column of busquedas.
 */
package com.selvaria.easy_database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Data extends SQLiteOpenHelper {

	P ps;
	
    /**
     * The version is fixed at 1, so onUpgrade is not reached while it stays 1; the file is not
     * opened or created until a database is first requested from the helper.
     */
    public Data(P p, String ubicacion) {
        super(Ser.contexto, ubicacion, null, 1);
		p.donde("Data (Data)");
		Cli cli = Ser.cli[p.pd.cid];
		ps = p.ci();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		ps.donde("Data (onCreate)");
		Cli cli = Ser.cli[ps.pd.cid];

		//Crear las tablas auxiliares.
		D.debug(ps.ci(), "#data", "Nueva base de datos. <b>Creando las tablas auxiliares necesarias.</b> <b>Base de datos ubicación:</b> "+new BD().BD_get_datos(ps.c(),cli.bd_id_trabajo).path_archivo);
		ArrayList<BD_tabla> tabla_campos = Ser.bd.tablas_auxiliares_definicion();
		for (BD_tabla ct1: tabla_campos){
			StringBuilder stringBuilder = new StringBuilder();
			// Definitions are joined by commas and the parenthesis is closed after the last one,
			// so table t with [a TEXT, b INTEGER] gives CREATE TABLE IF NOT EXISTS t (a TEXT, b
			// INTEGER); each table therefore needs at least one definition.
			stringBuilder.append("CREATE TABLE IF NOT EXISTS "+ct1.tabla_id+" (");
			int tot = ct1.campos_definiciones.size();
			for (int i = 0; i<tot; i++){
				stringBuilder.append(ct1.campos_definiciones.get(i));
				if (i==tot-1){
					stringBuilder.append(")");
				} else {
					stringBuilder.append(", ");
				}
			}
			D.debug(ps.ci(), "#data1", "<b>Creando la tabla auxiliar:</b> "+ct1.tabla_id+". <b>SQL:</b> "+stringBuilder.toString());
			db.execSQL(stringBuilder.toString());
		}
		
		//Crear campos en la tabla memo necesarios cada vez que se crea una nueva base de datos
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('fecha_update', '')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('hora_update', '')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('timestamp_update', '0')");
		// One timestamp feeds the unique id and all three timestamp rows so they agree; device abc
		// at timestamp 1000 gives bd_unique_id abc_1000.
		Long timestamp = Fecha.timestamp_ahora();
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_creador', '"+G.memo("id_device")+"')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_unique_id', '"+G.memo("id_device")+"_"+timestamp+"')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_timestamp_create', '"+timestamp+"')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_timestamp_estructura_update', '"+timestamp+"')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_timestamp_datos_update', '"+timestamp+"')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_tipo', '')");
					
		//Intentar agregar cada campo a la tabla busquedas; los errores de SQLite se ignoran.
		for (BD_tabla ct1: tabla_campos) {
			for (String aux1 : ct1.campos_definiciones) {
				String sql = "ALTER TABLE busquedas ADD COLUMN "+aux1;
				try {
					db.execSQL(sql);	
				} catch (SQLiteException e) {
				}
			}
		}
		
		D.debug(ps.ci(), "#data", "<u>SALIENDO</u>");
	}

	public void onUpgrade(SQLiteDatabase db, int v_vieja, int v_nueva) {
	}

}
