package com.selvaria.easy_database;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

public class BD {
	/**
	 * Builds an HTML report with the files in the private internal storage, a numbered list of the
	 * databases registered in bds, and a detailed block for each one.
	 */
	String BDs_resumen(P p) {
		// muestra todas las bases de datos
		p.donde("BD (BDs_resumen)");
		String html="";
		// The client is looked up by the id carried in the request.
		Cli cli = Ser.cli[p.pd.cid];

		P p1 = p.ci();
		String[] variables={};
		D.debug(p1, "", "<u>ENTRANDO</u>",variables);
		try {
			// mostrar el contenido de almacenamiento_interno
			final File[] files = new File(Device.almacenamiento_interno_privado_path()).listFiles(); 
			html += "<hr><table align='center'>";
			for (File file : files) { 
				html += "<tr><td>" + file.getName() + "</td><td>" + cli.archivos.archivo_tamano(p.c(), file.getAbsolutePath()) +  "</td></tr>"; 
			}
			html += "</table><hr>";
			
			String consulta = "SELECT * FROM bds";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
			html += "<b>Total bases de datos:</b> " + datos.getCount() + ".<br>";
			int i = 0;
			while (datos.moveToNext()) {
				i ++;
				String cid = datos.getString(datos.getColumnIndex("bd_id"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));	
				String tamano_archivo = cli.archivos.archivo_tamano(p.c(), path_archivo);
			
				html += "&nbsp;&nbsp;&nbsp;&nbsp;" + i + ". <b>BD " + cid + ":</b> " + datos.getString(datos.getColumnIndex("bd_pre")) + " (" + tamano_archivo + ").<br>";
			}
			datos.close();
			
			html += "<b>BD activa ID:</b> " + cli.bd_id_activa + ".<br>";

			// The first cursor was read to the end and closed, so the same query runs again for
			// the detailed section. A row added in between could appear here without appearing in
			// the numbered list.
			datos = Ser.bd_sys.sql_res(p.c(), consulta);
			while (datos.moveToNext()) {
				int cid = datos.getInt(datos.getColumnIndex("bd_id"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));
												
				File fichero = new File(path_archivo);
				long tamano = fichero.length();										
				String tamano_humano = cli.g.tamano(p.c(), tamano);			
	
				html += "<hr><hr><hr><h3>Resumen. <b>BD:</b> " + cid + "- <font color='#ffbc5e'>" + datos.getString(datos.getColumnIndex("bd_pre")) + "</font>.</h3>" +
					"<b>BD archivo nombre:</b> " + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".";
					html += "<br> <b>BD versi&oacute;n:</b> " + BD_memo_int(p.c(), cid, "bd_version") + " (7)." +
						" <b>Actualizada:</b> " + BD_memo(p.c(), "bd_version_actualizada") + ".<br>";				
					html +=	" <b>Base de datos ubicaci\u00f3n:</b> " + datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".<br>";	
					html +=	"<b>Tama\u00f1o:</b> " + tamano_humano + ".<br>"; 
					html +=	"<b>Archivos:</b> " +  FS_files.archivos_total + ". <b>Carpetas:</b> " + FS_files.carpetas_total + "<br>";
					html += cli.tb.tablas_resumen(p.c(),cid);
				html +=	"<hr>FIN<br>";			
			}
		}
		catch(Exception e) { D.error_Exception(p.c(), e,false); }
		// The closing rule is added even when the catch ran.
		return html + "<hr>";
	}
	/**
	 * Same report but showing bd_alias instead of bd_pre, and starting with the table list of the
	 * system database.
	 */
	String BDs_resumen_anonimo(P p) {
		// muestra todas las bases de datos
		p.donde("BD (BDs_resumen_anonimo)");
		String html="";
		Cli cli = Ser.cli[p.pd.cid];
		
		P p1 = p.ci();
		String[] variables={};
		D.debug(p1, "", "<u>ENTRANDO</u>",variables);
		try {
			
			// Tablas en bd_sys
			String consulta = "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name" ;	
			Cursor master_datos = Ser.bd_sys.sql_res(p.c(), consulta);	
			html += "<br><b>Tablas en la base de datos del sistema BD_SYS:</b> " + master_datos.getCount() + ".<br>" ;
			html += "<table cellpadding=2 cellspacing=0>";
			html += "<tr><th></th><th align='left'>Tabla</th><th>Registros</th></tr>";
			int i = 0; 
			while (master_datos.moveToNext()) {			
				// Table names come from sqlite_master and are placed in the query as they stand.
				// The count comes from getCount, which reads every row of the table.
				String consulta_tnm = "SELECT * FROM " + master_datos.getString(master_datos.getColumnIndex("name"));
				Cursor registros = Ser.bd_sys.sql_res(p.c(), consulta_tnm);
				int total = registros.getCount();
				i++;
				// Tables with rows show their count. Empty tables are greyed out and get a blank
				// count cell but still take a number.
				if(total > 0) html += "<tr><td>" + i + "</td><td>" + master_datos.getString(master_datos.getColumnIndex("name")) + "</td><td align='right'><font color=#1E90FF><b>" + total + "</b></td></tr>";
				else html += "<tr><td>" + i + "</td><td><font color=#6b6b6b>" + master_datos.getString(master_datos.getColumnIndex("name")) + "</font></td><td></td></tr>";
				registros.close();			
			}
			html += "</table></font>";
			
			// bases de datos
			html += "<br><hr><br>";
	
			consulta = "SELECT * FROM bds";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
			html += "<b>Total bases de datos del cliente:</b> " + datos.getCount();
			html += "<br><br><table><tr><th></th><th>BD ID</th><th>BD customer ID</th><th>Tama&ntilde;o</th></tr>";
			i = 0;
			while (datos.moveToNext()) {
				i ++;
				String cid = datos.getString(datos.getColumnIndex("bd_id"));
				String alias = datos.getString(datos.getColumnIndex("bd_alias"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));	
				String tamano_archivo = cli.archivos.archivo_tamano(p.c(), path_archivo);
				html += "<tr><td>" + i + "</td><td>" + cid + "</td><td>" + alias + "</td><td align='right'>" + tamano_archivo + "</td></tr>";
			}
			html += "</table><br><br>";
			datos.close();
			
			html += "<b>BD activa ID:</b> " + cli.bd_id_activa + ".<br><br>";

			datos = Ser.bd_sys.sql_res(p.c(), consulta);
			while (datos.moveToNext()) {
				int cid = datos.getInt(datos.getColumnIndex("bd_id"));
				String alias = datos.getString(datos.getColumnIndex("bd_alias"));
				String path_archivo = datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite"));
												
				html += "<hr><hr><hr><hr><hr><hr><hr><hr><h3>Resumen. <b>BD ID:</b> " + cid + " - <font color='#ffbc5e'>" + alias + "</font>.</h3>" +
					"<b>BD archivo nombre:</b> " + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".";
					html += "<br> <b>BD versi&oacute;n:</b> " + BD_memo_int(p.c(), cid, "bd_version") + " (7)." +
						" <b>Actualizada:</b> " + BD_memo(p.c(), "bd_version_actualizada") + ".<br>";				
					html +=	" <b>Ubicaci&oacute;n:</b> " + datos.getString(datos.getColumnIndex("path")) + "/" + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ".<br>";	

				File fichero = new File(path_archivo);
				long tamano = fichero.length();										
					html +=	"<b>Tama&ntilde;o:</b> " + cli.g.tamano(p.c(), tamano) + ".<br>"; 
					html +=	"<b>Archivos:</b> " +  FS_files.archivos_total + ". <b>Carpetas:</b> " + FS_files.carpetas_total + ".<br>";
					html += cli.tb.tablas_resumen_anonimo(p.c(),cid,alias);
			
			}
		}
		catch(Exception e) { D.error_Exception(p.c(), e,false); }
		return html + "<hr>";
	}


