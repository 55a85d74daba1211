package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * Builds the HTML screens for the table list, the choice of table to search in, and the relations
 * between tables. Each method returns whatever HTML it built before an exception, so a failure
 * yields a partial or empty page rather than an error.
 */
public class Tablas {
	/**
	 * Pantalla con las tablas y el menú.
	 * @param p Variable de proceso
	 * @return Pantalla en HTML
	 */
	String pantalla_tablas_y_menu(P p) {
		String vd = "";
		p.donde("Tablas (pantalla_tablas_y_menu)");

		// Per-client state is looked up by the request's client id, and the screen name and active
		// table set below are stored on it.
		Cli cli = Ser.cli[p.pd.cid];
		cli.inicio_todo(p.c(), true);
		cli.pantalla_actual = "Pantalla tablas y menu";

		// Clearing the active table marks that no table is selected while this list is shown.
		cli.tabla_id_activa = "";

		try {
			if (cli.g.valor(p.c(), "reset").equals("true")) {
				cli.inicio_todo(p.c(), true);
			}
	
			//Parámetros
			//ninguno
	
			D.debug(p.ci(), "#anadir #pan #importar", "<u>ENTRANDO</u>. " + cli.var_debug(p.c()));
	
			Ser.bd.BD_tablas_nu(p.c(), cli.bd_id_activa);
	
			//MENÚ DE OPCIONES
			String opciones_menu = "";
			// The extra menu options are added only when the configured start screen is this one;
			// an unset value defaults to it.
			String pan_inicial = cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas");
			if (pan_inicial.equals("TABLAS. Pantalla tablas"))
				opciones_menu += ",buscar,-home,-atras,";
	
			vd += "<script id='javascript_local'>\n" +
					"function inicio() {\n"+
					"\thtml_cargado(0, '" + p.donde + "');\n"+
					Device.pantalla_scrollTo(p.c()) + 
					"}\n\n\n" + 
					"function menu_ver() {\n" +
					"\tfg_dialogos_cerrar(1, 'dialogo_tablas_menu');\n" + 
					"\tg_dialogo_abierto_cual = 'registros_menu';\n";
			// The native dialog bridge exists only in the local client, so the call is emitted
			// only there.
			if (p.pd.cliente.equals("Cliente local"))
	    		vd += "   window.JsDevice.JsDialogo_normal_abierto('', '" + p.donde + "',  g_dialogo_abierto_cual);\n"; 
			vd += "\tvar menu = document.getElementById('dialogo_esq_sup_dcha_tablas');" +
					"\n\tmenu.style.display='block';" +
					"\n\tmenu.scrollTop = 0;" +
					"\n}\n" +
					"</script>\n" +
					cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tablas"), ",menu,submenu_res," + opciones_menu, true) + 
					"<br>" +
					dialogo_esq_sup_dcha_tablas(p.c()) + 
					"";
		} catch (Exception e1) {
			D.error_Exception(p.c(), e1, false, "Error tablas");
			// If the header fails, the table list is not attempted and only the HTML built so far
			// is returned.
			return vd;
		}

		try {
			Cursor cursorTB = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
			// With no rows, a message replaces the list, and the floating buttons are added only
			// when tables exist.
			if (cursorTB.getCount() <= 0) {
				D.debug(p.ci(), "", "No hay tablas");
				vd += "<br><br><div align='center'>" + 
						"<font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font>" +
						"</div>" + 
						"";
			} else {
				
				String tabla_id = "";
				String vdTabla = "<table align='center' width='95%' cellspacing='10'>" + 
						"";
				// Each row becomes two cells. One opens the table's records and the other opens
				// its menu, both passing key/value parameters joined by ".XXUIUXX." and ".==.".
				while (cursorTB.moveToNext()) {
					tabla_id = cursorTB.getString(cursorTB.getColumnIndex("tabla_id"));
					if (tabla_datos_existe_realmente(p.c(), cli.bd_id_activa, tabla_id) == false) {
						//La tabla no existe realmente: la borro y dejo de recorrer el listado
						tabla_datos_borrar(p.c(), cli.bd_id_activa, tabla_id, false, false);
						// A listed table whose data does not really exist is deleted, and the loop
						// stops there, so any tables after it in name order are left out of this
						// render.
						break;
					}
					Tabla t = tabla_datos(p.c(), tabla_id);
					
					int reg_nu = tabla_nu_resultados(p.c(), cli.bd_id_activa, "tabla_" + tabla_id, "(1)", "");
					// SQLite's internal tables are left out of the list. The record count above is
					// still queried for them first.
					if (("android_metadata").equals(tabla_id) || ("sqlite_sequence").equals(tabla_id)) {
						continue;
					}
					D.debug(p.ci(), "#tcolor", "<b>Tabla ID:</b> " + cursorTB.getString(cursorTB.getColumnIndex("tabla_id")) + ". " +
							"<b>Tabla presentador:</b> " + cursorTB.getString(cursorTB.getColumnIndex("presentador")) + ". " +
							"<b>Color fondo:</b> " + t.color_fondo);
					
					vdTabla += 
							"<tr>" + 
								"<td valign='middle' class='boton' bgcolor=" +
										"'" + t.color_fondo + "'" +
										" onClick='peticion(\"Resultados: Ver" +
												".XXUIUXX.evento" +
												".==.Pulsación botón TABLA NOMBRE" +
												".XXUIUXX.tabla_id" +
												".==." + tabla_id +
												".XXUIUXX.donde" +
												".==." + p.donde +
												"\")'>" +
									"<table width='100%'>" +
                                    "<tr style='backgroundColor:" + t.color_fondo + "'>" + 

									"<td width='15%' align='center' valign='middle' style='width:1.6em'>" + 
									  "<img src='graficos/tabla_" + t.icono_color + ".png' style='width:1.2em'>" + 
									"</td>" + 

									"<td style='color:" + t.color_texto + "' align='center'><b>" + 
										TextUtils.htmlEncode(cursorTB.getString(cursorTB.getColumnIndex("presentador"))) + 
									 "</b></td><td width='20%' align='right'>" + 
									"<font style='font-size:80%;color:" + t.color_texto + "'>" + reg_nu + "</font>" + 
                                     "</td></tr></table>" + 
									"</td>" + 
									
									"<td align='center' valign='middle' bgcolor='" + Ser.CABECERA_COLOR_FONDO + "' class='boton' " +
										                "style='width:1.5em;padding-right:0.5em;cursor:pointer;padding-left:0.5em;' onClick='peticion(\"Pantalla tabla menu" +
										                ".XXUIUXX.evento.==.Pulsación botón TABLA MENU 3 PUNTOS" +
										                ".XXUIUXX.tabla_id.==." + cursorTB.getString(cursorTB.getColumnIndex("tabla_id")) +
										                ".XXUIUXX.donde.==." + p.donde +
										                "\")'><img src='graficos/submenu_blanco.png' " +
										                "style='width:0.29em'>" +
										                "\n" +
									"</td>" +
								"</tr>" + 
						"\n";
				}
				vd = vd + 
								vdTabla + 
						"</table>" +
						"<br><br><br><br><br><br>" +
						cli.g.boton_flotante_bds(p.c()) +
						cli.g.boton_flotante_anadir_reg(p.c(), false) +
						"";
			}//fin Else del count
			cursorTB.close();
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error tablas");
		}

		return vd;
	}



