package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import java.util.ArrayList;

public class BD {
    /**
     * One handle per database id, so ids must lie in 0..119 to index this array.
     */
    static SQLiteDatabase[] db = new SQLiteDatabase[120];

    /** Texto para insertar como contenido HTML */
    private static String html_texto(String s) {
        // String.valueOf turns null into the text "null" instead of throwing.
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /** Texto para insertar dentro de una cadena JavaScript con comillas dobles en un atributo HTML */
    private static String js_atributo(String s) {
        // Order matters: backslashes are doubled first, so the backslashes added for quotes and
        // line breaks are not doubled again. For example a"b becomes a\"b and then, after HTML
        // encoding, a\&quot;b.
        String js = String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // HTML encoding comes last because the browser decodes the attribute before JavaScript
        // reads the string.
        return TextUtils.htmlEncode(js);
    }

    String pantalla_BDs_escoger_y_menu(P p) {
        String r = "";
        p.donde("BD (pantalla_BDs_escoger_y_menu)");
        Cli c = Ser.cli[p.pd.cid]; c.pantalla_actual = "BDs escoger y menú";
        try {
			if (c.g.valor(p.c(), "reset").equals("true")) {
				c.inicio_todo(p.c(), true);
			}
            D.debug(p.ci(), "#pan", "<u>ENTRANDO</u>. " + D.variables_debug(p.c()));

            r += "<script id='javascript_local'>\n" +
            	 "function inicio() {\n" +
            	 "\thtml_cargado(0, '" + p.donde + "');\n" +
            	 "}\n\n\n" + 
            	 "function menu_ver() {\n" +
            	 "\tfg_dialogos_cerrar(1, '" + p.donde + "');\n" +
            	 "\tg_dialogo_abierto_cual = 'BD menu ver';\n";
            	 // The JsDevice call is emitted only for the local client.
            	 if (p.pd.cliente.equals("Cliente local")) {
            		 r += "   \twindow.JsDevice.JsDialogo_normal_abierto('', '" + p.donde + "',  g_dialogo_abierto_cual);\n";
            	 }
            // Cierre del script, cabecera y diálogo del menú para escoger BD
            r += "\tvar menu = document.getElementById('dialogo_esq_sup_dcha_BDs');\n" +
            	 "\tmenu.style.display='block';\n" +
            	 "\tmenu.scrollTop = 0;\n" +
            	 "}\n" +
            	 "</script>\n\n\n" +
            	 c.pant.cab(p.c(), c.g.lg(p.c(), "Base_datos"), ",menu,submenu_res,-atras,", false) + "<br>" +
            	 dialogo_esq_sup_dcha_BDs(p.c());

            // La tabla se añade a la respuesta solo cuando se ha recorrido entera
            String tabla = "<table align='center' style='max-width:80%' cellspacing='10'>";
            String sql = "SELECT * FROM bds" + " ORDER BY bd_pre COLLATE NOCASE";
            Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
            while (res.moveToNext()) {
            	int bd_id = res.getInt(res.getColumnIndex("bd_id"));
            	String bd_tipo = res.getString(res.getColumnIndex("bd_tipo"));
            	String ww = "<td align='center' style='width:1.3em'><img src='graficos/mano_bl.png' style='width:1.3em'></td>";
            	String active_bold1 = "", active_bold2 = "";
            	// The active database row has no hand icon and shows its name in yellow.
            	if (bd_id == c.bd_id_activa) {
            		ww = "<td align='center' style='width:0.1em'></td>";
            		active_bold1 = "<font color='#ffff05'>";
            		active_bold2 = "</font>";
            	}
            	String business = "";
            	if (bd_tipo.equals("business")) {
            		business = "<td align='center' style='width:1.3em'><img src='graficos/business.png' style='width:1.3em'></td>";
            	}
            	D.debug(p.ci(), "#bd_menu", 
            			"<b>BD ID:</b> " + bd_id + ". " +
            			"<b>BD presentador:</b> " + res.getString(res.getColumnIndex("bd_pre")) + ". " + 
            			"<b>BD tipo:</b> " + res.getString(res.getColumnIndex("bd_tipo")));
            	// Request format: fields are separated by .XXUIUXX. and each name is joined to its
            	// value with .==., for example ...variable.==.bd_id.XXUIUXX.valor.==.3...
            	tabla += "<tr>" +
            		 "<td valign='middle' onClick='peticion(\"" + 
            		 "BD usar.XXUIUXX.evento.==.Pulsación BD usar" +
            		 ".XXUIUXX.variable.==.bd_id" +
            		 ".XXUIUXX.valor.==." + bd_id + 
            		 ".XXUIUXX.donde.==." + p.donde +
            		 "\")' class='boton b_tablas'><table align='center' width='100%'><tr>" +
            		 "<td align='center' style='width:1.4em'><img src='graficos/db.png' style='width:1.3em'></td>" +
            		 business +
            		 ww +
            		 "<td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + active_bold1 + html_texto(res.getString(res.getColumnIndex("bd_pre"))) + active_bold2 + "</td>" + 
            		 "</tr></table></td>" + 
            		 "<td align='center' valign='top' bgcolor='" + Ser.CABECERA_COLOR_FONDO + "' class='boton' style='width:1.5em;padding-right:0.5em;cursor:pointer;padding-left:0.5em;' " +
            		 	"onClick='peticion(\"" + 
            					"Pantalla BD menu" + 
            					".XXUIUXX.bd_id.==." + bd_id + 
            					".XXUIUXX.evento.==.Pulsación botón SUBMENU TRES PUNTOS VERTICALES" + 
            					".XXUIUXX.donde.==." + p.donde + 
            					"\")'>" +
            		 "<img src='graficos/submenu_blanco.png' style='width:0.29em;padding-top:0.25em'>\n" +
            		 "</td>" + 
            		 "</tr>\n";
            }
            r += tabla + "</table>";
            res.close();
        } catch (Exception ex) {D.error_Exception(p.c(), ex, false);}
        // On an exception the result still holds the script and header but no table.
        return r;
    }

    String pantalla_BDs_escoger_una(P p) {
        String r = "";
        String sql;
        p.donde("BD (pantalla_BDs_escoger_una)");
        Cli c = Ser.cli[p.pd.cid]; c.pantalla_actual = "BDs escoger una";
        String peticion_ir = c.g.valor(p.c(), "peticion_ir");
        String opciones = c.g.valor(p.c(), "opciones");
        try {
        	D.debug(p.ci(), "#bdse", "<u>ENTRANDO</u>. <b>Petición ir:</b> " + peticion_ir);
        	r += "<script id='javascript_local'>\n\n" +
               	 "function inicio() {\n" +
               	 "\thtml_cargado(0, '" + p.donde + "');\n" +
               	 "}\n\n\n" + 
               	 "</script>\n\n\n" +
               	 c.pant.cab(p.c(), c.g.lg(p.c(), "Bases_datos"), true) + "<br>";
            sql = "SELECT * FROM bds" + " ORDER BY bd_pre COLLATE NOCASE";
            Cursor res = Ser.bd_sys.sql_res(p.c(), sql);
            ArrayList<String> botones = new ArrayList<String>();
            while (res.moveToNext()) {
            	int bd_id = res.getInt(res.getColumnIndex("bd_id"));
            	// The active database is left out, so only the other databases can be picked.
            	if (bd_id != c.bd_id_activa) {
	                D.debug(p.ci(), "#nueva", "<b>BD ID:</b> " + bd_id +
	                		". " +
	                		"<b>BD presentador:</b> " + res.getString(res.getColumnIndex("bd_pre")));
	                // peticion_ir is escaped because it goes inside a double-quoted JavaScript
	                // string in an HTML attribute.
	                botones.add("<td valign='middle' class='boton b_verde' onClick='peticion(\"" + 
                		 js_atributo(peticion_ir) + 
                		 ".XXUIUXX.evento.==.Pulsación BD usar" +
                		 ".XXUIUXX.variable.==.bd_id" +
                		 ".XXUIUXX.valor.==." + bd_id + 
                		 ".XXUIUXX.donde.==." + p.donde +
                		 "\")'>" + 
                		 "<table align='center' width='100%'><tr>" +
                		 "<td align='center' style='width:1.4em'><img src='graficos/db.png' style='width:1.3em'></td>" +
                		 "<td align='center' style='width:1.3em'><img src='graficos/mano_bl.png' style='width:1.3em'></td>" +
                		 "<td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + html_texto(res.getString(res.getColumnIndex("bd_pre"))) + "&nbsp;&nbsp;</td>" + 
                		 "</tr></table>" + 
                		 "</td>");
            	}
            }
            r += c.g.tabla_html_botones(p.c(), 80, botones, 1, 5.0, "Bases de datos");   
            
            // This is a substring test, so any option text that contains Menu_BDs shows the extra
            // buttons.
            if (opciones.contains("Menu_BDs")) {
                ArrayList<String> botones1 = new ArrayList<String>();
                botones1.add("<td valign='middle' onClick='peticion(\"" + 
               		 "Pantalla BD menu" + 
               		 ".XXUIUXX.bd_id.==." + c.bd_id_activa + 
               		 ".XXUIUXX.evento.==.Pulsación botón MENU BD" + 
               		 ".XXUIUXX.donde.==." + p.donde +
               		 "\")' class='boton b_tablas'><table align='center'  width='100%'><tr>" +
               		 "<td align='center' style='width:1.3em'><img src='graficos/db.png' style='width:1em'></td>" +
               		 "<td class='b_interior_bl' align='center'>" + "<font color='#FF8A00'>" + html_texto(BD_get_datos(p.c(), c.bd_id_activa).presentador) + "</font>" + "</td>" + 
               		 "</tr></table></td>");
                botones1.add("<td valign='middle' class='boton b_tablas' onClick='peticion(\"" + 
                      		 "Pantalla BDs escoger" + 
                      		 ".XXUIUXX.evento.==.Pulsación opción BASES DE DATOS" + 
                      		 ".XXUIUXX.donde.==." + p.donde +
                      		 "\")'>" + 
                      		 "<table align='center' width='100%'><tr>" +
                      		 "<td align='center' style='width:1.2em'><img src='graficos/db.png' style='width:1em'></td>" +
                      		 "<td align='center' style='width:1.3em'><img src='graficos/menu_bl.png' style='width:1.2em'></td>" +
                      		 "<td class='b_interior_bl' align='center'>" + 
                      		 c.g.lg(p.c(), "Bases_datos") + 
                      		 "</td>" + 
                      		 "</tr></table></td>\n\n");
                r += "<br><br>" + c.g.tabla_html_botones(p.c(), 80, botones1, 1, 5.0,"Botones menú 1er grupo") + "<br>";   
            }
            res.close();
        } catch (Exception ex){D.error_Exception(p.c(), ex, false);}
        return r;
    }


    /** Funcion que borra una relacion */
    String relacion_borrar(P p) {
        Cursor res;
        String sql, s;
        p.donde("BD (relacion_borrar)");
        Cli c = Ser.cli[p.pd.cid];
        // Two-step confirmation. The first call shows the dialog, keeps a copy of the request and
        // returns "". The next call runs the deletion with that stored request p1.
        if (c.p_dialogo_confirmar == null) {
            AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + c.g.js(c.g.lg(p.c(), "Relacion_borrar")) + "')");
            c.p_dialogo_confirmar = p.c();
            return "";
        } else {
            P p1 = c.p_dialogo_confirmar.c();
            // Cleared before the work starts, so the next call asks for confirmation again even if
            // the deletion throws.
            c.p_dialogo_confirmar = null;
            String rel_id = c.g.valor(p1.c(), "relacion_id");
            // Comillas simples escapadas para usar el valor dentro del SQL
            String rel_id_sql = rel_id == null ? null : rel_id.replace("'", "''");
            sql="SELECT * FROM tablas_relaciones WHERE (rowid='" + rel_id_sql + "')";
            D.debug(p1.ci(), "#relborrar", "<b>Relación ID:</b> " + rel_id + ". <b>SQL:</b> " + sql);
            res = sql_res(p1.c(), sql);
            res.moveToFirst();
            // The four ids are read before the DELETE, because the row that holds them is removed
            // next.
            String t1 = res.getString(res.getColumnIndex("tabla1_id"));
            String c1 = res.getString(res.getColumnIndex("campo1_id"));
            String t2 = res.getString(res.getColumnIndex("tabla2_id"));
            String c2 = res.getString(res.getColumnIndex("campo2_id"));
            D.debug(p1.ci(), "", "<b>Tabla 1 ID:</b> " + t1 + ". " +
            		"<b>Campo 1 ID:</b> " + c1 + ". " +
            		"<b>Tabla 2 ID:</b> " + t2 + ". " +
            		"<b>Campo 2 ID:</b> " + c2);
            // Borrar la relación de la tabla de relaciones
            sql = "DELETE FROM tablas_relaciones WHERE (rowid='" + rel_id_sql + "')";
            D.debug(p1.ci(), "", "<b>SQL:</b> " + sql);
    		Ser.bd.sql(p1.c(), sql);      
    		// Clears the relacionado mark on the linked field in both tables' tabla_<id>_des
    		// descriptions.
    		sql = "UPDATE tabla_" + t1 + "_des SET relacionado='' WHERE (campo_id='" + c1 + "')";
    		Ser.bd.sql(p1.c(), sql);      
    		sql = "UPDATE tabla_" + t2 + "_des SET relacionado='' WHERE (campo_id='" + c2 + "')";
    		Ser.bd.sql(p1.c(), sql);      
            // Actualizar la pantalla de relaciones
            p1.pd.variables = "peticion.==.Pantalla tablas relaciones.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p1.donde;
            s = new SO().peticion(p1.c());
        }  	
    	return s;
    }

