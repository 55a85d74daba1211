/*
 * Keeps one process-wide SQLite connection to the system database and builds the socios HTML
 * screens on top of it. ini lazily creates the shared open helper and writable handle in static
 * fields, so every instance and call reuses them, and it reports failures as a status text instead
 * of throwing. sql and sql_res call ini before each statement, which reopens a handle found
 * closed. The screen methods read or write the socios and bds_compartidas tables through
 * Ser.bd_sys.sql_res and Ser.bd_sys.sql and return page HTML, with socio_guardar writing a row and
 * then returning the list page.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BD_SYS {

	/**
	 * Static, so one connection and one helper are shared by every BD_SYS instance; both stay null
	 * until ini first creates them.
	 */
	static SQLiteDatabase db;
	static BD_SYS_openHelper db_open;

	
//==========================================
// INIT
//==========================================
	BD_SYS(P p) {
		// Opens the connection at construction; the status text ini returns is not looked at here.
		ini(p);
	}
//==========================================


//==========================================
// INI
//==========================================
	String ini(P p) {
		// Returned only when an unexpected exception reaches the outer catch before estado is
		// copied into the result.
		String ini_res = "BD no existe";
		p.donde("BD_SYS (ini)");
		try {
			// Stays blank while every step succeeds; the first failure sets it, the later steps
			// are then skipped, and it becomes the return value.
			String estado = "";
			// The helper is built once; a failed construction leaves db_open null, so the next ini
			// call tries again.
			if (db_open==null) {
				try {
					db_open = new BD_SYS_openHelper(p);
				} catch (SQLiteException e) {
					estado = "BD no existe";
					StringWriter errores = new StringWriter();
					e.printStackTrace(new PrintWriter(errores));
					android.util.Log.d("bd_log", "Problema con la BD. Error: " + errores.toString());
				}
			}
			if (db==null && estado.equals("")) {
				// Abrir la base de datos para escritura
				try {
					// On the first open, getWritableDatabase creates or upgrades the file through
					// the helper's onCreate or onUpgrade.
					db = db_open.getWritableDatabase();
				} catch (SQLiteException e) {
					String dice_cerrada = "NO pude abrirla para lectura. ";
					try {
						// Abrirla para lectura y cerrarla para liberar el bloqueo
						db = db_open.getReadableDatabase();
						if (db!=null) {
							db.close();
						}
						if (db_open!=null) {
							db_open.close();
						}
						dice_cerrada = "SI pude abrirla para lectura y cerrarla para evitar el bloqueo. ";
					} catch (SQLiteException ee) {}
					estado = "BD bloqueada";
					StringWriter errores = new StringWriter();
					e.printStackTrace(new PrintWriter(errores));
					android.util.Log.d("bd_log", "BD bloqueada. " + dice_cerrada + "Error: " + errores.toString());
				}
			}
			// Reopens a handle closed elsewhere or by the branch above in an earlier call;
			// SQLiteOpenHelper can open again after close.
			if (db!=null && !db.isOpen() && estado.equals("")) {
				try {
					db = db_open.getWritableDatabase();
				} catch (SQLiteException e) {
					estado = "BD bloqueada";
					StringWriter errores = new StringWriter();
					e.printStackTrace(new PrintWriter(errores));
					android.util.Log.d("bd_log", "BD bloqueada. Error: " + errores.toString());
				}
			}

			ini_res = estado;
		} catch (Exception e) {
			StringWriter errores = new StringWriter();
			e.printStackTrace(new PrintWriter(errores));
			android.util.Log.d("bd_log", "Error BD silencioso. Error: " + errores.toString());
		}
		return ini_res;
	}
//==========================================


