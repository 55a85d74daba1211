package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class BD {

// Open helpers and databases, indexed by BD id
	static BD_openHelper[] db_open = new BD_openHelper[120];
	static SQLiteDatabase[] db = new SQLiteDatabase[120];

	SQLiteDatabase db_assets;
	BD_assets_openHelper db_open_assets;

	public void BD_assets_ini(P p) {
		p.donde("BD (BD_assets_ini)");
		Cli cli = Ser.cli[p.pd.cid];
		try {
			String bd_path = cli.f_bd_crear.bd_path + "/" + cli.f_bd_crear.bd_archivo;
			String status = "";

			if (db_open_assets == null) {
				try {
					D.debug(p.ci(), "#flujo122", "<b>Path:</b> " + bd_path);
					db_open_assets = new BD_assets_openHelper(p.c(), bd_path);
				} catch (SQLiteException e) {
					D.error_Exception(p.c(), e, false);
					status = "BD no existe";
				}
			}

			if (db_assets == null && status.equals("")) {
				try {
					db_assets = db_open_assets.getReadableDatabase();
				} catch (SQLiteException e) {
				}
			}
			if (db_assets != null && !db_assets.isOpen()) {
				if (status.equals("")) {
					try {
						db_assets = db_open_assets.getWritableDatabase();
					} catch (SQLiteException e) {
						StringWriter w = new StringWriter();
						e.printStackTrace(new PrintWriter(w));
						D.debug(p.ci(), "", "<b>BD bloqueada. Error:</b> " + w.toString(), "error");
					}
				}
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
	}

	BD_datos BD_backup(P p, int bd_id, boolean hacer_ilegible) {
		p.donde("BD (BD_backup)");
		BD_datos datos1 = new BD_datos();
		Cli cli = Ser.cli[p.pd.cid];
		try {

			datos1 = BD_get_datos(p.c(), bd_id);

			String bd_nombre = cli.g.valor(p.c(), "bd_copia_nombre");
			if (bd_nombre.equals(""))
				bd_nombre = "BD_backup.sqlite";
			if (hacer_ilegible)
				bd_nombre = "gibberish_" + bd_nombre;

// Path destino
			String path_destino = cli.g.valor(p.c(), "path_destino");
			if (path_destino.equals(""))
				path_destino = Device.almacenamiento_interno_privado_path();
			String db_copia_path = path_destino + "/" + bd_nombre;
			datos1.path_archivo_copia = db_copia_path;

// Wait while another thread is copying
			while ((Ser.bd.db_copia_lock[bd_id])) {
			}

			Ser.bd.db_copia_lock[bd_id] = true;
			Ser.bd.db_lock[bd_id] = true;
			D.debug(p.ci(), "#bd_copia #ilegible", "<u>ENTRANDO</u>. <b>Hacer ilegible:</b> " + hacer_ilegible + ". <b>BD original ID:</b> " + bd_id + ". <b>BD original presentador:</b> " + datos1.presentador + ". <b>BD copia archivo:</b> " + bd_nombre + ". <b>BD copia path:</b> " + path_destino + ". <b>BD copia path archivo:</b> " + db_copia_path);
			D.log(p.c(), "Copia de seguridad (backup): " + datos1.presentador + " --> " + db_copia_path);

// Delete backup in case it exists
			cli.archivos.archivo_borrar(p.c(), db_copia_path, "A modo preventivo por si existe el archivo");

// Create backup and attach main database
			BD_openHelper bd = new BD_openHelper(p.c(), db_copia_path);
			SQLiteDatabase d = bd.getWritableDatabase();
			d.execSQL("ATTACH DATABASE '" + datos1.path_archivo + "' AS BD_original");

// Copy every table from the source, except sqlite_sequence and temp tables
			String sql = "SELECT name FROM sqlite_master WHERE (type='table')";
			Cursor c = sql_res(p.c(), sql, bd_id); // Tables
			while (c.moveToNext()) {
				String tabla = c.getString(c.getColumnIndex("name"));

				if ("sqlite_sequence".equals(tabla))
					continue;
				D.debug(p.ci(), "#bd_copia1", "<b>Tabla:</b> " + tabla);

// Do not process temp tables
				if (tabla.endsWith("_temp"))
					continue;

				d.execSQL("DROP TABLE IF EXISTS main." + tabla);
				sql = "CREATE TABLE main." + tabla + " AS SELECT " + cli.tb.tabla_campos_SELECT(p.c(), bd_id, tabla) + " FROM BD_original." + tabla;
				D.debug(p.ci(), "#ojito", "SQL: " + sql);
				d.execSQL(sql);

// Special Easy Database handling
				if ("registros_visitados".equals(tabla)) {
					sql = "DELETE FROM main.registros_visitados WHERE (1)";
					d.execSQL(sql);
				}

			}
			d.execSQL("DETACH BD_original");

// Make database unreadable (overwrite the field data)
			if (hacer_ilegible) {
				c = d.rawQuery("SELECT * FROM tablas", null); // Tables
				while (c.moveToNext()) {
					String tabla_id = c.getString(c.getColumnIndex("tabla_id"));
					D.debug(p.ci(), "#bd_copia #ilegible", "Tabla ID: " + tabla_id);
					sql = "SELECT * FROM tabla_" + tabla_id + "_des";
// Field descriptions of the table
					String table_desc = sql;
					D.debug(p.ci(), "#tada_crear", "<b>Creando tabla de datos2</b>. <b>SQL:</b> " + table_desc);
					Cursor c2 = d.rawQuery(table_desc, null); // Fields
					while (c2.moveToNext()) {
						String campo_id = c2.getString(c2.getColumnIndex("campo_id"));
						String campo_tipo = c2.getString(c2.getColumnIndex("tipo"));
						D.debug(p.ci(), "#ilegible", "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Tipo:</b> " + campo_tipo);
						if (campo_tipo.equals(""))
							campo_tipo = "texto"; // Patch
						if (campo_id.equals("sys_id_info"))
							continue;

						if ("area,email,checkbox,texto,telefono,ficheros,gps,web,select,url".contains(campo_tipo)) {
							sql = "UPDATE tabla_" + tabla_id + " SET " + campo_id + "= 'xxxx'";
						} else {
							sql = "";
						}

						if ("entero,fecha".contains(campo_tipo)) {
							sql = "UPDATE tabla_" + tabla_id + " SET " + campo_id + "= 1111";
						}

						if ("real".contains(campo_tipo)) {
							sql = "UPDATE tabla_" + tabla_id + " SET " + campo_id + "= 1111";
						}

						D.debug(p.ci(), "#tada_crear", "Error: El campo: " + campo_id + " no se va a crear. <b>Tipo:</b> " + campo_tipo, "error");

						D.debug(p.ci(), "#ilegible2", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + campo_id + ". <b>SQL:</b> " + sql);
						if (!sql.equals(""))
							d.execSQL(sql);
					}
					c2.close();
				}
			}
			d.close();
			Ser.bd.db_copia_lock[bd_id] = false;
			Ser.bd.db_lock[bd_id] = false;

// Delete fantasma mysterious files
			File directorio = new File(path_destino);
			File[] files = directorio.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(bd_nombre)) {
					D.debug(p.ci(), "#bd_copia1", "<b>Archivo:</b> " + files[i].getName() + " (" + files[i].length() + ")");
					if (!files[i].getName().equals(bd_nombre) && files[i].length() == 0) {
						D.debug(p.ci(), "#bd_copia1", "BORRAR. <b>Archivo:</b> " + files[i].getName() + " (" + files[i].length() + ")");
						files[i].delete();
					}
				}
			}

			File nuevo_archivo_bd = new File(db_copia_path);
			cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos(p.c(), path_destino, bd_nombre);
			D.debug(p.ci(), "#bd_copia11", "<u>SALIENDO</u>. <b>BD copia path archivo:</b> " + db_copia_path + ". <b>BD copia existe:</b> " + nuevo_archivo_bd.exists() + ". <b>BD copia tamaño:</b> " + cli.archivos.archivo_tamano(p.c(), db_copia_path));

		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
// Global release
		Ser.bd.db_copia_lock[bd_id] = false;
		Ser.bd.db_lock[bd_id] = false;

		return datos1;
	}

	String BD_backup_numero(P p) {
		p.donde("BD (BD_backup_numero)");
		Cli cli = Ser.cli[p.pd.cid];
		int n = Integer.parseInt(cli.g.memo("BD_backup_numero", "0"));
		n++;
		cli.g.memo_in("BD_backup_numero", n + "");
		return n + "";
	}

	String BD_backup_pre(P p) {
		p.donde("BD (BD_backup_pre)");
		Cli cli = Ser.cli[p.pd.cid];
		boolean gibberish = cli.g.valor(p.c(), "ilegible").equals("true");
		BD_datos datos = BD_backup(p.c(), cli.bd_id_trabajo, gibberish);
		return Ser.bd.pantalla_BD_backup_resultado(p.c(), "archivo creado", datos.path_archivo_copia);
	}

	String BD_borrar(P p) {
		p.donde("BD (bd_borrar)");
		Cli cli = Ser.cli[p.pd.cid];

// Is this option available?
		String bd_borrar_disponible = cli.g.memo("ui_funcionalidad_bd_borrar", "true");
		if (bd_borrar_disponible.equals("false")) {
			return "ALERTA:" + cli.g.lg(p.c(), "Operacion_restringida_ajustable");
		}

		BD_datos datos = BD_get_datos(p.c(), cli.bd_id_trabajo);

		String s = "";
		D.debug(p.ci(), "#bd_borrar_fi", "ENTRANDO. BD borrar. <b>BD ID:</b> " + cli.bd_id_trabajo + ". <b>BD nombre:</b> " + datos.presentador + ". <b>c.p_dialogo_confirmar:</b> " + cli.p_dialogo_confirmar);
		try {
			if (cli.p_dialogo_confirmar == null) {
				AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + cli.g.lg(p.c(), "bd_borrar_confirmacion") + "<br><br><b>" + cli.g.js_string(datos.presentador) + "</b><br><br>" + cli.g.lg(p.c(), "Desea_continuar") + "')");
				cli.p_dialogo_confirmar = p.c();
				return "";
			}

			p = cli.p_dialogo_confirmar.c();
			cli.p_dialogo_confirmar = null;
			BD_cerrar(p.c(), cli.bd_id_trabajo);

			String sql = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
			Cursor c = Ser.bd_sys.sql_res(p.c(), sql);
			c.moveToFirst();
			String fichero_sqlite = c.getString(c.getColumnIndex("fichero_sqlite"));

			String path = c.getString(c.getColumnIndex("path")) + "/" + fichero_sqlite;
			if (cli.archivos.archivo_borrar(p.c(), path, "Borrar BD")) {

				File directorio = new File(c.getString(c.getColumnIndex("path")));
				File[] files = directorio.listFiles();
// Delete the other files of the database (same name prefix)
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							if (files[i].getName().startsWith(fichero_sqlite)) {
								cli.archivos.archivo_borrar(p.c(), files[i].getPath(), "Borrar BD");
							}
						}
					}
				}

// Log the files of the directory
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							D.debug(p.ci(), "#bd_borrar_fi", "BD borrada: " + fichero_sqlite + ". Archivo " + i + ": " + files[i].getName());
						}
					}
				}