    /** Escribe código SQL y lo ejecuta */
    void sql(P p, String sql) {
        p.donde("BD (sql) 1");
    	Cli c = Ser.cli[p.pd.cid];
    	try {
    		BD_ini(p.c());
            // Busy-waits, with no pause, while the working database is flagged as locked.
            while (Ser.bd.db_lock[c.bd_id_trabajo]) {
            	// Espera a que se desbloquee la base de datos
            }
            // Targets the client's working database (bd_id_trabajo), not bd_id_activa. Errors are
            // logged and not reported to the caller.
            db[c.bd_id_trabajo].execSQL(sql);
        } catch (Exception ex){
            D.debug(p.ci(), "", "<font color='red'><b>Error</b></font>. " +
            		"<b>SQL:</b> " + sql, "error");
            D.error_Exception(p.c(), ex, false);
        }
    }

    /** Escribe código SQL y lo ejecuta, indicando idBD */
    void sql(P p, String sql, int bd_id) {
        p.donde("BD (sql) 2");
        Cli c = Ser.cli[p.pd.cid];
        try {
            BD_ini(p.c(), bd_id);
            // Same wait, on the lock of the given bd_id.
            while (Ser.bd.db_lock[bd_id]) {
            	// Espera a que se desbloquee la base de datos
            }
        	db[bd_id].execSQL(sql);
        } catch (Exception ex){
            D.debug(p.ci(), "#copia1 #error", "<font color='red'><b>Error</b></font>. " +
            		"<b>BD ID:</b> " + bd_id + ". " +
            		"<b>SQL:</b> " + sql, "error");
            D.error_Exception(p.c(), ex, false);
        }
    }