	/**
	 * Pantalla para escoger la tabla en la que se va a realizar la búsqueda.
	 * @param p Variable de proceso
	 * @return Pantalla en HTML
	 */
	String pantalla_tabla_buscar_escoger(P p) {
		String vd = "";
		p.donde("Tablas (pantalla_tabla_buscar_escoger)");

		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tablas escoger";

		try {
			//Parámetros
			//ninguno
	
			vd +=
			 "<script id='javascript_local'>\n" +
			 "function inicio() {\n"+
			 "\thtml_cargado(0, '"+p.donde+"');\n"+
			 "}\n\n\n" +
			 "function f_tablas_buscar() {\n" +
			 "\tvar input_buscar = document.getElementById('input_tablas_buscar');\n" +
			 "\tvar buscar = input_buscar.value;\n" +
			 "\tpeticion('Tablas buscar" +
			 ".XXUIUXX.evento" +
			 ".==.*JavaScript" +
			 ".XXUIUXX.buscar" +
			 ".==.'+buscar+'" +
			 ".XXUIUXX.punt" +
			 ".==.0" +
			 ".XXUIUXX.donde" +
			 ".==." + p.donde + "');\n" +
			 "\tobj.focus();\n" +
			 "}\n\n" +
			 "\n</script>\n";
	
			//PANTALLA EN SÍ
			int tablas_buscar = cli.tablas_buscar;
			vd += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tabla_en_la_que_buscar"), true) +
				 "<br>" +
				 "<span align='center' id='div_tablas_escoger'>" +
				 tablas_buscar_subpantalla(p.c(), false) + 
				 "</span>" +
				 "<br><br><br>" +
				 "";
		} catch (Exception e1) {
			D.error_Exception(p.c(), e1, false, "Error tablas");
		}
		return vd;
	}