// Delete db entry from BD_sistema
				sql = "DELETE FROM bds WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de bds:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM directorios WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de directorios:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM reg_visitados WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de reg_visitados:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM bds_compartidas WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de bds_compartidas:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

				sql = "DELETE FROM tablas_compartidas WHERE (bd_id='" + cli.bd_id_trabajo + "')";
				D.debug(p.ci(), "#bd_borrar_fi", "<b>Borrar la BD de tablas_compartidas:</b> " + sql);
				Ser.bd_sys.sql(p.c(), sql);

// Active default, the first one
				if (cli.bd_id_trabajo == cli.bd_id_activa) {
					sql = "SELECT * FROM bds ORDER BY bd_pre COLLATE NOCASE";
					c = Ser.bd_sys.sql_res(p.c(), sql);
					c.moveToFirst();
					BD_activar(p.c(), c.getInt(c.getColumnIndex("bd_id")));
				}

				A.aaa.memoria_quitar_ultimo(p.c());

				return pantalla_BDs_escoger_y_menu(p.c());
			} else {
				return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "error"));
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error al borrar BD");
		}
		return s;
	}

	String BD_business_si_no(P p) {
		p.donde("BD (BD_business_si_no)");
		Cli cli = Ser.cli[p.pd.cid];
		String valor = cli.g.valor(p.c(), "valor");

		String sql = "SELECT * FROM memo WHERE (variable='BD_business')";
		Cursor c = sql_res(p.c(), sql);
		int i = c.getCount();
		if (i > 0) {
			sql = "UPDATE memo SET valor='" + BDst(p.c(), valor) + "' WHERE (variable='BD_business')";
			D.debug(p.ci(), "", "BD business. <b>SQL actualizar:</b> " + sql);
			sql(p.c(), sql);
		} else {
			sql = "INSERT INTO memo (variable, valor) VALUES ('BD_business', '" + BDst(p.c(), valor) + "')";
			D.debug(p.ci(), "", "BD business. <b>SQL insert:</b> " + sql);
			sql(p.c(), sql);
		}
		return pantalla_BD_ajustes(p.c());
	}

	void BD_carpeta_set(P p, String fichero_tipo, String path) {
		p.donde("BD (BD_carpeta_set)");
		Cli cli = Ser.cli[p.pd.cid];
		BD_datos datos = BD_get_datos(p.c(), cli.bd_id_trabajo);

// Optional variable load
		if (path.equals("")) {
			path = cli.g.valor(p.c(), "path");
		}
		if (fichero_tipo.equals("")) {
			fichero_tipo = cli.g.valor(p.c(), "tipo");
		}

		try {
			D.debug(p.ci(), "#aqui #exportar", "<u>ENTRANDO</u>. <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>BD presentador:</b> " + datos.presentador + ". <b>Path:</b> " + path + ". <b>Tipo:</b> " + fichero_tipo);

			String sql;
			String tipo_sql = BDst(p.c(), fichero_tipo);
			String path_sql = BDst(p.c(), path);
// One copy per file type
			if (fichero_tipo.equals("fotos") || fichero_tipo.equals("CSV") || fichero_tipo.equals("backup")) {
				sql = "SELECT * FROM directorios WHERE (bd_id='" + cli.bd_id_trabajo + "') AND (fichero_tipo='" + tipo_sql + "')";
				int rs = Ser.bd_sys.sql_res(p.c(), sql).getCount();
				if (rs == 0) {
					sql = "INSERT INTO directorios (bd_id, fichero_tipo, path) VALUES ('" + cli.bd_id_trabajo + "', '" + tipo_sql + "', '" + path_sql + "')";
					D.debug(p.ci(), "#exportar", "<b>SQL añadir directorio a la BD:</b> " + sql);
					Ser.bd_sys.sql(p.c(), sql);
				} else {
					sql = "UPDATE directorios SET path='" + path_sql + "' WHERE (bd_id='" + cli.bd_id_trabajo + "') AND (fichero_tipo='" + tipo_sql + "')";
					D.debug(p.ci(), "#exportar", "<b>SQL actualizar directorio a la BD:</b> " + sql);
					Ser.bd_sys.sql(p.c(), sql);
				}
			} else {
				sql = "SELECT * FROM directorios WHERE (bd_id='" + cli.bd_id_trabajo + "') AND (fichero_tipo='" + tipo_sql + "') AND (path='" + path_sql + "')";
				int rs = Ser.bd_sys.sql_res(p.c(), sql).getCount();
				if (rs == 0) {
					sql = "INSERT INTO directorios (bd_id, fichero_tipo, path) VALUES ('" + cli.bd_id_trabajo + "', '" + tipo_sql + "', '" + path_sql + "')";
					D.debug(p.ci(), "#exportar", "<b>SQL añadir directorio a la BD:</b> " + sql);
					Ser.bd_sys.sql(p.c(), sql);
				}
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error directorios archivos BD");
		}
	}

	public void BD_cerrar(P p, int bd_id) {
		p.donde("BD (BD_cerrar)");
		Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(), "", "<u>ENTRANDO</u>");
		if (db[bd_id] != null) {

			if (db[bd_id].isOpen())
				db[bd_id].close();
			db[bd_id] = null;
		}
		if (db_open[bd_id] != null) {
			db_open[bd_id].close();
			db_open[bd_id] = null;
		}
	}

	String BD_crear(P p) {
		p.donde("BD (BD_crear)");
		Cli cli = Ser.cli[p.pd.cid];
		String bd_pre = cli.g.valor(p.c(), "bd_pre");

		if (!bd_pre.equals(""))
			cli.f_bd_imp.presentador = bd_pre;
		D.debug(p.ci(), "#bd_crear1", "<u>ENTRANDO</u>" + cli.imp_bd_var_debug(p.c()));

// Is there already a database with that name?
		String sql = "SELECT * FROM bds WHERE (bd_pre='" + BDst(p.c(), cli.f_bd_imp.presentador) + "')";
		Cursor c = Ser.bd_sys.sql_res(p.c(), sql);
		int cuantos = c.getCount();
		if (cuantos > 0)
			return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "bd_nombre_ya_existe"));

		cli.f_bd_crear.bd_presentador = cli.f_bd_imp.presentador;
		if (cli.f_bd_crear.bd_tipo.equals("business")) {
			new Empresa().bd_crear(p.c());

		} else {
			BD_nueva(p.c(), -1);
		}

		p.pd.variables = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p.donde;
		return new SO().peticion(p.c());
	}

