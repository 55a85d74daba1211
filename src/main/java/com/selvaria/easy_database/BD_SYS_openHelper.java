package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BD_SYS_openHelper extends SQLiteOpenHelper {

	/**
	 * Kept from the constructor because the framework calls onCreate and onUpgrade without one.
	 */
	P p;

//==========================================
// INIT
//==========================================
	public BD_SYS_openHelper(P p) {
		// Version 6: when the file's stored version is lower, the next open runs onUpgrade; a file
		// with no schema version yet runs onCreate instead.
		super(AA.aa, A.aaa.getFilesDir() + "/bd_sys.sqlite", null, 6);
		p.donde("BD_SYS_openHelper (BD_SYS_openHelper)");
        D.debug(p.ci(),"#crear","<u>ENTRANDO</u>");
		this.p = p.ci();
	}
//==========================================


//==========================================
// ON CREATE
//==========================================
	@Override
	public void onCreate(SQLiteDatabase db) {
		p.donde("BD_SYS_openHelper (onCreate)");
        D.debug(p.ci(),"#crear","<u>ENTRANDO</u>. <b>Creando las tablas necesarias en la base de datos del sistema</b>");
		// A fresh file only needs the CREATE statements, since new tables already carry every
		// listed column.
		tablas_crear(p.c(),db);
	}
//==========================================


//==========================================
// ON UPGRADE
//==========================================
	@Override
	public void onUpgrade(SQLiteDatabase db, int version_antigua, int version_nueva) {
		p.donde("BD_SYS_openHelper (onUpgrade)");
        D.debug(p.ci(),"#crear","<u>ENTRANDO</u>. <b>Upgrade de BD_SYS</b>. <b>Versión antigua:</b> " + version_antigua + ". <b>Versión nueva:</b> " + version_nueva);
        try {
			tablas_crear(p.c(), db);
			tablas_actualizar(p.c(), db);
			// Strips surrounding spaces from every stored bd_pre value; trimming already trimmed
			// text changes nothing, so running it on each upgrade gives the same result.
			db.execSQL("UPDATE bds SET bd_pre=trim(bd_pre)");
		} catch (Exception ERROR) {
			// Failures are logged and not rethrown, so onUpgrade returns normally and
			// SQLiteOpenHelper records version 6 even when a step failed.
			D.error_Exception(p.c(),ERROR,false);
		}
	}
//==========================================


//==========================================
// CAMPO EXISTE
//==========================================
	public boolean campo_existe(P p, SQLiteDatabase db, String tabla, String campo_definicion) {
		p.donde("BD_SYS_openHelper(campo_existe)");
		boolean existe = false;
		// Only the first space-separated word is compared, e.g. bd_pre TEXT DEFAULT '' is checked
		// as bd_pre; the match is exact and case-sensitive.
		String[] campo_definicion_divido = campo_definicion.split(" ");
		Cursor tabla_campos = db.rawQuery("PRAGMA table_info(" + tabla + ")",null);
		try {
			while ( tabla_campos.moveToNext() ) {
				if (tabla_campos.getString(1).equals(campo_definicion_divido[0])) {
					existe = true;
					break;
				}
			}
		} finally {
			// Closed in finally so an exception while reading does not leave the cursor open.
			tabla_campos.close();
		}
		return existe;
	}
//==========================================


//==========================================
// TABLAS ACTUALIZAR
//==========================================
	void tablas_actualizar(P p, SQLiteDatabase db) {
		p.donde("BD_SYS_openHelper(tablas_actualizar)");
		D.debug(p.ci(),"#actualizar #data","<b>Actualizando las TABLAS.</b>");
		// One try encloses every table, so the first failing statement ends the run and the
		// remaining columns and tables are not checked; SQLite's ADD COLUMN also rejects UNIQUE
		// columns such as bds.bd_id.
		try {
			ArrayList<BD_tabla> bd_tablas = tablas_definicion();
			for (BD_tabla bd_tabla : bd_tablas) {
				for (String campo_definicion:bd_tabla.campos_definiciones) {
					if (!campo_existe(p.c(), db, bd_tabla.tabla_id,campo_definicion)) {
						// The full definition is appended, so its DEFAULT fills the new column in
						// rows that already exist.
						String SQL_crear = "ALTER TABLE " + bd_tabla.tabla_id + " ADD COLUMN " + campo_definicion;
                        D.debug(p.ci(),"#data11","<b>Añadiendo el campo:</b> " + campo_definicion + ". <b>SQL:</b> " + SQL_crear);
						db.execSQL(SQL_crear);
					} else {
                        D.debug(p.ci(),"#data11","<b>El campo:</b> " + campo_definicion + " EXISTE");
					}
				}
			}
		} catch (Exception ERROR) {
			D.error_Exception(p.c(),ERROR,false);
		}
	}
//==========================================


//==========================================
// TABLAS CREAR
//==========================================
	public void tablas_crear(P p, SQLiteDatabase db) {
		p.donde("BD_SYS_openHelper(tablas_crear)");
		String SQL_crear;
		try {
			ArrayList<BD_tabla> bd_tablas = tablas_definicion();
			for (BD_tabla bd_tabla : bd_tablas) {
				StringBuilder SQL_StringBuilder = new StringBuilder();
				// IF NOT EXISTS leaves an existing table and its data untouched, which lets this
				// run on every upgrade.
				SQL_StringBuilder.append("CREATE TABLE IF NOT EXISTS " + bd_tabla.tabla_id + " (");
				int campos_definiciones_cantidad = bd_tabla.campos_definiciones.size();
				// Each definition is followed by a comma and space except the last, which gets the
				// closing parenthesis: definitions a, b, c give CREATE TABLE IF NOT EXISTS t (a,
				// b, c). A table with no definitions would leave the parenthesis open and its
				// statement would fail.
				for (int campo_definicion_id = 0;campo_definicion_id<campos_definiciones_cantidad;campo_definicion_id++) {
					SQL_StringBuilder.append(bd_tabla.campos_definiciones.get(campo_definicion_id));
					SQL_StringBuilder.append((campo_definicion_id==campos_definiciones_cantidad-1)?")":", ");
				}
				SQL_crear=SQL_StringBuilder.toString();
                D.debug(p.ci(),"#crear #data1","<b>Creando la tabla:</b> " + bd_tabla.tabla_id + ". <b>SQL:</b> " + SQL_crear);
				// The try surrounds the whole loop, so one failing CREATE skips the tables after
				// it.
				db.execSQL(SQL_crear);
			}
		} catch (Exception ERROR) {
			D.error_Exception(p.c(),ERROR,false);
		}
	}
//==========================================


//==========================================
// TABLAS DEFINICION
//==========================================
	ArrayList<BD_tabla> tablas_definicion() {
		// A new list is built on each call; its order sets the order tables are created in and the
		// column order of new tables, while columns added later by ALTER go at the end.
		ArrayList<BD_tabla> bd_tablas = new ArrayList<BD_tabla>();

		//Tabla bds
		BD_tabla bds_tabla_campos = new BD_tabla();
		bds_tabla_campos.tabla_id = "bds";
		// The first word of each definition must be the column name, since campo_existe matches on
		// it.
		bds_tabla_campos.campos_definiciones.add("bd_id_u TEXT DEFAULT ''");
		// The only UNIQUE column in the whole list; the other tables declare no key, so their rows
		// are told apart by SQLite's implicit rowid.
		bds_tabla_campos.campos_definiciones.add("bd_id INTEGER UNIQUE");
		bds_tabla_campos.campos_definiciones.add("bd_alias TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("bd_pre TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("bd_tipo TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("fichero_sqlite TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("ubicacion TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("path TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("owner TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("compartida TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("compartida_como TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("fecha_update TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("hora_update TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("timestamp_update INTEGER DEFAULT 0");
		bds_tabla_campos.campos_definiciones.add("ftp_servidor TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("ftp_usuario TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("ftp_contra TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("ftp_puerto TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("boton_subir TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("boton_bajar TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("historial TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("background TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("logo TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("ultima_entrada TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("solo_lectura TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("color_fondo TEXT DEFAULT ''");
		bds_tabla_campos.campos_definiciones.add("color_texto TEXT DEFAULT ''");
		bd_tablas.add(bds_tabla_campos);

		//Tabla archivos
		BD_tabla archivos_tabla_campos = new BD_tabla();
		archivos_tabla_campos.tabla_id = "archivos";
		archivos_tabla_campos.campos_definiciones.add("ubicacion TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("path TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("nombre TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("extension TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("tipo TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("tipo_mime TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("duracion INTEGER DEFAULT 0");
		archivos_tabla_campos.campos_definiciones.add("tamano INTEGER DEFAULT 0");
		archivos_tabla_campos.campos_definiciones.add("ultima_modificacion TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("titulo TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("descripcion TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("etiquetas TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("archivo_existe TEXT DEFAULT ''");
		archivos_tabla_campos.campos_definiciones.add("alta INTEGER DEFAULT 0");
		bd_tablas.add(archivos_tabla_campos);

		//Tabla directorios
		BD_tabla directorios_tabla_campos = new BD_tabla();
		directorios_tabla_campos.tabla_id = "directorios";
		directorios_tabla_campos.campos_definiciones.add("bd_id TEXT DEFAULT ''");
		directorios_tabla_campos.campos_definiciones.add("notas TEXT DEFAULT ''");
		directorios_tabla_campos.campos_definiciones.add("fichero_tipo TEXT DEFAULT ''");
		directorios_tabla_campos.campos_definiciones.add("path TEXT DEFAULT ''");
		directorios_tabla_campos.campos_definiciones.add("escribir TEXT DEFAULT ''");
		bd_tablas.add(directorios_tabla_campos);

		//Tabla socios
		BD_tabla socios_tabla_campos = new BD_tabla();
		// Read and written by BD_SYS's socio screens, which address single rows by rowid.
		socios_tabla_campos.tabla_id = "socios";
		socios_tabla_campos.campos_definiciones.add("device_id TEXT DEFAULT ''");
		socios_tabla_campos.campos_definiciones.add("presentador TEXT DEFAULT ''");
		socios_tabla_campos.campos_definiciones.add("notas TEXT DEFAULT ''");
		socios_tabla_campos.campos_definiciones.add("telefono TEXT DEFAULT ''");
		socios_tabla_campos.campos_definiciones.add("email TEXT DEFAULT ''");
		bd_tablas.add(socios_tabla_campos);

		//Tabla reg_visitados
		BD_tabla reg_visitados_tabla_campos = new BD_tabla();
		reg_visitados_tabla_campos.tabla_id = "reg_visitados";
		reg_visitados_tabla_campos.campos_definiciones.add("bd_id TEXT DEFAULT ''");
		reg_visitados_tabla_campos.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
		reg_visitados_tabla_campos.campos_definiciones.add("reg_id TEXT DEFAULT ''");
		bd_tablas.add(reg_visitados_tabla_campos);

		//Tabla bds_compartidas
		BD_tabla bds_compartidas_tabla_campos = new BD_tabla();
		// Queried by bd_id to list the socio_id values linked to a database.
		bds_compartidas_tabla_campos.tabla_id = "bds_compartidas";
		bds_compartidas_tabla_campos.campos_definiciones.add("bd_id TEXT DEFAULT ''");
		bds_compartidas_tabla_campos.campos_definiciones.add("socio_id TEXT DEFAULT ''");
		bds_compartidas_tabla_campos.campos_definiciones.add("anadir_tabla TEXT DEFAULT ''");
		bds_compartidas_tabla_campos.campos_definiciones.add("borrar_tabla TEXT DEFAULT ''");
		bds_compartidas_tabla_campos.campos_definiciones.add("editar_tabla TEXT DEFAULT ''");
		bds_compartidas_tabla_campos.campos_definiciones.add("modificar_tabla TEXT DEFAULT ''");
		bds_compartidas_tabla_campos.campos_definiciones.add("permisos TEXT DEFAULT ''");
		bd_tablas.add(bds_compartidas_tabla_campos);

		//Tabla tablas_compartidas
		BD_tabla tablas_compartidas_tabla_campos = new BD_tabla();
		tablas_compartidas_tabla_campos.tabla_id = "tablas_compartidas";
		tablas_compartidas_tabla_campos.campos_definiciones.add("bd_id TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("tabla_id TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("socio_id TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("condi TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("anadir_tabla TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("borrar_tabla TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("editar_tabla TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("modificar_tabla TEXT DEFAULT ''");
		tablas_compartidas_tabla_campos.campos_definiciones.add("permisos TEXT DEFAULT ''");
		bd_tablas.add(tablas_compartidas_tabla_campos);
		return bd_tablas;
	}
//==========================================


}