//==========================================
// P ANTALLA BD COMPARTIR SOCIOS
//==========================================
	String pantalla_BD_compartir_socios(P p) {
		p.donde("BD_SYS (pantalla_BD_compartir)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		if (p.pd.cliente.equals("Cliente web")) {
		} else {
		}
		try {
            D.debug(p.ci(),"#pan","<u>ENTRANDO</u>");
			html = "<script id='javascript_local'>\n" +
					"function inicio() {\n" +
					"	html_cargado(0, '" + p.donde + "');\n" +
					"}\n\n\n" +
					"</script>\n\n\n" +
					cli.pant.cab(p.c(),"Compartir socios", false);
			// Selects the bds_compartidas rows whose bd_id equals the client's current working
			// database.
			String SQL = "SELECT * FROM bds_compartidas WHERE (bd_id='" + cli.bd_id_trabajo + "')";
			// sql_res returns null on failure; moveToNext then throws, the catch logs it, and the
			// page is returned with only the script and header.
			Cursor c = Ser.bd_sys.sql_res(p.c(),SQL);
			while (c.moveToNext()) {
				// htmlEncode keeps stored text from turning into markup; String.valueOf turns a
				// NULL column into the text null.
				html += "Socio: " + TextUtils.htmlEncode(String.valueOf(c.getString(c.getColumnIndex("socio_id")))) + "<br>";
			}
		} catch (Exception ERROR) {
			D.error_Exception(p.c(),ERROR,false);
		}
		return html;
	}
//==========================================


//==========================================
// SOCIOS PANTALLA LISTAR
//==========================================
	String socios_pantalla_listar(P p) {
		p.donde("BD_SYS (socios_pantalla_listar)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		if (p.pd.cliente.equals("Cliente web")) {
		} else {
		}
		try {
            D.debug(p.ci(),"#pan","<u>ENTRANDO</u>");
			html = "<script id='javascript_local'>\n" +
					"function inicio() {\n" +
					"	html_cargado(0, '" + p.donde + "');\n" +
					"}\n\n\n" +
					"</script>\n\n\n" +
					cli.pant.cab(p.c(),"Compartir socios", false);
			// The add button sends the Socios. Pantalla editar uno request with modo anadir; in
			// the request string fields are separated by .XXUIUXX. and each name from its value by
			// .==.
			html += "<br><table align='center'><tr><td valign='middle' class='boton b_verde' onClick='peticion(\"Socios. Pantalla editar uno.XXUIUXX.evento.==.Pulsación botón SOCIO.XXUIUXX.modo.==.anadir.XXUIUXX.donde.==." + p.donde + "\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/partner.png' style='width:1.6em'></td><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(),"Anadir socio") + "</td></tr></table></td></tr></table><br><br>";

			// Every socios row is listed, each as a presentador line and a device_id line.
			String SQL = "SELECT * FROM socios";
			Cursor c = Ser.bd_sys.sql_res(p.c(),SQL);
			while (c.moveToNext()) {
				html += "Socio: " + TextUtils.htmlEncode(String.valueOf(c.getString(c.getColumnIndex("presentador")))) + "<br>";
				html += "Dev ID: " + TextUtils.htmlEncode(String.valueOf(c.getString(c.getColumnIndex("device_id")))) + "<br>";
			}
		} catch (Exception ERROR) {
			D.error_Exception(p.c(),ERROR,false);
		}
		return html;
	}
//==========================================


//==========================================
// SOCIO GUARDAR
//==========================================
	String socio_guardar(P p) {
		p.donde("BD_SYS (socio_guardar)");
		Cli cli = Ser.cli[p.pd.cid];
		// A blank socio_id means a new row; any other value is taken as the rowid of the row to
		// overwrite.
		String socio_id = cli.g.valor(p.c(),"socio_id");
		String nombre = cli.g.valor(p.c(),"nombre");
		String dev_id = cli.g.valor(p.c(),"dev_id");
		if (p.pd.cliente.equals("Cliente web")) {
		} else {
		}
		try {
            D.debug(p.ci(),"#pan","<u>ENTRANDO</u>");
			// Comillas simples escapadas para el literal SQL
			String nombre_sql = String.valueOf(nombre).replace("'", "''");
			String dev_id_sql = String.valueOf(dev_id).replace("'", "''");
			String SQL;
			if (socio_id.equals("")) {
				SQL = "INSERT INTO socios (presentador, device_id) VALUES ('" + nombre_sql + "', '" + dev_id_sql + "')";
			} else {
				// socio_id, with its quotes doubled too, is compared with rowid as a quoted
				// literal, e.g. rowid='3'; SQLite applies the rowid's integer affinity to the text
				// before comparing.
				SQL = "UPDATE socios SET presentador='" + nombre_sql + "', device_id='" + dev_id_sql + "' WHERE (rowid='" + socio_id.replace("'", "''") + "')";
			}
			// The boolean result is not used; the list page is returned whether or not the write
			// happened.
			Ser.bd_sys.sql(p.c(),SQL);
		} catch (Exception ERROR) {
			D.error_Exception(p.c(),ERROR,false);
		}
		return socios_pantalla_listar(p.c());
	}