    /** Escribe código SQL y devuelve su respuesta */
    Cursor sql_res(P p, String sql) {
        p.donde("BD (sql_res)");
        Cli c = Ser.cli[p.pd.cid];
        Cursor res = null;
        try {
        	BD_ini(p.c());
            // Returns null if the query fails, and the caller closes the returned cursor.
            res = db[c.bd_id_trabajo].rawQuery(sql, null);
        } catch (Exception ex) {
            D.debug(p.ci(), "#rr", "<b>db[" + c.bd_id_trabajo + "]:</b> " + db[c.bd_id_trabajo] + 
            		". <b>c.bd_id_trabajo:</b> " + c.bd_id_trabajo +
            		". <b>SQL:</b> " + sql,"error");
            D.error_Exception(p.c(), ex, false, "Error exception");
        }
        return res;
    }
    
    /** Escribe código SQL y devuelve su respuesta, indicando número de BD */
    Cursor sql_res(P p, String sql, int bd_id) {
        p.donde("BD (sql_res) con bd_id");
        Cursor res = null;
        try {
        	BD_ini(p.c(), bd_id);
            // Returns null on failure, as in the overload without bd_id.
            res = db[bd_id].rawQuery(sql, null);
        } catch (Exception ex) {
            D.debug(p.ci(), "<b>SQL:</b> " + sql, "error");
        	D.error_Exception(p.c(), ex, false, "Error exception");
        }
        return res;
    }

