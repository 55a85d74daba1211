/*
 * Builds a paged grid screen of up to 50 records from the client's current results table, and can
 * later repaint that grid in place. pantalla_rejilla produces the whole HTML page: styles, an
 * embedded script, the header, navigation arrows, a sort legend, and one row per record.
 * rejilla_rellenar keeps that page and sends JavaScript calls that rewrite its row numbers, hidden
 * ids and cell contents for a new page offset. Both read the client's results state in cli.f_res,
 * indexed by its nivel, for the table id, result count, condition and offset. pantalla_rejilla
 * saves the row query without its offset in cli.sql_rejilla, so rejilla_rellenar needs a grid
 * already built for the same level and relies on the element ids that build emitted.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Rejilla {

    /**
     * Holds the text of the last query either method built, replaced on each new query.
     */
    String sql;
    /**
     * Holds the cursor of the most recent query; pantalla_rejilla and rejilla_rellenar reassign it
     * for each query they run.
     */
    public Cursor rs;

    /**
     * Set to zero before the row query in both pantalla_rejilla and rejilla_rellenar.
     */
    int aux_count;

    /**
     * Returns a script block of functions the grid HTML calls by name, such as inicio,
     * campo_editar_pre, the arrow toggles and pantalla_registro. The current ctx.donde and some
     * client settings are written into the script text when the page is built, not read when it
     * runs.
     */
    private String javascript(P ctx) {
        ctx.donde("Rejilla (javascript)");
        Cli cli = Ser.cli[ctx.pd.cid];

        StringBuilder sb = new StringBuilder();
        sb.append("<script id='javascript_local'>\n");

        sb.append("var campos = 0;\n");

        // The generated inicio sizes the scrolling result div. It starts from the screen height,
        // raises it to the bottom edge of div_abajo when that edge is lower, then subtracts the
        // top of the punto_altura marker and the header row height. Example: screen 800, div_abajo
        // top 900 and height 0 gives 900; a marker at 120 and a 40px header give a maxHeight of
        // 740px.
        sb.append("function inicio() {\n");
        sb.append("	html_cargado(0, '" + ctx.donde + "');\n");
        // The starting font size comes from the stored setting Rejilla_letra_size, with "0.0" as
        // the default.
        sb.append("	fg_changeFont_ini("+ cli.g.memo_double("Rejilla_letra_size","0.0") + ");\n");

        sb.append("	var table_cabecera = document.getElementById('table_cabecera').offsetHeight;\n");
        sb.append("	var punto_altura = Math.round(document.getElementById('punto_altura').getBoundingClientRect().top);\n");
        sb.append("	var div_resultados = document.getElementById('rejilla_div_resultados');\n");
        sb.append("	var punto_altura2 = div_resultados.getBoundingClientRect().top;\n");
        sb.append("	var alto_campos = document.getElementById('linea_campos').offsetHeight;");
        sb.append("	alto_campos = document.getElementById('linea_campos').offsetHeight;");

        sb.append("	var div_abajo = document.getElementById('div_abajo');\n");
        sb.append("	var div_abajo_altura = Math.round(div_abajo.offsetHeight);\n");
        sb.append("	var div_abajo_top = Math.round(div_abajo.getBoundingClientRect().top);\n");
        sb.append("	var pantalla_altura = g_pantalla_altura;\n");
        sb.append("	var altura_disponible = pantalla_altura;\n");
        sb.append("	if (altura_disponible < div_abajo_top) altura_disponible = div_abajo_top+div_abajo_altura;\n");
        sb.append("	var rejilla_altura = altura_disponible-(punto_altura+alto_campos);\n");

        sb.append("	div_resultados.style.maxHeight = rejilla_altura + 'px';\n");
        sb.append("	console.log('#rejilla888. Inicio. Pantalla altura (Window): '+pantalla_altura+'. Altura disponible: '+altura_disponible+'. Div abajo top: '+div_abajo_top+'. Div abajo altura: '+div_abajo_altura+'. Rejilla altura: '+rejilla_altura+'. Alto campos: '+alto_campos+'. Punto altura: '+punto_altura);\n");

        // When this level has a saved row position and no pending record id, inicio scrolls that
        // row's anchor span into view. It then scrolls the div back up by the marker's offsetTop
        // plus 80 pixels.
        if (!(cli.f_res.reg_punt_row[cli.f_res.nivel] == 0) && cli.f_res.reg_id[cli.f_res.nivel].equals("")) {
            D.debug(ctx.ci(),"#ancla","<b>Saltará al ancla:</b> " + cli.f_res.reg_punt_row[cli.f_res.nivel]);
            sb.append("	var ancla = document.getElementById('ancla1_" + cli.f_res.reg_punt_row[cli.f_res.nivel] + "');");
            sb.append("	var alto = document.getElementById('punto_altura');");
            sb.append("	ancla.scrollIntoView();\n");
            sb.append("	div_resultados.scrollBy(0, -(alto.offsetTop+80));\n");
            // This clears reg_punt for the level while the page is being built, before the script
            // runs; reg_punt_row keeps its value for the anchor id written above.
            cli.f_res.reg_punt[cli.f_res.nivel] = 0;
        }

        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");


        // campo_editar_pre reads the hidden reg_id_<row> span written for each grid row and sends
        // it, together with campo_id, in a field-edit dialog request.
        sb.append("function campo_editar_pre(row, i, campo_id, tipo, presentador) {\n");
        sb.append("	var reg_id = document.getElementById('reg_id_'+row).innerHTML;\n");
        // Each request is one string: .XXUIUXX. separates parameters, and .==. separates a
        // parameter's name from its value.
        sb.append("	peticion('Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón CAMPO EDITAR.XXUIUXX.caso.==.rejilla.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.reg_id.==.'+reg_id+'.XXUIUXX.donde.==." + ctx.donde + "');\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // With mode 0, both forward arrows (top and bottom ids) are hidden; any other value shows
        // them. rejilla_rellenar calls this after moving to another page.
        sb.append("function flecha_adelante_rejilla(modo) {\n");
        sb.append("	if (modo == 0) {\n");
        sb.append("		fg_id_ocultar('flecha_adelante_arriba');\n");
        sb.append("		fg_id_ocultar('flecha_adelante_abajo');\n");
        sb.append("	} else {\n");
        sb.append("		fg_id_ver('flecha_adelante_arriba', '" + ctx.donde + ". flecha_adelante_rejilla');\n");
        sb.append("		fg_id_ver('flecha_adelante_abajo', '" + ctx.donde + ". flecha_adelante_rejilla');\n");
        sb.append("	}\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // Same rule as the forward arrows, applied to the two backward arrow elements.
        sb.append("function flecha_atras_rejilla(modo) {\n");
        sb.append("	if (modo == 0) {\n");
        sb.append("		fg_id_ocultar('flecha_atras_arriba');\n");
        sb.append("		fg_id_ocultar('flecha_atras_abajo');\n");
        sb.append("	} else {\n");
        sb.append("		fg_id_ver('flecha_atras_arriba', '" + ctx.donde + ". flecha_atras_rejilla');\n");
        sb.append("		fg_id_ver('flecha_atras_abajo', '" + ctx.donde + ". flecha_atras_rejilla');\n");
        sb.append("	}\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // menu_ver closes the open dialogs, records menu_rejilla as the open dialog, and then
        // shows the menu scrolled to its top.
        sb.append("function menu_ver() {\n");
        sb.append("	fg_dialogos_cerrar(1, 'JavaScript (basico) menu_ver');\n");
        sb.append("	g_dialogo_abierto_cual = 'menu_rejilla';\n");
        // The call to the native JsDevice bridge is written into the script only for clients whose
        // type is "Cliente local".
        if (ctx.pd.cliente.equals("Cliente local")) {
            sb.append("   	window.JsDevice.JsDialogo_normal_abierto('', '" + ctx.donde + "',  g_dialogo_abierto_cual);\n");
        }
        sb.append("	var menu = document.getElementById('dialogo_registros_menu');\n");
        sb.append("	menu.style.display='block';\n");
        sb.append("	menu.scrollTop = 0;\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // pag_ver hides pag_rejilla and shows pag_cabecera, hiding it again when the requested
        // element is pag_rejilla. It then shows the requested element.
        sb.append("function pag_ver(cual) {\n");
        sb.append("	if (typeof document.getElementById('pag_rejilla') !== 'undefined') {\n");
        sb.append("		fg_id_ocultar('pag_rejilla');\n");
        sb.append("	}\n");
        sb.append("	if (typeof document.getElementById('pag_cabecera') !== 'undefined') {\n");
        sb.append("		fg_id_ver('pag_cabecera', '" + ctx.donde + ". pag_ver');\n");
        sb.append("		if (cual == 'pag_rejilla') {\n");
        sb.append("			fg_id_ocultar('pag_cabecera');\n");
        sb.append("		}\n");
        sb.append("	}\n");
        sb.append("	fg_id_ver(cual, '" + ctx.donde + ". pag_ver');\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // rejilla_poner shows a busy indicator with the translated "Trabajando" text before
        // calling the native JsRejilla bridge. rejilla_rellenar ends by calling ocupado with empty
        // text and 0.
        sb.append("function rejilla_poner() {\n");
        sb.append("	ocupado('" + cli.g.lg(ctx.c(), "Trabajando") + "', 1, 'rejilla_poner');\n");
        sb.append("	window.JsRejilla.JsRejilla_poner();\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // pantalla_registro sends a view-record request with three values: the row's hidden record
        // id, its 1-based line within the page, and its 0-based absolute position in the result
        // list.
        sb.append("function pantalla_registro(linea) {\n");
        sb.append("	var reg_id = document.getElementById('reg_id_'+linea).innerHTML;\n");
        sb.append("	var reg_punt = document.getElementById('reg_punt_'+linea).innerHTML;\n");
        sb.append("	peticion('Resultados: Ver.XXUIUXX.evento.==.*REJILLA - Pulsación botón OJO - VER REGISTRO.XXUIUXX.reg_id.==.'+reg_id+'.XXUIUXX.reg_punt_row.==.'+linea+'.XXUIUXX.reg_punt.==.'+reg_punt+'.XXUIUXX.donde.==." + ctx.donde + "');\n");

        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        // menu_rejilla_ver makes the menu_reg overlay visible and gives menu_div the modal class;
        // f_rejilla_altura below does exactly the same.
        sb.append("function menu_rejilla_ver() {\n");
        sb.append("	document.getElementById('menu_reg').className = 'overlay visible';\n");
        sb.append("	document.getElementById('menu_div').className = 'modal';\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");
        sb.append("function f_rejilla_altura() {\n");
        sb.append("	document.getElementById('menu_reg').className = 'overlay visible';\n");
        sb.append("	document.getElementById('menu_div').className = 'modal';\n");
        sb.append("}\n");
        sb.append("\n");

        sb.append("\n");

        sb.append("</script>\n");

        return sb.toString();
    }


    /**
     * Builds the full grid page for the current level and returns it as one HTML string. The order
     * of work is: work out the page offset, add the styles and script, add the title and arrows,
     * work out the condition and sort order, then add the header row and the data rows. Any
     * exception is logged, and the HTML built up to that point is still returned.
     */
    String pantalla_rejilla(P ctx) {
        ctx.donde("Rejilla (pantalla_rejilla)");
        Cli cli = Ser.cli[ctx.pd.cid];
        cli.pantalla_actual = "Pantalla rejilla";

        D.debug(ctx.ci(),"#rejilla66","<u>ENTRANDO</u>. <b>Rejilla titulos:</b> " + cli.g.memo("rejilla_titulos") + ". " + D.variables_debug(ctx.c()));

        StringBuilder sb = new StringBuilder();

        // Sets the global swipe flag on Ser while the grid screen is active; rejilla_rellenar sets
        // it too.
        Ser.swipe_no = true;

        try {

            // When returning from a record, reg_id_vengo holds its position, which is turned into
            // a page offset and a row within that page. Example: 137 / 50 is 2 in integer
            // division, so the offset is 100 and the row is 137 % 50 = 37.
            if (cli.f_res.reg_id_vengo[cli.f_res.nivel].equals("") == false) {
                int reg_i = Integer.parseInt(cli.f_res.reg_id_vengo[cli.f_res.nivel]);
                int pagina_i = Math.round(reg_i / 50);
                pagina_i = (pagina_i * 50);
                int pos_pagina_i = reg_i % 50;
                // This must happen before javascript(ctx) is appended below, because the generated
                // inicio reads reg_punt_row to choose the anchor to scroll to.
                cli.f_res.listado_punt[cli.f_res.nivel] = pagina_i;
                cli.f_res.reg_punt_row[cli.f_res.nivel] = pos_pagina_i;
            }

            // Floating button for adding a record
            sb.append(cli.g.boton_flotante_anadir_reg(ctx.c(), true) + "<table width='100%' id='menu_reg' class='overlay invisible'>\n<tr><td width='10%'></td>\n<td align='center'>\n<div align='center' id='menu_div' class='modal'>\n</div></td>\n<td width='10%'></td>\n</tr></table>\n" + estilos() + javascript(ctx.c()));

            // Loads the table's metadata; only its background and text colours are used, for the
            // row header cells.
            Tabla tabla1 = cli.tb.tabla_datos(ctx.c(),cli.bd_id_activa, cli.f_res.tabla_id[cli.f_res.nivel]);

            // The range label appears only when there are more than 50 results. Its end is capped
            // at the result count. Example: 137 results at offset 100 gives "(101-137)".
            int d_hasta = (cli.f_res.listado_punt[cli.f_res.nivel] + 50);
            String donde = "";
            if (cli.f_res.resultados[cli.f_res.nivel] > 50) {
                int hasta = (cli.f_res.resultados[cli.f_res.nivel] < d_hasta ? cli.f_res.resultados[cli.f_res.nivel] : d_hasta);

                donde = " <span style='display:inline;white-space:nowrap' id='donde'><font size='-1'>(" + (cli.f_res.listado_punt[cli.f_res.nivel] + 1) + "-" + hasta + ")</font></span>";
            }

            String cosa2 = "";
            cosa2 += "<b>" + cli.f_res.tabla_pre[cli.f_res.nivel] + "</b>: <font color='#ffbc5e'>" + cli.f_res.resultados[cli.f_res.nivel] + "</font>" + donde;

            // Adds the common header, with the listed menu options, and the results menu dialog.
            sb.append(cli.pant.cab(ctx.c(), cosa2, ",menu,buscar_en_tabla,submenu_res,resultados,",true) + new Resultados().dialogo_menu_resultados(ctx.c()));

            // With zero results, only an image is shown, and no grid table or div_abajo is
            // emitted.
            if (cli.f_res.resultados[cli.f_res.nivel] == 0) {
                D.debug(ctx.ci(),"", "<b>NO hay resultados</b>. " + D.variables_debug(ctx.c()));
                sb.append("<br><div align='center'><img src='imagenes/sin_resultados.png' style='width:3.7em'></div>");
            } else {

                sb.append("<table align='center' id='table_flechas' cellpadding=0 cellspacing=0><tr>");

                D.debug(ctx.ci(),"#flecha0","Resultados: " + cli.f_res.resultados[cli.f_res.nivel] + ". Listado puntero: " + cli.f_res.listado_punt[cli.f_res.nivel]);
                // Arrows appear only when there is more than one page. The back arrow is hidden at
                // offset 0. The forward arrow is hidden once offset + 50 reaches the result count.
                // Example: 137 results at offset 100 hides it, since 137 > 150 is false.
                if (cli.f_res.resultados[cli.f_res.nivel] > 50) {
                    sb.append("<td valign='middle' id='flecha_atras_arriba' style='cursor:pointer;" + (!(cli.f_res.listado_punt[cli.f_res.nivel] > 0) ? "display:none" : "") + "' onClick='peticion(\"Resultados rejilla pagina.XXUIUXX.evento.==.Pulsación botón FLECHA ATRAS.XXUIUXX.dire.==.-1.XXUIUXX.donde.==." + ctx.donde + "\")'><img src='graficos/flecha_izq_boton.png' style='width:2em;'></td><td>&nbsp;&nbsp;&nbsp;</td>");
                    sb.append("<td>&nbsp;&nbsp;&nbsp;</td><td valign='middle' id='flecha_adelante_arriba' style='cursor:pointer;" + (!(cli.f_res.resultados[cli.f_res.nivel] > (cli.f_res.listado_punt[cli.f_res.nivel] + 50)) ? "display:none" : "") + "' onClick='peticion(\"Resultados rejilla pagina.XXUIUXX.evento.==.Pulsación botón FLECHA ADELANTE.XXUIUXX.dire.==.1.XXUIUXX.donde.==." + ctx.donde + "\")'><img src='graficos/flecha_dcha_boton.png' style='width:2em;'></td><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src='graficos/zoom.png' style='width:2.1em'></td>");
                }

                // The filter button is shown only when a modular search condition exists and the
                // results are at level 1.
                if (cli.f_ba.condicion_modular.equals("") == false) {
                    if (cli.f_res.nivel == 1) {
                        sb.append("<td onClick='peticion(\"BA. Pantalla form.XXUIUXX.evento.==.*Pulsación botón Embudo filtro.XXUIUXX.donde.==." + ctx.donde + "\")' style='cursor:pointer'><img src='graficos/filtro_negro.png' style='width:1.2em'>&nbsp;&nbsp;</td>");
                    }
                }

                sb.append("</tr></table>");

                sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (tipo='orden')";
                rs = Ser.bd.sql_res(ctx.c(), sql);
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                         rs.getString(rs.getColumnIndex("varios"));
                    }
                }

                // "(1)" is a condition that is always true in SQLite, so the AND below still works
                // with no stored condition. If condi rows exist, the last row read replaces it.
                String condi2 = "(1)";

                sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (tipo='condi')";
                rs = Ser.bd.sql_res(ctx.c(), sql);
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        String varios = rs.getString(rs.getColumnIndex("varios"));
                        condi2 = " " + varios;
                    }
                }

                // The table's row in tablas gives the sort columns (orden) and directions
                // (orden_sen), each as a ";"-separated list.
                rs = Ser.bd.sql_res(ctx.c(), "SELECT * FROM tablas WHERE tabla_id='" + cli.f_res.tabla_id[cli.f_res.nivel] + "'");
                rs.moveToFirst();
                String order_tabla = rs.getString(rs.getColumnIndex("orden"));
                if (order_tabla == null) order_tabla = "";
                // The order and its explanation are reset for every build, so a table with no sort
                // order gets empty strings rather than earlier values.
                cli.f_res.orden[cli.f_res.nivel] = "";
                cli.f_res.orden_explica[cli.f_res.nivel] = "";
                String cosita21 = "";

                if (order_tabla.equals("") == false) {
                    String order_tabla_sen = rs.getString(rs.getColumnIndex("orden_sen"));
                    cli.f_res.orden[cli.f_res.nivel] = "ORDER BY ";

                    // The two lists are paired by index. Example: "a;b" with "ASC;DESC" gives
                    // "ORDER BY a COLLATE NOCASE ASC, b COLLATE NOCASE DESC". The explanation
                    // becomes "<presenter of a>;ASC;<presenter of b>;DESC".
                    String[] muchos1 = order_tabla.split(";");
                    String[] muchos2 = order_tabla_sen.split(";");

                    for (int i = 0; i < muchos1.length; i++) {
                        String cosa1 = ", ";
                        String cosa2_2 = "";
                        if (i == 0) {
                            cosa1 = "";
                            cosa2_2 = "";
                        } else {
                            cosa2_2 = ";";
                        }

                        cli.f_res.orden[cli.f_res.nivel] += cosa1 + muchos1[i] + " COLLATE NOCASE " + muchos2[i];

                        Campo campo = cli.campos.campo_datos(ctx.c(), cli.f_res.tabla_id[cli.f_res.nivel], muchos1[i]);

                        cli.f_res.orden_explica[cli.f_res.nivel] += cosa2_2 + campo.presentador + ";" + muchos2[i];

                        String orden_piensa = "letras";
                        // This is a substring test against the listed types: entero, fecha and
                        // real pick the numeric sort icons, and any other type picks the letter
                        // icons.
                        if ("entero,fecha,entero,real".contains(campo.tipo)) orden_piensa = "numeros";
                        String orden_well;
                        if (muchos2[i].equals("ASC")) orden_well = "<img src='graficos/orden_asc_" + orden_piensa + ".png' style='width:1.2em'>";
                        else orden_well = "<img src='graficos/orden_des_" + orden_piensa + ".png'  style='width:1.2em'>";

                        cosita21 += "<table align='center' cellpadding=2 cellspacing=0><tr><td valign='bottom'>" + campo.presentador + "</td><td valign='middle'>" + orden_well + "</td></tr></table>";
                    }
                    D.debug(ctx.ci(),"#orden9", "<b>Puntero:</b> " + cli.f_res.reg_punt[cli.f_res.nivel] + ". <b>Orden de resultados:</b> " + cli.f_res.orden[cli.f_res.nivel] + ". <b>Orden explicado:</b> " + cli.f_res.orden_explica[cli.f_res.nivel] + ".");
                }

                // The tablas cursor is closed only after orden_sen has been read from it inside
                // the loop above.
                rs.close();
                // The sort legend is shown only when a sort order exists. Clicking it requests the
                // order screen for the working database and this table.
                if (cosita21.equals("") == false) {
                    sb.append("<table align='center'><tr><td align='center' onClick='peticion(\"Pantalla tabla orden.XXUIUXX.evento.==.Pulsación botón RESULTADOS ORDEN.XXUIUXX.bd_id.==." + cli.bd_id_trabajo + ".XXUIUXX." + "tabla_id" + ".==." + cli.f_res.tabla_id[cli.f_res.nivel] + ".XXUIUXX." + "donde" + ".==." + ctx.donde + "\")'>" + cosita21 + "</td></tr></table>");
                }

                String order_tabla2 = " " + cli.f_res.orden[cli.f_res.nivel];

                // The query aliases rowid as lucasid, joins the stored condition and the level's
                // condition with AND, appends the sort order, and fetches 50 rows using SQLite's
                // "LIMIT offset,count" form. Example: offset 100 gives LIMIT 100,50.
                sql = "SELECT rowid AS lucasid, * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condi2 + " AND " + cli.f_res.condi[cli.f_res.nivel] + order_tabla2 + " LIMIT " + cli.f_res.listado_punt[cli.f_res.nivel] + ",50";
                // The same query is saved without the offset numbers, so rejilla_rellenar can
                // append a new "offset,50".
                cli.sql_rejilla = "SELECT rowid AS lucasid, * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE " + condi2 + " AND " + cli.f_res.condi[cli.f_res.nivel] + order_tabla2 + " LIMIT ";

                D.debug(ctx.ci(),"#busli", "<b>SQL buscar con LIMIT</b>: " + sql + ". " + D.variables_debug(ctx.c()));

                //===============primero, se crea la tabla. Segundo Cabecera de la rejilla

                rs = Ser.bd.sql_res(ctx.c(), sql);
                aux_count = 0;

                String letra = "";
                // Web clients get a larger 1.4em font on the grid table.
                if (ctx.pd.cliente.equals("Cliente web")) {
                    letra = " style='font-size:1.4em'\n";
                    D.debug(ctx.ci(),"#panrej","Letra: " + cli.g.memo("Webview_letra_size"));
                }


                // The punto_altura marker, rejilla_div_resultados and the linea_campos header are
                // the elements that inicio measures to size the scroll area.
                sb.append("<span id='punto_altura'></span>\n<div id='rejilla_div_resultados' class='rejilla_div'>\n<table class='rejilla' align='center'" + letra + " cellspacing=1 cellpadding=0>\n<thead id='linea_campos' class='rejilla'><tr>\n");

                // The corner header cell above the row-number column shows an eye icon on the
                // table's background colour.
                sb.append("<th style='background:" + tabla1.color_fondo + "'><img src='graficos/ojo_blanco.png' style='width:1.2em'></th>");

                ArrayList<Campo> datos = cli.tb.tabla_des_get_datos(ctx.c(),cli.f_res.tabla_id[cli.f_res.nivel]);

                for (int i = 0; i < datos.size(); i++) {
                    Campo campo = datos.get(i);

                    // A field becomes a column when its type appears in the list (a substring
                    // test) and listado is not "false". The header, every row, and
                    // rejilla_rellenar all apply this same test, so the columns stay aligned.
                    boolean quiero = "entero,fecha,ficheros,gps,real,texto,telefono,select,url".contains(campo.tipo);
                    if (campo.listado.equals("false")) quiero = false;

                    if (quiero) {
                        D.debug(ctx.ci(),"#caid","<b>i:</b> " + i + ". <b>Campo ID:</b> " + campo.campo_id + ". <b>Presentador:</b> " + campo.presentador);
                        sb.append("<th align='center' style='word-wrap:break-word;'>" + campo.presentador + "</th>");
                    }

                }

                sb.append("</tr></thead><tbody class='rejilla'>\n");
                // i2 is the 1-based line number within the page; it forms the ids tr_linea_,
                // reg_id_, reg_punt_ and pos_<line>_<field index>.
                int i2 = 0;
                while (rs.moveToNext()) {

                    // Rows alternate between two classes, starting with td_par for the first row,
                    // because i2 is still 0 when it is checked.
                    String color = "td_impar";
                    if (i2 % 2 == 0) color = "td_par";

                    i2 += 1;
                    sb.append("<tr id='tr_linea_" + i2 + "'>");

                    if (!datos.get(0).tipo.equals("fecha")) {
                        String cosa3 = "";
                        String dato_busca = rs.getString(rs.getColumnIndex(datos.get(0).campo_id));

                         if (dato_busca.length() > 40) cosa3 = dato_busca.substring(0, 40);
                    } else {
                        long numero = 0;
                        try {
                            numero = Long.parseLong(rs.getString(rs.getColumnIndex(datos.get(0).campo_id)));
                        } catch (NumberFormatException e) {
                             numero = 0;
                        }

                        if (numero != 0) Fecha.mili2fecha(ctx.c(), numero, cli.g.memo("cf_formato_fecha_tipo"));
                    }

                    sb.append("<th style='background:" + tabla1.color_fondo + ";cursor:pointer' align='center' onClick='pantalla_registro(\"" + i2 + "\")'><span style='color:" + tabla1.color_texto + ";font-size:0.7em' id='span_boton_azul_" + i2 + "'>" + (cli.f_res.listado_punt[cli.f_res.nivel] + i2) + "</span><span id='ancla1_" + i2 + "'></span><span id='reg_id_" + i2 + "' style='display:none'>" + rs.getString(rs.getColumnIndex("lucasid")) + "</span><span id='reg_punt_" + i2 + "' style='display:none'>" + (cli.f_res.listado_punt[cli.f_res.nivel] + i2 - 1) + "</span></th>");

                    //================= Resto de "td" o columnas de la tabla

                    for (int i = 0; i < datos.size(); i++) {
                        Campo campo = datos.get(i);
                        boolean quiero = "entero,fecha,ficheros,gps,real,texto,telefono,select,url".contains(campo.tipo);
                        if ("false".equals(campo.listado)) quiero = false;
                        if (quiero) {

                            String gps = "";

                            // A NULL column is treated as empty text, so an empty cell is shown.
                            String dato = rs.getString(rs.getColumnIndex(campo.campo_id));
                            if (dato == null) dato = "";

                            String texto = dato;
                            // Dates are stored as millisecond numbers and formatted with the
                            // cf_formato_fecha_tipo setting. Real and integer values are formatted
                            // with the field's format and right-aligned. Other types are shown as
                            // stored. A non-numeric date value throws, and the outer catch then
                            // ends the page build.
                            switch (campo.tipo) {
                                case "fecha":
                                    if (!dato.equals("")) {
                                        texto = Fecha.mili2fecha(ctx.c(), Long.parseLong(dato), cli.g.memo("cf_formato_fecha_tipo"));
                                    } else {
                                        texto = "";
                                    }

                                    gps = "";
                                    break;

                                case "real":
                                    gps = "text-align:right;";
                                    if (!dato.equals(""))
                                        texto = Campos.real_a_cadena(ctx.c(), rs.getDouble(rs.getColumnIndex(campo.campo_id)), campo.formato, "");
                                    break;

                                case "entero":
                                    gps = "text-align:right;";
                                    if (!dato.equals(""))
                                        texto = Campos.entero_a_cadena(ctx.c(), rs.getLong(rs.getColumnIndex(campo.campo_id)), campo.formato, "");
                                    break;

                            }


                            // Text is escaped before it is cut, so the 60-character limit applies
                            // to the escaped text; longer text is cut to 60 characters and "..."
                            // is added.
                            texto = cli.g.html_entities(texto);


                            if (texto.length() > 60) {
                                texto = texto.substring(0, 60) + "...";
                            }

                            String editar_cursor = "";
                            String editar_function = "";
                            // A cell is clickable for editing only when the field is editable
                            // ("true"), not calculated ("false"), and the registro_editar setting
                            // is "1", its default.
                            if (campo.editable.equals("true")) {
                                if (!(campo.calculado.equals("false")) || !(cli.g.memo("registro_editar", "1").equals("1")))
                                    editar_function = "";
                                else {
                                    editar_cursor = "cursor:pointer";
                                    editar_function = "onClick='campo_editar_pre(\"" + i2 + "\", \"" + i + "\", \"" + campo.campo_id + "\", \"" + campo.tipo + "\", \"" + campo.presentador + "\")'";
                                }
                            }

                            // rejilla_rellenar later rewrites each cell's contents through the id
                            // pos_<line>_<field index>; skipped fields leave gaps in the index.
                            String celda_td = "<td id='pos_" + i2 + "_" + i + "' style='" + gps + "word-wrap:break-word;" + editar_cursor + "' valign='top' class='" + color + "' ";

                            sb.append(celda_td + editar_function + ">");

                            sb.append("<span id='visible_contenido_pos_" + i2 + "_" + i + "'>" + texto + "</span></td>");

                        }

                    }
                    sb.append("</tr>");
                }


                sb.append("</table></div>\n");
                // The fixed div_abajo at the bottom is measured by inicio when it works out the
                // available height.
                sb.append("<div id='div_abajo' style='position: fixed;bottom:0px'></div>");
                rs.close();

            }

        } catch (Exception e) {
            // The error is logged and not rethrown, so the caller receives the HTML built so far.
            D.error_Exception(ctx.c(),e,false);
        }

        D.debug(ctx.ci(),"", "<u>SALIENDO</u>");
        return (sb.toString());
    }

    /**
     * Repaints an existing grid for the current offset without rebuilding the page. It sends
     * JavaScript calls that update the titles, arrows, row numbers, hidden ids and cell contents.
     * It needs cli.sql_rejilla from a pantalla_rejilla build for the same table and level.
     */
    void rejilla_rellenar(P ctx) {
        ctx.donde("Rejilla (rejilla_rellenar)");
        Cli cli = Ser.cli[ctx.pd.cid];

        // The request value "editar" decides whether the scroll position is kept (see below).
        String editar = cli.g.valor(ctx.c(), "editar");

        Ser.swipe_no = true;
        try {
            D.debug(ctx.ci(),"#editar #panrej", "<u>ENTRANDO</u>. Editar: " + editar);
            // Open dialogs are closed before the grid is repainted.
            AA.aa.jrun(ctx.c(), "fg_dialogos_cerrar(0, '" + ctx.donde + "');");

            sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (tipo='orden')";
            rs = Ser.bd.sql_res(ctx.c(), sql);

            while (rs.moveToNext()) {
                String varios = rs.getString(rs.getColumnIndex("varios"));

            }

            sql = "SELECT rowid AS lucasid, * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + "_des WHERE (tipo='condi')";
            rs = Ser.bd.sql_res(ctx.c(), sql);

            while (rs.moveToNext()) {
                String varios = rs.getString(rs.getColumnIndex("varios"));

            }
            // Example: a prefix ending in "LIMIT " with offset 50 becomes "... LIMIT 50,50".
            sql = cli.sql_rejilla + cli.f_res.listado_punt[cli.f_res.nivel] + ",50";
            rs = Ser.bd.sql_res(ctx.c(), sql);
            D.debug(ctx.ci(),"#busli", "<b>SQL buscar con LIMIT:</b> " + sql + ". <b>Resultados:</b> " + rs.getCount());
            aux_count = 0;

            String donde = "";
            // The database's presenter name is put before the title only when more than one
            // database exists and the working database has a non-empty presenter.
            if (Ser.bd.BDs_total(ctx.c()) > 1) {
                BD_datos bdcoger = Ser.bd.BD_get_datos(ctx.c(), cli.bd_id_trabajo);
                if (!bdcoger.presentador.equals(""))
                    donde = "<font color='#ffff05'>" + bdcoger.presentador + "</font><br>";
            }

            // hasta is always computed here because the forward arrow depends on it. Example: 137
            // results at offset 100 gives 137, which equals the count, so the arrow is hidden. At
            // offset 50 it gives 100, so the arrow is shown.
            int d_hasta = (cli.f_res.listado_punt[cli.f_res.nivel] + 50);
            int hasta = (cli.f_res.resultados[cli.f_res.nivel] < d_hasta ? cli.f_res.resultados[cli.f_res.nivel] : d_hasta);

            String rango = "";
            if (cli.f_res.resultados[cli.f_res.nivel] > 50) {
                hasta = (cli.f_res.resultados[cli.f_res.nivel] < d_hasta ? cli.f_res.resultados[cli.f_res.nivel] : d_hasta);

                rango = " <span style='display:inline;white-space:nowrap'><font size='-1'>(" + (cli.f_res.listado_punt[cli.f_res.nivel] + 1) + "-" + hasta + ")</font></span>";
            }

            String cosa2 = donde;
            cosa2 += "<b>" + cli.f_res.tabla_pre[cli.f_res.nivel] + "</b>: <font color='#ffbc5e'>" + cli.f_res.resultados[cli.f_res.nivel] + "</font>" + rango;

            // The same title is written to both the top and the bottom title elements, inside a
            // double-quoted JavaScript string.
            AA.aa.jrun(ctx.c(), "fg_id_html('titulo1', \"" + cosa2 + "\")");
            AA.aa.jrun(ctx.c(), "fg_id_html('titulo1_inferior', \"" + cosa2 + "\")");

            // The back arrow is shown on every page except the first.
            if (cli.f_res.listado_punt[cli.f_res.nivel] > 0) {
                AA.aa.jrun(ctx.c(), "flecha_atras_rejilla(1)");
            } else {
                AA.aa.jrun(ctx.c(), "flecha_atras_rejilla(0)");
            }

            if (hasta == cli.f_res.resultados[cli.f_res.nivel]) {
                AA.aa.jrun(ctx.c(), "flecha_adelante_rejilla(0)");
            } else {
               AA.aa.jrun(ctx.c(), "flecha_adelante_rejilla(1)");
            }

            // Si pido edición, no vuelvo a situar la rejilla arriba del todo

            if (!(editar.equals("true"))) {
                AA.aa.jrun(ctx.c(), "document.getElementById('rejilla_div_resultados').scrollTop = 0;");
            }
            int counter = 0;

            // This font size is written into each repainted cell span as a px value.
            double rejilla_letra_size = cli.g.memo_double("Rejilla_letra_size", "0");

            ArrayList<Campo> datos = cli.tb.tabla_des_get_datos(ctx.c(),cli.f_res.tabla_id[cli.f_res.nivel]);

            // counter follows the same 1-based line numbering as i2 in pantalla_rejilla, so each
            // call reaches the matching ids. Each row is shown again in case an earlier repaint
            // hid it.
            while (rs.moveToNext()) {
                counter += 1;

                AA.aa.jrun(ctx.c(), "fg_id_ver('tr_linea_" + counter + "', '" + ctx.donde + "')");

                // The visible number is absolute and 1-based, while reg_punt is 0-based, matching
                // the values from the original build.
                AA.aa.jrun(ctx.c(), "fg_id_html('span_boton_azul_" + counter + "', '" + (cli.f_res.listado_punt[cli.f_res.nivel] + counter) + "')");
                AA.aa.jrun(ctx.c(), "fg_id_html('reg_punt_" + counter + "', '" + (cli.f_res.listado_punt[cli.f_res.nivel] + counter - 1) + "')");
                AA.aa.jrun(ctx.c(), "fg_id_html('reg_id_" + counter + "', '" + rs.getString(rs.getColumnIndex("lucasid")) + "')");


                for (int i = 0; i < datos.size(); i++) {
                    Campo campo = datos.get(i);
                    // Uses the same column test as pantalla_rejilla, so field index i matches the
                    // pos_<line>_<i> ids.
                    boolean quiero = "entero,fecha,ficheros,gps,real,texto,telefono,select,url".contains(campo.tipo);
                    if (campo.listado.equals("false")) quiero = false;

                    if (quiero) {
                        String dato = rs.getString(rs.getColumnIndex(campo.campo_id));
                        if (dato == null) dato = "";
                        D.debug(ctx.ci(),"#rejilla1", "Campo presentador: " + campo.presentador + ". Campo tipo: " + campo.tipo);

                        // Text-like types pass through unchanged. Dates, reals and integers are
                        // formatted the same way as when the page was built.
                        switch (campo.tipo) {
                            case "texto":
                            case "telefono":
                            case "select":
                            case "url":
                                break;
                            case "fecha":
                                if (!dato.equals("")) {
                                    dato = Fecha.mili2fecha(ctx.c(), Long.parseLong(dato), cli.g.memo("cf_formato_fecha_tipo"));
                                } else {
                                    dato = "";
                                }
                                break;

                            case "real":
                                if (!dato.equals(""))
                                    dato = Campos.real_a_cadena(ctx.c(), rs.getDouble(rs.getColumnIndex(campo.campo_id)), campo.formato, "");
                                break;

                            case "entero":
                                if (!dato.equals(""))
                                    dato = Campos.entero_a_cadena(ctx.c(), rs.getLong(rs.getColumnIndex(campo.campo_id)), campo.formato, "");
                                break;

                        }

                        dato = cli.g.html_entities(dato);

                        if (dato.length() > 60) {
                            dato = dato.substring(0, 60) + "...";
                        }
                        dato = "<span id='visible_contenido_pos_" + counter + "_" + i + "' style='font-size:" + rejilla_letra_size + "px'>" + dato + "</span></td>";
                        // The span is passed through cli.g.js_string3 before it is placed inside
                        // the double-quoted argument of fg_id_html.
                        dato = cli.g.js_string3(dato);
                        AA.aa.jrun(ctx.c(), "fg_id_html(\"pos_" + counter + "_" + i + "\", \"" + dato + "\")");
                    }
                }

            }

            for (int i = (counter + 1); i <= 50; i++) {
                AA.aa.jrun(ctx.c(), "fg_id_ocultar(\"tr_linea_" + i + "\")");
            }

            // Busy indicator call made once the repaint loop has finished.
            AA.aa.jrun(ctx.c(), "ocupado('', 0, '" + ctx.donde + "')");
            rs.close();

        } catch (Exception e) {
            D.error_Exception(ctx.c(),e,false);
        }
    }


    /**
     * Makes the header row stick to the top of the scroll div and the row-number column stick to
     * its left edge. The corner cell uses z-index 2 so it stays above both while scrolling.
     */
    private String estilos() {
        final StringBuilder sb = new StringBuilder();

        sb.append("<style>\n");
        sb.append(".rejilla_div {\n\toverflow: scroll;\n}\n" +
                ".rejilla table  {\n" +
                "\tposition: relative;\n" +
                "\tborder-collapse: collapse;\n" +
                "}\n" +
                ".rejilla td, th {\n" +
                "\tpadding: 0.25em;\n" +
                "}\n" +

                ".rejilla thead th {\n" +
                "\tposition: -webkit-sticky;\n" +
                "\tposition: sticky;\n" +
                "\ttop: 0;\n" +
                "\tbackground: #000;\n" +
                "\tcolor: #FFF;\n" +
                "}\n" +

                ".rejilla thead th:first-child {\n" +
                "\tleft: 0;\n" +
                "\tbackground: #f2c01b;\n" +
                "\tz-index: 2;\n" +
                "}\n"+

                ".rejilla tbody th {\n" +
                "\tposition: -webkit-sticky;\n" +
                "\tposition: sticky;\n" +
                "\tleft: 0;\n" +
                "\tbackground: #FFF;\n" +
                "\tcolor: #000;\n" +
                "\tborder-right: 1px solid #CCC;\n" +
                "}\n"

                );

        sb.append("</style>\n");

        return sb.toString();
    }
}