// Verify if a backup file has an Easy Database database
	boolean BD_es_Easy_Database(P p, String path) {
		p.donde("BD (BD_es_Easy_Database)");
		Cli cli = Ser.cli[p.pd.cid];
		String tipo = cli.archivos.archivo_get_tipo(path);
		String mime = cli.archivos.archivo_MimeType(p.c(), path);
		D.debug(p.ci(), "#bd_imp #eseasy", "BD path: " + path + ". Tipo: " + tipo + ". Mimetype: " + mime);
		if (!tipo.equals("sqlite"))
			return false;
		BD_openHelper dbx = new BD_openHelper(p.c(), path);
		SQLiteDatabase db;
		try {
			db = dbx.getReadableDatabase();
		} catch (SQLiteException e) {
			return false;
		}

		String sql = "SELECT name FROM sqlite_master WHERE (type='table')";
		Cursor c = db.rawQuery(sql, null); // Tables

// Number of table that should be, "tablas" y "memo"
		int cuantas = 0;
		String msg = "";
		String log = "";
		while (c.moveToNext()) {
			String tablex = c.getString(c.getColumnIndex("name"));
			D.debug(p.ci(), "#bd_imp #eseasy", "Tabla: " + tablex + ". Path BD: " + path);
			if (tablex.equals("tablas")) {
				log = log + "Tabla 'tablas' existe. ";
				cuantas++;
			}
			if (tablex.equals("memo")) {
				log = log + "Tabla 'memo' existe. ";
				cuantas++;
			}
		}

// There has to be two tables
		boolean es = true;
		if (cuantas != 2) {
			es = false;
			msg = "Faltan tablas";
		}

		c.close();
		D.debug(p.ci(), "#bd_imp #eseasy", "ES: " + es + ". Path BD: " + path + ". Tablas: " + cuantas + ". Motivo: " + msg + ". Log: " + log);
		return es;
	}

}