	/**
	 * Pantalla con las relaciones entre las tablas.
	 * @param p Variable de proceso
	 * @return Pantalla en HTML
	 */
	String pantalla_tablas_relaciones(P p) {
		String vd = "";

		p.donde("Tablas (pantalla_tablas_relaciones)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tablas relaciones";

		D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>");

		//Variables locales
		int cuenta_relaciones = 0;

		try {
			vd +=
				    "<script id='javascript_local'>\n" +
				    "function inicio() {\n"+
				    "\thtml_cargado(0, '"+p.donde+"');\n"+
				    "}\n\n\n" +
				    "" +
				    "</script>\n" +
				    "\n\n" + 
				    cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tablas_relaciones"), true) +
				    "<br>" +
				    "<table align='center'><tr><td class='boton b_azul' onClick='peticion(\"Pantalla tablas relaciones nueva" +
		 			  ".XXUIUXX.evento.==.Pulsación botón AÑADIR TABLAS RELACION" +
		 			  ".XXUIUXX.donde" +
		 			  ".==." + p.donde +
		 			  "\")'><table><tr><td align='center' style='width:1.6em'>\n" + 
		 			  "<img src='graficos/plus_blanco.png' style='width:1.1em'>\n" + 
	  				  "</td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" +
	 				    cli.g.lg(p.c(), "Anadir_relacion") +
	 				    "</td></tr></table></td></tr></table>" +
	 				    "<br><br>\n" +
	 				    "<table align='center' cellspacing='5' style='width:95%; table-layout:fixed; word-wrap:break-all;'>";
			
			// The rowid is aliased so it can still be read next to "*". It identifies the relation
			// both when deleting a corrupt one and in the delete button.
			Cursor cursor = Ser.bd.sql_res(p.c(), "SELECT rowid AS rel_rowid, * FROM tablas_relaciones ORDER BY tabla1_id, tabla2_id");
			String red = "";
			while (cursor.moveToNext()) {
				
				D.debug(p.ci(), "", "<b>Relación:</b> " + 
						cursor.getString(cursor.getColumnIndex("tabla1_id")) + "." +
						cursor.getString(cursor.getColumnIndex("campo1_id")) + " " +
						"--- " +
						cursor.getString(cursor.getColumnIndex("tabla2_id")) + "." +
						cursor.getString(cursor.getColumnIndex("campo2_id")) + 
					"");
				
				//Si alguna cosa no existe borro la relación.
				boolean BORRAR_RELACION = false;
				
				//Compruebo que existe la tabla 1.
				String comando = "SELECT * FROM tablas WHERE (tabla_id='" + cursor.getString(cursor.getColumnIndex("tabla1_id")) + "')";
				Cursor c = Ser.bd.sql_res(p.c(), comando);
				String presentador_tabla1 = "";
				// The four existence checks run in order, and each runs only if the previous one
				// passed. So "red" describes only the first missing table or field.
				if (c.getCount() == 0) {
					BORRAR_RELACION = true;
					red = "<b>No existe la tabla:</b>" + cursor.getString(cursor.getColumnIndex("tabla1_id"));
				} else {
					c.moveToFirst();
					presentador_tabla1 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador")));
				}
				
				//Compruebo que existe el campo1.
				String presentador_campo1 = "";
				if (BORRAR_RELACION == false) {
					// A table's field definitions live in "tabla_<id>_des", looked up by campo_id.
					String comando2 = "SELECT * FROM tabla_" + cursor.getString(cursor.getColumnIndex("tabla1_id")) + "_des" + 
								" WHERE (campo_id='" + cursor.getString(cursor.getColumnIndex("campo1_id")) + "')";
					c = Ser.bd.sql_res(p.c(), comando2);
					
					if (c.getCount() == 0) {
						BORRAR_RELACION = true;
						red = "<b>No existe el campo:</b>" + cursor.getString(cursor.getColumnIndex("campo1_id"));
					} else {
						c.moveToFirst();
						// The trailing ". " is part of the displayed field name, placed before the
						// closing italics.
						presentador_campo1 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador"))) + ". ";
					}
				}
				
				//Compruebo que existe la tabla2.
				String presentador_tabla2 = "";
				if (BORRAR_RELACION == false) {
					String comando3 = "SELECT * FROM tablas WHERE (tabla_id='" + cursor.getString(cursor.getColumnIndex("tabla2_id")) + "')";
					c = Ser.bd.sql_res(p.c(), comando3);
					
					if (c.getCount() == 0) {
						BORRAR_RELACION = true;
						red = "<b>No existe la tabla:</b>" + cursor.getString(cursor.getColumnIndex("tabla2_id"));
					} else {
						c.moveToFirst();
						presentador_tabla2 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador")));
					}
				}
				
				//Compruebo que existe el campo2.
				String presentador_campo2 = "";
				if (BORRAR_RELACION == false) {
					String comando4 = "SELECT * FROM tabla_" + cursor.getString(cursor.getColumnIndex("tabla2_id")) + "_des" + 
								" WHERE (campo_id='" + cursor.getString(cursor.getColumnIndex("campo2_id")) + "')";
					c = Ser.bd.sql_res(p.c(), comando4);
					
					if (c.getCount() == 0) {
						BORRAR_RELACION = true;
						red = "<b>No existe el campo:</b>" + cursor.getString(cursor.getColumnIndex("campo2_id"));
					} else {
						c.moveToFirst();
						presentador_campo2 = TextUtils.htmlEncode(c.getString(c.getColumnIndex("presentador"))) + ". ";
					}
				}
				// A relation pointing at a missing table or field is removed from
				// tablas_relaciones while the screen is being built.
				if (BORRAR_RELACION) {
					D.debug(p.ci(), "", "<b>Relación corrupta</b>. " + red);
					String comando10 = "DELETE FROM tablas_relaciones WHERE rowid=" + cursor.getInt(cursor.getColumnIndex("rel_rowid"));
					Ser.bd.sql(p.c(), comando10);
					vd = 
							"";
				}
				
				//La relación y sus tablas y campos existen: creo la entrada.
				if (BORRAR_RELACION == false) {
					// Only relations that pass all checks are counted, so the numbers shown stay
					// consecutive even after corrupt ones are deleted.
					cuenta_relaciones++;
					vd +=
							"<tr>" +
							"<td style='width:8%;padding-top:9' valign='top'>" + 
								cuenta_relaciones + 
						    "</td>" +
						    "<td style='width:42%;padding:8;vertical-align:text-top;'>" + 
						    	"<b>" + presentador_tabla1 + "</b>: <i>" + presentador_campo1 + "</i>" +
						    "</td>" +
						    "<td style='width:42%;padding:8;vertical-align:text-top;'>" +
						    	"<font color='brown'><b>" + presentador_tabla2 + "</b>: <i>" + presentador_campo2 + "</i></font>" +
						    "</td>" +
						    "<td style='width:8%;padding-top:9' valign='top'>" + 
						    	"<img src='graficos/borrar_negro.png'" +
					  			" style='width:1.4em' onClick='peticion(\"Relacion borrar" +
				  					  ".XXUIUXX.evento.==.*Pulsación botón RELACION BORRAR" +
				  					  ".XXUIUXX.proCorto.==.true" +
				  					  ".XXUIUXX.relacion_id.==." + cursor.getString(cursor.getColumnIndex("rel_rowid")) +
				  					  ".XXUIUXX.donde" +
				  					  ".==." + p.donde +
				  					  "\")'></td>" + 
	  					  "</tr>" + 
						"";
				}
			}
			vd = vd + "</table";
			cursor.close();
			D.debug(p.ci(), "", "<u>SALIENDO</u>");
		} catch (Exception e1) {
			D.error_Exception(p.c(), e1, false, "Error tabla relaciones");
		}
		return vd;
	}

}