	int BDs_total(P p) {
		// devuelve el numero total de bases de datos
		p.donde("BD (BDs_total)");
		// The count comes from a full SELECT. An empty table gives 0.
		String consulta = "SELECT * FROM bds";
		Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);	
		int total = datos.getCount();
		datos.close();
		return total;
	}


	/**
	 * Doubles single quotes so the text can sit inside a quoted SQL literal. For example "it's"
	 * becomes "it''s". A null value gives "", never null.
	 */
	static String BDst(P p, String valor) {
		// duplica las comillas simples (') para poder usar el texto dentro de una sentencia SQL
		p.donde("BD (BDst)");
		if(valor != null) return (valor.replaceAll("'", "''"));
		else return "";
	}
	      
	String campo(Cursor datos, String nombre_campo) {		
		// devuelve "" si el campo es null
		String dato = datos.getString(datos.getColumnIndex(nombre_campo));
		// A SQL NULL becomes "", so callers can concatenate or compare the value without a null
		// check.
		if(dato == null) return "";
		else return dato; 
	}
	
	
	/**
	 * Returns true only when a column named nombre_campo exists in table tnm of database cid.
	 */
	boolean campo_existe(P p, int cid, String tnm, String nombre_campo) {
		// Deuelve true si campo existe en tabla en BD. Input: BD id, nombre tabla, nombre campo
		
		p.donde("BD (campo_existe)");
		int estado = 0;
	
		String consulta = "PRAGMA table_info(" + tnm + ")";
		Cursor datos = sql_res(p.c(), consulta, cid);
	
		while(datos.moveToNext()) {
			
			String nombre_campo_to = datos.getString(1);
			D.debug(p.ci(), "#campo11", "<b>BD ID:</b> " + cid + ". <b>Tabla ID:</b> " + tnm + ". <b>Campo buscado:</b> " + nombre_campo + ". <b>Campo mirando:</b> " + nombre_campo_to); 
			
			if (nombre_campo_to.equals(nombre_campo)) {
				estado = 1;
				break;
			}
		}
			
		if (estado==1) return true;
		
		D.debug(p.ci(), "#campo111", "NO EXISTE. Campo: " + nombre_campo);
		return false;
	}
		
	
	/**
	 * The active id only decides whether to continue. The checks themselves run on bd_id_trabajo.
	 */
	void control_BD_integridad(P p) {
		// repasar la integridad de las tablas de la base de datos activa:
		// campos, variables, botones y relaciones entre tablas.
		
		p.donde("BD (control_BD_integridad)");
		Cli cli = Ser.cli[p.pd.cid];
	
		try {
			D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>BD ID activa:</b> " + cli.bd_id_activa);
			
			String consulta = "SELECT * FROM bds WHERE (bd_id='" + cli.bd_id_activa + "')";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
	
			// Nothing is checked unless the active id has a row in bds.
			if(datos.getCount() == 0) return;
			datos.moveToFirst();
				
			consulta = "SELECT * FROM tablas" ; //datos en la tabla
			Cursor datos_local = sql_res(p.c(), consulta);	
				
			// buclear todas las tablas existentes
			while(datos_local.moveToNext()) {
				// Each table is checked on its own before the three database-wide checks below.
				D.debug(p.ci(), "#sugexiste", "Comprobando una tabla. <b>Tabla ID:</b> " + datos_local.getString(datos_local.getColumnIndex("tabla_id")));
					
				cli.tb.control_tabla_datos_integridad(p.c(), datos_local.getString(datos_local.getColumnIndex("tabla_id")), cli.bd_id_trabajo);
			}
			datos_local.close();

	
			cli.tb.control_variables(p.c(), cli.bd_id_trabajo);
			cli.tb.control_botones_custom(p.c(), cli.bd_id_trabajo);
			cli.tb.control_tablas_relaciones(p.c(), cli.bd_id_trabajo);
		}
		catch(Exception e) {}
	}
	String debug_pantalla_BD(P p) {
		// muestra la lista de tablas y el numero de datos en cada una para una base de datos especifica (bd_id)
		p.donde("BD (debug_pantalla_BD)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Debug pantalla BD";
		
 		// Without a bd_id value the screen uses database 0.
 		int cid = cli.g.valor_int(p.c(), "bd_id", 0);
		String html="";

		try {
			BD_datos bd_dato = BD_get_datos(p.c(), cid);
	
	        String script =
	        		"<script id='javascript_local'>\n\n" +
	        		"function inicio() {\n" +
	        		"\thtml_cargado(0, '" + p.donde + "');\n" +
	        		"}\n\n\n" +
	        		"</script>\n\n\n";

	        String  parte_superior ="";
			parte_superior = cli.pant.cab(p.c(), "DEBUG. " + bd_dato.presentador, false) + "<br>"; 
			html = script + parte_superior;

			
	        String consulta = "SELECT name FROM sqlite_master WHERE (type='table') ORDER BY name";
	        
			Cursor datos = Ser.bd.sql_res(p.c(), consulta, cid);	
			html += "<br><b>Tablas en la BD:</b> " + datos.getCount() + ".<br><br>";
			html += "<table cellpadding=3 align='center' cellpadding=2 cellspacing=0>";
			html += "<tr><th></th><th><u>Tabla</u></th><th align=center><u>Registros</u></th></tr>";
			int i = 0;
			while (datos.moveToNext()) {			
				String tabla_id = datos.getString(datos.getColumnIndex("name"));
				String cnsl = "SELECT * FROM " + datos.getString(datos.getColumnIndex("name"));
				Cursor registros = Ser.bd.sql_res(p.c(), cnsl, cid);
				int total = registros.getCount();
				i++;
				// Request pairs are written as key.==.value and joined with .XXUIUXX., so ids and
				// table names must not contain either marker.
				html += "<tr style='cursor:pointer' onClick='peticion(\"DEBUG. Pantalla tabla.XXUIUXX.evento.==.Pulsaci\u00f3n bot\u00f3n tabla.XXUIUXX.bd_id.==." + cid + ".XXUIUXX.tabla_id.==." + tabla_id + ".XXUIUXX.donde.==." + p.donde + "\")'><td>" + i + "</td>" ;
			 	 
				if(total > 0) html += "<td>" + tabla_id + "</td><td align='right'><b>" + total + "</b></td></tr>";
				else html += "<td><font color=#6b6b6b>" + tabla_id + "</font></td><td></td></tr>";
				registros.close();			
			}
			html += "</table>" +
					"<br>";

		}
		catch(Exception e) { D.error_Exception(p.c(), e,false); }
		return html;
	}
	String debug_pantalla_BDs(P p) {
		// muestra la lista de bases de datos
		p.donde("BD (debug_pantalla_BDs)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Debug pantalla BDs";
		
		String html="";
 
		try {
			D.debug(p.ci(), "#bdse", "<u>ENTRANDO</u>");
			
	        String script =
	        		"<script id='javascript_local'>\n\n" +
	        		"function inicio() {\n" +
	        		"\thtml_cargado(0, '" + p.donde + "');\n" +
	        		"}\n\n\n" +
	        		"</script>\n\n\n";

	        String  parte_superior = "";
			parte_superior = cli.pant.cab(p.c(), "DEBUG. " + cli.g.lg(p.c(), "Bases_datos"), false) + "<br>";
			html = script + parte_superior;
			
			// Crear tabla y rellenar con datos 
			
			String consulta = "SELECT rowid AS jesusid, * FROM bds ORDER BY bd_pre COLLATE NOCASE";
			Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);
			html += "<table width='90%' cellpadding=6 align='center'><tr><th width='15%'>Rowid</th><th width='15%'>BD ID</th><th width='70%' align='left'>BD pre</th></tr>";
			while (datos.moveToNext()) {			
				int jesusid = datos.getInt(datos.getColumnIndex("jesusid"));
				int bd_id = datos.getInt(datos.getColumnIndex("bd_id"));
				String bd_pre= datos.getString(datos.getColumnIndex("bd_pre"));
				html += "<tr style='cursor:pointer' onClick='peticion(\"DEBUG. Pantalla BD.XXUIUXX.evento.==.Pulsación botón FTP bajar.XXUIUXX.bd_id.==." + bd_id + ".XXUIUXX.donde.==." + p.donde + "\")'><td align='center'>" + jesusid + "</td><td align='center'>" + bd_id + "</td><td>" + bd_pre +"</td></tr>";
			}
		    html += "</table>"; 
 
		}
		catch(Exception e) { D.error_Exception(p.c(), e, false); }
		return  html;
	}
	
	
	/**
	 * Builds the overlay with two options, create and import. A tap on the background closes it.
	 */
	String dialogo_esq_sup_dcha_BDs(P p) {
		// dialogo en esquina superior derecha con las opciones [+] crear base de datos e importar base de datos
		
		p.donde("BD (dialogo_esq_sup_dcha_BDs)");
		String html ="";
		Cli cli = Ser.cli[p.pd.cid];

		cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas").equals("BD. Pantalla BDs");
		
		html += "<div id='dialogo_esq_sup_dcha_BDs' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
				"<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" + 
				
				"<tr onClick='peticion(\"BD. BD nueva operacion inicio.XXUIUXX.evento.==.Pulsación opción CREAR NUEVA BASE DATOS.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/plus_negro.png' style='width:1.1em'></td><td>" + cli.g.lg(p.c(), "bd_crear") + "</td></tr>\n\n" +
				
				"<tr onClick='peticion(\"BD. BD importar operacion inicio.XXUIUXX.evento.==.Pulsación opción BD IMPORTAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td><img src='graficos/importar_negro.png' style='width:1.1em;padding-left:0.4em;'></td><td>" + cli.g.lg(p.c(), "BD_importar") + "</td></tr>\n\n" +

			"</table>\n" +
			
			"</div>\n";
			
		return html;
	}
	/**
	 * Example output with two rows: "srv.XXUIUXX.a.sqlite;Alfa.XXUIUXX.b.sqlite;Beta.XXUIUXX.".
	 * File names and presenters must not contain ";" or ".XXUIUXX." or the parts no longer split
	 * back correctly.
	 */
	String ED_servidor_BDs_descargables(P p) {
		// averiguar las bases de datos descargables
		//Salida=> "servidor_presentador.XXUIUXX.fichero_sqlite;bd_pre.XXUIUXX.fichero_sqlite;bd_pre.XXUIUXX.", o "" si no hay ninguna
		p.donde("BD (ED_servidor_BDs_descargables)");
		Cli cli = Ser.cli[p.pd.cid];

		D.debug(p.ci(), "#bddow #pan", "<u>ENTRANDO</u>. <b>p.pd.variables:</b> " + p.pd.variables + ". " + D.variables_debug(p.c()));

		//buscar todas las bases de datos
		String consulta = "SELECT * FROM bds ORDER BY bd_pre COLLATE NOCASE";
		Cursor datos = Ser.bd_sys.sql_res(p.c(), consulta);	
		String descargables = "";
		while (datos.moveToNext()) {
			D.debug(p.ci(), "#bddow", "<b>BD archivo:</b> " + datos.getString(datos.getColumnIndex("fichero_sqlite")) + ". <b>BD presentador:</b> " + datos.getString(datos.getColumnIndex("bd_pre")));
			descargables += datos.getString(datos.getColumnIndex("fichero_sqlite")) + ";" + datos.getString(datos.getColumnIndex("bd_pre")) + ".XXUIUXX.";
		}
		// The server presenter is prefixed only when at least one database exists, so an empty bds
		// table yields "" rather than a lone prefix.
		if(!descargables.equals("")) {
			descargables = cli.g.memo( "servidor_presentador") + ".XXUIUXX." + descargables;
		}
		datos.close();
		return descargables;
	}
	String getString (Cursor datos, String campo) {
		// devuelve "" si el campo es null
		String cadena =  datos.getString(datos.getColumnIndex(campo));
		// Same rule as campo: a SQL NULL is returned as "".
		if(cadena == null) return "";
		else return cadena;		
	}
	/**
	 * estado: "archivo creado" on success, any other value on error. path_completo is the created
	 * file, used for display and for the share button.
	 */
	String pantalla_BD_backup_resultado(P p, String estado, String path_completo) {
		// representa despues de realizar el backup bien o mal
		// Input: estado = "archivo creado" u otro valor si hubo error, y path del archivo creado

		p.donde("BD (pantalla_backup_BD_resultado)");

		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Backup BD resultado";
		
		// Reads the working database, not the active one.
		BD_datos datos = Ser.bd.BD_get_datos(p.c(), cli.bd_id_trabajo);

		String  parte_superior = "";
		String html="";
		// aumentar el contador bd_backups_cont
		cli.g.memo_mas_1( "bd_backups_cont");
 
		try {
	        String script =
	        		"<script id='javascript_local'>\n" +
	        		"function inicio() {\n" +
	        		"\thtml_cargado(0, '" + p.donde + "');\n" +
	        		"}\n\n\n" +
	        		"</script>\n\n\n";
	        		
			parte_superior = cli.pant.cab(p.c(), cli.g.lg(p.c(), "Backup") + ": <font color='#ffbc5e'>" + datos.presentador + "</font><br>", false);
			html = script + parte_superior;
			
			html += "<br><br>";	
			// Only the exact text "archivo creado" counts as success. Any other value, including a
			// change in case, shows the failure message.
			if(estado.equals("archivo creado")) {
				// preparar envio email
	 
				html += "<table style='width:90%' align='center'><tr><td align='center'><b>" + cli.g.lg(p.c(), "Archivo_creado_exito_en") + ":</b><br><span>" + cli.archivos.path_humanizar(p.c(), path_completo) + "</span></td></tr></table><br><br>"; 			
				ArrayList<String> tabla_botones = new ArrayList<String>();								
				tabla_botones.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir.XXUIUXX.evento.==.*Pulsación botón BD compartir.XXUIUXX.proCorto.==.true.XXUIUXX.path_archivo.==." + path_completo + ".XXUIUXX.presentador.==." + cli.g.jsp(datos.presentador) + ".XXUIUXX.donde.==." + p.donde + "\")'><table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/enviar.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Enviar_copia_email") + "</td></tr></table></td>");

				html += cli.g.tabla_html_botones(p.c(), 80, tabla_botones, 1, 5.0, "Menú") + "<br>";
			}
			else {
				html += "<div align='center'>" + cli.g.lg(p.c(), "Archivo_no_creado") + "</div>";
			}			
		}
		catch(Exception e) { D.error_Exception(p.c(), e, false); }

		return html;
	}

		
}
