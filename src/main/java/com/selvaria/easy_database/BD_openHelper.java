/*
 * Opens the SQLite database at a given path as schema version 1, with upgrade and downgrade doing
 * nothing. The first time the database is opened and the file has no schema, onCreate runs. It
 * builds one CREATE TABLE statement for each auxiliary table definition from Ser.bd and seeds the
 * memo table with metadata rows. It then tries to add every auxiliary column definition to the
 * busquedas table.
 */
package com.selvaria.easy_database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BD_openHelper extends SQLiteOpenHelper {
	
	P p;

	public BD_openHelper(P p, String BD_path_full) {
		// SQLiteOpenHelper does not open the file here; the file is opened later on first access,
		// which is when onCreate may run, so the existence check below reflects the file before
		// any creation.
		super(AA.aa, BD_path_full, null, 1);
		String donde = "BD_openHelper (BD_openHelper)";
		p.donde(donde);
		Cli cli = Ser.cli[p.pd.cid];
		boolean existe = cli.archivos.archivo_existe_fisicamente(BD_path_full);
		D.debug(p.ci(), "#data8", "<u>ENTRANDO</u>. <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>BD path archivo:</b> " + BD_path_full + ". <b>Existe el archivo:</b> " + existe);
		
		// Keeps the copy from p.ci() so that onCreate, which runs later on the first database
		// access, has a context for logging and for finding the client.
		this.p = p.ci();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String donde = "BD_openHelper (onCreate)";
		p.donde(donde);
		Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(), "#bd_crear1 #bd_imp0 #data", "Nueva base de datos. <b>Creando las tablas auxiliares necesarias.</b> <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>Base de datos ubicación:</b> " + Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo).path_archivo);
		
		ArrayList<BD_tabla> tablas = Ser.bd.tablas_auxiliares_definicion();
		
		BD_tabla tabla;
		StringBuilder sb;
		int size;
		Iterator<BD_tabla> tabla_it = tablas.iterator();
	    while(tabla_it.hasNext()) {
            tabla = tabla_it.next();
            sb = new StringBuilder();
			// Each definition string is joined with ", " and the last is followed by ")". For
			// example, ["id INTEGER", "x TEXT"] on table t gives "CREATE TABLE IF NOT EXISTS t (id
			// INTEGER, x TEXT)".
			sb.append("CREATE TABLE IF NOT EXISTS " + tabla.tabla_id + " (");
			
			size = tabla.campos_definiciones.size();
			for (int i = 0; i < size; i++) {
				sb.append(tabla.campos_definiciones.get(i));
				if (i == size - 1)
					sb.append(")");
				else
					sb.append(", ");
			}
			
			D.debug(p.ci(), "#data1", "<b>Creando la tabla auxiliar:</b> " + tabla.tabla_id + ". <b>SQL:</b> " + sb.toString());
			db.execSQL(sb.toString());
		}
		
		// These inserts assume a table named memo with columns variable and valor was among the
		// auxiliary tables just created; otherwise execSQL throws and onCreate stops here.
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('fecha_update', '')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('hora_update', '')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('timestamp_update', '0')");
		
		// One timestamp is reused for the unique id and all three timestamp rows, so at creation
		// they hold the same value. bd_unique_id is the device id memo, "_", then this timestamp.
		Long tiempo = Fecha.timestamp();
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_creador', '" + cli.g.memo("id_device") + "')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_propietario', '" + cli.g.memo("id_device") + "')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_unique_id', '" + cli.g.memo("id_device") + "_" + tiempo + "')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_timestamp_create', '" + tiempo + "')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_timestamp_estructura_update', '" + tiempo + "')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_timestamp_datos_update', '" + tiempo + "')");
		db.execSQL("INSERT INTO memo (variable, valor) VALUES ('bd_tipo', '')");
		
		String SQL = "";
	    BD_tabla tabla2;
	    Iterator<BD_tabla> tabla2_it = tablas.iterator();
	    while(tabla2_it.hasNext()) {
            tabla2 = tabla2_it.next();
			Iterator<String> campos_it = tabla2.campos_definiciones.iterator();
		    while(campos_it.hasNext()) {
		        String campo = campos_it.next();
		
				// Every column definition of every auxiliary table is tried as a new column of
				// busquedas. A failing ALTER, for example when the column already exists, is
				// caught and ignored so the remaining columns are still tried.
				SQL = "ALTER TABLE busquedas ADD COLUMN " + campo;
				try {
				    db.execSQL(SQL);
				} catch (SQLiteException ex) {
				}
			}
		}
		
		D.debug(p.ci(), "#data", "<u>SALIENDO</u>");
	}
}
