/*
 * Builds the HTML screens for database backup and table-to-CSV export, and runs the exports on
 * background threads. State moves between requests and threads through the per-client Cli object
 * at Ser.cli[p.pd.cid]: settings screens store file, folder, condition and table id there, and the
 * export workers read them back. A screen that starts an export launches a Thread and returns at
 * once; the page it emits re-requests the same screen every 500 ms with auto=Si, which skips the
 * thread start and only redraws the progress HTML kept in cli. The screens treat a progress string
 * starting with "..." as finished, and cancellation travels back through cli.proceso_cancelar,
 * which the workers check.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Exportar {

	/**
	 * Adds ".csv" unless the name already ends with that exact lower-case suffix ("ventas" becomes
	 * "ventas.csv", "VENTAS.CSV" becomes "VENTAS.CSV.csv"), stores it in cli.exportar_file and
	 * redraws the CSV settings screen, which keeps the name because an empty archivo value leaves
	 * that field untouched.
	 */
	String exportar_fichero_nombre (P p) {
		p.donde("Exportar (exportar_fichero_nombre)");
		Cli cli = Ser.cli[p.pd.cid];		
		String nuevo_nombre = G.valor(p.c(),"nuevo_nombre");
		if (!nuevo_nombre.endsWith(".csv")) nuevo_nombre = nuevo_nombre + ".csv";
		D.debug(p.ci(),"#exp","<u>ENTRANDO</u>. Fichero nombre: "+nuevo_nombre);
		cli.exportar_file = nuevo_nombre;
		return pantalla_tabla_exportar_CSV_ajustes(p.c());
	}

	/**
	 * Result page after a .sqlite backup: operacion "fichero creado" shows the humanized path plus
	 * a menu button row, any other value shows only the not-created message; the bd_backups_cont
	 * memo counter is incremented before the try, so it rises on every call whatever the outcome.
	 */
	String pantalla_backup_BD_resultado(P p, String operacion, String path_fichero) {
		p.donde("Exportar (pantalla_backup_BD_resultado)");
		Cli cli = Ser.cli[p.pd.cid];
		String display;
		// Local clients get full-width inner button tables; the web client leaves the width
		// attribute out.
		if (p.pd.cliente.equals("Cliente web")) display = ""; else display = " width='100%'";
		BD_datos bd_datos = new BD().BD_get_datos(p.c(),cli.bd_id_trabajo);
		G.memo_incr("bd_backups_cont");
		try {
			String pag_recarga_js_local = "<script id='javascript_local' type='text/javascript'>\n"+
					"function inicio() {\n"+
					"	html_cargado('"+p.donde+"');\n"+
					"}\n"+
					"</script>\n";
			//------------------------------------------------
			String pag_final = pag_recarga_js_local + new Pantallas().cabecera(p.c(),G.lg(p.c(),"Backup") + ": <font color='#0000ff'>"+bd_datos.presentador+"</font><br>",false)+"<br><br>";
			// The string is compared exactly, so any other spelling of the operation falls through
			// to the failure message.
			if (operacion.equals("fichero creado")) {
				pag_final+="<table style='width:90%' align='center'>"+
						"<tr><td align='center'><b>"+G.lg(p.c(),"Fichero_creado_exito_en")+":</b><br>"+
						"<span>"+Archivos.path_humanizar(p.c(),path_fichero)+"</span></td></tr>"+
						"</table><br><br>";
				ArrayList<String> botones = new ArrayList<>();
				// The share button, which sends path_fichero and the escaped database presenter to
				// the file-sharing request, is added only when Ser.host_ip starts with
				// Ser.server_ip; otherwise the list stays empty and only the Menú entry is drawn.
				if (Ser.host_ip.startsWith(Ser.server_ip)) {
					botones.add(
							"<td valign='middle' class='boton b_azul' onClick='"+
									"peticion(\"" + 
									"Fichero compartir.XXUIUXX.evento.==.*Pulsación botón BD compartir"+
									".XXUIUXX.path_fichero.==."+path_fichero+
									".XXUIUXX.presentador.==."+G.js_peticion(bd_datos.presentador)+
									".XXUIUXX.mirar_servidor.==.Si"+
									".XXUIUXX.ocupado.==.no"+
									".XXUIUXX.donde.==."+p.donde+				
									"\")'>"+
									"<table align='center'"+display+"><tr><td align='center' width='"+G.letra_nu(1.6)+"'><img src='graficos/share_bl.png' width='" + G.letra_nu(1.5) + "'></td>"+
									"<td class='b_interior_bl' align='center'>"+
									G.lg(p.c(),"Enviar_copia_email")+
									"</td></tr></table></td>"
					);
				}
				// Botón Menú (final)
				pag_final+=G.tabla_html_botones(p.c(),80,botones,1,G.letra_nu(0.4),"Menú")+"<br>";
			} else {
				pag_final+="<div align='center'>"+G.lg(p.c(),"Fichero_no_creado")+"</div>";
			}
			return pag_final;
		} catch (Exception e) {
			return D.error_Exception(p.c(),e);
		}
	}

	/**
	 * The first call (auto not "Si") resets progress state and runs tablas_exportar_proLargo on a
	 * new thread; later calls come from the page's own timer with auto=Si and only redraw the
	 * latest-record line above the accumulated progress log.
	 */
	String pantalla_backup_CSVs_progreso (P p) {// Pantalla progreso backup CSVs de la BD
		p.donde("Exportar (pantalla_backup_CSVs_progreso)");
		Cli cli = Ser.cli[p.pd.cid];
		if (p.pd.cliente.equals("Cliente web")) {
		} else { //Cliente local
		}
		cli.proceso_cancelar = false;
		// destino from the request becomes the root folder under which tablas_exportar_proLargo
		// builds its in-progress and final backup directories.
		cli.backup_path = G.valor(p.c(),"destino");
		String auto = G.valor(p.c(),"auto");
		try {
			D.debug(p.ci(),"#pbcp #pan","<u>ENTRANDO</u>. <b>Auto:</b> "+auto+". <b>BD ID:</b> "+cli.bd_id_trabajo+". <b>Carpeta destino:</b> "+cli.backup_path);
			
			// Only a user-initiated call starts a worker; timer polls carry auto=Si so no second
			// thread is started while one is running.
			if (!auto.equals("Si")) {
				// Comenzamos el proceso.
				cli.proceso_comienzo = Fecha.timestamp_ahora();
				cli.var = "";
				cli.html_tablas_exportar_progreso = "";
				cli.html_pantalla_tablas_exportar_progreso_ultima = "";
				// The request returns without waiting; the worker reports only through the cli
				// progress fields read by the next poll.
				Thread hilo = new Thread() {
					public void run(){				
						new SO().cancelable(p.c(),false);
						tablas_exportar_proLargo(p.c());
					}
				};
				hilo.start();			
			}
	//--------------------
			String s;
			// The worker puts "..." in front of the progress log when it ends; until then the page
			// schedules a re-request 500 ms after load, afterwards it hides the cancel button
			// instead.
			if (!cli.html_tablas_exportar_progreso.startsWith("...")) {
				// Si el proceso sigue activo, se vuelve a pedir la pantalla
				s = "<script id='javascript_local' type='text/javascript'>\n"+
				"function inicio() {\n"+
				"	try {\n"+
				"		html_cargado('"+p.donde+"');\n"+
				"		var variables = 'Pantalla backup CSVs progreso.XXUIUXX.evento.==.*Generado por JavaScript.XXUIUXX.auto.==.Si';\n"+
				"		temporizador = setTimeout(function() { peticion(variables, 0); }, 500);\n";
			} else {
				// Si el proceso ha terminado...
				s = "<script id='javascript_local' type='text/javascript'>\n"+
				"function inicio() {\n"+
				"	try {\n"+
				"		id_ocultar('boton_cancelar');\n";
			}
			// Both branches leave inicio() and its try block open; this shared tail closes them
			// and adds cancelar(), which hides the button and sends the Cancelar proceso request.
			s = s + 	"		html_cargado('"+p.donde+"');\n"+
				"	} catch(err) {\n"+
				"		error(err, '"+p.donde+" inicio');\n"+
				"	}\n"+
				"}\n"+
				"function cancelar () {\n" +
				"	try {\n"+
				"		id_ocultar('boton_cancelar');\n"+
				"		peticion('Cancelar proceso');\n" +
				"	} catch(err) {\n"+
				"		error(err, '"+p.donde+" cancelar');\n"+
				"	}\n" +
				"}\n" +
				"</script>\n";
			// The latest-record line comes first, then the log, whose newest entries sit at the
			// top because workers prepend to it.
			return s + new Pantallas().cabecera(p.c(),G.lg(p.c(),"Backup") + " CSV",true)+"<br>"+
				"<table align='center' max-width='80%' id='boton_cancelar'>" +
				"<tr><td class='boton b_negro' align='center' onClick='cancelar()'><table align='center'><tr><td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/delete_rojo.png' width='" + G.letra_nu(1.5) + "'></td><td class='b_interior_bl' align='center'>"+G.lg(p.c(),"cancelar")+"</td></tr></table></td></tr></table><br>\n"+
				"<table align='center' width='93%' style='table-layout:fixed;'>"+
				"<tr><td style='word-break: break-all;' id='info' align='left'>"+
				cli.html_pantalla_tablas_exportar_progreso_ultima+
				"<br>"+
				cli.html_tablas_exportar_progreso+
				"</td></tr></table>\n";
			
		} catch (Exception e) {
			return D.error_Exception(p.c(),e);
		}
	}

	/**
	 * Menu for backing up the working database as a .sqlite copy or as CSV files, plus a download
	 * button on the web client; it resets cli.backup_path from the database's stored backup folder
	 * and clears the cancel flag and progress log before drawing.
	 */
	static String pantalla_BD_backup_menu(P p) {
		p.donde("Exportar (pantalla_BD_backup_menu)");
		Cli cli = Ser.cli[p.pd.cid];
		BD_datos bd_datos = new BD().BD_get_datos(p.c(),cli.bd_id_trabajo);
		cli.backup_path = bd_datos.path_backup;
		// The last memory entry is dropped only when the request explicitly asks for it with
		// memoria_quitar_ultimo=Si.
		if (G.valor(p.c(),"memoria_quitar_ultimo").equals("Si")) {
			AA.aa.memoria_quitar_ultimo(p.c());
		}
		D.debug(p.ci(),"#pan","<u>ENTRANDO</u>. <b>BD ID:</b> "+cli.bd_id_trabajo+". <b>BD presentador:</b> "+bd_datos.presentador+". <b>Destino:</b> "+cli.backup_path);
		cli.proceso_cancelar = false;
		cli.html_tablas_exportar_progreso = "";
		// Copy name is the presenter as a file name, "__", the copy word, "_", the next backup
		// number, "__" and a file-safe timestamp, ending in ".sqlite"; the JS below escapes it
		// with G.js_peticion for the download request but inserts it directly into the backup
		// request.
		String nombre_copia = Archivos.cadena_a_filename(bd_datos.presentador)+"__"+
				G.copia_palabra()+"_"+new BD().BD_backup_numero(p.c())+"__"+
				Fecha.fecha_hora_fichero() +".sqlite";
		String backup_nombre_sin_fecha = Archivos.cadena_a_filename(bd_datos.presentador)+".sqlite";
		try {
			D.debug(p.ci(),"","<u>ENTRANDO</u>. <b>Carpeta destino:</b> "+bd_datos.path_backup);
			//------------------
			// JAVASCRIPT
			String js = "<script id='javascript_local' type='text/javascript'>\n"+
				"function inicio() {\n"+
				"	html_cargado('"+p.donde+"');\n"+
				"}\n"+
				"function bd_download() {\n"+
				"	var con_fecha = document.getElementById('bd_con_fecha').value;\n"+
				"	variables = 'modo.==.servidor_BD_descargar" +
				".XXUIUXX.bd_id.==."+cli.bd_id_trabajo +
				".XXUIUXX.bd_nombre_copia.==.bd_"+cli.bd_id_trabajo+"_"+
				(int)(Math.random()*99999999)+".sqlite" +
				".XXUIUXX.bd_nombre_download_con_fecha.==."+G.js_peticion(nombre_copia)+
				".XXUIUXX.bd_con_fecha.==.'+con_fecha+'"+
				".XXUIUXX.borrar_copia.==.Si" +
				".XXUIUXX.operacion.==.BD download" +
				".XXUIUXX.path_destino.==."+Device.almacenamiento_interno_privado(p.c())+
				".XXUIUXX.donde.==."+p.donde+
				"';\n"+
				"	location.href = url+'?'+variables;\n"+
				"}\n"+
				"function hacer_backup_bd() {\n"+
				"	try {\n"+
				"		var destino = document.getElementById('destino').innerHTML;\n"+
				"		if (destino == '') {\n"+
				"			alert('"+G.lg(p.c(),"Faltan_datos")+"');\n"+
				"		} else {\n"+
				"			peticion('BD backup.XXUIUXX.evento.==.Pulsación botón BD backup"+
				".XXUIUXX.operacion.==.bdbk" +
				".XXUIUXX.bd_id.==."+cli.bd_id_trabajo+
				".XXUIUXX.bd_nombre_copia.==."+nombre_copia+
				".XXUIUXX.path_destino.==."+cli.backup_path+
				".XXUIUXX.operacion.==.BD backup"+
				".XXUIUXX.donde.==."+p.donde+
				"');\n"+
				"		}\n"+
				"	} catch(err) {\n"+
				"		error(err, '"+p.donde+" hacer_backup_bd');\n"+
				"	}\n" +
				"}\n"+
				"function hacer_backup_csv() {\n"+
				"	try {\n"+
				"		var destino = document.getElementById('destino').innerHTML;\n"+
				"		if (destino == '') {\n"+
				"			alert('"+G.lg(p.c(),"Faltan_datos")+"');\n"+
				"		} else {\n"+
				"			peticion('Pantalla backup CSVs progreso.XXUIUXX.evento.==.Pulsación botón Backup CSV"+
				".XXUIUXX.destino.==."+cli.backup_path+
				".XXUIUXX.donde.==."+p.donde+
				"');\n"+
				"		}\n"+
				"	} catch(err) {\n"+
				"		error(err, '"+p.donde+" hacer_backup_csv');\n"+
				"	}\n"+
				"}\n"+
				"</script>\n";
			
			//----------------
			// HTML
			String ok = js + new Pantallas().cabecera(p.c(),G.lg(p.c(),"Backup") + ": <font color='#0000ff'>"+bd_datos.presentador+"</font>",true)+
			"<br><div align='center'>"+
			"<b>"+G.lg(p.c(),"Base_datos")+":</b><br>"+
			"<span>"+bd_datos.presentador+"</span>"+
			"</div><br>"+
			"<table id='nombre_fichero' align='center' style='table-layout: fixed; width: 90%; cursor:pointer' " +
			"onClick='peticion(\"Pantalla file explorer.XXUIUXX.evento.==.*Pulsación botón Directorio escoger.XXUIUXX.operacion.==.Dir backup" +
			".XXUIUXX.path.==."+cli.backup_path +
			".XXUIUXX.titulo.==."+G.js(G.lg(p.c(),"Dir_backup")) +
			".XXUIUXX.donde.==." + p.donde + "\")'>"+
			"<tr>"+
			"<td align='center' style='word-wrap:break-word;'><b>"+G.lg(p.c(),"Dir_destino")+":</b>&nbsp;<img src='graficos/lapiz.png' height='" + G.letra_nu(1.4) + "'>"+
			"<br>"+
			"<span class='editable'>"+Archivos.path_humanizar(p.c(),cli.backup_path)+"</span>"+
			"<span style='display:none' id='destino'>"+cli.backup_path+"</span>"+
			"</td>"+
			"</tr></table><br><br>";
			//-------------------------
			// BOTONES
			ArrayList <String> botones = new ArrayList <String>();
			// The onClick first evals the text of the javascript_local script so hacer_backup_bd
			// is defined in the page before it is called; the CSV and download buttons do the
			// same.
			botones.add(
					"<td valign='middle' class='boton b_azul' onClick='" +
					"eval(document.getElementById(\"javascript_local\").innerHTML);"+
					"hacer_backup_bd()" +
					"'><table align='center' width='100%'><tr><td align='center' width='" + G.letra_nu(1.5) + "'><img src='graficos/db.png' width='" + G.letra_nu(1.4) + "'></td>"+
					"<td class='b_interior_bl' align='center'>&nbsp;&nbsp;"+G.lg(p.c(),"Base_datos")+
					"</td></tr></table></td>");
			// Empty cell spacing the database and CSV buttons apart.
			botones.add("<td>&nbsp;</td>");
			botones.add(
					"<td valign='middle' class='boton b_azul' onClick='" +
					"eval(document.getElementById(\"javascript_local\").innerHTML);" +
					"hacer_backup_csv()" +
					"'><table align='center' width='100%'><tr><td align='center' width='" + G.letra_nu(1.6) + "'><img src='graficos/csv.png' width='" + G.letra_nu(1.5) + "'></td>"+
					"<td class='b_interior_bl' align='center'>CSV"+
					"</td></tr></table></td>"); // CSV
			ok = ok + G.tabla_html_botones(p.c(),80,botones,1,G.letra_nu(0.4),"");
			//----------------------
			// En cliente web, mostrar botón de descarga de la BD
			if (p.pd.cliente.equals("Cliente web")) {
				// The list is cleared and reused so the download button is drawn as its own row,
				// below a rule and the with/without-date select that bd_download reads.
				botones.clear();
				ok = ok + "<br><hr><br>"+
						"<select id='bd_con_fecha'>"+
						"\n<option value='Si'>**Con fecha</option>" +
						"\n<option value='No'>**Sin fecha</option>" +
						"\n</select><br><br>\n";
				botones.add(
						"<td valign='middle' class='boton b_azul' onClick='" +
						"eval(document.getElementById(\"javascript_local\").innerHTML);"+
						"bd_download()'>" +
						"<table align='center' width='100%'><tr><td align='center' width='"+G.letra_nu(1.6)+"'>" +
						"<img src='graficos/download.png' width='" + G.letra_nu(1.5) + "'></td>" +
						"<td class='b_interior_bl' align='center'>"+G.lg(p.c(),"DB_bajar")+
						"</td></tr></table></td>");
				ok = ok + G.tabla_html_botones(p.c(),80,botones,1,G.letra_nu(0.4),"");
			}
			return ok;
		} catch (Exception e) {
			// Any failure while building the page replaces it with the error page from
			// D.error_Exception.
			return D.error_Exception(p.ci(),e);
		}
	}

	/**
	 * Settings screen for exporting one table to CSV: fills in stored settings, counts the
	 * matching rows, and offers the file-name dialog, the folder picker and an Exportar button
	 * that leads to pantalla_tabla_exportando.
	 */
	String pantalla_tabla_exportar_CSV_ajustes(P p) {
	 //Ajustes para exportar CSV
		p.donde("Exportar (pantalla_tabla_exportar_CSV_ajustes)");
		Cli cli = Ser.cli[p.pd.cid];
		String inicio = G.valor(p.c(),"inicio");
		String display;
		if (p.pd.cliente.equals("Cliente web")) display = ""; else display = " width='100%'";
		//--------------------
		String este_valor;
		// Each request value replaces the stored setting only when non-empty, so settings survive
		// redraws that send none of them, such as the one from exportar_fichero_nombre.
		este_valor = G.valor(p.c(),"archivo");
		if (!este_valor.equals("")) cli.exportar_file = este_valor;
		este_valor = G.valor(p.c(),"path");
		if (!este_valor.equals("")) cli.exportar_path = este_valor;
		este_valor = G.valor(p.c(),"condi");
		if (!este_valor.equals("")) cli.exportar_condi = este_valor;
		este_valor = G.valor(p.c(),"tabla_id");
		if (!este_valor.equals("")) cli.exportar_tabla_id = este_valor;
		// Tabla ID here logs este_valor, the raw tabla_id request value, which is empty when the
		// stored id was reused.
		D.debug(p.ci(),"#exp","<u>ENTRANDO</u>. <b>Inicio:</b> "+inicio+". <b>Tabla ID:</b> "+este_valor+". <b>Fichero nombre:</b> "+cli.exportar_file);
		String presentador = new Tablas().tabla_datos(p.c(),cli.exportar_tabla_id).presentador;
		cli.proceso_cancelar = false;
		// A table without fields cannot be exported: the last memory entry is removed and an alert
		// is returned instead of the screen.
		if (!Ser.tb.tabla_tiene_campos(p.c(),cli.exportar_tabla_id)) {
			AA.aa.memoria_quitar_ultimo(p.c());
			return G.alerta(p.c(),G.lg(p.c(),"tabla")+": "+presentador,G.lg(p.c(),"tabla_sin_campos")+".");
		}
		String ok = "";
		try {
			D.debug(p.ci(),"#exp1 #pan","<u>ENTRANDO</u>. <b>Carpeta destino:</b> "+cli.exportar_path);
			if (cli.exportar_file.equals("")) {
				cli.exportar_file = Archivos.cadena_a_filename(presentador) + "_" + Fecha.fecha_hora_fichero() + ".csv";
			}
			if (cli.exportar_path.equals("")) {
				cli.exportar_path = Archivos.dir_defecto(p.c(),"CSV");
			}
			D.debug(p.ci(),"#exp1 #pan","<u>ENTRANDO</u>. <b>Condición:</b> "+cli.exportar_condi+". <b>Orden:</b> "+cli.exportar_orden+". <b>Carpeta destino:</b> "+cli.exportar_path+" ("+Archivos.path_humanizar(p.c(),cli.exportar_path)+"). <b>Archivo nombre:</b> "+cli.exportar_file+". <b>Tabla ID:</b> "+cli.exportar_tabla_id+". <b>Tabla presentador:</b> "+presentador);
			//----------------
			cli.exportar_condi = G.condi(p.c(),cli.exportar_condi);
			// Same table, condition and order the worker uses, so the count shown on the button
			// matches the rows selected; the cursor is opened only for getCount() and closed right
			// away.
			String sql = "SELECT * FROM tabla_"+cli.exportar_tabla_id+" "+
			"WHERE "+cli.exportar_condi+" "+cli.exportar_orden;
			Cursor res = Ser.bd.sql_res(p.c(),sql);
			// Contar registros
			int exportar_registros_total = res.getCount();
			res.close();
			D.debug(p.ci(),"","<b>Total registros exportar:</b> "+exportar_registros_total+". <b>SQL contar resultados:</b> "+sql);
			//-------------------------------------
			ok = "<script id='javascript_local' type='text/javascript'>\n"+
			"function inicio() {\n"+
			"	try {\n"+
			"		html_cargado('"+p.donde+"');\n"+
			"	} catch(err) {\n"+
			"		error(err, '"+p.donde+" inicio');\n"+
			"	}\n"+
			"}\n"+
			"function nombre_fi(cual) {\n" +
		    "	try {\n" +
			"		document.getElementById('nombre_fi').innerHTML = cual;\n" +
		    "	} catch(err) {\n" +
		    "		error(err, '"+p.donde+" nombre_fi');\n" +
		    "	}\n" +
		    "}\n"+
			"</script>\n"+
			new Pantallas().cabecera(p.c(),G.lg(p.c(),"tabla_exportar")+": "+"<font color='#0000ff'>"+presentador+"</font>",true)+
			"<br>";
			// With zero matching rows the screen shows a message and no file, folder or export
			// controls.
			if (exportar_registros_total==0) {
				ok = ok + "<div align='center'>"+G.lg(p.c(),"Registros_no_hay")+".</div>"; //-- No hay registros para exportar.
			} else {
				ok = ok + 
				"<table align='center' style='width:100%; cursor:pointer' onClick='dialogo_input_mostrar(\"Exportar_fichero_nombre\", \"\", \"\", \"\", \""+G.lg(p.c(),"Fichero_nombre")+"\")'>"+ // Fichero de destino
				"<tr><td align='center' style='word-wrap:break-word;'>"+G.lg(p.c(),"Fichero_nombre")+":" + Ser.lapiz + "<br><span class='editable'>" + cli.exportar_file + "</span></td></tr>"+
				"</table><br>"+				
				"<table id='nombre_fichero' align='center' style='table-layout: fixed; width: 90%' " +
				"onClick='peticion(\"Pantalla file explorer" +
				".XXUIUXX.evento.==.*Pulsación botón Directorio escoger" +
				".XXUIUXX.operacion.==.Dir exportar tabla CSV" +
				".XXUIUXX.path.==."+cli.exportar_path +
				".XXUIUXX.donde.==." + p.donde + "\")'>"+ // Carpeta de destino
				"<tr>\n"+
				"<td align='center' style='word-wrap:break-word;'>\n"+
				G.lg(p.c(),"Dir_destino")+":&nbsp;<img src='graficos/lapiz.png' width='" + G.letra_nu(1.4) + "'><br>\n"+
				"<span class='editable'>"+Archivos.path_humanizar(p.c(),cli.exportar_path)+"</span>\n"+
				"<span style='display:none' id='path'>"+cli.exportar_path+"</span>\n"+
				"</td></tr></table>\n"+
				"<br><br>";		
				//----------------------------------------
				//-- Botón para pasar a la exportación de la tabla
				String bsp = "";
				// Appends "s" for more than one row, so the label key becomes "registros" instead
				// of "registro".
				if (exportar_registros_total > 1) bsp = "s";
				// The button passes file name and folder explicitly and auto=No, so
				// pantalla_tabla_exportando starts the worker on this click.
				ok = ok + "<table align='center' id='boton_exportar'><tr><td valign='middle' class='boton b_azul' onClick=\"peticion('Pantalla tabla exportando" +
						".XXUIUXX.evento.==.Pulsación botón Exportar tabla"+
						".XXUIUXX.archivo.==." + cli.exportar_file +
						".XXUIUXX.auto.==.No" +
						".XXUIUXX.modo.==.una" +
						".XXUIUXX.path.==." + cli.exportar_path +
						".XXUIUXX.donde.==." + p.donde + "')\">\n"+
						"<table align='center' cellpadding='5'><tr>\n"+
						"<td class='b_interior_bl' align='center'>" + G.lg(p.c(),"Exportar")+" "+exportar_registros_total+" "+(G.lg(p.c(),"registro" + bsp))+"</td>\n" +
						"<td align='center' width='" + G.letra_nu(1.2) + "'>\n"+
						"<img src='graficos/next.png' width='" + G.letra_nu(1.0) + "'></td>\n"+
						"</tr></table>\n";				
				ok = ok + "</td></tr></table>\n";
			}
		} catch (Exception e) {
			// Errors are logged and the page built so far, possibly empty, is returned with
			// trailing breaks.
			D.error_Exception_void(p.ci(),e);
		}
		return ok + "<br><br>";
	}

	/**
	 * Starts or polls a single-table CSV export; once the worker marks the log with "...", it also
	 * shows the created file path and a share button.
	 */
	String pantalla_tabla_exportando (P p) {
		p.donde("Exportar (pantalla_tabla_exportando)");
		Cli cli = Ser.cli[p.pd.cid];
		//Salida a fichero CSV
		String display;
		if (p.pd.cliente.equals("Cliente web")) display = ""; else display = " width='100%'";
		try {
			//----------------
			String auto = G.valor(p.c(),"auto");
			//----------------
			String presentador = new Tablas().tabla_datos(p.c(),cli.exportar_tabla_id).presentador;
			D.debug(p.ci(),"#exp","<u>ENTRANDO</u>. <b>Archivo:</b> "+cli.exportar_file+". <b>Auto:</b> "+auto+". <b>Condi:</b> "+cli.exportar_condi+". <b>Orden:</b> "+cli.exportar_orden+". <b>Path:</b> "+cli.exportar_path);
			// On the starting request the file and folder come from the request; polls with
			// auto=Si keep the stored values.
			if (!auto.equals("Si")) {
				cli.exportar_file = G.valor(p.c(),"archivo");
				cli.exportar_path = G.valor(p.c(),"path");
				// Both ".csv" and ".CSV" are accepted as they stand; any other ending, such as
				// "a.Csv", gets ".csv" appended.
				if (cli.exportar_file.endsWith(".csv") || cli.exportar_file.endsWith(".CSV")) {
					
				} else {
					cli.exportar_file = cli.exportar_file + ".csv";
				}				
				// Comenzamos el proceso.
				cli.proceso_comienzo = Fecha.timestamp_ahora();
				cli.html_pantalla_tablas_exportar_progreso_ultima = "";
				cli.html_tablas_exportar_progreso = "";
				
				
				// Empty arguments make tabla_exportar_proLargo fall back to cli settings and the
				// request's path value; mode "uno" makes it add the "..." finished marker itself.
				Thread hilo = new Thread() {
					public void run(){
						P p2 = new P();
						p2.donde("Exportar (pantalla_tabla_exportando). Thread run");
						p2.pd.cliente = p.pd.cliente;
						tabla_exportar_proLargo(p.c(),"uno","","","","");
					}};
				hilo.start();
			}
			//--------------------
			// HTML
			boolean en_curso = !cli.html_tablas_exportar_progreso.startsWith("...");
			String js;
			if (en_curso) {
				// Si el proceso sigue activo, se vuelve a pedir la pantalla
				js = "<script id='javascript_local' type='text/javascript'>\n"+
				"function inicio() {\n"+
				"	try {\n"+
				"		var variables = 'Pantalla tabla exportando.XXUIUXX.evento.==.*Petición Javascript automática.XXUIUXX.auto.==.Si';\n" +
				"		temporizador = setTimeout(function() { peticion(variables, 0); }, 500);\n";
			} else {
				// Si el proceso ha terminado...
				js = "<script id='javascript_local' type='text/javascript'>\n"+
				"function inicio() {\n"+
				"	try {\n"+
				"		id_ocultar('boton_cancelar');\n";
			}
			// The shared tail closes inicio() and adds mensaje_poner, which writes into the
			// mensaje div only if it exists, and tabla_compartir, which sends path/file to the
			// file-sharing request.
			js = js + "		html_cargado('"+p.donde+"');\n"+
			"	} catch(err) {\n"+
			"		error(err, '"+p.donde+" inicio');\n"+
			"	}\n"+
			"}\n"+
			"function cancelar() {\n" +
			"	try {\n" ;
			// Only the local client hides the cancel button before sending the cancel request.
			if (p.pd.cliente.equals("Cliente local")) js += "		id_ocultar('boton_cancelar');\n";
			js += "		peticion('Cancelar proceso');\n" +
			"	} catch(err) {\n"+
			"		error(err, '"+p.donde+" cancelar');\n"+
			"	}\n" +
			"}\n" +
			"function mensaje_poner(cual) {\n" +
		    "	try {\n" +
			"		if (document.getElementById('mensaje')) {\n" +
			"			document.getElementById('mensaje').innerHTML = cual;\n" +
			"		}\n" +
		    "	} catch(err) {\n" +
		    "		error(err, '"+p.donde+" mensaje_poner');\n" +
		    "	}\n" +
		    "}\n" +
			"function tabla_compartir(){\n"+
		    "	try {\n" +
		    "   	peticion('Fichero compartir" +
		    ".XXUIUXX.evento.==.Pulsación botón Compartir" +
		    ".XXUIUXX.path_fichero.==." + cli.exportar_path+"/"+cli.exportar_file +
		    ".XXUIUXX.donde.==." + p.donde +
		    "');\n" +
		    "	} catch(err) {\n" +
		    "		error(err, '"+p.donde+" tabla_compartir');\n" +
		    "	}\n" +
			"}\n" +
			"</script>\n";
			String ok = js + new Pantallas().cabecera(p.c(),G.lg(p.c(),"tabla_exportar") + ": <font color='#0000ff'>"+presentador+"</font>",true)+
			"<br>" +
			"<table align='center' max-width='80%' id='boton_cancelar'>" +
			"<tr><td class='boton b_negro' align='center' onClick='cancelar()'><table align='center'><tr><td align='center' width='" + G.letra_nu(1.6) + "'>" +
			"<img src='graficos/delete_rojo.png' width='" + G.letra_nu(1.5) + "'></td>" +
			"<td class='b_interior_bl' align='center'>" +
			G.lg(p.c(),"cancelar")+
			"</td></tr></table></td></tr></table><br>\n"+
			"<table align='center' width='90%'>"+
				"<tr><td align='center'>" +
				"<div align='center' id='mensaje'>"+
				cli.html_pantalla_tablas_exportar_progreso_ultima +
				"<br>" +
				cli.html_tablas_exportar_progreso+			
				"</div>" +
				"</td></tr></table>";
			//
			if (!en_curso) {
				// Proceso ha terminado
				new SO().proceso_plid_off(p.c());
				//------------------------
				ok = ok + "<br><br><table style='table-layout:fixed; width: 90%' align='center'><tr><td align='center'><b>"+G.lg(p.c(),"Fichero_creado_exito_en")+":</b><br>"+
					"<span>"+Archivos.path_humanizar(p.c(), cli.exportar_path)+"/"+cli.exportar_file+"</span></td></tr>"+
					"</table>"+
					"<br><table align='center' width='100%' cellpadding='30'><tr><td><table align='center'><tr><td valign='middle' class='boton b_azul' onClick='tabla_compartir()'><table align='center'"+display+"><tr><td align='center' width='"+G.letra_nu(1.6)+"'><img src='graficos/share_bl.png' width='" + G.letra_nu(1.6) + "'></td><td class='b_interior_bl' align='center'>"+
					G.lg(p.c(),"Enviar_copia_email") +
					"</td></tr></table></td></tr></table></td></tr></table>";
			}
			// Once finished, the page also carries the created file path and share button, and
			// proceso_plid_off has been called for this client.
			return ok;
		} catch (Exception e) {
			return D.error_Exception(p.ci(),e);
		}		
	}

	//----------------------------------------------------------------------------------------
	void tabla_exportar_proLargo (P p, String modo, String path_que, String tabla_id_que, String condi_que, String orden_que) {
		// Exports one table to a CSV file: resolves settings (arguments first, then cli fields),
		// checks the table has fields, creates the folder, builds a header from the field
		// descriptor table, writes rows with type-specific quoting, and reports status through cli
		// progress fields and the proceso_* flags, which it sets to busy on entry and releases on
		// every exit path.
		p.donde("Exportar (tabla_exportar_proLargo)");
		Cli cli = Ser.cli[p.pd.cid];
		// In "uno" mode this stored file name is the output file; "lote" mode ignores it.
		String carpeta_destino = cli.exportar_file;
		cli.proceso_en_curso = true;
		cli.proceso_cancelable = false;
		String sql, campos_pre_lista, presentador, path, cl_orden, cl_condi, fila;
		int campos_total, registros_total, registro_numero;
		// An empty argument means "use the stored value"; tablas_exportar_proLargo passes the
		// folder, table id and "(1)" as condition, so only the order falls back to cli.
		cl_condi = condi_que; 
		if (cl_condi.equals("")) cl_condi = cli.exportar_condi;
		cl_orden = orden_que; 
		if (cl_orden.equals("")) cl_orden = cli.exportar_orden;
		path = path_que; 
		if (path.equals("")) path = G.valor(p.c(),"path");
		String tabla_id = tabla_id_que;
		if (tabla_id_que.equals("")) tabla_id = cli.exportar_tabla_id;
		presentador = new Tablas().tabla_datos(p.c(),tabla_id).presentador;
		String separador_campos = ",";
		String file = "";
		if (modo.equals("lote")) {
			file = Archivos.cadena_a_filename(presentador)+"__"+Fecha.fecha_hora_fichero()+".csv";
		} else {
			file = carpeta_destino;
		}
		D.debug(p.ci(),"#tep #exp #ecsv","<u>ENTRANDO</u>. <b>Modo:</b> "+modo+". <b>Carpeta destino:</b> "+path+". <b>BD ID:</b> "+cli.bd_id_trabajo+". <b>Tabla ID:</b> "+tabla_id+". <b>Nombre del fichero:</b> "+file+". <b>Condición:</b> "+cl_condi+". <b>Orden:</b> "+cl_orden);
		// Start time used by "uno" mode to show the elapsed time.
		Long time_in = Fecha.timestamp_ahora();
		//----------------------
		// Comprobamos que la tabla tenga campos
		campos_total = new Tablas().tabla_campos_total(p.c(),tabla_id, cli.bd_id_trabajo);
		D.debug(p.ci(),"#tep #exp","<b>Campos total:</b> "+campos_total);
		// A table with no fields logs a red notice into the progress, releases the process flags
		// and drops the last memory entry without creating any file.
		if (campos_total==0) {
			cli.html_tablas_exportar_progreso = "<hr><b>"+G.lg(p.c(),"tabla")+":</b> "+new Tablas().tabla_datos(p.c(),tabla_id).presentador+". "+"<font color='red'>"+G.lg(p.c(),"tabla_sin_campos")+".</font>"+cli.html_tablas_exportar_progreso;
			cli.proceso_en_curso = false;
			cli.proceso_cancelable = true;
			AA.aa.memoria_quitar_ultimo(p.c());
			return;
		}
		
		//--------------------------
		// Creamos carpeta destino
		boolean ok = Archivos.carpeta_crear(p.c(),path);
		if (!ok) {
			// Mostrar un mensaje de que ha habido un error
			D.debug(p.ci(),"","Error. Directorio de destino: "+path);
			HTTP.aviso_enviar_proLargo_th(p.c(),"error","Error: No se han podido crear todos o alguno de los directorios necesarios");
			p.pd.variables = "peticion.==.Pantalla error.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.error.==."+
				G.lg(p.c(),"error")+
				".XXUIUXX.donde.==."+p.donde;
			new SO().peticion(p.c());
			cli.proceso_en_curso = false;
			cli.proceso_cancelable = true;
			return;
		}
		
		//----------------------
		// Genera array con los datos de los campos de la tabla
		try {
			// Descriptor rows for used fields with a non-empty type, ordered by pos so the CSV
			// columns follow the table's column order.
			sql = "SELECT * FROM tabla_"+tabla_id+"_des " +
				"WHERE (usar='true') " +
				"AND (tipo!='') " +
				"ORDER BY pos"; // Posición para conservar el orden de las columnas
			D.debug(p.ci(),"","<b>SQL _des:</b> "+sql);
			Cursor res = Ser.bd.sql_res(p.c(), sql, ""+cli.bd_id_trabajo);
			//-----------------
			campos_pre_lista = "";
			ArrayList <String> array_campo_pre = new ArrayList <String>();
			ArrayList <String> array_campo_tipo = new ArrayList <String>();
			//-------------
			// Presentadores campos
			sql = "";
			// Nombres campos
			String bd_campo = Ser.tb.tabla_hal_es(p.c(),tabla_id);
			// One pass builds four parallel lists in the same order: the SELECT column list, the
			// CSV header, quoted presenters and field types; the row loop relies on index f lining
			// up across them.
			while (res.moveToNext()) {
				sql = sql + "," + res.getString(res.getColumnIndex(bd_campo));
				// Header labels are quoted with inner quotes doubled, e.g. Name "short" becomes
				// "Name ""short""".
				campos_pre_lista = campos_pre_lista + ",\""+res.getString(res.getColumnIndex("presentador")).replace("\"", "\"\"")+"\"";
				array_campo_pre.add("\""+res.getString(res.getColumnIndex("presentador"))+"\"");
				array_campo_tipo.add(res.getString(res.getColumnIndex("tipo")));
			}
			res.close();
			// Both lists were built with a leading comma, which is cut here.
			sql = sql.substring(1, sql.length());
			campos_pre_lista = campos_pre_lista.substring(1, campos_pre_lista.length());
			ArrayList <String> array = new ArrayList <String>();
			// Rows are buffered in this list after the header line so the header is written first.
			array.add(campos_pre_lista + "\n");
			D.debug(p.ci(),"#ecsv","<b>Primera línea:</b> "+campos_pre_lista);
	
		 //---------------------------
		 // Contar registros y grabar fila CSV
			registro_numero = 0;
			// Count used only for the progress text; the rows actually written come from the
			// cursor below.
			registros_total = Ser.tb.tabla_datos_contar(p.c(),cli.bd_id_trabajo,tabla_id,cl_condi);
			cli.html_tablas_exportar_progreso = "<br><b>"+G.lg(p.c(),"registros")+":</b> "+registros_total+". "+cli.html_tablas_exportar_progreso;
			// cl_condi and cl_orden are joined with no space, e.g. in batch mode "SELECT a,b FROM
			// tabla_7 WHERE (1)".
			String sql2 = "SELECT "+sql+" " +
					"FROM tabla_"+tabla_id+" " +
					"WHERE "+cl_condi+cl_orden;
			D.debug(p.ci(),"#exp #tep","<b>SQL:</b> "+sql2+". <b>Separador de campo:</b> ["+separador_campos+"]. <b>Campos presentadores:</b> "+campos_pre_lista+". <b>arrayCampoTipo.size:</b> "+array_campo_tipo.size()+". <b>arrayCampoPre.size:</b> "+array_campo_pre.size());
			Cursor res2 = Ser.bd.sql_res(p.c(),sql2,""+cli.bd_id_trabajo);
			String fila_titulo = "";
			int registros_total_aqui = res2.getCount();
			D.debug(p.ci(),"#exp","<b>Exportar registros:</b> "+registros_total_aqui);
			File archivo = new File(path, file);
			FileWriter fileWriter;
			BufferedWriter bufferWriter = null;
			try {
				// FileWriter on a File replaces any existing file of the same name.
				fileWriter = new FileWriter(archivo.getAbsoluteFile());
				bufferWriter = new BufferedWriter(fileWriter);
				String CSV_tipos_fichero_error = "";
				int existe_fichero_error = 0;
				// Each row is turned into one CSV line prefixed with a comma per field; the
				// leading comma is cut before buffering.
				while (res2.moveToNext()) {    // Grabar registros
					//-------
					registro_numero = registro_numero + 1;
					fila_titulo = "";
					// Column f of the cursor matches entry f of the type list because both were
					// built from the same descriptor order.
					for (int f = 0; f < array_campo_pre.size(); f++) {
						// Null values are treated as empty strings; quotes inside values are
						// doubled for CSV.
						if (res2.getString(f) == null) {
							fila = "";
						}
						else {
							fila = res2.getString(f).replace("\"", "\"\"");
						}
						boolean campo_tipo_conocido = false;
						// The check is whether the list string contains the type, so "entero"
						// matches; integers are written unquoted, empty ones as an empty field.
						if ("entero".contains((CharSequence)array_campo_tipo.get(f))) {
							if (fila.equals("")) {
								fila_titulo = fila_titulo + ",";
							}
							else {
								fila_titulo = fila_titulo + "," + fila;
							}
							campo_tipo_conocido = true;
						}
						// Reals pass through G.real_signo and are quoted only if the result
						// contains a comma, e.g. 3,5 becomes "3,5" while 3.5 stays bare; empty
						// reals give an empty field.
						if ("real".contains((CharSequence)array_campo_tipo.get(f))) {
							if (!fila.equals("")) {
								fila = G.real_signo(fila);
								if (fila.contains(",")) fila_titulo = fila_titulo + ",\"" + fila+"\"";
								else fila_titulo = fila_titulo + "," + fila;
							}
							else {
								fila_titulo = fila_titulo + ",";
							}
							campo_tipo_conocido = true;
						}
						// Text-like types are always quoted, empty ones as "".
						if ("area,ficheros,gps,select,telefono,texto".contains((CharSequence)array_campo_tipo.get(f))) {
							// área, texto
							if (fila.equals("")) fila_titulo = fila_titulo + ",\"\"";
							else fila_titulo = fila_titulo + ",\"" + fila+"\"";
							campo_tipo_conocido = true;
						}
						// Dates that are all digits are treated as milliseconds and formatted with
						// the cf_formato_fecha_tipo setting before quoting; other dates are quoted
						// as stored.
						if (array_campo_tipo.get(f).equals("fecha")) {
							if (fila.equals("")) fila_titulo = fila_titulo + ",\"\"";
							else {
								if (G.cadena_es_entero(fila)) {
									// Fecha guardada en milisegundos
									fila = Fecha.mili2fecha(p.c(),Long.parseLong(fila),G.memo("cf_formato_fecha_tipo",""));
								}
								fila_titulo = fila_titulo + ",\"" + fila+"\"";
							}
							campo_tipo_conocido = true;
						}
						// Each unknown type is added once to the list, e.g. two unknown types x
						// and y give ", x, y", and a single warning is sent after the loop.
						if (!campo_tipo_conocido) {
							if (!CSV_tipos_fichero_error.contains(array_campo_tipo.get(f))) CSV_tipos_fichero_error = CSV_tipos_fichero_error + ", " + array_campo_tipo.get(f);
							existe_fichero_error = 1;
						}
					}    // Fin campo
					// substring(1) drops the leading comma added before the first field.
					D.debug(p.ci(),"#ecsv","<b>Línea:</b> "+fila_titulo.substring(1));
					array.add(fila_titulo.substring(1) + "\n");
					// When the buffer passes 5000 lines it is written and cleared, bounding memory
					// on large tables; the first flush happens at the header plus 5000 rows.
					if (array.size() > 5000) {
						for (String s: array) {
							bufferWriter.write(s);
						}
						array.clear();
					}
					
					// Latest-record line that the polling screens show above the log.
					cli.html_pantalla_tablas_exportar_progreso_ultima = "<b>"+G.lg(p.c(),"Registro")+":</b> "+registro_numero+".";	
					
					// Cancellation is checked after every row; returning here still runs the
					// finally block, which closes the cursor and writer, so the file keeps only
					// lines already flushed.
					if (cli.proceso_cancelar) {
						cli.proceso_en_curso = false;
						cli.proceso_cancelable = true;
						D.debug(p.ci(),"","<b>Modo:</b> "+modo+". <b>Cancelar:</b> SI");
						return;
					}
				}    // Cursor next registro
				//------
				if (existe_fichero_error==1) {
					D.debug(p.ci(),"","<b>Error</b>. <b>Tipo(s) de campo desconocido:</b> "+CSV_tipos_fichero_error);
					HTTP.aviso_enviar_proLargo_th(p.c(),"error","Incidencia: Tipo de campo desconocido en la exportación");
				}
				//----------
				// Generamos fichero
				res2.close();
				D.debug(p.ci(),"#exp #ecsv","<b>Total registros:</b> "+registro_numero+". <b>Directorio de destino:</b> "+path+". <b>Nombre del fichero:</b> "+file+". <b>Fichero existe:</b> "+archivo.exists());
				try {
					for (String s: array) {
						bufferWriter.write(s);
					}
					bufferWriter.flush();
					bufferWriter.close();
					//----------------------------
					if (modo.equals("uno")) {
		    			Long time_out = Fecha.timestamp_ahora();
						String tiempo = Fecha.mili2hora(p.c(),(time_out-time_in));
						cli.html_tablas_exportar_progreso = "..."+tiempo+"<br>" +
							"<hr>" +
							"<b>"+G.lg(p.c(),"tabla")+":</b> "+presentador+". <b><font color='green'>OK</font></b>."+
							cli.html_tablas_exportar_progreso;
						D.debug(p.ci(),"#exp","Una tabla terminé");
					} else {
						// Batch mode adds an OK line per table without the finished marker.
						cli.html_tablas_exportar_progreso = "<hr>" +
								"<b>"+G.lg(p.c(),"tabla")+":</b> "+presentador+". <b><font color='green'>OK</font></b>."+
								cli.html_tablas_exportar_progreso;
					}
				} catch (IOException e) {
					// A write failure sets proceso_cancelar, so the batch loop in
					// tablas_exportar_proLargo stops after this table.
					D.error_Exception_void(p.c(), e);
					cli.proceso_cancelar = true;
					cli.html_tablas_exportar_progreso = G.lg(p.c(),"tabla") + ": "+
							"<b>"+presentador+"</b>. "+
							"<b><font color='red'>"+G.lg(p.c(),"error")+"</font></b>.<br>"+
							cli.html_tablas_exportar_progreso;
				}	
			} catch (FileNotFoundException e) {
				// Raised when the output file cannot be opened; it logs a red error, marks "uno"
				// runs as finished and releases the process flags before returning.
				D.error_Exception_void(p.c(), e);
				cli.proceso_cancelar = true;
				cli.html_tablas_exportar_progreso = G.lg(p.c(),"tabla") + ": "+
						"<b>"+presentador+"</b>. "+
						"<b><font color='red'>"+G.lg(p.c(),"error")+"</font></b>.<br>"+
						cli.html_tablas_exportar_progreso;
				if (modo.equals("uno")) cli.html_tablas_exportar_progreso = "..."+cli.html_tablas_exportar_progreso;
				cli.proceso_en_curso = false;
				cli.proceso_cancelable = true;
				return;
			} finally {
				// Runs on normal exit, cancel and errors; closing an already closed BufferedWriter
				// has no effect.
				if (!res2.isClosed()) res2.close();
				if (bufferWriter != null) {
					try {
						bufferWriter.close();
					} catch (IOException e) {
						D.error_Exception_void(p.c(), e);
					}
				}
			}
		} catch (Exception e) {
			// Any other failure, such as a database error, sets proceso_cancelar and falls through
			// to the final marker and flag release.
			D.error_Exception_void(p.c(), e, "AQUI 23");
			cli.proceso_cancelar = true;
		}
		// Guarantees the "..." marker in "uno" mode on paths that did not add it, so the polling
		// screen stops.
		if (modo.equals("uno") && !cli.html_tablas_exportar_progreso.startsWith("...")) cli.html_tablas_exportar_progreso = "..."+cli.html_tablas_exportar_progreso;
		cli.proceso_en_curso = false;
		cli.proceso_cancelable = true;
	}
	//---------------------
	void tablas_exportar_proLargo (P p) {
		// Full CSV backup: lists every table, exports each in batch mode into a Files_CSV folder
		// inside an in-progress directory, then renames that directory to its OK name and marks
		// the log finished with "...".
		p.donde("Exportar (tablas_exportar_proLargo)");
		Cli cli = Ser.cli[p.pd.cid];
		BD_datos bd_datos = new BD().BD_get_datos(p.c(),cli.bd_id_trabajo);
		ArrayList <String> tablas_id = new ArrayList <String>();
		ArrayList <String> tablas_presentador = new ArrayList <String>();
		cli.proceso_en_curso = true;
		cli.proceso_cancelable = false;
		try {
			//---------------------------
			// Generar array con las IDs de todos las tablas
			cli.html_tablas_exportar_progreso = "<hr>"+cli.html_tablas_exportar_progreso;
			String sql = "SELECT * FROM tablas";
			Cursor res = Ser.bd.sql_res(p.c(), sql);
			int tablas = 0;
			boolean hay_tablas = false;
			// Ids and presenters are collected in parallel lists and closed before exporting, so
			// the export loop does not hold this cursor open.
			while (res.moveToNext()) {
				tablas_id.add(res.getString(res.getColumnIndex("tabla_id")));
				tablas_presentador.add(res.getString(res.getColumnIndex("presentador")));
				tablas++;
				hay_tablas = true;
			}
			res.close();
			D.debug(p.ci(),"#tepl", "<u>ENTRANDO</u>. BD ID: "+cli.bd_id_trabajo+". BD presentador: "+bd_datos.presentador+". <b>Tablas:</b> "+tablas);
			//--------------
			cli.html_tablas_exportar_progreso = "<br><b>"+G.lg(p.c(),"Tablas")+":</b> "+tablas+". "+cli.html_tablas_exportar_progreso;

			if (!hay_tablas) {
				// With no tables the log is marked finished at once and no directories are
				// created.
				cli.html_tablas_exportar_progreso = "...<br><b>"+G.lg(p.c(),"tablas_no_hay")+"</b>."+cli.html_tablas_exportar_progreso;
			} else {
// Para cada tabla, generar backup-------------------------------------------------------------------------------------------------------------
				String ahora = Fecha.fecha_hora_fichero();
				// Both directory names share one timestamp, e.g.
				// <root>/<name>_BACKUP_IN_PROGRESS_<t> is renamed to <root>/<name>_BACKUP_OK_<t>
				// only after all tables are exported.
				String path_temporal = cli.backup_path+"/"+Archivos.cadena_a_filename(bd_datos.presentador)+"_BACKUP_IN_PROGRESS_"+ahora;
				String path_temporal_files_CSV = path_temporal + "/Files_CSV";
				String path_final = cli.backup_path+"/"+Archivos.cadena_a_filename(bd_datos.presentador)+"_BACKUP_OK_"+ahora;
				//---------------
				// Crear path temporal Files CSV
				File files_CSV = new File(path_temporal_files_CSV);
				// mkdirs creates the in-progress directory and Files_CSV together; a false result
				// leaves no message, an exception logs an error line.
				if (!files_CSV.exists()) {
					boolean success = false;
					try {
						success = files_CSV.mkdirs();
					} catch( Exception e ) {
						D.debug(p.ci(),"#tepl", "<b>ERROR al crear el directorio Files_CSV:</b> " + path_temporal_files_CSV);
						cli.html_tablas_exportar_progreso = "<br>"+G.lg(p.c(),"error") + ":</b> " + Archivos.path_humanizar(p.c(),path_temporal_files_CSV)+cli.html_tablas_exportar_progreso;
					}
					if( success ) {
						D.debug(p.ci(),"#tepl", "<b>Creado con éxito el directorio Files_CSV:</b> " + path_temporal_files_CSV);
						cli.html_tablas_exportar_progreso = "<hr><b>"+G.lg(p.c(),"directorio") + ":</b> " + Archivos.path_humanizar(p.c(),path_temporal_files_CSV)+cli.html_tablas_exportar_progreso;
					}            
				}
				//---------------
				for (int t = 0; t < tablas; t++) {
					// Each table is exported in "lote" mode into Files_CSV with condition "(1)",
					// which selects every row; the cancel flag, set by the user or by a failed
					// export, is checked after each table and ends the backup with the finished
					// marker.
					cli.html_tablas_exportar_progreso = "<br><b>"+G.lg(p.c(),"tabla")+":</b> "+tablas_presentador.get(t) + cli.html_tablas_exportar_progreso;
					//------------
					// Exportar CSV
					this.tabla_exportar_proLargo(p.c(),"lote",path_temporal_files_CSV, tablas_id.get(t), "(1)", "");
					if (cli.proceso_cancelar) {
						cli.html_tablas_exportar_progreso = "..."+cli.html_tablas_exportar_progreso;
						cli.html_pantalla_tablas_exportar_progreso_ultima = "";
						cli.proceso_en_curso = false;
						cli.proceso_cancelable = true;
						return;
					}
				}
				// Renombrar directorio
				D.debug(p.ci(),"#tepl", "Renombrar directorio. <b>Dir provi:</b> "+path_temporal+". <b>Dir OK:</b> "+path_final+". ");
				// The rename turns the in-progress directory into the OK one; a cancelled or
				// failed run never reaches it, so its directory keeps the IN_PROGRESS name.
				File oldName = new File(path_temporal);
				File newName = new File(path_final);
				oldName.renameTo(newName);
				cli.html_tablas_exportar_progreso = "<hr><b>"+G.lg(p.c(),"directorio") + ":</b> "+Archivos.path_humanizar(p.c(),path_final)+cli.html_tablas_exportar_progreso;
				// The "..." prefix tells the polling screen the backup has ended.
				cli.html_tablas_exportar_progreso = "...<b>"+G.lg(p.c(),"Fin")+"</b>."+cli.html_tablas_exportar_progreso;
				cli.html_pantalla_tablas_exportar_progreso_ultima = "";
			}
		} catch (Exception e) {
			D.error_Exception_void(p.c(),e);
			// On any exception the log is marked finished in red and the process flags are
			// released before returning.
			cli.html_tablas_exportar_progreso = "...<b><font color='red'>"+G.lg(p.c(),"error")+"</font></b>."+cli.html_tablas_exportar_progreso;
			cli.proceso_en_curso = false;
			cli.proceso_cancelable = true;
			return;
		}
		cli.proceso_en_curso = false;
		cli.proceso_cancelable = true;
	}

}