//==========================================


//==========================================
// SOCIOS PANTALLA EDITAR UNO
//==========================================
	String socios_pantalla_editar_uno(P p) {
		p.donde("BD_SYS (socios_pantalla_editar_uno)");
		Cli cli = Ser.cli[p.pd.cid];
		String html = "";
		String socio_id = cli.g.valor(p.c(),"socio_id");
		if (p.pd.cliente.equals("Cliente web")) {
		} else {
		}
		try {
            D.debug(p.ci(),"#pan","<u>ENTRANDO</u>");
			html = "<script id='javascript_local'>\n" +
					"function inicio() {\n" +
					"	html_cargado(0, '" + p.donde + "');\n" +
					"}\n\n\n" +
					"function guardar() {\n" +
					"		socio_id = '" + cli.g.jsp(socio_id).replace("<", "\\x3c") + "';\n" +
					"		nombre = document.getElementById('socio_nombre').value;\n" +
					"		dev_id = document.getElementById('dev_id').value;\n" +
					"		peticion('Socios. Socio guardar.XXUIUXX.evento.==.*Pulsación botón Socio guardar.XXUIUXX.socio_id.==.'+socio_id+'.XXUIUXX.nombre.==.'+nombre+'.XXUIUXX.dev_id.==.'+dev_id+'.XXUIUXX.donde.==." + p.donde + "');\n" +
					"}\n\n\n" +
					"</script>\n\n\n" +
					cli.pant.cab(p.c(),"Socio editar", false) + "<br>Nombre: <input type='text' id='socio_nombre'><br><br>Dev id: <input type='text' id='dev_id'><br><br><br>"+
					"<table align='center'><tr><td valign='middle' class='boton b_verde' onClick='guardar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/guardar.png' style='width:1.6em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(),"Guardar") + "</td></tr></table></td></tr></table>";
		} catch (Exception ERROR) {
			D.error_Exception(p.c(),ERROR,false);
		}
		return html;
	}
//==========================================


//==========================================
// SQL
//==========================================
	boolean sql(P p, String SQL) {
		p.donde("BD_SYS (sql)");
		// Starts true and only the catch clears it, so true means execSQL returned without
		// throwing.
		boolean sql_realizada = true;
		try {
			// Runs before every statement so a closed or never-opened connection is opened; its
			// status is not checked, and if db is still null execSQL throws and the catch returns
			// false.
			ini(p.c());
			db.execSQL(SQL);

		} catch (Exception ERROR) {
			sql_realizada=false;
			String donde_error = "<b>Donde:</b> " + p.donde + ". <b>Error SQL</b>";
			D.error_Exception(p.c(),ERROR,false,donde_error);
		}
		return sql_realizada;
	}
//==========================================


//==========================================
// SQL RES
//==========================================
	Cursor sql_res(P p, String SQL) {
		p.donde("BD_SYS (sql_res)");
		Cursor c = null;
		try {
			ini(p.c());
			// On any failure the cursor stays null, so callers get null; a returned cursor is left
			// open for the caller to read.
			c = db.rawQuery(SQL, null);
		} catch (Exception ERROR) {
			String donde_error = "<b>Donde:</b> " + p.donde + ". <b>Error SQL</b>";
			D.error_Exception(p.c(),ERROR,false,donde_error);
		}
		return c;
	}
//==========================================


//==========================================
}