    /** Devuelve true si la consulta SQL se ejecuta sin error, false si falla */
    boolean sql_res_prueba(P p, String sql) {
        p.donde("BD (sql_res_prueba)");
    	boolean ok = true;
        Cli c = Ser.cli[p.pd.cid];
    	try {
        	BD_ini(p.c());    		
    		// Only whether rawQuery throws is checked, and no rows are read.
    		db[c.bd_id_trabajo].rawQuery(sql, null);
    	} catch(Exception ex) {
    		ok = false;
    	}
    	return ok;
    }

    /** Exportar tabla desde main a bd_externa */
    String tabla_exportar_a_BD(P p) {
    	String s = "";
    	p.donde("BD (tabla_exportar_a_BD)");
		Cli c = Ser.cli[p.pd.cid];
		try {
	        // A missing or non-numeric bd_destino_id throws here. The catch below logs it and the
	        // method returns "".
	        int bd_destino_id = Integer.parseInt(c.g.valor(p.c(), "bd_destino_id"));
	        BD_datos bdo = BD_get_datos(p.c(), c.bd_id_activa);
	        BD_datos bdd = BD_get_datos(p.c(), bd_destino_id);
	        // Attaching the destination file to the active connection lets a single CREATE TABLE
	        // ... AS SELECT copy data between the two files.
	        String sql = "ATTACH DATABASE '" + bdd.path_archivo + "' AS destinoBD";
	        D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + c.f_csv_exportar.tabla_id + ". " + "<b>BD ID origen:</b> " + c.bd_id_activa + ". " + "<b>BD ID destino:</b> " + bd_destino_id + ". " + "<b>SQL:</b> " + sql);
	        BD_ini(p.c(), c.bd_id_activa);
	        db[c.bd_id_activa].execSQL(sql);
	        // Mayor identificador de tabla en la BD destino
	        sql = "SELECT max(rowid) AS mayor FROM destinoBD.tablas";
	        // Also queries through c.bd_id_activa so that destinoBD resolves to the attached file.
	        Cursor res = sql_res(p.c(), sql, c.bd_id_activa);
	        int mayor = 0;
	        // If destinoBD.tablas is empty, max(rowid) is NULL, so mayor stays 0 and the new table
	        // gets id 1.
	        if (res.moveToFirst()) {
	        	if (res.getString(0) != null) {
	        		mayor = Integer.parseInt(res.getString(0));}
	        }
	        res.close();
	        Tabla t = c.tb.tabla_datos(p.ci(), c.f_csv_exportar.tabla_id);
	        D.debug(p.ci(), 
	        					"#tabla_bd #copia #ficli", 
	        					"<b>BD ID origen:</b> " + c.bd_id_activa + 
	        					". <b>BD ID destino:</b> " + bd_destino_id + 
	        					". <b>BD presentador:</b> " + bdd.presentador + 
	        					". <b>BD destino mayor ID:</b> " + mayor +
	        					". <b>Tabla exportar ID:</b> " + c.f_csv_exportar.tabla_id + 
	        					". <b>Tabla exportar presentador:</b> " + t.presentador + 
	        					". <b>Path BD destino:</b> " + bdd.path_archivo);
	        // The new table id is one above the largest existing rowid. For example, max 7 gives
	        // tabla_8 and tabla_8_des.
	        mayor++;
	        String mayor_st = "" + mayor;
	        D.debug(p.ci(), "#copia1", "<b>Tabla:</b> " + "tabla_" + mayor_st);
	        // Removes any leftover tables with the new id so the CREATE statements below do not
	        // fail.
	        db[c.bd_id_activa].execSQL("DROP TABLE IF EXISTS destinoBD.tabla_" + mayor_st);
	        db[c.bd_id_activa].execSQL("DROP TABLE IF EXISTS destinoBD.tabla_" + mayor_st + "_des");
	        // CREATE TABLE AS SELECT copies the columns and rows but not indexes or constraints.
	        db[c.bd_id_activa].execSQL("CREATE TABLE destinoBD.tabla_" + mayor_st + " AS SELECT * FROM main.tabla_" + c.f_csv_exportar.tabla_id);
	        db[c.bd_id_activa].execSQL("CREATE TABLE destinoBD.tabla_" + mayor_st + "_des AS SELECT * FROM main.tabla_" + c.f_csv_exportar.tabla_id + "_des");
	        // Deletes any stale tablas row with the same id before the INSERT below.
	        sql = "DELETE FROM destinoBD.tablas WHERE tabla_id='" + mayor_st + "'";
	        D.debug(p.ci(), "", "Borrando la tabla de <b>tablas</b> si existiera. <b>SQL:</b> " + sql);
	        // Runs on c.bd_id_activa, the connection that holds the ATTACH, because the destinoBD
	        // alias exists only on that connection.
	        sql(p.c(), sql, c.bd_id_activa);
	        String presentador_st = BDst(p.c(), bdo.presentador + "_" + t.presentador + "_" + mayor_st);
	        sql = "INSERT INTO destinoBD.tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('" + mayor_st + "', '" + mayor_st + "', '" + presentador_st + "', '0', '', '', 'true')";
	        D.debug(p.ci(), "#tabla_bd", "Actualizando la tabla <b>tablas</b>. <b>SQL:</b> " + sql);
	        sql(p.c(), sql, c.bd_id_activa);
	        db[c.bd_id_activa].execSQL("DETACH destinoBD");
	        // The name shown on the confirmation screen ends in Fecha.timestamp(), not in the id
	        // stored in tablas.
	        p.pd.variables = "peticion.==.Pantalla tabla exportar a BD OK.XXUIUXX.evento.==.Java" + ".XXUIUXX." + "bd_destino_presentador.==." + bdd.presentador + 
	        		".XXUIUXX." + "tabla_presentador.==." + bdo.presentador + "_" + t.presentador + "_" + Fecha.timestamp() + ".XXUIUXX.";
	        s = new SO().peticion(p.c());
	    } catch (Exception ex) {
	    	D.error_Exception(p.c(), ex, false);
		}
		return s;
    }
}
